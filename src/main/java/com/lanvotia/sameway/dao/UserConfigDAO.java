/*
 * Persists a UserConfig object in one private preferences file by mapping each of its fields to a
 * fixed key. readUserConfig lays stored values over an existing object, and saveUserConfig writes
 * every field back in a single commit. clearUserConfig deletes all entries and removePre deletes
 * one. The key strings and value types in the read and save methods must match pair by pair, or a
 * saved field will not come back.
 */
package com.lanvotia.sameway.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanvotia.sameway.model.UserConfig;

public class UserConfigDAO {

	/**
	 * Name of the preferences file that holds every key written below; clearUserConfig empties
	 * this file and no other.
	 */
	private static final String PREFERENCE_FILE_NAME = "UserConfig_Preferences";

	/**
	 * Opens the file in private mode, so only this app's processes can read it.
	 */
	private static SharedPreferences getDefaultSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Each field is read with its current value as the default, so a key that was never saved
	 * leaves that field as the caller set it. Calling this on a fresh UserConfig after
	 * clearUserConfig gives back whatever defaults the object already held. The object is changed
	 * in place and nothing is returned.
	 */
	public static void readUserConfig(Context context,
			UserConfig userConfig) {
		SharedPreferences dataHolder = getDefaultSharedPreferences(context);
		userConfig.setUserPassword(dataHolder.getString("login_password",
				userConfig.getUserPassword()));
		userConfig.setUserPhone(dataHolder.getString("login_phone",
				userConfig.getUserPhone()));
		userConfig.setNickName(dataHolder.getString("user_nickname",
				userConfig.getNickName()));
		userConfig.setUserId(dataHolder.getString("user_id",
				userConfig.getUserId()));
		userConfig.setTargetArea(dataHolder.getString("user_targetarea",
				userConfig.getTargetArea()));
		userConfig.setSex(dataHolder.getString("user_sex",
				userConfig.getSex()));
		userConfig.setAge(dataHolder.getString("user_age",
				userConfig.getAge()));
		userConfig.setUserPhotoUrl(dataHolder.getString("user_photo",
				userConfig.getUserPhotoUrl()));
		// celebrityMedal is stored as an int, and people_lead, dynamic_lead, is_open_gps and
		// IsReachTop are stored as booleans. SharedPreferences throws ClassCastException when a
		// key holds a value of another type, so these types must stay the same here and in
		// saveUserConfig.
		userConfig.setCelebrityMedal(dataHolder.getInt("celebrityMedal",
				userConfig.getCelebrityMedal()));
		userConfig.setLongitude(dataHolder.getString("user_longitude",
				userConfig.getLongitude()));
		userConfig.setLatitude(dataHolder.getString("user_latitude",
				userConfig.getLatitude()));
		userConfig.setIsBindPhone(dataHolder.getString("user_isbindphone",
				userConfig.getIsBindPhone()));
		userConfig.setVersion(dataHolder.getString("user_version",
				userConfig.getVersion()));
		userConfig.setIsFriendApply(dataHolder.getString("user_isfriendapply",
				userConfig.getIsFriendApply()));
		userConfig.setIsPraise(dataHolder.getString("user_ispraise",
				userConfig.getIsPraise()));
		userConfig.setIsComent(dataHolder.getString("user_iscomment",
				userConfig.getIsComent()));
		// Keys such as user_isfriendcommend, user_brithday and user_iscomment do not follow the
		// getter names. saveUserConfig writes the same strings, so renaming only one side loses
		// the stored value on the next read.
		userConfig.setIsFriendRecommend(dataHolder
				.getString("user_isfriendcommend",
						userConfig.getIsFriendRecommend()));
		userConfig.setIsSystem(dataHolder.getString("user_issystem",
				userConfig.getIsSystem()));
		userConfig.setChatObject(dataHolder.getString("user_chatobject",
				userConfig.getChatObject()));
		userConfig.setSystemAccount(dataHolder.getString("user_systemaccount",
				userConfig.getSystemAccount()));
		userConfig.setBrithday(dataHolder.getString("user_brithday",
				userConfig.getBrithday()));
		userConfig.setSign(dataHolder.getString("user_sign",
				userConfig.getSign()));
		userConfig.setLev(dataHolder.getString("user_lev", userConfig.getLev()));
		userConfig.setModel(dataHolder.getString("user_model",
				userConfig.getModel()));
		userConfig.setUserSecretKey(dataHolder.getString("user_secret_key",
				userConfig.getUserSecretKey()));
		userConfig.setCajian(dataHolder.getString("user_cajian",
				userConfig.getCajian()));
		userConfig.setBandPhone(dataHolder.getString("user_band_phone",
				userConfig.getBandPhone()));
		userConfig.setIfBoundVocational(dataHolder.getString(
				"user_band_vocational", userConfig.getIfBoundVocational()));
		userConfig.setLocation(dataHolder.getString("user_location",
				userConfig.getLocation()));
		userConfig.setToken(dataHolder.getString("user_token",
				userConfig.getToken()));
		userConfig.setLoginType(dataHolder.getString("login_type",
				userConfig.getLoginType()));
		userConfig.setCurrentAddress(dataHolder.getString("current_address",
				userConfig.getCurrentAddress()));
		userConfig.setMengbanProfessionApprove(dataHolder.getString(
				"mengban_profession_approve",
				userConfig.getMengbanProfessionApprove()));
		
		userConfig.setBandIdentity(dataHolder.getString("user_band_identity",
				userConfig.getBandIdentity()));
		userConfig.setBandIdentityStatus(dataHolder.getString(
				"user_band_identity_status",
				userConfig.getBandIdentityStatus()));
		// This key puts "third" before "band", unlike the keys around it; saveUserConfig uses the
		// identical string.
		userConfig.setBandThirdStatus(dataHolder.getString(
				"user_third_band_status",
				userConfig.getBandThirdStatus()));
		
		
		userConfig.setBandCelebrityStatus(dataHolder.getString(
				"user_band_celebrity_status",
				userConfig.getBandCelebrityStatus()));
		userConfig.setBandCelebrityDetails(dataHolder.getString(
				"user_band_celebrity_details",
				userConfig.getBandCelebrityDetails()));
		userConfig.setBandCompanyName(dataHolder.getString(
				"user_band_company_name",
				userConfig.getBandCompanyName()));
		
		userConfig.setMedalName(dataHolder.getString(
				"user_medal_name",
				userConfig.getMedalName()));
		userConfig.setPeopleLead(dataHolder.getBoolean("people_lead",
				userConfig.isPeopleLead()));
		userConfig.setDynamicLead(dataHolder.getBoolean("dynamic_lead",
				userConfig.isDynamicLead()));

		userConfig.setIsOpenGps(dataHolder.getBoolean("is_open_gps",
				userConfig.isIsOpenGps()));
		userConfig.setUpdateState(dataHolder.getString("updatestate",
				userConfig.getUpdateState()));
		userConfig.setHometown(dataHolder.getString("user_hometown",
				userConfig.getHometown()));
		

		userConfig.setIsReachTop(dataHolder.getBoolean("IsReachTop",
				userConfig.isReachTop()));//朋友圈回到顶部按钮的一些控制
		
		
		//朋友圈背景
		userConfig.setTargetBackImage(dataHolder.getString("targetBackImg",
				userConfig.getTargetBackImage()));
		
	}

	/**
	 * Copies every field of userConfig into the file and replaces the stored values. Under the
	 * putString contract a null string removes that key, so a later read keeps the object's own
	 * value for it.
	 */
	public static void saveUserConfig(Context context,
			UserConfig userConfig) {
		// All puts go into one editor, so they are written together by the single commit at the
		// end.
		Editor editor = getDefaultSharedPreferences(context).edit();
		editor.putString("login_password", userConfig.getUserPassword());
		editor.putString("login_phone", userConfig.getUserPhone());
		editor.putString("user_nickname", userConfig.getNickName());
		editor.putString("user_targetarea", userConfig.getTargetArea());
		editor.putString("user_id", userConfig.getUserId());
		editor.putString("user_sex", userConfig.getSex());
		editor.putString("user_age", userConfig.getAge());
		editor.putString("user_photo", userConfig.getUserPhotoUrl());
		editor.putInt("celebrityMedal", userConfig.getCelebrityMedal());
		editor.putString("user_longitude", userConfig.getLongitude());
		editor.putString("user_latitude", userConfig.getLatitude());
		editor.putString("user_isbindphone", userConfig.getIsBindPhone());
		editor.putString("user_version", userConfig.getVersion());
		editor.putString("user_isfriendapply", userConfig.getIsFriendApply());
		editor.putString("user_ispraise", userConfig.getIsPraise());
		editor.putString("user_iscomment", userConfig.getIsComent());
		editor.putString("user_isfriendcommend",
				userConfig.getIsFriendRecommend());
		editor.putString("user_issystem", userConfig.getIsSystem());
		editor.putString("user_chatobject", userConfig.getChatObject());
		editor.putString("user_systemaccount", userConfig.getSystemAccount());
		editor.putString("user_brithday", userConfig.getBrithday());
		editor.putString("user_sign", userConfig.getSign());
		editor.putString("user_lev", userConfig.getLev());
		editor.putString("user_model", userConfig.getModel());
		editor.putString("user_secret_key", userConfig.getUserSecretKey());
		editor.putString("user_token", userConfig.getToken());
		editor.putString("user_cajian", userConfig.getCajian());
		editor.putString("user_band_phone", userConfig.getBandPhone());
		editor.putString("user_band_vocational",
				userConfig.getIfBoundVocational());
		editor.putString("user_location", userConfig.getLocation());
		editor.putString("login_type", userConfig.getLoginType());
		editor.putString("current_address", userConfig.getCurrentAddress());
		editor.putString("mengban_profession_approve", userConfig.getMengbanProfessionApprove());
		editor.putString("user_band_identity", userConfig.getBandIdentity());
		editor.putString("user_band_identity_status",
				userConfig.getBandIdentityStatus());
		
		editor.putString("user_third_band_status",
				userConfig.getBandThirdStatus());
		editor.putString("user_band_celebrity_status",
				userConfig.getBandCelebrityStatus());
		editor.putString("user_band_celebrity_details",
				userConfig.getBandCelebrityDetails());
		editor.putString("user_band_company_name",
				userConfig.getBandCompanyName());
		
		editor.putString("user_medal_name",
				userConfig.getMedalName());
		
		editor.putBoolean("people_lead", userConfig.isPeopleLead());
		editor.putBoolean("dynamic_lead", userConfig.isDynamicLead());

		editor.putBoolean("is_open_gps", userConfig.isIsOpenGps());
		editor.putString("updatestate", userConfig.getUpdateState());
		editor.putString("user_hometown", userConfig.getHometown());
		editor.putBoolean("IsReachTop", userConfig.isReachTop());//朋友圈回到顶部按钮的一些控制
		editor.putString("targetBackImg", userConfig.getTargetBackImage());
		// commit writes to disk before returning, so the values are persisted by the time this
		// method ends.
		editor.commit();
	}

	/**
	 * Deletes every key in this file in one commit, the login and token entries included. A later
	 * readUserConfig then leaves each field at the value it was passed with.
	 */
	public static void clearUserConfig(Context contextd) {
		Editor editor = getDefaultSharedPreferences(contextd).edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * Deletes one key by name, which must be one of the strings used above to have any effect;
	 * removing an absent key changes nothing. The argument order, key then context, is the reverse
	 * of the other methods.
	 */
	public static void removePre(String key,Context contextd){
		Editor editor = getDefaultSharedPreferences(contextd).edit();
		editor.remove(key).commit();
	}
}

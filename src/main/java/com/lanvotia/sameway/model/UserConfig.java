/*
 * Keeps the logged-in user's profile, keys and switches in one process-wide object.
 * getInstance(Context) creates it on first use and fills it with UserConfigDAO.readUserConfig;
 * later calls return the same object, so a setter's change is seen at once by every caller.
 * Setters change memory only: save(context) writes the whole object through UserConfigDAO, and
 * clear(context) erases the stored copy while the cached object keeps its values. Passing null to
 * setInstance drops the cache so the next getInstance reads storage again.
 */
package com.lanvotia.sameway.model;

import android.content.Context;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.dao.UserConfigDAO;

/**
 * 当前登录用户的信息和设置。一个进程只有一个实例，第一次取时从UserConfigDAO读出，
 * save写回，clear清空保存的内容。
 */
public class UserConfig {

	/**
	 * Read and written only in the static synchronized methods, so all access to it holds the
	 * class lock.
	 */
	private static UserConfig instance;

	/** 登录密码 */
	private String userPassword = "";
	/** 登录手机号 */
	private String userPhone = "";
	/** 昵称 */
	private String nickName = "";
	/** 用户id */
	private String userId = "";
	/** 偏好城市(目的地) */
	private String targetArea = "";
	/** 性别 */
	private String sex = "";
	/** 年龄 */
	private String age = "";
	/** 头像地址 */
	private String userPhotoUrl = "";
	/** 名人/网红勋章(0-没有 1-名人 2-网红) */
	private int celebrityMedal = 0;
	/** 经度 */
	private String longitude = "";
	/** 纬度 */
	private String latitude = "";
	/** 手机号是否绑定 */
	private String isBindPhone = "";
	/** 版本 */
	private String version = "";
	/** 好友申请提醒 */
	private String isFriendApply = "";
	/** 点赞提醒 */
	private String isPraise = "";
	/** 评论提醒 */
	private String isComent = "";
	/** 好友推荐提醒 */
	private String isFriendRecommend = "";
	/** 系统消息提醒 */
	private String isSystem = "";
	/** 聊天对象设置 */
	private String chatObject = "";
	/** 途同号 */
	private String systemAccount = "";
	/** 生日 */
	private String brithday = "";
	/** 签名 */
	private String sign = "";
	/** 等级 */
	private String lev = "0";
	/** 模式 */
	private String model = "0";
	/** 签名密钥 */
	private String userSecretKey = "";
	/** 登录令牌 */
	private String token = "";
	/** 擦肩 */
	private String cajian = "";
	/** 绑定的手机 */
	private String bandPhone = "";
	/** 职业认证状态 */
	private String ifBoundVocational = "";
	/** 所在地 */
	private String location = "";
	/** 登录方式 */
	private String loginType = "";
	/** 当前地址 */
	private String currentAddress = "";
	/** 职业认证蒙版是否显示过 */
	private String mengbanProfessionApprove = "";
	/** 身份认证 */
	private String bandIdentity = "";
	/** 身份认证状态 */
	private String bandIdentityStatus = "";
	/** 第三方绑定状态 */
	private String bandThirdStatus = "";
	/** 名人认证状态 */
	private String bandCelebrityStatus = "";
	/** 名人认证描述 */
	private String bandCelebrityDetails = "";
	/** 认证公司名称 */
	private String bandCompanyName = "";
	/** 勋章名称 */
	private String medalName = "";
	/** 附近的人引导是否显示过 */
	private boolean peopleLead = false;
	/** 动态引导是否显示过 */
	private boolean dynamicLead = false;
	/** 是否提示过打开GPS */
	private boolean isOpenGps = false;
	/** 版本更新状态 */
	private String updateState = "";
	/** 家乡 */
	private String hometown = "";
	/** 朋友圈回到顶部按钮是否显示过 */
	private boolean isReachTop = false;
	/** 朋友圈背景 */
	private String targetBackImage = "";

	/**
	 * Private, so code outside can only reach the object getInstance made, and setInstance can
	 * only be given that object or null.
	 */
	private UserConfig() {
	}

	/**
	 * 取当前用户；第一次调用时从保存的设置里读出
	 */
	public static synchronized UserConfig getInstance(Context context) {
		// The lock is held for the whole check, create and read, so two threads calling first at
		// once still make and read only one object; context is used only on that first call and
		// ignored afterwards.
		if (instance == null) {
			// Assigned before readUserConfig runs, so if that call throws, later calls return this
			// object with only its field defaults and the read is not tried again.
			instance = new UserConfig();
			// Other getInstance callers wait on the class lock until this read returns, so none of
			// them sees the object half filled.
			UserConfigDAO.readUserConfig(context, instance);
		}
		return instance;
	}

	public static UserConfig getInstance() {
		// Same object as getInstance(Context); the application context it passes matters only when
		// this is the first call in the process.
		return getInstance(SameWayApplication.getContext());
	}

	/**
	 * 设为null时，下次getInstance重新从保存的设置里读
	 */
	public static synchronized void setInstance(UserConfig userConfig) {
		// Neither reads nor writes storage: null only empties the cache, and an object put here is
		// not stored until its save runs.
		instance = userConfig;
	}

	/**
	 * 保存到本地
	 */
	public void save(Context context) {
		// Writes this object's current values; setter changes made since the last call exist only
		// in memory until this runs.
		UserConfigDAO.saveUserConfig(context, this);
	}

	/**
	 * 清空本地保存的用户信息
	 */
	public void clear(Context context) {
		// Only the stored copy is erased: this object keeps every value, so getInstance keeps
		// returning the old data until setInstance(null) is called.
		UserConfigDAO.clearUserConfig(context);
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Empty text, not null, when nothing set it, so a check for a missing id tests for empty text;
	 * null appears only if a setter or readUserConfig stores it.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTargetArea() {
		return targetArea;
	}

	public void setTargetArea(String targetArea) {
		this.targetArea = targetArea;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	/**
	 * Stored as given; a value outside the ones listed on the field is not rejected.
	 */
	public int getCelebrityMedal() {
		return celebrityMedal;
	}

	public void setCelebrityMedal(int celebrityMedal) {
		this.celebrityMedal = celebrityMedal;
	}

	/**
	 * Both coordinates default to empty text, so Double.parseDouble on a fresh object throws
	 * NumberFormatException; test for empty first.
	 */
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIsBindPhone() {
		return isBindPhone;
	}

	public void setIsBindPhone(String isBindPhone) {
		this.isBindPhone = isBindPhone;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIsFriendApply() {
		return isFriendApply;
	}

	public void setIsFriendApply(String isFriendApply) {
		this.isFriendApply = isFriendApply;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getIsComent() {
		return isComent;
	}

	public void setIsComent(String isComent) {
		this.isComent = isComent;
	}

	public String getIsFriendRecommend() {
		return isFriendRecommend;
	}

	public void setIsFriendRecommend(String isFriendRecommend) {
		this.isFriendRecommend = isFriendRecommend;
	}

	public String getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(String isSystem) {
		this.isSystem = isSystem;
	}

	public String getChatObject() {
		return chatObject;
	}

	public void setChatObject(String chatObject) {
		this.chatObject = chatObject;
	}

	public String getSystemAccount() {
		return systemAccount;
	}

	public void setSystemAccount(String systemAccount) {
		this.systemAccount = systemAccount;
	}

	public String getBrithday() {
		return brithday;
	}

	public void setBrithday(String brithday) {
		this.brithday = brithday;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Starts as "0" rather than empty, so Integer.parseInt(getLev()) gives 0 on a fresh object; it
	 * still throws NumberFormatException if a setter or the stored data put empty or non-numeric
	 * text here.
	 */
	public String getLev() {
		return lev;
	}

	public void setLev(String lev) {
		this.lev = lev;
	}

	/**
	 * Like lev, starts as "0", so a parse or a "0".equals test works before any value is set.
	 */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUserSecretKey() {
		return userSecretKey;
	}

	public void setUserSecretKey(String userSecretKey) {
		this.userSecretKey = userSecretKey;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCajian() {
		return cajian;
	}

	public void setCajian(String cajian) {
		this.cajian = cajian;
	}

	public String getBandPhone() {
		return bandPhone;
	}

	public void setBandPhone(String bandPhone) {
		this.bandPhone = bandPhone;
	}

	public String getIfBoundVocational() {
		return ifBoundVocational;
	}

	public void setIfBoundVocational(String ifBoundVocational) {
		this.ifBoundVocational = ifBoundVocational;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getCurrentAddress() {
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	/**
	 * A String, unlike the boolean lead flags; it starts as empty text.
	 */
	public String getMengbanProfessionApprove() {
		return mengbanProfessionApprove;
	}

	public void setMengbanProfessionApprove(String mengbanProfessionApprove) {
		this.mengbanProfessionApprove = mengbanProfessionApprove;
	}

	public String getBandIdentity() {
		return bandIdentity;
	}

	public void setBandIdentity(String bandIdentity) {
		this.bandIdentity = bandIdentity;
	}

	public String getBandIdentityStatus() {
		return bandIdentityStatus;
	}

	public void setBandIdentityStatus(String bandIdentityStatus) {
		this.bandIdentityStatus = bandIdentityStatus;
	}

	public String getBandThirdStatus() {
		return bandThirdStatus;
	}

	public void setBandThirdStatus(String bandThirdStatus) {
		this.bandThirdStatus = bandThirdStatus;
	}

	public String getBandCelebrityStatus() {
		return bandCelebrityStatus;
	}

	public void setBandCelebrityStatus(String bandCelebrityStatus) {
		this.bandCelebrityStatus = bandCelebrityStatus;
	}

	public String getBandCelebrityDetails() {
		return bandCelebrityDetails;
	}

	public void setBandCelebrityDetails(String bandCelebrityDetails) {
		this.bandCelebrityDetails = bandCelebrityDetails;
	}

	public String getBandCompanyName() {
		return bandCompanyName;
	}

	public void setBandCompanyName(String bandCompanyName) {
		this.bandCompanyName = bandCompanyName;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	/**
	 * false until a setter runs, and it survives a restart only once save has run after that
	 * setter.
	 */
	public boolean isPeopleLead() {
		return peopleLead;
	}

	public void setPeopleLead(boolean peopleLead) {
		this.peopleLead = peopleLead;
	}

	public boolean isDynamicLead() {
		return dynamicLead;
	}

	public void setDynamicLead(boolean dynamicLead) {
		this.dynamicLead = dynamicLead;
	}

	public boolean isIsOpenGps() {
		return isOpenGps;
	}

	public void setIsOpenGps(boolean isOpenGps) {
		this.isOpenGps = isOpenGps;
	}

	public String getUpdateState() {
		return updateState;
	}

	public void setUpdateState(String updateState) {
		this.updateState = updateState;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public boolean isReachTop() {
		return isReachTop;
	}

	public void setIsReachTop(boolean isReachTop) {
		this.isReachTop = isReachTop;
	}

	public String getTargetBackImage() {
		return targetBackImage;
	}

	public void setTargetBackImage(String targetBackImage) {
		this.targetBackImage = targetBackImage;
	}
}

/*
 * Shows a dialog-styled screen after a trip: it draws the start city, end city and distance from
 * the launching Intent on a FlightImageView and offers to post them. onCreate clears the travel
 * notification. setData then checks the extras and picks a headline, and setEvent wires the two
 * buttons. Tapping send runs sendTrip, which combines the same extras with UserConfig and
 * SameWayApplication location fields into a DynamicInfoDB and hands it to SendDycService. sendTrip
 * reuses the hometown and city that setData reads, so setData must run first.
 */
package com.lanvotia.sameway.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.FlightImageView;

import java.util.Date;

public class TripDialogActivity extends Activity {
	private FlightImageView img;
	private TextView title;
	private TextView send;
	private TextView del;
	
	private Context context;
	private String hometown;
	private ProgressDialog ProDialog; 
	
	private String startCity;
	private String endCity;
	private String distence;
	private String city;
	
	/**
	 * Set while a post is being submitted, so repeated taps on send are ignored. It is cleared
	 * only on the empty-destination path, because the success path finishes the activity.
	 */
	private boolean isLoad = false;
	
	String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.dialog_trip);
		
		title = (TextView) this.findViewById(R.id.tripdialog_title);
		send = (TextView) this.findViewById(R.id.tripdialog_send);
		
		img = (FlightImageView) this.findViewById(R.id.tripdialog_img);
		del = (TextView) this.findViewById(R.id.tripdialog_del);
		
		// Created once here and reused by sendTrip, which shows it before building the post and
		// dismisses it only when the destination check fails.
		ProDialog = new ProgressDialog(this);
        ProDialog.setMessage("正在提交数据，请稍候...");
		
        // Cancels the notice posted with id R.id.travel_notice_id, so opening this screen clears
        // it from the notification shade.
        NotificationManager notificationManager = (NotificationManager) SameWayApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.travel_notice_id);
		
		setData();
		setEvent();
	}
	
	/**
	 * Loads the route from extras, where a missing key becomes an empty string. If startCity,
	 * endCity or distence is empty, the activity finishes instead of drawing. The headline checks
	 * hometown before the current location, so when endCity, hometown and city are all the same
	 * city, the hometown message wins.
	 */
	@SuppressWarnings("deprecation")
	private void setData(){
		city = UserConfig.getInstance(context).getLocation();
		hometown=UserConfig.getInstance(context).getHometown();
		
		Intent intent = this.getIntent();
		if(intent!=null){
			startCity = intent.hasExtra("startCity")?intent.getStringExtra("startCity"):"";
			endCity = intent.hasExtra("endCity")?intent.getStringExtra("endCity"):"";
			distence = intent.hasExtra("distence")?intent.getStringExtra("distence"):"";
		}
		
		if(intent==null || startCity.equals("") || endCity.equals("") || distence.equals("")){
			this.finish();
		}else{
			FlightImageView.FlightObject fo = new FlightImageView.FlightObject(startCity, endCity, distence);
			img.setImageData(fo, 0);
			if(!TextUtils.isEmpty(hometown) && endCity.equals(hometown)){
				title.setText("你已回到你的故乡:"+endCity+"，赶紧分享到途友圈吧！");
			}else if(!TextUtils.isEmpty(city) && endCity.equals(city)){
				title.setText("你已回到"+endCity+"，赶紧分享到途友圈吧！");
			}else{
				title.setText("欢迎来到新的城市，跟同城的途友打声招呼吧~");
			}
		}
	}
	
	private void setEvent(){
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TripDialogActivity.this.finish();
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTrip();
			}
		});
	}
	
	/**
	 * Builds and dispatches a type "6" post describing the trip. The message text uses the same
	 * order as the headline in setData: hometown, then current city, then new city. If UserConfig
	 * holds no target area, nothing is sent, a toast appears, and send can be tapped again.
	 */
	public void sendTrip() {
		if(isLoad) return;
		
		if(!ProDialog.isShowing()){
			ProDialog.show();
		}
		
		isLoad = true;
		if(!TextUtils.isEmpty(hometown) && endCity.equals(hometown)){
			content = "我刚刚回到我的故乡:" + endCity + "，向各位" + endCity+ "的途友问声好！";
		}else if(!TextUtils.isEmpty(city) && endCity.equals(city)){
			content = "我刚刚回到"+ endCity+ "，向各位" + endCity+ "的途友问声好！";
		}else{
			content = "我刚刚来到"+ endCity+ "，向各位" + endCity+ "的途友问声好！";
		}
		
		String targetArea = UserConfig.getInstance().getTargetArea();
		if (TextUtils.isEmpty(targetArea)) {
			Toast.makeText(context, "目的地不能为空!", Toast.LENGTH_SHORT).show();
			// Reset so the next tap can retry. The progress dialog is closed here because no
			// finish follows on this path.
			isLoad = false;
			if(ProDialog.isShowing()){
				ProDialog.dismiss();
			}
		} else {
			String user_id = UserConfig.getInstance(getApplicationContext()).getUserId();
			String nickName = UserConfig.getInstance(getApplicationContext()).getNickName().trim();
			String sex = UserConfig.getInstance(getApplicationContext()).getSex();
			String headIcon = UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl();
			int id = Utils.getInstance().getOnlyId();
			String createTime = DataUtil.sdf.format(new Date());

			DynamicInfoDB info = new DynamicInfoDB();
			info.setUserId(user_id);
			info.setNickName(nickName);
			info.setSex(sex);
			info.setHeadIcon(headIcon);
			info.setLev(UserConfig.getInstance(getApplicationContext()).getLev());
			info.setMedalName(UserConfig.getInstance(getApplicationContext()).getMedalName());
			info.setId(id);
			info.setDynamicType("6");
			info.setReleasePlace(endCity);
			info.setContent(content);
			// A fresh post starts with zero likes and zero comments.
			info.setGreatNumber(0);
			info.setCreateTime(createTime);
			info.setCommentsNumber(0);
			info.setDestination(targetArea);
			info.setGreateState(1);
			info.setCelebrityMedal(Utils.getInstance().getDycMedal(getApplicationContext()));
			info.dycSendState = 1;
			info.bowsePower = "1";

			// The route fields carry the same values that setData already checked for emptiness.
			info.setFromPlace(startCity);
			info.setToPlace(endCity);
			info.setPlaceDistance(distence);
			

			// Each location field is copied only when non-empty; otherwise the DynamicInfoDB
			// default stays in place.
			String currentLatitudeStr = SameWayApplication.getCurrentLatitude(context);  //当前发说说纬度                                               
			if (!TextUtils.isEmpty(currentLatitudeStr)) {
				info.setCurrentLatitude(currentLatitudeStr);
			}
			String currentLongitudeStr = SameWayApplication.getCurrentLongitude(context);  //当前发说说经度
			if (!TextUtils.isEmpty(currentLongitudeStr)) {
				info.setCurrentLongitude(currentLongitudeStr);
			}
			if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
				info.setCurrentPostCode(SameWayApplication.currentCityPostCode);  //当前城市区号
			}
			// Unlike the other location fields, the target post code is set without an emptiness
			// check.
			String targetAreaPostCode = CommonUtils.getPostCodeFromJson(targetArea); //	目的地区号
			info.setTargetPostCode(targetAreaPostCode);
			if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
				info.setCurrentAddress(SameWayApplication.currentAddress); //当前地址
			}
			if (!TextUtils.isEmpty(SameWayApplication.province)) {
				info.setProvince(SameWayApplication.province);  //当前省份
			}
			if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
				info.setCity(SameWayApplication.currentCity);  //当前市
			}
			if (!TextUtils.isEmpty(SameWayApplication.area)) {
				info.setArea(SameWayApplication.area);   //当前区
			}

			// The post travels to SendDycService as an Intent extra, which requires DynamicInfoDB
			// to be Parcelable or Serializable. The broadcast then tells INTENT_DYC_NEW listeners
			// that a new post exists, and the activity closes without waiting for the service.
			Intent intent = new Intent(getApplicationContext(), SendDycService.class);
			intent.putExtra("dycInfo", info);
			startService(intent);
			sendBroadcast(new Intent("INTENT_DYC_NEW"));
			
			TripDialogActivity.this.finish();
		}
	}
	
}

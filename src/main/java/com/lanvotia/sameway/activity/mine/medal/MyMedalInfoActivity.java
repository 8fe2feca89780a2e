/*
 * Shows four verification medals (identity, celebrity, profession, flight) and lights each one
 * whose status qualifies. The statuses come from values cached in UserConfig, and a server query
 * then refreshes them. onCreate parses the cached strings into four int fields, binds the views,
 * wires the button and draws once from the cache before sending the query. On result code 10000
 * the response result is saved and initData and updateUI run again. onResume repeats that pair, so
 * it runs again right after onCreate and also picks up changes made on other screens when the user
 * comes back.
 */
package com.lanvotia.sameway.activity.mine.medal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityAuthenticStatusActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 勋章介绍页面
 */
public class MyMedalInfoActivity extends BaseActivity{
	
	/**
	 * Leads into the authentication flow, but only once a phone number is bound.
	 */
	private Button mBtnToAuthentication;
	private TextView mTxtIdentity;
	private TextView mTxtCelebrity;
	private TextView mTxtProfession;
	private TextView mTxtFlight;
	
	/**身份证认证绑定状态**/
	private int mStatusIdentity = -1;
	/**航班认证绑定状态**/ 
	private int mStatusFlight = -1;
	/**职业认证绑定状态**/
	private int mStatusProfession = -1;
	/**名人认证绑定状态**/
	private int mStatusCelebrity = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_info);
		setTitleText("勋章介绍");
		initData();
		initView();
		initEvent();
		updateUI();
		queryBindingInformation();
	}

	
	private void initView(){
		mTxtIdentity = (TextView) findViewById(R.id.id_medalinfo_txt_identity);
		mTxtCelebrity = (TextView) findViewById(R.id.id_medalinfo_txt_celebrity);
		mTxtProfession = (TextView) findViewById(R.id.id_medalinfo_txt_profession);
		mTxtFlight = (TextView) findViewById(R.id.airline_id);
		
		mBtnToAuthentication	= (Button) findViewById(R.id.lighten_btn);
	}
	
	/**
	 * A field changes only when its cached string is non-empty, so an empty value keeps the
	 * previous number (initially -1, which lights nothing). Text that is not a number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private void initData(){
		UserConfig user =  UserConfig.getInstance(this);
		if(!TextUtils.isEmpty(user.getBandCelebrityStatus())){
			mStatusCelebrity = Integer.valueOf(user.getBandCelebrityStatus());
		}
		
		if(!TextUtils.isEmpty(user.getBandIdentityStatus())){
			mStatusIdentity = Integer.valueOf(user.getBandIdentityStatus());
		}
		
		if(!TextUtils.isEmpty(user.getIfBoundVocational())){
			mStatusProfession = Integer.valueOf(user.getIfBoundVocational());
		}
		
		//航班认证的点亮状态取当前机型，只认证当前机型
		if(!TextUtils.isEmpty(user.getModel())){
			// Any positive model value lights the flight medal in updateUI, for example "3" gives
			// 3 > 0.
			mStatusFlight = Integer.valueOf(user.getModel());
		}
	}
	
	private void initEvent(){
		mBtnToAuthentication.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The phone number is read again on each tap, so a number bound through the dialog
				// counts on the next tap without reopening this screen.
				if(TextUtils.isEmpty(UserConfig.getInstance(MyMedalInfoActivity.this).getUserPhone())){
					CustomDialog.Builder builder = new CustomDialog.Builder(MyMedalInfoActivity.this);
					builder.setMessage("身份认证前，请绑定手机号码！");
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							
							builder.setPositiveButton("绑定手机",
								new android.content.DialogInterface.OnClickListener() {
			
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Opens the registration screen with type "bindphone". The
										// dialog closes right after, leaving this screen
										// underneath.
										Intent intent = new Intent(MyMedalInfoActivity.this,NewsRegisterActivity.class);
										intent.putExtra("type","bindphone");
										startActivity(intent);
										dialog.dismiss();
									}
							});
							
					builder.create().show();
					
				}else{
					startActivity(new Intent(MyMedalInfoActivity.this,IdentityAuthenticStatusActivity.class));
				}
			}
		});
		
	}
	
	/**
	 * Only switches medals to the lit icon and black text and never back, so a medal lit earlier
	 * stays lit within this activity instance even if its status later stops qualifying.
	 */
	private void updateUI(){
		// Celebrity, profession and identity need exactly 1, so 0, -1 or 2 leave the medal unlit.
		if(mStatusCelebrity == 1) {//名人认证成功
			mTxtCelebrity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_personality_medal, 0, 0);
			mTxtCelebrity.setTextColor(Color.BLACK);
		}
		
		// A positive flight value also lights the profession medal, whatever mStatusProfession
		// holds.
		if(mStatusFlight >0){//机型认证成功
			mTxtFlight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_flight_medal, 0, 0);
			mTxtProfession.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_job_medal, 0, 0);
			mTxtFlight.setTextColor(Color.BLACK);
			mTxtProfession.setTextColor(Color.BLACK);
		}
		
		if(mStatusProfession == 1){//职业认证成功
			mTxtProfession.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_job_medal, 0, 0);
			mTxtProfession.setTextColor(Color.BLACK);
		}
		
		if(mStatusIdentity == 1 ){ //身份认证成功
			mTxtIdentity.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pic_id_medal, 0, 0);
			mTxtIdentity.setTextColor(Color.BLACK);
		}
		
	}
	
	
	/**
	 * 查询绑定信息接口
	 */
	private void queryBindingInformation() {
		// Posts the user id under the "id" body parameter.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", UserConfig.getInstance(getApplicationContext()).getUserId());
		String url = "http://api.service.example:5006/tutong/app/userInfo/queryBinding";

		// The wait dialog can be cancelled by the user, and every callback path (failure, cancel,
		// success) dismisses it.
		waitDialog.setMessage("");
		waitDialog.setCancelable(true);
		waitDialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				waitDialog.dismiss();
			}
			 
			@Override
			public void onCancelled() {
				super.onCancelled();
				waitDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info, String result) {
				waitDialog.dismiss();
				try {
					LogUtil.i("devlog", "json=" + info.result);
					IdentityAuthenticStatusActivity.IdentityAuthenticStatusModel identityStatusModel = JSON.parseObject(info.result, IdentityAuthenticStatusActivity.IdentityAuthenticStatusModel.class);
					// 10000 is the success code. Any other code shows the server's resultMsg as a
					// toast and leaves the medals as they are.
					if (identityStatusModel.getResultCode() == 10000) {
						// After saving with this activity as the context, initData and updateUI
						// reread the cached statuses and redraw. Because updateUI only lights
						// medals, the refresh can add lit medals but never remove them.
						identityStatusModel.getResult().save(
								MyMedalInfoActivity.this);
						initData();
						updateUI();
					} else {
						Utils.getInstance().showTextToast(identityStatusModel.getResultMsg(), MyMedalInfoActivity.this);
					}

				} catch (JSONException e) {

				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		updateUI();
	}
}

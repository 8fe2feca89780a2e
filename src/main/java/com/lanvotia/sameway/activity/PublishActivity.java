/*
 * Lets the signed-in user compose and publish an activity, then posts it to the server. onCreate
 * loads the user id, fetches the user's current destination into the area field, and wires the
 * listeners. Taps on the form fields switch pairs of layouts and open the time picker or the
 * destination screen. Their results come back through OnListener and onActivityResult. Pressing
 * the finish button checks that the phone is bound and the input is valid, then calls sendMeet,
 * which shows a progress dialog, posts the form, broadcasts on success and closes the screen.
 */
package com.lanvotia.sameway.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.find.DestinationActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CityDialog;
import com.lanvotia.sameway.view.TimeDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements TimeDialog.OnListener{
	/**
	 * Action string broadcast after a successful publish, so that receivers registered for it can
	 * refresh.
	 */
	public static final String PASS_FRAGMEN_TREFMSGATION = "com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION";
	private TextView backText,nextText;
	private EditText titleText;
	private RadioGroup mRadioGroup1,mRadioGroup2;
	private RadioButton  mRadio1,mRadio2,mRadio3,mRadiotreat,mRadioaa;
	/**
	 * Gender filter sent as inviterSex: "F", "M" or "N". It starts at "N" to match the radio
	 * button checked in initView, and only the gender group listener changes it.
	 */
	String sex="N";
	/**
	 * Pay type sent as payType: 2 for the treat button, 1 for the AA button. It starts at 2 to
	 * match the treat button checked in initView.
	 */
	int type = 2;
	private TextView timeText,areaText;
	private EditText placeText;
	private EditText explanText;
	/**
	 * Launching intent, kept so sendMeet can add an extra to it and return it as the result.
	 */
	private Intent intent;
	private Context context;
	private ProgressDialog ProDialog;
	private CityDialog dialog;
	/**
	 * Five pairs of layouts. Each tap shows the second layout of the pair tied to the tapped
	 * control and the first layout of every other pair.
	 */
	LinearLayout cil1,cil2,til1,til2,dil1,dil2,ail1,ail2,eil1,eil2;
	String myId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		context = this;
		
		// Created once here and reused by sendMeet, which shows it before each request and cancels
		// it when the response arrives.
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在发布数据，请稍后。。。");
		
		//获取当前登录用户id
		myId = UserConfig.getInstance(context).getUserId();
		intent = getIntent();
		// initView must run before initEvent, since initEvent attaches listeners to the views
		// found here.
		initView();
		initEvent();
	}
	
	public void initView(){
		setTitleText("发布活动");
		backText = (TextView)findViewById(R.id.title_back);	
		nextText = (TextView)findViewById(R.id.title_next);
		setTitleRight("完成");
		titleText = (EditText)findViewById(R.id.et_title);
		mRadioGroup1 = (RadioGroup)findViewById(R.id.gendergroup);
		mRadio1 = (RadioButton)findViewById(R.id.girl);
		mRadio2 = (RadioButton)findViewById(R.id.boy);
		mRadio3 = (RadioButton)findViewById(R.id.unlimited);
		// Checking the defaults here matches the initial sex "N" and type 2, so a form sent
		// untouched carries those values.
		mRadio3.setChecked(true);
		mRadio3.setTextColor(Color.parseColor("#2196f3"));
		mRadioGroup2 = (RadioGroup)findViewById(R.id.feegroup);
		mRadiotreat = (RadioButton)findViewById(R.id.rb_treat);
		mRadiotreat.setChecked(true);
		mRadiotreat.setTextColor(Color.parseColor("#2196f3"));
		mRadioaa = (RadioButton)findViewById(R.id.rb_aa);
		timeText = (TextView)findViewById(R.id.tv_time);
		areaText = (TextView)findViewById(R.id.tv_area);
		placeText = (EditText)findViewById(R.id.et_place);
		explanText = (EditText)findViewById(R.id.et_explan);
		
		cil1 = (LinearLayout)findViewById(R.id.cil1);
		cil2 = (LinearLayout)findViewById(R.id.cil2);
		til1 = (LinearLayout)findViewById(R.id.til1);
		til2 = (LinearLayout)findViewById(R.id.til2);
		dil1 = (LinearLayout)findViewById(R.id.dil1);
		dil2 = (LinearLayout)findViewById(R.id.dil2);
		ail1 = (LinearLayout)findViewById(R.id.ail1);
		ail2 = (LinearLayout)findViewById(R.id.ail2);
		eil1 = (LinearLayout)findViewById(R.id.eil1);
		eil2 = (LinearLayout)findViewById(R.id.eil2);
		
		// Starts the destination request as soon as the views exist, so areaText can be filled
		// before the user picks a destination.
		getInfo();
	}
	
	public void initEvent(){
		backText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		placeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the place field's pair as active and resets the other four pairs.
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.GONE);
				ail2.setVisibility(View.VISIBLE);
				eil1.setVisibility(View.VISIBLE);
				eil2.setVisibility(View.GONE);
				
			}
		});
		
		explanText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				eil1.setVisibility(View.GONE);
				eil2.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Checks run in a fixed order and stop at the first failure, showing one toast (0 is
		// Toast.LENGTH_SHORT). For example, a 101-character topic fails the length check and
		// nothing after it is tested. Only a form that passes every check reaches sendMeet.
		nextText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String topic = titleText.getText().toString().trim();
				String time = timeText.getText().toString();
				String address = placeText.getText().toString().trim();
				String description = explanText.getText().toString().trim();
				String targetArea = areaText.getText().toString();
				
				//判断手机是否绑定手机号码
				String IsBindPhone = UserConfig.getInstance(context).getIsBindPhone();
				LogUtil.i("sameway", "手机是否绑定IsBindPhone="+IsBindPhone);
				// The bind flag comes from local UserConfig, not from the server. A value of "0"
				// opens the bind prompt and skips validation, while any other value goes on to the
				// checks.
				if(IsBindPhone.equals("0")){
					showDialog();
				}else{
					if(TextUtils.isEmpty(topic)){
						Toast.makeText(context, "请设置主题!", 0).show();
					}else if(topic.length()>100){
						Toast.makeText(context, "主题字数过长!", 0).show();
					}
					else if(TextUtils.isEmpty(time)){
						Toast.makeText(context, "请设置活动时间!", 0).show();
					}
					else if(TextUtils.isEmpty(address)){
						Toast.makeText(context, "请设置详细地址!", 0).show();
					}
					else if(address.length()>50){
						Toast.makeText(context, "地点输入字数过长!", 0).show();
					}
					else if(TextUtils.isEmpty(description)){
						Toast.makeText(context, "请设置说明内容!", 0).show();
					}
					else if(description.length()>200){
						Toast.makeText(context, "邀约说明字数过长!", 0).show();
					}
					else if(TextUtils.isEmpty(targetArea)){
						Toast.makeText(context, "请选择目的地!", 0).show();
					}
					else{
						// Passes the current sex and type fields, which the radio group listeners
						// kept up to date.
						sendMeet(topic, sex, time, address, description, type,targetArea);
					}
				}
				
			}
		});
		
		mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override  
            public void onCheckedChanged(RadioGroup arg0, int arg1) {  
                // Highlights the checked button in blue, greys the others, and maps the choice to
                // "F", "M" or "N".
                if(arg1 == mRadio1.getId()){  
                	mRadio1.setTextColor(Color.parseColor("#2196f3"));
                	mRadio2.setTextColor(Color.parseColor("#7d7d7d"));
                	mRadio3.setTextColor(Color.parseColor("#7d7d7d"));
                	sex = "F";
                }else if(arg1 == mRadio2.getId()){  
                	mRadio1.setTextColor(Color.parseColor("#7d7d7d"));
                	mRadio2.setTextColor(Color.parseColor("#2196f3"));
                	mRadio3.setTextColor(Color.parseColor("#7d7d7d"));
                	sex="M";
                }
                else if(arg1 == mRadio3.getId()){  
                	mRadio1.setTextColor(Color.parseColor("#7d7d7d"));
                	mRadio2.setTextColor(Color.parseColor("#7d7d7d"));
                	mRadio3.setTextColor(Color.parseColor("#2196f3"));
                	sex="N";
                }
            }  
        });
		
		mRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override  
            public void onCheckedChanged(RadioGroup arg0, int arg1) {  
                // Maps treat to 2 and AA to 1, and swaps their highlight colours.
                if(arg1 == mRadiotreat.getId()){ 
                	type = 2;
                	mRadiotreat.setTextColor(Color.parseColor("#2196f3"));
                	mRadioaa.setTextColor(Color.parseColor("#7d7d7d"));
                  
                }else if(arg1 == mRadioaa.getId()){  
                	type = 1;
                	mRadiotreat.setTextColor(Color.parseColor("#7d7d7d"));
                	mRadioaa.setTextColor(Color.parseColor("#2196f3"));
                }
            }  
        });
		
		// Both fee buttons switch the same pair of layouts. Their click listeners run alongside
		// the check-change listener above.
		mRadiotreat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cil1.setVisibility(View.GONE);
				cil2.setVisibility(View.VISIBLE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				eil1.setVisibility(View.VISIBLE);
				eil2.setVisibility(View.GONE);
			}
		});
		
		mRadioaa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cil1.setVisibility(View.GONE);
				cil2.setVisibility(View.VISIBLE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				eil1.setVisibility(View.VISIBLE);
				eil2.setVisibility(View.GONE);
			}
		});
		
		timeText.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						cil1.setVisibility(View.VISIBLE);
						cil2.setVisibility(View.GONE);
						til1.setVisibility(View.GONE);
						til2.setVisibility(View.VISIBLE);
						dil1.setVisibility(View.VISIBLE);
						dil2.setVisibility(View.GONE);
						ail1.setVisibility(View.VISIBLE);
						ail2.setVisibility(View.GONE);
						eil1.setVisibility(View.VISIBLE);
						eil2.setVisibility(View.GONE);
						// The dialog reports its chosen time through OnListener, because this
						// activity registers itself as the listener.
						TimeDialog dialog = new TimeDialog(PublishActivity.this);
						dialog.setOnListener(PublishActivity.this);
						dialog.show();
						
					}
		});
		
		areaText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.GONE);
				dil2.setVisibility(View.VISIBLE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				eil1.setVisibility(View.VISIBLE);
				eil2.setVisibility(View.GONE);
				
				Intent i= new Intent(context,DestinationActivity.class);
				// The destination screen's answer comes back in onActivityResult under request
				// code 1000.
				startActivityForResult(i, 1000);
			}
		});
		
	}
	
	
	//获取当前的目的地
	private void getInfo(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",myId);
		
		String url = "http://api.host.example:5003/tutong/app/areabase/queryAreaAndInterest?";
		http.send(HttpMethod.POST,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(
						R.string.tip_network_fail),
						getApplicationContext());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.i("sameway", "responseInfo.result="+responseInfo.result);
				JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						// resultCode is read as an int here, while the other requests read it as a
						// string.
						int resultCode= json.getInt("resultCode");
						if(resultCode==10000){
							JSONObject obj = json.getJSONObject("result");
							LogUtil.i("sameway", "obj="+obj);
							String destination = obj.getString("destination");
							LogUtil.i("sameway", "destination="+destination);
							
							areaText.setText(destination);
						}else{
							Utils.getInstance().showTextToast("获取当前目的地失败！", getApplicationContext());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}			
			});
		
	}
	
	
	
	//判断手机是否绑定
	private void checkIsBindPhone(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("accountId",myId);
		
		String url = "http://api.host.example:5003/tutong/app/userAccount/checkIsBindPhone";
		http.send(HttpMethod.POST,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(
						R.string.tip_network_fail),
						getApplicationContext());
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						LogUtil.i("sameway", "判断手机是否绑定json="+json);
						String resultCode = json.getString("resultCode");
						if ("9998".equals(resultCode)) {
							Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
						} else if ("20011".equals(resultCode)) {
							// 已绑定，无需处理
						} else if ("20012".equals(resultCode)) {
							//未绑定，弹窗提示
							LogUtil.i("sameway", "判断手机是否绑定20012");
							showDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	
	
	/**
	 * Sends every form value as a POST body parameter. payType is sent as text, so type 2 becomes
	 * "2".
	 */
	public void sendMeet(String topic,String inviterSex,String time,String address,String description,int type,String targetArea){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",myId);
		params.addBodyParameter("topic",topic);
		params.addBodyParameter("inviterSex",inviterSex);
		params.addBodyParameter("beginTime",time);
		params.addBodyParameter("address",address);
		params.addBodyParameter("description",description);
		params.addBodyParameter("payType",type+"");
		params.addBodyParameter("targetArea",targetArea);
		
		// Shown before sending and cancelled in both callbacks, so the dialog never stays up after
		// a response or a failure.
		ProDialog.show();
		String url = "http://api.host.example:5003/tutong/app/activity/insertActivityInfo?";
		http.send(HttpMethod.POST,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(getString(
						R.string.tip_network_fail),
						getApplicationContext());
				ProDialog.cancel();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						LogUtil.i("sameway", "发布活动json="+json);
						String resultCode = json.getString("resultCode");
						// Success broadcasts PASS_FRAGMEN_TREFMSGATION and returns RESULT_OK with
						// a "title" extra to the caller. It then resets the inputs and the radio
						// defaults and finishes the activity.
						if ("10000".equals(resultCode)) {
							Utils.getInstance().showTextToast("发布成功!", getApplicationContext());
							sendBroadcast(new Intent(PASS_FRAGMEN_TREFMSGATION));
							if(intent!=null){
									intent.putExtra("title","明天");
									setResult(Activity.RESULT_OK,intent);
							}
							//清空所有输入，恢复初始状态
							titleText.setText("");
							timeText.setText("");
							placeText.setText("");
							explanText.setText("");
							// Re-checking the defaults makes the check-change listeners set type
							// back to 2 and sex back to "N".
							mRadiotreat.setChecked(true);
							mRadio3.setChecked(true);
							ProDialog.cancel();
							finish();
						}else if ("9998".equals(resultCode)) {
							Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
						}
						else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
						}
						else if ("10001".equals(resultCode)) {
							Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every parsed response, and also after a JSON error, so the
					// progress dialog always closes. On success it has already been cancelled
					// once.
					ProDialog.cancel();
				
					
				}
			});
	}

	
	@Override//回调函数，获取Activity里面返回的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000, the destination picker, is handled. The result code is not
		// checked: any non-null data with a "result" extra replaces the area text.
		switch (requestCode) {
		case 1000:
			if (data != null) {
				String result = data.getStringExtra("result"); // 目的地值
				areaText.setText(result);
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void OnListener(Date date, String dateStr) {
		timeText.setText(dateStr);	
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	//提示绑定手机号码
	private void showDialog() {
		LogUtil.i("sameway", "判断手机是否绑定showDialog");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		View view = LayoutInflater.from(this).inflate(R.layout.customdialog,
				null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");

		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BandPhoneActivity.class);
						startActivity(intent);
				
				dialog.cancel();
			}
		});

		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}
	
	
}

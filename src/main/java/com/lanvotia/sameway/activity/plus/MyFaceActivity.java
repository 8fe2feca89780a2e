/*
 * Lets the user publish a short status post of one of four kinds, whose text is fetched from the
 * server rather than typed. onCreate starts a location fix. initView then wires the widgets, and
 * initData picks the kind from the "dex" and "position" extras and calls getContent to fill in the
 * text. The user can change the shown place through GeoFenceActivity, the destination through
 * NewsDestinationActivity or CityDialog, and the visibility through an overlay, and
 * onActivityResult and OnConfirm write the chosen values back into the views. Pressing send runs
 * SendDynamic, which reads everything back out of the views and posts it. On success it saves the
 * destination, sends two broadcasts and closes the screen.
 */
package com.lanvotia.sameway.activity.plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFaceActivity extends BaseActivity implements View.OnClickListener,
		CityDialog.OnConfirmListener {
	/**
	 * bowsepower1 to bowsepower3 are the three choices inside the rlview overlay, and tv_limits
	 * shows the label of the chosen one.
	 */
	private TextView locationText, bowsepower1, bowsepower2, bowsepower3,
			tv_limits;
	private ImageView del, icon;
	private RelativeLayout dynamic_select_city, rl_location, rlview;
	/**
	 * ProDialog covers the text fetch in getContent, and ProDialog1 covers the post in
	 * SendDynamic.
	 */
	private ProgressDialog ProDialog, ProDialog1;
	private final int RESULT_CODE = 1000;
	private TextView city, content;
	private TextView backText, nextText, titleText;
	private Context context;
	/**
	 * Holds the address returned by GeoFenceActivity; once it is non-empty, later location fixes
	 * no longer overwrite locationText.
	 */
	String strdata;
	/**
	 * Sent both as bowsePower and as the stateType broadcast extra; it is 1, 2 or 3 as set by the
	 * overlay choices, and stays 1 until one is picked.
	 */
	int bowsePower = 1;// 权限是什么类型
	/**
	 * Set to 1 to 4 by initData; it stays 0 if the intent extras match none of its cases.
	 */
	int dynamicType = 0;// 发布的动态是什么
	/**
	 * Sent as "type" by getContent; it follows dynamicType but defaults to 1 instead of 0.
	 */
	int Type = 1;// 获取随机内容是什么类型
	String myId;
    private LinearLayout ll_limits;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myface);
		context = MyFaceActivity.this;
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在获取数据，请稍候...");
		ProDialog1 = new ProgressDialog(this);
		ProDialog1.setMessage("正在发布数据，请稍候...");
		// 获取定位数据
		LocationUtil.getInstance(MyFaceActivity.this).start(
				new LocationUtil.LocationResultListener() {

					@Override
					public void locationResult(AMapLocation location) {
						// A null fix is ignored, so the views keep their placeholder text.
						if (location != null) {
							// This fallback is only displayed; currentCity below is updated only
							// with a real, non-empty city.
							String city = "火星";
							if (location.getCity() != null) {
								city = location.getCity();
							}
							// A place already picked through GeoFenceActivity wins whichever
							// arrives first: an earlier fix is overwritten by the pick, and a
							// later fix is skipped here.
							if(strdata != null && !strdata.equals("")){
							}else{
							   locationText.setText(city);
							}
							String geoLat = String.valueOf(location.getLatitude());
							String geoLng = String.valueOf(location.getLongitude());
							LogUtil.i("sameway", "定位：" + "geoLat=" + geoLat + "---geoLng=" + geoLng);
							// The coordinates are stored in the shared UserConfig as decimal
							// strings, e.g. latitude 30.25 becomes "30.25".
							UserConfig.getInstance(context).setLongitude(
									String.valueOf(geoLng));
							UserConfig.getInstance(context).setLatitude(
									String.valueOf(geoLat));
							if (!TextUtils.isEmpty(location.getCity())) {
								SameWayApplication.currentCity = location
										.getCity();
							}
							LogUtil.i("LY", "发布状态定位成功");
						}
					}

					@Override
					public void locationFilared() {

					}
				});
		// initView must run before initData, because initData writes into city, titleText, icon
		// and content.
		initView();
		initData();
	}

	//初始化控件
	public void initView() {
		ll_limits = (LinearLayout)findViewById(R.id.ll_limits);
		tv_limits = (TextView) findViewById(R.id.tv_limits);
		backText = (TextView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_text);
		nextText = (TextView) findViewById(R.id.title_next);
		ll_limits.setOnClickListener(this);
		backText.setOnClickListener(this);
		nextText.setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.tv_location);
		del = (ImageView) findViewById(R.id.iv_del);
		del.setOnClickListener(this);
		dynamic_select_city = (RelativeLayout) findViewById(R.id.dynamic_select_city);
		city = (TextView) findViewById(R.id.tv_city);
		rlview = (RelativeLayout) findViewById(R.id.rl_view);
		dynamic_select_city.setOnClickListener(this);
		rlview.setOnClickListener(this);
		nextText.setText("发送");
		icon = (ImageView) findViewById(R.id.iv_icon);
		content = (TextView) findViewById(R.id.tv_content);
		// If the layout gives no location text, the placeholder "显示位置" is shown and the delete
		// button hidden; SendDynamic treats this placeholder as "no place chosen".
		if (TextUtils.isEmpty(locationText.getText().toString())) {
			locationText.setText("显示位置");
			del.setVisibility(View.GONE);
		}
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		rl_location.setOnClickListener(this);
		bowsepower1 = (TextView) findViewById(R.id.id_bowsepower1);
		bowsepower2 = (TextView) findViewById(R.id.id_bowsepower2);
		bowsepower3 = (TextView) findViewById(R.id.id_bowsepower3);
		bowsepower1.setOnClickListener(this);
		bowsepower2.setOnClickListener(this);
		bowsepower3.setOnClickListener(this);

	}

	/**
	 * Request code for NewsDestinationActivity, matched in onActivityResult.
	 */
	private  final int DestinationResponCode = 10000  ;
	//初始化数据
	public void initData() {
		myId = UserConfig.getInstance(context).getUserId();
		String destination = UserConfig.getInstance(getApplicationContext())
				.getTargetArea();
		// This pre-fills the destination saved by the last successful post in SendDynamic; a null
		// value leaves the layout text in place.
		if (destination != null) {
			city.setText(destination);
		}
		String dex = getIntent().getStringExtra("dex");
		String Position = getIntent().getStringExtra("position");
		// The two extras choose the kind, e.g. dex "2" with position "1" gives dynamicType and
		// Type 4, and dex "2" with position "2" gives 3; any other pair leaves the title and icon
		// unchanged.
		if ("1".equals(dex)) 
		{
			if ("1".equals(Position))
			{
				titleText.setText("启程");
				icon.setBackgroundResource(R.drawable.start);
				dynamicType = 1;
				Type = 1;
			}
			else if ("2".equals(Position)) 
			{
				titleText.setText("到达");
				icon.setBackgroundResource(R.drawable.reach);
				dynamicType = 2;
				Type = 2;
			}

		} 
		else if ("2".equals(dex)) 
		{
			if ("1".equals(Position))
			{
				titleText.setText("我睡了");
				icon.setBackgroundResource(R.drawable.night);
				dynamicType = 4;
				Type = 4;
			} 
			else if ("2".equals(Position)) 
			{
				titleText.setText("我醒了");
				icon.setBackgroundResource(R.drawable.moning);
				dynamicType = 3;
				Type = 3;
			}
		}

		// This must come after the branches above, because the request sends Type.
		getContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.title_back:
				this.finish();
				break;
			case R.id.rl_location:
				Intent intent = new Intent(MyFaceActivity.this,GeoFenceActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.dynamic_select_city:
				Intent intent1 = new Intent(MyFaceActivity.this,NewsDestinationActivity.class);
				startActivityForResult(intent1, DestinationResponCode);
				break;
			case R.id.title_next:
				// The content is only ever filled in by getContent, so an empty value means that
				// fetch failed, hence the message asking the user to reopen the screen.
				String contentText = content.getText().toString().trim();
				String location = city.getText().toString().trim();
				if (TextUtils.isEmpty(location)) {
					Toast.makeText(context, "目的地不能为空!", Toast.LENGTH_SHORT)
							.show();
				} else if (TextUtils.isEmpty(contentText)) {
					Toast.makeText(context, "数据异常,请重新进入该界面!",
							Toast.LENGTH_SHORT).show();
				} else {
					SendDynamic();
				}
				break;
			case R.id.rl_view:
				// Tapping the dimmed overlay itself closes it without changing bowsePower.
				rlview.setVisibility(View.GONE);
				break;
			case R.id.id_bowsepower1:
				rlview.setVisibility(View.GONE);
				tv_limits.setText("公开");
				bowsePower = 1;
				break;
			case R.id.id_bowsepower2:
				rlview.setVisibility(View.GONE);
				tv_limits.setText("仅好友");
				bowsePower = 2;
				break;
			case R.id.id_bowsepower3:
				rlview.setVisibility(View.GONE);
				tv_limits.setText("仅自己");
				bowsePower = 3;
				break;
			case R.id.iv_del:

				// Only the text is reset; a tag left by an earlier pick stays, so SendDynamic then
				// sends "火星" for the placeholder.
				locationText.setText("显示位置");
				del.setVisibility(View.GONE);
				break;
			case R.id.ll_limits:
				rlview.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}

	/**
	 * Request code for GeoFenceActivity, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1001;// 设置位置请求码

	/**
	 * Called by CityDialog on confirm; the chosen text becomes the destination, just like a
	 * NewsDestinationActivity result.
	 */
	@Override
	public void OnConfirm(String dateStr) {
		city.setText(dateStr);
	}

	// 提交"我"的内容
	private void SendDynamic() {
		// Builds releasePlace. The tag holds the city from GeoFenceActivity: with tag "Hangzhou"
		// and text "West Lake" the result is "Hangzhou·West Lake", text equal to the tag gives
		// just the city, and the placeholder gives "火星".
		String s = locationText.getText().toString().trim();
		if (locationText.getTag() != null) {
			if (s.equals("显示位置")) {
				s = "火星";
			} else if (s.equals(locationText.getTag())) {
				s = locationText.getTag().toString().trim();
			} else {
				s = locationText.getTag().toString().trim() + "·" + s;
			}

		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("content", content.getText().toString().trim());
		// Without a tag, the placeholder still maps to "火星" here, and any other text is sent
		// exactly as shown.
		if (s.equals("显示位置")) {
			params.addBodyParameter("releasePlace", "火星");
		} else {
			params.addBodyParameter("releasePlace", s);
		}
		params.addBodyParameter("destination", city.getText().toString().trim());
		params.addBodyParameter("bowsePower", bowsePower + "");
		params.addBodyParameter("dynamicType", dynamicType + "");
		ProDialog1.show();
		// Send stays disabled until the request ends, so a second tap cannot post twice; every
		// failure path below re-enables it.
		nextText.setClickable(false);
		String url = "http://api.travel.example:5006/travel/app/dynamic/insertPersonalDynamic";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), context);
				nextText.setClickable(true);
				ProDialog1.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", " resultCode=" + resultCode);
					// "10000" is the success code: the destination is saved so the next opening
					// pre-fills it, listeners are notified, and the screen closes.
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("发表成功", context);
						String destination = city.getText().toString().trim();
						UserConfig.getInstance(getApplicationContext())
								.setTargetArea(destination);
						UserConfig.getInstance(getApplicationContext()).save(
								getApplicationContext());
						// stateType carries the chosen bowsePower, 1 to 3.
						Intent intent = new Intent("NETWORK_FRAGMEN_STATE");
						intent.putExtra("stateType", bowsePower);
						sendBroadcast(intent);
						sendBroadcast(new Intent("UPDATE_DYNAMIC_ACTION"));
						nextText.setClickable(true);
						finish();
					} else if ("9999".equals(resultCode)) {
						nextText.setClickable(true);
						ProDialog1.cancel();
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					} else {
						ProDialog1.cancel();
						nextText.setClickable(true);
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
					}
				} catch (JSONException e) {
					// A malformed reply shows no toast; only the dialog and the send button are
					// reset.
					e.printStackTrace();
					ProDialog1.cancel();
					nextText.setClickable(true);
				}
			}
		});
	}

	// 获取目的地
	private void getInfo() {
		// Fetches the stored destination for myId and, on code 10000, copies result.destination
		// into city; any other code shows a retry toast, and no progress dialog is involved.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		String url = "http://api.travel.example:5006/travel/app/areabase/queryAreaAndInterest?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				LogUtil.i("sameway",
						"responseInfo.result=" + responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(
							responseInfo.result);
					int resultCode = jsonObject.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject obj = jsonObject.getJSONObject("result");
						LogUtil.i("sameway", "obj=" + obj);
						String destination = obj.getString("destination");
						LogUtil.i("sameway", "destination=" + destination);
						city.setText(destination);
					} else {
						Utils.getInstance().showTextToast("请求失败，请重试",
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取内容
	private void getContent() {
		// Asks the server for a random text of kind Type and puts result.content into the content
		// view, which title_next requires to be non-empty.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", Type + "");
		ProDialog.show();
		String url = "http://api.travel.example:5006/travel/app/dynamic/queryRandomMessage";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), context);
				ProDialog.cancel();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result, String arg1) {
				try {
					JSONObject obj = new JSONObject(result.result);
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", " json=" + obj);
					if ("10000".equals(resultCode)) {
						JSONObject json = obj.getJSONObject("result");
						String dynamic = json.getString("content");
						content.setText(dynamic);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail), context);
						ProDialog.cancel();
						return;
					}
					ProDialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
					ProDialog.cancel();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; only the request code and whether data is present decide what
		// happens.
		switch (requestCode) {
		case REQUEST_CODE:
			if (data != null) {
				String address = data.getStringExtra("addr");
				String city = data.getStringExtra("city");
				// An empty address keeps the current text, tag and strdata.
				if (!TextUtils.isEmpty(address)) {
					locationText.setText(address);
					strdata = address;
					if (city != null) {
						// SendDynamic uses this tag as the city prefix; a result without a city
						// keeps any earlier tag.
						locationText.setTag(city);
					}
				}
			}
			break;
		case DestinationResponCode:
			if(data != null){
				// The "result" extra becomes the destination that SendDynamic sends and, on
				// success, saves.
				String Destination = data.getStringExtra("result");
				this.city.setText(Destination);
			}
			break;
		}

	}
}

/*
 * Summary screen for the user's destination and interests. On creation it fetches both from the
 * server, shows them, and puts into numText how many of the two are set (0 to 2). Tapping a row
 * opens DestinationActivity or HobbyActivity for a result. onActivityResult then updates the
 * matching text and count from the returned string. dnum and hnum are 0/1 flags, and numText
 * always shows their sum.
 */
package com.lanvotia.sameway.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSetActivity extends BaseActivity{
	
	private TextView titleBack;
	private TextView titleText;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private TextView dstinationText;
	private TextView hobbyText;
	private TextView numText;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the two child screens apart.
     */
    private final int DestinationResponCode=10000;
    private final int HobbyResponCode=10001;
	/**
	 * Holds interest names from getInfo only; in onActivityResult the Intent parameter is also
	 * called data and hides this field.
	 */
	private ArrayList<String> data =new ArrayList<String>();
	/**
	 * Each flag is 1 when its item is set; for example, a destination with no interests shows "1".
	 */
	int dnum = 0;
	int hnum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageset);
		String id = UserConfig.getInstance(getApplicationContext()).getUserId();
		initView();
		// initView must come first because the callback writes to the views; any failure response
		// shows a retry toast.
		getInfo(id);
		initEvent();
	}
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.message_set);
		titleBack = (TextView) findViewById(R.id.title_back);
		rl1 =  (RelativeLayout) findViewById(R.id.rl1);
		rl2 =  (RelativeLayout) findViewById(R.id.rl2);
		dstinationText = (TextView) findViewById(R.id.tv_dstination);
		hobbyText = (TextView) findViewById(R.id.tv_hobby);
		numText = (TextView) findViewById(R.id.num1);
	}
	
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageSetActivity.this.finish();
			}
		});
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageSetActivity.this,DestinationActivity.class), DestinationResponCode);
			}
		});
		
		rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageSetActivity.this,HobbyActivity.class), HobbyResponCode);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void getInfo(String id) {
		data.clear();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// 添加参数
		params.addBodyParameter("userId", id);
		//设置url
		String url = "http://api.travel.example:5003/tutong/app/areabase/queryAreaAndInterest?";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),
								getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.i("sameway", "responseInfo.result="+responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// resultCode is read as an int here, so a non-numeric code throws
							// JSONException and is only printed.
							if(json.getInt("resultCode")==10000){
								JSONObject obj = json.getJSONObject("result");
								LogUtil.i("sameway", "obj="+obj);
								String destination = obj.getString("destination");
								LogUtil.i("sameway", "destination="+destination);
								dstinationText.setText(destination);
								// An empty destination clears the destination flag; any other
								// value sets it.
								if(destination.equals("")||destination==null){
									dnum = 0;
								}else{
									dnum = 1;
								}
								JSONArray array = obj.getJSONArray("interest");
								LogUtil.i("sameway", "array="+array);
								for (int i = 0; i < array.length(); i++) {
									array.getJSONObject(i).getInt("userId");
									String content = array.getJSONObject(i).getString("customInterestContent");
									data.add(content);
									}
								LogUtil.i("sameway", "data="+String.valueOf(data));
								String s =data.toString();
								// Strips the brackets of List.toString(): ["tea", "run"] prints as
								// "[tea, run]" and shows "tea, run", while an empty list gives "".
								s = s.substring(1,s.length()-1);
								hobbyText.setText(s);
								LogUtil.i("sameway", "s="+s);
								if(data.size()>0){
									hnum = 1;
								}else{
									hnum = 0;
								}
								numText.setText(String.valueOf(dnum+hnum));
								
							}else{
								Utils.getInstance().showTextToast(
										"请求失败，请重试", getApplicationContext());
							}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				});
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any non-null returned Intent is applied. A child closed
		// without calling setResult returns null and is skipped.
		switch (requestCode) {
		case DestinationResponCode:
			if (data != null) {
				String result = data.getStringExtra(DestinationActivity.resultKey);
				dstinationText.setText(result);
				// Only a name longer than one character counts as set, so a one-character result
				// leaves dnum at 0.
				if(result.length()>1){
					dnum = 1;
				}else{
					dnum = 0;
				}
				numText.setText(String.valueOf(dnum+hnum));
			}
			break;
		case HobbyResponCode:
			if (data != null) {
				String s = data.getStringExtra(HobbyActivity.resultKey);
				LogUtil.i("sameway", "data-s="+s);
				// HobbyActivity returns data.toString(). For example, "[tea]" becomes "tea"
				// (length 3, so hnum is 1) and "[]" becomes "" (so hnum is 0).
				s = s.substring(1,s.length()-1);
				hobbyText.setText(s);
				if(s.length()>1){
					hnum = 1;
				}else{
					hnum = 0;
				}
				numText.setText(String.valueOf(dnum+hnum));
			}
			break;
		}
	}
	
}

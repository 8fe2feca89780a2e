/*
 * Shows the current user's message settings: their destination, their interests, and a count of
 * how many of those two sections are filled. onCreate binds the views, starts getInfo for the
 * stored user id, and then attaches the listeners. Tapping rl1 opens DestinationActivity with the
 * displayed destination and waits for its result under DestinationResponCode. The network callback
 * and onActivityResult share dnum and hnum, and both write their sum to numText.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.setting.DestinationActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 信息设置
 * @ClassName: MessageSetActivity 
 *
 */
public class MessageSetActivity extends BaseActivity {
	private TextView titleText;
	private TextView titleBack;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private TextView dstinationText;
	private TextView hobbyText;
	private TextView numText;
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult matches against it to
	 * recognise the destination result.
	 */
	private final int DestinationResponCode=10000;
	private final int HobbyResponCode=10001;
	
	private ArrayList<String> data=new ArrayList<String>();
	
	/**
	 * Each flag is 0 or 1, so numText always shows 0, 1 or 2.
	 */
	int dnum=0;//目的地答案  if length>1   num=1
	int hnum=0;//爱好个数答案  if size>0   num=1
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageset);
		String id=UserConfig.getInstance(getApplicationContext()).getUserId();
		initView();
		getInfo(id);
		initEvent();
	}
	/**
	 * 初始化View
	 * @Title: initView 
	 */
	public void initView() {
		titleText=(TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.message_set);
		titleBack=(TextView) findViewById(R.id.title_back);
		rl1=(RelativeLayout) findViewById(R.id.rl1);
		rl2=(RelativeLayout) findViewById(R.id.rl2);
		dstinationText=(TextView) findViewById(R.id.tv_dstination);
		hobbyText=(TextView) findViewById(R.id.tv_hobby);
		numText=(TextView) findViewById(R.id.num1);
	}
	/**
	 * 事件监听
	 * @Title: initEvent 
	 */
	public void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever destination is currently shown, whether it came from the server
				// or from an earlier result.
				String cityName=dstinationText.getText().toString();
				Intent intent=new Intent(MessageSetActivity.this, DestinationActivity.class);
				intent.putExtra("cityName", cityName);
				startActivityForResult(intent, DestinationResponCode);
			}
		});
		rl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getInfo(String userId){
		// The list is cleared before each request, so a repeated call does not append interests
		// twice.
		data.clear();
		HttpUtilsSign http=new HttpUtilsSign();
		RequestParams params =new RequestParams();
		params.addBodyParameter("userId",userId);
		String url="http://api.travelapp.example:5006/tutong/app/areabase/queryAreaAndInterest?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				LogUtil.i("sameway", "responseInfo.result="+responseInfo.result);
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// resultCode is read as a number here, so both 10000 and "10000" in the reply
					// match.
					if (json.getInt("resultCode")==10000) {
						JSONObject obj=json.getJSONObject("result");
						LogUtil.i("sameway", "obj="+obj);
						String destination=obj.getString("destination");
						LogUtil.i("sameway", "destination="+destination);
						dstinationText.setText(destination);
						// A non-empty destination counts as filled.
						if (!destination.equals("")&&destination!=null) {
							dnum=1;
						}else {
							dnum=0;
						}
						JSONArray array=obj.getJSONArray("interest");
						LogUtil.i("sameway", "array="+array);
						for (int i = 0; i < array.length(); i++) {
							// The value is discarded, but a missing or non-numeric userId throws
							// JSONException and stops the rest of the fill-in.
							array.getJSONObject(i).getInt("userId");
							String content=array.getJSONObject(i).getString("customInterestContent");
							data.add(content);
						}
						LogUtil.i("sameway", "data="+data);
						// 去掉列表字符串两端的方括号
						String s=data.toString();
						// ArrayList.toString gives "[a, b]", which becomes "a, b"; an empty list
						// gives "[]", which becomes "".
						s=s.substring(1, s.length()-1);
						hobbyText.setText(s);
						LogUtil.i("sameway", "s="+s);
						if (data.size()>0) {
							hnum=1;
						}else {
							hnum=0;
						}
						// For example, a destination plus two interests gives 1 + 1 = 2.
						numText.setText((dnum+hnum)+"");
					}else {
						Utils.getInstance().showTextToast("请求失败，请重试", getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the destination request is handled. resultCode is not checked, so any returned
		// intent carrying data is applied.
		switch (requestCode) {
		case DestinationResponCode:
			if (data!=null) {
				String result=data.getStringExtra("result");
				dstinationText.setText(result);
				// A result must be longer than one character to count as filled, so a
				// one-character destination sets dnum to 0.
				if (result.length()>1) {
					dnum=1;
				}else {
					dnum=0;
				}
				// hnum keeps the value set by the last getInfo reply.
				numText.setText((dnum+hnum)+"");
			}
			break;
		default:
			break;
		}
	}
	
}

/*
 * Collects a feedback message and an optional contact text, then posts them with the stored user
 * id to a feedback endpoint. onCreate inflates the layout, and initView binds the widgets that
 * initEvent and the network callback rely on, so the calls must run in that order. The send click
 * validates the input locally and calls submitInfo. Its asynchronous callback maps the server's
 * resultCode to a toast and clears both fields only on code 10000.
 */
package com.lanvotia.sameway.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
	private EditText questionText;
	private EditText contactText;
	private Button send;
	private TextView titleBack,titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches it and would
		// otherwise return null.
		setContentView(R.layout.feedback);
		initView();
		initEvent();
	}
	
	public void initView(){
		titleText = (TextView)findViewById(R.id.title_text); 
		titleText.setText(R.string.feedback);
		titleBack = (TextView) findViewById(R.id.title_back);
		questionText = (EditText)findViewById(R.id.question);
		contactText = (EditText)findViewById(R.id.contact);
		send = (Button) findViewById(R.id.btn_send);
	}
	
	public void initEvent(){
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the question is validated; the contact text is sent as typed, even when it
				// is empty.
				String question = questionText.getText().toString();
				String contact = contactText.getText().toString();
				if(TextUtils.isEmpty(question)){
					Toast.makeText(FeedBackActivity.this, "请输入反馈意见！", Toast.LENGTH_SHORT).show();
				}else if(question.length()>255){
					Toast.makeText(FeedBackActivity.this, "输入的内容字数过长！", Toast.LENGTH_SHORT).show();
				}else{
					String id = UserConfig.getInstance(getApplicationContext()).getUserId();
					submitInfo(id, question, contact);
				}
			}
		});
	}
	private void submitInfo(String id,String feedbackContent,String phone){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Concatenating with an empty string turns a null id into the text "null" rather than
		// leaving the parameter out.
		params.addBodyParameter("userId",id+"");
		params.addBodyParameter("feedbackContent", feedbackContent);
		params.addBodyParameter("contactWay", phone);
		String url = "http://api.app.example:5003/tutong/app/AdivceFeedback/insertAdivceFeedback?"; 
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(FeedBackActivity.this.getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {						
				try {
					// A reply that is not JSON, or that lacks resultCode, throws here and falls
					// through to the generic failure toast below.
					JSONObject obj = new JSONObject(info.result);		
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", "resultCode="+obj);
					// Each recognised code shows its own message and returns early; only 10000
					// clears the fields, so after the other codes the user can resend unchanged.
					if("10000".equals(resultCode)){
						Utils.getInstance().showTextToast("提交成功" ,
								getApplicationContext());
						questionText.setText("");
						contactText.setText("");
						return;
					}else if("9998".equals(resultCode)){
						Utils.getInstance().showTextToast(FeedBackActivity.this.getString(R.string.reset_fail_5),
								getApplicationContext());
						return;
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(FeedBackActivity.this.getString(R.string.reset_fail_6),
								getApplicationContext());
						return;
					}else if("10001".equals(resultCode)){
						Utils.getInstance().showTextToast(FeedBackActivity.this.getString(R.string.name_nohaved),
								getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for unknown codes such as "12345" and after any JSONException.
				Utils.getInstance().showTextToast("提交失败，请重试" ,
						getApplicationContext());								
			}
		});	
	}
}

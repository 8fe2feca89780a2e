/*
 * Looks up a user by id. The search click trims the entered text, rejects empty input with a toast
 * and otherwise posts it through searchUser. The server's raw response body is shown in a short
 * toast without any parsing, and a transport failure shows a network-error toast.
 */
package com.lanvotia.sameway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FindActivity extends BaseActivity {

	private EditText findUserId;
	private Button findSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);
		initView();
		// initData has an empty body, so only the view binding before initEvent matters here.
		initData();
		initEvent();
	}
	
	private void initView(){
		findUserId = (EditText) findViewById(R.id.find_userid);
		findSearch = (Button) findViewById(R.id.find_search);
	}
	
	private void initData(){
		
	}
	
	private void initEvent(){
			findSearch.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Because of the trim, input made only of spaces counts as empty and is
					// rejected.
					String userid = findUserId.getText().toString().trim();

					if(userid.length() > 0){
						searchUser(userid);
					}else{
						Toast.makeText(getApplicationContext(), "不能为空。", Toast.LENGTH_SHORT).show();
					}
				}	
		});	
	}
	
	private void searchUser(String userid){
		HttpUtils http = new HttpUtils();
		String url = "http://192.168.60.38:8080/tutong/app/user/queryAllUsers";
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId ", userid);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Whatever text the server returns, whether a result or an error payload, is
				// displayed unchanged.
				String result = responseInfo.result;
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();	
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "网络异常!", Toast.LENGTH_SHORT).show();	
			}
		});
	}
	
}

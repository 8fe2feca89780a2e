/*
 * Shows the signed-in user's certification medal. It picks a provisional icon from the stored user
 * model, then asks the server whether the user is certified and sets the state field and the icon
 * from the reply. The button opens either the certification screen or the cancellation screen,
 * depending on state. onActivityResult then updates state and the icon from the "reson" extra
 * those screens return, so the icon can change without a new request.
 */
package com.lanvotia.sameway.activity.mine.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.CancelProfessionApprove;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApprove;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalInfoActivity extends BaseActivity {
	private Context context;
	private String userId;
	private TextView airline_id;
	private Button lighten_btn;
	// "0": medal lit (certified), "1": medal not lit
	private String state;
	private String ifBoundVocational;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_info);
		context = this;
		setTitleText("勋章详情");
		// userId has to be read before initData runs, because getMedal posts it as the request
		// body.
		userId=UserConfig.getInstance(context).getUserId();
		ifBoundVocational=UserConfig.getInstance(context).getIfBoundVocational();
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		airline_id = (TextView) findViewById(R.id.airline_id);
		lighten_btn = (Button) findViewById(R.id.lighten_btn);
		// This icon is provisional. For example, model "1" shows sky_open until a 10001 reply from
		// getMedal replaces it with sky_close.
		if(!"0".equals(UserConfig.getInstance(context).getModel())){
			airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_open, 0, 0);
		}else{
			airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_close, 0, 0);
		}
	}

	private void initData() {
		getMedal();
	}

	private void initEvent() {
		lighten_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// state stays null until the server replies, so a click before then matches
				// neither branch and does nothing.
				if("1".equals(state)){//未绑定职业模式
					// The flag is read fresh from UserConfig on each click rather than from the
					// field cached in onCreate, so a value of "2" blocks reopening the form.
					if("2".equals(UserConfig.getInstance(context).getIfBoundVocational())){
						Toast.makeText(context, "您的职业认证正在审核中！", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent1=new Intent(context, ProfessionApprove.class);
						// Request codes 100 and 1000 pick the matching branch in onActivityResult.
						startActivityForResult(intent1, 100);
					}
				}else if("0".equals(state)){
					Intent intent1=new Intent(context, CancelProfessionApprove.class);
					startActivityForResult(intent1, 1000);
				}
			}
		});
	}

	private void getMedal() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		String url = "http://api.sameway.example:5006/tutong/app/certification/queryPositionNoTime";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "certification/queryPositionNoTime" + json.toString());
					// Any resultCode other than these three leaves state and the icon as they
					// were. A reply without resultCode throws JSONException, which is only
					// printed.
					int code = json.getInt("resultCode");
					if (code == 10000) {
						state = "0";
						airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_open, 0, 0);
					} else if (code == 10001) {
						state = "1";
						airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_close, 0, 0);
					} else if (code == 9999) {
						Toast.makeText(context, R.string.regist_error1,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if(data!=null){
				// From the approval screen, "2" lights the medal and "1" clears it. Any other
				// value, or a missing extra, changes nothing.
				if("2".equals(data.getStringExtra("reson"))){
					state = "0";
					airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_open, 0, 0);
				}else if("1".equals(data.getStringExtra("reson"))){
					state = "1";
					airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_close, 0, 0);
				}
			}
			break;
		case 1000:
			if(data!=null){
				// After the cancellation screen only "1" is acted on, which turns the medal off.
				if("1".equals(data.getStringExtra("reson"))){
					state = "1";
					airline_id.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.sky_close, 0, 0);
				}
			}
			break;

		default:
			break;
		}
	}
}

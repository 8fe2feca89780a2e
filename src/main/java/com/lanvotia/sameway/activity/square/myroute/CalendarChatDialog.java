/*
 * Shows up to six chat tags, passed in on the launching Intent, as tappable labels in a full-width
 * window. initData copies the tag list and city from the Intent, and initTagData then reveals one
 * TextView per tag. Tapping a label sends that tag's id to the server through getData. On a
 * successful lookup the tag's marked words are put back on the same Intent under "result" and
 * returned with RESULT_OK. Network failures and unparseable replies close the screen without
 * setting a result.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.ChatCityTag;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarChatDialog extends BaseActivity {

	/**
	 * Fixed label slots, filled in tag order: initTagView makes a slot VISIBLE, and slots with no
	 * tag keep whatever visibility the layout gives them.
	 */
	private TextView calendar_dialog_1, calendar_dialog_2, calendar_dialog_3,
			calendar_dialog_4, calendar_dialog_5, calendar_dialog_6;

	/**
	 * Kept so getData can return the marked words on the Intent that started this screen, along
	 * with its original extras such as city.
	 */
	private Intent intent;
	private String city;
	private ArrayList<ChatCityTag> tagList = new ArrayList<ChatCityTag>();
	private String type;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_calendar_dialog);
		// Stretches the window across the full screen width while its height follows the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		calendar_dialog_1 = (TextView) findViewById(R.id.calendar_dialog_1);
		calendar_dialog_2 = (TextView) findViewById(R.id.calendar_dialog_2);
		calendar_dialog_3 = (TextView) findViewById(R.id.calendar_dialog_3);
		calendar_dialog_4 = (TextView) findViewById(R.id.calendar_dialog_4);
		calendar_dialog_5 = (TextView) findViewById(R.id.calendar_dialog_5);
		calendar_dialog_6 = (TextView) findViewById(R.id.calendar_dialog_6);
	}

	private void initData() {
		intent = getIntent();
		city = intent.getStringExtra("city");
		// The extra is cast to an ArrayList of ChatCityTag, and its order decides which slot each
		// tag lands in.
		tagList.addAll((ArrayList<ChatCityTag>) intent
				.getSerializableExtra("data"));

		initTagData();
	}

	private void initEvent() {

	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	private void getData(String tagId) {

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tagId", tagId);

		String url = "http://api.travelapp.example:5006"
				+ "/tutong/app/chattag/queryAllTagMarkedWordsByTag";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException exception, String errormsg) {
				// Any network failure ends the screen without calling setResult, so the caller
				// gets a cancelled result.
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo,
					String error) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String result = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// 10000 is the success code; the marked words are read from the nested result
					// object.
					if ("10000".equals(result)) {
						if (json.has("result")) {
							json = json.getJSONObject("result");
							String tagMarkedWords = json
									.getString("tagMarkedWords");

							intent.putExtra("result", tagMarkedWords);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						return;
					} else if ("9999".equals(result)) {
						// server error: keep the dialog open
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for any result code other than 10000 or 9999, or after a JSON parse
				// error, and closes the screen without a result.
				finish();
			}
		});

	}

	private void initTagData() {
		// Only indexes 0 to 5 have a slot, so with seven tags the switch ignores the seventh.
		for (int i = 0; i < tagList.size(); i++) {

			switch (i) {
			case 0:
				initTagView(calendar_dialog_1, 0);
				break;
			case 1:
				initTagView(calendar_dialog_2, 1);
				break;
			case 2:
				initTagView(calendar_dialog_3, 2);
				break;
			case 3:
				initTagView(calendar_dialog_4, 3);
				break;
			case 4:
				initTagView(calendar_dialog_5, 4);
				break;
			case 5:
				initTagView(calendar_dialog_6, 5);
				break;
			}

		}
	}

	private void initTagView(TextView textView, final int i) {
		textView.setVisibility(View.VISIBLE);
		String name = tagList.get(i).getTagName();
		textView.setText(name);
		// Because i is final, the tag is looked up when the label is clicked, and every tap sends
		// a new request.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(tagList.get(i).getId());
			}
		});
	}

}

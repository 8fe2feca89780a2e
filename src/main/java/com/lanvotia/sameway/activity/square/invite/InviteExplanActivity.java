/*
 * Edits one piece of free text and returns it to the caller under the "explan" key with RESULT_OK.
 * The "where" extra picks hint and title: 0 extra information, 1 activity introduction, 2 detailed
 * address, and other values keep the layout defaults. "完成" needs at least ten characters after
 * trimming, except that any non-empty address is accepted. Back returns the current text without
 * any check, even empty.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.util.Utils;

public class InviteExplanActivity extends BaseActivity {
	private String explan;
	private EditText et;
	private int where;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explan);

		Intent in = getIntent();
		where = in.getIntExtra("where", 0);

		et = (EditText) findViewById(R.id.et_explan);

		Utils.getInstance().showSoftKeyboard(et,this);

		switch (where) {
		case 0:
			et.setHint("补充信息（不少于10个字）");
			setTitleText("补充信息");
			break;
		case 1:
			et.setHint("活动介绍（不少于10个字）");
			setTitleText("活动介绍");
			break;
		case 2:
			et.setHint("请填写本次活动的详细地址");
			setTitleText("详细地址");
			break;
		default:

			break;
		}

		// Text passed in as "content" prefills the field for editing.
		if(in.hasExtra("content")){
			content=in.getStringExtra("content");
			et.setText(content);
		}

		titleNext.setText("完成");
		titleNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				explan = et.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces counts as empty.
				if(TextUtils.isEmpty(explan)){
					Utils.getInstance().showTextToast("你还没有输入内容哦~", InviteExplanActivity.this);
				}else if (explan.length() < 10) {
					// the address may be shorter than ten characters
					if(where==2){
						Intent intent = new Intent();
						intent.putExtra("explan", explan);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						Utils.getInstance().showTextToast("内容不能少于10个字哦~", InviteExplanActivity.this);
					}
				}else{
					Intent intent = new Intent();
					intent.putExtra("explan", explan);
					setResult(RESULT_OK, intent);

					// Only this branch hides the soft keyboard before finishing.
					Utils.getInstance().hideSoftKeyboard(v, InviteExplanActivity.this);
					finish();
				}
			}
		});

		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				explan = et.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("explan", explan);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}
}

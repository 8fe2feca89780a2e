/*
 * Shows a dialog-styled activity with one confirm button and the message passed in the "result"
 * extra; touching outside and Back don't close it. onCreate runs initView, initData and initEvent
 * in that order because the later two use the views found first. Pressing confirm finishes the
 * activity and then calls RequestCallBackChild.logout().
 */
package com.lanvotia.sameway.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.RequestCallBackChild;

public class TopLogoutDialog extends Activity {
	private Button confirm;
	private Button cancel;
	private Button confirm_btn2;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customdialog);
		setFinishOnTouchOutside(false);
		initView();

		initData();

		initEvent();

	}

	private void initView() {
		confirm = (Button) findViewById(R.id.confirm_btn);
		cancel = (Button) findViewById(R.id.cancel_btn);
		message = (TextView) findViewById(R.id.message);
		confirm_btn2 = (Button) findViewById(R.id.confirm_btn2);
	}

	private void initData() {
		// The shared customdialog layout has three buttons; only confirm_btn2 stays visible here.
		cancel.setVisibility(View.GONE);
		confirm.setVisibility(View.GONE);
		confirm_btn2.setVisibility(View.VISIBLE);
		String str = getIntent().getStringExtra("result");
		message.setText(str);
	}

	private void initEvent() {
		confirm_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopLogoutDialog.this.finish();
				RequestCallBackChild.logout();
			}
		});
	}

	// Back is ignored; the dialog can only be left through the confirm button
	@Override
	public void onBackPressed() {

	}

	

}

/*
 * Shows the usage agreement screen from the protocol layout with its title set, and closes the
 * activity when the title bar's back text is tapped.
 */
package com.lanvotia.sameway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;

public class ProtocolActivity extends BaseActivity {
	private TextView backText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		setTitleText("使用协议");
		backText = (TextView) findViewById(R.id.title_back);
		backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            ProtocolActivity.this.finish();
            }
        });
	}
}

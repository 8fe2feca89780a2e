/*
 * Shows a titled screen whose text is the asset file "user_protocol.txt", read through CommonUtils
 * when the screen is created.
 */
package com.lanvotia.sameway.activity.login;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.util.CommonUtils;

public class ProtocolActivity extends BaseActivity {
    private TextView protocolContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol);
        setTitleText("使用协议");
        protocolContent = (TextView) findViewById(R.id.protocol_content);
        // The whole file is loaded into the TextView at once, on the main thread, in onCreate.
        protocolContent.setText(CommonUtils.readAssets("user_protocol.txt", getApplication()));
    }
}

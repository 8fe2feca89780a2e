/*
 * Shows the celebrity verification details cached in UserConfig, with no network call. The update
 * button opens FamousApproveActivity with extra UPDATE="1" and then finishes this screen, so back
 * from the edit form skips it.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;

public class FamousApproveSuccessActivity extends BaseActivity {

    private Context context;
    private Button ubdate_Btn;
    private TextView approve_Txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_approve_success);
        context = this;
        setTitleText("名人认证");
        // titleBack comes from BaseActivity; its label here names the screen the user returns to.
        titleBack.setText("我的");
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        ubdate_Btn = (Button)findViewById(R.id.famous_success_ubdate_btn);
        approve_Txt = (TextView)findViewById(R.id.famous_success_name);
    }

    private void initData() {
        // Displays only the locally cached details, which can be older than the server's data.
        approve_Txt.setText(UserConfig.getInstance(context).getBandCelebrityDetails());
    }

    private void initEvent() {

        ubdate_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,FamousApproveActivity.class);
                intent.putExtra("UPDATE","1");
                startActivity(intent);
                // Finishing here keeps this success screen from staying in the back stack behind
                // the edit form.
                finish();
            }
        });
    }
}

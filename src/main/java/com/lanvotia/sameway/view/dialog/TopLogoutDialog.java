/*
 * An Activity shown as a modal message box that forces logout. It displays the text from the
 * "result" extra and leaves only the second confirm button visible. Pressing that button logs out,
 * finishes every Activity the screen manager tracks, and then finishes itself. Touches outside the
 * window and the back button are both ignored, so the user cannot leave without logging out.
 */
package com.lanvotia.sameway.view.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.util.RequestCallBackChild;

public class TopLogoutDialog extends BaseActivity {
    private Button confirm,cancel,confirm_btn2;//确定取消按钮
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);
        setFinishOnTouchOutside(false);//如果设置为false，屏蔽点击外面，如果为true，点击外部退出
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // When the decor view holds two or more children, the child at index 1 is removed.
        if (decorView.getChildCount() >= 2) {
            decorView.removeView(decorView.getChildAt(1));
        }
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        confirm = (Button) findViewById(R.id.confirm_btn);
        cancel = (Button) findViewById(R.id.cancel_btn);
        message = (TextView) findViewById(R.id.message);
        confirm_btn2 = (Button)findViewById(R.id.confirm_btn2);
    }

    //初始化数据
    private void initData() {
        // The shared dialog layout has three buttons; only confirm_btn2 stays visible here.
        cancel.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        confirm_btn2.setVisibility(View.VISIBLE);
        Intent intent=getIntent();
        // If the extra is missing, getStringExtra returns null and the message view shows empty
        // text.
        String mess=intent.getStringExtra("result");//接收内容
        message.setText(mess);
    }
    //按钮点击事件
    private void initEvent() {
        confirm_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestCallBackChild.logout();//退出登陆
                // Logout runs before the other screens are finished, and this Activity finishes
                // last.
                SameWayApplication.getInstance().getScreenManager().finishAll();
                finish();
            }
        });

    }

    @Override
    public boolean hasActionBar() {
        return false;
    }
    @Override
    public void onBackPressed() {
        //disable back button
    }
}

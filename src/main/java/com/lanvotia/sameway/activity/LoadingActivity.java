/*
 * Launch screen that starts XmppService and decides where the user goes next. If XmppConnection is
 * already connected, it opens the main screen at once. If a phone number and password are stored,
 * a background thread opens the connection and logs in, sending a reconnection alert if either
 * step fails, then opens the main screen regardless. Otherwise, after one second it fades in the
 * register and login buttons. The worker results reach the UI thread through handler messages: 1
 * reveals the buttons, 2 opens MainActivity and finishes this screen.
 */
package com.lanvotia.sameway.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.regist.RegisterActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.XmppService;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.xmpplistener.XmppConnection;

/**
 * 加载页面
 * */
public class LoadingActivity extends Activity implements Animation.AnimationListener {
    private Button lodingRegist;
    private Button lodingLogin;
    private LinearLayout lodingBottom;
    private XmppConnection xmppConnection;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread even for messages sent from the worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // The bar is made visible before the fade so the animation plays from
                    // transparent to opaque.
                    lodingBottom.setVisibility(View.VISIBLE);
                    startAnimation();
                    break;
                case 2:
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    LoadingActivity.this.finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Obtained before initData, which reads its connection state.
        xmppConnection = XmppConnection.getInstance(this);

        xmppService();
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        lodingRegist = (Button) findViewById(R.id.loding_regist);
        lodingLogin = (Button) findViewById(R.id.loding_login);
        lodingBottom = (LinearLayout) findViewById(R.id.loding_bottom);

    }

    private void initData() {

        if (xmppConnection.isConnection()) {
            // The message is queued, so it is handled only after onCreate returns.
            handler.sendEmptyMessage(2);
        } else {
            final String account = UserConfig.getInstance(this).getUserPhone();
            final String password = UserConfig.getInstance(this).getUserPassword();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

                // Opening the connection and logging in are network calls, so they run off the
                // main thread.
                new Thread() {

                    @Override
                    public void run() {
                        boolean conflag = xmppConnection.openConnection();
                        LogUtil.i("SameWay", "conflag" + conflag);
                        if (conflag) {
                            boolean loginFlag = xmppConnection.login(account, password, LoadingActivity.this);
                            LogUtil.i("SameWay", "loginFlag" + loginFlag);
                            if (!loginFlag) {
                                xmppConnection.getReconnectionThread().sendReconnectionAlert();
                            }
                        } else {
                            xmppConnection.getReconnectionThread().sendReconnectionAlert();
                        }
                        // Sent whether or not login succeeded, so MainActivity always opens and
                        // any retry is left to the reconnection thread.
                        handler.sendEmptyMessage(2);
                    };
                }.start();

            } else {
                new Thread() {
                    public void run() {
                        // The thread only queues a message; the one-second delay is kept by the
                        // handler.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    };
                }.start();
            }
        }
    }

    private void startAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Fades the register and login bar from invisible to fully opaque over 2000 ms.
        alphaAnimation.setDuration(2000);
        lodingBottom.startAnimation(alphaAnimation);
    }

    private void initEvent() {
        lodingRegist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons replace this screen, so Back from the next screen does not return
                // here.
                startActivity(new Intent(LoadingActivity.this, RegisterActivity.class));
                LoadingActivity.this.finish();
            }
        });
        lodingLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                LoadingActivity.this.finish();
                LoadingActivity.this.finish();

            }
        });
    }

    /** 启动服务 */
    private void xmppService() {
        // Runs on every launch, before the connection state is checked.
        startService(new Intent(this, XmppService.class));
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}

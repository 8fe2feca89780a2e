/*
 * Shows a full-screen splash image that fades in over three seconds while a location request runs,
 * then routes the user when the fade ends. The location callback only writes coordinates and
 * address into UserConfig, so routing never waits for a location fix. AnimationImpl does all the
 * routing. A device check can block startup with a dialog that cannot be cancelled, and a
 * per-version first-launch flag sends the user to the guide. Otherwise the stored password, user
 * id and target area choose between the login screen, destination choice, the main screen or a
 * background login request.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.login.GuideActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtil;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;

public class FirstActivity extends BaseActivity {

    /**
     * Preferences file that holds the per-version first-launch flag read in onCreate.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private ImageView welcomeImg = null;
    /**
     * Read from preferences in onCreate before the animation starts, so it is already set when
     * onAnimationEnd reads it.
     */
    boolean isFirstIn = false;
    int welcomeResId = R.drawable.welcome;

    private Context context;
    private Double geoLat;
    private Double geoLng;
    /**
     * Set in onAnimationEnd from the stored login type and passed to ChooseDestinationActivity as
     * "logintype": "4" maps to 0, and any other value, including null, maps to 1.
     */
    int loginType;


    /**
     * The full-screen flag is set before super.onCreate and setContentView, so the splash is laid
     * out without the status bar from its first frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        hideNavBar();

        setContentView(R.layout.activity_first);

        // Results come back only through this listener and are only stored; an empty failure
        // callback or a late fix leaves the values already saved in UserConfig unchanged.
        LocationUtil.getInstance(this).start(new LocationUtil.LocationResultListener() {
            @Override
            public void locationFilared() {

            }
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                // A null result is ignored; otherwise both coordinates are stored as strings, a
                // null address becomes an empty string, and save persists all three at once.
                if (aMapLocation != null) {
                    geoLat = aMapLocation.getLatitude();
                    geoLng = aMapLocation.getLongitude();
                    UserConfig.getInstance(context).setLongitude(String.valueOf(geoLng));
                    UserConfig.getInstance(context).setLatitude(String.valueOf(geoLat));
                    String address = aMapLocation.getAddress() == null ? "" : aMapLocation.getAddress();
                    UserConfig.getInstance(context).setCurrentAddress(address);
                    UserConfig.getInstance(context).save(context);
                    LogUtil.i("LY", "启动页定位成功");
                }
            }
        });


        // Used by the location callback and by AnimationImpl to reach UserConfig.
        context = this;

        //获得渠道号，以选择欢迎图片
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled; a NameNotFoundException
            // falls back to the default welcome image.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String qudao = appInfo.metaData.getString("UMENG_CHANNEL");
            if ("shoujizhushou_360".equals(qudao)) {
                welcomeResId = R.drawable.welcome;
            }else {
                welcomeResId = R.drawable.welcome;
            }
        } catch (PackageManager.NameNotFoundException e) {
            welcomeResId = R.drawable.welcome;
        }

        //初始化组件
        welcomeImg = (ImageView) findViewById(R.id.iv);

        // The key ends in the app version code, e.g. version code 12 reads "isFirstIn12", so a new
        // version code has no stored value and the default true applies.
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        //默认true为第一次启动
        isFirstIn = preferences.getBoolean("isFirstIn" + Utils.getInstance().getVersionCode(context), true);

        // Fades from 30% to full opacity over 3000 ms; navigation is triggered by the end of this
        // fade, not by the location result.
        AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
        anima.setDuration(3000);//3秒
        welcomeImg.startAnimation(anima);
        AnimationImpl animImpl = new AnimationImpl();
        anima.setAnimationListener(animImpl);
    }

    /**
     * Listener that swaps in the decoded welcome bitmap when the fade starts and does all the
     * routing when it ends.
     */
    private class AnimationImpl implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // The image is decoded from welcomeResId through Utils.readBitmap, not set directly as
            // a resource.
            welcomeImg.setImageBitmap(Utils.readBitmap(FirstActivity.this, welcomeResId));
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
            if (CommonUtils.checkEmulator(FirstActivity.this)) {
                // When CommonUtils.checkEmulator returns true, the only way out is this dialog,
                // which cannot be cancelled; its button finishes the activity without navigating
                // anywhere.
                CustomDialog.Builder builder = new CustomDialog.Builder(FirstActivity.this);
                builder.setTitle("提示");
                builder.setMessage("当前设备不合法，请使用正规移动设备登录途同");
                builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FirstActivity.this.finish();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // True when no flag is stored for the current version code.
                if (isFirstIn) {
                    // 第一次运行
                    Intent intent = new Intent(FirstActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    CommonUtils.createSDCardDir();
                    String phone = UserConfig.getInstance(context).getUserPhone();
                    String password = UserConfig.getInstance(context).getUserPassword();
                    String destination = UserConfig.getInstance(context).getTargetArea();
                    String type = UserConfig.getInstance(context).getLoginType();
                    String userid = UserConfig.getInstance(context).getUserId();

                    // An empty stored password skips automatic login. A stored user id with a
                    // target area goes straight to MainActivity, a user id without a target area
                    // goes to destination choice, and no user id goes to LoginActivity; each path
                    // finishes the splash.
                    if (TextUtils.isEmpty(password)) {
                        if (!TextUtils.isEmpty(userid)) {
                            if (!TextUtils.isEmpty(destination)) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            } else {
                                if ("4".equals(type)) {
                                    loginType = 0;
                                } else {
                                    loginType = 1;
                                }
                                Intent intent = new Intent(getApplicationContext(), ChooseDestinationActivity.class);
                                intent.putExtra("logintype", loginType);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                        }
                    } else {
                        // With a stored password, the login request runs through HttpUtil with
                        // this activity as its context; this branch does not call finish itself.
                        HttpUtil.getInstance().startLoginAsyncTask(FirstActivity.this, phone, password, false, "login");
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavBar();
        }
    }
}

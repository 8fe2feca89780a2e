package com.lanvotia.sameway.activity.square.mysterycircle;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApprove;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.PagerSlidingTabStrip;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class SteryCircleActivity extends BaseActivity {

    protected ProgressDialog ProDialog;
    // 屏幕大小参数
    private DisplayMetrics dm;
    private ViewPager styc_pager;
    private PagerSlidingTabStrip styc_tabs;
    private StycPagerAdapter pagerAdapter;

    private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();

    private TextView styc_main_top_back;
    private TextView styc_main_top_send;
    private TextView styc_main_top_my;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stery_circle);
        initView();
        initData();
        initReceiver();
        initEvent();

    }

    protected void initReceiver() {
        sendReceiver = new SendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SEND_TIPIC_TYPE");
        registerReceiver(sendReceiver, filter);
    }


    // 发布话题的分类选择弹窗
    private PopupWindow steryPopWindow;
    private String userId;

    private void initView() {
        ProDialog = new ProgressDialog(this);
        ProDialog.setMessage("");
        dm = getResources().getDisplayMetrics();
        styc_tabs = (PagerSlidingTabStrip) findViewById(R.id.styc_tabs);
        styc_pager = (ViewPager) findViewById(R.id.styc_pager);
        pagerAdapter = new StycPagerAdapter(getSupportFragmentManager());
        styc_pager.setAdapter(pagerAdapter);
        styc_pager.setPageMargin(18);
        styc_tabs.setViewPager(styc_pager);
        setTabsValue();
        ((LinearLayout) findViewById(R.id.ll_secret)).setVisibility(View.VISIBLE);

        styc_main_top_back = (TextView) findViewById(R.id.title_back);
        styc_main_top_send = (TextView) findViewById(R.id.styc_main_top_send);
        styc_main_top_my = (TextView) findViewById(R.id.styc_main_top_my);
        setTitleText("空乘密语");
        styc_main_top_back.setText("发现");
    }

    private void initData() {
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        listFragment.add(FragmentSteryCircle.newInstance("1"));
        listFragment.add(FragmentSteryCircle.newInstance("2"));
        listFragment.add(FragmentSteryCircle.newInstance("3"));
        listFragment.add(FragmentSteryCircle.newInstance("4"));
    }

    private void initEvent() {
        styc_main_top_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        styc_main_top_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getInstance().isNetworkAvailable(SteryCircleActivity.this)) {
                    ProDialog.show();
                    getCreditType();
                } else {
                    Toast.makeText(SteryCircleActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }


            }
        });

        styc_main_top_my.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MyTopicActivity.class);
                startActivity(intent);

            }
        });
    }


    @SuppressLint("InflateParams")
    private PopupWindow getSteryPopWindow() {
        if (steryPopWindow != null) {
            return steryPopWindow;
        } else {
            View layout = View.inflate(this, R.layout.layout_stert_circle, null);
            TextView sety_send_in1 = (TextView) layout.findViewById(R.id.sety_send_in1);
            TextView sety_send_in2 = (TextView) layout.findViewById(R.id.sety_send_in2);
            TextView sety_send_in3 = (TextView) layout.findViewById(R.id.sety_send_in3);
            TextView sety_send_in4 = (TextView) layout.findViewById(R.id.sety_send_in4);
            LinearLayout sety_send_layout = (LinearLayout) layout.findViewById(R.id.sety_send_layout);


            sety_send_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    steryPopWindow.dismiss();

                }
            });
            sety_send_in1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            TopicSendActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    steryPopWindow.dismiss();
                }
            });

            sety_send_in2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            TopicSendActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                    steryPopWindow.dismiss();
                }
            });

            sety_send_in3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            TopicSendActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                    steryPopWindow.dismiss();
                }
            });
            sety_send_in4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),
                            TopicSendActivity.class);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                    steryPopWindow.dismiss();
                }
            });

            steryPopWindow = Utils.getInstance().getPopWindow(layout, this);
            steryPopWindow.setAnimationStyle(R.style.PopupAnimation);
            return steryPopWindow;
        }
    }


    public class StycPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"情感", "八卦爆料", "职场", "培训招聘"};

        public StycPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        styc_tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        styc_tabs.setDividerColorResource(R.color.transparent);
        // 设置Tab分割线的内边距和底部线的高度
        styc_tabs.setDividerPadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        styc_tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        styc_tabs.setUnderlineColorResource(R.color.actionbarline);

        styc_tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));

        styc_tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // tab颜色
        styc_tabs.setIndicatorColorResource(R.color.main_left_text_checked);

        styc_tabs.setSelectedTextSize(16);
    }


    private void getUnReadNum() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        String url = "http://api.backend.example:5006/service/app/topicPaster/queryPasterMessageWarnByPaster";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        if (json.has("result")) {
                            String resultNum = json.getString("result");
                            styc_main_top_my.setText(resultNum);
                        }

                    } else if ("9999".equals(resultCode)) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUnReadNum();
        if (!SameWayApplication.isActive) {// app 从后台唤醒，进入前台
            SameWayApplication.isActive = true;
            BaseActivity.systemCheckLogin();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Utils.isBackground(getApplicationContext())) {// 判断是否切到了后台运行
            SameWayApplication.isActive = false;
        }
    }


    protected void getCreditType() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig
                .getInstance(getApplicationContext()).getUserId());
        String url = "http://api.backend.example:5006/service/app/userInfo/queryCreditRating";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {


            @Override
            public void onFailure(HttpException error, String msg) {
                if (ProDialog != null) {
                    ProDialog.dismiss();
                }
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_network_fail),
                        getApplicationContext());
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                if (ProDialog != null) {
                    ProDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                if (ProDialog != null) {
                    ProDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "json=" + json);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONObject obj = json.getJSONObject("result");
                        LogUtil.i("sameway", "obj=" + obj);
                    /* 是否绑定职业认证(0未认证、1已绑定职业认证、2已提交认证申请、3认证驳回)这里是空乘密语 */

                        int isEmployeeBind = obj.optInt("ifBoundVocational");
                        showDialogForIfBoundVocational(isEmployeeBind);

                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("params error!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("server error!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据认证类型 显示不同的dialog
     */
    private void showDialogForIfBoundVocational(int type) {
        switch (type) {
            case 1:
                getSteryPopWindow().showAsDropDown(styc_main_top_send);
                break;
            case 0:
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("只有认证后的空乘人员可以发布话题哦！赶快去认证吧！");

                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(SteryCircleActivity.this, ProfessionApprove.class);
                        startActivity(i);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
                break;
            case 2:
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您的职业认证正在审核中,请耐心等待！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
                break;
            case 3:
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您的认证已经被驳回,赶快去去重新认证吧！！");

                builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(SteryCircleActivity.this, ProfessionApprove.class);
                        startActivity(i);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
                break;
            default:
                break;
        }
    }

    private SendReceiver sendReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendReceiver);
    }

    class SendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "SEND_TIPIC_TYPE".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if (type.equals("1")) {
                    styc_pager.setCurrentItem(0);
                } else if (type.equals("2")) {
                    styc_pager.setCurrentItem(1);
                } else if (type.equals("3")) {
                    styc_pager.setCurrentItem(2);
                } else if (type.equals("4")) {
                    styc_pager.setCurrentItem(3);
                }

            }

        }
    }
}

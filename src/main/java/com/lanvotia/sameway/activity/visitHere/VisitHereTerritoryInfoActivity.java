/*
 * Shows the details of one territory. onCreate reads the signed-in user id, binds the views, and
 * posts a signed request for the territory whose id came in the launching intent. It then wires
 * the click handlers and registers a receiver for the "REDPOINT_GONE" broadcast. The HTTP callback
 * passes the parsed TerritoryInfo to the activity's Handler, whose handleMessage stores it in
 * territoryInfo and calls initData to fill the views. Every click handler reads territoryInfo and
 * does nothing until it has arrived. The rename screen is started for a result, and
 * onActivityResult writes the returned name back into territoryInfo and the title view.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.TerritoryInfo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 到过这里领地信息
 */
public class VisitHereTerritoryInfoActivity extends BaseActivity implements Handler.Callback{

    /**
     * Shows the territory name, or the owner's nickname when no name is set, cut by initData to
     * eight characters followed by "...".
     */
    private TextView visithere_territoryinfo_tv_ttname; // 头衔名
    /**
     * Visible only when the territory belongs to the current user and getIsUpdate() is 0; hidden
     * again once a new name comes back from the rename screen.
     */
    private ImageView visithere_territoryinfo_iv_ttnameeidt; // 编辑头衔名
    private RoundImageView visithere_territoryinfo_iv_photo; // 当前用户头像
    private TextView visithere_territoryinfo_tv_name; // 当前用户名
    private LinearLayout visithere_territoryinfo_ll_sex; // 当前用户性别装饰
    private TextView visithere_territoryinfo_tv_sex; // 当前用户性别
    private TextView visithere_territoryinfo_tv_lv; // 当前用户等级
    private TextView visithere_territoryinfo_tv_medal; // 当前用户勋章种类
    private TextView visithere_territoryinfo_tv_prevtime; // 上次拜访时间
    private TextView visithere_territoryinfo_tv_nexttime; // 下次过期时间
    private TextView visithere_territoryinfo_tv_ttcenter; // 领地中心点
    private TextView visithere_territoryinfo_tv_peoplecount; // 今日签到人数
    private LinearLayout visithere_territoryinfo_ll_ttcenter; // 领地中心点
    private ImageView visithere_territoryinfo_iv_xunzhang; // 领地勋章种类
    private LinearLayout visithere_territoryinfo_ll_peoplecount; // 今日签到人数
    /**
     * Shows "+" and the shock point count, only on the owner's own territory; emptied by initData
     * or by a matching REDPOINT_GONE broadcast.
     */
    private TextView visithere_territoryinfo_tv_addcount; // 增加的点数

    /**
     * Read once in onCreate and compared in initData with the territory's user id to decide
     * whether the rename icon shows.
     */
    private String curUserId; // 当前用户id
    /**
     * Null until the reply is delivered through handleMessage; every click handler returns early
     * while it is still null.
     */
    private TerritoryInfo territoryInfo;
    /**
     * Used only from initData, which runs on the main thread through the Handler, to format the
     * millisecond timestamps of the last visit and the expiry.
     */
    private SimpleDateFormat simple=new SimpleDateFormat("yyyy年MM月dd HH:mm");
    /**
     * Passed to startActivityForResult for the rename screen and matched again in
     * onActivityResult.
     */
    private final int NameEditRequestCode=10000;

    /**
     * Created on the main thread with this activity as its callback, so a message sent from the
     * HTTP callback is handled in handleMessage on that thread.
     */
    Handler handler = new Handler(this);
    /**
     * Set from the "id" intent extra in getTerritory; 0 means no request is sent and the broadcast
     * receiver ignores every broadcast.
     */
    private int id; // 领地id
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visithere_territoryinfo);

        // Read before the request goes out, because initData compares owners as soon as the reply
        // arrives.
        curUserId= UserConfig.getInstance(getApplicationContext()).getUserId();
        initView();
        // Must run after initView, since the reply's handler writes to the views; it also sets id
        // before the receiver can compare against it.
        getTerritory();
        initEvent();
        setTitleText("领地信息");
        // Clears the added-points badge when a REDPOINT_GONE broadcast names this territory. The
        // extra is a String parsed as an int, so "42" matches when id is 42.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra("curTerritoryId")) {
                    // When id is 0 no request was made and nothing is shown, so the broadcast is
                    // ignored.
                    if(id != 0) {
                        int curTerritoryId = Integer.parseInt(intent.getStringExtra("curTerritoryId"));
                        if(id == curTerritoryId) {
                            visithere_territoryinfo_tv_addcount.setText("");
                        }
                    }
                }
            }
        };
        IntentFilter filter=new IntentFilter("REDPOINT_GONE");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(receiver,filter);
    }

    private void initView() {
        visithere_territoryinfo_tv_ttname = (TextView) findViewById(R.id.visithere_territoryinfo_tv_ttname);
        visithere_territoryinfo_iv_ttnameeidt = (ImageView) findViewById(R.id.visithere_territoryinfo_iv_ttnameeidt);
        visithere_territoryinfo_iv_photo = (RoundImageView) findViewById(R.id.visithere_territoryinfo_iv_photo);
        visithere_territoryinfo_tv_name = (TextView) findViewById(R.id.visithere_territoryinfo_tv_name);
        visithere_territoryinfo_ll_sex = (LinearLayout) findViewById(R.id.visithere_territoryinfo_ll_sex);
        visithere_territoryinfo_tv_sex = (TextView) findViewById(R.id.visithere_territoryinfo_tv_sex);
        visithere_territoryinfo_tv_lv = (TextView) findViewById(R.id.visithere_territoryinfo_tv_lv);
        visithere_territoryinfo_tv_medal = (TextView) findViewById(R.id.visithere_territoryinfo_tv_medal);
        visithere_territoryinfo_tv_prevtime = (TextView) findViewById(R.id.visithere_territoryinfo_tv_prevtime);
        visithere_territoryinfo_tv_nexttime = (TextView) findViewById(R.id.visithere_territoryinfo_tv_nexttime);
        visithere_territoryinfo_tv_ttcenter = (TextView) findViewById(R.id.visithere_territoryinfo_tv_ttcenter);
        visithere_territoryinfo_tv_peoplecount = (TextView) findViewById(R.id.visithere_territoryinfo_tv_peoplecount);
        visithere_territoryinfo_tv_addcount = (TextView) findViewById(R.id.visithere_territoryinfo_tv_addcount);
        visithere_territoryinfo_ll_ttcenter = (LinearLayout) findViewById(R.id.visithere_territoryinfo_ll_ttcenter);
        visithere_territoryinfo_ll_peoplecount = (LinearLayout) findViewById(R.id.visithere_territoryinfo_ll_peoplecount);
        visithere_territoryinfo_iv_xunzhang = (ImageView) findViewById(R.id.visithere_territoryinfo_iv_xunzhang);
    }

    /**
     * 通过接口获取领地信息
     */
    private void getTerritory() {
        HttpUtilsSign http=new HttpUtilsSign();
        RequestParams params=new RequestParams();
        // The user id and the territory id are sent as POST body parameters.
        params.addBodyParameter("userId",UserConfig.getInstance(this).getUserId());
        // A missing extra gives 0, which skips the request entirely and leaves the screen
        // unfilled.
        id=getIntent().getIntExtra("id",0);
        if(id!=0) {
            params.addBodyParameter("id",id+"");

            String url= "http://api.territory.example:5006/tutong/app/userTerritoryRecord/queryTerritoryInfo";
            // Non-cancelable loading dialog, dismissed in both callbacks and again in onDestroy.
            SimpleHUD.showLoadingMessage(this,"加载中...",false);
            http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild() {

                @Override
                public void onSuccess(ResponseInfo<String> resu,String r) {
                    SimpleHUD.dismiss();
                    LogUtil.i("LY", "领地信息json="+resu.result);
                    // Parses the body into the generic HttpResp wrapper. The TypeReference keeps
                    // the TerritoryInfo type argument, which parsing by class alone would lose.
                    HttpResp<TerritoryInfo> resp = JSON.parseObject(resu.result,
                            new TypeReference<HttpResp<TerritoryInfo>>() {
                            });

                    if (resp != null) {
                        // 10000 is treated as success; any other code shows the server's message
                        // as a toast and leaves the screen empty.
                        if (resp.getResultCode() == 10000) {
                            // The result goes through the Handler rather than straight to
                            // initData, so the view updates run in handleMessage.
                            Message msg = new Message();
                            msg.obj = resp.getResult();
                            handler.sendMessage(msg);
                        } else {
                            Utils.getInstance().showTextToast(resp.getResultMsg(), VisitHereTerritoryInfoActivity.this);
                        }
                    } else {
                        Utils.getInstance().showTextToast("请求失败", VisitHereTerritoryInfoActivity.this);
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    // On network failure the dialog closes and a generic toast appears;
                    // territoryInfo stays null, so the clicks stay inert.
                    SimpleHUD.dismiss();
                    Utils.getInstance().showTextToast("网络异常", VisitHereTerritoryInfoActivity.this);
                }
            });
        }
    }

    /**
     * Fills every view from territoryInfo; it is called only from handleMessage, after a
     * successful reply.
     */
    private void initData() {
        if(territoryInfo!=null) {
            String temp_ttname=null;

            if(TextUtils.isEmpty(territoryInfo.getTerritoryName())) {
                temp_ttname=territoryInfo.getNickName();
            } else {
                temp_ttname=territoryInfo.getTerritoryName();
            }
            // A ten-character name shows its first eight characters followed by "..."; a name of
            // eight characters or fewer is shown whole.
            visithere_territoryinfo_tv_ttname.setText(temp_ttname.length()>8?temp_ttname.substring(0,8)+"...":temp_ttname); // 领地名称
            // A full URL is loaded as given; any other value is treated as a file name and
            // appended to the resource server's narrow-image path.
            if(territoryInfo.getIconPath().startsWith("http")) {
                ImageLoader.getInstance().displayImage(territoryInfo.getIconPath(), visithere_territoryinfo_iv_photo, ImageDisplayOption.avatarOptions);
            } else {
                ImageLoader.getInstance().displayImage("http://res.territory.example:5007/tt/img/narrow_"+territoryInfo.getIconPath(), visithere_territoryinfo_iv_photo, ImageDisplayOption.avatarOptions);
            }

            // A remark name the user has set for this owner takes precedence over the owner's
            // nickname.
            String remarkName = CommonUtils.handlRemark(territoryInfo.getUserId());
            if(!TextUtils.isEmpty(remarkName)) {
                visithere_territoryinfo_tv_name.setText(remarkName);
            } else {
                visithere_territoryinfo_tv_name.setText(territoryInfo.getNickName());
            }

            visithere_territoryinfo_tv_lv.setText("Lv."+territoryInfo.getLev());  // 等级
            // Only "M" selects the male icon and background; any other value, including null, gets
            // the female style.
            if("M".equals(territoryInfo.getSex())) {
                Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ico_man);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // setCompoundDrawables draws using the bounds set just above, which is why they
                // are set first.
                visithere_territoryinfo_tv_sex.setCompoundDrawables(drawable, null, null, null); //设置左图标
                visithere_territoryinfo_ll_sex.setBackgroundResource(R.drawable.corner_theme_sex_man);
            } else {
                Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.ico_won);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                visithere_territoryinfo_tv_sex.setCompoundDrawables(drawable, null, null, null); //设置左图标
                visithere_territoryinfo_ll_sex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            }

            // The medal label is hidden when there is no medal name, and shown with that name
            // otherwise.
            if(TextUtils.isEmpty(territoryInfo.getMedalName())) {
                visithere_territoryinfo_tv_medal.setVisibility(View.GONE); // 勋章
            } else {
                visithere_territoryinfo_tv_medal.setVisibility(View.VISIBLE);
                visithere_territoryinfo_tv_medal.setText(territoryInfo.getMedalName()); // 勋章
            }
            // Begin and end times arrive as strings of epoch milliseconds and are parsed to long
            // before formatting in the device's time zone.
            visithere_territoryinfo_tv_prevtime.setText(simple.format(new Date(Long.parseLong(territoryInfo.getBeginTime()))));
            visithere_territoryinfo_tv_nexttime.setText(simple.format(new Date(Long.parseLong(territoryInfo.getEndTime()))));

            // When the server sends no center text, a label is built from the raw coordinates
            // instead.
            if(TextUtils.isEmpty(territoryInfo.getTerritoryCenter())) {
                double lon = Double.parseDouble(territoryInfo.getLongitude());
                double lat = Double.parseDouble(territoryInfo.getLatitude());

                String longitude=null;
                String latiutde=null;
                // 乘100取整再除以100，保留两位小数
                if(lon > 0){
                    // This truncates rather than rounds: 116.4567 becomes 11645.67, then 11645,
                    // and is shown as "东经116.45". A longitude of exactly 0 takes the 西经 branch.
                    longitude = "东经"+((int)(lon*100))/100.0;
                } else {
                    longitude = "西经"+((int)(Math.abs(lon)*100))/100.0;
                }

                if(lat > 0){
                    latiutde = "北纬"+((int)(lat*100))/100.0;
                } else {
                    // Math.abs moves the sign into the direction word: -33.8688 becomes 3386,
                    // which is shown as "南纬33.86". A latitude of exactly 0 also takes this branch.
                    latiutde = "南纬"+((int)(Math.abs(lat)*100))/100.0;
                }
                visithere_territoryinfo_tv_ttcenter.setText(longitude+","+latiutde); // 领地中心点
            } else {
                visithere_territoryinfo_tv_ttcenter.setText(territoryInfo.getTerritoryCenter()); // 领地中心点
            }
            // The sign-in count is shown with 人 appended, for example "12人".
            visithere_territoryinfo_tv_peoplecount.setText(territoryInfo.getSignCount()+"人"); // 今日签到人数
            // Medal levels map 1 to pic_symbol_1, 2 to pic_symbol_3 and 3 to pic_symbol_2; any
            // other value hides the image.
            if(territoryInfo.getCelebrityMedal()==1) {
                visithere_territoryinfo_iv_xunzhang.setVisibility(View.VISIBLE);
                visithere_territoryinfo_iv_xunzhang.setImageResource(R.drawable.pic_symbol_1);
            } else if(territoryInfo.getCelebrityMedal()==2) {
                visithere_territoryinfo_iv_xunzhang.setVisibility(View.VISIBLE);
                visithere_territoryinfo_iv_xunzhang.setImageResource(R.drawable.pic_symbol_3);
            } else if(territoryInfo.getCelebrityMedal()==3) {
                visithere_territoryinfo_iv_xunzhang.setVisibility(View.VISIBLE);
                visithere_territoryinfo_iv_xunzhang.setImageResource(R.drawable.pic_symbol_2);
            } else {
                visithere_territoryinfo_iv_xunzhang.setVisibility(View.GONE);
            }

            if(curUserId.equals(territoryInfo.getUserId()) && territoryInfo.getIsUpdate()==0) { // 自己的领地且尚未改名
                visithere_territoryinfo_iv_ttnameeidt.setVisibility(View.VISIBLE);
            } else {
                visithere_territoryinfo_iv_ttnameeidt.setVisibility(View.GONE);
            }
            // Shows the shock point with a plus sign, for example "+5", only when this is the
            // user's own territory and the value is neither null nor "0"; otherwise the badge is
            // emptied.
            if(territoryInfo.getUserId().equals(UserConfig.getInstance().getUserId())) {
                if(!"0".equals(territoryInfo.getShockPoint()) && territoryInfo.getShockPoint() != null) {
                    visithere_territoryinfo_tv_addcount.setText("+"+territoryInfo.getShockPoint());
                } else {
                    visithere_territoryinfo_tv_addcount.setText("");
                }

            } else {
                visithere_territoryinfo_tv_addcount.setText("");
            }
        }
    }

    /**
     * All four handlers return at once until the territory has loaded.
     */
    private void initEvent() {
        visithere_territoryinfo_iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(territoryInfo==null) return;
                Intent intent=new Intent(VisitHereTerritoryInfoActivity.this,ProfileActivity.class);
                intent.putExtra("friendId",territoryInfo.getUserId());
                startActivity(intent);
            }
        });
        visithere_territoryinfo_iv_ttnameeidt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(territoryInfo==null) return;
                Intent intent=new Intent(getApplicationContext(),VisitHereTerritoryNameEditActivity.class);
                // The rename screen receives the id and the current name; its reply is handled in
                // onActivityResult under NameEditRequestCode.
                intent.putExtra("territoryId",territoryInfo.getId());
                intent.putExtra("territoryName",territoryInfo.getTerritoryName());
                startActivityForResult(intent,NameEditRequestCode);
            }
        });
        visithere_territoryinfo_ll_ttcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(territoryInfo==null) return;
                Intent intent = new Intent(getApplicationContext(), VisitHereTerritoryMap.class);
                // The center text becomes the map screen's title.
                intent.putExtra("cityName", territoryInfo.getTerritoryCenter()); // 城市名
                // If the coordinates fail to parse, the map still opens without lon and lat
                // extras, and the map screen then falls back to 0 for both.
                try {
                    double lon = Double.parseDouble(territoryInfo.getLongitude());
                    double lat = Double.parseDouble(territoryInfo.getLatitude());
                    intent.putExtra("lon", lon);
                    intent.putExtra("lat", lat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        visithere_territoryinfo_ll_peoplecount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(territoryInfo==null) return;
                Intent intent = new Intent(VisitHereTerritoryInfoActivity.this,VisitHereOtherVisiterActivity.class);
                // The visitor list receives the territory id and name.
                intent.putExtra("curTerritoryId", territoryInfo.getId());
                intent.putExtra("territoryName", territoryInfo.getTerritoryName());
                startActivity(intent);
            }
        });
    }

    /**
     * When the rename screen returns a "data" extra, the new name replaces the stored one and the
     * edit icon is hidden, so the name cannot be changed again from this screen. With no data,
     * nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case NameEditRequestCode:
                if(data!=null) {
                    if(data.hasExtra("data")) {
                        String name=data.getStringExtra("data");
                        // territoryInfo is non-null here because the rename icon's handler only
                        // starts the rename screen after the territory has loaded.
                        territoryInfo.setTerritoryName(name);
                        visithere_territoryinfo_tv_ttname.setText(territoryInfo.getTerritoryName()); // 头衔名
                        visithere_territoryinfo_iv_ttnameeidt.setVisibility(View.GONE); // 编辑头衔名ImageView
                    break;
                    }
                }
            // A result without the extra falls through to default and is ignored.
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog in case the request is still pending when the screen closes.
        SimpleHUD.dismiss();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        territoryInfo=(TerritoryInfo)msg.obj;
        initData();
        return false;
    }
}

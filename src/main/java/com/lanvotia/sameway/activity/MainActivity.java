/*
 * Runs the app's main screen: four bottom tabs, each backed by a fragment that is created on first
 * use and then only hidden or shown inside one container. On creation it closes the login screen
 * and fills the static remark, follow and friend maps held by the application. It also checks for
 * an app update, starts the socket service and registers a receiver. That receiver redraws the
 * unread badge, reloads notice counts when connectivity changes and opens trip dialogs. The static
 * handlerData turns server notice counts into conversation rows (and, for type "10", a chat row),
 * then broadcasts so the conversation list and badge refresh.
 */
package com.lanvotia.sameway.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.ViewServer;
import com.lanvotia.sameway.activity.friendsCircle.friend.StatusFragment;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.login.PlayTTHelperActivity;
import com.lanvotia.sameway.activity.message.ConversationFragment;
import com.lanvotia.sameway.activity.mine.FragmentMy;
import com.lanvotia.sameway.activity.plus.MyFaceActivity;
import com.lanvotia.sameway.activity.plus.travelPlan.TravelPlanSendActivity;
import com.lanvotia.sameway.activity.square.FragmentSquare;
import com.lanvotia.sameway.config.PlayTTConfig;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.Destination;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.FansModel;
import com.lanvotia.sameway.model.FollowDB;
import com.lanvotia.sameway.model.FriendsDb;
import com.lanvotia.sameway.model.MessageDirection;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SocketService;
import com.lanvotia.sameway.services.UpdateService;
import com.lanvotia.sameway.tools.ScreenManager;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MainActivity extends BaseActivity {
    public View radioDiscover;
    public View radioTutong;
    public View radioMine;
    /**
     * Assigned to the newest instance in onCreate; the receiver uses it as the context for its
     * network check.
     */
    public static MainActivity mainActiviy;
    public View radioMessage;
    /**
     * Red unread badge over the message tab; only CovBroadCastReceiver changes its text,
     * visibility, background and margins.
     */
    TextView unreadTxt;

    /**
     * Action sent by handlerData after saving conversations; CovBroadCastReceiver answers it by
     * recomputing the badge from fragment3.
     */
    public static final String MainActivity_refTip = "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION";
    public static final String UPDATE_CONTACTS_NUM = "UPDATE_CONTACTS_NUM";

    /**
     * The four tab fragments stay null until switchTab first shows their tab; after that they are
     * only hidden and shown, never replaced.
     */
    private StatusFragment fragment1;
    private FragmentSquare fragment2;
    private ConversationFragment fragment3;
    private FragmentMy fragment4;
    /**
     * Fragment shown by the last committed switch. switchTab compares it with fragment1 to skip a
     * redundant show, the tab listener uses it to detect a second tap on the status tab, and
     * onActivityResult forwards results to it.
     */
    private Fragment mFragmentCurrent;
    private FragmentManager mFragmentManager;
    private CovBroadCastReceiver covBroadCastReceiver;
    /**
     * Starts far below any System.currentTimeMillis() value, so the first tap on the status tab
     * always gives a gap well over 1000 ms and never triggers a refresh.
     */
    private long lastClickTime = -100;

    /**
     * Tab view currently marked selected; the tab listener clears its selection before marking the
     * tapped view.
     */
    public View currentSelectedTab;
    /**
     * Name of the last tab switched to, kept as the enum's toString() so it can go straight into
     * the saved-state Bundle.
     */
    private String mEnumTabType = EnumTabType.Type_TuTong.toString();
    public enum EnumTabType {
        Type_TuTong,
        Type_Discover,
        Type_Message,
        Type_Mine
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * Read once in onCreate and may be empty when no user is stored; the offline-message
     * broadcast, isCleanDetination, PlayTTConfig and initFollowList all use this copy.
     */
    private String userId;

    /**
     * Order matters. The views must be found before initEvent and switchTab touch them. EventBus
     * registration lets onEventMainThread receive events. The receiver registered near the end is
     * unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Closes the login screen through its static reference, so it does not stay in the back
        // stack under this activity.
        if (LoginActivity.context != null) {
            LoginActivity.context.finish();
        }
        mainActiviy = this;
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        LogUtil.i("sameway", "userId=" + userId);
        mFragmentManager = getSupportFragmentManager();
        EventBus.getDefault().register(this);
        initView();
        initEvent();

        // Offline messages are requested only when a user id exists; the receiver for this action
        // is not in this class.
        if (!TextUtils.isEmpty(userId)) {
            sendBroadcast(new Intent(
                    "LOAD_OFFLINE_MSG_WHILE_RECONECT_RECEIVER"));
        }
        // On a fresh start the message tab is switched to first, only so fragment3 exists; the
        // badge logic in CovBroadCastReceiver does nothing while fragment3 is null. The status tab
        // is then shown on top of it. A restored instance skips both switches.
        if (savedInstanceState == null) {
            switchTab(EnumTabType.Type_Message);
            switchTab(EnumTabType.Type_TuTong);
            radioTutong.setSelected(true);
        }
        // initUserData fetches each static map (remarks, follows, friends) only while that map is
        // empty, so a recreated activity does not refetch a map that already has entries; a user
        // with no entries is fetched again each time.
        initUserData();
        String vsrsion = Utils.getInstance().getVersionName(
                getApplicationContext());
        // Asynchronous; any update dialog appears later from the network callback.
        checkVersin(vsrsion);
        LogUtil.i("sameway", "vsrsion=" + vsrsion);
        // Connectivity changes were historically a sticky broadcast, so registering usually
        // delivers the current state at once; with a network available this triggers
        // loadMoreMessage right after start.
        initBroadCastReceiver();
        // 判断是否需要删除地理位置表
        isCleanDetination();
        // 开启service
        Intent service = new Intent(getApplicationContext(), SocketService.class);
        // Starting an already running service only delivers another start command, so calling this
        // on each creation does not create a second service.
        startService(service);

        PlayTTConfig pConfig = PlayTTConfig
                .getInstance(userId, this);
        // The helper screen is shown once per user: the flag is set right after launching it, so
        // later logins skip it.
        if (pConfig.isFirstLogin()) {
            startActivity(new Intent(this, PlayTTHelperActivity.class));
            pConfig.setFirstLogin();
        }
        // Resets the stored GPS-prompt flag to false and persists it on each creation;
        // onEventMainThread sets it back to true when it shows the GPS dialog.
        UserConfig.getInstance(getApplicationContext()).setIsOpenGps(false);
        UserConfig.getInstance(getApplicationContext()).save(
                getApplicationContext());

        // Comparing the constant against the extra keeps a missing extra (null) from throwing;
        // only the value "tutong" opens the travel-plan sender on top of this screen.
        String login =getIntent().getStringExtra("login");
        if("tutong".equals(login)){
            Intent intent = new Intent(MainActivity.this,
                    TravelPlanSendActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 初始化数据
     */
    public void initUserData(){
        // 好友备注名集合
        if (SameWayApplication.staticUserRemarkMap.isEmpty())
            initRemarkList();
        // Follows come from local storage when offline and from the server otherwise; see
        // initFollowList.
        if (SameWayApplication.staticUserFollowMap.isEmpty())
            initFollowList();
        if (SameWayApplication.staticUserFriendMap.isEmpty())
            initFriendList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Location rows are deleted only when a different, non-empty user id was stored before.
     * Example: stored "" and current "A" keeps the table; stored "A" and current "B" deletes all
     * Destination rows. Either way the current id is stored for the next start.
     */
    private void isCleanDetination() {
        String old_user_id = Utils.getInstance().getSharedPreferences("sameway", "old_user_id", "", getApplicationContext());
        if (!TextUtils.isEmpty(old_user_id) && !old_user_id.equals(userId)) {
            DataSupport.deleteAll(Destination.class);
        }
        Utils.getInstance().editSharedPreferences("sameway", "old_user_id", userId, getApplicationContext());
    }

    private void initView() {
        radioTutong = findViewById(R.id.radio_tutong);
        radioDiscover = findViewById(R.id.radio_discovery);
        radioMine = findViewById(R.id.radio_mine);
        radioMessage = findViewById(R.id.radio_message);
        unreadTxt = (TextView) findViewById(R.id.unread);
        // Matches the status tab that onCreate shows first, so the first tap on another tab
        // deselects the right view.
        currentSelectedTab = radioTutong;
    }

    /**
     * Each tab gets its own listener instance, but all of them read and write the same activity
     * fields.
     */
    private void initEvent() {
        radioTutong.setOnClickListener(new OnTabChangedListener());
        radioDiscover.setOnClickListener(new OnTabChangedListener());
        radioMine.setOnClickListener(new OnTabChangedListener());
        radioMessage.setOnClickListener(new OnTabChangedListener());
    }

    /**
     * Builds one transaction: hideFragments hides every created fragment and clears all tab
     * selections, then one fragment is added (first time) or shown. If the status fragment is
     * already current and the status tab is asked for again, only its selection is restored and
     * the transaction is never committed, so the hides are not applied either.
     * commitAllowingStateLoss lets a switch happen after state was saved without throwing.
     */
    public void switchTab(EnumTabType eTabType) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideFragments(ft);
        if (fragment1 != null && mFragmentCurrent == fragment1
                & EnumTabType.Type_TuTong.equals(eTabType)) {
            radioTutong.setSelected(true);
        } else {
            if (EnumTabType.Type_TuTong.equals(eTabType)) {
                if (fragment1 == null) {
                    fragment1 = StatusFragment.newInstance();
                    ft.add(R.id.fragment_content, fragment1);
                } else {
                    ft.show(fragment1);
                }
                radioTutong.setSelected(true);
                mFragmentCurrent = fragment1;
                // Posts a bare Object event every time the status tab is shown; this activity's
                // own handler only takes String events, so it does not react to it.
                EventBus.getDefault().post(new Object());
            } else if (EnumTabType.Type_Discover.equals(eTabType)) {
                if (fragment2 == null) {
                    fragment2 = new FragmentSquare();
                    ft.add(R.id.fragment_content, fragment2);
                } else {
                    ft.show(fragment2);
                }
                radioDiscover.setSelected(true);
                mFragmentCurrent = fragment2;
            } else if (EnumTabType.Type_Message.equals(eTabType)) {
                if (fragment3 == null) {
                    fragment3 = ConversationFragment.newInstance();
                    ft.add(R.id.fragment_content, fragment3);
                }
                // Unlike the other branches, show runs even right after add; showing a just-added
                // fragment has no extra effect.
                ft.show(fragment3);
                radioMessage.setSelected(true);
                mFragmentCurrent = fragment3;
            } else if (EnumTabType.Type_Mine.equals(eTabType)) {
                if (fragment4 == null) {
                    fragment4 = new FragmentMy();
                    ft.add(R.id.fragment_content, fragment4);
                } else {
                    ft.show(fragment4);
                }
                radioMine.setSelected(true);
                mFragmentCurrent = fragment4;
            }
            // Only a committed switch updates the saved tab name.
            mEnumTabType = eTabType.toString();
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Static so the receiver can call it without an activity. It posts the user id to the
     * notice-count endpoint. Only resultCode "10000" with a "result" array reaches handlerData.
     * Failures, other codes and malformed JSON (only logged) leave local data unchanged.
     */
    public  static void loadMoreMessage(final  String userId) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        String url = "http://api.travelapp.example:5006/tutong/app/notice/queryNoticeCount";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String msg) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            if ("10000".equals(resultCode)) {
                                if (json.has("result")) {
                                    MainActivity.handlerData(json.getJSONArray("result"), userId);
                                }
                            } else if ("9999".equals(resultCode)) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Each array element becomes a ConversationDb row saved with saveOrUpdateCov. Missing fields
     * default to 0 or "". Type "21" text is rewritten, and type "10" is also mirrored as a ChatDb
     * row. The refresh broadcasts go out only when the array has at least one element and is not a
     * single, already-stored chat. An element that is not an object makes getJSONObject throw,
     * which stops the loop and skips the broadcasts.
     */
    public static void handlerData(JSONArray json,String userId) throws JSONException {
        // Set only when a type "10" chat is already stored and its conversation exists. It
        // suppresses the broadcasts only when that was the array's sole element.
        boolean isExit = false;
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                int msgcount;
                if (obj.has("msgcount"))
                        msgcount = obj.getInt("msgcount");
                else
                        msgcount = 0;
                String msgType;
                if (obj.has("msgtype"))
                        msgType = obj.getString("msgtype");
                else
                        msgType = "";
                String content;
                if (obj.has("content"))
                        content = obj.getString("content");
                else
                        content = "";
                String createtime;
                if (obj.has("createtime"))
                        createtime = obj.getString("createtime");
                else
                        createtime ="";
                ConversationDb c1 = new ConversationDb();
                c1.setUserId(userId);
                // The friend id starts as the user's own id; type "10" overrides it with "1"
                // below.
                c1.setFriendId(userId);
                // The limit 2 splits on the first colon only, e.g. "Tom:a:b" gives ["Tom", "a:b"];
                // without a colon the array has length 1 and the rewrite below is skipped.
                String[] ctnt = content.split(":", 2);

                if("21".equals(msgType)&& ctnt.length>=2){
                    // If ctnt[0] has the reply marker with text on both sides, only the text
                    // before it is kept and the marker plus colon is re-added. For example,
                    // "Tom<reply>Ann" and "hi" become "Tom<reply>:hi". When the marker ends
                    // ctnt[0], split drops the empty tail, the length is 1 and content stays as
                    // received.
                    if(ctnt[0].contains("回复")){
                        if(ctnt[0].split("回复").length>=2){
                            content = String.format(Locale.getDefault(),
                                    "%s回复:%s", ctnt[0].split("回复")[0], ctnt[1]);
                        }
                    }else{
                        // The fixed new-post phrase is joined to the name with no colon. Any other
                        // text keeps only what precedes the comment marker in ctnt[0]; if there is
                        // no marker, split returns ctnt[0] whole.
                        if("发了条动态，快去看看吧".equals(ctnt[1]))
                            content = String.format(Locale.getDefault(),"%s%s",ctnt[0],ctnt[1]);
                        else
                            content = String.format(Locale.getDefault(),"%s 评论:%s", ctnt[0].split("评论")[0], ctnt[1]);
                    }

                }

                c1.setCovContent(content);
                c1.setCovTime(createtime);
                c1.setUnreadCount(msgcount);
                c1.setCovType(msgType);
                // Chat notices go to the fixed friend id "1" and are also saved as an incoming
                // (Left) ChatDb row so the message appears in the chat history.
                if ("10".equals(msgType)) {// 聊天
                    c1.setUserName("小同");

                    c1.setFriendId("1");
                    //为了显示在首页上
                    ChatDb chatInfo = new ChatDb();
                    chatInfo.setMyAccount(userId);
                    chatInfo.setMsgbody(content);
                    chatInfo.setUserAccount("1");
                    try {
                        // When parsing fails, which includes an absent createtime defaulted to "",
                        // the chat time falls back to now. That fallback makes the duplicate query
                        // below unlikely to match.
                        Date date = DataUtil.sdfs.parse(createtime);
                        chatInfo.setMsgtime(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        chatInfo.setMsgtime(System.currentTimeMillis());
                    }
                    chatInfo.setLocalMsgtime(System.currentTimeMillis());
                    chatInfo.setTypedir(MessageDirection.Left.value());
                    // The sequence comes from the application-wide counter, so rows created here
                    // and elsewhere do not reuse a number.
                    chatInfo.setMsgseq(SameWayApplication.getMessageSequence());
                    String imageUri = "drawable://"+R.drawable.icon_talk_tutong;
                    chatInfo.setFromImg(imageUri);
                    // A stored chat counts as a duplicate when account, body and message time all
                    // match; the conversation query checks whether the fixed friend "1" already
                    // has a row.
                    List<ChatDb> count=  DataSupport.where("myAccount = ? and msgbody = ? and msgtime = ?", userId, content, String.valueOf(chatInfo.getMsgtime())).order("msgtime desc").find(ChatDb.class);
                    List<ConversationDb> conList = DataSupport
                            .where("userId = ? and friendId = 1",
                                    userId).order("covTime desc").find(ConversationDb.class);

                    // No duplicate: the chat row is saved and the conversation is saved below.
                    // Duplicate with an existing conversation: the whole element is skipped.
                    // Duplicate without a conversation: it falls through and the conversation row
                    // is still saved.
                    if (count == null || count.size() == 0) {
                        chatInfo.saveOrUpdateCov(chatInfo);
                    } else {
                        if (conList.size() > 0) {
                            isExit = true;
                            continue;
                        }
                    }
                } else if ("20".equals(msgType)||"21".equals(msgType)) { // 通知
                    c1.setUserName("途友圈通知");
                } else if ("30".equals(msgType) || "31".equals(msgType)) {
                    c1.setUserName("邀约通知");
                } else if ("40".equals(msgType)) {
                    c1.setUserName("报名管理");
                    // optString returns "" rather than throwing when the enrollment fields are
                    // absent.
                    c1.setActivityId(obj.optString("activityId"));
                    c1.setBeginTime(obj.optString("beginTime"));
                } else if ("50".equals(msgType)) {
                    c1.setUserName("关注通知");
                } else if ("61".equals(msgType) || "62".equals(msgType)
                        || "63".equals(msgType)) {
                    c1.setUserName("拼车通知");
                }
                c1.saveOrUpdateCov(c1);
                JSONObject jo = new JSONObject();
                jo.put("description", content);

                JSONObject jo2 = new JSONObject();
                jo2.put("msgType", msgType);

                jo.put("custom_content", jo2);
            }
            // Example: a two-element array where one chat is a duplicate still broadcasts; a
            // single duplicate chat sends nothing and leaves the launcher badge alone.
            if (json.length() > 0) {
                if(isExit&& json.length()==1){

                }else{
                    Intent intentCov = new Intent(
                            "com.lanvotia.sameway.COVREFACTION");
                    SameWayApplication.getContext().sendBroadcast(intentCov);
                    Intent intentMain = new Intent(
                            MainActivity_refTip);
                    SameWayApplication.getContext().sendBroadcast(intentMain);
                    // Broadcasts are sent through the application context, so they work from this
                    // static method when no activity instance is at hand.
                    Utils.getInstance().updateBadge(R.drawable.ic_launcher);
                }
            }
        }
    }

    /**
     * Back first starts the home screen as a new task, then the key still goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the receiver and the EventBus registration added in onCreate; both must stay paired
     * with those registrations, or unregistering throws or events reach a dead activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
        ScreenManager.getScreenManager().removeActivity(this);
        unregisterReceiver(covBroadCastReceiver);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the conversation list to refresh each time the fragments resume, e.g. on returning from
     * another screen.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        LogUtil.i("sameway", "onResumeFragments");
        Intent intentCov = new Intent("com.lanvotia.sameway.COVREFACTION");
        sendBroadcast(intentCov);
    }

    private void getIsReadMessage() {
        if (!TextUtils.isEmpty(userId)) {
            int unreadCount = DataSupport.where("userId = ? and unreadCount != 0 ", userId).order("covTime desc")
                    .count(ConversationDb.class);
        }
    }

    /**
     * The result goes first to the visible fragment, since fragments added here do not start these
     * requests through this activity. Any exception from that fragment is only logged. Then the
     * social login handler registered for the request code, if any, finishes authorization.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (mFragmentCurrent != null) {
                mFragmentCurrent.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UMSsoHandler ssoHandler = SameWayApplication.mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Sends phone type "1" and the current version. Code "10000" means nothing to do; "10001"
     * carries update details, and a missing version, description or address throws JSONException,
     * so no dialog appears. The server's updateState is stored first. States "1" and "2" show the
     * dialog on every check; "3" shows it once, since the "3" is then saved in UserConfig and
     * blocks later prompts.
     */
    public void checkVersin(String version) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneType", "1");
        params.addBodyParameter("currentVersion", version);
        String url = "http://api.travelapp.example:5006/tutong/app/system/checkSystemVersionUpdate";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String msg) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "更新版本json=" + json);
                            if ("10000".equals(resultCode)) {
                            } else if ("10001".equals(resultCode)) {
                                JSONObject obj = json.getJSONObject("result");
                                String version = obj.getString("version");
                                String description = obj
                                        .getString("description");
                                String uploadAddr = obj.getString("uploadAddr");
                                String updateState;
                                if (obj.has("updateState"))
                                    updateState = obj.getString("updateState");
                                else
                                    updateState = "";
                                Utils.getInstance()
                                        .editSharedPreferences(
                                                "sameway",
                                                "version_update_state",
                                                updateState,
                                                getApplicationContext());
                                Date currentTime = new Date();
                                String time = Utils
                                        .getInstance()
                                        .getSharedPreferences(
                                                "sameway",
                                                "version_tip_time",
                                                "",
                                                getApplicationContext());
                                if ("1".equals(updateState)) {
                                    showDialog(version, description,
                                            uploadAddr, updateState);
                                } else if ("2".equals(updateState)) {
                                    showDialog(version, description,
                                            uploadAddr, updateState);
                                } else if ("3".equals(updateState)
                                        && !UserConfig
                                        .getInstance(getApplicationContext())
                                        .getUpdateState().equals("3")) {
                                    showDialog(version, description,
                                            uploadAddr, updateState);
                                    UserConfig.getInstance(
                                            getApplicationContext())
                                            .setUpdateState("3");
                                    UserConfig.getInstance(
                                            getApplicationContext()).save(
                                            getApplicationContext());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * show() runs before setContentView on the window because an AlertDialog builds its own
     * content when first shown, which would replace a layout set earlier.
     */
    private void showDialog(String version, String description,
                            final String uploadAddr, String updateState) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);

        TextView tv_update_message = (TextView) layout
                .findViewById(R.id.update_message);
        tv_update_message.setText(description);
        Button bt_cancle = (Button) layout
                .findViewById(R.id.dialog_update_bt_cancle);
        Button bt_ok = (Button) layout.findViewById(R.id.dialog_update_bt_ok);
        final Button bt_qiangzhiOK = (Button) layout
                .findViewById(R.id.dialog_update_bt_qiangzhiok);

        // State "2" is forced: only the forced button is visible, the dialog cannot be cancelled,
        // and the click starts the download and disables the button while the dialog stays open.
        // Any other state shows cancel and OK, and OK starts the download and dismisses.
        boolean flag = true;
        if ("2".equals(updateState)) {
            flag = false;
            bt_qiangzhiOK.setVisibility(View.VISIBLE);
            bt_cancle.setVisibility(View.GONE);
            bt_ok.setVisibility(View.GONE);
            bt_qiangzhiOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainActivity.this,
                            UpdateService.class);
                    it.putExtra("uploadAddr", uploadAddr);
                    startService(it);
                    bt_qiangzhiOK.setText("正在下载...");
                    bt_qiangzhiOK.setEnabled(false);
                }
            });
        } else {
            bt_cancle.setVisibility(View.VISIBLE);
            bt_ok.setVisibility(View.VISIBLE);
            bt_qiangzhiOK.setVisibility(View.GONE);
            bt_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MainActivity.this,
                            UpdateService.class);
                    it.putExtra("uploadAddr", uploadAddr);
                    startService(it);
                    dialog.dismiss();
                }
            });
        }
        dialog.setCancelable(flag);
    }

    /**
     * One receiver for three actions: the badge refresh, connectivity changes and the trip dialog;
     * which branch runs depends only on the intent action.
     */
    public class CovBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity_refTip.equals(intent.getAction())) {
                if (fragment3 != null) {
                    // The count comes from the conversation fragment, so the badge stays stale
                    // until the message tab's fragment exists.
                    int count = fragment3.getUnreadCount();
                    String _count;
                    // Text is capped at "99+". The background and right margin grow with digit
                    // count and are scaled by screen density. At density 2: 7 gives margins (0,
                    // -10, -16, 0); 42 gives right -28; 150 shows "99+" with right -40. A count of
                    // 0 hides the badge.
                    if (count >= 100) {
                        _count = "99+";
                    } else {
                        _count = String.valueOf(count);
                    }
                    unreadTxt.setVisibility(count == 0 ? View.GONE
                            : View.VISIBLE);
                    unreadTxt.setText(_count);
                    FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) unreadTxt
                            .getLayoutParams();
                    float screenDensity = Utils.getScreenDensity(MainActivity.this);
                    if (count < 10) {
                        unreadTxt
                                .setBackgroundResource(R.drawable.icon_hongdian1);
                        layoutParams.setMargins(0, (int) (-5 * screenDensity),
                                (int) (-8 * screenDensity), 0);
                    } else if (count < 100) {
                        unreadTxt
                                .setBackgroundResource(R.drawable.icon_hongdian2);
                        layoutParams.setMargins(0, (int) (-5 * screenDensity),
                                (int) (-14 * screenDensity), 0);
                    } else {
                        unreadTxt
                                .setBackgroundResource(R.drawable.icon_hongdian3);
                        layoutParams.setMargins(0, (int) (-5 * screenDensity),
                                (int) (-20 * screenDensity), 0);
                    }
                    unreadTxt.setLayoutParams(layoutParams);
                } else {
                    LogUtil.d("收取底线消息:" + intent.toString());
                }
            } else {
                if (intent != null
                        && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                        .getAction())) {
                    // Any connectivity change with a network available reloads notice counts for
                    // the stored user; a change that leaves no network does nothing.
                    if (Utils.getInstance().isNetworkAvailable(
                            MainActivity.mainActiviy)) {
                        loadMoreMessage(UserConfig.getInstance(context)
                                .getUserId());
                    }
                } else if("TRIP_DIALOG_SHOW".equals(intent .getAction())){
                    LogUtil.i("dev_b","收到行程通知弹窗广播");
                    String endCity = intent.getStringExtra("endCity");
                    Intent i = new Intent(MainActivity.this,
                            TripDialogActivity.class);
                    i.putExtra("startCity",
                            intent.getStringExtra("startCity"));
                    i.putExtra("endCity", intent.getStringExtra("endCity"));
                    i.putExtra("distence", intent.getStringExtra("distence"));
                    startActivity(i);
                    if(endCity!=null){
                        LogUtil.i("dev_b", "保存新的城市名称和经纬度in Main");
                        String shareName = MD5Util.string2MD5(UserConfig.getInstance().getUserId());
                        Utils.getInstance().editSharedPreferences(shareName, "lastCityName",endCity,MainActivity.this);
                        Utils.getInstance().editSharedPreferences(shareName,"lastLat",intent.getStringExtra("lat"),MainActivity.this);
                        Utils.getInstance().editSharedPreferences(shareName,"lastLng",intent.getStringExtra("lng"),MainActivity.this);
                    }
                }
            }

        }
    }

    /**
     * Listens for the badge refresh, trip dialog and connectivity actions; onDestroy removes this
     * same receiver.
     */
    private void initBroadCastReceiver() {
        covBroadCastReceiver = new CovBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainActivity_refTip);
        intentFilter.addAction("TRIP_DIALOG_SHOW");
        intentFilter
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(covBroadCastReceiver, intentFilter);
    }

    /**
     * 获取展示身份的对话框
     */
    public void showDialog(final String dex) {
        // Identity choice dialog. Values "1" and "2" set the two button labels; any other value
        // keeps the layout's text. Both buttons open MyFaceActivity with the same dex, position
        // "1" or "2", and close the dialog.
        final Dialog dialog = new Dialog(this, R.style.mystyle);
        View view = LayoutInflater.from(this).inflate(R.layout.view3, null);
        TextView take = (TextView) view.findViewById(R.id.tv_take);
        TextView reach = (TextView) view.findViewById(R.id.tv_reach);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        //判断是谁
        if (dex.equals("1")) {
            take.setText("启程");
            reach.setText("到达");
        } else if (dex.equals("2")) {
            take.setText("我睡了");
            reach.setText("我醒了");
        }
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        MyFaceActivity.class);
                intent.putExtra("dex", dex);
                intent.putExtra("position", "1");
                startActivity(intent);
                dialog.cancel();
            }
        });
        reach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        MyFaceActivity.class);
                intent.putExtra("dex", dex);
                intent.putExtra("position", "2");
                startActivity(intent);
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        // The dialog is new on each call, so this check only keeps show from running twice within
        // one call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The app is marked inactive only when the whole app has gone to the background, not when
     * another of its own screens covers this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(Utils.isBackground(getApplicationContext())){
            SameWayApplication.isActive = false;
        }
    }

    /**
     * The first resume after the app was marked inactive re-runs the login check once and sets the
     * flag back. While developer mock locations are allowed, every resume shows a non-cancellable
     * dialog whose only button opens developer settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
        MobclickAgent.onResume(this);
        if (!SameWayApplication.isActive) {
            SameWayApplication.isActive = true;
            systemCheckLogin();
        }
        if(Utils.getAllowMockLocation(getApplicationContext())){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检测到设备开启[允许模拟位置]。必须关闭才能继续使用途同，现在去设置吗？");
            builder.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

            CustomDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        }
        System.gc();
    }

    //首页图标用户刷新
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down while the status tab is selected clears the status fragment's refresh
        // state before normal dispatch; this needs fragment1 to exist whenever that tab is
        // selected.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(radioTutong.isSelected()){
                fragment1.clearRefreshState();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 获取用户好友备注名列表。
     */
    private void initRemarkList(){
        // Skipped when no user id is stored. On code 10000 each entry maps a user id to its remark
        // name in the static map. A JSON error stops filling silently, keeping only the entries
        // added before it.
        final UserConfig  user = UserConfig.getInstance(this);
        String userId = user.getUserId();
        if("".equals(userId)||userId==null)
            return;
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", user.getUserId());
        String url = "http://api.travelapp.example:5006/tutong/app/friendRelation/queryNickNameRemark";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            int resultCode = json.optInt("resultCode",-1);
                            LogUtil.i("dev_a", "result="+json);
                            if(resultCode==10000){
                                JSONObject object = json.getJSONObject("result");
                                JSONArray array = object.optJSONArray("data");
                                if(array!=null&&array.length()>0){
                                    for(int i =0;i<array.length();i++){
                                        JSONObject tempObj = array.getJSONObject(i);
                                        String userid = tempObj.getString("userid");
                                        String nickNameRemark = tempObj.getString("nickNameRemark");
                                        SameWayApplication.staticUserRemarkMap.put(userid,nickNameRemark);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    /**
     * EventBus calls this on the main thread for posted String events; only "OpenGps" is handled.
     * When GPS is off, it records that the prompt was shown, shows the dialog and persists the
     * flag.
     */
    public void onEventMainThread(String event){
        if(event.equals("OpenGps")){
            boolean isOpenGps = Utils.isOPenGPS(MainActivity.this);
            if(isOpenGps==false){
                UserConfig.getInstance(MainActivity.this).setIsOpenGps(true);
                Utils.getInstance().showOpenGpsDialog(MainActivity.this);
                UserConfig.getInstance(MainActivity.this).save(MainActivity.this);
            }

        }
    }

    /**
     * Follows are kept as map keys with "" values, used as a set. Offline they come from local
     * FollowDB rows. Online one request asks for all of them, with a page size of
     * Integer.MAX_VALUE sent as "2147483647". The fetched list is then saved locally for the next
     * offline start.
     */
    private void initFollowList(){
        if(!TextUtils.isEmpty(userId)){
            if(!Utils.getInstance().isNetworkAvailable(MainActivity.this)){
                //本地数据获取关注列表
                List<FollowDB> follows = FollowDB.getAll(userId);
                for(FollowDB item:follows){
                    SameWayApplication.staticUserFollowMap.put(item.getFriendId(),"");
                }
            }else{
                HttpUtilsSign http = new HttpUtilsSign();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", userId);
                params.addBodyParameter("pageSize", ""+Integer.MAX_VALUE);
                String url = "http://api.travelapp.example:5006/tutong/app/userAttention/queryAllUserAttentionByUserId";
                http.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBackChild(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                        FansModel fans = JSON.parseObject(responseInfo.result,FansModel.class);
                        if("10000".equals(fans.getResultCode())){
                            List<FansDB> fansdata=fans.getResult().getData();
                            ArrayList<FollowDB> follows = new ArrayList<FollowDB>();
                            for(FansDB fan:fansdata){
                                String id = fan.getId();
                                follows.add(new FollowDB(userId,id));
                                SameWayApplication.staticUserFollowMap.put(id,"");

                            }
                            //保存在本地
                            FollowDB.save(follows,userId);
                        }
                    }
                });
            }
        }
    }
    /**
     * Friends are stored as map keys with "" values. Offline they come from FriendsDb rows for
     * this user. Online each result's friendRelationVo.friendid is added, and the fetched list is
     * not saved locally here.
     */
    private void initFriendList(){
        UserConfig user = UserConfig.getInstance(this);
        if(!TextUtils.isEmpty(user.getUserId())){
            if(!Utils.getInstance().isNetworkAvailable(MainActivity.this)){
                //本地数据获取好友列表
                List<FriendsDb> friends = DataSupport
                        .where("myId = ? ", user.getUserId())
                        .find(FriendsDb.class);
                for(FriendsDb item:friends){
                    SameWayApplication.staticUserFriendMap.put(item.getUserId(),"");
                }
            }else{
                HttpUtilsSign http = new HttpUtilsSign();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", user.getUserId());
                String url = "http://api.travelapp.example:5006/tutong/app/friendRelation/queryFriend";
                http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBackChild(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            int resultCode = json.getInt("resultCode");
                            LogUtil.i("APP", "获取好友列表的数据"+json.toString());
                            if (resultCode == 10000) {
                                JSONArray result = json.getJSONArray("result");
                                for(int i = 0;i<result.length();i++){
                                    JSONObject jsonObj = result.getJSONObject(i).getJSONObject("friendRelationVo");
                                    String friendid = jsonObj.getString("friendid");
                                    SameWayApplication.staticUserFriendMap.put(friendid,"");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Deselects the previous tab and switches to the tapped one. For pre-Lollipop devices it sets
     * the status bar color: transparent for status and discover, toolbar color otherwise.
     */
    public class OnTabChangedListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(currentSelectedTab!=null && v!=currentSelectedTab)
                    currentSelectedTab.setSelected(false);
            switch (v.getId()) {
                case R.id.radio_tutong:
                    // Double tap on the already shown status tab: taps at 5000 and 5600 ms differ
                    // by 600 (< 1000) and broadcast TOP_REFRESH. lastClickTime moves with every
                    // such tap, so a third tap at 6700 (gap 1100) does not refresh.
                    if(mFragmentCurrent !=null && mFragmentCurrent ==fragment1){
                        // 在途同首页连续点击两次刷新信息
                        long clickTime = System.currentTimeMillis();
                        LogUtil.i("dev_b","clicktime == "+clickTime +"-"+ lastClickTime+"="+(clickTime - lastClickTime));
                        if((clickTime - lastClickTime)<1000){
                            sendBroadcast(new Intent("TOP_REFRESH"));
                        }
                        lastClickTime = clickTime;
                    }
                    switchTab(EnumTabType.Type_TuTong);
                    break;
                case R.id.radio_discovery:
                    switchTab(EnumTabType.Type_Discover);
                    break;
                case R.id.radio_message: //消息
                    switchTab(EnumTabType.Type_Message);
                    break;
                case R.id.radio_mine:
                    switchTab(EnumTabType.Type_Mine);
                    break;
                default:
                    break;
            }
            if(Build.VERSION.SDK_INT <21) {
                if (v.getId() == R.id.radio_tutong || v.getId() == R.id.radio_discovery) {
                    StatusBarCompat.setStatusBarColor(MainActivity.this, 0, true);
                } else {
                    StatusBarCompat.setStatusBarColor(MainActivity.this,getResources().getColor(R.color.tool_bar_color), true);
                }
            }
            currentSelectedTab = v;
            currentSelectedTab.setSelected(true);
        }

    }

    /**
     * Stores the last tab name under "tabType".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tabType", mEnumTabType.toString());
    }

    /**
     * Reads back the tab name saved under "tabType".
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mEnumTabType = savedInstanceState.getString("tabType");
    }

    /**
     * Hides every created fragment in the caller's transaction and clears the selection of all
     * four tab views; the caller must then show one fragment and reselect its tab.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fragment1 != null) {
            transaction.hide(fragment1);
        }
        if (fragment2 != null) {
            transaction.hide(fragment2);
        }
        if (fragment3 != null) {
            transaction.hide(fragment3);
        }
        if (fragment4 != null) {
            transaction.hide(fragment4);
        }

        radioTutong.setSelected(false);
        radioMine.setSelected(false);
        radioMessage.setSelected(false);
        radioDiscover.setSelected(false);
    }

    View currentItemView = null;
    /**
     * Maps the four filter views to indexes 0 to 3 and passes the index to the status fragment; an
     * unknown id falls back to 0. The tapped view is marked selected, and fragment1 must already
     * exist.
     */
    public void onDialogItemClick(View view){
        if (currentItemView != null) currentItemView.setSelected(false);
        view.setSelected(true);
        int index = 0;
        switch (view.getId()){
            case R.id.fragment_all: index = 0;
                break;
            case R.id.fragment_destination: index = 1;
                break;
            case R.id.fragment_city: index = 2;
                break;
            case R.id.fragment_attention: index = 3;
                break;
            default:
                break;
        }
        fragment1.switchToIndex(index);
    }
}

/*
 * Runs a one-to-one chat screen: it loads the stored conversation from the LitePal database in
 * pages of ten, shows it through ChatAdapter, and sends text, sticker, location, image and voice
 * messages. Every outgoing message is appended to the shared messages list and then handed to
 * SendAsyncTask, which updates the conversation summary and sends through IMManager. Images and
 * voice are first uploaded by uploadFile, whose reply lands in onSendFileSucc. Failed sends are
 * queued with IMResendManager. Broadcast receivers, EventBus and two main-thread handlers feed
 * incoming messages, title changes and refreshes back into the same list.
 */
package com.lanvotia.sameway.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.plus.GeoFenceActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.square.brush.CajianActivity;
import com.lanvotia.sameway.activity.visitHere.MyRegionRecordActivity;
import com.lanvotia.sameway.adapter.ChatAdapter;
import com.lanvotia.sameway.adapter.FaceTabsAdapter;
import com.lanvotia.sameway.config.SendMyLocPref;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.IMResendManager;
import com.lanvotia.sameway.im.voice.OnRecordCompleteListener;
import com.lanvotia.sameway.im.voice.recorder.SpeexRecorder;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.FriendsDb;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.MessageDirection;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.model.QueryUserInfoChatSet;
import com.lanvotia.sameway.model.StrangerCovDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.model.UserInfoChange;
import com.lanvotia.sameway.services.SocketService;
import com.lanvotia.sameway.util.APIClient;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.MsgUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RecordDialogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.PagerSlidingTitleIconTabStrip.PagerSlidingTabStrip;
import com.lanvotia.sameway.view.RecordButton;
import com.lanvotia.sameway.view.VoiceImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.MyDialog;
import com.lanvotia.sameway.view.imagestretch.StretchImageActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 聊天界面
 */
@SuppressWarnings("deprecation")
public class ChatActivity extends BaseActivity implements MyDialog.IDialogOnclickInterface,
        AbsListView.OnScrollListener, FaceController, RecordButton.OnPressedListener,
        Chronometer.OnChronometerTickListener, ChatAdapter.onItemActionListener, Handler.Callback, SensorEventListener, OnRecordCompleteListener {


    /**
     * Broadcast action whose intents carry an incoming ChatDb under the "data" extra;
     * GetMsgReceiver appends it only when its userAccount equals friendjid.
     */
    public static final String getMsgAction = "com.lanvotia.sameway.ChatActivity.GETMSG";
    /**
     * Backing list handed to ChatAdapter at construction, so adapter positions and indexes into
     * this list are the same numbers. Every path that adds, removes or prepends rows calls
     * notifyDataSetChanged afterwards, and upload callbacks rely on those indexes staying put.
     */
    protected ArrayList<ChatDb> messages = new ArrayList<ChatDb>();

    protected TextView backText;
    RelativeLayout micContainer;

    TextView tips;
    Chronometer time;
    ImageView icon;
    ToggleButton voiceSwitch;
    VoiceImageView voiceImageView;
    protected Handler mHandler = new Handler();
    protected GetMsgReceiver getMsgReceiver;
    PhoneReceiver phoneReceiver;
    protected Button chat_send;
    protected Button btn_chat_voice;
    protected EmotionEditText send_text;
    RecordButton recordButton;
    protected ListView listView;
    protected String userId;
    protected String myName;
    protected String myImg;
    /**
     * Static, so each chat screen's initData overwrites it and the value outlives the activity;
     * queries, receivers and sends in this class all read this shared value.
     */
    public static String friendjid;
    protected String friendname;
    protected String friendImg;
    protected int medal;

    /**
     * Row index that scrollTop steps back from in tens; onResume resets it to the index of the
     * newest message.
     */
    private int currentSel;
    private MyDialog myDialog;
    /**
     * Read by leftOnclick and rightOnclick to pick the message the copy/delete dialog acts on.
     */
    private int longClickPosition;//长按消息
    protected ChatAdapter chatAdapter;

    private LinearLayout mDotsLayout;
    protected ViewPager mViewPager;

    protected int columns = 6;
    protected int rows = 4;
    protected List<View> views = new ArrayList<View>();
    protected List<String> staticFacesList;
    /**
     * Camera output path; selectImageFromCamera recreates the file here, and case 1 of
     * onActivityResult sends whatever the camera wrote to it.
     */
    protected String localCameraPath = Environment.getExternalStorageDirectory() + "/sdcard/SameWay/Record/" + File.separator + "swmessage.jpg";
    protected LinearLayout chat_add_container;
    protected LinearLayout chat_face_container;
    protected TextView chat_add_camera;
    protected TextView chat_add_geo;
    protected TextView chat_add_picture;
    protected LinearLayout chat_bottom_more;
    private TextView chat_tv_stopchat;
    protected ImageView image_add;
    protected ImageView image_face;

    RelativeLayout txtInputContainer;
    TextView title;
    private TextView emoji_send;
    Dialog proDialog = null;
    Dialog dialog = null;
    private PagerSlidingTabStrip face_tabs;
    /**
     * Request code matched in onActivityResult; the "result" extra of that reply is sent as a text
     * message through sendMessage.
     */
    public final int topicTypeRequestCode = 10000;
    /**
     * These codes, WHAT_REFRESH, WHAT_UPLOAD_FILE_COMPLETE and 0 all land in the same
     * handleMessage, because handler and chatHandler share this activity as their callback, so
     * they must stay distinct.
     */
    private static final int WHAT_HIDE_MICCONTAINER = 201;
    private static final int WHAT_ON_VOLUME_CHANGED = 1003;
    private static final int WHAT_RECORD_LIMIT = 1004;
    private static final int REQUEST_CODE_UPLOAD_PHOTO = 1005;
    public static final int REQUEST_CODE_SHIELDCHAT = 1002;
    /**
     * Created with this activity as its callback while the activity is being constructed on the
     * main thread, so everything posted to it runs in handleMessage on the UI thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Friend profile that ChatAdapter uses for incoming rows; initData fills it from intent extras
     * and initUserInfo later replaces its name and avatar with the server's values.
     */
    private UserDB friendUser = new UserDB();
    private String covType, topicContent;
    private ImageView chat_iv_userinfo;
    /**
     * Server chat-settings reply from initUserInfo; it stays null until a request succeeds, and
     * while null a tap on the profile icon fetches it instead of opening ChatSetting.
     */
    private QueryUserInfoChatSet info;

    /**
     * Recorder for the current voice clip; beginTalk replaces it on every press, and onCancel and
     * onConfirm stop it with setRecording(false).
     */
    SpeexRecorder recorderInstance = null;
    final int WHAT_REFRESH = 21845;
    /**
     * Taken from the "isStranger" extra; decides whether updateMessage clears unread state in the
     * stranger conversation table or in the normal one.
     */
    boolean isStranger = false;
    /**
     * Stops voice playback when another app takes audio focus, whether briefly or for good;
     * registered by requestAudioFocus and removed by abandonAudioFocus.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                chatAdapter.stopPlay(); //失去焦点,暂停播放语音
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {//失去焦点,暂停播放语音
                chatAdapter.stopPlay();
            }

        }
    };

    private long lastSendTime = 0;


    /**
     * Asks for transient focus on the music stream before recording so other playback pauses, then
     * starts the clip through beginTalk; this is the only path that starts recording.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        beginTalk();
    }

    /**
     * Counterpart of requestAudioFocus, called from onCancel and onConfirm when the finger lifts
     * off the record button.
     */
    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    /**
     * Views are created first because initData binds the adapter to listView and reads widgets
     * such as chat_iv_userinfo, and initEvent then wires listeners to them. The proximity sensor
     * and wake lock are only created here; the sensor listener is registered in onResume and
     * removed in onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//一开始输入法隐藏
        setContentView(R.layout.activity_chat);
        screenBrightness = getWindow().getAttributes().buttonBrightness;
        isStranger = getIntent().getBooleanExtra("isStranger", false);
        initView();
        initData();
        initEvent();
        initReceiver();
        listView.setOnScrollListener(this);//监听滑动事件
        setTabsValue();//设置表情下标的颜色
        EventBus.getDefault().register(this);
        // Sends whatever the launching intent carries. For auto-send extras, onResume then clears
        // the list and reloads it from the database, where SendAsyncTask's constructor has already
        // saved the new row.
        autoSendMessage(getIntent());

        // 注册传感器监听
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        // Proximity wake lock that turnOnOffScreen acquires when the phone is held to the ear
        // during playback; onPause releases it if held.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");

    }

    float screenBrightness;


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing first makes updateChatData take its first-page branch for the new intent
        // instead of refreshing the old list.
        messages.clear();
        updateChatData();
        autoSendMessage(intent);
    }

    /*全部聊天自动发消息*/
    public void autoSendMessage(Intent intent) {
        // At most one action is taken, checked in this order. Example: an "autoSendMessage" extra
        // of "hi" is sent as "<past>hi<past>", which sendMessage recognises and stores as body
        // "hi" with type TYPE_TEXT_CHAJIAN; "sayHello" is sent as plain text; a serialized
        // "message" ChatDb goes straight to SendAsyncTask without being added to messages here.
        if (intent.hasExtra("autoSendMessage")) {
            sendMessage("<past>" + intent.getStringExtra("autoSendMessage") + "<past>");
        } else if (intent.hasExtra("sayHello")) {
            sendMessage(intent.getStringExtra("sayHello"));
        } else if (intent.hasExtra("message")) {
            SendAsyncTask sendAsyncTask = new SendAsyncTask((ChatDb) intent.getSerializableExtra("message"));
            sendAsyncTask.execute();
        }
    }

    //到列表第一条消息
    @Override
    public void scrollTop() {
        // Steps the target back ten rows. Example: currentSel 25 becomes 15 and the list scrolls
        // there; currentSel 7 becomes -3, is clamped to 0, and the previous page is loaded from
        // the database instead.
        if (listView != null) {
            currentSel -= 10;
            currentSel = currentSel < 0 ? 0 : currentSel;
            listView.smoothScrollToPosition(currentSel);
            if (currentSel == 0) {
                loadPrePageData();
            } else {
                listView.setSelection(currentSel);
            }

        }

    }

    //收到消息
    public void onEventMainThread(ChatDb obj) {
        // EventBus delivers posted ChatDb objects here on the main thread; the message is appended
        // and saved, and a toast appears if LitePal reports the save failed.
        messages.add(obj);

        if (!obj.save()) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        chatAdapter.notifyDataSetChanged();

    }

    protected void initView() {
        title = (TextView) findViewById(R.id.title_text);
        icon = (ImageView) findViewById(R.id.icon);
        // The tag starts as 0 because dispatchTouchEvent casts it to int on every touch, and a
        // null tag would fail there.
        icon.setTag(0);
        time = (Chronometer) findViewById(R.id.time);
        time.setOnChronometerTickListener(this);
        tips = (TextView) findViewById(R.id.tips);
        emoji_send = (TextView) findViewById(R.id.emoji_send);
        txtInputContainer = (RelativeLayout) findViewById(R.id.txt_input_container);
        voiceSwitch = (ToggleButton) findViewById(R.id.image_voice);
        micContainer = (RelativeLayout) findViewById(R.id.mic_container);
        myDialog = new MyDialog(this, R.style.MyDialogStyle);
        chat_send = (Button) findViewById(R.id.chat_send);
        send_text = (EmotionEditText) findViewById(R.id.send_text);
        chat_iv_userinfo = (ImageView) findViewById(R.id.chat_iv_userinfo);
        chat_iv_userinfo.setVisibility(View.VISIBLE);
        chat_tv_stopchat = (TextView) findViewById(R.id.chat_tv_stopchat);
        recordButton = (RecordButton) findViewById(R.id.btn_speak);
        btn_chat_voice = (Button) findViewById(R.id.btn_chat_voice);
        listView = (ListView) findViewById(R.id.chat_listview);
        backText = (TextView) findViewById(R.id.title_back);
        // The back label depends on how the chat was opened. Example: from the conversation list,
        // 0 unread shows the plain label, 5 shows it with "(5)", and 150 shows "(99+)"; from
        // anywhere else it is always the back label.
        int unread = getIntent().getIntExtra("count", 0);
        //聊天入口不同，返回处理亦不同
        if (!getIntent().getBooleanExtra("conversation", false)) {
            backText.setText("返回");
        } else {
            backText.setText(unread == 0 ? "消息" :
                    (unread > 99 ? "消息(99+)" :
                            String.format(Locale.getDefault(), "消息(%d)", unread)));
        }
        image_face = (ImageView) findViewById(R.id.image_face);
        chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);

        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        face_tabs = (PagerSlidingTabStrip) findViewById(R.id.face_tabs);
        mViewPager.setAdapter(new FaceTabsAdapter(getSupportFragmentManager(), this));
        face_tabs.setViewPager(mViewPager);
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        mDotsLayout.setVisibility(View.GONE);

        //添加表情
        chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);
        chat_add_container = (LinearLayout) findViewById(R.id.chat_add_container);
        image_add = (ImageView) findViewById(R.id.image_add);
        chat_add_picture = (TextView) findViewById(R.id.chat_add_picture);
        chat_add_camera = (TextView) findViewById(R.id.chat_add_camera);
        chat_add_geo = (TextView) findViewById(R.id.chat_add_geo);
        //dialog
        proDialog = new ProgressDialog(this);
        // Dialog reused by requestCajianDetail to show the encounter history list, fixed at 480 by
        // 640.
        dialog = new Dialog(this, R.style.TransparentDialogStyle);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(480, 640);
        //列表顶部加载更多
        mLoadLayout = new LinearLayout(this);
        mLoadLayout.setMinimumHeight(10);
        mLoadLayout.setGravity(Gravity.CENTER);
        mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar mProgressBar = new ProgressBar(this);
        mProgressBar.setPadding(0, 0, 0, 0);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.animation_msg_wait));
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.animation_msg_wait));
        mLoadLayout.addView(mProgressBar, mProgressBarLayoutParams);
        mLoadLayout.setVisibility(View.INVISIBLE);

    }


    //刷新消息列表
    protected void updateMessage() {
        // Clears unread state for this chat in the table that matches how it was opened. For
        // strangers it zeroes the matching StrangerCovDB row and recomputes the combined stranger
        // entry; otherwise it rewrites the normal conversation row with a summary of the last
        // message in the list.
        if (isStranger) {
            // The tab characters in this where clause are whitespace inside the SQL and do not
            // change what matches.
            List<StrangerCovDB> scdList = DataSupport.where("userId = ? and friendId\t=?\t", userId, friendjid).find(StrangerCovDB.class);
            if (null != scdList && scdList.size() > 0) {
                StrangerCovDB strDb = scdList.get(0);
                strDb.setUnreadCount(0);
                strDb.updateCov(strDb);
                sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));

            }

            updateStrangerCov(userId, friendjid);

        } else {
            List<ConversationDb> list = DataSupport.where("covType = 0 and userId = ? and friendId = ?",
                    userId, friendjid).find(ConversationDb.class);
            if (null != list && list.size() > 0) {
                ConversationDb cov = list.get(0);
                cov.setUnreadCount(0);
                ContentValues values = new ContentValues();
                // Example summaries: a voice message becomes "[语音]", an image "[图片]", either
                // sticker type "[表情]", and text containing the "#geo$" separator "[位置]"; other
                // text is stored as is. With an empty list the old summary is kept.
                if (messages.size() > 0) {
                    ChatDb msg = messages.get(messages.size() - 1);
                    String content = msg.getMsgbody();
                    if (msg.getMsgType() == MessageType.TYPE_VOICE.ordinal()) {
                        content = "[语音]";
                    } else if (msg.getMsgType() == MessageType.TYPE_IMAGE.ordinal()) {
                        content = "[图片]";
                    } else if (msg.getMsgType() == MessageType.TYPE_FACE_DYNAMIC.ordinal()
                            || msg.getMsgType() == MessageType.TYPE_FACE_STATIC.ordinal()) {
                        content = "[表情]";
                    } else if (content.contains("#geo$")) {
                        content = "[位置]";
                    }
                    values.put("covContent", content);
                } else {
                    values.put("covContent", cov.getCovContent());
                }

                // The other columns are copied back from the loaded row along with the summary,
                // and unreadCount is now 0 because setUnreadCount ran above.
                values.put("covPhoto", cov.getCovPhoto());
                values.put("userName", cov.getUserName());
                values.put("covType", cov.getCovType());
                values.put("covTime", cov.getCovTime());
                values.put("friendId", cov.getFriendId());
                values.put("unreadCount", cov.getUnreadCount());
                DataSupport.update(ConversationDb.class, values, cov.getId());
            }
        }

    }

    /*数据初始化*/
    protected void initData() {
        // Created before any recording callback can use recordDialog; onDestroy dismisses it.
        recordDialog = new RecordDialogUtil(this);
        medal = getIntent().getIntExtra("medal", 0);
        friendjid = getIntent().getStringExtra("friendjid");//好友的ID
        // For the two friend ids "1" and "29110" the profile icon is hidden; onResume also skips
        // the settings request for them.
        if ("1".equals(friendjid) || "29110".equals(friendjid)) {
            chat_iv_userinfo.setVisibility(View.GONE);
        } else {
            chat_iv_userinfo.setVisibility(View.VISIBLE);
        }
        friendname = getIntent().getStringExtra("friendname");//好友的昵称


        if (getIntent().hasExtra("friendimg")) {
            friendImg = getIntent().getStringExtra("friendimg");
        }

        friendUser.setUserId(friendjid);
        friendUser.setUserName(friendname);
        friendUser.setUserPhotoId(friendImg);
        covType = getIntent().getStringExtra("cov_type");
        // The cov_type values "0", "10" and "d" are collapsed into "0"; the tip receiver treats
        // any other value as a stranger chat when computing the unread label.
        if (!TextUtils.isEmpty(covType) && ("0".equals(covType) || "10".equals(covType) || "d".equals(covType)))
            covType = "0";

        // When a FriendsDb row exists, its head icon later replaces friendImg for conversation
        // rows; friendUser has already taken the value from the extra.
        List<FriendsDb> db = DataSupport.where("userid=?", friendjid).find(FriendsDb.class);

        friendname = TextUtils.isEmpty(friendname) ? "" : friendname;

        // Example: a 10-character name keeps its first 8 characters plus "..."; an 8-character
        // name also gets "..." because the test is >= 8.
        friendname = friendname.length() >= 8 ? friendname.substring(0, 8) + "..." : friendname;
        // A remark name, when one exists, wins over the nickname for the title; GetMsgReceiver
        // repeats this check on "action_remark".
        if (!TextUtils.isEmpty(friendjid)) {
            String remarkName = CommonUtils.handlRemark(friendjid);
            if (!TextUtils.isEmpty(remarkName)) {
                setTitleText(remarkName);
            } else {
                setTitleText(friendname);
            }
        } else {
            setTitleText(friendname);
        }
        userId = UserConfig.getInstance(this).getUserId();
        myName = UserConfig.getInstance(this).getNickName();
        myImg = UserConfig.getInstance(this).getUserPhotoUrl();
        if (db != null && db.size() > 0) {
            friendImg = db.get(0).getHeadIcon();
        }

        chatAdapter = new ChatAdapter(messages, this, friendUser, listView);
        chatAdapter.setOnItemActionListener(this);
        chatAdapter.setAuthoType(getIntent().getIntExtra("medal", 0));
        listView.setAdapter(chatAdapter);
        chatAdapter.setListview(listView);
        listView.addHeaderView(mLoadLayout);
        // The list is still empty here; updateChatData in onResume fills it and scrolls to the
        // newest row again.
        listView.setSelection(chatAdapter.getCount() - 1);
        // Per-user preferences file named by the MD5 of the user id; its "message_enter_send" flag
        // turns the keyboard action into send.
        SharedPreferences sp = getSharedPreferences(MD5Util.string2MD5(userId), MODE_PRIVATE);
        is_enter_send = sp.getBoolean("message_enter_send", false);

        // When enabled, IME_NULL, the id a hardware Enter reports, is checked first and appends a
        // newline; the keyboard's send action, or an Enter key event under any other id, sends
        // through SendOnClickListener. Returning true keeps the editor from handling the action
        // itself.
        if (is_enter_send == true) {//是否点击软键盘上的发送直接发送消息
            send_text.setImeOptions(EditorInfo.IME_ACTION_SEND);
            send_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    if (i == EditorInfo.IME_NULL) {
                        send_text.append("\n");
                    } else if (i == EditorInfo.IME_ACTION_SEND ||

                            (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            ) {
                        lastSendTime = System.currentTimeMillis();
                        new SendOnClickListener().onClick(send_text);
                    }
                    return true;
                }
            });


        }

    }

    /*事件点击监听*/
    protected void initEvent() {
        // Acts only while recordButton reports state 1; otherwise the toggle is set back to its
        // previous value. Unchecked shows the record button and hides the text row and bottom
        // panels; checked shows the text row and hides the record button.
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {

                if (recordButton.getCurrentState() == 1) {
                    txtInputContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
                    if (!checked) {
                        hideSoftInputView();
                        recordButton.setVisibility(View.VISIBLE);
                        chat_add_container.setVisibility(View.GONE);
                        chat_bottom_more.setVisibility(View.GONE);
                    } else {
                        recordButton.setVisibility(View.GONE);
                    }
                } else {

                    voiceSwitch.setChecked(checked ? false : true);
                }
            }
        });

        recordButton.setOnPressedListener(this);
        SendOnClickListener sendClick = new SendOnClickListener();
        chat_send.setOnClickListener(sendClick);
        emoji_send.setOnClickListener(sendClick);
        backText.setOnClickListener(new ReturnOnClickListener());

        // Touching the text box hides the bottom panel; returning false lets the EditText still
        // take focus and place the cursor.
        send_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chat_bottom_more.setVisibility(View.GONE);

                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();

                        break;
                }

                return false;
            }
        });
        // With no settings loaded, a tap only starts initUserInfo; once info is set, taps open
        // ChatSetting with it plus the current name and avatar, and its reply comes back under
        // REQUEST_CODE_SHIELDCHAT.
        chat_iv_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordButton.getCurrentState() == 1) {
                    Utils.getInstance().hideSoftKeyboard(v, ChatActivity.this);
                    if (info == null) {
                        initUserInfo();
                    } else {
                        Intent i = new Intent(ChatActivity.this, ChatSetting.class);
                        i.putExtra("info", info);
                        i.putExtra("oldName", friendname);
                        if (!TextUtils.isEmpty(friendImg)) {
                            i.putExtra("oldImageUrl", friendImg);
                        }

                        startActivityForResult(i, REQUEST_CODE_SHIELDCHAT);

                    }
                }

            }
        });
        // Three cases: with the panel hidden, showEditState(true) opens the sticker grid; with the
        // attachment grid showing, it is swapped for stickers; with stickers already showing, the
        // panel closes. emoji_send is shown only under enter-to-send, since otherwise chat_send
        // does that job. The list then scrolls to the newest row.
        image_face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chat_bottom_more.getVisibility() == View.GONE) {//底部面板隐藏时显示表情
                    showEditState(true);
                } else {
                    if (chat_add_container.getVisibility() == View.VISIBLE) {
                        chat_add_container.setVisibility(View.GONE);
                        chat_face_container.setVisibility(View.VISIBLE);
                        face_tabs.setVisibility(View.VISIBLE);
                    } else {
                        chat_bottom_more.setVisibility(View.GONE);
                        face_tabs.setVisibility(View.VISIBLE);
                    }

                    if (is_enter_send == true) {
                        emoji_send.setVisibility(View.VISIBLE);
                    } else {
                        emoji_send.setVisibility(View.GONE);
                    }
                }
                chatAdapter.notifyDataSetChanged();
                listView.setSelection(chatAdapter.getCount() - 1);
            }
        });
        // Mirror of the sticker button: opens the attachment grid, swaps the sticker grid for it,
        // or closes the panel. If the voice button is showing, the toggle is flipped first so the
        // text row comes back.
        image_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (recordButton.getCurrentState() == 1) {

                    if (recordButton.getVisibility() == View.VISIBLE) {
                        voiceSwitch.setChecked(voiceSwitch.isChecked() ? false : true);
                    }

                    emoji_send.setVisibility(View.GONE);

                    if (chat_bottom_more.getVisibility() == View.GONE) {//显示底部tab
                        chat_bottom_more.setVisibility(View.VISIBLE);
                        chat_add_container.setVisibility(View.VISIBLE);
                        chat_face_container.setVisibility(View.GONE);
                        face_tabs.setVisibility(View.GONE);
                        hideSoftInputView();
                    } else {
                        if (chat_face_container.getVisibility() == View.VISIBLE) {
                            chat_face_container.setVisibility(View.GONE);
                            chat_add_container.setVisibility(View.VISIBLE);
                            face_tabs.setVisibility(View.GONE);
                        } else {
                            chat_bottom_more.setVisibility(View.GONE);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    listView.setSelection(chatAdapter.getCount() - 1);
                }

            }


        });
        chat_add_picture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectImageFromLocal();
            }
        });
        chat_add_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectImageFromCamera();
            }
        });
        chat_add_geo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendGeoInfo();
            }
        });
        // Without enter-to-send, the add button and send button take turns: empty text shows the
        // add button, any text shows send.
        send_text.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (is_enter_send == false) {
                    boolean flag = TextUtils.isEmpty(s.toString());
                    image_add.setVisibility(flag ? View.VISIBLE : View.GONE);
                    chat_send.setVisibility(flag ? View.GONE : View.VISIBLE);
                }
            }
        });
        // Touching the list closes the bottom panel and keyboard; returning false keeps scrolling
        // and item clicks working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                            chat_bottom_more.setVisibility(View.GONE);
                        }
                        hideSoftInputView();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                return false;
            }
        });
        myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Shows a message in the mic overlay for one second. The icon id is also stored as the tag, so
     * while it is icon_clock dispatchTouchEvent swallows all touches until WHAT_HIDE_MICCONTAINER
     * resets the tag to 0, which only happens while the record button is in state 1.
     */
    void showToastMessage(String msg, int iconResId) {
        time.setVisibility(View.GONE);
        tips.setText(msg);
        icon.setImageResource(iconResId);
        micContainer.setVisibility(View.VISIBLE);
        icon.setTag(iconResId);
        handler.sendEmptyMessageDelayed(WHAT_HIDE_MICCONTAINER, 1000);
    }

    /**
     * Passing true opens the sticker panel and hides the keyboard; passing false closes the panel
     * and asks for the keyboard on send_text.
     */
    protected void showEditState(boolean isEmo) {
        send_text.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
        send_text.requestFocus();
        if (isEmo) {
            chat_bottom_more.setVisibility(View.VISIBLE);
            chat_bottom_more.setVisibility(View.VISIBLE);
            chat_face_container.setVisibility(View.VISIBLE);
            face_tabs.setVisibility(View.VISIBLE);
            chat_add_container.setVisibility(View.GONE);
            if (is_enter_send == true) {
                emoji_send.setVisibility(View.VISIBLE);
            } else {
                emoji_send.setVisibility(View.GONE);
            }
            hideSoftInputView();
        } else {
            chat_bottom_more.setVisibility(View.GONE);
            face_tabs.setVisibility(View.GONE);
            showSoftInputView(send_text);
        }
    }

    /**
     * Registered once in onCreate and unregistered in onDestroy, so incoming messages, remark
     * edits and unread-tip updates still reach a paused chat.
     */
    protected void initReceiver() {
        getMsgReceiver = new GetMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getMsgAction);
        filter.addAction("action_remark");
        filter.addAction("com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION");
        registerReceiver(getMsgReceiver, filter);

    }

    /**
     * Skips the call when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and needs a
     * focused view to supply the window token.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests the keyboard only when the window's mode is SOFT_INPUT_STATE_HIDDEN and some view
     * has focus.
     */
    public void showSoftInputView(View view) {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                ((InputMethodManager) this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
        }
    }

    /**
     * Sticker taps are throttled by sendMessageIntercept, so a second tap within 333 ms of the
     * last accepted one is dropped.
     */
    @Override
    public void sendCustomFace(CharSequence text) {
        if (sendMessageIntercept()) {
            sendMessage(text.toString());
        }
    }

    /**
     * Returns the sticker code text with an ImageSpan over all of it, drawn from the asset file
     * png and scaled to Utils.Dp2Px(31) on each side; the source bitmap is recycled once scaled.
     * The code text is appended first, so a failed asset load still returns it, without an image.
     */
    @Override
    public SpannableStringBuilder getFace(String png, String val_png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String tempText = val_png;
        try {
            sb.append(tempText);
            Bitmap tmp = null;
            tmp = BitmapFactory.decodeStream(getAssets().open(png));

            Bitmap mBitmap = ImageUtil.zoomImage(tmp, Utils.Dp2Px(31.0F), Utils.Dp2Px(31.0F));

            tmp.recycle();

            sb.setSpan(new ImageSpan(this, mBitmap), sb.length() - tempText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * Removes any selected range, inserts text at the cursor, passes the whole text to setEmojText
     * with 31, and puts the cursor right after the insertion. Example: inserting a 4-character
     * code at cursor 4 leaves the cursor at 8.
     */
    @Override
    public void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart(send_text.getText());
        int iCursorEnd = Selection.getSelectionEnd(send_text.getText());


        if (iCursorStart != iCursorEnd) {
            send_text.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(send_text.getText());
        send_text.getText().insert(iCursor, text);
        send_text.setEmojText(send_text.getText().toString(), 31);
        send_text.setSelection(iCursor + text.length());
    }

    /**
     * Backspace for the sticker keyboard: with a selection the range is deleted; with a bare
     * cursor a whole bracketed code is removed when isDeletePng finds one, otherwise one
     * character. At cursor 0 nothing is deleted.
     */
    @Override
    public void delete() {
        if (send_text.getText().length() != 0) {

            String st;
            int iCursorEnd = Selection.getSelectionEnd(send_text.getText());
            int iCursorStart = Selection.getSelectionStart(send_text.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {

                    if ((st = isDeletePng(iCursorEnd)) != null) {
                        send_text.getText().delete(iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        send_text.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    send_text.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * Looks at the text before the cursor; if it ends in "]", returns the last "[...]" group of
     * CJK characters found in that prefix, otherwise null. Example: prefix "ab[X]" with X made of
     * CJK characters returns "[X]", and delete removes those characters.
     */
    protected String isDeletePng(int cursor) {
        String st = send_text.getText().toString().substring(0, cursor);
        if (!st.endsWith("]"))
            return null;
        String s = "(\\[)[\\u4e00-\\u9fa5]+(\\])";
        Pattern p = Pattern.compile(s);
        Matcher m = p.matcher(st);
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        return last;
    }

    //从图库选择图片
    public void selectImageFromLocal() {
        // Opens the in-app picker allowing up to 6 images; the chosen paths come back under
        // REQUEST_CODE_UPLOAD_PHOTO. Without network only a toast is shown.
        if (Utils.getInstance().isNetworkAvailable(this)) {
            Intent intent = new Intent(this, ChoosePhotoActivity.class);
            intent.putExtra("maxcount", 6);
            startActivityForResult(intent, REQUEST_CODE_UPLOAD_PHOTO);
        } else {
            Utils.getInstance().showTextToast("网络暂时有点问题,稍后再试试", SameWayApplication.getInstance());
        }
    }

    //从摄像头拍照
    private File file;

    /**
     * Without camera permission only the permission prompt appears. Otherwise any old photo is
     * deleted, an empty file created and passed as EXTRA_OUTPUT, so the camera writes there and
     * request code 1 sends that path; file is kept so onActivityResult can fall back to it.
     */
    public void selectImageFromCamera() {
        if (!Utils.getInstance().hasCameraPermission(ChatActivity.this)) {
            Utils.getInstance().showCameraPersimission(ChatActivity.this);
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            file = new File(localCameraPath);
            if (file.exists())
                file.delete();

            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, 1);
        }


    }


    /**
     * Rebuilds the stranger aggregate conversation (covType "70") for this pair: the unread counts
     * of all the user's stranger conversations are summed, and the newest by covTime supplies
     * "name:content". Example: rows with 2, 0 and 5 unread give 7. The STRANGERCOVDB broadcast
     * tells listeners to refresh.
     */
    public void updateStrangerCov(String userId, String friendId) {
        List<StrangerCovDB> scdList = DataSupport.where("userId = ?", userId).order("covTime desc").find(StrangerCovDB.class);
        int unReadCount = 0;
        String scdStr = "";
        for (int i = 0; i < scdList.size(); i++) {
            if (i == 0) {
                scdStr = scdList.get(0).getUserName() + ":" + scdList.get(0).getCovContent();
            }
            unReadCount += scdList.get(i).getUnreadCount();
        }
        ConversationDb cdb = new ConversationDb();
        cdb.setUnreadCount(unReadCount);
        cdb.setCovContent(scdStr);
        cdb.updateAll("covType = ? and userId = ? and friendId = ?", "70", userId, friendId);

        sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));

    }

    /**
     * Called for incoming messages from accounts not in the follow map. When the ext JSON has type
     * "8", two tip rows are added before the message: the sender's current location and wanted
     * destination, then a fixed advice line. A null destination replaces that whole clause with a
     * no-destination phrase, then any remaining "null" is replaced by a fixed place word.
     */
    public void addSystemTip(String myAccount, String userAccount, String fromName, ChatDb msg) {
        HashMap<String, String> ext = JSON.parseObject(msg.getExtJSON(), new TypeReference<HashMap<String, String>>() {
        });
        if (ext.containsKey("type")) {
            if ("8".equals(ext.get("type"))) {
                String tip = String.format("ta当前位置为%s,ta想去%s", ext.get("location"), ext.get("destination"));
                tip = tip.replace("ta想去null", "目前没有想去的地方");
                tip = tip.replace("null", "火星");

                ChatDb sysTip = ChatDb.message(fromName, fromName, tip, MessageType.TYPE_TIP);
                sysTip.setUserAccount(userAccount);
                sysTip.setMyAccount(myAccount);
                sysTip.setTypedir(MessageDirection.Right.value());
                messages.add(sysTip);
                ChatDb sys = ChatDb.message(fromName, fromName, "系统提示:您可以通过对方当前位置信息及足迹动态初步判断其交友的真实性与诚意哦。", MessageType.TYPE_TIP);
                sys.setUserAccount(userAccount);
                sys.setMyAccount(myAccount);
                sys.setTypedir(MessageDirection.Right.value());
                messages.add(sys);

            }
        }
    }

    /**
     * Handles replies from the location picker, camera, photo picker, topic picker and
     * ChatSetting; all but the location and ChatSetting branches are skipped when the result is
     * RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHAT) {
            if (resultCode == GeoFenceActivity.RESULT_OK_POI && data != null) {
                // Coordinates and address are joined as "lat#geo$lon#geo$addr", e.g. 31.2, 121.5
                // and an address give "31.2#geo$121.5#geo$addr"; onClick later splits on "#geo$"
                // and reads the first two parts back as latitude and longitude.
                String content = data.getDoubleExtra("lat", 0.0) + "#geo$" + data.getDoubleExtra("lon", 0.0) + "#geo$" + data.getStringExtra("addr");
                if (content.length() > 0) {
                    myName = UserConfig.getInstance(this).getNickName();
                    myImg = UserConfig.getInstance(this).getUserPhotoUrl();
                    ChatDb chat = new ChatDb();
                    chat.setMyAccount(userId);
                    chat.setMsgbody(content);
                    chat.setUserAccount(friendjid);
                    chat.setMsgtime(System.currentTimeMillis());
                    chat.setLocalMsgtime(System.currentTimeMillis());
                    chat.setMsgseq(SameWayApplication.getMessageSequence());
                    chat.setTypedir("right");
                    chat.setMsgType(MessageType.TYPE_LOCATION.ordinal());
                    chat.setFromImg(myImg);
                    chat.setFromName(myName);
                    chat.setMsgStatus(1);
                    messages.add(chat);
                    chatAdapter.notifyDataSetChanged();
                    listView.setSelection(chatAdapter.getCount() - 1);
                    SendAsyncTask sendAsyncTask = new SendAsyncTask(chat);
                    sendAsyncTask.execute();
                } else {
                    Utils.getInstance().showTextToast("发送信息为空", getApplicationContext());
                }
            }
        } else if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Request code 1 comes from selectImageFromCamera; the photo at localCameraPath is
                // compressed and sent by sendImageMessage.
                case 1:// 相机拍的照片
                    LogUtil.e("LY", "拍照返回路径==" + localCameraPath);
                    if (TextUtils.isEmpty(localCameraPath) && file != null)
                        localCameraPath = file.getPath();
                    sendImageMessage(localCameraPath);
                    break;
                // The picker reports success with code 100 and a "paths" list; the list is
                // reversed and each image sent in turn, each becoming its own message and upload.
                // Any other code returns early.
                case REQUEST_CODE_UPLOAD_PHOTO:

                    if (data != null) {
                        int code = data.getIntExtra("code", -1);
                        if (code == 100) {
                            ArrayList<String> list = data.getStringArrayListExtra("paths");

                            Collections.reverse(list);

                            for (String img : list) {
                                sendImageMessage(img);
                            }
                        } else {
                            return;
                        }
                    }
                    break;
                case topicTypeRequestCode: {
                    if (data != null) {
                        String resultstr = data.getStringExtra("result");
                        sendMessage(resultstr);
                    }
                }
                break;
                default:
                    break;
            }
        }

        LogUtil.i("xpp", "关注：Attention_TAG=1001");
        // Relays ChatSetting's reply, including its "isChecked" flag, to this screen's caller with
        // RESULT_OK, whatever result code ChatSetting returned.
        if (requestCode == REQUEST_CODE_SHIELDCHAT && data != null) {
            data.putExtra("friendStata", "friendStata");
            boolean isChecked = data.getBooleanExtra("isChecked", false);
            data.putExtra("isChecked", isChecked);
            LogUtil.i("sameway", "聊天：isChecked=" + isChecked);
            setResult(RESULT_OK, data);
        }
    }


    // 传感器管理器
    SensorManager mSensorManager;

    // 传感器
    Sensor mSensor;


    /**
     * Undoes what onResume set up: releases a held proximity lock, unregisters the sensor and the
     * phone receiver, stops playback, and writes the unread reset and conversation summary through
     * updateMessage.
     */
    @Override
    protected void onPause() {
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
        }
        mSensorManager.unregisterListener(this);
        if (null != phoneReceiver)
            unregisterReceiver(phoneReceiver);

        chatAdapter.stopPlay();
        updateMessage();
        super.onPause();
    }


    /**
     * While the record button is not in state 1, touches reaching the activity are consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordButton.getCurrentState() == 1)
            return super.onTouchEvent(event);
        else
            return true;

    }

    /**
     * Unregisters the message receiver and EventBus, saves unsent input as a draft and signals
     * IMResendManager, which finish also does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordDialog.dismiss();
        if (getMsgReceiver != null) {
            unregisterReceiver(getMsgReceiver);
        }

        saveDraft();

        IMResendManager.signal();
        EventBus.getDefault().unregister(this);
        file = null;
    }

    /**
     * Stores non-empty input as a "[draft]"-prefixed ChatDb row and as the conversation summary
     * with a draft label, then asks the conversation list to refresh. When the chat is next
     * opened, updateChatData finds the prefix on the newest row, puts the text back into send_text
     * and deletes the row. Friend id "1" gets covType "10", as in SendAsyncTask.
     */
    private void saveDraft() {
        String strDraft = send_text.getText().toString();
        if (!strDraft.isEmpty()) {
            myName = UserConfig.getInstance(this).getNickName();
            myImg = UserConfig.getInstance(this).getUserPhotoUrl();
            ChatDb chat = new ChatDb();
            chat.setMyAccount(userId);
            chat.setMsgbody("[draft]" + strDraft);
            chat.setUserAccount(friendjid);
            chat.setMsgtime(System.currentTimeMillis());
            chat.setLocalMsgtime(System.currentTimeMillis());
            chat.setMsgseq(SameWayApplication.getMessageSequence());
            chat.setTypedir("right");
            chat.setFromImg(myImg);
            chat.setFromName(myName);
            chat.setMsgStatus(1);
            chat.setUuid(UUID.randomUUID().toString());
            chat.saveOrUpdate();

            ConversationDb c1 = new ConversationDb();
            c1.setUserId(userId);
            c1.setFriendId(friendjid);
            c1.setCovContent("[草稿]" + strDraft);
            c1.setCovTime(DataUtil.sdf.format(new Date(System.currentTimeMillis())));
            c1.setUnreadCount(0);
            c1.setCovType("0");
            if ("1".equals(friendjid)) {
                c1.setCovType("10");
            }
            c1.setUserName(friendname);
            c1.setCovPhoto(friendImg);
            c1.saveOrUpdateCov(c1);
            sendBroadcast(new Intent("com.lanvotia.sameway.COVREFACTION"));

        }

    }

    /**
     * After a draft row is removed, the new last message's raw body becomes the summary of the
     * last matching covType 0 conversation.
     */
    public void removeDraftFromConv(ChatDb chat) {
        List<ConversationDb> list = DataSupport.where("covType = 0 and userId = ? and friendId = ?",
                userId, friendjid).find(ConversationDb.class);
        if (!list.isEmpty()) {
            ConversationDb conv = list.get(list.size() - 1);
            conv.setCovContent(chat.getMsgbody());
            conv.saveOrUpdateCov(conv);
            sendBroadcast(new Intent("com.lanvotia.sameway.COVREFACTION"));
        }

    }


    @Override
    public void finish() {
        IMResendManager.signal();
        super.finish();
    }

    /**
     * Rejects bodies over 2000 characters and empty ones with a toast. The type comes from
     * matching the whole text: one of a fixed list of bracketed sticker names gives a static or
     * dynamic sticker, text wrapped in "<past>" at both ends gives TYPE_TEXT_CHAJIAN with the
     * markers stripped, anything else is normal text. The row is appended with status 1 (sending)
     * before SendAsyncTask runs.
     */
    public void sendMessage(String content) {

        myName = UserConfig.getInstance(this).getNickName();
        myImg = UserConfig.getInstance(this).getUserPhotoUrl();
        if (content.length() > 2000) {
            Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
        } else if (content.length() > 0) {
            ChatDb chat = new ChatDb();
            chat.setMyAccount(userId);
            chat.setMsgbody(content);
            chat.setUserAccount(friendjid);
            chat.setUuid(UUID.randomUUID().toString());//自动生成消息UUID
            chat.setMsgtime(System.currentTimeMillis());
            chat.setLocalMsgtime(System.currentTimeMillis());
            chat.setMsgseq(SameWayApplication.getMessageSequence());
            chat.setTypedir(MessageDirection.Right.value());
            // matches() requires the entire body to equal one code, so a sticker code followed by
            // other text stays normal text.
            if (content.matches("\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]")) {
                chat.setMsgType(MessageType.TYPE_FACE_STATIC.ordinal());
            } else if (content.matches("\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]")) {
                chat.setMsgType(MessageType.TYPE_FACE_DYNAMIC.ordinal());
            } else if (content.matches("^<past>.*<past>$")) {
                chat.setMsgType(MessageType.TYPE_TEXT_CHAJIAN.ordinal());
                String msgContent = content.replaceAll("^<past>|<past>$", "");
                chat.setMsgbody(msgContent);
            } else {
                chat.setMsgType(MessageType.TYPE_TEXT_NORMAL.ordinal());
            }
            chat.setFromImg(myImg);
            chat.setFromName(myName);
            /**
             * 0:success,1:sending,-1:fail
             */
            chat.setMsgStatus(1);

            messages.add(chat);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(chatAdapter.getCount() - 1);
            SendAsyncTask sendAsyncTask = new SendAsyncTask(chat);
            sendAsyncTask.execute();

        } else {
            Utils.getInstance().showTextToast("发送信息为空", getApplicationContext());
        }

    }

    /**
     * Wraps a recorded clip as a voice message whose length in whole seconds, clamped to 60, goes
     * into the ext JSON. Example: 4,500 ms gives 4 and 75,300 ms gives 60. position must be the
     * index the message will take, which onComplete passes as messages.size().
     */
    void sendVoiceMessage(String fileName, final long during, int position) {
        ChatDb msg = ChatDb.voiceMessage(fileName, MessageDirection.Right);
        msg.setIsPlay(1);

        Map<String, Integer> dur = new HashMap<String, Integer>();
        int _during = (int) (during / 1000);
        if (_during > 60)
            _during = 60;

        dur.put("duration", _during);
        msg.setExtJSON(JSON.toJSONString(dur));

        sendAllMessage(msg, position);
    }

    /**
     * The message is appended and saved before upload, so it already has a database id for later
     * updates; the upload reads the local file path from msgbody.
     */
    void sendAllMessage(ChatDb msg, int position) {
        myName = UserConfig.getInstance(this).getNickName();
        myImg = UserConfig.getInstance(this).getUserPhotoUrl();


        msg.setUserInfo(userId, friendjid, myImg, myName);

        messages.add(msg);
        chatAdapter.notifyDataSetChanged();
        msg.save();

        uploadFile(new File(msg.getMsgbody()), position, msg);
    }

    /**
     * Compression runs on a new thread: the picked file is downscaled, rotated by
     * PhotoUtils.getBitmapDegree and written at quality 50 to a new UUID-named jpg. The message is
     * then built on the main thread via handler, saved, appended and uploaded at its new last
     * index. If decoding or rotating returns null, nothing is sent and no toast appears.
     */
    public void sendImageMessage(final String content) {


        myName = UserConfig.getInstance(this).getNickName();
        myImg = UserConfig.getInstance(this).getUserPhotoUrl();
        if (content.length() > 2000) {
            Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
        } else if (content.length() > 0) {
            new Thread() {
                public void run() {
                    final File file = new File(FileAccessUtils.getImagePath(), Utils.getInstance().getUUID() + ".jpg");


                    Bitmap bitmap = ImageUtil.getSmallBitmap(content);
                    // 需要处理图片的旋转角度
                    if (bitmap != null) {
                        int degree = PhotoUtils.getBitmapDegree(content);
                        bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
                        if (bitmap != null) {

                            NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final ChatDb chat = new ChatDb();
                                    chat.setMyAccount(userId);
                                    String filePath = ImageDownloader.Scheme.FILE.wrap(file.getPath());
                                    chat.setMsgbody(filePath);
                                    chat.setUserAccount(friendjid);
                                    chat.setMsgtime(System.currentTimeMillis());
                                    chat.setLocalMsgtime(System.currentTimeMillis());
                                    chat.setMsgseq(SameWayApplication.getMessageSequence());
                                    chat.setTypedir(MessageDirection.Right.value());
                                    chat.setFromImg(myImg);
                                    chat.setMsgType(MessageType.TYPE_IMAGE.ordinal());
                                    chat.setFromName(myName);
                                    //保存宽高
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    Map<String, Integer> size = new HashMap<>();
                                    size.put("w", options.outWidth);
                                    size.put("h", options.outHeight);
                                    chat.setExtJSON(JSON.toJSONString(size));
                                    chat.imgProgress = 0;
                                    chat.setMsgStatus(1);
                                    chat.setUuid(UUID.randomUUID().toString());
                                    chat.save();
                                    messages.add(chat);
                                    chatAdapter.notifyDataSetChanged();
                                    listView.setSelection(chatAdapter.getCount() - 1);
                                    chat.isUpload = true;

                                    uploadFile(file, messages.size() - 1, chat);
                                }
                            });


                        }
                    }

                }
            }.start();

        } else {
            Utils.getInstance().showTextToast("发送信息为空", getApplicationContext());
        }
    }


    /**
     * Fetches up to 30 encounter records with this friend (page 0) and shows them in the reusable
     * dialog. Only resultCode "10000" shows anything: an empty result array gives a toast, other
     * codes just close the progress dialog, and a network failure shows the network error.
     */
    public void requestCajianDetail() {
        if (!proDialog.isShowing()) {
            proDialog.show();
        }

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(this).getUserId());
        params.addBodyParameter("meetUserid", friendjid);
        params.addBodyParameter("currentPageNum", "0");
        params.addBodyParameter("pageSize", "30");
        String url = "http://service.chatapp.example:5006/tutong/app/shoulders/queryPassMeetCardInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                proDialog.hide();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);

                    LogUtil.i("chenyl", responseInfo.result);

                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONArray result = json.getJSONArray("result");

                        if (result.length() <= 0) {
                            Toast.makeText(ChatActivity.this, "暂无相遇信息", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Entries that are not JSON objects are skipped, so datas can be shorter
                        // than the array.
                        ArrayList<CajianDetail> datas = new ArrayList<CajianDetail>(result.length());
                        JSONObject obj;
                        for (int i = 0; i < result.length(); i++) {
                            obj = result.optJSONObject(i);

                            if (null != obj) {
                                CajianDetail detail = new CajianDetail();
                                detail.meetDate = obj.optString("createDate");
                                detail.distance = obj.optString("distance");
                                detail.meetLon = obj.optString("longitude");
                                detail.meetLat = obj.optString("latitude");
                                detail.meetLastLocation = obj.optString("location");
                                detail.meetTimes = obj.optString("meetCount");
                                datas.add(detail);
                            }

                        }

                        View contentview = View.inflate(ChatActivity.this, R.layout.activity_cajian_history, null);
                        ImageView close = (ImageView) contentview.findViewById(R.id.id_btn_cajian_close);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        RecyclerView recyclerView = (RecyclerView) contentview.findViewById(R.id.id_recyclview_cajian_history);
                        LinearLayoutManager llm = new LinearLayoutManager(ChatActivity.this);
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(llm);
                        // The list is fixed at 320 by 400 dp, converted to pixels for this screen.
                        int width = Utils.getInstance().dp2px(320, getApplicationContext());
                        int height = Utils.getInstance().dp2px(400, getApplicationContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        recyclerView.setLayoutParams(params);
                        recyclerView.setAdapter(new CajianDetailAdapter(datas, getApplicationContext()));
                        dialog.setContentView(contentview);
                        dialog.setCancelable(true);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }

                    }
                } catch (JSONException e1) {

                    e1.printStackTrace();

                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                proDialog.hide();
                Toast.makeText(ChatActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holder for one encounter row; mTxtLine is the vertical connector that onBindViewHolder hides
     * on the last row.
     */
    static class CajianDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView mTxtDate = null;
        public TextView mTxtLocation = null;
        public TextView mTxtMeetTimes = null;
        public TextView mTxtDistance = null;
        public TextView mTxtLine = null;

        public CajianDetailViewHolder(View itemview) {
            super(itemview);
            mTxtDate = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_date);
            mTxtLocation = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_location);
            mTxtMeetTimes = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_content);
            mTxtDistance = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_distance);
            mTxtLine = (TextView) itemview.findViewById(R.id.id_view_line_vertical);
        }
    }

    /**
     * One encounter record; the field comments name the JSON keys each value is read from.
     */
    static class CajianDetail {
        public String meetDate;//日期:createDate
        public String meetTimes;//相遇数 :meetCount
        public String meetLastLocation;//最后一次位置:location
        public String distance;//距离:distance
        public String meetLon;//经度
        public String meetLat;//纬度
    }

    static class CajianDetailAdapter extends RecyclerView.Adapter<CajianDetailViewHolder> {
        private ArrayList<CajianDetail> mDatas;
        private Context context;

        public CajianDetailAdapter(ArrayList<CajianDetail> datas, Context _context) {
            mDatas = datas;
            context = _context;
        }

        /**
         * Starts an AMap reverse-geocode of the point within a 200 radius and reports to callback
         * asynchronously.
         */
        public void getAddress(final LatLonPoint latLonPoint, final Context context, GeocodeSearch.OnGeocodeSearchListener callback) {
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            GeocodeSearch search = new GeocodeSearch(context);
            search.setOnGeocodeSearchListener(callback);
            search.getFromLocationAsyn(query);
        }

        @Override
        public CajianDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(viewGroup.getContext(), R.layout.activity_cajian_history_item, null);
            CajianDetailViewHolder holder = new CajianDetailViewHolder(view);
            return holder;
        }

        /**
         * When a record has no location name, the row's location text is filled in later by
         * GeoSearchListener from reverse-geocoding its latitude and longitude; otherwise the
         * stored name is shown. A missing date, count or distance shows as empty text.
         */
        @Override
        public void onBindViewHolder(final CajianDetailViewHolder cajianDetailViewHolder, int i) {
            CajianDetail detail = mDatas.get(i);
            LogUtil.i("chenyl", "" + cajianDetailViewHolder.mTxtDate);
            cajianDetailViewHolder.mTxtDate.setText(detail.meetDate == null ? "" : detail.meetDate);
            cajianDetailViewHolder.mTxtMeetTimes.setText("当天相遇" + (detail.meetTimes == null ? "" : detail.meetTimes) + "次，最后一次相遇地：");
            if (TextUtils.isEmpty(detail.meetLastLocation)) {
                getAddress(new LatLonPoint(Double.valueOf(detail.meetLat), Double.valueOf(detail.meetLon)), context, new GeoSearchListener(cajianDetailViewHolder.mTxtLocation));
            } else {
                cajianDetailViewHolder.mTxtLocation.setText(detail.meetLastLocation);
            }
            cajianDetailViewHolder.mTxtDistance.setText("相距" + (detail.distance == null ? "" : detail.distance));
            if (i == mDatas.size() - 1) {
                cajianDetailViewHolder.mTxtLine.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }


    /**
     * Writes the formatted address plus a "nearby" suffix into the bound TextView when the
     * reverse-geocode reports code 0 and an address exists; any other outcome leaves the text as
     * it was.
     */
    static class GeoSearchListener implements GeocodeSearch.OnGeocodeSearchListener {
        private TextView txtLocation = null;

        public GeoSearchListener(TextView view) {
            txtLocation = view;
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            if (i == 0) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                            + "附近";
                    txtLocation.setText(addressName);
                }
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    }


    /**
     * Set by onScroll when the first row is in view with a full page loaded, and consumed by
     * onScrollStateChanged to load older rows once scrolling stops.
     */
    boolean isFirstRow = false;
    private long lastTime = 0;

    /**
     * Allows one send per 333 ms window. Example: with lastTime 1000, a call at 1200 returns false
     * and leaves lastTime alone, so a call at 1400 (400 ms after 1000) is allowed and sets
     * lastTime to 1400.
     */
    private boolean sendMessageIntercept() {
        long currentTime = System.currentTimeMillis();
        long limit = 333;
        if (currentTime - lastTime <= limit)
            return false;
        else {
            lastTime = currentTime;
            return true;
        }
    }

    /**
     * Opens the map screen in display mode centred on the given point.
     */
    public void jumpToMap(double lat, double lon) {
        LogUtil.i("chenyl", "you have request location==>" + lat + ":" + lon);
        Intent intent = new Intent(this, GeoFenceActivity.class);
        intent.putExtra("isShowLocation", true);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lon);
        startActivity(intent);
    }

    public void jumpToCajian() {
        Intent intent = new Intent(this, CajianActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The picked point comes back under REQUEST_CODE_CHAT with GeoFenceActivity.RESULT_OK_POI.
     */
    protected void sendGeoInfo() {
        Intent intent = new Intent(this, GeoFenceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHAT);
    }

    public void getAddress(LatLonPoint latLonPoint, Context context, GeocodeSearch.OnGeocodeSearchListener callback) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(callback);
        search.getFromLocationAsyn(query);
    }

    /**
     * The first back press only closes an open bottom panel. Otherwise playback stops and a
     * ConversationDb carrying the friend id and current medal is posted on EventBus before the
     * screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
            chat_bottom_more.setVisibility(View.GONE);
            return;
        } else {
            chatAdapter.stopPlay();
            ConversationDb conv = new ConversationDb();
            conv.setFriendId(friendjid);
            conv.setMedal(medal);
            EventBus.getDefault().post(conv);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * 查询聊天信息设置
     */
    private void initUserInfo() {

        // Without a logged-in user the screen closes. The profile button stays disabled until a
        // reply or failure arrives, so taps cannot start parallel requests. On resultCode 10000
        // the blocked-chat banner shows unless isStopChat is 1, the medal is applied, and the
        // returned avatar and nickname are pushed into every incoming row and friendUser.
        if (TextUtils.isEmpty(userId)) {
            Utils.getInstance().showTextToast("您还未登录，请登录!", this);
            finish();
            return;
        }
        chat_iv_userinfo.setEnabled(false);

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentUserId", userId);
        params.addBodyParameter("otherUserId", friendjid);
        String url = "http://service.chatapp.example:5006/tutong/app/userInfo/queryUserInfoChatSet";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String r) {

                info = JSON.parseObject(responseInfo.result, QueryUserInfoChatSet.class);

                if (info.getResultCode() == 10000) {
                    QueryUserInfoChatSet.Result result = info.getResult();

                    int status = result.getIsStopChat();

                    if (status != 1) {
                        chat_tv_stopchat.setVisibility(View.VISIBLE);
                        chat_tv_stopchat.setText("您已屏蔽了" + friendname + "的聊天信息");
                    } else {
                        chat_tv_stopchat.setVisibility(View.GONE);
                    }


                    medal = result.getCelebrityMedal();

                    chatAdapter.setAuthoType(medal);

                    onUserInfoChanged(result);

                } else {
                    Utils.getInstance().showTextToast(info.getResultMsg(), ChatActivity.this);
                }
                chat_iv_userinfo.setEnabled(true);

            }

            // Posts the change for other screens, then rewrites every "left" row both in memory
            // and in the database so older messages show the new avatar and name.
            private void onUserInfoChanged(QueryUserInfoChatSet.Result result) {
                UserInfoChange userInfoChange = new UserInfoChange(result.getId(), result.getHeadIcon(), result.getNickName());
                EventBus.getDefault().post(userInfoChange);
                for (ChatDb item : messages) {
                    if ("left".equals(item.getTypedir())) {
                        item.setFromImg(userInfoChange.getAvatar());
                        item.setFromName(userInfoChange.getNick());
                        item.update(item.getId());
                    }
                }
                if (null != friendUser && null != chatAdapter) {
                    friendUser.setUserName(userInfoChange.getNick());
                    friendUser.setUserPhotoId(userInfoChange.getAvatar());
                    chatAdapter.setUserDB(friendUser);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast("请求超时，请重试", ChatActivity.this);
                chat_iv_userinfo.setEnabled(true);
            }
        });

    }

    /**
     * Re-binds only the visible row whose item equals chat, reusing its existing child view; the
     * child index is the adapter position minus the first visible position. Example: first visible
     * 20 and a match at 23 updates child 3. Rows off screen pick up the change on their next bind.
     */
    private void updateSingleRow(ListView listView, ChatDb chat, BaseAdapter adapter) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = start; i <= j; i++)
                if (chat.equals((ChatDb) listView.getItemAtPosition(i))) {
                    View view = listView.getChildAt(i - start);
                    adapter.getView(i, view, listView);
                    break;
                }
        }
    }

    /**
     * Playback is stopped and focus requested only when the mic overlay is not already showing;
     * requestAudioFocus is what starts the recorder through beginTalk.
     */
    @Override
    public void onPressed() {
        if (micContainer.getVisibility() != View.VISIBLE) {
            chatAdapter.stopPlay();  // 停止当前正在播放的音频
            requestAudioFocus();
        }
        isRecording = true;
        recordDialog.displayRecording(0);
    }

    /**
     * Starts a new clip: resets the chronometer that measures its length, picks a fresh .spx name
     * from a dash-less UUID in the voice folder, and runs SpeexRecorder on its own thread. An
     * IllegalStateException escaping that thread becomes WHAT_RECORD_LIMIT, which shows the
     * microphone-permission dialog.
     */
    private void beginTalk() {
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
        recordButton.setText("松开发送");
        icon.setImageResource(R.drawable.icon_microphone);
        time.setVisibility(View.VISIBLE);
        fileName = FileAccessUtils.getVoicePath() + File.separator + UUID.randomUUID().toString().replace("-", "") + ".spx";
        recorderInstance = new SpeexRecorder(fileName, this);
        Thread th = new Thread(recorderInstance);
        th.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                if (ex instanceof java.lang.IllegalStateException) {
                    handler.sendEmptyMessage(WHAT_RECORD_LIMIT);
                }
            }
        });
        th.start();
        recorderInstance.setRecording(true);
        tips.setText("手指上滑,取消发送");
        recordDialog.displayRecording(0);
    }

    /**
     * The finger moved off the button: the clip is marked for discard, so onComplete deletes the
     * file instead of sending it.
     */
    @Override
    public void onMovingOver() {
        isCancel = true;
        tips.setText("松开手指,取消发送");
        icon.setImageResource(R.drawable.icon_ashbin);
        recordButton.setText("松开取消发送");
        recordDialog.displayCancel();
    }

    /**
     * Stops the recorder with the cancel mark set; when the recorder reports onComplete, it sees
     * isCancel and deletes the file.
     */
    @Override
    public void onCancel() {
        isCancel = true;
        recordButton.setText("按住说话");
        micContainer.setVisibility(View.GONE);
        if (recorderInstance != null)
            recorderInstance.setRecording(false);
        time.stop();
        abandonAudioFocus();
        isRecording = false;
        recordDialog.hide();
    }

    /**
     * Stops the recorder for sending; the send itself happens in onComplete once the recorder has
     * finished writing.
     */
    @Override
    public void onConfirm() {
        isCancel = false;
        recordButton.setText("按住说话");
        micContainer.setVisibility(View.GONE);
        if (recorderInstance != null)
            recorderInstance.setRecording(false);
        time.stop();
        isRecording = false;
        abandonAudioFocus();
        recordDialog.hide();
    }

    /**
     * The finger moved back onto the button: the cancel mark is cleared and the recording prompts
     * return.
     */
    @Override
    public void onMoving() {
        isCancel = false;

        tips.setText("手指上滑,取消发送");
        icon.setImageResource(R.drawable.icon_microphone);
        recordButton.setText("松开发送");
        recordDialog.displayRecording(0);
    }

    /**
     * Decides in onComplete whether the finished clip is sent or deleted.
     */
    boolean isCancel = false;
    /**
     * Volume updates only refresh the recording dialog while this is set.
     */
    volatile boolean isRecording = false;
    String fileName = "";

    /**
     * Enforces the 60-second limit: at 60,000 ms or more since the chronometer base, the record
     * button is forced to stop, which leads to the normal completion path.
     */
    @Override
    public void onChronometerTick(Chronometer chronometer) {
        long during = SystemClock.elapsedRealtime() - time.getBase();
        time.setVisibility(View.VISIBLE);
        if (during >= 60000) {
            recordButton.forceStop();
            recordButton.setText("按住说话");
        } else if (during < 55000) {
            if (during == 1000) {
                recordButton.setText("松开发送");
            }
        }
    }

    /**
     * Dispatches taps inside a message row by view id. Image area: location rows open the map at
     * the first two "#geo$" parts (e.g. "31.2#geo$121.5#geo$addr" gives 31.2 and 121.5), other
     * rows open the image viewer. Content area: trip, encounter, territory and "<past>" messages
     * open their screens. Status icon: offers a resend.
     */
    @Override
    public void onClick(View view, int position) {
        ChatDb item = chatAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.image:

                if (item.getMsgType() == MessageType.TYPE_LOCATION.ordinal()) {
                    if (item.getMsgbody().contains("#geo$")) {
                        String[] locations = item.getMsgbody().split("\\#geo\\$");

                        if (locations.length >= 2) {
                            double lat = Double.valueOf(locations[0]);
                            double lon = Double.valueOf(locations[1]);
                            Intent intent = new Intent(this, GeoFenceActivity.class);
                            intent.putExtra("isShowLocation", true);
                            intent.putExtra("latitude", lat);
                            intent.putExtra("longitude", lon);
                            startActivity(intent);
                        }

                    }

                } else {
                    onClickImage(position);
                }
                break;
            case R.id.content:

                try {
                    if (item.getMsgType() == MessageType.TYPE_XT_XINGCHENG.ordinal())//系统信息,形成包括心情等
                    {
                        int id = item.getExtJSONObject().getInt("id");
                        getDynamicInfo(id);
                    } else if (item.getMsgType() == MessageType.TYPE_XT_CAJIAN.ordinal()) {
                        checkCajian();
                    } else if (item.getMsgType() == MessageType.TYPE_XT_LINGDI.ordinal()) {
                        startActivity(new Intent(this, MyRegionRecordActivity.class).putExtra("visit", true));
                    } else if (item.getMsgType() == MessageType.TYPE_TEXT_CHAJIAN.ordinal()) {
                        requestCajianDetail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.status:
                resendMessageDialog(position);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the encounter screen and closes the chat.
     */
    private void checkCajian() {
        Intent intent = new Intent(this, CajianActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the dynamic by id, as type "0" for this user, and opens DynamicDetailActivity with its
     * dynamicType set to "6". Codes 9999 and 9998 show server-failure and not-found toasts; other
     * codes do nothing.
     */
    private void getDynamicInfo(int id) {
        LogUtil.timeStart();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dynamicId", "" + id);
        params.addBodyParameter("type", "0");
        params.addBodyParameter("userId", userId);
        String url = "http://service.chatapp.example:5006/tutong/app/dynamic/queryDynamicById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), ChatActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                LogUtil.timeEnd("动态详情请求", false);
                HttpResp<DynamicInfoDB> resp = JSON.parseObject(responseInfo.result, new TypeReference<HttpResp<DynamicInfoDB>>() {
                });
                if (resp != null) {
                    if (resp.getResultCode() == 10000) {
                        Intent intent = new Intent(ChatActivity.this, DynamicDetailActivity.class);
                        DynamicInfoDB result = resp.getResult();
                        result.setDynamicType("6");
                        intent.putExtra("dynamic", result);
                        startActivity(intent);
                    } else if (9999 == resp.getResultCode()) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), ChatActivity.this);
                    } else if (9998 == resp.getResultCode()) {
                        Utils.getInstance().showTextToast("该动态不存在!", ChatActivity.this);
                    }
                }
            }
        });

    }

    /**
     * Confirmation dialog; confirming resends the message at the same position and closes the
     * dialog.
     */
    private void resendMessageDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.customdialog, null);
        TextView content = (TextView) view.findViewById(R.id.message);
        content.setText("重新发送此信息？");
        Button cancel = (Button) view.findViewById(R.id.cancel_btn);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                doResendMessage(position);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void doResendMessage(int position) {
        ChatDb item = messages.get(position);
        item.setMsgStatus(1);//sending
        chatAdapter.notifyDataSetChanged();
        if (item.getMsgType() == MessageType.TYPE_IMAGE.ordinal() || item.getMsgType() == MessageType.TYPE_VOICE.ordinal()) {
            item.isUpload = true;
            item.imgProgress = 0;
            uploadFile(new File(item.getMsgbody().replace("file://", "")), position, item);
        } else {
            new SendAsyncTask(item).execute(item.getMsgbody());
        }
    }

    /**
     * Collects every image message in list order as a full address: "<image>" markers at either
     * end are stripped, and bodies not starting with "http" get the media image base prefixed.
     * With more than one image the pager opens at the tapped image's index in that list; with one,
     * the single stretch viewer opens.
     */
    private void onClickImage(int position) {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < messages.size(); i++) {
            ChatDb item = messages.get(i);
            if (item.getMsgType() == MessageType.TYPE_IMAGE.ordinal()) {
                String msgbody = item.getMsgbody().replaceAll("^<image>|<image>$", "");
                if (!msgbody.startsWith("http")) {
                    msgbody = "http://media.chatapp.example:5010/img/" + msgbody;
                }
                paths.add(msgbody);
            }
        }
        String clickImageUrl = chatAdapter.getItem(position).getMsgbody().replaceAll("^<image>|<image>$", "");
        if (!clickImageUrl.startsWith("http")) {
            clickImageUrl = "http://media.chatapp.example:5010/img/" + clickImageUrl;
        }
        if (paths != null && paths.size() > 1) {
            int pos = paths.indexOf(clickImageUrl);
            String[] images = new String[paths.size()];
            paths.toArray(images);
            if (images != null && images.length > 0) {
                Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                // 传递需要显示的图片对应的URL地址
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", pos);
                intent.putExtra("image_tags", "");
                intent.putExtra("sendState", 0);
                intent.putExtra("systemAccount", "");
                startActivity(intent);
            }
        } else {
            Intent intents = new Intent(this, StretchImageActivity.class);
            intents.putExtra("imgUrl", clickImageUrl);
            String imgType = "chat";
            intents.putExtra("imgType", imgType);
            startActivity(intents);
        }
    }

    @Override
    public boolean shouldDispathEvent() {
        return false;
    }


    /**
     * While the mic overlay's icon tag holds icon_clock, every touch is swallowed;
     * showToastMessage sets the tag and WHAT_HIDE_MICCONTAINER resets it to 0.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int res = (int) icon.getTag();
        if (res == R.drawable.icon_clock)
            return true;
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The row's adapter position comes from the view tag tag_item_msg_position and is stored as
     * the menu group id so onContextItemSelected can find the message again. Copy is offered only
     * for normal text, save only for images, delete always.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Integer position = (Integer) v.getTag(R.id.tag_item_msg_position);
        ChatDb item = chatAdapter.getItem(position);
        int type = item.getMsgType();
        menu.clear();
        if (type == MessageType.TYPE_TEXT_NORMAL.ordinal()) {
            menu.add(position, 1, 0, "拷贝");
        } else if (type == MessageType.TYPE_IMAGE.ordinal()) {
            menu.add(position, 2, 0, "保存图片");
        }
        menu.add(position, 3, 0, "删除");

    }

    /**
     * Item 1 copies the body as plain text, 2 downloads the image into the public Pictures folder
     * and asks the media scanner to index it, 3 deletes the row. Example: a body of "a/b/c123" is
     * saved as "c123.jpg". Returning true marks every selection as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ChatDb msg = chatAdapter.getItem(item.getGroupId());
        switch (item.getItemId()) {
            case 1:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text", msg.getMsgbody()));
                break;
            case 2: {
                String imgUrl = msg.getMsgbody();
                if (!imgUrl.startsWith("http")) {
                    imgUrl = "http://media.chatapp.example:5010/img/" + msg.getMsgbody();
                }
                final File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath(), msg.getMsgbody().substring(msg.getMsgbody().lastIndexOf(File.separator) + 1) + ".jpg");
                try {
                    HttpUtils http = new HttpUtils();
                    http.download(imgUrl, file.getAbsolutePath(), true, false, new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            Toast.makeText(ChatActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                            // 通知媒体库扫描,在图库里就会看到保存的图片
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            LogUtil.d(e.toString() + s);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 3: {
                onDeleteMessage(item.getGroupId());
            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * The database row is deleted first, and the message is dropped from the list only when
     * LitePal reports rows deleted; voice messages also lose their local clip when msgbody still
     * names an existing file.
     */
    private void onDeleteMessage(final int position) {
        final ChatDb aMsg = messages.get(position);
        int res = aMsg.delete();
        if (res > 0) {
            if (aMsg.getMsgType() == MessageType.TYPE_VOICE.ordinal()) {
                File voice = new File(aMsg.getMsgbody());
                if (voice.exists()) {
                    voice.delete();
                }
            }
            messages.remove(position);
            chatAdapter.notifyDataSetChanged();
        } else {
            Utils.getInstance().showTextToast("删除失败", this);
        }
    }

    /**
     * Marks the message sent in the database and in the list entry with the same id, which can be
     * a different object after a reload. The refresh goes through chatHandler so the adapter is
     * touched on the main looper, whichever thread calls this.
     */
    private void onSendMsgSucc(ChatDb msg) {
        LogUtil.e("LY", "消息发送成功");
        msg.setMsgStatus(0);//success
        msg.saveOrUpdate();

        for (int i = 0; i < messages.size(); i++) {//刷新发送状态
            if (messages.get(i).getId() == msg.getId()) {
                messages.get(i).setMsgStatus(0);//success
                break;
            }
        }
        chatHandler.sendEmptyMessage(WHAT_REFRESH);

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Acts only while a voice clip is playing. A proximity reading of 0 (object close) mutes the
     * speex decoder and calls turnOnOffScreen(false); any other reading sets the decoder volume to
     * 3 and calls turnOnOffScreen(true).
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (AudioTrack.PLAYSTATE_PLAYING == chatAdapter.getPlayer().getPlayState()) {
            float[] values = event.values;
            if (values == null) {
                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (values[0] == 0.0) {//贴近手机
                    turnOnOffScreen(false);
                    chatAdapter.getPlayer()
                            .getSpeexdec()
                            .setVolume(0);
                } else {//远离手机
                    chatAdapter.getPlayer()
                            .getSpeexdec()
                            .setVolume(3);
                    turnOnOffScreen(true);
                }
            }
        }
    }

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * When the lock is not held, false acquires the proximity lock and true only turns off its
     * reference counting; onPause releases it.
     */
    private void turnOnOffScreen(boolean on) {
        if (!wakeLock.isHeld()) {
            if (on) {
                wakeLock.setReferenceCounted(false);
            } else {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Handles three actions: messages for this friend are appended and scrolled into view, with
     * tips added first for non-followed accounts other than "29110"; "action_remark" recomputes
     * the title; the tip action recomputes the back label's unread count.
     */
    class GetMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                switch (intent.getAction()) {
                    case getMsgAction:
                        ChatDb chat = (ChatDb) intent.getSerializableExtra("data");
                        if (friendjid.equals(chat.getUserAccount())) {
                            if (!SameWayApplication.staticUserFollowMap.containsKey(friendjid) && !"29110".equals(friendjid)) {
                                addSystemTip(userId, friendjid, chat.getFromName(), chat);
                            }
                            messages.add(chat);
                            chatAdapter.notifyDataSetChanged();
                            listView.setSelection(chatAdapter.getCount() - 1);

                        }
                        break;
                    case "action_remark":
                        if (!TextUtils.isEmpty(friendjid)) {
                            String remarkName = CommonUtils.handlRemark(friendjid);
                            if (!TextUtils.isEmpty(remarkName)) {
                                setTitleText(remarkName);
                            } else {
                                setTitleText(friendname);
                            }
                        } else {
                            setTitleText(friendname);
                        }
                        break;
                    case "com.lanvotia.sameway.MAINACTIVITYA_TIP_ACTION":
                        if (backText != null) {
                            //聊天入口不同，返回处理亦不同
                            if (!getIntent().getBooleanExtra("conversation", false)) {
                                backText.setText("返回");
                            } else {
                                // Example: 8 unread for this friend with 3 counted in the stranger
                                // conversation gives 5; with a stranger count of 10 the label
                                // shows no count. The subtraction only applies when covType is not
                                // "0".
                                int unread = MsgUtil.getUnReadNumForFriendOther(friendjid);
                                if (!"0".equals(covType)) {
                                    int num = MsgUtil.getUnReadNumStrangerCov(friendjid);
                                    if (unread > num) {
                                        unread -= num;
                                    } else {
                                        unread = 0;
                                    }
                                }
                                backText.setText(unread == 0 ? "消息" :
                                        (unread > 99 ? "消息(99+)" :
                                                String.format(Locale.getDefault(), "消息(%d)", unread)));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Request code for the location picker started by sendGeoInfo.
     */
    protected final int REQUEST_CODE_CHAT = 2001;

    /**
     * Sends the trimmed input with the same 2000-character and empty checks as sendMessage, clears
     * the box, appends the row as sending and starts SendAsyncTask. It does no sticker or "<past>"
     * detection and sets no message type.
     */
    class SendOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String content = send_text.getText().toString().trim();
            myName = UserConfig.getInstance(ChatActivity.this).getNickName();
            myImg = UserConfig.getInstance(ChatActivity.this).getUserPhotoUrl();

            LogUtil.i("chenyl", "send content = " + content);
            if (content.length() > 2000) {
                Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
            } else if (content.length() > 0) {

                ChatDb chat = new ChatDb();
                chat.setMyAccount(userId);
                chat.setMsgbody(content);
                chat.setUserAccount(friendjid);
                chat.setMsgtime(System.currentTimeMillis());
                chat.setLocalMsgtime(System.currentTimeMillis());
                chat.setMsgseq(SameWayApplication.getMessageSequence());
                chat.setTypedir(MessageDirection.Right.value());
                chat.setFromImg(myImg);
                chat.setUuid(UUID.randomUUID().toString());
                chat.setFromName(myName);
                chat.setMsgStatus(1);
                messages.add(chat);
                send_text.setText("");//清空
                chatAdapter.notifyDataSetChanged();
                listView.setSelection(chatAdapter.getCount() - 1);
                SendAsyncTask sendAsyncTask = new SendAsyncTask(chat);
                sendAsyncTask.execute(content);
            } else {
                Utils.getInstance().showTextToast("发送信息为空", getApplicationContext());
            }
        }

    }

    /**
     * Send pipeline for one ChatDb. The constructor runs on the calling thread and saves the row,
     * attaching the location ext the first time this user messages an account. doInBackground
     * updates the conversation list and sends through IMManager; onPostExecute marks success or
     * hands the message to IMResendManager.
     */
    public class SendAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private ChatDb msg;

        public SendAsyncTask(ChatDb chatdb) {
            this.msg = chatdb;

            UserConfig conf = UserConfig.getInstance();
            SendMyLocPref pref = SendMyLocPref.getInstance(conf.getUserId(), ChatActivity.this);
            // SendMyLocPref records which accounts already received the location ext. Example: the
            // first message to an account gets {"type":"8","location":current
            // city,"destination":target area}, which the receiving side turns into tips in
            // addSystemTip; later messages skip it.
            if (!pref.getIsSend(chatdb.getUserAccount())) {
                JSONObject ext = chatdb.getExtJSONObject();
                try {
                    ext.put("type", "8");
                    ext.put("location", SameWayApplication.currentCity);
                    ext.put("destination", conf.getTargetArea());
                    msg.setExtJSON(ext.toString());
                    pref.setIsSend(chatdb.getUserAccount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msg.saveOrUpdate();
        }


        @Override
        protected Boolean doInBackground(String... params) {
            //更新会话列表中的最近一条聊天记录,再发送消息
            ConversationDb c1 = new ConversationDb();
            // The conversation summary is written before sending so the list shows the message
            // even if sending fails: media and stickers become bracket labels, text is kept as is,
            // and the time comes from msgtime.
            c1.setUserId(msg.getMyAccount());
            c1.setFriendId(friendjid);
            String covContent = msg.getMsgbody();
            if (msg.getMsgType() == MessageType.TYPE_IMAGE.ordinal()) {
                covContent = "[图片]";
            } else if (msg.getMsgType() == MessageType.TYPE_VOICE.ordinal()) {
                covContent = "[语音]";
            } else if (msg.getMsgType() == MessageType.TYPE_LOCATION.ordinal()) {
                covContent = "[位置]";
            } else if (msg.getMsgType() == MessageType.TYPE_FACE_DYNAMIC.ordinal()
                    || msg.getMsgType() == MessageType.TYPE_FACE_STATIC.ordinal()) {
                covContent = "[表情]";
            }
            c1.setCovContent(covContent);
            c1.setCovTime(DataUtil.sdf.format(new Date(msg.getMsgtime())));
            c1.setUnreadCount(0);
            c1.setCovType("0");
            if ("1".equals(msg.getUserAccount())) {
                c1.setCovType("10");
            }
            c1.setUserName(friendname);
            c1.setCovPhoto(friendImg);
            c1.setMedal(medal);
            c1.saveOrUpdateCov(c1);// 保存到数据库
            // If a normal (covType "0") conversation exists for this pair, stranger conversation
            // rows for the friend are deleted and the stranger aggregate recalculated, so the
            // friend drops out of the stranger list.
            List<ConversationDb> listcov = DataSupport.where("covType = ? and userId = ? and friendId = ?", "0", c1.getUserId(), c1.getFriendId()).find(ConversationDb.class);
            if (listcov.size() > 0) {
                DataSupport.deleteAll(StrangerCovDB.class, "userId = ? and friendId = ?", userId,
                        c1.getFriendId());
                sendBroadcast(new Intent("com.lanvotia.sameway.model.STRANGERCOVDB"));
                updateStrangerCov(c1.getUserId(), c1.getFriendId());
            }

            // The false flag marks a first attempt; the queued resend task passes true.
            return IMManager.getInstance(getApplicationContext()).sendMessage(msg, false);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // On failure the row stays in sending state and a resend task is queued: a successful
            // retry runs onSendMsgSucc, while onSignal marks the row failed (-1) and refreshes the
            // list. With network available, SocketService is stopped and started again.
            if (!success) {
                msg.setMsgStatus(1);//sending
                msg.saveOrUpdate();

                IMResendManager.resend(new IMResendManager.ResendTask() {
                    @Override
                    public boolean handle() {
                        boolean result = IMManager.getInstance(getApplicationContext()).sendMessage(msg, true);

                        if (result)//重试成功才修改消息状态值
                            onSendMsgSucc(msg);

                        LogUtil.i("chenyl", "resend program return status = " + result);
                        return result;
                    }

                    @Override
                    public void onSignal() {
                        msg.setMsgStatus(-1);//fail
                        msg.saveOrUpdate();
                        chatHandler.sendEmptyMessage(WHAT_REFRESH);
                    }
                });

                if (Utils.getInstance().isNetworkAvailable(ChatActivity.this)) {

                    Intent service = new Intent(ChatActivity.this, SocketService.class);
                    stopService(service);
                    startService(service);
                }
            } else {
                onSendMsgSucc(msg);
            }
        }

    }

    /**
     * The title's back text acts like the back key, including closing an open bottom panel first.
     */
    class ReturnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            onBackPressed();
        }
    }

    /**
     * Stops voice playback whenever the phone state changes; registered in onResume and
     * unregistered in onPause.
     */
    class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent data) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(data.getAction())) {
                chatAdapter.stopPlay();
            }
        }
    }


    /**
     * Copies the body of the message at longClickPosition to the clipboard and closes the dialog.
     */
    @Override
    public void leftOnclick() {
        ChatDb db = messages.get(longClickPosition);
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(db.getMsgbody());
        myDialog.dismiss();
    }

    /**
     * Removes by object rather than by index, so the list entry found above is the one dropped.
     */
    @Override
    public void rightOnclick() {
        ChatDb db = messages.get(longClickPosition);
        db.delete();
        messages.remove(db);
        chatAdapter.notifyDataSetChanged();
        myDialog.dismiss();
    }

    //设置表情下标的颜色
    private void setTabsValue() {
        // Converts 14, 1 and 2 dp to pixels for divider padding, underline height and indicator
        // height.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        face_tabs.setShouldExpand(false);//设置tab是否占满
        face_tabs.setDividerColorResource(R.color.actionbarline);// 设置分割线的颜色;
        face_tabs.setDividerPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));//分割线的上下的留空;
        face_tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));//设置tab下方线的高度
        face_tabs.setUnderlineColorResource(R.color.actionbarline);// 设置tab下方线的颜色;
        face_tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));// 设置indicator的高度
    }


    /**
     * Registers the proximity sensor and a fresh phone receiver each time, matching onPause. If
     * onStop marked the app inactive, login is rechecked. For most friends the chat settings are
     * fetched again when online. A "topicContent" extra is sent once and then removed so later
     * resumes don't resend it. currentSel ends at the newest index for scrollTop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!SameWayApplication.isActive) {
            SameWayApplication.isActive = true;
            systemCheckLogin();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneReceiver = new PhoneReceiver();
        registerReceiver(phoneReceiver, filter);
        if (!("1".equals(friendjid) || "29110".equals(friendjid)) && Utils.getInstance().isNetworkAvailable(this)) {
            initUserInfo();
        }
        try {
            if (getIntent().hasExtra("autoSendMessage") || getIntent().hasExtra("sayHello")) {
                // For auto-send intents the list is cleared so updateChatData reloads the first
                // page, including the row SendAsyncTask's constructor just saved, and keeps its
                // sending status.
                messages.clear();
            }
            updateChatData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent().hasExtra("topicContent")) {
            topicContent = getIntent().getStringExtra("topicContent");
            if (!TextUtils.isEmpty(topicContent)) {
                updateChatData();
                sendMessage(topicContent);
                getIntent().removeExtra("topicContent");

            }

        }
        currentSel = messages.size() - 1;
    }

    /**
     * Three cases. If ChatAdapter.IS_RETURN_TYPE_IMAGE is set, the flag is cleared and nothing
     * reloads. With an empty list, the newest rowCount rows for this pair are read by descending
     * id and reversed to oldest first, and a trailing draft row is restored into the input.
     * Otherwise every row from the current first id onward is reloaded, keeping older pages and
     * adding new rows.
     */
    private void updateChatData() {
        if (ChatAdapter.IS_RETURN_TYPE_IMAGE) {
            ChatAdapter.IS_RETURN_TYPE_IMAGE = false;
        } else if (messages.size() <= 0) {

            List<ChatDb> listChat = DataSupport.where("userAccount= ? and myAccount = ? and fromImg <> -9999 order by id desc limit ? ", friendjid, userId, "" + rowCount)
                    .find(ChatDb.class);

            Collections.reverse(listChat);//反序

            if (!(getIntent().hasExtra("autoSendMessage") || getIntent().hasExtra("sayHello"))) {
                // Leftover sending rows are shown as failed in memory only; the database keeps
                // status 1.
                for (ChatDb item : listChat) {//发送中的状态置为失败
                    if (item.getMsgStatus() == 1)
                        item.setMsgStatus(-1);
                }
            }

            if (listChat.size() > 0) {
                messages.clear();
                messages.addAll(listChat);
                LogUtil.d(messages.toString());
                if (!messages.isEmpty()) {
                    ChatDb tmp = messages.get(messages.size() - 1);
                    // A trailing draft row is taken out of the list and the database, its text
                    // goes back into send_text, and the conversation summary is reset to the new
                    // last message.
                    if (tmp != null && tmp.getMsgbody().startsWith("[draft]"))//草稿箱
                    {
                        messages.remove(messages.size() - 1);
                        send_text.setText(tmp.getMsgbody().replace("[draft]", ""));
                        tmp.delete();
                        if (!messages.isEmpty()) {
                            removeDraftFromConv(messages.get(messages.size() - 1));
                        }
                    }
                }

                chatAdapter.notifyDataSetChanged();
                listView.setSelection(chatAdapter.getCount() - 1);
            }
        } else if (messages != null || messages.size() > 0) {
            int id = messages.get(0).getId();
            List<ChatDb> listChat = DataSupport.where("userAccount= ? and myAccount = ? and id>= ? and fromImg <> -9999  order by id desc  ", friendjid, userId, "" + id).find(ChatDb.class);
            Collections.reverse(listChat);
            messages.clear();
            messages.addAll(listChat);
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(chatAdapter.getCount() - 1);
        }
    }


    //刷新消息列表
    public void refreshMessageResendStatus() {
        // Entry point for other code to request a list refresh on the main looper.
        if (chatHandler != null) {
            chatHandler.sendEmptyMessage(WHAT_REFRESH);
        }
    }

    /**
     * Case 0 loads the previous page: up to rowCount rows with ids below the current first,
     * reversed and prepended. The playing position moves by the number added (playing at 3 with 10
     * inserted becomes 13). An empty page hides the header. The scroll listener removed by
     * loadPrePageData is put back.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what == 0) {//加载上一页消息
            System.out.println("开始加载数据呢");

            String id = "" + messages.get(0).getId();

            List<ChatDb> listChat = DataSupport.where("userAccount= ? and myAccount = ? and  id < ?  and fromImg <> -9999 order by id desc limit ? ",
                    friendjid, userId, id, "" + rowCount).find(ChatDb.class);


            for (ChatDb item : listChat) {//发送中的状态置为失败
                if (item.getMsgStatus() == 1)
                    item.setMsgStatus(-1);
            }

            if (listChat.size() > 0) {
                Collections.reverse(listChat);
                // Transcript mode is turned off so inserting the older rows does not pull the list
                // to the bottom.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                messages.addAll(0, listChat);
                chatAdapter.setCurrentPlayingPos(chatAdapter.getCurrentPlayingPos() + listChat.size());
                chatAdapter.notifyDataSetChanged();
                // The index counts the header and the inserted rows, so the previously visible
                // messages stay on screen instead of the list jumping to the top.
                listView.setSelectionFromTop(listChat.size() + 2, mLoadLayout.getHeight());
            } else {
                mLoadLayout.setVisibility(View.INVISIBLE);
            }
            listView.setOnScrollListener(this);
            isFirstRow = false;

        } else if (what == WHAT_REFRESH) {//刷新消息
            chatAdapter.notifyDataSetChanged();
            listView.setSelection(chatAdapter.getCount() - 1);//滚动到列表最后
        } else if (what == WHAT_HIDE_MICCONTAINER) {
            if (recordButton.getCurrentState() == 1) {
                micContainer.setVisibility(View.GONE);
                icon.setTag(0);
            }

        } else if (what == WHAT_UPLOAD_FILE_COMPLETE) {//上传文件成功
            // The map carries "position" as a decimal string and the raw server reply under "obj".
            Map<String, String> obj = (Map<String, String>) msg.obj;
            onSendFileSucc(Integer.parseInt(obj.get("position")), obj.get("obj"));
        } else if (what == WHAT_ON_VOLUME_CHANGED) {
            if (isRecording) {
                recordDialog.displayRecording((double) msg.obj);
            }
        } else if (what == WHAT_RECORD_LIMIT) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("请在设置中允许途同使用你的录音功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        return false;
    }


    /**
     * Header holding the spinner; built in initView and added to listView in initData.
     */
    private LinearLayout mLoadLayout;
    /**
     * Spinner size, fixed at 60 by 60 pixels.
     */
    private final ViewGroup.LayoutParams mProgressBarLayoutParams = new LinearLayout.LayoutParams(60, 60);

    /**
     * Older rows are loaded only once scrolling stops with the first row flagged, not during a
     * fling.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isFirstRow) {
            mLoadLayout.setVisibility(View.VISIBLE);
            loadPrePageData();
        }
    }

    /**
     * Removes the scroll listener until handleMessage puts it back, so the idle state cannot queue
     * a second page load meanwhile.
     */
    private void loadPrePageData() {
        listView.setOnScrollListener(null);
        chatHandler.obtainMessage(0).sendToTarget();
    }

    /**
     * Second main-thread handler with the same callback; paging and refresh messages go through
     * it.
     */
    private Handler chatHandler = new Handler(this);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // getCount includes the header row, so with rowCount 10 the flag is set once nine messages
        // plus the header are in the list and the top is visible.
        if (listView.getCount() >= rowCount
                && listView.getFirstVisiblePosition() == 0) {
            isFirstRow = true;
        }
    }

    /**
     * Page size for both the initial load and each older page.
     */
    private int rowCount = 10;


    /**
     * When the whole app has gone to the background, the active flag is cleared so the next
     * onResume runs the login check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (Utils.isBackground(getApplicationContext())) {
            SameWayApplication.isActive = false;
        }
    }

    protected int WHAT_UPLOAD_FILE_COMPLETE = 2002;


    /**
     * For resultCode "10000" with a non-empty result name, a full address is built from the voice
     * or image media base, and a voice clip's local file is renamed to "<result>.spx" in the voice
     * folder. The row is updated with the bare name as msgbody and the address as fileUrl, the
     * list entry gets the address in both, and SendAsyncTask sends it.
     */
    public void onSendFileSucc(int position, String response) {
        ChatDb item = chatAdapter.getItem(position);
        int msgType = item.getMsgType();
        try {
            JSONObject json = new JSONObject(response);
            String resultCode = json.getString("resultCode");
            LogUtil.i("sameway", "resultCode=" + json);
            if ("10000".equals(resultCode)) {
                String result = json.optString("result");
                if (!TextUtils.isEmpty(result)) {
                    String base;
                    if (msgType == MessageType.TYPE_VOICE.ordinal()) {
                        base = "http://media.chatapp.example:5010/voice/";
                    } else {
                        base = "http://media.chatapp.example:5010/img/";
                    }
                    String filebody = base + result;

                    try {
                        if (msgType == MessageType.TYPE_VOICE.ordinal()) {
                            File voiceDir = new File(String.valueOf(FileAccessUtils.getVoicePath()));
                            File target = new File(voiceDir, result + ".spx");
                            // The rename happens only when the canonical target stays inside the
                            // voice folder; a result whose segments resolve elsewhere leaves the
                            // clip where it is.
                            if (isInsideFolder(voiceDir, target)) {
                                new File(item.getMsgbody()).renameTo(target);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setMsgbody(result);

                    item.setFileUrl(filebody);
                    item.update(item.getId());

                    messages.get(position).setFileUrl(filebody);
                    messages.get(position).setMsgbody(filebody);
                    LogUtil.e("LY", "开始异步发送");
                    new SendAsyncTask(item).execute();
                    return;
                }
            } else if ("9999".equals(resultCode)) {
                onUploadFailed(item);
            } else if ("350001".equals(resultCode)) {
                onUploadFailed(item);
            } else {
                onUploadFailed(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for any non-"10000" reply, an empty result, or unparsable JSON: image rows are
        // reset to failed with progress 0 so the status icon offers a resend.
        if (msgType == MessageType.TYPE_IMAGE.ordinal()) {
            item.setMsgStatus(-1);
            item.imgProgress = 0;
            item.saveOrUpdate();
            messages.set(position, item);
            chatAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Compares canonical paths with a trailing separator so a sibling sharing the prefix doesn't
     * count: with folder "/data/voice", "/data/voice/x.spx" is inside but "/data/voice2/x.spx" is
     * not. getCanonicalPath can throw IOException, which the caller's catch absorbs.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Marks the row failed in memory and in the database and refreshes the list so the resend icon
     * appears.
     */
    private void onUploadFailed(ChatDb item) {
        item.setMsgStatus(-1);
        item.saveOrUpdate();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Posts a multipart form with userId, the file and type "voice" or "chat" to the chat upload
     * endpoint. Every callback looks the message up by the captured position, so that index must
     * still point at this message when they run. A missing file is only logged; the request is
     * still sent.
     */
    private void uploadFile(final File file, final int position, final ChatDb item) {
        com.loopj.android.http.RequestParams param = new com.loopj.android.http.RequestParams();
        param.put("userId", userId);
        try {
            param.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        param.put("type", item.getMsgType() == MessageType.TYPE_VOICE.ordinal() ? "voice" : "chat");
        String url = "http://service.chatapp.example:5006/tutong/app/system/addChatImage";
        APIClient.post(url, true, param, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                ChatDb item = chatAdapter.getItem(position);
                item.setMsgStatus(-1);
                item.imgProgress = 0;
                item.saveOrUpdate();
                messages.set(position, item);
                chatAdapter.notifyDataSetChanged();

            }

            @Override
            public void onProgress(long current, long total) {
                super.onProgress(current, total);
                ChatDb item = chatAdapter.getItem(position);
                // Image progress is paced rather than measured: below 100 percent each callback
                // adds 15 to the stored value until it passes 75, then holds at 90; only a
                // reported 100 shows 100. Example: 0, 15, 30, 45, 60, 75, 90, 90, then 100.
                int progress = (int) (((float) current / (float) total) * 100);
                if (item.getMsgType() == MessageType.TYPE_IMAGE.ordinal()) {
                    if (progress < 100) {
                        if (item.imgProgress <= 75) {
                            progress = item.imgProgress + 15;
                        } else {
                            progress = 90;
                        }
                    } else {
                        progress = 100;
                    }
                    item.imgProgress = progress;
                    updateSingleRow(listView, item, chatAdapter);
                } else if (item.getMsgType() == MessageType.TYPE_IMAGE.ordinal()) {
                    item.imgProgress = 100;
                    updateSingleRow(listView, item, chatAdapter);
                }
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
                onSendFileSucc(position, new String(responseBody));
            }
        });
    }

    /**
     * Recording dialog created in initData and shared by all recording callbacks.
     */
    RecordDialogUtil recordDialog;

    /**
     * The send is moved onto the UI thread with runOnUiThread because it touches the list and
     * adapter. Duration runs from the chronometer base to this moment; clips under 1,000 ms only
     * show a too-short notice. A cancelled clip's file is deleted.
     */
    @Override
    public void onComplete() {
        if (!isCancel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long during = SystemClock.elapsedRealtime() - time.getBase();
                    if (during >= 1000) {
                        sendVoiceMessage(fileName, during, messages.size());
                    } else {
                        recordDialog.displayShortTime();
                    }
                }
            });

        } else {
            File voice = new File(fileName);
            if (voice.exists() && voice.isFile()) {
                voice.delete();
            }
        }
    }

    /**
     * Forwards the level to handler as WHAT_ON_VOLUME_CHANGED so the dialog updates on the main
     * thread, where it is ignored unless isRecording is set.
     */
    @Override
    public void onVolumeChanged(double volume) {
        Message msg = handler.obtainMessage();
        msg.obj = volume;
        msg.what = WHAT_ON_VOLUME_CHANGED;
        handler.sendMessage(msg);
        System.out.println("volume=>" + volume);
    }


    /**
     * Read from preferences in initData; when true the keyboard's action sends and emoji_send
     * appears in the sticker panel, when false the add and send buttons swap as the text empties
     * or fills.
     */
    private boolean is_enter_send = false;//是否直接发送消息
}

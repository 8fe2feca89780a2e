/*
 * Process-wide state and startup for the app: broadcast action names, shared lookup maps,
 * search-filter values and the current location live in statics here, and latitude and longitude
 * are kept in shared preferences. attachBaseContext installs MultiDex before onCreate runs.
 * onCreate then records the instance, initializes LitePal and the image loader, enables crash
 * capture and opens the database. Background work goes through one single-thread executor, so
 * tasks run one at a time in the order they were submitted.
 */
package com.lanvotia.sameway;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.lanvotia.sameway.dao.MessageCounter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.ScreenManager;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class SameWayApplication extends Application {

    /**
     * Instance flag rather than a static, so it is reached through getInstance() and its accessors
     * at the end of the class.
     */
    private boolean isUpdateDestination = false;
    public final static String ACTION_REMARK = "action_remark";  //修改备注
    public final static String INVITE_SEARCH_REFASH = "invite";         //刷新首页
    public final static String DYNAMIC_DELETE = "DYNAMIC_DELETE";    //删除动态
    public final static String DYNAMIC_BLACK = "DYNAMIC_BLACK";      //删除黑名单动态
    public final static String DYNAMIC_SHIELD = "DYNAMIC_SHIELD";    //屏蔽动态
    public final static String TRIP_DIALOG_SHOW = "TRIP_DIALOG_SHOW";    //朋友圈弹出键盘
    public final static String DEL_PARTY_GO = "DEL_PARTY_GO";        //好友删除动态，参加者退出删除去的图标
    public final static String DYNAMIC_REFRESH = "DYNAMIC_REFRESH";   //刷新商圈，拉去黑名单发生变化
    public final static String UPDATE_DYNAMIC_TABLE = "UPDATE_DYNAMIC_TABLE";   //刷新商圈:快捷参与成功后
    public final static String SENDING_DYNAMIC_ACTION = "SENDING_DYNAMIC_ACTION";   //商圈正在发送的广播
    public final static String SEND_DYNAMIC_ACTION = "SEND_DYNAMIC_ACTION";   //发送商圈动态成功
    public final static String UPDATE_DYNAMIC_ACTION = "UPDATE_DYNAMIC_ACTION";   // 商圈更新成功的广播
    public final static String SENDFAILE_DYNAMIC_ACTION = "SENDFAILE_DYNAMIC_ACTION";   //发送动态失败广播
    public final static String SEND_DYNAMIC_PERMISSION = "com.lanvotia.sameway.permission.SEND_DYNAMIC";   //只收本应用发出的动态广播
    public final static String DELETE_CHAT_INFO = "com.delete.chatinfo";  //删除会话
    public final static String LOCATION_SUCCESS = "LOCATION_SUCCESS";//定位成功
    public final static String SENDING_INTEREST_ACTION = "SENDING_INTEREST_ACTION";//正在发送日记
    /**
     * Receivers match on the string value, which here is SENDFAIL_DIARY_ACTION, not the constant's
     * own name.
     */
    public final static String SENDFAIL_INTEREST_ACTION = "SENDFAIL_DIARY_ACTION";//日记发送失败
    public final static String SENDSUCCESS_INTEREST_ACTION = "SENDSUCCESS_INTEREST_ACTION";//日记发送成功
    public final static String SENDSUCCESS_DIARY_ACTION = "SENDSUCCESS_DIARY_ACTION";// 日记更新成功的广播
    public final static String SENDSUCCESS_DYNAMIC_ACTION = "SENDSUCCESS_DYNAMIC_ACTION";//动态更新成功的广播
    public final static String REFRESH_DYNAMIC_ACTION = "REFRESH_DYNAMIC_ACTION";// 动态发送成功的广播
    public final static String TOP_REFRESH = "TOP_REFRESH";// 刷新头部数据
    public final static String NETWORK_FRAGMEN_STATE = "NETWORK_FRAGMEN_STATE";//广播网络状态

    private static SameWayApplication appContext;
    private static Bitmap interestSearchBg;

    /**
     * ConcurrentHashMap lets these maps be read and written from several threads without an
     * outside lock; it throws on null keys or values.
     */
    public static Map<String, String> staticUserRemarkMap = new ConcurrentHashMap<>();// 好友备注名称
    public static Map<String, String> staticUserFollowMap = new ConcurrentHashMap<>();// 关注
    public static Map<String, String> staticUserFriendMap = new ConcurrentHashMap<>();// 好友
    /**
     * A plain HashMap, filled only once by the static block below and read afterwards.
     */
    public static Map<String, String> id_face_map = new HashMap<>();// 表情编号(face/png/f_static_NNN.png的NNN)对应的表情文字
    static {
        // Each key of EmotionMap.textToPng gets the next three-digit number in iteration order:
        // the first key becomes "000" and the twelfth "011". Reordering that map's entries changes
        // which text each number stands for. Locale.US keeps the digits ASCII whatever the device
        // locale.
        int faceId = 0;
        for (String text : EmotionMap.textToPng.keySet()) {
            id_face_map.put(String.format(Locale.US, "%03d", faceId++), text);
        }
    }
    /**
     * With a single worker thread, a long task delays every task queued after it.
     */
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();// 后台任务
    public static String userSelectSex;    //性别筛选

    // 用户选择的认证类型
    public static String userSelectCertificationType;

    public static int IMAGE_SELECT_LIMIT = 5;

    public static final boolean isDebug = false;
    /**
     * Shared monitor object; callers synchronize on it around message sequence numbers.
     */
    public static final Object MESSAGE_LOCK = new Object();     //消息序列号锁

    private ScreenManager screenManager;

    private String chatMutilTime = "";  //群聊会话的时间

    /**
     * 日记背景图片
     */
    public static Bitmap getInterestSearchBg() {
        // Stays null until setInterestSearchBg is called.
        return interestSearchBg;
    }

    public static void setInterestSearchBg(Bitmap interestSearchBg) {
        SameWayApplication.interestSearchBg = interestSearchBg;
    }

    /**
     * 获取纬度
     */
    public static String getCurrentLatitude(Context context) {
        // Latitude is kept as a string in its own preference file "latitude" under key
        // "currentLatitude", with "" passed as the fallback when it was never saved.
        return Utils.getInstance().getSharedPreferences("latitude", "currentLatitude", "", context);
    }

    public static void setCurrentLatitude(String value, Context context) {
        Utils.getInstance().editSharedPreferences("latitude", "currentLatitude", value, context);
    }

    /**
     * 获取经度
     */
    public static String getCurrentLongitude(Context context) {
        // Longitude uses a separate file, "longitude", so the two values are written
        // independently.
        return Utils.getInstance().getSharedPreferences("longitude", "currentLongitude", "", context);
    }

    public static void setCurrentLongitude(String value, Context context) {
        Utils.getInstance().editSharedPreferences("longitude", "currentLongitude", value, context);
    }

    /**
     * 是否支付
     */
    public static int invite_search_pay = 0;

    /**
     * 是否有图片
     */
    public static int invite_search_hasImage = 2;

    /**
     * 活动结束状态
     */
    public static int invite_search_isTimeOut = 2;

    /**
     * 城市名字
     */
    public static String invite_search_cityName = "";

    /**
     * 性别
     */
    public static String invite_search_sex = "N";

    /**
     * 当前城市
     */
    public static String currentCity = "";              // 当前城市名字
    public static String currentCityPostCode = "";     // 当前城市邮编
    public static String province = "";                 // 当前省份
    public static String area = "";                     // 当前县标
    public static String currentAddress = "";           // 当前地址
    public static String currentCountry = "";           // 当前所在国家
    /**
     * Created once when the class loads, before onCreate, with the descriptor "com.umeng.share".
     */
    public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    public static double currentAltitude = 0;           // 海拔
    public static boolean isActive=true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance() and getContext() already return this object for anything
        // called later in onCreate.
        appContext = this;
        // LitePal must be initialized before Connector.getDatabase() at the end of onCreate.
        LitePalApplication.initialize(this);
        screenManager = ScreenManager.getScreenManager();
        initImageLoader(this);
        // 设置程序异常处理
        MobclickAgent.setCatchUncaughtExceptions(true);

        // 立即读取数据库
        Connector.getDatabase();

    }

    /**
     * 配置ImageLoder
     */
    public static void initImageLoader(Context context) {
        // The user id becomes part of the cache path, so each user gets a separate image cache; a
        // null id is concatenated as the text "null".
        String userId = UserConfig.getInstance().getUserId();
        String imagePath = "";
        // Cache goes on external storage only when it is mounted, otherwise into the internal
        // cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imagePath = context.getExternalCacheDir().getAbsolutePath() + "/imageloader/" + userId;
        } else {
            imagePath = context.getCacheDir().getAbsolutePath() + "/imageloader/" + userId;
        }
        File cacheDir = new File(imagePath);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Priority 3 is below Thread.NORM_PRIORITY (5), so image loading yields to normal-priority
        // threads.
        config.threadPriority(3); // 设置线程的优先级
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCache(new UnlimitedDiskCache(cacheDir));// 自定义缓存路径
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb sd卡(本地)缓存的最大值
        // LIFO serves the newest request first: while scrolling a list, the rows just shown load
        // before the ones already scrolled past.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);// 设置图片下载和显示的工作队列排序

        // Must run before any ImageLoader display call, which needs a configured instance.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 程序终止的时候执行
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // 程序终止的时候停止定位
        LocationUtil.getInstance(this).destroy();
        LogUtil.i("LY", "MainActivity销毁定位");
    }

    /**
     * 在后台线程执行
     */
    public static void runInBackground(Runnable runnable) {
        // Queues the runnable and returns at once; it runs on the single background thread.
        backgroundExecutor.execute(runnable);
    }

    public static SameWayApplication getInstance() {
        // Returns null if called before onCreate has run.
        return appContext;
    }

    public void setScreenManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    public String getChatMutilTime() {
        return chatMutilTime;
    }

    public void setChatMutilTime(String chatMutilTime) {
        this.chatMutilTime = chatMutilTime;
    }

    public boolean isUpdateDestination() {
        return isUpdateDestination;
    }

    public void setUpdateDestination(boolean isUpdateDestination) {
        this.isUpdateDestination = isUpdateDestination;
    }

    public static int getMessageSequence() {
        // Delegates to MessageCounter, which holds the counter; MESSAGE_LOCK above is the monitor
        // for that sequence.
        return MessageCounter.readCounter();
    }

    public static SameWayApplication getContext() {
        // Same instance as getInstance(), under a second name.
        return appContext;
    }

    // 读取接收消息的序列号
    public static int getReceiveSequence() {
        // Receive sequence is kept apart from the send sequence read by getMessageSequence.
        return MessageCounter.getReceiveCounter();
    }

    public static void saveReceiveSequence(int value) {
        MessageCounter.saveReceiveCounter(value);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate and the static initializers it triggers run.
        MultiDex.install(this);
    }
}

/*
 * Runs a group chat room screen: on resume it loads the room's stored messages from the local
 * LitePal table and shows them through a two-sided list adapter, and it sends new text, sticker,
 * location and image messages. Every outgoing message is first appended to listChatInfo with a
 * waiting status, then SendAsyncTask saves it and hands it to IMManager; a failed send is queued
 * with IMResendManager and switched to normal through the handler once it succeeds. Images are
 * compressed on a worker thread and uploaded over HTTP with a stepped progress value, and only
 * then sent with the server address as the body. Incoming messages arrive through the
 * GET_MUTIL_MSG broadcast, and pulling the list down fetches more history. Destroying the screen
 * wipes the room's local rows and tells the server the user left.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.message.FaceController;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.plus.GeoFenceActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceTabsAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.IMResendManager;
import com.lanvotia.sameway.model.ChatCityTag;
import com.lanvotia.sameway.model.MutilChatDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.EmotionMap;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.PagerSlidingTitleIconTabStrip.PagerSlidingTabStrip;
import com.lanvotia.sameway.view.ProgressImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.MyDialog;
import com.lanvotia.sameway.view.imagestretch.StretchImageActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 多人聊天界面
 */
public class ChatMutilActivity extends BaseActivity implements FaceController,
        SwipeRefreshLayout.OnRefreshListener, MyDialog.IDialogOnclickInterface {
    /**
     * 获取广播消息
     */
    public static final String GET_MUTIL_MSG = "com.lanvotia.sameway.MutilChatActivity.GETMSG";

    /**
     * Directory that holds the compressed copies of outgoing images; sendImageMessage creates it
     * on demand before writing a new UUID-named jpg into it.
     */
    private final String imagePackage = Environment
            .getExternalStorageDirectory() + "/SameWay/ChatImage/";
    /**
     * Backing list shared by the adapter, the send paths, the broadcast receiver and reFresh.
     * reFresh inserts older messages at index 0, so code that must find a message after that point
     * looks it up by object through replaceChat rather than by a stored position.
     */
    private ArrayList<MutilChatDB> listChatInfo = new ArrayList<MutilChatDB>();

    private SameWayApplication application;

    private ListView chat_listview;
    private Button chat_send;
    private TextView backText;
    private TextView chat_add_picture, chat_add_camera, chat_add_geo;
    private EmotionEditText send_text;
    private LinearLayout chat_bottom_more;
    private ImageView image_face, image_add;
    private CustomDialog.Builder builder;

    /**
     * 表情存放集合
     */
    private LinearLayout mDotsLayout;
    /**
     * Face page layout: getPagerCount and viewPagerItem put columns * rows - 1 = 6 * 4 - 1 = 23
     * faces on each page, and the last cell of the 24-cell grid is the delete key.
     */
    private List<String> staticFacesList;
    private int columns = 6;
    private int rows = 4;
    private List<View> views = new ArrayList<View>();
    private ViewPager mViewPager;
    private LinearLayout chat_face_container, chat_add_container;
    private Button btn_chat_voice, btn_chat_keyboard;
    private Button btn_speak;
    private GifDrawable gifDrawable;
    private PagerSlidingTabStrip face_tabs;

    /**
     * 照片参数
     */
    private String localCameraPath = "";
    Dialog proDialog = null;
    Dialog dialog = null;

    private String userId;
    private String myName;
    private String myImg;

    public static String groupId;
    private String city;
    /**
     * Holds the in-flight history request started by reFresh.
     */
    private HttpHandler<String> enterChatHandler;
    private MyDialog myDialog;
    private GetMsgReceiver getMsgReceiver;
    /**
     * Set from the "topicType" extra; only the exact string "true" makes initData call
     * initTypeTag.
     */
    private String topicType;//话题分类类型

    /**
     * Matches the request code that getTypeTag uses to launch CalendarChatDialog and the case
     * 10000 handled in onActivityResult.
     */
    public final int topicTypeRequestCode = 10000;

    protected TextView titleText;

    /**
     * Writes into titleText, so initView must have run before initData calls this with the room
     * title.
     */
    @Override
    public void setTitleText(String text) {
        titleText.setText(text);
    }

    private CommonAdapter<MutilChatDB> chatAdapter;

    protected SwipeRefreshLayout chat_SwipeLayout;
    /**
     * Index read by leftOnclick to choose which message body goes to the clipboard when the
     * MyDialog left button fires.
     */
    private int longClickPosition;

    public ChatMutilActivity() {
    }

    /**
     * The order matters: initView finds the views that initData needs (titleText, chat_listview),
     * initData builds chatAdapter before initEvent registers listeners that refresh it, and
     * setTabsValue styles face_tabs last. The keyboard starts hidden so the list is visible on
     * entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_chat_mutil);
        application = (SameWayApplication) getApplication();
        initView();
        initData();
        initEvent();
        initReceiver();
        setTabsValue();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        myDialog = new MyDialog(this, R.style.MyDialogStyle);
        chat_send = (Button) findViewById(R.id.chat_send);
        send_text = (EmotionEditText) findViewById(R.id.send_text);
        btn_chat_keyboard = (Button) findViewById(R.id.btn_chat_keyboard);
        btn_speak = (Button) findViewById(R.id.btn_speak);
        btn_chat_voice = (Button) findViewById(R.id.btn_chat_voice);
        chat_listview = (ListView) findViewById(R.id.chat_listview);
        backText = (TextView) findViewById(R.id.title_back);

        image_face = (ImageView) findViewById(R.id.image_face);
        chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        face_tabs = (PagerSlidingTabStrip) findViewById(R.id.face_tabs);

        // Face pages come from FaceTabsAdapter fragments; the adapter is set on the pager before
        // the tab strip is bound to it, so the strip is given a pager that already has pages.
        FaceTabsAdapter adapter = new FaceTabsAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(adapter);
        // 绑定Indicator和ViewPager
        face_tabs.setViewPager(mViewPager);

        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

        chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);

        chat_add_container = (LinearLayout) findViewById(R.id.chat_add_container);
        image_add = (ImageView) findViewById(R.id.image_add);
        chat_add_picture = (TextView) findViewById(R.id.chat_add_picture);
        chat_add_camera = (TextView) findViewById(R.id.chat_add_camera);
        chat_add_geo = (TextView) findViewById(R.id.chat_add_geo);
        chat_SwipeLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_container);
        // Pulling the list down calls onRefresh, which runs reFresh to load more history above the
        // current messages.
        chat_SwipeLayout.setOnRefreshListener(this);
        chat_SwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        titleText = (TextView) findViewById(R.id.title_text);

        // Both dialogs are built up front; the plain dialog is sized to 480 by 640 pixels.
        proDialog = new ProgressDialog(this);
        dialog = new Dialog(this, R.style.mystyle);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(480, 640);
    }

    private void initData() {
        // Both extras come from the launching intent; if "multi_chat_title" is missing, city is
        // null and the title reads "null-聊天室". city is also the preference key in initTypeTag and
        // the input for the post code lookup.
        groupId = getIntent().getStringExtra("groupId");
        city = getIntent().getStringExtra("multi_chat_title");
        setTitleText(city + "-聊天室");
        // The current user's id, nickname and avatar stamp every outgoing message; userId also
        // decides which side a message from reFresh is drawn on.
        userId = UserConfig.getInstance(this).getUserId();
        myName = UserConfig.getInstance(this).getNickName();
        myImg = UserConfig.getInstance(this).getUserPhotoUrl();

        // Every row layout holds both a left container for other people's messages and a right
        // container for the user's own. convert shows one side and then picks image, animated
        // sticker, static sticker, location card or text within it. Rows are recycled, so each
        // branch has to set the visibility of every alternative view, or content from a previous
        // message would remain.
        chatAdapter = new CommonAdapter<MutilChatDB>(this, listChatInfo,
                R.layout.chat_lv_item) {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void convert(ViewHolder helper,
                                final MutilChatDB item, final int position) {
                ViewGroup fromContainer = helper
                        .getView(R.id.chart_from_container);
                ViewGroup toContainer = helper.getView(R.id.chart_to_container);

                final EmotionTextView fromContent = helper
                        .getView(R.id.chatfrom_content);
                fromContent.setTag("from");
                ImageView fromIcon = helper.getView(R.id.chatfrom_icon);

                ImageView toIcon = helper.getView(R.id.chatto_icon);
                final EmotionTextView toContent = helper.getView(R.id.chatto_content);
                toContent.setTag("to");
                TextView time = helper.getView(R.id.chat_time);

                final ImageView fromContentImage = helper
                        .getView(R.id.chatfrom_content_image);
                final ProgressImageView toContentImage = helper
                        .getView(R.id.chatto_content_image);
                final GifImageView toContentGif = helper
                        .getView(R.id.chatto_content_gif);
                final GifImageView fromContentGif = helper
                        .getView(R.id.chatfrom_content_gif);

                RelativeLayout leftLocation = helper.getView(R.id.left_location);
                RelativeLayout rightLocation = helper.getView(R.id.right_location);
                TextView text = helper.getView(R.id.loc_text);
                TextView text1 = helper.getView(R.id.loc_text1);

                //默认都隐藏
                leftLocation.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);

                final TextView chat_tip = helper.getView(R.id.chat_tip);
                chat_tip.setVisibility(View.GONE);

                // The first row of the list always carries the room's welcome notice; when reFresh
                // prepends history, the notice moves to the new first row.
                if (position == 0) {
                    chat_tip.setVisibility(View.VISIBLE);
                    chat_tip.setText("欢迎加入“" + city + "”群聊，请注意文明发言，发布不良\n信息将受到严肃处理，严重者将受到封号处理");
                }

                // Long-pressing a text bubble offers copy and long-pressing an image offers save,
                // through showCopyDialog with the row position. Returning false leaves the long
                // click unconsumed.
                fromContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog("noimage", position, fromContentImage);
                        return false;
                    }
                });
                fromContentImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog("image", position, fromContentImage);
                        return false;
                    }
                });
                toContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog("noimage", position, toContentImage);
                        return false;
                    }
                });
                toContentImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showCopyDialog("image", position, toContentImage);
                        return false;
                    }
                });

                // Only typeDir "right" marks a message as the user's own; any other value,
                // including null, is drawn on the left.
                if (item.getTypeDir() != null && item.getTypeDir().equals("right")) {
                    // to somebody
                    toContainer.setVisibility(View.VISIBLE);
                    fromContainer.setVisibility(View.GONE);
                    // Own messages always show the current avatar from myImg rather than the
                    // fromImage stored on the message.
                    ImgLoader.displayAvatar(toIcon, myImg);
                    toIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到自己的个人页面
                            Intent intent = new Intent(mContext, ProfileActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("friendId", userId);
                            startActivity(intent);
                        }
                    });

                    if ((item.getMsgBody()).indexOf("<image>") != item.getMsgBody()
                            .lastIndexOf("<image>")) {
                        String msg = item.getMsgBody();
                        final String postion_s = msg.substring(
                                msg.indexOf("<image>") + "<image>".length(),
                                msg.lastIndexOf("<image>"));
                        // Copies the upload progress onto the image view on every bind, so
                        // updateSingleRow's rebinds move the progress overlay.
                        toContentImage.setProgress(item.imgProgress);
                        // 如果图片地址为空 不显示错误图片
                        if (!TextUtils.isEmpty(postion_s)) {
                            // 如果不是第一次显示图片
                            if (!postion_s.equals(toContentImage.getTag())) {
                                if (!item.isUpload || postion_s.indexOf("file") == 0) {
                                    ImgLoader.display(toContentImage, postion_s);
                                    toContentImage.setTag(postion_s);
                                }
                                if (item.isUpload && postion_s.indexOf("http") == 0) {
                                    item.isUpload = false;
                                }
                            }
                            toContentImage.setVisibility(View.VISIBLE);
                            toContent.setVisibility(View.GONE);
                            toContentGif.setVisibility(View.GONE);
                            // 点击图片查看大图
                            toContentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intents = new Intent(mContext,
                                            StretchImageActivity.class);
                                    intents.putExtra("imgUrl", postion_s);
                                    intents.putExtra("imgType", "chat");
                                    IS_RETURN_TYPE_IMAGE = true;
                                    mContext.startActivity(intents);
                                }
                            });

                        }
                    } else {
                        // A non-empty result from CommonUtils.isGif is used as an asset path for
                        // an animated sticker. Bodies that exactly match one of the listed sticker
                        // codes also go to the sticker branch, where they are drawn as a static
                        // image from EmotionMap.textToPng. Everything else is shown as text or as
                        // a location card.
                        String url = CommonUtils.isGif(item.getMsgBody());
                        // 不是动态表情
                        if (TextUtils
                                .isEmpty(url)
                                && !item.getMsgBody()
                                .matches(
                                        "\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]")) {
                            toContentGif.setVisibility(View.GONE);
                            toContentGif.setBackgroundResource(R.color.transparent);
                            toContentImage.setVisibility(View.GONE);
                            toContent.setVisibility(View.VISIBLE);
                            toContent.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, 0, 0);

                            final String body = item.getMsgBody();
                            // Location bodies have the form "lat#geo$lon#geo$address", as built in
                            // onActivityResult, and splitting on the escaped "$" gives [lat, lon,
                            // address]. For example "31.2#geo$121.5#geo$Main St" shows "Main St"
                            // and taps open the map at 31.2, 121.5. A body with fewer parts throws
                            // inside the try, and the exception is only logged.
                            if (body.contains("#geo$")) {
                                final String[] data = body.split("#geo\\$");
                                try {
                                    rightLocation.setVisibility(View.VISIBLE);
                                    leftLocation.setVisibility(View.GONE);
                                    toContent.setVisibility(View.GONE);
                                    text1.setText(data[2]);
                                    rightLocation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            jumpToMap(Double.parseDouble(data[0]), Double.parseDouble(data[1]));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                toContent.setEmojText(item.getMsgBody(), 20);
                            }

                            // LinkMovementMethod makes links inside the text clickable.
                            toContent.setMovementMethod(LinkMovementMethod
                                    .getInstance());
                        } else {
                            toContentImage.setVisibility(View.GONE);
                            toContent.setVisibility(View.GONE);

                            toContentGif.setVisibility(View.VISIBLE);
                            // Animated stickers are read from the app assets into a GifDrawable.
                            // The gifDrawable field is overwritten by every row that binds one. If
                            // the asset cannot be opened, the row falls back to showing the raw
                            // body as emoji text.
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    InputStream in = getAssets().open(url);
                                    toContentGif
                                            .setBackgroundResource(R.color.transparent);

                                    gifDrawable = new GifDrawable(in);
                                    toContentGif.setImageDrawable(gifDrawable);
                                } catch (IOException e) {
                                    toContentGif.setVisibility(View.GONE);
                                    toContentGif
                                            .setBackgroundResource(R.color.transparent);
                                    toContentImage.setVisibility(View.GONE);
                                    toContent.setVisibility(View.VISIBLE);
                                    toContent
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0, 0, 0, 0);

                                    toContent.setEmojText(item.getMsgBody(), 20);
                                    toContent.setMovementMethod(LinkMovementMethod
                                            .getInstance());
                                }
                            } else {
                                // A sticker body with no gif asset is drawn from the resource that
                                // EmotionMap.textToPng maps its text to.
                                toContentGif.setImageResource(EmotionMap.textToPng
                                        .get(item.getMsgBody()));
                            }

                        }
                        // Bubble background: a bracketed body that matches the full list of
                        // sticker codes gets a transparent background so the sticker draws without
                        // a bubble. Any other text, including other bracketed emoji text, gets the
                        // right-hand bubble.
                        String body = item.getMsgBody();
                        // 表情直接不需要文本框背景色
                        if (body.startsWith("[") && body.endsWith("]")) {
                            if (body.matches("\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]|\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]")) {
                                toContent
                                        .setBackgroundResource(R.color.transparent);
                            } else {
                                toContent
                                        .setBackgroundResource(R.drawable.new_dialogue_right_bg);
                            }
                        } else {
                            toContent
                                    .setBackgroundResource(R.drawable.new_dialogue_right_bg);
                        }
                    }

                } else {
                    // to me
                    toContainer.setVisibility(View.GONE);
                    fromContainer.setVisibility(View.VISIBLE);
                    // Other people's rows use the avatar stored on the message. Tapping it opens
                    // that sender's profile, except when fromUser is "1", where the tap does
                    // nothing.
                    ImgLoader.displayAvatar(fromIcon, item.getFromImage());
                    fromIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"1".equals(item.getFromUser())) {
                                Intent intent = new Intent(mContext, ProfileActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("friendId", item.getFromUser());
                                startActivity(intent);
                            }
                        }
                    });

                    if ((item.getMsgBody()).indexOf("<image>") != item.getMsgBody()
                            .lastIndexOf("<image>")) {
                        final String msg = item.getMsgBody();
                        final String postion_s = msg.substring(
                                msg.indexOf("<image>") + "<image>".length(),
                                msg.lastIndexOf("<image>"));
                        // 如果图片地址为空 不显示错误图片
                        if (!TextUtils.isEmpty(postion_s)) {
                            // Incoming images are reloaded on every bind; unlike the outgoing
                            // branch there is no tag cache because no upload progress redraws
                            // these rows.
                            ImgLoader.display(fromContentImage, postion_s);

                            fromContentImage.setVisibility(View.VISIBLE);
                            fromContent.setVisibility(View.GONE);
                            fromContentGif.setVisibility(View.GONE);

                            // 点击图片查看大图
                            fromContentImage
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intents = new Intent(mContext,
                                                    StretchImageActivity.class);
                                            intents.putExtra("imgUrl", postion_s);
                                            intents.putExtra("imgType", "chat");
                                            IS_RETURN_TYPE_IMAGE = true;
                                            mContext.startActivity(intents);
                                        }
                                    });

                        }

                    } else {
                        // Uses the same sticker, location and text decision as the outgoing
                        // branch, but with the left-hand card and bubble.
                        String url = CommonUtils.isGif(item.getMsgBody());
                        // 不是动态表情
                        if (TextUtils
                                .isEmpty(url)
                                && !item.getMsgBody()
                                .matches(
                                        "\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]")) {
                            fromContentGif.setVisibility(View.GONE);
                            fromContentGif.setBackgroundResource(R.color.transparent);
                            fromContentImage.setVisibility(View.GONE);
                            fromContent.setVisibility(View.VISIBLE);
                            fromContent
                                    .setCompoundDrawablesWithIntrinsicBounds(0,
                                            0, 0, 0);

                            final String body = item.getMsgBody();
                            if (body.contains("#geo$")) {
                                final String[] data = body.split("#geo\\$");
                                try {
                                    leftLocation.setVisibility(View.VISIBLE);
                                    rightLocation.setVisibility(View.GONE);
                                    text.setText(data[2]);
                                    fromContent.setVisibility(View.GONE);
                                    leftLocation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            jumpToMap(Double.parseDouble(data[0]), Double.parseDouble(data[1]));
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                fromContent.setEmojText(item.getMsgBody(), 20);
                            }
                            fromContent.setMovementMethod(LinkMovementMethod
                                    .getInstance());

                        } else {
                            fromContentImage.setVisibility(View.GONE);
                            fromContent.setVisibility(View.GONE);
                            fromContentGif.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    InputStream in = getAssets().open(url);
                                    fromContentGif
                                            .setBackgroundResource(R.color.transparent);
                                    fromContentImage.setVisibility(View.GONE);
                                    fromContent.setVisibility(View.GONE);
                                    fromContentGif.setVisibility(View.VISIBLE);

                                    gifDrawable = new GifDrawable(in);
                                    fromContentGif.setImageDrawable(gifDrawable);
                                } catch (IOException e) {
                                    fromContentGif.setVisibility(View.GONE);
                                    fromContentGif
                                            .setBackgroundResource(R.color.transparent);
                                    fromContentImage.setVisibility(View.GONE);
                                    fromContent.setVisibility(View.VISIBLE);
                                    fromContent
                                            .setCompoundDrawablesWithIntrinsicBounds(
                                                    0, 0, 0, 0);
                                    fromContent.setEmojText(item.getMsgBody(), 20);
                                    fromContent.setMovementMethod(LinkMovementMethod
                                            .getInstance());
                                }
                            } else {
                                fromContentGif.setImageResource(EmotionMap.textToPng
                                        .get(item.getMsgBody()));
                            }
                        }
                        String body = item.getMsgBody();
                        // 表情直接不需要文本框背景色
                        if (body.startsWith("[") && body.endsWith("]")) {
                            if (body.matches("\\[王小花打电话\\]|\\[王小花高兴\\]|\\[王小花欢呼\\]|\\[王小花困\\]|\\[王小花伤心\\]|\\[王小花生气\\]|\\[王小花偷看\\]|\\[王小花无聊\\]|\\[王小花喜欢\\]|\\[王小花悠闲\\]|\\[王小花害怕\\]|\\[小熊嘚瑟\\]|\\[小熊坏笑\\]|\\[小熊亲亲\\]|\\[小熊伤心\\]|\\[小熊生气\\]|\\[小熊睡觉\\]|\\[小熊无视\\]|\\[小熊无语\\]|\\[大眼仔爱恋\\]|\\[大眼仔调皮\\]|\\[大眼仔高兴\\]|\\[大眼仔壕\\]|\\[大眼仔欢呼\\]|\\[大眼仔囧\\]|\\[大眼仔哭\\]|\\[大眼仔冷\\]|\\[大眼仔满天星\\]|\\[大眼仔你好\\]|\\[大眼仔怒\\]|\\[大眼仔失恋\\]|\\[大眼仔衰\\]|\\[大眼仔睡觉\\]|\\[大眼仔委屈\\]|\\[大眼仔疑惑\\]")) {
                                fromContent
                                        .setBackgroundResource(R.color.transparent);
                            } else {
                                fromContent
                                        .setBackgroundResource(R.drawable.new_dialogue_left_bg);
                            }
                        } else {
                            fromContent
                                    .setBackgroundResource(R.drawable.new_dialogue_left_bg);
                        }
                    }
                }

                // 显示状态
                ProgressBar iv = helper.getView(R.id.chatto_msg_status);
                ImageView IV = helper.getView(R.id.chatto_msg_status_error);
                switch (item.getMsgStatus()) {
                    case MSG_STATUS_ERROR:
                        iv.setVisibility(View.GONE);
                        IV.setVisibility(View.VISIBLE);
                        // The retry dialog marks the message as waiting at once so the spinner
                        // replaces the error icon. An image body that still holds a local "file"
                        // address is uploaded again, with progress reset and isUpload set. Any
                        // other body, including an image whose upload succeeded but whose send
                        // failed, goes straight back through SendAsyncTask.
                        IV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder = new CustomDialog.Builder(ChatMutilActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("重新发送？");
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    int which) {
                                                item.setMsgStatus(MSG_STATUS_WAIT);
                                                listChatInfo.set(position, item);
                                                notifyDataSetChanged();
                                                // 重新发送消息
                                                String filepath = item.getMsgBody().replace("<image>", "");
                                                if ((item.getMsgBody()).indexOf("<image>") != item.getMsgBody()
                                                        .lastIndexOf("<image>") && filepath.indexOf("file") == 0) {

                                                    item.imgProgress = 0;
                                                    item.isUpload = true;

                                                    File file = new File(filepath.replace("file://", ""));
                                                    if (!file.exists()) {
                                                        Utils.getInstance().showTextToast("当前图片不存在!", mContext);
                                                    }

                                                    updateImage(file, position, item);
                                                } else {
                                                    // 发送消息
                                                    new SendAsyncTask(position, item)
                                                            .execute();
                                                }
                                                dialog.dismiss();

                                            }
                                        });
                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setEditTextVisible(false);
                                builder.create().show();
                            }
                        });
                        break;
                    case MSG_STATUS_NORMAL:
                        iv.setVisibility(View.GONE);
                        IV.setVisibility(View.GONE);
                        break;
                    case MSG_STATUS_WAIT:
                        iv.setVisibility(View.VISIBLE);
                        IV.setVisibility(View.GONE);
                        break;
                }
                // The time label is shown only for delivered messages. It stays hidden when
                // DataUtil.compareTimeSpace reports the previous message's time as close to this
                // one, so waiting and failed messages never show a time.
                time.setText(DataUtil.formatTimeString(mContext, item.getMsgTime()));
                time.setVisibility(View.GONE);
                if (item.getMsgStatus() == MSG_STATUS_NORMAL) {
                    if (position > 0 && DataUtil.compareTimeSpace(listChatInfo.get(position - 1).getMsgTime(), item.getMsgTime())) {
                        time.setVisibility(View.GONE);
                    } else {
                        time.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // The list is still empty at this point; onResume fills it from the database and scrolls
        // to the end again.
        chat_listview.setAdapter(chatAdapter);
        chat_listview.setSelection(chatAdapter.getCount() - 1);


        // An "autoSendMessage" extra is sent as soon as the screen opens, with a marker line
        // appended on a new line after the text.
        if (getIntent().hasExtra("autoSendMessage")) {
            sendCajianMessage(getIntent().getStringExtra("autoSendMessage") + "\n#[drawable/icon_cajian_location]#");
        }

        // Only a group whose "topicType" extra is "true" may show the topic picker.
        if (getIntent().hasExtra("topicType")) {
            //该群是否有话题分类
            topicType = getIntent().getStringExtra("topicType");
            if ("true".equals(topicType)) {
                initTypeTag();
            }
        }

    }

    /**
     * Builds "[位置]" followed by the address in data[2] and covers the four prefix characters with
     * the location icon, which is aligned to the text baseline. For data {"31.2", "121.5", "Main
     * St"} the text is "[位置]Main St", and only the icon and "Main St" are visible.
     */
    protected SpannableStringBuilder getDisplayLocationTxt(String[] data) {
        Drawable locicon = getResources().getDrawable(R.drawable.location);
        locicon.setBounds(0, 0, locicon.getIntrinsicWidth(), locicon.getIntrinsicHeight());
        ImageSpan lociconspan = new ImageSpan(locicon, ImageSpan.ALIGN_BASELINE);
        SpannableStringBuilder ssb = new SpannableStringBuilder("[位置]" + data[2]);
        ssb.setSpan(lociconspan, 0, "[位置]".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void initTypeTag() {
        // Requests topic tags at most once per day for each room title. The time of the last
        // request is stored in the "sameway" preferences under the city key.
        String topicLasteTime = Utils.getInstance().getSharedPreferences("sameway", city, "", getApplicationContext());
        Date nowtime = new Date();
        //如果保存的时间不为空
        if (!TextUtils.isEmpty(topicLasteTime)) {//不为空
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            try {
                Date hisTimeData = format.parse(topicLasteTime);
                // Whole days elapsed, by integer division: a gap of 23 hours gives 0 and returns
                // without a request, and a gap of 25 hours gives 1 and requests again. A stored
                // value that does not parse as "yyyy-MM-dd HH:mm" is logged and treated like no
                // value.
                long time = (nowtime.getTime()-hisTimeData.getTime())/(1000 * 60 * 60 *24);
                if (time<1){
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // The timestamp is written as soon as the request is started, whatever the request's
        // outcome, so a failed request still counts as today's request.
        getTypeTag(CommonUtils.getPostCodeFromJson(city));
        Utils.getInstance().editSharedPreferences("sameway", city, Utils.getInstance().SimpleFormat(nowtime, 4), getApplicationContext());
    }

    private void initEvent() {
        chat_send.setOnClickListener(new SendOnClickListener());
        backText.setOnClickListener(new ReturnOnClickListener());

        // Touching the input field closes the face or add panel so the keyboard can take its
        // place; returning false lets the field handle the touch as usual.
        send_text.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chat_bottom_more.setVisibility(View.GONE);
                return false;
            }
        });

        // Face button: when the panel is closed, it opens on the face page and the keyboard is
        // hidden; when the panel shows the add page, it switches to faces; when faces already
        // show, the panel closes. The list is then refreshed and scrolled to the end, so the last
        // message stays visible above the resized panel.
        image_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat_bottom_more.getVisibility() == View.GONE) {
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
                }
                chatAdapter.notifyDataSetChanged();
                chat_listview.setSelection(chatAdapter.getCount() - 1);
            }
        });

        // Add button, the mirror of the face button: it opens the panel on the add page, switches
        // from faces to the add page, or closes the panel when the add page is already showing.
        image_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chat_bottom_more.getVisibility() == View.GONE) {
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
                chat_listview.setSelection(chatAdapter.getCount() - 1);
            }
        });

        chat_add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageFromLocal();
            }
        });

        chat_add_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageFromCamera();
            }
        });

        chat_add_geo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGeoInfo();
            }
        });

        send_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Switches the input bar to voice mode: the text field and panel are hidden, the keyboard
        // and speak buttons appear, and the soft keyboard is hidden.
        btn_chat_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_text.setVisibility(View.GONE);
                chat_bottom_more.setVisibility(View.GONE);
                btn_chat_voice.setVisibility(View.GONE);
                btn_chat_keyboard.setVisibility(View.VISIBLE);
                btn_speak.setVisibility(View.VISIBLE);
                hideSoftInputView();
            }
        });

        btn_chat_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditState(false);
            }
        });

        // Touching the message list collapses the panel and the keyboard; returning false keeps
        // list scrolling working.
        chat_listview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                            chat_bottom_more.setVisibility(View.GONE);
                        }
                        hideSoftInputView();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        //长按监听
        chat_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
    }

    /**
     * Unless the user is returning from the image viewer, reloads the room's messages for this
     * user from LitePal, ordered by msgTime ascending, replaces the whole in-memory list, and
     * scrolls to the newest message. Messages saved by SendAsyncTask appear here, including any
     * still waiting or failed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IS_RETURN_TYPE_IMAGE) {
            IS_RETURN_TYPE_IMAGE = false;
        } else {
            List<MutilChatDB> list = DataSupport.where("groupId = ? and myUser = ? ", groupId, userId).order("msgTime asc").find(MutilChatDB.class);
            listChatInfo.clear();
            listChatInfo.addAll(list);
            chatAdapter.notifyDataSetChanged();
            chat_listview.setSelection(chatAdapter.getCount() - 1);
        }
        // isActive is cleared in onStop when the app goes to the background, so coming back to
        // this screen runs systemCheckLogin once.
        if (!SameWayApplication.isActive)
        {
            SameWayApplication.isActive = true;
            systemCheckLogin();
        }
    }

    /**
     * Restores the text input. true opens the face panel and hides the keyboard; false closes the
     * panel and shows the keyboard for send_text.
     */
    private void showEditState(boolean isEmo) {
        send_text.setVisibility(View.VISIBLE);
        btn_chat_keyboard.setVisibility(View.GONE);
        btn_speak.setVisibility(View.GONE);
        send_text.requestFocus();
        if (isEmo) {
            chat_bottom_more.setVisibility(View.VISIBLE);
            chat_bottom_more.setVisibility(View.VISIBLE);
            chat_face_container.setVisibility(View.VISIBLE);
            face_tabs.setVisibility(View.VISIBLE);
            chat_add_container.setVisibility(View.GONE);
            hideSoftInputView();
        } else {
            chat_bottom_more.setVisibility(View.GONE);
            face_tabs.setVisibility(View.GONE);
            showSoftInputView(send_text);
        }
    }

    private void initReceiver() {
        // Registered here in onCreate and unregistered in onDestroy, so the receiver lives exactly
        // as long as the activity.
        getMsgReceiver = new GetMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GET_MUTIL_MSG);
        registerReceiver(getMsgReceiver, filter);
    }

    public void hideSoftInputView() {
        // Needs a focused view because the window token passed to the input method comes from it;
        // nothing happens when nothing has focus, or when the window's soft-input mode equals
        // SOFT_INPUT_STATE_HIDDEN.
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInputView(View view) {
        // Shows the keyboard only when the window's whole soft-input mode value equals
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                InputMethodManager manager = ((InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(view, 0);
            }
        }
    }

    /**
     * Adds one face grid page and one 16 by 16 pixel dot per page, then selects the first dot; at
     * least one page must exist, or getChildAt(0) returns null.
     */
    private void initViewPager() {
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16,
                    16);
            params.rightMargin = Utils.Dp2Px(6.0f);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Ceiling division by 23 faces per page: 46 faces give 2 pages, 50 faces give 50 / 23 + 1 = 3
     * pages, and an empty list gives 0.
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        // The dot's id is set to its page index.
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);

        // Takes faces from p * 23 up to the smaller of (p + 1) * 23 and the list size: with 50
        // faces, page 2 holds items 46 to 49, four faces. The delete key is then added as the last
        // cell.
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList
                .subList(
                        position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));

        subList.add("emoji_del.png");

        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // Taps on a face cell go to OnEmojiItemClickListener with send_text as the target field.
        gridview.setOnItemClickListener(new OnEmojiItemClickListener(
                send_text));
        return gridview;
    }

    @Override
    public SpannableStringBuilder getFace(String png, String val_png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String tempText = val_png;
        try {
            sb.append(tempText);
            int non_face_height = Utils.Dp2Px(70.0f) >> 1;
            Bitmap tmp = BitmapFactory
                    .decodeStream(getAssets().open(png));
            Bitmap mBitmap = ImageUtil.zoomImage(tmp, non_face_height
                    * 1, non_face_height * 1);
            tmp.recycle();
            sb.setSpan(new ImageSpan(this, mBitmap), sb.length()
                    - tempText.length(), sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    @Override
    public void delete() {
        if (send_text.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(send_text.getText());
            int iCursorStart = Selection
                    .getSelectionStart(send_text.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    String st = isDeletePng(iCursorEnd);
                    if (st != null) {
                        send_text.getText().delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        send_text.getText().delete(iCursorEnd - 1,
                                iCursorEnd);
                    }
                } else
                    send_text.getText()
                            .delete(iCursorStart, iCursorEnd);
            }
        }
    }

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
        send_text.setSelection(text.length() + iCursor);
    }

    protected String isDeletePng(int cursor) {
        String content = send_text.getText().toString()
                .substring(0, cursor);
        String s = null;
        if (!content.endsWith("]")) {
            return null;
        }

        String regex = "(\\[)[\\u4e00-\\u9fa5]+(\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            s = m.group();
        }

        return s;
    }

    public void selectImageFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * 从相机获取
     */
    public void selectImageFromCamera() {
        // 判断是否有相机权限

        if (!Utils.getInstance().hasCameraPermission(this)) {
            // Without camera permission, only the permission prompt is shown and no capture
            // starts.
            Utils.getInstance().showCameraPersimission(this);
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir = new File(Environment.getExternalStorageDirectory() + "/sdcard/SameWay/Record/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the current time in milliseconds. The path is kept in
            // localCameraPath because with EXTRA_OUTPUT the camera writes to that file, and case 1
            // of onActivityResult reads the picture from there.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            localCameraPath = file.getPath();
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A location pick returns with result code 1001 under REQUEST_CODE_CHAT. The body joins
        // latitude, longitude and address with "#geo$", for example "31.2#geo$121.5#geo$Main St";
        // missing coordinates default to 0.0. The message then follows the same path as
        // sendMessage.
        if (requestCode == REQUEST_CODE_CHAT && resultCode == 1001) {
            if (data == null) {
                return;
            }
            String content = data.getDoubleExtra("lat", 0) + "#geo$" + data.getDoubleExtra("lon", 0) + "#geo$" + data.getStringExtra("addr");
            if (content.length() > 0) {
                MutilChatDB chat = new MutilChatDB();
                chat.setMyUser(userId);
                chat.setFromUser(userId);
                chat.setMsgBody(content);
                chat.setGroupId(groupId);
                chat.setMsgTime(System.currentTimeMillis());
                chat.setLocalMsgtime(System.currentTimeMillis());
                chat.setMsgseq(1);
                chat.setTypeDir("right");
                chat.setFromImage(myImg);
                chat.setFromNick(myName);
                chat.setMsgStatus(MSG_STATUS_WAIT);
                listChatInfo.add(chat);
                chatAdapter.notifyDataSetChanged();
                chat_listview.setSelection(chatAdapter.getCount() - 1);
                // 发送消息
                new SendAsyncTask(listChatInfo.size() - 1, chat).execute();
            } else {
                Utils.getInstance().showTextToast("发送信息为空",
                        getApplicationContext());
            }
        }
        // Other results count only with RESULT_OK: 1 is the camera capture at localCameraPath, 2
        // is a gallery pick, and 10000 is the topic dialog, whose "result" string is sent as a
        // text message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 照相
                    sendImageMessage(localCameraPath);
                    break;
                case 2:// 选取本地图片
                    if (data == null)
                        break;
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // Resolves the picked item's "_data" column to a file path; a null path or
                        // the string "null" shows a toast and nothing is sent.
                        Cursor cursor = getContentResolver().query(
                                selectedImage, null, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor
                                .getColumnIndex("_data");
                        String localSelectPath = cursor.getString(columnIndex);
                        cursor.close();
                        if (localSelectPath == null
                                || localSelectPath.equals("null")) {
                            Toast.makeText(getApplicationContext(),
                                    "找不到您想要的图片", 0).show();// 提示没找到图片
                            break;
                        }
                        sendImageMessage(localSelectPath);
                    }
                    break;
                case 10000:
                    if (data != null) {
                        String resultstr = data.getStringExtra("result");
                        sendMessage(resultstr);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set just before the image viewer opens and consumed once by the next onResume, which then
     * skips its reload.
     */
    public static boolean IS_RETURN_TYPE_IMAGE = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getMsgReceiver != null) {
            unregisterReceiver(getMsgReceiver);
        }
        //清空群聊
        DataSupport.deleteAll(MutilChatDB.class, "groupId = ?", groupId);
        leaveMultiChatHistory();
        IMResendManager.signal();
    }

    public void sendCajianMessage(String content) {
        // Same flow as sendMessage, used for the autoSendMessage extra. Bodies over 2000
        // characters are refused with a toast (2000 passes, 2001 does not) and empty ones get the
        // empty-message toast.
        if (content.length() > 2000) {
            Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
        } else if (content.length() > 0) {
            MutilChatDB chat = new MutilChatDB();
            chat.setMyUser(userId);
            chat.setFromUser(userId);
            chat.setMsgBody(content);
            chat.setGroupId(groupId);
            chat.setMsgTime(System.currentTimeMillis());
            chat.setLocalMsgtime(System.currentTimeMillis());
            chat.setMsgseq(1);
            chat.setTypeDir("right");
            chat.setFromImage(myImg);
            chat.setFromNick(myName);
            chat.setMsgStatus(MSG_STATUS_WAIT);
            listChatInfo.add(chat);

            chatAdapter.notifyDataSetChanged();
            chat_listview.setSelection(chatAdapter.getCount() - 1);
            // 发送消息
            new SendAsyncTask(listChatInfo.size() - 1, chat).execute();

        } else {
            Utils.getInstance().showTextToast("发送信息为空",
                    getApplicationContext());
        }
    }

    @Override
    public void sendCustomFace(CharSequence text) {

        if (sendMessageIntercept()) {
            sendMessage(text.toString());
        }

    }

    /**
     * Status values stored on MutilChatDB and mapped to the row icons in convert: error shows
     * retry, waiting shows the spinner, normal shows neither.
     */
    public static final int MSG_STATUS_ERROR = -1;
    public static final int MSG_STATUS_NORMAL = 0;
    public static final int MSG_STATUS_WAIT = 1;

    /**
     * Builds a waiting message stamped with the user's identity and the current time, appends it,
     * and scrolls to it. It is not saved here; SendAsyncTask's constructor saves it and the task
     * delivers it using its index in listChatInfo.
     */
    public void sendMessage(String content) {
        if (content.length() > 2000) {
            Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
        } else if (content.length() > 0) {
            MutilChatDB chat = new MutilChatDB();
            chat.setMyUser(userId);
            chat.setFromUser(userId);
            chat.setMsgBody(content);
            chat.setGroupId(groupId);
            chat.setMsgTime(System.currentTimeMillis());
            chat.setLocalMsgtime(System.currentTimeMillis());
            chat.setMsgseq(1);
            chat.setTypeDir("right");
            chat.setFromImage(myImg);
            chat.setFromNick(myName);
            chat.setMsgStatus(MSG_STATUS_WAIT);
            listChatInfo.add(chat);

            chatAdapter.notifyDataSetChanged();
            chat_listview.setSelection(chatAdapter.getCount() - 1);
            // 发送消息
            new SendAsyncTask(listChatInfo.size() - 1, chat).execute();

        } else {
            Utils.getInstance().showTextToast("发送信息为空",
                    getApplicationContext());
        }
    }

    public void sendImageMessage(final String content) {
        // The length limit applies to the file path here. A worker thread shrinks the picture with
        // getSmallBitmap, rotates it by the degree PhotoUtils reads from the file, and writes it
        // at quality 50 into imagePackage under a UUID name. If decoding yields null the thread
        // returns with no message and no toast.
        if (content.length() > 2000) {
            Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
        } else if (content.length() > 0) {
            new Thread() {
                public void run() {
                    Bitmap bitmap;
                    File filePicture = new File(imagePackage);

                    if (!filePicture.isDirectory()) {
                        filePicture.mkdirs();
                    }
                    final File file = new File(imagePackage
                            + Utils.getInstance().getUUID() + ".jpg");

                    bitmap = ImageUtil.getSmallBitmap(content);
                    int degree = PhotoUtils.getBitmapDegree(content);
                    bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
                    if (bitmap != null) {
                        NativeUtil.compressBitmap(bitmap, 50, file.getPath(),
                                true, 1);
                    } else
                        return;
                    handler.post(new Runnable() {
                        public void run() {

                            MutilChatDB chat = new MutilChatDB();
                            chat.setFromUser(userId);
                            chat.setMyUser(userId);
                            String filePath = "<image>" + ImageDownloader.Scheme.FILE.wrap(file.getPath()) + "<image>";
                            chat.setMsgBody(filePath);
                            chat.setGroupId(groupId);
                            chat.setMsgTime(System.currentTimeMillis());
                            chat.setLocalMsgtime(System.currentTimeMillis());
                            chat.setMsgseq(1);
                            chat.setTypeDir("right");
                            chat.setFromImage(myImg);
                            chat.setFromNick(myName);
                            chat.imgProgress = 0;
                            chat.setMsgStatus(MSG_STATUS_WAIT);
                            chat.save();

                            listChatInfo.add(chat);
                            chatAdapter.notifyDataSetChanged();
                            chat_listview.setSelection(chatAdapter.getCount() - 1);
                            // 上传成功后会自动发送消息
                            updateImage(file, listChatInfo.size() - 1, chat);
                        }
                    });

                }
            }.start();
        } else {
            Utils.getInstance().showTextToast("发送信息为空",
                    getApplicationContext());
        }
    }


    /**
     * Request code for picking a location in GeoFenceActivity, recognised together with result
     * code 1001 in onActivityResult.
     */
    protected final int REQUEST_CODE_CHAT = 2001;

    //发送地理位置
    private void sendGeoInfo() {
        Intent intent = new Intent(this, GeoFenceActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHAT);
    }

    // 在地图上显示指定位置
    public void jumpToMap(double latitude, double lontitude) {
        // Opens GeoFenceActivity in display mode at the given point; location rows call this with
        // the coordinates parsed from their body.
        LogUtil.i("chatdev", "you have request location==>" + latitude + ":" + lontitude);
        Intent intent = new Intent(this, GeoFenceActivity.class);
        intent.putExtra("isShowLocation", true);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", lontitude);
        startActivity(intent);
    }

    /**
     * The handler is created as a field while the activity is constructed. The image thread posts
     * to it, and the resend task sends the what value 21765 that this method listens for, so list
     * refreshes run on this handler's thread rather than on the caller's.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 21765) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    };

    private void replaceChat(MutilChatDB chat) {
        // Finds the entry through indexOf, so it works after reFresh has shifted positions; an
        // entry that is no longer in the list is skipped.
        int index = listChatInfo.indexOf(chat);
        if (index >= 0) {
            listChatInfo.set(index, chat);
        }
    }

    private void updateImage(File file, final int position,
                             final MutilChatDB chatdb) {

        // Uploads the file as a multipart POST with userId and type "chat". On success the message
        // body is switched to the server image address and sent through SendAsyncTask; every other
        // outcome marks the message as failed.
        HttpUtilsSign http = new HttpUtilsSign();
        // 设置参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("file", file);
        params.addBodyParameter("type", "chat");

        String url = "http://api.chatapp.example:5006/tutong/app/system/addChatImage";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                System.out.println("isUploading=" + isUploading);
                System.out.println("current=" + current);
                if (isUploading) {
                    // The real percentage is used only to tell "not finished" from 100. Each
                    // unfinished callback adds 15 while the stored value is at most 75, else uses
                    // 90, so the bar goes 0, 15, 30, 45, 60, 75, 90 and stays at 90 until the
                    // upload completes. A callback that is not an upload one sets 100.
                    int progress = (int) (((float) current / (float) total) * 100);
                    if (progress < 100) {
                        if (chatdb.imgProgress <= 75) {
                            progress = chatdb.imgProgress + 15;
                        } else {
                            progress = 90;
                        }

                    } else {
                        progress = 100;
                    }
                    chatdb.imgProgress = progress;

                    // Rebinds only the row for this message so the progress overlay moves without
                    // refreshing the whole list.
                    updateSingleRow(chat_listview, chatdb, chatAdapter);
                } else {
                    chatdb.imgProgress = 100;
                    updateSingleRow(chat_listview, chatdb, chatAdapter);
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // 显示失败
                chatdb.setMsgStatus(MSG_STATUS_ERROR);
                chatdb.imgProgress = 0;
                chatdb.saveOrUpdate(chatdb);
                replaceChat(chatdb);
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,
                                  String responseText) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    // 成功
                    if ("10000".equals(resultCode)) {
                        String imageId = json.has("result") ? json.getString("result") : "";
                        if (!TextUtils.isEmpty(imageId)) {
                            String content = "<image>" + "http://res.chatapp.example:5007/tt/img/"
                                    + imageId + "<image>";
                            chatdb.setMsgBody(content);
                            // 发送消息
                            new SendAsyncTask(position, chatdb).execute();
                            return;
                        }
                    } else if (!"9999".equals(resultCode)) {
                        if (!"350001".equals(resultCode)) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 显示失败
                chatdb.setMsgStatus(MSG_STATUS_ERROR);
                chatdb.imgProgress = 0;
                chatdb.saveOrUpdate(chatdb);
                replaceChat(chatdb);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 离开聊天界面
     */
    private void leaveMultiChatHistory() {
        // Tells the server the user left the room, sending userId, city and the post code derived
        // from city. The response is only logged, and a failure is ignored.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        UserConfig user = UserConfig.getInstance(getApplicationContext());
        String postCode = CommonUtils.getPostCodeFromJson(city);
        params.addBodyParameter("userId", user.getUserId());
        params.addBodyParameter("city", city);
        params.addBodyParameter("postCode", postCode);
        String url = "http://api.chatapp.example:5006/tutong/app/chat/leaveChatRoom";
        LogUtil.i("multichat", "multichat request url==>" + url + "?userId=" + user.getUserId() + "&city=" + city + "&postCode=" + postCode);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String responseText) {
                        JSONObject json;
                        try {
                            json = new JSONObject(responseInfo.result);
                            LogUtil.i("multichat", "json=" + json);
                            String resultCode = json.getString("resultCode");
                            if ("10000".equals(resultCode)) {
                            } else if ("9998".equals(resultCode)) {
                            } else if ("9999".equals(resultCode)) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }


                });
    }

    private void setTabsValue() {
        // 得到窗口的大小
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        face_tabs.setShouldExpand(true);// 设置是否均分
        face_tabs.setDividerColorResource(R.color.actionbarline);// 设置分割线的颜色
        face_tabs.setDividerPadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));// 分割线离底部和顶部的距离
        face_tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));// 底部横线
        face_tabs.setUnderlineColorResource(R.color.actionbarline);
        face_tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));// 设置横线的高度
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears isActive only when the whole app has gone to the background, not when another
        // screen of the app covers this one, so onResume re-checks login only after a real return.
        if (Utils.isBackground(getApplicationContext())) {
            SameWayApplication.isActive = false;
        }
    }

    /**
     * 获取话题标签
     */
    private void getTypeTag(String postCode) {
        // Asks the server for the topic tags of the post code. A network failure closes this
        // screen. Code "10000" with at least one tag opens CalendarChatDialog with request code
        // 10000, and the string it returns is sent as a message.
        HttpUtilsSign httpUtilsSign = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("postCode", postCode);
        String url = "http://api.chatapp.example:5006/tutong/app/chattag/queryAllChatCityTagByPostCode";
        httpUtilsSign.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ChatMutilActivity.this.finish();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,
                                  String responseText) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");

                    LogUtil.i("sameway", "resultCode=" + json);

                    // 正确
                    if ("10000".equals(resultCode)) {
                        if (json.has("result")) {
                            JSONArray array = json.getJSONArray("result");
                            ArrayList<ChatCityTag> dnclist = getArrayData(array);
                            if (dnclist != null && dnclist.size() > 0) {
                                Intent i = new Intent(getApplicationContext(), CalendarChatDialog.class);
                                i.putExtra("city", city);
                                i.putExtra("data", dnclist);
                                startActivityForResult(i, 10000);
                            }
                        }
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail),
                                getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 解析json数据
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private ArrayList<ChatCityTag> getArrayData(JSONArray result)
            throws JSONException {
        // Missing keys become empty strings, and a null or empty array gives an empty list.
        ArrayList<ChatCityTag> list = new ArrayList<ChatCityTag>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);

                ChatCityTag tag = new ChatCityTag();
                tag.setId(obj.has("id") ? obj.getString("id") : "");
                tag.setTagName(obj.has("tagName") ? obj.getString("tagName") : "");
                tag.setTagIcon(obj.has("tagIcon") ? obj.getString("tagIcon") : "");
                tag.setTagSequence(obj.has("tagSequence") ? obj.getString("tagSequence") : "");
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * 加载聊天信息
     */
    private void reFresh() {
        // Requests more room messages starting from the ts cursor kept on the application object.
        // Each returned message is saved locally as delivered and placed on the right only if its
        // sender is the current user. The first item's ts becomes the cursor for the next pull.
        HttpUtilsSign http = new HttpUtilsSign();
        // 设置参数
        RequestParams params = new RequestParams();
        params.addBodyParameter("ts", application.getChatMutilTime());
        params.addBodyParameter("groupId", groupId);
        String url = "http://api.chatapp.example:5006/tutong/app/chat/queryChatRoomMessage";

        enterChatHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String responseText) {
                        JSONObject json;
                        try {
                            json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            if ("10000".equals(resultCode)) {
                                JSONArray message = json.getJSONArray("result");
                                List<MutilChatDB> list = new ArrayList<MutilChatDB>();
                                for (int i = 0; i < message.length(); i++) {
                                    MutilChatDB muc = new MutilChatDB();
                                    JSONObject jo = message.getJSONObject(i);
                                    muc.setMyUser(userId);
                                    String fromUser = jo.getString("fromUser");
                                    muc.setFromUser(fromUser);
                                    muc.setFromImage(jo.getString("fromImage"));
                                    muc.setFromNick(jo.getString("fromImage"));
                                    muc.setMsgTime(jo.getLong("ts"));
                                    muc.setLocalMsgtime(System.currentTimeMillis());
                                    muc.setMsgseq(1);
                                    muc.setMsgBody(jo.getString("content"));
                                    if (!userId.equals(fromUser)) {
                                        muc.setTypeDir("left");
                                    } else {
                                        muc.setTypeDir("right");
                                    }
                                    muc.setGroupId(groupId);
                                    muc.setMsgStatus(MSG_STATUS_NORMAL);
                                    muc.save();
                                    list.add(muc);
                                    if (i == 0) {
                                        application.setChatMutilTime(jo.getLong("ts") + "");
                                    }
                                }

                                if (list.size() > 0) {
                                    // New messages go in front of the list.
                                    // setSelectionFromTop(list.size(), 70) keeps the previously
                                    // first message in view, 70 pixels below the top, instead of
                                    // jumping to the oldest one.
                                    listChatInfo.addAll(0, list);
                                    chatAdapter.notifyDataSetChanged();
                                    chat_listview.setSelectionFromTop(list.size(), 70);
                                    chat_SwipeLayout.setRefreshing(false);
                                } else {
                                    Utils.getInstance().showTextToast("没有更多数据了",
                                            getApplicationContext());
                                    chat_SwipeLayout.setRefreshing(false);
                                }
                            } else if ("9992".equals(resultCode)) {
                                Utils.getInstance().showTextToast("获取数据失败,请重试!",
                                        getApplicationContext());
                                chat_SwipeLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.getInstance().showTextToast("获取数据失败,请重试!",
                                    getApplicationContext());
                            chat_SwipeLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        Utils.getInstance().showTextToast("获取数据失败,请重试!",
                                getApplicationContext());
                        chat_SwipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // 刷新
        reFresh();
    }

    @Override
    public void leftOnclick() {
        MutilChatDB db = listChatInfo.get(longClickPosition);
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(db.getMsgBody());
        myDialog.dismiss();
    }

    @Override
    public void rightOnclick() {

    }

    private long lastTime = 0;

    /**
     * Drops a send that comes within 333 ms of the last accepted one: with the last accepted at t
     * = 1000, a call at 1200 is refused without moving lastTime, and one at 1400 passes. lastTime
     * starts at 0, so the first call always passes.
     */
    private boolean sendMessageIntercept() {

        boolean allowed = false;
        if ((System.currentTimeMillis() - lastTime) <= 333) {
            allowed = false;
        } else {
            lastTime = System.currentTimeMillis();
            allowed = true;
        }
        return allowed;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open face or add panel; the next one leaves the
        // screen.
        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
            chat_bottom_more.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Sends one message through IMManager off the main thread. The constructor saves the record so
     * it exists in the database before sending; that is why onResume and the retry path find
     * waiting messages.
     */
    public class SendAsyncTask extends AsyncTask<String, Integer, Object> {
        private MutilChatDB curMutilChatDB;
        private int msgid = -1;

        public SendAsyncTask(int msg_position, MutilChatDB chatdb) {
            if (msg_position >= 0) {
                this.msgid = msg_position;
            }
            curMutilChatDB = chatdb;
            curMutilChatDB.saveOrUpdate(curMutilChatDB);
        }

        @Override
        protected Object doInBackground(String... params) {
            // Any params passed to execute are not read; the record given to the constructor is
            // what is sent.
            boolean sendflag = IMManager.getInstance(getApplicationContext()).sendGroupMessage(curMutilChatDB);
            // 判断返回状态
            return sendflag ? "success" : null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // On failure the row stays waiting and a task is queued with IMResendManager. Its
            // handle() tries the send again and, on success, marks the message delivered, saves it
            // and sends what 21765 to the handler to redraw; sendflag is returned to the resend
            // manager.
            if (result == null) {
                // 当前发送失败
                IMResendManager.resend(new IMResendManager.ResendTask() {
                    @Override
                    public boolean handle() {
                        boolean sendflag = IMManager
                                .getInstance(getApplicationContext())
                                .sendGroupMessage(curMutilChatDB);
                        if (sendflag) {
                            curMutilChatDB.setMsgStatus(MSG_STATUS_NORMAL);
                            curMutilChatDB.saveOrUpdate(curMutilChatDB);
                            replaceChat(curMutilChatDB);
                            handler.sendEmptyMessage(21765);
                        }
                        LogUtil.i("chatdev", "《MultiChat》resend program return status = " + sendflag);
                        return sendflag;
                    }

                    @Override
                    public void onSignal() {
                    }
                });
            } else {
                // 当前发送成功
                curMutilChatDB.setMsgStatus(MSG_STATUS_NORMAL);
                curMutilChatDB.saveOrUpdate(curMutilChatDB);
                replaceChat(curMutilChatDB);
                chatAdapter.notifyDataSetChanged();
                chat_listview.setSelection(chatAdapter.getCount() - 1);
            }

        }

    }

    /**
     * 发送信息
     */
    class SendOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Text is trimmed before the length checks, so whitespace-only input counts as empty.
            // The field is cleared only when a message is accepted, and an over-long text stays in
            // the field.
            String content = send_text.getText().toString().trim();
            if (content.length() > 2000) {
                Utils.getInstance().showTextToast("发送消息过长", getApplicationContext());
            } else if (content.length() > 0) {
                MutilChatDB chat = new MutilChatDB();
                chat.setMyUser(userId);
                chat.setFromUser(userId);
                chat.setMsgBody(content);
                chat.setGroupId(groupId);
                chat.setMsgTime(System.currentTimeMillis());
                chat.setLocalMsgtime(System.currentTimeMillis());
                chat.setMsgseq(1);
                chat.setTypeDir("right");
                chat.setFromImage(myImg);
                chat.setFromNick(myName);
                chat.setMsgStatus(MSG_STATUS_WAIT);
                listChatInfo.add(chat);
                send_text.setText("");
                chatAdapter.notifyDataSetChanged();
                chat_listview.setSelection(chatAdapter.getCount() - 1);
                // 发送消息
                new SendAsyncTask(listChatInfo.size() - 1, chat).execute(content);
            } else {
                Utils.getInstance().showTextToast("发送信息为空",
                        getApplicationContext());
            }
        }
    }

    /**
     * 返回点击事件
     */
    class ReturnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ChatMutilActivity.this.finish();
        }
    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Clears every dot and then selects the one at the page index, so exactly one dot is
            // highlighted.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(position).setSelected(true);
        }
    }

    /**
     * 群聊广播消息接收
     */
    class GetMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and only when a serialized MutilChatDB is attached as
            // "data". The message is appended and shown as delivered, without being saved here.
            if (GET_MUTIL_MSG.equals(intent.getAction())) {
                if (intent.hasExtra("data")) {
                    MutilChatDB muc = (MutilChatDB) intent
                            .getSerializableExtra("data");
                    listChatInfo.add(muc);
                    chatAdapter.notifyDataSetChanged();
                    chat_listview.setSelection(chatAdapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * 更新单条列表状态
     *
     * @param listView
     * @param chat
     */
    public void updateSingleRow(ListView listView, MutilChatDB chat,
                                BaseAdapter adapter) {
        // Re-runs the adapter's bind for a single visible row by passing getView the existing
        // child view; child indices count from the first visible position, so child i - start
        // holds list item i. A message that is off screen is skipped and picks up its progress
        // when it is next bound.
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int j = listView.getLastVisiblePosition();
            for (int i = start; i <= j; i++)
                if (chat.equals((MutilChatDB) listView
                        .getItemAtPosition(i))) {
                    View view = listView.getChildAt(i - start);
                    adapter.getView(i, view, listView);
                    break;
                }
        }
    }


    /**
     * Holds the four text views of one history item: date, location, meet-count text and distance.
     */
    static class CajianDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView mTxtDate = null;
        public TextView mTxtLocation = null;
        public TextView mTxtMeetTimes = null;
        public TextView mTxtDistance = null;


        public CajianDetailViewHolder(View itemview) {
            super(itemview);
            mTxtDate = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_date);
            mTxtLocation = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_location);
            mTxtMeetTimes = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_content);
            mTxtDistance = (TextView) itemview.findViewById(R.id.id_txt_cajian_history_distance);
        }

    }

    /**
     * Fills each history row from a CajianDetail with fixed labels: meetTimes "3" gives
     * "当天相遇3次，最后一次相遇地：" and distance "1.2" gives "相距1.2km".
     */
    static class CajianDetailAdapter extends RecyclerView.Adapter<CajianDetailViewHolder> {

        private ArrayList<CajianDetail> mDatas;

        public CajianDetailAdapter(ArrayList<CajianDetail> datas) {
            mDatas = datas;
        }

        @Override
        public CajianDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(viewGroup.getContext(), R.layout.activity_cajian_history_item, null);
            CajianDetailViewHolder holder = new CajianDetailViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CajianDetailViewHolder cajianDetailViewHolder, int i) {
            CajianDetail detail = mDatas.get(i);
            cajianDetailViewHolder.mTxtDate.setText(detail.meetDate);
            cajianDetailViewHolder.mTxtMeetTimes.setText("当天相遇" + detail.meetTimes + "次，最后一次相遇地：");
            cajianDetailViewHolder.mTxtLocation.setText(detail.meetLastLocation);
            cajianDetailViewHolder.mTxtDistance.setText("相距" + detail.distance + "km");

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    /**
     * Plain holder whose string fields are shown verbatim by CajianDetailAdapter.
     */
    static class CajianDetail {
        public String meetDate;
        public String meetLastLocation;
        public String meetTimes;
        public String distance;
    }

    /**
     * Builds a one-option popup: mode "image" shows only save, which downloads the picture from
     * the given image view; "noimage" shows only copy, which puts the message body at the row's
     * position on the clipboard. The delete option and its divider are always hidden.
     */
    private void showCopyDialog(String mode, final int longClickPosition, ImageView img) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_dialog, null);
        TextView coppy = (TextView) view.findViewById(R.id.coppy);
        TextView save = (TextView) view.findViewById(R.id.save);
        View line = view.findViewById(R.id.view);

        TextView del = (TextView) view.findViewById(R.id.del);
        del.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        if ("image".equals(mode)) {
            coppy.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
        } else if ("noimage".equals(mode)) {
            coppy.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        }

        coppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MutilChatDB db = listChatInfo.get(longClickPosition);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(db.getMsgBody());
                dialog.cancel();
            }
        });
        final ImageView finalSave = img;
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtil.download(finalSave, ChatMutilActivity.this);
                dialog.cancel();
            }
        });

        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}

/*
 * Shows one paster under a topic: its author header, its text, and a paged list of comments. From
 * there the user can comment, reply, copy, delete or report. onCreate builds the views, fills the
 * header from the TopicPasterVo passed in the intent, then fetches the newest comments into the
 * shared data list that the adapter renders. Reaching the bottom of the scroll view, or the list's
 * load-more callback, fetches older comments and appends them. Sending a comment first inserts a
 * local entry at index 0 and bumps the count, then posts to the server and patches that entry.
 * Count changes and paster deletion go back to the caller through setResult on the launching
 * intent.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CommentDB;
import com.lanvotia.sameway.model.TopicPasterVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情页
 *
 */
public class TopicPasterInfoActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    /**
     * Outer scroll view. Its bottom-border callback, set in initEvent, triggers loading older
     * comments.
     */
    private myScrollVIew mScrollView;
    /**
     * Comment list inside the scroll view. It renders data through adapter and reports load-more
     * requests back to this activity.
     */
    private ListForScrollView messageList;
    private RoundImageView paster_info_photo;
    private TextView paster_info_nicename, paster_info_sex, paster_info_level, paster_info_medal,
            paster_info_time, paster_info_comment, paster_comment, send_comite, paster_topic_name, face;
    private ImageView titleMore;
    /**
     * Current user's id, nickname and avatar, read from UserConfig in initData. They decide who
     * may delete comments or the paster, and they fill the locally inserted comment.
     */
    private String userId, userName, userPhotoId;
    private LinearLayout comment_layout, edit_layout, chat_bottom_more;
    private DisplayMetrics dm;
    /**
     * Built once by getRightPop and reused afterwards, so which menu entry it shows is fixed when
     * it is first opened.
     */
    private PopupWindow rightPopWindow;
    private EmotionEditText sendContent;
    private Handler mHandler;
    private Date curDate = new Date();
    public static final int TOPIC_RESULT_ACTION = 24001;
    public static final int TOPIC_HOT_RESULT_ACTION = 24002;
    /**
     * Paster shown on this screen, deserialized from the "curTopicPaster" extra. Most methods
     * dereference it without a null check, so they assume the extra was supplied.
     */
    private TopicPasterVo curTopicPaster;
    private CommonAdapter<CommentDB> adapter;
    /**
     * Comments with the most recent at index 0. downRefreshData and localComment insert at the
     * front, upLoadData appends at the back, and deleteCommet removes by position.
     */
    private ArrayList<CommentDB> data = new ArrayList<CommentDB>();
    protected final int pageCount = 10;
    /**
     * Launching intent, reused as the result intent so the count and deletion flags reach the
     * caller.
     */
    private Intent intent;
    /**
     * Id and name of the comment author being replied to. Empty strings mean a top-level comment.
     * localComment resets them after each send.
     */
    private String commentOnid = "";
    private String commentOnName = "";
    EmotionTextView styc_item_content;
    /**
     * Confirmation dialog builder, recreated on each paster-delete or comment-delete request.
     */
    private CustomDialog.Builder builder;
    private BroadcastReceiver receiver = null;
    private ViewPager mViewPager;
    /**
     * One grid page per emoji page, in the order the ViewPager shows them.
     */
    private List<View> views = new ArrayList<View>();
    private LinearLayout mDotsLayout;
    private List<String> staticFacesList;
    /**
     * Emoji grid size: 6 columns by 3 rows is 18 cells. One cell on every page is kept for the
     * delete key, so each page holds 17 faces.
     */
    private int columns = 6, rows = 3;
    /**
     * Guard for bottom-triggered loads. onBottom sets it to true when a load starts. upLoadData
     * sets it back to false only when a full page of 10 or more comes back.
     */
    private boolean isEnd = false;
    /**
     * Position of the comment last long-pressed. The delete confirmation in showDialog reads it.
     */
    private int nowPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paster_info);
        // initView must run before initData and initEvent, because those two dereference the views
        // it looks up.
        this.initView();
        this.initData();
        this.initEvent();
        // The field is assigned only after the init methods, so code running during them must use
        // getIntent() rather than intent. The intent field is read only later, by localComment,
        // deleteCommet and deletePaster.
        intent = getIntent();
    }

    private void initView() {
        mScrollView = (myScrollVIew) findViewById(R.id.my_scroll_view);
        messageList = (ListForScrollView) findViewById(R.id.message_list1);
        paster_info_photo = (RoundImageView) findViewById(R.id.paster_info_photo);
        paster_info_nicename = (TextView) findViewById(R.id.paster_info_nicename);
        paster_info_sex = (TextView) findViewById(R.id.paster_info_sex);
        paster_info_level = (TextView) findViewById(R.id.paster_info_level);
        paster_info_medal = (TextView) findViewById(R.id.paster_info_medal);
        paster_info_time = (TextView) findViewById(R.id.paster_info_time);
        styc_item_content = (EmotionTextView) findViewById(R.id.styc_item_content);
        paster_info_comment = (TextView) findViewById(R.id.paster_info_comment);
        comment_layout = (LinearLayout) findViewById(R.id.paster_info_comment_layout);
        titleMore = (ImageView) findViewById(R.id.tv_sure);
        // The title bar's right-hand icon is made visible here; its click opens the paster menu.
        titleMore.setVisibility(View.VISIBLE);
        paster_comment = (TextView) findViewById(R.id.paster_comment);
        sendContent = (EmotionEditText) findViewById(R.id.dyc_info_send_edit);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        send_comite = (TextView) findViewById(R.id.dyc_info_send_comite);
        paster_topic_name = (TextView) findViewById(R.id.paster_topic_name);
        face = (TextView) findViewById(R.id.face);
        chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        // Faces must be loaded before initViewPager, because getPagerCount and viewPagerItem read
        // staticFacesList.
        initStaticFaces();
        initViewPager();
    }

    /**
     * 表情页改变时，dots效果也要跟着改变
     */
    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Clears every dot, then marks the one for the selected page. There is one dot per
            // page, so arg0 is always a valid child index.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);
        }
    }

    private void initData() {
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        userName = UserConfig.getInstance(getApplicationContext()).getNickName();
        userPhotoId = UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl();
        this.setTitleText("贴纸详情");
        mHandler = new Handler();
        dm = getResources().getDisplayMetrics();
        // The whole header, adapter and first fetch are set up only when this extra is present.
        curTopicPaster = (TopicPasterVo) getIntent().getSerializableExtra("curTopicPaster");
        if (curTopicPaster != null) {
            // A non-empty remark from CommonUtils.handlRemark for the author replaces the author's
            // user name in the header.
            String remark = CommonUtils.handlRemark(curTopicPaster.getUserInfo().getUserId());
            if (!TextUtils.isEmpty(remark)) {
                paster_info_nicename.setText(remark);
            } else {
                paster_info_nicename.setText(curTopicPaster.getUserInfo().getUserName());
            }
            paster_info_sex.setText(curTopicPaster.getUserInfo().getUserSex());
            // The level label is set only when the sex text is non-empty; otherwise it keeps its
            // layout default.
            if (!TextUtils.isEmpty(curTopicPaster.getUserInfo().getUserSex())) {
                paster_info_level.setText("Lv." + curTopicPaster.getUserInfo().getUserLevel());
            }
            paster_info_medal.setText(curTopicPaster.getUserInfo().getUserMedal());
            paster_info_time.setText(DataUtil.formatTimeString(getApplicationContext(), curTopicPaster.getCreateTime()));
            styc_item_content.setEmojText(curTopicPaster.getPasterContent(), 20);
            styc_item_content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    String content = styc_item_content.getText().toString();
                    DataUtil.showCopyDialog(TopicPasterInfoActivity.this, content);
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling can still follow.
                    return false;
                }
            });
            paster_info_comment.setText(curTopicPaster.getCommentNumber());
            paster_topic_name.setVisibility(View.VISIBLE);
            String string = "";
            // Type codes "1" to "4" each pick a fixed label prefix for the topic name; any other
            // value leaves the prefix empty.
            if ("1".equals(curTopicPaster.getType())) {
                string = "情感 ：";

            } else if ("2".equals(curTopicPaster.getType())) {
                string = "八卦爆料：";
            } else if ("3".equals(curTopicPaster.getType())) {
                string = "职场：";

            } else if ("4".equals(curTopicPaster.getType())) {
                string = "培训招聘 ：";
            }
            paster_topic_name.setText(string + curTopicPaster.getTopicName());
            String url = curTopicPaster.getUserInfo().getUserPhotoId();
            ImgLoader.displayAvatar(paster_info_photo, url);
            // Binds each CommentDB from data to an item_dynamic_comment row.
            adapter = new CommonAdapter<CommentDB>(getApplicationContext(), data, R.layout.item_dynamic_comment) {

                @Override
                public void convert(ViewHolder helper, final CommentDB item, final int position) {

                    RoundImageView userPhoto = (RoundImageView) helper.getView(R.id.com_user_photo);
                    TextView userName = (TextView) helper.getView(R.id.com_user_name);
                    TextView userTime = (TextView) helper.getView(R.id.com_user_time);
                    EmotionTextView userContent = (EmotionTextView) helper.getView(R.id.com_user_content);
                    TextView userAge = (TextView) helper.getView(R.id.com_user_age);
                    TextView delComent = (TextView) helper.getView(R.id.del_coment);
                    // Same remark-over-name rule as the header, applied to the comment author.
                    String remark = CommonUtils.handlRemark(item.getUserComment().getUserId());
                    if (!TextUtils.isEmpty(remark)) {
                        userName.setText(remark);
                    } else {
                        userName.setText(item.getUserComment().getUserName());
                    }
                    userTime.setText(DataUtil.formatTimeString(getApplicationContext(), item.getCommentTime()));
                    // The inline delete text is always hidden; deleting goes through the
                    // long-press dialog instead.
                    delComent.setVisibility(View.GONE);
                    // getArrayData sets UserByComment only when both the reply target's id and
                    // name are non-empty, so only those rows get the reply prefix before the
                    // content.
                    if (item.getUserByComment() == null) {
                        userContent.setEmojText(item.getContent(), 20);
                    } else {
                        String remark2 = CommonUtils.handlRemark(item.getUserByComment().getUserId());
                        SpannableStringBuilder builder = new SpannableStringBuilder("回复  " + (TextUtils.isEmpty(remark2) ? item.getUserByComment().getUserName() : remark2) + ":");
                        builder.append(item.getContent());
                        userContent.setEmojText(builder.toString(), 20);
                    }
                    userContent.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // The position is stored before the dialog opens, because the delete
                            // confirmation runs later and reads nowPosition, not this local.
                            nowPosition = position;
                            // The comment's own author and the paster's author get the dialog with
                            // the delete entry; everyone else only gets the copy dialog.
                            if (userId.equals(item.getUserComment().getUserId())) {
                                showDialog(item.getContent(), true);
                            } else {
                                if (userId.equals(curTopicPaster.getUserInfo().getUserId())) {
                                    showDialog(item.getContent(), true);
                                } else {
                                    DataUtil.showCopyDialog(TopicPasterInfoActivity.this, item.getContent());
                                }
                            }
                            return false;
                        }
                    });
                    userAge.setText(item.getUserComment().getUserAge());
                    String photoId = item.getUserComment().getUserPhotoId();
                    ImgLoader.displayAvatar(userPhoto, photoId);
                    userPhoto.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Anonymity state "1" disables opening a commenter's profile; any
                            // other value opens ProfileActivity with that user's id.
                            if (!"1".equals(curTopicPaster.getTopicAnonymityState())) {
                                Intent intent = new Intent(getApplicationContext(),
                                        ProfileActivity.class);
                                intent.putExtra("friendId", item.getUserComment().getUserId());
                                startActivity(intent);
                            }
                        }
                    });


                }
            };
            messageList.setLoadMoreAdapter(adapter);
            messageList.setLoadMoreListener(this);
            // Moves initial focus to the header name view rather than to the comment input.
            paster_info_nicename.setFocusable(true);
            paster_info_nicename.setFocusableInTouchMode(true);
            paster_info_nicename.requestFocus();
            // data starts empty on creation, so this fetches the newest page whenever a paster was
            // supplied.
            if (data.size() <= 0) {
                downRefreshData();
            }
        }
    }

    private void initEvent() {
        mScrollView.setOnBorderListener(new myScrollVIew.OnBorderListener() {
            @Override
            public void onTop() {
            }

            @Override
            public void onBottom() {
                // Loads older comments only when no bottom-triggered load is pending and there is
                // already at least one comment. isEnd is set right after the request starts, so
                // repeated border events do not send duplicates. For example, a reply with 7
                // comments leaves isEnd true, and further bottom scrolls do nothing.
                if (!isEnd && data.size() != 0) {
                    upLoadData();
                    isEnd = true;
                }
            }
        });
        titleMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is created on first use and shown below the title icon.
                getRightPop().showAsDropDown(v);
            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignores positions at or past the end of data, so only real comment rows start a
                // reply.
                if (position < data.size()) {
                    edit_layout.setVisibility(View.VISIBLE);
                    paster_comment.setVisibility(View.GONE);
                    UserDB user = data.get(position).getUserComment();
                    // Records the reply target; sendComment and localComment read it when the
                    // comment is sent.
                    commentOnid = user.getUserId();
                    commentOnName = user.getUserName();
                    sendContent.setText("");
                    String remark = CommonUtils.handlRemark(user.getUserId());
                    if (!TextUtils.isEmpty(remark)) {
                        sendContent.setHint("回复：" + remark);
                    } else {
                        sendContent.setHint("回复：" + user.getUserName());
                    }
                    sendContent.setFocusable(true);
                    sendContent.requestFocus();
                    Utils.getInstance().showSoftKeyboard(sendContent,
                            getApplicationContext());
                    // The emoji panel is hidden while the keyboard is used for typing the reply.
                    chat_bottom_more.setVisibility(View.GONE);
                }
            }
        });
        paster_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paster_comment.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                // Starting a plain comment clears any reply target left from an earlier row tap.
                commentOnid = "";
                commentOnName = "";
                sendContent.setHint("");
                sendContent.setText("");
                sendContent.setFocusable(true);
                sendContent.requestFocus();
                Utils.getInstance().showSoftKeyboard(sendContent,
                        getApplicationContext());
            }
        });
        send_comite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = sendContent.getText().toString();
                // A text made only of whitespace is rejected, but a non-blank text is sent
                // untrimmed.
                if (TextUtils.isEmpty(content.trim())) {
                    Utils.getInstance().showTextToast("不能为空!",
                            getApplicationContext());
                } else {
                    // Index 0 is where localComment inserts the pending comment, so the server
                    // response patches that entry.
                    sendComment(content, 0);
                    Utils.getInstance().hideSoftKeyboard(sendContent, getApplicationContext());
                }
            }
        });
        paster_info_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same anonymity rule as the comment rows: state "1" keeps the author's profile
                // closed.
                if (!"1".equals(curTopicPaster.getTopicAnonymityState())) {
                    Intent intent = new Intent(getApplicationContext(),
                            ProfileActivity.class);
                    intent.putExtra("friendId", curTopicPaster.getUserInfo().getUserId());
                    startActivity(intent);
                }
            }
        });
        face.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The face button toggles between the emoji panel and the keyboard, so only one of
                // them is shown at a time.
                if (chat_bottom_more.getVisibility() == View.GONE) {
                    chat_bottom_more.setVisibility(View.VISIBLE);
                    Utils.getInstance().hideSoftKeyboard(sendContent, getApplicationContext());
                } else {
                    chat_bottom_more.setVisibility(View.GONE);
                    showSoftInputView(sendContent);
                }
            }
        });
        sendContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                    chat_bottom_more.setVisibility(View.GONE);
                }
            }
        });
        styc_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                    chat_bottom_more.setVisibility(View.GONE);
                }
                Utils.getInstance().hideSoftKeyboard(sendContent, getApplicationContext());
            }
        });
        // When an "action_remark" broadcast arrives, the list rows and the header name are redrawn
        // so that remarks changed elsewhere show up. The receiver is unregistered in onDestroy.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_remark".equals(action)) {
                    adapter.notifyDataSetChanged();
                    if (curTopicPaster != null) {
                        String remark = CommonUtils.handlRemark(curTopicPaster.getUserInfo().getUserId());
                        if (!TextUtils.isEmpty(remark)) {
                            paster_info_nicename.setText(remark);
                        } else {
                            paster_info_nicename.setText(curTopicPaster.getUserInfo().getUserName());
                        }
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));
        // With the "isComment" extra set to true, the screen opens with the comment input already
        // active, as if the comment button had been tapped.
        if (getIntent().getBooleanExtra("isComment", false)) {
            paster_comment.performClick();
        }
    }

    /**
     * 初始化静态表情列表
     */
    private void initStaticFaces() {
        staticFacesList = new ArrayList<String>();
        // Bracketed face tokens joined with "|", written with regex-style escaped brackets.
        String faceNames = "\\[\u5fae\u7b11\\]|\\[\u618b\u5634\\]|\\[\u8272\\]|\\[\u53d1\u5446\\]|\\[\u5f97\u610f\\]|" +
                "\\[\u5927\u54ed\\]|\\[\u8138\u7ea2\\]|\\[\u95ed\u5634\\]|\\[\u7761\\]|\\[\u96be\u8fc7\\]|\\[\u53c8\u54ed\u53c8\u7b11\\]|" +
                "\\[\u53d1\u6012\\]|\\[\u751f\u6c14\\]|\\[\u9b3c\u8138\\]|\\[\u4eb2\u4eb2\\]|\\[\u9f87\u7259\\]|\\[\u8d28\u7591\\]|" +
                "\\[\u60ca\u8bb6\\]|\\[\u6c57\\]|\\[\u6293\u72c2\\]|\\[\u5410\\]|\\[\u5077\u7b11\\]|\\[\u50bb\u7b11\\]|\\[\u53ef\u7231\\]|" +
                "\\[\u9119\u89c6\\]|\\[\u98ce\u5316\\]|\\[\u574f\u7b11\\]|\\[\u60ca\u6050\\]|\\[\u5927\u7b11\\]|\\[\u865a\\]|" +
                "\\[\u95ee\u53f7\\]|\\[\u6655\\]|\\[\u5b89\u6170\\]|\\[\u8870\\]|\\[\u5bb3\u6015\\]|\\[\u6572\u6253\\]|" +
                "\\[\u62dc\u62dc\\]|\\[\u62a0\u9f3b\\]|\\[\u9f13\u638c\\]|\\[\u7cd7\\]|\\[\u9634\u9669\\]|\\[\u53ef\u601c\\]|" +
                "\\[\u65e0\u804a\\]|\\[\u5c34\u5c2c\\]|\\[\u62b1\u62b1\\]|\\[\u5982\u82b1\\]|\\[\u771f\u68d2\\]|" +
                "\\[\u597d\u7684\\]|\\[\u80dc\u5229\\]|\\[\u63e1\u624b\\]|\\[\u62b1\u62f3\\]|\\[\u52fe\u5f15\\]|" +
                "\\[\u5fc3\\]|\\[\u5fc3\u788e\\]|\\[\u73ab\u7470\\]|\\[\u51cb\u8c22\\]|\\[\u5564\u9152\\]|\\[\u793c\u7269\\]|" +
                "\\[\u7bee\u7403\\]|\\[\u8db3\u7403\\]|\\[\u94bb\u6212\\]|\\[\u949e\u7968\\]|\\[\u5c0f\u793c\u82b1\\]|\\[\u7ea2\u5305\\]|" +
                "\\[\u98de\u673a\\]|\\[\u5c0f\u6c7d\u8f66\\]|\\[\u9ad8\u94c1\\]";
        // As a regex, "\\\\|\\\\" matches a single backslash, so every backslash is stripped; the
        // string is then split on "|". For example, the Java literal "\\[A\\]|\\[B\\]" holds
        // \[A\]|\[B\], which becomes [A]|[B] and then the two tokens "[A]" and "[B]".
        String[] faceNames2 = faceNames.replaceAll("\\\\|\\\\", "").split("\\|");
        for (String name : faceNames2) {
            staticFacesList.add(name);
        }
    }

    private PopupWindow getRightPop() {
        // Returns the cached popup, so the owner check below runs only once per activity.
        if (rightPopWindow != null)
            return rightPopWindow;
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.item_layout_menu_topic, null);
        TextView bowsepower1 = (TextView) view.findViewById(R.id.tv_topic_del);
        TextView bowsepower2 = (TextView) view.findViewById(R.id.tv_topic_jub);
        // The paster's owner sees the delete entry; everyone else sees the report entry instead.
        if (this.userId.equals(this.curTopicPaster
                .getUserInfo().getUserId())) {
            bowsepower1.setVisibility(View.VISIBLE);
            bowsepower2.setVisibility(View.GONE);
        } else {
            bowsepower1.setVisibility(View.GONE);
            bowsepower2.setVisibility(View.VISIBLE);
        }
        bowsepower1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder = new CustomDialog.Builder(TopicPasterInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("删除后无法恢复哦,确定删除吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // deletePaster finishes the activity on success, so nothing after
                                // the request depends on this screen staying open.
                                deletePaster();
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
                // The menu closes as soon as the confirmation dialog is shown.
                rightPopWindow.dismiss();
            }
        });
        bowsepower2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(),
                        ReportActivity.class);
                // Opens ReportActivity with an activityType value and this paster's id as
                // activityId.
                intent.putExtra("activityType", "5");
                intent.putExtra("activityId", curTopicPaster.getPasterId());
                startActivity(intent);
                rightPopWindow.dismiss();
            }
        });
        rightPopWindow = Utils.getInstance().getPopWindow2(view, this);
        return rightPopWindow;
    }

    private void upLoadData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // The page number is fixed at 1 with 10 items. Paging works through the currentTime
        // cursor, which is the time of the last (oldest) loaded comment.
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("pasterId", curTopicPaster.getPasterId());
        params.addBodyParameter("anonymityState", curTopicPaster.getTopicAnonymityState());
        if (data.size() > 0) {
            params.addBodyParameter("currentTime", data.get(data.size() - 1).getCommentTime());
        }
        String url = "http://api.paster.example:5006/tutong/app/pasterComment/queryAllPasterCommentByPasterId";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Lets the list show its load-failed state.
                        messageList.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            if ("10000".equals(resultCode)) {
                                JSONArray result = json.getJSONArray("result");
                                // getArrayData never returns null, so dnclist.size() below is safe
                                // to call even when result is empty.
                                ArrayList<CommentDB> dnclist = getArrayData(result);
                                if (dnclist != null && dnclist.size() > 0) {
                                    // Older comments are appended at the end to keep newest-first
                                    // order.
                                    data.addAll(dnclist);
                                    adapter.notifyDataSetChanged();
                                }
                                messageList.CommentloadMoreState(dnclist.size());
                                // Exactly 10 or more items means more may exist, so bottom loads
                                // are allowed again; fewer leave isEnd true.
                                if (dnclist.size() >= 10) {
                                    isEnd = false;
                                } else {
                                    isEnd = true;
                                }
                            } else if ("9999".equals(resultCode)) {
                                messageList.loadMoreFail();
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

    private void downRefreshData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("pasterId", curTopicPaster.getPasterId());
        params.addBodyParameter("anonymityState", curTopicPaster.getTopicAnonymityState());
        if (data.size() > 0) {
            // The cursor is the time of the newest loaded comment. On the first call data is
            // empty, so no cursor is sent and the server is asked for its newest page.
            params.addBodyParameter("currentTime", data.get(0).getCommentTime());
        }
        String url = "http://api.paster.example:5006/tutong/app/pasterComment/queryAllPasterCommentDownByPasterId";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        messageList.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            if ("10000".equals(resultCode)) {
                                JSONArray result = json.getJSONArray("result");
                                ArrayList<CommentDB> dnclist = getArrayData(result);
                                if (dnclist != null && dnclist.size() > 0) {
                                    // Newer comments are inserted at index 0 to keep newest-first
                                    // order.
                                    data.addAll(0, dnclist);
                                    adapter.notifyDataSetChanged();
                                }
                                messageList.CommentloadMoreState(dnclist.size());
                                // The list is hidden when no comments exist at all.
                                if (data.size() > 0) {
                                    messageList.setVisibility(View.VISIBLE);
                                } else {
                                    messageList.setVisibility(View.GONE);
                                }
                                // The returns on handled codes skip the generic failure toast at
                                // the end of this method.
                                return;
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail),
                                        getApplicationContext());
                                messageList.loadMoreFail();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for any result code other than "10000" or "9999", or when
                        // parsing throws.
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail),
                                getApplicationContext());
                    }
                });
    }

    private ArrayList<CommentDB> getArrayData(JSONArray result)
            throws JSONException {
        ArrayList<CommentDB> list = new ArrayList<CommentDB>();
        // A null or empty array yields an empty list, never null.
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                CommentDB comment = new CommentDB();
                UserDB comuser = new UserDB();
                // The commenter's id, name and avatar come from "commentId", "commentName" and
                // "headIcon".
                comuser.setUserId(obj.getString("commentId"));
                comuser.setUserName(obj.getString("commentName"));
                comuser.setUserPhotoId(obj.getString("headIcon"));
                comment.setUserComment(comuser);
                UserDB relyuser = new UserDB();
                // "commentOnId" may be absent and becomes "". "commentOnName" is read with
                // getString, so a missing key throws and aborts parsing of the whole page.
                relyuser.setUserId(obj.has("commentOnId") ? obj.getString("commentOnId") : "");
                relyuser.setUserName(obj.getString("commentOnName"));
                // A reply target is attached only when both its id and name are non-empty;
                // otherwise the comment is treated as top-level.
                if (!TextUtils.isEmpty(relyuser.getUserId()) && !TextUtils.isEmpty(relyuser.getUserName())) {
                    comment.setUserByComment(relyuser);
                }
                comment.setCommentTime(obj.getString("createTime"));
                comment.setContent(obj.getString("commentContent"));
                comment.setId(obj.getString("id"));
                list.add(comment);
            }
        }
        return list;
    }

    private void sendComment(final String commentContent, final int index) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pasterId", curTopicPaster.getPasterId());
        params.addBodyParameter("commentContent", commentContent);
        // "commentId" carries the current user's id, and "userId" carries the paster author's id.
        params.addBodyParameter("commentId", userId);
        params.addBodyParameter("userId", curTopicPaster.getUserInfo().getUserId());
        params.addBodyParameter("anonymityState", curTopicPaster.getTopicAnonymityState());
        // commentOnId is sent only for replies. It must be read here, before localComment clears
        // it.
        if (!TextUtils.isEmpty(commentOnid)) {
            params.addBodyParameter("commentOnId", commentOnid);
        }
        chat_bottom_more.setVisibility(View.GONE);
        // Inserts the optimistic entry and updates the count before the request goes out. This
        // must come after the params are built, because it resets commentOnid, commentOnName and
        // the input text.
        localComment();
        String url = "http://api.paster.example:5006/tutong/app/pasterComment/insertPasterComment";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            if ("10000".equals(resultCode)) {
                                Utils.getInstance().showTextToast("评论成功",
                                        getApplicationContext());
                                if (json.has("result")) {
                                    JSONObject result = json.getJSONObject("result");
                                    String id = result.getString("id");
                                    String headIcon = result.getString("headIcon");
                                    String userName = result.getString("userName");
                                    // Patches the optimistic entry at index with the
                                    // server-assigned id, which deleteCommet later needs.
                                    CommentDB comment = data.get(index);
                                    comment.setId(id);
                                    // In anonymous mode, the server-supplied display name and
                                    // avatar replace the blanks that localComment put on the
                                    // entry.
                                    if ("1".equals(curTopicPaster.getTopicAnonymityState())) {
                                        UserDB userDb = comment.getUserComment();
                                        UserDB userByDb = comment.getUserByComment();
                                        if (userDb != null) {
                                            userDb.setUserName(userName);
                                            userDb.setUserPhotoId(headIcon);
                                            comment.setUserComment(userDb);
                                        }
                                        if (userByDb != null) {
                                            userByDb.setUserPhotoId(headIcon);
                                            comment.setUserByComment(userByDb);
                                        }
                                    }
                                    data.set(index, comment);
                                    adapter.notifyDataSetChanged();
                                    if (data.size() > 0) {
                                        messageList.setVisibility(View.VISIBLE);
                                    } else {
                                        messageList.setVisibility(View.GONE);
                                    }
                                }
                                return;
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail),
                                        getApplicationContext());
                                return;
                            } else if ("9998".equals(resultCode)) {
                                LogUtil.i("sameway", "9998");
                                Utils.getInstance().showTextToast("用户发表评论的内容太长!",
                                        getApplicationContext());
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail),
                                getApplicationContext());
                    }
                });
    }

    private void localComment() {
        // commentNumber must hold an integer string, otherwise parseInt throws. For example, "5"
        // becomes 6, and the header shows "6".
        int commentNum = Integer.parseInt(curTopicPaster.getCommentNumber()) + 1;
        curTopicPaster.setCommentNumber(commentNum + "");
        paster_info_comment.setText(commentNum + "");
        // Puts the new count on the result intent so the calling list can update its row.
        intent.putExtra("commentNum", paster_info_comment.getText()
                .toString());//先把评论加在第一条，此处是向主界面的所在的列表返回评论数
        setResult(RESULT_OK, intent);//传递
        CommentDB comment = new CommentDB();
        UserDB comuser = new UserDB();
        comuser.setUserId(userId);
        // In anonymous mode the local entry starts with an empty name and photo until the server
        // response fills them.
        if ("1".equals(curTopicPaster.getTopicAnonymityState())) {
            comuser.setUserName("");
            comuser.setUserPhotoId("");
        } else {
            comuser.setUserName(userName);
            comuser.setUserPhotoId(userPhotoId);
        }
        comment.setUserComment(comuser);
        if (!TextUtils.isEmpty(commentOnid)) {
            UserDB relyuser = new UserDB();
            if ("1".equals(curTopicPaster.getTopicAnonymityState())) {
                relyuser.setUserName(commentOnName);
                relyuser.setUserId(commentOnid);
            } else {
                relyuser.setUserId(commentOnid);
                relyuser.setUserName(commentOnName);
            }
            comment.setUserByComment(relyuser);
        }
        // Local time formatted with DataUtil.sdf, so the entry sorts as the newest comment.
        comment.setCommentTime(DataUtil.sdf.format(new Date()));
        // The content is read from the input before it is cleared below, so this must stay ahead
        // of setText("").
        comment.setContent(sendContent.getText().toString());
        data.add(0, comment);
        adapter.notifyDataSetChanged();
        sendContent.setText("");
        // Clearing the reply target here means the next send is a top-level comment unless a row
        // is tapped again.
        commentOnid = "";
        commentOnName = "";
        sendContent.setHint("");
        // A comment was just added, so this is always true and the input bar always gives way to
        // the comment button again.
        if (data.size() > 0) {
            edit_layout.setVisibility(View.GONE);
            paster_comment.setVisibility(View.VISIBLE);
        }
    }


    private void deleteCommet(final int position) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Sends the server id of the comment at position. A locally inserted comment has an id
        // only after sendComment's success patched it.
        params.addBodyParameter("commentId", data.get(position).getId());
        String url = "http://api.paster.example:5006/tutong/app/pasterComment/deletePasterCommentById";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            if ("10000".equals(resultCode)) {
                                Utils.getInstance().showTextToast("删除成功",
                                        getApplicationContext());
                                // Removes by the position captured when the dialog opened.
                                data.remove(position);
                                adapter.notifyDataSetChanged();
                                if (data.size() > 0) {
                                    messageList.setVisibility(View.VISIBLE);
                                } else {
                                    messageList.setVisibility(View.GONE);
                                }
                                // Mirror of localComment: the count drops by one, for example "6"
                                // becomes 5, and the new value is returned to the caller.
                                int commentNum = Integer.parseInt(curTopicPaster.getCommentNumber()) - 1;
                                curTopicPaster.setCommentNumber(commentNum + "");
                                paster_info_comment.setText(commentNum + "");
                                intent.putExtra("commentNum", paster_info_comment.getText()
                                        .toString());//向主界面所在的列表返回评论数
                                setResult(RESULT_OK, intent);//传递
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

    private void deletePaster() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pasterId", curTopicPaster.getPasterId());
        String url = "http://api.paster.example:5006/tutong/app/topicPaster/deleteTopicPasterByPasterId";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            if ("10000".equals(resultCode)) {
                                Utils.getInstance().showTextToast("删除成功",
                                        getApplicationContext());
                                // The "result" extra tells the caller the paster is gone; finish
                                // then closes this screen.
                                intent.putExtra("result", "true");
                                setResult(RESULT_OK, intent);
                                finish();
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
     * @return void
     * @Title: hideSoftInputView
     * @Description: 隐藏键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN
        // and some view has focus, since the focused view supplies the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * @param view
     * @return void
     * @Title: showSoftInputView
     * @Description: 显示键盘
     */
    public void showSoftInputView(View view) {
        // Shows the keyboard only when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN and
        // some view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, 0);
            }
        }
    }

    private int getPagerCount() {
        int count = staticFacesList.size();
        // Ceiling division by 17, the number of faces per page. For example, 40 faces give 40 % 17
        // = 6, so the result is 40 / 17 + 1 = 3 pages.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    /**
     * 表情页界面
     *
     * @param position
     * @return
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);// 表情布局
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Takes the faces from position*17 up to the smaller of 17*(position+1) and the list size.
        // For example, with 40 faces, page 2 covers indices 34 to 39, which is 6 faces.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));

        /**
         * 末尾添加删除图标
         */
        subList.add("emoji_del.png");

        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new OnEmojiItemClickListener(
                sendContent));
        return gridview;
    }

    /**
     * 获取表情
     *
     * @return
     */
    protected SpannableStringBuilder getFace(String png, String val_png) {
        // Appends the text and covers it with an ImageSpan decoded from the asset file png. If
        // opening or decoding fails after the append, the caller gets the plain text without an
        // image.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = val_png;
            sb.append(tempText);
            sb.setSpan(
                    new ImageSpan(this, BitmapFactory
                            .decodeStream(getAssets().open(png))), sb.length()
                            - tempText.length(), sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    private void initViewPager() {

        // Adds one grid page and one dot per page, so page and dot indices always match for
        // PageChange.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            // Each dot is 16 by 16 pixels with a 6dp right margin converted to pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            params.rightMargin = Utils.Dp2Px(6.0F);

            /**
             * 添加点点
             */
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // Marks the first dot as selected. This needs at least one page, so staticFacesList must
        // not be empty.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 表情页的小点点
     *
     * @param position
     * @return
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's id is set to its page index.
        iv.setId(position);
        return iv;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open emoji panel; the next one leaves the screen.
        if (chat_bottom_more.getVisibility() == View.VISIBLE) {
            chat_bottom_more.setVisibility(View.GONE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEvent.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void showDialog(final String content, boolean isShowDel) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_dialog, null);
        TextView coppy = (TextView) view.findViewById(R.id.coppy);
        View line = view.findViewById(R.id.view);
        TextView del = (TextView) view.findViewById(R.id.del);
        dialog.setCanceledOnTouchOutside(true);
        // The divider between the copy and delete entries is made visible.
        line.setVisibility(View.VISIBLE);
        coppy.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the comment text with the android.content ClipboardManager, then closes
                // the dialog and shows a toast.
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(TopicPasterInfoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                builder = new CustomDialog.Builder(TopicPasterInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定要删除该评论吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Deletes the comment at nowPosition, which the row's long-press
                                // handler set before opening this dialog.
                                deleteCommet(nowPosition);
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
        dialog.setView(view);
        // Shows the dialog only if it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void loadMore() {
        // The list's load-more path uses the same older-comments request as the bottom-scroll
        // trigger.
        upLoadData();
    }
}

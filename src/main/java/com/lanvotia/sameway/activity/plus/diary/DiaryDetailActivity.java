/*
 * Shows one travel diary post with its author header, cover image, body text with inline images,
 * likes and paged comments, and lets the viewer like, comment or reply, collect, follow the
 * author, report, share or delete it. onCreate reads the post from the launching intent into
 * dyninfoDB and then starts independent POST requests whose callbacks fill the views: full post
 * details through handleData, like and comment totals through loadDynamicInfo, the first comment
 * page through upLoadCommentInfo and the follow state through queryIsOrNoFriendS. Long bodies are
 * cut to a summary by isShowLoadAll, and getContent later fetches the rest, relying on the summary
 * kept in summery to know what is already shown. Every successful change to likes, comments or
 * collection copies the counters onto the launching intent as the activity result and broadcasts
 * the updated post, so that list screens can sync their rows.
 */
package com.lanvotia.sameway.activity.plus.diary;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.friendsCircle.SupperActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.CommentAdapter;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.SupperAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CommentInfoDB;
import com.lanvotia.sameway.model.DynamicDetailDB;
import com.lanvotia.sameway.model.DynamicDetailModel;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.ImageInfo;
import com.lanvotia.sameway.model.RelationModel;
import com.lanvotia.sameway.model.Supper;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengShareUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.DiaryEditLayout;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.FlightImageView;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.BottomChooseDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 途记详情界面
 **/
public class DiaryDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener, DiaryEditLayout.EditImageListener {

    /**
     * Overlay that holds the share targets plus the follow, favorite, report and delete actions;
     * the title button and share_to_friends show it, and tapping the overlay itself, share_cancel
     * or any handled action in onShareClick hides it again.
     */
    RelativeLayout shareContainer;

    private RoundImageView headphoto;

    private FlightImageView image;

    /**
     * loadAll is the link that fetches the full text; isShowLoadAll shows it only when the body
     * was shortened or is at least 250 characters long, and getContent hides it once the rest has
     * arrived.
     */
    private TextView name, sex, level, time, loadAll;

    /**
     * Renders the body with inline images in read mode; its content string marks each image
     * position with an <img> tag, which the share, copy and summary code strip out or count.
     */
    private DiaryEditLayout content;

    private Context context;

    /**
     * nocomment and showcomment are always switched as a pair, so exactly one of them is visible
     * depending on whether any comment is known.
     */
    private LinearLayout allsupper, nocomment, showcomment;

    /**
     * facemore_layout is the emoji panel under the comment box; ll_noempty and ll_empty are
     * swapped by handleData when the server marks the post as deleted.
     */
    private LinearLayout facemore_layout, ll_layout, ll_noempty, ll_empty;

    private GrapeGridview supperimage;

    private myScrollVIew sc;

    private SupperAdapter supperAdapter;

    private ListForScrollView commentlist;

    /**
     * Adapter bound to commentData; every change to that list is followed by notifyDataSetChanged
     * so the rows stay in step with it.
     */
    private CommonAdapter<CommentInfoDB> commentAdapter;

    private TextView commentsend, commentnum;

    private EmotionTextView diaryTitle;

    private EmotionTextView interest_words_tv;

    /**
     * The post being shown, deserialized from the "dynamic" intent extra in initData; every
     * request reads its id or author id, so it must be set before any of them run. Callbacks write
     * like, comment and collect counters back into it, and it is the object sent in each update
     * broadcast.
     */
    private DynamicInfoDB dyninfoDB;

    /**
     * The launching intent, reused as the result intent: each successful change puts the current
     * counters on it and calls setResult with -1 (RESULT_OK).
     */
    private Intent intent;

    private ImageView titleRightImg;

    private LinearLayout llsex;// 性别控件

    private TextView supper_num, title_text;

    private SwipeRefreshLayout mSwipeLayout;

    private ImageView face, medal, scroll_top;

    /**
     * Input for a new comment or a reply; the emoji grids insert codes into it through
     * OnEmojiItemClickListener, and comment() clears it after a successful send.
     */
    private EmotionEditText commentedit;


    private ViewPager face_viewpager;

    private LinearLayout face_dots_container;

    /**
     * The bottom bar shows either showlayout (placeholder, like button, share) or
     * commentedit_layout (real input); the listeners always switch one to VISIBLE and the other to
     * GONE together.
     */
    private RelativeLayout showlayout;

    private ImageButton supper_img;

    private LinearLayout commentedit_layout;

    private EditText etcomment;

    /**
     * type is the post type from the detail response, defaulting to "0", and is forwarded with
     * comment and like requests; an empty userId means the viewer is not logged in, which
     * sendComment and invCollect check before sending.
     */
    private String type, userId, userName, userPhotoId;

    /**
     * Emoji codes such as "[微笑]" in the order the pager shows them; filled once by initStaticFaces
     * with 67 entries.
     */
    private List<String> staticFacesList;

    /**
     * Reply target: commentid holds the replied user's id and commentName their nickname, both
     * empty for a plain comment on the post; comment() resets them after a send. discussId holds
     * the comment id the server returns for the last sent comment.
     */
    private String commentid = "", commentName = "", discussId = "";

    /**
     * Compared with commentData size in comment(): with fewer than 10 comments loaded there can be
     * no further page, so isEnd is set.
     */
    private int pageCount = 10;

    // 表情面板6列3行，每页最后一格为删除按钮
    private int columns = 6;

    /**
     * Together with columns this gives 18 grid cells per emoji page, 17 faces plus the delete cell
     * that viewPagerItem appends.
     */
    private int rows = 3;

    /**
     * One grid view per emoji page, added in page order so FaceVPAdapter shows page i at position
     * i.
     */
    private List<View> views = new ArrayList<View>();

    /**
     * Image options used only when the cover is loaded through ImageLoader for posts of type "6".
     */
    DisplayImageOptions options = ImageDisplayOption.defaultOptions;

    /**
     * Image names without the resource prefix. initData fills it from the intent's image
     * collection; handleData refills it with the backimage names first and then the content
     * images, and element 0 is both the cover and the share thumbnail.
     */
    private ArrayList<String> imageData = new ArrayList<String>();

    /**
     * Users who liked the post, shown in the supperimage grid; loadDynamicInfo replaces it from
     * the server and dynamicSupper adds or removes the viewer locally.
     */
    private ArrayList<Supper> supperData = new ArrayList<Supper>();

    /**
     * Loaded comments in list order; the last element's createTime is the paging cursor for
     * upLoadCommentInfo, and comments the viewer sends are inserted at index 0.
     */
    private ArrayList<CommentInfoDB> commentData = new ArrayList<CommentInfoDB>();

    private int curImgPosition;

    /**
     * Also the operateType that dynamicSupper sends. dyninfoDB's greateState uses the opposite
     * coding, where 0 means already liked, so greateState 0 maps to greateType 1.
     */
    private int greateType = 0;// 0可点赞 1已点赞

    /**
     * Stays true until the server reports the post as gone, either delState "Y" in the details or
     * result code 9998 from the detail query; while false, like, comment, favorite and delete only
     * show a not-found toast.
     */
    private boolean delState = true;

    /**
     * The action row (follow, favorite, report) is shown for other users' posts and the delete row
     * for the viewer's own post; initData and handleData always set the two to opposite
     * visibility.
     */
    private LinearLayout share_action_container;
    private LinearLayout share_delete_container;

    TextView share_follow;
    private TextView share_favorite;

    /**
     * Last follow query result: state 1 means already following, 0 means not. It stays null until
     * queryIsOrNoFriendS succeeds, and onShareClick ignores follow taps until then.
     */
    private RelationModel relationModel;

    /**
     * Width and height of each content image, built in handleData from imageWidthAndHeight;
     * getContent removes the entries that belong to images already shown in the summary.
     */
    ArrayList<ImageInfo> imglist = new ArrayList<ImageInfo>();
    /**
     * Value from the detail response, passed unchanged to the image viewer; empty when the key is
     * absent.
     */
    private String systemAccount;

    /**
     * Interest tag of the post, created only when the response has both tagsId and tagsName; the
     * tag label opens the interest page only while this is non-null.
     */
    private InterestWords word = null;
    /**
     * The shortened body handed to content by isShowLoadAll, with a space inserted after each
     * <img>; getContent strips those spaces again to measure the prefix of the full text.
     */
    String summery = "";
    /**
     * Number of <img> tags in the summary, stored by getImageCount.
     */
    int summeryImgCount = 0;
    /**
     * True when no further comment page is expected or a scroll-triggered load is under way; it
     * blocks the scroll-bottom loader from firing again.
     */
    private boolean isEnd = false;
    private Button share_to_friends;

    /**
     * The call order matters: initView binds the views that initData writes into, and initData
     * reads dyninfoDB from the intent before the four requests that use its id. The requests run
     * in parallel and their callbacks fill views independently, and initEvent attaches listeners
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry; initData switches the window to always-visible input
        // when the screen was opened to write a comment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_diary_detail2);
        context = this;
        //获取用户id
        userId = UserConfig.getInstance(this).getUserId();
        // These values identify the viewer in every request and in the comments and likes added
        // locally; they are read once here and not refreshed while the screen is open.
        userName = UserConfig.getInstance(this).getNickName();
        userPhotoId = UserConfig.getInstance(this).getUserPhotoUrl();
        initStaticFaces();
        initView();
        initData();
        getDynamicInfo();
        loadDynamicInfo();
        upLoadCommentInfo();
        queryIsOrNoFriendS();
        initEvent();

        // When the launcher flags the post as deleted, the whole content view is replaced by the
        // deleted notice after setup has already run, so the views bound earlier are no longer on
        // screen.
        boolean isDelete = getIntent().getBooleanExtra("isDelete", false);
        if (isDelete) {
            setContentView(R.layout.activity_dynamic_deleted);
            TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
            tv_delete.setText("该途记不存在");
        }
    }


    //分享、点赞和收藏
    public void onShareClick(View v) {
        // Click handler for every button in the share overlay. Platform buttons only set
        // share_media; delete, follow, favorite and report break out with share_media still null,
        // so they just close the overlay after acting, while share_cancel and unknown ids return
        // early. The thumbnail is the first image name appended to the resource base, or the base
        // alone when imageData is empty, and the body has its <img> tags removed with a fixed
        // fallback text when nothing is left.
        String img = "http://res.travelapp.example:5007/tt/img/" + (imageData.size() <= 0 ? "" : imageData.get(0));
        String content = this.content.getContent();
        content = content.replace("<img>", "").trim();
        if (TextUtils.isEmpty(content.trim())) {
            content = "途同 – 高端真实出行交友";
        }
        // Link to the web page of this post, built from the post id and passed to the share call
        // as its target.
        String title = "http://admin.travelapp.example:5009/svc/app/share/travelPage?dynamicId=" + dyninfoDB.getId();

        SHARE_MEDIA share_media = null;
        switch (v.getId()) {
            case R.id.share_wechat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.share_qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.share_sina:
                share_media = SHARE_MEDIA.SINA;
                break;
            case R.id.share_wechat_circle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.share_qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            // Deleting needs a confirmation; only the positive button calls dynamicDelete, which
            // finishes the screen on success.
            case R.id.share_delete:
                if (!delState) {
                    Utils.getInstance().showTextToast("该途记不存在!", context);
                    break;
                }
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定要删除该途记吗？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dynamicDelete("" + dyninfoDB.getId());
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            // Follow and unfollow are chosen from the cached relation state: 1 calls
            // cancellAttention and 0 calls attention; with no query result yet the tap only closes
            // the overlay.
            case R.id.share_follow:
                if (relationModel == null || relationModel.getResult() == null) {
                    break;
                }
                if (relationModel.getResult().getState() == 1) {
                    cancellAttention();
                } else if (relationModel.getResult().getState() == 0) {
                    attention();
                }
                break;

            // One request toggles the collection; invCollect decides the new label from the result
            // code rather than from the current state.
            case R.id.share_favorite:
                if (!delState) {
                    Utils.getInstance().showTextToast("该途记不存在!", context);
                    break;
                }
                invCollect("" + dyninfoDB.getId());
                break;
            // Reporting is refused when the post author id equals the viewer id; otherwise
            // ReportActivity gets activity type "1" and the post id.
            case R.id.share_report:
                if (dyninfoDB.getUserId().equals(userId)) {
                    Toast.makeText(this, "不能举报自己", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("activityType", "1");
                intent.putExtra("activityId", "" + dyninfoDB.getId());
                startActivity(intent);
                break;
            case R.id.share_cancel:
                shareContainer.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        String desc = "分享一篇途记给你";
        // Share text longer than 50 characters is cut: a 70-character body is shared as its first
        // 50 characters plus "...", while a 50-character body is sent unchanged.
        if (content.length() > 50) {
            content = content.substring(0, 50) + "...";
        }
        // Only the platform buttons reach this point with share_media set; the other handled
        // actions skip the share and fall through to closing the overlay.
        if (share_media != null) {
            UMengShareUtil.share(this, desc, content, title, img, share_media);
        }
        shareContainer.setVisibility(View.GONE);
    }


    /**
     * Created with the activity on the main thread, so handleMessage runs there; onRefresh's
     * worker thread posts to it after its delay. Clearing commentData before upLoadCommentInfo
     * makes that request send no currentTime cursor, so the first page is fetched again. The
     * spinner is stopped right away rather than when the responses arrive.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            supperData.clear();
            commentData.clear();
            loadDynamicInfo();
            commentData.clear();
            upLoadCommentInfo();
            mSwipeLayout.setRefreshing(false);
        }
    };

    // 初始化表情数据
    private void initStaticFaces() {

        // Builds the emoji code list consumed by getPagerCount and viewPagerItem; it must run
        // before initViewPager, which onCreate ensures by calling it before initView and initData.
        staticFacesList = new ArrayList<String>();

        String faces = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
        // The replaceAll pattern matches one backslash on either side of its alternation, so every
        // backslash is removed, leaving "[微笑]|[憋嘴]|..."; splitting on the escaped pipe then yields
        // the 67 codes in order.
        for (String item : faces.replaceAll("\\\\|\\\\", "").split("\\|")) {
            staticFacesList.add(item);
        }

    }

    /**
     * Only binds views and sets the refresh colours; it must run before initData and initEvent,
     * which assume these fields are non-null.
     */
    public void initView() {
        shareContainer = (RelativeLayout) findViewById(R.id.share_root);
        titleBack = (TextView) findViewById(R.id.title_back);
        title_text = (TextView) findViewById(R.id.title_text);
        ll_noempty = (LinearLayout) findViewById(R.id.ll_noempty);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        titleRightImg = (ImageView) findViewById(R.id.tv_sure);
        share_to_friends = (Button) findViewById(R.id.share_to_friends);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.dynamicdetail_swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        sc = (myScrollVIew) findViewById(R.id.dynamicdetail_sc);
        headphoto = (RoundImageView) findViewById(R.id.dynamicdetail_headphoto);
        medal = (ImageView) findViewById(R.id.dynamicdetail_medal);
        name = (TextView) findViewById(R.id.dynamicdetail_name);
        llsex = (LinearLayout) findViewById(R.id.dynamicdetail_llsex);
        sex = (TextView) findViewById(R.id.dynamicdetail_sex);
        level = (TextView) findViewById(R.id.dynamicdetail_level);
        time = (TextView) findViewById(R.id.time);
        loadAll = (TextView) findViewById(R.id.loadall);
        diaryTitle = (EmotionTextView) findViewById(R.id.diarytitle);
        interest_words_tv = (EmotionTextView) findViewById(R.id.interest_words_tv);
        // The title size is set in raw pixels, so it does not follow the font scale setting, and
        // fake bold is applied through the paint.
        diaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 52);
        TextPaint tp = diaryTitle.getPaint();
        tp.setFakeBoldText(true); // 仿，伪文字加粗效果
        image = (FlightImageView) findViewById(R.id.dynamicdetail_image);
        content = (DiaryEditLayout) findViewById(R.id.dynamicdetail_content);
        // Mode 1 puts the layout in display mode; this activity is registered as its listener, so
        // image taps in the body arrive at onImageClick.
        content.setMode(1, this);
        content.setEditListener(this);
        allsupper = (LinearLayout) findViewById(R.id.dynamicdetail_allsupper);
        supperimage = (GrapeGridview) findViewById(R.id.dynamicdetail_supperimage);
        supper_num = (TextView) findViewById(R.id.dynamicdetail_supper_num);
        nocomment = (LinearLayout) findViewById(R.id.dynamicdetail_nocomment);
        showcomment = (LinearLayout) findViewById(R.id.dynamicdetail_showcomment);
        commentnum = (TextView) findViewById(R.id.dynamicdetail_commentnum);
        commentlist = (ListForScrollView) findViewById(R.id.dynamicdetail_commentlist);
        commentedit_layout = (LinearLayout) findViewById(R.id.dynamicdetail_commentedit_layout);
        face = (ImageView) findViewById(R.id.dynamicdetail_face);
        commentedit = (EmotionEditText) findViewById(R.id.dynamicdetail_commentedit);
        commentsend = (TextView) findViewById(R.id.dynamicdetail_commentsend);
        facemore_layout = (LinearLayout) findViewById(R.id.dynamicdetail_facemore_layout);
        face_viewpager = (ViewPager) findViewById(R.id.face_viewpager);
        face_dots_container = (LinearLayout) findViewById(R.id.face_dots_container);

        ll_layout = (LinearLayout) findViewById(R.id.dynamicdetail_ll_layout);
        showlayout = (RelativeLayout) findViewById(R.id.dynamicdetail_showlayout);

        supper_img = (ImageButton) findViewById(R.id.dynamicdetail_supper_img);
        etcomment = (EditText) findViewById(R.id.dynamicdetail_etcomment);

        share_follow = (TextView) findViewById(R.id.share_follow);
        share_favorite = (TextView) findViewById(R.id.share_favorite);
        share_action_container = (LinearLayout) findViewById(R.id.share_action_container);
        share_delete_container = (LinearLayout) findViewById(R.id.share_delete_container);

        scroll_top = (ImageView) findViewById(R.id.scroll_top);
    }

    /**
     * Fills the header from the intent's copy of the post so the screen is not empty before the
     * server answers; handleData later overwrites most of these values. It also binds the adapters
     * to the shared lists, builds the emoji pager and, when opened with isComment, switches the
     * bottom bar to the input.
     */
    public void initData() {
        title_text.setText("途记详情");

        if (getIntent() != null) {
            intent = getIntent();
            dyninfoDB = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
        }

        // Ownership decides the overlay rows: the viewer's own post shows delete, another user's
        // post shows follow, favorite and report; an author id of exactly "1" also hides the title
        // share button.
        if (!TextUtils.isEmpty(dyninfoDB.getUserId())) {

            if (dyninfoDB.getUserId().equals("1")) {
                titleRightImg.setVisibility(View.GONE);
            } else {
                titleRightImg.setVisibility(View.VISIBLE);
            }

            if (!dyninfoDB.getUserId().equals(userId)) {
                // A non-empty remark name from CommonUtils.handlRemark is shown instead of the
                // author's nickname.
                String remarkName = CommonUtils
                        .handlRemark(dyninfoDB.getUserId());
                if (!TextUtils.isEmpty(remarkName)) {
                    name.setText(remarkName);
                } else {
                    name.setText(dyninfoDB.getNickName());
                }

                share_action_container.setVisibility(View.VISIBLE);
                share_delete_container.setVisibility(View.GONE);
            } else {
                name.setText(userName);
                share_action_container.setVisibility(View.GONE);
                share_delete_container.setVisibility(View.VISIBLE);
            }
        }

        ImgLoader.displayAvatar(headphoto, dyninfoDB.getHeadIcon());
        imageData.clear();
        // The image collection is a comma-separated list of names; its first element becomes the
        // cover, and a collection without commas yields a single element.
        if (dyninfoDB.getImageCollection() != null) {
            String[] imageStr = dyninfoDB.getImageCollection().split(",");
            for (int i = 0; i < imageStr.length; i++) {
                imageData.add(imageStr[i]);
            }
            // Posts of type "6" load the cover through ImageLoader so that, once the bitmap is
            // ready, the route overlay can be drawn over it; other types use ImgLoader with no
            // overlay.
            if ("6".equals(dyninfoDB.getDynamicType())) {
                LogUtil.e("LY", "加载大图initData");
                ImageLoader.getInstance().displayImage(
                        "http://res.travelapp.example:5007/tt/img/"
                                + imageData.get(0), image, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                // The from-place, to-place and distance overlay is set only after
                                // loading completes; the started, failed and cancelled callbacks
                                // do nothing, so a failed load shows no overlay.
                                FlightImageView.FlightObject fo = new FlightImageView.FlightObject(dyninfoDB.getFromPlace(), dyninfoDB.getToPlace(), dyninfoDB.getPlaceDistance());
                                image.setImageData(fo, 1);
                            }
                        });
            } else {
                ImgLoader.display(image, imageData.get(0));
            }
        }
        // greateState 0 means the viewer already liked the post: the filled icon is shown and
        // greateType becomes 1, so the next tap sends an unlike.
        int greateState = dyninfoDB.getGreateState();
        if (greateState == 0) {// 0已点赞 1可点赞
            supper_img
                    .setImageResource(R.drawable.icon_dianzan_pre);
            greateType = 1;

        } else {
            supper_img.setImageResource(R.drawable.icon_dianzan_nor);
            greateType = 0;
        }

        // collectState 0 means the post is already collected, so the favorite action reads as
        // cancel.
        int collectState = dyninfoDB.getCollectState();
        if (collectState == 0) {//0已收藏1可收藏
            share_favorite.setText("取消收藏");
        } else {
            share_favorite.setText("收藏");
        }

        // Both adapters hold the same list objects that later callbacks mutate, so those lists
        // must be changed in place rather than reassigned.
        supperAdapter = new SupperAdapter(context, supperData,
                R.layout.item_supper, "" + dyninfoDB.getId());
        supperimage.setAdapter(supperAdapter);

        commentAdapter = new CommentAdapter(context, commentData,
                R.layout.item_dynamic_comment);
        commentlist.setLoadMoreAdapter(commentAdapter);
        commentlist.setLoadMoreListener(this);
        // Page size 10 matches the threshold in upLoadCommentInfo, where a page of 10 or more
        // keeps paging open.
        commentlist.setPageSize(10);

        // 初始化表情viewpager
        initViewPager();


        Intent intent = getIntent();
        // Opened from a comment entry point, the bottom bar starts in input mode. With replyname
        // and replyid extras it prepares a reply to that user but keeps the keyboard hidden;
        // otherwise it focuses the input, clears FLAG_ALT_FOCUSABLE_IM and forces the keyboard
        // visible.
        if (intent.getBooleanExtra("isComment", false)) {
            showlayout.setVisibility(View.GONE);
            commentedit_layout.setVisibility(View.VISIBLE);
            // 如果点击的不是日记而是评论
            if (intent.hasExtra("replyname") && intent.hasExtra("replyid")) {
                // replyid is used both as the reply target id sent by sendComment and as the key
                // for the remark name lookup in the hint.
                commentName = intent.getStringExtra("replyname");
                commentid = intent.getStringExtra("replyid");
                String remarkName = CommonUtils
                        .handlRemark(commentid);
                if (!TextUtils.isEmpty(remarkName)) {
                    commentedit.setHint("回复：" + remarkName);
                } else {
                    commentedit.setHint("回复：" + commentName);
                }
                Utils.getInstance().hideSoftKeyboard(commentedit, this);
            } else {
                // A plain comment clears any reply target, so sendComment sends the post author id
                // instead of commentOnId.
                commentid = "";
                commentName = "";
                commentedit.setHint("");
                commentedit.setFocusable(true);
                commentedit.setFocusableInTouchMode(true);
                commentedit.requestFocus();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Utils.getInstance().showSoftKeyboard(commentedit, this);
            }
        }
    }

    /**
     * Registers every listener; it runs after initView and initData because the handlers read
     * dyninfoDB, the shared lists and the bound views.
     */
    public void initEvent() {


        // The tag label opens InterestMainActivity with the tag name and id, clearing any
        // activities above an existing instance; taps do nothing while word is null.
        interest_words_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (word != null) {
                    Intent it = new Intent(context, InterestMainActivity.class);
                    it.putExtra("title", word.getName());
                    it.putExtra("extid", word.getExtid());
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
            }
        });

        // Tapping the dimmed overlay area closes the share panel without any action.
        shareContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareContainer.setVisibility(View.GONE);
            }
        });
        scroll_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sc.smoothScrollTo(0, 0);
            }
        });
        // The back-to-top button depends only on vertical offset: t = 3999 keeps it hidden, t =
        // 4000 shows it, and tapping it smooth-scrolls to 0.
        sc.setOnscrollListener(new myScrollVIew.OnScrollListener() {

            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if (t < 4000) {
                    scroll_top.setVisibility(View.GONE);
                } else {
                    scroll_top.setVisibility(View.VISIBLE);
                }

            }
        });
        // Reaching the bottom pages in more comments only when the list is not marked ended and at
        // least one comment is loaded, so an empty list never pages from here.
        sc.setOnBorderListener(new myScrollVIew.OnBorderListener() {

            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // isEnd is set at once so repeated bottom events during the request do not start
                // more loads; upLoadCommentInfo sets it back to false only when a full page of 10
                // arrives.
                if (!isEnd && commentData.size() != 0) {
                    upLoadCommentInfo();
                    isEnd = true;
                }
            }
        });
        // 返回上一层监听
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaryDetailActivity.this.finish();
            }
        });

        // 加载全文
        loadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContent();
            }
        });

        // share_to_friends and the title button both hide the keyboard first and then open the
        // share overlay.
        share_to_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getInstance().hideSoftKeyboard(v, context);
                shareContainer.setVisibility(View.VISIBLE);
            }
        });
        // 分享监听
        titleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getInstance().hideSoftKeyboard(v, context);
                shareContainer.setVisibility(View.VISIBLE);
            }
        });
        // 点击头像打开发布者主页
        headphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,
                        ProfileActivity.class);
                it.putExtra("friendId",
                        dyninfoDB.getUserId());
                context.startActivity(it);
            }
        });

        // Opens the image viewer on all of imageData; entries named "add" are left as null slots
        // in the array rather than being removed, so indexes stay aligned.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] urls = new String[imageData.size()];
                for (int i = 0; i < imageData.size(); i++) {
                    if (!"add".equals(imageData.get(i))) {
                        urls[i] = imageData.get(i);
                    }
                }
                imageBrower(curImgPosition, urls, dyninfoDB.getTagCollection(), 0);
            }
        });

        // Long-pressing the body offers to copy its text with the <img> tags removed; returning
        // false leaves the event unconsumed.
        content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                String contentStr = content.getContent();
                contentStr = contentStr.replaceAll("<img>", "");
                DataUtil.showCopyDialog(context, contentStr);
                return false;
            }
        });

        // 打开全部点赞界面
        allsupper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SupperActivity.class);
                intent.putExtra("type", "dynamicId");
                intent.putExtra("id", "" + dyninfoDB.getId());
                startActivity(intent);
            }
        });

        commentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 自己的评论弹出删除/复制，别人的评论则回复
                if (position < commentData.size()) {
                    // The guard keeps position inside commentData. getCommentId holds the
                    // commenter's user id, so a match with the viewer opens the delete and copy
                    // sheet, and any other comment switches to reply mode aimed at its author.
                    CommentInfoDB comment = commentData.get(position);
                    if (comment.getCommentId().equals(userId)) {
                        // 在这里弹出框
                        bottomDialog(comment.getId(), position, comment.getCommentContent());
                    } else {
                        commentedit_layout.setVisibility(View.VISIBLE);
                        showlayout.setVisibility(View.GONE);
                        // The reply target is the commenter's user id and nickname; the hint
                        // prefers a remark name for that id and falls back to the nickname.
                        commentid = comment.getCommentId();
                        commentName = comment.getNickName();

                        String username = comment.getNickName();
                        String remarkName = CommonUtils.handlRemark(commentid);
                        if (!TextUtils.isEmpty(remarkName)) {
                            commentedit.setHint("回复："
                                    + remarkName);
                        } else {
                            commentedit.setHint("回复："
                                    + username);
                        }

                        commentedit.setFocusable(true);
                        commentedit
                                .setFocusableInTouchMode(true);
                        commentedit.requestFocus();
                        Utils.getInstance()
                                .showSoftKeyboard(commentedit,
                                        DiaryDetailActivity.this);
                    }
                }
            }
        });

        // Long-pressing offers copy and delete when the comment is the viewer's own or the viewer
        // is the post author, and copy only otherwise; returning true consumes the press so the
        // item click does not fire as well.
        commentlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CommentInfoDB comment = commentData.get(position);
                if (comment.getCommentId().equals(userId)) {
                    showDialog(comment.getId(), comment.getCommentContent(), position, true);
                } else {
                    if (userId.equals(dyninfoDB.getUserId())) {
                        showDialog(comment.getId(), comment.getCommentContent(), position, true);
                    } else {
                        DataUtil.showCopyDialog(context, comment.getCommentContent());
                    }
                }
                return true;
            }
        });

        /**
         * description:点击表情按钮切换表情控件和软键盘
         */
        face.setOnClickListener(new View.OnClickListener() {// "表情开关"

            @Override
            public void onClick(View arg0) {
                // Toggles between the emoji panel and the keyboard: closing the panel shows the
                // keyboard with flag 2 (SHOW_FORCED), and opening it hides the keyboard so the two
                // never share the space.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (facemore_layout.getVisibility() == View.VISIBLE) {
                    facemore_layout.setVisibility(View.GONE);
                    imm.showSoftInput(commentedit, 2);
                } else {
                    facemore_layout.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
                }
            }
        });


        // Tapping outside the input leaves editing: keyboard hidden, placeholder bar restored and
        // emoji panel closed.
        ll_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                /* 隐藏软键盘 */
                imm.hideSoftInputFromWindow(commentedit.getWindowToken(), 0);
                showlayout.setVisibility(View.VISIBLE);
                commentedit_layout.setVisibility(View.GONE);
                facemore_layout.setVisibility(View.GONE);
            }
        });

        // Tapping the input closes the emoji panel, since the keyboard will take that space.
        commentedit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (facemore_layout.getVisibility() == View.VISIBLE) {
                    facemore_layout.setVisibility(View.GONE);
                }
            }
        });

        /**
         * description:发表评论按钮的事件监听器
         */
        commentsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The length check uses the trimmed text and accepts 1 to 140 characters, so 141
                // characters are rejected; sendComment reads the field again and sends the text as
                // typed.
                String content = commentedit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.getInstance().showTextToast("不能为空", DiaryDetailActivity.this);
                    return;
                }
                if (content.length() > 140) {
                    Utils.getInstance().showTextToast(
                            "输入的字数过长!",
                            DiaryDetailActivity.this);
                    return;
                }
                Utils.getInstance().hideSoftKeyboard(commentedit,
                        DiaryDetailActivity.this);
                // The bar switches back before the response arrives; the text stays in the field
                // until comment() clears it on success, so a failed send keeps it for another try.
                sendComment();
                showlayout.setVisibility(View.VISIBLE);
                commentedit_layout.setVisibility(View.GONE);
                facemore_layout.setVisibility(View.GONE);
            }
        });


        // The pop animation plays on every tap, even when the post is gone and no request is sent.
        supper_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!delState) {
                    Utils.getInstance().showTextToast("该途记不存在!", context);
                } else {
                    dynamicSupper(greateType, supper_img);
                }
                startAnimation(v);
            }
        });

        /**
         * description:打开评论框
         */
        etcomment.setOnClickListener(new View.OnClickListener() {// "打开评论框"

            // etcomment is only a placeholder; tapping it swaps in the real input, focuses it and
            // shows the keyboard.
            @Override
            public void onClick(View v) {
                if (!delState) {
                    Utils.getInstance().showTextToast("该途记不存在!", context);
                } else {
                    showlayout.setVisibility(View.GONE);
                    commentedit_layout.setVisibility(View.VISIBLE);
                    commentedit.setFocusable(true);
                    commentedit
                            .setFocusableInTouchMode(true);
                    commentedit.requestFocus();
                    Utils.getInstance().showSoftKeyboard(commentedit,
                            DiaryDetailActivity.this);
                }
            }
        });
    }

    /**
     * Three-stage pop on the like button: shrink 1.0 to 0.2 over 144 ms, grow 0.2 to 1.5 over 234
     * ms, settle 1.5 to 1.0 over 90 ms, about 468 ms in total. Each stage is started from the
     * previous stage's end callback, and fillAfter holds the scale between stages.
     */
    private void startAnimation(final View view) {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF with 0.5, so every stage scales about the
        // centre of the view.
        ScaleAnimation anim1 = new ScaleAnimation(1.0F, 0.2F, 1.0F, 0.2F, 1, 0.5F, 1, 0.5F);
        anim1.setDuration(144);
        anim1.setFillAfter(true);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // The view stays disabled from the first stage's start until the last stage ends,
                // so taps during the animation are ignored.
                view.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ScaleAnimation anim2 = new ScaleAnimation(0.2F, 1.5F, 0.2F, 1.5F, 1, 0.5F, 1, 0.5F);
                anim2.setFillAfter(true);
                anim2.setDuration(234);
                view.setAnimation(anim2);
                anim2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        ScaleAnimation anim3 = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, 1, 0.5F, 1, 0.5F);
                        anim3.setDuration(90);
                        anim3.setFillAfter(true);
                        view.setAnimation(anim3);
                        anim3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.setEnabled(true);
                            }
                        });
                        anim3.start();
                    }
                });
                anim2.start();
            }
        });
        view.startAnimation(anim1);
    }

    /**
     * Closes the share overlay first when it is open and only otherwise falls back to the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        // 如果分享栏正在显示，取消分享栏显示
        if (shareContainer != null && shareContainer.getVisibility() == View.VISIBLE) {
            shareContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * description:图片帖的图片浏览器
     **/
    private void imageBrower(int position, String[] urls, String tagCollection, int sendState) {
        // Null or empty url arrays open nothing. The route extras are added only when from-place,
        // to-place and distance are all non-empty, so the viewer receives them as a complete set
        // along with the post type.
        if (urls == null || urls.length <= 0) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(),
                ImagePagerActivity.class);
        // 有图片的路径
        intent.putExtra("image_urls", urls);
        // 点击的是第几张图片
        intent.putExtra("image_index", position);
        //标签
        intent.putExtra("image_tags", tagCollection);
        intent.putExtra("systemAccount", systemAccount);
        intent.putExtra("sendState", sendState);

        if (!TextUtils.isEmpty(dyninfoDB.getFromPlace()) && !TextUtils.isEmpty(dyninfoDB.getToPlace()) && !TextUtils.isEmpty(dyninfoDB.getPlaceDistance())) {
            intent.putExtra("fromPlace", dyninfoDB.getFromPlace());
            intent.putExtra("toPlace", dyninfoDB.getToPlace());
            intent.putExtra("distance", dyninfoDB.getPlaceDistance());
            intent.putExtra("itemType", dyninfoDB.getDynamicType());
        }
        startActivity(intent);
    }

    /**
     * description:查询动态详情
     **/
    private void getDynamicInfo() {
        // Fetches the full post by id together with the viewer id. Result code 10000 passes the
        // body to handleData, 9999 shows a server-failure toast, and 9998 only clears delState so
        // later actions show not-found. A JSON error is logged and the views keep what initData
        // set.
        LogUtil.timeStart();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
        params.addBodyParameter("type", "0");
        params.addBodyParameter("userId", userId);
        String url = "http://api.travelapp.example:5006/svc/app/dynamic/queryDynamicById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("LY", "途记详情json=" + json);
                    if ("10000".equals(resultCode)) {
                        LogUtil.timeStart();
                        handleData(json);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    } else if ("9998".equals(resultCode)) {
                        delState = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies the detail response to the header, tag, cover, body and like and collect states, and
     * copies route, content and states back into dyninfoDB so later requests, the viewer and
     * broadcasts use server values. Absent optional keys default to empty strings, and imageData
     * is rebuilt as backimage names followed by content images, which onImageClick's offset relies
     * on.
     */
    private void handleData(JSONObject json) throws JSONException {
        JSONObject obj = json.getJSONObject("result");
        String uid = "";
        if (obj.has("userId")) {
            uid = obj.getString("userId");
        }
        String nickName = "";
        if (obj.has("nickName")) {
            nickName = obj.getString("nickName");
        }
        String del = "";
        if (obj.has("delState")) {
            del = obj.getString("delState");
        }
        // optString returns an empty string for a missing key, so either value absent leaves word
        // null and the tag label unchanged.
        String tagsId = obj.optString("tagsId");
        String tagsName = obj.optString("tagsName");

        if (!TextUtils.isEmpty(tagsId) && !TextUtils.isEmpty(tagsName)) {
            word = new InterestWords();
            word.setExtid(tagsId);
            word.setName(tagsName);
            interest_words_tv.setGravity(Gravity.CENTER_VERTICAL);
            interest_words_tv.setBackgroundColor(0x00000000);
            interest_words_tv.setTextColor(Color.parseColor("#308dff"));
            interest_words_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            interest_words_tv.setPadding(Utils.dip2px(context, 10), Utils.dip2px(context, 10), Utils.dip2px(context, 10),
                    0);
            interest_words_tv.setEmojText("#" + tagsName + "#", 20);
            interest_words_tv.setVisibility(View.VISIBLE);
        }
        // delState "Y" swaps the body for the empty view, hides the share button and clears
        // delState.
        if ("Y".equals(del)) {
            ll_empty.setVisibility(View.VISIBLE);
            titleRightImg.setVisibility(View.GONE);
            ll_noempty.setVisibility(View.GONE);
            delState = false;
        }
        // Same ownership rule as initData but with the server's author id; the id "1" check still
        // reads dyninfoDB.
        if (!TextUtils.isEmpty(uid)) {
            if (!uid.equals(userId)) {
                String remarkName = CommonUtils.handlRemark(uid);
                if (!TextUtils.isEmpty(remarkName)) {
                    name.setText(remarkName);
                } else {
                    name.setText(nickName);
                }

                share_action_container.setVisibility(View.VISIBLE);
                share_delete_container.setVisibility(View.GONE);

                if (dyninfoDB.getUserId().equals("1")) {
                    titleRightImg.setVisibility(View.GONE);
                } else {
                    titleRightImg.setVisibility(View.VISIBLE);
                }
            } else {
                titleRightImg.setVisibility(View.VISIBLE);
                name.setText(userName);
                share_action_container.setVisibility(View.GONE);
                share_delete_container.setVisibility(View.VISIBLE);
            }
        }

        // systemAccount is read with optString only when the key exists, and is reset to an empty
        // string otherwise.
        systemAccount = obj.has("systemAccount") ? obj
                .optString("systemAccount") : "";

        String headIcon = "";
        if (obj.has("headIcon")) {
            headIcon = obj.getString("headIcon");
        }

        // Replaces the avatar shown from the intent with the server's; a missing headIcon passes
        // an empty string to the loader.
        ImgLoader.displayAvatar(headphoto, headIcon);

        // Medal values map 1 to pic_symbol_1, 2 to pic_symbol_3 and 3 to pic_symbol_2; any other
        // value, including a missing key read as 0, hides the medal.
        int CelebrityMedal = 0;
        if (obj.has("celebrityMedal")) {
            CelebrityMedal = obj.getInt("celebrityMedal");
        }
        if (CelebrityMedal == 1) {
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_1);
        } else if (CelebrityMedal == 2) {
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_3);
        } else if (CelebrityMedal == 3) {
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_2);
        } else {
            medal.setVisibility(View.GONE);
        }

        String usersex = "";
        if (obj.has("sex")) {
            usersex = obj.getString("sex");
        }

        // Only "M" and "F" change the sex badge; any other value leaves the layout defaults.
        if ("M".equals(usersex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
        } else if ("F".equals(usersex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
        }
        String lev = "";
        if (obj.has("lev")) {
            lev = obj.getString("lev");
        }
        // The level is shown as given: "5" becomes "Lv.5", and a missing key shows just "Lv.".
        level.setText("Lv." + lev);
        String imageCollection = "";
        if (obj.has("backimage")) {
            imageCollection = obj.getString("backimage");
        }

        // Cleared here so the refill below starts from the server's images instead of the intent's
        // collection.
        imageData.clear();

        // 本地数据没有出发地时用接口返回的航线信息补全
        if (TextUtils.isEmpty(dyninfoDB.getFromPlace())) {
            dyninfoDB.setFromPlace(obj.has("fromPlace") ? obj.getString("fromPlace") : "");
            dyninfoDB.setToPlace(obj.has("toPlace") ? obj.getString("toPlace") : "");
            dyninfoDB.setPlaceDistance(obj.has("placeDistance") ? obj.getString("placeDistance") : "");

            // Receiving a from-place also marks the post as type "6", which imageBrower then
            // forwards with the route.
            if (!TextUtils.isEmpty(dyninfoDB.getFromPlace())) {
                dyninfoDB.setDynamicType("6");
            }
        }

        // The cover is redrawn from the first backimage name; with no backimage, imageData holds
        // only content images after the steps below.
        if (!TextUtils.isEmpty(imageCollection)) {
            String[] imageStr = imageCollection.split(",");
            for (int i = 0; i < imageStr.length; i++) {
                imageData.add(imageStr[i]);
            }
            ImgLoader.display(image, imageData.get(0));
        }

        String createTime = "";
        if (obj.has("createTime")) {
            createTime = obj.getString("createTime");
        }

        time.setText(createTime);

        // 发布地址
        if (obj.has("releasePlace")) {
            obj.getString("releasePlace");
        }
        // 途记标题
        String title = "";
        if (obj.has("title")) {
            title = obj.getString("title");
        }

        // An empty title falls back to the title inside the "ext" JSON string; ext must then hold
        // a JSON object, otherwise the constructor throws and the rest of handleData is skipped by
        // the caller's catch.
        if ("".equals(title)) {
            JSONObject ext = new JSONObject(obj.optString("ext"));
            String tit = ext.optString("title");
            diaryTitle.setEmojText(tit, 20);
        } else {
            diaryTitle.setEmojText(title, 20);
        }

        String scontent = "";
        if (obj.has("content")) {
            scontent = obj.getString("content");
        }

        String images = "";
        if (obj.has("imags")) {
            images = obj.getString("imags");
        }

        // An empty body triggers getContent straight away; summery is still empty then, so
        // getContent keeps the whole text and removes no images.
        if (TextUtils.isEmpty(scontent)) {
            getContent();
        } else {
            // Content image names go both into paths for the layout and onto imageData after the
            // backimage names, so the viewer sees them in the same order.
            ArrayList<String> paths = new ArrayList<String>();
            if (!TextUtils.isEmpty(images)) {
                String[] image = images.split(",");
                for (int j = 0; j < image.length; j++) {
                    paths.add(image[j]);
                    imageData.add(image[j]);
                }
            }
            // Size entries are paired from index 1 with paths[i - 1], so entry 0 is skipped: with
            // three entries, entry 1 pairs with the first path and entry 2 with the second.
            JSONArray imgWidthHeight = obj.optJSONArray("imageWidthAndHeight");
            if (imgWidthHeight != null && imgWidthHeight.length() > 0) {
                for (int i = 1; i < imgWidthHeight.length(); i++) {
                    JSONObject imgJson = imgWidthHeight.getJSONObject(i);
                    ImageInfo img = new ImageInfo();
                    img.setHeight(imgJson.optInt("height"));
                    img.setWidth(imgJson.optInt("width"));
                    img.setPath(paths.get(i - 1));
                    imglist.add(img);
                }
            }
            // Any previous content is cleared before the summary is laid out.
            content.clearContent();
            isShowLoadAll(scontent, paths, imglist);
        }

        if (dyninfoDB != null) {
            dyninfoDB.setContent(scontent);
        }

        // type defaults to "0" when absent; sendComment and dynamicSupper send whatever value this
        // leaves.
        type = obj.has("type") ? obj.getString("type") : "0";

        int greateState = 1;
        if (obj.has("greateState")) {
            greateState = obj.getInt("greateState");
        }

        // A missing greateState counts as 1 (not liked); values other than 0 and 1 leave the icon
        // and greateType that initData set.
        if (greateState == 1) {
            supper_img
                    .setImageResource(R.drawable.icon_dianzan_nor);
            greateType = 0;
            dyninfoDB.setGreateState(greateState);
        } else if (greateState == 0) {
            supper_img
                    .setImageResource(R.drawable.icon_dianzan_pre);
            greateType = 1;
            dyninfoDB.setGreateState(greateState);
        }
        // Same rule for collection: missing counts as 1 (not collected), and only 0 and 1 change
        // the label.
        int collectState = 1;
        if (obj.has("collectState")) {
            collectState = obj.getInt("collectState");
        }

        if (collectState == 1) {
            share_favorite.setText("收藏");
            dyninfoDB.setCollectState(collectState);
        } else if (collectState == 0) {
            share_favorite.setText("取消收藏");
            dyninfoDB.setCollectState(collectState);
        }
    }

    /**
     * Counts <img> tags by length difference: "a<img>b<img>" has 12 characters and 2 after
     * removal, so (12 - 2) / 5 = 2. The count is also stored in summeryImgCount.
     */
    private int getImageCount(String scontent) {
        String subs = scontent.replaceAll("<img>", "");
        summeryImgCount = (scontent.length() - subs.length()) / "<img>".length();
        return summeryImgCount;
    }

    private void isShowLoadAll(String scontent, ArrayList<String> paths,
                               ArrayList<ImageInfo> imglist) {
        // The space after each tag stops String.split from dropping trailing empty segments, so a
        // body ending in a tag still gives a segment for it: "A<img>" splits into two parts
        // instead of one.
        String s = scontent.replace("<img>", "<img> ");

        String[] subContent = s.split("<img>");

        // More than three segments keeps the first three, each with its tag. Example:
        // "A<img>B<img>C<img>D<img>E" becomes "A<img> B<img> C<img> D<img> E", the lengths add up
        // as (1+5)+(2+5)+(2+5) = 20, and the summary is "A<img> B<img> C<img>".
        if (subContent.length > 3) {
            int length = 0;
            for (int i = 0; i < 3; i++) {
                length += subContent[i].length() + "<img>".length();
            }
            s = s.substring(0, length);
            loadAll.setVisibility(View.VISIBLE);
        } else if (s.length() >= 250) {
            loadAll.setVisibility(View.VISIBLE);
        } else {
            loadAll.setVisibility(View.GONE);
        }
        summery = s;
        content.setEditDiaryContent(s, paths, true, imglist);
    }

    /**
     * Fetches the full text through the post's extId and appends what the summary did not show. It
     * needs summery from isShowLoadAll and the imglist entries from handleData, and the loading
     * HUD is dismissed on both success and failure.
     */
    private void getContent() {
        SimpleHUD.showLoadingMessage(context, "加载中", true);
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        // The travel id is dyninfoDB's extId, not the post id used by the other requests.
        params.addBodyParameter("travelsId", "" + dyninfoDB.getExtId());
        String url = "http://api.travelapp.example:5006/svc/app/travel/queryTravelInt";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                SimpleHUD.dismiss();
                String json = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        loadAll.setVisibility(View.GONE);
                        JSONObject result = obj.getJSONObject("result");
                        String contentStr = result.optString("content");
                        String images = result.optString("imags");
                        String[] image = images.split(",");
                        int i;
                        ArrayList<String> list = new ArrayList<String>();
                        for (i = 0; i < image.length; i++) {
                            list.add(image[i]);
                        }
                        // Removing the inserted spaces makes the summary match the raw text again,
                        // so its length is exactly the prefix already displayed: the example
                        // summary becomes "A<img>B<img>C<img>" of length 18.
                        summery = summery.replaceAll("<img> ", "<img>");
                        // Continuing the example, the full text "A<img>B<img>C<img>D<img>E" minus
                        // its first 18 characters leaves "D<img>E".
                        contentStr = contentStr.substring(summery.length(),
                                contentStr.length());

                        // 去掉摘要中已显示的图片
                        for (i = getImageCount(summery) - 1; i >= 0; i--) {
                            // Removing from the highest index down keeps the lower indexes valid:
                            // a summary with three tags removes indexes 2, 1 and 0, dropping the
                            // first three images.
                            list.remove(i);
                            if (i < imglist.size()) {
                                imglist.remove(i);
                            }
                        }

                        // The remaining text and images, with their sizes, are handed to the
                        // content layout after the summary.
                        content.setEditDiaryContent(contentStr, list, true, imglist);
                    } else {
                        Utils.getInstance().showTextToast(
                                obj.optString("resultMsg"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * description:刷新点赞和评论列表
     **/
    private void loadDynamicInfo() {
        // Reads totals and the liker list from the first element of result data, parsed by
        // fastjson into DynamicDetailModel. Any exception, including an empty data list, is caught
        // and logged, so the totals stay as they were.
        LogUtil.timeStart();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
        String url = "http://api.travelapp.example:5006/svc/app/dynamic/refreshPersonalDynamic";
        LogUtil.i("xpp", "动态详情请求dyninfoDB.getId()" + dyninfoDB.getId());
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    DynamicDetailModel detail = JSON.parseObject(responseInfo.result, DynamicDetailModel.class);
                    String resultCode = detail.getResultCode();
                    LogUtil.i("xpp", "刷新点赞和评论列表" + responseInfo.result);
                    if ("10000".equals(resultCode)) {
                        List<DynamicDetailDB> saveData = detail.getResult().getData();
                        // A positive like total shows the liker row and grid and is stored in
                        // dyninfoDB; zero hides them and shows a prompt instead.
                        int gnum = saveData.get(0).getGreateTotalNumber();
                        if (gnum > 0) {
                            allsupper.setVisibility(View.VISIBLE);
                            supperimage.setVisibility(View.VISIBLE);
                            supper_num.setText(gnum + "人点赞");
                            dyninfoDB.setGreatNumber(gnum);
                        } else {
                            allsupper.setVisibility(View.GONE);
                            supperimage.setVisibility(View.GONE);
                            supper_num.setText("给小伙伴点个赞吧");
                        }
                        // A positive comment total shows the comment section with its count and
                        // stores it; zero shows the empty hint.
                        int cnum = saveData.get(0).getCommentsTotalNumber();
                        if (cnum > 0) {
                            nocomment.setVisibility(View.GONE);
                            showcomment.setVisibility(View.VISIBLE);
                            commentnum.setText(cnum + "人评论");
                            dyninfoDB.setCommentsNumber(cnum);
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            showcomment.setVisibility(View.GONE);
                        }
                        // supperData is cleared and refilled from the server list, replacing any
                        // likes added locally.
                        List<Supper> glist = saveData.get(0).getGreateList();
                        supperData.clear();
                        if (glist.size() > 0) {
                            supperData.addAll(glist);
                            supperAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Utils.getInstance().showTextToast(detail.getResultMsg(),
                                context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void upLoadCommentInfo() {
        // Loads one page of comments and appends it to commentData. The first call sends no
        // cursor; later calls send the last comment's createTime. It is shared by onCreate, the
        // scroll-bottom listener, the list's loadMore and the refresh handler.
        LogUtil.timeStart();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // 传递动态的id
        params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
        // 已有评论时从最后一条的时间开始加载
        if (commentData.size() > 0) {
            params.addBodyParameter("currentTime", commentData.get(commentData.size() - 1).getCreateTime());
        }
        String url = "http://api.travelapp.example:5006/svc/app/dynamic/queryAllCommentsByDynamicId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                commentlist.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("xpp", "加载评论列表：responseInfo.result=" + responseInfo.result);
                    // A page of 10 or more reopens paging with isEnd false and asks the list to
                    // start loading more; a shorter page marks the end, and an empty page calls
                    // CommentloadMoreEnd.
                    if ("10000".equals(resultCode)) {
                        List<CommentInfoDB> list = getCommentData(json);
                        if (list.size() > 0) {
                            commentData.addAll(list);
                            commentAdapter.notifyDataSetChanged();
                            commentlist.CommentloadMoreState(list.size());
                            // 如果记录大于等于10条
                            if (list.size() >= 10) {
                                isEnd = false;
                                commentlist.loadMoreStart();
                            } else {
                                // 如果小于10条
                                isEnd = true;
                            }
                        } else {
                            commentlist.CommentloadMoreEnd();
                        }

                        // After each successful page the empty hint follows commentData, so a post
                        // with no comments keeps showing it.
                        if (commentData.size() > 0) {
                            nocomment.setVisibility(View.GONE);
                            showcomment.setVisibility(View.VISIBLE);
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            showcomment.setVisibility(View.GONE);
                        }
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail), context);
                    } else if ("9998".equals(resultCode)) {
                        // 已经被删除的动态
                        Utils.getInstance().showTextToast("该途记不存在!", context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private List<CommentInfoDB> getCommentData(JSONObject json) throws JSONException {
        List<CommentInfoDB> list = new ArrayList<CommentInfoDB>();
        // A missing result array makes getJSONArray throw, which upLoadCommentInfo's catch logs,
        // leaving the list unchanged.
        JSONArray result = json.getJSONArray("result");
        if (result != null && result.length() > 0) {

            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                CommentInfoDB comment = new CommentInfoDB();
                // Each missing key becomes an empty string rather than null, so later equals calls
                // on these fields get a value.
                comment.setId(obj.has("id") ? obj.getString("id") : "");
                comment.setCommentContent(obj.has("commentContent") ? obj
                        .getString("commentContent") : "");
                comment.setNickName(obj.has("nickName") ? obj
                        .getString("nickName") : "");
                comment.setHeadIcon(obj.has("headIcon") ? obj
                        .getString("headIcon") : "");
                comment.setCommentOnNickName(obj.has("commentOnNickName") ? obj
                        .getString("commentOnNickName") : "");
                // commentId is the commenter's user id, while commentOnId and commentOnNickName
                // name the user being replied to, empty for a plain comment.
                comment.setCommentId(obj.has("commentId") ? obj
                        .getString("commentId") : "");
                comment.setCommentOnId(obj.has("commentOnId") ? obj
                        .getString("commentOnId") : "");
                comment.setCreateTime(obj.has("createTime") ? obj
                        .getString("createTime") : "");

                list.add(comment);
            }
        }
        return list;
    }


    /**
     * description:删除评论
     **/
    private void deleteCommet(String id, final int position) {
        // Deletes a comment by id. On success it removes the row at position, decrements the
        // count, updates the empty hint, sets the result and broadcasts; position must still point
        // at the same comment when the response arrives.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // 传递动态的id
        params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
        // 传递评论的id
        params.addBodyParameter("commentId", id);
        String url = "http://api.travelapp.example:5006/svc/app/comments/deleteDynamicCommentById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway"," 删除评论deleteCommet() resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("删除成功", DiaryDetailActivity.this);
                        // The row is removed by the position captured when the dialog opened, not
                        // by looking up the id again.
                        commentData.remove(position);
                        commentAdapter.notifyDataSetChanged();
                        // The counter is decremented locally instead of reloaded; starting from 3
                        // the label becomes "2人评论".
                        dyninfoDB
                                .setCommentsNumber(dyninfoDB
                                        .getCommentsNumber() - 1);
                        commentnum.setText(dyninfoDB.getCommentsNumber()
                                + "人评论");
                        if (commentData.size() > 0) {
                            nocomment.setVisibility(View.GONE);
                            showcomment.setVisibility(View.VISIBLE);
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            showcomment.setVisibility(View.GONE);
                        }
                        // The result carries all four counters plus delete=false so the caller can
                        // update its row without reloading.
                        if (intent != null) {
                            intent.putExtra("greateState",
                                    dyninfoDB.getGreateState());
                            intent.putExtra("greateNumber",
                                    dyninfoDB.getGreatNumber());
                            intent.putExtra("commentsNumber",
                                    dyninfoDB.getCommentsNumber());
                            intent.putExtra("collectState",
                                    dyninfoDB.getCollectState());
                            intent.putExtra("delete", false);
                            setResult(-1, intent);
                        }

                        // Broadcast with action UPDATE_DYNAMIC_TABLE carrying the whole updated
                        // post, so other screens can refresh their copy.
                        Intent it1 = new Intent(
                                "UPDATE_DYNAMIC_TABLE");
                        it1.putExtra("dynamic", dyninfoDB);
                        sendBroadcast(it1);

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * description:初始化表情viewpager
     */
    private void initViewPager() {
        // Adds one grid page and one dot per emoji page: 67 faces give 4 of each. It requires
        // initStaticFaces to have filled the list first, since the first dot is selected
        // afterwards.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));

            // Dots are laid out at 16 by 16 raw pixels.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            face_dots_container.addView(dotsItem(i), params);
        }
        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        face_viewpager.setAdapter(mVpAdapter);
        // Page 0 is shown first, so the first dot is marked to match.
        face_viewpager.setOnPageChangeListener(new PageChange());
        // 默认设置第一个页面被选择
        face_dots_container.getChildAt(0).setSelected(true);
    }

    /**
     * description:切换表情页面事件
     **/
    class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Clears every dot and selects the one at the new page; dots were added in page order, so
         * the child index equals the page index.
         */
        @Override
        public void onPageSelected(int position) {
            // 描述分页点
            for (int i = 0; i < face_dots_container.getChildCount(); i++) {
                face_dots_container.getChildAt(i).setSelected(false);

            }
            face_dots_container.getChildAt(position).setSelected(true);
        }
    }

    /**
     * description:配置分页点相关信息
     */
    private ImageView dotsItem(int position) {
        // Each dot's id is set to its page index.
        View layout = View.inflate(DiaryDetailActivity.this, R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    /**
     * description:配置表情相关信息
     **/
    private View viewPagerItem(int position) {
        // Page p holds faces from p * 17 up to (p + 1) * 17, capped at the list size, followed by
        // the delete cell. Example: p = 3 with 67 faces covers indexes 51 to 66, 16 faces plus
        // delete, so the last page has one empty cell.
        View layout = View.inflate(DiaryDetailActivity.this,
                R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);

        List<String> subList = new ArrayList<String>();
        // The sublist is copied into a new list so that appending the delete cell does not touch
        // staticFacesList.
        subList.addAll(staticFacesList
                .subList(position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));
        // 末尾添加删除图标
        subList.add("emoji_del.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        // The column count is set in code, so the grid always has 6 columns whatever the layout
        // file says.
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(
                new OnEmojiItemClickListener(commentedit));

        return gridview;
    }

    /**
     * description:根据表情数量以及GridView设置的行数和列数计算Pager数量
     */
    private int getPagerCount() {
        // Ceiling of faces divided by 17: 67 gives 3 remainder 16, so 4 pages; 68 would give
        // exactly 4; an empty list gives 0.
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count
                / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    /**
     * description:根据图片名获取图片
     *
     * @param png
     * @return
     */
    @SuppressWarnings("deprecation")
	protected SpannableStringBuilder getFace(String png, String val_png) {
        // Returns val_png with an ImageSpan over the whole text, the image decoded from the asset
        // named png. An error while opening or decoding is logged and the builder is returned as
        // built so far, normally the plain text.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String tempText = val_png;
        try {
            sb.append(tempText);
            sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(png))),
                    sb.length() - tempText.length(), sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;

    }

    public void showSoftInputView(View view) {
        // Shows the keyboard for view only when the window's input mode is exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .showSoftInput(view, 0);
        }
    }

    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Hides the keyboard only when the mode is not SOFT_INPUT_STATE_HIDDEN and a focused view
        // exists, using HIDE_NOT_ALWAYS.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * description:发送评论
     **/
    private void sendComment() {
        // A viewer who is not logged in is sent to the login screen and this screen finishes.
        // Otherwise the comment is posted, and on code 10000 the returned id goes into discussId
        // before comment() adds the row locally.
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(DiaryDetailActivity.this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", DiaryDetailActivity.this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // 动态的id
            params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
            // 评论的内容
            params.addBodyParameter("commentContent", commentedit.getText().toString());
            // 评论人的id，即我的id
            params.addBodyParameter("commentId", userId);
            // 动态的贴子类型
            params.addBodyParameter("type", type);
            //我的用户昵称
            params.addBodyParameter("commentNickName", userName);
            // 直接评论时传动态的用户id，回复时传被回复人
            if (TextUtils.isEmpty(commentid)) {
                // A plain comment sends the post author's id; a reply sends the target user id and
                // nickname instead.
                params.addBodyParameter("dynamicUserId", dyninfoDB.getUserId());
            } else {
                params.addBodyParameter("commentOnId", commentid);
                params.addBodyParameter("commentOnNickName", commentName);
            }
            String url = "http://api.travelapp.example:5006/svc/app/comments/addComments";
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBackChild() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Utils.getInstance().showTextToast(getString(R.string.error_network), DiaryDetailActivity.this);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                String resultCode = json.getString("resultCode");
                                // 9998 and 9999 show their own toast and return; any other code,
                                // or a JSON error, reaches the generic server-failure toast after
                                // the try block.
                                if ("10000".equals(resultCode)) {
                                    JSONObject result = json
                                            .getJSONObject("result");
                                    discussId = result.getString("commentId");
                                    comment();// 评论
                                    Utils.getInstance().showTextToast("评论成功!", DiaryDetailActivity.this);
                                    return;
                                } else if ("9998".equals(resultCode)) {
                                    Utils.getInstance().showTextToast("用户发表的评论的内容太长或者为空!", getApplicationContext());
                                    return;
                                } else if ("9999".equals(resultCode)) {
                                    Utils.getInstance().showTextToast("评论失败!", getApplicationContext());
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), DiaryDetailActivity.this);
                        }
                    });
        }
    }

    // 评论操作成功，不用跳转到评论主页
    private void comment() {
        // Adds the sent comment locally instead of reloading the list. It must read the input text
        // and reply target before clearing them further down, so that order cannot be swapped.
        CommentInfoDB comment = new CommentInfoDB();
        comment.setCommentId(userId);
        comment.setNickName(userName);
        comment.setHeadIcon(UserConfig.getInstance(this).getUserPhotoUrl());
        // 如果是回复的话
        if (!TextUtils.isEmpty(commentid)) {
            // The reply fields are set only for replies, so a plain comment keeps them unset.
            comment.setCommentOnId(commentid);
            comment.setCommentOnNickName(commentName);
        }
        // The creation time is formatted with DataUtil.sdf, the device clock at the moment of the
        // response, not a server time.
        comment.setCreateTime(DataUtil.sdf.format(new Date()));
        comment.setCommentContent(commentedit.getText().toString());
        comment.setId(discussId);
        // Inserted at index 0 so the new comment appears first; the paging cursor, the last
        // element, is unaffected.
        commentData.add(0, comment);
        commentAdapter.notifyDataSetChanged();

        // Text, hint and reply target are cleared so the next send defaults to a plain comment.
        commentedit.setText("");

        commentedit.setHint("");
        commentid = "";
        commentName = "";

        if (commentData.size() > 0) {
            nocomment.setVisibility(View.GONE);
            showcomment.setVisibility(View.VISIBLE);
            dyninfoDB.setCommentsNumber(dyninfoDB.getCommentsNumber() + 1);
            commentnum.setText(dyninfoDB.getCommentsNumber() + "人评论");
        }

        // With fewer than 10 comments loaded there is no further page, so scroll paging is
        // blocked.
        if (commentData.size() < pageCount) {
            isEnd = true;
        }
        showlayout.setVisibility(View.VISIBLE);
        commentedit_layout.setVisibility(View.GONE);
        facemore_layout.setVisibility(View.GONE);

        // Same result and broadcast as the other successful actions, carrying the incremented
        // comment count.
        if (intent != null) {
            intent.putExtra("greateState", dyninfoDB.getGreateState());
            intent.putExtra("greateNumber", dyninfoDB.getGreatNumber());
            intent.putExtra("commentsNumber", dyninfoDB.getCommentsNumber());
            intent.putExtra("collectState", dyninfoDB.getCollectState());
            intent.putExtra("delete", false);
            setResult(-1, intent);
        }

        Intent it1 = new Intent("UPDATE_DYNAMIC_TABLE");
        it1.putExtra("dynamic", dyninfoDB);
        sendBroadcast(it1);

    }

    /**
     * description:动态点赞
     **/
    private void dynamicSupper(final int opType, final ImageButton supper) {
        // opType is the current greateType: 0 likes, 1 unlikes. The button stays unclickable until
        // either callback runs. On success the icon, greateState, count and greateType are flipped
        // and the viewer is added to or removed from supperData; other codes only show a toast and
        // leave the state as it was.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // 动态的id
        params.addBodyParameter("dynamicId", "" + dyninfoDB.getId());
        // 点赞人的id
        params.addBodyParameter("greatePeople", userId);
        // 动态的帖子类型
        params.addBodyParameter("type", type);
        // 操作的类型 0点赞 1取消点赞
        params.addBodyParameter("operateType", "" + opType);
        // 点赞人的昵称
        params.addBodyParameter("greateNickName", UserConfig.getInstance(this).getNickName());
        // 动态的用户id
        params.addBodyParameter("dynamicUserId", dyninfoDB.getUserId());
        supper.setClickable(false);//防止点赞的连续按
        String url = "http://api.travelapp.example:5006/svc/app/greate/insertGreateInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                        supper.setClickable(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                        // Clickability is restored before parsing, so a JSON error does not leave
                        // the button disabled.
                        supper.setClickable(true);
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            // After a like the viewer goes to the front of the liker grid with
                            // their stored avatar and nickname; after an unlike every entry with
                            // the viewer's id is removed.
                            if ("10000".equals(resultCode)) {
                                if (opType == 0) {
                                    Utils.getInstance().showTextToast("点赞成功!", context);
                                    supper_img.setImageResource(R.drawable.icon_dianzan_pre);
                                    dyninfoDB.setGreateState(0);
                                    dyninfoDB.setGreatNumber(dyninfoDB
                                            .getGreatNumber() + 1);
                                    greateType = 1;
                                    Supper supper1 = new Supper();
                                    supper1.setId(userId);
                                    supper1.setHeadIcon(userPhotoId);
                                    supper1.setNickName(userName);
                                    supperData.add(0, supper1);
                                    supperAdapter.notifyDataSetChanged();
                                } else if (opType == 1) {
                                    Utils.getInstance().showTextToast("取消成功!", context);
                                    supper_img.setImageResource(R.drawable.icon_dianzan_nor);
                                    dyninfoDB.setGreateState(1);
                                    dyninfoDB.setGreatNumber(dyninfoDB.getGreatNumber() - 1);
                                    greateType = 0;
                                    // Entries are matched on id, skipping those with an empty id.
                                    for (int i = 0; i < supperData.size(); i++) {
                                        Supper supper1 = supperData.get(i);
                                        if (!TextUtils.isEmpty(supper1.getId()) && supper1.getId().equals(userId)) {
                                            supperData.remove(i);
                                            supperAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                // Row visibility follows supperData size, but the label uses the
                                // stored total: a total of 5 becomes "6人点赞" after a like.
                                if (supperData.size() > 0) {
                                    allsupper.setVisibility(View.VISIBLE);
                                    supperimage.setVisibility(View.VISIBLE);
                                    supper_num.setText(dyninfoDB
                                            .getGreatNumber() + "人点赞");
                                } else {
                                    allsupper.setVisibility(View.GONE);
                                    supperimage.setVisibility(View.GONE);
                                    supper_num.setText("给小伙伴点个赞吧");
                                }

                                if (intent != null) {
                                    intent.putExtra("greateState",
                                            dyninfoDB.getGreateState());
                                    intent.putExtra("greateNumber",
                                            dyninfoDB.getGreatNumber());
                                    intent.putExtra("commentsNumber",
                                            dyninfoDB.getCommentsNumber());
                                    intent.putExtra("collectState",
                                            dyninfoDB.getCollectState());
                                    intent.putExtra("delete", false);
                                    setResult(-1, intent);
                                }

                                // Broadcasts the updated post after each successful like change,
                                // as with comments.
                                Intent it1 = new Intent("UPDATE_DYNAMIC_TABLE");
                                it1.putExtra("dynamic", dyninfoDB);
                                sendBroadcast(it1);
                            } else if ("9989".equals(resultCode)) {
                                Utils.getInstance().showTextToast("您不能对该用户进行点赞!", context);
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                            } else if ("11999".equals(resultCode)) {
                                // 不可重复点赞
                                Utils.getInstance().showTextToast("不可重复点赞", context);
                            }else if("30010".equals(resultCode)){
                            	Utils.getInstance().showTextToast("您操作的频率过快,请稍后再试!", context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * description:收藏
     **/
    protected void invCollect(final String dycid) {
        // One endpoint toggles the collection: code 10000 means it is now collected (state 0) and
        // 10001 means it was removed (state 1). 9999 and unknown codes show a toast and return
        // before the result and broadcast, and a JSON error also shows the failure toast.
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(context, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", context);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // 用户的id
            params.addBodyParameter("userId", userId);
            // 动态的id
            params.addBodyParameter("activityId", dycid);
            // 收藏的类型 1表示是动态
            params.addBodyParameter("type", "1");
            String url = "http://api.travelapp.example:5006/svc/app/collect/insertCollect";
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBackChild() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Utils.getInstance().showTextToast(getString(R.string.error_network), context);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                String resultCode = json
                                        .getString("resultCode");
                                LogUtil.i("sameway", "resultCode=" + resultCode);
                                // The label always follows the server's answer, so a stale label
                                // is corrected by the next tap.
                                if ("10000".equals(resultCode)) {
                                    Utils.getInstance().showTextToast("已收藏", context);
                                    share_favorite.setText("取消收藏");
                                    dyninfoDB.setCollectState(0);
                                } else if ("9999".equals(resultCode)) {
                                    Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                            context);
                                    return;
                                } else if ("10001".equals(resultCode)) {
                                    // The removal code resets collectState to 1, so the action
                                    // reads as collect again.
                                    Utils.getInstance().showTextToast("已取消", context);
                                    share_favorite.setText("收藏");
                                    dyninfoDB.setCollectState(1);
                                } else {
                                    Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                            context);
                                    return;
                                }
                                // Sets the result and broadcasts only for the two success codes,
                                // since the other branches return earlier.
                                if (intent != null) {
                                    intent.putExtra("greateState",
                                            dyninfoDB.getGreateState());
                                    intent.putExtra("greateNumber",
                                            dyninfoDB.getGreatNumber());
                                    intent.putExtra("commentsNumber",
                                            dyninfoDB.getCommentsNumber());
                                    intent.putExtra("collectState",
                                            dyninfoDB.getCollectState());
                                    intent.putExtra("delete", false);
                                    setResult(-1, intent);
                                }
                                Intent it1 = new Intent(
                                        "UPDATE_DYNAMIC_TABLE");
                                it1.putExtra("dynamic", dyninfoDB);
                                sendBroadcast(it1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                        context);
                            }
                        }
                    });
        }
    }

    /**
     * description:删除动态
     **/
    private void dynamicDelete(String dynamicId) {
        // Deletes the post by id. On success it sets the result with delete=true, broadcasts
        // DYNAMIC_DELETE with the id as a string and closes the screen; other codes map to
        // string-resource toasts.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // 动态的id
        params.addBodyParameter("dynamicId", dynamicId);
        String url = "http://api.travelapp.example:5006/svc/app/dynamic/deleteDynamicById";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Utils.getInstance().showTextToast(getString(R.string.error_network), getApplicationContext());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);
                            // The result and broadcast come before finish() so the caller receives
                            // them when this screen closes.
                            if ("10000".equals(resultCode)) {
                                Utils.getInstance().showTextToast("删除成功", getApplicationContext());
                                if (intent != null) {
                                    intent.putExtra("greateState",
                                            dyninfoDB.getGreateState());
                                    intent.putExtra("greateNumber",
                                            dyninfoDB.getGreatNumber());
                                    intent.putExtra("commentsNumber",
                                            dyninfoDB.getCommentsNumber());
                                    intent.putExtra("collectState",
                                            dyninfoDB.getCollectState());
                                    intent.putExtra("delete", true);
                                    setResult(-1, intent);
                                }

                                // The id is sent as a string so receivers can compare it with
                                // their own string ids.
                                Intent it1 = new Intent("DYNAMIC_DELETE");
                                it1.putExtra("dynamicId", dyninfoDB.getId() + "");
                                sendBroadcast(it1);
                                finish();
                            } else if ("9998".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), getApplicationContext());
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.reset_fail_6), getApplicationContext());
                            } else if ("10001".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.name_nohaved), getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //查看是否关注
    public void queryIsOrNoFriendS() {
        // Stores the response in relationModel even when the code is not 10000, so onShareClick
        // may later see a model without a result. Label and icon change only for states 1 and 0.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("friendId", dyninfoDB.getUserId());
        String url = "http://api.travelapp.example:5006/svc/app/friendRelation/queryIsOrNoFriendS";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.error_network), DiaryDetailActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    // fastjson parse errors and a missing result object are caught by the broad
                    // catch below and only logged.
                    relationModel = JSON.parseObject(responseInfo.result, RelationModel.class);
                    LogUtil.i("xpp", "判断是否关注：responseInfo.result=" + responseInfo.result);
                    if ("10000".equals(relationModel.getResultCode())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_follow_yes);
                        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_follow);
                        // setCompoundDrawables uses the drawable's own bounds, so they are set
                        // from its minimum size first; without bounds the icon would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        if (relationModel.getResult().getState() == 1) {
                            share_follow.setText("取消关注");
                            share_follow.setCompoundDrawables(null, drawable, null, null);
                        } else if (relationModel.getResult().getState() == 0) {
                            share_follow.setText("关注Ta");
                            share_follow.setCompoundDrawables(null, drawable1, null, null);
                        }
                    } else {
                        Utils.getInstance().showTextToast(relationModel.getResultMsg(), DiaryDetailActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //关注他人
    public void attention() {
        // On code 10000 the cached state is set to 1, so the next tap unfollows without another
        // query; it relies on relationModel already holding a result, which onShareClick checks
        // before calling.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", dyninfoDB.getUserId());
        params.addBodyParameter("userId", userId);
        String url = "http://api.travelapp.example:5006/svc/app/friendRelation/insertFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");

                    LogUtil.i("APP", "关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        // Updating the cached model keeps onShareClick's choice in step with the
                        // label shown.
                        relationModel.getResult().setState(1);
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_follow_yes);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        share_follow.setText("取消关注");
                        share_follow.setCompoundDrawables(null, drawable, null, null);
                        Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //取消关注
    public void cancellAttention() {
        // The mirror of attention: on success the cached state becomes 0, the label switches to
        // follow and the plain icon is shown.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", dyninfoDB.getUserId());
        params.addBodyParameter("userId", userId);
        String url = "http://api.travelapp.example:5006/svc/app/friendRelation/cancelFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");

                    LogUtil.i("APP", "取消关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_follow);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

                        // The cached state is set so the next tap in onShareClick follows again.
                        relationModel.getResult().setState(0);
                        share_follow.setText("关注Ta");
                        share_follow.setCompoundDrawables(null, drawable1, null, null);
                        Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String msg) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the follow state every time the screen returns to the front, so a change made
        // on another screen shows here; on first open this repeats the query from onCreate.
        super.onResume();
        LogUtil.i("sameway", "进入动态详情刷新");
        queryIsOrNoFriendS();
    }

    /**
     * 功能描述：返回键先关闭表情面板，否则关闭页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key here: an open emoji panel is closed, otherwise the screen
        // finishes. Other keys get the default handling.
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (facemore_layout.getVisibility() == View.VISIBLE) {
                facemore_layout.setVisibility(View.GONE);
            } else {
                this.finish();
            }
            res = true;
        } else
            res = super.onKeyDown(keyCode, event);
        return res;
    }

    @Override
    public void onRefresh() {
        // The delay runs on a separate thread so the UI stays responsive; the reload itself goes
        // through handler because views may only be touched on the main thread.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void loadMore() {
        // Called by the comment list's load-more footer; it uses the same cursor paging as the
        // scroll-bottom listener.
        upLoadCommentInfo();
    }


    /**
     * Part of DiaryEditLayout.EditImageListener; it does nothing on this screen, as does delImage
     * below.
     */
    @Override
    public void insertImgPosition(int imgType) {

    }

    @Override
    public void delImage(int imageIndex, int shareUrlIndex) {

    }

    /**
     * Copy and delete popup for a comment. Copy puts the plain text on the clipboard and confirms
     * with a toast; delete closes the popup and asks for confirmation through onDelClick.
     */
    private void showDialog(final String commentid, final String content, final int position, boolean isShowDel) {
        final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
        View view = LayoutInflater.from(this.context).inflate(R.layout.pop_dialog, null);
        TextView coppy = (TextView) view.findViewById(R.id.coppy);
        View line = view.findViewById(R.id.view);
        TextView del = (TextView) view.findViewById(R.id.del);
        // Touching outside closes the popup without acting.
        dialog.setCanceledOnTouchOutside(true);
        line.setVisibility(View.VISIBLE);

        coppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text-based ClipboardManager.setText from android.content is used, so the
                // copy holds plain text only.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the confirmation dialog opens, so the two are never
                // stacked.
                dialog.cancel();
                onDelClick(commentid, position);
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * description:删除评论前的确认提示
     **/
    public void onDelClick(final String CommentId, final int position) {
        // Confirmation before deleting a comment; only the positive button calls deleteCommet,
        // with the id and the row position captured when the menu opened.
        final CustomDialog.Builder builder = new CustomDialog.Builder(DiaryDetailActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除该评论吗？");
        // Dismissing before deleteCommet means the dialog is gone even if the request fails.
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 点击确定调用接口
                        deleteCommet(CommentId,position);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void bottomDialog(final String CommentId, final int position, final String content) {
        // Bottom sheet for the viewer's own comments, opened by a plain tap; delete goes through
        // the same confirmation as the long-press popup.
        BottomChooseDialog.Builder bcd = new BottomChooseDialog.Builder(
                context);
        // The delete action sits in the negative slot and copy in the positive slot of the
        // builder.
        bcd.setNegativeButton("删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        onDelClick(CommentId, position);
                        dialog.cancel();
                    }
                });
        bcd.setPositiveButton("复制",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(content);
                        dialog.cancel();
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });
        bcd.create().show();
    }

    @Override
    public void onTouchEditText(View view, int type) {

    }

    @Override
    public void onImageClick(int index) {
        // Builds the viewer list from imageData, leaving "add" entries as null slots so indexes
        // match.
        String[] urls = new String[imageData.size()];
        for (int i = 0; i < imageData.size(); i++) {
            if (!"add".equals(imageData.get(i))) {
                urls[i] = imageData.get(i);
            }
        }
        // The index is shifted by one because handleData puts the backimage names before the
        // content images: with one backimage, body image 0 opens as viewer entry 1.
        imageBrower(index + 1, urls, dyninfoDB.getTagCollection(), 0);
    }
}

/*
 * Shows one carpool post in full and lets the viewer act on it: join or offer a ride, write and
 * reply to comments with inline faces, follow the poster, collect, report or share the post, or
 * delete it if it is their own. onCreate first draws the page from the SFCarInfoModel passed in
 * the Intent. It then fires several POST requests: follow state, a fresh copy of the post, the
 * first comment page and the applicant list. Each callback updates its own views, and the fresh
 * post copy runs initData again. sFCarInfoModel, the comment list, the avatar list and the
 * counters are shared by all callbacks. Model changes are posted on EventBus, and onBackPressed
 * hands the counts and flags back to the caller as an activity result.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.SFCarInfoCommentAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.RelationModel;
import com.lanvotia.sameway.model.SFCarBaoMingModel;
import com.lanvotia.sameway.model.SFCarCommentInfoModel;
import com.lanvotia.sameway.model.SFCarCommentModel;
import com.lanvotia.sameway.model.SFCarInfoByIdModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengShareUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ImageCollectionView;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.TitlePopup;
import com.lanvotia.sameway.view.dialog.BottomChooseDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 顺风车领域-消息详情
 */
public class SFCarInfoActivity extends BaseActivity implements   SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.LoadMoreListener{
    private RelativeLayout rlnoempty;
    private myScrollVIew myScView;
    private TextView empty;
    private TextView cs;
    private RoundImageView sfCarInfo_riv_photo;
    /**
     * The activity itself, kept so anonymous listeners and dialogs can use it for clipboard
     * access, inflaters and toasts without naming SFCarInfoActivity.this.
     */
    private Context context;
    private TextView sfCarInfo_tv_nickname,sfCarInfo_iv_joinType;
    private ImageView sfCarInfo_iv_sex;
    private TextView sfCarInfo_tv_level;
    private TextView sfCarInfo_tv_medal;
    private LinearLayout llempty;
    private LinearLayout share_action_container;
    private RelativeLayout shareContainer;
    private LinearLayout share_delete_container;
    private ImageView titleRightImg;
    /**
     * Id of the signed-in user from UserConfig. It is compared as a string with the poster id
     * (getCreateUserId()+"") throughout to choose owner-only views and actions. Most requests send
     * the user to login and close this screen when it is empty.
     */
    private String userId;
    private String userName;
    private  ImageCollectionView image_collection_view; //动态图片区域
    /**
     * Image names split from the post's comma-separated image collection. It backs imageAdapter
     * and is copied into the preview array built by toBrower, so its order is the order shown in
     * both places.
     */
    private List<String> imageData = new ArrayList<>();
    private CommonAdapter<String> imageAdapter;
    /**
     * Comments currently loaded, newest first. A refresh clears it, load-more appends to it, a
     * sent comment is inserted at index 0, and a delete removes an entry by list position.
     */
    private List<SFCarCommentModel> data = new ArrayList<>();
    private CommonAdapter<SFCarCommentModel> adapter;
    private TextView commentNum;
    private String systemAccount;
    /**
     * Registered in initEvent and unregistered in onDestroy. It stays null if initEvent never ran,
     * and onDestroy checks for that before unregistering.
     */
    private BroadcastReceiver receiver = null;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Reply-target state. commentid, commentName and cId are set when someone else's comment is
     * tapped, and comment() resets all three to empty after a send. An empty commentid makes
     * sendComment post a top-level comment addressed to the poster.
     */
    private String commentid = "";
    private String commentName = "";
    private String cId = "";
    /**
     * Id and creation time of the comment just posted. sendComment reads them from the server
     * reply, and comment() uses them for the local copy and then clears them.
     */
    private String discussId = "";
    private String createTime = "";
    private int pageCount = 10;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private LinearLayout nocomment;
    private List<String> staticFacesList;
    private EmotionEditText sfCarInfo_et_send;
    private ImageView sfCarInfo_tv_face;
    private TextView sfCarInfo_collect;
    TextView tvattention;
    private TextView sfCarInfo_report;
    /**
     * Face grid size. Each pager page holds columns*rows-1 = 17 faces plus one delete cell, which
     * fills 18 cells laid out in 6 columns.
     */
    private int columns = 6;  //6 columns
    private int rows = 3;     //3 rows
    /**
     * Face pages handed to FaceVPAdapter. initViewPager clears and rebuilds it on every initData
     * pass.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Avatar URLs of the applicants, shown in the join grid. getJoinInfo replaces it, and a
     * successful sfcarApply appends the viewer's own avatar.
     */
    private List<String> headList = new ArrayList<String>();
    private GrapeGridview sfCarInfo_gg_joinHead;
    private CommonAdapter<String> sfCar_joinAdapter;
    /**
     * Applicant total. It comes from getJoinInfo's totalNum, goes up by one after a successful
     * application, and is returned to the caller as joinCount.
     */
    private int joinNum = 0;
    /**
     * Popup for the title bar. It is created in initView, and initRight gives it its content.
     */
    private TitlePopup titlePopup;
    private LinearLayout sfCarInfo_ll_edit_layout,sfCarInfo_ll_join,sfCarInfo_ll_joinHeadList,sfCarInfo_ll_chat_bottom_more;
    private LinearLayout sfCarInfo_ll_joinManager,sfCarInfo_ll_bottom,sfCarInfo_ll_com,sfCarInfo_ll_comment,showsupper;
    private TextView sfCarInfo_tv_sendComite,tv_joinNum,title_text;
    private LinearLayout sfCarInfo_ll_inviteInfo;
    private TextView sfCarInfo_tv_content;
    private RelativeLayout sfCarInfo_rl_chezhu,sfCarInfo_rl_chengke;
    private TextView sfCarInfo_tv_chezhu_chufaAndmudi,sfCarInfo_tv_chezhu_tujingchengshi,sfCarInfo_tv_chezhu_chufaTime,sfCarInfo_tv_chezhu_name,sfCarInfo_tv_chezhu_carInfo;
    private TextView sfCarInfo_tv_chengke_chufaAndmudi,sfCarInfo_tv_chengke_chufaTime,sfCarInfo_tv_chengke_name;
    private ImageView sfCarInfo_iv_infoType;
    private ListForScrollView sfCarInfo_list_comment;
    LinearLayout ll_add_attention;
    /**
     * Whether the viewer follows the poster. It is null until queryIsOrNoFriendS returns, and
     * while it is null the share sheet's follow button does nothing. attention and
     * cancellAttention flip its state, so the next tap does the opposite.
     */
    private RelationModel relationModel;
    /**
     * The comment total on screen. It starts from the model's commentNumber, is overwritten with
     * totalNum after each load, and goes up or down by one on a local send or delete. It is
     * returned to the caller as commentCount.
     */
    private int commontsCounter =0;
    /**
     * False once the post is known to be deleted, either from the isDelete extra or from server
     * code 9996. While it is false, the favorite action is refused with a toast.
     */
    private boolean delState = true;
    private Intent intent;
    /**
     * Read from the "position" extra, with -1 when it is absent. onBackPressed reads the extra
     * again itself with a default of 0 instead of using this field.
     */
    private int currentPosition;
    private int curImgPosition;
    /**
     * Text used when sharing. initData replaces this default with a route summary built from the
     * model, so the default only matters before the first render.
     */
    String shareContent = "互联网拼车领域唯一的免费拼车平台，轻松异地同城拼车，就用快拼！";
    /**
     * The applicant response. Every getJoinInfo reply replaces it; it starts as an empty model.
     */
    SFCarBaoMingModel baominglist = new SFCarBaoMingModel();
    /**
     * Set to true before initData runs for the server copy of the post. On that second pass the
     * image grid is then not cleared and filled again.
     */
    private boolean isLoadImage = false;
    /**
     * The post being shown. It starts as the serialized copy from the Intent and is replaced by
     * the server copy in initDataById. Nearly every method and listener reads it when it runs, so
     * a missing "sfCarInfoModel" extra fails as soon as initData or the early requests dereference
     * it.
     */
    private SFCarInfoModel sFCarInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. Faces must exist before initData builds the face pager.
        // initView binds the views and creates the avatar adapter that getJoinInfo's callback
        // notifies. initEvent needs bound views, and initData needs both the intent field and the
        // comment list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfcar_info);
        context = this;
        userId = UserConfig.getInstance(this).getUserId();
        userName = UserConfig.getInstance(this).getNickName();

        // The intent field is assigned only here. initData calls intent.hasExtra, so it depends on
        // this branch having run.
        if(getIntent()!=null){
            intent = getIntent();
            sFCarInfoModel = (SFCarInfoModel) getIntent().getSerializableExtra("sfCarInfoModel");
            // A missing "position" extra gives -1 here.
            currentPosition = intent.getIntExtra("position",-1);
        }

        initStaticFaces();
        initView();
        initEvent();
        initData();

        // These three requests run at the same time and may return in any order. Each callback
        // touches only its own views, except initDataById, whose success runs initData again with
        // the server copy.
        queryIsOrNoFriendS();
        initDataById();
        loadMoreSFCarComments(true);
        // Set after initEvent, so this listener replaces the finish-only one registered there. The
        // back arrow therefore goes through onBackPressed, which can close overlays or return the
        // result Intent.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * Click handler for every button in the share sheet, chosen by view id. Image names are
     * gathered first so a share can use the first one as its thumbnail. Platform buttons only pick
     * a target, and the share call runs after the switch. Other buttons run their action directly.
     * Every case except cancel and unknown ids then hides the sheet.
     */
    public void onShareClick(View v) {
        ArrayList<String> dataGrid = new ArrayList<>();
        // An empty collection gives no images. Empty pieces are skipped, so "a.jpg,,b.jpg" becomes
        // [a.jpg, b.jpg], and the thumbnail below uses a.jpg.
        String[] imageStr = TextUtils.isEmpty(sFCarInfoModel.getImageCollection()) ? new String[0] : sFCarInfoModel.getImageCollection().split(",");
        for (int m = 0; m < imageStr.length; m++) {
            if (!TextUtils.isEmpty(imageStr[m])) {
                dataGrid.add(imageStr[m]);
            }
        }
        // The landing link is built from the post id and the poster's user id, so the shared page
        // identifies both.
        String url = "http://admin.carpool.example:5009/carpool/app/share/freeRidePage?freeRideId=" + sFCarInfoModel.getId() + "&userId=" + sFCarInfoModel.getCreateUserId();
        SHARE_MEDIA platform = null;
        switch (v.getId()) {
            case R.id.share_wechat:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.share_wechat_circle:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.share_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.share_qzone:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.share_sina:
                platform = SHARE_MEDIA.SINA;
                break;
            // Delete only shows the confirmation dialog. The sheet is hidden right away, and the
            // actual delete happens in deleteData after confirmation.
            case R.id.share_delete:
                showIsDelDialog();
                break;
            // Uses relationModel's state: 1 means followed and triggers an unfollow, 0 triggers a
            // follow. Any other state, or a reply that has not arrived yet, does nothing apart
            // from hiding the sheet.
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
            // Refused once the post is known to be deleted. Otherwise invCollect asks the server,
            // which decides whether this adds or removes the collection.
            case R.id.share_favorite:
                if (!delState) {
                    Utils.getInstance().showTextToast("该拼车不存在!", context);
                    break;
                }
                invCollect();
                break;
            case R.id.share_report:
                // Opens ReportActivity with activity type "5" and the post id as a string. This is
                // the same payload that report() sends after its self-report check.
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("activityType", "5");
                intent.putExtra("activityId", "" + sFCarInfoModel.getId());
                startActivity(intent);
                break;
            // Cancel and unknown ids return early, so they never reach the share call below.
            case R.id.share_cancel:
                shareContainer.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        // Only the platform cases set platform. The thumbnail is the first image under the image
        // host, or a fixed default icon when the post has no images.
        if (null != platform) {
            UMengShareUtil.share(this, "分享一条拼车信息给你", shareContent, url, dataGrid.size() > 0 ? "http://res.carpool.example:5007/tt/img/" + dataGrid.get(0) : "http://api.carpool.example:5003/carpool/img/512.png", platform);
        }
        shareContainer.setVisibility(View.GONE);
    }
    /**
     * Binds every view and sets up the swipe refresh. It ends by building the applicant-avatar
     * adapter and then starting the applicant request. That order makes sure sfCar_joinAdapter
     * exists before getJoinInfo's callback calls notifyDataSetChanged on it.
     */
    private void initView(){
        llempty = (LinearLayout) findViewById(R.id.ll_empty);
        rlnoempty = (RelativeLayout) findViewById(R.id.rl_noempty);
        shareContainer = (RelativeLayout) findViewById(R.id.share_root);
        // titleBack is a BaseActivity field. It is assigned here, before initEvent and onCreate
        // attach listeners to it.
        titleBack = (TextView) findViewById(R.id.title_back);
        title_text = (TextView) findViewById(R.id.title_text);
        sfCarInfo_tv_nickname = (TextView) findViewById(R.id.sfCarInfo_tv_nickname);
        sfCarInfo_iv_sex = (ImageView) findViewById(R.id.sfCarInfo_iv_sex);
        sfCarInfo_tv_level = (TextView) findViewById(R.id.sfCarInfo_tv_level);
        sfCarInfo_tv_medal = (TextView) findViewById(R.id.sfCarInfo_tv_medal);
        sfCarInfo_riv_photo = (RoundImageView) findViewById(R.id.sfCarInfo_riv_photo);
        share_action_container = (LinearLayout) findViewById(R.id.share_action_container);
        share_delete_container = (LinearLayout) findViewById(R.id.share_delete_container);
        titleRightImg = (ImageView) findViewById(R.id.tv_sure);
        image_collection_view = (ImageCollectionView) findViewById(R.id.image_collection_view);

        sfCarInfo_rl_chezhu = (RelativeLayout) findViewById(R.id.sfCarInfo_rl_chezhu);
        sfCarInfo_rl_chengke = (RelativeLayout) findViewById(R.id.sfCarInfo_rl_chengke);
        sfCarInfo_tv_chezhu_chufaAndmudi = (TextView) findViewById(R.id.sfCarInfo_tv_chezhu_chufaAndmudi);
        sfCarInfo_tv_chezhu_tujingchengshi = (TextView) findViewById(R.id.sfCarInfo_tv_chezhu_tujingchengshi);
        sfCarInfo_tv_chezhu_chufaTime = (TextView) findViewById(R.id.sfCarInfo_tv_chezhu_chufaTime);
        sfCarInfo_tv_chezhu_name = (TextView) findViewById(R.id.sfCarInfo_tv_chezhu_name);
        sfCarInfo_tv_chezhu_carInfo = (TextView) findViewById(R.id.sfCarInfo_tv_chezhu_carInfo);
        sfCarInfo_tv_chengke_chufaAndmudi = (TextView) findViewById(R.id.sfCarInfo_tv_chengke_chufaAndmudi);
        sfCarInfo_tv_chengke_chufaTime = (TextView) findViewById(R.id.sfCarInfo_tv_chengke_chufaTime);
        sfCarInfo_tv_chengke_name = (TextView) findViewById(R.id.sfCarInfo_tv_chengke_name);
        sfCarInfo_iv_infoType = (ImageView) findViewById(R.id.sfCarInfo_iv_infoType);
        sfCarInfo_tv_content = (TextView) findViewById(R.id.sfCarInfo_tv_content);
        cs = (TextView) findViewById(R.id.cs);
        sfCarInfo_ll_join = (LinearLayout) findViewById(R.id.sfCarInfo_ll_join);
        sfCarInfo_gg_joinHead = (GrapeGridview) findViewById(R.id.sfCarInfo_gg_joinHead);
        empty = (TextView) findViewById(R.id.empty_view);
        showsupper = (LinearLayout) findViewById((R.id.showsupper_layout));
        tv_joinNum = (TextView)findViewById(R.id.tv_joinNum);
        sfCarInfo_ll_comment =(LinearLayout)findViewById(R.id.sfCarInfo_ll_comment);
        nocomment = (LinearLayout)findViewById(R.id.sfCarInfo_nocomment_layout);
        sfCarInfo_ll_com =(LinearLayout)findViewById(R.id.sfCarInfo_ll_com);
        commentNum= (TextView)findViewById(R.id.txt_sfcar_comments_counter);
        sfCarInfo_iv_joinType = (TextView) findViewById(R.id.sfCarInfo_iv_joinType);
        sfCarInfo_ll_joinManager =(LinearLayout) findViewById(R.id.sfCarInfo_ll_joinManager);
        sfCarInfo_list_comment = (ListForScrollView) findViewById(R.id.sfCarInfo_list_comment);
        sfCarInfo_et_send = (EmotionEditText) findViewById(R.id.sfCarInfo_et_send);
        sfCarInfo_tv_face = (ImageView) findViewById(R.id.sfCarInfo_tv_face);
        sfCarInfo_tv_sendComite = (TextView) findViewById(R.id.sfCarInfo_tv_sendComite);
        sfCarInfo_ll_inviteInfo = (LinearLayout) findViewById(R.id.sfCarInfo_ll_inviteInfo);
        myScView =(myScrollVIew)findViewById(R.id.sfCarInfo_sc_info);
        sfCarInfo_ll_bottom = (LinearLayout) findViewById(R.id.sfCarInfo_ll_bottom);
        sfCarInfo_ll_edit_layout = (LinearLayout) findViewById(R.id.sfCarInfo_ll_edit_layout);
        sfCarInfo_ll_chat_bottom_more=(LinearLayout)findViewById(R.id.sfCarInfo_ll_chat_bottom_more);
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        // The favorite, follow and report entries of the share sheet are kept as fields so request
        // callbacks can later change their text and icons.
        sfCarInfo_collect = (TextView) findViewById(R.id.share_favorite);
        tvattention = (TextView)findViewById(R.id.share_follow);
        sfCarInfo_report = (TextView) findViewById(R.id.share_report);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        // PageChange keeps the dot row under the face pager in step with the page shown.
        mViewPager.setOnPageChangeListener(new PageChange());
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sfCarInfo_ll_joinHeadList = (LinearLayout)findViewById(R.id.sfCarInfo_ll_joinHeadList);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sfcar_swipe_container);
        // Pulling down calls onRefresh, which reloads both comments and applicants.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        initHeadIconList();
        getJoinInfo();
    }

    /**
     * Draws every view from sFCarInfoModel. It runs twice: once with the Intent copy and again
     * when initDataById returns the server copy, so every step has to be repeatable. The comment
     * adapter is created only on the first pass, and the image grid is filled only while
     * isLoadImage is false.
     */
    private void initData() {
        title_text.setText("拼车详情");
        titleRightImg.setVisibility(View.VISIBLE);
        // When the isDelete extra is present, it chooses between the removed-post layout and the
        // normal one and sets delState to match. Without the extra, the layout stays as inflated
        // and delState keeps its current value.
        if (intent.hasExtra("isDelete")) {
            boolean isDelete = getIntent().getBooleanExtra("isDelete", false);
            if (isDelete) {
                llempty.setVisibility(View.VISIBLE);
                rlnoempty.setVisibility(View.GONE);
                titleRightImg.setVisibility(View.GONE);
                delState = false;
            } else {
                llempty.setVisibility(View.GONE);
                rlnoempty.setVisibility(View.VISIBLE);
                titleRightImg.setVisibility(View.VISIBLE);
                delState = true;
            }
        }
        // For someone else's post, a local remark name replaces the nickname when one is set. The
        // poster always sees their own nickname. The action_remark receiver repeats this rule when
        // a remark changes.
        if (!(sFCarInfoModel.getCreateUserId()+"").equals(userId)) {
            String remarkName = CommonUtils.handlRemark(sFCarInfoModel.getCreateUserId() + "");
            if (!TextUtils.isEmpty(remarkName)) {
                sfCarInfo_tv_nickname.setText(remarkName);
            } else {
                sfCarInfo_tv_nickname.setText(sFCarInfoModel.getNickName());
            }
        } else {
            sfCarInfo_tv_nickname.setText(sFCarInfoModel.getNickName());
        }
        // Sex "M" gets the male icon and background. Any other value, null included, gets the
        // female ones.
        if ("M".equals(sFCarInfoModel.getSex())) {
            sfCarInfo_tv_level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
            sfCarInfo_tv_level.setBackgroundResource(R.drawable.corner_theme_sex_man);
        } else {
            sfCarInfo_tv_level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
            sfCarInfo_tv_level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
        }
        systemAccount = sFCarInfoModel.getSystemAccount();
        // commentNumber arrives as a string. Integer.valueOf turns "12" into 12 for the counter,
        // and the raw string is shown as "12人评论".
        if(!TextUtils.isEmpty(sFCarInfoModel.getCommentNumber())){
            commontsCounter = Integer.valueOf(sFCarInfoModel.getCommentNumber());
            commentNum.setText(sFCarInfoModel.getCommentNumber()+"人评论");
        }
        // Owner view. An active post (state "1") shows the applicant-manager entry. Any other
        // state shows the join bar in grey as expired. The owner's level comes from their own
        // UserConfig rather than from the model.
        if(userId.equals(sFCarInfoModel.getCreateUserId()+"")){
            sfCarInfo_tv_level.setText("Lv." + UserConfig.getInstance(getApplicationContext()).getLev());
            if(sFCarInfoModel.getState().equals("1")){
                sfCarInfo_ll_join.setVisibility(View.GONE);
                sfCarInfo_ll_joinManager.setVisibility(View.VISIBLE);
            }else{
                sfCarInfo_iv_infoType.setVisibility(View.VISIBLE);
                sfCarInfo_ll_join.setBackgroundResource(R.drawable.bg_detail_gray);
                sfCarInfo_iv_joinType.setText("已过期");
                sfCarInfo_ll_join.setVisibility(View.VISIBLE);
                sfCarInfo_ll_joinManager.setVisibility(View.GONE);
            }
        }else{
            // Visitor view. isEnroll "0" means the viewer has already applied, shown in green as
            // joined (driver post, type "1") or invited (passenger post). Any other value shows
            // the yellow join or offer-a-ride prompt.
            sfCarInfo_tv_level.setText("Lv." + sFCarInfoModel.getLev());
            sfCarInfo_ll_join.setVisibility(View.VISIBLE);
            sfCarInfo_ll_joinManager.setVisibility(View.GONE);
            if(sFCarInfoModel.getIsEnroll().equals("0")){
                if(sFCarInfoModel.getType().equals("1")){
                     sfCarInfo_iv_joinType.setText("已加入");
                }else{
                    sfCarInfo_iv_joinType.setText("已邀请");
                }
                sfCarInfo_ll_join.setBackgroundResource(R.drawable.bg_detail_green);
            }else{
                if(sFCarInfoModel.getType().equals("1")){
                    sfCarInfo_iv_joinType.setText("加入行程");
                }else{
                    sfCarInfo_iv_joinType.setText("载Ta一程");
                }
                sfCarInfo_ll_join.setBackgroundResource(R.drawable.bg_detail_yellow);
            }
        }
        // Only the first image's size is handed to the grid. A NumberFormatException raised while
        // applying it is printed and the render goes on.
        if(sFCarInfoModel.getImageWidthAndHeight()!=null && sFCarInfoModel.getImageWidthAndHeight().size()>0){
            try {
                image_collection_view.setImgWH(sFCarInfoModel.getImageWidthAndHeight().get(0).getWidth(), sFCarInfoModel.getImageWidthAndHeight().get(0).getHeight());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 动态不是当前用户发布的就隐藏删除按钮
        if (userId.equals(sFCarInfoModel.getCreateUserId() + "")) {
            share_action_container.setVisibility(View.GONE);
            share_delete_container.setVisibility(View.VISIBLE);
        } else {
            share_action_container.setVisibility(View.VISIBLE);
            share_delete_container.setVisibility(View.GONE);
        }
        // collectState 0 means the post is collected, so the button offers to remove it.
        // invCollect sets 0 or 1 from the server's answer.
        if(sFCarInfoModel.getCollectState() == 0){
            sfCarInfo_collect.setText("取消收藏");
        }else{
            sfCarInfo_collect.setText("收藏");
        }
        // A new image adapter is built on each pass, but it is attached to the grid only on the
        // first pass below. Each cell loads its name through ImgLoader.
        imageAdapter = new CommonAdapter<String>(this, imageData, R.layout.item__image) {
            @Override
            public void convert(com.lanvotia.sameway.adapter.base.ViewHolder helper, String item, int position) {
                ImageView img = helper.getView(R.id.item_image);
                ImgLoader.display(img, item);
            }
        };

        // The avatar is reloaded on both passes, so the server copy's headIcon wins once it
        // arrives.
        ImgLoader.displayAvatar(sfCarInfo_riv_photo, sFCarInfoModel.getHeadIcon());

        if(!isLoadImage){   //防止二次刷新数据，造成图片闪动
            imageData.clear();

            // The grid is hidden when there are no images. On the second pass this block is
            // skipped, so the first pass's choice stays.
            if(!TextUtils.isEmpty(sFCarInfoModel.getImageCollection())){
                String[] imageStr =sFCarInfoModel.getImageCollection().split(",");
                for (int i = 0; i < imageStr.length; i++) {
                    imageData.add(imageStr[i]);
                }
                image_collection_view.setAdapter(imageAdapter);
            }else{
                image_collection_view.setVisibility(View.GONE);
            }
        }

        //判断用有无勋章
        if(TextUtils.isEmpty(sFCarInfoModel.getMedalName())){
            sfCarInfo_tv_medal.setVisibility(View.GONE);
        }else{
            sfCarInfo_tv_medal.setVisibility(View.VISIBLE);
            sfCarInfo_tv_medal.setText(sFCarInfoModel.getMedalName());
        }
        // Celebrity badge: 1 shows pic_symbol_1, 2 shows pic_symbol_3 and 3 shows pic_symbol_2.
        // Any other value hides the badge, so a second pass can hide a badge shown on the first.
        ImageView medal = (ImageView)findViewById(R.id.iv_xuzha);
        if(sFCarInfoModel.getCelebrityMedal() == 1){
             medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_1);
        }else if(sFCarInfoModel.getCelebrityMedal() == 2){
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_3);
        }else if(sFCarInfoModel.getCelebrityMedal() == 3){
            medal.setVisibility(View.VISIBLE);
            medal.setImageResource(R.drawable.pic_symbol_2);
        }else{
            medal.setVisibility(View.GONE);
        }

        // Type "1" draws the driver card with via-cities, vehicle and seats. Any other type draws
        // the passenger card. Both branches also build shareContent.
        if (sFCarInfoModel.getType().equals("1")) {   //车主发布
            sfCarInfo_rl_chezhu.setVisibility(View.VISIBLE);
            sfCarInfo_rl_chengke.setVisibility(View.GONE);
            String chufadi;
            // A trailing 市 is trimmed for display only, so "北京市" shows as "北京". shareContent below
            // uses the untrimmed names for the start and end cities. endsWith needs these place
            // fields to be non-null.
            if(sFCarInfoModel.getDepaPlace().endsWith("市")){
                chufadi = sFCarInfoModel.getDepaPlace().substring(0, sFCarInfoModel.getDepaPlace().length() - 1);
            }else
                chufadi = sFCarInfoModel.getDepaPlace();

            String mudidi;
            if(sFCarInfoModel.getDestPlace().endsWith("市")){
                mudidi= sFCarInfoModel.getDestPlace().substring(0, sFCarInfoModel.getDestPlace().length() - 1);
            }else
                mudidi = sFCarInfoModel.getDestPlace();

            String address = chufadi + " - " + mudidi;
            sfCarInfo_tv_chezhu_chufaAndmudi.setText(address);
            String tujingCityOne;
            if(sFCarInfoModel.getViaLandOne().endsWith("市")){
                tujingCityOne = sFCarInfoModel.getViaLandOne().substring(0, sFCarInfoModel.getViaLandOne().length() - 1);
            }else
                tujingCityOne = sFCarInfoModel.getViaLandOne();

            String tujingCityTwo ;
            if(sFCarInfoModel.getViaLandTwo().endsWith("市")){
                tujingCityTwo = sFCarInfoModel.getViaLandTwo().substring(0, sFCarInfoModel.getViaLandTwo().length() - 1);
            }else
                tujingCityTwo = sFCarInfoModel.getViaLandTwo();

            // Via-cities are joined with 、 when both exist, otherwise the one present is shown.
            // With neither, the cs label is hidden and the via text is left as it was.
            if(!TextUtils.isEmpty(tujingCityOne) && !TextUtils.isEmpty(tujingCityTwo)){
                sfCarInfo_tv_chezhu_tujingchengshi.setText(tujingCityOne + "、" + tujingCityTwo);
            }else if(!TextUtils.isEmpty(tujingCityOne)){
                sfCarInfo_tv_chezhu_tujingchengshi.setText(tujingCityOne);
            }else if(!TextUtils.isEmpty(tujingCityTwo)){
                sfCarInfo_tv_chezhu_tujingchengshi.setText(tujingCityTwo);
            }else{
                cs.setVisibility(View.GONE);
            }

            sfCarInfo_tv_chezhu_chufaTime.setText(sFCarInfoModel.getDepaTime());
            sfCarInfo_tv_chezhu_name.setText(sFCarInfoModel.getPublishUserName());
            String carType  = sFCarInfoModel.getVehicleType();
            // vehicleType codes "1" to "5" become sedan, SUV, MPV, medium bus and large bus.
            // Anything else, null included, reads as 其他.
            if("1".equals(carType)){
                carType="轿车";
            }else if("2".equals(carType)){
                carType="SUV";
            }else if("3".equals(carType)){
                carType="MPV";
            }else if("4".equals(carType)){
                carType="中型客车";
            }else if("5".equals(carType)){
                carType="大型客车";
            }else{
                carType="其他";
            }

            // String concatenation turns the seat count into text, so type "2" with 4 seats shows
            // "SUV /4个座位".
            String digitNumber = "" + sFCarInfoModel.getDigitNumber();
            sfCarInfo_tv_chezhu_carInfo.setText(carType + " /" + digitNumber + "个座位");

            // The driver's share text lists the route with whichever via-cities exist, then the
            // departure time and vehicle type. The branch with no via-cities hides cs again,
            // matching the check above.
            if (!TextUtils.isEmpty(tujingCityOne) && !TextUtils.isEmpty(tujingCityTwo)) {
                shareContent = "我是车主,行程：" + sFCarInfoModel.getDepaPlace() + " - " + tujingCityOne +
                        " - " + tujingCityTwo + " - " + sFCarInfoModel.getDestPlace()  + "," + "出发时间：" + sFCarInfoModel.getDepaTime() + ","
                        +  carType;
            } else if (!TextUtils.isEmpty(tujingCityOne)) {
                shareContent = "我是车主，行程：" + sFCarInfoModel.getDepaPlace() + " - " + tujingCityOne + " - "
                        + sFCarInfoModel.getDestPlace() + "," + "出发时间：" + sFCarInfoModel.getDepaTime() + "," +  carType;
            } else if (!TextUtils.isEmpty(tujingCityTwo)) {
                shareContent = "我是车主，行程：" + sFCarInfoModel.getDepaPlace() + " - " + tujingCityTwo + " - " + sFCarInfoModel.getDestPlace() + "," + "出发时间：" + sFCarInfoModel.getDepaTime() + "," +  carType;
            } else {
                shareContent = "我是车主，行程：" + sFCarInfoModel.getDepaPlace() + " - " + sFCarInfoModel.getDestPlace() + "," + "出发时间：" + sFCarInfoModel.getDepaTime() + "," +  carType;
                cs.setVisibility(View.GONE);
            }

        } else {
            sfCarInfo_rl_chezhu.setVisibility(View.GONE);
            sfCarInfo_rl_chengke.setVisibility(View.VISIBLE);
            String chufadi;
            if(sFCarInfoModel.getDepaPlace().endsWith("市")){
                chufadi = sFCarInfoModel.getDepaPlace().substring(0, sFCarInfoModel.getDepaPlace().length()-1);
            }else
                chufadi = sFCarInfoModel.getDepaPlace();

            String mudidi;
            if(sFCarInfoModel.getDestPlace().endsWith("市")){
                mudidi= sFCarInfoModel.getDestPlace().substring(0, sFCarInfoModel.getDestPlace().length()-1);
            }else
                mudidi = sFCarInfoModel.getDestPlace();

            String address = chufadi + " - " + mudidi;
            sfCarInfo_tv_chengke_chufaAndmudi.setText(address);
            sfCarInfo_tv_chengke_chufaTime.setText(sFCarInfoModel.getDepaTime());
            sfCarInfo_tv_chengke_name.setText(sFCarInfoModel.getPublishUserName());
            // The passenger's share text ends with the post's remark content instead of a vehicle.
            shareContent = "我是乘客,行程：" + sFCarInfoModel.getDepaPlace() + " - " + sFCarInfoModel.getDestPlace() + "," + "出发时间：" + sFCarInfoModel.getDepaTime() + ","+"备注：" + sFCarInfoModel.getContent();
        }
        sfCarInfo_tv_content.setText(sFCarInfoModel.getContent());
        // Runs after the owner/visitor branch, so any inactive post shows the grey expired look
        // for visitors too. It overrides the joined or join text set above. An active post only
        // hides the expired marker.
        if (sFCarInfoModel.getState().equals("1")){
            sfCarInfo_iv_infoType.setVisibility(View.GONE);
        }else{
            sfCarInfo_iv_infoType.setVisibility(View.VISIBLE);
            sfCarInfo_ll_join.setBackgroundResource(R.drawable.bg_detail_gray);
            sfCarInfo_iv_joinType.setText("已过期");
        }
        // Only the first pass creates the comment adapter, so it keeps the model object it was
        // given then. Later passes leave the adapter and its data list in place, and the loaded
        // comments survive.
        if (sfCarInfo_list_comment.getAdapter() == null) {
            adapter = new SFCarInfoCommentAdapter(this, data, R.layout.item_dynamic_comment,
                    sFCarInfoModel);
            sfCarInfo_list_comment.setLoadMoreAdapter(adapter);
            sfCarInfo_list_comment.setPageSize(10);
            sfCarInfo_list_comment.setLoadMoreListener(this);
        }
        // Runs on every pass. initViewPager clears its pages and dots first, so a second call does
        // not duplicate them.
        initViewPager();

        // Screen opened to comment: it shows the editor, focuses it and forces the keyboard open.
        // It also clears any reply target so the next send is a top-level comment.
        boolean isComment = getIntent().getBooleanExtra("isComment",false);
        if(isComment)
        {
            sfCarInfo_ll_bottom.setVisibility(View.GONE);
            sfCarInfo_ll_edit_layout.setVisibility(View.VISIBLE);
            sfCarInfo_et_send.setFocusable(true);
            sfCarInfo_et_send.setFocusableInTouchMode(true);
            sfCarInfo_et_send.requestFocus();
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method attach to the window, and
            // ALWAYS_VISIBLE asks for the keyboard as soon as the window gets focus.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            commentid = "";
            commentName = "";
            sfCarInfo_et_send.setHint("");
        }
    }

    /**
     * Confirmation step before deleteCommet. The post id, comment id and list position are
     * captured when the dialog is built and are used unchanged when the user confirms.
     */
    private void commentDelDialog(final int freeRideId, final int CommentId, final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除该评论吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteCommet(freeRideId, CommentId, position);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the remark receiver that initEvent registered. The null check skips this
        // when initEvent never ran.
        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Attaches every listener and registers the remark receiver. The listeners read sFCarInfoModel
     * and data when they fire, not when attached, so they follow the server copy once initDataById
     * replaces it.
     */
    private void initEvent() {

        image_collection_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toBrower(position);
            }
        });
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContainer.setVisibility(View.GONE);
            }
        });
        // On "action_remark", the comment list is redrawn and the poster name is worked out again
        // with the same remark rule used in initData.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_remark".equals(action)) {
                    adapter.notifyDataSetChanged();
                    if (!(sFCarInfoModel.getCreateUserId()+"").equals(userId)) {
                        String remarkName = CommonUtils.handlRemark(sFCarInfoModel.getCreateUserId() + "");
                        if (!TextUtils.isEmpty(remarkName)) {
                            sfCarInfo_tv_nickname.setText(remarkName);
                        } else {
                            sfCarInfo_tv_nickname.setText(sFCarInfoModel.getNickName());
                        }
                    } else {
                        sfCarInfo_tv_nickname.setText(sFCarInfoModel.getNickName());
                    }
                }
            }
        };
        // Registered against a filter for only "action_remark", and paired with the unregister in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter("action_remark"));
        // This finish-only listener is replaced by the one set in onCreate right after initEvent
        // returns.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        //加入按钮
        sfCarInfo_ll_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Does nothing for the poster. For visitors, an expired post (state "2") is refused
               // with a toast, and a user without a bound phone is asked to bind one. Otherwise a
               // bottom dialog offers ways to make contact.
               if(!userId.equals(sFCarInfoModel.getCreateUserId() + "")){
                    if(("2").equals(sFCarInfoModel.getState())){
                        Utils.getInstance().showTextToast("该拼车信息已过期，不能加入哦~", SFCarInfoActivity.this);
                    } else if (TextUtils.isEmpty(UserConfig.getInstance(SFCarInfoActivity.this).getUserPhone())) {
                        Utils.showIsBindPhoneDialog(SFCarInfoActivity.this);
                    } else{
                        BottomChooseDialog.Builder builder = new BottomChooseDialog.Builder(SFCarInfoActivity.this);
                        // The call option is added only when isShowMobilePhone is "2". A viewer
                        // who has already applied (isEnroll "0") is dialled directly. Otherwise
                        // sfcarApply(true) applies first and dials only after the server accepts.
                        if ("2".equals(sFCarInfoModel.getIsShowMobilePhone())) {
                            builder.setPositiveButton("拨打电话联系", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if("0".equals(sFCarInfoModel.getIsEnroll())){
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sFCarInfoModel.getMobilePhone()));
                                        startActivity(intent);
                                    }else{
                                        sfcarApply(true);
                                    }
                                }
                            });
                        }
                        // Always offered: applies with isCallPhone false, which sends
                        // isSendMessage "1" and never dials.
                        builder.setNegativeButton("通知对方尽快联系我", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sfcarApply(false);
                            }
                        });
                        builder.create().show();
                    }
               }
            }
        });
        //查询申请列表
        sfCarInfo_ll_joinManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens the applicant list with the post id and poster id as strings. tv_joinNum
               // and the avatar grid open the same screen with the same extras.
               Intent intent = new Intent(SFCarInfoActivity.this, SFCarJoinTableActivity.class);
                  intent.putExtra("SFId","" + sFCarInfoModel.getId());
                  intent.putExtra("SFCreateUserId","" + sFCarInfoModel.getCreateUserId());
                  startActivity(intent);
            }
        });
        //当前发布用户头像
        sfCarInfo_riv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poster's avatar opens their profile, keyed by the poster id as a string.
                Intent intent = new Intent(SFCarInfoActivity.this, ProfileActivity.class);
                intent.putExtra("friendId", "" + sFCarInfoModel.getCreateUserId());
                startActivity(intent);
            }
        });
        // Tapping the info area closes the comment editor: focus is cleared, the keyboard hidden,
        // the face panel closed and the bottom bar shown again.
        sfCarInfo_ll_inviteInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfCarInfo_et_send.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sfCarInfo_et_send.getWindowToken(), 0);
                sfCarInfo_ll_bottom.setVisibility(View.VISIBLE);
                sfCarInfo_ll_edit_layout.setVisibility(View.GONE);
                sfCarInfo_ll_chat_bottom_more.setVisibility(View.GONE);
            }
        });

        // Tapping the text field closes the face panel when it is open, leaving the field to the
        // keyboard.
        sfCarInfo_et_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sfCarInfo_ll_chat_bottom_more.getVisibility() == View.VISIBLE){
                    sfCarInfo_ll_chat_bottom_more.setVisibility(View.GONE);
                }
            }
        });
        // Switches between the face panel and the keyboard. Opening the panel hides the keyboard.
        // Closing it calls showSoftInputView, which shows the keyboard only under its window-mode
        // condition.
        sfCarInfo_tv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //表情
                if (sfCarInfo_ll_chat_bottom_more.getVisibility() == View.GONE) {
                    sfCarInfo_ll_chat_bottom_more.setVisibility(View.VISIBLE);
                    Utils.getInstance().hideSoftKeyboard(sfCarInfo_ll_chat_bottom_more, getApplicationContext());
                }else {
                    sfCarInfo_ll_chat_bottom_more.setVisibility(View.GONE);
                    showSoftInputView(sfCarInfo_et_send);
                }
            }
        });
        // Swaps the bottom bar for the editor, focuses it and shows the keyboard. It leaves
        // commentid and the hint as they are.
        sfCarInfo_ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示评论对话框
                sfCarInfo_ll_bottom.setVisibility(View.GONE);
                sfCarInfo_ll_edit_layout.setVisibility(View.VISIBLE);
                sfCarInfo_et_send.setFocusable(true);
                sfCarInfo_et_send.setFocusableInTouchMode(true);
                sfCarInfo_et_send.requestFocus();
                Utils.getInstance().showSoftKeyboard(sfCarInfo_et_send,SFCarInfoActivity.this);
            }
        });
        // Taps on positions at or past data.size() are ignored. Tapping your own comment opens the
        // copy/delete sheet. Tapping someone else's comment makes it the reply target: cId,
        // commentid and commentName are stored, and the hint shows that person's remark name if
        // one is set, otherwise their nickname.
        sfCarInfo_list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < data.size()){
                    final SFCarCommentModel sfCommentModel = data.get(position);
                    if(sfCommentModel.getCommentId().equals(userId)){
                        bottomDialog(sFCarInfoModel.getId(),sfCommentModel.getId(),position,sfCommentModel.getCommentContent());
                    }else{
                        sfCarInfo_ll_edit_layout.setVisibility(View.VISIBLE);
                        sfCarInfo_ll_bottom.setVisibility(View.GONE);
                        cId = sfCommentModel.getId() + "";
                        commentid = sfCommentModel.getCommentId();
                        commentName = sfCommentModel.getNickName();
                        String username = sfCommentModel.getNickName();
                        String remarkName = CommonUtils.handlRemark(commentid);
                        if (!TextUtils.isEmpty(remarkName)) {
                            sfCarInfo_et_send.setHint("回复：" + remarkName);
                        } else {
                            sfCarInfo_et_send.setHint("回复：" + username);
                        }
                        sfCarInfo_et_send.setFocusable(true);
                        sfCarInfo_et_send.setFocusableInTouchMode(true);
                        sfCarInfo_et_send.requestFocus();
                        Utils.getInstance().showSoftKeyboard(sfCarInfo_et_send,SFCarInfoActivity.this);
                    }
                }
            }
        });
        // On a long press, the comment's author and the post owner get copy and delete, and
        // everyone else gets copy only. Returning true consumes the press so the item click is not
        // also fired.
        sfCarInfo_list_comment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                SFCarCommentModel item = data.get(position);
                if (item.getCommentId().equals(userId)) {
                    showDialog(item.getCommentContent(), true, sFCarInfoModel.getId(), item.getId(), position);
                } else if (userId.equals(sFCarInfoModel.getCreateUserId() + "")) {
                    showDialog(item.getCommentContent(), true, sFCarInfoModel.getId(), item.getId(), position);
                } else {
                    showDialog(item.getCommentContent());
                }
                return true;
            }
        });

        // Checks the trimmed text: empty is refused, and more than 140 characters is refused.
        // sendComment reads the field again untrimmed, and the editor is closed right away, before
        // the server answers.
        sfCarInfo_tv_sendComite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content  = sfCarInfo_et_send.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    Utils.getInstance().showTextToast("不能为空", SFCarInfoActivity.this);
                }else if(content.length() > 140){
                    Utils.getInstance().showTextToast("输入的字数过长!",SFCarInfoActivity.this);
                }else{
                    Utils.getInstance().hideSoftKeyboard(sfCarInfo_et_send,getApplicationContext());
                    sendComment();
                    sfCarInfo_ll_bottom.setVisibility(View.VISIBLE);
                    sfCarInfo_ll_edit_layout.setVisibility(View.GONE);
                }
            }
        });
        // The title-bar image opens the share sheet. onShareClick, a tap on the sheet background
        // and onBackPressed close it.
        titleRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContainer.setVisibility(View.VISIBLE);
            }
        });

        tv_joinNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SFCarInfoActivity.this,SFCarJoinTableActivity.class);
                intent.putExtra("SFId","" + sFCarInfoModel.getId());
                intent.putExtra("SFCreateUserId","" + sFCarInfoModel.getCreateUserId());
                startActivity(intent);
            }
        });
        sfCarInfo_gg_joinHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SFCarInfoActivity.this, SFCarJoinTableActivity.class);
                intent.putExtra("SFId","" + sFCarInfoModel.getId());
                intent.putExtra("SFCreateUserId","" + sFCarInfoModel.getCreateUserId());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the preview array at the same length as imageData so the tapped position still points
     * to the right image. An entry equal to "add" leaves a null slot there instead of being
     * removed.
     */
    private void toBrower(int curImgPosition){
        String urls[] = new String[imageData.size()];
        for (int i = 0; i < imageData.size(); i++) {
            if (!"add".equals(imageData.get(i))) {
                urls[i] =imageData.get(i);
            }
        }
        imageBrower(curImgPosition, urls, null, 0);
    }

    /**
     * Deletes the viewer's own post. Without a user id, it opens login and closes this screen. On
     * success, the model is marked delState "Y" and posted on EventBus before finishing, so
     * subscribers can drop the post. Any other code shows the server's message.
     */
    private void deleteData() {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", sFCarInfoModel.getId() + "");
            params.addBodyParameter("userId", userId);
            String url = "http://api.carpool.example:5006/carpool/app/freeRide/deleteMyFreeRide";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SameWayApplication.getContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        LogUtil.i("sameway", "json=" + json);
                        int resultCode = json.getInt("resultCode");
                        String resultMsg = json.getString("resultMsg");
                        if (10000 == resultCode) {
                            Toast.makeText(SFCarInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            sFCarInfoModel.setDelState("Y");
                            EventBus.getDefault().post(sFCarInfoModel);
                            finish();
                        } else {
                            Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Confirmation before deleteData, opened from the share sheet's delete button. Cancel only
     * dismisses the dialog.
     */
    private void showIsDelDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要删除你所发布的这条拼车信息吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteData();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();

    }

    /**
     * 跳转到图片预览界面。
     */
    private void imageBrower(int position, String[] urls2, String tags, int sendState) {
        // Does nothing for a null or empty array. From toBrower, tags is null and sendState is 0;
        // systemAccount comes from the model rendered last.
        if (null != urls2 && urls2.length > 0) {
            Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
            intent.putExtra("image_urls", urls2);
            intent.putExtra("image_index", position);
            intent.putExtra("image_tags", tags);
            intent.putExtra("sendState", sendState);
            intent.putExtra("systemAccount", systemAccount);
            startActivity(intent);
        }
    }

    /**
     * 拼车评论列表刷新或加载更多
     */
    private void loadMoreSFCarComments(final boolean isRefresh) {
        // A refresh asks for the first page. Load-more sends the last loaded comment's createTime
        // as currentTime, which serves as the paging cursor. With an empty list no cursor is sent,
        // so load-more then asks for the first page but appends instead of clearing.
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("freeRideId", sFCarInfoModel.getId() + "");
            if (data.size() > 0) {
                if(!isRefresh)
                    params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
            }
             String url = "http://api.carpool.example:5006/carpool/app/freeRideComment/queryUpFreeRideCommentsById";
             http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
                    // A network failure tells the list the load-more failed and keeps the comments
                    // already loaded.
                    sfCarInfo_list_comment.loadMoreFail();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        SFCarCommentInfoModel  sFCarCommentInfoModel  = JSON.parseObject(responseInfo.result,SFCarCommentInfoModel.class);
                        // The list is cleared only on a successful refresh, so a failed refresh
                        // keeps the old comments. totalNum, not the page size, drives the counter
                        // and the choice between the empty view and the list.
                        if ("10000".equals(sFCarCommentInfoModel.getResultCode())) {
                            if(isRefresh)
                                data.clear();
                            LogUtil.i("dev_a", responseInfo.result);
                            List<SFCarCommentModel> result = sFCarCommentInfoModel.getResult().getData();
                            data.addAll(result);
                            commontsCounter = sFCarCommentInfoModel.getTotalNum();
                            commentNum.setText(commontsCounter+"人评论");
                            adapter.notifyDataSetChanged();
                            // The number of items on this page is passed to the list's load-more
                            // state.
                            sfCarInfo_list_comment.CommentloadMoreState(result.size());
                            if(commontsCounter>0){
                                nocomment.setVisibility(View.GONE);
                                sfCarInfo_ll_com.setVisibility(View.VISIBLE);
                            }else{
                                nocomment.setVisibility(View.VISIBLE);
                                sfCarInfo_ll_com.setVisibility(View.GONE);
                            }
                        } else {
                            sfCarInfo_list_comment.loadMoreFail();
                            Toast.makeText(SFCarInfoActivity.this, sFCarCommentInfoModel.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sfCarInfo_list_comment.loadMoreFail();
                    }

                }
            });
        }
    }

    /**
     * Deletes a comment on the server, then removes it locally by the position captured when the
     * menu opened and lowers the counter. Codes 9999, 9998 and any other failure all show the same
     * server-failure toast.
     */
    private void deleteCommet(final int freeRideId, int CommentId, final int position) {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("freeRideId", freeRideId+"");
            params.addBodyParameter("id", CommentId + "");
            String url = "http://api.carpool.example:5006/carpool/app/freeRideComment/deleteFreeRideCommentById";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getApplication().getString(R.string.tip_network_fail), SFCarInfoActivity.this);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        if ("10000".equals(resultCode)) {
                            data.remove(position);
                            Utils.getInstance().showTextToast("删除成功", SFCarInfoActivity.this);
                            // The local counter goes down by one rather than being reloaded. The
                            // empty-state views then follow its new value; for example, 1 becomes
                            // 0 and the no-comment view returns.
                            commontsCounter--;
                            commentNum.setText(commontsCounter + "人评论");
                            adapter.notifyDataSetChanged();
                            if (commontsCounter > 0) {
                                nocomment.setVisibility(View.GONE);
                                sfCarInfo_ll_com.setVisibility(View.VISIBLE);
                            } else {
                                nocomment.setVisibility(View.VISIBLE);
                                sfCarInfo_ll_com.setVisibility(View.GONE);
                            }
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                        } else if ("9998".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                        } else {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the face tokens, in pager order, from one escaped pattern-style string.
     */
    private void initStaticFaces() {
        staticFacesList = new ArrayList<String>();
        String faces="\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
        // The regex \\|\\ matches a backslash, so replaceAll removes every backslash. Splitting on
        // a literal | then gives tokens such as "[微笑]", 67 entries in all.
        String faceArray[]=faces.replaceAll("\\\\|\\\\", "").split("\\|");
        for(String s : faceArray){
            staticFacesList.add(s);
        }
    }

    /**
     * 初始化表情viewpager
     */
    private void initViewPager() {

        // Clearing first makes this safe to repeat across initData passes. With 67 faces,
        // getPagerCount gives 4 pages, and each page adds one dot of 16×16 px with a 6 dp right
        // margin.
        views.clear();
        mDotsLayout.removeAllViews();
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16, 16);
            params.rightMargin = Utils.Dp2Px(6);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        // Selects the first dot. This needs at least one page, which the non-empty face list
        // provides.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Builds one face page. Page p gets faces from 17p up to min(17(p+1), 67) plus the delete
     * cell. For example, page 3 gets indices 51 to 66, which is 16 faces and then delete.
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);//表情布局
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        /**
         * 注：因为每一页末尾都有一个负责删除的按钮，所以这里把最后一个删除键也传进去
         */
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList
                        .size() : (columns * rows - 1) * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emoji_del.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);
        // 单击表情执行的操作
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the token from the cell's first child, so FaceGVAdapter's cells must be a
                // FrameLayout whose first child is a TextView. Any cell whose text contains
                // emoji_del deletes instead of inserting.
                String png = ((TextView) ((FrameLayout) view).getChildAt(0))
                        .getText().toString();
                if (!png.contains("emoji_del")) {// 如果不是删除图标
                    insert(png);
                } else {
                    delete();
                }
            }
        });
        // The GridView itself, not the inflated wrapper, becomes the pager page.
        return gridview;
    }

    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is set to its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * Ceiling of the face count divided by 17. With 67 faces, 67 % 17 = 16, so the result is 67 /
     * 17 + 1 = 4 pages.
     */
    private int getPagerCount(){
        int count = staticFacesList.size();
        return count%(columns*rows-1)==0 ? count/(columns*rows-1) : count/(columns*rows-1)+1 ;
    }

    /**
     * Returns val_png as text, with an ImageSpan from the asset png laid over the whole of it. If
     * the asset cannot be opened, the error is printed and the text is returned without the image.
     */
    protected SpannableStringBuilder getFace(String png, String val_png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String key=val_png;
            sb.append(key);
            sb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(getAssets().open(png))),
                    sb.length()-key.length(), sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    class PageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        /**
         * Deselects every dot and then selects the one at curPage. This relies on initViewPager
         * making exactly one dot per page.
         */
        @Override
        public void onPageSelected(int curPage) {

            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(curPage).setSelected(true);
        }
    }

    /**
     * 删除光标前的一个字符或表情，有选中内容时删除选中内容
     */
    public void delete() {
        // Empty text or a cursor at 0 does nothing. With a selection, the selected range is
        // removed. With a caret, a face token ending at the caret is removed whole, otherwise one
        // character goes. For example, "hi[微笑]" with the caret at 6 removes 2 to 6, leaving "hi".
        if (sfCarInfo_et_send .getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(sfCarInfo_et_send.getText());
            int iCursorStart = Selection.getSelectionStart(sfCarInfo_et_send.getText());
            if(iCursorEnd>0){
                if (iCursorEnd == iCursorStart) {
                    if (isDeletePng(iCursorEnd) != null) {
                        String st = isDeletePng(iCursorEnd);
                        sfCarInfo_et_send.getText().delete(
                                iCursorEnd - st.length(), iCursorEnd);
                    } else {
                        sfCarInfo_et_send.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    sfCarInfo_et_send.getText().delete(iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * Looks only at the text before the cursor. It returns null unless that text ends with ];
     * otherwise it returns the last [CJK…] group found anywhere in it, and delete() uses that
     * group's length as the span to remove.
     */
    protected String isDeletePng(int cursor) {
        String st = sfCarInfo_et_send.getText().toString().substring(0, cursor);
        if (!st.endsWith("]")) {
            return null;
        }
        String regex="(\\[)[\\u4e00-\\u9fa5]+(\\])";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(st);
        String group = null;
        while (m.find()) {
            group=m.group();
        }
        return group;
    }


    /**
     * Replaces any selection, inserts the token at the caret, redraws the whole field through
     * setEmojText with 31 as passed, and moves the caret past the token. For example, inserting
     * "[微笑]" at caret 2 in "hi" leaves the caret at 6.
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart(sfCarInfo_et_send.getText());
        int iCursorEnd = Selection.getSelectionEnd(sfCarInfo_et_send.getText());
        if (iCursorStart != iCursorEnd) {
            sfCarInfo_et_send.getText().replace(iCursorStart, iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(sfCarInfo_et_send.getText());
        sfCarInfo_et_send.getText().insert(iCursor, text);
        sfCarInfo_et_send.setEmojText(sfCarInfo_et_send.getText().toString(), 31);
        // The caret comes from iCursor, saved before setEmojText rewrote the content, plus the
        // token length.
        sfCarInfo_et_send.setSelection(text.length() + iCursor);
    }
    // 显示软键盘
    public void showSoftInputView(View view) {
        // Shows the keyboard only when the window's soft-input mode is exactly
        // SOFT_INPUT_STATE_HIDDEN and some view has focus. In any other mode the call does
        // nothing.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(view, 0);
        }
    }

    // 隐藏软键盘
    public void hideSoftInputView() {
        // The mirror of showSoftInputView. It hides the keyboard only when the mode is not
        // SOFT_INPUT_STATE_HIDDEN and a view has focus, using that view's window token.
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 发表拼车评论 */
    private void sendComment() {
        // Posts the editor text as a comment. With a reply target, it adds the replied user's id
        // and nickname and the parent comment id cId. Without one, it names the poster as the
        // recipient. The callback stores the new id and time for comment() and raises the counter.
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("freeRideId", sFCarInfoModel.getId()+"");
            params.addBodyParameter("commentContent", sfCarInfo_et_send.getText().toString());
            params.addBodyParameter("commentId", userId);
            params.addBodyParameter("freeRideNickName",userName);
            if (!TextUtils.isEmpty(commentid)) {
                params.addBodyParameter("commentOnId", commentid);
                params.addBodyParameter("freeRideOnNickName", commentName);
                params.addBodyParameter("fatherId", cId);
            }else{
                params.addBodyParameter("freeRideUserId", sFCarInfoModel.getCreateUserId()+"");
            }
            String url = "http://api.carpool.example:5006/carpool/app/freeRideComment/insertFreeRideComments";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        String resultMsg = json.getString("resultMsg");
                        if ("10000".equals(resultCode)) {
                            JSONObject result = json.getJSONObject("result");
                            // comment() reads the editor text and parses this id as an int, so it
                            // must run before the field is cleared; comment() clears the field
                            // itself, last.
                            createTime = result.getString("createTime");
                            discussId = result.getString("id");
                            comment();
                            Utils.getInstance().showTextToast("评论成功", SFCarInfoActivity.this);
                            // The counter goes up locally instead of reloading. It is always above
                            // 0 after this, so the list view is shown.
                            commontsCounter++;
                            commentNum.setText(commontsCounter + "人评论");
                            if(commontsCounter>0){
                                nocomment.setVisibility(View.GONE);
                                sfCarInfo_ll_com.setVisibility(View.VISIBLE);
                            }else{
                                nocomment.setVisibility(View.VISIBLE);
                                sfCarInfo_ll_com.setVisibility(View.GONE);
                            }
                        } else {
                            Utils.getInstance().showTextToast(resultMsg, getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                    }
                }
            });
        }
    }
    /**
     * Builds a local copy of the comment just sent from the editor text, the user's own avatar and
     * name, and the reply target. It puts the copy at the top of data, then clears the editor and
     * every reply and pending field so the next send starts as a top-level comment.
     */
    private void comment() {
        SFCarCommentModel newModel = new SFCarCommentModel();
        newModel.setHeadIcon(UserConfig.getInstance(getApplicationContext()).getUserPhotoUrl());
        newModel.setCreateTime(createTime);
        newModel.setCommentContent(sfCarInfo_et_send.getText().toString());
        newModel.setCommentId(userId);
        newModel.setNickName(userName);
        if (!TextUtils.isEmpty(commentid)) {
            newModel.setCommentOnId(commentid);
            newModel.setRelyNickName(commentName);
        }
        // discussId comes from the server reply as a string and is parsed with Integer.parseInt,
        // so it has to be numeric.
        newModel.setId(Integer.parseInt(discussId));
        newModel.setFreeRideId(sFCarInfoModel.getId());
        data.add(0, newModel);
        adapter.notifyDataSetChanged();
        sfCarInfo_et_send.setText("");
        sfCarInfo_et_send.setHint("");
        commentid = "";
        commentName = "";
        createTime = "";
        cId = "";
        discussId = "";

        // data is never empty right after the insert, so this always shows the bottom bar, closes
        // the face panel and sets the comment area white.
        if(data.size() > 0){
            sfCarInfo_ll_bottom.setVisibility(View.VISIBLE);
            sfCarInfo_ll_chat_bottom_more.setVisibility(View.GONE);
            sfCarInfo_ll_com.setBackgroundResource(R.color.white);
        }
    }

    /**
     * One endpoint handles both directions. 10000 means the post is now collected (collectState 0,
     * and the button offers to remove it). 10001 means it is now removed (collectState 1). Both
     * results post the model on EventBus so other screens can update.
     */
    private void invCollect() {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", userId);
            params.addBodyParameter("activityId", sFCarInfoModel.getId() + "");
            params.addBodyParameter("type", "5");
            String url = "http://api.carpool.example:5006/carpool/app/collect/insertCollect";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + resultCode);
                        if ("10000".equals(resultCode)) {
                            sFCarInfoModel.setCollectState(0);
                            EventBus.getDefault().post(sFCarInfoModel);
                            Utils.getInstance().showTextToast("已收藏", SFCarInfoActivity.this);
                            sfCarInfo_collect.setText("取消收藏");
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                        } else if ("10001".equals(resultCode)) {
                            sFCarInfoModel.setCollectState(1);
                            EventBus.getDefault().post(sFCarInfoModel);
                            Utils.getInstance().showTextToast("已取消", SFCarInfoActivity.this);
                            sfCarInfo_collect.setText("收藏");
                        } else {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Refuses to let users report their own post. Otherwise it opens ReportActivity with type "5"
     * and the post id.
     */
    private void report() {
        if(userId.equals(sFCarInfoModel.getCreateUserId()+"")){
            Toast.makeText(this,"不能举报自己",Toast.LENGTH_SHORT).show();
        }else{
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("activityType","5");
                intent.putExtra("activityId","" + sFCarInfoModel.getId());
                startActivity(intent);
            }
    }

    /**
     * Asks the server to refresh the post's time. On success it marks isUpdate "1" and posts the
     * model on EventBus. Either way, the server's resultMsg is shown as the toast.
     */
    private void updateTime() {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", sFCarInfoModel.getId() + "");
            params.addBodyParameter("userId", userId);
            String url = "http://api.carpool.example:5006/carpool/app/freeRide/refurbishMyFreeRide";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getApplication().getString(R.string.tip_network_fail), SameWayApplication.getContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        LogUtil.i("sameway", "json=" + json);
                        int resultCode = json.getInt("resultCode");
                        String resultMsg = json.getString("resultMsg");
                        if (10000 == resultCode) {
                            sFCarInfoModel.setIsUpdate("1");
                            EventBus.getDefault().post(sFCarInfoModel);
                            Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
                        } else {
                            Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.getInstance().showTextToast(getApplication().getString(R.string.tip_network_fail), SameWayApplication.getContext());
                    }
                }
            });
        }
    }

    /** 获取报名列表 */
    private void getJoinInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("freeRideId",sFCarInfoModel.getId()+"");
        String url = "http://api.carpool.example:5006/carpool/app/freeRideComment/queryApplyFreeRideList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    LogUtil.i("报名列表", "result="+ responseInfo.result);
                    baominglist = JSON.parseObject(responseInfo.result, SFCarBaoMingModel.class);
                    if (10000 == baominglist.getResultCode()) {
                        joinNum = baominglist.getTotalNum();
                        if(joinNum > 0){
                            // The wording depends on the post type: "1" counts people who want to
                            // join, any other type counts people offering the poster a ride.
                            if(sFCarInfoModel.getType().equals("1")){
                                empty.setText(joinNum + "人愿意加入");
                            }else{
                                empty.setText(joinNum + "人愿意载Ta");
                            }
                            showsupper.setVisibility(View.VISIBLE);
                            tv_joinNum.setText("查看全部");
                            tv_joinNum.setVisibility(View.VISIBLE);
                            // joinNumber on the model is updated only when the count is above
                            // zero.
                            sFCarInfoModel.setJoinNumber(joinNum+"");
                        }else {
                            if(sFCarInfoModel.getType().equals("1")){
                                empty.setText("暂时没人加入哦~");
                            }else{
                                empty.setText("暂时没人载Ta哦~");
                            }
                            showsupper.setVisibility(View.GONE);
                            tv_joinNum.setVisibility(View.GONE);
                        }
                         // 遍历添加数据
                        if (baominglist.getResult().getData().size() > 0) {
                            headList.clear();
                            for (int i = 0; i < baominglist.getResult().getData().size(); i++) {
                                headList.add(baominglist.getResult().getData().get(i).getHeadIcon());
                            }
                            sfCar_joinAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Utils.getInstance().showTextToast(baominglist.getResultMsg(), SFCarInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //报名顺风车
    private void sfcarApply(final boolean isCallPhone) {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!",this);
            finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("applyUserId",userId);
            params.addBodyParameter("freeRideId",sFCarInfoModel.getId()+"");
            params.addBodyParameter("isSendMessage", isCallPhone ? "2" : "1");
            String url = "http://api.carpool.example:5006/carpool/app/freeRideComment/applyFreeRide";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getApplication().getString(R.string.tip_network_fail), SFCarInfoActivity.this);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        String resultMessage = json.getString("resultMsg");
                        Utils.getInstance().showTextToast(resultMessage, SFCarInfoActivity.this);
                        LogUtil.i("sameway","resultCode="+resultCode);
                        // On acceptance, the local state is updated to match: the join bar turns
                        // green, isEnroll becomes "0" and the model is posted on EventBus, joinNum
                        // goes up by one and the viewer's avatar is appended. getJoinInfo is not
                        // called again.
                        if("10000".equals(resultCode)){
                            showsupper.setVisibility(View.VISIBLE);
                            if(sFCarInfoModel.getType().equals("1")){
                                sfCarInfo_iv_joinType.setText("已加入");
                            }else {
                                sfCarInfo_iv_joinType.setText("已邀请");
                            }
                            sfCarInfo_ll_join.setBackgroundResource(R.drawable.bg_detail_green);
                            sFCarInfoModel.setIsEnroll("0");
                            EventBus.getDefault().post(sFCarInfoModel);
                            joinNum = joinNum + 1;
                            if(sFCarInfoModel.getType().equals("1")){
                                empty.setText(joinNum + "人愿意加入");
                            }else{
                                empty.setText(joinNum + "人愿意载Ta");
                            }
                            sFCarInfoModel.setJoinNumber(joinNum + "");
                            headList.add(UserConfig.getInstance(SFCarInfoActivity.this).getUserPhotoUrl());
                            sfCar_joinAdapter.notifyDataSetChanged();
                            if (joinNum > 0) {}
                            // ACTION_CALL dials with no confirmation screen and needs the
                            // CALL_PHONE permission.
                            if (isCallPhone) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sFCarInfoModel.getMobilePhone()));
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.getInstance().showTextToast(getApplication().getString(R.string.tip_server_fail), SFCarInfoActivity.this);
                    }
                }
            });
        }
    }

    /** 根据获取的头像数据初始化报名头像列表 */
    private void initHeadIconList() {
        //设置gridview的适配器
        sfCar_joinAdapter = new CommonAdapter<String>(this,headList,R.layout.item_supper) {
            // Reads headList by position rather than using item; both refer to the same list the
            // adapter was built on.
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                ImageView image = helper.getView(R.id.supper_image);
                String headIcon = headList.get(position);
                ImgLoader.displayAvatar(image, headIcon);
            }
        };
        sfCarInfo_gg_joinHead.setAdapter(sfCar_joinAdapter);
    }

    @Override
    public void onBackPressed() {
        // Before initView has bound these views, normal back handling runs. After that, back first
        // closes the share sheet, then the face panel. Only then does it return RESULT_OK with the
        // caller's position (default 0), the comment and join counts as strings, the enrollment
        // flag and collectState.
        if(titleBack!=null && shareContainer!=null && sfCarInfo_ll_chat_bottom_more!=null){
            Utils.getInstance().hideSoftKeyboard(titleBack,this);
            if(shareContainer.getVisibility() == View.VISIBLE){
                shareContainer.setVisibility(View.GONE);
            }else if(sfCarInfo_ll_chat_bottom_more.getVisibility() == View.VISIBLE){
                sfCarInfo_ll_chat_bottom_more.setVisibility(View.GONE);
            }else{
                Intent data = new Intent();
                data.putExtra("position",getIntent().getIntExtra("position",0));  //关闭activity返回数据到上一页（初始进来的Activity),所用 ActivityResult
                data.putExtra("commentCount",commontsCounter + "");
                data.putExtra("joinCount",joinNum + "");
                data.putExtra("isJoin",sFCarInfoModel.getIsEnroll());
                data.putExtra("collect",sFCarInfoModel.getCollectState());
                setResult(RESULT_OK, data);
                // finish() runs before super.onBackPressed(), and the result set above is what the
                // caller receives.
                finish();
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /** 判断是否关注 */
    public void queryIsOrNoFriendS() {
        // Finds out whether the viewer follows the poster and stores relationModel for the follow
        // toggle. State 1 shows unfollow with the followed icon, 0 shows follow. Any other state
        // leaves the button unchanged, and a non-10000 code shows the server message.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("friendId", sFCarInfoModel.getCreateUserId() + "");
        String url = "http://api.carpool.example:5006/carpool/app/friendRelation/queryIsOrNoFriendS";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    relationModel = JSON.parseObject(responseInfo.result, RelationModel.class);
                    LogUtil.i("dev_b", "判断是否关注：responseInfo.result=" + responseInfo.result);
                    if ("10000".equals(relationModel.getResultCode())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_follow_yes);
                        Drawable drawable1 = getResources().getDrawable(R.drawable.icon_follow);
                        // setCompoundDrawables needs explicit bounds, so both icons are given
                        // their intrinsic minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                        if(relationModel.getResult().getState()==1){
                            tvattention.setText("取消关注");
                            tvattention.setCompoundDrawables(null, drawable, null, null);
                        }else if(relationModel.getResult().getState()==0){
                            tvattention.setText("关注Ta");
                            tvattention.setCompoundDrawables(null, drawable1, null, null);
                        }
                    } else {
                        Utils.getInstance().showTextToast(relationModel.getResultMsg(), SFCarInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 关注好友 */
    public void attention() {
        // Follows the poster. On 10000, it records the follow locally through FansUtil, sets
        // relationModel's state to 1 and updates the button, so the share sheet's next tap
        // unfollows.
        UserConfig.getInstance();
        HttpUtilsSign http=new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", sFCarInfoModel.getCreateUserId()+"");
        params.addBodyParameter("userId", userId);
        String attention_url = "http://api.carpool.example:5006/carpool/app/friendRelation/insertFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, attention_url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");
                    LogUtil.i("APP", "关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        FansUtil.follow(getApplicationContext(), sFCarInfoModel.getCreateUserId() + "");// 关注成功,插入单条数据
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.icon_follow_yes);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        relationModel.getResult().setState(1);
                        tvattention.setText("取消关注");
                        tvattention.setCompoundDrawables(null, drawable, null, null);
                        Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(SFCarInfoActivity.this,
                        R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 取消关注好友 */
    public void cancellAttention() {
        // Unfollows the poster. On 10000, it removes the local follow record, sets relationModel's
        // state to 0 and restores the follow button, so the next tap follows again.
        UserConfig.getInstance();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", sFCarInfoModel.getCreateUserId()+"");
        params.addBodyParameter("userId", userId);
        String attention_url = "http://api.carpool.example:5006/carpool/app/friendRelation/cancelFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, attention_url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");
                    LogUtil.i("APP", "取消关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        FansUtil.cancelFollow(getApplicationContext(), sFCarInfoModel.getCreateUserId() + "");// 取消关注后的,删除数据
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.icon_follow);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        relationModel.getResult().setState(0);
                        tvattention.setText("关注Ta");
                        tvattention.setCompoundDrawables(null, drawable, null, null);
                        Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(SFCarInfoActivity.this,
                        R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the current copy of the post. On 10000, it replaces sFCarInfoModel, sets isLoadImage
     * and runs initData again. Code 9996 switches to the removed-post layout and blocks favorites.
     * Other codes show the server message, and exceptions such as a malformed body are only
     * printed.
     */
    private void initDataById() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", sFCarInfoModel.getId()+"");
        params.addBodyParameter("userId", userId);
        String url = "http://api.carpool.example:5006/carpool/app/freeRide/queryFreeRideInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), SFCarInfoActivity.this);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    SFCarInfoByIdModel model = JSON.parseObject(responseInfo.result,SFCarInfoByIdModel.class);
                    if ("10000".equals(model.getResultCode() + "")) {
                        sFCarInfoModel =  model.getResult();
                        isLoadImage = true;
                        initData();
                    }else if("9996".equals(model.getResultCode() + "")){
                        llempty.setVisibility(View.VISIBLE);
                        rlnoempty.setVisibility(View.GONE);
                        titleRightImg.setVisibility(View.GONE);
                        delState = false;
                    } else {
                        Utils.getInstance().showTextToast(model.getResulrMsg(), SFCarInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the title popup's content. Owners get share and refresh-time entries with the follow
     * row hidden; others get collect, share, report and the follow row. Each entry runs its action
     * and then closes the popup.
     */
    private void initRight() {
        View pop_view = View.inflate(this, R.layout.sfcarinfo_pop, null);
        ll_add_attention = (LinearLayout) pop_view.findViewById(R.id.sfCarInfo_ll_add_attetion);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sfCarInfo_collect:
                        invCollect();
                        break;
                    case R.id.sfCarInfo_updateTime:
                        // Refreshing the time is allowed only for active posts (state "1");
                        // otherwise a toast explains the post has expired.
                        if (sFCarInfoModel.getState().equals("1")) {
                            updateTime();
                        }else{
                            Utils.getInstance().showTextToast("该拼车信息已过期,不能刷新", SFCarInfoActivity.this);
                        }
                        break;
                    case R.id.sfCarInfo_report:
                        report();
                        break;
                    case R.id.sfCarInfo_share:
                        shareContainer.setVisibility(View.VISIBLE);
                        break;
                }
                titlePopup.dismiss();
            }
        };
        if (userId.equals(sFCarInfoModel.getCreateUserId() + "")) {
            View sfCarInfo_share = pop_view.findViewById(R.id.sfCarInfo_share);
            sfCarInfo_share.setVisibility(View.VISIBLE);
            sfCarInfo_share.setOnClickListener(listener);
            View sfCarInfo_updateTime = pop_view.findViewById(R.id.sfCarInfo_updateTime);
            sfCarInfo_updateTime.setVisibility(View.VISIBLE);
            sfCarInfo_updateTime.setOnClickListener(listener);
            ll_add_attention.setVisibility(View.GONE);
        } else {
            // sfCarInfo_collect here is the share sheet's favorite TextView bound in initView, not
            // a view inside pop_view.
            sfCarInfo_collect.setVisibility(View.VISIBLE);
            sfCarInfo_collect.setOnClickListener(listener);
            View sfCarInfo_share = pop_view.findViewById(R.id.sfCarInfo_share);
            sfCarInfo_share.setVisibility(View.VISIBLE);
            sfCarInfo_share.setOnClickListener(listener);
            View sfCarInfo_report = pop_view.findViewById(R.id.sfCarInfo_report);
            sfCarInfo_report.setVisibility(View.VISIBLE);
            sfCarInfo_report.setOnClickListener(listener);
            ll_add_attention.setVisibility(View.VISIBLE);
        }
        titleRightImg.setVisibility(View.VISIBLE);
        titlePopup.setContentView(pop_view);
        titlePopup.setAnimationStyle(R.style.MyPopupAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        loadMoreSFCarComments(true);
        getJoinInfo();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void loadMore() {
        // Called by the comment list's load-more. It adds the page that follows the last loaded
        // comment.
        loadMoreSFCarComments(false);
    }

    /**
     * Sheet for the viewer's own comment. Delete goes through commentDelDialog for confirmation,
     * and copy puts the comment text on the clipboard.
     */
    public void bottomDialog(final int srCarid, final int CommentId, final int position, final String content) {
        BottomChooseDialog.Builder bcd = new BottomChooseDialog.Builder(this);
        bcd.setNegativeButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                commentDelDialog(srCarid,CommentId,position);
            }
        });
        bcd.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(context.CLIPBOARD_SERVICE);
                // setText puts the plain comment text on the clipboard.
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(SFCarInfoActivity.this, "复制成功", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        bcd.create().show();
    }
    /**
     * Copy-only version of pop_dialog, for comments the viewer may not delete. The delete entry
     * and its divider are hidden.
     */
    private void showDialog(final String content) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater mInlater = LayoutInflater.from(context);
        dialog.setCanceledOnTouchOutside(true);
        View v = mInlater.inflate(R.layout.pop_dialog, null);
        TextView coppy = (TextView) v.findViewById(R.id.coppy);
        View line = v.findViewById(R.id.view);
        TextView del = (TextView) v.findViewById(R.id.del);
        del.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        coppy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        dialog.setView(v);
        // The dialog was just created, so isShowing is false and show always runs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Copy-and-delete version for the comment's author or the post owner. The divider is shown,
     * and delete passes the captured ids and position to commentDelDialog.
     */
    private void showDialog(final String content,boolean isShowDel,final int freeRideId,final int CommentId,final int position) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        View v = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
        TextView coppy = (TextView) v.findViewById(R.id.coppy);
        View line = v.findViewById(R.id.view);
        TextView del = (TextView) v.findViewById(R.id.del);
        dialog.setCanceledOnTouchOutside(true);
        line.setVisibility(View.VISIBLE);
        coppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                commentDelDialog(freeRideId,CommentId,position);
            }
        });
        dialog.setView(v);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Image-loading listener that fades an image in over 500 ms the first time its URI finishes
     * loading. Later loads of the same URI appear with no animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the set of URIs already shown is shared by every instance
         * for the life of the process and can be used from loader callbacks.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap is skipped entirely, so a failed load never marks its URI as
                // shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

/*
 * Shows one invitation's detail screen: the host's profile, topic, place, time and payment terms,
 * the photos, a grid of applicants' avatars, and a paged comment list with an input bar and an
 * emoji pager. onCreate wires the views, then initData paints what the caller's Dynamic_info
 * carries and fires three requests. getInviteInfo's reply overwrites most fields through
 * getinviteData, getJoinInfo fills the avatar grid, and the two comment loaders fill odcData.
 * Commenting, signing up, collecting, following and deleting are POSTs whose result codes drive
 * toasts and local state. Updated counts reach the caller through setResult, and onBackPressed
 * sets the final result.
 */
package com.lanvotia.sameway.activity.square.invite;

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
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanvotia.sameway.activity.friendsCircle.JoinTableActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.adapter.FaceGVAdapter;
import com.lanvotia.sameway.adapter.FaceVPAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.OfferDetailCommentDB;
import com.lanvotia.sameway.model.RelationModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.tools.OnEmojiItemClickListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengShareUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionEditText;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.ImageCollectionView;
import com.lanvotia.sameway.view.ListForScrollView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.TitlePopup;
import com.lanvotia.sameway.view.dialog.BottomChooseDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.myScrollVIew;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared between click listeners and HTTP callbacks, so the order
 * in which replies arrive matters. For example, getinviteData replaces userId, and the follow,
 * report and comment logic read it afterwards. Implementing the swipe listener lets one pull
 * reload comments and applicants together.
 */
public class InviteInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry. initData switches the mode to always-visible when
        // the caller asks to open straight into commenting.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.invite_detail_info);
        context = this;
        intent = getIntent();
        // initView must run first, because initEvent and initData use the views it looks up.
        // findFoot binds the footer rows that the comment-loading callbacks show and hide.
        initView();
        initEvent();
        initData();
        findFoot();
        // When the caller marks the invitation deleted, setup still runs, and then the whole
        // detail layout is swapped for a placeholder page. onBackPressed sets no result in this
        // case.
        if (getIntent().getBooleanExtra("isDelete", false)) {
            setContentView(R.layout.activity_dynamic_deleted);
            TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
            tv_delete.setText("该邀约不存在");
        }
    }

    /**
     * Builds staticFacesList, the face tokens the emoji pager offers, in page order. The source is
     * written as a regex alternation of escaped bracket tokens. Removing the backslashes and
     * splitting on the pipe turns each entry into a plain bracketed token; for example, the first
     * entry becomes [微笑].
     */
    private void initStaticFaces() {
        String staticFacesJson = "\\[微笑\\]|\\[憋嘴\\]|\\[色\\]|\\[发呆\\]|\\[得意\\]|\\[大哭\\]|\\[脸红\\]"
                + "|\\[闭嘴\\]|\\[睡\\]|\\[难过\\]|\\[又哭又笑\\]|\\[发怒\\]|\\[生气\\]"
                + "|\\[鬼脸\\]|\\[亲亲\\]|\\[龇牙\\]|\\[质疑\\]|\\[惊讶\\]|\\[汗\\]|\\[抓狂\\]"
                + "|\\[吐\\]|\\[偷笑\\]|\\[傻笑\\]|\\[可爱\\]|\\[鄙视\\]|\\[风化\\]|\\[坏笑\\]"
                + "|\\[惊恐\\]|\\[大笑\\]|\\[虚\\]|\\[问号\\]|\\[晕\\]|\\[安慰\\]|\\[衰\\]|\\[害怕\\]"
                + "|\\[敲打\\]|\\[拜拜\\]|\\[抠鼻\\]|\\[鼓掌\\]|\\[糗\\]|\\[阴险\\]|\\[可怜\\]"
                + "|\\[无聊\\]|\\[尴尬\\]|\\[抱抱\\]|\\[如花\\]|\\[真棒\\]|\\[好的\\]|\\[胜利\\]"
                + "|\\[握手\\]|\\[抱拳\\]|\\[勾引\\]|\\[心\\]|\\[心碎\\]|\\[玫瑰\\]|\\[凋谢\\]"
                + "|\\[啤酒\\]|\\[礼物\\]|\\[篮球\\]|\\[足球\\]|\\[钻戒\\]|\\[钞票\\]|\\[小礼花\\]"
                + "|\\[红包\\]|\\[飞机\\]|\\[小汽车\\]|\\[高铁\\]";
        // The regex alternates a literal backslash with itself, so every backslash is removed. The
        // pipes remain and act as the separators for the split below.
        staticFacesJson = staticFacesJson.replaceAll("\\\\|\\\\", "");
        String[] faces = staticFacesJson.split("\\|");
        staticFacesList = new ArrayList<>();
        for (String facese : faces) {
            staticFacesList.add(facese);
        }
    }

    /**
     * Binds every view of invite_detail_info and sets the listeners that need no data yet. The
     * scroll view's bottom edge drives comment paging. TitlePopup gets -2 for width and height,
     * which is WRAP_CONTENT. Its menu has the add and remark items hidden, leaving the relation
     * icon that the follow-state code updates.
     */
    private void initView() {
        setTitleText("邀约详情");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        ll_inviteInfo = (LinearLayout) findViewById(R.id.ll_inviteInfo);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        flmain = (RelativeLayout) findViewById(R.id.flmain);
        sc = (myScrollVIew) findViewById(R.id.invite_info_sc);

        sc.setOnBorderListener(new myScrollVIew.OnBorderListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // Requests the next page only when the last page was full and at least one comment
                // exists. isEnd is set right after the request so repeated bottom hits do not fire
                // duplicate requests. It becomes false again only when a reply brings 10 or more
                // comments.
                if (!isEnd && odcData.size() != 0) {
                    loadMoreStart();
                    upLoadMoreDynamic();
                    isEnd = true;
                }
            }
        });
        image = (GridView) findViewById(R.id.dyc_image);
        nocomment = (LinearLayout) findViewById(R.id.invite_nocomment);
        llcom = (LinearLayout) findViewById(R.id.llcom);
        listview = (ListForScrollView) findViewById(R.id.dyc_info_list);
        Grapegridview = (GrapeGridview) findViewById(R.id.dyc_supper_info);
        backText = (TextView) findViewById(R.id.title_back);
        more = (ImageView) findViewById(R.id.tv_sure);
        commentCountText = (TextView) findViewById(R.id.invite_detail_comment_count);
        join_tv = (TextView) findViewById(R.id.tv_join);

        titlePopup = new TitlePopup(this, -2, -2);
        tvrelation = (TextView) findViewById(R.id.share_follow);
        tvcollect = (TextView) findViewById(R.id.share_favorite);
        share_action_container = (LinearLayout) findViewById(R.id.share_action_container);
        share_delete_container = (LinearLayout) findViewById(R.id.share_delete_container);
        View actionView = View.inflate(this, R.layout.item_layout_menu_personal, null);
        final TextView btnAdd = (TextView) actionView.findViewById(R.id.id_txt_personal_menu_item_add);
        btnAdd.setVisibility(View.GONE);

        final TextView btnAddRemark = (TextView) actionView.findViewById(R.id.id_txt_personal_menu_item_add_remark);
        btnAddRemark.setVisibility(View.GONE);
        ivrelation = (ImageView) actionView.findViewById(R.id.id_iv_personal_menu_item_add_relation);
        titlePopup.setContentView(actionView);
        titlePopup.setAnimationStyle(R.style.MyPopupAnimation);

        xuzha = (ImageView) findViewById(R.id.iv_xuzha);
        headphoto = (RoundImageView) findViewById(R.id.dyc_photo);
        nameText = (TextView) findViewById(R.id.dyc_nickname);
        level = (TextView) findViewById(R.id.dyc_level);
        medal = (TextView) findViewById(R.id.dyc_medal);
        whenText = (TextView) findViewById(R.id.tv_when);
        titleText = (EmotionTextView) findViewById(R.id.dyc_title);
        titleText_interest = (TextView) findViewById(R.id.dyc_title_interest);
        descriptionText = (TextView) findViewById(R.id.dyc_description);
        addressText = (TextView) findViewById(R.id.dyc_address);
        timeText = (TextView) findViewById(R.id.dyc_time);
        spendText = (TextView) findViewById(R.id.dyc_pay);
        empty = (TextView) findViewById(R.id.empty);
        llsuper = (LinearLayout) findViewById(R.id.showsupper_layout);
        joinText = (TextView) findViewById(R.id.tv_joinNum);

        image_collection_view = (ImageCollectionView) findViewById(R.id.image_collection_view);

        info = (LinearLayout) findViewById(R.id.edit_layout);
        face = (ImageView) findViewById(R.id.face);
        infoText = (EmotionEditText) findViewById(R.id.dyc_info_send_edit);
        sendText = (TextView) findViewById(R.id.dyc_info_send_comite);
        llshow = (LinearLayout) findViewById(R.id.show_layout);
        lljoin = (LinearLayout) findViewById(R.id.lljoin);
        lljoinmanage = (LinearLayout) findViewById(R.id.lljoinmanage);
        comment = (LinearLayout) findViewById(R.id.comment);
        share_root = (RelativeLayout) findViewById(R.id.share_root);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChange());
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        chat_bottom_more = (LinearLayout) findViewById(R.id.chat_bottom_more);

        sc.smoothScrollTo(0, 20);
    }

    /**
     * Paints the screen from the launching intent before the server answers. The ids come from the
     * id and userId extras, and the display fields come from the serialized Dynamic_info under
     * dynamicInfo. It decides owner-only controls by comparing myId with userId, builds the image,
     * comment and applicant adapters, and then fires the applicant, first-comment-page and detail
     * requests. With no intent it returns before building any adapter or sending any request.
     */
    private void initData() {
        myId = UserConfig.getInstance(context).getUserId();
        myName = UserConfig.getInstance(context).getNickName();
        myPhoto = UserConfig.getInstance(context).getUserPhotoUrl();
        if (intent == null) {
            return;
        } else {
            themeId = intent.getStringExtra("id");
            userId = intent.getStringExtra("userId");
            // Without this extra, det stays the empty instance created at its declaration, and
            // userName, headIcon and collectState stay unset.
            if (intent.hasExtra("dynamicInfo")) {
                det = (Dynamic_info) intent.getSerializableExtra("dynamicInfo");
                userName = det.getNickname();
                headIcon = det.getHeadphoto();
                collectState = det.getIsCollect();
            }

            // isComment opens the input bar at once: the window flags are changed to allow the
            // keyboard and force it visible. The reply target is cleared, so the text goes out as
            // a top-level comment rather than a reply.
            boolean isComment = getIntent().getBooleanExtra("isComment", false);
            if (isComment) {
                info.setVisibility(View.VISIBLE);
                llshow.setVisibility(View.GONE);
                infoText.setFocusable(true);
                infoText.setFocusableInTouchMode(true);
                infoText.requestFocus();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                ByCommentId = "";
                comNickName = "";
                infoText.setHint("");
            }

            // The more button, which opens the share sheet, is hidden only when the host id is the
            // string 1.
            if (!"1".equals(userId)) {
                more.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }

            imageAdapter = new CommonAdapter<String>(context, imageData, R.layout.item__image) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    LogUtil.e("LY", "图片地址==" + item);
                    ImageView img = helper.getView(R.id.item_image);
                    ImgLoader.display(img, item, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }
            };

            // The host sees the delete entry in the share sheet, and everyone else sees the
            // follow, collect and report actions. getinviteData repeats this choice once the
            // server's host id arrives.
            if (myId.equals(userId)) {
                share_action_container.setVisibility(View.GONE);
                share_delete_container.setVisibility(View.VISIBLE);
            } else {
                share_action_container.setVisibility(View.VISIBLE);
                share_delete_container.setVisibility(View.GONE);
            }

            // A collect state of 0 means the invitation is already collected, so the button offers
            // to undo it. Any other value, including null, offers to collect.
            if ("0".equals(collectState)) {
                tvcollect.setText("取消收藏");
            } else {
                tvcollect.setText("收藏");
            }

            ImgLoader.displayAvatar(headphoto, headIcon);
            headphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InviteInfoActivity.this, ProfileActivity.class);
                    intent.putExtra("friendId", userId);
                    startActivity(intent);
                }
            });

            // A non-empty picture list resets det.dycSendState to 0. intoBrower later passes that
            // state to the image viewer.
            String imgCol = det.getPicter();
            if (!TextUtils.isEmpty(imgCol)) {
                det.dycSendState = 0;
            }
            // 处理名字备注
            String remarkName = CommonUtils.handlRemark(userId);
            if (!TextUtils.isEmpty(remarkName)) {
                nameText.setText(remarkName);
            } else {
                nameText.setText(userName);
            }
            level.setText("Lv." + det.getLevel());
            whenText.setText(DataUtil.formatTimeString(context, det.getTime()));
            titleText.setEmojText(det.getTitle(), 20);
            descriptionText.setText(det.getDescription());
            final String model = det.getMedal();
            // A long-press on the title or the description offers a copy dialog. Returning false
            // leaves the event unconsumed for the view's own handling.
            titleText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String content = titleText.getText().toString();
                    DataUtil.showCopyDialog(InviteInfoActivity.this, content);
                    return false;
                }
            });
            descriptionText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String content = descriptionText.getText().toString();
                    DataUtil.showCopyDialog(InviteInfoActivity.this, content);
                    return false;
                }
            });
            if (TextUtils.isEmpty(model)) {
                medal.setVisibility(View.GONE);
            } else {
                medal.setVisibility(View.VISIBLE);
                medal.setText(model);
            }

            if ("M".equals(det.getSex())) {
                level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                level.setBackgroundResource(R.drawable.corner_theme_sex_man);
            } else {
                level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            }

            // Celebrity badge: 0 or an empty string hides it. The values 1, 2 and 3 select
            // pic_symbol_1, pic_symbol_3 and pic_symbol_2 in that order. Any other value shows the
            // view with whatever background it already had.
            String celebrityMedal = det.getCelebrityMedal();
            if ("0".equals(celebrityMedal) || "".equals(celebrityMedal)) {
                xuzha.setVisibility(View.GONE);

            } else {
                xuzha.setVisibility(View.VISIBLE);
                if ("1".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_1);
                } else if ("2".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_3);
                } else if ("3".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_2);
                }
            }

            // Tapping the applicant count opens ApplyManagerActivity when the host's manage bar is
            // visible, and otherwise the plain applicant list. Both screens receive the invitation
            // id, the host id and det's date.
            joinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (lljoinmanage.getVisibility() == View.VISIBLE) {
                        intent = new Intent(context, ApplyManagerActivity.class);
                    } else {
                        intent = new Intent(InviteInfoActivity.this, JoinTableActivity.class);
                    }
                    intent.putExtra("themeId", themeId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("time", det.getDate());
                    startActivity(intent);
                }
            });

            // At this point isTimeOut still holds its default of 1, so a host always sees the
            // manage bar here. getinviteData reruns this choice with the server's state and may
            // switch to the disabled expired button.
            if (myId.equals(userId)) {
                if (isTimeOut.equals("0")) {
                    lljoin.setVisibility(View.VISIBLE);
                    lljoinmanage.setVisibility(View.GONE);
                    lljoin.setClickable(false);
                    join_tv.setClickable(false);
                } else {
                    lljoin.setVisibility(View.GONE);
                    lljoinmanage.setVisibility(View.VISIBLE);
                }
            } else {
                lljoin.setVisibility(View.VISIBLE);
                lljoinmanage.setVisibility(View.GONE);
            }

            // Renders one comment row. The delete link is hidden on every row, names use the
            // viewer's remark before the nickname, and tapping the avatar opens that commenter's
            // profile using the row's author id.
            adapter = new CommonAdapter<OfferDetailCommentDB>(context, odcData, R.layout.item_dynamic_comment) {
                @Override
                public void convert(ViewHolder helper, OfferDetailCommentDB item, int position) {
                    LogUtil.i("sameway", "评论列表adapter：" + odcData.size());
                    RoundImageView userPhoto = helper.getView(R.id.com_user_photo);
                    TextView userName = helper.getView(R.id.com_user_name);
                    TextView userTime = helper.getView(R.id.com_user_time);
                    EmotionTextView userContent = helper.getView(R.id.com_user_content);
                    TextView delComent = helper.getView(R.id.del_coment);
                    delComent.setVisibility(View.GONE);
                    // 处理名字备注
                    String remarkName = CommonUtils.handlRemark(item.getCommentId());
                    if (!TextUtils.isEmpty(remarkName)) {
                        userName.setText(remarkName);
                    } else {
                        userName.setText(item.getNickName());
                    }

                    userTime.setText(DataUtil.formatTimeString1(context, item.getCommentTime()));

                    // A non-empty replied-to nickname marks the row as a reply. The text becomes
                    // the reply prefix, two spaces, the name, a colon and the content. The name's
                    // range is passed as start 4 and the name's length, together with a colour; 4
                    // is the two prefix characters plus two spaces. For example, a 3-character
                    // name covers offsets 4 to 6.
                    if (TextUtils.isEmpty(item.getComNickName())) {
                        userContent.setEmojText(item.getContent(), 20);
                    } else {
                        String remarkName2 = CommonUtils.handlRemark(item.getByCommentId());
                        if (TextUtils.isEmpty(remarkName2)) {
                            remarkName2 = item.getComNickName();
                        }
                        userContent.setEmojText("回复  " + remarkName2 + ": " + item.getContent(), 20, 4, remarkName2.length(), "#3d6ca6");
                    }
                    ImgLoader.displayAvatar(userPhoto, item.getHeadIcon());
                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ProfileActivity.class);
                            intent.putExtra("friendId", item.getCommentId());
                            startActivity(intent);
                        }
                    });
                }
            };
            listview.setAdapter(adapter);

            // Grid cells show only avatars. Tapping any avatar routes the same way as the count
            // link: to the manage screen when the host's manage bar is visible, and to the
            // applicant list otherwise.
            joinAdapter = new CommonAdapter<Dynamic_info>(context, joinData, R.layout.item_supper) {
                @Override
                public void convert(ViewHolder helper, Dynamic_info item, int position) {
                    ImageView image = helper.getView(R.id.supper_image);
                    String headIcon = item.getHeadphoto();
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (lljoinmanage.getVisibility() == View.VISIBLE) {
                                intent = new Intent(context, ApplyManagerActivity.class);
                            } else {
                                intent = new Intent(InviteInfoActivity.this, JoinTableActivity.class);
                            }
                            intent.putExtra("themeId", themeId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("time", det.getDate());
                            startActivity(intent);
                        }
                    });
                    ImgLoader.displayAvatar(image, headIcon);
                }
            };
            Grapegridview.setAdapter(joinAdapter);
            // Three independent requests whose callbacks may land in any order. upLoadMoreDynamic
            // sends no currentTime cursor here, because odcData is still empty, so it fetches the
            // first page.
            getJoinInfo();
            upLoadMoreDynamic();
            getInviteInfo();
        }
    }

    /**
     * Photo strip fed by imageAdapter over imageData. initDycData reattaches the adapter on each
     * detail reply.
     */
    private ImageCollectionView image_collection_view;

    /**
     * Opens the full-screen viewer at the tapped index. The array keeps imageData's length so
     * indexes still line up with the strip. An entry equal to add is left null in the array rather
     * than removed, which would shift the later images.
     */
    private void intoBrower(int curImgPosition) {
        String[] tempStr = new String[imageData.size()];
        for (int i = 0; i < imageData.size(); i++) {
            if (!"add".equals(imageData.get(i))) {
                tempStr[i] = imageData.get(i);
            }
        }
        imageBrower(curImgPosition, tempStr, "", det.getDycSendState());
    }

    /**
     * Sends the URL array, start index, tags, send state and the systemAccount from the last
     * detail reply to ImagePagerActivity.
     */
    private void imageBrower(int position, String[] urls, String tags, int sendState) {
        Intent intent = new Intent(InviteInfoActivity.this, ImagePagerActivity.class);
        // urls为要浏览的图片url的字符串数组
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("image_tags", tags);
        intent.putExtra("sendState", sendState);
        intent.putExtra("systemAccount", systemAccount);
        startActivity(intent);
    }

    /**
     * Rebuilds imageData from a comma-separated list; for example, a.jpg,b.jpg gives two entries.
     * An empty or null list hides the strip. The adapter is attached again on every call so the
     * view reads the new contents.
     */
    private void initDycData(String imageCollection) {
        imageData.clear();
        if (!TextUtils.isEmpty(imageCollection)) {
            String[] imageStr = imageCollection.split(",");
            for (int i = 0; i < imageStr.length; i++) {
                imageData.add(imageStr[i]);
            }
        } else {
            image_collection_view.setVisibility(View.GONE);
        }
        image_collection_view.setAdapter(imageAdapter);
    }

    /**
     * Attaches the interaction listeners and registers the remark receiver, which onDestroy
     * unregisters. The listeners share the reply target through fatherId, ByCommentId and
     * comNickName, and share the chosen row through adapterPosition.
     */
    private void initEvent() {
        // Tapping the dimmed background behind the share sheet closes the sheet.
        share_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_root.setVisibility(View.GONE);
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoText.setText("");
                finish();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.getInstance().hideSoftKeyboard(v, context);
                share_root.setVisibility(View.VISIBLE);

            }
        });

        image_collection_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                curImgPosition = i;
                intoBrower(curImgPosition);
            }
        });

        // A joinState of 0 means the viewer has already applied. Signing up needs a phone number
        // stored in UserConfig; without one, the user is asked to bind a number first and no
        // request is sent.
        lljoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(joinState)) {
                    Utils.getInstance().showTextToast("不可重复报名!", context);
                } else {
                    String phone = UserConfig.getInstance(context).getUserPhone();
                    LogUtil.i("sameway", "phone=" + phone);
                    if (!TextUtils.isEmpty(phone)) {
                        getJoin();
                    } else {
                        IsBindPhoneshowDialog();
                    }
                }
            }
        });

        lljoinmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JoinTableActivity.class);
                intent.putExtra("themeId", themeId);
                intent.putExtra("userId", userId);
                intent.putExtra("time", det.getDate());
                startActivity(intent);
            }
        });

        // Tapping the detail body collapses the input area: the text loses focus, the keyboard
        // hides, the action bar returns and the emoji panel closes.
        ll_inviteInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(infoText.getWindowToken(), 0);
                llshow.setVisibility(View.VISIBLE);
                info.setVisibility(View.GONE);
                chat_bottom_more.setVisibility(View.GONE);
            }
        });
        // Opens the input bar, keeping whatever reply target is set, and toggles the keyboard on.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setVisibility(View.VISIBLE);
                llshow.setVisibility(View.GONE);
                infoText.setFocusable(true);
                infoText.setFocusableInTouchMode(true);
                infoText.requestFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                m.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // The face button swaps between the emoji panel and the keyboard, so only one of them
        // covers the bottom of the screen at a time.
        face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (chat_bottom_more.getVisibility() == View.GONE) {
                    chat_bottom_more.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(infoText.getWindowToken(), 0);
                } else if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                    chat_bottom_more.setVisibility(View.GONE);
                    imm.showSoftInput(infoText, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        // Tapping the text field while the emoji panel is open closes the panel.
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                    chat_bottom_more.setVisibility(View.GONE);
                }
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed before the checks, so input made only of whitespace counts
                // as empty. The 140-character limit applies to the trimmed text.
                String content = infoText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Utils.getInstance().showTextToast("评论的内容不能为空!", context);
                } else if (content.length() > 140) {
                    Utils.getInstance().showTextToast("输入的字数过长!", context);
                } else {
                    Utils.getInstance().hideSoftKeyboard(infoText, InviteInfoActivity.this);

                    sendComite(content);
                }
            }
        });

        // On a long-press, the comment's author or the invitation's host gets the copy-and-delete
        // dialog, and anyone else gets only copy. adapterPosition records the row so the later
        // delete confirmation can find it.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                adapterPosition = position;
                OfferDetailCommentDB item = odcData.get(position);
                if (item.getCommentId().equals(myId)) {
                    showDialog(item.getContent(), true);
                } else {
                    if (myId.equals(userId)) {
                        showDialog(item.getContent(), true);
                    } else {
                        DataUtil.showCopyDialog(InviteInfoActivity.this, item.getContent());
                    }
                }
                return true;
            }
        });

        // Tapping your own comment opens the bottom copy-and-delete sheet. Tapping anyone else's
        // comment switches to reply mode. That row's fatherId, author id and nickname become the
        // reply target that sendComite and comment read. The hint shows the remark name if one
        // exists, otherwise the nickname.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterPosition = position;
                if (odcData.get(position).getCommentId().equals(myId)) {
                    bottomDialog(odcData.get(position).getContent());
                } else {
                    llshow.setVisibility(View.GONE);
                    info.setVisibility(View.VISIBLE);
                    fatherId = odcData.get(position).getFatherId();
                    ByCommentId = odcData.get(position).getCommentId();
                    comNickName = odcData.get(position).getNickName();

                    String remarkName = CommonUtils.handlRemark(ByCommentId);
                    if (!TextUtils.isEmpty(remarkName)) {
                        infoText.setHint("回复  " + remarkName + ":");
                    } else {
                        infoText.setHint("回复  " + comNickName + ":");
                    }
                    infoText.setFocusable(true);
                    infoText.setFocusableInTouchMode(true);
                    infoText.requestFocus();
                    Utils.getInstance().showSoftKeyboard(infoText, InviteInfoActivity.this);
                }
            }
        });

        // When another screen broadcasts action_remark, the comment list is redrawn so each row
        // recomputes its remark name, and the host's displayed name is recomputed the same way.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                    // 处理名字备注
                    String remarkName = CommonUtils.handlRemark(userId);
                    if (!TextUtils.isEmpty(remarkName)) {
                        nameText.setText(remarkName);
                    } else {
                        nameText.setText(userName);
                    }
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));

    }

    /**
     * Moves focus into the input and shows either the emoji panel with the keyboard hidden, or the
     * keyboard with the panel hidden.
     */
    protected void showEditState(boolean isEmo) {
        infoText.setVisibility(View.VISIBLE);
        infoText.requestFocus();
        if (isEmo) {
            chat_bottom_more.setVisibility(View.VISIBLE);
            hideSoftInputView();
        } else {
            chat_bottom_more.setVisibility(View.GONE);
            showSoftInputView(infoText);
        }
    }

    /**
     * Confirm dialog built from customdialog. Confirming opens NewsRegisterActivity in bindphone
     * mode and closes the dialog; cancelling only closes it.
     */
    private void IsBindPhoneshowDialog() {
        LogUtil.i("sameway", "判断手机是否绑定showDialog");
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(this, R.layout.customdialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
        Button cancel = (Button) view.findViewById(R.id.cancel_btn);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsRegisterActivity.class);
                intent.putExtra("type", "bindphone");
                startActivity(intent);
                dialog.cancel();
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {

            dialog.show();
        }

    }

    private EmotionTextView titleText;
    private TextView titleText_interest;
    private TextView descriptionText;
    private TextView addressText;
    private TextView timeText;
    private TextView spendText;
    private GridView image;

    private EmotionEditText infoText;

    private TextView sendText;

    private LinearLayout llsuper;

    private LinearLayout info;

    private LinearLayout comment;

    private LinearLayout llshow;

    private TextView joinText;

    private TextView commentCountText;

    TextView backText;

    private LinearLayout lljoin;

    private LinearLayout lljoinmanage;

    private TextView join_tv;

    private ImageView xuzha;

    private ImageView face;

    private ListForScrollView listview;

    private RoundImageView headphoto;

    private TextView level;

    private TextView medal;

    private TextView whenText;

    private TextView nameText;

    private TextView empty;

    private LinearLayout nocomment;

    private GrapeGridview Grapegridview;

    CommonAdapter<Dynamic_info> GridAdapter;

    /**
     * Nickname of the comment being replied to, sent and stored together with ByCommentId.
     * comment() clears it after each send.
     */
    String comNickName;

    private ImageView more;

    private LinearLayout share_action_container;
    private LinearLayout share_delete_container;

    private TitlePopup titlePopup;

    /**
     * Collect flag taken from the caller's Dynamic_info; 0 means already collected.
     */
    String collectState;

    private ViewPager mViewPager;

    private LinearLayout mDotsLayout;

    private List<String> staticFacesList;

    private LinearLayout loading;

    private Context context;

    /**
     * Comments currently shown. The adapter renders this list, upLoadMoreDynamic takes its paging
     * cursor from the last row, and deletes remove rows by position.
     */
    private ArrayList<OfferDetailCommentDB> odcData = new ArrayList<OfferDetailCommentDB>();

    private CommonAdapter<OfferDetailCommentDB> adapter;

    /**
     * Page number that downLoadMoreDynamic sends; it starts at 1.
     */
    private int downPageNum = 1;

    /**
     * Page-size threshold. If fewer rows than this remain after a local insert, comment() treats
     * the list as complete.
     */
    private final int pageCount = 10;

    private ArrayList<Dynamic_info> data = new ArrayList<Dynamic_info>();

    private List<Dynamic_info> joinData = new ArrayList<Dynamic_info>();

    /**
     * Summary passed in by the caller. It supplies the date, the address fallback, sex and the
     * counts, and its counts are updated before each intent-based setResult.
     */
    private Dynamic_info det = new Dynamic_info();

    /**
     * Photo names from the detail reply's imageCollection. onShareClick prefixes the first entry
     * with the image host to form the share image URL.
     */
    private List<String> imageData = new ArrayList<String>();

    private CommonAdapter<String> imageAdapter;

    private Intent intent;

    /**
     * Invitation id from the id extra, sent with nearly every request.
     */
    String themeId;

    /**
     * Host's user id: first read from the intent, then replaced by the id in the server's detail
     * reply.
     */
    private String userId;

    private String userName;

    private String headIcon;

    private String myId;

    private String myName;

    private String myPhoto;

    /**
     * fatherId of the comment being replied to, sent with each new comment. The shown code only
     * sets it from a tapped row and never clears it.
     */
    String fatherId;

    /**
     * Author id of the comment being replied to. When it is empty or null, sendComite and
     * comment() send and store a top-level comment instead of a reply.
     */
    String ByCommentId;

    private String systemAccount;

    /**
     * Invitation state from the detail reply, where 0 means expired. It holds 1 until that reply
     * arrives, so the invitation is treated as still open.
     */
    private String isTimeOut = "1";
    private LinearLayout chat_bottom_more;

    int dex = 0;

    private LinearLayout ll_empty;

    private LinearLayout ll_inviteInfo;

    /**
     * Row index saved by the last tap or long-press on a comment. The delete confirmation and
     * deleteCommet's success path both index odcData with it.
     */
    private int adapterPosition;

    TextView tvcollect;

    TextView tvrelation;// 关注或取消关注

    ImageView ivrelation;

    public final static String INVITE_BLACK = "INVITE_BLACK";// 添加黑名单会发广播
    public final static String INVITE_SHIELD = "INVITE_SHIELD";// 添加屏蔽名单会发广播

    private int curImgPosition;


    /**
     * 设置GirdView参数，绑定数据
     */
    private void setGridView() {
        // Builds one emoji page and one indicator dot per page. Each dot is CHAT_DOTSIZE raw
        // pixels square with a 6dp right margin. Marking the first dot selected needs at least one
        // page, which means staticFacesList must not be empty.
        for (int i = 0; i < getPagerCount(); i++) {
            views.add(viewPagerItem(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    CHAT_DOTSIZE, CHAT_DOTSIZE);
            params.rightMargin = Utils.Dp2Px(6.0f);
            mDotsLayout.addView(dotsItem(i), params);
        }

        FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
        mViewPager.setAdapter(mVpAdapter);
        mDotsLayout.getChildAt(0).setSelected(true);

    }

    /**
     * Keeps exactly one indicator dot selected: the one whose index matches the page now shown.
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
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(arg0).setSelected(true);
        }

    }

    /**
     * Each emoji page is a 6-by-3 grid. One cell is kept for the delete icon, which leaves 17
     * faces per page.
     */
    private int columns = 6;
    private int rows = 3;
    private List<View> views = new ArrayList<View>();
    private static final int CHAT_DOTSIZE = 16;// 图标的大小

    /**
     * Rounds faces divided by 17 up. For example, 34 faces fill exactly 2 pages, while 35 need a
     * third page holding a single face.
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        return count % (columns * rows - 1) == 0 ? count
                / (columns * rows - 1) : count / (columns * rows - 1) + 1;
    }

    /**
     * 生成表情页的指示圆点
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is set to its page index.
        iv.setId(position);

        return iv;
    }

    /**
     * Page position shows faces from index 17 times position up to the smaller of 17 times
     * (position + 1) and the list size; page 1, for example, holds indexes 17 to 33. The delete
     * entry is appended so every grid ends with it. Taps go to an OnEmojiItemClickListener bound
     * to infoText.
     */
    protected View viewPagerItem(int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        subList.addAll(staticFacesList.subList(
                position * (columns * rows - 1),
                (columns * rows - 1) * (position + 1) > staticFacesList
                        .size() ? staticFacesList.size() : (columns
                        * rows - 1)
                        * (position + 1)));
        /**
         * 末尾添加删除图标
         */
        subList.add("emoji_del.png");
        FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
        gridview.setAdapter(mGvAdapter);
        gridview.setNumColumns(columns);

        gridview.setOnItemClickListener(new OnEmojiItemClickListener(infoText));
        return gridview;
    }

    /**
     * Returns val_png as text covered entirely by an ImageSpan built from the asset png, so the
     * string displays as the picture but copies as text. If the asset cannot be opened or decoded,
     * the caught exception leaves the plain text without a span.
     */
    protected SpannableStringBuilder getFace(String png, String val_png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String temp = val_png;
            sb.append(temp);
            Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(png));
            ImageSpan imageSpan = new ImageSpan(this, bitmap);
            sb.setSpan(imageSpan, sb.length() - temp.length(), sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb;
    }

    /**
     * Hides the keyboard from whichever view has focus, unless the window's soft-input mode is
     * exactly STATE_HIDDEN. With no focused view it does nothing.
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInputView(View view) {
        // Asks the input method to show the keyboard for infoText.
        InputMethodManager inputManager = (InputMethodManager) infoText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(infoText, 0);
    }

    /**
     * Adds the host to the viewer's blacklist, and does nothing when userId is empty. On success
     * it broadcasts INVITE_BLACK with the host's id so other screens can react, then closes this
     * screen.
     */
    public void insertBlackUser() {
        if (!TextUtils.isEmpty(userId)) {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // otherUserId:对方代码 currentUserId:当前代码
            params.addBodyParameter("otherUserId", userId);
            params.addBodyParameter("currentUserId", myId);
            String url = "http://api.invite-service.example:5006/tutong/app/byBlockOfUser/insertBlackUser";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json.toString());
                        // Code 9998 means the invitation no longer exists, so the empty view
                        // replaces the whole content. Codes 9999, 10001 and 9991 only raise a
                        // toast, and any other code is ignored.
                        if ("10000".equals(resultCode)) {
                            Utils.getInstance().showTextToast("新增黑名单成功!", getApplicationContext());
                            // 发广播
                            Intent intent = new Intent(INVITE_BLACK);
                            intent.putExtra("friendId", userId);
                            sendBroadcast(intent);
                            finish();
                        } else if ("9998".equals(resultCode)) {
                            Utils.getInstance().showTextToast("该邀约不存在!", getApplicationContext());
                            ll_empty.setVisibility(View.VISIBLE);
                            flmain.setVisibility(View.GONE);
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                        } else if ("10001".equals(resultCode)) {
                            Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
                        } else if ("9991".equals(resultCode)) {
                            Utils.getInstance().showTextToast("此用户已被拉黑!", getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same flow as insertBlackUser against the block endpoint. On success it broadcasts
     * INVITE_SHIELD with the host's id and closes; there is no case for 9991.
     */
    public void insertBlockUser() {
        if (!TextUtils.isEmpty(userId)) {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("otherUserId", userId);
            params.addBodyParameter("currentUserId", myId);
            String url = "http://api.invite-service.example:5006/tutong/app/byBlockOfUser/insertBlockUser";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json.toString());
                        if ("10000".equals(resultCode)) {
                            Utils.getInstance().showTextToast("已屏蔽!", getApplicationContext());
                            // 发广播
                            Intent intent = new Intent(INVITE_SHIELD);
                            intent.putExtra("friendId", userId);
                            sendBroadcast(intent);
                            finish();
                        } else if ("9998".equals(resultCode)) {
                            ll_empty.setVisibility(View.VISIBLE);
                            flmain.setVisibility(View.GONE);
                            Utils.getInstance().showTextToast("该邀约不存在!", getApplicationContext());
                        } else if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                        } else if ("10001".equals(resultCode)) {
                            Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Server total from the latest comment reply. A successful delete decrements it locally, and
     * onBackPressed returns it to the caller.
     */
    int totalCommentCount = 0;

    /**
     * Inserts the comment just sent at the top of odcData so it shows before the list reloads.
     * repplyId is the id the server assigned, which deleteCommet needs later. Reply fields are
     * filled only when a reply target is set. Afterwards the target and hint are cleared, so the
     * next comment is top-level unless another row is tapped.
     */
    private void comment(String repplyId) {
        OfferDetailCommentDB odc = new OfferDetailCommentDB();
        odc.setFatherId(fatherId);
        // 活动id
        odc.setActivityId(themeId);
        // 评论id
        odc.setRepplyId(repplyId);
        // 用户id--------评论作者id
        odc.setCommentId(myId);
        // 评论者昵称
        odc.setNickName(myName);
        // 评论者头像
        odc.setHeadIcon(myPhoto);
        // 评论接受人id
        if (!TextUtils.isEmpty(ByCommentId)) {
            odc.setByCommentId(ByCommentId);
            odc.setComNickName(comNickName);
        }

        // Stamped with the device clock in DataUtil.sdf's format. This time becomes the paging
        // cursor only when the list was empty before the insert.
        odc.setCommentTime(DataUtil.sdf.format(new Date()));
        // 评论的内容
        odc.setContent(infoText.getText().toString().trim());
        odcData.add(0, odc);
        adapter.notifyDataSetChanged();
        ByCommentId = "";
        comNickName = "";
        infoText.setHint("");
        // Fewer than pageCount rows after the insert means there are no further pages, so the
        // bottom-edge loader stays off.
        if (odcData.size() < pageCount) {
            isEnd = true;
        }
    }

    /**
     * Posts a comment. Without a reply target, the host's id goes as activityUserId; with one, the
     * target's id and nickname go instead. On code 10000 it adds the row locally and raises det's
     * comment count in the result intent. It then closes the input area and calls onRefresh, whose
     * reply replaces odcData with the server's copy.
     */
    public void sendComite( String content) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("fatherId", fatherId);
        params.addBodyParameter("activityId", themeId);
        params.addBodyParameter("commentContent", content);
        params.addBodyParameter("commentId", myId);
        params.addBodyParameter("type", "0");
        params.addBodyParameter("activityNickName", myName);
        if (TextUtils.isEmpty(ByCommentId)) {
            params.addBodyParameter("activityUserId", userId);
        } else {
            params.addBodyParameter("commentOnId", ByCommentId);
            params.addBodyParameter("activityOnNickName", comNickName);
        }
        String url = "http://api.invite-service.example:5006/tutong/app/comments/insertActivityComments";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    Utils.getInstance().hideSoftKeyboard(sendText, InviteInfoActivity.this);
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "评论json=" + json);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONObject result = json.getJSONObject("result");
                        String repplyId = result.getString("commentId");
                        comment(repplyId);
                        Utils.getInstance().showTextToast("评论成功!", getApplicationContext());
                        llcom.setVisibility(View.VISIBLE);
                        if (intent != null) {
                            // det stores the count as a string, so it is parsed, incremented and
                            // written back; for example, 4 becomes 5.
                            int commentnum = Integer.parseInt(det.getCommentNum()) + 1;
                            det.setCommentNum(commentnum + "");
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", false);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }
                        info.setVisibility(View.GONE);
                        chat_bottom_more.setVisibility(View.GONE);
                        llshow.setVisibility(View.VISIBLE);
                        infoText.setText("");
                        onRefresh();
                    } else if ("9989".equals(resultCode)) {
                        Utils.getInstance().showTextToast("您不能对该用户进行评论!", context);
                    } else if ("9998".equals(resultCode)) {
                        LogUtil.i("sameway", "9998");
                        Utils.getInstance().showTextToast("用户发表评论的内容太长!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("评论失败!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Both flags must be true before stopRefresh ends the pull-to-refresh spinner. onRefresh
     * clears them before starting the two loads.
     */
    boolean isLoadCommentComplete = false;
    boolean isLoadJoinPeoleComplete = false;

    /**
     * Signs the viewer up. The button is disabled while the request runs. A network failure or an
     * unknown code enables it again; the known error codes only raise a toast. On success, det's
     * join count rises, with an empty count treated as 0 so the first signup gives 1. applyState
     * becomes 0, the viewer's avatar goes to the front of the grid and the button is restyled.
     */
    public void getJoin() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        params.addBodyParameter("applyUserId", myId);
        params.addBodyParameter("createUserId", userId);
        String url = "http://api.invite-service.example:5006/tutong/app/applyActivity/applyJoinActivity";
        lljoin.setClickable(false);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
                lljoin.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("报名成功!", context);
                        llsuper.setVisibility(View.VISIBLE);
                        if (intent != null) {
                            if (!TextUtils.isEmpty(det.getJoinNum())) {
                                joinnum = Integer.parseInt(det.getJoinNum()) + 1;
                            } else {
                                joinnum = 1;
                            }
                            det.setJoinNum(joinnum + "");
                            det.setApplyState("0");
                            // Here joinnum counts from det, while getJoinInfo sets it from
                            // totalNum. Whichever ran last is the value onBackPressed returns.
                            empty.setText(joinnum + "人想加入");
                            joinText.setVisibility(View.VISIBLE);
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", false);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }
                        Dynamic_info dyn = new Dynamic_info();
                        dyn.setHeadphoto(myPhoto);
                        joinData.add(0, dyn);
                        joinAdapter.notifyDataSetChanged();
                        join_tv.setText("已报名");
                        lljoin.setBackgroundResource(R.drawable.bg_detail_green);
                    } else if ("9989".equals(resultCode)) {
                        Utils.getInstance().showTextToast("您不能报名该邀约!", context);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", context);
                    } else if ("20008".equals(resultCode)) {
                        Utils.getInstance().showTextToast("性别不符!", context);
                    } else if ("20009".equals(resultCode)) {
                        Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", context);
                    } else if ("20010".equals(resultCode)) {
                        Utils.getInstance().showTextToast("重复报名!", context);
                    } else {
                        lljoin.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Deletes comment id for this invitation. On success it lowers det's count and
     * totalCommentCount and removes odcData at adapterPosition. When the list becomes empty it
     * shows the no-comment view. adapterPosition must still point at the same row when the reply
     * arrives.
     */
    private void deleteCommet(String id) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("commentId", id);
        params.addBodyParameter("activityId", themeId);
        String url = "http://api.invite-service.example:5006/tutong/app/comments/deleteActivityCommentById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", " 删除评论deleteCommet() resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("删除成功", context);
                        if (intent != null) {
                            int num = Integer.parseInt(det.getCommentNum()) - 1;
                            det.setCommentNum(num + "");
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", false);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }
                        odcData.remove(adapterPosition);
                        totalCommentCount--;
                        commentCountText.setText(totalCommentCount + "人评论");
                        if (odcData.size() > 0) {
                            nocomment.setVisibility(View.GONE);
                            llcom.setVisibility(View.VISIBLE);
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            llcom.setVisibility(View.GONE);
                            HintAll();
                        }
                        adapter.notifyDataSetChanged();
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
     * Replaces joinData with one avatar-only entry per applicant, and a missing headIcon gives an
     * empty string. The label shows the list's size, while joinnum takes totalNum, defaulting to
     * 0. Only a positive total reveals the count link.
     */
    private void getJoinInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        String url = "http://api.invite-service.example:5006/tutong/app/activity/queryGreatPeopleByActivityId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
                // Marks the applicant half of a refresh as done even on failure.
                isLoadJoinPeoleComplete = true;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    isLoadJoinPeoleComplete = true;
                    stopRefresh();
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", " 报名头像列表" + json);
                    if ("10000".equals(resultCode)) {
                        joinData.clear();
                        JSONArray result = json.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.getJSONObject(i);
                            Dynamic_info dyn = new Dynamic_info();
                            String headPhoto = obj.has("headIcon") ? obj.getString("headIcon") : "";
                            dyn.setHeadphoto(headPhoto);
                            joinData.add(dyn);
                        }
                        if (joinData.size() > 0) {
                            empty.setText(joinData.size() + "人想加入");
                            llsuper.setVisibility(View.VISIBLE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                            llsuper.setVisibility(View.GONE);
                        }
                        // totalNum can exceed the number of avatars returned, so the label and
                        // joinnum may differ. For example, 8 avatars with a total of 20 show 8 but
                        // return 20.
                        joinnum = json.optInt("totalNum", 0);
                        if (joinnum > 0) {
                            joinText.setVisibility(View.VISIBLE);
                        }
                        joinAdapter.notifyDataSetChanged();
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
     * Pull-to-refresh load: replaces odcData with page downPageNum of size 10 and refreshes
     * totalCommentCount. A total of 0 shows the no-comment view and hides the footer.
     */
    private synchronized void downLoadMoreDynamic() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        params.addBodyParameter("currentPageNum", downPageNum + "");
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.invite-service.example:5006/tutong/app/activity/queryAllCommentsDownByActivityId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                isLoadCommentComplete = true;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    isLoadCommentComplete = true;
                    stopRefresh();
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    LogUtil.i("sameway", "评论下拉：json=" + json);
                    if ("10000".equals(resultCode)) {
                        JSONArray result = json.getJSONArray("result");
                        odcData.clear();
                        odcData.addAll(getArrayData(result));
                        // optInt gives 0 when totalNum is missing, which counts as having no
                        // comments.
                        totalCommentCount = json.optInt("totalNum");
                        if (totalCommentCount > 0) {
                            nocomment.setVisibility(View.GONE);
                            llcom.setVisibility(View.VISIBLE);
                            commentCountText.setText(totalCommentCount + "人评论");
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            llcom.setVisibility(View.GONE);
                            HintAll();
                        }
                        adapter.notifyDataSetChanged();
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.regist_error1),
                                context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True when the bottom edge should not request another comment page. It is also set while a
     * page request is in flight.
     */
    private boolean isEnd = false;

    /**
     * Appends the next comment page. The last row's createTime is sent as currentTime to mark
     * where to continue. With an empty list no cursor is sent, so the first page comes back.
     */
    private void upLoadMoreDynamic() {

        HttpUtilsSign http = new HttpUtilsSign();

        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        if (odcData.size() > 0) {
            params.addBodyParameter("currentTime",
                    odcData.get(odcData.size() - 1).getCommentTime());
        }
        String url = "http://api.invite-service.example:5006/tutong/app/activity/queryAllCommentsByActivityId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
                loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "上拉：json=" + json);
                    if ("10000".equals(resultCode)) {
                        JSONArray result = json.getJSONArray("result");
                        ArrayList<OfferDetailCommentDB> alodc = getArrayData(result);
                        if (alodc.size() > 0) {
                            odcData.addAll(alodc);

                            adapter.notifyDataSetChanged();
                            // A page of 10 or more may have a successor, so paging is enabled
                            // again. A shorter page means the end, shown by the end footer.
                            if (alodc.size() >= 10) {
                                isEnd = false;
                            } else {
                                loadMoreEnd();
                                isEnd = true;
                            }
                        } else {
                            // An empty page only hides the footer. isEnd keeps the true value set
                            // when the bottom edge fired, so no further pages are requested.
                            HintAll();
                        }
                        totalCommentCount = json.optInt("totalNum");
                        if (totalCommentCount > 0) {
                            nocomment.setVisibility(View.GONE);
                            llcom.setVisibility(View.VISIBLE);
                            commentCountText.setText(totalCommentCount + "人评论");
                        } else {
                            nocomment.setVisibility(View.VISIBLE);
                            llcom.setVisibility(View.GONE);
                        }
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.regist_error1),
                                context);
                        loadMoreFail();
                    } else {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_server_fail),
                                context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadMoreFail();
                    Utils.getInstance().showTextToast(
                            getString(R.string.tip_server_fail),
                            context);
                }
            }
        });
    }

    /**
     * Builds the emoji pager lazily on the first focus gain. A null staticFacesList means it is
     * not built yet, so later focus changes skip this step. initStaticFaces must run first because
     * the page count reads the list.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (null == staticFacesList) {
                initStaticFaces();
                setGridView();
            }
        }
    }

    /**
     * Maps each server comment to OfferDetailCommentDB, turning any missing key into an empty
     * string. The server's id becomes repplyId, which deletion uses. commentId is the author, and
     * commentOnId with commentOnNickName is the user replied to.
     */
    private ArrayList<OfferDetailCommentDB> getArrayData(JSONArray result) throws JSONException {
        ArrayList<OfferDetailCommentDB> list = new ArrayList<OfferDetailCommentDB>();
        OfferDetailCommentDB odc;
        for (int i = 0; i < result.length(); i++) {
            JSONObject obj = result.getJSONObject(i);
            LogUtil.i("sameway", "邀约详情回复obj：" + obj);
            odc = new OfferDetailCommentDB();
            // 回复ID
            String repplyId = obj.has("id") ? obj.getString("id") : "";
            odc.setRepplyId(repplyId);
            // 回复的内容
            String content = obj.has("commentContent") ? obj.getString("commentContent") : "";
            odc.setContent(content);
            // 回复人昵称
            String nickName = obj.has("nickName") ? obj.getString("nickName") : "";
            odc.setNickName(nickName);
            // 回复人的头像
            String headIcon = obj.has("headIcon") ? obj.getString("headIcon") : "";
            odc.setHeadIcon(headIcon);
            // 被回复人的昵称
            String comNickName = obj.has("commentOnNickName") ? obj.getString("commentOnNickName") : "";
            odc.setComNickName(comNickName);
            // 评论时间
            String commentTime = obj.has("createTime") ? obj.getString("createTime") : "";
            odc.setCommentTime(commentTime);
            // 回复人的ID
            String commentId = obj.has("commentId") ? obj.getString("commentId") : "";
            odc.setCommentId(commentId);
            // 被回复人的ID
            String byCommentId = obj.has("commentOnId") ? obj.getString("commentOnId") : "";
            odc.setByCommentId(byCommentId);
            list.add(odc);

        }
        return list;
    }

    private CommonAdapter<Dynamic_info> joinAdapter;

    /**
     * Back first closes the emoji panel, and only a later press reaches onBackPressed and its
     * result. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chat_bottom_more.getVisibility() == View.VISIBLE) {
                chat_bottom_more.setVisibility(View.GONE);
            } else {
                onBackPressed();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private TextView loadend;

    private TextView loadingfailure;

    private RelativeLayout share_root;

    private LinearLayout llcom;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of initEvent.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Fetches the full invitation as seen by the viewer. Code 10000 hands the result to
     * getinviteData. Code 9998 means it no longer exists: delState turns false, which blocks
     * collecting, and the empty view replaces the content. Exceptions that escape getinviteData
     * are caught and logged here.
     */
    public void getInviteInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("activityId", themeId);
        params.addBodyParameter("currentUserId", myId);
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.invite-service.example:5006/tutong/app/activity/queryActivityInfoById";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(
                        getString(R.string.tip_network_fail),
                        InviteInfoActivity.this);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("xpp", "获取邀约详情数据：json=" + json);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONObject result = json.getJSONObject("result");
                        getinviteData(result);
                    } else if ("9998".equals(resultCode)) {
                        delState = false;
                        ll_empty.setVisibility(View.VISIBLE);
                        flmain.setVisibility(View.GONE);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", InviteInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Becomes false once the server reports the invitation missing; onShareClick then refuses to
     * collect it.
     */
    private boolean delState = true;

    /**
     * Applies the detail reply over what initData showed. It first replaces the userId field with
     * the server's host id and starts the follow-state query, which reads that field. If a
     * required getString throws JSONException, the fields after it are not applied.
     */
    public void getinviteData(JSONObject obj) {
        try {
            String userId = "";
            if (obj.has("userId")) {
                userId = obj.getString("userId");
            }
            LogUtil.i("xpp", "获取邀约详情userId=" + userId);
            this.userId = userId;
            queryIsOrNoFriendS();
            String description = "";
            if (obj.has("description")) {
                description = obj.getString("description");
            }
            descriptionText.setText(description);

            // Kept for the image viewer, which receives it in imageBrower.
            systemAccount = obj.optString("systemAccount");
            String inviteSex = obj.optString("inviterSex");
            String payType = obj.optString("payType");
            // payType 1 or 2, combined with inviterSex M, F or anything else, chooses the gender
            // restriction and who pays. Any other payType leaves the label unchanged.
            if ("1".equals(payType)) {// AA
                if ("M".equals(inviteSex)) {
                    spendText.setText("限男生/费用AA");
                } else if ("F".equals(inviteSex)) {
                    spendText.setText("限女生/费用AA");
                } else {
                    spendText.setText("男女不限/费用AA");
                }
            } else if ("2".equals(payType)) {// 主人付费
                if ("M".equals(inviteSex)) {
                    spendText.setText("限男生/主人付款");
                } else if ("F".equals(inviteSex)) {
                    spendText.setText("限女生/主人付款");
                } else {
                    spendText.setText("男女不限/主人付款");
                }
            }

            // Only the first image's width and height are used; they go to the strip for sizing.
            JSONArray ja = obj.optJSONArray("imageWidthAndHeight");
            if (ja != null && ja.length() > 0) {
                try {
                    JSONObject whobj = ja.getJSONObject(0);

                    int w = whobj.optInt("width");
                    int h = whobj.optInt("height");
                    image_collection_view.setImgWH(w, h);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String imageCollection;
            if (obj.has("imageCollection")) {
                imageCollection = obj.optString("imageCollection");
            } else {
                imageCollection = "";
            }
            initDycData(imageCollection);

            // The fallback address is the part of det's address after the first colon; for
            // example, area:street gives street. With no colon, indexOf returns -1 and the whole
            // string is kept. The server's address wins when present, and targetArea is prefixed
            // either way.
            String address = det.getAddrss();
            int index = address.indexOf(":");
            String detailAddress = address.substring(index + 1, address.length());
            String targetArea = obj.optString("targetArea");
            addressText.setText(targetArea + (obj.has("address")?obj.getString("address"):detailAddress));

            String time = det.getDate();
            String defaultTime = DataUtil.formatTimeString1(
                    context, time, false);
            // The start time comes from beginTime when present, otherwise from det's date. Both
            // are formatted the same way.
            String beginTime = obj.has("beginTime") ? DataUtil
                    .formatTimeString1(context, obj.getString("beginTime"),
                            false) : defaultTime;
            timeText.setText(beginTime);
            // A missing state becomes an empty string, which counts as not expired.
            isTimeOut = obj.has("state") ? obj.getString("state") : "";
            if (isTimeOut.equals("0")) {
                lljoin.setBackgroundResource(R.drawable.bg_detail_gray);
                join_tv.setText("已过期");
            }
            // Same host test as in initData, now using the server's state. An expired invitation
            // shows the host a disabled join button instead of the manage bar.
            if (myId.equals(userId)) {
                share_action_container.setVisibility(View.GONE);
                share_delete_container.setVisibility(View.VISIBLE);
                if (isTimeOut.equals("0")) {
                    lljoin.setVisibility(View.VISIBLE);
                    lljoinmanage.setVisibility(View.GONE);
                    lljoin.setClickable(false);
                    join_tv.setClickable(false);

                } else {
                    lljoin.setVisibility(View.GONE);
                    lljoinmanage.setVisibility(View.VISIBLE);
                }
            } else {
                share_action_container.setVisibility(View.VISIBLE);
                share_delete_container.setVisibility(View.GONE);
                lljoin.setVisibility(View.VISIBLE);
                lljoinmanage.setVisibility(View.GONE);
            }
            String collectState;
            if (obj.has("collectState")) {
                collectState = obj.getString("collectState");
            } else {
                collectState = "";
            }

            if ("0".equals(collectState)) {
                tvcollect.setText("取消收藏");
            } else {
                tvcollect.setText("收藏");
            }
            // applyState 1 means the viewer may still sign up. Any other value, including a
            // missing one, is shown as already signed up. Expired invitations keep their expired
            // label.
            joinState = obj.has("applyState") ? obj.getString("applyState")
                    : "";
            if (!"0".equals(isTimeOut)) {
                if ("1".equals(joinState)) {
                    join_tv.setText("报名参加");
                    lljoin.setBackgroundResource(R.drawable.bg_detail_yellow);
                } else {
                    join_tv.setText("已报名");
                    lljoin.setBackgroundResource(R.drawable.bg_detail_green);
                }
            }

            final String nickName;
            if (obj.has("nickName")) {
                nickName = obj.getString("nickName");
            } else {
                nickName = "";
            }
            // 处理名字备注
            String remarkName = CommonUtils.handlRemark(userId);
            // The server's nickname is used only when the viewer has no remark for the host.
            if (!TextUtils.isEmpty(remarkName)) {
                nameText.setText(remarkName);
            } else {
                nameText.setText(nickName);
            }
            String headIcon;
            if (obj.has("headIcon")) {
                headIcon = obj.getString("headIcon");
            } else {
                headIcon = "";
            }
            ImgLoader.displayAvatar(headphoto, headIcon);
            // Captures the server's host id for the avatar click, replacing the listener initData
            // set.
            final String friendId = userId;
            headphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InviteInfoActivity.this, ProfileActivity.class);
                    intent.putExtra("friendId", friendId);
                    startActivity(intent);
                }
            });
            String lev;
            if (obj.has("lev")) {
                lev = obj.getString("lev");
            } else {
                lev = "";
            }
            level.setText("Lv." + lev);
            final String title;
            if (obj.has("topic")) {
                title = obj.getString("topic");
            } else {
                title = "";
            }
            // The title is drawn after a #邀约# tag tied to an InterestWords entry with id 3. The
            // separate tag view opens InterestMainActivity for the same interest with extid 3.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that screen and closes the
            // screens above it.
            String topicText = "#邀约#" + title;
            final InterestWords word = new InterestWords();
            word.setName("邀约");
            word.setId(3);
            titleText_interest.setVisibility(View.VISIBLE);
            titleText_interest.setText("#邀约#");
            titleText_interest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            InterestMainActivity.class);
                    intent.putExtra("title", "邀约");
                    intent.putExtra("extid", "3");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });
            titleText.setEmojText(topicText, 20, 4, word);
            String medalName;
            if (obj.has("medalName")) {
                medalName = obj.getString("medalName");
            } else {
                medalName = "";
            }
            LogUtil.i("xpp","获取邀约详情空乘：medalName=" + medalName);
            if (TextUtils.isEmpty(medalName)) {
                medal.setVisibility(View.GONE);
            } else {
                medal.setVisibility(View.VISIBLE);
                medal.setText(medalName);
            }
            // getString throws when sex is missing and skips the rest of the method. The badge
            // colour is still chosen from det's sex.
            obj.getString("sex");
            if ("M".equals(det.getSex())) {
                level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                level.setBackgroundResource(R.drawable.corner_theme_sex_man);
            } else {
                level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            }

            String celebrityMedal;
            if (obj.has("celebrityMedal")) {
                celebrityMedal = obj.getString("celebrityMedal");
            } else {
                celebrityMedal = "";
            }
            if ("0".equals(celebrityMedal)
                    || TextUtils.isEmpty(celebrityMedal)) {
                xuzha.setVisibility(View.GONE);

            } else {
                xuzha.setVisibility(View.VISIBLE);
                if ("1".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_1);
                } else if ("2".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_3);
                } else if ("3".equals(celebrityMedal)) {
                    xuzha.setBackgroundResource(R.drawable.pic_symbol_2);
                }
            }

            obj.getString("joinNumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * applyState from the detail reply. A value of 0 blocks a second signup in lljoin's listener.
     */
    String joinState;

    private void showDialog(final String content, boolean isShowDel) {
        // Copy-and-delete popup for a comment. Copy puts the text on the clipboard. Delete closes
        // this popup and asks for confirmation through commentdialogButtonClickListener.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.pop_dialog, null);
        final TextView coppy = (TextView) view.findViewById(R.id.coppy);
        view.findViewById(R.id.view);
        TextView del = (TextView) view.findViewById(R.id.del);
        coppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(InviteInfoActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定要删除该评论吗？");
                builder.setPositiveButton("确定", commentdialogButtonClickListener);
                builder.setNegativeButton("取消", commentdialogButtonClickListener);
                builder.create().show();
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Shared by both delete paths. Confirming deletes the comment at adapterPosition by its
     * repplyId; cancelling only dismisses the dialog.
     */
    private DialogInterface.OnClickListener commentdialogButtonClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            switch (i) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteCommet(odcData.get(adapterPosition).getRepplyId());
                    dialogInterface.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = null;

    /**
     * Applicant total returned to the caller on back. It is set from totalNum or raised by a
     * successful signup.
     */
    int joinnum = 0;

    /**
     * Sets the final result: the list position passed in, plus joinnum and totalCommentCount as
     * strings. Because it is set last, it replaces the intent-based results that earlier actions
     * set. A launch for a deleted invitation leaves the result as it was.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("isDelete", false)) {
            Intent data = new Intent();
            data.putExtra("position", getIntent().getIntExtra("position", 0));
            data.putExtra("joinnum", "" + joinnum);
            data.putExtra("commentnum", "" + totalCommentCount);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /**
     * Deletes the whole invitation by themeId. On success it reports delete as true along with the
     * current counts, then closes the screen.
     */
    public void DeleteMeet() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", themeId);
        String url = "http://api.invite-service.example:5006/tutong/app/activity/deleteActivityInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "json=" + json);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("删除成功!", getApplicationContext());
                        if (intent != null) {
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", true);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles collection through one endpoint. Code 10000 means the invitation is now collected,
     * so det's flag becomes 0. Code 10001 means the collection was removed, so the flag becomes 1.
     * Both cases update the button and the result intent.
     */
    private void invCollect(String activityId) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", myId);
        params.addBodyParameter("activityId", activityId);
        params.addBodyParameter("type", "2");
        String url = "http://api.invite-service.example:5006/tutong/app/collect/insertCollect";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("已收藏", context);
                        det.setIsCollect("0");
                        tvcollect.setText("取消收藏");
                        if (intent != null) {
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", false);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast("已取消", context);
                        det.setIsCollect("1");
                        tvcollect.setText("收藏");
                        if (intent != null) {
                            intent.putExtra("commentnum", det.getCommentNum());
                            intent.putExtra("joinnum", det.getJoinNum());
                            intent.putExtra("delete", false);
                            intent.putExtra("collect", det.getIsCollect());
                            intent.putExtra("isjoin", det.getApplyState());
                            setResult(RESULT_OK, intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void showDialog() {
        // Confirmation shown before DeleteMeet; cancelling sends nothing.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(this, R.layout.customdialog, null);
        TextView title = (TextView) view.findViewById(R.id.message);
        title.setText("非常抱歉，你确定删除这条邀约吗？");
        Button cancel = (Button) view.findViewById(R.id.cancel_btn);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteMeet();
                dialog.cancel();
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {

            dialog.show();
        }

    }

    /**
     * 显示弹出软键盘
     *
     * @param view    指定焦点的控件(可以为NULL，表示无焦点控件，直接弹出键盘关联当前窗口)
     * @param context 上下文
     */
    public void showSoftKeyboard(View view, Context context) {

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {

            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the UMeng SSO handler registered for this request code, if there
        // is one.
        UMSsoHandler ssoHandler = SameWayApplication.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void findFoot() {
        // Footer under the comment list: a loading row, a failure label whose tap retries
        // upLoadMoreDynamic, and an end label that ignores taps. The four methods below each show
        // exactly one of them, or none.
        loading = (LinearLayout) findViewById(R.id.loading);
        loadingfailure = (TextView) findViewById(R.id.loadingfailure);
        loadingfailure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upLoadMoreDynamic();
            }
        });

        loadend = (TextView) findViewById(R.id.loadend);
        loadend.setClickable(false);

    }

    public void HintAll() {
        loading.setVisibility(View.GONE);
        loadingfailure.setVisibility(View.GONE);
        loadend.setVisibility(View.GONE);
    }

    public void loadMoreStart() {
        loading.setVisibility(View.VISIBLE);
        loadingfailure.setVisibility(View.GONE);
        loadend.setVisibility(View.GONE);
    }

    /**
     * 请求失败
     */
    public void loadMoreFail() {
        loading.setVisibility(View.GONE);
        loadingfailure.setVisibility(View.VISIBLE);
        loadend.setVisibility(View.GONE);
    }

    /**
     * 已经是最后一条了
     */
    public void loadMoreEnd() {
        loading.setVisibility(View.GONE);
        loadingfailure.setVisibility(View.GONE);
        loadend.setVisibility(View.VISIBLE);
    }

    /**
     * Last follow-state reply. Its result state, 1 for following and 0 for not, decides the next
     * follow action. It stays null until queryIsOrNoFriendS succeeds.
     */
    private RelationModel relationModel;

    /**
     * 判断用户是否与好友建立联系
     */
    public void queryIsOrNoFriendS() {
        // Asks whether the viewer follows the host, parsing the reply with fastjson into
        // RelationModel. Bounds are set on both icons because setCompoundDrawables draws a
        // drawable only within the bounds it already has.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", myId);
        params.addBodyParameter("friendId", userId);
        String url = "http://api.invite-service.example:5006/tutong/app/friendRelation/queryIsOrNoFriendS";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String body) {
                try {
                    relationModel = JSON.parseObject(
                            responseInfo.result, RelationModel.class);
                    LogUtil.i("xpp", "判断是否关注：responseInfo.result=" + responseInfo.result);
                    if ("10000".equals(relationModel.getResultCode())) {
                        Drawable drawable1 = getResources().getDrawable(
                                R.drawable.icon_follow_yes);
                        Drawable drawable2 = getResources().getDrawable(
                                R.drawable.icon_follow);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                                drawable1.getMinimumHeight());
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                                drawable2.getMinimumHeight());
                        // State 1 offers to unfollow, and state 0 offers to follow. Any other
                        // state leaves the sheet unchanged.
                        if (relationModel.getResult().getState() == 1) {
                            tvrelation.setText("取消关注");
                            tvrelation.setCompoundDrawables(null, drawable1, null,
                                    null);
                            ivrelation.setBackgroundResource(R.drawable.ico_acction02);
                        } else if (relationModel.getResult().getState() == 0) {
                            tvrelation.setText("关注Ta");
                            tvrelation.setCompoundDrawables(null, drawable2, null,
                                    null);
                            ivrelation.setBackgroundResource(R.drawable.ico_acction01);
                        }
                    } else {
                        Utils.getInstance().showTextToast(relationModel.getResultMsg(), InviteInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关注好友
     */
    public void attention() {
        // Follows the host. On success it tells FansUtil.follow about the host's id and sets
        // relationModel's state to 1, so the next tap in the share sheet unfollows. It also
        // updates the text and both icons.
        UserConfig.getInstance();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", userId);
        params.addBodyParameter("userId", myId);
        String url = "http://api.invite-service.example:5006/tutong/app/friendRelation/insertFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");

                    LogUtil.i("APP", "关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        FansUtil.follow(getApplicationContext(),
                                userId);

                        Drawable drawable1 = getResources().getDrawable(
                                R.drawable.icon_follow_yes);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                                drawable1.getMinimumHeight());
                        relationModel.getResult().setState(1);
                        tvrelation.setText("取消关注");
                        tvrelation.setCompoundDrawables(null, drawable1, null,
                                null);
                        ivrelation.setBackgroundResource(R.drawable.ico_acction02);
                        Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 取消关注
     */
    public void cancellAttention() {
        // Mirror of attention: unfollows, tells FansUtil.cancelFollow about the host's id and sets
        // the state to 0, so the next tap follows again.
        UserConfig.getInstance();
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("friendId", userId);
        params.addBodyParameter("userId", myId);
        String url = "http://api.invite-service.example:5006/tutong/app/friendRelation/cancelFriendRelation";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.optString("resultCode");
                    String resultMsg = json.optString("resultMsg");

                    LogUtil.i("APP", "取消关注返回信息" + json.toString());
                    if (resultCode.equals("10000")) {
                        FansUtil.cancelFollow(getApplicationContext(),
                                userId);
                        Drawable drawable1 = getResources().getDrawable(
                                R.drawable.icon_follow);
                        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                                drawable1.getMinimumHeight());
                        relationModel.getResult().setState(0);
                        ivrelation.setBackgroundResource(R.drawable.ico_acction01);
                        tvrelation.setText("关注Ta");
                        tvrelation.setCompoundDrawables(null, drawable1, null,
                                null);
                        Toast.makeText(getApplicationContext(), "取消关注成功",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Click handler for every share-sheet item, chosen by view id. The share card uses the first
     * photo, if any, with the image host prefixed, and a title built from the shown title, address
     * and time. Its page link carries themeId. Only the share-target buttons set media; the other
     * items act directly.
     */
    public void onShareClick(View view) {

        String imgurl = "";
        if (imageData.size() > 0) {
            imgurl = "http://res.invite-service.example:5007/tt/img/" + imageData.get(0);
        }
        String title = "\"" + titleText.getText().toString() + "\",地点：" + addressText.getText().toString() + ",时间：" + timeText.getText().toString();
        String contenturl = "http://admin.invite-service.example:5009/tutong/app/share/invSharePage?activityId=" + themeId;

        SHARE_MEDIA media = null;
        switch (view.getId()) {
            case R.id.share_wechat:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.share_qzone:
                media = SHARE_MEDIA.QZONE;
                break;
            case R.id.share_sina:
                media = SHARE_MEDIA.SINA;
                break;

            case R.id.share_wechat_circle:
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.share_qq:
                media = SHARE_MEDIA.QQ;
                break;
            // 删除
            case R.id.share_delete:
                showDialog();

                break;
            // 关注
            case R.id.share_follow:
                // The follow state is unknown until queryIsOrNoFriendS succeeds, so a tap does
                // nothing before then.
                if (relationModel == null) {
                    break;
                }
                if (relationModel.getResult().getState() == 1) {
                    cancellAttention();
                } else if (relationModel.getResult().getState() == 0) {
                    attention();
                }
                break;
            case R.id.share_favorite:
                if (!delState) {
                    Utils.getInstance().showTextToast("该邀约不存在!", context);
                    break;
                } else {
                    invCollect(themeId);
                    break;
                }

            case R.id.share_report:// 举报
                // The report entry refuses when the viewer is the host.
                if (myId.equals(userId)) {
                    Toast.makeText(context, "不能拉黑自己", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("activityType", "2");
                    intent.putExtra("activityId", themeId);
                    startActivity(intent);
                    break;
                }
            case R.id.share_cancel:
                share_root.setVisibility(View.GONE);
                break;
            // An unhandled id returns here and leaves the sheet open. Every handled id falls
            // through to close it below.
            default:
                return;
        }

        // Shares only when a share target was picked; the delete, follow, collect, report and
        // cancel items leave media null.
        if (media != null) {
            String a = "分享一个邀约给你";
            UMengShareUtil.share(this, a, title, contenturl, imgurl, media);
        }
        share_root.setVisibility(View.GONE);
    }

    /**
     * Sheet for the viewer's own comment. Delete asks for confirmation through the shared
     * listener, and copy puts the text on the clipboard.
     */
    public void bottomDialog(final String content) {
        BottomChooseDialog.Builder bcd = new BottomChooseDialog.Builder(context);
        bcd.setNegativeButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.cancel();
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定要删除该评论吗？");
                builder.setPositiveButton("确定", commentdialogButtonClickListener);
                builder.setNegativeButton("取消", commentdialogButtonClickListener);
                builder.create().show();

            }
        });
        bcd.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(content);
                dialog.cancel();
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        bcd.create().show();
    }

    private RelativeLayout flmain;

    private myScrollVIew sc;

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onRefresh() {
        //刷新数据的请求，请求到数据后刷新ListView
        isLoadJoinPeoleComplete = false;
        isLoadCommentComplete = false;
        downLoadMoreDynamic();
        getJoinInfo();
    }

    void stopRefresh() {
        // Called from both success callbacks, so whichever of the two finishes second stops the
        // spinner.
        if (isLoadCommentComplete && isLoadJoinPeoleComplete) {
            refreshLayout.setRefreshing(false);
        }
    }

}

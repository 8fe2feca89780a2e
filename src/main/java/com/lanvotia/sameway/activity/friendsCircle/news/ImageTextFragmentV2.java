/*
 * Shows a paged, pull-to-refresh list of posts for one feed type (friends, newest, male, female or
 * a tag), drawing status items and picture posts with up to six images in a sized grid. A page is
 * fetched by upLoadMoreDynamic (append, or first page) or downLoadMoreDynamic (replace), then
 * refDynamicData makes a second request for like, comment, collect and delete state, merges it
 * through handleRefData, and only then writes the shared data list and notifies the adapter. The
 * isLoad flag marks a replacing load and isLastRow records whether more pages remain. Each feed's
 * first page is cached per user in CacheDB, so setUserVisibleHint can show it before the network
 * answers. SendDycReceiver keeps the list in step with broadcasts about posting, deleting,
 * shielding and count changes, using mDyc as the local placeholder for an upload in progress.
 */
package com.lanvotia.sameway.activity.friendsCircle.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.DynamicInfoActivity;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 图文动态列表
 */
@SuppressLint("ValidFragment")
public class ImageTextFragmentV2 extends NewFragment implements LoadMoreListView.LoadMoreListener
        , SwipeRefreshLayout.OnRefreshListener, Fragment1.FragmentScrollTop {

    /**
     * Broadcast action that carries a serialized DynamicDB under the "dynamic" extra; the receiver
     * copies its like, comment and collect state into the row with the same id and rebinds only
     * that row on screen.
     */
    public static final String REFRESH_DYNAMIC_ACTION = "REFRESH_DYNAMIC_ACTION";

    /**
     * A new window is created on every showPopUp call; the favourite and share click handlers
     * dismiss whichever window this field holds at that moment.
     */
    protected PopupWindow popupWindow;
    /**
     * The four popup icons are loaded in initData with explicit bounds, because showPopUp attaches
     * them with setCompoundDrawables, which uses the drawable's bounds as they are.
     */
    protected Drawable mDrawableFavourite = null;
    protected Drawable mDrawableShare = null;
    protected Drawable mDrawableDelete = null;
    protected Drawable mDrawableFavouriteTrue = null;
    protected CustomDialog.Builder builder;
    protected Fragment1.ImageTextType curImageTextType;
    /**
     * Placeholder row for a post being uploaded. The SENDING broadcast fills it and puts it at the
     * top, success or failure moves it to the top again with a new state, the retry click resends
     * its fields, and it is replaced by a fresh object only after success.
     */
    protected DynamicDB mDyc = new DynamicDB();
    protected SendDycReceiver sendDycReceiver;
    /**
     * Read only when the feed type is label; null means no tag filter is added to the requests.
     */
    protected String tagId = null;
    /**
     * Index of the row whose more button was tapped last; the dynamicDelete and invCollect
     * callbacks act on data at this index when their responses arrive, so it must still point at
     * that row then.
     */
    private int dycPostion;
    /**
     * One LayoutParams object shared by every row for the hidden main image: full screen width and
     * a 16:9 height, e.g. a 1080 px screen gives 1080*9/16 = 607 px.
     */
    private RelativeLayout.LayoutParams itemParams = null;
    /**
     * "1" while more pages may exist and "0" after an append returned no rows; handleRefData
     * overwrites it with the response's "expand" value, or an empty string when absent, and
     * refDynamicData restarts load-more only when it reads "1".
     */
    private String isLastRow = "1";
    /**
     * Guards the retry label: the first retry tap sets it so further taps do nothing, and it is
     * cleared again whenever a row in the uploading state (1) is bound.
     */
    private boolean isCanClick = false;
    /**
     * Grid size in pixels, computed once on the first bind in initSixImageView and then reused for
     * every row; zero means not yet computed.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * Cached cell sizes for the image grid, built lazily from itemWidth and itemHeight on first
     * use and then shared by all rows; each variant is used by one or more of the image-count
     * layouts in initSixImageView.
     */
    private LinearLayout.LayoutParams itemLinearLParams1 = null;
    private LinearLayout.LayoutParams itemLinearLParams2 = null;
    private LinearLayout.LayoutParams itemLinearLParams3 = null;
    private LinearLayout.LayoutParams itemLinearLParams4 = null;
    private LinearLayout.LayoutParams itemLinearLParams5 = null;
    private LinearLayout.LayoutParams itemLinearLParams6 = null;
    private LinearLayout.LayoutParams itemLinearLParams7 = null;
    private LinearLayout.LayoutParams itemLinearLParams8 = null;
    private LinearLayout.LayoutParams itemLinearLParams9 = null;
    /**
     * Holds the visibility badge's own RelativeLayout params, which initSixImageView changes in
     * place and sets back after each layout choice.
     */
    private RelativeLayout.LayoutParams relativeLParams = null;


    /**
     * Also tells upLoadMoreDynamic to leave out the currentTime cursor and to replace data rather
     * than append; downLoadMoreDynamic returns at once while it is set.
     */
    private boolean isLoad = false;//防止 刷新和加载更多的冲突

    /**
     * Android uses the no-argument constructor when it recreates a fragment, so a fragment
     * restored that way has a null feed type and no tag; the SuppressLint annotation allows the
     * extra constructors below.
     */
    public ImageTextFragmentV2(){}
    public ImageTextFragmentV2(Fragment1.ImageTextType imageTextType) {
        this.curImageTextType = imageTextType;
    }

    /**
     * Used for tag feeds; tagId is then sent with every page request and switches the
     * currentUserId parameter to the host activity's "userId" extra.
     */
    public ImageTextFragmentV2(Fragment1.ImageTextType imageTextType, String tagId) {
        this.curImageTextType = imageTextType;
        this.tagId = tagId;
    }

    /**
     * Loads content the first time the page becomes visible, and again whenever it is shown with
     * an empty list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Re-read on each show so the cache lookup and the following requests use the account
            // currently stored in UserConfig.
            userId = UserConfig.getInstance(getActivity()).getUserId();
            // The cached first page for the current feed type is parsed and shown at once; the
            // label type has no cache column, so json stays empty and nothing is shown from the
            // cache.
            if (!isInit || data.size() <= 0) {
                List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).find(CacheDB.class);
                if (cacheList != null && cacheList.size() > 0) {
                    CacheDB cache = cacheList.get(0);
                    String json = "";
                    if (curImageTextType == Fragment1.ImageTextType.imageTextFriend) {
                        json = cache.getFriendDynamicJson();
                    } else if (curImageTextType == Fragment1.ImageTextType.junNan) {
                        json = cache.getJnDynamicJson();
                    } else if (curImageTextType == Fragment1.ImageTextType.meinv) {
                        json = cache.getMvDynamicJson();
                    } else if (curImageTextType == Fragment1.ImageTextType.imageTextNew) {
                        json = cache.getNewDynamicJson();
                    }
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONArray array = new JSONArray(json);
                            data.clear();
                            data.addAll(getArrayData(array));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Setting isLoad first makes upLoadMoreDynamic request the first page without a
                // cursor and, on success, call refDynamicData with isAll true, so the cached rows
                // are replaced by fresh ones instead of having the first page appended after them.
                isLoad = true;
                upLoadMoreDynamic();
                isInit = true;
            }
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Tag feeds fetch their first page as soon as the view exists; the other feed types wait
        // for setUserVisibleHint.
        if (curImageTextType == Fragment1.ImageTextType.label) {
            upLoadMoreDynamic();
        }
        final ImageView imgScrollTop = (ImageView) view.findViewById(R.id.id_img_dynamic_scroll_top);
        if (messageList != null) {
            messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
                @Override
                public void handleScrollTop(int position) {

                    // The scroll-top button appears once the reported position is past 3 and hides
                    // at 3 or below; the visibility checks avoid setting the same state on every
                    // scroll callback.
                    if (position > 3) {
                        if (imgScrollTop.getVisibility() != View.VISIBLE) {
                            imgScrollTop.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (imgScrollTop.getVisibility() != View.INVISIBLE) {
                            imgScrollTop.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });// 滚动回调

        }
        imgScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messageList != null) {
                    messageList.setSelection(0);
                }
            }
        });
    }

    /**
     * Called by the host through Fragment1.FragmentScrollTop; performs the same jump to the first
     * row as the floating button.
     */
    @Override
    public void scrollTop() {
        if (messageList != null) {
            messageList.setSelection(0);
        }
    }


    @Override
    protected void initReceiver() {
        sendDycReceiver = new SendDycReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SENDING_DYNAMIC_ACTION");
        filter.addAction("SENDSUCCESS_DYNAMIC_ACTION");
        filter.addAction("SENDFAILE_DYNAMIC_ACTION");
        filter.addAction("DYNAMIC_DELETE");
        filter.addAction("DYNAMIC_SHIELD");
        filter.addAction("NETWORK_FRAGMEN_STATE");
        filter.addAction(REFRESH_DYNAMIC_ACTION);
        getActivity().registerReceiver(sendDycReceiver, filter);
    }

    @Override
    protected void initData() {
        mHandler = new Handler();
        dm = getResources().getDisplayMetrics();
        mDrawableFavourite = getActivity().getResources().getDrawable(R.drawable.icon34);
        mDrawableFavourite.setBounds(0, 0, mDrawableFavourite.getMinimumWidth(),
                mDrawableFavourite.getMinimumHeight());
        mDrawableShare = getActivity().getResources().getDrawable(R.drawable.icon25);
        mDrawableShare.setBounds(0, 0, mDrawableShare.getMinimumWidth(),
                mDrawableShare.getMinimumHeight());
        mDrawableDelete = getActivity().getResources().getDrawable(R.drawable.ico_del);
        mDrawableDelete.setBounds(0, 0, mDrawableDelete.getMinimumWidth(),
                mDrawableDelete.getMinimumHeight());
        mDrawableFavouriteTrue = getActivity().getResources().getDrawable(R.drawable.icon34_2);
        mDrawableFavouriteTrue.setBounds(0, 0, mDrawableFavouriteTrue.getMinimumWidth(),
                mDrawableFavouriteTrue.getMinimumHeight());
        // Used for post images and non-rounded avatars: one error drawable serves for loading,
        // empty URI and failure, and images are cached on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_error)
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Rounded variant for status-item avatars; the corner radius is 90 dp converted to pixels
        // with the display metrics, e.g. 270 px at a density of 3.
        optionRounded = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.dabai)
                .showImageForEmptyUri(R.drawable.dabai)
                .showImageOnFail(R.drawable.dabai)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer((int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, dm))).build();
        // One row layout holds both a status block and a picture-post block; convert shows one and
        // hides the other for every bind, since recycled rows may have shown the other kind.
        adapter = new CommonAdapter<DynamicDB>(getActivity(), data,
                R.layout.item_personal_dynamic_v2) {
            @Override
            public void convert(ViewHolder helper, final DynamicDB item,
                                final int position) {
                String type = item.getDycType();
                LinearLayout dycLayout = (LinearLayout) helper.getView(R.id.dynamic_item_layout);
                LinearLayout stateLayout = (LinearLayout) helper.getView(R.id.state_item_layout);

                // Types "1" to "4" are status items drawn by initStateData; any other type,
                // including an empty one, is treated as a picture post and drawn by initDycData.
                if ("1".equals(type) || "2".equals(type) || "3".equals(type)
                        || "4".equals(type)) {
                    //显示状态部局
                    dycLayout.setVisibility(View.GONE);
                    stateLayout.setVisibility(View.VISIBLE);
                    initStateData(helper, item, position);
                } else {
                    //显示动态部局
                    dycLayout.setVisibility(View.VISIBLE);
                    stateLayout.setVisibility(View.GONE);
                    initDycData(helper, item, position);
                }
            }
        };
        // A page size of 10 here matches the pageSize parameter sent by both load requests.
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        messageList.setPageSize(10);
        // A pull on the swipe layout calls onRefresh, which posts a replacing load after a delay.
        mSwipeLayout.setOnRefreshListener(this);
    }


    // 初始化State布局
    private void initStateData(ViewHolder helper, final DynamicDB item,
                               int position) {

        ArrayList<String> dataGrid = new ArrayList<String>();
        ImageView photo = (ImageView) helper
                .getView(R.id.state_photo);
        TextView username = (TextView) helper.getView(R.id.state_name);
        TextView time = (TextView) helper.getView(R.id.state_time);
        TextView destination = (TextView) helper.getView(R.id.state_des);
        TextView message = (TextView) helper.getView(R.id.state_content);
        TextView location = (TextView) helper.getView(R.id.state_location);
        ImageView usersex = (ImageView) helper.getView(R.id.state_sex);
        TextView userlevel = (TextView) helper.getView(R.id.state_level);
        View stateline_view = helper.getView(R.id.stateline_view);
        userlevel.setText("Lv." + item.getUserInfo().getUserLevel());
        if ("M".equals(item.getUserInfo().getUserSex())) {
            usersex.setImageResource(R.drawable.boy_icon28);
        } else {
            usersex.setImageResource(R.drawable.girl_icon29);
        }

        // The avatar view's tag holds the id last loaded into it, so rebinding a recycled view
        // with the same avatar does not restart the load; ids starting with "http" are loaded as
        // they are, others get the server's narrow image path.
        String photoId = item.getUserInfo().getUserPhotoId();
        if (!photoId.equals(photo.getTag())) {
            if (!TextUtils.isEmpty(photoId)) {
                if (photoId.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(photoId, photo, optionRounded,
                            animateFirstListener);
                } else {
                    ImageLoader.getInstance().displayImage("http://res.server.example:5007/tt/img/narrow_"
                            + photoId, photo, optionRounded, animateFirstListener);
                }
            } else {
                // An empty id shows the default avatar drawable instead of starting a load.
                photo.setImageResource(R.drawable.dabai);
            }
            photo.setTag(photoId);
        }

        // Tapping the avatar opens the author's home page, passing the author's user id as
        // friendId.
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalHomePageMainActivity.class);
                intent.putExtra("friendId", item.getUserInfo().getUserId());
                startActivity(intent);
            }
        });
        String[] imageStr = item.getDycImageStr().split(",");

        for (int i = 0; i < imageStr.length; i++) {
            if (i < 3) {
                dataGrid.add(imageStr[i]);
            }
        }

        username.setText(item.getUserInfo().getUserName().trim());
        time.setText(DataUtil.formatTimeString(getActivity(), item.getDycTime()));
        destination.setText(item.getDycDestination());

        // Only types "1" to "4" reach this method, and each sets its own destination background
        // and left icon and a white separator line.
        if ("1".equals(item.getDycType())) {
            destination.setBackgroundResource(R.drawable.icon27);
            destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon16,
                    0,
                    0,
                    0);
            stateline_view.setBackgroundColor(getResources().getColor(R.color.white));
        } else if ("2".equals(item.getDycType())) {
            destination.setBackgroundResource(R.drawable.icon29);
            destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon18, 0, 0, 0);
            stateline_view.setBackgroundColor(getResources().getColor(R.color.white));
        } else if ("3".equals(item.getDycType())) {
            destination.setBackgroundResource(R.drawable.icon30);
            destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon19, 0, 0, 0);
            stateline_view.setBackgroundColor(getResources().getColor(R.color.white));
        } else if ("4".equals(item.getDycType())) {
            destination.setBackgroundResource(R.drawable.icon28);
            destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon17, 0, 0, 0);
            stateline_view.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Messages over 140 characters are cut to their first 140 plus "...", e.g. a 200-character
        // text shows 140 characters and the dots.
        if (item.getDycMessage().length() > 140) {
            SpannableStringBuilder style = new SpannableStringBuilder(item.getDycMessage().substring(0, 140) + "...");
            message.setText(style);
        } else {
            message.setText(item.getDycMessage());
        }

        location.setText(item.getDycLocation());

    }

    // 初始化动态布局
    private void initDycData(ViewHolder helper, final DynamicDB item,
                             final int position) {
        // Draws a picture post: author, text and counters, the image grid through
        // initSixImageView, the upload state of a local post, and click handlers that open
        // DynamicInfoActivity, the popup menu or the like request.
        final LinkedList<String> dataGrid = new LinkedList<String>();
        RoundImageView photo = (RoundImageView) helper
                .getView(R.id.dyc_photo);
        TextView username = (TextView) helper.getView(R.id.dyc_username);
        TextView userage = (TextView) helper.getView(R.id.dyc_userage);
        ImageView usersex = (ImageView) helper.getView(R.id.dyc_sex);
        TextView time = (TextView) helper.getView(R.id.dyc_time);
        TextView destination = (TextView) helper.getView(R.id.dyc_destination);
        TextView message = (TextView) helper.getView(R.id.dyc_message);
        ImageView mDycImageMain = (ImageView) helper
                .getView(R.id.id_image_dyc_main_image);
        TextView location = (TextView) helper.getView(R.id.dyc_location);
        TextView delete = (TextView) helper.getView(R.id.dyc_delete);
        final TextView supper = (TextView) helper.getView(R.id.dyc_supper);
        TextView comment = (TextView) helper.getView(R.id.dyc_comment);
        TextView moreButton = (TextView) helper.getView(R.id.dyc_more);
        final TextView sendState = (TextView) helper.getView(R.id.send_state);
        TextView imgCounter = (TextView) helper.getView(R.id.id_txt_pic_count);

        // Computed once from the screen width on the first picture-post bind, then shared by every
        // row.
        if (itemParams == null) {
            int width = Utils.getInstance().getScreenWidth(getActivity());
            int height = (width * 9) / 16;
            itemParams = new RelativeLayout.LayoutParams(width, height);
        }

        mDycImageMain.setLayoutParams(itemParams);

        LinearLayout dynamicItemLayout = (LinearLayout) helper.getView(R.id.dynamic_item_layout);
        if ("M".equals(item.getUserInfo().getUserSex())) {
            usersex.setImageResource(R.drawable.boy_icon28);
        } else {
            usersex.setImageResource(R.drawable.girl_icon29);
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonalHomePageMainActivity.class);
                intent.putExtra("friendId", item.getUserInfo().getUserId());
                startActivity(intent);
            }
        });
        // Splitting an empty image string yields one empty element, so the counter shows 1 and the
        // grid gets a single entry even when the post has no images.
        String[] imageStr = item.getDycImageStr().split(",");


        for (int i = 0; i < imageStr.length; i++) {
            dataGrid.add(imageStr[i]);
        }


        // The single main image is hidden; the grid built by initSixImageView is what the user
        // sees, though the main image still gets a URL and a click handler below.
        mDycImageMain.setVisibility(View.GONE);
        initSixImageView(helper, item, dataGrid);
        imgCounter.setText(imageStr.length + "");




        if (mDycImageMain != null) {
            mDycImageMain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Times the jump to the detail screen through LogUtil around the
                    // startActivityForResult call.
                    LogUtil.timeStart();
                    Intent intent = new Intent(getActivity(), DynamicInfoActivity.class);
                    intent.putExtra("dynamicId", item.getId());
                    intent.putExtra("position", position);
                    intent.putExtra("commentNum", item.getDycCommentNum());
                    intent.putExtra("friendId", item.getUserInfo().getUserId());
                    intent.putExtra("isSupper", item.getGreateState());
                    intent.putExtra("dynamicInfo", item);
                    // Request code 10001 is used by all three ways of opening the detail screen
                    // from this list.
                    startActivityForResult(intent, 10001);
                    LogUtil.timeEnd("jump to DynamicInfoActivity", false);
                }
            });
            String bigImagUrl = "http://res.server.example:5007/tt/img/"
                    + (dataGrid.isEmpty() ? "" : dataGrid.get(0));
            // State 1 is uploading: the label shows progress and has no click handler, and binding
            // such a row re-arms the retry guard isCanClick.
            if (item.dycSendState == 1) {
                isCanClick = false;
                bigImagUrl = "file://" + (dataGrid.isEmpty() ? "" : dataGrid.get(0));
                sendState.setVisibility(View.VISIBLE);
                sendState.setText("正在上传...");
                sendState.setOnClickListener(null);
            } else if (item.dycSendState == 2) {
                bigImagUrl = "file://" + (dataGrid.isEmpty() ? "" : dataGrid.get(0));
                sendState.setVisibility(View.VISIBLE);
                sendState.setText("上传失败,点击重新上传");
                sendState.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The retry resends the fields of mDyc, the current placeholder, to
                        // SendDycService; files and tags are paired by position as file1/tag1,
                        // file2/tag2 and so on, and a tag extra is added only when taglist has
                        // that index.
                        if (!isCanClick) {
                            isCanClick = true;
                            Intent sendIntent = new Intent(getActivity(), SendDycService.class);
                            String[] files = mDyc.getDycImageStr().split(",");
                            // Tags were joined with ";" and files with "," by the SENDING handler
                            // of the receiver, so they are split the same way here.
                            String[] taglist = mDyc.getDycImageTags().split(";");
                            for (int i = 0; i < files.length; i++) {
                                sendIntent.putExtra("file" + (i + 1), files[i]);
                                if (taglist.length > i) {
                                    sendIntent.putExtra("tag" + (i + 1), taglist[i]);
                                }
                            }
                            sendIntent.putExtra("userId", mDyc.getUserInfo().getUserId());
                            sendIntent.putExtra("content", mDyc.getDycMessage());
                            sendIntent.putExtra("releasePlace", mDyc.getDycLocation());
                            sendIntent.putExtra("destination", mDyc.getDycDestination());
                            sendIntent.putExtra("bowsePower", mDyc.bowsePower);
                            sendIntent.putExtra("dynamicType", mDyc.getDycType());
                            sendIntent.putExtra("time", mDyc.getDycTime());
                            getActivity().startService(sendIntent);
                            // The placeholder leaves the list; it returns only when a later
                            // broadcast puts mDyc back at the top.
                            data.remove(mDyc);
                        }
                    }
                });
            } else if (item.dycSendState == 3) {
                // State 3 is a finished upload: the label is hidden, but the image still loads
                // from the local file path.
                sendState.setVisibility(View.GONE);
                bigImagUrl = "file://" + (dataGrid.isEmpty() ? "" : dataGrid.get(0));
            } else {
                sendState.setVisibility(View.GONE);
            }

            // The tag check skips reloading when the recycled view already shows this URL.
            if (!bigImagUrl.equals(mDycImageMain.getTag())) {
                ImageLoader.getInstance().displayImage(bigImagUrl, mDycImageMain,options,
                        animateFirstListener);
                mDycImageMain.setTag(bigImagUrl);
            }

        }
        // Remembers this row's index for the delete and collect callbacks, then opens the popup
        // with the post text and its first server image for sharing.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dycPostion = position;
                showPopUp(
                        v,
                        item.getId(),
                        item.getDycMessage(),
                        "http://res.server.example:5007/tt/img/"
                                + (dataGrid.isEmpty() ? "" : dataGrid.get(0)),
                        item.getUserInfo().getUserId(),
                        item.getCollectState());
            }
        });

        // Posts by the logged-in user show the nickname and photo stored in UserConfig rather than
        // the copies carried in the post.
        String photoId = item.getUserInfo().getUserPhotoId();
        if (item.getUserInfo().getUserId().equals(userId)) {
            username.setText(UserConfig.getInstance(getActivity()).getNickName().trim());
            photoId = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
        } else {
            username.setText(item.getUserInfo().getUserName());
        }

        // Avatar loading uses the same tag check as the status rows; an empty id shows the default
        // drawable without touching the tag.
        if (!TextUtils.isEmpty(photoId)) {
            if (!photoId.equals(photo.getTag())) {
                if (photoId.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(photoId, photo, options,
                            animateFirstListener);
                } else {
                    ImageLoader.getInstance().displayImage("http://res.server.example:5007/tt/img/" + photoId,
                            photo, options, animateFirstListener);
                }
                photo.setTag(photoId);
            }
        } else {
            photo.setImageResource(R.drawable.dabai);
        }

        time.setText(DataUtil.formatTimeString(getActivity(), item.getDycTime()));
        destination.setText(item.getDycDestination());
        // The 140-character cut happens before CommonUtils.handler builds the spannable text, so
        // it only processes the shortened string.
        String _content = item.getDycMessage();

        if (_content.length() > 140) {
            _content = _content.substring(0, 140) + "...";
        }

        SpannableStringBuilder parseContent = CommonUtils.handler(null, _content, getActivity(), false);
        message.setText(parseContent);
        location.setText(item.getDycLocation());
        supper.setText(item.getDycSupperNum());
        comment.setText(item.getDycCommentNum());
        userage.setText("Lv." + item.getUserInfo().getUserLevel());

        // The delete label is always hidden in this list; deletion goes through the popup instead.
        delete.setVisibility(View.GONE);
        // The comment counter opens the same detail screen as the row, plus isComment true.
        comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DynamicInfoActivity.class);
                intent.putExtra("dynamicId", item.getId());
                intent.putExtra("position", position);
                intent.putExtra("commentNum", item.getDycCommentNum());
                intent.putExtra("friendId", item.getUserInfo().getUserId());
                intent.putExtra("isSupper", item.getGreateState());
                intent.putExtra("dynamicInfo", item);
                intent.putExtra("isComment", true);
                startActivityForResult(intent, 10001);
            }
        });

        // Tapping anywhere else on the item opens the detail screen with the post, its position
        // and its current counts.
        dynamicItemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DynamicInfoActivity.class);
                intent.putExtra("dynamicId", item.getId());
                intent.putExtra("position", position);
                intent.putExtra("commentNum", item.getDycCommentNum());
                intent.putExtra("friendId", item.getUserInfo().getUserId());
                intent.putExtra("isSupper", item.getGreateState());
                intent.putExtra("dynamicInfo", item);
                startActivityForResult(intent, 10001);
            }
        });

        // Only greateState "0" shows the alternate icon icon21_2; "1", an empty value and any
        // other value show icon21.
        if ("1".equals(item.getGreateState()) || TextUtils.isEmpty(item.getGreateState())) {

            supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon21, 0, 0, 0);
        } else if ("0".equals(item.getGreateState())) {
            supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon21_2, 0, 0, 0);
        } else {
            supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon21, 0, 0, 0);
        }

        // Like toggle: greateState "1" sends operateType 0 and anything else sends 1;
        // dynamicSupper receives the row position and the counter view it may update.
        supper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user id the login screen opens and the host activity finishes, the
                // same pattern used by invCollect and the friends feed requests.
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
                    getActivity().finish();
                } else {
                    if ("1".equals(item.getGreateState())) {
                        operateType = 0;
                    } else {
                        operateType = 1;
                    }
                    dynamicSupper(item, userId, operateType, position, supper);
                }
            }
        });
    }

    /**
     * Builds a two-button popup in code above the more button: the left button deletes the user's
     * own post or collects someone else's, the right one shares. Sizes go through dp2px: each
     * button is 75 by 45 dp inside a 160 by 40 dp window.
     */
    protected void showPopUp(View v, final String dycid,
                             final String shareContent, final String imageUrl, final String userId, final String collectState) {

        int padding = Utils.getInstance().dp2px(10, getActivity());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setBackgroundResource(R.drawable.corner_pop_dkgray);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, padding, 0, padding);

        TextView favourite = new TextView(getActivity());
        favourite.setGravity(Gravity.CENTER);

        // The post is the user's own when its author id equals the logged-in id from UserConfig;
        // an empty collect state on another user's post shows the collect label.
        if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
            favourite.setCompoundDrawables(mDrawableDelete, null, null, null);
            favourite.setText("删除");
        } else {
            // collectState "0" marks a collected post here, so the button offers to cancel with
            // the filled icon.
            if ("0".equals(collectState)) {
                favourite.setCompoundDrawables(mDrawableFavouriteTrue, null, null, null);
                favourite.setText("取消");
            } else {
                favourite.setCompoundDrawables(mDrawableFavourite, null, null, null);
                favourite.setText("收藏");
            }
        }

        favourite.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().dp2px(75, getActivity()),
                Utils.getInstance().dp2px(45,
                        getActivity())));
        favourite.setPadding(padding, 0, padding, 0);
        favourite.setTextColor(Color.WHITE);
        // Records an analytics event, then either confirms and deletes or sends the collect
        // request, and always dismisses the popup.
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "inforcollet_click");
                // Deleting needs confirmation: dynamicDelete runs only from the positive button,
                // and the negative button just closes the dialog.
                if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确定要删除该动态吗？");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dynamicDelete(dycid);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton("放弃",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // Both branches send the same request; the server's result code tells
                    // invCollect whether the post ended up collected or uncollected.
                    if ("0".equals(collectState)) {
                        invCollect(dycid);
                    } else {
                        invCollect(dycid);
                    }
                }
                // The popup closes right away, independent of the confirmation dialog, which stays
                // open on its own.
                popupWindow.dismiss();
            }
        });
        layout.addView(favourite);

        // A 1 px black divider between the two buttons.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view);

        TextView share = new TextView(getActivity());
        share.setGravity(Gravity.CENTER);
        share.setCompoundDrawables(mDrawableShare, null, null, null);
        share.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance().dp2px(75, getActivity()),
                Utils.getInstance().dp2px(45, getActivity())));
        share.setPadding(padding, 0, padding, 0);
        share.setText("分享");
        share.setTextColor(Color.WHITE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "inforshare_click");
                // Type "1" selects the image-text share page for this post id.
                invShare(dycid, "1", shareContent, imageUrl);
                popupWindow.dismiss();
            }
        });
        layout.addView(share);

        popupWindow = new PopupWindow(layout, Utils.getInstance().dp2px(160,
                getActivity()),
                Utils.getInstance().dp2px(40,
                        getActivity()));
        popupWindow.setAnimationStyle(R.style.MyPopupAnimation);
        // Focusable and outside-touchable with a transparent background, so touches outside the
        // window close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        int[] location = new int[2];
        // 获取view的绝对坐标
        v.getLocationOnScreen(location);
        ViewGroup parent = (ViewGroup) v.getParent();
        // The horizontal position ignores the button's own x and uses two thirds of the row
        // container's width (the button's grandparent), e.g. 900 px gives 600; the popup is then
        // centered on 600 plus half the button width, and its bottom edge sits at the button's
        // top.
        location[0] = ((ViewGroup) parent.getParent()).getWidth() / 3 * 2;
        int popupWidth = popupWindow.getWidth();// 获取弹出窗口的宽度
        int popupHeight = popupWindow.getHeight();// 获取弹出窗口的高度
        // 计算弹出窗口的绝对坐标
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] + v.getWidth() / 2 - popupWidth / 2, location[1]
                        - popupHeight);
    }

    /**
     * On result "10000" removes data at dycPostion, by index and not by id, refreshes the list and
     * broadcasts DYNAMIC_DELETE with the id so other lists registered for that action drop the
     * post too.
     */
    private void dynamicDelete(final String dycId) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dynamicId", dycId);
        String url = "http://api.server.example:5006/tutong/app/dynamic/deleteDynamicById";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                                getActivity());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + resultCode);

                            if ("10000".equals(resultCode)) {
                                data.remove(dycPostion);
                                adapter.notifyDataSetChanged();
                                Utils.getInstance().showTextToast("已删除", getActivity());

                                Intent intent = new Intent("DYNAMIC_DELETE");
                                intent.putExtra("dynamicId", dycId);
                                getActivity().sendBroadcast(intent);
                                return;
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                        getActivity());
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for any result code other than the two handled ones, and when
                        // the body cannot be parsed, since both handled codes return earlier.
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                getActivity());
                    }
                });
    }

    /**
     * Sends a collect request of type "1" for the logged-in user. The server decides the new
     * state: "10000" marks the row collected ("0") and "10001" marks it uncollected ("1"). The row
     * is found through dycPostion, and no adapter refresh follows, so the new state shows the next
     * time the popup opens.
     */
    protected void invCollect(String dycid) {
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
            getActivity().finish();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", userId);
            params.addBodyParameter("activityId", dycid);
            params.addBodyParameter("type", "1");
            String url = "http://api.server.example:5006/tutong/app/collect/insertCollect";
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBackChild() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                                    getActivity());
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                String resultCode = json.getString("resultCode");
                                LogUtil.i("sameway", "resultCode=" + resultCode);

                                if ("10000".equals(resultCode)) {
                                    DynamicDB db = data.get(dycPostion);
                                    db.setCollectState("0");
                                    data.set(dycPostion, db);
                                    Utils.getInstance().showTextToast("已收藏", getActivity());
                                    return;
                                } else if ("9999".equals(resultCode)) {
                                    Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                            getActivity());
                                    return;
                                } else if ("10001".equals(resultCode)) {
                                    DynamicDB db = data.get(dycPostion);
                                    db.setCollectState("1");
                                    data.set(dycPostion, db);
                                    Utils.getInstance().showTextToast("已取消", getActivity());
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                    getActivity());
                        }
                    });
        }
    }

    /**
     * Type "1" builds the image-text share page address and "2" the activity share address, each
     * with the id appended; any other type leaves the address empty. The share controller gets the
     * text, address and image, is limited to six platforms, and MSnsPostListener receives the id,
     * type and address for its callback.
     */
    protected void invShare(final String dycid, String type,
                            String shareContent, final String imageUrl) {
        String shareUrl = "";
        if ("1".equals(type)) {
            shareUrl = "http://api.server.example:5006/tutong/app/share/imageTextSharePage?dynamicId=" + dycid;
        } else if ("2".equals(type)) {
            shareUrl = "http://api.server.example:5006/tutong/app/share/invSharePage?activityId=" + dycid;
        }

        UMengUtil
                .initData(getActivity(), shareContent, shareUrl, imageUrl, UMengUtil.title);

        UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
        UMengUtil.mController.openShare(getActivity(), new MSnsPostListener(
                getActivity(), dycid, type, shareUrl));
    }

    // 从头开始加载
    public void RefDynamic() {
        // Public entry that starts a replacing load of the newest posts, subject to the same
        // isLoad guard.
        downLoadMoreDynamic();    // 下拉加载最新信息
    }

    /**
     * Replacing load: returns at once while isLoad is set, so only one replacement runs at a time.
     * The friends feed uses its own endpoint and requires login; the male and female feeds add a
     * sex filter; tag feeds send tagId, the login id and the host activity's "userId" extra, while
     * all other feeds send userId as currentUserId.
     */
    @Override
    protected synchronized void downLoadMoreDynamic() {
        if (!isLoad) {
            isLoad = true;
            curDate = new Date();
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("currentPageNum", upPageNum + "");
            params.addBodyParameter("pageSize", "10");

            String url = "http://api.server.example:5006/tutong/app/dynamic/queryAllDynamicDownByParams";

            if (curImageTextType == Fragment1.ImageTextType.imageTextFriend) {
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
                    getActivity().finish();
                    return;
                }
                url = "http://api.server.example:5006/tutong/app/dynamic/queryPersonalDyNamicDownOfFriendByParams";
            }

            if (curImageTextType == Fragment1.ImageTextType.junNan) {
                params.addBodyParameter("sex", "M");
            }
            if (curImageTextType == Fragment1.ImageTextType.meinv) {
                params.addBodyParameter("sex", "F");
            }
            if (curImageTextType == Fragment1.ImageTextType.label && tagId != null) {
                params.addBodyParameter("tagId", tagId);
                params.addBodyParameter("loginId", UserConfig.getInstance(getActivity()).getUserId());
                params.addBodyParameter("currentUserId",getActivity().getIntent().getStringExtra("userId"));
            }else{
                params.addBodyParameter("currentUserId", userId);
            }

            if (data.size() > 0) {
                data.get(0).getDycTime();
            }
            LogUtil.url(url, params);
            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBackChild() {

                        // On failure the rows already shown are still sent to refDynamicData, so
                        // their counts update and the spinner stops if that call succeeds.
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            isLoad = false;
                            refDynamicData(data, true);
                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo, String str) {
                            try {
                                JSONObject json = new JSONObject(
                                        responseInfo.result);
                                String resultCode = json
                                        .getString("resultCode");
                                LogUtil.i("sameway", "resultCode=" + resultCode);
                                if ("10000"
                                        .equals(resultCode)) {
                                    LogUtil.i("sameway", "downloadmoreDync="
                                            + json.toString());

                                    LinkedList<DynamicDB> dnclist = handleData(
                                            json, false);
                                    // A non-empty page replaces data right away and is then
                                    // re-queried for counts with isAll true; if an earlier append
                                    // had reached the end (isLastRow "0"), load-more is switched
                                    // on again.
                                    if (dnclist != null && dnclist.size() > 0) {
                                        data.clear();
                                        data.addAll(0, dnclist);
                                        refDynamicData(data, true);
                                        if (isLastRow.equals("0")) {
                                            messageList.loadMoreStart();
                                        }
                                    }
                                    // The adapter is notified even when the page was empty, in
                                    // which case the old rows stay.
                                    adapter.notifyDataSetChanged();
                                } else if ("9999"
                                        .equals(resultCode)) {
                                    Utils.getInstance().showTextToast(
                                            getString(R.string.tip_server_fail),
                                            getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // isLoad is cleared once this response is handled, while the
                            // refDynamicData request it started may still be running.
                            isLoad = false;
                        }
                    });

        }
    }

    /**
     * Appending load, also used for the first page. It sends the base class's upPageNum as the
     * page number with a page size of 10, and chooses endpoint and filters the same way as
     * downLoadMoreDynamic, except that tag feeds do not send loginId here.
     */
    @Override
    protected synchronized void upLoadMoreDynamic() {

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", upPageNum + "");
        params.addBodyParameter("pageSize", "10");

        String url = "http://api.server.example:5006/tutong/app/dynamic/queryAllDynamicByParams";
        if (curImageTextType == Fragment1.ImageTextType.imageTextFriend) {
            if (TextUtils.isEmpty(userId)) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
                getActivity().finish();
                return;
            }
            url = "http://api.server.example:5006/tutong/app/dynamic/queryPersonalDyNamicOfFriendByParams";
        }
        // When rows exist and no replace is pending, the last row's createTime goes as
        // currentTime, so the request continues from the oldest row shown; a first-page load with
        // isLoad set sends no cursor.
        if (data.size() > 0  && !isLoad) {
            params.addBodyParameter("currentTime", data.get(data.size() - 1)
                    .getDycTime());
        }
        if (curImageTextType == Fragment1.ImageTextType.junNan) {
            params.addBodyParameter("sex", "M");
        }
        if (curImageTextType == Fragment1.ImageTextType.meinv) {
            params.addBodyParameter("sex", "F");
        }
        if (curImageTextType == Fragment1.ImageTextType.label && tagId != null) {
            params.addBodyParameter("tagId", tagId);
            params.addBodyParameter("currentUserId",getActivity().getIntent().getStringExtra("userId"));
        }else{
            params.addBodyParameter("currentUserId", userId);
        }
        LogUtil.url(url, params);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    // Failure resets the guard and puts the load-more footer into its failed
                    // state.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        isLoad = false;
                        messageList.loadMoreFail();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String str) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            if ("10000".equals(resultCode)) {
                                LogUtil.i("sameway", "uploadmoreDync=" + json);
                                LinkedList<DynamicDB> dnclist = handleData(
                                        json, true);
                                // isLoad, still true for a first-page load started by
                                // setUserVisibleHint, makes refDynamicData replace data; otherwise
                                // the new rows are appended once their counts arrive.
                                if (dnclist != null && dnclist.size() > 0) {
                                    if (isLoad) {
                                        refDynamicData(dnclist, true);
                                    } else {
                                        refDynamicData(dnclist, false);
                                    }
                                    isLoad = false;
                                } else {
                                    // 数据加载完成
                                    isLastRow = "0";
                                    // An empty page means the end: isLastRow becomes "0" and the
                                    // footer stops offering more.
                                    messageList.loadMoreEnd();
                                }

                            } else if ("9999".equals(resultCode)) {
                                messageList.loadMoreFail();
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail),
                                        getActivity());
                            } else {
                                messageList.loadMoreFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs even when parsing fails, so the guard never stays set after a
                            // response.
                            isLoad = false;
                        }
                    }
                });

    }

    /**
     * Second step of every load: asks for the like, comment, collect and delete state of the rows
     * in list, sending their ids in three groups by payType plus the user id when logged in. isAll
     * true replaces data and stops the swipe spinner; false appends and moves the load-more footer
     * to start or end according to isLastRow.
     */
    private synchronized void refDynamicData(final LinkedList<DynamicDB> list,
                                             final boolean isAll) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        String perIds = getDycPersonalIds(list);
        // An empty id group is left out of the request instead of being sent as an empty
        // parameter.
        if (perIds.length() > 0) {
            params.addBodyParameter("personalDynamicId", perIds);
        }
        String offIds = getDycOfficialIds(list);
        if (offIds.length() > 0) {
            params.addBodyParameter("officialDynamicId", offIds);
        }
        String actIds = getDycActivityIds(list);
        if (actIds.length() > 0) {
            params.addBodyParameter("activityId", actIds);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.addBodyParameter("userId", userId);
        }

        String url = "http://api.server.example:5006/tutong/app/dynamic/queryGreatAndCommentByDynamicId";

        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    // On failure only the append path changes the footer; a replacing call leaves
                    // data and the spinner as they were.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        if (!isAll) {
                            messageList.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo,
                                          String str) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway",
                                    "queryGreatAndCommentByDynamicId resultCodeR="
                                            + json.toString());
                            if ("10000".equals(resultCode)) {

                                LinkedList<DynamicDB> dnclist = handleRefData(
                                        json, list);
                                // Rows marked deleted were already dropped by handleRefData; an
                                // empty merged list just stops the spinner or ends the footer,
                                // keeping the old rows.
                                if (dnclist != null && dnclist.size() > 0) {// 删除已被删除的动态信息
                                    if (isAll) {
                                        mSwipeLayout.setRefreshing(false);
                                        data.clear();
                                        data.addAll(dnclist);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        data.addAll(dnclist);
                                        adapter.notifyDataSetChanged();
                                        if (isLastRow.equals("1")) { // 加载下一页
                                            messageList.loadMoreStart();
                                        } else {
                                            messageList.loadMoreEnd(); // 加载完成
                                        }
                                    }
                                } else {
                                    if (isAll) {
                                        mSwipeLayout.setRefreshing(false);
                                    } else {
                                        messageList.loadMoreEnd(); // 加载完成
                                    }
                                }
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail),
                                        getActivity());
                                if (isAll) {
                                    mSwipeLayout.setRefreshing(false);
                                } else {
                                    messageList.loadMoreFail();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Parses the officialDynamic, personalDynamic and activityList arrays under "result" into
     * id-keyed records, copies each match's counts and states into the rows of listData in place,
     * and returns those rows without any whose state is "Y". Rows with no match keep their values,
     * and a missing "result" means no updates. Example: rows a, b and c with a response marking b
     * as "Y" return a and c.
     */
    private LinkedList<DynamicDB> handleRefData(JSONObject json,
                                                LinkedList<DynamicDB> listData) throws JSONException {
        LinkedList<DynamicDB> list = new LinkedList<DynamicDB>();
        JSONObject result;
        if (json.has("result")) {
            result = json.getJSONObject("result");
        } else {
            result = new JSONObject();
        }
        JSONArray resultOfficial;
        if (result.has("officialDynamic")) {
            resultOfficial = result.getJSONArray("officialDynamic");
        } else {
            resultOfficial = null;
        }
        // Paging state is taken from this response: its "expand" value goes into isLastRow, or an
        // empty string when absent, which refDynamicData then compares with "1".
        isLastRow = json.has("expand") ? json.getString("expand") : "";
        if (resultOfficial != null && resultOfficial.length() > 0) {
            for (int i = 0; i < resultOfficial.length(); i++) {
                JSONObject obj = resultOfficial.getJSONObject(i);
                DynamicDB dyc = new DynamicDB();

                dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId")
                        : "");
                dyc.setDycSupperNum(obj.has("greatNumber") ? obj
                        .getString("greatNumber") : "");
                dyc.setDycCommentNum(obj.has("commentsNumber") ? obj
                        .getString("commentsNumber") : "");
                dyc.setDeleteState(obj.has("state") ? obj.getString("state")
                        : "");
                dyc.setGreateState(obj.has("greateState") ? obj
                        .getString("greateState") : "");
                dyc.setCollectState(obj.has("collectState") ? obj
                        .getString("collectState") : "");
                list.add(dyc);
            }
        }
        JSONArray resultPersonal;
        if (result.has("personalDynamic")) {
            resultPersonal = result.getJSONArray("personalDynamic");
        } else {
            resultPersonal = null;
        }
        if (resultPersonal != null && resultPersonal.length() > 0) {
            for (int i = 0; i < resultPersonal.length(); i++) {
                JSONObject obj = resultPersonal.getJSONObject(i);
                DynamicDB dyc = new DynamicDB();

                dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId")
                        : "");
                dyc.setDycSupperNum(obj.has("greatNumber") ? obj
                        .getString("greatNumber") : "");
                dyc.setDycCommentNum(obj.has("commentsNumber") ? obj
                        .getString("commentsNumber") : "");
                dyc.setDeleteState(obj.has("state") ? obj.getString("state")
                        : "");
                dyc.setGreateState(obj.has("greateState") ? obj
                        .getString("greateState") : "");
                dyc.setCollectState(obj.has("collectState") ? obj
                        .getString("collectState") : "");
                list.add(dyc);
            }
        }
        JSONArray resultActivity;
        if (result.has("activityList")) {
            resultActivity = result.getJSONArray("activityList");
        } else {
            resultActivity = null;
        }
        if (resultActivity != null && resultActivity.length() > 0) {
            for (int i = 0; i < resultActivity.length(); i++) {
                JSONObject obj = resultActivity.getJSONObject(i);
                DynamicDB dyc = new DynamicDB();

                dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId")
                        : "");
                dyc.setDycSupperNum(obj.has("greatNumber") ? obj
                        .getString("greatNumber") : "");
                dyc.setDycCommentNum(obj.has("commentsNumber") ? obj
                        .getString("commentsNumber") : "");
                dyc.setDeleteState(obj.has("state") ? obj.getString("state")
                        : "");
                dyc.setGreateState(obj.has("greateState") ? obj
                        .getString("greateState") : "");
                dyc.setCollectState(obj.has("collectState") ? obj
                        .getString("collectState") : "");
                list.add(dyc);
            }
        }
        LinkedList<DynamicDB> list2 = new LinkedList<DynamicDB>();

        // 更新原有动态内容
        for (int i = 0; i < listData.size(); i++) {
            // Each row is matched by a linear search over the parsed records, and the first record
            // with the same id wins.
            DynamicDB dd = listData.get(i);
            for (int j = 0; j < list.size(); j++) {
                DynamicDB temp = list.get(j);
                if (dd.getId().equals(temp.getId())) {
                    dd.setDycCommentNum(temp.getDycCommentNum());
                    dd.setDycSupperNum(temp.getDycSupperNum());
                    dd.setDeleteState(temp.getDeleteState());
                    dd.setGreateState(temp.getGreateState());
                    dd.setCollectState(temp.getCollectState());
                    break;
                }
            }
            // A row stays unless its delete state is exactly "Y", so rows the server did not
            // mention are kept.
            if (!"Y".equals(dd.getDeleteState())) {
                list2.add(dd);
            }
        }
        return list2;
    }

    /*
     * 为图文动态（查询动态点赞和评论数量） 筛选私人动态ids
     */
    private String getDycPersonalIds(LinkedList<DynamicDB> list) {
        // Joins the ids of rows whose payType is not "1" (empty and "2" included) with commas:
        // each id gets a leading comma and the first one is then cut, e.g. a and b give ",a,b" and
        // then "a,b". Returns an empty string for null or empty input.
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (!"1".equals(list.get(i).getDycPayType())) {
                    str += "," + list.get(i).getId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
            return str;
        }
        return str;
    }

    /*
     * 为图文动态（查询动态点赞和评论数量）筛选官方动态ids
     */
    private String getDycOfficialIds(LinkedList<DynamicDB> list) {
        // Same joining as getDycPersonalIds, but only for rows whose payType is exactly "1".
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("1".equals(list.get(i).getDycPayType())) {
                    str += "," + list.get(i).getId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
            return str;
        }
        return str;
    }

    /*
     * 为图文动态（查询动态点赞和评论数量）筛选活动动态ids
     */
    private String getDycActivityIds(LinkedList<DynamicDB> list) {
        // Same joining again, for rows whose payType is exactly "2".
        String str = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if ("2".equals(list.get(i).getDycPayType())) {
                    str += "," + list.get(i).getId();
                }
            }
            if (str.length() > 0) {
                str = str.substring(1);
            }
            return str;
        }
        return str;
    }

    /**
     * Turns each JSON post into a DynamicDB with a nested UserDB, storing an empty string for
     * every absent key so the string checks in the adapter see "" rather than null; a null or
     * empty array yields an empty list.
     */
    @Override
    protected LinkedList<DynamicDB> getArrayData(JSONArray result)
            throws JSONException {

        LinkedList<DynamicDB> list = new LinkedList<DynamicDB>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                DynamicDB dyc = new DynamicDB();
                UserDB user = new UserDB();
                user.setUserId(obj.has("userId") ? obj.getString("userId")
                        : "");
                user.setUserName(obj.has("nickName") ? obj.getString("nickName")
                        .trim() : "");
                user.setUserAge(obj.has("birthday") ? obj.getString("birthday") : "");
                user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
                user.setUserPhotoId(obj.has("headIcon") ? obj
                        .getString("headIcon") : "");
                user.setUserLevel(obj.has("lev") ? obj.getString("lev")
                        : "");
                user.setUserMedal(obj.has("medal") ? obj.getString("medal")
                        : "");

                dyc.setUserInfo(user);

                dyc.setId(obj.has("id") ? obj.getString("id") : "");
                dyc.setDycType(obj.has("dynamicType") ? obj.getString("dynamicType")
                        : "");
                dyc.setDycLocation(obj.has("releasePlace") ? obj
                        .getString("releasePlace") : "");
                dyc.setDycMessage(obj.has("content") ? obj
                        .getString("content") : "");
                dyc.setDycSupperNum(obj.has("greatNumber") ? obj
                        .getString("greatNumber") : "");
                dyc.setDycTime(obj.has("createTime") ? obj
                        .getString("createTime") : "");
                dyc.setDycCommentNum(obj.has("commentsNumber") ? obj
                        .getString("commentsNumber") : "");

                // 为了在动态页面能正确的（从本地读入图片），当为发表动态时(dycSendState 1 正在发布, 2发布失败 ，3发表成功)
                // dycSendState 为3时，在有网络的情况下才是正确的
                dyc.setDycImageStr(obj.has("imageCollection") ? obj
                        .getString("imageCollection") : "");

                dyc.setDycJoinNum(obj.has("joinNumber") ? obj
                        .getString("joinNumber") : "");
                dyc.setDycDescription(obj.has("description") ? obj
                        .getString("description") : "");
                dyc.setDycBeginTime(obj.has("beginTime") ? obj
                        .getString("beginTime") : "");
                dyc.setDycInviterSex(obj.has("inviterSex") ? obj
                        .getString("inviterSex") : ""); // 约圈，发起人性别
                dyc.setDycPayType(obj.has("payType") ? obj
                        .getString("payType") : "");
                dyc.setDycDestination(obj.has("destination") ? obj
                        .getString("destination") : "");
                dyc.setGreateState(obj.has("greateState") ? obj
                        .getString("greateState") : "");

                dyc.setDycImageTags(obj.has("tagCollection") ? obj
                        .getString("tagCollection") : "");

                // Unlike the other fields, bowsePower is read without a has check, so
                // JSONObject.getString throws when the key is absent and the whole array fails to
                // parse.
                dyc.bowsePower = obj.getString("bowsePower");

                list.add(dyc);
            }
        }

        return list;
    }

    /**
     * Requires a "result" array and returns its parsed rows. When the array is non-empty and the
     * load replaces (isUp false) or the list is still empty, the raw array is also cached for this
     * user under the column of the current feed type.
     */
    @Override
    protected LinkedList<DynamicDB> handleData(JSONObject json, boolean isUp)
            throws JSONException {
        JSONArray result = json.getJSONArray("result");
        if (result.length() > 0) {
            // Appended pages are not cached, so the cache always holds a first page; tag feeds
            // match no column and store nothing.
            if (!isUp || data.size() <= 0) {
                List<CacheDB> cacheList = DataSupport.where("userId = ?",
                        userId).limit(1).find(CacheDB.class);
                if (cacheList != null && cacheList.size() > 0) {
                    CacheDB cache = cacheList.get(0);
                    if (curImageTextType == Fragment1.ImageTextType.imageTextFriend) {
                        cache.setFriendDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.junNan) {
                        cache.setJnDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.meinv) {
                        cache.setMvDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.imageTextNew) {
                        cache.setNewDynamicJson(result.toString());
                    }
                    // Updates every CacheDB row with this userId; a new row is saved only when
                    // none exists.
                    cache.updateAll("userId = ?", userId);
                } else {
                    CacheDB cache = new CacheDB();
                    cache.setUserId(userId);
                    if (curImageTextType == Fragment1.ImageTextType.imageTextFriend) {
                        cache.setFriendDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.junNan) {
                        cache.setJnDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.meinv) {
                        cache.setMvDynamicJson(result.toString());
                    } else if (curImageTextType == Fragment1.ImageTextType.imageTextNew) {
                        cache.setNewDynamicJson(result.toString());
                    }
                    cache.save();
                }
            }
        }

        return getArrayData(result);
    }

    /**
     * Unregisters the receiver that initReceiver registered on the host activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sendDycReceiver != null) {
            getActivity().unregisterReceiver(sendDycReceiver);
        }
    }

    /**
     * Created on the thread that constructs the fragment, so LOAD and REFRESH messages from
     * loadMore and from the refresh thread run the loads there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD:
                    upLoadMoreDynamic();
                    break;
                case REFRESH:
                    downLoadMoreDynamic();
                    // The spinner is stopped right after the replacing request starts, not when
                    // its response arrives.
                    mSwipeLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Message codes for handler; LOAD appends a page and REFRESH replaces the list.
     */
    private final int LOAD = 0;
    private final int REFRESH = 1;


    @Override
    public void loadMore() {
        // Load-more goes through handler, so the page request starts from a later message rather
        // than inside the list's callback.
        handler.sendEmptyMessage(LOAD);
    }

    @Override
    public void onRefresh() {
        // Waits one second on a new thread, then posts REFRESH so downLoadMoreDynamic runs on the
        // handler's thread instead of this one.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(REFRESH);
            }
        }.start();
    }

    /**
     * Applies broadcast changes to data in place and refreshes the adapter; each action is checked
     * in turn against the same intent.
     */
    class SendDycReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("SENDING_DYNAMIC_ACTION".equals(intent.getAction())) { //在朋友圈发布新消息
                    String sex = UserConfig.getInstance(getActivity()).getSex();
                    // A new post is ignored by feeds it cannot belong to: the male feed when the
                    // user's sex is "F", the female feed when it is "M", and every tag feed.
                    if ((curImageTextType == Fragment1.ImageTextType.junNan && "F".equals(sex))
                            || (curImageTextType == Fragment1.ImageTextType.meinv && "M".equals(sex) ||
                            (curImageTextType == Fragment1.ImageTextType.label))) {
                        return;
                    }
                    // This local userId comes from the intent and hides the field of the same name
                    // within this block.
                    String userId = intent.getStringExtra("userId");
                    String content = intent.getStringExtra("content");
                    String releasePlace = intent.getStringExtra("releasePlace");
                    String destination = intent.getStringExtra("destination");
                    String bowsePower = intent.getStringExtra("bowsePower");
                    String dynamicType = intent.getStringExtra("dynamicType");
                    String time = intent.getStringExtra("time");

                    String imgStr = "";
                    String tagStr = "";
                    // Gathers up to six file extras, file1 to file6, into a comma-joined string
                    // and their tag extras into a semicolon-joined one, then cuts the trailing
                    // separator, e.g. files a and b give "a,b".
                    for (int i = 1; i <= 6; i++) {
                        if (intent.hasExtra("file" + i)) {
                            imgStr += intent.getStringExtra("file" + i) + ",";

                            tagStr += intent.getStringExtra("tag" + i) + ";";
                        }
                    }

                    if (imgStr.trim().length() > 0) {
                        imgStr = imgStr.substring(0, imgStr.length() - 1);

                    }
                    if (tagStr.trim().length() > 0) {
                        tagStr = tagStr.substring(0, tagStr.length() - 1);
                    }

                    UserDB user = new UserDB();
                    user.setUserId(userId);
                    user.setUserName(UserConfig.getInstance(getActivity()).getNickName());
                    user.setUserAge(UserConfig.getInstance(getActivity()).getAge());
                    user.setUserSex(sex);
                    user.setUserPhotoId(UserConfig.getInstance(getActivity()).getUserPhotoUrl());
                    user.setUserLevel(UserConfig.getInstance(getActivity()).getLev());

                    user.setUserMedal("");

                    // The placeholder gets id "0", zero counts, greateState "1" and send state 1,
                    // which makes the adapter show the upload label and load images from local
                    // files.
                    mDyc.setUserInfo(user);
                    mDyc.setId("0");
                    mDyc.setDycType(dynamicType);
                    mDyc.setDycLocation(releasePlace);
                    mDyc.setDycMessage(content);
                    mDyc.setDycSupperNum("0");
                    mDyc.setDycTime(time);
                    mDyc.setDycCommentNum("0");
                    mDyc.setDycImageStr(imgStr);
                    mDyc.setDycDestination(destination);
                    mDyc.setGreateState("1");
                    mDyc.setDycImageTags(tagStr);
                    mDyc.dycSendState = 1;
                    mDyc.bowsePower = bowsePower;

                    // Inserted at the top; the loop then drops other rows with id "0" left from
                    // earlier uploads, starting after index 0 so the new placeholder stays.
                    data.add(0, mDyc);
                    for (int i = 1; i < data.size(); i++) {
                        if ("0".equals(data.get(i).getId())) {
                            data.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // On success the placeholder moves to the top with state 3 and the server id from
                // "dycId", then mDyc becomes a fresh object so a later upload does not change this
                // row.
                if ("SENDSUCCESS_DYNAMIC_ACTION".equals(intent
                        .getAction())) {//发布成功
                    String sex = UserConfig.getInstance(getActivity()).getSex();
                    if ((curImageTextType == Fragment1.ImageTextType.junNan && "F".equals(sex))
                            || (curImageTextType == Fragment1.ImageTextType.meinv && "M".equals(sex))) {
                        return;
                    }
                    String dycId = intent.getStringExtra("dycId");

                    data.remove(mDyc);
                    mDyc.dycSendState = 3;
                    mDyc.setId(dycId);
                    data.add(0, mDyc);

                    adapter.notifyDataSetChanged();

                    mDyc = new DynamicDB();
                }
                // On failure the placeholder moves to the top with state 2, which shows the retry
                // label; mDyc is kept so the retry click can resend it.
                if ("SENDFAILE_DYNAMIC_ACTION".equals(intent.getAction())) {  //发布失败
                    String sex = UserConfig.getInstance(getActivity()).getSex();
                    if ((curImageTextType == Fragment1.ImageTextType.junNan && "F".equals(sex))
                            || (curImageTextType == Fragment1.ImageTextType.meinv && "M".equals(sex))) {
                        return;
                    }
                    data.remove(mDyc);
                    mDyc.dycSendState = 2;
                    data.add(0, mDyc);

                    adapter.notifyDataSetChanged();
                }

                // Removes each row whose id equals the broadcast id and refreshes the list after
                // each removal.
                if ("DYNAMIC_DELETE".equals(intent.getAction())) { //删除动态
                    String dycId = intent.getStringExtra("dynamicId");
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId().equals(dycId)) {
                            data.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                // Matching rows are gathered first and removed afterwards, because removing from
                // data inside the for-each loop would throw ConcurrentModificationException; an
                // empty friend id removes nothing.
                if ("DYNAMIC_SHIELD".equals(intent.getAction())) { //屏敝动态
                    String friendid = intent.getStringExtra("friend");
                    if (!data.isEmpty()) {
                        LinkedList<DynamicDB> tmp = new LinkedList<DynamicDB>();
                        for (DynamicDB db : data) {
                            LogUtil.i("shield dynamic ["
                                    + friendid + ":" + db.getDycMessage() + "]");
                            if (!TextUtils.isEmpty(friendid)
                                    && db.getUserInfo().getUserId().equals(friendid)) {
                                tmp.add(db);
                            }
                        }
                        for (DynamicDB t : tmp) {
                            data.remove(t);
                        }
                        tmp.clear();
                    }
                    adapter.notifyDataSetChanged();
                }

                // A network trigger runs a replacing load, which is skipped if one is already
                // running.
                if ("NETWORK_FRAGMEN_STATE".equals(intent.getAction())) { //下载最新数据
                    downLoadMoreDynamic();
                }

                // Copies like state, like count, comment count and collect state into the row with
                // the same id, then redraws only that row if it is visible.
                if (REFRESH_DYNAMIC_ACTION.equals(intent.getAction())) {
                    DynamicDB dyc = (DynamicDB) intent
                            .getSerializableExtra("dynamic");
                    for (int i = 0; i < data.size(); i++) {
                        if (dyc.getId().equals(data.get(i).getId())) {
                            DynamicDB tempDyc = data.get(i);
                            tempDyc.setGreateState(dyc.getGreateState());
                            tempDyc.setDycSupperNum(dyc.getDycSupperNum());
                            tempDyc.setDycCommentNum(dyc.getDycCommentNum());
                            tempDyc.setCollectState(dyc.getCollectState());
                            data.set(i, tempDyc);
                            updateSingleRow(messageList, dyc.getId(), adapter);
                            break;
                        }
                    }
                }
            }
        }
    }

    // 刷新单行
    public void updateSingleRow(ListView listView, String id,
                                BaseAdapter adapter) {

        // Re-binds only the row with the given id if it is on screen: it scans the visible
        // positions, maps a position to its child index by subtracting the first visible position,
        // and passes that child to getView for reuse. E.g. first visible 5 and the row at 7
        // rebinds child 2; rows off screen pick up the change when next bound.
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            for (int j = listView.getLastVisiblePosition(), i = start; i <= j; i++)

                if (id.equals(((DynamicDB) listView.getItemAtPosition(i))
                        .getId())) {
                    View view = listView.getChildAt(i - start);
                    adapter.getView(i, view, listView);
                    break;
                }
        }
    }

    /**
     * Lays out the images in one of six arrangements chosen by count, using three nested row
     * layouts, six image views and four divider lines from the row layout, and places the
     * visibility badge near the grid's bottom-right corner.
     */
    private void initSixImageView(ViewHolder helper, DynamicDB item, LinkedList<String> dataGrid) {
        LinkedList<String> imageUrlList = new LinkedList<>();
        for (int i = 0; i < dataGrid.size(); i++) {
            String imageUrl = "http://res.server.example:5007/tt/img/narrow_" + dataGrid.get(i);
            // Server images use the narrow path by default; with one or two images every image
            // uses the full path, and with three to six only the first, which gets the largest
            // cell. Upload states 1 to 3 use the local file path instead.
            if (item.dycSendState != 1 && item.dycSendState != 2 && item.dycSendState != 3) {
                switch (dataGrid.size()) {
                    case 1:
                        imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    case 2:
                        imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    case 3:
                        if (i == 0)
                            imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    case 4:
                        if (i == 0)
                            imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    case 5:
                        if (i == 0)
                            imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    case 6:
                        if (i == 0)
                            imageUrl = "http://res.server.example:5007/tt/img/" + dataGrid.get(i);
                        break;
                    default:
                        break;
                }
            } else {
                imageUrl = "file://" + dataGrid.get(i);
            }
            imageUrlList.add(imageUrl);
        }
        //最外层的布局
        LinearLayout dyc_main_image_layout = (LinearLayout) helper.getView(R.id.dyc_main_image_layout);
        LinearLayout dyc_main_image_layout1 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout1);
        LinearLayout dyc_main_image_layout2 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout2);
        LinearLayout dyc_main_image_layout3 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout3);

        //具体的ImageView
        ImageView dyc_main_image1 = (ImageView) helper.getView(R.id.dyc_main_image1);
        ImageView dyc_main_image2 = (ImageView) helper.getView(R.id.dyc_main_image2);
        ImageView dyc_main_image3 = (ImageView) helper.getView(R.id.dyc_main_image3);
        ImageView dyc_main_image4 = (ImageView) helper.getView(R.id.dyc_main_image4);
        ImageView dyc_main_image5 = (ImageView) helper.getView(R.id.dyc_main_image5);
        ImageView dyc_main_image6 = (ImageView) helper.getView(R.id.dyc_main_image6);

        //横向和竖向分割线
        View dyc_main_viewline1 = helper.getView(R.id.dyc_main_viewline1);
        View dyc_main_viewline2 = helper.getView(R.id.dyc_main_viewline2);
        View dyc_main_viewline3 = helper.getView(R.id.dyc_main_viewline3);
        View dyc_main_viewline4 = helper.getView(R.id.dyc_main_viewline4);

        dyc_main_image_layout.setVisibility(View.VISIBLE);


        ImageView id_img_dyc_bowsepower = (ImageView) helper.getView(R.id.id_img_dyc_bowsepower);
        id_img_dyc_bowsepower.setVisibility(View.VISIBLE);
        // bowsePower "2" shows the friends badge and "3" the personal badge; any other value hides
        // it.
        if ("2".equals(item.bowsePower)) {
            id_img_dyc_bowsepower.setImageResource(R.drawable.icon_friends_white);
        } else if ("3".equals(item.bowsePower)) {
            id_img_dyc_bowsepower.setImageResource(R.drawable.icon_personal_white);
        } else {
            id_img_dyc_bowsepower.setVisibility(View.GONE);
        }

        // The grid is the screen width minus 16 dp, with a 9/16 height; e.g. 1080 px with 16 dp =
        // 48 px gives 1032 by 580. The numbers below assume 3 px per dp.
        if (itemWidth == 0) {
            itemWidth = Utils.getInstance().getScreenWidth(getActivity()) - Utils.getInstance().dp2px(16, getActivity());
            itemHeight = (itemWidth * 9) / 16;
        }

        if (itemLinearLParams1 == null)
            itemLinearLParams1 = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        if (itemLinearLParams2 == null)
            itemLinearLParams2 = new LinearLayout.LayoutParams((itemWidth / 2 - Utils.getInstance().dp2px(2, getActivity())), itemHeight);

        // The large left cell of the three- and four-image layouts takes 618/1000 of the width and
        // the full height less 2 dp, e.g. 1032*618/1000 = 637 by 574.
        if (itemLinearLParams3 == null)
            itemLinearLParams3 = new LinearLayout.LayoutParams((itemWidth * 618 / 1000), (itemHeight - Utils.getInstance().dp2px(2, getActivity())));

        // The right cells of the three-image layout take the remaining width less 2 dp and half
        // the height less 3 dp, e.g. 1032-637-6 = 389 by 290-9 = 281.
        if (itemLinearLParams4 == null)
            itemLinearLParams4 = new LinearLayout.LayoutParams((itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2, getActivity())), (itemHeight / 2 - Utils.getInstance().dp2px(3, getActivity())));

        // The right cells of the four-image layout have the same width with a third of the height
        // less 3 dp, e.g. 389 by 193-9 = 184.
        if (itemLinearLParams5 == null)
            itemLinearLParams5 = new LinearLayout.LayoutParams((itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2, getActivity())), (itemHeight / 3 - Utils.getInstance().dp2px(3, getActivity())));

        // Top-left cell of the five- and six-image layouts: 618/1000 of both width and height,
        // e.g. 637 by 580*618/1000 = 358.
        if (itemLinearLParams6 == null)
            itemLinearLParams6 = new LinearLayout.LayoutParams((itemWidth * 618 / 1000), (itemHeight * 618 / 1000));

        // Top-right cell beside it: the remaining width less 2 dp at the same height, e.g. 389 by
        // 358.
        if (itemLinearLParams7 == null)
            itemLinearLParams7 = new LinearLayout.LayoutParams((itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2, getActivity())), (itemHeight * 618 / 1000));

        // Bottom cells of the five-image layout: a third of the width less 2 dp, with the height
        // left under the top row less 2 dp, e.g. 344-6 = 338 by 580-358-6 = 216.
        if (itemLinearLParams8 == null)
            itemLinearLParams8 = new LinearLayout.LayoutParams((itemWidth / 3 - Utils.getInstance().dp2px(2, getActivity())), (itemHeight - itemHeight * 618 / 1000 - Utils.getInstance().dp2px(2, getActivity())));

        // Bottom cells of the six-image layout: a quarter of the width less 2 dp at the same
        // height, e.g. 258-6 = 252 by 216.
        if (itemLinearLParams9 == null)
            itemLinearLParams9 = new LinearLayout.LayoutParams((itemWidth / 4 - Utils.getInstance().dp2px(2, getActivity())), (itemHeight - itemHeight * 618 / 1000 - Utils.getInstance().dp2px(2, getActivity())));

        // Every branch sets the visibility of all three rows and all six images, since a recycled
        // view may still show the arrangement of another count; each load is skipped when the
        // view's tag already holds the same URL.
        switch (imageUrlList.size()) {
            //一张图片的情况下
            case 1:
                // One image fills the first row with the full grid size.
                dyc_main_image_layout1.setVisibility(View.VISIBLE);
                dyc_main_image_layout2.setVisibility(View.GONE);
                dyc_main_image_layout3.setVisibility(View.GONE);
                dyc_main_image1.setVisibility(View.VISIBLE);
                dyc_main_image2.setVisibility(View.GONE);
                dyc_main_image3.setVisibility(View.GONE);
                dyc_main_image4.setVisibility(View.GONE);
                dyc_main_image5.setVisibility(View.GONE);
                dyc_main_image6.setVisibility(View.GONE);

                dyc_main_image1.setLayoutParams(itemLinearLParams1);

                if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
                    dyc_main_image1.setTag(imageUrlList.get(0));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                // The badge sits 20 dp in from the right and bottom of the single cell, e.g.
                // margins 1032-60 = 972 and 580-60 = 520.
                relativeLParams.setMargins((itemLinearLParams1.width - Utils.getInstance().dp2px(20, getActivity())), (itemLinearLParams1.height - Utils.getInstance().dp2px(20, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;

            //2张图片的情况下
            case 2:
                // Two images sit side by side in the first row, each half the width less 2 dp,
                // e.g. 510 by 580.
                dyc_main_image_layout1.setVisibility(View.VISIBLE);
                dyc_main_image_layout2.setVisibility(View.GONE);
                dyc_main_image_layout3.setVisibility(View.GONE);
                dyc_main_image1.setVisibility(View.VISIBLE);
                dyc_main_image2.setVisibility(View.VISIBLE);
                dyc_main_image3.setVisibility(View.GONE);
                dyc_main_image4.setVisibility(View.GONE);
                dyc_main_image5.setVisibility(View.GONE);
                dyc_main_image6.setVisibility(View.GONE);

                dyc_main_image1.setLayoutParams(itemLinearLParams2);
                dyc_main_image2.setLayoutParams(itemLinearLParams2);

                if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
                    dyc_main_image1.setTag(imageUrlList.get(0));
                }
                if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
                    dyc_main_image2.setTag(imageUrlList.get(1));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                // The badge's left margin is twice the cell width less 16 dp, e.g. 1020-48 = 972.
                relativeLParams.setMargins((itemLinearLParams2.width * 2 - Utils.getInstance().dp2px(16, getActivity())), (itemLinearLParams2.height - Utils.getInstance().dp2px(20, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;

            //3张图片的情况下
            case 3:
                // Three images: a large left cell in the second row and two cells stacked in the
                // third row, which is turned vertical, with only the second divider shown.
                dyc_main_image_layout1.setVisibility(View.GONE);
                dyc_main_image_layout2.setVisibility(View.VISIBLE);
                dyc_main_image_layout3.setVisibility(View.VISIBLE);
                dyc_main_image1.setVisibility(View.GONE);
                dyc_main_image2.setVisibility(View.GONE);
                dyc_main_image3.setVisibility(View.VISIBLE);
                dyc_main_image4.setVisibility(View.VISIBLE);
                dyc_main_image5.setVisibility(View.VISIBLE);
                dyc_main_image6.setVisibility(View.GONE);

                dyc_main_image3.setLayoutParams(itemLinearLParams3);
                dyc_main_image4.setLayoutParams(itemLinearLParams4);
                dyc_main_image5.setLayoutParams(itemLinearLParams4);

                dyc_main_image_layout3.setOrientation(LinearLayout.VERTICAL);
                dyc_main_viewline1.setVisibility(View.GONE);
                dyc_main_viewline2.setVisibility(View.VISIBLE);
                dyc_main_viewline3.setVisibility(View.GONE);
                dyc_main_viewline4.setVisibility(View.GONE);

                if (!imageUrlList.get(0).equals(dyc_main_image3.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image3, options);
                    dyc_main_image3.setTag(imageUrlList.get(0));
                }
                if (!imageUrlList.get(1).equals(dyc_main_image4.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image4, options);
                    dyc_main_image4.setTag(imageUrlList.get(1));
                }
                if (!imageUrlList.get(2).equals(dyc_main_image5.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image5, options);
                    dyc_main_image5.setTag(imageUrlList.get(2));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                // The badge's left margin is the large cell plus a right cell less 16 dp, e.g.
                // 637+389-48 = 978, and its top is the large cell's height less 20 dp.
                relativeLParams.setMargins((itemLinearLParams3.width + itemLinearLParams4.width - Utils.getInstance().dp2px(16, getActivity())), (itemLinearLParams3.height - Utils.getInstance().dp2px(20, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;

            //4张图片的情况下
            case 4:
                // Four images use the same split as three, but with three stacked right cells and
                // the fourth divider shown as well.
                dyc_main_image_layout1.setVisibility(View.GONE);
                dyc_main_image_layout2.setVisibility(View.VISIBLE);
                dyc_main_image_layout3.setVisibility(View.VISIBLE);
                dyc_main_image1.setVisibility(View.GONE);
                dyc_main_image2.setVisibility(View.GONE);
                dyc_main_image3.setVisibility(View.VISIBLE);
                dyc_main_image4.setVisibility(View.VISIBLE);
                dyc_main_image5.setVisibility(View.VISIBLE);
                dyc_main_image6.setVisibility(View.VISIBLE);

                dyc_main_image3.setLayoutParams(itemLinearLParams3);
                dyc_main_image4.setLayoutParams(itemLinearLParams5);
                dyc_main_image5.setLayoutParams(itemLinearLParams5);
                dyc_main_image6.setLayoutParams(itemLinearLParams5);

                dyc_main_image_layout3.setOrientation(LinearLayout.VERTICAL);
                dyc_main_viewline1.setVisibility(View.GONE);
                dyc_main_viewline2.setVisibility(View.VISIBLE);
                dyc_main_viewline3.setVisibility(View.GONE);
                dyc_main_viewline4.setVisibility(View.VISIBLE);

                if (!imageUrlList.get(0).equals(dyc_main_image3.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image3, options);
                    dyc_main_image3.setTag(imageUrlList.get(0));
                }
                if (!imageUrlList.get(1).equals(dyc_main_image4.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image4, options);
                    dyc_main_image4.setTag(imageUrlList.get(1));
                }
                if (!imageUrlList.get(2).equals(dyc_main_image5.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image5, options);
                    dyc_main_image5.setTag(imageUrlList.get(2));
                }
                if (!imageUrlList.get(3).equals(dyc_main_image6.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image6, options);
                    dyc_main_image6.setTag(imageUrlList.get(3));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                relativeLParams.setMargins((itemLinearLParams3.width + itemLinearLParams4.width - Utils.getInstance().dp2px(16, getActivity())), (itemLinearLParams3.height - Utils.getInstance().dp2px(20, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;

            //5张图片的情况下
            case 5:
                // Five images: a large cell and a narrower cell in the top row, three equal cells
                // along the bottom, with the third row turned horizontal and the first and third
                // dividers shown.
                dyc_main_image_layout1.setVisibility(View.VISIBLE);
                dyc_main_image_layout2.setVisibility(View.VISIBLE);
                dyc_main_image_layout3.setVisibility(View.VISIBLE);
                dyc_main_image1.setVisibility(View.VISIBLE);
                dyc_main_image2.setVisibility(View.VISIBLE);
                dyc_main_image3.setVisibility(View.VISIBLE);
                dyc_main_image4.setVisibility(View.VISIBLE);
                dyc_main_image5.setVisibility(View.VISIBLE);
                dyc_main_image6.setVisibility(View.GONE);

                dyc_main_image1.setLayoutParams(itemLinearLParams6);
                dyc_main_image2.setLayoutParams(itemLinearLParams7);
                dyc_main_image3.setLayoutParams(itemLinearLParams8);
                dyc_main_image4.setLayoutParams(itemLinearLParams8);
                dyc_main_image5.setLayoutParams(itemLinearLParams8);

                dyc_main_image_layout3.setOrientation(LinearLayout.HORIZONTAL);
                dyc_main_viewline1.setVisibility(View.VISIBLE);
                dyc_main_viewline2.setVisibility(View.GONE);
                dyc_main_viewline3.setVisibility(View.VISIBLE);
                dyc_main_viewline4.setVisibility(View.GONE);

                if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
                    dyc_main_image1.setTag(imageUrlList.get(0));
                }
                if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
                    dyc_main_image2.setTag(imageUrlList.get(1));
                }
                if (!imageUrlList.get(2).equals(dyc_main_image3.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image3, options);
                    dyc_main_image3.setTag(imageUrlList.get(2));
                }
                if (!imageUrlList.get(3).equals(dyc_main_image4.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image4, options);
                    dyc_main_image4.setTag(imageUrlList.get(3));
                }
                if (!imageUrlList.get(4).equals(dyc_main_image5.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(4), dyc_main_image5, options);
                    dyc_main_image5.setTag(imageUrlList.get(4));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                // The badge's top margin is the two row heights less 16 dp, e.g. 358+216-48 = 526,
                // and its left margin is the top row's width less 16 dp, e.g. 978.
                relativeLParams.setMargins((itemLinearLParams6.width + itemLinearLParams7.width - Utils.getInstance().dp2px(16, getActivity())), (itemLinearLParams6.height + itemLinearLParams8.height - Utils.getInstance().dp2px(16, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;

            //6张图片的情况下
            case 6:
                // Six images use the same top row as five, with four quarter-width cells along the
                // bottom.
                dyc_main_image_layout1.setVisibility(View.VISIBLE);
                dyc_main_image_layout2.setVisibility(View.VISIBLE);
                dyc_main_image_layout3.setVisibility(View.VISIBLE);
                dyc_main_image1.setVisibility(View.VISIBLE);
                dyc_main_image2.setVisibility(View.VISIBLE);
                dyc_main_image3.setVisibility(View.VISIBLE);
                dyc_main_image4.setVisibility(View.VISIBLE);
                dyc_main_image5.setVisibility(View.VISIBLE);
                dyc_main_image6.setVisibility(View.VISIBLE);

                dyc_main_image1.setLayoutParams(itemLinearLParams6);
                dyc_main_image2.setLayoutParams(itemLinearLParams7);
                dyc_main_image3.setLayoutParams(itemLinearLParams9);
                dyc_main_image4.setLayoutParams(itemLinearLParams9);
                dyc_main_image5.setLayoutParams(itemLinearLParams9);
                dyc_main_image6.setLayoutParams(itemLinearLParams9);

                dyc_main_image_layout3.setOrientation(LinearLayout.HORIZONTAL);
                dyc_main_viewline1.setVisibility(View.VISIBLE);
                dyc_main_viewline2.setVisibility(View.GONE);
                dyc_main_viewline3.setVisibility(View.VISIBLE);
                dyc_main_viewline4.setVisibility(View.GONE);

                if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
                    dyc_main_image1.setTag(imageUrlList.get(0));
                }
                if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
                    dyc_main_image2.setTag(imageUrlList.get(1));
                }
                if (!imageUrlList.get(2).equals(dyc_main_image3.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image3, options);
                    dyc_main_image3.setTag(imageUrlList.get(2));
                }
                if (!imageUrlList.get(3).equals(dyc_main_image4.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image4, options);
                    dyc_main_image4.setTag(imageUrlList.get(3));
                }
                if (!imageUrlList.get(4).equals(dyc_main_image5.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(4), dyc_main_image5, options);
                    dyc_main_image5.setTag(imageUrlList.get(4));
                }
                if (!imageUrlList.get(5).equals(dyc_main_image6.getTag())) {
                    ImageLoader.getInstance().displayImage(imageUrlList.get(5), dyc_main_image6, options);
                    dyc_main_image6.setTag(imageUrlList.get(5));
                }

                relativeLParams = (RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams();
                relativeLParams.setMargins((itemLinearLParams6.width + itemLinearLParams7.width - Utils.getInstance().dp2px(16, getActivity())), (itemLinearLParams6.height + itemLinearLParams8.height - Utils.getInstance().dp2px(16, getActivity())), 0, 0);
                id_img_dyc_bowsepower.setLayoutParams(relativeLParams);

                break;
        }
    }

}

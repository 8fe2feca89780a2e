/*
 * Shows one interest topic's page: a zoomable cover header with the topic's description, follow
 * button and recent participants, followed by a list of hot posts and then paged newest posts.
 * onRefresh fires four independent POST requests (hot posts, topic info, participants, follow
 * state). Their callbacks write into shared fields such as data, userHead, state and expand. Hot
 * results clear the list and start the first page of newest posts. Later pages are fetched when
 * scrolling reaches the footer, using the last item's deleteToken as cursor. A broadcast receiver
 * tracks background publishing of posts to this topic, and saveMaxId stores the highest seen post
 * id per user and topic while the topic is followed.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.activity.plus.diary.DiarySendActivity;
import com.lanvotia.sameway.adapter.DynamicInterestAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GrapeGridview;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.NetErrorView;
import com.lanvotia.sameway.view.PullZoomListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 兴趣话题主页
 */
public class InterestMainActivity extends BaseActivity implements
        LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        PullZoomListView.OnPullListener, PullZoomListView.PullZoomRefreshListener, NetErrorView.ReloadListener {
    /**
     * Message codes for handler. RefreshReceiver posts both with a 1000 ms delay and both end in
     * onRefresh; only the interest code also hides the publish banner and drops the stored post.
     */
    private static final int MSG_REFRESH_INTEREST = 0;
    private static final int MSG_REFRESH_DIARY = 1;
    /**
     * Assigned to the running activity in onCreate; the shown code never resets it.
     */
    public static InterestMainActivity instance = null;
    private PullZoomListView listViewEx;
    /**
     * Binds the userHead avatar URLs into the join_people grid, one item_joinuser cell per URL,
     * loaded through ImgLoader.displayAvatar.
     */
    private CommonAdapter<String> headAdapter;
    private TextView empty;
    View titleBar;
    private View base_layout;
    private ImageButton menu;
    private TextView refreshState;
    private TextView title_text;
    private TextView title_back;
    private NetErrorView netError;
    private ImageView refreshIcon;
    private ImageView cover_image;
    private GrapeGridview join_people;
    private LinearLayout join_ll;
    private TextView totleCount;
    private TextView att;
    private TextView interest_description;
    private TextView interest_words;
    private RoundImageView more;
    /**
     * Created lazily on the first menu tap and reused afterwards, so its listeners are wired only
     * once.
     */
    PopupWindow menuWindow;
    private DynamicInterestAdapter adapter;
    private RelativeLayout send_state;
    private ProgressBar send_state_bar;
    private TextView send_state_text;
    private RefreshReceiver receiver;
    private Context context;
    private ImageButton send_state_close;
    /**
     * The post currently being published or that failed, taken from the broadcast extra "dycInfo".
     * Banner taps pass it to sendAgainDialog, and it is set to null after an interest publish
     * succeeds.
     */
    private DynamicInfoDB dynamicInfoDB;
    /**
     * Created with the no-argument constructor during construction on the main thread, so delayed
     * messages are handled on the UI thread where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_INTEREST:
                    send_state.setVisibility(View.GONE);
                    // The publish finished, so the banner is hidden and the stored post is dropped
                    // before the whole page is reloaded.
                    dynamicInfoDB = null;
                    onRefresh();
                    break;
                case MSG_REFRESH_DIARY:
                    onRefresh();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Topic id from the "extid" extra, sent as tagId in every request. The follow button parses it
     * with Integer.parseInt, so it must be a numeric string.
     */
    private String extId = "";
    /**
     * Backing list shared with the adapter: hot items (flagged with setHot) first, then newest
     * pages appended in order. Cleared on each refresh by getHotData.
     */
    private List<DynamicInfoDB> data = new ArrayList<DynamicInfoDB>();
    /**
     * Participant avatar URLs shown in the header grid; getJoinUser only appends unique entries
     * and nothing here clears it, so entries from earlier refreshes are kept.
     */
    private ArrayList<String> userHead = new ArrayList<String>();
    /**
     * Follow state, 1 followed and 0 not; starts from the intent, then checkAtt, addAtt and
     * cancelAtt overwrite it. It drives the follow button's look and whether saveMaxId stores or
     * removes the saved id.
     */
    private int state = 0;
    /**
     * "0" means the server has more newest pages, "1" means none; taken from each newest-page
     * response and read by loadMore.
     */
    private String expand = "0";
    /**
     * Time of the previous title-bar tap, used to detect a double tap.
     */
    private long lastClickTime = 0;
    private View headView;
    View footView;
    ProgressBar progressBar;
    TextView loadingMsg;
    /**
     * Set by onScroll just before loadMore and cleared only in getNewData's callbacks, so repeated
     * scroll events while a page is in flight do not start more requests.
     */
    boolean isLoading = false;
    /**
     * Topic name without surrounding '#', used for the title, the InterestWords row, the send
     * screens and as the shared-preference key in saveMaxId.
     */
    private String title_interestwords;

    /**
     * Order matters: initView creates the views that initData and initEvent use, initData creates
     * the adapter that the first onRefresh fills, and the receiver registered last is unregistered
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_main);
        context = this;
        instance = this;
        initView();
        initData();
        initEvent();
        onRefresh();
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        // Two interest actions drive the publish banner's progress and success; the diary actions
        // show failure with a retry dialog or trigger a delayed refresh.
        filter.addAction("SENDSUCCESS_INTEREST_ACTION");
        filter.addAction("SENDING_INTEREST_ACTION");
        filter.addAction("SENDFAIL_DIARY_ACTION");
        filter.addAction("SENDSUCCESS_DIARY_ACTION");
        registerReceiver(receiver, filter);
    }

    /**
     * Header height in dp, converted to pixels in initView; at a density of 3 it becomes 720 px,
     * with the screen width as the header width.
     */
    int headViewSize = 240;

    private void initView() {
        listViewEx = (PullZoomListView) findViewById(R.id.listview);
        titleBar = findViewById(R.id.top_bar);
        netError = (NetErrorView) findViewById(R.id.netError);
        refreshIcon = (ImageView) findViewById(R.id.refresh_icon);
        refreshState = (TextView) findViewById(R.id.refresh_state);
        listViewEx.setOnScrollListener(this);
        listViewEx.setOnPullListener(this);
        listViewEx.setPullZoomRefreshListener(this);
        // The cover image lives in the zoom view handed to PullZoomListView; getInfo later loads
        // the topic image into cover_image.
        View zoomView = View.inflate(this, R.layout.activity_interest_main_zoom,
                null);
        listViewEx.setZoomView(zoomView);
        cover_image = (ImageView) zoomView.findViewById(R.id.cover_image);
        listViewEx.setHeaderViewSize(Utils.getInstance()
                .getScreenWidth(this), Utils.dip2px(this, headViewSize));
        initHead();
        // Footer spinner and message are shared with loadState, which switches them between
        // loading, failed and finished.
        footView = View.inflate(this, R.layout.layout_listview_foot, null);
        progressBar = (ProgressBar) footView
                .findViewById(R.id.progress);
        loadingMsg = (TextView) footView.findViewById(R.id.message);
        empty = (TextView) findViewById(R.id.empty);
        listViewEx.addFooterView(footView);
        // Starts in the next-page state so the spinner shows before the first response; data is
        // still empty, so the empty view stays hidden.
        loadState(STATE_NEXT_PAGE);
        base_layout = findViewById(R.id.base_title_bar);
        // Title bar starts transparent with white text over the cover; onPull fades in a light
        // background and dark text as the list scrolls.
        base_layout.setBackgroundColor(0);
        title_text = (TextView) base_layout.findViewById(R.id.title_text);
        title_back = (TextView) base_layout.findViewById(R.id.title_back);
        title_text.setTextColor(Color.WHITE);
        title_back.setTextColor(Color.WHITE);
        menu = (ImageButton) findViewById(R.id.menu);
        findViewById(R.id.title_divider).setVisibility(View.GONE);
    }

    /**
     * Builds the list header: participant grid, count, follow button, description, topic name and
     * the publish-status banner. It runs before initData, so state is still 0 and the button
     * always starts as "关注" (follow) until checkAtt reports the real state.
     */
    private void initHead() {
        headView = LayoutInflater.from(this).inflate(R.layout.head_interest_main,
                null);
        join_people = (GrapeGridview) headView.findViewById(R.id.join_people);
        totleCount = (TextView) headView.findViewById(R.id.totlecount);
        att = (TextView) headView.findViewById(R.id.attention);
        interest_description = (TextView) headView
                .findViewById(R.id.interest_description);
        interest_words = (TextView) headView.findViewById(R.id.interest_words);
        send_state = (RelativeLayout) headView.findViewById(R.id.send_state);
        send_state_text = (TextView) headView
                .findViewById(R.id.send_state_text);
        send_state_close = (ImageButton) headView
                .findViewById(R.id.send_state_close);
        send_state_bar = (ProgressBar) headView
                .findViewById(R.id.send_state_bar);
        more = (RoundImageView) headView.findViewById(R.id.supper_image);
        join_ll = (LinearLayout) headView.findViewById(R.id.join_ll);
        View view = headView.findViewById(R.id.view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toJoinUser();
            }
        });
        // Transparent background so the cover behind shows through; bottom gravity with
        // wrap-content height keeps the header against the lower edge of its container.
        headView.setBackgroundColor(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        headView.setLayoutParams(params);
        listViewEx.setHeaderView(headView);
        headAdapter = new CommonAdapter<String>(context, userHead,
                R.layout.item_joinuser) {

            @Override
            public void convert(ViewHolder helper, String icon, int position) {
                ImageView image = helper.getView(R.id.supper_image);
                ImgLoader.displayAvatar(image, icon);
            }
        };
        join_people.setAdapter(headAdapter);
        // The label, background and left icon are all derived from state; addAtt, cancelAtt and
        // checkAtt repeat the same three steps when state changes.
        if (state == 0) {
            att.setText("关注");
        } else {
            att.setText("已关注");
        }
        att.setBackgroundResource(state == 0 ? R.drawable.corner_interest_noattention_bg
                : R.drawable.corner_interest_attention_bg);
        att.setCompoundDrawablesWithIntrinsicBounds(state == 1 ? R.drawable.topic_icon_tick
                : R.drawable.topic_icon_plus, 0, 0, 0);
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
    }

    /**
     * Requires a non-null "title" extra, since startsWith is called on it directly; "extid" and
     * the optional int "state" (default 0) come from the same intent.
     */
    private void initData() {
        Intent intent = getIntent();
        title_interestwords = intent.getStringExtra("title");
        // Only the first character is checked, yet both ends are cut: "#旅行#" becomes "旅行".
        if (title_interestwords.startsWith("#")) {
            title_interestwords = title_interestwords.substring(1, title_interestwords.length() - 1);
        }
        extId = intent.getStringExtra("extid");
        state = intent.hasExtra("state") ? intent.getIntExtra("state", 0) : 0;
        // The 12-character limit matches the display rule below. An 11-character name shows 7
        // characters plus "...", giving "#" + 10 + "#" = 12; a 10-character name shows in full as
        // "#" + 10 + "#" = 12.
        title_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        if (title_interestwords.length() > 10) {
            title_text.setText("#" + title_interestwords.substring(0, 7) + "...#");
        } else {
            title_text.setText("#" + title_interestwords + "#");
        }
        interest_words.setText(title_interestwords);
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String current = sdf.format(d);
        // Deletes every existing row with this name before inserting a fresh one, so this path
        // keeps at most one row per topic name. It is stamped with the current user, topic id,
        // follow state and a "yyyy-MM-dd HH:mm:ss" time that sorts lexically by time.
        List<InterestWords> list = DataSupport.where("name = ?", title_interestwords).find(InterestWords.class);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).delete();
        }
        InterestWords word = new InterestWords();
        word.setFriendId(UserConfig.getInstance(context).getUserId());
        word.setExtid(extId);
        word.setName(title_interestwords);
        word.setState(state);
        word.setCreateTime(current);
        word.save();
        // The adapter holds the same list instance as data, so later in-place changes followed by
        // notifyDataSetChanged update the list view.
        adapter = new DynamicInterestAdapter(this, data);
        listViewEx.setAdapter(adapter);
    }

    /**
     * Loads the topic description and cover image. Only onSuccess is overridden here, parse errors
     * are swallowed, and resultCode is compared as an int, unlike the string comparison in most
     * other requests.
     */
    private void getInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", extId);
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/service/app/tags/queryTagsInfo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                try {
                    JSONObject obj = new JSONObject(response.result);
                    int resultCode = obj.optInt("resultCode");
                    if (10000 == resultCode) {
                        JSONObject result = obj.getJSONObject("result");
                        // With no description, the name gets a 90 dp right margin that leaves room
                        // for the follow button. The button is re-laid out against the parent's
                        // right edge and aligned to the name's bottom.
                        if (TextUtils.isEmpty(result.optString("description"))) {
                            interest_description.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, Utils.dip2px(context, 10), Utils.dip2px(context, 90), Utils.dip2px(context, 15));
                            RelativeLayout.LayoutParams lpAtt = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lpAtt.setMargins(0, Utils.dip2px(context, 10), Utils.dip2px(context, 10), 0);
                            lpAtt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            lpAtt.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.interest_words);
                            att.setLayoutParams(lpAtt);
                            interest_words.setLayoutParams(lp);
                        } else {
                            interest_description.setText(result.optString("description"));
                            interest_description.setVisibility(View.VISIBLE);
                        }
                        interest_words.setVisibility(View.VISIBLE);
                        att.setVisibility(View.VISIBLE);
                        // The cover is only replaced when the response carries a non-empty image
                        // URL; otherwise the layout's default stays.
                        if (!TextUtils.isEmpty(result.optString("image"))) {
                            ImgLoader.display(
                                    cover_image, result.optString("image"));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Opens the full participant list for this topic; five header views lead here.
     */
    private void toJoinUser() {
        Intent intent = new Intent(this, InterestJoinUserActivity.class);
        intent.putExtra("extid", extId);
        startActivity(intent);
    }

    /**
     * Wires every click handler; it must run after initView and initHead so that every view
     * referenced here already exists.
     */
    private void initEvent() {
        netError.setReloadListener(this);
        loadingMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry only fires when the footer shows the exact text loadState sets for
                // STATE_LOADING_FAILE, so the two strings must stay identical.
                if (loadingMsg.getText().toString()
                        .equals("加载失败,点击重试")) {
                    loadMore();
                    loadState(STATE_NEXT_PAGE);
                }
            }
        });
        send_state_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                send_state.setVisibility(View.GONE);
            }
        });
        send_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The banner is clickable only after a failure broadcast set it so, and the dialog
                // resends the post stored from that broadcast.
                sendAgainDialog(1, dynamicInfoDB);
            }
        });
        title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        base_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two taps within 1000 ms scroll the list to the top: taps at 0 ms and 700 ms
                // scroll, taps at 0 ms and 1200 ms do not.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    listViewEx.smoothScrollToPosition(0);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // One listener serves both the menu button and the popup's items, which receive it
                // via setOnClickListener(this), so the branch is chosen by view id.
                switch (view.getId()) {
                    case R.id.menu:
                        // view is the menu button here; the dismiss listener captures the view
                        // from the tap that created the window and rotates it back when the popup
                        // closes.
                        rotateAddImageButton(view, true);
                        int height = Utils.dip2px(context, 106);
                        int width = Utils.dip2px(context, 125);
                        if (menuWindow == null) {
                            View v = View.inflate(context, R.layout.window_menu, null);
                            // The fourth argument makes the window focusable. The non-null
                            // background set next lets touches outside it dismiss the popup.
                            menuWindow = new PopupWindow(v, width, height, true);
                            menuWindow.setBackgroundDrawable(new ColorDrawable(0));
                            menuWindow.setTouchable(true);
                            v.findViewById(R.id.menu_diary).setOnClickListener(this);
                            // The photo entry is hidden, so the popup offers only the status and
                            // diary entries.
                            v.findViewById(R.id.menu_photo).setVisibility(View.GONE);
                            v.findViewById(R.id.menu_status).setOnClickListener(this);
                            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                @Override
                                public void onDismiss() {
                                    rotateAddImageButton(view, false);
                                }
                            });
                        }
                        int[] location = new int[2];
                        menu.getLocationOnScreen(location);
                        Utils.getInstance();
                        // x = screen width − 125 dp − 6 dp right-aligns the window 6 dp from the
                        // edge; at 1080 px wide and density 3 that is 1080 − 375 − 18 = 687. y =
                        // menu top − 106 dp places it directly above the button.
                        menuWindow.showAtLocation(listViewEx, Gravity.NO_GRAVITY, Utils.getScreenWidth(context) - width - Utils.dip2px(context, 6), location[1] - height);
                        break;
                    case R.id.menu_status:
                        hidePopupWindow();
                        // Opens the status composer with this topic preset, its topic field hidden
                        // and not removable; publish progress comes back through the broadcasts
                        // registered in onCreate.
                        Intent intent1 = new Intent(context, DynamicSendActivity.class);
                        intent1.putExtra("tagId", extId);
                        intent1.putExtra("interestwords", title_interestwords);
                        intent1.putExtra("hideInterestWord", true);
                        intent1.putExtra("canDel", false);
                        startActivity(intent1);
                        break;
                    case R.id.menu_diary:
                        hidePopupWindow();
                        // The diary composer gets the same topic under different extra keys
                        // ("interestWord", "wordId") than the status composer.
                        Intent intent = new Intent(context, DiarySendActivity.class);
                        intent.putExtra("interestWord", title_interestwords);
                        intent.putExtra("hideInterestWord", true);
                        intent.putExtra("wordId", extId);
                        intent.putExtra("canDel", false);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toJoinUser();
            }
        });
        att.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chooses the request from the current state; Integer.parseInt throws if extId is
                // not numeric.
                if (state == 0) {
                    addAtt(Integer.parseInt(extId));
                } else {
                    cancelAtt(Integer.parseInt(extId));
                }
            }
        });
        join_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toJoinUser();
            }
        });
        join_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                toJoinUser();
            }
        });
    }

    /**
     * Rotates the menu button around its center over 300 ms. Opening turns it 0°→135° and
     * fillAfter keeps it there. Closing turns it 135°→0° and then clears the animation, so the
     * view is left untransformed.
     */
    private void rotateAddImageButton(final View view, final boolean direction) {
        RotateAnimation ra = new RotateAnimation(direction ? 0f : 135f,
                !direction ? 0f : 135f, RotateAnimation.RELATIVE_TO_SELF, .5f,
                RotateAnimation.RELATIVE_TO_SELF, .5f);
        ra.setFillAfter(true); // 设置保持动画最后的状态
        ra.setDuration(300); // 设置动画时间
        view.setAnimation(ra);
        view.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!direction) {
                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void hidePopupWindow() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    /**
     * Fetches recent participants and shows at most the first six avatars. With 10 returned only
     * indexes 0–5 are read, and URLs already in userHead are skipped. The count label uses the
     * top-level "totalNum", and the row is hidden when no avatar is known.
     */
    private void getJoinUser() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", extId);
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/service/app/tags/act_users/list";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.i("LY", "最进参与用户网络异常");
                Utils.getInstance().showTextToast(R.string.error_network,
                        context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                String json = response.result;
                LogUtil.i("LY", "最近参与用户json=" + response.result);
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        String totleNum = obj.optString("totalNum");
                        JSONObject result = obj.getJSONObject("result");
                        JSONArray arr = result.getJSONArray("data");
                        // The bound is recomputed each pass as min(length, 6).
                        for (int i = 0; i < (arr.length() > 6 ? 6 : arr.length()); i++) {
                            String headIcon = arr.getJSONObject(i).optString(
                                    "headicon");
                            if (!userHead.contains(headIcon)) {
                                userHead.add(headIcon);
                            }
                        }
                        if (userHead.size() > 0) {
                            join_ll.setVisibility(View.VISIBLE);
                            headAdapter.notifyDataSetChanged();
                            totleCount.setText(totleNum + "参与");
                        } else {
                            join_ll.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the topic's hot posts. With isRefresh true, a successful reply clears the list and
     * starts the first newest page, and either outcome updates the pull-to-refresh indicator.
     */
    private void getHotData(final boolean isRefresh) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", extId);
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/service/app/tags/tag_dynamics/top";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.i("LY", "最热动态网络异常");
                loadState(STATE_LOADING_FAILE);
                // With nothing loaded there is no cover content to overlay, so the full-screen
                // error view is shown and the title bar becomes opaque light gray with dark text.
                // With data present only a toast appears.
                if (data.size() <= 0) {
                    netError.loadFail();
                    base_layout.setBackgroundColor(Color.argb(255, 245, 245, 245));
                    title_text.setTextColor(Color.argb(255, 40, 40, 40));
                    title_back.setTextColor(Color.argb(255, 40, 40, 40));
                    title_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_black, 0, 0, 0);
                } else {
                    Utils.getInstance().showTextToast(R.string.error_network,
                            context);
                }
                if (isRefresh) {
                    handleRefreshState(RefreshState.STATE_FAILE);
                }
                SimpleHUD.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                netError.loadSuccess();
                SimpleHUD.dismiss();
                LogUtil.i("LY", "最热动态json=" + response.result);
                DynamicModel listModel = JSON.parseObject(response.result,
                        DynamicModel.class);
                String resultCode = listModel.getResultCode();
                // The refresh indicator reflects the result code before any list handling, so a
                // non-10000 reply shows failure even though the request completed.
                handleRefreshState("10000".equals(resultCode) ? RefreshState.STATE_SUCCESS : RefreshState.STATE_FAILE);
                if ("10000".equals(resultCode)) {
                    List<DynamicInfoDB> list = listModel.getResult().getData();
                    if (list != null) {
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // Every hot item is flagged before being merged so it can be told
                                // apart from newest posts in the same list.
                                list.get(i).setHot(true);
                            }
                            // Traced on refresh: data is cleared, then getNewData is called while
                            // the list is empty, so it sends no deleteToken and asks for the first
                            // page. The hot items are then inserted at index 0 right away, and the
                            // newest page is appended when its reply arrives, giving hot items
                            // first.
                            if (isRefresh) {
                                data.clear();
                                getNewData();
                            }
                            data.addAll(0, list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // No hot posts still clears and starts the newest page on refresh, so
                            // the list is rebuilt even when the hot list is empty.
                            if (isRefresh) {
                                data.clear();
                                getNewData();
                            }
                        }
                    } else {
                        if (isRefresh) {
                            data.clear();
                            getNewData();
                        }
                    }
                } else {
                    Utils.getInstance().showTextToast(listModel.getResultMsg(),
                            context);
                }
            }
        });
    }

    /**
     * Fetches one page of newest posts and appends it. Used both for the first page after a
     * refresh and for later pages from loadMore.
     */
    private void getNewData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", extId);
        // The cursor is sent only when the list holds more than 2 items, using the last item's
        // deleteToken. With 3 hot and 10 newest items it is the token of index 12; during a
        // refresh the list is empty, so none is sent.
        if (data.size() > 2) {
            params.addBodyParameter("deleteToken",
                    data.get(data.size() - 1).getDeleteToken());
        }
        String url = "http://api.service.example:5006/service/app/tags/tag_dynamics/list";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                loadState(STATE_LOADING_FAILE);
                isLoading = false;
                if (data.size() <= 0) {
                    netError.loadFail();
                } else {
                    Utils.getInstance().showTextToast(R.string.error_network,
                            context);
                }
                // Any page failure, including a scroll-triggered one, also shows the "刷新失败"
                // (refresh failed) state.
                handleRefreshState(RefreshState.STATE_FAILE);
                SimpleHUD.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                netError.loadSuccess();
                SimpleHUD.dismiss();
                // Hides the refresh icon and releases the scroll guard before the result is
                // examined.
                refreshIcon.setVisibility(View.GONE);
                isLoading = false;
                LogUtil.i("LY", "最新动态json=" + response.result);
                DynamicModel listModel = JSON.parseObject(response.result,
                        DynamicModel.class);
                String resultCode = listModel.getResultCode();
                if ("10000".equals(resultCode)) {
                    List<DynamicInfoDB> list = listModel.getResult().getData();
                    if (list != null) {
                        if (list != null && list.size() > 0) {
                            data.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                        // The server's expand flag decides the footer: "1" shows finished,
                        // anything else keeps the spinner and allows the next page.
                        expand = listModel.getExpand();
                        if ("1".equals(expand)) {
                            loadState(STATE_LOADING_COMPLETE);
                        } else {
                            loadState(STATE_NEXT_PAGE);
                        }
                    } else {
                        // A success code without a data list is treated as a failed page, so the
                        // footer offers a tap to retry.
                        loadState(STATE_LOADING_FAILE);
                    }
                } else {
                    Utils.getInstance().showTextToast(listModel.getResultMsg(),
                            context);
                }
            }
        });
    }

    /**
     * Unfollows the topic. On success it sets state to 0, restyles the button and posts an
     * AttentionEvent with the topic id and new state. The stored read position is removed later,
     * when saveMaxId runs with state 0.
     */
    private void cancelAtt(final int id) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", "" + id);
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/service/app/tags/deleteUserTags";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                String json = response.result;
                LogUtil.i("LY", "取消关注json=" + response.result);
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_LONG).show();
                        att.setText("关注");
                        state = 0;
                        att.setBackgroundResource(state == 0 ? R.drawable.corner_interest_noattention_bg
                                : R.drawable.corner_interest_attention_bg);
                        att.setCompoundDrawablesWithIntrinsicBounds(state == 1 ? R.drawable.topic_icon_tick
                                : R.drawable.topic_icon_plus, 0, 0, 0);
                        AttentionEvent event = new AttentionEvent();
                        event.setId(extId);
                        event.setState(state);
                        de.greenrobot.event.EventBus.getDefault().post(
                                event);
                    } else {
                        Utils.getInstance().showTextToast(
                                obj.optString("resultMsg"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.i("LY", "取消关注网络异常");
                Utils.getInstance().showTextToast(R.string.error_network,
                        context);
            }
        });
    }

    /**
     * Follows the topic. On success it sets state to 1, saves the current max post id at once
     * through saveMaxId, restyles the button and posts an AttentionEvent.
     */
    private void addAtt(final int id) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", "" + id);
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/service/app/tags/insertUserTags";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                String json = response.result;
                LogUtil.i("LY", "添加关注json=" + response.result);
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("关注成功", context);
                        att.setText("已关注");
                        state = 1;
                        // Must come after state is set to 1, because saveMaxId stores the id only
                        // while state is 1.
                        saveMaxId();
                        att.setBackgroundResource(state == 0 ? R.drawable.corner_interest_noattention_bg
                                : R.drawable.corner_interest_attention_bg);
                        att.setCompoundDrawablesWithIntrinsicBounds(state == 1 ? R.drawable.topic_icon_tick
                                : R.drawable.topic_icon_plus, 0, 0, 0);
                        AttentionEvent event = new AttentionEvent();
                        event.setId(extId);
                        event.setState(state);
                        de.greenrobot.event.EventBus.getDefault().post(
                                event);
                    } else {
                        Utils.getInstance().showTextToast(
                                obj.optString("resultMsg"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.i("LY", "添加关注网络异常");
                Utils.getInstance().showTextToast(R.string.error_network,
                        context);
            }
        });
    }

    /**
     * Asks the server whether the user follows this topic. The reply overwrites state, so it
     * overrides the value passed in the intent.
     */
    private void checkAtt() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("tagId", extId);
        String url = "http://api.service.example:5006/service/app/tags/myInterestTags";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String message) {
                LogUtil.i("LY", "查询关注状态网络异常");
                Utils.getInstance().showTextToast(R.string.error_network,
                        mContext);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response, String content) {
                String json = response.result;
                LogUtil.i("LY", "查询关注状态json=" + response.result);
                try {
                    JSONObject obj = new JSONObject(json);
                    int resultCode = obj.optInt("resultCode");
                    if (10000 == resultCode) {
                        JSONObject result = obj.getJSONObject("result");
                        state = result.optInt("state");
                        att.setText(state == 1 ? "已关注" : "关注");
                        att.setBackgroundResource(state == 0 ? R.drawable.corner_interest_noattention_bg
                                : R.drawable.corner_interest_attention_bg);
                        att.setCompoundDrawablesWithIntrinsicBounds(state == 1 ? R.drawable.topic_icon_tick
                                : R.drawable.topic_icon_plus, 0, 0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showBottomDialog(String word, final int id) {
        View view = View.inflate(this, R.layout.photo_choose_dialog, null);
        Button bt_one = (Button) view.findViewById(R.id.img_btn);
        Button bt_two = (Button) view.findViewById(R.id.camera_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        bt_one.setText("取消关注#" + word + "#后将不再收到其相关的动态");
        bt_one.setTextSize(15);
        bt_one.setClickable(false);
        bt_one.setEnabled(false);
        bt_one.setTextColor(getResources().getColor(R.color.gray1));
        bt_two.setText("取消关注");
        bt_two.setTextColor(getResources().getColor(R.color.red));
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = Utils.getInstance().getScreenHeight(this);
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        bt_one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancelAtt(id);
            }
        });
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    /**
     * onPull sets the icon's alpha to |pulled| / 80 dp, so a value above 1 means the list was
     * pulled farther than 80 dp. A pull in the normal state starts a refresh; any other state
     * cancels.
     */
    @Override
    public void reFresh() {
        if (refreshIcon.getAlpha() > 1) {
            if (currentRefreshState == RefreshState.STATE_NORMAl) {
                handleRefreshState(RefreshState.STATE_REFRESHING);
                onRefresh();
            } else {
                handleRefreshState(RefreshState.STATE_CANCEL);
            }
        }
    }

    /**
     * Retry from the error view: reloads everything and shows a loading HUD, which the hot and
     * newest callbacks dismiss.
     */
    @Override
    public void reLoad() {
        onRefresh();
        SimpleHUD.showLoadingMessage(context, "加载中", true);
    }

    /**
     * Asks whether to keep publishing a failed post. The right button restarts SendDycService with
     * the stored post and origin "INTEREST_SEND" when the request code is 1; the left button does
     * nothing.
     */
    private void sendAgainDialog(int requestcode, final DynamicInfoDB dynamicInfoDB) {
        Utils.getInstance().showTowBtnDialog(this, new Utils.DialogClickListener() {

            @Override
            public void clickRight(int requestCode) {
                if (requestCode == 1) {
                    Intent intent = new Intent(context, SendDycService.class);
                    intent.putExtra("dycInfo", dynamicInfoDB);
                    intent.putExtra("where", "INTEREST_SEND");
                    startService(intent);
                }
            }

            @Override
            public void clickLeft(int requestCode) {
            }
        }, requestcode, "提示", "图文发布失败，是否继续发布？", "放弃", "继续发布");
    }

    /**
     * Saves the read position before unregistering the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        saveMaxId();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Finds the largest post id in the list, e.g. ids 15, 42, 30 give 42. Nothing is written when
     * the list is empty or no id is above 0. Otherwise the id is stored while followed or removed
     * when not, under the MD5 of the user id and the topic name, and a ReadStatusEvent carrying
     * the topic id is posted.
     */
    private void saveMaxId() {
        int curMaxId = 0;
        for (int i = 0; i < data.size(); i++) {
            DynamicInfoDB dynamicInfoDB = data.get(i);
            if (dynamicInfoDB.getId() > curMaxId) {
                curMaxId = dynamicInfoDB.getId();
            }
        }
        if (curMaxId != 0 && data.size() > 0) {
            if (state == 1) {
                Utils.getInstance().editSharedPreferences(MD5Util.string2MD5(UserConfig.getInstance().getUserId()), title_interestwords, "" + curMaxId, context);
            } else {
                Utils.getInstance().removeSharedPreferences(MD5Util.string2MD5(UserConfig.getInstance().getUserId()), title_interestwords, context);
            }
            de.greenrobot.event.EventBus.getDefault().post(
                    new ReadStatusEvent(extId));
        }
    }

    /**
     * Does nothing while the list is empty, since the first page only comes through the refresh
     * path; once expand is not "0" it just marks the footer as finished.
     */
    @Override
    public void loadMore() {
        if (data.size() != 0) {
            if (expand.equals("0")) {
                getNewData();
            } else {
                loadState(STATE_LOADING_COMPLETE);
            }
        }
    }

    /**
     * Starts four requests with no ordering between their callbacks; each writes only its own part
     * of the page.
     */
    @Override
    public void onRefresh() {
        getHotData(true);
        getInfo();
        getJoinUser();
        checkAtt();
    }


    /**
     * The title bar's background alpha grows with the scroll distance, 255 at 118 dp: pulled equal
     * to 59 dp gives (0.5 × 255) = 127. Negative pulls clamp to 0 and larger ones to 255.
     */
    @Override
    public void onPull(boolean isUpScroll, float pulled) {
        int alpha = (int) ((pulled / Utils.dip2px(this, 118)) * 255);
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        titleBar.setBackgroundColor(Color.argb(alpha, 245, 245, 245));
        base_layout.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Near the top (5 px or less) the bar stays transparent with a white back arrow and hidden
        // title. The exception is the error view being visible, where no cover lies behind and the
        // bar is made opaque with dark text.
        if (pulled <= 5) {
            if (netError.getVisibility() == View.VISIBLE) {
                base_layout.setBackgroundColor(Color.argb(255, 245, 245, 245));
                title_text.setTextColor(Color.argb(255, 40, 40, 40));
                title_back.setTextColor(Color.argb(255, 40, 40, 40));
                title_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_black, 0, 0, 0);
                base_layout.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
            } else {
                title_text.setTextColor(Color.argb(0, 255, 255, 255));
                title_back.setTextColor(Color.argb(255, 255, 255, 255));
                title_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
                findViewById(R.id.title_divider).setVisibility(View.GONE);
            }
        } else {
            // Past 5 px the title and back text fade to dark with the same alpha as the
            // background.
            title_text.setTextColor(Color.argb(alpha, 40, 40, 40));
            title_back.setTextColor(Color.argb(alpha, 40, 40, 40));
            title_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_black, 0, 0, 0);
            findViewById(R.id.title_divider).setVisibility(View.GONE);
        }
        // Pulling down past the top (pulled ≤ 0) fades the refresh icon in: 40 dp gives 0.5, 100
        // dp gives 1.25, which arms reFresh. While refreshing it stays fully visible, and in other
        // states it stays hidden.
        if (pulled <= 0) {
            if (currentRefreshState == RefreshState.STATE_NORMAl || currentRefreshState == RefreshState.STATE_CANCEL) {
                refreshIcon.setAlpha(Math.abs(pulled) / Utils.dip2px(context,
                        80));
            } else if (currentRefreshState == RefreshState.STATE_REFRESHING) {
                refreshIcon.setAlpha(1);
            } else {
                refreshIcon.setAlpha(0);
            }
        } else if (pulled > 20) {
            refreshIcon.setAlpha(0);
            refreshState.setText("");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // True once the last visible row (footer included) is the final one, e.g. 15 rows total
        // and last visible position 14.
        if (totalItemCount - 1 <= listViewEx.getLastVisiblePosition()) {
            if (!isLoading && loadState != STATE_EMPTY) {
                isLoading = true;
                loadMore();
            }
        }
    }

    /**
     * Footer states: next page shows the spinner, failed offers a tap to retry, complete shows the
     * finished text, and empty switches to the empty view when no data exists.
     */
    public final int STATE_NEXT_PAGE = 0;
    public final int STATE_LOADING_FAILE = 1;
    public final int STATE_LOADING_COMPLETE = 2;
    public final int STATE_EMPTY = 3;
    int loadState = STATE_NEXT_PAGE;

    /**
     * Sets the footer text, the spinner and the empty view for a state and records it in
     * loadState. Only the next-page state shows the spinner, and only the failed state leaves the
     * footer clickable.
     */
    private void loadState(int state) {
        progressBar.setVisibility(state == STATE_NEXT_PAGE ? View.VISIBLE : View.GONE);
        if (state == STATE_LOADING_FAILE) {
            loadingMsg.setText("加载失败,点击重试");
        } else if (state == STATE_EMPTY) {
            String hint = "已经加载完毕";
            loadingMsg.setText(hint);
            loadingMsg.setPadding(0, Utils.dip2px(this, 80), 0, 0);
            if (data.size() == 0) {
                empty.setVisibility(View.VISIBLE);
                loadingMsg.setVisibility(View.GONE); // 是空视图的话不需要加载提示
            } else {
                empty.setVisibility(View.GONE);
            }
        } else {
            // Finished with no posts at all: the empty view replaces the footer, which is removed
            // from the list, and the participant row is shown only if avatars are known.
            if (data.size() == 0 && state == STATE_LOADING_COMPLETE) {
                empty.setVisibility(View.VISIBLE);
                loadingMsg.setVisibility(View.GONE); // 是空视图的话不需要加载提示
                listViewEx.removeFooterView(footView);
                headView.findViewById(R.id.join_ll).setVisibility(userHead.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                empty.setVisibility(View.GONE);
            }
            String hint = state == STATE_LOADING_COMPLETE ? "已经加载完毕" : "正在加载中...";
            loadingMsg.setText(hint);
        }
        footView.setClickable(state == STATE_LOADING_FAILE);
        loadState = state;
    }

    /**
     * Pull-to-refresh state: STATE_NORMAl allows a new pull to start a refresh, STATE_REFRESHING
     * makes the next pull cancel it.
     */
    RefreshState currentRefreshState = RefreshState.STATE_NORMAl;

    /**
     * Applies a refresh outcome. Cancel, failure and success all return to STATE_NORMAl; failure
     * and success hide the icon and show a status text for 2500 ms. Refreshing starts the icon
     * spinning.
     */
    public void handleRefreshState(final RefreshState result) {
        if (result == RefreshState.STATE_CANCEL) {
            refreshState.setText("");
            currentRefreshState = RefreshState.STATE_NORMAl;
        } else if (result == RefreshState.STATE_FAILE) {
            refreshIcon.setAlpha(0);
            currentRefreshState = RefreshState.STATE_NORMAl;
            refreshState.setText("刷新失败");
            refreshState.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshState.setText("");
                }
            }, 2500);
        } else if (result == RefreshState.STATE_SUCCESS) {
            refreshIcon.setAlpha(0);
            currentRefreshState = RefreshState.STATE_NORMAl;
            refreshState.setText("刷新成功");
            refreshState.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshState.setText("");
                }
            }, 2500);
        } else if (result == RefreshState.STATE_REFRESHING) {
            currentRefreshState = RefreshState.STATE_REFRESHING;
            // One turn every 1500 ms around the icon's center, repeated without end and eased at
            // both ends of each turn.
            RotateAnimation ra = new RotateAnimation(0f, 360f,
                    RotateAnimation.RELATIVE_TO_SELF, .5f,
                    RotateAnimation.RELATIVE_TO_SELF, .5f);
            ra.setDuration(1500); // 设置动画时间
            ra.setFillAfter(true); // 设置保持动画最后的状态
            ra.setInterpolator(new AccelerateDecelerateInterpolator());
            ra.setRepeatCount(RotateAnimation.INFINITE);
            refreshIcon.setAnimation(ra);
            refreshIcon.startAnimation(ra);
        }
    }

    /**
     * Outcomes fed to handleRefreshState; STATE_NORMAl is only ever the resting value of
     * currentRefreshState.
     */
    public static enum RefreshState {
        // 成功/刷新中/失败/取消刷新/普通
        STATE_SUCCESS, STATE_REFRESHING, STATE_FAILE, STATE_CANCEL, STATE_NORMAl
    }

    /**
     * Receives the publish broadcasts registered in onCreate on the main thread, so it updates the
     * header banner directly.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SENDING_INTEREST_ACTION".equals(intent
                    .getAction())) {
                // Shows the banner with a spinner, makes it unclickable while sending and scrolls
                // up so it is visible. It also keeps the post in case a retry is needed.
                send_state.setVisibility(View.VISIBLE);
                send_state_bar.setVisibility(View.VISIBLE);
                send_state_text.setText("发布中...");
                send_state.setClickable(false);
                listViewEx.smoothScrollToPosition(0);
                dynamicInfoDB = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
            } else if ("SENDSUCCESS_INTEREST_ACTION"
                    .equals(intent.getAction())) {
                // Deferred by 1000 ms through handler; the message hides the banner and reloads
                // the page.
                handler.sendEmptyMessageDelayed(MSG_REFRESH_INTEREST, 1000);
            } else if ("SENDFAIL_DIARY_ACTION".equals(intent.getAction())) {
                // Failure shows the banner without a spinner and makes it clickable for retry. The
                // failed post is stored and the retry dialog opens immediately.
                send_state.setVisibility(View.VISIBLE);
                send_state_bar.setVisibility(View.GONE);
                send_state_text.setText("发布失败，点击重试");
                send_state.setClickable(true);
                dynamicInfoDB = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
                sendAgainDialog(1, dynamicInfoDB);
            } else if ("SENDSUCCESS_DIARY_ACTION".equals(intent.getAction())) {
                // A successful diary publish only reloads the page after 1000 ms; the banner is
                // left as it is.
                handler.sendEmptyMessageDelayed(MSG_REFRESH_DIARY, 1000);
            }
        }
    }
}

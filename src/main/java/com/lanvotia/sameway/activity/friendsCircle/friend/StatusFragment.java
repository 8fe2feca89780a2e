/*
 * Runs a five-page home feed on one PullZoomListView. Pages 0–3 are post lists, and each is
 * fetched from its own path in statusUrl. Page 4 is a list of people heading to the user's
 * destination. Per-page state lives in parallel structures indexed by currentPage: datas,
 * adapters, loadState and isLoading. switchToIndex swaps the adapter, headers and tab styling.
 * Reaching the list end calls loadMore, which routes to loadPageData or to one of the two people
 * loaders. Pull gestures drive onPull and onTouch, which lead to onRefresh. Broadcasts from
 * SendDycService are handled by SendDycReceiver, and EventBus events change the filter,
 * destination or red dot. init in onCreate builds the lists before onCreateView's initView uses
 * them, and onActivityCreated sets the pixel sizes that onPull divides by.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.BaseTutongFragment;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.activity.plus.diary.DiarySendActivity;
import com.lanvotia.sameway.activity.plus.travelPlan.TravelPlanSendActivity;
import com.lanvotia.sameway.adapter.DynamicAdapter;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.FilterMode;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.People_destination_Model;
import com.lanvotia.sameway.model.RedTips;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.PullZoomListView;
import com.lanvotia.sameway.view.XTAvatarView;
import com.lanvotia.sameway.view.dialog.BottomAlertDialog;
import com.lanvotia.sameway.view.dialog.FriendFilterDialog;
import com.lanvotia.sameway.view.dialog.SelectDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 *         首页fragment 目的地
 */
public class StatusFragment extends BaseTutongFragment implements LoadMoreListView.LoadMoreListener, View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener, PullZoomListView.OnPullListener, Handler.Callback {

    /**
     * Request code for the destination picker. Unless the result is cancelled, onActivityResult
     * forwards the picked city to the Intent event handler.
     */
    public static final int REQUEST_FOR_CHANGE_CITY = 8000;
    /**
     * Request code for the camera capture. On RESULT_OK the photo at imageFilePath is compressed
     * and posted through makeSendInfo.
     */
    private static final int REQUEST_FOR_SNAPSHOT = 8001;
    private static final int SEND_DYNAMIC = 8002;
    View rootView;
    PullZoomListView listView;
    ImageButton menu;
    TextView title;
    View topBar;
    View menuBak;
    TextView targetTitle;
    ImageView targetImage;
    PopupWindow menuWindow;
    View blueLine0;
    View blueLine1;
    View blueLine2;
    View blueLine3;
    Dialog mDialog;
    /**
     * Opacity from 0 to 255 for the top bar and title, recomputed in onPull from the scroll offset
     * and clamped to that range.
     */
    int alpha;
    /**
     * Header height in pixels, set from 221dp in loadViewsForPullZoomListView. Together with
     * menuBarHeight and the top bar height, it gives the scroll distance for a full fade.
     */
    private float headViewSize;
    /**
     * Scroll distance in pixels over which the top bar goes from transparent to opaque. It is
     * recalculated on every onPull, so layout changes to topBar are picked up.
     */
    int totalHeight;
    /**
     * Menu bar height: 41dp converted to pixels in onActivityCreated. It stays zero until then.
     */
    int menuBarHeight;
    String temperature;
    String weather;
    /**
     * Camera output path. It is created just before the capture intent starts and read back in
     * onActivityResult, so it must not change between the two.
     */
    String imageFilePath;

    /**
     * Header holding the posting shortcuts and the send-status bar. It is inflated once on the
     * first switch to a post page, attached for pages 0–3 and removed for page 4.
     */
    private View menuHeaderView;
    private TextView titleCircle;
    private TextView titleFriend;
    private TextView titleCircle1;
    private TextView titleFriend1;
    private View titleDivider;
    SelectDialog dialog;
    private BottomAlertDialog dynamicAlertDialog;
    private FriendFilterDialog friendFilterDialog;

    private ImageView refreshIcon;
    private TextView refreshState;
    private View zoomView;

    /**
     * Instance cached by the listener overload of newInstance. Once set, that overload returns it.
     */
    public static StatusFragment fragment;

    /**
     * Equals the five adapters and position slots built in init, and the five slots of loadState
     * and isLoading.
     */
    private final int FRAGMENT_PAGE_COUNT = 5;

    /**
     * Post lists for pages 0–3. Each list is passed to its DynamicAdapter in init. Code changes a
     * list here and then calls notifyDataSetChanged on the adapter with the same index.
     */
    List<ArrayList<DynamicInfoDB>> datas = new ArrayList<ArrayList<DynamicInfoDB>>();
    /**
     * Index 0–3 holds a DynamicAdapter over datas.get(i), and index 4 holds a PeopleBaseAdapter
     * that reads friends. init fills it in that order.
     */
    List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

    /**
     * Keys 0 to 4 are all set to zero by init.
     */
    Map<Integer, Integer> restoreItemPosition = new HashMap<Integer, Integer>();

    // 动态请求方式
    List<String> statusUrl = new ArrayList<String>();

    /**
     * A single footer shared by all pages. loadState rewrites its spinner, message and
     * clickability whenever the state changes for the page on screen.
     */
    private View footView;
    private ProgressBar progressBar;
    private TextView loadingMsg;

    /**
     * Rows shown on page 4. Normal people come first, and each interested person from data1 is
     * appended after them, flagged as interested.
     */
    private ArrayList<People_destination_Model.Result.People_destination_Info> friends = new ArrayList<People_destination_Model.Result.People_destination_Info>();
    /**
     * The current batch of interested people. While it is non-empty, loadMore pages through
     * loadDataPeople instead of the main people query.
     */
    private ArrayList<People_destination_Model.Result.People_destination_Info> data1 = new ArrayList<People_destination_Model.Result.People_destination_Info>();
    /**
     * Binds friends to rows. A row shows the person's route or status, sex badge, level, signature
     * and update time, and a click opens that user's profile.
     */
    public class PeopleBaseAdapter extends BaseAdapter {
        protected Context context;

        public PeopleBaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public People_destination_Model.Result.People_destination_Info getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a fresh row inflates and tags a holder, and a recycled row
            // reads the holder back from its tag.
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_people_approaches, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The listener is set on every bind, so a recycled row always opens the profile for
            // its current position, not the one it was inflated for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("friendId", getItem(position).getUserId());
                    startActivity(intent);
                }
            });
            final People_destination_Model.Result.People_destination_Info item = getItem(position);
            // Interested people carry no route text. Only rows from the main query show their from
            // and to cities.
            if (item.isIntersted()) {
                viewHolder.from.setVisibility(View.GONE);
                viewHolder.to.setVisibility(View.GONE);
            } else {
                viewHolder.from.setVisibility(View.VISIBLE);
                viewHolder.to.setVisibility(View.VISIBLE);
                // A trailing 市 is stripped from both city names before they are compared. Example:
                // current 杭州市 and target 上海市 show 杭州 and -上海. Matching names show 正在 plus the
                // city, with an empty second field.
                String _from = item.getCurrentCity()
                        .replaceAll("市$", "");
                String _to = item.getTargetArea()
                        .replaceAll("市$", "");
                if (!_from.equals(_to)) {
                    viewHolder.from.setText(_from);
                    viewHolder.to.setText(String.format(Locale.getDefault(), "-%s", _to));
                } else {
                    viewHolder.from.setText("正在" + _to);
                    viewHolder.to.setText("");
                }
            }

            // The interest block is shown by default. Row 0 keeps it but hides the tip. Other rows
            // keep it, tip shown, only when tagged "T", which marks the first interested person.
            // All remaining rows hide the block.
            viewHolder.interest.setVisibility(View.VISIBLE);

            if (position == 0) {
                viewHolder.interestTip.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(item.getTag())
                        && item.getTag().equals("T")) {
                    viewHolder.interestTip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.interest.setVisibility(View.GONE);
                }
            }

            // The avatar view receives both the icon and the celebrity medal, so medal display
            // follows the same person as the picture.
            viewHolder.avatar.setAvatar(item.getHeadIcon(), item.getCelebrityMedal());
            // A remark name the user set for this person takes priority over the nickname. An
            // empty remark falls back to the nickname.
            String remarkName = CommonUtils.handlRemark(item.getUserId());
            viewHolder.title.setText(TextUtils.isEmpty(remarkName) ? item.getNickName() : remarkName);
            // Only the exact value "M" gets the male icon and background. Any other value,
            // including null, gets the female styling.
            if ("M".equals(item.getSex())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ico_man);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // setCompoundDrawables uses the bounds set just above, so the icon is drawn at its
                // minimum intrinsic size.
                viewHolder.level.setCompoundDrawables(drawable, null, null, null);
                viewHolder.level.setBackgroundResource(R.drawable.corner_theme_sex_man);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ico_won);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.level.setCompoundDrawables(drawable, null, null, null);
                viewHolder.level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            }
            viewHolder.level.setText("Lv." + item.getLev());

            // For normal people: without a signature the content is cleared and state1 shows when
            // setoutplanState is 1. With a signature, state shows instead, next to the text.
            // Interested people show the signature with neither badge.
            if (!item.isIntersted()) {
                if (TextUtils.isEmpty(item.getSign())) {
                    viewHolder.state.setVisibility(View.GONE);
                    if (item.getSetoutplanState() == 1) {
                        viewHolder.state1.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.state1.setVisibility(View.GONE);
                    }
                    viewHolder.content.setText("");
                } else {
                    viewHolder.state.setVisibility(item.getSetoutplanState() == 1 ? View.VISIBLE : View.GONE);
                    viewHolder.state1.setVisibility(View.GONE);
                    viewHolder.content.setText(item.getSign());
                }
            } else {
                viewHolder.state.setVisibility(View.GONE);
                viewHolder.state1.setVisibility(View.GONE);
                viewHolder.content.setText(item.getSign());
            }

            // An empty update time hides the time but keeps its space, because INVISIBLE still
            // takes layout. Any other value must be numeric, since Long.parseLong throws on
            // anything else.
            if (TextUtils.isEmpty(item.getUpdateTime())) {
                viewHolder.time.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(DataUtil.formatTimeString2(context, Long.parseLong(item.getUpdateTime())));
            }

            return convertView;
        }

        /**
         * Caches the child views of one row so getView does not repeat findViewById on recycled
         * rows.
         */
        class ViewHolder {
            private final XTAvatarView avatar;
            private final TextView title;
            private final TextView content;
            private final TextView interestTip;
            private final TextView time;
            private final TextView level;
            private final LinearLayout interest;
            private final TextView from;
            private final TextView to;
            private final TextView state;
            private final TextView state1;

            public ViewHolder(View view) {
                avatar = (XTAvatarView) view.findViewById(R.id.avatar);
                title = (TextView) view.findViewById(R.id.title);
                content = (TextView) view.findViewById(R.id.content);
                interestTip = (TextView) view.findViewById(R.id.interest_tip);
                time = (TextView) view.findViewById(R.id.time);
                level = (TextView) view.findViewById(R.id.level);

                interest = (LinearLayout) view.findViewById(R.id.interest);
                from = (TextView) view.findViewById(R.id.from);
                to = (TextView) view.findViewById(R.id.to);
                state = (TextView) view.findViewById(R.id.travel_state);
                state1 = (TextView) view.findViewById(R.id.travel_state1);
            }
        }
    }

    /**
     * The most recent parsed people response. Both people loaders overwrite it, and
     * handerPeopleRefresh and handlerPeopleLoadMore read it right after parsing, within the same
     * callback.
     */
    private People_destination_Model model;
    /**
     * Set by loadNewState when the server reports a followed-user post newer than the top item of
     * page 3. A refresh of page 3 clears it. The tab dialog receives it to mark that entry.
     */
    private boolean hasAttentionRedDot = false;

    /**
     * Returns the cached static fragment, creating it on the first call with the listener in its
     * arguments. Later calls return that same object and ignore the listener passed to them.
     */
    public static StatusFragment newInstance(FragmentTuTong.OnStatusScrollListener onStatusScrollListener) {
        if (fragment == null) {
            fragment = new StatusFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("listener", onStatusScrollListener);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Builds a new fragment with empty arguments on each call. Unlike the listener overload, it
     * does not store the instance in the static field.
     */
    public static StatusFragment newInstance() {
        Bundle args = new Bundle();
        StatusFragment fragment = new StatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean getHasAttentionRedDot() {
        return hasAttentionRedDot;
    }

    public StatusFragment() {

    }

    public void clearRefreshState() {
        refreshState.setText("");
    }

    /**
     * Drives the pull-refresh indicator. Cancel clears the message. Failure and success hide the
     * icon and show a message for 2.5 seconds. Refreshing starts an endless 1.5-second spin around
     * the icon's centre. Every state except refreshing returns currentRefreshState to normal, so
     * the next release can refresh again.
     */
    public void handleRefreshState(RefreshState result) {
        if (result == RefreshState.STATE_CANCEL) {
            refreshState.setText("");
            currentRefreshState = RefreshState.STATE_NORMAl;
        } else if (result == RefreshState.STATE_FAILE) {
            refreshIcon.setAlpha(0f);
            currentRefreshState = RefreshState.STATE_NORMAl;
            refreshState.setText("刷新失败");
            refreshState.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshState.setText("");
                }
            }, 2500);
        } else if (result == RefreshState.STATE_SUCCESS) {
            refreshIcon.setAlpha(0f);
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
            RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(1500);
            ra.setFillAfter(true);
            ra.setInterpolator(new AccelerateDecelerateInterpolator());
            ra.setRepeatCount(RotateAnimation.INFINITE);
            refreshIcon.setAnimation(ra);
            refreshIcon.startAnimation(ra);
        }

    }

    /**
     * States of the pull-refresh indicator. STATE_NORMAl is the idle value that onTouch needs
     * before it starts a refresh.
     */
    public enum RefreshState {
        STATE_SUCCESS,
        STATE_REFRESHING,
        STATE_FAILE,
        STATE_CANCEL,
        STATE_NORMAl
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // On finger release, onPull has left the icon alpha at the pull distance divided by total.
        // A value above 1 therefore means the pull went past total. Example: pulling 240px with
        // total 200px gives 1.2, which starts a refresh when idle and cancels otherwise.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (refreshIcon.getAlpha() > 1) {
                    if ( currentRefreshState == RefreshState.STATE_NORMAl ) {
                        onRefresh();
                    } else {
                        handleRefreshState(RefreshState.STATE_CANCEL);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the list go on handling the same touch for scrolling and zooming.
        return false;
    }

    /**
     * Pull distance, 80dp in pixels, at which the refresh icon becomes fully opaque. It is set in
     * onActivityCreated and used as the divisor in onPull.
     */
    float total = 0;
    /**
     * Blocks a second refresh from starting while one is in flight. onTouch starts one only from
     * STATE_NORMAl.
     */
    RefreshState currentRefreshState = RefreshState.STATE_NORMAl;

    @Override
    public void onPull(boolean isUpScroll, float scrolled) {
        // Worked example: header 663px, menu bar 123px and top bar 150px give a totalHeight of
        // 390. Scrolling 195px then gives an alpha of 127. Values past either end are clamped to 0
        // or 255.
        totalHeight = ((int) (headViewSize - menuBarHeight - topBar.getHeight()));
        alpha = (int) (scrolled / totalHeight * 255);
        alpha = (alpha > 255 ? 255 : (alpha < 0 ? 0 : alpha));
        topBar.setBackgroundColor(Color.argb(alpha, 248, 248, 248));
        // The two thresholds differ by the height of menuBak. Scrolling up shows it at
        // totalHeight, and scrolling down hides it only below totalHeight plus its own height, so
        // it does not flicker at the boundary.
        if (isUpScroll) {
            menuBak.setVisibility(scrolled >= totalHeight ? View.VISIBLE : View.GONE);
        }
        else {
            menuBak.setVisibility(scrolled < (totalHeight + menuBak.getHeight()) ? View.GONE : View.VISIBLE);
        }
        titleDivider.setVisibility(menuBak.getVisibility());
        title.setTextColor(Color.argb(alpha, 40, 40, 40));

        // Non-positive offsets are a pull past the top. While idle or cancelled, the icon fades in
        // in step with the pull. During a refresh it stays fully visible, and in other states it
        // stays hidden.
        if (scrolled <= 0) {
            if ( currentRefreshState == RefreshState.STATE_NORMAl || currentRefreshState == RefreshState.STATE_CANCEL ) {
                refreshIcon.setAlpha(Math.abs(scrolled) / total);
            } else if ( currentRefreshState == RefreshState.STATE_REFRESHING ) {
                refreshIcon.setAlpha(1f);
            } else {
                refreshIcon.setAlpha(0f);
            }
        } else if (scrolled > 20 ){
            refreshIcon.setAlpha(0f);
            refreshState.setText("");
        }

    }

    /**
     * The last post page shown (0 to 3). Tapping tab_1 from page 4 returns to it, and the bottom
     * dialog highlights it.
     */
    int lastCirclePageIndex = 0;
    /**
     * Message code for a delayed footer failure. It is posted when loading is attempted offline.
     */
    private final int MSG_STATE_LOADING_FAILE = 0;

    /**
     * Messages are delivered to handleMessage on the thread that builds the fragment.
     */
    private Handler handler = new Handler(this);
    /**
     * Message code that puts back the normal title five seconds after a scroll-to-top hint
     * replaced it.
     */
    private final int MSG_UPDATE_TITLE = 1;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_STATE_LOADING_FAILE:
                // Uses currentPage at delivery time. If the user switched tabs during the 500ms
                // delay, loadState only records the failure for the new page without redrawing the
                // footer.
                loadState(STATE_LOADING_FAILE, currentPage);
                break;
            case MSG_UPDATE_TITLE:
                title.setText("途同");
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * The page on screen, 0 to 4. It indexes datas and statusUrl only for 0 to 3, and adapters,
     * loadState and isLoading for all five.
     */
    int currentPage = 0;

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initView and the startup refresh
        // run only on the first call.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.layout_message2, null);
            statusFragment = this;
            initView();
            autoRefresh();
        } else {
            // A kept view can have only one parent, so it is detached from the old container
            // before being returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public static StatusFragment statusFragment;

    /**
     * Refreshes the people list without showing a refresh message, so page 4 already has data the
     * first time its tab opens.
     */
    private void autoRefresh() {
        refreshOrUpLoadData(true, false);
    }

    /**
     * Registers for the send lifecycle, delete, block, shield, network and update actions. Passing
     * a permission means only senders holding SEND_DYNAMIC_PERMISSION reach this receiver. A null
     * handler delivers on the main thread.
     */
    protected void initReceiver() {
        sendDycReceiverDes = new SendDycReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SendDycReceiver.DYNAMIC_SEND);
        filter.addAction(SendDycReceiver.DYNAMIC_SENDING);
        filter.addAction(SendDycReceiver.DYNAMIC_SEND_SUCCESS);
        filter.addAction(SendDycReceiver.DYNAMIC_SEND_FAILE);
        filter.addAction(SendDycReceiver.DYNAMIC_DELETE);
        filter.addAction(SendDycReceiver.DYNAMIC_BLACK);
        filter.addAction(SendDycReceiver.DYNAMIC_SHIELD);
        filter.addAction(SendDycReceiver.FAGMEN_STATE);
        filter.addAction("UPDATE_DYNAMIC_TABLE");
        filter.addAction("action_remark");
        filter.addAction("DYNAMIC_REFRESH");
        filter.addAction("UPDATE_DYNAMIC_ACTION");
        filter.addAction("TOP_REFRESH");
        getActivity().registerReceiver(sendDycReceiverDes, filter, SameWayApplication.SEND_DYNAMIC_PERMISSION, null);
    }

    /**
     * Builds four post lists with their adapters, then the people adapter at index 4, then the
     * endpoint path for each post page. Because currentPage is still 0, the cache and first
     * request both fill page 0. The page-0 list is shown from cache first and replaced when the
     * network reply arrives.
     */
    private void init() {
        for (int i = 0; i < 4; i++) {
            restoreItemPosition.put(i, 0);
            datas.add(new ArrayList<DynamicInfoDB>());
            adapters.add(new DynamicAdapter(getActivity(), datas.get(i)));
        }

        adapters.add(new PeopleBaseAdapter(getContext()));
        restoreItemPosition.put(4, 0);

        statusUrl.add("dynamic/queryAllPersonalDynamicByCurrentTime");
        statusUrl.add("dynamic/queryAllPersonalDynamicByDestination");
        statusUrl.add("dynamic/queryAllPersonalDynamicByReleasePlace");
        statusUrl.add("dynamic/queryPersonalDyNamicOfFriendByParamsNew");
        userId = UserConfig.getInstance(getActivity()).getUserId();
        // Only an empty list triggers loading, so a fragment whose page already holds posts skips
        // both the cache read and the request.
        if (datas.get(currentPage).size() <= 0) {
            initCaChe();
            loadPageData(true);
        }
    }

    SendDycReceiver sendDycReceiverDes;

    /**
     * The receiver and EventBus registration made here are undone in onDestroy. The two pixel
     * sizes set here must exist before onPull first runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReceiver();
        EventBus.getDefault().register(this);
        menuBarHeight = Utils.dip2px(getActivity(), 41);
        total = Utils.dip2px(getActivity(), 80);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering if initReceiver never ran.
        if (sendDycReceiverDes != null) {
            getActivity().unregisterReceiver(sendDycReceiverDes);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters here. dynamicShow creates mDialog for the scroll hints, listView is assigned
     * before loadViewsForPullZoomListView uses it, and switchToIndex(0) needs the tab and
     * blue-line views already found.
     */
    private void initView() {
        dynamicShow();
        dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle, "people");
        topBar = rootView.findViewById(R.id.topBar);
        menuBak = rootView.findViewById(R.id.menu_bak);
        blueLine0 = rootView.findViewById(R.id.blue_line0);
        blueLine1 = rootView.findViewById(R.id.blue_line1);
        rootView.findViewById(R.id.bak_tab_1).setOnClickListener(this);
        rootView.findViewById(R.id.bak_tab_2).setOnClickListener(this);
        title = (TextView) rootView.findViewById(R.id.title);
        title.setOnClickListener(this);

        refreshIcon = (ImageView) rootView.findViewById(R.id.refresh_icon);
        refreshState = (TextView) rootView.findViewById(R.id.refresh_state);

        listView = (PullZoomListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        menu = (ImageButton) rootView.findViewById(R.id.menu);
        menu.setOnClickListener(this);
        listView.setOnTouchListener(this);
        titleCircle = (TextView) rootView.findViewById(R.id.titleCircle);
        titleFriend = (TextView) rootView.findViewById(R.id.titleFriend);
        titleDivider = rootView.findViewById(R.id.title_divider);
        loadViewsForPullZoomListView();
        switchToIndex(0);
        lastClickTabId = R.id.tab_1;
    }

    /**
     * Attaches the zoomable background, the header with the destination, plan and tab controls,
     * and the footer. The header is bottom-aligned within a fixed 221dp height.
     */
    private void loadViewsForPullZoomListView() {
        zoomView = View.inflate(getContext(), R.layout.layout_homepage_zoom_view, null);
        targetImage = (ImageView) zoomView.findViewById(R.id.userprofile_bg);


        View headerView = View.inflate(getContext(), R.layout.layout_homepage_header_view, null);
        headerView.findViewById(R.id.menu_destination).setOnClickListener(this);
        headerView.findViewById(R.id.send_plan).setOnClickListener(this);
        headerView.findViewById(R.id.tab_1).setOnClickListener(this);
        headerView.findViewById(R.id.tab_2).setOnClickListener(this);
        blueLine2 = headerView.findViewById(R.id.blue_line2);
        blueLine3 = headerView.findViewById(R.id.blue_line3);
        titleFriend1 = (TextView) headerView.findViewById(R.id.titleFriend);
        titleCircle1 = (TextView) headerView.findViewById(R.id.titleCircle);
        targetTitle = (TextView) headerView.findViewById(R.id.target_title);
        // Shows the stored target area, with null turned into an empty string. The destination
        // event handlers compare against this text to detect a change.
        targetTitle.setText(TextUtils.isEmpty(UserConfig.getInstance().getTargetArea()) ? "" : UserConfig.getInstance().getTargetArea());


        listView.setZoomView(zoomView);
        listView.setOnScrollListener(this);
        listView.setOnPullListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        headerView.setLayoutParams(params);
        listView.setHeaderView(headerView);
        headViewSize = Utils.dip2px(getContext(), 221);
        listView.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) headViewSize);
        // The footer is added only if none exists, so the list never gets a second one.
        if (listView.getFooterViewsCount() == 0) {
            footView = View.inflate(getActivity(), R.layout.layout_listview_foot, null);

            progressBar = (ProgressBar) footView.findViewById(R.id.progress);
            loadingMsg = ((TextView) footView.findViewById(R.id.message));
            footView.setOnClickListener(this);
            // Starts page 0's footer in the next-page state: spinner visible and a loading
            // message.
            loadState(0, 0);
            listView.addFooterView(footView);
        }
    }

    /**
     * Footer states stored per page in loadState. Complete and empty stop onScroll from loading
     * more, and failed makes the footer tappable.
     */
    public final int STATE_NEXT_PAGE = 0;
    public final int STATE_LOADING_FAILE = 1;
    public final int STATE_LOADING_COMPLETE = 2;
    public final int STATE_EMPTY = 3;

    /**
     * Each page starts in the next-page state, so the first scroll to its end triggers a load.
     */
    int[] loadState = new int[]{STATE_NEXT_PAGE, STATE_NEXT_PAGE, STATE_NEXT_PAGE, STATE_NEXT_PAGE, STATE_NEXT_PAGE};
    /**
     * Always records the state for curPage, but redraws the shared footer only when curPage is on
     * screen. A reply for a hidden page is shown later, when switchToIndex replays the stored
     * state.
     */
    private void loadState(int state, int curPage) {
        if (curPage == currentPage) {
            progressBar.setVisibility(state == STATE_NEXT_PAGE ? View.VISIBLE : View.GONE);
            if (state == STATE_LOADING_FAILE) {
                loadingMsg.setText(SameWayApplication.getContext().getString(R.string.load_fail_prompt));
            } else if (state == STATE_EMPTY) {
                String hint = "这里还没有发动态,你来当第一吧";
                loadingMsg.setText(hint);
                // The empty hint gets 80dp of top padding to push it down into the page body.
                loadingMsg.setPadding(0, Utils.dip2px(getActivity(), 80), 0, 0);
            } else {
                loadingMsg.setText(state == STATE_LOADING_COMPLETE ? "已经加载完毕" : "正在加载中...");
            }
            // Only a failed footer accepts taps. A tap reaches onClick, which restarts loading.
            footView.setClickable(state == STATE_LOADING_FAILE ? true : false);
        }
        loadState[curPage] = state;
    }

    /**
     * One flag per page that blocks onScroll from stacking requests. Page 0 starts true because
     * init already sends its first request.
     */
    boolean isLoading[] = new boolean[]{true, false, false, false, false};

    /**
     * Sex, state and authentication filters for the people query. Empty fields are left out of the
     * request.
     */
    FilterMode filterMode = new FilterMode();

    /**
     * Called on the main thread by EventBus with new filters. It opens the people page, marks
     * tab_2 active and refetches with a visible refresh result.
     */
    public void onEventMainThread(FilterMode filter) {
        filterMode = filter;
        switchToIndex(4);
        lastClickTabId = R.id.tab_2;
        refreshOrUpLoadData(true, true);
    }

    private String userId;
    /**
     * Page size sent to the server. In the people list, a batch smaller than this is treated as
     * the last one.
     */
    int pageSize = 10;
    /**
     * Fetches one page of posts for the page on screen. A load-more sends the last item's
     * createTime as the cursor. Page 2 adds the current city and postcode, and page 1 adds the
     * destination. curPage is captured so a reply lands in the page that asked, even after a tab
     * switch.
     */
    private void loadPageData(final boolean isRefresh) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentUserId", userId);
        if (!isRefresh) {
            if (datas.get(currentPage).size() > 0) {
                params.addBodyParameter("currentTime", datas.get(currentPage).get(datas.get(currentPage).size() - 1).getCreateTime());
            }
        }
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        if (currentPage == 2) {
            if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
                params.addBodyParameter("releasePlace", SameWayApplication.currentCity);
                String postCode = CommonUtils.getPostCodeFromJson(SameWayApplication.currentCity);
                params.addBodyParameter("postCode", postCode);
            } else {
                // Without a known current city, a fixed place name is sent as releasePlace instead
                // of the city and postcode.
                params.addBodyParameter("releasePlace", "火星");
            }
        } else if (currentPage == 1) {
            params.addBodyParameter("destination", UserConfig.getInstance().getTargetArea());
        }
        String url = ("http://api.app.example:5006/tutong/app/" + statusUrl.get(currentPage));
        final int curPage = currentPage;
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String message) {
                loadState(STATE_LOADING_FAILE, curPage);
                isLoading[curPage] = false;
                Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
                if (isRefresh) {
                    handleRefreshState(RefreshState.STATE_FAILE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                isLoading[curPage] = false;
                DynamicModel listModel = JSON.parseObject(responseInfo.result, DynamicModel.class);
                String resultCode = listModel.getResultCode();
                if (isRefresh) {
                    // Only a refresh changes the pull indicator. A load-more reply leaves it
                    // alone.
                    handleRefreshState("10000".equals(resultCode) ? RefreshState.STATE_SUCCESS : RefreshState.STATE_FAILE);
                    // A successful or failed refresh of page 3 clears the red dot, because the
                    // followed-user feed is now being shown.
                    if (curPage == 3) {
                        hasAttentionRedDot = false;
                    }
                }
                if ("10000".equals(resultCode)) {
                    List<DynamicInfoDB> list = listModel.getResult().getData();
                    // The old items are cleared only when a refresh brings a non-empty list. An
                    // empty refresh reply keeps the existing items and marks the page complete.
                    if (list != null && list.size() > 0) {
                        if (isRefresh) {
                            datas.get(curPage).clear();
                        }
                        datas.get(curPage).addAll(list);
                        // An expand value of "1" means the server has more pages. Anything else
                        // ends paging.
                        if (listModel.getExpand().equals("1")) {
                            loadState(STATE_NEXT_PAGE, curPage);
                        } else {
                            loadState(STATE_LOADING_COMPLETE, curPage);
                        }

                        adapters.get(curPage).notifyDataSetChanged();
                    } else {
                        loadState(STATE_LOADING_COMPLETE, curPage);
                    }

                    LogUtil.d("sameway", responseInfo.result);
                    // 缓存
                    if (curPage == 0) {
                        saveCache(responseInfo.result);
                    }
                } else if ("9999".equals(resultCode)) {
                    loadState(STATE_LOADING_FAILE, curPage);
                    Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
                } else if ("9998".equals(resultCode)) {
                    loadState(STATE_LOADING_FAILE, curPage);
                    Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
                }
            }
        });
    }

    /**
     * Upsert keyed by userId: updates the matching cached row's post JSON or inserts a new row.
     * updateAll writes to every row with that userId.
     */
    private void saveCache(String jsonStr) {
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
        CacheDB cache;
        if ( null != cacheList && cacheList.size() > 0) {
            cache = cacheList.get(0);
            cache.setDynamicNewsJson(jsonStr);
            cache.updateAll("userId = ?", userId);
        } else {
            cache = new CacheDB();
            cache.setUserId(userId);
            cache.setDynamicNewsJson(jsonStr);
            cache.save();
        }
    }

    /**
     * Same upsert as saveCache, but writes the people-list JSON to its own column of the same
     * per-user row.
     */
    private void savePeopleCache(String jsonStr) {
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
        CacheDB cache;
        if ( null != cacheList && cacheList.size() > 0) {
            cache = cacheList.get(0);
            cache.setMeApproaches(jsonStr);
            cache.updateAll("userId = ?", userId);
        } else {
            cache = new CacheDB();
            cache.setUserId(userId);
            cache.setMeApproaches(jsonStr);
            cache.save();
        }
    }

    /**
     * Fills the current page from the cached post JSON of the first row for this user. This
     * happens only if that JSON exists and carries result code 10000.
     */
    private void initCaChe() {
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).find(CacheDB.class);
        CacheDB cache;
        if ( null != cacheList && cacheList.size() > 0) {
            cache = cacheList.get(0);
            if (cache.getDynamicNewsJson() != null) {
                DynamicModel dynmodel = JSON.parseObject(cache.getDynamicNewsJson(), DynamicModel.class);
                if ("10000".equals(dynmodel.getResultCode())) {
                    List<DynamicInfoDB> list = dynmodel.getResult().getData();
                    datas.get(currentPage).clear();
                    datas.get(currentPage).addAll(list);
                }
            }
        }
    }


    /**
     * Handles a destination result. A city different from the title clears page 1 and the people
     * lists, picks a page, and lets setDestination refresh once the server accepts the change. The
     * same city refreshes at once: page 0 after a post was sent, otherwise page 1 when the post
     * tab is active.
     */
    public void onEventMainThread(Intent data) {
        String city = data.getStringExtra("result");
        boolean sendDynamic = data.getBooleanExtra("isSendDynamic", false);
        // Compares against the header text, which setDestination sets only after the server
        // accepts. A failed update therefore still counts as a change next time.
        boolean isChange = !targetTitle.getText().toString().equals(city);
        if (isChange) {
            friends.clear();
            data1.clear();
            datas.get(1).clear();
            adapters.get(4).notifyDataSetChanged();
            adapters.get(1).notifyDataSetChanged();
            if (sendDynamic) {
                switchToIndex(1);
                lastClickTabId = R.id.tab_1;
            } else {
                if (lastClickTabId == R.id.tab_1) {
                    switchToIndex(1);
                    lastClickTabId = R.id.tab_1;
                }
            }
            setDestination(city, true);
        } else {
            if (sendDynamic) {
                switchToIndex(0);
                lastClickTabId = R.id.tab_1;
                onRefresh();
            } else {
                if (lastClickTabId == R.id.tab_1) {
                    switchToIndex(1);
                    lastClickTabId = R.id.tab_1;
                }
                onRefresh();
            }
        }
    }

    /**
     * city stays empty when no data intent comes back. The city request forwards it as a
     * destination event, and the camera request compresses and posts the photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String city = "";
        if (data != null) {
            city = data.getStringExtra("result");
        }
        switch (requestCode) {
            case REQUEST_FOR_CHANGE_CITY:
                if ( resultCode != Activity.RESULT_CANCELED ) {
                    onEventMainThread(new Intent().putExtra("result", city).putExtra("isDynamic", false));
                }
                break;
            case REQUEST_FOR_SNAPSHOT:
                if ( resultCode == Activity.RESULT_OK ) {
                    Bitmap bit = BitmapFactory.decodeFile(imageFilePath);
                    // Rewrites the captured file at the same path through NativeUtil before
                    // makeSendInfo puts that path into the new post.
                    NativeUtil.compressBitmap(bit, 50, 500, new File(imageFilePath).getAbsolutePath(), true, 1);
                    makeSendInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the chosen city and its postcode to the server. On code 10000 it shows the returned
     * background image, saves the target area and image in UserConfig, updates the header text and
     * refreshes if asked. An empty city sends nothing.
     */
    public void setDestination(final String city, final boolean needRefresh) {
        if (!TextUtils.isEmpty(city)) {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
            params.addBodyParameter("destination", city);
            params.addBodyParameter("postCode", CommonUtils.getPostCodeFromJson(city));
            String url = ("http://api.app.example:5006/tutong/app/areabase/updateUserDestination?");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException exception, String message) {
                    // The reply can arrive after the fragment is detached. Returning early avoids
                    // using a null activity for the toast.
                    if (getActivity() == null) {
                        return;
                    }
                    Utils.getInstance().showTextToast("更换目的地失败", getActivity());
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseInfo.result);
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "设置目的地:" + responseInfo.result);
                        if ("10000".equals(resultCode)) {
                            String imgUrl = json.optJSONObject("result").optString("image");
                            ImgLoader.displayBg(targetImage, imgUrl);
                            UserConfig.getInstance().setTargetArea(city);
                            UserConfig.getInstance().setTargetBackImage(imgUrl);
                            // Saving to storage makes the new destination persist. The people and
                            // page-1 queries read it through UserConfig.
                            UserConfig.getInstance().save(getActivity());
                            targetTitle.setText(city);
                            if (needRefresh) {
                                onRefresh();
                            }
                        } else if ("9999".equals(resultCode)) {
                            Toast.makeText(getActivity(), "设置目的地失败，请重试!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Like the destination event handler, but it refreshes immediately instead of waiting for the
     * server. A new city opens page 1, and an unchanged one opens page 0. It returns whether the
     * city differed.
     */
    private boolean autoChangeTab(String city) {
        boolean isChange = !targetTitle.getText().toString().equals(city);
        if (isChange) {
            datas.get(1).clear();
            friends.clear();
            data1.clear();
            adapters.get(1).notifyDataSetChanged();
            switchToIndex(1);
            lastClickTabId = R.id.tab_1;
            onRefresh();
        } else {
            switchToIndex(0);
            lastClickTabId = R.id.tab_1;
            onRefresh();
        }
        if (isChange) {
            friends.clear();
            data1.clear();
        }
        return isChange;
    }

    /**
     * Loads the next chunk for the page on screen. Page 4 pages interested people once any are
     * loaded; otherwise it asks the people query, as a refresh if friends is empty. Pages 0–3
     * treat an empty adapter as a refresh. Offline, the footer shows failure after 500ms.
     */
    @Override
    public void loadMore() {
        if (Utils.getInstance().isNetworkAvailable(getActivity())) {
            isLoading[currentPage] = true;
            if (currentPage == 4) {
                if (data1.size() > 0) {
                    loadDataPeople();
                } else {
                    refreshOrUpLoadData(friends.size() == 0, true);
                }
            } else {
                loadPageData(adapters.get(currentPage).getCount() == 0);
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_STATE_LOADING_FAILE, 500);
        }
    }

    /**
     * The tab tapped last. A second tap on the same tab opens that tab's dialog instead of
     * switching pages.
     */
    int lastClickTabId = R.id.tab_1;
    private LinearLayout send_state;
    private TextView send_state_text;
    private ImageButton send_state_close;
    private ProgressBar send_state_bar;
    /**
     * Request code passed through the retry dialog, so its callbacks can recognise their own
     * prompt.
     */
    private int sendAgainRequestCode = 1;

    /**
     * Makes index the current page. Page 4 drops the posting header and labels the friend tab,
     * adding (已筛选) when any filter is set. Pages 0–3 add the posting header once and label the
     * circle tab with the sub-feed name. In each case the first three characters are blue and the
     * rest grey.
     */
    public void switchToIndex(final int index) {
        currentPage = index;
        if (index == 4) {
            currentPage = index;
            listView.removeHeaderView(menuHeaderView);
            listView.setAdapter(adapters.get(currentPage));
            menu.setVisibility(View.GONE);
            String titleStr;
            if (TextUtils.isEmpty(filterMode.getSex()) && TextUtils.isEmpty(filterMode.getState()) && TextUtils.isEmpty(filterMode.getAuthen())) {
                titleStr = "找途友";
            } else {
                titleStr = "找途友(已筛选)";
            }
            blueLine1.setVisibility(View.VISIBLE);
            blueLine3.setVisibility(View.VISIBLE);
            blueLine0.setVisibility(View.GONE);
            blueLine2.setVisibility(View.GONE);
            SpannableString ss = new SpannableString(titleStr);
            // The blue span covers the first three characters. Example: 找途友(已筛选) gets blue on 找途友
            // and grey on the remaining four characters.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#318cff")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 3, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleFriend.setText(ss);
            titleFriend1.setText(ss);

            titleCircle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleFriend1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);

            // Keeps only the first three characters of the other tab's text, dropping any
            // parenthesised suffix, and greys them. This throws if that text is shorter than three
            // characters.
            String circleStr = titleCircle.getText().toString().substring(0, 3);
            SpannableString s = new SpannableString(circleStr);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, circleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleCircle.setText(s);
            titleCircle1.setText(s);
            titleFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);

        } else {
            String titleCircleStr = "";
            if (index == 0) {
                titleCircleStr = "途友圈";
            } else if (index == 1) {
                titleCircleStr = "途友圈(目的地)";
            } else if (index == 2) {
                titleCircleStr = "途友圈(同城)";
            } else if (index == 3) {
                titleCircleStr = "途友圈(关注)";
            }

            blueLine0.setVisibility(View.VISIBLE);
            blueLine2.setVisibility(View.VISIBLE);
            blueLine1.setVisibility(View.GONE);
            blueLine3.setVisibility(View.GONE);

            SpannableString ss = new SpannableString(titleCircleStr);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#318cff")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 3, titleCircleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleCircle.setText(ss);
            titleCircle1.setText(ss);

            titleFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);
            titleFriend1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleCircle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);

            // Same trimming as for the circle tab: the friend tab loses any (已筛选) suffix while a
            // post page is shown.
            String friendStr = titleFriend.getText().toString().substring(0, 3);
            SpannableString s = new SpannableString(friendStr);
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, friendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleFriend.setText(s);
            titleFriend1.setText(s);

            // Remembered so tab_1 can return here from page 4 and the bottom dialog can highlight
            // this feed.
            lastCirclePageIndex = index;
            if (menuHeaderView == null) {
                menuHeaderView = View.inflate(getActivity(), R.layout.item_tutong_dynamic_first, null);
                listView.setHeaderDividersEnabled(false);
                listView.setFooterDividersEnabled(false);
                menuHeaderView.findViewById(R.id.menu_status).setOnClickListener(this);
                menuHeaderView.findViewById(R.id.menu_photo).setOnClickListener(this);
                menuHeaderView.findViewById(R.id.menu_diary).setOnClickListener(this);
                send_state = (LinearLayout) menuHeaderView.findViewById(R.id.send_state);
                send_state_close= (ImageButton) menuHeaderView.findViewById(R.id.send_state_close);
                send_state_text= (TextView) menuHeaderView.findViewById(R.id.send_state_text);
                send_state_bar= (ProgressBar) menuHeaderView.findViewById(R.id.send_state_bar);
                send_state_close.setOnClickListener(this);
                send_state_text.setOnClickListener(this);
            }
            // One reported header means the posting header is not attached yet. This check keeps
            // it from being added twice.
            if (listView.getHeaderViewsCount() == 1) {
                listView.addHeaderView(menuHeaderView);
            }
            firstVisiableItem = listView.getFirstVisiblePosition();
            listView.setAdapter(adapters.get(currentPage));
        }

        if (null != dynamicAlertDialog) {
            dynamicAlertDialog.dismiss();
        }

        // Redraws the shared footer from the state stored for the new page, such as complete or
        // failed.
        loadState(loadState[currentPage], currentPage);

        // The followed-user feed refreshes on every switch to it, which also clears the red dot
        // when the reply arrives.
        if ( index == 3 ) {
            onRefresh();
        }
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    private long lastClickTime = 0;
    int firstVisiableItem = 0;
    int firstViewTop = 0;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.title:
                // Two title taps less than 1000ms apart scroll smoothly to the top. Each tap
                // resets the timer.
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime < 1000) {
                    listView.smoothScrollToPosition(0);
                }
                lastClickTime = clickTime;
                break;
            // Retry from the failed footer: shows loading right away, makes the footer untappable,
            // then runs loadMore.
            case R.id.root:
                progressBar.setVisibility(View.VISIBLE);
                loadingMsg.setText("正在加载中...");
                footView.setClickable(false);
                loadMore();
                break;
            case R.id.menu:
                rotateAddImageButton(view, true);
                // The popup is 125dp by 147dp, placed 6dp from the right screen edge with its
                // bottom at the menu button's top. Example: a 1080px screen at 3x gives x = 1080 -
                // 375 - 18 = 687.
                int height = Utils.dip2px(getActivity(), 147);
                int width = Utils.dip2px(getActivity(), 125);
                // The popup is built once. Its dismiss listener rotates back the view from the
                // first open, which is always this menu button.
                if (menuWindow == null) {
                    View v = View.inflate(getActivity(), R.layout.window_menu, null);
                    menuWindow = new PopupWindow(v, width, height, true);
                    menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    menuWindow.setTouchable(true);
                    v.findViewById(R.id.menu_diary).setOnClickListener(this);
                    v.findViewById(R.id.menu_photo).setOnClickListener(this);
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
                menuWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, Utils.getInstance().getScreenWidth(getActivity()) - width - Utils.dip2px(getActivity(), 6), location[1] - height);
                break;
            case R.id.tab_1:
            case R.id.bak_tab_1:
                // The header tab and its copy in the sticky bar act alike. A repeat tap opens the
                // post-feed picker with the red dot. Otherwise the scroll position is saved before
                // the switch and restored after it.
                if (lastClickTabId == R.id.tab_1) {
                    // 点击弹出dialog层
                    if (dynamicAlertDialog == null) {
                        dynamicAlertDialog = new BottomAlertDialog();
                    }
                    dynamicAlertDialog.setSelectIndex(lastCirclePageIndex, getHasAttentionRedDot());
                    dynamicAlertDialog.show(getActivity().getSupportFragmentManager(), "BottomAlertDialog");
                } else {
                    firstVisiableItem = listView.getFirstVisiblePosition();
                    View topView = listView.getChildAt(0);
                    firstViewTop = topView == null ? 0 : topView.getTop();
                    switchToIndex(lastCirclePageIndex);
                    // From SDK 21, both the item and its pixel offset are restored. Older versions
                    // restore only the item.
                    if (Build.VERSION.SDK_INT >= 21) {
                        listView.setSelectionFromTop(firstVisiableItem, firstViewTop);
                    } else {
                        listView.setSelection(firstVisiableItem);
                    }
                    // The floating add button shows only when the list is scrolled away from the
                    // top.
                    menu.setVisibility(firstVisiableItem != 0 ? View.VISIBLE : View.GONE);
                }
                lastClickTabId = R.id.tab_1;
                break;
            case R.id.tab_2:
            case R.id.bak_tab_2:
                // A repeat tap on the people tab opens the filter dialog with the current filters.
                // Otherwise the list switches to page 4 at the saved position.
                if (lastClickTabId == R.id.tab_2) {
                    // 点击弹出dialog层
                    if (friendFilterDialog == null) {
                        friendFilterDialog = new FriendFilterDialog();
                    }
                    friendFilterDialog.setFilterMode(getFilterMode());
                    friendFilterDialog.show(getActivity().getSupportFragmentManager(), "FriendFilterDialog");
                } else {
                    firstVisiableItem = listView.getFirstVisiblePosition();
                    View topView = listView.getChildAt(0);
                    firstViewTop = topView == null ? 0 : topView.getTop();
                    switchToIndex(4);
                    if (Build.VERSION.SDK_INT >= 21) {
                        listView.setSelectionFromTop(firstVisiableItem, firstViewTop);
                    } else {
                        listView.setSelection(firstVisiableItem);
                    }
                }
                lastClickTabId = R.id.tab_2;
                break;
            case R.id.send_state_text:
                // dyninfo holds the post from the last failure broadcast. It stays null until a
                // failure arrives, so the tap does nothing before then.
                if(dyninfo!=null) {
                    sendAgainDialog(sendAgainRequestCode, dyninfo);
                }
                break;
            case R.id.send_state_close:
                send_state.setVisibility(View.GONE);
                break;
            case R.id.menu_status://动态
                startActivity(new Intent(getActivity(), DynamicSendActivity.class));
                hidePopupWindow();
                break;
            case R.id.menu_photo://封面
                // The GPS prompt does not stop the capture. Only a missing camera permission does.
                boolean isOpenGps = Utils.isOPenGPS(getActivity());
                if (!isOpenGps) {
                    Utils.getInstance().showOpenGpsDialog(getActivity());
                }
                if (!Utils.getInstance().hasCameraPermission(getActivity())) {
                    Utils.getInstance().showCameraPersimission(getActivity());
                    break;
                }
                startLocation();
                // Each capture gets a random file name in the image directory. onActivityResult
                // reads the path back from imageFilePath.
                imageFilePath = FileAccessUtils.getImagePath()+ File.separator +UUID.randomUUID().toString()+".jpg";
                File temp=new File(imageFilePath);
                Uri imageFileUri = Uri.fromFile(temp);
                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                startActivityForResult(it, REQUEST_FOR_SNAPSHOT);
                hidePopupWindow();
                break;
            case R.id.menu_diary:
                startActivity(new Intent(getActivity(), DiarySendActivity.class));
                hidePopupWindow();
                break;
            case R.id.menu_destination:
                // Opens the destination picker. Its result comes back under
                // REQUEST_FOR_CHANGE_CITY.
                Intent intent = new Intent(getActivity(), NewsDestinationActivity.class);
                intent.putExtra("destination", 0);
                startActivityForResult(intent, REQUEST_FOR_CHANGE_CITY);
                break;
            case R.id.send_plan:
                startActivity(new Intent(getActivity(), TravelPlanSendActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Starts a location request while the camera is open. Both callbacks here ignore the result.
     */
    private void startLocation() {
        LocationUtil.getInstance(getActivity()).start(true, new LocationUtil.LocationResultListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {

            }

            @Override
            public void locationFilared() {

            }
        });
    }

    /**
     * Rotates the add button to 135 degrees to open the menu and back to 0 to close it. fillAfter
     * holds the open angle, and clearing after the close leaves the view with no animation
     * attached.
     */
    private void rotateAddImageButton( final View view, final boolean direction ) {
        RotateAnimation ra = new RotateAnimation(direction?0:135, direction?135:0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setFillAfter(true);
        ra.setDuration(300);
        view.setAnimation(ra);
        view.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ( !direction ) {
                    view.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Closes the add menu, if it was ever built, after one of its entries starts an activity.
     */
    private void hidePopupWindow() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
    }

    /**
     * Starts the spinner before the request, so the result handlers can replace it with success or
     * failure.
     */
    @Override
    public void onRefresh() {
        handleRefreshState(RefreshState.STATE_REFRESHING);
        if ( currentPage == 4 ) {
            refreshOrUpLoadData(true, true);
        } else {
            loadPageData( true );
        }
    }

    /**
     * EventBus routes every posted event here, since each one is an Object, so any event triggers
     * a fresh red-dot check.
     */
    public void onEventMainThread(Object obj){
        loadNewState();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNewState();
    }

    /**
     * Asks the server for the newest post id from followed users at the current destination. The
     * red dot is set if page 3 is empty or its first item is older. Example: a top item id of 120
     * against a server value of 125 sets it. A failure or parse error leaves it unchanged.
     */
    private void loadNewState(){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(getActivity()).getUserId());
        params.addBodyParameter("destination", UserConfig.getInstance(getActivity()).getTargetArea());
        http.send(HttpRequest.HttpMethod.POST, "http://api.app.example:5006/tutong/app/dynamic/queryTypeNewConent", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                try {
                    HttpResp<RedTips> result = JSON.parseObject(resp.result, new TypeReference<HttpResp<RedTips>>() {
                    });
                    if (result != null) {
                        int count = datas.get(3).size();
                        if (count == 0 || datas.get(3).get(0).getId() < result.getResult().getFriendNewId()) {
                            hasAttentionRedDot = true;
                        } else {
                            hasAttentionRedDot = false;
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the last position, the footer, on a page that is idle and not finished starts a
        // load. The extra failure check stops repeated scroll events from queuing more delayed
        // failure messages while offline.
        if ((totalItemCount - 1) <= listView.getLastVisiblePosition() && !isLoading[currentPage]) {
            if (loadState[currentPage] != STATE_EMPTY && loadState[currentPage] != STATE_LOADING_COMPLETE) {
                if (Utils.getInstance().isNetworkAvailable(getActivity())) {
                    isLoading[currentPage] = true;
                    loadMore();
                } else {
                    if (loadState[currentPage] != STATE_LOADING_FAILE) {
                        loadState[currentPage] = STATE_LOADING_FAILE;
                        handler.sendEmptyMessageDelayed(MSG_STATE_LOADING_FAILE, 500);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs only when scrolling stops. The add button is hidden on page 4 and at the top of the
        // list.
        if ( scrollState == SCROLL_STATE_IDLE ) {
            menu.setVisibility( currentPage == 4 || listView.getFirstVisiblePosition() == 0 ? View.GONE : View.VISIBLE );

            if (currentPage != 4) {
                // One-time hints whose flags are saved in UserConfig. On post pages, passing item
                // 3 swaps the title for a scroll-to-top hint for five seconds, and reaching item 5
                // shows the full-screen guide.
                if (listView.getFirstVisiblePosition() > 3 && !UserConfig.getInstance(getActivity()).isReachTop()) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    title.setText("双击标题栏回到顶部");
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_TITLE, 5000);
                    UserConfig.getInstance(getActivity()).setIsReachTop(true);
                    UserConfig.getInstance(getActivity()).save(getActivity());
                }
                if (listView.getFirstVisiblePosition() >= 5 && !UserConfig.getInstance(getActivity()).isDynamicLead()) {
                    mDialog.show();
                    mDialog.getWindow().setLayout(Utils.getInstance().getScreenWidth(getActivity()), Utils.getInstance().getScreenHeight(getActivity()));
                    UserConfig.getInstance(getActivity()).setDynamicLead(true);
                    UserConfig.getInstance(getActivity()).save(getActivity());
                }
            } else {
                // Page 4 uses its own thresholds: the people guide at item 11 and the title hint
                // past item 12. The title hint shares the isReachTop flag, so it shows once across
                // both kinds of page.
                if (listView.getFirstVisiblePosition() >= 11 && !UserConfig.getInstance(getActivity()).isPeopleLead()) {
                    dialog.show();
                    UserConfig.getInstance(getActivity()).setPeopleLead(true);
                    UserConfig.getInstance(getActivity()).save(getActivity());
                }
                if (listView.getFirstVisiblePosition() > 12 && !UserConfig.getInstance(getActivity()).isReachTop()) {
                    title.setText("双击标题栏回到顶部");
                    title.setTextSize(16);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_TITLE, 5000);
                    UserConfig.getInstance(getActivity()).setIsReachTop(true);
                    UserConfig.getInstance(getActivity()).save(getActivity());
                }
            }
        }
    }

    /**
     * Builds the guide dialog once. Its close icon shows the add button again and cancels the
     * dialog.
     */
    public void dynamicShow() {//假引导页面
        mDialog = new Dialog(getActivity(), R.style.TransparentDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lead, null);
        ImageView iv = (ImageView) view.findViewById(R.id.dynamic_delete);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.setVisibility(View.VISIBLE);
                mDialog.cancel();
            }
        });
        mDialog.setContentView(view);
    }

    /**
     * Queries people at the target area's postcode with the active filters. A refresh sends no
     * cursor. A load-more sends the last person's updateTime only while no interested batch
     * exists. Otherwise it returns without a request unless friends is empty, in which case the
     * cursor is blank.
     */
    private void refreshOrUpLoadData(final boolean isRefresh, final boolean showRefreshState) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        if (!isRefresh) {
            if (data1.size() <= 0 && friends.size() > 0) {
                params.addBodyParameter("updateTime", friends.get(friends.size() - 1).getUpdateTime());
            } else {
                if (friends.size() != 0) {
                    return;
                }
                params.addBodyParameter("updateTime", "");
            }
        }
        if (!TextUtils.isEmpty(filterMode.getSex())) {
            params.addBodyParameter("sex", filterMode.getSex());
        }
        if (!TextUtils.isEmpty(filterMode.getAuthen())) {
            params.addBodyParameter("authen", filterMode.getAuthen());
        }
        if (!TextUtils.isEmpty(filterMode.getState())) {
            params.addBodyParameter("setoutplanState", filterMode.getState());
        }
        params.addBodyParameter("postCode", CommonUtils.getPostCodeFromJson(UserConfig.getInstance().getTargetArea()));
        String url = ("http://api.app.example:5006/tutong/app/userPositionRecord/queryTravelUsers");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                // Dropping a reply after detach also skips clearing isLoading[4] and the refresh
                // indicator.
                if (getActivity() == null) {
                    return;
                }
                isLoading[4] = false;
                model = JSON.parseObject(responseInfo.result, People_destination_Model.class);
                String resultCode = model.getResultCode();
                if (isRefresh && showRefreshState) {
                    handleRefreshState("10000".equals(resultCode) ? RefreshState.STATE_SUCCESS : RefreshState.STATE_FAILE);
                }
                // The raw reply is cached before the lists change. Then the list is rebuilt or
                // extended and page 4's adapter is told.
                if (resultCode.equals("10000")) {//请求成功
                    savePeopleCache(responseInfo.result);
                    if (isRefresh) {
                        handerPeopleRefresh();
                    } else {
                        handlerPeopleLoadMore();
                    }
                    adapters.get(4).notifyDataSetChanged();
                } else {
                    Utils.getInstance().showTextToast(model.getResultMsg(), getActivity());
                }

            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if (getActivity() == null) {
                    return;
                }
                isLoading[4] = false;
                if (isRefresh && showRefreshState) {
                    handleRefreshState(RefreshState.STATE_FAILE);
                }
                // The footer shows failure only while no interested batch is loaded. Otherwise it
                // keeps its current state.
                if (data1.size() <= 0) {
                    try {
                        loadState(STATE_LOADING_FAILE, 4);
                    } catch (Exception e) {
                    }
                }
                Toast toast = Toast.makeText(getActivity(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Replaces both lists from the reply, then tags the first interested person "T" and appends
     * all interested people, flagged, after the main results. Example: 6 people plus 3 interested
     * makes 9, which is under 10, so the footer shows complete. Without interested people, a full
     * 10 allows another page.
     */
    private void handerPeopleRefresh() {
        friends.clear();
        data1.clear();
        friends.addAll(model.getResult().getData());
        data1.addAll(model.getResult().getData1());
        if (data1.size() > 0) {
            // The state set here is immediately replaced by the size-based state below.
            loadState(STATE_LOADING_COMPLETE, 4);
            data1.get(0).setTag("T");
            for (People_destination_Model.Result.People_destination_Info people_destination_Info : data1) {
                people_destination_Info.setIntersted(true);
                friends.add(people_destination_Info);
            }
            loadState(friends.size() < pageSize ? STATE_LOADING_COMPLETE : STATE_NEXT_PAGE, 4);
        } else {
            loadState(friends.size() >= pageSize ? STATE_NEXT_PAGE : STATE_LOADING_COMPLETE, 4);
        }
        // A refreshed list is shown from its first row.
        listView.setSelection(0);
    }

    /**
     * Fetches the next interested-people batch, using the last batch's updateTime as the cursor.
     * The reply replaces data1 with the new batch, which is flagged and appended to friends. A
     * batch under pageSize ends paging, and an empty one marks the page complete.
     */
    private void loadDataPeople() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        if (data1.size() > 0) {
            params.addBodyParameter("updateTime", data1.get(data1.size() - 1).getUpdateTime());
        }
        if (!TextUtils.isEmpty(filterMode.getSex())) {
            params.addBodyParameter("sex", filterMode.getSex());
        }
        if (!TextUtils.isEmpty(filterMode.getAuthen())) {
            params.addBodyParameter("authen", filterMode.getAuthen());
        }
        if (!TextUtils.isEmpty(filterMode.getState())) {
            params.addBodyParameter("setoutplanState", filterMode.getState());
        }
        String url = ("http://api.app.example:5006/tutong/app/userPositionRecord/queryInterestingUser");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String text) {
                if (getActivity() == null) {
                    return;
                }
                isLoading[4] = false;
                model = JSON.parseObject(responseInfo.result, People_destination_Model.class);
                String resultCode = model.getResultCode();
                LogUtil.i("sameway", "推荐感兴趣的人上拉" + responseInfo.result);
                if (resultCode.equals("10000")) {//请求成功
                    data1.clear();
                    List<People_destination_Model.Result.People_destination_Info> result = model.getResult().getData1();
                    data1.addAll(result);
                    if (data1.size() > 0) {
                        for (People_destination_Model.Result.People_destination_Info info : data1) {
                            info.setIntersted(true);
                        }
                        friends.addAll(data1);
                        adapters.get(4).notifyDataSetChanged();
                        loadState(data1.size() < pageSize ? STATE_LOADING_COMPLETE : STATE_NEXT_PAGE, 4);
                    } else {
                        loadState(STATE_LOADING_COMPLETE, 4);
                    }
                } else {
                    Utils.getInstance().showTextToast(model.getResultMsg(), getActivity());
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if (getActivity() == null) {
                    return;
                }
                isLoading[4] = false;
                loadState(STATE_LOADING_FAILE, 4);
                Toast toast = Toast.makeText(getActivity(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Appends the reply's people to friends and its interested people to data1. It then tags the
     * first of data1 "T" and appends every entry of data1, flagged, to friends. The footer state
     * comes from the interested batch size when data1 has entries, and from the main batch size
     * otherwise.
     */
    private void handlerPeopleLoadMore() {
        List<People_destination_Model.Result.People_destination_Info> tempData = model.getResult().getData();
        friends.addAll(tempData);
        List<People_destination_Model.Result.People_destination_Info> tempData1 = model.getResult().getData1();
        data1.addAll(tempData1);
        if (data1.size() > 0) {
            data1.get(0).setTag("T");
            for (People_destination_Model.Result.People_destination_Info people_destination_Info : data1) {
                people_destination_Info.setIntersted(true);
                friends.add(people_destination_Info);
            }
            loadState(tempData1.size() < pageSize ? STATE_LOADING_COMPLETE : STATE_NEXT_PAGE, 4);
        } else {
            loadState(tempData.size() >= pageSize ? STATE_NEXT_PAGE : STATE_LOADING_COMPLETE, 4);
        }
    }

    /**
     * Prompts to resend a failed image post. Continuing restarts SendDycService with the same
     * post, and giving up does nothing.
     */
    private void sendAgainDialog(int requestcode,final DynamicInfoDB dynamicInfoDB) {
        Utils.getInstance().showTowBtnDialog(getActivity(), new Utils.DialogClickListener() {

            @Override
            public void clickLeft(int requestCode) {
                if(requestCode==sendAgainRequestCode){
                    //do nothing
                }

            }

            @Override
            public void clickRight(int requestCode) {
                if(requestCode==sendAgainRequestCode){//继续发布
                    Intent intent=new Intent(getActivity(), SendDycService.class);
                    intent.putExtra("dycInfo", dynamicInfoDB);
                    getActivity().startService(intent);
                }

            }
        }, requestcode, "提示", "图文发布失败，是否继续发布？", "放弃", "继续发布");

    }

    /**
     * Builds a photo-only post with type "8" and empty content from the saved profile. It uses the
     * time now as createTime and a local id from getOnlyId. Location fields are set only when
     * known, and the post goes to SendDycService. The SENDING and SUCCESS handlers below match
     * this local id.
     */
    private void makeSendInfo( ) {
        DynamicInfoDB info = new DynamicInfoDB();
        info.setImageCollection(imageFilePath);
        info.setUserId(UserConfig.getInstance().getUserId());
        info.setNickName(UserConfig.getInstance().getNickName().trim());
        info.setSex(UserConfig.getInstance().getSex());
        info.setHeadIcon(UserConfig.getInstance().getUserPhotoUrl());
        info.setLev(UserConfig.getInstance().getLev());
        info.setMedalName(UserConfig.getInstance().getMedalName());
        info.setId(Utils.getInstance().getOnlyId());
        info.setDynamicType("8");
        info.setContent("");
        info.setReleasePlace(TextUtils.isEmpty(SameWayApplication.currentCity)?"":SameWayApplication.currentCity);
        info.setGreatNumber(0);
        info.setCreateTime(DataUtil.sdf.format(new Date()));
        info.setCommentsNumber(0);
        info.setDestination(UserConfig.getInstance().getTargetArea());
        info.bowsePower = "1";
        if(!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(getActivity()))){
            info.setCurrentLatitude(SameWayApplication.getCurrentLatitude(getActivity()));
        }
        if(!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(getActivity()))){
            info.setCurrentLongitude(SameWayApplication.getCurrentLongitude(getActivity()));
        }
        if(!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)){
            info.setCurrentPostCode(SameWayApplication.currentCityPostCode);
        }
        if(!TextUtils.isEmpty(SameWayApplication.currentAddress)){
            info.setCurrentAddress(SameWayApplication.currentAddress);
        }
        if(!TextUtils.isEmpty(SameWayApplication.province)){
            info.setProvince(SameWayApplication.province);
        }
        if(!TextUtils.isEmpty(SameWayApplication.currentCity)){
            info.setCity(SameWayApplication.currentCity);
        }
        if(!TextUtils.isEmpty(SameWayApplication.area)){
            info.setArea(SameWayApplication.area);
        }
        info.setElevation(String.valueOf(SameWayApplication.currentAltitude));

        Intent sendIntent = new Intent(getActivity(), SendDycService.class);
        sendIntent.putExtra("dycInfo", info);
        getActivity().startService(sendIntent);
    }

    /**
     * Keeps the feeds in step with post sending, deletion, blocking, shielding and count updates
     * done elsewhere. It also redraws for remark changes, scrolls to the top on request and
     * refreshes on network changes.
     */
    class SendDycReceiver extends BroadcastReceiver {

        public static final String DYNAMIC_SEND = "SEND_DYNAMIC_ACTION";//发送动态
        public static final String DYNAMIC_SENDING = "SENDING_DYNAMIC_ACTION";//动态发送中
        public static final String DYNAMIC_SEND_SUCCESS = "SENDSUCCESS_DYNAMIC_ACTION";//动态发送成功
        public static final String DYNAMIC_SEND_FAILE = "SENDFAILE_DYNAMIC_ACTION";   //动态发送失败
        public static final String DYNAMIC_DELETE = "DYNAMIC_DELETE";   //动态删除
        public static final String DYNAMIC_BLACK = "DYNAMIC_BLACK";   //动态拉黑
        public static final String DYNAMIC_SHIELD = "DYNAMIC_SHIELD";   //动态屏蔽
        public static final String FAGMEN_STATE = "NETWORK_FRAGMEN_STATE";   //网络状态变化

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A post being sent is placed at the top of page 0, replacing a copy with the same
                // id, with dycSendState set to 1. The status bar shows progress with retry taps
                // disabled.
                if (DYNAMIC_SENDING.equals(intent.getAction())) {
                    send_state.setVisibility(View.VISIBLE);
                    send_state_bar.setVisibility(View.VISIBLE);
                    send_state_text.setText("发布中...");
                    send_state_text.setClickable(false);
                    listView.smoothScrollToPosition(0);
                    DynamicInfoDB dycInfo = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
                    if (dycInfo != null) {
                        int index = -1;
                        for (int i = 0; i < datas.get(0).size(); i++) {
                            if (dycInfo.getId() == datas.get(0).get(i).getId()) {
                                index = i;
                                break;
                            }
                        }
                        dycInfo.dycSendState = 1;
                        if (index == -1) {
                            datas.get(0).add(0, dycInfo);
                        } else {
                            datas.get(0).set(index, dycInfo);
                        }
                        adapters.get(0).notifyDataSetChanged();
                    }
                } else if (DYNAMIC_SEND_SUCCESS.equals(intent.getAction())) {

                    // On success, the local id is swapped for the server's dycId, or -1 if that
                    // does not parse, and dycSendState becomes 3. The post's destination then goes
                    // through the destination handler, which refreshes page 0 or moves to the new
                    // destination.
                    send_state.setVisibility(View.GONE);

                    String dycId = intent.getStringExtra("dycId");
                    DynamicInfoDB dycInfo = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
                    if (dycInfo != null) {
                        for (int i = 0; i < datas.get(0).size(); i++) {
                            if (dycInfo.getId() == datas.get(0).get(i).getId()) {
                                try {
                                    dycInfo.setId(Integer.parseInt(dycId));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    dycInfo.setId(-1);
                                }
                                dycInfo.dycSendState = 3;
                                datas.get(0).set(i, dycInfo);
                                break;
                            }
                        }
                        adapters.get(0).notifyDataSetChanged();
                    }
                    Intent it = new Intent().putExtra("result", dycInfo.getDestination()).putExtra("isSendDynamic", true);
                    StatusFragment.this.onEventMainThread(it);
                } else if (DYNAMIC_SEND_FAILE.equals(intent.getAction())) {
                    // On failure, the status bar offers a retry, the post is kept in dyninfo for
                    // later taps, and the resend prompt opens at once.
                    send_state.setVisibility(View.VISIBLE);
                    send_state_bar.setVisibility(View.GONE);
                    send_state_text.setText("发布失败，点击重试");
                    send_state_text.setClickable(true);
                    dyninfo=(DynamicInfoDB)intent.getSerializableExtra("dycInfo");
                    sendAgainDialog(sendAgainRequestCode, (DynamicInfoDB) intent.getSerializableExtra("dycInfo"));

                } else if (DYNAMIC_DELETE.equals(intent.getAction())) {
                    // Removes posts whose id, as text, equals dynamicId from all four lists. Only
                    // the adapter on screen is notified.
                    String dycId = intent.getStringExtra("dynamicId");
                    for ( int j = 0; j < datas.size(); j++ ) {
                        for (int i = 0; i < datas.get(j).size(); i++) {
                            if (("" + datas.get(j).get(i).getId()).equals(dycId)) {
                                datas.get(j).remove(i);
                            }
                        }
                    }
                    adapters.get(currentPage).notifyDataSetChanged();
                } else if (DYNAMIC_BLACK.equals(intent.getAction())) {
                    // Matching posts are collected first and removed afterwards, because removing
                    // during the for-each would throw ConcurrentModificationException. An empty
                    // friendId removes nothing.
                    String friendid = intent.getStringExtra("friendId");
                    ArrayList<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
                    for (int j = 0; j < datas.size(); j++) {
                        list.clear();
                        for (DynamicInfoDB dyn : datas.get(j)) {
                            if (!TextUtils.isEmpty(friendid)) {
                                if (dyn.getUserId().equals(friendid))
                                    list.add(dyn);
                            }
                        }
                        for (DynamicInfoDB t : list) {
                            datas.get(j).remove(t);
                        }
                    }
                    adapters.get(currentPage).notifyDataSetChanged();
                } else if (DYNAMIC_SHIELD.equals(intent.getAction())) {
                    // Same two-step removal as for blocking, applied to every list for the
                    // shielded user.
                    String friendid = intent.getStringExtra("friendId");
                    ArrayList<DynamicInfoDB> list = new ArrayList<>();
                    for (int j = 0; j <  datas.size(); j++) {
                        list.clear();
                        for (DynamicInfoDB dyn : datas.get(j)) {
                            if (!TextUtils.isEmpty(friendid)) {
                                if (dyn.getUserId().equals(friendid))
                                    list.add(dyn);
                            }
                        }
                        for (DynamicInfoDB t : list) {
                            datas.get(j).remove(t);
                        }
                        list.clear();
                    }
                    adapters.get(currentPage).notifyDataSetChanged();
                } else if (FAGMEN_STATE.equals(intent.getAction())) {
                    // A network change refetches the first page for the current page index.
                    loadPageData(true);
                } else if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
                    // Copies like state, like count, comment count and collect state onto the
                    // first post with the same id in each list, and redraws that list's adapter.
                    DynamicInfoDB dyc = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
                    for ( int j = 0; j < datas.size(); j++ ) {
                        for (int i = 0; i < datas.get(j).size(); i++) {
                            if (dyc.getId() == datas.get(j).get(i).getId()) {
                                DynamicInfoDB tempDyc = datas.get(j).get(i);
                                tempDyc.setGreateState(dyc.getGreateState());
                                tempDyc.setGreatNumber(dyc.getGreatNumber());
                                tempDyc.setCommentsNumber(dyc.getCommentsNumber());
                                tempDyc.setCollectState(dyc.getCollectState());
                                datas.get(j).set(i, tempDyc);
                                adapters.get(j).notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    adapters.get(currentPage).notifyDataSetChanged();
                } else if ("action_remark".equals(intent.getAction())) {
                    adapters.get(currentPage).notifyDataSetChanged();
                } else if ("DYNAMIC_REFRESH".equals(intent.getAction())) {
                    // 不处理
                } else if ("UPDATE_DYNAMIC_ACTION".equals(intent.getAction())) {
                    // 不处理
                } else if ("TOP_REFRESH".equals(intent.getAction())) {
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }
    /**
     * The post from the last failure broadcast. Tapping the status text passes it back into the
     * resend prompt.
     */
    private DynamicInfoDB dyninfo;
}

/*
 * Hosts a two-page feed screen: a ViewPager with a status feed fragment and a people-finding
 * fragment, under a sticky header that shows the user's destination title and background image.
 * Tab taps, page changes and list-scroll callbacks from the child fragments drive the header
 * titles, the floating menu's visibility and one-time guide dialogs, whose flags are saved through
 * UserConfig. Publishing starts from a popup menu; a camera shot is compressed and handed to
 * SendDycService, and broadcasts caught by TuTongReceiver update the upload banner. Refresh
 * outcomes arrive as RefreshResult events on the default EventBus. Destination changes are posted
 * to a server and, on success, cached in UserConfig.
 */
package com.lanvotia.sameway.activity.friendsCircle;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.friend.PeopleFragment;
import com.lanvotia.sameway.activity.friendsCircle.friend.StatusFragment;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.activity.plus.diary.DiarySendActivity;
import com.lanvotia.sameway.activity.plus.travelPlan.TravelPlanSendActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.PagerSlidingTabStrip;
import com.lanvotia.sameway.view.StickyNavLayout;
import com.lanvotia.sameway.view.dialog.BottomAlertDialog;
import com.lanvotia.sameway.view.dialog.FriendFilterDialog;
import com.lanvotia.sameway.view.dialog.SelectDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 途友动态Fragment
 */

public class FragmentTuTong extends Fragment implements StickyNavLayout.OnStickyNacScrollYChangeListener, PagerSlidingTabStrip.OnTabClickListener, View.OnClickListener {

    public static final int REQUEST_FOR_CHANGE_CITY = 8000;
    private static final int REQUEST_FOR_SNAPSHOT = 8001;
    private static final int SEND_DYNAMIC = 8002;

    StatusFragment Status;
    StatusFragment fragment1;
    PeopleFragment fragment2;
    ViewPager viewPager;
    StickyNavLayout stickyNavLayout;
    ViewPagerAdapter viewPagerAdapter;
    ImageView targetImage, menu;
    TextView targetTitle, title, titleFriend, titleCircle, refreshState;
    ImageView refreshIcon;
    View statusView, root;
    OnStatusScrollListener onStatusScrollListener;
    OnPeopleScrollListener onPeopleScrollListener;
    PopupWindow menuWindow;
    Button plan;
    // 红点弹窗选中Fragment
    int fragmentIndex = 0;
    BottomAlertDialog dynamicAlertDialog = null;
    FriendFilterDialog friendFilterDialog;
    private ImageButton send_state_close;
    private TextView send_state_text;
    private ProgressBar send_state_bar;
    private LinearLayout send_state;
    Dialog mDialog;
    SelectDialog dialog1;
    private TuTongReceiver receiver;

    /**
     * 刷新的状态
     */
    public enum RefreshResult {
        STATE_SUCCESS, STATE_REFRESHING, STATE_FAILE, STATE_CANCEL, STATE_NORMAl
    }

    /**
     * Suffixes appended after the three-character circle title, chosen by fragmentIndex; entry 0
     * is empty, so index 0 shows the bare title.
     */
    String[] titles = new String[]{"", " (目的地)", " (同城)", " (关注)"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_tutong, null);

        // initView runs before the receiver is registered, so the send_state views that
        // TuTongReceiver changes already exist when the first broadcast can arrive.
        initView(root);

        receiver = new TuTongReceiver();
        Status = new StatusFragment();
        //创建IntentFilter实例
        IntentFilter filter = new IntentFilter();
        filter.addAction("SENDSUCCESS_DYNAMIC_ACTION");
        filter.addAction("SENDFAILE_DYNAMIC_ACTION");
        filter.addAction("SENDING_DYNAMIC_ACTION");
        // Registered with SameWayApplication.SEND_DYNAMIC_PERMISSION, so only broadcasts from
        // senders holding that permission are delivered; onDestroy unregisters it, and the two
        // calls must stay paired.
        getActivity().registerReceiver(receiver, filter, SameWayApplication.SEND_DYNAMIC_PERMISSION, null);

        init();
        return root;
    }

    /**
     * 响应设置页切换下标
     *
     * @param index
     */
    public void switchToIndex(int index) {
        fragmentIndex = index;
        // The adapter answers POSITION_NONE, so this call makes the pager rebuild both pages.
        viewPagerAdapter.notifyDataSetChanged();
        if (dynamicAlertDialog != null) {
            dynamicAlertDialog.dismiss();
        }
        if (titleCircle != null) {
            // Worked example for index 1: the four-character prefix plus titles[1] (six
            // characters) gives length 10, so the blue span covers 0..3 and the grey span covers
            // 3..4+6 = 10, the rest of the text. For index 0 the suffix is empty and the grey span
            // covers only the space at 3..4.
            SpannableStringBuilder ssb = new SpannableStringBuilder("途友圈 " + titles[index]);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(49, 140, 255)), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(161, 185, 214)), 3, 4 + titles[index].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleCircle.setText(ssb);
        }
        // fragment1 is created in initView, so this method depends on onCreateView having already
        // run.
        fragment1.switchToIndex(index);
    }

    private void init() {
        onStatusScrollListener = new OnStatusScrollListener();
        onPeopleScrollListener = new OnPeopleScrollListener();
    }

    private void initView(View view) {
        // Builds the guide dialog first, because OnStatusScrollListener calls mDialog.show() and
        // expects the dialog to exist.
        dynamicShow();
        dialog1 = new SelectDialog(getActivity(), R.style.TransparentDialogStyle,"people");
        send_state = (LinearLayout) view.findViewById(R.id.send_state);
        send_state_close = (ImageButton) view.findViewById(R.id.send_state_close);
        send_state_text = (TextView) view.findViewById(R.id.send_state_text);
        send_state_bar = (ProgressBar) view.findViewById(R.id.send_state_bar);
        send_state_close.setOnClickListener(this);
        targetImage = (ImageView) view.findViewById(R.id.userprofile_bg);
        targetTitle = (TextView) view.findViewById(R.id.target_title);
        viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
        topBar = (RelativeLayout) view.findViewById(R.id.topBar);
        statusView = view.findViewById(R.id.status_bar);
        refreshIcon = (ImageView) root.findViewById(R.id.refresh_icon);
        refreshState = (TextView) root.findViewById(R.id.refresh_state);
        stickyNavLayout = (StickyNavLayout) view.findViewById(R.id.stricky_nav_layout);
        menu = (ImageView) view.findViewById(R.id.menu);
        plan = (Button) view.findViewById(R.id.send_plan);
        menu.setOnClickListener(this);
        plan.setOnClickListener(this);
        stickyNavLayout.addTopViewHeight(Utils.Dp2Px(45) + (int) getResources().getDimension(R.dimen.padding_status_bar));
        stickyNavLayout.setOnStickyNacScrollYChange(this);
        title = (TextView) view.findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two taps less than 1000 ms apart count as a double tap. For example, taps at
                // 5000 and 5600 differ by 600 and scroll to the top. The stamp is updated on every
                // tap, so a third quick tap pairs with the second.
                long clickTime = System.currentTimeMillis();
                LogUtil.i("LY", "clicktime == " + clickTime + "-" + lastClickTime + "=" + (clickTime - lastClickTime));
                if (clickTime - lastClickTime < 1000) {
                    scrollToTop();
                }
                lastClickTime = clickTime;

            }
        });

        view.findViewById(R.id.menu_destination).setOnClickListener(this);

        // Each child fragment gets its own listener instance; because both listeners are inner
        // classes, their callbacks reach this fragment's title, menu and dialogs.
        fragment1 = StatusFragment.newInstance(new OnStatusScrollListener());
        fragment2 = PeopleFragment.newInstance(new OnPeopleScrollListener());
        // Page 0 is shown first, so its fragment starts as the refresh target; onPageSelected
        // switches this between the two fragments.
        setOnRefreshListener(fragment1);
        ImgLoader.displayBg(targetImage, UserConfig.getInstance().getTargetBackImage());
        // The adapter is built on the activity's support fragment manager, not on this fragment's
        // child manager.
        viewPager.setAdapter(viewPagerAdapter = new ViewPagerAdapter(getActivity().getSupportFragmentManager()));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        titleCircle = (TextView) view.findViewById(R.id.titleCircle);
        titleFriend = (TextView) view.findViewById(R.id.titleFriend);
        view.findViewById(R.id.tab_1).setOnClickListener(this);
        view.findViewById(R.id.tab_2).setOnClickListener(this);
        final View underView1 = view.findViewById(R.id.under_view);
        final View underView2 = view.findViewById(R.id.under_view2);
        // Only the first underline starts selected. onPageSelected flips both underlines on every
        // selection, and with only two pages every selection is a switch, so exactly one stays
        // selected.
        underView1.setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                underView1.setSelected(!underView1.isSelected());
                underView2.setSelected(!underView2.isSelected());
                FragmentTuTong.this.currentPage = position;
                if (position == 0) {
                    // The circle title is rebuilt from fragmentIndex: the first three characters
                    // are blue and the suffix is grey.
                    String title = "途友圈 " + titles[fragmentIndex];
                    titleFriend.setTextColor(Color.rgb(161, 185, 214));
                    SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                    ssb.setSpan(new ForegroundColorSpan(Color.rgb(49, 140, 255)), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.rgb(161, 185, 214)), 3, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    titleCircle.setText(ssb);
                    titleCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);
                    titleFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    setOnRefreshListener(fragment1);
                    titleFriend.setText("找途友");
                    EventBus.getDefault().post(new Object());
                    // Back on the feed page, the menu reappears only when the status list last
                    // reported a position other than 0; the people page always hides it.
                    if(currentposition!=0){
                        menu.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Leaving the feed page greys the whole circle title, and handlerTitleFriend
                    // gives titleFriend the blue colour and the filter suffix.
                    PeopleFragment.FilterMode filterMode = fragment2.getFilterMode();
                    handlerTitleFriend(filterMode);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(titleCircle.getText());
                    ssb.setSpan(new ForegroundColorSpan(Color.rgb(161, 185, 214)), 0, titleCircle.getText().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    titleCircle.setText(ssb);
                    titleFriend.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_tutong_open, 0);
                    titleCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    setOnRefreshListener(fragment2);
                    menu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        targetTitle.setText(UserConfig.getInstance().getTargetArea());
        // Every start shows the cached destination at once and posts it to the server again;
        // setDestination ignores an empty value.
        setDestination(UserConfig.getInstance().getTargetArea());
    }

    @Override
    public void onChange(int y) {
        int height = Utils.getInstance().dp2px(135 - (int) getResources().getDimension(R.dimen.status_bar_height), getActivity());
        // Alpha grows linearly with the scroll offset y and is capped at 255. With a height of 300
        // px, y = 150 gives 150*255/300 = 127, and y = 600 gives 510, which is clamped to 255. y =
        // 0 leaves the bar fully transparent.
        int alpha = y * 255 / height > 255 ? 255 : y * 255 / height;
        title.setTextColor(Color.argb(alpha, 255, 255, 255));
        title.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        statusView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Refresh is allowed only while the sticky layout is at y == 0; getEnableRefresh exposes
        // this flag.
        enableRefresh = y == 0 ? true : false;
    }

    public boolean getEnableRefresh() {
        return enableRefresh;
    }


    // 重发的消息发送
    private void sendAgainDialog(int requestcode, final DynamicInfoDB dynamicInfoDB) {
        // In the two-button dialog, the left button only closes it. The right button restarts
        // SendDycService with the same DynamicInfoDB that failed. Both callbacks compare the code
        // against sendAgainRequestCode.
        Utils.getInstance().showTowBtnDialog(getActivity(), new Utils.DialogClickListener() {
            @Override
            public void clickLeft(int requestCode) {
                if (requestCode == sendAgainRequestCode) {

                }
            }

            @Override
            public void clickRight(int requestCode) {
                if (requestCode == sendAgainRequestCode) {
                    Intent intent = new Intent(getActivity(), SendDycService.class);
                    intent.putExtra("dycInfo", dynamicInfoDB);
                    getActivity().startService(intent);
                }
            }
        }, requestcode, "提示", "图文发布失败，是否继续发布？", "放弃", "继续发布");
    }

    /**
     * A fixed code that ties the callbacks of sendAgainDialog to the dialog opened from
     * TuTongReceiver.
     */
    private int sendAgainRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FOR_CHANGE_CITY:
                // Any result other than cancel is treated as a chosen city passed in the "result"
                // extra.
                if (resultCode != Activity.RESULT_CANCELED) {
                    setDestination(data.getStringExtra("result"));
                }
                break;
            case REQUEST_FOR_SNAPSHOT:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote the full photo to imageFilePath. The photo is decoded and
                    // recompressed back to the same absolute path before makeSendInfo publishes
                    // that path.
                    Bitmap bit = BitmapFactory.decodeFile(imageFilePath);
                    NativeUtil.compressBitmap(bit, 50, 500, new File(imageFilePath).getAbsolutePath(), true, 1);
                    makeSendInfo();
                }
                break;
            case SEND_DYNAMIC:
                if (resultCode == Activity.RESULT_OK) {
                    setDestination(data.getStringExtra("result"));
                }
                break;
            default:
                break;
        }
    }

    // 拍照发布消息
    private void makeSendInfo() {
        // Builds a photo-only post. It holds the image path, the user's profile fields from
        // UserConfig, a generated id, dynamic type "8", empty content and zero like and comment
        // counts. It is stamped with the current time through DataUtil.sdf.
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
        // The release place falls back to an empty string when no current city is known.
        info.setReleasePlace(TextUtils.isEmpty(SameWayApplication.currentCity) ? "" : SameWayApplication.currentCity);
        info.setGreatNumber(0);
        info.setCreateTime(DataUtil.sdf.format(new Date()));
        info.setCommentsNumber(0);
        info.setDestination(UserConfig.getInstance().getTargetArea());
        info.bowsePower = "1";
        // Each location field is set only when the application holds a non-empty value; otherwise
        // the field keeps the default that DynamicInfoDB gives it.
        if (!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(getActivity()))) {
            info.setCurrentLatitude(SameWayApplication.getCurrentLatitude(getActivity()));
        }
        if (!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(getActivity()))) {
            info.setCurrentLongitude(SameWayApplication.getCurrentLongitude(getActivity()));
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
            info.setCurrentPostCode(SameWayApplication.currentCityPostCode);
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
            info.setCurrentAddress(SameWayApplication.currentAddress);
        }
        if (!TextUtils.isEmpty(SameWayApplication.province)) {
            info.setProvince(SameWayApplication.province);
        }
        if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
            info.setCity(SameWayApplication.currentCity);
        }
        if (!TextUtils.isEmpty(SameWayApplication.area)) {
            info.setArea(SameWayApplication.area);
        }

        // The upload runs in SendDycService; this method returns right after starting the service
        // and broadcasting INTENT_DYC_NEW.
        Intent sendIntent = new Intent(getActivity(), SendDycService.class);
        sendIntent.putExtra("dycInfo", info);
        getActivity().startService(sendIntent);
        getActivity().sendBroadcast(new Intent("INTENT_DYC_NEW"));
    }


    /**
     * Serves the two fixed fragments built in initView: position 0 gets the status feed, and any
     * other position gets the people list.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 0) {
                fragment = fragment1;
            } else {
                fragment = fragment2;
            }
            return fragment;
        }

        // 返回POSITION_NONE，每次notifyDataSetChanged都会重新加载页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Two pages. The tab_1/tab_2 handlers, onTabClicked and the underline flipping all
            // rely on this count.
            return 2;
        }
    }

    int currentPage = 0;
    int currentposition = 0;

    // ListView滑动监听
    public class OnStatusScrollListener implements LoadMoreListView.HandleScrollTop, Serializable {
        @Override
        public void handleScrollTop(int position) {
            currentposition = position;
            // Once the position passes 3 and the reach-top flag is unset, the title shows the
            // double-tap hint in a smaller size for 5000 ms. The flag is then saved, so the hint
            // does not repeat while the flag stays set.
            if (position > 3 && !UserConfig.getInstance(getActivity()).isReachTop()) {
                title.setText("双击标题栏回到顶部");
                title.setTextSize(16);
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        title.setText("途同");
                        title.setTextSize(24);
                        return false;
                    }
                }).sendEmptyMessageDelayed(0, 5000);
                UserConfig.getInstance(getActivity()).setIsReachTop(true);
                UserConfig.getInstance(getActivity()).save(getActivity());
            }
            // The menu is shown from position 3 upward; for example, position 3 shows it and
            // position 2 hides it.
            if (position > 2) {
                menu.setVisibility(View.VISIBLE);
            } else {
                menu.setVisibility(View.GONE);
            }
            // The guide dialog opens once, at position 5 or later. It also hides the menu, and the
            // dialog's close button in dynamicShow makes the menu visible again.
            if (!UserConfig.getInstance(getActivity()).isDynamicLead() && position >= 5) {
                mDialog.show();
                menu.setVisibility(View.GONE);
                UserConfig.getInstance(getActivity()).setDynamicLead(true);
                UserConfig.getInstance(getActivity()).save(getActivity());
            }
        }
    }

    public class OnPeopleScrollListener implements LoadMoreListView.HandleScrollTop, Serializable {
        @Override
        public void handleScrollTop(int position) {
            // Uses the same reach-top flag as the status listener, so whichever list first passes
            // its threshold (here, above 12) shows the hint. This listener does not change the
            // text size.
            if (position > 12 && !UserConfig.getInstance(getActivity()).isReachTop()) {
                title.setText("双击标题栏回到顶部");
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        title.setText("途同");
                        return false;
                    }
                }).sendEmptyMessageDelayed(0, 5000);
                UserConfig.getInstance(getActivity()).setIsReachTop(true);
                UserConfig.getInstance(getActivity()).save(getActivity());
            }
            // The people guide dialog opens once, from position 11 onward, and its flag is saved
            // right after it opens.
            if (position >= 11&&!UserConfig.getInstance(getActivity()).isPeopleLead()) {
                dialog1.show();
                UserConfig.getInstance(getActivity()).setPeopleLead(true);
                UserConfig.getInstance(getActivity()).save(getActivity());
            }
        }
    }

    // 是否可以刷新
    boolean enableRefresh = true;
    // 当前刷新的状态
    RefreshResult currentRefreshState = RefreshResult.STATE_NORMAl;
    // 上次点击的时间
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_1:
                onTabClicked(0);
                break;
            case R.id.tab_2:
                onTabClicked(1);
                break;
            // 拍照发布动态
            case R.id.menu_photo:
                // A disabled GPS only shows a prompt, and the capture continues; a missing camera
                // permission shows a prompt and stops here.
                boolean isOpenGps = Utils.isOPenGPS(getActivity());
                if (!isOpenGps) {
                    Utils.getInstance().showOpenGpsDialog(getActivity());
                }
                if (!Utils.getInstance().hasCameraPermission(getActivity())) {
                    Utils.getInstance().showCameraPersimission(getActivity());
                    break;
                }
                // 定义文件名称
                imageFilePath = FileAccessUtils.getImagePath() + File.separator + UUID.randomUUID().toString() + ".jpg";
                // The random UUID name gives each capture its own file. The path is kept in
                // imageFilePath and saved across recreation, so the REQUEST_FOR_SNAPSHOT branch
                // can find the photo.
                File temp = new File(imageFilePath);
                Uri imageFileUri = Uri.fromFile(temp);
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                // EXTRA_OUTPUT makes the camera write the full image to that file instead of
                // returning it in the result intent.
                startActivityForResult(it, REQUEST_FOR_SNAPSHOT);
                hidePopupWindow();
                break;
            case R.id.menu_status:
                startActivity(new Intent(getActivity(), DynamicSendActivity.class));
                hidePopupWindow();
                break;
            case R.id.menu_diary:
                startActivity(new Intent(getActivity(), DiarySendActivity.class));
                hidePopupWindow();
                break;
            case R.id.menu_destination:
                Intent intent1 = new Intent(getActivity(), NewsDestinationActivity.class);
                intent1.putExtra("destination", 0);
                startActivityForResult(intent1, REQUEST_FOR_CHANGE_CITY);
                break;
            case R.id.menu:
                // Rotates the menu button from 0 to 135 degrees as the popup opens; the dismiss
                // listener rotates it back.
                rotateAddImageButton(view, true);
                int height = Utils.dip2px(getActivity(), 147);//menu_height
                int width = Utils.dip2px(getActivity(), 125);//menu_width
                // The popup is built once and reused, and the clicks on its three items come back
                // into this same onClick.
                if (menuWindow == null) {
                    View v = View.inflate(getActivity(), R.layout.window_menu, null);
                    menuWindow = new PopupWindow(v, width, height, true);
                    menuWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
                    menuWindow.setTouchable(true);
                    v.findViewById(R.id.menu_diary).setOnClickListener(this);
                    v.findViewById(R.id.menu_photo).setOnClickListener(this);
                    v.findViewById(R.id.menu_status).setOnClickListener(this);
                    // 当PopWindow消失 旋转回来
                    final View menuButton = view;
                    menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            rotateAddImageButton(menuButton, false);
                        }
                    });
                }
                int[] location = new int[2];
                menu.getLocationOnScreen(location);
                // Placed 14dp from the right screen edge and directly above the menu button: x =
                // screen width - 125dp - 14dp, and y = the button's top on screen - 147dp.
                menuWindow.showAtLocation(root, Gravity.NO_GRAVITY,
                        Utils.getInstance().getScreenWidth(getActivity()) - width - Utils.dip2px(getActivity(), 14),
                        location[1] - height);
                break;
            case R.id.send_plan:
                startActivity(new Intent(getActivity(),TravelPlanSendActivity.class), ActivityOptionsCompat.
                        makeSceneTransitionAnimation(getActivity()).toBundle());
                break;
            case R.id.send_state_close:
                // Closing the banner only hides it; a later broadcast from TuTongReceiver can show
                // it again.
                send_state.setVisibility(View.GONE);
                break;
        }
    }

    private void rotateAddImageButton(View view, boolean direction) {
        // With direction true the view turns from 0 to 135 degrees, and with false from 135 back
        // to 0, about its centre over 300 ms. fillAfter keeps the final angle after the animation
        // ends.
        RotateAnimation ra = new RotateAnimation(direction ? 0 : 135, direction ? 135 : 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setFillAfter(true);
        ra.setDuration(300);
        view.setAnimation(ra);
        view.startAnimation(ra);
    }

    private void hidePopupWindow() {
        // menuWindow stays null until the menu button is tapped for the first time.
        if (menuWindow != null)
            menuWindow.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 拍照途中页面被回收后，恢复照片路径
        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("imageFilePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFilePath", imageFilePath);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes the onEventMainThread methods; this call and the unregister call in onDestroy
        // must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the receiver registered in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Returns the state set by the RefreshResult handler, which goes back to STATE_NORMAl after
     * every outcome except refreshing.
     */
    public RefreshResult getRefreshState() {
        return currentRefreshState;
    }

    public void scrollToTop() {
        ListView listView;
        // Scrolls whichever page is showing. If that fragment has no list yet, nothing moves,
        // including the sticky layout.
        if (viewPager.getCurrentItem() == 0) {
            listView = fragment1.getListView();
        } else {
            listView = fragment2.getListView();
        }
        if (listView != null) {
            listView.smoothScrollToPosition(0);
            stickyNavLayout.scrollTo(0, 0);
        }
    }

    String imageFilePath;

    /**
     * 设置目的地
     *
     * @param city
     */
    public void setDestination(final String city) {
        // A null or empty city is ignored, which covers onStart when no destination has been
        // stored yet.
        if (TextUtils.isEmpty(city)) {
            return;
        }
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("destination", city);
        params.addBodyParameter("postCode", CommonUtils.getPostCodeFromJson(city));
        String url = "http://api.travel-app.example:5006/tutong/app/areabase/updateUserDestination?";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // The response can arrive after the fragment is detached, so both callbacks stop
                // when getActivity returns null.
                if (getActivity() == null) {
                    return;
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "设置目的地:" + responseInfo.result);
                    // Code "10000" loads the new background, caches the area and image URL, saves
                    // the config and sets the header title. Code "9999" shows a retry toast. Any
                    // other code changes nothing.
                    if ("10000".equals(resultCode)) {
                        String imgUrl = json.optJSONObject("result").optString("image");
                        ImgLoader.displayBg(targetImage, imgUrl);
                        UserConfig.getInstance().setTargetArea(city);
                        UserConfig.getInstance().setTargetBackImage(imgUrl);
                        UserConfig.getInstance().save(getActivity());
                        targetTitle.setText(city);
                    } else if ("9999".equals(resultCode)) {
                        Toast.makeText(getActivity(), "设置目的地失败，请重试!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * EventBus delivers posted FilterMode objects to this method on the main thread, based on its
     * name and parameter type.
     */
    public void onEventMainThread(PeopleFragment.FilterMode filterMode) {
        handlerTitleFriend(filterMode);
    }

    private void handlerTitleFriend(PeopleFragment.FilterMode filterMode) {
        SpannableStringBuilder filterTitle;
        // The suffix appears only on page 1, and only if at least one of authen, state or sex is
        // non-empty. Its span from index 3 greys the suffix, while the first three characters keep
        // the blue text colour set below.
        if (viewPager.getCurrentItem() == 1 && (!TextUtils.isEmpty(filterMode.getAuthen()) || !TextUtils.isEmpty(filterMode.getState()) || !TextUtils.isEmpty(filterMode.getSex())))
        {
            filterTitle = new SpannableStringBuilder("找途友(已筛选)");
            filterTitle.setSpan(new ForegroundColorSpan(Color.rgb(161, 185, 214)), 3, filterTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            filterTitle = new SpannableStringBuilder("找途友");
        }
        titleFriend.setTextColor(Color.rgb(49, 140, 255));
        titleFriend.setText(filterTitle);
    }

    /**
     * Every outcome except refreshing resets currentRefreshState to STATE_NORMAl.
     */
    public void onEventMainThread(final RefreshResult result) {
        if (result == RefreshResult.STATE_CANCEL) {
            refreshState.setText("");
            // On cancel, the icon fades out over a second instead of vanishing at once, and the
            // text is cleared right away.
            alphaRefreshIcon();
            currentRefreshState = RefreshResult.STATE_NORMAl;
        } else if (result == RefreshResult.STATE_FAILE) {
            // Success and failure hide the icon at once and clear the status text 5000 ms later.
            refreshIcon.setAlpha(0.0f);
            refreshState.setText("刷新失败");
            refreshState.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshState.setText("");
                }
            }, 5000);
            currentRefreshState = RefreshResult.STATE_NORMAl;
        } else if (result == RefreshResult.STATE_SUCCESS) {
            refreshIcon.setAlpha(0.0f);
            refreshState.setText("刷新成功");
            refreshState.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshState.setText("");
                }
            }, 5000);
            currentRefreshState = RefreshResult.STATE_NORMAl;
        } else if (result == RefreshResult.STATE_REFRESHING) {
            currentRefreshState = RefreshResult.STATE_REFRESHING;
            // While refreshing, the icon spins without end, one turn every 1500 ms. When that
            // animation ends, the icon fades and the state returns to normal.
            RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(1500);
            ra.setFillAfter(true);
            ra.setInterpolator(new AccelerateDecelerateInterpolator());
            ra.setRepeatCount(Animation.INFINITE);
            refreshIcon.setAnimation(ra);
            refreshIcon.startAnimation(ra);
            ra.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    alphaRefreshIcon();
                    currentRefreshState = RefreshResult.STATE_NORMAl;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void alphaRefreshIcon() {
        // Fades the icon from opaque to transparent over 1000 ms; fillAfter keeps it transparent
        // afterwards.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setFillAfter(true);
        aa.setDuration(1000);
        refreshIcon.setAnimation(aa);
        refreshIcon.startAnimation(aa);
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    RelativeLayout topBar;

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        // Stores the current page's fragment as the refresh target; initView and onPageSelected
        // call this whenever the visible page changes.
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 引导对话框
     */
    public void dynamicShow() {
        // Built once from initView, then reused each time the guide is shown.
        mDialog = new Dialog(getActivity(), R.style.TransparentDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lead, null);
        ImageView iv = (ImageView) view.findViewById(R.id.dynamic_delete);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the guide restores the menu that was hidden when the guide opened.
                menu.setVisibility(View.VISIBLE);
                mDialog.cancel();
            }
        });
        mDialog.setContentView(view);
    }

    private void circularRevealView(View myView, int toVisibility) {
        if (myView.getVisibility() != toVisibility) {

            if (Build.VERSION.SDK_INT >= 21) {

                // get the center for the clipping circle
                int cx = myView.getLeft() + myView.getWidth() / 2;
                int cy = myView.getTop() + myView.getHeight() / 2;

                if (toVisibility == View.VISIBLE) {
                    Math.max(myView.getWidth(), myView.getHeight());
                    myView.setVisibility(toVisibility);
                } else {
                    myView.getWidth();
                }

            } else {
                myView.setVisibility(toVisibility);
            }

        }
    }

    @Override
    public void onTabClicked(int tabIndex) {
        // Tapping the tab of the page already showing opens that page's dialog; tapping the other
        // tab only switches pages.
        if (viewPager.getCurrentItem() == tabIndex) {
            if (tabIndex == 0) {
                if (dynamicAlertDialog == null) {
                    // Both dialogs are created on first use and reused. For this reason
                    // fragmentIndex and the red-dot flag are passed in before every show.
                    dynamicAlertDialog = new BottomAlertDialog();
                }
                dynamicAlertDialog.setSelectIndex(fragmentIndex, fragment1.getHasAttentionRedDot());
                dynamicAlertDialog.show(getActivity().getSupportFragmentManager(), "BottomAlertDialog");
            } else {
                if (friendFilterDialog == null) {
                    friendFilterDialog = new FriendFilterDialog();
                }
                friendFilterDialog.show(getActivity().getSupportFragmentManager(), "FriendFilterDialog");
            }
        } else {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    class TuTongReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success hides the banner. Failure shows it without the progress bar and offers to
            // resend the DynamicInfoDB carried in "dycInfo". Sending moves to the feed page if
            // needed and shows the banner with the progress bar.
            if (intent.getAction().equals("SENDSUCCESS_DYNAMIC_ACTION")) {
                send_state.setVisibility(View.GONE);
            } else if (intent.getAction().equals("SENDFAILE_DYNAMIC_ACTION")) {
                send_state.setVisibility(View.VISIBLE);
                send_state_bar.setVisibility(View.GONE);
                send_state_text.setText("发布失败，请重新上传");
                sendAgainDialog(sendAgainRequestCode, (DynamicInfoDB) intent.getSerializableExtra("dycInfo"));
            } else if (intent.getAction().equals("SENDING_DYNAMIC_ACTION")) {
                // onTabClicked with the tab that is not showing only changes pages, so no dialog
                // opens from here.
                if (viewPager.getCurrentItem() != 0)
                    onTabClicked(0);
                send_state.setVisibility(View.VISIBLE);
                send_state_bar.setVisibility(View.VISIBLE);
                send_state_text.setText("上传中...");
            }
        }
    }


}

/*
 * Runs the square screen: a banner carousel fed by a POST request, a pull-to-refresh wrapper and a
 * set of entry buttons that open other activities. onCreateView binds the views, then
 * onActivityCreated builds empty banner state, attaches the adapter, requests the banners and
 * starts a 2500 ms paging loop on the handler. getBanner fills four parallel lists indexed by
 * banner position, rebuilds the dots and page ImageViews through addDynamicView, and then tells
 * MyAdapter to drop and recreate its pages. Several entry buttons first check for a user id and
 * otherwise send the user to LoginActivity and finish the host activity.
 */
package com.lanvotia.sameway.activity.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.land.LandMainActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarActivity;
import com.lanvotia.sameway.activity.square.airline.AirActivity;
import com.lanvotia.sameway.activity.square.brush.CajianActivity;
import com.lanvotia.sameway.activity.square.fingerprintpair.FingerScanActivity;
import com.lanvotia.sameway.activity.square.interest.InterestHomePageActivity;
import com.lanvotia.sameway.activity.square.invite.InviteActivity;
import com.lanvotia.sameway.activity.square.mysterycircle.SteryCircleActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 广场fragment
 */
public class FragmentSquare extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Handler.Callback, View.OnClickListener {
    private ViewPager adViewPager;//广播内容
    private SwipeRefreshLayout mSwipeLayout;
    private List<View> dots;//小圆点集合
    private List<View> dotList;//液晶下方小圆点布局容器
    ViewGroup dots_layout;//小圆点的父节点
    /**
     * Index of the page the auto-pager last moved to; only handleMessage advances it.
     */
    private int currentItem = 0; // 当前图片的索引号
    /**
     * Page views handed out by MyAdapter.instantiateItem by position, rebuilt on every
     * addDynamicView call from the current imgLis.
     */
    private List<ImageView> imageViews;// 滑动的图片集合
    /**
     * Dot views, one per banner, recreated by addDynamicView; setImageBackground walks this array,
     * so its length always matches imgLis as of the last rebuild.
     */
    ImageView[] tips;//底圆点图片集合

    private TextView fingerprint_pair;//指纹配对入口
    private TextView brush_img;//擦肩入口
    TextView mystery_circle;//陌生圈入口
    private RelativeLayout game_enter;//互动娱入口
    private RelativeLayout interest_enter;//兴趣社区入口
    TextView airline_img_id;
    private TextView sfcard_layout;
    private TextView invite_layout;//邀请入口
    /**
     * Parallel lists indexed by banner position: getBanner appends an entry to each of them for
     * every banner, and the click handler reads the same index from all of them.
     */
    private List<String> imgLis = new ArrayList<>();//封装图片
    private List<String> activityList = new ArrayList<>();//页面跳转链接
    private List<String> shareUrl = new ArrayList<>();//分享链接
    private List<String> shareContent = new ArrayList<>();//分享内容
	/**
	 * Callback is the fragment itself, so every delayed message lands in handleMessage to turn the
	 * carousel.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Cached once in initData; the invite, photo and mystery entries test this copy, while the
	 * brush and fingerprint entries read UserConfig fresh on each click.
	 */
	String myId;//自己的id

    /**
     * Created with the field, so the same instance survives refreshes and only its data lists
     * change.
     */
    private MyAdapter myAdapter = new MyAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square, container, false);
        //初始化视图
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化数据
        initData();
        //初始化广播
        initReceiver();
        //初始化事件
        initEvent();
        // First auto-page tick; handleMessage re-posts the next one only while there are banner
        // pages.
        handler.sendEmptyMessageDelayed(0, 2500);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("ResourceAsColor")
    private void initView(View view) {
        // Only looks up views and wires the refresh listener; click listeners and data come later
        // in onActivityCreated, after the views exist.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.square_swipe_container);
        fingerprint_pair = (TextView) view.findViewById(R.id.fingerprint_pair);
        brush_img = (TextView) view.findViewById(R.id.brush_img);
        airline_img_id = (TextView) view.findViewById(R.id.airline_img_id);
        mystery_circle = (TextView) view.findViewById(R.id.mystery_circle);
        sfcard_layout = (TextView) view.findViewById(R.id.sfcard_img_id);
        invite_layout = (TextView) view.findViewById(R.id.invite_img_id);
        dots_layout = (LinearLayout) view.findViewById(R.id.dots_layout);
        interest_enter = (RelativeLayout) view.findViewById(R.id.interest_enter);
        game_enter = (RelativeLayout) view.findViewById(R.id.game_enter);
        adViewPager = (ViewPager) view.findViewById(R.id.vp);
        // 拖动轮播图时禁用下拉刷新
        adViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSwipeLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mSwipeLayout.setEnabled(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still gets it and
                // swipes pages normally while the refresh gesture is switched off.
                return false;
            }
        });

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {

    }

    @Override
    public void onDestroyView() {
        // Drops pending carousel ticks so handleMessage never touches adViewPager after the view
        // hierarchy is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Must run after initView because addDynamicView and setAdapter use the views bound there; the
     * lists are created before the network call that fills them.
     */
    private void initData() {
        myId = UserConfig.getInstance(getActivity()).getUserId();
        imageViews = new ArrayList<>();
        // 点
        dots = new ArrayList<>();
        //存放圆点
        dotList = new ArrayList<>();
        // imgLis is still empty here, so this only clears the dot container and leaves zero pages
        // until getBanner returns.
        addDynamicView();
        // 设置填充ViewPager页面的适配器
        adViewPager.setAdapter(myAdapter);
        // 设置一个监听器，当ViewPager中的页面改变时调用
        adViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        //请求网络数据
        getBanner();
    }

    /**
     * 设置被选中的Item显示的小圆点
     */
    private void setImageBackground(int selectItems) {
        // Highlights exactly one dot; for example, with three banners and selectItems 1, dot 1
        // gets the white drawable and dots 0 and 2 the normal one.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.square_dot_white);
            } else {
                tips[i].setBackgroundResource(R.drawable.square_dot_normal);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 动态添加控件
     */
    private void addDynamicView() {
        // Clears old dots first so a refresh with fewer banners leaves no stale dots behind.
        dots_layout.removeAllViews();
        //动态初始化底部小圆点集合
        tips = new ImageView[imgLis.size()];
        // The first dot starts highlighted to match page 0 after a rebuild.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.square_dot_white);
            } else {
                tips[i].setBackgroundResource(R.drawable.square_dot_normal);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            dots_layout.addView(imageView, layoutParams);
            dots.add(dots_layout);
        }
        // Clearing before refilling keeps imageViews the same length as imgLis, which
        // MyAdapter.getCount returns.
        imageViews.clear();
        //待添加控件
        for (int i = 0; i < imgLis.size(); i++) {
            ImageView imgVIew = new ImageView(getActivity());
            LogUtil.i("sameway", "图片内容" + imgLis.get(i));
            String imagUrl = imgLis.get(i);
            ImgLoader.display(imgVIew, imagUrl, 0);
            imgVIew.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imgVIew);
            dots.get(i).setVisibility(View.VISIBLE);
            dotList.add(dots.get(i));
        }
    }


    /**
     * 初始化事件
     */
    private void initEvent() {
        interest_enter.setOnClickListener(this);
        fingerprint_pair.setOnClickListener(this);
        sfcard_layout.setOnClickListener(this);
        brush_img.setOnClickListener(this);
        game_enter.setOnClickListener(this);
        invite_layout.setOnClickListener(this);
        airline_img_id.setOnClickListener(this);
        mystery_circle.setOnClickListener(this);
    }

    //获取广播数据地方
    private void getBanner() {
        // Sends an empty-parameter POST; the callback runs later, so imgLis and the pages change
        // only when a response arrives.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        String url = "http://api.sameway-server.example:5006/tutong/app/squareActivity/queryAllQuareActivityOrSquare";
        // On failure nothing is changed, so the banners from the last good response stay on
        // screen.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                // A null activity means the fragment is no longer attached, and building views
                // with getActivity() would then fail, so the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "getBanner()=" + json);
                    // The lists are replaced only when resultCode equals "10000"; for any other
                    // code the current banners are kept.
                    if ("10000".equals(resultCode)) {
                        imgLis.clear();
                        activityList.clear();
                        JSONArray resultList = json.getJSONArray("result");
                        // uploadPictures, jumpUrl and shareUrl are required, and a missing one
                        // throws JSONException, which stops the loop and skips the rebuild below;
                        // shareContent falls back to an empty string.
                        for (int i = 0; i < resultList.length(); i++) {
                            JSONObject ob = resultList.getJSONObject(i);
                            imgLis.add(i, ob.getString("uploadPictures"));
                            activityList.add(i, ob.getString("jumpUrl"));
                            shareUrl.add(i, ob.getString("shareUrl"));
                            shareContent.add(i, ob.has("shareContent") ? ob.getString("shareContent") : "");
                        }
                        // Order matters: imageViews must be rebuilt before notifying, because the
                        // adapter pulls pages from imageViews by position when it recreates them.
                        addDynamicView();
                        myAdapter.notifyDataSetChanged();
                    } else if ("9999".equals(resultCode)) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * MyAdapter适配器
     */
    private class MyAdapter extends PagerAdapter {
        /**
         * How many upcoming getItemPosition calls should still answer POSITION_NONE; it is set
         * only by notifyDataSetChanged.
         */
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return imgLis.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the page count before the ViewPager re-asks each page for its position.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answers POSITION_NONE once per counted page, so the ViewPager destroys and
            // re-instantiates every existing page. For example, with 3 banners the next three
            // calls return POSITION_NONE and the fresh ImageViews replace the old ones.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public Object instantiateItem(final ViewGroup arg0, final int position) {
            // Reuses the ImageView prepared by addDynamicView rather than creating one, so the
            // page shows the image already loaded into it.
            final ImageView iv = imageViews.get(position);
            ((ViewPager) arg0).addView(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size check guards against a position that activityList no longer covers
                    // after a refresh.
                    if (activityList.size() > position && activityList.get(position) != null) {
						MobclickAgent.onEvent(getActivity(), "banner_click");
                        Intent intent = new Intent(getActivity(), BannerWebViewActivity.class);
                        // Picks the separator for the appended user id. For example, "a/b" becomes
                        // "a/b?userId=42", while "a/b?x=1" becomes "a/b?x=1&userId=42".
                        int index = activityList.get(position).indexOf("?");
                        LogUtil.i("sameway", "地址位置是：" + activityList.get(position));
                        if (-1 == index) {
                            intent.putExtra("url", activityList.get(position) + "?userId=" + UserConfig.getInstance(getActivity()).getUserId());
                        } else {
                            intent.putExtra("url", activityList.get(position) + "&userId=" + UserConfig.getInstance(getActivity()).getUserId());
                        }
                        // Share data is read at the same position as the jump link, which relies
                        // on the parallel lists lining up.
                        intent.putExtra("shareUrl", shareUrl.get(position));
                        intent.putExtra("shareContent", shareContent.get(position));
                        startActivity(intent);
                    }
                }
            });
            return iv;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

    }

    /**
     * @类名: GuidePageChangeListener
     * @描述:设置监听器
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Maps the selected page to its dot by taking it modulo the number of page views; with 3
         * pages, page 4 would light dot 1.
         */
        @Override
        public void onPageSelected(int arg0) {
            // 设置底部小点选中状态
            setImageBackground(arg0 % imageViews.size());
        }

    }

    // 实现OnClickListener接口重写的方法
    @Override
    public void onClick(View v) {
        // Each case logs an analytics event and opens one screen. The login-gated cases finish the
        // host activity after starting LoginActivity and return before any feature screen is
        // opened.
        switch (v.getId()) {
            case R.id.game_enter: //互动娱乐
				MobclickAgent.onEvent(getActivity(), "interestingsocial_click");
                Intent landIntent = new Intent(getActivity(), LandMainActivity.class);
                startActivity(landIntent);
                break;
            case R.id.interest_enter: //兴趣社区
				MobclickAgent.onEvent(getActivity(), "community_click");
                Intent interestIntent = new Intent(getActivity(), InterestHomePageActivity.class);
                startActivity(interestIntent);
                break;
            case R.id.brush_img: //擦肩
				MobclickAgent.onEvent(getActivity(), "meet_click");

                // Reads the user id live, so a login completed after this fragment was set up is
                // seen here, unlike the myId checks below.
                if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.getInstance().showTextToast("您还未登录，请登录!", SameWayApplication.getContext());
                    getActivity().finish();
                    return;
                }
                checkCajian();
                break;
            case R.id.fingerprint_pair: //进入指纹配对入口
				MobclickAgent.onEvent(getActivity(), "fingerprint_click");
                if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.getInstance().showTextToast("您还未登录，请登录!", SameWayApplication.getContext());
                    getActivity().finish();
                    return;
                }
                Intent fingerIntent = new Intent(getActivity(), FingerScanActivity.class);
                startActivity(fingerIntent);
                break;
            case R.id.sfcard_img_id:
                Intent sfCarIntent = new Intent(getActivity(), SFCarActivity.class);
                startActivity(sfCarIntent);
                break;
            case R.id.invite_img_id: //进入邀请
				MobclickAgent.onEvent(getActivity(), "invite_click");
                // Uses myId from initData, so the result reflects the login state when the
                // fragment's data was first initialised.
                if (TextUtils.isEmpty(myId)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.getInstance().showTextToast("您还未登录，请登录!", SameWayApplication.getContext());
                    getActivity().finish();
                    return;
                }
                Intent inviteIntent = new Intent(getActivity(), InviteActivity.class);
                startActivity(inviteIntent);
                break;
            case R.id.airline_img_id: //进入上传照片
				MobclickAgent.onEvent(getActivity(), "photos_click");
                if (TextUtils.isEmpty(myId)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.getInstance().showTextToast("您还未登录，请登录!", SameWayApplication.getContext());
                    getActivity().finish();
                    return;
                }
                Intent airActivity = new Intent(getActivity(), AirActivity.class);
                startActivity(airActivity);
                break;
            case R.id.mystery_circle: //进入陌生圈
				MobclickAgent.onEvent(getActivity(), "secret_click");
                if (TextUtils.isEmpty(myId)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    Utils.getInstance().showTextToast("您还未登录，请登录!", SameWayApplication.getContext());
                    getActivity().finish();
                    return;
                }
                Intent steryCiecleActivity = new Intent(getActivity(), SteryCircleActivity.class);
                startActivity(steryCiecleActivity);
                break;
        }
    }

    /**
     * 进入擦肩
     */
    private void checkCajian() {
        // Reached only after the brush entry's login check has passed.
        Intent intent = new Intent(getActivity(), CajianActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics times only the span while the square is in
        // the foreground.
        MobclickAgent.onPageStart("Square");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Square");
    }

    @Override
    public void onRefresh() {
        getBanner();
        mSwipeLayout.setRefreshing(false);
    }

    // 轮播图自动翻页
    @Override
    public boolean handleMessage(Message msg) {
        // With no pages nothing is re-posted, so if the first tick arrives before any banner has
        // loaded, auto-paging stays stopped until something else posts a message.
        if (imageViews.size() > 0) {
            // Wraps around to the first page; for example, with 3 pages a currentItem of 2 becomes
            // 0.
            currentItem = (currentItem + 1) % (imageViews.size());
            adViewPager.setCurrentItem(currentItem);
            handler.sendEmptyMessageDelayed(0, 2500);
        }
        return false;
    }
}

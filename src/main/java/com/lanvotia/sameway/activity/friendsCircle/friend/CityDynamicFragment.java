/*
 * Shows a paged list of posts for the user's current city, fetched by POST from a server and
 * cached as raw JSON in a local table keyed by user id. On the first visible load, lazyLoad fills
 * the list from the cache and then calls downRefreshData, which replaces the list with the first
 * page. loadMore calls upLoadMoreData, which appends the next page using the last item's create
 * time as a cursor. Both requests read the city that the location callback in onCreateView writes
 * into SameWayApplication.currentCity. Broadcasts and EventBus events then patch the shared data
 * list in place, and each change ends with notifyDataSetChanged so CityAdapter redraws.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.friendsCircle.friend.event.SupperNum;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.adapter.CityAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.DynamicModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LocationUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.SelectDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 同城动态
 */
public class CityDynamicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener,Fragment1.FragmentScrollTop {

    SelectDialog dialog;
    private LoadMoreListView messageList;
    /**
     * Shown with the tvDestination message and the showDynamic button whenever a successful
     * response leaves data empty, and hidden otherwise.
     */
    private LinearLayout noDestination; //没有目的地
    private TextView tvDestination;
    private Button showDestination;
    private Button showDynamic;


    /**
     * Sent as pageSize on both requests; the server's expand flag, not this count, decides whether
     * the footer keeps offering more.
     */
    private final int pageCount = 10;
    private boolean isPrepared;
    /**
     * Set true only by initCaChe just before the first refresh, and cleared by responses. While it
     * is true, upLoadMoreData leaves out the currentTime cursor, so a load-more fired during that
     * first request asks for the first page rather than the page after the cached items.
     */
    private boolean isLoad = false;  //是否正在加载数据
    /**
     * The one list shared with CityAdapter: requests and receivers change it in place and never
     * replace it, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private ArrayList<DynamicInfoDB> data = new ArrayList<>();

    private View view;

    CityAdapter adapter;

    static CityDynamicFragment fragment;

    /**
     * Registered on the host activity by initReceiver at most once per fragment, and unregistered
     * in onDestroy.
     */
    private SendDycReceiver sendDycReceiverDes;    //接收发布动态，删除动态，拉黑动态，屏蔽动态广播

    String userId;
    public static final int SUPPER_COMMENT_TAG = 10001;

    /**
     * Copied from SameWayApplication.currentCity at the start of every request, so it follows the
     * latest located city rather than the one known when the fragment was created.
     */
    private String releasePlace = "";

    /**
     * Passes the scroll listener through the arguments Bundle as a Serializable. initView reads it
     * back with getArguments(), so the fragment has to be built here; otherwise the arguments are
     * null when the view is first created.
     */
    public static CityDynamicFragment newInstance(FragmentTuTong.OnStatusScrollListener onStatusScrollListener) {
        CityDynamicFragment fragment = new CityDynamicFragment();
        Bundle args = new Bundle();
        args.putSerializable("listener",onStatusScrollListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. Inflation, initView, the first
        // lazyLoad and EventBus registration therefore run once per fragment instance, matching
        // the single unregister in onDestroy.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_message2, container, false);
            initView(view);
            // isPrepared has to be set before lazyLoad, whose guard returns early until the views
            // exist.
            isPrepared = true;
            lazyLoad();
            EventBus.getDefault().register(this);//事件分发注册
        }

        //缓存的fragment需要显示之前,先要remove。否则会报错。
        ViewGroup parent = (ViewGroup) view.getParent();
        // The kept view may still belong to the previous container, and ViewGroup.addView throws
        // IllegalStateException for a view that already has a parent.
        if (parent != null) {
            parent.removeView(view);
        }

        // Starts a location request every time the view is created or reattached, not only the
        // first time. A result is written to UserConfig, and its city feeds releasePlace in later
        // requests. A failure is ignored, so the previous values stay.
        LocationUtil.getInstance(getActivity()).start(new LocationUtil.LocationResultListener() {
            @Override
            public void locationResult(AMapLocation location) {
                if (location != null) {
                    String geoLat = String.valueOf(location.getLatitude());
                    String geoLng = String.valueOf(location.getLongitude());
                    // An empty city leaves the earlier currentCity in place, so a fix without a
                    // city name does not blank the place used by the requests.
                    if (!TextUtils.isEmpty(location.getCity())) {
                        SameWayApplication.currentCity = location.getCity();//获取当前城市
                    }
                    LogUtil.i("sameway", "定位：geoLat=" + geoLat + "---geoLng=" + geoLng);
                    UserConfig.getInstance(getActivity()).setLongitude(String.valueOf(geoLng));
                    UserConfig.getInstance(getActivity()).setLatitude(String.valueOf(geoLat));
                    UserConfig.getInstance(getActivity()).setCurrentAddress(location.getAddress() == null ? "" : location.getAddress());
                    // The coordinates and the address, with null turned into an empty string, are
                    // set on the shared config object first and persisted together by this one
                    // save call.
                    UserConfig.getInstance(getActivity()).save(getActivity());
                    LogUtil.i("LY", "动态同城定位成功");
                }
            }

            @Override
            public void locationFilared() {

            }
        });
        return view;
    }

    public void initView(View view) {
        dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle, "dynamic");
        messageList = (LoadMoreListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        noDestination = (LinearLayout) view.findViewById(R.id.no_destination);
        tvDestination = (TextView) view.findViewById(R.id.tv_destination);
        showDestination = (Button) view.findViewById(R.id.show_destination);
        showDynamic = (Button) view.findViewById(R.id.show_dynamic);


        // The adapter gets the same data list, which is why later code changes data and then only
        // calls notifyDataSetChanged.
        adapter = new CityAdapter(getActivity(), data);
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);

        // With no network the footer starts in the failed state straight away, while lazyLoad can
        // still show a cached list.
        if (!Utils.getInstance().isNetworkAvailable(getActivity())) {
            messageList.loadMoreFail();
        }

        // Relies on newInstance having put the listener into the arguments.
        FragmentTuTong.OnStatusScrollListener listener = (FragmentTuTong.OnStatusScrollListener) getArguments().getSerializable("listener");
        messageList.setHandleScrollTop(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Receivers and click handlers are wired here, after onCreateView has set up the views
        // they touch.
        initReceiver();
        initEvent();
    }

    protected void initReceiver() {
        // Stops a second receiver from being registered when onActivityCreated runs again for the
        // same instance. A second one would stay registered after the single unregister in
        // onDestroy.
        if (sendDycReceiverDes != null) {
            return;
        }
        // 发布动态，删除动态，拉黑，屏蔽，网络变化广播
        sendDycReceiverDes = new SendDycReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SEND_DYNAMIC_ACTION");
        filter.addAction("DYNAMIC_DELETE");
        filter.addAction("DYNAMIC_BLACK");
        filter.addAction("DYNAMIC_SHIELD");
        filter.addAction("NETWORK_FRAGMEN_STATE");
        filter.addAction("UPDATE_DYNAMIC_TABLE");
        filter.addAction("action_remark");
        getActivity().registerReceiver(sendDycReceiverDes, filter);
    }

    public void initEvent() {
        showDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DynamicSendActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 上拉
     */
    private void upLoadMoreData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentUserId", userId);
        // Cursor paging: the createTime of the last loaded item tells the server where the next
        // page starts. With an empty list no cursor is sent, so the first page comes back.
        if (data.size() > 0) {
            if (!isLoad) {
                params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
            }
        }
        params.addBodyParameter("pageSize", pageCount + "");
        // When a city is known, it is sent with its post code from
        // CommonUtils.getPostCodeFromJson. With no city, a fixed literal place name is sent and no
        // post code.
        releasePlace = SameWayApplication.currentCity;
        if(!TextUtils.isEmpty(releasePlace)){
            params.addBodyParameter("releasePlace", releasePlace);
            String postCode = CommonUtils.getPostCodeFromJson(releasePlace);
            params.addBodyParameter("postCode", postCode);
        }else{
            params.addBodyParameter("releasePlace", "火星");
        }
        String url = "http://api.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByReleasePlace";
        http.send(HttpRequest.HttpMethod.POST, url,
                params,
                new RequestCallBackChild() {

                    @Override
                    public void onFailure(HttpException arg0, String key) {
                        isLoad = false;
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        DynamicModel listModel = JSON.parseObject(responseInfo.result, DynamicModel.class);
                        String resultCode = listModel.getResultCode();
                        LogUtil.i("xpp", "同城上拉数据：json=" + responseInfo.result);
                        // 10000 is treated as success: the raw JSON is cached, the page is
                        // appended, and the expand flag picks the footer state, "1" for more pages
                        // and "0" for the end.
                        if ("10000".equals(resultCode)) {
                            // The cache is overwritten with just this page's JSON, so after a
                            // load-more the stored list is the latest page rather than the first.
                            saveCache(responseInfo.result);
                            List<DynamicInfoDB> list = listModel.getResult().getData();
                            if (list != null && list.size() > 0) {
                                data.addAll(list);
                                if (listModel.getExpand().equals("1")) {
                                    messageList.loadMoreStart();
                                } else if (listModel.getExpand().equals("0")) {
                                    messageList.loadMoreEnd();
                                }
                                adapter.notifyDataSetChanged();
                                isLoad = false;
                            } else {
                                messageList.loadMoreEnd();
                            }
                            // The empty-state check runs only after a successful response, so a
                            // list emptied by a broadcast shows the panel only on the next
                            // success.
                            if (data.isEmpty()) {
                                noDestination.setVisibility(View.VISIBLE);
                                showDestination.setVisibility(View.GONE);
                                showDynamic.setVisibility(View.VISIBLE);
                                tvDestination.setText("尴尬,同城竟然没人发动态~");
                            } else {
                                noDestination.setVisibility(View.GONE);
                            }
                        } else {
                            // 9999 and 9998 each show their own toast and any other code shows
                            // none; every non-success path ends with the footer in the failed
                            // state.
                            if ("9999".equals(resultCode)) {
                                messageList.loadMoreFail();
                                Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
                            } else if ("9998".equals(resultCode)) {
                                messageList.loadMoreFail();
                                Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
                            }
                            isLoad = false;
                            messageList.loadMoreFail();
                        }
                    }
                }
        );
    }


    /**
     * 下拉刷新数据
     */
    private void downRefreshData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // No currentTime cursor is sent, so the server returns the newest page, which replaces the
        // list.
        params.addBodyParameter("currentUserId", userId);
        params.addBodyParameter("pageSize", pageCount + "");

        releasePlace = SameWayApplication.currentCity;
        if(!TextUtils.isEmpty(releasePlace)){
            params.addBodyParameter("releasePlace", releasePlace);
            String postCode = CommonUtils.getPostCodeFromJson(releasePlace);
            params.addBodyParameter("postCode", postCode);
        }else{
            params.addBodyParameter("releasePlace", "火星");
        }
        String url = "http://api.example:5006/tutong/app/dynamic/queryAllPersonalDynamicByReleasePlace";
        http.send(HttpRequest.HttpMethod.POST, url,
                params,
                new RequestCallBackChild() {

                    @Override
                    public void onFailure(HttpException arg0, String key) {
                        isLoad = false;
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.error_network), SameWayApplication.getContext());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                        DynamicModel listModel = JSON.parseObject(responseInfo.result, DynamicModel.class);
                        String resultCode = listModel.getResultCode();
                        LogUtil.i("xpp", "同城下拉数据：json=" + responseInfo.result);
                        // isLoad is cleared before the code check, so even a failed refresh lets
                        // the next load-more send its cursor again.
                        isLoad = false;
                        if ("10000".equals(resultCode)) {
                            saveCache(responseInfo.result);
                            List<DynamicInfoDB> list = listModel.getResult().getData();
                            if (list != null && list.size() > 0) {
                                // The list is cleared only when the page has items, so the cached
                                // or current list stays on screen if the server returns nothing.
                                data.clear();
                                data.addAll(list);
                                if (listModel.getExpand().equals("1")) {
                                    messageList.loadMoreStart();
                                } else if (listModel.getExpand().equals("0")) {
                                    messageList.loadMoreEnd();
                                }

                                adapter.notifyDataSetChanged();
                                // Jumps back to the top because the first row is now the newest
                                // post.
                                messageList.setSelection(0);
                                isLoad = false;
                            } else {
                                messageList.loadMoreEnd();
                            }

                            if (data.isEmpty()) {
                                noDestination.setVisibility(View.VISIBLE);
                                showDestination.setVisibility(View.GONE);
                                showDynamic.setVisibility(View.VISIBLE);
                                tvDestination.setText("尴尬,同城竟然没人发动态~");
                            } else {
                                noDestination.setVisibility(View.GONE);
                            }
                        } else if ("9999".equals(resultCode)) {
                            messageList.loadMoreFail();
                            Utils.getInstance().showTextToast(SameWayApplication.getContext().getString(R.string.tip_server_fail), SameWayApplication.getContext());
                        } else if ("9998".equals(resultCode)) {
                            messageList.loadMoreFail();
                            Utils.getInstance().showTextToast("参数错误", SameWayApplication.getContext());
                        }
                    }
                }
        );
    }


    @Override
    public void scrollTop() {
        // messageList is null until the view has been created, so a scroll-to-top request before
        // then does nothing.
        if(messageList != null){

            messageList.setSelection(0);
        }
    }

    @Override
    public void loadMore() {
        // Called by LoadMoreListView when the footer is reached, and each call starts a new
        // request.
        upLoadMoreData();
    }


    @Override
    public void onRefresh() {
        // Waits one second on a worker thread, then posts to handler. downRefreshData, which
        // touches views, then runs on the handler's thread instead of the worker.
        new Thread() {
            @Override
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
    public void onResume() {
        super.onResume();
    }

    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the fragment. Any message, whatever its what, starts a refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            downRefreshData();
        }
    };



    /**
     * The method name follows the greenrobot EventBus convention, so SupperNum posts are delivered
     * on the main thread. It sets the like count on the first adapter item whose id matches and
     * stops; with no match, nothing changes.
     */
    public void onEventMainThread(SupperNum event) {
        int dyn_id = event.getDyn_id();
        int msg = event.getSupper_num();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (dyn_id == adapter.getItem(i).getId()) {
                adapter.getItem(i).setGreatNumber(msg);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations last for the fragment's whole life, matching the kept view, and are
        // undone only here.
        getActivity().unregisterReceiver(sendDycReceiverDes);
        EventBus.getDefault().unregister(this);//解绑。
    }

    /**
     * 缓存同城动态列表
     */
    private void saveCache(String jsonStr) {
        // One CacheDB row per user: an existing row has only its city JSON replaced, through
        // updateAll on the same userId condition. Otherwise a new row is inserted with the user
        // id.
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
        if (cacheList != null && cacheList.size() > 0) {
            CacheDB cache = cacheList.get(0);
            cache.setDynamicCityJson(jsonStr);
            cache.updateAll("userId = ?", userId);
        } else {
            CacheDB cache = new CacheDB();
            cache.setUserId(userId);
            cache.setDynamicCityJson(jsonStr);
            cache.save();
        }
    }

    @Override
    protected void lazyLoad() {
        // userId is read before the guard, so it is set even by calls that return early, and the
        // requests sent later use it.
        userId = UserConfig.getInstance(getActivity()).getUserId();
        // isVisible comes from BaseFragment. Loading waits until the view exists and the fragment
        // is visible, and runs only while the list is empty, so returning to a filled tab does not
        // reload.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (data.size() <= 0) {
            initCaChe();
        }
    }

    private void initCaChe() {
        // Only the first matching row is used. Its JSON goes through the same 10000 check as live
        // data and fills the list only if it parses to a non-null data list.
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).find(CacheDB.class);
        if (cacheList != null && cacheList.size() > 0) {
            CacheDB cache = cacheList.get(0);
            if (cache.getDynamicCityJson() != null) {
                DynamicModel dynmodel = JSON.parseObject(cache.getDynamicCityJson(), DynamicModel.class);
                if ("10000".equals(dynmodel.getResultCode()) && dynmodel.getResult() != null && dynmodel.getResult().getData() != null) {
                    data.clear();
                    data.addAll(dynmodel.getResult().getData());
                }
            }
        }
        // isLoad is raised before the refresh, so a load-more during it fetches the first page
        // without a cursor. The refresh runs whether or not the cache held anything.
        isLoad = true;
        downRefreshData();
    }

    /**
     * Each branch checks the intent action on its own and edits data in place before notifying the
     * adapter.
     */
    class SendDycReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if ("SEND_DYNAMIC_ACTION".equals(intent.getAction())) {
                    downRefreshData();
                }

                if ("DYNAMIC_DELETE".equals(intent.getAction())) {
                    // Post ids arrive as strings and are compared with the numeric id turned into
                    // a string, so an id of 42 matches "42".
                    String dycId = intent.getStringExtra("dynamicId");
                    for (int i = 0; i < data.size(); i++) {
                        if (("" + data.get(i).getId()).equals(dycId)) {
                            data.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                if ("DYNAMIC_BLACK".equals(intent.getAction())) {
                    String friendid = intent.getStringExtra("friendId");
                    if (!data.isEmpty()) {
                        // Matching posts are gathered first and removed afterwards, because
                        // removing from data inside its for-each loop would throw
                        // ConcurrentModificationException. An empty friendId removes nothing, but
                        // the adapter is still notified.
                        ArrayList<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
                        for (DynamicInfoDB dyn : data) {
                            if (!TextUtils.isEmpty(friendid) && dyn.getUserId().equals(friendid)) {
                                list.add(dyn);
                            }
                        }
                        for (DynamicInfoDB t : list) {
                            data.remove(t);
                        }
                        list.clear();
                    }
                    adapter.notifyDataSetChanged();

                }

                // The same removal as for a block: every post by friendId leaves the current list.
                if ("DYNAMIC_SHIELD".equals(intent.getAction())) {
                    String friendid = intent.getStringExtra("friendId");
                    if (!data.isEmpty()) {
                        ArrayList<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();
                        for (DynamicInfoDB dyn : data) {
                            if (!TextUtils.isEmpty(friendid) && dyn.getUserId().equals(friendid)) {
                                list.add(dyn);
                            }
                        }
                        for (DynamicInfoDB t : list) {
                            data.remove(t);
                        }
                        list.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
                // A network-state broadcast refreshes the first page.
                if ("NETWORK_FRAGMEN_STATE".equals(intent.getAction())) {
                    downRefreshData();
                }

                if ("UPDATE_DYNAMIC_TABLE".equals(intent.getAction())) {
                    // Only the like state, like count, comment count and collect state are copied
                    // onto the matching post, so the rest of the loaded object stays. A null extra
                    // skips the loop.
                    DynamicInfoDB dyc = (DynamicInfoDB) intent.getSerializableExtra("dynamic");
                    for (int i = 0; dyc != null && i < data.size(); i++) {
                        if (dyc.getId() == data.get(i).getId()) {
                            DynamicInfoDB tempDyc = data.get(i);
                            tempDyc.setGreateState(dyc.getGreateState());
                            tempDyc.setGreatNumber(dyc.getGreatNumber());
                            tempDyc.setCommentsNumber(dyc.getCommentsNumber());
                            tempDyc.setCollectState(dyc.getCollectState());
                            data.set(i, tempDyc);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }

                // Nothing in data changes here; the adapter is only told to redraw, so its rows
                // are rebuilt.
                if ("action_remark".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


}

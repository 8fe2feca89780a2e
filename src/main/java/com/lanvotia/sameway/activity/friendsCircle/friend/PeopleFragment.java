/*
 * Shows a paged list of users fetched from the server, which a maintainer sees as two parts: a
 * main list and a list of recommended users appended after it. On start it may fill the list from
 * a JSON response cached per user in a LitePal table, then always asks the server for fresh data.
 * Each successful response is parsed into the shared model field and cached. A Handler message
 * then runs isRef or isLoadMore, which merge the response into data, the list the adapter
 * displays. Once recommended users are present, load-more switches to paging that recommended list
 * through loadDataPeople. Filters arrive through EventBus or saved state, and broadcasts can
 * trigger a refresh.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.BaseTutongFragment;
import com.lanvotia.sameway.activity.friendsCircle.FragmentTuTong;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.PeopleBaseAdapter;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.People_destination_Model;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Description 处于同一个空间 内容是 看谁附近有谁 去哪里都有谁
 */
public class PeopleFragment extends BaseTutongFragment implements SwipeRefreshLayout.OnRefreshListener {

    SelectDialog dialog;

    private FreshReceiver receiver;//刷新数据广播
    private PeopleBaseAdapter adapter;
    private String userId;//个人
    private View rootView;
    private String approaches;
    String expand;

    private People_destination_Model model;
    /**
     * Backing list of the adapter, always in the order main-list items then recommended items;
     * every change here must be followed by adapter.notifyDataSetChanged().
     */
    private List<People_destination_Model.Result.People_destination_Info> data = new ArrayList<>();
    /**
     * Only the recommended items; whether it is empty decides which endpoint the next load-more
     * calls and whether refreshOrUpLoadData pages at all.
     */
    private List<People_destination_Model.Result.People_destination_Info> data1 = new ArrayList<>();

    /**
     * The network callbacks assign model before sending the message, so isRef reads the response
     * that triggered it; the Handler uses the looper of the thread that constructs the fragment.
     */
    private Handler handlerIsRef = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isRef();
        }
    };
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoadMore();
        }
    };


    /**
     * Single shared instance; newInstance hands it out until onDestroy clears it.
     */
    public static PeopleFragment fragment;

    /**
     * 滚动监听由FragmentTuTong传入
     */
    public static PeopleFragment newInstance(FragmentTuTong.OnPeopleScrollListener OnPeopleScrollListener) {
        // Only the first call stores the listener; later calls return the existing fragment and
        // ignore the argument passed in.
        if (fragment == null) {
            fragment = new PeopleFragment();
            Bundle bundle = new Bundle();
            // The listener travels in the arguments Bundle, so it must be Serializable; initView
            // reads it back under the same "listener" key.
            bundle.putSerializable("listener", OnPeopleScrollListener);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialized once per fragment instance; later onCreateView
        // calls reuse it with its list and loaded data intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_people_approaches, container, false);
            initView(rootView);
            init();
        }
        // A View can have only one parent, so the cached view is detached from the previous
        // container before it is returned; otherwise attaching it again throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        //注册广播 用于其他界面刷新时间
        if (receiver == null) {
            receiver = new FreshReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_remark");
            filter.addAction("fresh");
            getActivity().registerReceiver(receiver, filter);
        }
        return rootView;
    }

    private void init() {
        userId = UserConfig.getInstance(getContext()).getUserId();
        // The value of this preference is only tested for emptiness to decide whether the cached
        // JSON is read.
        approaches = Utils.getInstance().getSharedPreferences("sameway", userId + "_approaches", "", getActivity());
        // Cache is read only while the list is empty, such as on first creation.
        if (data.size() <= 0) {
            if (!TextUtils.isEmpty(approaches)) {
                initCaChe();
            } else {
                listView.HintAll();
            }
        }
        refreshOrUpLoadData(true);
    }

    /**
     * 保存当前的筛选条件
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // FilterMode implements Serializable, which is what lets it go into the Bundle.
        outState.putSerializable("filterMode", filterMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //如果Fragment重启了      恢复以前筛选的条件
        if (savedInstanceState != null) {
            // onCreate runs before onCreateView, so the first request in init already uses the
            // restored filter.
            filterMode = (FilterMode) savedInstanceState.getSerializable("filterMode");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
        receiver = null;
        EventBus.getDefault().unregister(this);
        // Clears the shared reference only if it still points to this instance, so a newer
        // fragment created meanwhile is kept.
        if (fragment == this) {
            fragment = null;
        }
    }

    private void initView(View view) {
        dialog = new SelectDialog(getActivity(), R.style.TransparentDialogStyle, "people");
        listView = (LoadMoreListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        //将FragmentTuTong传入的滚动回调设置给列表
        FragmentTuTong.OnPeopleScrollListener OnStatusScrollListener = (FragmentTuTong.OnPeopleScrollListener) getArguments().getSerializable("listener");
        listView.setHandleScrollTop(OnStatusScrollListener);
        adapter = new PeopleBaseAdapter(getActivity(), data);
        //设置页码是10条每一页
        listView.setPageSize(10);
        listView.setLoadMoreAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
        // onActivityCreated can run again for the same instance, and greenrobot EventBus throws
        // when an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册
        }
    }

    private void initData() {
        // With recommended items loaded, the list is marked as ended and its hint hidden;
        // otherwise the load-more state is set from the count of main items.
        if (data1.size() > 0) {
            listView.loadMoreEnd();
            listView.HintAll();
        } else if (data.size() > 0) {
            listView.loadMoreState(data.size());
        }
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果没有登陆userId为空
                if (TextUtils.isEmpty(userId)) {
                    // Without a user id the tap opens login and finishes the host activity instead
                    // of opening a profile.
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
                    getActivity().finish();
                } else if (data.size() > position) {
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("friendId", data.get(position).getUserId());
                    startActivity(intent);
                }
            }
        });
        listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                //如果已有推荐的人 继续加载推荐的人 否则继续加载普通列表
                if (data1.size() > 0) {
                    loadDataPeople();
                } else {
                    refreshOrUpLoadData(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshOrUpLoadData(true);
    }


    /**
     * 接收修改后的筛选条件并刷新
     */
    public void onEventMainThread(FilterMode filter) {
        filterMode = filter;
        refreshOrUpLoadData(true);
    }


    /**
     * 当前的筛选条件
     */
    FilterMode filterMode = new FilterMode();

    public FilterMode getFilterMode() {
        return filterMode;
    }

    /**
     * 请求同路人列表
     *
     * @param isRefresh true为刷新, false为加载更多
     */
    private void refreshOrUpLoadData(final boolean isRefresh) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();

        params.addBodyParameter("userId", userId);
        // Load-more uses the updateTime of the last item as a cursor. With 10 main items and no
        // recommended ones, the 10th item's updateTime is sent. An empty list sends "". If
        // recommended items exist, no request is made because loadDataPeople handles that paging.
        // A refresh sends no cursor.
        if (!isRefresh) {
            if (data1.size() <= 0 && data.size() > 0) {
                params.addBodyParameter("updateTime", data.get(data.size() - 1).getUpdateTime());
            } else if (data.size() == 0) {
                params.addBodyParameter("updateTime", "");
            } else {
                return;
            }
        }
        // FilterMode fields default to "", so an unchanged filter adds none of these three
        // parameters.
        if (!TextUtils.isEmpty(filterMode.getSex())) {
            params.addBodyParameter("sex", filterMode.getSex());
        }
        if (!TextUtils.isEmpty(filterMode.getAuthen())) {
            params.addBodyParameter("authen", filterMode.getAuthen());
        }
        if (!TextUtils.isEmpty(filterMode.getState())) {
            params.addBodyParameter("setoutplanState", filterMode.getState());
        }


        // Only the main list is limited to the target area; loadDataPeople sends no postCode.
        params.addBodyParameter("postCode", CommonUtils.getPostCodeFromJson(UserConfig.getInstance().getTargetArea()));
        String url = "http://api.example:5006/tutong/app/userPositionRecord/queryTravelUsers";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> response, String responseString) {
                model = JSON.parseObject(response.result, People_destination_Model.class);
                // Only a response with code 10000 is cached and shown; any other code shows the
                // server message and leaves the list unchanged.
                if (model.getResultCode().equals("10000")) {
                    //网络有数据,更新本地缓存
                    saveCache(response.result);
                    if (isRefresh) {
                        handlerIsRef.sendEmptyMessage(0);
                        // Tells FragmentTuTong that a refresh finished; failures post STATE_FAILE
                        // below, so the listener hears a result on either path.
                        EventBus.getDefault().post(FragmentTuTong.RefreshResult.STATE_SUCCESS);
                    } else {
                        handlerLoadMore.sendEmptyMessage(0);
                    }
                } else {
                    Utils.getInstance().showTextToast(model.getResultMsg(), getActivity());
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                if (isRefresh) {
                    EventBus.getDefault().post(FragmentTuTong.RefreshResult.STATE_FAILE);
                }
                // Once recommended items are shown, the load-more state is not marked failed here.
                if (data1.size() <= 0) {
                    listView.loadMoreFail();
                }
                Toast.makeText(getActivity(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Pages the recommended list, using the last item of data1 as the cursor. data1 is replaced by
     * each page, so the cursor always comes from the latest page. Each page's items are also
     * appended to data, flagged as interested.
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
        String url = "http://api.example:5006/tutong/app/userPositionRecord/queryInterestingUser";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> response, String responseString) {
                model = JSON.parseObject(response.result, People_destination_Model.class);
                String resultCode = model.getResultCode();
                LogUtil.i("sameway", "推荐感兴趣的人上拉" + response.result);
                if (resultCode.equals("10000")) {
                    data1.clear();
                    List<People_destination_Model.Result.People_destination_Info> result = model.getResult().getData1();

                    data1.addAll(result);
                    if (data1.size() > 0) {
                        for (People_destination_Model.Result.People_destination_Info item : data1) {
                            item.setIntersted(true);
                            data.add(item);
                        }
                        // The count passed is the size of this page only; an empty page ends
                        // load-more.
                        listView.loadMoreState(result.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.loadMoreEnd();
                    }
                } else {
                    Utils.getInstance().showTextToast(model.getResultMsg(), getActivity());
                }
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                listView.loadMoreFail();
                Toast.makeText(getActivity(), "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Rebuilds data from the response: main items first, then the recommended items flagged as
     * interested, with the first recommended item tagged "T". For example, 7 main and 3
     * recommended items give 10 rows, and row 8 carries the tag. The list then scrolls to the top.
     */
    private void isRef() {
        data.clear();
        data1.clear();
        data.addAll(model.getResult().getData());
        data1.addAll(model.getResult().getData1());
        if (data1.size() > 0) {
            listView.loadMoreEnd();
            listView.HintAll();
            data1.get(0).setTag("T");
            for (People_destination_Model.Result.People_destination_Info item : data1) {
                item.setIntersted(true);
                data.add(item);
            }
            listView.loadMoreState(data.size());
            adapter.notifyDataSetChanged();
        } else {
            listView.loadMoreState(data.size());
            adapter.notifyDataSetChanged();
        }
        listView.setSelection(0);
    }

    private void isLoadMore() {
        // Unlike isRef, nothing is cleared: the new main page is appended, and recommended items
        // are added to data1 and appended to data.
        data.addAll(model.getResult().getData());
        data1.addAll(model.getResult().getData1());
        if (data1.size() > 0) {
            listView.loadMoreEnd();
            listView.HintAll();
            data1.get(0).setTag("T");
            for (People_destination_Model.Result.People_destination_Info item : data1) {
                item.setIntersted(true);
                data.add(item);
            }
            listView.loadMoreState(data.size());
            adapter.notifyDataSetChanged();
        } else {
            // With an empty page on an empty list, the load-more state is left unchanged.
            if (data.size() > 0) {
                listView.loadMoreState(data.size());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 如果网络上有数据就更新缓存
     */
    private void saveCache(String jsonStr) {
        // Keeps one CacheDB row per userId holding the raw response JSON; an existing row is
        // updated through updateAll with the same userId condition, otherwise a new row is saved.
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).limit(1).find(CacheDB.class);
        if (cacheList != null && cacheList.size() > 0) {
            CacheDB cache = cacheList.get(0);
            cache.setMeApproaches(jsonStr);
            cache.updateAll("userId = ?", userId);
        } else {
            CacheDB cache = new CacheDB();
            cache.setUserId(userId);
            cache.setMeApproaches(jsonStr);
            cache.save();
        }
    }

    /**
     * 初始化 缓存数据
     */
    private void initCaChe() {
        // Fills data the same way isRef does, from the last cached response, so the list shows
        // content before the network answers; a cached code other than 10000 is ignored.
        List<CacheDB> cacheList = DataSupport.where("userId = ?", userId).find(CacheDB.class);
        if (cacheList != null && cacheList.size() > 0) {
            CacheDB cache = cacheList.get(0);
            if (cache.getMeApproaches() != null) {
                model = JSON.parseObject(cache.getMeApproaches(), People_destination_Model.class);
                if (model.getResultCode().equals("10000")) {
                    data.clear();
                    data1.clear();
                    data.addAll(model.getResult().getData());
                    data1.addAll(model.getResult().getData1());
                    if (data1.size() > 0) {
                        data1.get(0).setTag("T");
                        for (People_destination_Model.Result.People_destination_Info item : data1) {
                            data.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    initData();
                }
            }
        }
        // The refresh runs whether or not the cache yielded data.
        refreshOrUpLoadData(true);
    }


    /**
     * Any broadcast with action "action_remark" or "fresh" reloads the list from the first page.
     */
    class FreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOrUpLoadData(true);
        }
    }

    /**
     * Filter values sent to the server; an empty string means no filter for that field. It is
     * Serializable so it can be stored in saved state, and it is replaced as a whole when a new
     * one arrives through EventBus.
     */
    static public class FilterMode implements Serializable {
        String sex = "";
        String state = "";
        String authen = "";

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getAuthen() {
            return authen;
        }

        public void setAuthen(String authen) {
            this.authen = authen;
        }

        @Override
        public String toString() {
            return "FilterMode{" +
                    "sex=" + sex +
                    ", state=" + state +
                    ", authen=" + authen +
                    '}';
        }
    }


}

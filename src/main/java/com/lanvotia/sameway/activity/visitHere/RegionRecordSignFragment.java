/*
 * Shows a paged list of visit records (Sign items) for the user id held by the host
 * MyRegionRecordActivity, with pull-to-refresh, load-more and an empty-state panel. The root view
 * is inflated once and cached, so the first page is requested only on that first inflation, while
 * initView rebinds the widgets and a new adapter over the same signs list on every onCreateView.
 * Each page request sends the last loaded record's updateTime as a cursor, and its response either
 * replaces or extends signs. Tapping a row first asks the server for the land's state and owner,
 * then opens LandInfoActivity. A TerrEvent posted on the EventBus rewrites the text of the
 * matching record.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.land.LandInfoActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.Sign;
import com.lanvotia.sameway.model.TerrEvent;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 你去谁家领地记录-标记 页面
 */
public class RegionRecordSignFragment extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across view recreation so the list and its data survive; onCreateView inflates it only
     * while null.
     */
    View rootView;
    LoadMoreListView listview;
    ArrayAdapter<Sign> adapter;
    /**
     * Backing list shared by every adapter initView creates; paging, refresh and TerrEvent updates
     * all change this one list.
     */
    List<Sign> signs = new ArrayList<>();

    // 标题
    public static RegionRecordSignFragment newInstance(String title) {
        // The title is stored under "titleStr" in the arguments, though nothing in this class
        // reads it back.
        Bundle args = new Bundle();
        RegionRecordSignFragment fragment = new RegionRecordSignFragment();
        args.putString("titleStr", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.fragment_record_jilu, null);
            // The request's callbacks use listview, emptyLL and adapter, so they depend on
            // initView having assigned them before the response is handled.
            loadPageData(true);
        }
        initView(rootView);
        // 视图可能被重复创建，避免重复注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    // 收到领地事件时，更新对应记录的内容
    public void onEventMainThread(TerrEvent terr) {
        // Compares the record id, as a string, with the event id; only the first match is changed,
        // then the method returns.
        for (Sign item : signs) {
            if (String.valueOf(item.getId()).equals(terr.getId())) {
                // An empty territory name leaves the content as it was, but the adapter is still
                // told to redraw. For example, the name Lake gives the content 访问了领地"Lake".
                if (!TextUtils.isEmpty(terr.getTerrName())) {
                    item.setContent(String.format(Locale.getDefault(), "访问了领地\"%s\"", terr.getTerrName()));
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void loadPageData(final boolean isRefresh) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Casts the host activity, so this fragment works only inside MyRegionRecordActivity.
        params.addBodyParameter("userId", ((MyRegionRecordActivity) getActivity()).userId);
        params.addBodyParameter("pageSize", "10");
        // A refresh, or a load-more with nothing loaded yet, sends no cursor and gets the first
        // page. Otherwise the last record's updateTime asks for the rows after it.
        if (signs.size() > 0 && !isRefresh) {
            params.addBodyParameter("updateTime", signs.get(signs.size() - 1).getUpdateTime() + "");
        }
        String url = "http://api.service.example:5006/tutong/app/landgrabordigtrap/myVistorLordOrTrapList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                listview.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> resp, String content1) {
                HttpResp<Map<String, List<Sign>>> httpResp = JSON.parseObject(resp.result, new TypeReference<HttpResp<Map<String, List<Sign>>>>() {
                });
                if (httpResp != null) {
                    if (httpResp.getResultCode() == 10000) {
                        // The page rows come from the "data" entry of the result map.
                        List<Sign> list = httpResp.getResult().get("data");

                        // Only a refresh decides between the empty panel and the list, and it
                        // clears old rows before the new page is appended.
                        if (isRefresh) {
                            if (list.size() <= 0) {
                                emptyLL.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                emptyLL.setVisibility(View.GONE);
                            }
                            signs.clear();
                        }
                        signs.addAll(list);
                        // Hands the page's row count to the list view so it can set its load-more
                        // state; a page shorter than 10 typically means no more rows.
                        listview.loadMoreState(list.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any result code other than 10000 shows the server message and marks the
                        // load as failed.
                        Utils.getInstance().showTextToast(httpResp.getResultMsg(), getActivity());
                        listview.loadMoreFail();
                    }
                } else {
                    listview.loadMoreFail();
                }

            }
        });
    }

    /**
     * Converts dp to pixels with the display density and truncates the result, so 10dp at density
     * 2.0 gives 20 and 10.3dp at 1.5 gives 15.
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private LinearLayout emptyLL;//没有数据时的LinearLayout+ImageView+TextView
    private TextView emptyTv;
    ImageButton emptyBt;
    protected int firstVisibleItem;
    protected int visibleItemCount;

    /**
     * Runs on every onCreateView and rebinds all widgets. It also assigns a new adapter over
     * signs, replacing the adapter field that refreshes and events notify.
     */
    private void initView(View v) {
        listview = (LoadMoreListView) v.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        emptyLL = (LinearLayout) rootView.findViewById(R.id.empty_ll);
        emptyTv = (TextView) rootView.findViewById(R.id.empty_tv);
        emptyBt = (ImageButton) rootView.findViewById(R.id.empty_bt);
        emptyTv.setText("尴尬，你还没有访问记录哦！");
        emptyBt.setVisibility(View.GONE);


        listview.setSelector(R.drawable.item_bg_landvisitor_selector);
        listview.setLoadMoreListener(this);
        listview.setLoadMoreAdapter(adapter = new ArrayAdapter<Sign>(getActivity(), android.R.layout.simple_list_item_1, signs) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is offered and inflates item_region_record only
                // when none is.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.item_region_record, null);
                }

                LinearLayout itemBg = (LinearLayout) ViewHolder.get(R.id.item_bg, convertView);
                // Sets the row background to 90% opacity: 0.9 * 255 = 229.5, truncated to 229.
                itemBg.getBackground().setAlpha((int) (0.9 * 255));
                TextView title = (TextView) ViewHolder.get(R.id.title, convertView);
                TextView day = (TextView) ViewHolder.get(R.id.day, convertView);
                TextView month = (TextView) ViewHolder.get(R.id.month, convertView);

                Sign sign = signs.get(position);

                // Formats the time as day/month, e.g. "07/03". Part 0 becomes the day text, and
                // part 1 ("03") is passed through DataUtil.transform for the month label.
                String dateTime = DataUtil.formatDate(sign.getUpdateTime(), "dd/MM");
                title.setText(sign.getContent());
                String month_data = DataUtil.transform(dateTime.split("/")[1]);
                day.setText(dateTime.split("/")[0]);
                month.setText(month_data);

                return convertView;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of signs are ignored, so only real data rows trigger a
        // lookup.
        if (position < signs.size()) {
            Sign landVisitor = adapter.getItem(position);
            checkLandState(landVisitor.getId());    //跳转到领地详情界面前查询领地的状态与归属
        }
    }

    /**
     * 查询领地的状态和归属
     *
     * @param id
     */
    private void checkLandState(final String id) {
        // The loading HUD is dismissed in both callbacks, on failure and on success.
        SimpleHUD.showLoadingMessage(getActivity(), "加载中...", true);
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Sends the logged-in user's id from UserConfig, not the host activity's userId used by
        // the list request.
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        params.addBodyParameter("id", id);
        http.send(HttpRequest.HttpMethod.POST, "http://api.service.example:5006/tutong/app/landgrabordigtrap/lordOrTrapInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getActivity(), R.string.tip_network_fail, Toast.LENGTH_SHORT).show();
                SimpleHUD.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                SimpleHUD.dismiss();
                HttpResp<UserTerritory> result = JSON.parseObject(resp.result, new TypeReference<HttpResp<UserTerritory>>() {
                });
                // An unparsable response dismisses the HUD and does nothing else.
                if (result == null) {
                    return;
                }
                int resultCode = result.getResultCode();
                // Codes 10000 and 9998 both open the detail page. A result type of 1 is passed as
                // "land" and any other type as "trip".
                if (resultCode == 10000 || resultCode == 9998) {    //正常执行
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LandInfoActivity.class);
                    intent.putExtra("landId", id);
                    intent.putExtra("type", result.getResult().getType() == 1 ? "land" : "trip");
                    startActivity(intent);
                } else {
                    Utils.getInstance().showTextToast(result.getResultMsg(), getActivity());
                }
            }
        });
    }

    @Override
    public void loadMore() {
        loadPageData(false);
    }

    @Override
    public void onRefresh() {
        loadPageData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView. That method may run many times, while
        // onDestroy runs once.
        EventBus.getDefault().unregister(this);
    }
}

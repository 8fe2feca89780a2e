/*
 * Shows a paged list of a user's territories or traps. The title string from newInstance decides
 * the request type, the empty-state text, the row layout and whether tapping a row may open
 * details. The first inflation loads page one; LoadMoreListView callbacks then page onward, using
 * the last row's beginTime as the cursor, and a refresh reloads page one. All rows live in
 * territoryVos, which is shared by the adapter, a broadcast receiver and EventBus handlers. Those
 * handlers patch rows in place and call notifyDataSetChanged. Tapping a row first asks the server
 * for its state, then opens LandInfoActivity.
 */
package com.lanvotia.sameway.activity.visitHere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.land.LandInfoActivity;
import com.lanvotia.sameway.activity.land.LandMainActivity;
import com.lanvotia.sameway.model.HttpResp;
import com.lanvotia.sameway.model.TerrEvent;
import com.lanvotia.sameway.model.TerritoryInfo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserTerritory;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ViewHolder;
import com.lanvotia.sameway.view.LoadMoreListView;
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

public class RegionRecordFragment extends Fragment implements AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    protected int lastItem;
    ArrayAdapter<UserTerritory> adapter;
    /**
     * Backing list handed directly to the ArrayAdapter, so adding, clearing or removing here
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    List<UserTerritory> territoryVos = new ArrayList<>();
    String titleStr;
    LoadMoreListView listview;
    ImageButton emptyBt;
    private LinearLayout emptyLL;
    private TextView emptyTv;
    private BroadcastReceiver receiver;
    private View rootView;
    protected int firstVisibleItem;
    protected int visibleItemCount;

    /**
     * Stores the title under "titleStr". loadPageData, initView, row binding and click handling
     * all read it back and compare it with exact strings, so an unmatched title gets type "1", the
     * layout's default empty text and editable-looking rows.
     */
    public static RegionRecordFragment newInstance(String str){
        Bundle args = new Bundle();
        RegionRecordFragment f = new RegionRecordFragment();
        args.putString("titleStr",str);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // The root view is kept across view recreation, so the first page is requested only on
            // the first inflation. Later calls only rebind views on the cached root.
            if (null == rootView) {
                rootView = View.inflate(getActivity(), R.layout.fragment_record_jilu, null);
                loadPageData(true);
            }
            initView(rootView);


            // A receiver left from an earlier onCreateView is unregistered before a new one is
            // made, so at most one is registered at a time.
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // A successful collect-all zeroes every row's coin count, not just the visible
                    // rows.
                    if (intent.getAction().equals(MyRegionRecordActivity.GETGOLD_SUCCESS)) {
                        for (int i = 0; i < territoryVos.size(); i++) {
                            territoryVos.get(i).setCoinCount(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Any received intent carrying curTerritoryId, under either action, clears the
                    // shock point of the first row whose id equals that value parsed as an int. It
                    // then stops looking.
                    if (intent.hasExtra("curTerritoryId")) {
                        String territoryid = intent.getStringExtra("curTerritoryId");
                        for (int i = 0; i < adapter.getCount(); i++) {

                            UserTerritory uv = adapter.getItem(i);
                            if (uv.getId() == Integer.parseInt(territoryid)) {
                                adapter.getItem(i).setShockPoint("0");
                                adapter.notifyDataSetChanged();
                                return;
                            }

                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter("REDPOINT_GONE");
            intentFilter.addAction(MyRegionRecordActivity.GETGOLD_SUCCESS);
            getActivity().registerReceiver(receiver, intentFilter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check avoids registering twice when onActivityCreated runs again for the same
        // fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * EventBus delivers posted maps here on the main thread. The first row whose id string equals
     * "changefildid" is renamed to "changefildname", and the loop stops there.
     */
    public void onEventMainThread(Map<String, String> map) {
        if (map != null) {
            String changeFildName = map.get("changefildname");
            String changeFildId = map.get("changefildid");
            for (UserTerritory item : territoryVos) {
                if (String.valueOf(item.getId()).equals(changeFildId)) {
                    item.setTerritoryName(changeFildName);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void onEventMainThread(TerritoryInfo terr) {
        for (UserTerritory item : territoryVos) {
            // Matches on the row id's string form, so the event's id must be the same decimal
            // text.
            if (String.valueOf(item.getId()).equals(terr.getId())) {
                item.setCoinCount(0);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(TerrEvent terr) {
        for (UserTerritory item : territoryVos) {
            if (String.valueOf(item.getId()).equals(terr.getId())) {
                // A blank event name keeps the current name, but the shock point is always
                // replaced with the event's value.
                if (!TextUtils.isEmpty(terr.getTerrName())) {
                    item.setTerritoryName(terr.getTerrName());
                }
                item.setShockPoint(terr.getShockPoint());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. Any exception from unregistering the
        // receiver is swallowed so teardown still completes.
        EventBus.getDefault().unregister(this);
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * isRefresh true requests the first page of 10 and replaces the list. False sends the last
     * row's beginTime so the server continues from that row, and appends the result.
     */
    private void loadPageData(final boolean isRefresh){

        String titleString = getArguments().getString("titleStr");

        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", ((MyRegionRecordActivity)getActivity()).userId);
        params.addBodyParameter("pageSize", "10");
        // With an empty list no beginTime is sent, so a load-more on an empty list fetches the
        // first page and appends it, without the empty-state check.
        if (territoryVos.size()>0&&!isRefresh){
            params.addBodyParameter("beginTime",territoryVos.get(territoryVos.size()-1).getBeginTime()+"");
        }

        // Only the exact trap title for the logged-in user sends type "2". Every other title,
        // including the other-user trap title, sends "1".
        if("我的领地".equals(titleString)){
            params.addBodyParameter("type", "1");
        }else if("我的陷阱".equals(titleString)){
            params.addBodyParameter("type", "2");
        }else{
            params.addBodyParameter("type", "1");
        }
        String url = "http://api.game-server.example:5006/tutong/app/landgrabordigtrap/myLordOrTrapList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                listview.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                String json = responseInfo.result;

                // Rows arrive under the "data" key of the result map, in the generic HttpResp
                // wrapper parsed with fastjson.
                HttpResp<Map<String,List<UserTerritory>>> httpResp = JSON.parseObject(json, new TypeReference<HttpResp<Map<String,List<UserTerritory>>>>(){});

                if (httpResp != null) {
                    if (httpResp.getResultCode() == 10000) {
                        List<UserTerritory> result = httpResp.getResult().get("data");
                        LogUtil.i("sameway","记录"+result);
                        // On a refresh, an empty page shows the empty layout and hides the list.
                        // The old rows are cleared only here, so they stay visible until a
                        // successful response arrives.
                        if (isRefresh) {
                            if (result.size() <= 0) {
                                emptyLL.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                emptyLL.setVisibility(View.GONE);
                            }
                            territoryVos.clear();
                        }else{
                            emptyLL.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                        }
                        territoryVos.addAll(result);
                        adapter.notifyDataSetChanged();
                        // The list view gets only this page's row count, for example 10 for a full
                        // page, not the total number of rows held.
                        listview.loadMoreState(result.size());
                    } else {
                        // A result code other than 10000 shows the server's message and marks the
                        // load as failed; a null parse result also marks it failed.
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
	 * Converts density-independent pixels with the current display metrics and truncates. For
	 * example, 2.5 dp at density 1.5 gives 3.75, returned as 3.
	 */
	public int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

    /**
     * Runs on every onCreateView and builds a new adapter over the same territoryVos, so rows
     * already loaded survive view recreation.
     */
    private void initView(View v) {
        listview = (LoadMoreListView) v.findViewById(R.id.listview);
        listview.setLoadMoreListener(this);
        listview.setOnItemClickListener(this);
        listview.setClipToPadding(false);
        listview.setClipChildren(false);
        listview.setSelector(R.drawable.item_bg_landvisitor_selector);
        emptyLL = (LinearLayout) rootView.findViewById(R.id.empty_ll);
        emptyTv = (TextView) rootView.findViewById(R.id.empty_tv);
        emptyBt = (ImageButton) rootView.findViewById(R.id.empty_bt);

        titleStr = getArguments().getString("titleStr");
        // Only three titles set the empty text and button image; any other title keeps the
        // layout's defaults.
        if ("我的领地".equals(titleStr)) {
            emptyTv.setText("尴尬，你还没有领地哦！但你可以去抢一块~");
            emptyBt.setImageResource(R.drawable.game_btn_territory);
        } else if ("我的陷阱".equals(titleStr)) {
            emptyTv.setText("尴尬，你还没有陷阱哦！但你可以去挖一个~");
            emptyBt.setImageResource(R.drawable.game_btn_trap);
        }else if("TA拥有的领地".equals(titleStr)){
                emptyTv.setText("尴尬，TA还没有领地哦！但你可以去抢一块~");
                emptyBt.setImageResource(R.drawable.game_btn_territory);
        }
        emptyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the logged-in user's lists, a launch extra "landMain" set to true finishes
                // this screen instead of starting another LandMainActivity. Other titles always
                // start a new one.
                if ("我的领地".equals(titleStr)||"我的陷阱".equals(titleStr)) {
                    if(getActivity().getIntent().getBooleanExtra("landMain",false)){
                        getActivity().finish();
                    }else {
                        Intent intent = new Intent(getActivity(), LandMainActivity.class);
                        startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(getActivity(), LandMainActivity.class);
                    startActivity(intent);
                }
            }
        });
        adapter = new ArrayAdapter<UserTerritory>(getActivity(), android.R.layout.simple_list_item_1, territoryVos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as-is; ViewHolder.get looks up each child by id on the
                // given row view.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.item_region_record2, null);
                }
                TextView day = ViewHolder.get(R.id.day, convertView);
                TextView month = ViewHolder.get(R.id.month, convertView);
                TextView gold_count = ViewHolder.get(R.id.gold_count, convertView);
                TextView title = ViewHolder.get(R.id.title, convertView);
                TextView totalDay = ViewHolder.get(R.id.total_day, convertView);
                View red_dot = ViewHolder.get(R.id.red_dot, convertView);

                UserTerritory uv = territoryVos.get(position);

                // The begin time is formatted as "dd/MM" and split at the slash. For example, a
                // time on 5 March gives "05/03", so the day shows "05" and the month text comes
                // from DataUtil.transform("03").
                String _dateString = DataUtil.formatDate(uv.getBeginTime(), "dd/MM");
                // A row without a territory name falls back to the owner's nickname plus a fixed
                // suffix.
                title.setText(TextUtils.isEmpty(uv.getTerritoryName()) ? (uv.getNickName() + "的领地") : uv.getTerritoryName());
                // A null or non-numeric shock point throws NumberFormatException and leaves cunt
                // at 0, which hides the red dot.
                int cunt = 0;
                try {
                    cunt = Integer.parseInt(
                            uv.getShockPoint());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                totalDay.setText(String.format(Locale.getDefault(),"累计共占有%d天",uv.getTotalTime()));
                String months = DataUtil.transform(_dateString.split("/")[1]);
                day.setText(_dateString.split("/")[0]);
                month.setText(months);

                // For another user's territories, the coin count and red dot are hidden, and the
                // total-days text is anchored below and left-aligned to the title. The rules are
                // added to the recycled view's own layout params.
                if (titleStr.equals("TA拥有的领地")) {
                    gold_count.setVisibility(View.GONE);
                    red_dot.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) totalDay.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_LEFT, R.id.title);
                    params.addRule(RelativeLayout.BELOW, R.id.title);
                    totalDay.setLayoutParams(params);
                } else {
                    gold_count.setText("x " + uv.getCoinCount());
                    red_dot.setVisibility(cunt > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                return convertView;
            }
        };
        listview.setLoadMoreAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Positions at or beyond the data size are ignored.
        if (position < territoryVos.size()) {
            UserTerritory item = adapter.getItem(position);
            // The shock point is cleared locally without notifying the adapter, so the red dot
            // disappears on the next redraw of the row.
            item.setShockPoint("0");
            //判断是否是我的记录
            if ("TA拥有的领地".equals(titleStr)) {
                    Utils.getInstance().showTextToast("不能查看别人的领地详情哦！", getActivity());
            }else {
                checkLandState(item);
            }
        }
    }

    /**
     * Sends the logged-in user's id, not the shown user's, plus the row id. Code 10000 opens
     * LandInfoActivity with "land" for type 1 and "trip" otherwise. Code 9998 opens it with the id
     * and type from the response, then removes the tapped row from the list. Other codes show the
     * server's message.
     */
    private void checkLandState(final UserTerritory item){
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",UserConfig.getInstance().getUserId());
        params.addBodyParameter("id",item.getId()+"");

        http.send(HttpRequest.HttpMethod.POST, "http://api.game-server.example:5006/tutong/app/landgrabordigtrap/lordOrTrapInfo", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Any exception from showing the toast is caught and printed.
                try {
                    Utils.getInstance().showTextToast(R.string.tip_network_fail,getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The parsed response and its result are used without null checks.
                HttpResp<UserTerritory> result = JSON.parseObject(responseInfo.result, new TypeReference <HttpResp <UserTerritory>>(){});
                int resultCode = result.getResultCode();
                UserTerritory userTerritory = result.getResult();

                if(resultCode==10000){
                    if ("我的陷阱".equals(titleStr)) {
                        Intent intent = new Intent(getActivity(), LandInfoActivity.class).putExtra("landId", item.getId() + "");
                        intent.putExtra("type", userTerritory.getType()==1?"land":"trip");
                        startActivity(intent);
                    }else if (!"TA拥有的领地".equals(titleStr)) {
                        Intent intent = new Intent(getActivity(), LandInfoActivity.class).putExtra("landId", item.getId() + "");
                        intent.putExtra("type", userTerritory.getType()==1?"land":"trip");
                        startActivity(intent);
                    }
                }else if(resultCode==9998){
                    if("TA拥有的领地".equals(titleStr)){
                            Utils.getInstance().showTextToast("不能查看别人的领地详情哦！", getActivity());
                    }else {
                        int id = result.getResult().getId();
                        int type = result.getResult().getType();
                        Intent intent = new Intent(getActivity(), LandInfoActivity.class);
                        intent.putExtra("landId", String.valueOf(id));
                        intent.putExtra("type", type == 1 ? "land" : "trip");
                        startActivity(intent);
                        territoryVos.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Utils.getInstance().showTextToast(result.getResultMsg(),getActivity());
                }
            }

        });
    }

    @Override
    public void loadMore() {
        // Both list callbacks reuse loadPageData: load-more appends the next page and refresh
        // replaces the list.
        loadPageData(false);
    }

    @Override
    public void onRefresh() {
        loadPageData(true);
    }
}

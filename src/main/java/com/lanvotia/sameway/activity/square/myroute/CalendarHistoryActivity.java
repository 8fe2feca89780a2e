/*
 * Shows the signed-in user's past trips as a paged list whose rows can be swiped to delete.
 * onCreate builds the views first. initData then wires an adapter over the shared data list and
 * fetches the first page, and initEvent attaches the delete menu handler. Each page request posts
 * the next page number, appends the parsed TravelVO rows to data and tells the list whether more
 * pages may follow; the list calls loadMore for each later page. A delete is confirmed in a
 * dialog, posts the trip id and removes that row only after the server reports success, and once
 * data is empty the list is hidden and the tip text is shown instead.
 */
package com.lanvotia.sameway.activity.square.myroute;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.TravelVO;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListViewSwipe;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarHistoryActivity extends BaseActivity implements LoadMoreListViewSwipe.LoadMoreListener {

    /**
     * Paging list: it calls loadMore when it wants another page, and after each request it is told
     * the outcome through loadMoreState, loadMoreEnd or loadMoreFail.
     */
    private LoadMoreListViewSwipe messageList;
    private CommonAdapter<TravelVO> adapter;
    /**
     * Backing list shared by the adapter, the page callback and the delete callback; rows are only
     * appended by page loads and only removed by position after a confirmed delete.
     */
    private ArrayList<TravelVO> data = new ArrayList<>();
    private String userId;
    //每页 十条数据
    protected final int pageCount = 10;
    //当前页码
    private int courrentPageNum = 0;
    private CustomDialog.Builder builder;
    /**
     * Empty-state text that takes the list's place once no trips remain.
     */
    private TextView messageTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_history);
        // initView must run before initData, because initData configures messageList and may touch
        // messageTip from a response.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        messageList = (LoadMoreListViewSwipe) findViewById(R.id.calendar_history_list);
        messageTip = (TextView) findViewById(R.id.message_tip);
        messageTip.setText("每一段行程，每一段旅途都会有意想不到\n的惊喜。你,什么时候启程~");
    }

    private void initData() {
        // Read once and sent with every page query and every delete request.
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        setTitleText("历史行程");
        // Each row shows the destination, start date and end date exactly as the server sent them,
        // with no reformatting.
        adapter = new CommonAdapter<TravelVO>(getApplicationContext(), data, R.layout.item_calendar_history) {
            @Override
            public void convert(ViewHolder helper, final TravelVO item, int position) {
                TextView item_history_city = helper.getView(R.id.item_history_city);
                TextView item_history_starttime = helper.getView(R.id.item_history_starttime);
                TextView item_history_endtime = helper.getView(R.id.item_history_endtime);

                //目的地
                item_history_city.setText(item.getTargetArea());
                //开始时间
                item_history_starttime.setText(item.getBeginDate());
                //结束时间
                item_history_endtime.setText(item.getEndDate());
            }
        };
        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
        // pageCount is 10, the same value sent as pageSize in upLoadData, so the list and the
        // server work with the same page length.
        messageList.setPageSize(pageCount);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create delete item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        messageList.setMenuCreator(creator);
        // data is empty on first creation, so the first page is requested here; later pages come
        // only through loadMore.
        if (data.size() <= 0) {
            upLoadData();
        }
    }

    private void initEvent() {
        // step 2. listener item click event
        messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the tapped button's position in the swipe menu; the creator adds one
                // button, so only case 0 does anything.
                switch (index) {
                    case 0:
                        // delete
                        builder = new CustomDialog.Builder(CalendarHistoryActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("你确定删除该行程吗？");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // position is captured when the menu is tapped, and the
                                        // trip id is read from data at the moment the user
                                        // confirms.
                                        deleteData(data.get(position).getId(), position);
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setEditTextVisible(false);
                        builder.create().show();
                        break;
                }
                return false;
            }
        });
    }


    //查询基本数据 网络请求
    private void upLoadData() {
        // With no network no request is sent, and loadMoreFail tells the list that this load
        // attempt failed.
        if (!Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
            Utils.getInstance().showTextToast("请检查网络连接", getApplicationContext());
            messageList.loadMoreFail();
        } else {
            HttpUtilsSign http = new HttpUtilsSign();
            RequestParams params = new RequestParams();
            // courrentPageNum starts at 0 and after each success becomes the server's echoed page
            // plus one; e.g. a response with currentPageNum 2 makes the next request ask for page
            // 3.
            params.addBodyParameter("currentPageNum", courrentPageNum + "");
            params.addBodyParameter("pageSize", "10");
            params.addBodyParameter("userId", userId);
            String url = "http://api.travel.example:5006/travel/app/mytravel/queryHistoryMyTravelList";
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    messageList.loadMoreFail();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        // getString throws JSONException when resultCode is missing; the outer
                        // catch handles it, and the method ends in loadMoreFail.
                        String resultCode = json.getString("resultCode");
                        LogUtil.i("sameway", "resultCode=" + json);
                        // Only "10000" counts as success. Any other code falls through to
                        // loadMoreFail, and a toast is shown only for "9999".
                        if ("10000".equals(resultCode)) {
                            try {
                                JSONArray array = json.getJSONArray("result");
                                // Updated before the rows are parsed, so the page number still
                                // advances even if a later element fails to parse.
                                courrentPageNum = json.getInt("currentPageNum") + 1;//当前页码
                                ArrayList<TravelVO> dnclist = getArrayData(array);
                                // A non-empty page is appended and its row count is passed to
                                // loadMoreState; an empty page marks the end of the list.
                                if (dnclist != null && dnclist.size() > 0) {
                                    data.addAll(dnclist);
                                    adapter.notifyDataSetChanged();
                                    messageList.loadMoreState(dnclist.size());
                                } else {
                                    messageList.loadMoreEnd();
                                }
                                // Checked after appending, so the tip replaces the list only when
                                // nothing has been loaded at all.
                                if (data.size() <= 0) {
                                    messageTip.setVisibility(View.VISIBLE);
                                    messageList.setVisibility(View.GONE);
                                }
                                // Returning here skips the loadMoreFail below, which every path
                                // other than success reaches.
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached on a non-success code or on a JSON error, so the list never waits on
                    // a request that has already finished.
                    messageList.loadMoreFail();
                }
            });
        }
    }


    /**
     * Turns each array element into a TravelVO, setting a missing key to "" instead of throwing. A
     * null or empty array gives an empty list, never null; an element that is not an object
     * throws, and the caller treats that as a failed load.
     */
    private ArrayList<TravelVO> getArrayData(JSONArray result) throws JSONException {
        ArrayList<TravelVO> list = new ArrayList<>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                TravelVO travel = new TravelVO();
                //id
                travel.setId(obj.has("id") ? obj.getString("id") : "");
                //目的地
                travel.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea") : "");
                //征集日期
                travel.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                //开始日期
                travel.setBeginDate(obj.has("beginDate") ? obj.getString("beginDate") : "");
                //结束日期
                travel.setEndDate(obj.has("endDate") ? obj.getString("endDate") : "");
                list.add(travel);
            }
        }
        return list;
    }

    /**
     * Posts the user id and trip id. The local list is changed only in the success branch, so a
     * failed or rejected delete leaves the row in place.
     */
    private void deleteData(String journeyId, final int position) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("id", journeyId);
        String url = "http://api.travel.example:5006/travel/app/mytravel/deleteMyTravel";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        // Removes the row at the index captured from the menu tap and redraws the
                        // list through the adapter.
                        data.remove(position);
                        adapter.notifyDataSetChanged();
                        // Deleting the last remaining row switches the screen to the empty-state
                        // tip.
                        if (data.size() <= 0) {
                            messageTip.setVisibility(View.VISIBLE);
                            messageList.setVisibility(View.GONE);
                        }
                        Utils.getInstance().showTextToast("删除成功",getApplicationContext());
                    } else {
                        if ("9999".equals(resultCode)) {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
                        } else if ("9997".equals(resultCode)) {
                            Utils.getInstance().showTextToast("当前用户无删除权限",getApplicationContext());
                        } else {
                            Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),getApplicationContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response body also shows the generic failure toast, and the row
                    // stays in the list.
                    Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                }
            }
        });
    }

    /**
     * Called by the list to fetch the next page; it reuses upLoadData, which sends courrentPageNum
     * as advanced by the last successful load.
     */
    @Override
    public void loadMore() {
        upLoadData();
    }
}

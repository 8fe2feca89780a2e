/*
 * Shows a feed of posts with pull-down refresh and scroll-to-load paging, plus a one-row grid of
 * ranked users above it. onCreate finds the views and then starts two requests: the ranking
 * request and the first-page request. Their responses fill UserData and data, which back the grid
 * adapter and the AirAdapter list adapter. A pull-down goes through a delayed Handler message to
 * the first-page request, which replaces data, while loadMore from the list appends the next
 * batch, keyed on the last item's createTime. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, reloads the first page after a new post and redraws both lists after a
 * remark change.
 */
package com.lanvotia.sameway.activity.square.airline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.adapter.AirAdapter;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener for the swipe layout and load-more listener for the list, so
 * onRefresh and loadMore are the entry points for user-driven paging.
 */
public class AirActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadMoreListener {
    private LoadMoreListView messageList;
    AirAdapter adapter;

    private TextView fanhui;

    private ImageView send;

    /**
     * Backing list shared with AirAdapter; page-one responses replace its contents, load-more
     * responses append to it, and its last element's createTime is the cursor for the next load.
     */
    private ArrayList<DynamicInfoDB> data = new ArrayList<DynamicInfoDB>(); // 动态数据的集合

    /**
     * Backing list of the ranking grid adapter; it is filled only by getInfo and cleared in
     * initData before that request.
     */
    private ArrayList<DynamicInfoDB> UserData = new ArrayList<DynamicInfoDB>();

    private Context context;
    /**
     * Holds the instance last created; it is assigned in onCreate only.
     */
    public static AirActivity airActivity;

    private GridView gridView; // 声明GridView

    private LinearLayout ll;

    CommonAdapter<DynamicInfoDB> GridAdapter;

    String myId;

    private SwipeRefreshLayout mSwipeLayout;

    private RefMsgReceiver refMsgReceiver;

    /**
     * Nothing in this class changes it, so every pull-down requests page 1.
     */
    private int downPageNum = 1; // 下拉的 刷新的页数，默认为1
    /**
     * Compared against a response's row count to decide whether more rows may follow; the requests
     * send the same value as the literal "10" for pageSize, so the two must be changed together.
     */
    private final int pageCount = 10; // 一页显示的条目数

    /**
     * Entry count from the last ranking response, also used as the grid's column count.
     */
    int size;

    /**
     * Order matters: views must be found before initData, which uses send and messageList, and the
     * receiver is registered here so that the unregister call in onDestroy has a match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air);
        context = this;

        airActivity = this;
        initView();
        initData();
        initReceiver();
        initEvent();
    }

    public void initView() {
        setTitleText("空乘私房照");
        fanhui = (TextView) findViewById(R.id.title_back);
        fanhui.setText("发现");
        send = (ImageView) findViewById(R.id.iv_send);
        ll = (LinearLayout) findViewById(R.id.ll);
        gridView = (GridView) findViewById(R.id.gridview);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.destination_swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        messageList = (LoadMoreListView) findViewById(R.id.message_list1);
        // 滚动到顶部按钮
        final ImageView imgScrollTop = (ImageView) findViewById(R.id.id_img_air_scroll_top);
        messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
            @Override
            public void handleScrollTop(int position) {
                // Shows the scroll-to-top button once the reported position passes 3, e.g.
                // position 4 shows it and position 3 hides it; checking the current visibility
                // first avoids redundant setVisibility calls.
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
        });
        imgScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList != null) {
                    messageList.setSelection(0);
                }
            }
        });
    }

    private void setGridView(int size)
    {
        int GridviewWidth;
        int ItemWidth;
        int gridSpace = 80;
        int horizontalSpacing = 5;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Width is size times (80 + 4) dp converted to pixels; with 10 users at density 2.0 that
        // is 10 * 84 * 2 = 1680 px, while each column is 80 * 2 = 160 px wide.
        GridviewWidth = (int) (size * (gridSpace + 4) * density);// 计算间距
        ItemWidth = (int) (gridSpace * density);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                GridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lParams);
        gridView.setColumnWidth(ItemWidth);// 设置列表项宽

        gridView.setHorizontalSpacing(horizontalSpacing);// 设置列表间距

        // NO_STRETCH keeps every column at ItemWidth, and setting the column count to size puts
        // all users on a single row.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);// 设置列数
        // A new adapter over UserData is built on each call, so later changes to that list need
        // notifyDataSetChanged on this instance.
        GridAdapter = new CommonAdapter<DynamicInfoDB>(context, UserData, R.layout.air_gridview_item) {
            @Override
            public void convert(ViewHolder helper, final DynamicInfoDB item,int position) {
                RoundImageView headphoto = (RoundImageView) helper.getView(R.id.iv_icon);
                TextView nicName = (TextView) helper.getView(R.id.tv_name);
                ImageView usersex = (ImageView) helper.getView(R.id.dyc_sex);
                TextView level = (TextView) helper.getView(R.id.tv_level);
                // UserData.get(position) and item refer to the same entry; a locally stored remark
                // for the user id takes precedence over the server nickname.
                String userName = UserData.get(position).getNickName();
                String headIcon = UserData.get(position).getHeadIcon();
                String sex = UserData.get(position).getSex();
                String remarkName = CommonUtils.handlRemark(item.getUserId());
                if (!TextUtils.isEmpty(remarkName)) {
                    nicName.setText(remarkName);
                } else {
                    nicName.setText(userName);
                }
                ImgLoader.displayAvatar(headphoto, headIcon);
                // Only "M" picks the male icon; any other value, including the empty string
                // getInfo stores when sex is missing, shows the female icon.
                if ("M".equals(sex)) {
                    usersex.setImageResource(R.drawable.boy_icon28);
                } else {
                    usersex.setImageResource(R.drawable.girl_icon29);
                }
                // The level label is written only when lev is non-empty, e.g. lev "3" gives
                // "Lv.3".
                if(!TextUtils.isEmpty(UserData.get(position).getLev())) {
                    level.setText("Lv."+UserData.get(position).getLev());
                }

                // Tapping the avatar opens that user's profile, passing the entry's user id as
                // friendId.
                headphoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent=new Intent(AirActivity.this, ProfileActivity.class);
                        intent.putExtra("friendId", item.getUserId());
                        startActivity(intent);

                    }
                });
            }
        };

        gridView.setAdapter(GridAdapter); // 设置GridView
    }

    public void initData() {
        String model = UserConfig.getInstance(this).getModel();
        // The stored model must parse as an integer; any value above zero shows the send button,
        // and zero or less hides it.
        if (Integer.parseInt(model) > 0) {
            send.setVisibility(View.VISIBLE);
        } else {
            send.setVisibility(View.GONE);
        }
        // Cleared before getInfo because that response appends to UserData rather than replacing
        // it.
        UserData.clear();
        getInfo();
        // myId must be read before AirlineDynamicListDown, which sends it as userId; the list
        // adapter that the response notifies is created right after the request is sent.
        myId = UserConfig.getInstance(context).getUserId();
        AirlineDynamicListDown();
        adapter = new AirAdapter(context, data, R.layout.airlistview_item);

        messageList.setLoadMoreAdapter(adapter);
        messageList.setLoadMoreListener(this);
    }

    private void initReceiver() {
        refMsgReceiver = new RefMsgReceiver();
        // Listens for two app-defined actions; this registration is paired with unregisterReceiver
        // in onDestroy.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("SEND_DYNAMIC_AIR");
        myIntentFilter.addAction("action_remark");
        registerReceiver(refMsgReceiver, myIntentFilter);
    }

    class RefMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // A sent-post broadcast triggers a page-1 reload, which replaces data.
            if ("SEND_DYNAMIC_AIR".equals(arg1.getAction())) {
                AirlineDynamicListDown();
            }
            if("action_remark".equals(arg1.getAction())) {
                // Remark names are looked up while rows are bound, so redrawing both adapters is
                // enough to show a changed remark without fetching again.
                adapter.notifyDataSetChanged();
                // 排行榜为空或尚未加载时没有适配器
                if (GridAdapter != null) {
                    GridAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initReceiver, so no broadcast reaches this activity
        // after it is destroyed.
        unregisterReceiver(refMsgReceiver);
    }

    public void initEvent() {
        fanhui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AirActivity.this.finish();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AirActivity.this, DynamicSendActivity.class);
                intent.putExtra("dynamicType", "5");
                startActivity(intent);
            }
        });

    }

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity
     * and handleMessage runs there; any message reloads page 1 and stops the spinner at once,
     * before the response arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AirlineDynamicListDown();
            mSwipeLayout.setRefreshing(false);
        }

    };

    @Override
    public void onRefresh() { // 下拉刷新
        // A background thread waits one second and then posts to handler, so the reload and the
        // spinner change run on the handler's thread rather than on this one.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            };
        }.start();

    }

    /**
     * 空乘------ 下拉刷新
     */
    private synchronized void AirlineDynamicListDown() {
        // Always sends downPageNum with pageSize 10; on resultCode 10000 it replaces data with the
        // returned rows instead of appending them.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", myId);
        params.addBodyParameter("currentPageNum", downPageNum + "");
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.airline.example:5006/service/app/dynamic/queryAirlineDynamicListDown";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // 加载失败
                messageList.loadMoreFail();
                // A transport failure marks load-more as failed and shows a toast through the
                // application context.
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                        getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    LogUtil.i("sameway", "空乘下拉：json=" + json);
                    // getString throws when the response has no "expand" key, so such a response
                    // falls into the catch and leaves the list and load-more state untouched.
                    json.getString("expand");

                    // Any resultCode other than the three checked here falls through with no toast
                    // and no change to the load-more state.
                    if ("10000".equals(resultCode)) {
                        List<DynamicInfoDB> dnclist = handleData(json);
                        if (dnclist != null && dnclist.size() > 0) {
                            data.clear();
                            data.addAll(dnclist);
                            // A full page passes its row count to loadMoreState; fewer rows, e.g.
                            // 7 against a pageCount of 10, call loadMoreEnd instead.
                            if (dnclist.size() >= pageCount) {
                                messageList.loadMoreState(dnclist.size());
                            } else {
                                messageList.loadMoreEnd();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // 加载结束
                            messageList.loadMoreEnd();
                        }

                    } else if ("9998".equals(resultCode)) {
                        // 加载失败
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), context);
                    } else if ("9999".equals(resultCode)) {
                        // 加载失败
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 空乘------- 上拉加载
     */
    private void queryAirlineDynamicList() {

        // Fetches the batch after the current last row: the last item's createTime is sent as
        // currentTime, and when data is empty no cursor is sent at all.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", myId);
        params.addBodyParameter("pageSize", "10");
        if (data.size() > 0) {
            params.addBodyParameter("currentTime", data.get(data.size() - 1).getCreateTime());
        }

        String url = "http://api.airline.example:5006/service/app/dynamic/queryAirlineDynamicList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // 加载失败
                messageList.loadMoreFail();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "空乘上拉：json=" + json);
                    // As in the pull-down handler, a missing "expand" key throws here, but this
                    // handler then reaches the trailing server-failure toast.
                    json.getString("expand");

                    if ("10000".equals(resultCode)) {
                        List<DynamicInfoDB> dnclist = handleData(json);
                        if (dnclist != null && dnclist.size() > 0) {
                            // Appends instead of replacing, so rows already shown keep their
                            // positions.
                            data.addAll(dnclist);
                            if (dnclist.size() >= pageCount) {
                                messageList.loadMoreState(dnclist.size());
                            } else {
                                messageList.loadMoreEnd();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // 加载结束
                            messageList.loadMoreEnd();
                        }
                        // Each handled code returns early; only unhandled codes and JSON errors
                        // reach the toast after the try block.
                        return;
                    } else if ("9999".equals(resultCode)) {
                        // 加载失败
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                context);
                        return;
                    } else if ("9998".equals(resultCode)) {
                        // 加载失败
                        messageList.loadMoreFail();
                        Utils.getInstance().showTextToast(getString(R.string.reset_fail_5), context);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
            }
        });

    }

    /**
     * 解析数据
     */
    private List<DynamicInfoDB> handleData(JSONObject json) throws JSONException {

        List<DynamicInfoDB> list = new ArrayList<DynamicInfoDB>();

        // Maps each element of the "result" array to a DynamicInfoDB, using "" for missing string
        // fields and 0 for a missing celebrityMedal; getJSONArray throws when "result" is absent,
        // and the callers' catch blocks absorb that. An empty array gives an empty list, which
        // callers treat as the end of the data.
        JSONArray result = json.getJSONArray("result");
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                DynamicInfoDB dyc = new DynamicInfoDB();
                dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                dyc.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
                dyc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
                dyc.setImageCollection(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                dyc.setTagCollection(obj.has("tagCollection") ? obj.getString("tagCollection") : "");
                dyc.setMedalName(obj.has("medalName") ? obj.getString("medalName") : "");
                dyc.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj.getInt("celebrityMedal") : 0);
                list.add(dyc);
            }
        }
        return list;

    }

    /**
     * 获取空姐排行榜
     */
    public void getInfo() {
        // Requests the ranking with no body parameters; entries carry the user id under "id",
        // unlike the post rows parsed by handleData, and only nickname, avatar, sex and level are
        // read.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();

        String url = "http://api.airline.example:5006/service/app/userInfo/queryAirhostessTopTen";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                        getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONArray result = json.getJSONArray("result");
                        LogUtil.i("test", "查询前十空姐result:" + result);
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.getJSONObject(i);
                            DynamicInfoDB dyc = new DynamicInfoDB();
                            dyc.setUserId(obj.has("id") ? obj.getString("id") : "");
                            dyc.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
                            dyc.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
                            dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
                            dyc.setLev(obj.has("lev") ? obj.getString("lev") : "");
                            // Appends to UserData, which initData clears beforehand.
                            UserData.add(dyc);
                        }
                        size = UserData.size();
                        LogUtil.i("test", "UserData.size():" + UserData.size());
                        // The ranking block ll is shown and the grid built only when at least one
                        // user comes back; an empty result hides the whole block and leaves
                        // GridAdapter unset.
                        if(size>0) {
                            ll.setVisibility(View.VISIBLE);
                            setGridView(size);
                        } else {
                            ll.setVisibility(View.GONE);
                        }
                    } else if ("9998".equals(resultCode)) {
                        LogUtil.i("sameway", "9998");
                        Utils.getInstance().showTextToast("参数错误!", getApplicationContext());

                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadMore() {
        // Requests by createTime cursor rather than by page number.
        queryAirlineDynamicList();
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; the static
     * synchronized list of shown URIs is shared by every listener instance for as long as the
     * class is loaded.
     */
    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is ignored and its URI is not recorded, so a later successful load of
            // that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}

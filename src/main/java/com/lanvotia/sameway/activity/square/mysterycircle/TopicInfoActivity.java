/*
 * Shows one topic and its TopicPasterVo items in two lists: items whose state is 1 go to a "hot"
 * ListView embedded in the header of a load-more list, and all others go to the "latest" list
 * below it. Both lists are filled by signed POST requests whose JSON is turned into items by
 * getArrayData and then routed by state. Pull-to-refresh waits one second on a worker thread and
 * then reloads both lists from the main thread. Reaching the list end either does that same reload
 * when both lists are empty, or fetches the next page using the last latest item's createTime as a
 * cursor. Items posted through EventBus are inserted at the top, and detail screens report
 * deletions or new comment counts back through onActivityResult by list position. Going back
 * returns the current browse and item counts to the caller.
 */
package com.lanvotia.sameway.activity.square.mysterycircle;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.TbTopicVo;
import com.lanvotia.sameway.model.TopicPasterVo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the swipe layout's refresh listener, the list's load-more listener, and the
 * click listener for both the main list and the header's hot ListView; onItemClick tells the two
 * lists apart by the parent's view id.
 */
public class TopicInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout mSwipeLayout;
    //对应的话题
    private TbTopicVo curTopic;
    public static int REQUEST_TOPICINFO = 10002;
    private LoadMoreListView messageList;
    private Date curDate = new Date();
    private RoundImageView topdabai;
    private TextView topic_title;
    private TextView browse_number;
    private TextView paster_number;
    private TextView titleNext;
    private Handler mHandler;
    private DisplayMetrics dm;
    private String userId;
    /**
     * Backs lastestAdapter and messageList. Because messageList has a header view, list position p
     * maps to index p - 1 here. Its last element's createTime is the cursor that loadMoreData
     * sends.
     */
    private ArrayList<TopicPasterVo> lastestData = new ArrayList<TopicPasterVo>();
    /**
     * Holds items whose state is 1. It backs hotAdapter inside the header ListView, where
     * positions map to indexes directly.
     */
    private ArrayList<TopicPasterVo> hotData = new ArrayList<TopicPasterVo>();
    private CommonAdapter<TopicPasterVo> lastestAdapter, hotAdapter;
    /**
     * Passed to messageList.setPageSize; the requests themselves send pageSize as the literal
     * "10", not this field.
     */
    protected final int pageCount = 10;
    /**
     * Registered in initEvent for the "action_remark" action and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData and initEvent, because both of those write to or
        // attach listeners on the views it looks up.
        setContentView(R.layout.activity_topic_info);
        initView();
        initData();
        initEvent();
        // Pairs with the unregister in onDestroy. From this point on, onEventMainThread receives
        // TopicPasterVo posts.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for every posted TopicPasterVo. The item is stamped
     * with the current topic's name, id and type and then put at index 0 of the latest list. The
     * shown item count is raised by parsing the TextView, so "12" becomes "13". If the text is not
     * an integer, the exception is caught and the count stays as it was, while the item is still
     * inserted.
     */
    public void onEventMainThread(TopicPasterVo event) {
        if (event != null) {
            event.setTopicName(curTopic.getTopicName());
            event.setTopicId(curTopic.getTopicId());
            event.setType(curTopic.getType());
            lastestData.add(0, event);
            lastestAdapter.notifyDataSetChanged();
            try {
                String picNum = (Integer.parseInt(paster_number.getText().toString()) + 1) + "";
                paster_number.setText(picNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales by screen density and adds 0.5 before truncating, so the result rounds to the nearest
     * pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
     */
    public int dp2Px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView() {
        titleBack = (TextView) findViewById(R.id.title_back);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        messageList = (LoadMoreListView) findViewById(R.id.message_list1);
        // The white 3 dp divider separates the colored item backgrounds that TopicAdapter sets.
        messageList.setDivider(new ColorDrawable(Color.parseColor("#FFFFFF")));
        messageList.setDividerHeight(dp2Px(3));
        messageList.setOnItemClickListener(this);
        topdabai = (RoundImageView) findViewById(R.id.topdabai);
        topic_title = (TextView) findViewById(R.id.topic_title);
        browse_number = (TextView) findViewById(R.id.browse_number);
        paster_number = (TextView) findViewById(R.id.paster_number);

        titleNext = (TextView) findViewById(R.id.title_next);
        // The right-hand title button is shown only on this screen. Its click handler in initEvent
        // opens TopicPasterSendActivity.
        titleNext.setVisibility(View.VISIBLE);
        titleNext.setText("创建贴纸");
    }

    private void initData() {
        // Sent as loginId in the list requests and as loginUserId in the like request.
        userId = UserConfig.getInstance(getApplicationContext()).getUserId();
        setTitleText("话题主题");
        mHandler = new Handler();
        dm = getResources().getDisplayMetrics();
        // The topic arrives as a Serializable extra. Only the header fields below are guarded by
        // the null check; the request methods and click handlers read curTopic directly.
        curTopic = (TbTopicVo) getIntent().getSerializableExtra("curTopic");
        if (curTopic != null) {
            topic_title.setText(curTopic.getTopicName());
            // The shown browse count is one more than the received value, so "41" is shown as 42.
            // onBackPressed returns this incremented text to the caller.
            int BrowseNumber = Integer.parseInt(curTopic.getBrowseNumber()) + 1;
            browse_number.setText(BrowseNumber + "");
            paster_number.setText(curTopic.getPasterNumber());
            String url = curTopic.getUserInfo().getUserPhotoId();
            ImgLoader.displayAvatar(topdabai, url);
        }

        // Both adapters share one row layout. The type flag only picks which label
        // TopicAdapter.getView puts on row 0.
        lastestAdapter = new TopicAdapter(getApplicationContext(), lastestData, R.layout.item_styc_pster_info, TopicAdapter.TYPE_LAST);
        hotAdapter = new TopicAdapter(getApplicationContext(), hotData, R.layout.item_styc_pster_info, TopicAdapter.TYPE_HOT);
        // messageList owns paging for the latest list. loadMoreState and loadMoreFail report the
        // result of each fetch back to it.
        messageList.setLoadMoreAdapter(lastestAdapter);
        messageList.setPageSize(pageCount);
        messageList.setBackgroundColor(Color.parseColor("#FFFFFF"));
        messageList.setLoadMoreListener(this);
        // The header holds a nested ListView for hot items. Adding it as a header shifts every
        // messageList position by one, which onItemClick undoes.
        View header = getLayoutInflater().inflate(R.layout.header_private_circle, null);
        ListView headerList = (ListView) header.findViewById(R.id.listview);
        // This ListView has its own id, so onItemClick treats it as the hot list through its else
        // branch.
        headerList.setOnItemClickListener(this);
        headerList.setAdapter(hotAdapter);
        messageList.addHeaderView(header);
    }

    private void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        titleNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TopicPasterSendActivity.class);
                // The send screen gets the topic id and anonymity state. Items posted back as
                // TopicPasterVo events are handled by onEventMainThread.
                intent.putExtra("topicId", curTopic.getTopicId());
                intent.putExtra("anonymityState", curTopic.getAnonymityState());
                startActivity(intent);
            }
        });
        messageList.setOnItemClickListener(this);
        topdabai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's profile opens unless the topic's anonymityState is "1". The item
                // avatars in TopicAdapter.convert use the same rule.
                if (!"1".equals(curTopic.getAnonymityState())) {
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    intent.putExtra("friendId", curTopic.getUserInfo().getUserId());
                    startActivity(intent);
                }
            }
        });
        // On "action_remark" only the latest list is redrawn, so convert runs again and reads
        // remark names through CommonUtils.handlRemark. The hot list is not refreshed here.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_remark".equals(intent.getAction())) {
                    lastestAdapter.notifyDataSetChanged();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("action_remark"));
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // With no latest items there is no createTime cursor, so the method returns without a
        // request and without calling messageList back. loadMore sends the empty case to
        // downRefreshDataNew instead.
        if (lastestData.size() == 0)
            return;
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("loginId", userId);
        params.addBodyParameter("topicId", curTopic.getTopicId());
        params.addBodyParameter("anonymityState", curTopic.getAnonymityState());
        if (lastestData.size() > 0) {
            // The createTime of the last latest item is the cursor. currentPageNum stays "1" on
            // every call, so the cursor alone moves the page forward.
            params.addBodyParameter("currentTime", lastestData.get(lastestData.size() - 1).getCreateTime());
        }
        String url = "http://api.service-host.example:5006/service/app/topicPaster/queryAllTopicPasterByTopicIdNew";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "上拉加载resultCode=" + json);
                    // The code treats resultCode "10000" as success. Here the page is in
                    // result.data and not directly in result.
                    if ("10000".equals(resultCode)) {
                        //加载成功
                        JSONArray array = json.getJSONObject("result").getJSONArray("data");
                        ArrayList<TopicPasterVo> dnclist = getArrayData(array);
                        // Only items added to the latest list are counted. A page of 10 with 2 hot
                        // items reports 8 to loadMoreState, and the hot items are appended to
                        // hotData.
                        int getCount = 0;
                        if (dnclist != null && dnclist.size() > 0) {
                            for (TopicPasterVo item : dnclist) {
                                if (item.getState() == 1) {
                                    hotData.add(item);
                                } else {
                                    lastestData.add(item);
                                    getCount++;
                                }
                            }
                            lastestAdapter.notifyDataSetChanged();
                            hotAdapter.notifyDataSetChanged();
                        }
                        messageList.loadMoreState(getCount);
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageList.loadMoreFail();

            }
        });
    }

    /**
     * 下拉，刷新数据
     */
    private void downRefreshDataNew() {
        // Fetches the first page with no currentTime cursor and replaces both lists.
        // Pull-to-refresh and loadMore (when both lists are empty) both call this method.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("topicId", curTopic.getTopicId());
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("loginId", userId);
        if (curTopic != null)
            params.addBodyParameter("anonymityState", curTopic.getAnonymityState());

        String url = "http://api.service-host.example:5006/service/app/topicPaster/queryAllTopicPasterByTopicIdDownNew";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only tells messageList to leave its loading state; no toast is
                // shown.
                messageList.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // totalNum is optional and counts as 0 when missing. It feeds the count shown
                    // at the top.
                    int newTotleNum = 0;
                    if (json.has("totalNum"))
                        newTotleNum = json.optInt("totalNum");
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "下拉刷新resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        // Both lists are cleared only after a success code, so a failed refresh
                        // keeps the items already on screen.
                        hotData.clear();
                        lastestData.clear();
                        //加载成功
                        JSONArray array = json.getJSONObject("result").getJSONArray("data");
                        ArrayList<TopicPasterVo> dnclist = getArrayData(array);
                        if (dnclist != null && dnclist.size() > 0) {
                            for (TopicPasterVo item : dnclist) {
                                if (item.getState() == 1) {
                                    hotData.add(item);
                                } else {
                                    lastestData.add(item);
                                }
                            }
                            lastestAdapter.notifyDataSetChanged();
                            hotAdapter.notifyDataSetChanged();
                        }
                        // The shown count is hot items plus totalNum. For example, 3 hot items and
                        // a totalNum of 25 show "28".
                        paster_number.setText((hotData.size() + newTotleNum) + "");
                        // Unlike loadMoreData, the whole page size is passed here, hot items
                        // included.
                        messageList.loadMoreState(dnclist.size());
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                        messageList.loadMoreFail();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
            }
        });
    }


    /**
     * 下拉，刷新数据
     */
    @Deprecated
    private void downRefreshData() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currentPageNum", "1");
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("topicId", curTopic.getTopicId());
        if (lastestData.size() > 0) {
            String createTime = lastestData.get(0).getCreateTime();
            params.addBodyParameter("currentTime", createTime);
        }
        String url = "http://api.service-host.example:5006/service/app/topicPaster/queryAllTopicPasterDownByTopicId";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        //加载成功
                        JSONArray array = json.getJSONArray("result");
                        ArrayList<TopicPasterVo> dnclist = getArrayData(array);
                        if (dnclist != null && dnclist.size() > 0) {
                            lastestData.addAll(0, dnclist);
                            lastestAdapter.notifyDataSetChanged();
                        }
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
            }
        });
    }

    /**
     * 点赞或取消点赞
     */
    private void doLikeUnLike(final TopicPasterVo item, final TextView tv) {
        // The like view is disabled for the length of the request so repeated taps cannot start
        // parallel requests. It is enabled again in both callbacks.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", item.getPasterId());
        params.addBodyParameter("loginUserId", userId);
        String url = "http://api.service-host.example:5006/service/app/tbTopic/updateGreatNum";
        tv.setEnabled(false);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                tv.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                // setEnabled(true) runs before the JSON is parsed, so a malformed reply still
                // leaves the view usable, though no toast is shown in that case.
                try {

                    tv.setEnabled(true);
                    JSONObject result = new JSONObject(responseInfo.result);
                    int resultCode = result.optInt("resultCode", -1);
                    // The toast shows resultMsg on success, fixed texts for 9998 and 9999, and the
                    // default text for any other code.
                    String tip = "未知异常";
                    if (resultCode == 10000) {
                        tip = result.optString("resultMsg");
                        // The server's greatState and greatNum are written into the item, so a
                        // later convert of this row shows the same state as the view updated here.
                        final JSONObject node = result.getJSONObject("result");
                        final int greatState = node.optInt("greatState");
                        final int greatNum = node.optInt("greatNum");

                        item.setGreatState(greatState);
                        item.setGreatNum(greatNum);

                        // A greatState of 0 means selected, which matches the binding in
                        // TopicAdapter.convert. A count of 0 shows the placeholder text instead of
                        // a number.
                        tv.setSelected(greatState == 0);
                        tv.setText(greatNum == 0 ? "点赞" : greatNum + "");
                        tv.setSelected(greatState == 0);

                    } else if (resultCode == 9998) {
                        tip = "参数错误";
                    } else if (9999 == resultCode) {
                        tip = "服务器异常";
                    }
                    Utils.getInstance().showTextToast(tip, TopicInfoActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns each JSON object into a TopicPasterVo with a nested UserDB. A missing string field
     * becomes "", while greatNum, state and greatState fall back to 0 through optInt, so an object
     * without "state" ends up in the latest list. The topic name, id, anonymity state and type are
     * copied from curTopic, not from the JSON. A null or empty array gives an empty list, never
     * null.
     */
    private ArrayList<TopicPasterVo> getArrayData(JSONArray result) throws JSONException {
        ArrayList<TopicPasterVo> list = new ArrayList<TopicPasterVo>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                TopicPasterVo topic = new TopicPasterVo();
                UserDB user = new UserDB();
                user.setUserId(obj.has("userId") ? obj.getString("userId") : "");
                user.setUserPhotoId(obj.has("headIcon") ? obj.getString("headIcon") : "");
                user.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
                user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
                user.setUserLevel(obj.has("lev") ? obj.getString("lev") : "");
                user.setUserMedal(obj.has("medal") ? obj.getString("medal") : "");
                topic.setUserInfo(user);
                topic.setPasterContent(obj.has("pasterContent") ? obj.getString("pasterContent") : "");
                topic.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                topic.setCommentNumber(obj.has("commentNumber") ? obj.getString("commentNumber") : "");
                topic.setPasterId(obj.has("id") ? obj.getString("id") : "");
                topic.setTopicName(curTopic.getTopicName());
                topic.setTopicId(curTopic.getTopicId());
                topic.setTopicAnonymityState(curTopic.getAnonymityState());
                topic.setType(curTopic.getType());
                topic.setGreatNum(obj.optInt("greatNum"));
                topic.setState(obj.optInt("state", 0));
                topic.setGreatState(obj.optInt("greatState", 0));
                list.add(topic);
            }
        }
        return list;
    }

    /**
     * The request code says which list the returned position indexes into: TOPIC_RESULT_ACTION
     * means the latest list and TOPIC_HOT_RESULT_ACTION means the hot list. A missing "position"
     * stays -1, so nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case TopicPasterInfoActivity.TOPIC_RESULT_ACTION:
                if (intent != null) {
                    int position = -1;
                    if (intent.hasExtra("position"))
                        position = intent.getIntExtra("position", -1);
                    String result = "false";
                    if (intent.hasExtra("result"))
                        result = intent.getStringExtra("result");
                    String commentNum = "";
                    if (intent.hasExtra("commentNum"))
                        commentNum = intent.getStringExtra("commentNum");
                    // A result of "true" removes the item at that position. Otherwise a non-empty
                    // commentNum replaces the item's comment count, after a bounds check on the
                    // list.
                    if ("true".equals(result) && position >= 0) {
                        lastestData.remove(position);
                        lastestAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(commentNum) && position >= 0 && lastestData.size() > position) {
                        TopicPasterVo topic = lastestData.get(position);
                        topic.setCommentNumber(commentNum);
                        lastestData.set(position, topic);
                        lastestAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case TopicPasterInfoActivity.TOPIC_HOT_RESULT_ACTION:
                if (intent != null) {
                    int position = -1;
                    if (intent.hasExtra("position"))
                        position = intent.getIntExtra("position", -1);
                    String result = "false";
                    if (intent.hasExtra("result"))
                        result = intent.getStringExtra("result");
                    String commentNum = "";
                    if (intent.hasExtra("commentNum"))
                        commentNum = intent.getStringExtra("commentNum");
                    // This is the same handling as above, applied to hotData and hotAdapter.
                    if ("true".equals(result) && position >= 0) {
                        hotData.remove(position);
                        hotAdapter.notifyDataSetChanged();
                    } else if (!TextUtils.isEmpty(commentNum) && position >= 0 && hotData.size() > position) {
                        TopicPasterVo topic = hotData.get(position);
                        topic.setCommentNumber(commentNum);
                        hotData.set(position, topic);
                        hotAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The type flag decides the label on the first row and which list and request code the comment
     * button uses. Rows are filled in convert and then changed in getView.
     */
    class TopicAdapter extends CommonAdapter<TopicPasterVo> {

        public static final int TYPE_LAST = 2;
        public static final int TYPE_HOT = 1;
        int type;
        /**
         * Row backgrounds cycle through these six colors by position. For example, position 7 uses
         * colors[7 % 6] = colors[1].
         */
        int[] colors = new int[]{Color.parseColor("#B4CD6F"), Color.parseColor("#62BFCB"), Color.parseColor("#EEC75A"), Color.parseColor("#62BFCB"), Color.parseColor("#6AC279"), Color.parseColor("#B7B1B1")};

        public TopicAdapter(Context context, List<TopicPasterVo> mDatas, int itemLayoutId, int adapterType) {
            super(context, mDatas, itemLayoutId);
            type = adapterType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(R.id.tip);
            // Only row 0 shows the section label. The other rows must set it to GONE explicitly
            // because recycled views may still have it visible.
            if (position == 0) {
                if (type == TYPE_LAST) {
                    tv.setText("最新");
                } else {
                    tv.setText("最热");
                }
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public void convert(ViewHolder helper, final TopicPasterVo item, int position) {
            RoundImageView paster_info_photo = (RoundImageView) helper.getView(R.id.paster_info_photo);
            TextView paster_info_nicename = (TextView) helper.getView(R.id.paster_info_nicename);
            LinearLayout llsex = (LinearLayout) helper.getView(R.id.paster_info_llsex);
            TextView paster_info_sex = (TextView) helper.getView(R.id.paster_info_sex);
            TextView paster_info_level = (TextView) helper.getView(R.id.paster_info_level);
            TextView paster_info_medal = (TextView) helper.getView(R.id.paster_info_medal);
            TextView paster_info_time = (TextView) helper.getView(R.id.paster_info_time);
            EmotionTextView styc_item_content = (EmotionTextView) helper.getView(R.id.styc_item_content);
            TextView paster_info_like = (TextView) helper.getView(R.id.paster_info_like);
            TextView paster_info_comment = (TextView) helper.getView(R.id.paster_info_comment);
            LinearLayout ll = (LinearLayout) helper.getView(R.id.ll_bg);
            // Both listeners get the like TextView. OnItemClickListener.onClick uses the clicked
            // view's id to choose between the like request and opening the comment screen.
            paster_info_comment.setOnClickListener(new OnItemClickListener(item, paster_info_like, position));
            paster_info_like.setOnClickListener(new OnItemClickListener(item, paster_info_like, position));
            paster_info_like.setSelected(item.getGreatState() == 0);
            paster_info_like.setText(item.getGreatNum() == 0 ? "点赞" : item.getGreatNum() + "");
            // The comment label replaces only the exact string "0". Any other value, including "",
            // is shown as it is.
            paster_info_comment.setText("0".equals(item.getCommentNumber()) ? "评论" : item.getCommentNumber() + "");
            ll.setBackgroundColor(colors[position % 6]);
            styc_item_content.setEmojText(item.getPasterContent(), 20);

            String url = item.getUserInfo().getUserPhotoId();
            ImgLoader.displayAvatar(paster_info_photo, url);

            paster_info_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"1".equals(curTopic.getAnonymityState())) {
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        intent.putExtra("friendId", item.getUserInfo().getUserId());
                        startActivity(intent);
                    }
                }
            });
            // Remark names replace nicknames only when the topic's anonymityState is "2"; an empty
            // remark falls back to the nickname.
            if ("2".equals(curTopic.getAnonymityState())) {//可以显示备注名
                String remarkName = CommonUtils.handlRemark(item.getUserInfo().getUserId());
                if (!TextUtils.isEmpty(remarkName)) {
                    paster_info_nicename.setText(remarkName);
                } else {
                    paster_info_nicename.setText(item.getUserInfo().getUserName());
                }
            } else {
                paster_info_nicename.setText(item.getUserInfo().getUserName());
            }
            String sex = item.getUserInfo().getUserSex();
            // "M" gets the male style, any other non-empty value gets the other style, and an
            // empty value hides the sex badge.
            if (!TextUtils.isEmpty(sex)) {
                llsex.setVisibility(View.VISIBLE);
                if ("M".equals(sex)) {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
                    paster_info_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
                } else {
                    llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                    paster_info_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
                }
            } else {
                llsex.setVisibility(View.GONE);
            }
            // The level is written only when it is non-empty; the medal and time are always
            // written.
            if (!TextUtils.isEmpty(item.getUserInfo().getUserLevel())) {
                paster_info_level.setText("Lv." + item.getUserInfo().getUserLevel());
            }
            paster_info_medal.setText(item.getUserInfo().getUserMedal());
            paster_info_time.setText(DataUtil.formatTimeString(getApplicationContext(), item.getCreateTime()));
        }

        /**
         * 点赞、评论的点击处理
         */
        class OnItemClickListener implements android.view.View.OnClickListener {
            /**
             * The item, the like view and the position are captured when the row is bound, so a
             * click uses the position the row had when it was last drawn.
             */
            TopicPasterVo item;
            TextView likeTv;
            int posi;

            public OnItemClickListener(TopicPasterVo item, TextView paster_info_like, int position) {
                super();
                this.item = item;
                likeTv = paster_info_like;
                posi = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.paster_info_like:
                        doLikeUnLike(item, likeTv);
                        break;
                    case R.id.paster_info_comment:
                        // The comment button opens the detail screen with isComment set. The
                        // request code matches the adapter's list, so onActivityResult updates the
                        // same list at posi.
                        if (type == TYPE_LAST) {
                            Intent intent = new Intent(getApplicationContext(), TopicPasterInfoActivity.class);
                            intent.putExtra("curTopicPaster", lastestData.get(posi));
                            intent.putExtra("position", posi);
                            intent.putExtra("isComment", true);
                            TopicInfoActivity.this.startActivityForResult(intent, TopicPasterInfoActivity.TOPIC_RESULT_ACTION);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), TopicPasterInfoActivity.class);
                            intent.putExtra("curTopicPaster", hotData.get(posi));
                            intent.putExtra("isComment", true);
                            intent.putExtra("position", posi);
                            TopicInfoActivity.this.startActivityForResult(intent, TopicPasterInfoActivity.TOPIC_HOT_RESULT_ACTION);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the EventBus registration from onCreate and the receiver registration from
        // initEvent.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    @Override
    public void loadMore() {
        if (lastestData.size() <= 0 && hotData.size() <= 0) {
            downRefreshDataNew();
        } else {
            loadMoreData();
        }
    }

    /**
     * The Handler is built during activity construction on the main thread, so handleMessage and
     * the network callbacks it starts run there. The spinner is hidden right away rather than when
     * the reply arrives.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            downRefreshDataNew();
            mSwipeLayout.setRefreshing(false);

        }
    };

    @Override
    public void onRefresh() {
        // The worker thread only waits one second and then posts an empty message. The refresh
        // itself is started from the main-thread handler.
        new Thread() {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 in the main list is the header, so position 3 maps to lastestData index 2.
        // Positions past the end of the latest list are ignored.
        if (parent.getId() == R.id.message_list1) {
            // position 0 is the header view
            if (position > 0 && position <= lastestData.size()) {
                int i = position - 1;
                Intent intent = new Intent(getApplicationContext(), TopicPasterInfoActivity.class);
                intent.putExtra("curTopicPaster", lastestData.get(i));
                intent.putExtra("position", i);
                startActivityForResult(intent, TopicPasterInfoActivity.TOPIC_RESULT_ACTION);
            }
        } else {
            // The hot ListView has no header, so its position is used as the hotData index as it
            // is.
            Intent intent = new Intent(getApplicationContext(), TopicPasterInfoActivity.class);
            intent.putExtra("curTopicPaster", hotData.get(position));
            intent.putExtra("position", position);
            startActivityForResult(intent, TopicPasterInfoActivity.TOPIC_HOT_RESULT_ACTION);
        }
    }

    @Override
    public void onBackPressed() {
        // The caller's "position" extra (0 if absent) is returned with the current browse and item
        // counts as strings, so the caller can update that row.
        Intent data = new Intent();
        data.putExtra("position", getIntent().getIntExtra("position", 0));
        data.putExtra("browseNumber", browse_number.getText().toString());
        data.putExtra("pasterNumber", paster_number.getText().toString());
        setResult(RESULT_OK, data);
        finish();
        super.onBackPressed();
    }

}

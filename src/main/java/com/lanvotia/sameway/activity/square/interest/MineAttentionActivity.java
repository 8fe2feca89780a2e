/*
 * Shows the current user's followed interest topics in a list that loads ten at a time from the
 * server. loadData posts the user id and page size, and on a load-more it also sends the
 * createTime of the last row as a cursor. Each returned row becomes an InterestWords appended to
 * data, which the anonymous adapter draws directly. A row gets a red dot when its dynamicId is
 * larger than the last-read id saved in shared preferences for that topic name. An empty first
 * page shows the hot topics from the intent instead, and an AttentionEvent from EventBus removes
 * the matching topic and lowers the title count.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.NetErrorView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineAttentionActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener {
    private ArrayList<InterestWords> data = new ArrayList<>();
    private BaseAdapter adapter;
    private Context context;
    private LoadMoreListView listview;
    /**
     * Total shown in the title; set from each successful response and decremented locally when a
     * topic is removed by an event.
     */
    private int totleNum;
    /**
     * Stays null when the launching intent has no "hotData" extra.
     */
    private ArrayList<InterestWords> hotData;
    private LinearLayout hot_ll;
    private String userid;
    private TextView no_attention;
    private NetErrorView netError;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_attention);
        // initView must run before initData, because initData attaches the adapter and listeners
        // to listview, which initView looks up.
        initView();
        userid = UserConfig.getInstance().getUserId();
        // context must be set before loadData, since both the adapter's inflation and the response
        // callbacks use it.
        context = MineAttentionActivity.this;
        setTitleText("我的关注");

        initData();
        // A refresh load sends no createTime, so the server returns the first page.
        loadData(true);
        // Registered only after the list exists, so a delivered event can always reach adapter;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for each posted AttentionEvent; the break removes at
     * most the first topic whose extid matches, e.g. a count of 5 becomes 4 and the title reads
     * "我的关注(4)".
     */
    public void onEventMainThread(AttentionEvent event) {
        String id = event.getId();
        event.getState();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (id.equals(data.get(i).getExtid())) {
                    data.remove(i);
                    totleNum--;
                    setTitleText("我的关注(" + totleNum + ")");
                    break;
                }
            }
            // Runs even when no id matched; that only redraws the unchanged list.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registration so events stop reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        listview = (LoadMoreListView) findViewById(R.id.attention_list);
        hot_ll = (LinearLayout) findViewById(R.id.hot_ll);
        no_attention = (TextView) findViewById(R.id.no_attention);
        netError = (NetErrorView) findViewById(R.id.netError);
        netError.setReloadListener(new NetErrorView.ReloadListener() {
            @Override
            public void reLoad() {
                // Clearing first makes the reload fill the list from scratch instead of appending
                // a second copy of the rows.
                data.clear();
                loadData(true);
                listview.loadMoreStart();
            }
        });
    }

    private void initData() {
        Intent in = getIntent();
        if (in.hasExtra("hotData")) {
            hotData = (ArrayList<InterestWords>) in.getSerializableExtra("hotData");
        }

        // The adapter reads data directly, so every change to data must be followed by
        // notifyDataSetChanged or the list shows stale rows.
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Holder pattern: a recycled row keeps its child views in its tag, so findViewById
                // runs only when a row is first inflated.
                InterestHolder holder = null;
                if (convertView == null) {
                    holder = new InterestHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_attention, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.description = (TextView) convertView.findViewById(R.id.description);
                    holder.red_dot = (TextView) convertView.findViewById(R.id.red_dot);
                    holder.img = (ImageView) convertView.findViewById(R.id.img);
                    convertView.setTag(holder);
                }
                else {
                    holder = (InterestHolder) convertView.getTag();
                }
                InterestWords word = data.get(position);
                holder.name.setText(word.getName());
                holder.description.setText(word.getDescription());
                // Both branches set the image, because a recycled row would otherwise keep the
                // picture of the topic it showed before; a null or empty URL gets the default
                // drawable.
                if (!TextUtils.isEmpty(word.getImgUrl())) {
                    ImgLoader.displayCustom(holder.img, word.getImgUrl(),240);
                }
                else {
                    holder.img.setImageResource(R.drawable.topic_default_bg);
                }
                // Visibility is likewise set both ways so a recycled row does not inherit another
                // topic's red dot.
                if (word.isHasNew()) {
                    holder.red_dot.setVisibility(View.VISIBLE);
                }
                else {
                    holder.red_dot.setVisibility(View.GONE);
                }
                return convertView; }

            @Override
            public long getItemId(int position) {
                return position; }

            @Override
            public Object getItem(int position) {
                return data.get(position); }

            @Override
            public int getCount() {
                return data.size(); }
        };

        listview.setLoadMoreAdapter(adapter);
        listview.setLoadMoreListener(this);
        // Matches the "pageSize" of 10 that loadData sends.
        listview.setPageSize(10);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions past the end of data are ignored.
                if (position < data.size()) {
                    toInterest(data.get(position));
                    InterestWords word = data.get(position);
                    // Opening a topic with new content posts its extid as read, clears the flag
                    // and redraws, so the red dot goes away at once.
                    if (word.isHasNew()) {

                        EventBus.getDefault().post(new ReadStatusEvent(word.getExtid()));
                        word.setHasNew(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // a second tap on the title bar within a second scrolls back to the top
        titleBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    listview.smoothScrollToPosition(0);
                }
                // Updated on every tap, so taps at 0, 800 and 1600 ms scroll twice, while taps
                // 1200 ms apart never scroll.
                lastClickTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * isRefresh true asks for the first page; false with rows present asks for the page after the
     * last row, and false with an empty list also asks for the first page.
     */
    private void loadData(boolean isRefresh) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("pageSize", "10");
        if (!isRefresh && data.size() > 0) {
            params.addBodyParameter("createTime", data.get(data.size() - 1).getCreateTime());
        }
        String url = "http://api.service.example:5006/tutong/app/tags/mytagsList";
        http.send(
                HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBackChild() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                        String json = responseInfo.result;
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(json);
                            String resultCode = obj.optString("resultCode");
                            // Only resultCode "10000" is handled as success; any other code shows
                            // the server's message, and any parsing error is printed and leaves
                            // the list as it was.
                            if ("10000".equals(resultCode)) {
                                JSONObject sub = obj.getJSONObject("result");
                                // The total is read from the top-level object while the rows come
                                // from result.data.
                                totleNum = obj.optInt("totalNum");
                                setTitleText("我的关注(" + totleNum + ")");
                                JSONArray arr = sub.getJSONArray("data");
                                // Rows are appended, never replaced, so a refresh depends on data
                                // having been empty beforehand, as it is in onCreate and after the
                                // reload clears it.
                                if (arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject subobj = arr.getJSONObject(i);
                                        InterestWords word = new InterestWords();
                                        word.setExtid(subobj.optString("id"));
                                        word.setCreateTime(subobj.optString("createTime"));
                                        word.setName(subobj.optString("name"));
                                        word.setState(subobj.optInt("state"));
                                        word.setDescription(subobj.optString("description"));
                                        word.setImgUrl(subobj.optString("image"));
                                        // a newer dynamic than the last one read marks the topic as new
                                        String lastId = Utils.getInstance().getSharedPreferences(MD5Util.string2MD5(userid), word.getName(), "0", context);
                                        try {
                                            String maxId = subobj.optString("dynamicId");
                                            // Example: a dynamicId of "57" against a stored "42"
                                            // marks the topic new; with nothing stored the default
                                            // "0" marks any positive id new; a missing dynamicId
                                            // gives "", which fails to parse and is treated as not
                                            // new.
                                            if (Integer.parseInt(maxId) > Integer.parseInt(lastId)) {
                                                word.setHasNew(true);
                                            }
                                            else {
                                                word.setHasNew(false);
                                            }
                                        }
                                        catch (Exception e) {
                                            word.setHasNew(false);
                                        }
                                        data.add(word);
                                    }
                                }
                                else {
                                    // An empty page after earlier pages adds nothing; only an
                                    // empty first page switches to the hot-topic display and ends
                                    // further loading.
                                    if(data.size() == 0) {
                                        no_attention.setVisibility(View.VISIBLE);
                                        hot_ll.setVisibility(View.VISIBLE);
                                        data.addAll(hotData);
                                        listview.loadMoreEnd();
                                    }
                                }
                                // Passes the number of rows in this page, e.g. 0 for an empty
                                // page.
                                listview.loadMoreState(arr.length());
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                Utils.getInstance().showTextToast(obj.optString("resutlMsg"), context);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast(R.string.error_network, context);
                        listview.loadMoreFail();
                        // The full-screen error view appears only when nothing is loaded, so a
                        // failed load-more keeps the existing rows visible.
                        if (data.size() <= 0) {
                            netError.setVisibility(View.VISIBLE);
                            netError.loadFail();
                        }
                    }
                }
        );
    }

    @Override
    public void loadMore() {
        loadData(false);
    }

    private void toInterest(InterestWords word) {
        Intent intent = new Intent(this, InterestMainActivity.class);
        intent.putExtra("title", word.getName());
        // The concatenation turns extid into a String, so a null extid is passed as "null"; state
        // is always sent as 1, not the topic's parsed state.
        intent.putExtra("extid", word.getExtid() + "");
        intent.putExtra("state", 1);
        startActivity(intent);
    }

}

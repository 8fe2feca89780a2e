/*
 * Builds the interest home screen: a paged list whose header holds a search entry, a grid of up to
 * six followed tags and a looping carousel of recommended tags. onCreate wires the views, then
 * fires three separate signed POST requests (followed tags, hot tags, recommended tags). Their
 * callbacks fill recommendData, allData and attData and refresh the matching adapter. EventBus
 * events keep the followed grid in step: unfollowing removes a tag locally, following reloads the
 * grid, and a read event clears a tag's red dot. A tap on any tag opens the same detail screen
 * through toInterest, and the error view's reload repeats all three requests.
 */
package com.lanvotia.sameway.activity.square.interest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.NetErrorView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.widget.recycleview.CircleRecyclerView;
import com.lanvotia.sameway.view.widget.recycleview.ScaleXViewMode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.phillipcalvin.iconbutton.IconButton;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestHomePageActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener, NetErrorView.ReloadListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate to the activity being created, so other code can reach the current instance
     * through this static field.
     */
    public static InterestHomePageActivity instance = null;// 当前Activity实例

    private TextView interest_all;

    private LoadMoreListView all_listview;
    private FrameLayout search;
    private FrameLayout attention_fl;


    private View head;

    private View base_layout;

    private TextView att_table;
    private TextView att_more;//查看更多已关注

    private TextView hot_interest_table;

    private CircleRecyclerView hot_recycleview;

    private BaseAdapter allAdapter;

    private GridForScrollView attention_grid;

    private Context context;

    /**
     * Carousel data, replaced wholesale by each non-empty getRecommentWord response and indexed by
     * CommendInterestAdapter.
     */
    private ArrayList<InterestWords> recommendData = new ArrayList<InterestWords>();
    /**
     * Hot tag rows behind allAdapter; pressJson appends to it and loadData clears it first when
     * refreshing.
     */
    private ArrayList<InterestWords> allData = new ArrayList<InterestWords>();
    /**
     * Followed tags behind the grid; loadAtt refills it with at most six entries, and
     * changeAttState or the read event edit it in place before notifying attAdapter.
     */
    private ArrayList<InterestWords> attData = new ArrayList<InterestWords>();

    private AttAdapter attAdapter;
    /**
     * Mirrors the server's "expand" flag in pressJson: 0 keeps the list in load-more mode, 1 adds
     * the see-more footer. Any other value does neither.
     */
    private int expand = 1;

    private String userid;
    private NetErrorView netError;

    private CommendInterestAdapter hotInterestAdapter;
    /**
     * Time of the previous title bar tap, used to detect a double tap.
     */
    private long lastClickTime = 0;

    List<View> fragmentList = new ArrayList<View>();

    /**
     * Guards addAllFooter so the footer is added to the list only once, however many responses
     * report expand 1.
     */
    boolean isAddFooter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_home);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        context = this;
        instance = this;// 当前Activity实例
        userid = UserConfig.getInstance().getUserId();
        // Order matters here: initView must find the views before initData attaches listeners and
        // adapters to them. attAdapter and allAdapter must exist before the load calls below,
        // whose callbacks call notifyDataSetChanged on them.
        initView();
        initData();
        loadAtt();
        loadData(true);
        getRecommentWord();
        // Registration pairs with the unregister in onDestroy. The onEventMainThread handlers
        // below receive events on the UI thread, so they may touch adapters directly.
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(context, "square_hot_word");
    }

    //关注状态更新
    public void onEventMainThread(AttentionEvent event) {
        // State 0 removes the tag from the grid locally; any other state triggers a full reload of
        // the followed list through changeAttState.
        String id = event.getId();
        int state = event.getState();
        changeAttState(id, state);
    }

    //去掉关注标签的小红点
    public void onEventMainThread(ReadStatusEvent event) {
        // Only the first tag whose extid matches has its dot cleared. The grid is redrawn even
        // when the id is empty or not found, which just redraws the same data.
        String id = event.getId();
        if (!TextUtils.isEmpty(id)) {
            for (InterestWords word : attData) {
                if (id.equals(word.getExtid())) {
                    word.setHasNew(false);
                    break;
                }
            }
        }
        attAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to, or
        // keeping, this finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        all_listview = (LoadMoreListView) findViewById(R.id.all_listview);
        // The header is inflated without a parent and added to the list at the end of this method.
        // It therefore takes list position 0, which is why onItemClick shifts indexes by one.
        head = View.inflate(context, R.layout.head_interest_home, null);
        search = (FrameLayout) head.findViewById(R.id.interest_home_search);

        attention_fl = (FrameLayout) head.findViewById(R.id.attention_fl);

        interest_all = (TextView) head.findViewById(R.id.interest_all);

        hot_interest_table = (TextView) head.findViewById(R.id.hot_interest_table);

        att_table = (TextView) head.findViewById(R.id.att_table);
        att_more = (TextView) head.findViewById(R.id.att_more);
        hot_recycleview = (CircleRecyclerView) head.findViewById(R.id.hot_recycleview);
        base_layout = findViewById(R.id.base_title_bar);
        netError = (NetErrorView) findViewById(R.id.netError);
        attention_grid = (GridForScrollView) head.findViewById(R.id.attention_grid);
        // The header is attached here, before initData gives the list its adapter.
        all_listview.addHeaderView(head);
        // The carousel height is fixed at 200dp, converted to pixels for the current screen
        // density.
        ViewGroup.LayoutParams mParams = hot_recycleview.getLayoutParams();
        mParams.height = Utils.dip2px(context, 200);
        hot_recycleview.setLayoutParams(mParams);
    }

    /**
     * 获取推荐的兴趣词
     */
    private void getRecommentWord() {
        // Parses each entry into an InterestWords from extId, title, state and backGroundImg.
        // onFailure does nothing, so the carousel keeps whatever it showed before.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        String url = "http://api.service.example:5006/tutong/app/adDynamic/querySquareAdDynamic";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> resp) {
                try {
                    JSONObject object = new JSONObject(resp.result);
                    int code = object.optInt("resultCode");
                    // 10000 is the success code shared by every request in this screen; any other
                    // code shows the server's resultMsg as a toast.
                    if (code == 10000) {// 成功
                        JSONArray data = object.getJSONArray("result");
                        if (data != null && data.length() > 0) {

                            recommendData.clear();
                            fragmentList.clear();

                            for (int i = 0; i < data.length(); i++) {

                                JSONObject hot = data.getJSONObject(i);
                                InterestWords words = new InterestWords();

                                words.setExtid(hot.optString("extId"));
                                words.setName(hot.optString("title"));
                                words.setState(hot.optInt("state"));
                                words.setImgUrl(hot.optString("backGroundImg"));

                                recommendData.add(words);
                            }

                            // Horizontal layout with vertical scrolling switched off, so vertical
                            // drags pass to the surrounding list.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            hot_recycleview.setLayoutManager(linearLayoutManager);
                            hot_recycleview.setViewMode(new ScaleXViewMode());
                            hot_recycleview.setNeedCenterForce(true);
                            // With looping on, CommendInterestAdapter reports Integer.MAX_VALUE
                            // items and maps each position back into recommendData by modulo.
                            hot_recycleview.setNeedLoop(true);

                            // Each successful non-empty response installs a fresh adapter, so the
                            // carousel rebinds from the new recommendData.
                            hot_recycleview.setAdapter(hotInterestAdapter = new CommendInterestAdapter());
                        } else {
                            // An empty result hides the carousel and its title only if nothing was
                            // loaded earlier, so a previously shown set stays on screen.
                            if (recommendData.size() == 0) {
                                hot_recycleview.setVisibility(View.GONE);
                                hot_interest_table.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Utils.getInstance().showTextToast(object.optString("resultMsg"), context);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header, so list position i maps to allData index i - 1; for example, a
        // tap on position 3 opens allData.get(2).
        if (i != 0) {
            toInterest((InterestWords) allAdapter.getItem(i - 1));
        }
    }

    private int screenWidth = 0;

    private void initData() {
        setTitleText("感冒公社");
        netError.setReloadListener(this);
        base_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two taps on the title bar within 1000 ms scroll the list back to the top. The
                // time is recorded on every tap, so a third quick tap scrolls again.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    all_listview.smoothScrollToPosition(0);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        att_more.setOnClickListener(new View.OnClickListener() {// 查看我的关注
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(InterestHomePageActivity.this, MineAttentionActivity.class);
                startActivity(intent);
            }
        });
        interest_all.setOnClickListener(new View.OnClickListener() {// 查看全部

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterestHomePageActivity.this, InterestAllActivity.class);
                startActivity(intent);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入搜索
                Bitmap bitmap = ImageUtil.getCurActBitmap(InterestHomePageActivity.this);
                // The current screen is captured as a bitmap and handed to the application object
                // before the search screen is started.
                SameWayApplication.setInterestSearchBg(bitmap);
                Intent intent = new Intent(InterestHomePageActivity.this, InterestSearchActivity.class);
                startActivity(intent);
            }
        });
        // Row adapter for the hot tag list. It reuses recycled rows through InterestHolder and
        // shows each tag's name, description, heat count and up to three images.
        allAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                InterestHolder holder;
                if (convertView == null) {
                    holder = new InterestHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_home_all, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.description = (TextView) convertView.findViewById(R.id.description);
                    holder.hot_num = (TextView) convertView.findViewById(R.id.hot_num);
                    holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
                    holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
                    holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
                    holder.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(holder);
                } else {
                    holder = (InterestHolder) convertView.getTag();
                }
                // The divider is hidden only on the first row, so no line appears directly under
                // the header.
                holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                // Binding is skipped when the position lies beyond allData.
                if (allData.size() > position) {
                    InterestWords words = allData.get(position);
                    holder.name.setText(words.getName());
                    // Descriptions longer than 18 characters are cut to their first 18 followed by
                    // "..."; a 25-character description shows characters 0 to 17 plus the
                    // ellipsis.
                    holder.description.setText(words.getDescription().length() > 18 ? (words.getDescription().substring(0,
                            18) + "...") : words.getDescription());
                    holder.hot_num.setText(words.getHotNum() + "热度");
                    // The images field is a comma-separated list of image ids. Each of the first
                    // three becomes a resource URL with a 435x0 size suffix.
                    String[] images = words.getImgUrl().split(",");
                    if (images != null && images.length > 0) {
                        ImgLoader.display(holder.img1, "http://res.service.example:5007/tt/img/middle_" + images[0] + "_"
                                + 435 + "x" + 0);
                        if (images.length > 1) {
                            ImgLoader.display(holder.img2, "http://res.service.example:5007/tt/img/middle_"
                                    + images[1] + "_" + 435 + "x" + 0);
                            if (images.length > 2) {
                                ImgLoader.display(holder.img3, "http://res.service.example:5007/tt/img/middle_"
                                        + images[2] + "_" + 435 + "x" + 0);
                            } else {
                                // Slots with no matching id are cleared, so a recycled row does
                                // not keep images from the tag it showed before.
                                holder.img3.setImageDrawable(null);
                            }
                        } else {
                            holder.img2.setImageDrawable(null);
                            holder.img3.setImageDrawable(null);
                        }
                    }
                }
                return convertView;

            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return allData.get(position);
            }

            @Override
            public int getCount() {
                return allData.size();
            }
        };
        all_listview.setLoadMoreAdapter(allAdapter);
        all_listview.setLoadMoreListener(this);
        // A page size of 10 matches the pageSize sent by loadData.
        all_listview.setPageSize(10);
        all_listview.setOnItemClickListener(this);
        // The grid adapter is built over attData, which the loaders change in place and follow
        // with notifyDataSetChanged.
        attention_grid.setAdapter(attAdapter = new AttAdapter(this, attData, R.layout.item_interest_home_att));
        attention_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks beyond the data are ignored, for positions the grid may show without a
                // backing tag.
                if (position < attData.size()) {
                    toInterest(attData.get(position));
                }
            }
        });
    }

    /**
     * 加载关注词
     */
    private void loadAtt() {
        // Asks for up to 10 followed tags but keeps at most six; for example, 9 returned tags give
        // 6 grid cells and 3 give 3. attData is cleared first, so each call replaces the grid.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.service.example:5006/tutong/app/tags/mytags";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                String json = responseInfo.result;
                // Dismisses the loading HUD that reLoad may have shown. The error view is marked
                // successful as soon as any response arrives.
                SimpleHUD.dismiss();
                netError.loadSuccess();
                try {
                    LogUtil.e("拿到的====" + json);
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONObject subobj = obj.getJSONObject("result");
                        JSONArray arr = subobj.getJSONArray("data");
                        attData.clear();
                        if (arr.length() > 0) {
                            att_table.setVisibility(View.VISIBLE);
                            attention_fl.setVisibility(View.VISIBLE);
                            int len = arr.length();
                            for (int i = 0; i < (len > 6 ? 6 : len); i++) {
                                JSONObject subobj2 = arr.getJSONObject(i);
                                InterestWords word = new InterestWords();
                                word.setExtid(subobj2.optString("id"));
                                word.setCreateTime(subobj2.optString("createTime"));
                                word.setName(subobj2.optString("name"));
                                word.setState(subobj2.optInt("state"));
                                word.setDescription(subobj2.optString("description"));
                                word.setImgUrl(subobj2.optString("image"));
                                // Reads the last seen dynamic id for this tag name, defaulting to
                                // "0", from preferences scoped by an MD5 of the user id.
                                String lastId = Utils.getInstance().getSharedPreferences(
                                        MD5Util.string2MD5(userid), word.getName(), "0", context);
                                try {
                                    String maxId = subobj2.has("dynamicId") ? subobj2.optString("dynamicId")
                                            : "0";//0表示没有小红点

                                    // A red dot shows when the server's newest dynamicId is
                                    // greater than the stored one; for example, 120 against a
                                    // stored 95 shows the dot. A missing dynamicId counts as "0",
                                    // so no dot appears.
                                    if (Integer.parseInt(maxId) > Integer.parseInt(lastId)) {
                                        word.setHasNew(true);
                                    } else {
                                        word.setHasNew(false);
                                    }
                                } catch (Exception e) {
                                    // If either id is not a valid int (non-numeric, or too large
                                    // for an int), parseInt throws and the dot is shown anyway.
                                    word.setHasNew(true);
                                }
                                attData.add(word);
                            }
                        } else {
                            // With no followed tags, both the grid and its section title are
                            // hidden.
                            att_table.setVisibility(View.GONE);
                            attention_fl.setVisibility(View.GONE);
                        }
                        attAdapter.notifyDataSetChanged();
                    } else {
                        Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }
        });
    }


    /**
     * 加载热门兴趣词
     *
     * @param isRefresh 是否刷新
     */
    private void loadData(final boolean isRefresh) {
        // Always requests the first page of 10 hot tags. With isRefresh true, allData is cleared
        // inside the success callback, just before parsing, so the old rows stay visible until new
        // data arrives.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.service.example:5006/tutong/app/tags/queryHotTagsTop";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                SimpleHUD.dismiss();
                netError.loadSuccess();
                String json = responseInfo.result;
                LogUtil.i("LY", "感冒公社首页" + json);
                if (isRefresh) {
                    allData.clear();
                }
                pressJson(json);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The full-screen error view appears only when nothing has been loaded yet;
                // otherwise the list keeps its rows and only the load-more footer reports failure.
                if (allData.size() <= 0) {
                    netError.loadFail();
                }
                SimpleHUD.dismiss();
                all_listview.loadMoreFail();
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }
        });
    }

    /**
     * 取消关注
     *
     * @param id 标签id
     */
    private void cancelAtt(final String id) {
        // Sends the tag id and user id. On success the tag is dropped from the grid through
        // changeAttState with state 0, the same path as the unfollow event.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tagId", id);
        params.addBodyParameter("userId", userid);
        String url = "http://api.service.example:5006/tutong/app/tags/deleteUserTags";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String httpResult) {
                String json = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(json);
                    String resultCode = obj.optString("resultCode");
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("取消成功", context);
                        changeAttState(id, 0);
                    } else {
                        Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(R.string.error_network, context);
            }
        });
    }


    /**
     * Caches a row's child views in its tag so allAdapter can skip the lookups when a row is
     * recycled.
     */
    static class InterestHolder {
        TextView name;
        TextView description;
        TextView hot_num;

        ImageView img1;
        ImageView img2;
        ImageView img3;

        View divider;

        LinearLayout item;

        TextView red_dot;
        ImageView img;
    }

    /**
     * 关注后或者取消后状态更新 state 0：取消
     */
    private void changeAttState(String id, int state) {
        // An empty id is ignored. State 0 removes the first matching tag locally; any other state
        // reloads the whole followed list from the server.
        if (!TextUtils.isEmpty(id)) {
            if (state == 0) {
                Iterator<InterestWords> i = attData.iterator();
                while (i.hasNext()) {
                    if (id.equals(i.next().getExtid())) {
                        i.remove();
                        break;
                    }
                }
                attAdapter.notifyDataSetChanged();
            } else {
                loadAtt();
            }
        }
    }

    /**
     * Parses a hot tag page into allData by appending, so clearing for a refresh is left to the
     * caller. A JSON error is only printed, leaving allData as parsed so far.
     */
    private void pressJson(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                String resultCode = obj.optString("resultCode");
                // expand is read before the result code is checked, so even a failed response
                // updates it.
                expand = obj.optInt("expand");
                if ("10000".equals(resultCode)) {
                    JSONObject subobj = obj.getJSONObject("result");
                    // A missing "data" array is treated like an empty one, which ends the list's
                    // load-more state through loadMoreFail.
                    JSONArray data = subobj.has("data") ? subobj.getJSONArray("data") : null;
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject hot = data.getJSONObject(i);
                            InterestWords words = new InterestWords();

                            words.setExtid(hot.optString("tagId"));
                            words.setName(hot.optString("name"));
                            words.setState(hot.optInt("state"));
                            words.setCreateTime(hot.optString("createTime"));
                            words.setImgUrl(hot.optString("images"));
                            words.setDescription(hot.optString("description"));
                            words.setHotNum(hot.optString("hotNum"));

                            allData.add(words);
                        }
                        // expand 0 lets the list keep offering more pages; expand 1 replaces
                        // load-more with the see-more footer instead.
                        if (expand == 0) {
                            all_listview.loadMoreStart();
                        } else if (expand == 1) {
                            addAllFooter();
                        }
                        allAdapter.notifyDataSetChanged();
                    } else {
                        all_listview.loadMoreFail();
                    }
                } else {
                    Utils.getInstance().showTextToast(obj.optString("resultMsg"), context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加查看全部
     */
    private void addAllFooter() {
        if (!isAddFooter) {
            isAddFooter = true;
            // The list's own load-more footer is hidden first, then a transparent button is added:
            // blue 15sp text, a right arrow icon with 5dp padding and 10dp bottom padding. It
            // opens the same all-tags screen as the header link.
            all_listview.HintAll();
            IconButton loadAll = new IconButton(context);
            loadAll.setText("查看更多");
            loadAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_icon_arrow_checkmore2, 0);
            loadAll.setIconPadding(Utils.dip2px(context, 5));
            loadAll.setTextColor(Color.parseColor("#308dff"));
            loadAll.setPadding(0, 0, 0, Utils.dip2px(context, 10));
            loadAll.setGravity(Gravity.CENTER);
            loadAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            loadAll.setBackgroundColor(Color.TRANSPARENT);
            all_listview.addFooterView(loadAll);
            loadAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InterestHomePageActivity.this, InterestAllActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void reLoad() {
        // Repeats all three requests and shows a loading HUD, which the success callbacks of
        // loadAtt and loadData dismiss.
        loadAtt();
        loadData(true);
        getRecommentWord();
        SimpleHUD.showLoadingMessage(context, "加载中", true);
    }

    /**
     * Adapter for the recommended tag carousel. Each item shows a rounded background image with
     * the tag name and opens that tag when tapped.
     */
    class CommendInterestAdapter extends RecyclerView.Adapter<CommendInterestAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.item_interest_home_hot, null);
            ImageHolder holder = new ImageHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ImageHolder holder, int positions) {

            // Wraps the adapter position into recommendData; with 5 tags, position 12 binds index
            // 12 % 5 = 2, which is what lets the carousel loop.
            int position = positions % recommendData.size();
            if (position < recommendData.size()) {
                final InterestWords word = recommendData.get(position);
                holder.name.setText(word.getName());

                if (!TextUtils.isEmpty(word.getImgUrl())) {
                    // The image id is expanded to a 450x480 resource URL and drawn with corner
                    // radius 8.
                    ImgLoader.displayRoundImg(holder.img, "http://res.service.example:5007/tt/img/middle_"
                                    + word.getImgUrl() + "_450x480",
                            8);
                }
                // The listener captures the bound word, so a recycled holder always opens the tag
                // it currently shows.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toInterest(word);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // When looping, the count is Integer.MAX_VALUE so the carousel can scroll almost
            // endlessly; otherwise it is the real number of tags.
            return hot_recycleview.getNeedLoop() ? Integer.MAX_VALUE : recommendData.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {

            ImageView img;
            TextView name;

            public ImageHolder(View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.img);
                name = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * Binds one followed tag cell: name, description, image or a default background when the image
     * URL is empty, and the red dot from the tag's hasNew flag.
     */
    class AttAdapter extends CommonAdapter<InterestWords> {
        public AttAdapter(Context context, List<InterestWords> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, InterestWords item, int position) {
            ImageView img = helper.getView(R.id.img);

            TextView name = helper.getView(R.id.name);


            TextView description = helper.getView(R.id.description);
            View redDot = helper.getView(R.id.red_dot);
            name.setText(item.getName());
            description.setText(item.getDescription());

            if (!TextUtils.isEmpty(item.getImgUrl())) {
                ImgLoader.display(img, item.getImgUrl());
            } else if (TextUtils.isEmpty(item.getImgUrl())) {
                img.setImageResource(R.drawable.topic_default_bg);
            }
            redDot.setVisibility(item.isHasNew() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every tag tap leads here. The tag name goes as "title", the extid as a string (a null
     * becomes "null" through concatenation) and the follow state as an int.
     */
    private void toInterest(InterestWords word) {
        Intent intent = new Intent(InterestHomePageActivity.this, InterestMainActivity.class);
        intent.putExtra("title", word.getName());
        intent.putExtra("extid", "" + word.getExtid());
        intent.putExtra("state", word.getState());
        startActivity(intent);
    }
}

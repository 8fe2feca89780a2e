/*
 * Shows a paged list of parties for one city, taken from the "cityname" extra, and lets the user
 * open a party or start publishing one. onCreate builds the views, wires the listeners, loads page
 * 1 and registers a receiver for party deletions. loadData posts the city and page to the search
 * service, getArrayData turns the rows into PartGo objects in mData, and PartyAdapter draws mData.
 * Pull-to-refresh restarts at page 1, and reaching the end of the list asks for curPageNum;
 * loadSeq lets only the newest request change the list. The publish button first fetches the
 * user's profile and opens publishing only for users at credit level 3 or more whose identity
 * status allows it.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityUploadActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.PartGo;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartySearchByCityActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private LoadMoreListView listview;
    private SwipeRefreshLayout partygo_refresh;
    /**
     * Rows shown by PartyAdapter, in server order: appended page by page, cleared only when a
     * non-empty page 1 arrives, and pruned by the deletion receiver.
     */
    private ArrayList<PartGo> mData = new ArrayList<>();
    private BaseAdapter adapter;
    private ImageView partygo_scroll_top;
    private Intent intent;
    /**
     * Sent as targetArea in every search and passed on to the publish screen.
     */
    private String cityName;
    /**
     * Next page to request, 1-based; reset to 1 by onRefresh and set by each response whose result
     * code is 10000.
     */
    private int curPageNum = 1;
    private LinearLayout ll_empty;
    private Button send;
    private ProgressDialog ProDialog;
    private CustomDialog.Builder builder;
    private String bandIdentity = "";
    /**
     * Registered in onCreate and unregistered in onDestroy, so deletions broadcast while this
     * screen exists update mData.
     */
    private PartyRemoveBroadCastReceiver receiver;
    /** Incremented for each page load, so only the latest load's response is used. */
    private int loadSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partygo_searchbycity);
        context = this;
        ProDialog = new ProgressDialog(this);
        ProDialog.setMessage("正在获取数据，请稍候...");
        // Not cancelable, so the user waits for the profile request; both callbacks in getUserInfo
        // cancel it.
        ProDialog.setCancelable(false);
        intent = getIntent();
        if(null != intent){
            // A missing extra leaves cityName empty, and that empty value is still sent as
            // targetArea and handed to the publish screen.
            cityName = intent.hasExtra("cityname")? intent.getStringExtra("cityname"):"";
            setTitleText(cityName);
        }
        // initView must run before initEvent and initData, because both use listview,
        // partygo_refresh and adapter, which it assigns.
        initView();
        initEvent();
        initData();
        receiver = new PartyRemoveBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEL_PARTY_GO");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * The callback works with page and sets curPageNum to the page after it. Responses of a load
     * that was superseded by a later one are ignored.
     */
    private void loadData(final int page) {
        // Capture this load's number; any earlier load still in flight now fails the seq check.
        // Example: a refresh takes seq 3, then a load-more takes seq 4; when seq 3's response
        // arrives, 3 != 4 and it is dropped.
        final int seq = ++loadSeq;
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("targetArea", cityName);
        params.addBodyParameter("currentPageNum", page + "");
        // Ten rows per page, matching setPageSize(10) in initView.
        params.addBodyParameter("pageSize", "10");
        String url = "http://api.partyapp.example:5006/partyapp/app/partygo/searchPartyGo";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure curPageNum is unchanged, so the next loadMore asks for the same page
                // again.
                if (seq != loadSeq) return;
                listview.loadMoreFail();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo, String s) {
                if (seq != loadSeq) return;
                LogUtil.i("LY-Partygo","城市" + cityName + "  page=" + page);
                try {
                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    String resultCode = json.getString("resultCode");
                    // Only 10000 is treated as success; other codes leave the list and curPageNum
                    // alone, and codes other than 9999 and 9998 show nothing.
                    if ("10000".equals(resultCode)) {
                        ArrayList<PartGo> list = getArrayData(json.getJSONArray("result"));
                        if (list != null) {
                            if (list.size() > 0) {
                                // Clearing waits until page 1 has rows, so the old rows stay on
                                // screen until fresh data replaces them.
                                if (page == 1)
                                    mData.clear();
                                mData.addAll(list);
                                adapter.notifyDataSetChanged();
                                ll_empty.setVisibility(View.GONE);
                                partygo_refresh.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.VISIBLE);
                            } else if (page == 1) {
                                ll_empty.setVisibility(View.VISIBLE);
                                partygo_refresh.setVisibility(View.GONE);
                                listview.setVisibility(View.GONE);
                            }
                            // Called for every successful page, empty or not, with the number of
                            // rows received.
                            listview.loadMoreState(list.size());
                        }
                        // Example: a response for page 2 sets curPageNum to 3, even when page 2
                        // came back empty.
                        curPageNum = page + 1;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("服务器异常",context);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误",context);
                    }
                } catch (JSONException e1) {
                    // Malformed JSON or a missing resultCode or result key lands here and is only
                    // printed; the list and curPageNum stay unchanged.
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps each object in the result array to a PartGo, moving server keys onto model fields.
     * Missing keys become empty strings, except celebrityMedal, which defaults to "0" so getView
     * hides the medal. A null or empty array gives an empty list, never null, and a non-object
     * element throws JSONException to the catch in loadData.
     */
    private ArrayList<PartGo> getArrayData(JSONArray result) throws JSONException {
        ArrayList<PartGo> list = new ArrayList<>();
        if (result != null && result.length() > 0) {
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                PartGo partGo = new PartGo();
                partGo.setCreateUserId(obj.has("createUserId") ? obj.getString("createUserId") : "");
                partGo.setCreateTime(obj.has("createTime") ? obj.getString("createTime") : "");
                partGo.setPartGoPosition(obj.has("targetArea") ? obj.getString("targetArea") : "");
                partGo.setPartGoTheme(obj.has("partyName") ? obj.getString("partyName") : "");
                partGo.setUserPhoto(obj.has("headIcon") ? obj.getString("headIcon") : "");
                partGo.setPartGoTime(obj.has("partyTime") ? obj.getString("partyTime") : "");
                partGo.setPartGoId(obj.has("id") ? obj.getString("id") : "");
                partGo.setImgTheme(obj.has("imageCollection") ? obj.getString("imageCollection") : "");
                partGo.setUserMedal(obj.has("celebrityMedal")? obj.getString("celebrityMedal") : "0");
                list.add(partGo);
            }
        }
        return list;
    }

    private void initView() {
        listview = (LoadMoreListView) findViewById(R.id.partygo_search_list);
        ll_empty = (LinearLayout) findViewById(R.id.partygo_ll_noparty);
        send = (Button) findViewById(R.id.partygo_bt_send);
        partygo_refresh = (SwipeRefreshLayout) findViewById(R.id.partygo_refresh);
        partygo_refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        partygo_scroll_top = (ImageView) findViewById(R.id.partygo_scroll_top);
        // The adapter goes in through setLoadMoreAdapter and the page size is set to 10, the same
        // pageSize that loadData sends.
        listview.setLoadMoreListener(this);
        adapter = new PartyAdapter();
        listview.setLoadMoreAdapter(adapter);
        listview.setPageSize(10);
    }

    private void initEvent() {

        partygo_refresh.setOnRefreshListener(this);
        listview.setRefreshLayout(partygo_refresh);
        // 获取当前listview滑动后第一个item的索引
        listview.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {

            @Override
            public void handleScrollTop(int index) {
                // index is the first visible item. Example: index 4 shows the back-to-top button,
                // while index 3 or less hides it; visibility is only set when it changes.
                if (index > 3) {
                    if (partygo_scroll_top.getVisibility() == View.GONE) {
                        partygo_scroll_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (partygo_scroll_top.getVisibility() != View.GONE) {
                        partygo_scroll_top.setVisibility(View.GONE);
                    }
                }
            }
        });

        /**
         * 回到顶端
         */
        partygo_scroll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollTop();
                // Hidden right away rather than on the next scroll callback.
                partygo_scroll_top.setVisibility(View.GONE);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past mData.size() do nothing, so only data rows open
                // PartyInfoActivity with the party id and the creator id.
                if (position < mData.size()) {
                    Intent intent = new Intent(context, PartyInfoActivity.class);
                    intent.putExtra("partGoId", mData.get(position).getPartGoId());
                    intent.putExtra("partGoCreateId", mData.get(position).getCreateUserId());
                    startActivity(intent);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing is not opened here; getUserInfo decides from a fresh copy of the
                // profile.
                getUserInfo();
            }
        });
    }

    private void initData() {
        // Loads page 1, since curPageNum starts at 1.
        loadData(curPageNum);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Paging restarts at page 1; the spinner is stopped at once instead of after the response.
        curPageNum = 1;
        loadData(curPageNum);
        partygo_refresh.setRefreshing(false);
    }

    public void scrollTop() {
        listview.setSelection(0);
    }

    @Override
    public void loadMore() {
        // Requests curPageNum, the page after the last one answered with code 10000.
        loadData(curPageNum);
    }


    /**
     * Fetches the current user's profile, stores level and identity status in UserConfig, then
     * chooses: a level below 3 shows a notice, identity status "0" or "3" offers binding, "2"
     * shows an in-review toast, and any other status opens PartGoPublishActivity with the city.
     */
    private void getUserInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
        ProDialog.show();
        String url = "http://api.partyapp.example:5006/partyapp/app/userInfo/queryIndividual";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String error) {
                ProDialog.cancel();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo,String arg1) {
                ProDialog.cancel();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "HomePageFragment 我的" + json.toString());
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 10000) {
                        JSONObject resultJson = json.getJSONObject("result");
                        String systemAccount = resultJson.has("systemAccount")?resultJson.getString("systemAccount"):"";
                        String id = resultJson.has("id")?resultJson.getString("id"):"";
                        String nickName = resultJson.has("nickName")?resultJson.getString("nickName"):"";
                        String sex = resultJson.has("sex")?resultJson.getString("sex"):"";
                        String age = resultJson.has("age")?resultJson.getString("age"):"";
                        String integrity = resultJson.has("integrity")?resultJson.getString("integrity"):"";
                        String ifBoundIdentityCar = resultJson.has("ifBoundIdentityCar")?resultJson.getString("ifBoundIdentityCar"):"0";
                        String certificationInfo = resultJson.has("certificationInfo")?resultJson.getString("certificationInfo"):"";
                        // A missing lev counts as 1, which is below 3, so such a user sees the
                        // level notice.
                        int lev = resultJson.has("lev")? resultJson.getInt("lev"):1;
                        // Level and identity status are saved before the checks, so they are
                        // stored whatever branch follows.
                        UserConfig.getInstance(context).setLev(lev + "");
                        UserConfig.getInstance(context).setBandIdentityStatus(ifBoundIdentityCar);
                        UserConfig.getInstance(context).save(context);
                        //如果信用等级小于Lv.3 不能发布Party
                        if (lev < 3) {
                            // The level check comes first: a user at level 2 sees only this
                            // notice, whatever the identity status is.
                            builder = new CustomDialog.Builder(PartySearchByCityActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("创建Party需要信用等级达到Lv.3，请核实");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setEditTextVisible(false);
                            builder.create().show();
                        } else if (ifBoundIdentityCar.equals("0") || ifBoundIdentityCar.equals("3")) {
                            //未绑定
                            builder = new CustomDialog.Builder(PartySearchByCityActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("为了保证party的真实性和安全性，需要绑定身份证才能发布party呢~");
                            // Both buttons share dialogButtonClickListener, which tells them apart
                            // by its which argument.
                            builder.setPositiveButton("绑定身份证", dialogButtonClickListener);
                            builder.setNegativeButton("取消", dialogButtonClickListener);
                            builder.setEditTextVisible(false);
                            builder.create().show();
                        } else if (ifBoundIdentityCar.equals("2")) {
                            //审核中
                            Toast.makeText(context, "身份证正在审核中！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached only at level 3 or more with an identity status other than
                            // "0", "2" or "3".
                            Intent i = new Intent(PartySearchByCityActivity.this, PartGoPublishActivity.class);
                            i.putExtra("cityname", cityName);
                            startActivity(i);
                        }
                    } else if (resultCode == 9999) {
                        ProDialog.cancel();
                        Toast.makeText(context, R.string.regist_error1, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Serves both buttons of the identity dialog: positive opens IdentityUploadActivity and closes
     * the dialog, negative only closes it, and any other button value is ignored.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(context, IdentityUploadActivity.class);
                    PartySearchByCityActivity.this.startActivity(intent);
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Item ids are list positions, so they change when rows are removed or a page 1 reload
     * replaces them.
     */
    class PartyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // A new row view is inflated only when no view is recycled; its Holder keeps the
                // child views in the view tag for reuse.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_partgo_main_, null);
                holder = new Holder();
                holder.item_partgo_main_img = (ImageView) convertView.findViewById(R.id.item_partgo_main_img);
                holder.item_partgo_main_userphoto = (RoundImageView) convertView.findViewById(R.id.item_partgo_main_userphoto);
                holder.item_partgo_main_theme = (TextView) convertView.findViewById(R.id.item_partgo_main_theme);
                holder.item_partgo_main_time = (TextView) convertView.findViewById(R.id.item_partgo_main_time);
                holder.item_partgo_main_location = (TextView) convertView.findViewById(R.id.item_partgo_main_location);
                holder.medal = (ImageView) convertView.findViewById(R.id.iv_xunzhang);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            PartGo item = mData.get(position);
            String photoPath = item.getUserPhoto();
            String theme = item.getPartGoTheme();
            String time = item.getPartGoTime();
            String location = item.getPartGoPosition();
            String imgTheme = item.getImgTheme();
            ImgLoader.display(holder.item_partgo_main_img, imgTheme);
            holder.item_partgo_main_theme.setText(theme);
            holder.item_partgo_main_time.setText(PartGoMainActivity.getNowDate(time));
            holder.item_partgo_main_location.setText(location);
            ImgLoader.displayAvatar(holder.item_partgo_main_userphoto, photoPath);
            // Recycled rows keep their earlier medal image, so every branch sets visibility. "1"
            // shows pic_symbol_1, "2" shows pic_symbol_3 and "3" shows pic_symbol_2; any other
            // value, including the default "0", hides it.
            if (item.getUserMedal().equals("1")) {
                holder.medal.setVisibility(View.VISIBLE);
                holder.medal.setImageResource(R.drawable.pic_symbol_1);
            } else if (item.getUserMedal().equals("2")) {//有勋章
                holder.medal.setVisibility(View.VISIBLE);
                holder.medal.setImageResource(R.drawable.pic_symbol_3);
            } else if (item.getUserMedal().equals("3")) {
                holder.medal.setVisibility(View.VISIBLE);
                holder.medal.setImageResource(R.drawable.pic_symbol_2);
            } else {
                holder.medal.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            ImageView item_partgo_main_img;
            RoundImageView item_partgo_main_userphoto;
            TextView item_partgo_main_theme;
            TextView item_partgo_main_time;
            TextView item_partgo_main_location;
            ImageView medal;
        }
    }

    /**
     * Handles DEL_PARTY_GO broadcasts by removing rows whose id equals the remove_party extra,
     * refreshing the adapter after each removal.
     */
    class PartyRemoveBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收删除Party的广播
            if(intent.hasExtra("remove_party")){
                String partyID = intent.getStringExtra("remove_party");
                if(partyID != null){
                    for (int i = 0; i < mData.size(); i++){
                        // getPartGoId is not null for parsed rows, because getArrayData fills a
                        // missing id with an empty string.
                        if(mData.get(i).getPartGoId().equals(partyID)){
                            mData.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }
    }
}

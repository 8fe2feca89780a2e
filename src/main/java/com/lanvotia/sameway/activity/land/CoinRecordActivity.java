/*
 * Loads the signed-in user's coin records with one POST request and lists them, showing the total
 * coin count only on the first row. The request callback parses the JSON into a CoinRecordModel
 * and passes it to handleMessage through the activity's Handler. handleMessage fills the shared
 * data list, switches between the list and the empty view, and refreshes the adapter. Failures,
 * either from the request or from a result code other than "10000", put genericStatusLayout in its
 * error state and show a toast.
 */
package com.lanvotia.sameway.activity.land;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CoinRecordDB;
import com.lanvotia.sameway.model.CoinRecordModel;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CoinRecordActivity extends BaseActivity implements Handler.Callback{

    private Context context;
    private CommonAdapter<CoinRecordDB> adapter;
    private ListView listview;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView empty;
    /**
     * The adapter is built over this list object, so responses must refill it in place rather than
     * replace it.
     */
    List<CoinRecordDB> data=new ArrayList<>();
    List<CoinRecordDB> coindata=new ArrayList<>();
    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper.
     */
    Handler handler = new Handler(this);
    /**
     * Set from each successful response and read by convert for the first row.
     */
    String  totalnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);
        context = this;
        setTitle("金币记录");
        initView();
        initData();
    }

    @Override
    public StatusBarStyle getStatusBarStyle() {
        return StatusBarStyle.STATUS_BAR_STYLE_GAME;
    }

    private void initView() {
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh is disabled, so the user cannot reload; records are fetched once when
        // the screen is created.
        mSwipeLayout.setEnabled(false);
        mSwipeLayout.setBackgroundColor(getResources().getColor(R.color.land_bg));

        listview = (ListView) findViewById(R.id.listview);
        listview.setPadding(0, Utils.dip2px(this, 8), 0, 0);
        empty = (TextView) findViewById(R.id.empty);
    }

    private void initData() {
        genericStatusLayout.showLoading();
        // The request starts before the adapter exists. This works because the result reaches
        // handleMessage through the message queue, which cannot run until this method and onCreate
        // return on the main thread.
        collectCoins();
        adapter = new CommonAdapter<CoinRecordDB>(context, data, R.layout.item_coinrecord) {
            @Override
            public void convert(ViewHolder helper, CoinRecordDB item, int position) {
                TextView  coin= helper.getView(R.id.coin);
                TextView tv_coin = helper.getView(R.id.tv_coin);
                TextView tv_time = helper.getView(R.id.tv_time);
                coin.setText(totalnum);
                tv_coin.setText(item.getContent());
                tv_time.setText(DataUtil.getCoinTime(item.getCreateTime()));

                // only the first row shows the total
                if(position==0){
                    coin.setVisibility(View.VISIBLE);
                }else{
                    coin.setVisibility(View.GONE);
                }
            }
        };
        listview.setAdapter(adapter);
    }


    private void collectCoins() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance().getUserId());
        http.send(HttpRequest.HttpMethod.POST, "http://api.coinservice.example:5006/tutong/app/landgrabordigtrap/coinInfo", params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // The error state replaces the loading view, and no retry is started here.
                genericStatusLayout.showError();
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast("请求失败,请稍后重试....", context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String s) {
                // The message carries the parsed model as obj; handleMessage casts it back and
                // does all the UI work.
                CoinRecordModel coin = JSON.parseObject(responseInfo.result, CoinRecordModel.class);
                Message message = handler.obtainMessage();
                message.obj = coin;
                handler.sendMessage(message);
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        CoinRecordModel obj = (CoinRecordModel)msg.obj;
        // Result code "10000" marks success; any other code shows the server's resultMsg as a
        // toast.
        if ("10000".equals(obj.getResultCode())) {
            genericStatusLayout.hideLoading();
            totalnum = obj.getTotalNum();
            coindata = obj.getResult().getData();
            // Clearing and then adding keeps the list object the adapter holds. With zero records,
            // for example, the empty text view is shown instead of the list.
            data.clear();
            data.addAll(coindata);
            if (data.size() > 0) {
                listview.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            } else {
                listview.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } else {
            genericStatusLayout.showError();
            Utils.getInstance().showTextToast(obj.getResultMsg(), context);
        }
        SimpleHUD.dismiss();
        // Returning false lets Handler's own handleMessage run afterwards, and Handler's default
        // implementation does nothing.
        return false;
    }
}

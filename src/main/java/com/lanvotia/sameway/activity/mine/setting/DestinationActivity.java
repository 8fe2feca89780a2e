/*
 * Shows the user's current destination, read from UserConfig, above a grid of the 20 newest
 * destinations cached in a local LitePal Destination table. A new destination comes either from
 * NewsDestinationActivity through onActivityResult or from tapping a history cell and confirming
 * in showDialog, and both paths call getDestination. That method posts the city to the server.
 * Only on a success code does it move the city to the top of the history, store it in UserConfig,
 * hand it back to the caller, send broadcasts and finish. The history holds no duplicates because
 * rows with the same city are deleted before a new row is saved.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.Destination;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

// 设置目的地
public class DestinationActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and the HTTP callback can show toasts against this activity.
     */
    private Context context;
    private LinearLayout ll;
    private TextView etdestination;
    private TextView show;
    private Button btnset;
    public static final String UPDATE_DESTINATION_ATION = "com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION";
    /**
     * Extra key under which getDestination returns the chosen city to the launching activity.
     */
    public static final String resultKey = "result";
    /**
     * Request code passed to startActivityForResult when the picker opens, and matched again in
     * onActivityResult.
     */
    public static final int DestinationResponCode = 10000;
    /**
     * The launching intent, which is reused as the result intent so the caller receives the new
     * city in it.
     */
    private Intent intent;
    private GridView gridview;
    CommonAdapter<Destination> adapter;
    /**
     * Rows shown in the grid; the item click handler uses a grid position directly as an index
     * into this list.
     */
    List<Destination> list;
    /**
     * Current user's id, loaded in initDate and sent with every destination update.
     */
    String myId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination);
        context = this;
        intent = getIntent();
        // initView must run first because initDate and initEvent use the views it looks up.
        initView();
        initDate();
        initEvent();
    }

    public void initView() {
        setTitleText(R.string.msg_board_destination);
        // titleBack is not declared in this class, so it is the field provided by BaseActivity.
        titleBack = (TextView) findViewById(R.id.title_back);
        ll = (LinearLayout) findViewById(R.id.ll);
        etdestination = (TextView) findViewById(R.id.et_destination);
        show = (TextView) findViewById(R.id.tv_show);
        btnset = (Button) findViewById(R.id.btnset);
        gridview = (GridView) findViewById(R.id.gridview);
    }

    private void initDate() {
        myId = UserConfig.getInstance(getApplicationContext()).getUserId();
        String destination = UserConfig.getInstance(getApplicationContext()).getTargetArea();

        etdestination.setText(destination);
        // An empty target area means no destination is set. In that case the current-destination
        // row is hidden, a placeholder text shows instead, and the button reads "set" rather than
        // "change".
        if (!"".equals(destination)) {
            ll.setVisibility(View.VISIBLE);
            show.setVisibility(View.GONE);
            btnset.setText("更改目的地");

            // Deleting every row with this city and inserting a fresh one gives the city the
            // highest id, so it sorts first and appears only once. Example: a history of Beijing
            // (id 5) and Shanghai (id 4), with Shanghai current, becomes Shanghai (id 6) followed
            // by Beijing (id 5).
            List<Destination> listDes = DataSupport.where("city = ?", destination).find(Destination.class);
            for (int i = 0; i < listDes.size(); i++) {
                listDes.get(i).delete();
            }
            // 缓存最新目的地
            final Destination des = new Destination();
            des.setCity(destination);
            des.save();
        } else {
            ll.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
            btnset.setText("设定目的地");
        }
        // 缓存
        list = DataSupport.where("1=1").order("id desc").limit(20).find(Destination.class);
        // Each grid cell shows only the city name of its Destination row.
        adapter = new CommonAdapter<Destination>(DestinationActivity.this, list, R.layout.listview_item) {
            @Override
            public void convert(ViewHolder helper, Destination item, int position) {
                TextView name = (TextView) helper.getView(R.id.tvname);
                name.setText(item.getCity());
            }
        };
        gridview.setAdapter(adapter);
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 更改目的地
        btnset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DestinationActivity.this, NewsDestinationActivity.class);
                // The picker is opened with the "update" extra, and its answer comes back under
                // the "result" key in onActivityResult.
                intent.putExtra("destination", "update");
                startActivityForResult(intent, DestinationResponCode);
            }
        });
        // 点击历史记录item,设置为目的地
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped city is not applied at once; showDialog asks the user to confirm
                // first.
                final String city = list.get(position).getCity();
                showDialog(city);
            }
        });
    }

    /**
     * 设置目的地 并更新本地历史记录
     *
     * @param id
     * @param destination
     */
    private void getDestination(String id, final String destination) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();

        // Both values are sent as form body parameters of a POST, and the server answers with a
        // JSON object that carries resultCode.
        params.addBodyParameter("userId", id);
        params.addBodyParameter("destination", destination);

        String url = "http://api.travel.example:5006/service/app/areabase/updateUserDestination?";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String responseText) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    // Only "10000" applies the change locally. "9999" shows a failure toast, and
                    // any other code or a JSON parse error leaves everything as it was, with no
                    // message.
                    if ("10000".equals(resultCode)) {
                        Toast.makeText(context, "更新目的地成功！", Toast.LENGTH_SHORT).show();
                        etdestination.setText(destination);
                        // 保存或更新历史目的地
                        List<Destination> listDes = DataSupport.where("city = ?", destination).find(Destination.class);
                        for (int i = 0; i < listDes.size(); i++) {
                            listDes.get(i).delete();
                        }
                        final Destination des = new Destination();
                        des.setCity(destination);
                        des.save();

                        list = DataSupport.where("1=1").order("id desc").limit(20).find(Destination.class);
                        LogUtil.i("sameway", " 历史目的地list=" + list.size());
                        adapter.notifyDataSetChanged();
                        // 更新目的地文件
                        UserConfig.getInstance(getApplicationContext()).setTargetArea(destination);
                        UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
                        // The launching intent doubles as the result, carrying the city under
                        // resultKey with RESULT_OK.
                        if (intent != null) {
                            intent.putExtra(resultKey, destination);
                            setResult(RESULT_OK, intent);
                        }
                        // This local intent only carries the "fresh" broadcast action and is
                        // separate from the result intent above.
                        Intent intent = new Intent();
                        intent.setAction("fresh");
                        sendBroadcast(intent);
                        // 发送广播，更新目的地
                        SameWayApplication.getInstance().setUpdateDestination(true);
                        sendBroadcast(new Intent("NETWORK_FRAGMEN_DESTINATION"));
                        // 发送广播，更新动态页面内容
                        sendBroadcast(new Intent("UPDATE_DYNAMIC_ACTION"));

                        // Finishing here delivers the result set above to the caller.
                        finish();
                    } else if ("9999".equals(resultCode)) {
                        Toast.makeText(context, "更新目的地失败，请重试!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On a transport failure nothing is stored locally and the screen stays open.
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

        });
    }

    /**
     * 历史记录中的目的地,显示提示框
     */
    private void showDialog(final String city) {
        // Builds a confirm dialog from the customdialog layout. Cancel only dismisses it; confirm
        // dismisses it and then starts the server update for the city.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View view = LayoutInflater.from(this).inflate(R.layout.customdialog, null);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("是否将 '" + city + "' 设为当前目的地？");
        Button cancel = (Button) view.findViewById(R.id.cancel_btn);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        cancel.setTextColor(Color.parseColor("#3ca7e4"));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                getDestination(myId, city);
            }
        });

        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the picker's request code is handled. resultCode is not checked, so any
            // returned intent with data is applied, and a null intent leaves the screen unchanged.
            case DestinationResponCode:
                if (data != null) {
                    // "result" is the same key as resultKey. The city is shown at once, before the
                    // server has confirmed it.
                    String result = data.getStringExtra("result");
                    etdestination.setText(result);
                    getDestination(myId, result);
                }
                break;
        }
    }

}

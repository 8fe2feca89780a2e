/*
 * Lets the user pick people who share their target area and follow them all in one request, then
 * moves on into the app. initData loads the user's stored settings, builds two avatar grids and
 * fetches the list of people. Both grids read and write one selection list, list1, which starts
 * with every returned id selected. The send button joins the selection into a comma-separated
 * string for friendRelation. On success, friendRelation and the cancel button both either start a
 * login request or open MainActivity, depending on loginType, and then finish. The back key is
 * swallowed, so the screen can only be left through those buttons.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.TuTongPersonModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravelActivity extends BaseActivity {

    private TextView titleBack;
    private TextView description;
    private TextView cancel;
    private TextView send;
    private GridView gridview1;
    private GridView gridview2;

    /**
     * Backing lists for gridview1 and gridview2; the adapters hold these same instances, so the
     * lists are cleared and refilled in place rather than replaced.
     */
    List<FansDB> data = new ArrayList<FansDB>();
    List<FansDB> data1 = new ArrayList<FansDB>();
    /**
     * Ids of selected people across both grids, kept free of duplicates; this is the only
     * selection state, so each cell's check mark is rebuilt from it every time the cell is bound.
     */
    List<String> list1= new ArrayList<String>();

    String myId;
    String destination;
    String phone;
    String password;

    private CommonAdapter<FansDB> adapter,adapter1;
    private Context context;
    /**
     * Read from the "logintype" extra with a default of 0. On leaving, 0 starts a login request, 1
     * opens MainActivity directly, and any other value only finishes.
     */
    int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel);

        context=this;

        // initView must run first, because initData writes to the description view and attaches
        // adapters to both grids.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        setTitleText("途同");

        titleBack=(TextView)findViewById(R.id.title_back);
        titleBack.setVisibility(View.GONE);
        description=(TextView)findViewById(R.id.destination);
        cancel=(TextView)findViewById(R.id.cancel);
        send=(TextView)findViewById(R.id.send);
        gridview1=(GridView)findViewById(R.id.gridview1);
        gridview2=(GridView)findViewById(R.id.gridview2);
    }

    private void initData() {
        loginType = getIntent().getIntExtra("logintype", 0);
        myId= UserConfig.getInstance(this).getUserId();
        destination= UserConfig.getInstance(this).getTargetArea();
        phone= UserConfig.getInstance(context).getUserPhone();
        // The stored phone and password are kept for the login request made when leaving with
        // loginType 0.
        password= UserConfig.getInstance(context).getUserPassword();

        description.setText("关注想去"+destination+"的人");

        // The check mark's visibility is set from list1 each time a cell is bound, so a recycled
        // cell does not keep another person's selection.
        adapter = new CommonAdapter<FansDB>(TravelActivity.this,data,R.layout.gridview_item_head) {
            @Override
            public void convert(ViewHolder helper, final FansDB item, int position) {
                RoundImageView iconImg = helper.getView(R.id.headphoto);
                final ImageView iv =helper.getView(R.id.select);
                iv.setVisibility(list1.contains(item.getId()) ? View.VISIBLE : View.GONE);

                String headIcon=item.getHeadIcon();

                ImgLoader.displayAvatar(iconImg, headIcon);

                // Tapping the avatar selects the person; the contains check stops a duplicate id
                // when an already selected avatar is tapped again.
                iconImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        iv.setVisibility(View.VISIBLE);
                        String id=item.getId();
                        if(!list1.contains(id)){
                            list1.add(id);
                        }
                    }
                });
                // Tapping the check mark deselects the person; remove is given the id as an
                // object, so the matching string is removed, not an index.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        iv.setVisibility(View.GONE);
                        String id=item.getId();
                        if(list1.contains(id)){
                            list1.remove(id);
                        }
                    }
                });
            }
        };



        gridview1.setAdapter(adapter);

        // Same binding as the first grid, but over data1; because both grids share list1, a person
        // who appears in both shows the same selection in each.
        adapter1 = new CommonAdapter<FansDB>(TravelActivity.this,data1,R.layout.gridview_item_head) {
            @Override
            public void convert(ViewHolder helper, final FansDB item, int position) {
                RoundImageView iconImg = helper.getView(R.id.headphoto);
                final ImageView iv =helper.getView(R.id.select);
                iv.setVisibility(list1.contains(item.getId()) ? View.VISIBLE : View.GONE);

                String headIcon=item.getHeadIcon();

                ImgLoader.displayAvatar(iconImg, headIcon);

                iconImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        iv.setVisibility(View.VISIBLE);
                        String id=item.getId();
                        if(!list1.contains(id)){
                            list1.add(id);
                        }
                    }
                });
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        iv.setVisibility(View.GONE);
                        String id=item.getId();
                        if(list1.contains(id)){
                            list1.remove(id);
                        }
                    }
                });
            }
        };
        gridview2.setAdapter(adapter1);

        // CommonUtils turns the stored target area into a postal code before the request is sent.
        String postcode= CommonUtils.getPostCodeFromJson(destination);
        String sex= UserConfig.getInstance(this).getSex();
        Log.i("sameway", "sex=" + sex);
        getDestinationPerson(postcode,sex);
    }

    private void initEvent() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a network connection the user only sees a toast, and the activity stays
                // open.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.tip_network_fail), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Leaving without following anyone: loginType 0 starts a login request tagged
                    // "login", and 1 opens MainActivity. Once the network check passes, finish
                    // always runs.
                    if (loginType == 0) {
                        HttpUtil.getInstance().startLoginAsyncTask(TravelActivity.this,phone,password,true,"login");
                    }else if (loginType == 1){
                        Intent intent = new Intent(TravelActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }


            }
        });
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Joins the selected ids with commas and no trailing comma, e.g. [a, b, c] gives
                // "a,b,c"; an empty selection gives an empty string, which is still sent.
                StringBuffer sb=new StringBuffer();

                for(int i=0;i<list1.size();i++){
                    if(i==list1.size()-1){
                        sb.append(list1.get(i));
                    }
                    else{
                        sb.append(list1.get(i)+",");
                    }
                }
                LogUtil.i("sameway","sb.toString():"+sb.toString());

                friendRelation(sb.toString());


            }
        });


    }

    /**
     * Posts the user id, destination postal code and sex, then fills both grids from the data and
     * data1 lists in the response.
     */
    private void getDestinationPerson(String postCode,String sex){


        HttpUtilsSign http=new HttpUtilsSign();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",myId);
        params.addBodyParameter("postCode", postCode);
        // The release place code is sent only when the application holds a current city postal
        // code.
        if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
            params.addBodyParameter("releasePlacePostCode",SameWayApplication.currentCityPostCode);
        }
        params.addBodyParameter("sex", sex);

        String url="http://server.example:5006/tutong/app/userInfo/queryUserTargetArea?";

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {

                    // The body is parsed with fastjson into TuTongPersonModel. Any exception while
                    // parsing or reading the result, such as a missing result object, is caught
                    // and only printed.
                    TuTongPersonModel ttp=JSON.parseObject(responseInfo.result,TuTongPersonModel.class);
                    String resultCode=ttp.getResultCode();
                    LogUtil.i("sameway", "途同:" + responseInfo.result);

                    // On "10000", both lists are cleared and refilled, and every returned id is
                    // added to list1, so all returned people start out selected.
                    if("10000".equals(resultCode)){
                        data.clear();
                        data1.clear();

                        List<FansDB> pdata=ttp.getResult().getData();
                        List<FansDB> pdata1=ttp.getResult().getData1();
                        if(pdata.size()>0){
                            data.addAll(pdata);
                            adapter.notifyDataSetChanged();
                            for(int i=0;i<pdata.size();i++){
                                String id=pdata.get(i).getId();
                                if(!list1.contains(id))
                                    list1.add(id);
                            }

                        }

                        if(pdata1.size()>0){
                            data1.addAll(pdata1);
                            adapter1.notifyDataSetChanged();
                            for(int i=0;i<pdata1.size();i++){
                                String id=pdata1.get(i).getId();
                                if(!list1.contains(id))
                                    list1.add(id);
                            }
                        }

                        LogUtil.i("sameway","途同listId.size():"+ list1.size());

                    }
                    else if("9998".equals(resultCode)){
                        Toast.makeText(context, "参数错误!", Toast.LENGTH_SHORT).show();
                    }
                    else if("9999".equals(resultCode)){
                        Toast.makeText(context, "服务器异常!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }


    /**
     * Sends the comma-separated id string built by the send button as a single follow request for
     * the current user.
     */
    private void friendRelation(String idList ){

        HttpUtilsSign http=new HttpUtilsSign();

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",myId);
        params.addBodyParameter("idList",idList);

        String url="http://server.example:5006/tutong/app/friendRelation/insertManyFriend?";

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject jsonData=new JSONObject(responseInfo.result);
                    String resultCode=jsonData.getString("resultCode");
                    LogUtil.i("sameway","多个关注:"+responseInfo.result);

                    if("10000".equals(resultCode)){
                        // The screen moves on only after this request succeeds. loginType 0 starts
                        // a login request tagged "tutong", and 1 opens MainActivity with the extra
                        // login=tutong; on any other result code the activity stays open.
                        if (loginType == 0) {
                            HttpUtil.getInstance().startLoginAsyncTask(TravelActivity.this,phone,password,true,"tutong");
                        }else if (loginType == 1){
                            Intent intent = new Intent(TravelActivity.this,MainActivity.class);
                            intent.putExtra("login","tutong");
                            startActivity(intent);
                        }
                        finish();
                    }
                    else if("9998".equals(resultCode)){
                        Toast.makeText(context, "参数错误!", Toast.LENGTH_SHORT).show();
                    }
                    else if("9999".equals(resultCode)){
                        Toast.makeText(context, "服务器异常!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Returning true for the back key consumes it, so back does nothing here; all other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 什么也不做
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }


        return true;
    }

}

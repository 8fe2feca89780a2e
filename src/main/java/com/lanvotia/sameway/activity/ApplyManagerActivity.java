/*
 * Shows the current user's list of applicants to their activities, pages it in from a server, and
 * lets the user invite or ignore each applicant. onCreate finds the views, then registers
 * listeners, then calls initData, which builds the adapter and requests page one. Each pull-up
 * loads the next page through upLoadMore and handleData, which append rows to the shared data list
 * that the adapter renders. Tapping a row's action icon stores that row's index in positions and
 * opens a dialog. Its buttons call inviteAndIngore, which posts the choice and then marks the row
 * confirmed or removes it.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.CustomDialog;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名管理，忽略了是删除这条数据，已邀请的显示为已确认，不能再邀请
 *
 */
public class ApplyManagerActivity extends BaseActivity {
    private XListView listView;
    private CustomDialog.Builder builder;
    /**
     * Backing list for the adapter: pages are appended here, and invite or ignore results mutate
     * or remove entries in place.
     */
    private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();
    /**
     * Created in initData, not initEvent, but it is only read inside the pull callbacks, which
     * cannot fire before initData has run.
     */
    private Handler mHandler;
    private CommonAdapter<InviteCommentDB> adapter;
    /**
     * Index of the row whose action icon was tapped most recently; inviteAndIngore reads it when a
     * dialog button is pressed.
     */
    private int positions;
    private Context context;
    private TextView titleBack;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Next page to request, starting at 1; handleData advances it only after a page comes back
     * non-empty.
     */
    private int upPageNum = 1; // 上拉请求数据页数
    private int downPageNum = 1; // 不需要下拉
    /**
     * Page size sent as pageSize; the server is asked for at most 10 rows per page.
     */
    private final int pageCount = 10;
    /**
     * Created once with the activity, so every refresh-time label shows this same instant.
     */
    private Date curDate = new Date();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_manager);
        context = this;
        setTitleText("报名管理");
        initView();
        initEvent();
        // Order matters: initData fills mHandler and the adapter that the listeners from initEvent
        // later use.
        initData();
    }

    public void initView() {
        listView = (XListView) findViewById(R.id.apply_manager_listview);
        titleBack = (TextView) findViewById(R.id.title_back);
    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() { // 向下拉
                // Pull-to-refresh is disabled in initData, so this path only closes the header
                // after a one second delay and never reloads.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() { // 向上拉
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The request is only started here and returns asynchronously, so onLoad
                        // stops the footer spinner before the new rows arrive.
                        upLoadMore();
                        onLoad();
                    }
                }, 1000);
            }
        });
    }
    
    /**
     * Closes both the header and footer indicators, whichever one is active, and refreshes the
     * time label.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DataUtil.formatTimeString(context,
                curDate.getTime()));
    }
    

    public void initData() {
        mHandler = new Handler();
        listView.setRefreshTime(DataUtil.formatTimeString(context,
                curDate.getTime()));
        // Avatars are cached in memory and on disk, drawn with 15 px rounded corners, and use
        // placeholder drawables while loading, for a missing URI and on error.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(15)).build();
        adapter = new CommonAdapter<InviteCommentDB>(context, data,
        		R.layout.apply_manager_item) {
            @Override
            public void convert(ViewHolder helper, final InviteCommentDB item,
                    final int position) {
                ImageView userPhoto = helper.getView(R.id.apply_man_head);
                TextView apply_name = helper.getView(R.id.apply_man_name);
                TextView apply_time = helper.getView(R.id.apply_time);
                ImageView apply_sex = helper.getView(R.id.apply_man_sex);
                TextView  apply_age = helper.getView(R.id.apply_man_age);
                TextView apply_content = helper.getView(R.id.apply_cotent);
                final ImageView apply_more = helper.getView(R.id.apply_more);
                LinearLayout apply_sex_layout = helper.getView(R.id.apply_sex_layout);
                String photoUrl = data.get(position).getUserUrl();
                String sex = data.get(position).getSex();
                userPhoto.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		Intent intent = new Intent(mContext,
                				FriendPageActivity.class);
                		intent.putExtra("friendId", data.get(position).getUserId());
                		mContext.startActivity(intent);
                	}
                });
                // The flag is set to "1" locally after a successful invite, and this turns the
                // action into the disabled confirmed icon. Any other value re-enables it, which is
                // needed because recycled row views keep their previous state.
                if ("1".equals(item.getFlag())) {
                    apply_more.setImageResource(R.drawable.new_ico_qr);
                    apply_more.setClickable(false);
                    apply_more.setFocusable(false);
                    apply_more.setFocusableInTouchMode(false);
                    apply_more.setEnabled(false);
                }else{
                	apply_more.setImageResource(R.drawable.new_ico_tj);
                    apply_more.setClickable(true);
                    apply_more.setFocusable(true);
                    apply_more.setFocusableInTouchMode(true);
                    apply_more.setEnabled(true);
                }
                if ("M".equals(sex)) {
                    apply_sex.setBackgroundResource(R.drawable.ico_man);
                    apply_sex_layout.setBackgroundResource(R.drawable.corner_theme_sex_man);
                }else{
                    apply_sex.setBackgroundResource(R.drawable.ico_won);
                    apply_sex_layout.setBackgroundResource(R.drawable.corner_theme_sex_woman);
                }
                // This runs after the flag branch, so a server state of "1" wins even when the
                // flag is unset. For example, flag "" with state "1" ends disabled, showing the
                // confirmed icon.
                if ("1".equals(data.get(position).getState())) {
                        apply_more.setClickable(false);
                        apply_more.setFocusable(false);
                        apply_more.setFocusableInTouchMode(false);
                        apply_more.setEnabled(false);
                        apply_more.setImageResource(R.drawable.new_ico_qr);
                }
               apply_name.setText(data.get(position).getUserName());
               apply_time.setText(data.get(position).getTime());
               // The birthday field from the server is shown as it is, without computing an age.
               apply_age.setText(data.get(position).getAge());
               apply_content.setText(data.get(position).getComment());
                if (!TextUtils.isEmpty(photoUrl)) {
                    // Absolute URLs are loaded directly. Any other value is treated as a relative
                    // name and appended to a fixed image-host prefix with a "narrow_" part.
                    if (photoUrl.startsWith("http")){
                        ImageLoader.getInstance().displayImage(photoUrl,
                                userPhoto, options, animateFirstListener);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                "http://res.photos.example:5007/tt/img/narrow_" + photoUrl, userPhoto,
                                options, animateFirstListener);
                    }
                } else {
                    // An empty avatar URL shows a local default image instead of going through the
                    // loader.
                    userPhoto.setImageResource(R.drawable.me_ico_jz);
                }
                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), FriendPageActivity.class);
                        intent.putExtra("friendId", item.getUserId());
                        startActivity(intent);
                    }
                });
                apply_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // The captured row index is kept in a field because the shared dialog
                            // listener receives no row information.
                            positions = position;
                            //显示消息框直接是否邀请或忽略
                            builder = new CustomDialog.Builder(context);
                            builder.setTitle("提示");
                            builder.setMessage("是否邀请？");
                            builder.setPositiveButton("确定",dialogButtonClickListener);
                            builder.setNegativeButton("忽略",dialogButtonClickListener);
                            builder.setEditTextVisible(false);
                            builder.create().show();
                    }
                });
            }
        };
        // Paging by pull-up is on and pull-down is off. The footer stays hidden until the first
        // non-empty page calls showFooterView.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        listView.hideFooterView();
        // The first page is fetched only when the list is empty, so a list that already holds rows
        // is not loaded again.
        if (data.size() <=0) {
           upLoadMore();
        }
    }
    
    /**
     * One listener serves every dialog. It maps the positive button to state "1" (invite) and the
     * negative button to state "2" (ignore), and dismisses the dialog after the request has been
     * started.
     */
    private android.content.DialogInterface.OnClickListener dialogButtonClickListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 确定,邀请
                inviteAndIngore("1");
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // 忽略
                inviteAndIngore("2");
                dialog.dismiss();
                break;
            }
        };
    };
    
    private void inviteAndIngore(final String state){
    	HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The row object is captured now, so the callback still updates this applicant even if
        // positions changes before the response arrives.
        final InviteCommentDB target = data.get(positions);
        params.addBodyParameter("activityId",data.get(positions).getActivityId());// 活动id
        params.addBodyParameter("userId",  data.get(positions).getUserId());// 报名人的id
        LogUtil.i("APP", "报名人的ID"+data.get(positions).getUserId());
        params.addBodyParameter("state", state);// 1邀请2忽略
        String url = "http://api.service.example:5003/tutong/app/applyActivity/updateApplyActivityState";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            int resultCode = json.getInt("resultCode");
                            // Only code 10000 changes local data. Code 11111 shows a message that
                            // the data no longer exists, and any other code shows the generic
                            // network error.
                            if (resultCode == 10000) {
                                    if (state.equals("1")) {
                                        InviteCommentDB datas = target;
                                        // On invite the row object is changed in place by setting
                                        // its flag to "1". The redraw then shows the confirmed
                                        // icon through the flag check in convert.
                                        datas.setFlag("1");
                                        int index = data.indexOf(datas);
                                        if (index >= 0) data.set(index, datas);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // On ignore the captured object is removed from the list
                                        // rather than by index, so a list that shifted meanwhile
                                        // still loses the intended row.
                                        data.remove(target);
                                        adapter.notifyDataSetChanged();
                                    }
                            } else if (resultCode == 11111) {
                                Toast.makeText(context, "你操作的数据已不存在", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                            }
                            LogUtil.i("APP", "邀请或忽略返回的数据"+json.toString());
                        } catch (JSONException e) {
                            // A malformed response is only logged; the list and dialog state stay
                            // as they were.
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    private void upLoadMore() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",UserConfig.getInstance(context).getUserId());
        // The page number is sent as a string. It is not advanced here, so a failed or empty
        // request asks for the same page again next time.
        params.addBodyParameter("currentPageNum", upPageNum + "");
        params.addBodyParameter("pageSize", pageCount + "");
        String url = "http://api.service.example:5003/tutong/app/applyActivity/queryApplyActivity";
        http.send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.getInstance().showTextToast(
                                getString(R.string.tip_network_fail),
                                context);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(
                                    responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("APP", "报名管理查询返回数据"+json.toString());
                            // The code is compared as a string. Any result other than "10000" or
                            // "9999" is ignored without a message.
                            if ("10000".equals(resultCode)) {
                                ArrayList<InviteCommentDB> dnclist = handleData(
                                        json, true);
                                // handleData returns null when the page is empty, so this guard
                                // skips both the append and the redraw in that case.
                                if (dnclist != null && dnclist.size() > 0) {
                                		data.addAll(dnclist);
                                        listView.showFooterView();
                                        adapter.notifyDataSetChanged();
                                }
                            } else if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast(
                                        getString(R.string.tip_server_fail),context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    /**
     * Converts the result array into rows and advances the matching page counter only when the
     * array is non-empty. For example, upPageNum 1 with 10 rows returned becomes 2. An empty array
     * instead turns off pull-up loading, shows a no-more toast and returns null.
     */
    private ArrayList<InviteCommentDB> handleData (JSONObject json,boolean isUp) throws JSONException{
        ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
        JSONArray result = json.getJSONArray("result");
        if (result.length() > 0) {
            if(isUp){
                upPageNum = upPageNum + 1;
            }else{
                downPageNum = downPageNum +1;
            }
            for (int i = 0; i<result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                InviteCommentDB dyc = new InviteCommentDB();
                // Every field falls back to an empty string when its key is absent, so a missing
                // key never makes the row null. The topic goes into the comment slot, and apId
                // becomes the activity id.
                dyc.setComment(obj.has("topic") ? obj.getString("topic") : "");// 活动主题
                dyc.setUserUrl(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyc.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
                dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");// 年龄
                dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
                dyc.setActivityId(obj.has("apId") ? obj.getString("apId") : "");
                dyc.setUserId(obj.has("id") ? obj.getString("id") : "");
                dyc.setState(obj.has("state") ? obj.getString("state") : "");
                list.add(dyc);
            }
            return list;
        } else {
            listView.setPullLoadEnable(false);
            Utils.getInstance().showTextToast("没有更多了！",
                    context);
        }
        return null;
    }
    
    /**
     * Fades an avatar in over 500 ms only the first time each URI finishes loading. The static
     * synchronized list remembers seen URIs across all rows and instances for the life of the
     * process, so later loads of the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A failed load passes a null bitmap, which skips both the fade and the recording of
            // the URI.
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

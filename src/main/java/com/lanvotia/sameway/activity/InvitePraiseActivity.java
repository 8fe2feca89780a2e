/*
 * Shows a paged list of praise notices sent to the current user. initData builds the image options
 * and the row adapter, then requests the first page through upLoadMore. Each successful response
 * is parsed by handleData, which advances the page counter and returns rows that are appended to
 * data for the adapter to render. Pulling up to load more waits one second on mHandler, starts the
 * next page request and stops the list's loading indicators. Tapping a row's avatar opens the
 * sender's friend page, and tapping the row opens the activity detail.
 */
package com.lanvotia.sameway.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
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
 * 点赞列表页面
 * */
public class InvitePraiseActivity extends BaseActivity {
    private TextView titleBack;
    private XListView invite_praise_listview;
    private Context context;
    private Handler mHandler;
    private DisplayImageOptions options;
    private CommonAdapter<InviteCommentDB> adapter;
    /**
     * Single backing list shared by the adapter and the network callback; rows are only ever
     * appended to it, never removed.
     */
    private ArrayList<InviteCommentDB> data = new ArrayList<>();
    /**
     * One listener instance serves every row, so the fade-in bookkeeping covers the whole list.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    // 上拉加载更多
    private int upPageNum = 1;
    // 下拉刷新
    private int downPageNum = 1;
    // 每页显示的条目
    private final int pageCount = 5;
    /**
     * Captured once when the activity is constructed, so every refresh-time label shows this
     * moment rather than the time of the latest load.
     */
    private Date curDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_praise);
        context = this;
        setTitleText("赞");
        initView();
        initEvent();
        // initView must come first because initData and initEvent use the list view; mHandler is
        // created in initData but only dereferenced when a pull gesture fires, after onCreate has
        // returned.
        initData();
    }

    public void initView() {
        invite_praise_listview = (XListView) findViewById(R.id.invite_praise_listview);
        titleBack = (TextView) findViewById(R.id.title_back);

    }

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        invite_praise_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 下拉刷新
                        onLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // upLoadMore only starts an asynchronous request, so onLoad runs right
                        // away; the new rows show up later when the callback calls
                        // notifyDataSetChanged.
                        upLoadMore();
                        // 上拉刷新
                        onLoad();
                    }
                }, 1000);
            }
        });

    }

    /**
     * Ends both the header and footer loading states whichever gesture started them, then stamps
     * the refresh-time label.
     */
    private void onLoad() {
        invite_praise_listview.stopRefresh();
        invite_praise_listview.stopLoadMore();
        invite_praise_listview.setRefreshTime(DataUtil.formatTimeString(context, curDate.getTime()));
    }

    public void initData() {

        mHandler = new Handler();
        invite_praise_listview.setRefreshTime(DataUtil.formatTimeString(context, curDate.getTime()));

        // Stub, empty and error drawables cover loading, a null or empty URI and a failed load;
        // images are cached in memory and on disk and drawn with corner radius 15.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource
                .showImageForEmptyUri(R.drawable.ic_empty) // resource
                .showImageOnFail(R.drawable.ic_error) // resource
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(15)).build();

        adapter = new CommonAdapter<InviteCommentDB>(context, data, R.layout.invite_praise_item) {

            @Override
            public void convert(ViewHolder helper, InviteCommentDB item, final int position) {
                ImageView userPhoto = helper.getView(R.id.praise_head);
                TextView praise_name = helper.getView(R.id.praise_name);
                TextView praise_time = helper.getView(R.id.praise_time);
                TextView praise_content = helper.getView(R.id.praise_content);
                RelativeLayout invite_praise_layout = helper.getView(R.id.invite_praise_layout);
                userPhoto.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendPageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The sender's id from fromUserId is passed as "friendId".
                        intent.putExtra("friendId", data.get(position).getUserId());
                        mContext.startActivity(intent);
                    }
                });
                invite_praise_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OfferDetailActivity.class);
                        intent.putExtra("id", data.get(position).getActivityId());
                        // The detail page always receives commentNum as the string "0".
                        intent.putExtra("commentNum", "0");
                        startActivity(intent);
                    }
                });
                String photoUrl = data.get(position).getUserUrl();
                praise_name.setText(data.get(position).getUserName());
                praise_content.setText(data.get(position).getComment());
                praise_time.setText(DataUtil.formatTimeString(InvitePraiseActivity.this, data.get(position).getTime()));
                // Empty URL shows the local default icon; a URL starting with "http" is used
                // as-is; anything else is treated as a file name, so "a.jpg" becomes the fixed
                // server prefix plus "narrow_a.jpg".
                if (!TextUtils.isEmpty(photoUrl)) {
                    if (photoUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(photoUrl, userPhoto, options, animateFirstListener);
                    } else {
                        ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/narrow_" + photoUrl, userPhoto, options, animateFirstListener);
                    }

                } else {
                    // Setting the default explicitly also replaces any avatar left over from a
                    // recycled row view.
                    userPhoto.setImageResource(R.drawable.me_ico_jz);
                }

            }

        };
        // Load-more is on and pull-down refresh is off; the footer stays hidden until onSuccess
        // receives a non-empty page.
        invite_praise_listview.setPullLoadEnable(true);
        invite_praise_listview.setPullRefreshEnable(false);
        invite_praise_listview.setAdapter(adapter);
        invite_praise_listview.hideFooterView();
        // data is created empty with each instance, so the first page is always requested from
        // onCreate.
        if (data.size() <= 0) {
            upLoadMore();
        }

    }

    /**
     * Sends the user id, upPageNum and pageCount, so the first call posts currentPageNum=1 and
     * pageSize=5. upPageNum only advances inside handleData on a non-empty result, so a failed
     * request leaves the next attempt on the same page.
     */
    private void upLoadMore() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("currentPageNum", upPageNum + "");
        params.addBodyParameter("pageSize", pageCount + "");
        String url = "http://api.app.example:5003/tutong/app/notice/queryNoticePraise";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure only shows a toast; the page counter and list stay unchanged.
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("APP", "点赞列表返回内容" + json.toString());
                    // Only "10000" parses rows and "9999" shows its toast; any other code, or a
                    // JSONException while parsing, falls through to the same server-failure toast
                    // at the end.
                    if ("10000".equals(resultCode)) {
                        ArrayList<InviteCommentDB> dnclist = handleData(json, true);
                        // handleData returns null for an empty page, and nothing is appended in
                        // that case.
                        if (dnclist != null && dnclist.size() > 0) {
                            data.addAll(dnclist);
                            invite_praise_listview.showFooterView();
                            adapter.notifyDataSetChanged();
                        }
                        // Returning here skips the trailing failure toast.
                        return;
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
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
     * Throws JSONException when "result" is missing. A non-empty array increments upPageNum when
     * isUp is true, otherwise downPageNum, and maps each object into a row: topic becomes the
     * comment and fromUserId the user id, and any missing key becomes "". With page 1 returning 5
     * items, upPageNum goes to 2. An empty array turns load-more off, shows a no-more toast and
     * returns null.
     */
    private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp) throws JSONException {
        ArrayList<InviteCommentDB> list = new ArrayList<>();
        JSONArray result = json.getJSONArray("result");
        if (result.length() > 0) {
            if (isUp) {
                upPageNum++;
            } else {
                downPageNum++;
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                InviteCommentDB dyc = new InviteCommentDB();
                dyc.setComment(obj.has("topic") ? obj.getString("topic") : "");
                dyc.setUserUrl(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyc.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
                dyc.setUserId(obj.has("fromUserId") ? obj.getString("fromUserId") : "");
                dyc.setActivityId(obj.has("activityId") ? obj.getString("activityId") : "");
                dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                list.add(dyc);
            }

        } else {
            invite_praise_listview.setPullLoadEnable(false);
            Utils.getInstance().showTextToast("没有更多了！", context);
            return null;

        }
        return list;
    }

    /**
     * Fades an avatar in over 500 ms only the first time its URI loads successfully. The URIs go
     * into a static synchronized list that lives as long as the process, so later displays of the
     * same URI, even on another screen, appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

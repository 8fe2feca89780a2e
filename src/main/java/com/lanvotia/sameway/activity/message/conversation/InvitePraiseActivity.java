/*
 * Shows a paged list of praise notices for the current user, where each row shows another user's
 * name, avatar, time and topic. onCreate wires the views and listeners, then initData builds the
 * image options and adapter and requests the first page. upLoadMore posts the user id and page to
 * the server, and handleData turns the "result" array into InviteCommentDB rows. Those rows are
 * appended to the data list the adapter reads, and the adapter is notified. Pull-to-load-more only
 * schedules another upLoadMore call, and upPageNum is the page counter that handleData advances.
 */
package com.lanvotia.sameway.activity.message.conversation;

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
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.square.invite.OfferDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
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

public class InvitePraiseActivity extends BaseActivity {

    private Context context;
    private XListView invite_praise_listview;
    /**
     * Backing list shared with the adapter by reference; rows are only ever appended to it, so
     * pages accumulate in server order.
     */
    private ArrayList<InviteCommentDB> data = new ArrayList<InviteCommentDB>();
    private CommonAdapter<InviteCommentDB> adapter;
    private Handler mHandler;
    private TextView titleBack;
    private DisplayImageOptions options;
    /**
     * One listener instance is shared by every avatar load, so the fade-in bookkeeping is common
     * to all rows.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Next page to request; it starts at 1 and advances only when a response holds at least one
     * row, so an empty reply repeats the same page number on the next request.
     */
    private int upPageNum = 1;
    private int downPageNum = 1;
    /**
     * Sent as pageSize on every request; the server decides how many rows actually come back.
     */
    private final int pageCount = 5;
    /**
     * Captured once when the activity is created, so every refresh-time label shows this same
     * moment.
     */
    private Date curDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_praise);
        context = this;
        setTitleText("赞");// 设置标题
        // Order matters: initEvent needs the views found by initView. The listeners it installs
        // use mHandler, which stays null until initData runs, but they only fire after onCreate
        // has returned.
        initView();
        initEvent();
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
                // Pull-to-refresh is disabled in initData; if it fires anyway, it only resets the
                // list header after a second and fetches nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // After a one-second delay this starts the asynchronous request and then stops the
                // footer spinner right away. The spinner is therefore not tied to the response,
                // which later appends rows through the callback in upLoadMore.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upLoadMore();
                        onLoad();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Ends both the refresh and load-more animations and shows the fixed curDate as the last
     * refresh time.
     */
    private void onLoad() {
        invite_praise_listview.stopRefresh();
        invite_praise_listview.stopLoadMore();
        invite_praise_listview.setRefreshTime(DataUtil.formatTimeString(context,
                curDate.getTime()));
    }

    public void initData() {
        // Created on the main thread, so the delayed load runnables also run on the main thread.
        mHandler = new Handler();
        invite_praise_listview.setRefreshTime(DataUtil.formatTimeString(context,
                curDate.getTime()));
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached on disk and drawn with rounded corners of radius 15.
        options =
                new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dabai) // resource
                                                                                       // or drawable
                        .showImageForEmptyUri(R.drawable.dabai) // resource or drawable
                        .showImageOnFail(R.drawable.dabai) // resource or drawable
                        .cacheOnDisk(true).considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                        .displayer(new RoundedBitmapDisplayer(15)).build();
        // Binds each row from data at the given position; clicks read data.get(position) again at
        // click time rather than using the bound item.
        adapter =
                new CommonAdapter<InviteCommentDB>(this, data, R.layout.invite_praise_item) {

                    @Override
                    public void convert(ViewHolder helper, InviteCommentDB item,
                            final int position) {
                        ImageView userPhoto = helper.getView(R.id.praise_head);
                        TextView praise_name = helper.getView(R.id.praise_name);
                        TextView praise_time = helper.getView(R.id.praise_time);
                        TextView praise_content = helper.getView(R.id.praise_content);
                        RelativeLayout invite_praise_layout =
                                helper.getView(R.id.invite_praise_layout);
                        userPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent =
                                        new Intent(mContext, PersonalHomePageMainActivity.class);
                                // The context here is the adapter's mContext, and the NEW_TASK
                                // flag allows starting an activity from it even if it is not an
                                // activity context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("friendId", data.get(position).getUserId());
                                mContext.startActivity(intent);
                            }
                        });
                        invite_praise_layout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, OfferDetailActivity.class);
                                // Opens the detail page of the praised activity, always passing
                                // the comment count as the string "0".
                                intent.putExtra("id", data.get(position).getActivityId());
                                intent.putExtra("commentNum", "0");
                                startActivity(intent);
                            }
                        });
                        String photoUrl = data.get(position).getUserUrl();
                        praise_name.setText(data.get(position).getUserName());
                        praise_content.setText(data.get(position).getComment());
                        praise_time.setText(DataUtil.formatTimeString(InvitePraiseActivity.this,
                                data.get(position).getTime()));
                        // Full http URLs are loaded as-is. Any other non-empty value is treated as
                        // a file name under a fixed resource base, with a "narrow_" prefix, so
                        // "a.jpg" becomes ".../img/narrow_a.jpg". An empty value sets the
                        // placeholder directly without calling the loader.
                        if (!TextUtils.isEmpty(photoUrl)) {
                            if (photoUrl.startsWith("http")) {
                                ImageLoader.getInstance().displayImage(photoUrl, userPhoto,
                                        InvitePraiseActivity.this.options,
                                        InvitePraiseActivity.this.animateFirstListener);
                            } else {
                                ImageLoader.getInstance().displayImage(
                                        "http://res.host.example:5007/res/img/narrow_" + photoUrl,
                                        userPhoto, InvitePraiseActivity.this.options,
                                        InvitePraiseActivity.this.animateFirstListener);
                            }
                        } else {
                            userPhoto.setImageResource(R.drawable.dabai);
                        }
                    }

                };
        // Load-more starts enabled and pull-refresh disabled. The footer is hidden until the first
        // non-empty page arrives, and handleData turns load-more off once the server returns an
        // empty page.
        invite_praise_listview.setPullLoadEnable(true);
        invite_praise_listview.setPullRefreshEnable(false);
        invite_praise_listview.setAdapter(adapter);
        invite_praise_listview.hideFooterView();
        // Only fetches when the list is still empty, so the first page is requested once at
        // startup.
        if (data.size() <= 0) {
            upLoadMore();
        }
    }

    /**
     * 上拉刷新
     */
    private void upLoadMore() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Asks for praises addressed to the logged-in user; for example the first call sends
        // currentPageNum=1 and pageSize=5.
        params.addBodyParameter("toUserId", UserConfig.getInstance(context).getUserId());
        params.addBodyParameter("currentPageNum", upPageNum + "");
        params.addBodyParameter("pageSize", pageCount + "");
        String url = "http://api.host.example:5006/service/app/notice/queryNoticePraise";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only shows a toast; upPageNum is unchanged, so the next pull
                // asks for the same page again.
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("APP", "点赞列表返回内容" + json.toString());
                    // "10000" means success. Even when the page is empty it returns without the
                    // server-error toast, because handleData has already shown "no more". "9999"
                    // shows the server-error toast and returns.
                    if ("10000".equals(resultCode)) {// 获取成功
                        ArrayList<InviteCommentDB> dnclist = handleData(json, true);
                        if (dnclist != null && dnclist.size() > 0) {
                            data.addAll(dnclist);
                            invite_praise_listview.showFooterView();
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    } else if ("9999".equals(resultCode)) {// 服务器端错误
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail),
                                context);
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed body, or any other result code, falls through to the
                    // server-error toast below.
                    e.printStackTrace();
                }
                Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
            }
        });
    }

    /**
     * 处理从服务器返回的数据
     * 
     * @param json
     *            返回的数据
     * @param isUp
     *            是否是刷新或者加载更多
     * @return 解析出的列表，没有更多数据时返回 null
     * @throws JSONException
     */
    private ArrayList<InviteCommentDB> handleData(JSONObject json, boolean isUp)
            throws JSONException {
        ArrayList<InviteCommentDB> list = new ArrayList<InviteCommentDB>();
        // getJSONArray throws when "result" is missing, which the caller catches as a server
        // error.
        JSONArray result = json.getJSONArray("result");
        // The counter selected by isUp grows only for a non-empty page. For example, page 1
        // returning 5 rows moves upPageNum to 2, and an empty page 2 leaves it at 2.
        if (result.length() > 0) {
            if (isUp) {
                upPageNum++;
            } else {
                downPageNum++;
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);
                InviteCommentDB dyc = new InviteCommentDB();

                // Missing keys become empty strings, so an absent headIcon falls back to the
                // placeholder image in convert.
                dyc.setComment(obj.has("topic") ? obj.getString("topic") : "");
                dyc.setUserUrl(obj.has("headIcon") ? obj.getString("headIcon") : "");
                dyc.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
                dyc.setUserId(obj.has("fromUserId") ? obj.getString("fromUserId") : "");
                dyc.setActivityId(obj.has("activityId") ? obj.getString("activityId") : "");
                dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");
                list.add(dyc);
            }
        } else {
            // An empty page disables pull-to-load for the rest of this screen's life, and
            // returning null tells the caller there is nothing to add.
            invite_praise_listview.setPullLoadEnable(false);
            Utils.getInstance().showTextToast("没有更多了！", context);
            return null;
        }
        return list;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static, so it is shared by all instances for the whole process. The synchronized wrapper
         * makes each single contains or add call atomic.
         */
        static final List<String> displayedImages =
                Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of a given URI fades in over 500 ms; later loads
                // of the same URI, such as recycled rows, appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

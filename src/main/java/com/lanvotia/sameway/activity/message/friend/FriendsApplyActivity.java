/*
 * Shows the logged-in user's incoming friend requests and lets them accept or ignore each one.
 * `onCreate` builds the views and binds a list adapter to `data`. It then POSTs for the request
 * list, clears the stored new-request flag and broadcasts that change. Tapping a row's more icon
 * stores the row index in `positions` and opens a dialog. The dialog's shared listener passes type
 * "1" or "2" to `inviteAndIngore`, which POSTs the choice. On resultCode 10000 that method marks
 * the entry accepted or removes it, then refreshes the adapter.
 */
package com.lanvotia.sameway.activity.message.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.Friend;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友申请
 */
public class FriendsApplyActivity extends BaseActivity {
    private ListView listView;
    private TextView titleBack;
    private CommonAdapter<Friend> adapter;
    private Context context;
    /**
     * Backing list for the adapter. `applyFriendList` appends fetched entries to it, and
     * `inviteAndIngore` marks or removes an entry after the server replies.
     */
    private ArrayList<Friend> data = new ArrayList<Friend>();
    /**
     * Progress dialog shown only while an accept or ignore request is in flight. It is made
     * non-cancelable and is closed in the success, failure and cancel callbacks.
     */
    private ProgressDialog ProDialog;
    private DisplayImageOptions options;
    /**
     * One listener instance is shared by every row. Its record of shown URIs is static, so each
     * avatar fades in only the first time it is displayed.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Index of the row whose more icon was tapped last. `inviteAndIngore` reads it when building
     * the request and again when the reply arrives.
     */
    private int positions;
    private CustomDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply);
        setTitleText("好友申请");

        // Must be set before `initData`, because the adapter constructor and the avatar click
        // handler use `context`.
        context = this;
        ProDialog = new ProgressDialog(this);
        ProDialog.setMessage("正在提交数据，请稍候。。。");
        // `initView` has to run first, since `initData` calls `setAdapter` on the `listView` that
        // `initView` looks up.
        initView();
        initData();
        initEvent();
        // 清除新好友申请标记，并通知更新
        Utils.getInstance().editSharedPreferences("sameway", "ishasfriend", "false", getApplicationContext());
        sendBroadcast(new Intent("com.lanvotia.sameway.FRIENDNEWACTION"));
    }
    public void initView() {
        listView = (ListView) findViewById(R.id.friend_apply_listview);
        titleBack = (TextView) findViewById(R.id.title_back);
    }
    public void initData() {

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dabai) // 载入中显示图片
                .showImageForEmptyUri(R.drawable.dabai)// 图片的uri为空（未明确指定）的时候显示该图片。
                .showImageOnFail(R.drawable.dabai)// 载入失败显示的图片。
                .cacheOnDisk(true)// 启用外存缓存。
                .considerExifParams(true)// 考虑EXIF参数（如旋转方向）。
                .build();
        // `convert` runs for every visible row and may receive a recycled view. Each view property
        // it changes is therefore set in both branches of its checks.
        adapter = new CommonAdapter<Friend>(context, data, R.layout.friend_apply_item) {
            @Override
            public void convert(ViewHolder helper, final Friend item, final int position) {
                ImageView userPhoto = helper.getView(R.id.friend_apply_head);
                TextView apply_name = helper.getView(R.id.friend_apply_man_name);
                ImageView apply_sex = helper.getView(R.id.friend_apply_man_sex);
                TextView apply_age = helper.getView(R.id.friend_apply_man_age);
                TextView apply_content = helper.getView(R.id.friend_apply_cotent);
                ImageView apply_more = helper.getView(R.id.friend_apply_more);
                LinearLayout view = helper.getView(R.id.friend_apply_sex_layout);

                // `applyFriendList` stores "" when `headIcon` is missing, so fetched entries never
                // give a null here for the `startsWith` call below.
                final String photoUrl = data.get(position).getUserPhoto();
                String sex = data.get(position).getSex();
                // Tapping the avatar opens the requester's home page, passing the entry's `userId`
                // as "friendId".
                userPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PersonalHomePageMainActivity.class);
                        i.putExtra("friendId", item.getUserId());
                        startActivity(i);
                    }
                });
                // 记录布局中的原始图标，供复用的行恢复
                if (apply_more.getTag(R.id.friend_apply_more) == null) {
                    // The layout's original drawable is stored once per view, in a one-element
                    // array tagged with the view's id. A recycled row that showed the accepted
                    // icon can then get the original image back in the else branch.
                    apply_more.setTag(R.id.friend_apply_more, new Drawable[]{apply_more.getDrawable()});
                }
                // 已同意的申请更换图标并禁用点击
                if ("1".equals(item.getFlag())) {
                    apply_more.setImageResource(R.drawable.new_ico_qr);
                    apply_more.setClickable(false);
                    apply_more.setFocusable(false);
                    apply_more.setFocusableInTouchMode(false);
                    apply_more.setEnabled(false);
                } else {
                    // Restores the stored icon and re-enables clicks, so a view reused from an
                    // accepted row does not keep that row's disabled state.
                    apply_more.setImageDrawable(((Drawable[]) apply_more.getTag(R.id.friend_apply_more))[0]);
                    apply_more.setClickable(true);
                    apply_more.setEnabled(true);
                }
                // Any value other than "M", including null, shows the girl icon. Fetched entries
                // default to "M" when the server omits `sex`.
                if ("M".equals(sex)) {
                    apply_sex.setBackgroundResource(R.drawable.boy);
                } else {
                    apply_sex.setBackgroundResource(R.drawable.girl);
                }

                apply_name.setText(data.get(position).getNickName());
                apply_age.setText(data.get(position).getAge());
                apply_content.setText(data.get(position).getContent());

                String imageUrl = photoUrl;
                // Values not starting with "http" are treated as file names and get the thumbnail
                // path with the narrow_ prefix; "a.jpg" becomes ".../narrow_a.jpg". Full http or
                // https URLs are used unchanged.
                if (!photoUrl.startsWith("http")) {
                    // 缩略图
                    imageUrl = "http://res.host.example:5007/tt/img/narrow_" + photoUrl;
                }
                ImageLoader.getInstance().displayImage(imageUrl, userPhoto, options, animateFirstListener);

                apply_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog listener gets no row information, so the tapped index is kept
                        // in the field for `inviteAndIngore` to read.
                        positions = position;
                        //同意 或者 忽略
                        builder = new CustomDialog.Builder(context);
                        builder.setTitle("提示");
                        builder.setMessage("是否同意该好友申请？");
                        builder.setPositiveButton("确定", dialogButtonClickListener);
                        builder.setNegativeButton("忽略", dialogButtonClickListener);
                        builder.setEditTextVisible(false);
                        builder.create().show();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Fetching starts only after the adapter is attached, so the `notifyDataSetChanged` call
        // in the reply reaches the list.
        applyFriendList();
    }

    /**
     * Maps the positive button to type "1" (accept) and the negative button to "2" (ignore). Any
     * other `which` value sends nothing and leaves the dialog open.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    inviteAndIngore("1");
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:

                    inviteAndIngore("2");
                    dialog.dismiss();
                    break;
            }
        }
    };

    public void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fades in a loaded avatar over 500 ms only the first time its URI is shown in the process.
     * The list is static and synchronized because the image loader invokes the listener for every
     * row. Entries are never removed, so it grows with each distinct URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so no fade and no recording takes place.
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



    /**
     * Posts the relation id of the row at `positions`, sending the same value as both "type" and
     * "state". A blocking progress dialog stays up until a callback closes it.
     */
    private void inviteAndIngore(final String type) {
        ProDialog.setCancelable(false);
        ProDialog.show();
        HttpUtilsSign http = new HttpUtilsSign();
        final RequestParams params = new RequestParams();
        params.addBodyParameter("id", data.get(positions).getId());
        params.addBodyParameter("type", type);
        params.addBodyParameter("state", type);
        String url = "http://api.host.example:5006/tutong/app/friendRelation/mergeFriend";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                ProDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                ProDialog.dismiss();
                try {
                    // Only resultCode 10000 counts as success; any other code shows the
                    // network-error toast. A malformed body is just printed, since the progress
                    // dialog was already dismissed above.
                    JSONObject json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("APP", "同意或者拒绝好友申请" + json.toString());
                    if (resultCode == 10000) {
                        // Accepting keeps the entry but sets its flag to "1", so `convert` swaps
                        // the icon and disables the button. It also broadcasts FRIENDACTION.
                        // Ignoring removes the entry, which shifts the indexes of every later row
                        // down by one.
                        if (type.equals("1")) {
                            // 同意好友
                            Friend datas = data.get(positions);
                            datas.setFlag("1");
                            data.set(positions, datas);
                            adapter.notifyDataSetChanged();
                            sendBroadcast(new Intent("com.lanvotia.sameway.FRIENDACTION"));
                            Toast.makeText(context, R.string.friend_has, Toast.LENGTH_SHORT).show();
                        } else {
                            data.remove(positions);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Closes the progress dialog and reports a network error. The list keeps its
                // current state.
                ProDialog.cancel();
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                ProDialog.dismiss();
            }
        });

    }


    /**
     * POSTs the current user's id and appends each returned request to `data` without clearing it
     * first. It is called once, from `initData`.
     */
    private void applyFriendList() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId());
        String url = "http://api.host.example:5006/tutong/app/friendRelation/queryApplyFriendList";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only a toast appears, and the list stays as it was, empty on first
                // load.
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("sameway", "好友申请列表返回信息--friendRelation/queryApplyFriendList" + json.toString());
                    if (resultCode == 10000) {
                        // Each element must contain both `userInfoVo` and `friendRelationVo`.
                        // `getJSONObject` throws if either is missing, which ends parsing at that
                        // element.
                        JSONArray result = json.getJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {
                            Friend friend = new Friend();
                            JSONObject userInfoVo = result.getJSONObject(i).getJSONObject("userInfoVo");
                            JSONObject friendRelationVo = result.getJSONObject(i).getJSONObject("friendRelationVo");

                            // Missing fields fall back to "" for text, "M" for sex and "0" for
                            // age. The flag is never set here, so every fetched entry starts in
                            // the not-yet-accepted state.
                            String nickName = userInfoVo.has("nickName") ? userInfoVo.getString("nickName") : "";
                            String userid = friendRelationVo.has("userid") ? friendRelationVo.getString("userid") : "";
                            String id = friendRelationVo.has("id") ? friendRelationVo.getString("id") : "";
                            String applyContent = friendRelationVo.has("applyContent") ? friendRelationVo.getString("applyContent") : "";
                            String headIcon = userInfoVo.has("headIcon") ? userInfoVo.getString("headIcon") : "";
                            String sex = userInfoVo.has("sex") ? userInfoVo.getString("sex") : "M";
                            String age = userInfoVo.has("age") ? userInfoVo.getString("age") : "0";
                            friend.setNickName(nickName);
                            friend.setUserId(userid);
                            friend.setId(id);
                            friend.setContent(applyContent);
                            friend.setUserPhoto(headIcon);
                            friend.setSex(sex);
                            friend.setAge(age);
                            data.add(friend);
                        }
                        // The adapter is refreshed once after the whole array is parsed, not once
                        // per added entry.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

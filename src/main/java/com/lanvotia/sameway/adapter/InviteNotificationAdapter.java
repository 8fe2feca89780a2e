/*
 * Renders invite notifications in one of two layouts chosen by content type: a comment layout for
 * types 2, 6 and 7, and an application-management layout for type 3. In the management layout an
 * unhandled application opens a dialog, and the answer goes to inviteAndIngore, which posts the
 * new state to the server. On a success code that method updates both the shared data list and the
 * local LitePal table, marking the notice accepted or deleting it, and then refreshes the list.
 * Contact text in types 6 and 7 can be tapped to dial after a confirmation dialog.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.InviteCommentDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class InviteNotificationAdapter extends CommonAdapter<InviteCommentDB> {

    /**
     * Activity used for dialogs, string lookups and for starting the call and profile screens.
     */
    private Activity context;

    /**
     * Same list the base adapter displays; inviteAndIngore edits it in place and then calls
     * notifyDataSetChanged.
     */
    private List<InviteCommentDB> data;

    public InviteNotificationAdapter(Activity context, List<InviteCommentDB> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.data = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final InviteCommentDB notice, final int position) {


        LinearLayout comment = helper.getView(R.id.invite_notification_comment);
        LinearLayout manager = helper.getView(R.id.invite_notification_manager);

        LinearLayout sexLevel = helper.getView(R.id.apply_sex_layout);
        sexLevel.setVisibility(View.GONE);

        // The content type string alone picks the layout; only "3" leads to initManagerView, and
        // only "2", "6" and "7" lead to initCommentView.
        if ("3".equals(notice.getContentType())) {
            comment.setVisibility(View.GONE);
            manager.setVisibility(View.VISIBLE);
            initManagerView(helper, notice, position);
        } else if ("2".equals(notice.getContentType()) || "6".equals(notice.getContentType()) || "7".equals(notice.getContentType())) {
            comment.setVisibility(View.VISIBLE);
            manager.setVisibility(View.GONE);

            initCommentView(helper, notice);
        }

    }

    private void initCommentView(ViewHolder helper, final InviteCommentDB item) {

        RoundImageView userPhoto = helper.getView(R.id.comment_head);
        TextView comment_name = helper.getView(R.id.comment_name);
        TextView comment_time = helper.getView(R.id.comment_time);
        EmotionTextView comment_content = helper.getView(R.id.comment_content);

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("friendId", item.getUserId());
                mContext.startActivity(intent);
            }

        });

        // Only type "2" comments are forced onto one line; types 6 and 7 may wrap.
        comment_content.setSingleLine("2".equals(item.getContentType()) ? true : false);
        String inviteContent = item.getInviteContent();
        // Null content becomes an empty string, so the split and indexOf calls below never receive
        // null.
        inviteContent = TextUtils.isEmpty(inviteContent) ? "" : inviteContent;

        // split drops trailing empty strings, so a marker at the very end gives length 1 and falls
        // through to plain text. "Ta的联系方式为:123" splits into ["", "123"] and matches.
        if (("6".equals(item.getContentType()) || "7".equals(item.getContentType())) && inviteContent.split("Ta的联系方式为:").length > 1) {
            // 联系方式部分标蓝加下划线，点击拨打
            String ss = "Ta的联系方式为:";
            final String[] parts = inviteContent.split(ss);
            SpannableString amountS = new SpannableString(inviteContent);
            // Both spans cover the range from just after the first marker to the end; in
            // "好Ta的联系方式为:123" that range is "123".
            amountS.setSpan(new ForegroundColorSpan(Color.BLUE), inviteContent.indexOf(ss) + ss.length(), inviteContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            amountS.setSpan(new UnderlineSpan(), inviteContent.indexOf(ss) + ss.length(), inviteContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            comment_content.setText(amountS);

            comment_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // parts[1] is the text between the first marker and any second one; with a
                    // single marker it equals the highlighted range.
                    callPhone(parts[1]);
                }

            });
        } else if ("2".equals(item.getContentType())) {
            // Cleared because a reused row view may still hold a dial listener from a type 6 or 7
            // row.
            comment_content.setOnClickListener(null);
            comment_content.setText(inviteContent);
            // Type "2" needs a colon that is neither missing nor the last character. Otherwise
            // setEmojText is not called and the full content set above is kept.
            int index = inviteContent.indexOf(":");
            if (index < inviteContent.length() - 1 && index >= 0) {

                // For "A回复:hi" the index is 3, so content is "hi"; the prefix "A回复" contains 回复,
                // so the reply string is used instead of the comment string.
                String content = inviteContent.substring(index + 1, inviteContent.length());

                if (inviteContent.substring(0, index).contains("回复")) {
                    comment_content.setEmojText(context.getString(R.string.colon_prompt, context.getString(R.string.reply), content), 20);
                } else {
                    comment_content.setEmojText(context.getString(R.string.colon_prompt, context.getString(R.string.comment), content), 20);
                }
            }
        } else {
            // Reached by types 6 and 7 without the contact marker; the listener is cleared for the
            // same reuse reason as type 2.
            comment_content.setText(item.getInviteContent());
            comment_content.setOnClickListener(null);
        }
        String photoUrl = item.getUserUrl();
        comment_name.setText(CommonUtils.handlRemark(item.getUserId(), item.getUserName()));
        comment_time.setText(DataUtil.formatTimeString(context, item.getTime()));
        ImgLoader.displayAvatar(userPhoto, photoUrl);
    }

    private void initManagerView(ViewHolder helper, final InviteCommentDB item, final int position) {

        ImageView userPhoto = helper.getView(R.id.apply_man_head);
        TextView apply_name = helper.getView(R.id.apply_man_name);
        TextView apply_time = helper.getView(R.id.apply_time);
        LinearLayout llsex = helper.getView(R.id.apply_sex_layout);
        TextView apply_sex = helper.getView(R.id.apply_man_sex);
        TextView apply_lev = helper.getView(R.id.apply_man_lev);
        TextView apply_content = helper.getView(R.id.apply_cotent);
        ImageView apply_more = helper.getView(R.id.apply_more);

        String photoUrl = item.getUserUrl();
        String sex = item.getSex();

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("friendId", item.getUserId());
                mContext.startActivity(intent);
            }
        });

        // Any value other than "M", null included, gets the woman style.
        if ("M".equals(sex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
            apply_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
        } else {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            apply_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
        }
        if (!TextUtils.isEmpty(item.getLev())) {
            apply_lev.setText("Lv." + item.getLev());
        }
        // State "1" is written by inviteAndIngore after a successful accept; such rows get a
        // static icon with no click handler, and every other state opens isInvite.
        if ("1".equals(item.getState())) {
            apply_more.setImageResource(R.drawable.new_ico_qr);
            apply_more.setOnClickListener(null);
        } else {
            apply_more.setImageResource(R.drawable.new_ico_tj);
            apply_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInvite(position);
                }
            });
        }
        // The one-argument handlRemark result is shown when it is non-empty; otherwise the raw
        // user name is shown.
        String remarkName = CommonUtils.handlRemark(item.getUserId());
        if (!TextUtils.isEmpty(remarkName)) {
            apply_name.setText(remarkName);
        } else {
            apply_name.setText(item.getUserName());
        }
        apply_time.setText(DataUtil.formatTimeString(context, item.getTime()));
        apply_content.setText(item.getComment());
        ImgLoader.displayAvatar(userPhoto, photoUrl);
        // Replaces the avatar listener set earlier in this method, so taps start ProfileActivity
        // from the Activity field without FLAG_ACTIVITY_NEW_TASK.
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("friendId", item.getUserId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * position is captured when the row is bound and is used as an index into data when the button
     * is pressed.
     */
    private void isInvite(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否邀请？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A "true" value means the request is expired: after the toast it sends the same
                // state "2" request as the ignore button.
                if ("true".equals(data.get(position).getGreateState())) {
                    Toast.makeText(context, "该请求已经过期!", Toast.LENGTH_SHORT).show();
                    inviteAndIngore("2", position);
                } else {

                    inviteAndIngore("1", position);
                }


            }
        });
        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                inviteAndIngore("2", position);
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }

    /**
     * @param phone 打电话
     */
    private void callPhone(final String phone) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定要拨打" + phone);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                context.startActivity(intent);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }


    /**
     * state "1" accepts and "2" ignores. item is read before the request, so the success handler
     * acts on that object even if the list shifts while the request is running.
     */
    private void inviteAndIngore(final String state, final int positions) {
        HttpUtilsSign http = new HttpUtilsSign();

        RequestParams params = new RequestParams();
        final InviteCommentDB item = data.get(positions);
        params.addBodyParameter("activityId", data.get(positions).getActivityId());
        params.addBodyParameter("userId", data.get(positions).getUserId());
        params.addBodyParameter("state", state);

        String url = "http://api.invite-service.example:5006/tutong/app/applyActivity/updateApplyActivityState";

        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo, String s) {
                try {

                    JSONObject json = new JSONObject(stringResponseInfo.result);
                    LogUtil.i("xpp", "报名管理同意邀请（发送通知）和忽略邀请" + json.toString());
                    int resultCode = json.getInt("resultCode");
                    // 10000 means success; 9998, 9999 and 11111 show toasts, and any other code
                    // does nothing.
                    if (resultCode == 10000) {

                        if (state.equals("1")) {

                            InviteCommentDB datas = item;
                            datas.setState("1");
                            // indexOf uses equals, so the write-back happens only if the notice is
                            // still in the list; item has already been changed in place.
                            if (data.indexOf(datas) >= 0) {
                                data.set(data.indexOf(datas), datas);
                            }
                            ContentValues values = new ContentValues();
                            values.put("state", "1");
                            // Updates every local row with this noticeId; appending "" turns the
                            // id into the string form the where argument takes.
                            DataSupport.updateAll(InviteCommentDB.class, values, "noticeId = ?", datas.getNoticeId() + "");
                            // The redraw makes initManagerView show the state "1" icon without a
                            // click handler.
                            notifyDataSetChanged();
                        } else {
                            // On ignore, the notice is deleted both locally and from the list, so
                            // its row disappears.
                            DataSupport.deleteAll(InviteCommentDB.class, "noticeId = ?", item.getNoticeId() + "");
                            data.remove(item);
                            notifyDataSetChanged();
                        }


                    } else if (resultCode == 9998) {
                        Toast.makeText(context, "参数错误!", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 9999) {
                        Toast.makeText(context, "请求失败!", Toast.LENGTH_SHORT).show();
                    } else if (resultCode == 11111) {
                        Toast.makeText(context, "你操作的数据已不存在!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the list and the database are left unchanged, so the row can
                // be tried again.
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });


    }


}

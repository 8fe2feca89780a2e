/*
 * Binds one notice row from an SFCarNoticeDB: sender avatar and name, a message drawn by content
 * type, a formatted time, and either the first image of the related trip or a short trip summary.
 * Type 2 messages become a labelled single-line text. Type 3 messages get the part after the last
 * colon styled as a link, which asks for confirmation and then starts a phone call. Row views are
 * reused, so each bind first resets the listener, clickability and panel visibility that it may
 * change.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.SFCarNoticeDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SFCarNotificationAdapter extends CommonAdapter<SFCarNoticeDB> {

    /**
     * Used for string lookups, activity launches and the call dialog.
     */
    private Activity activity;

    public SFCarNotificationAdapter(Activity activity, List<SFCarNoticeDB> mDatas, int itemLayoutId) {
        super(activity, mDatas, itemLayoutId);
        this.activity = activity;
    }

    @Override
    public void convert(ViewHolder helper, SFCarNoticeDB notice, int position) {
        // All six views come from the reused row's ViewHolder, so each may still hold values from
        // the last notice shown in that row.
        ImageView rivPhoto = (ImageView) helper.getView(R.id.sfcar_notification_riv_photo);
        TextView tvName = (TextView) helper.getView(R.id.sfcar_notification_tv_name);
        EmotionTextView tvContent = (EmotionTextView) helper.getView(R.id.sfcar_notification_tv_content);
        TextView tvTime = (TextView) helper.getView(R.id.sfcar_notification_tv_time);
        ImageView ivPicture = (ImageView) helper.getView(R.id.sfcar_notification_iv_picture);
        TextView tvSfcarInfo = (TextView) helper.getView(R.id.sfcar_notification_tv_sfcarinfo);
        // The related trip may be null; then the picture and the summary both stay hidden by the
        // reset further down.
        SFCarInfoModel item = notice.getFreeRideVo();
        // The sender id is turned into a String by concatenating it with an empty string and
        // passed to CommonUtils.handlRemark together with the nickname.
        tvName.setText(CommonUtils.handlRemark(notice.getFromUserId() + "", notice.getNickName()));
        String content = notice.getContent();
        // Only type 3 sets a listener, so clearing it here keeps a reused row from dialing a
        // number from an earlier notice.
        tvContent.setOnClickListener(null);
        tvContent.setClickable(false);
        // Plain text is the default for every content type; the branches below only replace it.
        tvContent.setText(content);
        // 评论回复类型
        if (notice.getContentType() == 2) {
            if (!TextUtils.isEmpty(content)) {
                // indexOf takes the first colon, so for "A回复B:x:y" the prefix is "A回复B" and the
                // remainder is "x:y".
                int index = content.indexOf(":");
                // Needs a colon that is not the last character. Otherwise the full content set
                // above is kept.
                if (index < content.length() - 1 && index >= 0) {
                    String contentStr = content.substring(index + 1, content.length());
                    String nickname = content.substring(0, index);
                    // 回复类型
                    if (nickname.contains("回复")) {
                        // Example: "A回复B:hi" has 回复 in its prefix, so the row shows colon_prompt
                        // built from the reply label and "hi"; 20 is passed to setEmojText as
                        // given.
                        tvContent.setEmojText(activity.getString(R.string.colon_prompt, activity.getString(R.string.reply), contentStr), 20);
                    } else { // 评论
                        tvContent.setEmojText(activity.getString(R.string.colon_prompt, activity.getString(R.string.comment), contentStr), 20);
                    }
                }
                // Set for any non-empty type 2 content, even when no usable colon left the raw
                // text in place.
                tvContent.setSingleLine(true);
            }
        } else if (notice.getContentType() == 3) { // 拨打电话
            if (content.contains(":")) {
                // lastIndexOf picks the last colon, so "tel: me:12345" yields "12345"; a trailing
                // colon yields an empty number and spans that cover nothing.
                int indexDot = content.lastIndexOf(":");
                final String phoneNumber = content.substring(indexDot + 1, content.length());
                SpannableString spannable = new SpannableString(content);
                // Both spans run from one past the colon to the end, colouring with an opaque ARGB
                // value and underlining; 34 is the flags argument.
                spannable.setSpan(new ForegroundColorSpan(0xff60a5cd), indexDot + ":".length(), content.length(), 34);
                spannable.setSpan(new UnderlineSpan(), indexDot + ":".length(), content.length(), 34);
                tvContent.setSingleLine(false);
                tvContent.setText(spannable);
                tvContent.setClickable(true);
                // phoneNumber is final so the listener dials the number from this bind.
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(phoneNumber);
                    }
                });
            }
        }
        tvTime.setText(DataUtil.formatTimeString(activity, notice.getCreateTime()));
        String headIcon = notice.getHeadIcon();
        ImgLoader.displayAvatar(rivPhoto, headIcon);
        // Tapping the avatar opens ProfileActivity with the sender id as a String under
        // "friendId".
        rivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("friendId", notice.getFromUserId() + "");
                activity.startActivity(intent);
            }
        });
        // Hiding both first means a reused row shows at most one of them, and neither when there
        // is no trip.
        ivPicture.setVisibility(View.GONE);
        tvSfcarInfo.setVisibility(View.GONE);
        if (item != null) {
            if (!TextUtils.isEmpty(item.getImageCollection())) {
                ivPicture.setVisibility(View.VISIBLE);
                // Only the first comma-separated name is loaded, with a "narrow_" prefix on the
                // image host; a value made only of commas splits to an empty array, which the
                // length check skips.
                String[] img = item.getImageCollection().split(",");
                if (img.length > 0) {
                    ImageLoader
                            .getInstance()
                            .displayImage("http://res.img-host.example:5007/tt/img/"
                                            + "narrow_"
                                            + img[0],
                                    ivPicture,
                                    ImageDisplayOption.defaultOptions);
                }
            } else {
                tvSfcarInfo.setVisibility(View.VISIBLE);
                // Gives "(车主)X-Y" when type is "1" and "(乘客)X-Y" for any other value, null
                // included, with X and Y from getCityIntercept on departure and destination.
                String strInfo = "("
                        + ("1".equals(item.getType()) ? "车主" : "乘客") + ")"
                        + Utils.getInstance().getCityIntercept(
                        item.getDepaPlace()) + "-"
                        + Utils.getInstance().getCityIntercept(
                        item.getDestPlace());
                tvSfcarInfo.setText(strInfo);
            }
        }
    }

    /**
     * 拨打电话
     *
     * @param phone
     */
    private void callPhone(final String phone) {
        // Only the positive button sends ACTION_CALL with a tel: URI, which places the call
        // directly and needs the CALL_PHONE permission; the negative button just closes the
        // dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要拨打" + phone);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setEditTextVisible(false);
        builder.create().show();
    }
}

/*
 * Fills a comment row from a CommentInfoDB. It shows the commenter's name, preferring the remark
 * name, a relative time, emoji-rendered content, and a highlighted "回复 name:" prefix when the
 * comment replies to another user. Tapping the avatar opens ProfileActivity for the user id held
 * in commentId.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.CommentInfoDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.ArrayList;

public class CommentAdapter extends CommonAdapter<CommentInfoDB> {
    int dycPostion;//点击评论位置
    private
    Context context;

    public CommentAdapter(Context context, ArrayList<CommentInfoDB> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, final CommentInfoDB item, int position) {
        RoundImageView userPhoto = helper.getView(R.id.com_user_photo);
        TextView userName = helper.getView(R.id.com_user_name);
        TextView userTime = helper.getView(R.id.com_user_time);
        TextView replay = helper.getView(R.id.com_user_replay);
        EmotionTextView userContent = helper.getView(R.id.com_user_content);

        // commentId is used as the commenter's user id, both for the remark lookup and for the
        // profile Intent. When it is empty, the nickname is shown.
        if (!TextUtils.isEmpty(item.getCommentId())) {
            String remarkName = CommonUtils.handlRemark(item.getCommentId());
            if (!TextUtils.isEmpty(remarkName)) {
                userName.setText(remarkName);
            } else {
                userName.setText(item.getNickName());
            }
        } else {
            userName.setText(item.getNickName());
        }


        userTime.setText(DataUtil.formatTimeString1(context, item.getCreateTime()));
        //动态评论回复评论则replay显示内容
        if (TextUtils.isEmpty(item.getCommentOnId())) {
            userContent.setEmojText(item.getCommentContent(), 20);
            // The reply prefix is reset to empty so a recycled row does not keep a previous
            // reply's prefix.
            replay.setText("");
        } else {
            // The reply target uses its remark name if there is one and otherwise its nickname.
            // The name goes into the HTML prefix, which Html.fromHtml styles with the link color.
            String remarkNick = CommonUtils.handlRemark(item.getCommentOnId());
            if (TextUtils.isEmpty(remarkNick)) {
                remarkNick = item.getCommentOnNickName();
            }
            replay.setText(Html.fromHtml("回复  <font color='#3d6ca6'>" + remarkNick + "</font>: "));
            userContent.setEmojText(item.getCommentContent(), 20);
        }
        ImgLoader.displayAvatar(userPhoto, item.getHeadIcon());
        userPhoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("friendId", item.getCommentId());
                        context.startActivity(intent);
                    }
                });
    }

    public interface DeldynCommentOnClickListener {
        void onDelClick(String info, int position);
    }
}

/*
 * Binds one comment row under a carpool post: the author's name, the time, the avatar and the
 * comment text. A reply is shown with a "reply name:" prefix, and the replied-to name is coloured.
 * Names prefer the local remark from CommonUtils.handlRemark and fall back to the server nickname.
 * Tapping the avatar opens ProfileActivity for the commenter.
 */
package com.lanvotia.sameway.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.SFCarCommentModel;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

@SuppressLint("NewApi")
public class SFCarInfoCommentAdapter extends CommonAdapter<SFCarCommentModel> {

	private Context context;
	private Activity activity;

	public SFCarInfoCommentAdapter(Context context, List<SFCarCommentModel> mDatas, int itemLayoutId, SFCarInfoModel model) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.mDatas = mDatas;
	}

	@Override
	public void convert(ViewHolder helper, final SFCarCommentModel item, int position) {
		RoundImageView userPhoto = (RoundImageView) helper.getView(R.id.com_user_photo);
		TextView userName = (TextView) helper.getView(R.id.com_user_name);
		TextView userTime = (TextView) helper.getView(R.id.com_user_time);
		EmotionTextView userContent = (EmotionTextView) helper.getView(R.id.com_user_content);
		TextView delComent = (TextView)  helper.getView(R.id.del_coment);
		
		// Without a commenter id no remark lookup is done, and the nickname is used directly.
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
		// createTime must hold a numeric string; a null or non-numeric value makes parseLong
		// throw, and the row is not bound.
		userTime.setText(DataUtil.formatTimeString2(context,
				Long.parseLong(item.getCreateTime())));
		
		// The delete control is always hidden here, whoever wrote the comment.
		delComent.setVisibility(View.GONE);
		
		// An empty commentOnId means a top-level comment, so it gets no reply prefix.
		if (TextUtils.isEmpty(item.getCommentOnId())) {
			userContent.setEmojText(item.getCommentContent(), 20);
		} else {
			String name = CommonUtils.handlRemark(item.getCommentOnId());
			if (TextUtils.isEmpty(name)) {
				name = item.getRelyNickName();
			}
			// The prefix is two characters and two spaces, so the name always starts at index 4 of
			// content.
			String content = "回复  " + name + ": " + item.getCommentContent();
			String color = "#3d6ca6";
			// The start 4 and length name.length() cover the name exactly; a three-character name
			// spans indexes 4 to 6.
			userContent.setEmojText(content, 20, 4, name.length(), color);
		}

		ImgLoader.displayAvatar(userPhoto, item.getHeadIcon());
		userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra("friendId", item.getCommentId());
				context.startActivity(intent);
			}
		});
	}

}

/*
 * Fills one row of the fans list from a FansDB record in the same way as the followed-users rows,
 * with its own view ids. The difference is the name: a remark is considered only when the fan's id
 * is a key in SameWayApplication.staticUserFollowMap; otherwise the nickname is shown as is. A row
 * click opens the fan's profile for a result, using the same request code
 * AttentionActivity.Attention_TAG as the followed-users list.
 */
package com.lanvotia.sameway.adapter.fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.message.fans.AttentionActivity;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

/**
 * 粉丝Adapter
 */
public class FansAdapter extends CommonAdapter<FansDB> {
	private Context context;
	private List<FansDB> data;
	private int itemLayoutId;

	/**
	 * Must be built with an Activity as context, since the row click casts it to Activity to start
	 * the profile for a result.
	 */
	public FansAdapter(Context context, List<FansDB> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context=context;
		this.data = mDatas;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public void convert(ViewHolder helper, FansDB item, final int position) {
		RoundImageView headphoto = (RoundImageView) helper.getView(R.id.fansactivity_riv_headphoto);
		ImageView xuzha = (ImageView) helper.getView(R.id.fansactivity_iv_xuzha);
		TextView name = (TextView) helper.getView(R.id.fansactivity_tv_name);
		LinearLayout llsex = (LinearLayout) helper.getView(R.id.fansactivity_llsex);
		TextView usersex = (TextView) helper.getView(R.id.fansactivity_iv_sex);
		TextView level = (TextView) helper.getView(R.id.fansactivity_tv_level);
		TextView content = (TextView) helper.getView(R.id.fansactivity_tv_content);
		RelativeLayout rl=helper.getView(R.id.fansactivity_rl);
			
			//设置头像
			String photoUrl = item.getHeadIcon();
			ImgLoader.displayAvatar(
					headphoto, photoUrl);
			String remarkName;
			// A fan whose id is absent from staticUserFollowMap always shows the nickname, even if
			// a remark exists. A present id uses a non-empty remark and falls back to the nickname
			// otherwise.
			if (SameWayApplication.staticUserFollowMap
            .containsKey(item.getId())) {
				remarkName = CommonUtils.handlRemark(
						item.getId());

				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(item.getNickName());
				}

			} else {
				name.setText(item.getNickName());
			}
					
			// 性别
			if("M".equals(item.getSex())){
				// Only the exact string "M" lands here; null, lowercase or any other value falls
				// to the female pair.
				llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
				usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
			}else{
				llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				usersex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
			}
			// 等级
			if (!TextUtils.isEmpty(item.getLev())) {
				// Written only for a non-empty level, e.g. "12" becomes "Lv.12"; an empty level
				// leaves the recycled text in place.
				level.setText("Lv." + item.getLev());
			}
			content.setText(item.getSign());
			
			// 知名徽章
			String celebrityMedal =item.getCelebrityMedal();
			// Only "0" and "" hide the badge, so a null code shows it; 1, 2 and 3 map to
			// pic_symbol_1, pic_symbol_3 and pic_symbol_2, and other codes leave the background
			// unchanged.
			if (!"0".equals(celebrityMedal)&&!"".equals(celebrityMedal)) {
				xuzha.setVisibility(View.VISIBLE);
				if ("1".equals(celebrityMedal)) {
					xuzha.setBackgroundResource(R.drawable.pic_symbol_1);
				} else if ("2".equals(celebrityMedal)) {
					xuzha.setBackgroundResource(R.drawable.pic_symbol_3);
				} else if ("3".equals(celebrityMedal)) {
					xuzha.setBackgroundResource(R.drawable.pic_symbol_2);
				}
			}else{
				xuzha.setVisibility(View.GONE);
			}
			
			rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ProfileActivity.class);
					// The friendId extra comes from the item captured at bind time; Attention_TAG
					// is the request code returned to the host's onActivityResult.
					intent.putExtra("friendId", item.getId());
					((Activity) context)
							.startActivityForResult(intent, AttentionActivity.Attention_TAG);
				}
			});
			
			
			
	}
	
}

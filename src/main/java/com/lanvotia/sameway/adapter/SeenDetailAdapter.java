/*
 * Binds one reader per row for a read-details list: avatar, a name that prefers the local remark,
 * a sex badge, level, time and content. The whole row opens that user's profile when tapped. No
 * state is kept between binds apart from the views the ViewHolder reuses.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.SeenUserlist;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

/**
 * 
 * @Description:已阅详情适配器
 */
public class SeenDetailAdapter extends CommonAdapter<SeenUserlist>{
	
	/**
	 * Needed to start ProfileActivity from the row click.
	 */
	private Context context;
	private List<SeenUserlist> data;
	private int itemLayoutId; 
	
	public SeenDetailAdapter(Context context,List<SeenUserlist> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.data = mDatas;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * The views come from the reused row, so each one is set on every bind.
	 */
	@Override
	public void convert(ViewHolder helper, final SeenUserlist item, int position) {
		RelativeLayout rl = helper.getView(R.id.rl);
		RoundImageView  headIcon = helper.getView(R.id.user_profile_photo);
		TextView  username = helper.getView(R.id.user_name);
		LinearLayout llsex = helper.getView(R.id.user_llsex);
		TextView tvsex = helper.getView(R.id.user_sex_img);
		TextView tvlev = helper.getView(R.id.user_grade);
		TextView tvtime = helper.getView(R.id.time);
		TextView tvcontent = helper.getView(R.id.content);
		
		//头像列
		String photoId = item.getHeadIcon();
		ImgLoader.displayAvatar(headIcon, photoId);
		//姓名列
		String userName = item.getNickName();
		// A non-empty remark from CommonUtils.handlRemark wins; an empty or null remark falls back
		// to the nickname.
		String remarkName = CommonUtils.handlRemark(item.getUserId());
		if (!TextUtils.isEmpty(remarkName)) {
			username.setText(remarkName);
		}else {
			username.setText(userName);
		}
		
		//性别、等级列
		String sex= item.getSex();
		// Any value other than exactly "M", null included, gets the woman badge and icon.
		if("M".equals(sex)){
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
			tvsex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		}else{
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			tvsex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		}
		
		// Shown as "Lv." followed by the raw level, e.g. "Lv.3".
		tvlev.setText("Lv."+item.getLev());
		//时间列
		tvtime.setText(DataUtil.getTime(item.getUpdateTime()));
		//内容列
		tvcontent.setText(item.getContent());
		//设置点击事件
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//跳转到个人详情页
				Intent intent=new Intent(context,ProfileActivity.class);
				// The user id goes under "friendId", the same key the other adapters use for
				// ProfileActivity.
				intent.putExtra("friendId", item.getUserId());
				context.startActivity(intent);
			}
		});
	}

}

/*
 * Binds a read list in which a row can show a date header when its tag is "0". A row whose end is
 * "0" is swapped for a "more" entry that opens SeenDetailActivity for that date. Other rows show
 * the same avatar, name, sex, level, time and content as the detail list and open the user's
 * profile when tapped. The header's text is read back when "more" is tapped, so the header must be
 * set before the listener fires.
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
import com.lanvotia.sameway.activity.mine.seen.SeenDetailActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.SeenUserlist;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description:已阅列表推荐的适配器
 */
public class SeenListViewAdapter extends CommonAdapter<SeenUserlist>{
	
	private Context context;
	private List<SeenUserlist> data;
	private int itemLayoutId; 
	
	public SeenListViewAdapter(Context context,List<SeenUserlist> data, int itemLayoutId) {
		super(context, data, itemLayoutId);
		this.context = context;
		this.data = data;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public void convert(ViewHolder helper, final SeenUserlist item, int position) {
		
		// Final so the more listener can read the header text when tapped.
		final TextView tvdate = helper.getView(R.id.tv_date);
		LinearLayout llmore = helper.getView(R.id.ll_more);
		RelativeLayout rl = helper.getView(R.id.rl);
		RoundImageView  headIcon = helper.getView(R.id.user_profile_photo);
		TextView  username = helper.getView(R.id.user_name);
		LinearLayout llsex = helper.getView(R.id.user_llsex);
		TextView tvsex = helper.getView(R.id.user_sex_img);
		TextView tvlev = helper.getView(R.id.user_grade);
		TextView tvtime = helper.getView(R.id.time);
		TextView tvcontent = helper.getView(R.id.content);
		
		//时间标题列
		if (!TextUtils.isEmpty(item.getTag()) && item.getTag().equals("0")) {
			// A tag that is null, empty or anything but "0" hides the header.
			tvdate.setVisibility(View.VISIBLE);
		}else {
			tvdate.setVisibility(View.GONE);
		}
		
		// The text is set even when the header is hidden. The item's date from DataUtil.getDate is
		// compared with today formatted as "MM月dd日", and only an exact string match becomes "今天",
		// so a match needs getDate to produce that same pattern.
		Date d=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日");
		String current=sdf.format(d);
		String date=DataUtil.getDate(item.getCreateTime());
		
		if (date.equals(current)) {
			tvdate.setText("今天");
		}else {
			tvdate.setText(date);
		}
		// An end of "0" swaps the user row for the more entry; the else branch restores both views
		// because rows are reused.
		if (!TextUtils.isEmpty(item.getEnd()) && item.getEnd().equals("0")) {
			rl.setVisibility(View.GONE);
			llmore.setVisibility(View.VISIBLE);
			llmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,SeenDetailActivity.class);
					// Sends the header text (e.g. "今天") as "titleDate" and the raw createTime as
					// "createDate".
					intent.putExtra("titleDate", tvdate.getText().toString());
					intent.putExtra("createDate", item.getCreateTime());
					context.startActivity(intent);
				}
			});
		}else {
			llmore.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
		}
		//头像列
		String photoId = item.getHeadIcon();
		ImgLoader.displayAvatar(headIcon, photoId);
		//姓名列
		String userName = item.getNickName();
		// A non-empty remark wins; otherwise the nickname is shown.
		String remarkName = CommonUtils.handlRemark(item.getUserId());
		if (!TextUtils.isEmpty(remarkName)) {
			username.setText(remarkName);
		}else {
			username.setText(userName);
		}
		
		//性别、等级列
		String sex= item.getSex();
		// Anything but exactly "M" gets the woman style.
		if("M".equals(sex)){
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
			tvsex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		}else{
			llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			tvsex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		}
		
		tvlev.setText("Lv."+item.getLev());
		//时间列
		tvtime.setText(DataUtil.getTime(item.getUpdateTime()));
		//内容列
		tvcontent.setText(item.getContent());
		//设置点击事件
		rl.setOnClickListener(new View.OnClickListener() {
			// Still attached when the more branch hides the row, but it can only fire while the
			// row is visible.
			@Override
			public void onClick(View arg0) {
				//跳转到个人详情页
				Intent intent=new Intent(context,ProfileActivity.class);
				intent.putExtra("friendId", item.getUserId());
				context.startActivity(intent);
			}
		});
	}

}

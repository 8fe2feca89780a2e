/*
 * Binds visitor records into list rows showing avatar, display name, sex badge, medal, level,
 * medal name, destination, signature and update time. Child views are looked up once per inflated
 * row and cached in a ViewHodler stored as the row's tag, so recycled rows skip the lookups. Row
 * position decides the section header: the first row is labelled as the current holder and the
 * second opens the other-visitors section with the count passed to setTotalNum.
 */
package com.lanvotia.sameway.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.VisiterModel;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.view.RoundImageView;

import java.util.List;

public class VisitHereOtherVisiterAcapter extends BaseAdapter {

	private Context context;
	private List<VisiterModel.Result.Visiter_Info> data;
	/**
	 * Shown in the second row's header; stays 0 until setTotalNum is called and is read again on
	 * each getView.
	 */
	private int totalNum;//总数目
	public VisitHereOtherVisiterAcapter(Context context,List<VisiterModel.Result.Visiter_Info> data){
		this.context = context;
		this.data = data;
	}
	
	public int getCount() {
		return data.size();
	}

	public void setTotalNum(int totalNum){
		this.totalNum = totalNum;
	}
	
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Uses the position as the id, so an item's id changes when items before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler h = null;
		if(null==convertView){
			// Inflated without a parent, so the layout root's layout params are not applied; the
			// holder is then attached as the tag so later calls reuse it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_visithere_visiter, null);
			h = new ViewHodler();
			h.visithere_item_iv_headImage = (RoundImageView)convertView.findViewById(R.id.visithere_item_iv_headImage);//头像
			h.visithere_item_iv_xunZhang = (ImageView)convertView.findViewById(R.id.visithere_item_iv_xunZhang);//勋章
			h.visithere_item_tv_username = (TextView)convertView.findViewById(R.id.visithere_item_tv_username);//名字
			h.visithere_item_ll_sexBackgroundColor = (LinearLayout)convertView.findViewById(R.id.visithere_item_ll_sexBackgroundColor);//性别背景颜色
			h.visithere_item_tv_sex = (TextView)convertView.findViewById(R.id.visithere_item_tv_sex);//性别
			
			h.visithere_item_tv_lev = (TextView)convertView.findViewById(R.id.visithere_item_tv_lev);//等级
			h.visithere_item_tv_model = (TextView)convertView.findViewById(R.id.visithere_item_tv_model);//模式
			h.visithere_item_tv_destination = (TextView)convertView.findViewById(R.id.visithere_item_tv_destination);//目的地
			h.visithere_item_tv_signature = (TextView)convertView.findViewById(R.id.visithere_item_tv_signature);//个性签名
			
			h.visithere_item_tv_time = (TextView)convertView.findViewById(R.id.visithere_item_tv_time);//时间
			h.visithere_item_view_viewLine = convertView.findViewById(R.id.visithere_item_view_viewLine);
			convertView.setTag(h);
			
			h.visithere_ll1 = (LinearLayout)convertView.findViewById(R.id.visithere_ll1);
			h.visithere_item_view_viewColor = convertView.findViewById(R.id.visithere_item_view_viewColor);
			h.visithere_item_tips = (TextView)convertView.findViewById(R.id.visithere_item_tips);
			
		}else{
			h = (ViewHodler)convertView.getTag();
		}
		
		VisiterModel.Result.Visiter_Info info = data.get(position);
		
		// Tag "T" marks a row that opens the other-visitors section; the position block further
		// down runs later and sets the header visibility and text the row ends up with.
		if(!TextUtils.isEmpty(info.getTag()) && info.getTag().equals("T")){
			h.visithere_ll1.setVisibility(View.VISIBLE);
			h.visithere_item_tips.setText("其他到访者");
		}else{
			h.visithere_ll1.setVisibility(View.GONE);
		}
		
		//头像
		ImgLoader.displayAvatar(h.visithere_item_iv_headImage ,info.getHeadIcon());
		// A non-empty remark for this user id takes the place of the nickname.
		String remarkName = CommonUtils.handlRemark(info.getUserId());
		/**
		 * 备注
		 */
		if(!TextUtils.isEmpty(remarkName)){
			h.visithere_item_tv_username.setText(remarkName);
		}else{
			h.visithere_item_tv_username.setText(info.getNickName());
		}
		
		//性别
		if("M".equals(info.getSex())){
			//男
			Drawable drawable = context.getResources().getDrawable(R.drawable.ico_man);
			// Bounds must be set because setCompoundDrawables draws with the drawable's existing
			// bounds; any sex value other than "M", null included, falls to the woman style below.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			h.visithere_item_tv_sex.setCompoundDrawables(drawable, null, null, null);
			h.visithere_item_ll_sexBackgroundColor.setBackgroundResource(R.drawable.corner_theme_sex_man);
		}else{
			//女
			Drawable drawable = context.getResources().getDrawable(R.drawable.ico_won);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			h.visithere_item_tv_sex.setCompoundDrawables(drawable, null, null, null);
			h.visithere_item_ll_sexBackgroundColor.setBackgroundResource(R.drawable.corner_theme_sex_woman);
		}
		
		//勋章
		if (info.getCelebrityMedal() == 1) {
			// Medal values 1, 2 and 3 map to pic_symbol_1, pic_symbol_3 and pic_symbol_2 in that
			// order; any other value hides the medal image.
			h.visithere_item_iv_xunZhang.setVisibility(View.VISIBLE);
			h.visithere_item_iv_xunZhang.setImageResource(R.drawable.pic_symbol_1);
		} else if (info.getCelebrityMedal() == 2) {
			h.visithere_item_iv_xunZhang.setVisibility(View.VISIBLE);
			h.visithere_item_iv_xunZhang.setImageResource(R.drawable.pic_symbol_3);
		} else if (info.getCelebrityMedal() == 3) {
			h.visithere_item_iv_xunZhang.setVisibility(View.VISIBLE);
			h.visithere_item_iv_xunZhang.setImageResource(R.drawable.pic_symbol_2);
		}else{
			h.visithere_item_iv_xunZhang.setVisibility(View.GONE);
		}
		
		//等级
		h.visithere_item_tv_lev.setText("Lv."+info.getLev());
		
		//模式
		if(TextUtils.isEmpty(info.getMedalName())){
			// INVISIBLE rather than GONE keeps the label's space in the row layout.
			h.visithere_item_tv_model.setVisibility(View.INVISIBLE);
		}else{
			h.visithere_item_tv_model.setVisibility(View.VISIBLE);
			h.visithere_item_tv_model.setText(info.getMedalName());
		}
		
		//目的地
		h.visithere_item_tv_destination.setText(info.getTargetArea());
		
		//个性签名
		h.visithere_item_tv_signature.setText(info.getSign());
		//时间
		if(TextUtils.isEmpty(info.getUpdateTime())){
			h.visithere_item_tv_time.setVisibility(View.INVISIBLE);
		}else{
			h.visithere_item_tv_time.setVisibility(View.VISIBLE);
			// The update time arrives as a numeric string, e.g. "12345" becomes 12345L before
			// formatting; a non-numeric value makes Long.parseLong throw NumberFormatException.
			h.visithere_item_tv_time.setText(DataUtil.formatTimeString2(context, Long.parseLong(info.getUpdateTime())));
		}
		
		
		//界线
		if(position==data.size()){
			h.visithere_item_view_viewLine.setVisibility(View.GONE);
		}
		
		//位置
		if(position==0){
			// Position 0 gets the current-holder header "现任领主" and position 1 the other-visitors
			// header with totalNum, e.g. totalNum 8 gives "其他到访者(8人)"; every later row hides the
			// header, overriding the tag check above.
			h.visithere_item_view_viewColor.setVisibility(View.GONE);
			h.visithere_ll1.setVisibility(View.VISIBLE);
			h.visithere_item_tips.setText("现任领主");
		}else if(position==1){
			h.visithere_item_view_viewColor.setVisibility(View.GONE);
			h.visithere_ll1.setVisibility(View.VISIBLE);
			h.visithere_item_tips.setText("其他到访者(" + totalNum+ "人)");
		}else{
			h.visithere_item_view_viewColor.setVisibility(View.GONE);
			h.visithere_ll1.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Holds the row's child views found once at inflation, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	class ViewHodler{
		private LinearLayout visithere_ll1;
		private TextView visithere_item_tips;
		private View visithere_item_view_viewColor;
		private RoundImageView visithere_item_iv_headImage;//头像
		private ImageView visithere_item_iv_xunZhang;//勋章
		private TextView visithere_item_tv_username;//名字
		
		private LinearLayout visithere_item_ll_sexBackgroundColor;//性别的背景颜色
		private TextView visithere_item_tv_sex;//性别
		private TextView visithere_item_tv_lev;//等级
		private TextView visithere_item_tv_model;//模式
		private TextView visithere_item_tv_destination;//目的地
		private TextView visithere_item_tv_signature;//个性签名
		private TextView visithere_item_tv_time;//时间
		
		private View visithere_item_view_viewLine;//分隔线
	}
}

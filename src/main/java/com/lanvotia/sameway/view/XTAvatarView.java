/*
 * Avatar made of a full-size RoundImageView with a small badge ImageView pinned to the
 * bottom-right corner. Each setAvatar overload loads the picture, either from a URL through
 * ImgLoader.displayAvatar or from a drawable resource, and then sets the badge. The overloads
 * without an icon type pass 0, which clears the badge. setBorder forwards to the RoundImageView.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.glide.ImgLoader;

public class XTAvatarView extends RelativeLayout {

	Context context;
	RoundImageView avatar;
	ImageView icon;
	
	/**
	 * Indexed by icon type; slot 0 is unused, and types 2 and 3 map to pic_symbol_3 and
	 * pic_symbol_2 respectively.
	 */
	int[] resIds = {0, R.drawable.pic_symbol_1, R.drawable.pic_symbol_3, R.drawable.pic_symbol_2};
	/**
	 * Transparent drawable shared by every badge clear, so an out-of-range type shows no badge.
	 */
	final ColorDrawable drawable = new ColorDrawable(0);
	
	public XTAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public XTAvatarView(Context context) {
		super(context);
		init(context);
	}
	
	public XTAvatarView(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	void init(Context context){
		this.context = context;
		avatar = new RoundImageView(context);
		icon = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// The avatar is added before the badge so the badge draws on top of it.
		addView(avatar, params);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		addView(icon, params1);
	}
	
	/**
	 * 设置外圈颜色
	 * @param bgColorResId	颜色
	 * @param width   颜色宽度
	 */
	public void setBorder(int bgColorResId,int width){
		avatar.setBorderColor(bgColorResId, width);
	}
	
	/**
	 * 设置Icon
	 * @param iconType  1-3 显示对应Icon，其他值不显示
	 */
	void setIcon(int iconType){
		// Only 1 to 3 index resIds; 0, negatives and values above 3 clear the badge instead of
		// reading outside the array.
		if(iconType>0 && iconType<4){
			icon.setImageResource(resIds[iconType]);
		}else{
			icon.setImageDrawable(drawable);
		}
	}
	
	/**
	 * 设置网络头像
	 * @param url
	 */
	public void setAvatar(String url){
		ImgLoader.displayAvatar(avatar, url);
		setIcon(0);
	}
	
	/**
	 * 设置本地头像
	 * @param resId
	 */
	public void setAvatar(int resId){
		avatar.setImageResource(resId);
		avatar.setTag("");
		setIcon(0);
	}
	
	/**
	 * 显示网络头像和指定Icon
	 * @param url
	 * @param iconType
	 */
	public void setAvatar(String url, int iconType){
		ImgLoader.displayAvatar(avatar, url);
		setIcon(iconType);
	}
	
	/**
	 * 显示本地头像和指定Icon
	 * @param resId
	 * @param iconType
	 */
	public void setAvatar(int resId, int iconType){
		avatar.setImageResource(resId);
		setIcon(iconType);
	}
}

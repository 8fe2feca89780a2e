/*
 * Binds one row of the carpool list. The row shows the poster's display name, level and sex
 * styling, the route with up to two via cities, the departure time, the join and comment counts, a
 * shortened description, the state badge, seats, vehicle type, medals and the driver/passenger
 * tag. Many views are shown or hidden per item, and each one is set on every path, so a reused row
 * never keeps the previous item's state. Tapping the avatar opens ProfileActivity for the poster;
 * only the first image in imageCollection is loaded as a thumbnail.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SFCarListAdapter extends CommonAdapter<SFCarInfoModel> {

	public static int REQUEST_CAR_INFO = 1000;
	private Activity activity;
	private String userId;
	
	public SFCarListAdapter(Activity activity, List<SFCarInfoModel> mDatas, int itemLayoutId) {
		super(activity, mDatas, itemLayoutId);
		userId = UserConfig.getInstance(activity).getUserId();
		this.activity = activity;
	}
	
	@Override
	public void convert(ViewHolder helper, final SFCarInfoModel item, int position) {
		RoundImageView rivPhoto = helper.getView(R.id.sfcar_fragment_riv_photo);
		TextView tvNicName = helper.getView(R.id.sfcar_fragment_tv_nickname);
		TextView tvLevel = helper.getView(R.id.sfcar_fragment_tv_level);
		TextView tvModel = helper.getView(R.id.sfcar_fragment_tv_model);
		ImageView ivSex = helper.getView(R.id.sfcar_fragment_iv_sex);
		ImageView ivPicture = helper.getView(R.id.sfcar_fragment_iv_picture);
		TextView tvStartCity = helper.getView(R.id.sfcar_fragment_tv_startcity);
		TextView tvEndCity = helper.getView(R.id.sfcar_fragment_tv_endcity);
		TextView tvStartTime = helper.getView(R.id.sfcar_fragment_tv_starttime);
		TextView tvWayCity = helper.getView(R.id.sfcar_fragment_tv_waycity);
		TextView tvDescriptionContent = helper.getView(R.id.sfcar_fragment_tv_descriptioncontent);
		TextView tvCatType = helper.getView(R.id.sfcar_fragment_tv_cattype);
		TextView tvSeatNumber = helper.getView(R.id.sfcar_fragment_tv_seatnumber);
		TextView tvJoin = helper.getView(R.id.sfcar_fragment_tv_join);
		TextView tvComment = helper.getView(R.id.sfcar_fragment_tv_comment);
		TextView tvType =  helper.getView(R.id.sfcar_fragment_tv_type);
		ImageView ivState = helper.getView(R.id.sfcar_fragment_iv_state);
		
		// The numeric creator id is turned into a string for the remark lookup; a non-empty remark
		// wins over the nickname.
		String remarkName = CommonUtils.handlRemark(item.getCreateUserId() + "");
		if (!TextUtils.isEmpty(remarkName)) {
			tvNicName.setText(remarkName);
		} else {
			tvNicName.setText(item.getNickName());
		}
		tvLevel.setText("Lv." + item.getLev());
		// Each place string is reduced to its city by Utils.getCityIntercept before the route is
		// joined.
		String wayOneCity = Utils.getInstance().getCityIntercept(item.getViaLandOne());
		String wayTwoCity = Utils.getInstance().getCityIntercept(item.getViaLandTwo());
		String startCity = Utils.getInstance().getCityIntercept(item.getDepaPlace());
		String endCity = Utils.getInstance().getCityIntercept(item.getDestPlace());
		
		// Via cities are added only when non-empty: with start A, end B and only the second via C,
		// the route reads "A-C-B".
		String citys = startCity + "-" + endCity;
		if (!TextUtils.isEmpty(wayOneCity) && !TextUtils.isEmpty(wayTwoCity)) {
			citys = startCity + "-" + wayOneCity + "-" + wayTwoCity + "-" + endCity;
		} else if (!TextUtils.isEmpty(wayOneCity)) {
			citys = startCity + "-" + wayOneCity + "-" + endCity;
		} else if (!TextUtils.isEmpty(wayTwoCity)) {
			citys = startCity + "-" + wayTwoCity + "-" + endCity;
		}
		tvStartCity.setText(citys);
		tvStartTime.setText("时间：" + item.getDepaTime());
		
		String commentNumber = item.getCommentNumber();
		tvComment.setText(commentNumber);
		String joinNumber = item.getJoinNumber();
		tvJoin.setText(joinNumber);
		LogUtil.i("sameway","拼车报名数"+joinNumber);
		String desContent = item.getContent();
		// Descriptions over 45 characters are cut to 45 plus "...": a 50-character text becomes 48
		// characters. getContent() must not be null, or length() throws.
		if (desContent.length() > 45) {
			desContent = desContent.substring(0, 45) + "...";
		}
		tvDescriptionContent.setText(desContent);
		
		// State "2" shows the state icon; INVISIBLE in the other case keeps its space in the
		// layout.
		if ("2".equals(item.getState())) {
			ivState.setVisibility(View.VISIBLE);
		} else {
			ivState.setVisibility(View.INVISIBLE);
		}
		
		// Reset to VISIBLE first, so that a row last hidden for a zero seat count shows again when
		// the new item has seats.
		tvSeatNumber.setVisibility(View.VISIBLE);
		if (item.getDigitNumber() != 0) {
			tvSeatNumber.setText(item.getDigitNumber() + "个座位");
		} else {
			tvSeatNumber.setVisibility(View.GONE);
		}
		
		tvCatType.setVisibility(View.VISIBLE);
		// Type codes "1" to "6" map to sedan, SUV, MPV, mid-size bus, large bus and other; any
		// other value, null included, hides the label.
		if ("1".equals(item.getVehicleType())) {
			tvCatType.setText("轿车");
		} else if ("2".equals(item.getVehicleType())) {
			tvCatType.setText("SUV");
		} else if ("3".equals(item.getVehicleType())) {
			tvCatType.setText("MPV");
		} else if ("4".equals(item.getVehicleType())) {
			tvCatType.setText("中型客车");
		} else if ("5".equals(item.getVehicleType())) {
			tvCatType.setText("大型客车");
		} else if ("6".equals(item.getVehicleType())) {
			tvCatType.setText("其他");
		} else {
			tvCatType.setVisibility(View.GONE);
		}
		
		// Only "M" gets the male icon and background; every other value, null included, gets the
		// female styling.
		if ("M".equals(item.getSex())) {
			tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
			tvLevel.setBackgroundResource(R.drawable.corner_theme_sex_man);
		} else {
			tvLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
			tvLevel.setBackgroundResource(R.drawable.corner_theme_sex_woman);
		}
		
		String headIcon = item.getHeadIcon();
		ImgLoader.displayAvatar(rivPhoto, headIcon);
		rivPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("friendId", item.getCreateUserId() + "");
				activity.startActivity(intent);
			}
		});
		
		// imageCollection is a comma-separated list, and only its first entry is shown.
		if (!TextUtils.isEmpty(item.getImageCollection())) {
			ivPicture.setVisibility(View.VISIBLE);
			String[] img = item.getImageCollection().split(",");
			if (img.length > 0) {
				// 仅在图片地址变化时重新加载，避免复用条目时闪烁
				if (!img[0].equals(ivPicture.getTag())) {
					// Entries without an "http" prefix, which includes "https", are treated as
					// relative and joined to the fixed image base.
					if (!img[0].startsWith("http")) {
						img[0] = "http://res.app.example:5007/tt/img/" + img[0];
					}
					ImageLoader.getInstance().displayImage(img[0], ivPicture, ImageDisplayOption.defaultOptions);
					// The tag holds the address just loaded, for the comparison above on the next
					// bind.
					ivPicture.setTag(img[0]);
				}
			}
		} else {
			ivPicture.setVisibility(View.GONE);
		}
		
		String medal = item.getMedalName();
		if (TextUtils.isEmpty(medal)) {
			tvModel.setVisibility(View.GONE);
		} else {
			tvModel.setVisibility(View.VISIBLE);
			tvModel.setText(medal);
		}
		// Type "1" marks a driver's post with the blue tag; every other value is shown as a
		// passenger post in orange.
		if ("1".equals(item.getType())) {
			tvType.setText("车主");
			tvType.setBackgroundResource(R.drawable.pic_triangle_blue);
		} else {
			tvType.setText("乘客");
			tvType.setBackgroundResource(R.drawable.pic_triangle_orange);
		}
		
		ImageView celebrityMedal = helper.getView(R.id.iv_sfcard_xunzhang);
		// Values 1, 2 and 3 show pic_symbol_1, pic_symbol_3 and pic_symbol_2 in that order; any
		// other value hides the icon.
		if (item.getCelebrityMedal() == 1) {
			celebrityMedal.setVisibility(View.VISIBLE);
			celebrityMedal.setImageResource(R.drawable.pic_symbol_1);
		} else if (item.getCelebrityMedal() == 2) {
			celebrityMedal.setVisibility(View.VISIBLE);
			celebrityMedal.setImageResource(R.drawable.pic_symbol_3);
		} else if (item.getCelebrityMedal() == 3) {
			celebrityMedal.setVisibility(View.VISIBLE);
			celebrityMedal.setImageResource(R.drawable.pic_symbol_2);
		} else {
			celebrityMedal.setVisibility(View.GONE);
		}
	}

}

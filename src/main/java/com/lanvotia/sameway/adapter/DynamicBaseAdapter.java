/*
 * Backs a list of feed posts (DynamicInfoDB) through BaseAdapter. Each post's numeric dynamicType
 * string is mapped to an ItemType, and each ItemType has its own layout, filled through a
 * DynamicViewHolder cached on the row. getView reuses a row only when the row's stored type tag
 * matches. It then either builds an ad carousel, or runs initCommon for the shared header, text
 * and like/comment bar and fills type-specific fields from the post's ext JSON. Taps open detail,
 * profile, interest, invite or image-pager activities through Intents. A like updates the post
 * object and the row at once, then dynamicSupper posts it to the server while startAnimation
 * pulses the button.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.friend.DynamicDetailActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.plus.diary.DiaryDetailActivity;
import com.lanvotia.sameway.activity.square.interest.InterestHomePageActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.AdItem;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.util.ZoomOutPageTransformer;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.FlightImageView;
import com.lanvotia.sameway.view.ImageCollectionView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表Adapter的抽象类
 */
public abstract class DynamicBaseAdapter extends BaseAdapter implements View.OnClickListener {
	
    /**
     * Posts shown by the adapter, indexed by list position. The constructor replaces this empty
     * list with the caller's list reference, so changes made on either side are seen by both, and
     * BaseAdapter needs notifyDataSetChanged after structural changes.
     */
    List<DynamicInfoDB> mDatas = new ArrayList<>();
    /**
     * Used to inflate layouts, read UserConfig, show toasts and start every activity launched from
     * a row.
     */
    public Activity context;
    /**
     * Logged-in user's id, read once at construction. initCommon compares it with each post's
     * author, and dynamicSupper sends it as the liker.
     */
    private String userId;
	/**
	 * 8 dp converted to pixels for this context when the adapter is built.
	 */
	int dp_8 = 0;

    /**
     * The list must be non-null, because getCount and getItem call it directly.
     */
    public DynamicBaseAdapter(Activity activity, List<DynamicInfoDB> mDatas) {
        this.context = activity;
        this.mDatas = mDatas;
        userId = UserConfig.getInstance(activity).getUserId();
		dp_8 = Utils.dip2px(context, 8);
    }

	
	@Override
	public int getCount() {
		return mDatas.size();
	}


	@Override
	public DynamicInfoDB getItem(int position) {
		// Throws IndexOutOfBoundsException outside 0..getCount()-1, as List.get does.
		return mDatas.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when posts are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type is recomputed from the post on every call, so a post whose dynamicType changes
		// gets a different layout on its next bind.
		DynamicInfoDB item = mDatas.get(position);
		return getItemTypeWithDynamic(item);
	}

	/**
	 * Maps the dynamicType string to an ItemType ordinal. For example, "3" gives TYPE_TEXT (0),
	 * "8" gives TYPE_STATUS_IMG_TXT (1), "9" gives TYPE_DIARY (5) and "12" gives TYPE_NOT_SUPPORT
	 * (7).
	 */
	private int getItemTypeWithDynamic(DynamicInfoDB item) {
		// Starts at 0 so that a null or non-numeric dynamicType, caught below, falls to the 0 case
		// and renders as an image-and-text post rather than as unsupported.
		int dynamicType = 0;
		try {
			dynamicType = Integer.parseInt(item.getDynamicType());
		} catch (Exception e) {
			LogUtil.e("DynamicBaseAdapter:动态类型为空->"+ item.toString());
		}
		// Types 1 through 5 all share the plain text layout.
		if (dynamicType > 0 && dynamicType < 6){
			return ItemType.TYPE_TEXT.ordinal();
		}
		if (dynamicType == 6){
			return ItemType.TYPE_TRAVEL_NOTICE.ordinal();
		}
		if (dynamicType == 7){
			return ItemType.TYPE_PLAN.ordinal();
		}
		if (dynamicType == 8){
			return ItemType.TYPE_STATUS_IMG_TXT.ordinal();
		}
		if (dynamicType == 10){
			return ItemType.TYPE_HOT_AD.ordinal();
		}
		if (dynamicType == 11){
			return ItemType.TYPE_INVITE.ordinal();
		}
		if (dynamicType == 9){
			return ItemType.TYPE_DIARY.ordinal();
		}
		// Both 0 and 8 use the image-and-text layout. Any unmatched value, including negatives and
		// numbers above 11, gets TYPE_NOT_SUPPORT.
		if (dynamicType == 0){
			return ItemType.TYPE_STATUS_IMG_TXT.ordinal();
		}
		return ItemType.TYPE_NOT_SUPPORT.ordinal();
	}

	/**
	 * Inflates a fresh row for the post's type, with the unsupported layout as the fallback.
	 * Inflating with a null parent means the XML root's layout params are not applied.
	 */
	public View getItemView(int position) {
		int itemType = getItemViewType(position);
		if (itemType == ItemType.TYPE_TEXT.ordinal()){
			return View.inflate(context, R.layout.fragment_state_item_layout, null);
		}
		if (itemType == ItemType.TYPE_STATUS_IMG_TXT.ordinal()){
			return View.inflate(context, R.layout.fragment_image_item_gridview, null);
		}
		if (itemType == ItemType.TYPE_TRAVEL_NOTICE.ordinal()){
			return View.inflate(context, R.layout.fragment_image_item_travel, null);
		}
		if (itemType == ItemType.TYPE_INVITE.ordinal()){
			return View.inflate(context, R.layout.fragment_item_invite, null);
		}
		if (itemType == ItemType.TYPE_PLAN.ordinal()){
			return View.inflate(context, R.layout.fragment_item_plan, null);
		}
		if (itemType == ItemType.TYPE_DIARY.ordinal()){
			return View.inflate(context, R.layout.fragment_item_diary, null);
		}
		if (itemType == ItemType.TYPE_HOT_AD.ordinal()){
			return View.inflate(context, R.layout.fragment_item_hot_ad, null);
		}
		return View.inflate(context, R.layout.fragment_item_unsupport, null);
	}

	/**
	 * Binds one row. It reuses convertView only if it was built for the same ItemType and stamps
	 * the type and post on it as keyed tags. It then fills the row as an ad carousel, or through
	 * the holder, initCommon and the two type-specific passes, and finally attaches the row click
	 * handler.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DynamicInfoDB item = getItem(position);
		final int itemType = getItemViewType(position);
		boolean isExistTag = true;
		// Every row this adapter returns gets the type tag below, so the Integer cast holds for
		// recycled rows. A mismatch, such as a recycled TYPE_TEXT row offered for a diary post,
		// forces a new inflate, because the cached holder would point into the wrong layout.
		if(convertView!=null&&((Integer)convertView.getTag(R.id.tag_dynamic_item_type)).intValue()!=itemType){
			isExistTag = false;
		}
		if(convertView==null||!isExistTag){
			convertView = getItemView(position);
		}
		// Set on every bind, reused rows included, so the tags always describe the post currently
		// shown.
		convertView.setTag(R.id.tag_dynamic_item_type,itemType);
		convertView.setTag(R.id.tag_item_msg_object,item);

		// Ad rows skip the holder and bind a ViewPager from the post's ext JSON.
		if (itemType == ItemType.TYPE_HOT_AD.ordinal()){
			ViewPager mPager = (ViewPager) convertView.findViewById(R.id.viewpager);
			TextView tv = (TextView) convertView.findViewById(R.id.hot_words);
			// Sets a 16 dp gap between pages, keeps up to three pages alive on each side of the
			// current one, and applies a zoom transform while swiping.
			mPager.setPageMargin(Utils.getInstance().dp2px(16, context));
			mPager.setOffscreenPageLimit(3);
			mPager.setPageTransformer(true, new ZoomOutPageTransformer());
			try {
				// ext must be a JSON object with a "data" array, and fastjson parses each element
				// into an AdItem. A malformed ext or a missing key throws JSONException, which is
				// only printed, so the pager keeps whatever adapter it had before.
				JSONObject ext = new JSONObject(item.getExt());
				List<AdItem> dataAry = JSON.parseObject(ext.getJSONArray("data").toString(), new TypeReference<List<AdItem>>() {
				});
				AdPagerAdapter mAdapter = new AdPagerAdapter(dataAry,context);
				mPager.setAdapter(mAdapter);
				// A recycled ad row keeps its old pager, so earlier listeners are removed first.
				// Otherwise a previous post's listener would go on writing page indices into that
				// post.
				mPager.clearOnPageChangeListeners();
				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Stores the selected page on the post itself, so that rebinding after
						// scrolling away restores it through setCurrentItem.
						item.setImgPos(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				mPager.setCurrentItem(item.getImgPos());
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the hot-words label always opens InterestHomePageActivity with
						// no extras.
						Intent intent = new Intent(context, InterestHomePageActivity.class);
						context.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// These are final because the image grid adapter and the listeners below capture them.
			final ArrayList<String> imgList = new ArrayList<String>();
			final InterestWords interest = new InterestWords();
			// Reuses the holder cached on this row if there is one. This relies on the type check
			// above, which guarantees that the row's layout matches the post.
			final DynamicViewHolder holder= initViewHolder(convertView);
			String imgCollection = item.getImageCollection();
			// Splits the comma-separated URL list, so "a.jpg,b.jpg" gives two entries. A null or
			// empty collection leaves the list empty and imageSize at 0.
			if (!TextUtils.isEmpty(imgCollection)) {
				String[] imgStrs = imgCollection.split(",");
				for (int i = 0; i < imgStrs.length; i++) {
					imgList.add(imgStrs[i]);
				}
			}
			holder.imageSize=imgList.size();
			// bowsePower "2" shows the friends icon and "3" shows the personal icon. Any other
			// value hides the badge but keeps its space (INVISIBLE, not GONE).
			if ("2".equals(item.bowsePower)) {
				holder.id_img_dyc_bowsepower.setImageResource(R.drawable.icon_friends_white);
				holder.id_img_dyc_bowsepower.setVisibility(View.VISIBLE);
			} else if ("3".equals(item.bowsePower)) {
				holder.id_img_dyc_bowsepower.setImageResource(R.drawable.icon_personal_white);
				holder.id_img_dyc_bowsepower.setVisibility(View.VISIBLE);
			} else {
				holder.id_img_dyc_bowsepower.setVisibility(View.INVISIBLE);
			}
			// Fills the header, body text and like/comment bar shared by every non-ad layout,
			// before the type-specific fields are set.
			initCommon(holder, item, position);
			if (holder.atSomeBody != null){
				holder.atSomeBody.setVisibility(View.VISIBLE);
				// Counts the comma-separated ids, so "12,34,56" shows "@提醒了3位好友". A string of only
				// commas, such as ",", splits into zero elements, which is the case the zero check
				// hides.
				if (!TextUtils.isEmpty(item.getRemindUserId())){
					int remindUserCount = item.getRemindUserId().split(",").length;
					if (remindUserCount != 0) {
						holder.atSomeBody.setText(String.format(Locale.getDefault(), "@提醒了%d位好友", remindUserCount));
					} else {
						holder.atSomeBody.setVisibility(View.GONE);
					}
				}else {
					holder.atSomeBody.setVisibility(View.GONE);
				}

			}
			if (holder.address != null){
				// Prefers the detailed location. If that is empty, it falls back to the part after
				// the first '·' in the release place, so "A·B" gives "B". Without a '·', the empty
				// detailed location is shown as it is.
				String myAddress = item.getDetailedLocation();
				String[] ary = item.getReleasePlace().split("·");
				if (TextUtils.isEmpty(myAddress) && ary.length >= 2)
				{
					myAddress = ary[1];
				}
				holder.address.setText(myAddress);
			}

			// Captured by the grid click listener, which splits it again when tapped.
			final String imgs = item.getImageCollection();
			if (holder.collectionView != null) {
				holder.collectionView.setVisibility(View.VISIBLE);
				// imageWidthAndHeight is a JSON array of width/height maps. Only the first entry
				// sizes the collection view, and a null or empty array leaves the previous size in
				// place.
				ArrayList<HashMap<String, Integer>> imgSizes = JSON.parseObject(item.getImageWidthAndHeight(), new TypeReference<ArrayList<HashMap<String, Integer>>>() {
				});
				if (imgSizes != null&&imgSizes.size()>0){
					Map<String, Integer> imgSize = imgSizes.get(0);
					holder.collectionView.setImgWH(imgSize.get("width"),imgSize.get("height"));
				}
				// A new ArrayAdapter is set on every bind, so a recycled row's grid always shows
				// this post's imgList.
				holder.collectionView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_image, imgList) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = View.inflate(context, R.layout.item_image, null);
						}
						ImageView img = (ImageView) convertView.findViewById(R.id.image);
						// A single image requests a name built from the URL. With a stored width
						// of 800 and height of 600 it asks for "middle_" + url + "_540x0"; an
						// image at least as tall as it is wide asks for "_0x540". Several images
						// go through the other ImgLoader overload with the flag set to true.
						if (getCount() == 1){
							ImgLoader.display(img, String.format(Locale.getDefault(), "%s%s%s", "middle_", getItem(position), holder.collectionView.getImgWidth() > holder.collectionView.getImgHeight() ? "_540x0" : "_0x540"));
						}else {
							ImgLoader.display(img,getCount()!=1, getItem(position));
						}
						return convertView;
					}
				});
				holder.collectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The pager receives every URL, starting at the tapped position. Type "8"
						// posts also pass the post object.
						String[] imgsAry = imgs.split(",");
						String dynamicType = item.getDynamicType();
						if ("8".equals(dynamicType)){
							imageBrower(position, imgsAry, item.getSystemAccount(),item);
						}else {
							imageBrower(position, imgsAry, item.getSystemAccount());
						}
					}
				});
			}
			// First type-specific pass: invite, plan, diary and travel-notice rows each read their
			// own fields, and other types skip it.
			if (itemType == ItemType.TYPE_INVITE.ordinal()) {
				TextView sex = (TextView) convertView.findViewById(R.id.invite_sex);
				TextView payType = (TextView) convertView.findViewById(R.id.invite_pay_type);
				String ext = item.getExt();
				Map<String, String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
				});

				if (map != null) {
					// beginTime and address each lose their first three characters before display,
					// so "abc12:00" shows as "12:00". Both values must be at least three
					// characters long, or substring throws.
					String addr = map.get("beginTime");
					addr = addr.substring(3, addr.length());
					String destination = map.get("address");
					destination = destination.substring(3, destination.length());
					holder.text2.setText("地  点: " + destination);
					holder.text1.setText("时  间: " + addr);
					holder.text3.setText(map.get("title"));
					String inviterSex = map.get("inviterSex");
					// "F", "M" and "N" each choose a label. Any other value leaves the label's
					// text unchanged.
					if ("F".equals(inviterSex)) {
						sex.setText("仅限美女");
					} else if ("M".equals(inviterSex)) {
						sex.setText("仅限帅哥");
					} else if ("N".equals(inviterSex)) {
						sex.setText("男女不限");
					}
					String type = map.get("payType");
					// payType "1" shows 费用AA. Every other value, null included, shows 主人请客.
					if ("1".equals(type)) {
						payType.setText("费用AA");
					} else {
						payType.setText("主人请客");
					}
				}
				// The hashtag is split out only when the tag id is positive, the tag name is
				// non-empty and the content starts with "#name#".
				if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
					String tagName = "#" + item.getTagsName() + "#";
					if (item.getContent().startsWith(tagName)) {
						interest.setId(item.getTagsId());
						interest.setDynInfo(item);
						interest.setName(String.format(Locale.getDefault(), "%s%s%s", "#", item.getTagsName(), "#"));
						holder.message_interest.setVisibility(View.VISIBLE);
						holder.message_interest.setText("#" + item.getTagsName() + "#");
						holder.message_interest.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context, InterestMainActivity.class);
								intent.putExtra("title", item.getTagsName());
								intent.putExtra("extid", "" + item.getTagsId());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						});
						// The length passed is the tag name plus its two '#' characters, so tag
						// "跑步" gives "#跑步#", length 4.
						holder.message.setEmojText(item.getContent(),20, item.getTagsName().length() + 2, interest);
					} else {
						holder.message_interest.setVisibility(View.GONE);
					}
				} else {
					holder.message.setText(item.getContent());
				}
			}else if (itemType == ItemType.TYPE_PLAN.ordinal()) {
				{
					// Plan rows show route details from ext, preferring each *New key. The body
					// text becomes only the clickable "#name#" span.
					final int tagId = item.getTagsId();
					String name = "#" + item.getTagsName() + "#";
					interest.setName(name);
					interest.setId(tagId);
					String ext = item.getExt();
					Map<String, String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
					});
					if (map != null) {
						// Uses containsKey here, so a *New key that is present but null or empty
						// still wins over the plain key.
						if (map.containsKey("departureDateNew")) {
							holder.text2.setText(map.get("departureDateNew"));
						} else {
							holder.text2.setText(map.get("departureDate"));
						}
						if (map.containsKey("setoutPlanCityNew")) {
							holder.text1.setText(map.get("setoutPlanCityNew"));
						} else {
							holder.text1.setText(map.get("setoutPlanCity"));
						}

						if (map.containsKey("makingFriendsNew")) {
							holder.text3.setText(map.get("makingFriendsNew"));
						} else {
							holder.text3.setText(map.get("makingFriends"));
						}
					} else {
						holder.message.setText("");

					}
					// Replaces the empty text set for a null map. A plan row's message always ends
					// as the tag span, so tag "徒步" gives a clickable blue "#徒步#".
					SpannableStringBuilder ssb = builderClickableText(interest);
					holder.message.setText(ssb);
				}
			}else if (itemType == ItemType.TYPE_DIARY.ordinal()) {
				{
					// The post's own readNum wins when it is non-zero; otherwise ext's "readNum"
					// string is shown, empty if absent. A post with blank content uses the diary
					// title as its body text.
					String ext = item.getExt();
					String title = "";
					try {
						JSONObject obj = new JSONObject(ext);
						title = obj.optString("title");
						String strViewNum = "";
						if (item.getReadNum() != 0){
							strViewNum = String.valueOf(item.getReadNum());
						}else {
							strViewNum = obj.optString("readNum");
						}
						holder.diary_title.setEmojText(title, 20);
						holder.diary_readcount.setText(String.format(Locale.getDefault(),"阅读 %s", strViewNum));
						if (TextUtils.isEmpty(item.getContent()) || TextUtils.isEmpty(item.getContent().trim())){
							holder.message.setEmojText(title,20);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Shows the first URL as the cover. split on a string returns at least one
					// element unless the string is only commas.
					if (item.getImageCollection().split(",").length > 0) {
						ImgLoader.display(holder.dyc_main_image, item.getImageCollection().split(",")[0]);
					}
				}
			}else if (itemType == ItemType.TYPE_TRAVEL_NOTICE.ordinal()) {
				// Travel notices show the first image and feed a FlightImageView with origin,
				// destination and distance. One trailing 市 is stripped from each city, so "上海市"
				// becomes "上海". In this layout img_1 must be a FlightImageView for the cast to
				// hold.
				ImgLoader.display(holder.dyc_main_image, item.getImageCollection().split(",")[0]);
				FlightImageView.FlightObject flightObject = new FlightImageView.FlightObject(item.getFromPlace().replaceAll("市$", ""), item.getToPlace().replaceAll("市$", ""), item.getPlaceDistance());
				FlightImageView tmpView = (FlightImageView) holder.dyc_main_image;
				tmpView.setImageData(flightObject, -1);
			}
			// Second type-specific pass over the same types. It runs after the first, so the
			// values it sets are the ones left on screen.
			if (itemType == ItemType.TYPE_INVITE.ordinal()) {
				String ext = item.getExt();
				Map<String,String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
				});

				if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
					String tagName = "#" + item.getTagsName() + "#";
					if (item.getContent().startsWith(tagName)) {
						interest.setId(item.getTagsId());
						interest.setName(String.format(Locale.getDefault(), "%s%s%s", "#", item.getTagsName(), "#"));
						builderClickableText(interest);
						holder.message_interest.setVisibility(View.VISIBLE);
						holder.message_interest.setText("#" + item.getTagsName() + "#");
						holder.message_interest.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context, InterestMainActivity.class);
								intent.putExtra("title", item.getTagsName());
								intent.putExtra("extid", "" + item.getTagsId());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
							}
						});
						holder.message.setEmojText(item.getContent(),20, item.getTagsName().length() + 2, interest);
					} else {
						holder.message_interest.setVisibility(View.GONE);
					}
				} else {
					holder.message.setText(item.getContent());
				}
			}else if (itemType == ItemType.TYPE_PLAN.ordinal()) {
				final int tagId = item.getTagsId();
				String name = "#" + item.getTagsName() + "#";
				interest.setName(name);
				interest.setId(tagId);
				String ext = item.getExt();
				Map<String, String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
				});
				if (map != null) {
					// Uses isEmpty rather than containsKey, so an empty *New value falls back to
					// the plain key. For plan rows, text3 ends up showing tripPurpose, replacing
					// the value set by the first pass.
					holder.text1.setText(!TextUtils.isEmpty(map.get("setoutPlanCityNew")) ? map.get("setoutPlanCityNew"):map.get("setoutPlanCity"));
					holder.text2.setText(!TextUtils.isEmpty(map.get("departureDateNew")) ? map.get("departureDateNew") : map.get("departureDate"));
					holder.text3.setText(!TextUtils.isEmpty(map.get("tripPurposeNew")) ? map.get("tripPurposeNew") : map.get("tripPurpose"));
				} else {
					holder.message.setText("");
				}
				SpannableStringBuilder ssb = builderClickableText(interest);
				holder.message.setText(ssb);
			}else if (itemType == ItemType.TYPE_DIARY.ordinal()) {
				String ext = item.getExt();
				String title = "";
				try {
					JSONObject obj = new JSONObject(ext);
					title = obj.optString("title");
					String strViewNum = "";
					if (item.getReadNum() != 0){
						strViewNum = String.valueOf(item.getReadNum());
					}else {
						strViewNum = obj.optString("readNum");
					}
					holder.diary_title.setEmojText(title, 20);
					holder.diary_readcount.setText(String.format(Locale.getDefault(),"阅读 %s", strViewNum));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (item.getImageCollection().split(",").length > 0) {
					ImgLoader.display(holder.dyc_main_image, item.getImageCollection().split(",")[0]);
				}
			}else if (itemType == ItemType.TYPE_TRAVEL_NOTICE.ordinal()) {
				ImgLoader.display(holder.dyc_main_image, item.getImageCollection().split(",")[0]);
				FlightImageView.FlightObject flightObject = new FlightImageView.FlightObject(item.getFromPlace().replaceAll("市$", ""), item.getToPlace().replaceAll("市$", ""), item.getPlaceDistance());
				FlightImageView tmpView = (FlightImageView) holder.dyc_main_image;
				tmpView.setImageData(flightObject, -1);
			}
			// Only invite rows carry a Dynamic_info, built from the post and its ext map, because
			// InviteInfoActivity receives that object. Every other type passes null.
			if (itemType == ItemType.TYPE_INVITE.ordinal()) {
				String ext = item.getExt();
				Map<String,String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
				});
				Dynamic_info info = new Dynamic_info();
				info.setInvId(""+item.getExtId());
				info.setUserId(item.getUserId());
				info.setTitle(item.getContent());

				info.setTime(item.getCreateTime());
				info.setAddrss(map.get("address"));
				info.setDate(map.get("beginTime"));
				info.setInviterSex(map.get("inviterSex"));
				info.setPayType(map.get("payType"));
				info.setTargetArea(item.getDestination());
				info.setHeadphoto(item.getHeadIcon());
				info.setNickname(item.getNickName());
				info.setSex(item.getSex());
				info.setCommentNum(""+item.getCommentsNumber());
				info.setPicter(item.getImageCollection());
				info.setLevel(item.getLev());
				info.setMedal(item.getMedalName());
				info.setCelebrityMedal(""+item.getCelebrityMedal());
				info.setIsCollect(""+item.getCollectState());
				info.setIsDelete(item.getDeleteState());
				// isEmpty() is the adapter's own emptiness, passed in as the listener's isComment
				// argument.
				convertView.setOnClickListener(new OnStatusItemClickListener(item,position,isEmpty(),itemType,info));
				
			}else{
				convertView.setOnClickListener(new OnStatusItemClickListener(item,position,isEmpty(),itemType,null));
			}
		}
		return convertView;

	}

	/**
	 * Wraps the whole interest name in one clickable span and one colour span. The click span
	 * draws without an underline and opens InterestMainActivity with the name, the id and the
	 * state.
	 */
	@NonNull
	private SpannableStringBuilder builderClickableText(final InterestWords interest) {
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, InterestMainActivity.class);
				intent.putExtra("title", interest.getName());
				intent.putExtra("extid", "" + interest.getId());
				intent.putExtra("state", interest.getState());
				context.startActivity(intent);
			}
		};
		SpannableStringBuilder ssb = new SpannableStringBuilder(interest.getName());
		// Both spans cover 0..length, so all four characters of "#徒步#" are clickable and coloured
		// #308dff. INCLUSIVE_INCLUSIVE lets text inserted at either edge join the spans.
		ssb.setSpan(clickSpan, 0, interest.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#308dff"));
		ssb.setSpan(colorSpan, 0, interest.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ssb;
	}

	/**
	 * 点击图片
	 * 
	 * @param imageIndex
	 * @param imageUrls
	 */
	private void imageBrower(int imageIndex, String[] imageUrls,String systemAccount) {
		// A null or empty URL array opens nothing.
		if (imageUrls == null || imageUrls.length <= 0) {
			return;
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", imageIndex);
		intent.putExtra("image_tags", "");
		intent.putExtra("sendState", 0);
		intent.putExtra("systemAccount", systemAccount);
		context.startActivity(intent);
	}
	/**
	 * Like the three-argument version, but also attaches the post as the "dynamic" extra. putExtra
	 * accepts that only if DynamicInfoDB is Serializable or Parcelable.
	 */
	private void imageBrower(int imageIndex, String[] imageUrls,String systemAccount,DynamicInfoDB dynamic) {
		if (imageUrls == null || imageUrls.length <= 0) {
			return;
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls);
		intent.putExtra("image_index", imageIndex);
		intent.putExtra("image_tags", "");
		intent.putExtra("sendState", 0);
		intent.putExtra("systemAccount", systemAccount);
		intent.putExtra("dynamic",dynamic);
		context.startActivity(intent);
	}


	/**
	 * Row-level click handler created on each bind. It captures the post, its position, the item
	 * type and, for invites, a prebuilt Dynamic_info.
	 */
	class OnStatusItemClickListener implements View.OnClickListener{
		DynamicInfoDB item;
		int position;
		private boolean isComment;
		int itemType;
		Dynamic_info dynamic_info;
		OnStatusItemClickListener(DynamicInfoDB item,int position,boolean isComment,int type,Dynamic_info info){
			this.item = item;
			this.position = position;
			this.isComment = isComment;
			itemType = type;
			dynamic_info = info;
		}
		@Override
		public void onClick(View v) {
			// Text, unsupported and ad rows ignore row taps. Diary rows open the diary detail,
			// invites open the invite screen with the Dynamic_info, and every other type opens the
			// generic detail, all with isComment set to false.
			if (itemType == ItemType.TYPE_TEXT.ordinal() || itemType == ItemType.TYPE_NOT_SUPPORT.ordinal() || itemType == ItemType.TYPE_HOT_AD.ordinal()){
				// 这些类型点击条目不跳转
			}else if (itemType == ItemType.TYPE_DIARY.ordinal()){
				Intent intent = new Intent(context, DiaryDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("dynamic", item);
				intent.putExtra("isComment", false);
				context.startActivity(intent);
			}else if (itemType == ItemType.TYPE_INVITE.ordinal()){
				Intent intent = new Intent(context, InviteInfoActivity.class);
				intent.putExtra("position", position);
				// dynamic_info is non-null here, because getView supplies one to every TYPE_INVITE
				// listener.
				intent.putExtra("id", dynamic_info.getInvId());
				intent.putExtra("userId", dynamic_info.getUserId());
				intent.putExtra("dynamicInfo", dynamic_info);
				intent.putExtra("isComment", false);
				context.startActivity(intent);
			}else{
				Intent intent = new Intent(context, DynamicDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("dynamic", item);
				intent.putExtra("isComment", false);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Empty body; rows respond through the listeners built in getView and initCommon.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Fills the parts shared by every non-ad layout: author name and avatar, badges, time and
	 * location, body text with its hashtag, and, for some types, the like and comment buttons.
	 * Only atSomeBody, address, collectionView, hot and commentCount are null-checked anywhere in
	 * this class, so the other holder views must exist in every layout that reaches here.
	 */
	private void initCommon(final DynamicViewHolder holder, final DynamicInfoDB item, final int position) {
		String url = "";
		// The current user's own posts show the locally stored nickname and photo rather than the
		// copies on the post.
		if (userId.equals(item.getUserId())) {
			holder.username.setText(UserConfig.getInstance(context).getNickName().trim());
			url = UserConfig.getInstance(context).getUserPhotoUrl();
		} else {
			//如果存在他的备注信息，显示他的备注信息，否则显示他的昵称
			String remark = CommonUtils.handlRemark(item.getUserId());
			if (!TextUtils.isEmpty(remark)) {
				holder.username.setText(remark);
			} else {
				// Nicknames longer than 8 characters are cut, so a 10-character name shows its
				// first 8 characters plus "...".
				holder.username.setText((item.getNickName().length() > 8) ? item.getNickName().substring(0, 8) + "..." : item.getNickName());
			}
			url = item.getHeadIcon();
		}
		ImgLoader.displayAvatar(holder.photo, url);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProfileActivity.class);
				intent.putExtra("friendId", item.getUserId());
				context.startActivity(intent);
			}
		};
		holder.username.setOnClickListener(listener);
		holder.photo.setOnClickListener(listener);

		if (holder.hot != null) {
			if (item.isHot()) {
				holder.hot.setVisibility(View.VISIBLE);
			} else {
				holder.hot.setVisibility(View.GONE);
			}
		}
		// Medal codes 1, 2 and 3 pick pic_symbol_1, pic_symbol_3 and pic_symbol_2, in that order.
		// Any other code hides the medal.
		if (item.getCelebrityMedal() == 1) {
			holder.celebrityMedal.setVisibility(View.VISIBLE);
			holder.celebrityMedal.setImageResource(R.drawable.pic_symbol_1);
		} else if (item.getCelebrityMedal() == 2) {
			holder.celebrityMedal.setVisibility(View.VISIBLE);
			holder.celebrityMedal.setImageResource(R.drawable.pic_symbol_3);
		} else if (item.getCelebrityMedal() == 3) {
			holder.celebrityMedal.setVisibility(View.VISIBLE);
			holder.celebrityMedal.setImageResource(R.drawable.pic_symbol_2);
		} else {
			holder.celebrityMedal.setVisibility(View.GONE);
		}
		// Only "M" gets the male style; every other value, null included, gets the female style.
		if ("M".equals(item.getSex())) {
			holder.userSexLevel.setBackgroundResource(R.drawable.corner_theme_sex_man);
			holder.userSexLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		} else {
			holder.userSexLevel.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			holder.userSexLevel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		}
		holder.userSexLevel.setText("Lv." + item.getLev());
		if (holder.commentCount != null){
			// This view shows the like count, with 赞 in place of 0.
			holder.commentCount.setText((item.getGreatNumber() == 0) ? "赞" : String.valueOf(item.getGreatNumber()));
		}
		if (TextUtils.isEmpty(item.getMedalName())) {
			holder.medalName.setVisibility(View.GONE);
		} else {
			holder.medalName.setVisibility(View.VISIBLE);
			holder.medalName.setText(item.getMedalName());
		}
		// Strips one trailing 市 from the destination, both for the comparison below and for
		// display.
		String des = item.getDestination().replaceAll("市$", "");
		holder.time.setText(DataUtil.toFriendlyTime(item.getCreateTime()));
		// The divider starts hidden and is shown only by the branches that print a location.
		holder.timeDivider.setVisibility(View.GONE);
		// Invite ("11") and plan ("7") posts show no location text.
		if ("11".equals(item.getDynamicType()) || "7".equals(item.getDynamicType())) {
			holder.location.setText("");
		} else {
			holder.timeDivider.setVisibility(View.VISIBLE);
			//发布城市和目的地一样时只展示城市
			if (1 == item.getIsStayLocation()) {
				holder.location.setText(des);
			} else {
				// Takes the release place up to the first '·', strips a trailing 市 and compares it
				// with the destination. "上海市·X" against "上海" prints only "上海" with the divider
				// hidden; "北京" against "上海" prints "北京 - 上海".
				String nowCity = item.getReleasePlace().split("·")[0].replaceAll("市$", "");
				if (nowCity.equals(des)) {
					holder.location.setText(nowCity);
					holder.timeDivider.setVisibility(View.GONE);
				} else {
					holder.location.setText(String.format("%s - %s", nowCity, des));
				}
			}
		}
		// Type "8" shows the content with an optional hashtag label. Tapping the text opens the
		// generic detail screen.
		if ("8".equals(item.getDynamicType())){

			if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
				String interestName = "#" + item.getTagsName() + "#";
				// The label shows "#name#". setEmojText gets the length of "#name#" plus an
				// InterestWords whose name here is the bare tag name, without '#'.
				if (item.getContent().startsWith(interestName)) {
					String name = "";
					int leng = name.length() + interestName.length();
					InterestWords interest = new InterestWords();
					interest.setId(item.getTagsId());
					interest.setName(item.getTagsName());
					interest.setDynInfo(item);
					holder.message_interest.setVisibility(View.VISIBLE);
					holder.message_interest.setText(interestName);
					holder.message_interest.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, InterestMainActivity.class);
							intent.putExtra("title", item.getTagsName());
							intent.putExtra("extid", "" + item.getTagsId());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					});
					holder.message.setEmojText(item.getContent(),20,  item.getTagsName().length() + 2, interest);
				} else {
					holder.message_interest.setVisibility(View.GONE);
				}
			} else {
				holder.message.setText(item.getContent());
			}
			holder.message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, DynamicDetailActivity.class);
					intent.putExtra("dynamic", item);
					intent.putExtra("isComment", false);
					context.startActivity(intent);
				}
			});
		}else if ("9".equals(item.getDynamicType())) {
			// Diary posts show the tag label whenever a tag exists, even if the content does not
			// start with it. "<img>" markers are removed and a leading "#name#" is cut, so
			// "#旅行#<img>Day one" shows "Day one".
			if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
				String interestName = "#" + item.getTagsName() + "#";
				String name = "";
				int leng = name.length() + interestName.length();
				InterestWords interest = new InterestWords();
				interest.setId(item.getTagsId());
				interest.setName(item.getTagsName());
				interest.setDynInfo(item);
				holder.message_interest.setVisibility(View.VISIBLE);
				holder.message_interest.setText(interestName);
				holder.message_interest.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, InterestMainActivity.class);
						intent.putExtra("title", item.getTagsName());
						intent.putExtra("extid", "" + item.getTagsId());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				});
				if (item.getContent().startsWith(interestName)) {
					String content = item.getContent().replaceAll("<img>", "");
					content = content.substring(interestName.length());
					holder.message.setEmojText(content,20);
				}else {
					holder.message.setEmojText(item.getContent().replaceAll("<img>", ""),20);
				}

			}else {
				holder.message.setEmojText(item.getContent().replaceAll("<img>", ""),20);
				holder.message_interest.setVisibility(View.GONE);
			}
			// Title and read count default to empty strings when their keys are absent. A
			// malformed ext is ignored here, leaving the diary views as they were.
			try {
				String ext = item.getExt();
				JSONObject obj = new JSONObject(ext);
				String title = "";
				if (obj.has("title")) {
					title = obj.optString("title");
				}
				String viewStr = "";
				if (obj.has("readNum")) {
					viewStr = obj.optString("readNum");
				}
				holder.diary_title.setEmojText(title, 20);
				holder.diary_readcount.setText("阅读 " + viewStr);
			} catch (JSONException e) {
			}
			// Tapping a diary's text opens the diary detail with no position extra.
			holder.message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, DiaryDetailActivity.class);
					intent.putExtra("dynamic", item);
					intent.putExtra("isComment", false);
					context.startActivity(intent);
				}
			});
		}else {
			// All remaining types split the hashtag out as type 8 does. Otherwise the whole
			// content is shown and the tag label is hidden.
			if (item.getTagsId() > 0 && !TextUtils.isEmpty(item.getTagsName())) {
				String tagName = "#" + item.getTagsName() + "#";
				if (item.getContent().startsWith(tagName)) {
					String interestName = tagName;
					int leng = interestName.length();
					InterestWords interest = new InterestWords();
					interest.setId(item.getTagsId());
					interest.setName(item.getTagsName());
					interest.setDynInfo(item);
					holder.message_interest.setVisibility(View.VISIBLE);
					holder.message_interest.setText(interestName);
					holder.message_interest.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context, InterestMainActivity.class);
							intent.putExtra("title", item.getTagsName());
							intent.putExtra("extid", "" + item.getTagsId());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}
					});
					holder.message.setEmojText(item.getContent(),20, item.getTagsName().length() + 2, interest);
				} else {
					holder.message_interest.setVisibility(View.GONE);
					holder.message.setEmojText(item.getContent(),20);
				}
			} else {
				holder.message_interest.setVisibility(View.GONE);
				holder.message.setEmojText(item.getContent(),20);
			}
			holder.message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent;
					// Invite posts tapped on their text open the invite screen with a Dynamic_info
					// built the same way as in getView. ext is parsed at tap time and must decode
					// to a non-null map.
					if ("11".equals(item.getDynamicType())) {
						String ext = item.getExt();
						Map<String, String> map = JSON.parseObject(ext, new TypeReference<Map<String, String>>() {
						});
						Dynamic_info info = new Dynamic_info();
						info.setInvId("" + item.getExtId());
						info.setUserId(item.getUserId());
						info.setTitle(item.getContent());
						info.setTime(item.getCreateTime());
						info.setAddrss(map.get("address"));
						info.setDate(map.get("beginTime"));
						info.setInviterSex(map.get("inviterSex"));
						info.setPayType(map.get("payType"));
						info.setTargetArea(item.getDestination());
						info.setHeadphoto(item.getHeadIcon());
						info.setNickname(item.getNickName());
						info.setSex(item.getSex());
						info.setCommentNum("" + item.getCommentsNumber());
						info.setPicter(item.getImageCollection());
						info.setLevel(item.getLev());
						info.setMedal(item.getMedalName());
						info.setCelebrityMedal("" + item.getCelebrityMedal());
						info.setIsCollect("" + item.getCollectState());
						info.setIsDelete(item.getDeleteState());
						intent = new Intent(context, InviteInfoActivity.class);
						intent.putExtra("id", info.getInvId());
						intent.putExtra("userId", info.getUserId());
						intent.putExtra("dynamicInfo", info);
					} else {
						intent = new Intent(context, DynamicDetailActivity.class);
						intent.putExtra("dynamic", item);
					}
					intent.putExtra("isComment", false);
					context.startActivity(intent);
				}
			});
		}
		// Only types 0, 5, 6, 7, 8 and 9 get like/comment state and handlers here.
		if ("5".equals(item.getDynamicType()) || "6".equals(item.getDynamicType())
				|| "0".equals(item.getDynamicType())||"9".equals(item.getDynamicType())||"7".equals(item.getDynamicType())||"8".equals(item.getDynamicType())) {
			// greateState 1 draws the unpressed icon with a grey count, and 0 draws the pressed
			// icon with a blue count. The click handler sends a like (opType 0) from state 1 and a
			// cancel (opType 1) from state 0, so 1 marks a post not yet liked.
			if (item.getGreateState() == 1) {
				holder.supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_iked_normal, 0, 0, 0);
				holder.commentCount.setTextColor(Color.parseColor("#aaaaaa"));
			} else if (item.getGreateState() == 0) {
				holder.supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_iked_press, 0, 0, 0);
				holder.commentCount.setTextColor(Color.parseColor("#308dff"));
			}
			holder.comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pinglun, 0, 0, 0);
			int num = item.getGreatNumber();
			int cnum = item.getCommentsNumber();
			// The comment button reads 评论 when the count is zero.
			holder.comment.setText(cnum == 0 ? "评论" : item.getCommentsNumber() + "");
			holder.supper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Updates the post and the row at once. From state 1 with 5 likes, it sends
					// opType 0, sets the count to 6 and shows the pressed icon, and the state then
					// flips to 0. The server reply only re-enables the button and may show a
					// toast; it does not restore the earlier values.
					SupperClickListener listenter = new SupperClickListener();
					int num = item.getGreatNumber();
					int supperState = item.getGreateState();
					if (supperState == 1) {
						dynamicSupper(item, 0, position, holder.supper, listenter);
						item.setGreatNumber(num + 1);
						holder.supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_iked_press, 0, 0, 0);
						holder.commentCount.setTextColor(Color.parseColor("#308dff"));
					} else if (supperState == 0) {
						dynamicSupper(item, 1, position, holder.supper, listenter);
						item.setGreatNumber(num - 1);
						holder.supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_iked_normal, 0, 0, 0);
						holder.commentCount.setTextColor(Color.parseColor("#aaaaaa"));
					}
					holder.commentCount.setText(String.valueOf((item.getGreatNumber() == 0) ? "赞" : String.valueOf(item.getGreatNumber())));
					item.setGreateState(supperState == 0 ? 1 : 0);
					// The button stays disabled for the whole animation, so repeat taps are
					// ignored until it ends.
					startAnimation(v);
				}
			});
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					// Diaries open DiaryDetailActivity and everything else opens
					// DynamicDetailActivity, both with isComment set to true.
					if ("9".equals(item.getDynamicType())) {
						intent = new Intent(context, DiaryDetailActivity.class);
					}else {
						intent = new Intent(context, DynamicDetailActivity.class);
					}
					intent.putExtra("position", position);
					intent.putExtra("dynamic", item);
					intent.putExtra("isComment", true);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Plays a three-stage pulse about the view's centre: shrink to 0.2 over 144 ms, grow to 1.5
	 * over 234 ms, then settle to 1.0 over 90 ms, each stage started from the previous one's end.
	 * The view is disabled from the first start to the last end, 468 ms if uninterrupted.
	 * fillAfter holds each stage's end scale until the next stage begins.
	 */
	private void startAnimation(final View view) {
		final ScaleAnimation animation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 定义一个ScaleAnimation对象
		animation.setDuration(144); // 设置动画持续时间
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				final ScaleAnimation animation1 = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 定义一个ScaleAnimation对
				animation1.setFillAfter(true);
				animation1.setDuration(234);
				animation1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						final ScaleAnimation animation2 = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 定义一个ScaleAnimation对
						animation2.setDuration(90);
						animation2.setFillAfter(true);
						view.setAnimation(animation2);
						animation2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								view.setEnabled(true);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						animation2.start();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				view.setAnimation(animation1);
				animation1.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.setAnimation(animation);
		animation.start();
	}

	/*
	 * 点赞
	 * 	operateType 点赞和取消点赞的类型 0 是点赞 1是取消点赞
	 */
	public void dynamicSupper(final DynamicInfoDB dyc, final int opType, final int position, final TextView supper, final SupperListener listener) {
		// Posts a like or a cancel for dyc as the current user. The button is made unclickable
		// before sending and clickable again when either callback runs.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// dynamicId, type and dynamicUserId come from the post; greatePeople and greateNickName
		// come from the current user.
		params.addBodyParameter("dynamicId", ""+dyc.getId());
		params.addBodyParameter("greatePeople", userId);
		params.addBodyParameter("type", dyc.getDynamicType());
		params.addBodyParameter("operateType", opType+"");
		params.addBodyParameter("greateNickName", UserConfig.getInstance(context).getNickName());
		params.addBodyParameter("dynamicUserId", dyc.getUserId());
		supper.setClickable(false);
		// All values are sent as form body parameters in a POST.
		String url = "http://api.travel.example:5006/tutong/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST,url,
				params,new RequestCallBackChild() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure only shows a toast. The post and the row keep the
						// values the click handler already set.
						Utils.getInstance().showTextToast(context.getString(R.string.tip_network_fail), context);
						supper.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String arg1) {
						supper.setClickable(true);
						try {
							String result = responseInfo.result;
							JSONObject obj = new JSONObject(result);
							String resultCode = obj.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+resultCode);
							// 10000 calls the listener's success method that matches opType. 9989,
							// 9999, 11999 and 30010 each show their own toast and return. Any
							// other code, or a body that is not JSON with a resultCode, falls
							// through to the generic server-failure toast.
							if ("10000".equals(resultCode)) {
								if (opType == 0) {
									listener.supperSuccess(dyc,position);
								} else if (opType == 1) {
									listener.cancelSupperSuccess(dyc,position);
								}
								return;
							} else if ("9989".equals(resultCode)) {
								Utils.getInstance().showTextToast("您不能对该用户进行点赞!", context);
								return;
							} else if("9999".equals(resultCode)){
								Utils.getInstance().showTextToast(context.getString(R.string.tip_server_fail), context);
								return;
							} else if("11999".equals(resultCode)){
								Utils.getInstance().showTextToast("不可重复点赞",context);
								return;
							}else if ("30010".equals(resultCode)){
								Utils.getInstance().showTextToast("您操作的频率过快,请稍后再试!", context);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(context.getString(R.string.tip_server_fail), context);
					}
				});
	}

	/**
	 * 点赞回调
	 *
	 */
	public interface SupperListener {
		/**
		 * 点赞成功
		 */
		void supperSuccess(DynamicInfoDB dyc,int position);

		/**
		 * 取消点赞成功
		 */
		void cancelSupperSuccess(DynamicInfoDB dyc,int position);
	}

	/**
	 * On success, reads the post at position and writes it back to the same index, so the list
	 * keeps the object the click handler already changed. Nothing is redrawn here.
	 */
	class SupperClickListener implements SupperListener{

		@Override
		public void supperSuccess(DynamicInfoDB dyc, int position) {
			DynamicInfoDB item = DynamicBaseAdapter.this.getItem(position);
			mDatas.set(position,item);
		}

		@Override
		public void cancelSupperSuccess(DynamicInfoDB dyc, int position) {
			DynamicInfoDB item = DynamicBaseAdapter.this.getItem(position);
			mDatas.set(position,item);
		}
	}

	

	/**
	 * Caches one row's child views. A field stays null when the row's layout has no view with that
	 * id, and imageSize records how many image URLs the post had.
	 */
	public class DynamicViewHolder {
		ImageCollectionView collectionView;
		View timeDivider;
		EmotionTextView message;
		RoundImageView photo;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView username;
		ImageView dyc_main_image;
		TextView message_interest;
		ImageView hot;
		ImageView celebrityMedal;
		TextView userSexLevel;
		TextView medalName;
		TextView supper;
		TextView comment;
		TextView time;
		TextView location;
		TextView address;
		int imageSize;
		TextView atSomeBody;
		TextView commentCount;
		EmotionTextView diary_title;
		TextView diary_readcount;
		ImageView id_img_dyc_bowsepower;
	}
	private DynamicViewHolder initViewHolder(View convertView) {
		DynamicViewHolder holder;
		// The holder lives in the row's unkeyed tag, separate from the keyed type and post tags,
		// and is built once per inflated row.
		if (convertView.getTag() != null) {
			holder = (DynamicViewHolder) convertView.getTag();
			return holder;
		}
		holder = new DynamicViewHolder();
		holder.dyc_main_image = (ImageView) convertView
				.findViewById(R.id.img_1);
		holder.collectionView = (ImageCollectionView) convertView.findViewById(R.id.imageCollectionView);
		holder.timeDivider = convertView.findViewById(R.id.time_divider);
		holder.address = (TextView) convertView.findViewById(R.id.address);
		holder.text1 = (TextView) convertView.findViewById(R.id.text1);
		holder.text2 = (TextView) convertView.findViewById(R.id.text2);
		holder.text3 = (TextView) convertView.findViewById(R.id.text3);
		holder.photo = (RoundImageView) convertView
				.findViewById(R.id.dyn_image_headphoto);
		holder.atSomeBody = (TextView) convertView.findViewById(R.id.atSomebody);
		holder.celebrityMedal = (ImageView) convertView
				.findViewById(R.id.dyn_image_medal);
		holder.hot = (ImageView) convertView.findViewById(R.id.dyn_image_hot);
		holder.username = (TextView) convertView
				.findViewById(R.id.dyn_image_name);
		holder.message = (EmotionTextView) convertView
				.findViewById(R.id.dyn_image_content);
		holder.time = (TextView) convertView.findViewById(R.id.dyn_image_time);
		holder.location = (TextView) convertView
				.findViewById(R.id.dyn_image_address);
		holder.userSexLevel = (TextView) convertView
				.findViewById(R.id.dyn_image_level);
		holder.medalName = (TextView) convertView
				.findViewById(R.id.dyn_image_airmedal);
		holder.supper = (TextView) convertView
				.findViewById(R.id.dyn_image_supper);
		holder.comment = (TextView) convertView
				.findViewById(R.id.dyn_image_comment);
		holder.diary_title = (EmotionTextView) convertView.findViewById(R.id.diary_title);
		holder.diary_readcount = (TextView) convertView.findViewById(R.id.diary_readcount);
		holder.message_interest = (TextView) convertView
				.findViewById(R.id.dyn_image_content_interest);
		holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
		holder.id_img_dyc_bowsepower = (ImageView) convertView.findViewById(R.id.dyn_image_bowsepower);
		// Stored after all the lookups, so later binds of this row skip findViewById.
		convertView.setTag(holder);
		return holder;
	}


	/**
	 * 列表条目类型，由动态类型dynamicType映射得到
	 */
	enum ItemType {
		/**
		 * The ordinals serve as adapter view types and as the stored row-type tag, so reordering
		 * these constants changes both.
		 */
		TYPE_TEXT, TYPE_STATUS_IMG_TXT,
		TYPE_TRAVEL_NOTICE, TYPE_INVITE, TYPE_PLAN,
		TYPE_DIARY, TYPE_HOT_AD, TYPE_NOT_SUPPORT
	}
}

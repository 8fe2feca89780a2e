/*
 * Shows a paged list of users who either liked a dynamic post or signed up for an activity, chosen
 * by the "type" and "id" intent extras. onCreate builds the list view, and initData then picks the
 * title and endpoint, binds an adapter over userList and fires the first request. Each later page
 * starts when LoadMoreListView calls loadMore, which reuses findSupperData. Responses are parsed
 * into UserDB rows and appended to the shared userList, so the adapter and item clicks both index
 * the same list. A broadcast receiver, registered in initEvent and removed in onDestroy, redraws
 * rows when remarks change.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//点赞的人，报名的
public class SupperActivity extends BaseActivity implements
		LoadMoreListView.LoadMoreListener, AdapterView.OnItemClickListener {

	private LoadMoreListView supper_list;

	private List<UserDB> userList = new ArrayList<UserDB>();
	private CommonAdapter<UserDB> adapter;

	/**
	 * type defaults to typeSupper, and its value doubles as the POST parameter name that carries
	 * id, so "dynamicId" or "activityId" is sent depending on the screen.
	 */
	private String type = typeSupper, id;
	public static final String typeSupper = "dynamicId";
	public static final String typeJoin = "activityId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_supper);

		// Order matters: initData uses the supper_list set up by initView and starts loading, and
		// the receiver from initEvent calls adapter, which exists only after initData.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		supper_list = (LoadMoreListView) findViewById(R.id.supper_list);
		supper_list.setOnItemClickListener(this);
	}

	private void initData() {

		// Extras override the default type and supply the id of the post or activity whose users
		// are listed.
		if (getIntent() != null && getIntent().getExtras() != null) {
			type = getIntent().getStringExtra("type");
			id = getIntent().getStringExtra("id");
		}

		if (typeSupper.equals(type)) {
			setTitleText("点赞的人");
			url = "http://api.app.example:5006/tutong/app/dynamic/queryGreatPeopleByDynamicId";
		} else if (typeJoin.equals(type)) {
			setTitleText("报名的人");
			url = "http://api.app.example:5006/tutong/app/activity/queryGreatPeopleDownByActivityId";
		}

		// The list is emptied before the first request, so findSupperData sends no currentTime on
		// the first page.
		userList.clear();

		adapter = new CommonAdapter<UserDB>(this, userList,
				R.layout.item_supper_info) {
			@Override
			public void convert(ViewHolder helper, final UserDB item,
								int position) {
				// Rows are rebound on every notifyDataSetChanged, so each branch below sets both
				// states, such as medal VISIBLE versus GONE, and a recycled view keeps nothing
				// from its previous row.
				RoundImageView photo = helper.getView(R.id.supper_photo);
				TextView name = helper.getView(R.id.supper_name);
				LinearLayout llsex = helper.getView(R.id.supper_llsex);
				TextView lv = helper.getView(R.id.supper_lv);
				TextView supper_sex = helper.getView(R.id.supper_sex);

				// Only "M" gets the male styling; any other value, including the "" that
				// getArrayData stores when sex is missing, gets the female styling.
				if ("M".equals(item.getUserSex())) {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
					supper_sex.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_man, 0, 0, 0);
				} else {
					llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					supper_sex.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_won, 0, 0, 0);
				}

				String photoId = item.getUserPhotoId();
				ImgLoader.displayAvatar(photo, photoId);
				// A locally stored remark for the user wins over the server nickname, which is why
				// the action_remark broadcast only needs to redraw rows.
				String remarkName = CommonUtils.handlRemark(item.getUserId());
				if (!TextUtils.isEmpty(remarkName)) {
					name.setText(remarkName);
				} else {
					name.setText(item.getUserName());
				}

				lv.setText("Lv." + item.getUserLevel());

				//徽章
				ImageView medal =helper.getView(R.id.iv_xunzhang);

				// Medal codes map to drawables out of numeric order: "2" shows pic_symbol_3 and
				// "3" shows pic_symbol_2. A missing medal is stored as "0" and hides the image.
				if (item.getUserMedal().equals("1")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_1);
				}else if (item.getUserMedal().equals("2")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_3);
				}else if (item.getUserMedal().equals("3")){
					medal.setVisibility(View.VISIBLE);
					medal.setImageResource(R.drawable.pic_symbol_2);
				}else{
					medal.setVisibility(View.GONE);
				}
			}
		};

		supper_list.setLoadMoreAdapter(adapter);
		supper_list.setLoadMoreListener(this);
		// The same pageSize is sent to the server and is used in onSuccess to decide whether
		// another page may follow.
		supper_list.setPageSize(pageSize);

		findSupperData();
	}

	private void initEvent() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("action_remark".equals(action)) {
					// The data itself is unchanged; redrawing makes convert read remarks again
					// through CommonUtils.handlRemark.
					adapter.notifyDataSetChanged();
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("action_remark"));
	}

	private BroadcastReceiver receiver = null;
	private String url = "";
	private int pageSize = 10;

	private void findSupperData() {
		HttpUtilsSign http = new HttpUtilsSign();

		RequestParams params = new RequestParams();
		// The parameter name is the type string itself, so type "dynamicId" with id "42" posts
		// dynamicId=42.
		params.addBodyParameter(type, id);
		// Every request sends page number 1. After the first load, it also sends the createTime of
		// the last row held.
		params.addBodyParameter("currentPageNum", "1");
		params.addBodyParameter("pageSize", pageSize + "");

		if (userList.size() > 0) {
			// This is the createTime of the last loaded row, which is "" if the server omitted it.
			params.addBodyParameter("currentTime",userList.get(userList.size() - 1).getCreateTime());
		}

		LogUtil.url(url, params);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
				try {

					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("xpp", type + "列表" + "id=" + id);
					LogUtil.i("xpp", type + "列表" + "responseInfo.result="+ responseInfo.result);

					// Only resultCode "10000" is read as data. Any other code, or a JSONException,
					// falls through to loadMoreFail below.
					if ("10000".equals(resultCode)) {
						JSONArray result = json.getJSONArray("result");

						ArrayList<UserDB> list = getArrayData(result);
						if (list != null && list.size() > 0) {
							userList.addAll(list);
							adapter.notifyDataSetChanged();
							// A full page leaves loading open through loadMoreState; with pageSize
							// 10, 10 rows do this. A short page, such as 7 rows, or an empty one
							// calls loadMoreEnd.
							if (list.size() >= pageSize) {
								supper_list.loadMoreState(list.size());
								return;
							}else
								supper_list.loadMoreEnd();
						} else
							supper_list.loadMoreEnd();
						// Returning here keeps every success path from reaching loadMoreFail.
						return;


					} else if ("9999".equals(resultCode)) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				supper_list.loadMoreFail();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				supper_list.loadMoreFail();
			}
		});
	}

	/**
	 * Builds UserDB rows in server order. Missing keys become "", except celebrityMedal, which
	 * defaults to "0". A null or empty array yields an empty list, never null.
	 */
	private ArrayList<UserDB> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<UserDB> list = new ArrayList<UserDB>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);

				UserDB user = new UserDB();
				user.setUserId(obj.has("id") ? obj.getString("id") : "");
				user.setUserName(obj.has("nickName") ? obj.getString("nickName"): "");
				user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
				user.setUserPhotoId(obj.has("headIcon") ? obj.getString("headIcon") : "");
				user.setUserLevel(obj.has("lev") ? obj.getString("lev") : "");
				user.setCreateTime(obj.has("createTime") ? obj.getString("createTime"): "");
				user.setUserMedal(obj.has("celebrityMedal") ? obj.getString("celebrityMedal"): "0");
				list.add(user);
			}
		}
		return list;
	}

	@Override
	public void loadMore() {
		// Called by LoadMoreListView; because userList is no longer empty, this request carries
		// the last row's createTime.
		findSupperData();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is null only if initEvent never ran.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Positions past the end of userList are ignored rather than indexed.
		if (userList.size() > position) {
			UserDB item = userList.get(position);
			Intent intent = new Intent(getApplicationContext(),ProfileActivity.class);
			// The profile screen receives the clicked user's id under the key "friendId".
			intent.putExtra("friendId", item.getUserId());
			startActivity(intent);
		}
	}
}

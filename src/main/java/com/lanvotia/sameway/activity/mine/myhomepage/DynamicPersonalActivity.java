/*
 * Shows one user's posts in a paged pull-up list, with an avatar, text, image grid and like and
 * comment counts, and lets the signed-in user delete their own posts or like a post. Intent extras
 * fix whose posts are loaded and the profile fields drawn on every row. Pages are fetched by POST
 * with the page number, appended to the shared data list, and the adapter is notified. The first
 * page of the signed-in user's own posts is cached in the local database as JSON and read back
 * when there is no network. Likes, deletes and the detail screen's result all edit entries of that
 * same list in place, and a broadcast receiver reloads from page one after a new post or drops a
 * post deleted elsewhere, until onDestroy unregisters it.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.DynamicInfoActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.plus.DynamicSendActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.XListView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 个人动态的展现
 */
public class DynamicPersonalActivity extends BaseActivity {
	private TextView titleBack;
	private ImageButton tvDynamic;
	private XListView perDycList;
	private CommonAdapter<DynamicDB> adapter;
	private CommonAdapter<String> adapterGrid;
	/**
	 * Single backing list for the post adapter. Paging appends to it and the offline cache
	 * replaces it; like, delete, the receiver and detail results edit or remove entries, each
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<DynamicDB> data = new ArrayList<DynamicDB>();
	/**
	 * Next page to request. It starts at 1, rises by one only when a page comes back non-empty,
	 * and is reset to 1 by the new-post broadcast; page 1 is the one that gets cached.
	 */
	private int pageNum = 1;
	/**
	 * True while a page request is in flight. It is set in loadMoreDynamic and cleared in both
	 * callbacks, so a pull-up during a request does not start a second one.
	 */
	private boolean isLoading = false;
	private Handler mHandler;
	private DisplayImageOptions optionRounded, options;
	private DisplayMetrics dm;
	private RefMsgReceiver refMsgReceiver;

	/**
	 * Shared by every avatar and grid image load, so a picture fades in only the first time its
	 * URI finishes loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * The profile fields are overwritten from the launching intent and drawn on every row, and
	 * userId holds the signed-in user from UserConfig. The delete button and the local cache both
	 * depend on friendId matching userId.
	 */
	private String age = "", name = "", sex = "", friendId = "", userId = "";
	private TextView no_perdynamic_tip;
	private String headImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_dynamic);
		// Views must be bound before initData, which configures the list and may start the first
		// request; the receiver is registered last.
		initView();
		initData();
		initEvent();
		initReceiver();
	}

	private void initView() {
		this.titleBack = (TextView) findViewById(R.id.title_back);
		this.tvDynamic = (ImageButton) findViewById(R.id.tv_dynamic);
		this.perDycList = (XListView) findViewById(R.id.per_dyc_list);
		this.no_perdynamic_tip = (TextView) findViewById(R.id.no_perdynamic_tip);
	}

	private void initData() {
		Intent intent = getIntent();
		// Read before the extras, so it is set even when the intent is null.
		userId = UserConfig.getInstance(this).getUserId();
		if (intent != null) {
			age = intent.getStringExtra("age");
			name = intent.getStringExtra("name");
			headImg = intent.getStringExtra("icon");
			sex = intent.getStringExtra("sex");
			friendId = intent.getStringExtra("userid");
		}
		mHandler = new Handler();
		setTitleText(R.string.dynamic_personal);
		tvDynamic.setVisibility(View.VISIBLE);

		dm = getResources().getDisplayMetrics();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.dabai) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.dabai) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 设置图片以如何的编码方式显示设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		optionRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.dabai) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.dabai) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 设置图片以如何的编码方式显示设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(
						new RoundedBitmapDisplayer((int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										3, dm))).build();
		// Row binder: every row uses the page-level name, age, sex and avatar rather than the user
		// fields parsed into each DynamicDB, so all rows show the same profile header.
		adapter = new CommonAdapter<DynamicDB>(this, data,
				R.layout.item_personal_dynamic) {
			// 实现接口 编写每个条目怎么显示
			@Override
			public void convert(ViewHolder helper, final DynamicDB item,
					final int position) {
				final ArrayList<String> dataGrid = new ArrayList<String>();
				ImageView photo = helper.getView(R.id.dyc_photo);
				TextView username = helper.getView(R.id.dyc_username);
				TextView userage = helper.getView(R.id.dyc_userage);
				TextView time = helper.getView(R.id.dyc_time);
				TextView destination = helper.getView(R.id.dyc_destination);
				TextView message = helper.getView(R.id.dyc_message);
				GridForScrollView image = helper.getView(R.id.dyc_image);
				TextView location = helper.getView(R.id.dyc_location);
				final TextView delete = helper.getView(R.id.dyc_delete);
				final TextView supper = helper.getView(R.id.dyc_supper);
				TextView comment = helper.getView(R.id.dyc_comment);
				LinearLayout dynamicItemLayout = helper
						.getView(R.id.dynamic_item_layout);

				// A full http URL is loaded as is, a bare file name gets the fixed narrow_ image
				// base path, and an empty value falls back to the default drawable.
				if (!TextUtils.isEmpty(headImg)) {
					if (headImg.startsWith("http")) {
						ImageLoader.getInstance().displayImage(headImg, photo,
								optionRounded, animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage(
								"http://res.server.example:5007/tt/img/narrow_"
										+ headImg, photo, optionRounded,
								animateFirstListener);
					}
				} else {
					photo.setImageResource(R.drawable.dabai);
				}
				// Image names are a comma list, so a.jpg,b.jpg gives two grid cells. An empty
				// string still splits into one empty entry, which shows the placeholder drawable.
				String[] imageStr = item.getDycImageStr().split(",");
				for (int i = 0; i < imageStr.length; i++) {
					dataGrid.add(imageStr[i]);
				}
				// Rebuilt on every bind of this row and assigned to the shared field, which ends
				// up holding whichever row was bound last.
				adapterGrid = new CommonAdapter<String>(
						DynamicPersonalActivity.this, dataGrid,
						R.layout.item_dynamic_image) {

					@Override
					public void convert(ViewHolder helper, final String item,
							final int position) {
						ImageView choose = helper
								.getView(R.id.choose_image);
						if (!TextUtils.isEmpty(item)) {
							if (item.startsWith("http")) {
								ImageLoader.getInstance().displayImage(item,
										choose, options,
										animateFirstListener);
							} else {
								ImageLoader
										.getInstance()
										.displayImage(
												"http://res.server.example:5007/tt/img/narrow_"
														+ item, choose, options,
												animateFirstListener);
							}
						} else {
							choose.setImageResource(R.drawable.dabai);
						}
						choose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The URL array has one slot per grid entry, so the tapped
								// position indexes it directly; an entry equal to add leaves its
								// slot null.
								String[] urls = new String[dataGrid.size()];
								for (int i = 0; i < dataGrid.size(); i++) {
									if (!"add".equals(dataGrid.get(i))) {
										urls[i] = dataGrid.get(i);
									}
								}
								// Here position is the image's index in the grid, handed to the
								// pager as the starting page.
								imageBrower(position, urls);
							}
						});
					}
				};
				// Columns are min(3, image count) and the width is 90dp per column converted to
				// pixels. For example, two images give 2 columns and 180dp, which is 360px on a
				// density-2 screen; four images stay at 3 columns and wrap into a second row.
				int size = 3;
				if (dataGrid.size() >= 3) {
					size = 3;
				} else {
					size = dataGrid.size();
				}
				image.setNumColumns(size);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size * 90,
								dm), LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(params);
				image.setAdapter(adapterGrid);
				username.setText(name);
				userage.setText(age);
				time.setText(DataUtil.formatTimeString(
						DynamicPersonalActivity.this, item.getDycTime()));
				destination.setText(item.getDycDestination());
				// Messages over 140 characters are cut to the first 140 plus an ellipsis, so a
				// 200-character text shows 143 characters.
				if (item.getDycMessage().length() > 140) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							item.getDycMessage().substring(0, 140) + "...");
					message.setText(style);
				} else {
					message.setText(item.getDycMessage());
				}
				location.setText(item.getDycLocation());
				supper.setText("赞(" + item.getDycSupperNum() + ")");
				comment.setText("评论(" + item.getDycCommentNum() + ")");
				// Only the exact value F picks the female badge; anything else, including null or
				// empty, gets the male badge.
				if ("F".equals(sex)) {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					userage.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_won, 0, 0, 0);
				} else {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
					userage.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_man, 0, 0, 0);
				}
				// Delete is shown only when the viewed user is the signed-in user.
				if (!TextUtils.isEmpty(friendId) && friendId.equals(userId)) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the row index in the field that the shared dialog listener reads
						// when confirm is pressed, since that listener gets no row of its own.
						positions = position;
						// 新建Builder对象，该对象用来构建自定义的AlertDialog的各个组件。
						CustomDialog.Builder builder = new CustomDialog.Builder(
								DynamicPersonalActivity.this);
						// 设置提示框标题
						builder.setTitle("提示");
						// 设置具体内容
						builder.setMessage("确定要删除该动态吗？");
						// 创建“确认”按钮
						builder.setPositiveButton("确定",
								dialogButtonClickListener);
						// 创建“取消”按钮
						builder.setNegativeButton("取消",
								dialogButtonClickListener);
						// 创建提示框
						builder.create().show();
					}
				});
				// Opening the detail screen passes the row index, and onActivityResult uses the
				// index it returns to update this row's counts and like state.
				dynamicItemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								DynamicPersonalActivity.this,
								DynamicInfoActivity.class);
						intent.putExtra("dynamicId", item.getId());
						intent.putExtra("position", position);
						intent.putExtra("commentNum", item.getDycCommentNum());
						intent.putExtra("friendId", friendId);
						intent.putExtra("isSupper", item.getGreateState());
						startActivityForResult(intent, 10);
					}
				});
				// A greateState of 1 means not yet liked here: the row gets the plain icon and a
				// working tap. Any other value shows the red icon, and taps do nothing; a
				// successful like sets it to 0.
				if ("1".equals(item.getGreateState())) {
					supper.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_lik, 0, 0, 0);
				} else {
					supper.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_lik_red, 0, 0, 0);
				}
				supper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("1".equals(item.getGreateState())) {
							dynamicSupper(item, position);
						}
					}
				});
			}
		};
		// The footer starts hidden and is shown only after a page of 5 or more arrives.
		perDycList.hideFooterView();
		perDycList.setPullLoadEnable(true);
		perDycList.setPullRefreshEnable(false);
		perDycList.setAdapter(adapter);
		// With no network, the list shows the cache stored under the signed-in user's id, only
		// when friendId is the signed-in user. pageNum stays 1.
		if (!Utils.getInstance().isNetworkAvailable(getApplicationContext())) {
			// The cache is looked up by the signed-in user's id whatever friendId is; the equality
			// check below keeps another user's page empty offline.
			List<CacheDB> cacheList = DataSupport.where("userId = ?", userId)
					.find(CacheDB.class);
			if (TextUtils.equals(friendId, userId) && cacheList != null && cacheList.size() > 0) {
				CacheDB cache = cacheList.get(0);
				if (cache.getMeDynamciJson() != null) {
					JSONArray result;
					try {
						// The cached JSON is the raw result array of a first page, parsed by the
						// same getArrayData used online.
						result = new JSONArray(cache.getMeDynamciJson());
						data.clear();
						data.addAll(getArrayData(result));
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			loadMoreDynamic();
		}
	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(DynamicPersonalActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A list item tap opens the post screen with dynamicType 0, the same target as the
		// title-bar button, which passes no type.
		perDycList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DynamicPersonalActivity.this,
						DynamicSendActivity.class);
				intent.putExtra("dynamicType", "0");
				startActivity(intent);
			}
		});
		tvDynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicPersonalActivity.this,
						DynamicSendActivity.class);
				startActivity(intent);
			}
		});
		perDycList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Only stops the indicator after a second; it does not refetch data.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onLoad();
					}
				}, 1000);

			}

			@Override
			public void onLoadMore() {
				// Waits 1 s, then starts the request unless one is still pending, and stops the
				// indicator immediately. The indicator stops before the response arrives.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isLoading) {
							loadMoreDynamic();
						}
						onLoad();
					}
				}, 1000);
			}
		});
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh label.
	 */
	private void onLoad() {
		perDycList.stopRefresh();
		perDycList.stopLoadMore();
		perDycList.setRefreshTime("刚刚");
	}

	/*
	 * 加载更多动态
	 */
	private void loadMoreDynamic() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Raised before the request so that a load-more during it is skipped; both callbacks clear
		// it before anything else.
		isLoading = true;
		// Sends the page to fetch, the viewed user's id, and the signed-in user's id under
		// greatPeople.
		params.addBodyParameter("currentPageNum", pageNum + "");
		params.addBodyParameter("id", friendId);
		params.addBodyParameter("greatPeople", userId);
		String url = Constants.GET_MORE_DYCINFO;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoading = false;
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicPersonalActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String json) {
				isLoading = false;
				try {
					JSONObject rootJson = new JSONObject(responseInfo.result);
					String resultCode = rootJson.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					// Only 10000 parses the page, and 9999 shows the server-failure toast. Any
					// other code changes nothing but still reaches the empty-state check below.
					if ("10000".equals(resultCode)) {
						// 数据解析存储
						ArrayList<DynamicDB> dnclist = handleData(rootJson);
						if (dnclist != null && dnclist.size() > 0) {
							data.addAll(dnclist);
							// A full page of 5 shows the footer. A shorter page hides it, and
							// handleData has already turned load-more off for it.
							if (dnclist.size() >= 5) {
								perDycList.showFooterView();
							} else {
								perDycList.hideFooterView();
							}
							adapter.notifyDataSetChanged();
						}
					}
					if ("9999".equals(resultCode)) {
						Utils.getInstance()
								.showTextToast(
										getString(R.string.tip_server_fail),
										DynamicPersonalActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every successful response, even one whose JSON failed to parse, so an
				// empty list is swapped for the no-posts tip.
				if (data.size() <= 0) {
					no_perdynamic_tip.setVisibility(View.VISIBLE);
					perDycList.setVisibility(View.GONE);
				} else {
					no_perdynamic_tip.setVisibility(View.GONE);
					perDycList.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 删除个人动态
	 * 
	 * @param dyc
	 */
	private void dynamicDelete(final DynamicDB dyc) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Only the post id is sent.
		params.addBodyParameter("dynamicId", dyc.getId());
		LogUtil.i("sameway", "动态ID" + dyc.getId());
		String url = Constants.DELETE_FIREND_DYNAMIC;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicPersonalActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String json) {
				try {
					JSONObject rootJson = new JSONObject(responseInfo.result);
					String resultCode = rootJson.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						// Removes the same object that the dialog took from the list. It then
						// broadcasts DYNAMIC_DELETE with the id, which this screen's own receiver
						// also handles by looking the id up again.
						data.remove(dyc);
						adapter.notifyDataSetChanged();
						Utils.getInstance().showTextToast("删除成功",
								DynamicPersonalActivity.this);
						Intent intent = new Intent(
								DynamicPersonalActivity.Constants.DYNAMIC_DELETE);
						intent.putExtra("dynamicId", dyc.getId());
						sendBroadcast(intent);
						return;
					}
					if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								DynamicPersonalActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when the JSON fails to parse or the code is neither 10000 nor 9999; both
				// coded branches return before it.
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						DynamicPersonalActivity.this);
			}
		});
	}

	/**
	 * 个人动态点赞
	 * 
	 * @param dyc
	 * @param position
	 */
	private void dynamicSupper(final DynamicDB dyc, final int position) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());// 动态ID
		params.addBodyParameter("greatePeople", userId);// 点赞人ID
		// Here type and operateType are sent as fixed 0 values; this screen sends no other value
		// for either.
		params.addBodyParameter("type", "0");
		params.addBodyParameter("greateNickName", UserConfig.getInstance(
				getApplicationContext()).getNickName());// 点赞人的昵称
		params.addBodyParameter("operateType", "0");// 点赞和取消点赞标识
		params.addBodyParameter("dynamicUserId", friendId);// 被点赞人id
		String url = Constants.SUPPORT_DYNC;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						DynamicPersonalActivity.this);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String json) {
				try {
					JSONObject rootJson = new JSONObject(responseInfo.result);
					String resultCode = rootJson.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("点赞成功",
								DynamicPersonalActivity.this);
						// Updates the local count without reloading, so 4 becomes 5. Setting
						// greateState to 0 switches the row to the red icon and disables further
						// taps.
						dyc.setDycSupperNum((Integer.parseInt(dyc
								.getDycSupperNum()) + 1)
								+ "");
						dyc.setGreateState("0");// 已点赞
						// Removing and reinserting at the same index keeps the row in place;
						// position is the adapter index captured when the row was bound.
						data.remove(position);
						data.add(position, dyc);
						adapter.notifyDataSetChanged();

						return;
					}
					if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								DynamicPersonalActivity.this);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is the same fallback as in dynamicDelete: parse failures and unknown codes
				// end here.
				Utils.getInstance().showTextToast(
						getString(R.string.tip_server_fail),
						DynamicPersonalActivity.this);
			}
		});
	}

	private int positions;
	/**
	 * One listener serves both buttons of every delete dialog: confirm deletes the post at
	 * positions, and cancel only closes.
	 */
	private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dynamicDelete(data.get(positions));
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 解析个人动态数据
	 * 
	 * @param json
	 */
	private ArrayList<DynamicDB> handleData(JSONObject json)
			throws JSONException {
		// getJSONArray throws if result is missing, and the caller's catch then skips adding
		// anything.
		JSONArray result = json.getJSONArray("result");
		LogUtil.i("APP", "个人动态信息" + result.toString());
		if (result.length() > 0) {
			// Only the first page of the signed-in user's own posts is cached, replacing any
			// earlier copy. An existing row is updated by userId; otherwise a new row is saved.
			if (pageNum == 1) {
				// 第一页把往期数据缓存至本地
				if (friendId.equals(userId)) {
					List<CacheDB> cacheList = DataSupport
							.where("userId = ?", userId).limit(1)
							.find(CacheDB.class);
					if (cacheList != null && cacheList.size() > 0) {
						CacheDB cache = cacheList.get(0);
						cache.setMeDynamciJson(result.toString());
						cache.updateAll("userId = ?", userId);
					} else {
						CacheDB cache = new CacheDB();
						cache.setUserId(userId);
						cache.setMeDynamciJson(result.toString());
						cache.save();
					}
				}
			}
			// Advances only on a non-empty page, so the next request asks for the following page.
			pageNum++;
			// A page shorter than DATA_NUM (5) is taken as the last one: 3 items turn load-more
			// off, while 5 keep it on.
			if (result.length() < Constants.DATA_NUM) {
				perDycList.setPullLoadEnable(false);
			}
			// 获取解析到的新数据
			return getArrayData(result);
		} else {
			// An empty page shows a toast, turns load-more off and returns null, so the caller
			// leaves data unchanged.
			Utils.getInstance().showTextToast("没有更多了！", this);
			perDycList.setPullLoadEnable(false);
		}
		return null;
	}

	/**
	 * 把JSONARRAY数据放入列表返回
	 * 
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<DynamicDB> getArrayData(JSONArray result)
			throws JSONException {
		// Each key missing from a JSON object becomes an empty string. A null or empty array
		// yields an empty list, never null.
		ArrayList<DynamicDB> list = new ArrayList<DynamicDB>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				// The poster's profile is parsed into a UserDB attached to the post, though rows
				// are drawn from the intent fields.
				UserDB user = new UserDB();
				user.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				user.setUserName(obj.has("nickName") ? obj
						.getString("nickName") : "");
				user.setUserAge(obj.has("birthday") ? obj.getString("birthday")
						: "");
				user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
				user.setUserPhotoId(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				dyc.setUserInfo(user);
				dyc.setId(obj.has("id") ? obj.getString("id") : "");
				dyc.setDycDestination(obj.has("destination") ? obj
						.getString("destination") : "");
				dyc.setDycLocation(obj.has("releasePlace") ? obj
						.getString("releasePlace") : "");
				dyc.setDycMessage(obj.has("content") ? obj.getString("content")
						: "");
				dyc.setDycSupperNum(obj.has("greatNumber") ? obj
						.getString("greatNumber") : "");
				dyc.setDycTime(obj.has("createTime") ? obj
						.getString("createTime") : "");
				dyc.setDycCommentNum(obj.has("commentsNumber") ? obj
						.getString("commentsNumber") : "");
				dyc.setDycImageStr(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");
				dyc.setGreateState(obj.has("greateState") ? obj
						.getString("greateState") : "");
				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * 注册广播接收器
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DynamicPersonalActivity.Constants.SEND_DYNAMIC_ACTION);
		intentFilter
				.addAction(DynamicPersonalActivity.Constants.DYNAMIC_DELETE);
		registerReceiver(refMsgReceiver, intentFilter);
	}

	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new post resets to page 1 and refetches. Because the list is cleared first, it
			// stays empty until the reply arrives.
			if (DynamicPersonalActivity.Constants.SEND_DYNAMIC_ACTION
					.equals(intent.getAction())) {
				data.clear();
				pageNum = 1;
				loadMoreDynamic();
			}
			if (DynamicPersonalActivity.Constants.DYNAMIC_DELETE
					.equals(intent.getAction())) {
				// Scans the whole list and keeps the last index whose id matches; with no match,
				// nothing changes.
				if (intent != null && intent.hasExtra("dynamicId")) {
					String dynamicId = intent.getStringExtra("dynamicId");
					int index = -1;
					for (int i = 0; i < data.size(); i++) {
						if (dynamicId != null && dynamicId.equals(data.get(i).getId())) {
							index = i;
						}
					}
					if (index != -1) {
						data.remove(index);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter named data shadows the list field, hence this.data below. Any result
		// carrying position updates that row with the returned counts and like state, and a
		// missing isSupper becomes empty.
		if (data != null && data.hasExtra("position")) {
			int position = data.getIntExtra("position", -1);
			String suppernum = data.getStringExtra("suppernum");
			String commentnum = data.getStringExtra("commentnum");
			String s = data.hasExtra("isSupper") ? data
					.getStringExtra("isSupper") : "";

			DynamicDB dyc = this.data.get(position);
			dyc.setDycSupperNum(suppernum);
			dyc.setDycCommentNum(commentnum);
			dyc.setGreateState(s);
			this.data.remove(position);
			this.data.add(position, dyc);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a receiver that was never created; it is normally registered in
		// onCreate.
		if (refMsgReceiver != null)
			unregisterReceiver(refMsgReceiver);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the set of faded-in URIs lasts for the process and is shared
		 * by every listener instance; entries are only added, never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Fades in for 500 ms the first time a URI completes; later loads of the same URI show
			// without animation.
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

	/**
	 * 本页用到的广播动作、接口地址与分页大小
	 */
	class Constants {
		/**
		 * 发送动态广播
		 */
		public static final String SEND_DYNAMIC_ACTION = "SEND_DYNAMIC_ACTION";
		/**
		 * 获取更多个人动态数据地址
		 */
		public static final String GET_MORE_DYCINFO = "http://api.server.example:5006/tutong/app/userInfo/queryPersonalDynamics";
		/**
		 * 删除动态地址
		 */
		public static final String DELETE_FIREND_DYNAMIC = "http://api.server.example:5006/tutong/app/dynamic/deleteDynamicById";
		/**
		 * 点赞动态地址
		 */
		public static final String SUPPORT_DYNC = "http://api.server.example:5006/tutong/app/greate/insertGreateInfo";
		/**
		 * 每页显示个数
		 */
		public static final int DATA_NUM = 5;
		/**
		 * 删除动态广播接受器
		 */
		public static final String DYNAMIC_DELETE = "DYNAMIC_DELETE";
	}
}

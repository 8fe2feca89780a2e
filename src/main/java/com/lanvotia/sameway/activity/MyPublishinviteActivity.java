/*
 * Shows a pageable list of the invites created by the user whose id arrives in the "friendId"
 * extra, and lets the viewer like, delete or open each one. initData wires a CommonAdapter to the
 * shared data list and fires the first getTakeInvite POST. Each non-empty page is appended and
 * advances upPageNum. An empty page disables pull-to-load. Like, delete and the detail screen's
 * result all locate their row by its index in data, then patch or remove that entry and call
 * notifyDataSetChanged.
 */
package com.lanvotia.sameway.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.DetailDb;
import com.lanvotia.sameway.activity.square.invite.OfferDetailActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data list, the adapter and upPageNum are shared by the load, like, delete and result paths,
 * so each one must keep them consistent with each other.
 */
public class MyPublishinviteActivity extends BaseActivity {

	private Context context;

	private TextView backText;
	private XListView messageList;
	/**
	 * Backing list handed to the adapter. Rows are addressed by their index here, so any removal
	 * shifts the positions that later callbacks rely on.
	 */
	private ArrayList<DetailDb> data = new ArrayList<DetailDb>();
	/**
	 * Next page to request, starting at 1. It is only advanced after a non-empty page and is reset
	 * to 1 when the detail screen reports a deletion.
	 */
	private int upPageNum = 1;
	/**
	 * Sent as pageSize on every request.
	 */
	private int pageCount = 10;

	private CommonAdapter<DetailDb> adapter;
	private DisplayImageOptions options;
	private DisplayImageOptions optionRounded;
	/**
	 * One listener instance is reused for every row's head image.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private TextView show;
	/**
	 * Current user's id, read in initData. It decides whether the delete button is shown and is
	 * sent as the liker on likes and list queries.
	 */
	String myId;

	private Handler mHandler;
	/**
	 * Created once with the activity, so the refresh time shown after each load is always the
	 * activity's creation time.
	 */
	private Date curDate = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		context = this;
		// Views must be looked up before initData, because initData configures messageList and the
		// first response writes to show.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		setTitleText("我发布的邀约");

		backText = (TextView) findViewById(R.id.title_back);
		messageList = (XListView) findViewById(R.id.message_list1);
		show = (TextView) findViewById(R.id.tv_show);

	}

	public void initEvent() {

		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(context, OfferDetailActivity.class);
						// List positions are one higher than indices into data, so the first row
						// (position 1) maps to data.get(0). The same index is passed as "position"
						// and comes back in onActivityResult.
						intent.putExtra("id", data.get(position - 1).getInviteId());
						intent.putExtra("position", position - 1);
						intent.putExtra("commentNum", data.get(position - 1).getCommentNumber());

						// The request code is matched in onActivityResult to apply the counts
						// returned by the detail screen.
						startActivityForResult(intent, SUPPER_COMMENT_ResponCode);
					}

		});

		// 设置下拉刷新和上拉加载更多的监听
		messageList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Waits one second before requesting the next page.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getTakeInvite();
						// Stops the spinners right after the request is sent, without waiting for
						// its response.
						onLoad();
					}
				}, 1000);
			}
		});

	}

	private void onLoad() {
		messageList.stopRefresh();
		messageList.stopLoadMore();
		// Shows curDate, not the time of this load.
		messageList.setRefreshTime(DataUtil.formatTimeString(context,curDate.getTime()));
	}

	/**
	 * Whose invites are listed. It is sent as userId and stays null when the intent has no
	 * "friendId" extra.
	 */
	private String friendId;

	public void initData() {

		myId = UserConfig.getInstance(context).getUserId();

		// Must exist before any pull-to-load event, because both listeners post through it.
		mHandler = new Handler();

		if (getIntent() != null) {
			if (getIntent().hasExtra("friendId")) {
				friendId = getIntent().getStringExtra("friendId");
			}
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Head images use the same drawable for loading, empty and failed states.
		optionRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Binds each DetailDb to the myinvite_message layout. The click listeners capture this
		// row's item and position, which are used later by showDialog and dynamicSupper.
		adapter = new CommonAdapter<DetailDb>(context, data,
				R.layout.myinvite_message) {
			
			@Override
			public void convert(ViewHolder helper, final DetailDb item, final int position) {

				ImageView photo = helper.getView(R.id.invite_head);
				TextView username = helper.getView(R.id.tv_name);
				TextView userage = helper.getView(R.id.tv_age);
				TextView title = helper.getView(R.id.tv_title);
				TextView destination = helper.getView(R.id.tv_area);
				TextView address = helper.getView(R.id.tv_address);
				TextView date = helper.getView(R.id.tv_time);
				TextView spend = helper.getView(R.id.tv_spend);
				TextView gener = helper.getView(R.id.tv_gener);
				LinearLayout delete = helper.getView(R.id.ll_delete);
				LinearLayout greate = helper.getView(R.id.ll_parise);

				final ImageView greateico = helper.getView(R.id.iv_greate);

				// 赞的数量
				TextView greateNumberText = helper.getView(R.id.tv_parisenum);
				// 参加的人数
				TextView joinNumberText = helper.getView(R.id.tv_joinnum);
				// 留言的数量
				TextView commentNumberText = helper.getView(R.id.tv_commentnum);

				// Values starting with "http" are loaded as given. Other non-empty values are
				// treated as file names and prefixed with the image server path plus "narrow_". An
				// empty value shows a local placeholder.
				if (!TextUtils.isEmpty(item.getHeadIcon())) {
					if (item.getHeadIcon().startsWith("http")) {
						ImageLoader.getInstance().displayImage(item.getHeadIcon(),photo, optionRounded,animateFirstListener);
					} else {
						ImageLoader.getInstance().displayImage("http://res.app.example:5007/img/narrow_"+ item.getHeadIcon(), photo, optionRounded,animateFirstListener);
					}
				} else {
					photo.setImageResource(R.drawable.me_ico_jz);
				}

				username.setText(item.getNickName());
				// The age view shows the raw birthday string that handleData stored as age.
				userage.setText(item.getAge());
				destination.setText(item.getTargetArea());
				title.setText(item.getTopic());
				address.setText(item.getAddress());
				date.setText(DataUtil.formatTime(item.getBeginTime()));

				greateNumberText.setText(item.getGreateNumber() + "");
				joinNumberText.setText(item.getJoinNumber() + "");
				commentNumberText.setText(item.getCommentNumber() + "");

				// The value is upper-cased, so "f" and "F" both get the female style. Any other
				// value leaves the view's current background and icon unchanged.
				String sex = item.getSex().toUpperCase();
				if ("F".equals(sex)) {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
					userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won,0, 0, 0);
				} else if ("M".equals(sex)) {
					userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
					userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man,0, 0, 0);
				}

				// "1" shows AA and "2" shows host pays. Any other value keeps the text the row
				// view already had.
				if (item.getPayType().equals("1")) {
					spend.setText("AA");
				} else if (item.getPayType().equals("2")) {
					spend.setText("主人付款");
				}

				if (item.getInviterSex().equals("F")) {
					gener.setText("限女生");
				} else if (item.getInviterSex().equals("M")) {
					gener.setText("限男生");
				} else if (item.getInviterSex().equals("N")) {
					gener.setText("不限");
				}

				// "0" marks the item as already liked and shows the red icon. dynamicSupper sets
				// this same value after a successful like.
				if (item.getIsGreate().equals("0")) {
					greateico.setBackgroundResource(R.drawable.ico_lik_red);
				} else {
					greateico.setBackgroundResource(R.drawable.ico_lik);
				}

				// The delete button only appears on invites whose creator is the current user.
				if (item.getUserId().equals(myId)) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String themeId = item.getInviteId();
						showDialog(themeId, position);
					}
				});

				greate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String themeId = item.getInviteId();
						String userId = item.getUserId();
						String myName = UserConfig.getInstance(context).getNickName();
						// Sends the invite id, the current user as liker, the invite's creator and
						// the current user's nickname.
						dynamicSupper(themeId, myId, userId, myName, position);

					}
				});
			}
		};

		// Only pull-up loading is offered. Pull-down refresh is switched off here.
		messageList.setPullLoadEnable(true);
		messageList.setPullRefreshEnable(false);

		messageList.setAdapter(adapter);
		// The footer stays hidden until the first non-empty page calls showFooterView.
		messageList.hideFooterView();
		getTakeInvite();
	}

	/**
	 * Requests page upPageNum of the invites created by friendId. The results are appended to
	 * data, so calling this twice without a reset adds the next page rather than replacing the
	 * list.
	 */
	public void getTakeInvite() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", friendId);
		params.addBodyParameter("currentPageNum", upPageNum + "");
		params.addBodyParameter("pageSize", pageCount + "");
		params.addBodyParameter("greatPeople", myId);

		String url = "http://api.app.example:5003/server/app/activity/queryActivitiesByCreateUserId";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
							}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										JSONObject json;
										try {
											json = new JSONObject(responseInfo.result);
											String resultCode = json.getString("resultCode");
											LogUtil.i("sameway", "resultCode="+ resultCode);
											LogUtil.i("sameway", "json="+ json);
											if ("10000".equals(resultCode)) {
												// The second argument does not change what
												// handleData returns.
												ArrayList<DetailDb> dnclist = handleData(json, false);
												if (dnclist != null
														&& dnclist.size() > 0) {
													data.addAll(dnclist);
													messageList.showFooterView();
													adapter.notifyDataSetChanged();
													// For example, page 1 returning 10 items moves
													// upPageNum to 2, so the next load-more asks for
													// page 2.
													upPageNum++;
												} else {
													
													// An empty page means there is nothing more to
													// fetch, so pull-to-load is turned off for the rest
													// of this screen.
													messageList.setPullLoadEnable(false);
													Utils.getInstance().showTextToast("暂无更多我发布的邀约!",context);
												}
												LogUtil.i("sameway","data.size()="+ data.size());
												LogUtil.i("sameway","dnclist.size()="+ dnclist.size());
												// Swaps the list for the "no published invites" text
												// whenever the accumulated list is still empty after
												// a successful response.
												if (data.size() <= 0) {
													show.setVisibility(View.VISIBLE);
													messageList.setVisibility(View.GONE);
													show.setText("暂无发布的邀约");
												} else {
													show.setVisibility(View.GONE);
													messageList.setVisibility(View.VISIBLE);
												}
											} else if ("9998".equals(resultCode)) {
												// "9998" shows a parameter-error toast and "9999"
												// shows the server-failure string. Other codes are
												// ignored silently.
												Utils.getInstance().showTextToast("参数错误！", context);
											} else if ("9999".equals(resultCode)) {
												Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});

	}

	/**
	 * 处理获得数据源
	 * 
	 * @param isUp
	 *            是否是上拉加载
	 */
	private ArrayList<DetailDb> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		// Converts each element of the response's "result" array into a DetailDb in array order.
		// If "result" is missing or is not an array, a JSONException is thrown to the caller.
		final ArrayList<DetailDb> list = new ArrayList<DetailDb>();
		JSONArray result = json.getJSONArray("result");
		LogUtil.i("sameway", "data.result=" + result);
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			DetailDb det = new DetailDb();
			// A missing key becomes an empty string rather than null, so the adapter's equals
			// calls on these fields work on an absent value.
			det.setInviteId(obj.has("id") ? obj.getString("id") : "");
			det.setUserId(obj.has("userId") ? obj.getString("userId") : "");
			det.setTopic(obj.has("topic") ? obj.getString("topic") : "");
			det.setInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex"): "");
			det.setCreateTime(obj.has("createTime") ? obj.getString("createTime"): "");
			det.setBeginTime(obj.has("beginTime") ? obj.getString("beginTime"): "");
			det.setAddress(obj.has("address") ? obj.getString("address") : "");
			det.setDescription(obj.has("description") ? obj.getString("description"): "");
			det.setPayType(obj.has("payType") ? obj.getString("payType") : "");
			det.setTargetArea(obj.has("targetArea") ? obj.getString("targetArea"): "");
			det.setJoinNumber(obj.has("joinNumber") ? obj.getString("joinNumber"): "");
			det.setGreateNumber(obj.has("greateNumber") ? obj.getString("greateNumber"): "");
			det.setCommentNumber(obj.has("commentNumber") ? obj.getString("commentNumber"): "");
			det.setNickName(obj.has("nickName") ? obj.getString("nickName") : "");
			det.setHeadIcon(obj.has("headIcon") ? obj.getString("headIcon") : "");
			// The server's birthday value is stored through setAge.
			det.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
			det.setSex(obj.has("sex") ? obj.getString("sex") : "");
			// The server's greateState is stored as the item's like flag.
			det.setIsGreate(obj.has("greateState") ? obj.getString("greateState"): "");

			list.add(det);
		}

		return list;
	}

	/**
	 * Asks the server to delete one invite. On success it removes the row at the given index, so
	 * the index must still match the item that was clicked.
	 */
	public void DeleteMeet(String themeId, final int position) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", themeId);

		String url = "http://api.app.example:5003/server/app/activity/deleteActivityInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											try {
												JSONObject json = new JSONObject(responseInfo.result);
												LogUtil.i("sameway", "json="+ json);
												String resultCode = json.getString("resultCode");

												if ("10000".equals(resultCode)) {
													Utils.getInstance().showTextToast("删除成功!", getApplicationContext());
													
														// The bounds check skips the removal when the list
														// has shrunk below that index since the dialog was
														// opened.
														if (data != null && data.size() > position) {
															data.remove(position);
															adapter.notifyDataSetChanged();
														}
													
													
												} else if ("9998".equals(resultCode)) {
													Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
												} else if ("9999".equals(resultCode)) {
													Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

	}

	/**
	 * Registers a like for one invite. On success it updates that row's count and flag locally
	 * instead of reloading the page.
	 */
	private void dynamicSupper(String id, String myid, String userid,
			String nicename, final int position) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", id + "");
		params.addBodyParameter("greatePeople", myid);
		params.addBodyParameter("activityUserId", userid);
		params.addBodyParameter("greateNickName", nicename);

		String url = "http://api.app.example:5003/server/app/greate/insertActivityGreateInfo?";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail), context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast("点赞成功",
										context);

								DetailDb det = data.get(position);
								// The count is kept as a string. For example, "3" is parsed,
								// incremented and stored back as "4".
								int supperNum = Integer.parseInt(det
										.getGreateNumber()) + 1;
								det.setGreateNumber(supperNum + "");
								// "0" is the value the adapter treats as liked.
								det.setIsGreate("0");
								// Removing and re-inserting at the same index leaves the same
								// object in the same slot.
								data.remove(position);
								data.add(position, det);
								adapter.notifyDataSetChanged();
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							} else if ("11999".equals(resultCode)) {
								// "11999" is reported as a repeated like and leaves the row
								// unchanged.
								Utils.getInstance().showTextToast("不可重复点赞!",
										context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Builds a confirmation dialog from the customdialog layout for deleting the invite at this
	 * index.
	 */
	private void showDialog(final String themeId, final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.customdialog, null);
		((TextView) view.findViewById(R.id.message)).setText("非常抱歉，你确定删除这条邀约吗？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete request is asynchronous, so the dialog closes before the server
				// answers.
				DeleteMeet(themeId, position);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Fades an image in for 500 ms the first time each URI finishes loading, and shows it directly
	 * on later loads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so a URI that has faded in once never fades again anywhere in the process. The
		 * synchronized wrapper guards concurrent add and contains calls.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The URI is recorded only after a non-null bitmap arrives, so failed loads
					// still animate when they later succeed.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Used as a request code, not as a result code.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case SUPPER_COMMENT_ResponCode:
			if (intent != null) {

				// Counts come back as strings and replace the row's values directly. "position" is
				// the data index sent when the detail screen was opened.
				int position = intent.getIntExtra("position", -1);
				String joinnum = intent.getStringExtra("joinnum");
				String suppernum = intent.getStringExtra("suppernum");
				String commentnum = intent.getStringExtra("commentnum");
				String isgreate = intent.getStringExtra("isgreate");
				boolean isDelete = intent.getBooleanExtra("isDelete", false);

				DetailDb det = data.get(position);
				det.setJoinNumber(joinnum);
				det.setGreateNumber(suppernum);
				det.setCommentNumber(commentnum);
				det.setIsGreate(isgreate);

				// The remove-and-insert puts the same updated object back at its index.
				data.remove(position);
				data.add(position, det);
				adapter.notifyDataSetChanged();

				// When the detail screen reports a deletion, the list is cleared and reloaded from
				// page 1, discarding the counts just applied.
				if (isDelete) {
					data.clear();
					adapter.notifyDataSetChanged();
					upPageNum = 1;
					getTakeInvite();
				}

			}
			break;
		default:
			break;
		}
	}

}

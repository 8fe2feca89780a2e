/*
 * Shows a scrolling feed of invitation posts, each row offering join, comment, collect or delete,
 * and share, and keeps that feed in step with the server and with other screens. Rows in `data`
 * first come from a per-user JSON cache, then from two list requests: `downLoadMoreDynamic`
 * replaces the feed and `upLoadMoreDynamic` pages further. Each list page then passes through
 * `refDynamicData`, which asks a second endpoint for fresh counts and states, merges them in
 * `handleRefData` and drops rows the server marks deleted, before the adapter is notified.
 * Broadcasts from `RefMsgReceiver` and results from the detail screen patch or remove rows in
 * place. The `isLoad` flag, `isLastRow` marker and the remembered row index and id tie these
 * asynchronous paths together.
 */
package com.lanvotia.sameway.activity.friendsCircle.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.Fragment1.FragmentScrollTop;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.LoadMoreListView.HandleScrollTop;
import com.lanvotia.sameway.view.LoadMoreListView.LoadMoreListener;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements the list's load-more callback, the swipe-refresh callback and the host's
 * scroll-to-top hook, so paging, pull-to-refresh and a tab re-tap all drive this same feed.
 */
public class InviteFragment extends Fragment implements
        LoadMoreListener, OnRefreshListener,FragmentScrollTop{
	private LoadMoreListView messageList;
	CommonAdapter<Dynamic_info> adapter;
	/**
	 * Backing list handed to the adapter in `initData`. Request callbacks, the receiver and
	 * `onActivityResult` change it in place and then notify the adapter. Row indices kept in
	 * `dycPostion` or passed to `getJoin` refer to positions in this list.
	 */
	private ArrayList<Dynamic_info> data = new ArrayList<Dynamic_info>();
	private String myId, myName;
	private DisplayMetrics dm;
	private Handler mHandler;
	/**
	 * "1" while more pages may follow. It becomes "0" when a load-more page comes back empty, and
	 * `handleRefData` overwrites it with the response's expand value. A refresh reopens load-more
	 * when it sees "0", and an appended page calls `loadMoreStart` only on "1".
	 */
	private String isLastRow = "1";
	/**
	 * Set after the first visible load. Together with the empty-list test in `setUserVisibleHint`,
	 * it means an emptied feed is fetched again the next time the page becomes visible.
	 */
	protected boolean isInit = false;
	private RefMsgReceiver refMsgReceiver;
	private String destination;
	/**
	 * Row index taken when the popup opens. The delete and collect replies use it later, so it
	 * must still point at the same row when those replies arrive.
	 */
	private int dycPostion;
	/**
	 * Id of the row last sent to the detail screen. `onActivityResult` uses it to find the row
	 * again when the returned position no longer matches.
	 */
	private String openDycId;
	protected PopupWindow popupWindow;
	/**
	 * Busy flag with two roles. `downLoadMoreDynamic` does nothing while it is true. In
	 * `upLoadMoreDynamic`, a true value (set only by the first visible load) leaves out the
	 * `currentTime` cursor and makes the reply replace the feed instead of appending to it. Every
	 * callback of both requests sets it back to false.
	 */
	protected boolean isLoad = false;
	/**
	 * Built with the fragment, so its messages run on the thread that created it. `onRefresh`
	 * sends to it from a worker thread after one second. The spinner is stopped here as soon as
	 * the refresh request is sent, not when it finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downLoadMoreDynamic();
			invite_swipe_container.setRefreshing(false);
		}
	};
	protected final int SUPPER_COMMENT_TAG_FRI = 9998;
	/**
	 * One list shared by every row: each row bind clears it, and the grid adapter in `setGridView`
	 * reads from it.
	 */
	private LinkedList<String> GridData = new LinkedList<String>();
	private GridView gridview;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Date curDate = new Date();
	/**
	 * Sent as `currentPageNum`. Neither field is reassigned in this class, so each request sends
	 * 1; load-more moves forward through the `currentTime` of the last row instead.
	 */
	private int upPageNum = 1, downPageNum = 1;
	/**
	 * Sent as `pageSize` in both list requests and given to the list view as its page size.
	 */
	private final int pageCount = 10;
	/**
	 * Request code for the detail screen. `onActivityResult` does not compare it.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000;
	private ImageView icon;
	/**
	 * Broadcast action whose `invite` extra carries an updated row. The receiver copies its apply,
	 * comment and collect state into the matching row.
	 */
	public static final String REFRESH_INVITE_ACTION = "REFRESH_INVITE_ACTION";

	int index = -1, operateType = 0;
	/**
	 * Filter values. Each non-empty one is sent by both list requests as `address`, `payType`,
	 * `sex` or `imageCollection`. They are public so other code can set them before a reload.
	 */
	public String selectImage = "", selectTreat = "", selectCity = "",
			selectSender = "";
	CommonAdapter<String> GridAdapter;
	protected Drawable mDrawableFavourite = null;
	protected Drawable mDrawableShare = null;
	protected Drawable mDrawableDelete = null;
	protected Drawable mDrawableFavouriteTrue = null;
	/**
	 * Set by `refDynamic`. If that reload returns no rows, load-more is ended once and the flag is
	 * cleared.
	 */
	private boolean isSelectTop;

	/**
	 * Layout params built once by `initSixImageView` from `itemWidth` and shared by every row that
	 * uses them.
	 */
	private RelativeLayout.LayoutParams itemParams = null;
	private LinearLayout.LayoutParams itemLinearLParams1 = null;
	private LinearLayout.LayoutParams itemLinearLParams2 = null;
	private LinearLayout.LayoutParams itemLinearLParams3 = null;
	private LinearLayout.LayoutParams itemLinearLParams4 = null;
	private int itemWidth = 0;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Read again on every visibility, so a login or account change is picked up before the
			// cache lookup and the request.
			myId = UserConfig.getInstance(getActivity()).getUserId();
			if (!isInit || data.size() <= 0) {
				JSONArray jsarray;
				// This user's cache row, written by `handleData` with the raw result array of the
				// last refresh.
				List<CacheDB> list = DataSupport.where("userId = ?", myId).find(
						CacheDB.class);
				if (list != null && list.size() > 0) {
					try {
						CacheDB db = list.get(0);
						if (db.getMeetJson() != null) {
							jsarray = new JSONArray(db.getMeetJson());
							// Clear first so that repeated visibility does not stack cached rows
							// on top of rows already shown.
							data.clear();
							data.addAll(getArrayData(jsarray));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				isLoad = true;
				upLoadMoreDynamic();
				isInit = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dynamic_info1,
				container, false);
		// Only binds views here. The adapter that uses them is built later in `initData`, from
		// `onActivityCreated`, so `initView` must run first.
		initView(view);
		return view;
	}

	protected SwipeRefreshLayout invite_swipe_container;

	/**
	 * Binds the list, the refresh container and the back-to-top button, and hooks the button to
	 * the list's scroll reports.
	 */
	protected void initView(View view) {
		messageList = (LoadMoreListView) view.findViewById(R.id.message_list1);
		icon = (ImageView) view.findViewById(R.id.iv);
		invite_swipe_container = (SwipeRefreshLayout) view
				.findViewById(R.id.invite_swipe_container);
		// 设置下拉进度的主题颜色
		invite_swipe_container.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 回到顶部按钮，列表滚动超过第3项后显示
		final ImageView ivPublicshTag = (ImageView) view.findViewById(R.id.id_img_invite_scroll_top);
		if (messageList != null) {
			messageList.setHandleScrollTop(new HandleScrollTop() {
				@Override
				public void handleScrollTop(int firstVisibileItem) {
					// Example: a first visible item of 4 shows the button and 3 hides it.
					// Visibility is checked before it is set, so the scroll reports do not repeat
					// the same call on every move.
					if(firstVisibileItem > 3){
						if (ivPublicshTag.getVisibility() != View.VISIBLE) {
							ivPublicshTag.setVisibility(View.VISIBLE);
						}
						}else{
							if (ivPublicshTag.getVisibility() != View.INVISIBLE) {
								ivPublicshTag.setVisibility(View.INVISIBLE);
							} 
					}
				}
			});
		}

		ivPublicshTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(messageList != null){
					// Jumps straight to the first row, the same as `scrollTop`.
					messageList.setSelection(0);
				}
			}
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver registered here is unregistered in `onDestroy`. `initData` relies on the
		// views `onCreateView` has already bound.
		initReceiver();
		initData();
	}

	@Override
	public void scrollTop() {
		if(messageList != null){
			messageList.setSelection(0);
		}
	}

	/**
	 * Prepares the popup icons, reads the user's id, name and destination, builds the row adapter,
	 * and only then wires the list's page size, refresh and load-more listeners.
	 */
	protected void initData() {
		dm = getResources().getDisplayMetrics();
		mDrawableFavourite = getResources().getDrawable(R.drawable.icon24);
		// Bounds are required because the popup uses `setCompoundDrawables`, which draws with the
		// drawable's own bounds. Without them the icons would have zero size.
		mDrawableFavourite.setBounds(0, 0,
				mDrawableFavourite.getMinimumWidth(),
				mDrawableFavourite.getMinimumHeight());
		mDrawableShare = getResources().getDrawable(R.drawable.icon25);
		mDrawableShare.setBounds(0, 0, mDrawableShare.getMinimumWidth(),
				mDrawableShare.getMinimumHeight());

		mDrawableDelete = getActivity().getResources().getDrawable(
				R.drawable.ico_del);
		mDrawableDelete.setBounds(0, 0, mDrawableDelete.getMinimumWidth(),
				mDrawableDelete.getMinimumHeight());

		mDrawableFavouriteTrue = getActivity().getResources().getDrawable(
				R.drawable.icon34_2);
		mDrawableFavouriteTrue.setBounds(0, 0,
				mDrawableFavouriteTrue.getMinimumWidth(),
				mDrawableFavouriteTrue.getMinimumHeight());
		mHandler = new Handler();
		myId = UserConfig.getInstance(getActivity()).getUserId();
		myName = UserConfig.getInstance(getActivity()).getNickName();
		destination = UserConfig.getInstance(getActivity()).getTargetArea();
		// The error image is shown while loading, for an empty URI and on failure. Loaded images
		// are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).build();
		// Binds one invitation row. The click listeners capture the row's `item` and `position`,
		// and the popup, join and detail actions all start from them.
		adapter = new CommonAdapter<Dynamic_info>(getActivity(), data,
				R.layout.item_inv_info) {
			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
				    final int position) {
				RelativeLayout rlmain = helper.getView(R.id.rlmain);
				RoundImageView headphoto = helper.getView(R.id.inv_photo); // 头像
				TextView nicName = helper.getView(R.id.inv_nickname);// 昵称
				TextView level = helper.getView(R.id.inv_level);// 等级
				TextView model = helper.getView(R.id.inv_model);
				TextView view = helper.getView(R.id.tv_order);
				ImageView picter = helper.getView(R.id.iv_picter);
				ImageView usersex = helper.getView(R.id.inv_sex);// 用户性别
				RelativeLayout rl_picter = helper.getView(R.id.rl_picter);
				gridview = helper.getView(R.id.gridview);
				TextView title = helper.getView(R.id.inv_title);// 标题
				TextView address = helper.getView(R.id.inv_address);// 地址
				TextView time = helper.getView(R.id.inv_time);
				TextView invitesex = helper.getView(R.id.inv_invitesex);// 限制性别
				TextView pay = helper.getView(R.id.inv_pay);// 费用支付方式
				TextView joinNum = helper.getView(R.id.inv_joinNum);
				LinearLayout ll_join = helper.getView(R.id.ll_join);
				ImageView iv_join = helper.getView(R.id.iv_join);
				TextView join = helper.getView(R.id.inv_join);
				LinearLayout ll_comment = helper.getView(R.id.ll_comment);
				ImageView view1 = helper.getView(R.id.inv_comment);
				TextView commemtNum = helper.getView(R.id.inv_commentrnum);// 评论数量
				ImageView save = helper.getView(R.id.inv_icon);
				// Any value other than "M", including an empty one, shows the female icon.
				if ("M".equals(item.getSex())) {
					usersex.setImageResource(R.drawable.boy_icon28);
				} else {
					usersex.setImageResource(R.drawable.girl_icon29);
				}
				// The user's own row takes its name and photo from the local config rather than
				// the item, so local profile edits show at once. Its join button becomes apply
				// management. `userName` and `headIcon` are fields reused as scratch for each
				// bind.
				if (item.getUserId().equals(myId)) {
					userName = UserConfig.getInstance(getActivity())
							.getNickName();
					headIcon = UserConfig.getInstance(getActivity())
							.getUserPhotoUrl();
					join.setText("报名管理");
					iv_join.setBackgroundResource(R.drawable.icon_apply_manage);
				} else {
					userName = item.getNickname();
					headIcon = item.getHeadphoto();
					join.setText("报名");
					// "0" marks an invitation the user has already applied to: `getJoin` sets it
					// on success, and the join click refuses to apply again. "1" shows the normal
					// icon.
					if ("1".equals(item.getApplyState())) {
						iv_join.setBackgroundResource(R.drawable.icon38);
					} else if ("0".equals(item.getApplyState())) {
						iv_join.setBackgroundResource(R.drawable.icon38_red);
					}
				}

				nicName.setText(userName);
				level.setText("Lv." + item.getLevel());
				// A value starting with http is loaded as it is. Any other value is treated as a
				// file name and loaded through the server's narrow_ image path. An empty value
				// shows the local default avatar.
				if (!TextUtils.isEmpty(headIcon)) {
					if(headIcon.startsWith("http")){
						ImageLoader.getInstance()
						.displayImage(headIcon, headphoto, options,
								animateFirstListener);
					}else{
						ImageLoader
						.getInstance()
						.displayImage(
								"http://res.meetup.example:5007/tt/img/narrow_"+headIcon,
								headphoto, options,
								animateFirstListener);
					}
				} else {
					headphoto.setImageResource(R.drawable.dabai);
				}
				headphoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PersonalHomePageMainActivity.class);
						intent.putExtra("friendId", item.getUserId());
						startActivity(intent);
					}
				});

				title.setText(item.getTitle());
				time.setText(DataUtil.formatTime1(item.getDate()));
				// Area and address are joined with no separator.
				address.setText(item.getTargetArea() + item.getAddrss());
				String imageCollection = item.getPicter();
				// Clears the shared grid list on every bind.
				GridData.clear();
				final LinkedList<String> imageUrlList = new LinkedList<String>();
				// The picture value is a comma-separated list of file names. For "a.jpg,b.jpg",
				// two full URLs go into `imageUrlList`, and only a.jpg is loaded into the single
				// picture view.
				if (!TextUtils.isEmpty(imageCollection)) {
					rl_picter.setVisibility(View.VISIBLE);
					String[] img = imageCollection.split(",");
					for (int i = 0; i < img.length; i++) {
						String imageUrl = "http://res.meetup.example:5007/tt/img/"
								+ img[i];
						imageUrlList.add(imageUrl);
					}
					ImageLoader.getInstance().displayImage(
							"http://res.meetup.example:5007/tt/img/" + img[0],
							picter, options, animateFirstListener);
				} else {
					rl_picter.setVisibility(View.GONE);
				}
				final String medal = item.getMedal();
				// "0" or an empty medal hides the label. Values 1 to 4 select one of four crew
				// titles.
				if ("0".equals(medal) || "".equals(medal)) {
					model.setVisibility(View.GONE);
				} else {
					model.setVisibility(View.VISIBLE);
					if ("1".equals(medal)) {
						model.setText("空姐");
					} else if ("2".equals(medal)) {
						model.setText("空少");
					} else if ("3".equals(medal)) {
						model.setText("机长");
					} else if ("4".equals(medal)) {
						model.setText("副机长");
					}
				}
				// "M" or "F" limits the invitation to men or to women. Anything else is shown as
				// open to all.
				String inviteSex = item.getInviterSex();
				if ("M".equals(inviteSex)) {
					invitesex.setText("限男生");
				} else if ("F".equals(inviteSex)) {
					invitesex.setText("限女生");
				} else {
					invitesex.setText("不限");
				}
				String payType = item.getPayType();
				if ("1".equals(payType)) {
					pay.setText("费用AA");
				} else if ("2".equals(payType)) {
					pay.setText("主人付款");
				}
				// Counts are shown as the raw strings from the server.
				joinNum.setText(item.getJoinNum() + "人已预约");
				commemtNum.setText(item.getCommentNum() + "");
				rlmain.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no user id, the login screen opens, a login prompt is shown and the
						// host activity is finished.
						if (TextUtils.isEmpty(myId)) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
							Utils.getInstance()
							.showTextToast(
									"您还未登录，请登录!",
									getActivity());
							getActivity().finish();
						} else {
							Intent intent = new Intent(getActivity(),
									InviteInfoActivity.class);
							intent.putExtra("id", item.getId());
							intent.putExtra("position", position);
							// The id is kept alongside the position so that `onActivityResult` can
							// still find this row if the list has shifted meanwhile.
							openDycId = item.getId();
							intent.putExtra("userId", item.getUserId());
							// The whole row travels as an extra. The receiver reads rows back with
							// `getSerializableExtra`, so `Dynamic_info` is carried as a
							// Serializable.
							intent.putExtra("dynamicInfo", item);
							intent.putExtra("isComment", false);
							startActivityForResult(intent,
									SUPPER_COMMENT_ResponCode);
						}

					}
				});
				ll_join.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The owner goes to apply management. Others are refused when applyState
						// is "0". Otherwise a phone number stored in the local config is required
						// before `getJoin` runs; without one, the bind-phone prompt appears.
						if (item.getUserId().equals(myId)) {
							Intent intent = new Intent(getActivity(),
									ApplyManagerActivity.class);
							intent.putExtra("themeId", item.getId());
							startActivity(intent);
						} else {
							if ("0".equals(item.getApplyState())) {
								Utils.getInstance().showTextToast("不可重复报名!",
										getActivity());

							} else {
								String phone = UserConfig
										.getInstance(getActivity())
										.getUserPhone();
								if (!TextUtils.isEmpty(phone)) {
									getJoin(item.getId(), item.getUserId(),
											item.getNickname(),
											item.getHeadphoto(), position,
											ll_join);
								} else {
									showDialog();
								}

							}
						}

					}
				});
				// Opens the same detail screen with `isComment` set to true, and also records
				// `openDycId` for the result.
				ll_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", item.getId());
						openDycId = item.getId();
						intent.putExtra("userId", item.getUserId());
						intent.putExtra("dynamicInfo", item);
						intent.putExtra("isComment", true);
						startActivityForResult(intent,
								SUPPER_COMMENT_ResponCode);
					}
				});

				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is kept for the delete or collect reply. The share image is
						// the poster's head photo under the server's image path.
						dycPostion = position;
						showPopUp(v, item.getId(), item.getTitle(),
								"http://res.meetup.example:5007/tt/img/"
										+ item.getHeadphoto(), item.getUserId(),
								item.getIsCollect());
					}
				});
			}
		};
		// Wired last because the adapter must exist before the list accepts it.
		messageList.setPageSize(pageCount);
		messageList.setLoadMoreAdapter(adapter);
		invite_swipe_container.setOnRefreshListener(this);
		messageList.setLoadMoreListener(this);
	}

	/**
	 * Asks the user to bind a phone number. Confirm opens the binding screen, and either button
	 * closes the dialog.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customdialog, null);

		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到绑定手机
				Intent intent = new Intent(getActivity(),
						BandPhoneActivity.class);
				startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Builds a small popup above the tapped icon: a left action (delete for the owner, otherwise
	 * collect or cancel) and a share action, separated by a one-pixel divider.
	 */
	protected void showPopUp(View v, final String dycid, final String shareContent,
			final String imageUrl, final String userId, final String collectState) {
		int padding = Utils.getInstance().dp2px(10, getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setBackgroundResource(R.drawable.corner_pop_dkgray);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, padding, 0, padding);
		TextView favourite = new TextView(getActivity());
		favourite.setGravity(Gravity.CENTER);
		// The label follows the row's current state. A collectState of "0" means already
		// collected, so the label offers to cancel. The popup is rebuilt on each tap, so it picks
		// up state changed by `invCollect`.
		if (userId.equals(UserConfig.getInstance(getActivity()).getUserId())) {
			favourite.setCompoundDrawables(mDrawableDelete, null, null, null);
			favourite.setText("删除");
		} else {
			if ("0".equals(collectState)) {
				favourite.setCompoundDrawables(mDrawableFavouriteTrue, null,
						null, null);
				favourite.setText("取消");
			} else {
				favourite
						.setCompoundDrawables(mDrawableFavourite, null, null, null);
				favourite.setText("收藏");
			}
		}
		favourite.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance()
				.dp2px(75, getActivity()), Utils.getInstance().dp2px(45,
				getActivity())));
		favourite.setPadding(padding, 0, padding, 0);
		favourite.setTextColor(Color.WHITE);
		// The owner confirms a delete through a dialog before `dynamicDelete` runs. For other
		// users, `invCollect` sends the same request in both branches, and the reply code decides
		// whether the row ends up collected or not.
		favourite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId.equals(UserConfig.getInstance(getActivity())
						.getUserId())) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							getActivity());
					builder.setTitle("提示");
					builder.setMessage("确定要删除该动态吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dynamicDelete(dycid);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					if ("0".equals(collectState)) {
						invCollect(dycid);
					} else {
						invCollect(dycid);
					}
				}
				// The popup closes right away, while the dialog or the request carries on.
				popupWindow.dismiss();
			}
		});
		layout.addView(favourite);
		// 中间竖线
		View view = new View(getActivity());
		view.setBackgroundColor(Color.BLACK);
		view.setLayoutParams(new ViewGroup.LayoutParams(1,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(view);
		TextView share = new TextView(getActivity());
		share.setGravity(Gravity.CENTER);
		share.setCompoundDrawables(mDrawableShare, null, null, null);
		share.setLayoutParams(new ViewGroup.LayoutParams(Utils.getInstance()
				.dp2px(75, getActivity()), Utils.getInstance().dp2px(45,
				getActivity())));
		share.setPadding(padding, 0, padding, 0);
		share.setText("分享");
		share.setTextColor(Color.WHITE);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "2" selects the invitation share page.
				invShare(dycid, "2", shareContent, imageUrl);
				popupWindow.dismiss();
			}
		});
		layout.addView(share);
		// The window is 160 by 40 dp, holding two 75 dp text items and the divider.
		popupWindow = new PopupWindow(layout, Utils.getInstance().dp2px(160,
				getActivity()), Utils.getInstance().dp2px(40, getActivity()));
		popupWindow.setAnimationStyle(R.style.MyPopupAnimation);
		popupWindow.setFocusable(true);
		// Focusable and outside-touchable together with a transparent background let a tap outside
		// close the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		ViewGroup parent = (ViewGroup) v.getParent();
		// x is two thirds of the row container's width. For a width of 1080, a 60 px icon and a
		// 480 px popup: 1080/3*2 = 720, plus 30, minus 240, gives 510. y is the icon's top minus
		// the popup height, so the popup sits above the icon.
		location[0] = ((ViewGroup) parent.getParent()).getWidth() / 3 * 2;
		int popupWidth = popupWindow.getWidth();
		int popupHeight = popupWindow.getHeight();
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				+ v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
	}

	/**
	 * Deletes an invitation on the server. On success it removes the row at `dycPostion`, the
	 * index captured when the popup opened.
	 */
	private void dynamicDelete(String dycId) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", dycId);
		String url = "http://api.meetup.example:5006/meetup/app/activity/deleteActivityInfo?";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String v0) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("删除成功!",
								getActivity());
						// Removes by index, not by id, so it relies on the list not having changed
						// since the popup opened.
						data.remove(dycPostion);
						adapter.notifyDataSetChanged();
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误!",
								getActivity());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!",
								getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Empties the feed and reloads it. `isSelectTop` lets an empty reply end load-more.
	 */
	public void refDynamic() {
		data.clear();
		isSelectTop = true;
		downLoadMoreDynamic();
	}

	/**
	 * 下拉加载更多
	 */
	private synchronized void downLoadMoreDynamic() {
		// Does nothing while another load holds `isLoad`; the call is dropped, not queued.
		// `synchronized` only orders calls made on this object.
		if (!isLoad) {
			isLoad = true;
			curDate = new Date();
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("currentUserId", myId);
			int dataSize = data.size();
			params.addBodyParameter("currentPageNum", downPageNum + "");
			params.addBodyParameter("pageSize", pageCount + "");
			if (!TextUtils.isEmpty(selectCity)) {
				params.addBodyParameter("address", selectCity);
			}
			if (!TextUtils.isEmpty(selectTreat)) {
				params.addBodyParameter("payType", selectTreat);
			}
			if (!TextUtils.isEmpty(selectSender)) {
				params.addBodyParameter("sex", selectSender);
			}
			if (!TextUtils.isEmpty(selectImage)) {
				params.addBodyParameter("imageCollection", selectImage);
			}

			String url = "http://api.meetup.example:5006/meetup/app/activity/queryAllActivityDownByParams";
			http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
				// On failure the busy flag is cleared and the rows already held are still
				// re-checked by `refDynamicData`, whose callback also stops the spinner.
				@Override
				public void onFailure(HttpException exception, String msg) {
					isLoad = false;
					refDynamicData(data, true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String s) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						LogUtil.i("sameway", "邀约下拉：json=" + json);
						if ("10000".equals(resultCode)) {
							ArrayList<Dynamic_info> dnclist = handleData(json,
									false);
							LogUtil.i("sameway", "下拉：dnclist=" + dnclist);
							// A non-empty page replaces the feed before the counts are merged. If
							// an earlier load-more had reached the end ("0"), load-more is
							// reopened.
							if (dnclist != null && dnclist.size() > 0) {
								data.clear();
								data.addAll(0, dnclist);
								refDynamicData(data, true);
								if (isLastRow.equals("0")) {
									messageList.loadMoreStart();
								}
							} else {
								// An empty reply ends load-more only when the reload came from
								// `refDynamic`.
								if (isSelectTop) {
									messageList.loadMoreEnd();
									isSelectTop = false;
								}
							}
							// Shows the raw page at once. `refDynamicData` replaces it again with
							// merged counts when its own reply arrives.
							adapter.notifyDataSetChanged();
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_server_fail),
									getActivity());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after success and after a JSON parse error alike, so the flag does
					// not stay set in either case.
					isLoad = false;
				}
			});
		}
	}

	/**
	 * 上拉加载更多
	 */
	private void upLoadMoreDynamic() {
		// Requests the next page. It does not set `isLoad` itself, so in the load-more path it is
		// not guarded against overlapping calls.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentUserId", myId);
		// The last row's create time is the paging cursor. It is left out on the first visible
		// load, when `isLoad` is true, so that request starts from the newest rows.
		if (data.size() > 0 && !isLoad) {
			params.addBodyParameter("currentTime",
					data.get(data.size() - 1).getTime());
		}
		params.addBodyParameter("currentPageNum", upPageNum + "");
		params.addBodyParameter("pageSize", pageCount + "");
		if (!TextUtils.isEmpty(selectCity)) {
			params.addBodyParameter("address", selectCity);
		}
		if (!TextUtils.isEmpty(selectTreat)) {
			params.addBodyParameter("payType", selectTreat);
		}
		if (!TextUtils.isEmpty(selectSender)) {
			params.addBodyParameter("sex", selectSender);
		}
		if (!TextUtils.isEmpty(selectImage)) {
			params.addBodyParameter("imageCollection", selectImage);
		}
		String url = "http://api.meetup.example:5006/meetup/app/activity/queryAllActivityByParams";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				isLoad = false;
				messageList.loadMoreFail();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String s) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "上拉：json=" + json);
					if ("10000".equals(resultCode)) {
						ArrayList<Dynamic_info> dnclist = handleData(json, true);
						if (dnclist != null && dnclist.size() > 0) {
							// `isLoad` still true means this is the first visible load, so the
							// page replaces the feed. Otherwise it is appended by
							// `refDynamicData`.
							if (isLoad) {
								refDynamicData(dnclist, true);
							} else {
								refDynamicData(dnclist, false);
							}
							isLoad = false;
							// Returning inside `try` still runs `finally`, which clears `isLoad`.
							return;
						} else {
							// An empty page marks the end and stops further load-more calls.
							isLastRow = "0";
							messageList.loadMoreEnd();
						}
					} else if ("9999".equals(resultCode)) {
						messageList.loadMoreFail();
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					} else {
						messageList.loadMoreFail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					isLoad = false;
				}
			}

		});
	}

	/**
	 * Sends the ids of `list` to a second endpoint to get current likes, comments, joins, delete,
	 * collect and apply state. With `isAll` the merged rows replace `data` and the spinner stops;
	 * otherwise they are appended and load-more is restarted or ended.
	 */
	private synchronized void refDynamicData(
			final ArrayList<Dynamic_info> list, final boolean isAll) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String actIds = getDycActivityIds(list);
		System.out.println("actIds=" + actIds);
		// For an empty list the `activityId` parameter is left out entirely.
		if (actIds.length() > 0) {
			params.addBodyParameter("activityId", actIds);
		}
		if (!TextUtils.isEmpty(myId)) {
			params.addBodyParameter("userId", myId);
		}
		String url = "http://api.meetup.example:5006/meetup/app/dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				if (!isAll) {
					messageList.loadMoreFail();
				} else {
					invite_swipe_container.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String s) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCodeR=" + json);
					if ("10000".equals(resultCode)) {
						ArrayList<Dynamic_info> dnclist = handleRefData(json,
								list);
						if (dnclist != null && dnclist.size() > 0) {
							// Replace mode copies the merged list out before clearing `data`. This
							// matters when `list` is `data` itself, as in `downLoadMoreDynamic`.
							if (isAll) {
								invite_swipe_container.setRefreshing(false);
								data.clear();
								data.addAll(dnclist);
								adapter.notifyDataSetChanged();
							} else {
								data.addAll(dnclist);
								adapter.notifyDataSetChanged();
								// Only an exact "1" keeps paging open. "0" or any other expand
								// value ends it.
								if (isLastRow.equals("1")) {
									messageList.loadMoreStart();
								} else {
									messageList.loadMoreEnd();
								}
							}
						} else {
							if (isAll) {
								invite_swipe_container.setRefreshing(false);
							} else {
								messageList.loadMoreEnd();
							}
						}
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
						if (isAll) {
							invite_swipe_container.setRefreshing(false);
						} else {
							messageList.loadMoreFail();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Merges server state into `listData`. Example: rows a, b, c, with the reply giving a as state
	 * "Y" and b with commentsNumber 5, returns b (now 5) and c. Rows with no match in the reply
	 * are kept unchanged. The input rows are changed in place.
	 */
	private ArrayList<Dynamic_info> handleRefData(JSONObject json,
			ArrayList<Dynamic_info> listData) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		JSONObject result;
		if (json.has("result")) {
			result = json.getJSONObject("result");
		} else {
			result = new JSONObject();
		}
		JSONArray resultActivity;
		if (result.has("activityList")) {
			resultActivity = result.getJSONArray("activityList");
		} else {
			resultActivity = null;
		}
		// Also updates the paging marker from the reply's expand value, or "" when it is absent.
		isLastRow = json.has("expand") ? json.getString("expand") : "";
		if (resultActivity != null && resultActivity.length() > 0) {
			for (int i = 0; i < resultActivity.length(); i++) {
				JSONObject obj = resultActivity.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId")
						: "");
				dyc.setGreateNum(obj.has("greatNumber") ? obj
						.getString("greatNumber") : "");
				dyc.setCommentNum(obj.has("commentsNumber") ? obj
						.getString("commentsNumber") : "");
				dyc.setJoinNum(obj.has("joinNumber") ? obj
						.getString("joinNumber") : "");
				dyc.setIsDelete(obj.has("state") ? obj.getString("state") : "");
				dyc.setIsgreate(obj.has("greateState") ? obj
						.getString("greateState") : "");
				dyc.setIsCollect(obj.has("collectState") ? obj
						.getString("collectState") : "");
				dyc.setApplyState(obj.has("applyState") ? obj
						.getString("applyState") : "");
				list.add(dyc);
			}
		}
		ArrayList<Dynamic_info> list2 = new ArrayList<Dynamic_info>();
		for (int i = 0; i < listData.size(); i++) {
			Dynamic_info dd = listData.get(i);
			for (int j = 0; j < list.size(); j++) {
				Dynamic_info temp = list.get(j);
				if (dd.getId().equals(temp.getId())) {
					dd.setCommentNum(temp.getCommentNum());
					dd.setGreateNum(temp.getGreateNum());
					dd.setJoinNum(temp.getJoinNum());
					dd.setIsDelete(temp.getIsDelete());
					dd.setIsgreate(temp.getIsgreate());
					dd.setIsCollect(temp.getIsCollect());
					dd.setApplyState(temp.getApplyState());
					break;
				}
			}
			// Only rows whose delete state is exactly "Y" are dropped.
			if (!"Y".equals(dd.getIsDelete())) {
				list2.add(dd);
			}
		}
		return list2;
	}

	/**
	 * Joins row ids with commas. For ids 7 and 9, the loop builds ",7,9" and `substring(1)` gives
	 * "7,9". An empty or null list gives "".
	 */
	private String getDycActivityIds(ArrayList<Dynamic_info> list) {
		String str = "";
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				str += "," + list.get(i).getId();
			}
			if (str.length() > 0) {
				str = str.substring(1);
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Parses a list reply. A missing or non-array `result` throws `JSONException` to the caller's
	 * catch.
	 */
	private ArrayList<Dynamic_info> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		JSONArray result = json.getJSONArray("result");
		LogUtil.i("sameway", "上拉：result=" + result);
		if (result.length() > 0) {
			// Only a refresh, or a load into an empty feed, writes the cache, so it holds the
			// latest first page and not later pages. An existing row for this user is updated;
			// otherwise a new one is saved.
			if (!isUp || data.size() <= 0) {
				List<CacheDB> list = DataSupport.where("userId = ?", myId).limit(1)
						.find(CacheDB.class);
				if (list != null && list.size() > 0) {
					CacheDB db = list.get(0);
					db.setMeetJson(result.toString());
					db.updateAll("userId = ?", myId);
				} else {
					CacheDB db = new CacheDB();
					db.setUserId(myId);
					db.setMeetJson(result.toString());
					db.save();
				}
			}
		}

		return getArrayData(result);
	}

	/**
	 * Maps each object to a row. Any missing key becomes "", so later `equals` calls on id and
	 * userId do not meet null from this path.
	 */
	private ArrayList<Dynamic_info> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setId(obj.has("id") ? obj.getString("id") : "");
				dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				// The nickname is trimmed of surrounding whitespace.
				dyc.setNickname(obj.has("nickName") ? obj.getString("nickName")
						.trim() : "");
				dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
				dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
				dyc.setHeadphoto(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				dyc.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				dyc.setTargetArea(obj.has("targetArea") ? obj
						.getString("targetArea") : "");
				dyc.setAddrss(obj.has("address") ? obj.getString("address") : "");
				dyc.setDescription(obj.has("description") ? obj
						.getString("description") : "");
				dyc.setTime(obj.has("createTime") ? obj
						.getString("createTime") : "");
				dyc.setDate(obj.has("beginTime") ? obj.getString("beginTime")
						: "");
				dyc.setInviterSex(obj.has("inviterSex") ? obj
						.getString("inviterSex") : "");
				dyc.setPayType(obj.has("payType") ? obj.getString("payType")
						: "");
				dyc.setJoinNum(obj.has("joinNumber") ? obj
						.getString("joinNumber") : "");
				dyc.setCommentNum(obj.has("commentNumber") ? obj
						.getString("commentNumber") : "");
				dyc.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				dyc.setPicter(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");
				dyc.setApplyState(obj.has("applyState") ? obj
						.getString("applyState") : "");
				dyc.setIsCollect(obj.has("collectState") ? obj
						.getString("collectState") : "");
				dyc.setMedal(obj.has("medal") ? obj.getString("medal") : "");
				list.add(dyc);
			}
		}
		return list;
	}

	/**
	 * Per-bind scratch values for the row being drawn, set in each branch of the owner check
	 * before use.
	 */
	String headIcon;
	String userName;

	/**
	 * Listens for five actions: reload, destination change, block, shield and single-row refresh.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION");
		filter.addAction("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION");
		filter.addAction("INVITE_BLACK");// 黑名单
		filter.addAction("INVITE_SHIELD");// 屏蔽
		filter.addAction(REFRESH_INVITE_ACTION);
		getActivity().registerReceiver(refMsgReceiver, filter);
	}

	/**
	 * Runs while registered between `onActivityCreated` and `onDestroy`, changing `data` and then
	 * the adapter.
	 */
	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION".equals(intent.getAction())) {
				data.clear();
				downLoadMoreDynamic();
			} else if ("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION".equals(intent
					.getAction())) {
				// Reloads only when the stored destination is non-empty and differs from the
				// previous one.
				String temp = destination;
				destination = UserConfig.getInstance(context)
						.getTargetArea();
				if (!TextUtils.isEmpty(destination) && !destination.equals(temp)) {
					data.clear();
					downLoadMoreDynamic();
				}
			} else if ("INVITE_BLACK".equals(intent.getAction())) {
				String friendid = intent.getStringExtra("friendId");
				if (!data.isEmpty()) {
					// Matches are gathered first and removed afterwards, because removing from an
					// ArrayList during a for-each loop throws ConcurrentModificationException. An
					// empty friendId removes nothing.
					ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
					for (Dynamic_info dyn : data) {
						LogUtil.i("shield dynamic [" + friendid + ":"
								+ dyn.getDescription() + "]");
						if (!TextUtils.isEmpty(friendid)
								&& dyn.getUserId().equals(friendid)) {
							tmp.add(dyn);
						}
					}
					for (Dynamic_info t : tmp) {
						data.remove(t);
					}
					tmp.clear();
				}

				// Notifies even when nothing was removed.
				adapter.notifyDataSetChanged();
			} else if ("INVITE_SHIELD".equals(intent.getAction())) {
				String friendid = intent.getStringExtra("friendId");
				if (!data.isEmpty()) {
					ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
					for (Dynamic_info dyn : data) {
						if (!TextUtils.isEmpty(friendid)
								&& dyn.getUserId().equals(friendid)) {
							tmp.add(dyn);
						}
					}
					for (Dynamic_info t : tmp) {
						data.remove(t);
					}
					tmp.clear();
				}
				adapter.notifyDataSetChanged();
			} else if (REFRESH_INVITE_ACTION.equals(intent.getAction())) {
				// Copies the updated state into the matching row, then redraws only that row if it
				// is on screen, instead of refreshing the whole list.
				Dynamic_info dyc = (Dynamic_info) intent
						.getSerializableExtra("invite");
				// 替换数据
				for (int i = 0; i < data.size(); i++) {
					if (!TextUtils.isEmpty(dyc.getId())
							&& dyc.getId().equals(data.get(i).getId())) {
						Dynamic_info tempDyc = data.get(i);
						tempDyc.setApplyState(dyc.getApplyState());
						tempDyc.setCommentNum(dyc.getCommentNum());
						tempDyc.setIsCollect(dyc.getIsCollect());
						data.set(i, tempDyc);
						updateSingleRow(messageList, dyc.getId(), adapter);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `initReceiver`.
		getActivity().unregisterReceiver(refMsgReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked. Any result carrying position updates the opened row with
		// the returned counts and states. Removing and re-adding at the same index keeps the order,
		// and when delete is true the row is then removed.
		if (intent != null) {
			if (intent.hasExtra("position")) {
				String commentnum = intent.getStringExtra("commentnum");
				String joinnum = intent.getStringExtra("joinnum");
				int position = intent.getIntExtra("position", -1);
				// A position out of range, or one that now holds another id, falls back to a
				// search by `openDycId`. Example: the detail screen returns 2 after a refresh has
				// moved the row to 5, and the search finds 5. If the row is gone, the result is
				// ignored.
				if (position < 0 || position >= data.size()
						|| !data.get(position).getId().equals(openDycId)) {
					position = -1;
					for (int i = 0; i < data.size(); i++) {
						if (data.get(i).getId().equals(openDycId)) {
							position = i;
							break;
						}
					}
					if (position < 0) {
						return;
					}
				}
				boolean delete = intent.getBooleanExtra("delete", false);
				String collect = intent.getStringExtra("collect");
				// 是否为已经邀约
				String isJoin = intent.getStringExtra("isjoin");
				Dynamic_info dyc = data.get(position);
				// `getStringExtra` returns null for an absent extra, so a result without these
				// keys writes null into the row.
				dyc.setCommentNum(commentnum);
				dyc.setJoinNum(joinnum);
				dyc.setIsCollect(collect);
				dyc.setApplyState(isJoin);
				data.remove(position);
				data.add(position, dyc);
				adapter.notifyDataSetChanged();
				if (delete) {
					data.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 收藏
	 * 
	 * @param activityId
	 */

	private void invCollect(String activityId) {
		// Sends one collect request that the server treats as a toggle. Code 10000 marks the row
		// collected ("0") and 10001 marks it not collected ("1"), both at `dycPostion`. The
		// adapter is not notified, since no row view shows this state.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("activityId", activityId);
		params.addBodyParameter("type", "2"); // 2 代表邀约 1 代表动态
		String url = "http://api.meetup.example:5006/meetup/app/collect/insertCollect";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode = obj.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("已收藏",
								getActivity());
						Dynamic_info dyc = data.get(dycPostion);
						dyc.setIsCollect("0");
						data.set(dycPostion, dyc);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}else if("10001".equals(resultCode)){
						Dynamic_info dyc = data.get(dycPostion);
						dyc.setIsCollect("1");
						data.set(dycPostion, dyc);
						Utils.getInstance().showTextToast("已取消",
								getActivity());

					}else {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),
								getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.getInstance().showTextToast(
							getString(R.string.tip_server_fail),
							getActivity());
				}
			}
		});
	}

	/**
	 * Applies the user to an invitation. The row at `position` gets its join count incremented and
	 * applyState set to "0".
	 */
	public void getJoin(String themeId, String createUserId, String nickName,
			String headPhoto, final int position, final LinearLayout ll_join) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", themeId);
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", createUserId);
		// Kept unclickable until a reply comes back, so repeated taps do not send more requests.
		ll_join.setClickable(false);
		String url = "http://api.meetup.example:5006/meetup/app/applyActivity/applyJoinActivity";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
				ll_join.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg0) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode = obj.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("报名成功!",
								getActivity());
						Dynamic_info dyc = data.get(position);
						// Expects an empty value or a decimal integer: "" becomes 0 then 1, and
						// "4" becomes 5.
						int joinnum = TextUtils.isEmpty(dyc.getJoinNum()) ? 0
								: Integer.parseInt(dyc.getJoinNum());
						dyc.setJoinNum(++joinnum + "");
						dyc.setApplyState("0");
						// Removing and re-adding at the same index keeps the row's place before
						// the adapter is notified.
						data.remove(position);
						data.add(position, dyc);
						adapter.notifyDataSetChanged();
						ll_join.setClickable(true);
					} else if ("9989".equals(resultCode)) {// 不能报名该邀约
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("您不能报名该邀约!",
								getActivity());
					} else if ("9998".equals(resultCode)) {// 参数错误
						ll_join.setClickable(true);
						Utils.getInstance()
								.showTextToast("参数错误!", getActivity());
					} else if ("9999".equals(resultCode)) {
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("服务器异常!",
								getActivity());
					}else if ("20008".equals(resultCode)) {
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("性别不符!",
								getActivity());
					} else if ("20009".equals(resultCode)) {
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast(
								"活动已过期，请选择其他邀约!", getActivity());
					} else if ("20010".equals(resultCode)) {
						ll_join.setClickable(true);
						Utils.getInstance().showTextToast("重复报名!",
								getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param activityId
	 */

	private void invShare(String activityId, String type, String shareContent,
			String imageUrl) {

		// Type "1" selects the post share page and type "2" the invitation share page. Any other
		// type leaves the URL empty.
		String shareUrl = "";
		if ("1".equals(type)) {
			shareUrl = "http://api.meetup.example:5006/meetup/app/share/imageTextSharePage?dynamicId=" + activityId;
		} else if ("2".equals(type)) {
			shareUrl = "http://api.meetup.example:5006/meetup/app/share/invSharePage?activityId=" + activityId;
		}

		// 设置分享内容
		UMengUtil.initData(getActivity(), shareContent, shareUrl, imageUrl,
				UMengUtil.title);
		// 设置分享的平台
		UMengUtil.mController.getConfig().setPlatforms(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);
		// 调用分享组件
		UMengUtil.mController.openShare(getActivity(), new MSnsPostListener(getActivity(), activityId, type, shareUrl));
	}

	/**
	 * 判断手机是否绑定
	 */
	private void checkIsBindPhone() {
		// Asks the server whether the account has a phone bound. Codes 20011 and 20012 open the
		// notice dialog, two other codes show an error, and any other code does nothing.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("accountId", myId);
		String url = "http://api.meetup.example:5006/meetup/app/userAccount/checkIsBindPhone";
		http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail), getActivity());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String v0) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "判断手机是否绑定json=" + json);
					String resultCode = json.getString("resultCode");

					if ("9998".equals(resultCode)) {// 参数错误
						Utils.getInstance()
								.showTextToast("参数错误!", getActivity());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!",
								getActivity());
					} else if ("20011".equals(resultCode)) {
						showDialog(2);
					} else if ("20012".equals(resultCode)) {
						showDialog(3);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a notice about the phone number being shown to the other party. Both buttons only
	 * close it.
	 */
	private void showDialog(int type) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create();

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customdialog, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText("如果被选为邀约对象，您的手机号码将显示给对方？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * 点赞
	 * 
	 * @param themeId
	 * @param userid
	 */

	private void dynamicSupper(String themeId, String userid, final int type,
			final int position) {
		// Likes (type 0) or unlikes (type 1) the row at `position`, and does nothing when the feed
		// is empty.
		if (data.size() > 0) {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			params.addBodyParameter("activityId", themeId);
			params.addBodyParameter("greatePeople", myId);
			params.addBodyParameter("activityUserId", userid);
			params.addBodyParameter("greateNickName", myName);
			params.addBodyParameter("operateType", type + "");
			String url = "http://api.meetup.example:5006/meetup/app/greate/insertActivityGreateInfo";
			http.send(HttpMethod.POST, url, params, new RequestCallBackChild() {
				@Override
				public void onFailure(HttpException exception,
						String responseInfo) {
					Utils.getInstance().showTextToast(
							getString(R.string.tip_network_fail), getActivity());
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo,
						String v0) {

					try {
						JSONObject obj = new JSONObject(responseInfo.result);

						String resultCode = obj.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + resultCode);
						if ("10000".equals(resultCode)) {
							// Example: greateNum "3" becomes "4" with isgreate "0". An empty count
							// counts as 0.
							if (type == 0) {
								Utils.getInstance().showTextToast("点赞成功!",
										getActivity());
								operateType = 1;
								Dynamic_info dyc = data.get(position);
								int supperNum = (TextUtils.isEmpty(dyc.getGreateNum()) ? 0
										: Integer.parseInt(dyc.getGreateNum())) + 1;
								dyc.setGreateNum(supperNum + "");
								dyc.setIsgreate("0");
								data.remove(position);
								data.add(position, dyc);
								adapter.notifyDataSetChanged();
							} else if (type == 1) {
								Utils.getInstance().showTextToast("取消成功!",
										getActivity());
								operateType = 0;
								Dynamic_info dyc = data.get(position);
								// The unlike path parses the count directly, so it expects a
								// numeric count here.
								int supperNum = Integer.parseInt(dyc
										.getGreateNum()) - 1;
								dyc.setGreateNum(supperNum + "");
								dyc.setIsgreate("1");
								data.remove(position);
								data.add(position, dyc);
								adapter.notifyDataSetChanged();
							}
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_server_fail),
									getActivity());
						} else if ("11999".equals(resultCode)) {// 重复点赞
							Utils.getInstance().showTextToast("不可重复点赞!",
									getActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 设置Grid的宽度
	private void setGridView(int images, final int dex) {
		// Sizes the shared grid to one row of fixed columns. Example: 3 images at density 2.0 give
		// 3 * 84 * 2 = 504 px wide with 160 px columns.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int gridviewWidth = (int) (images * (80 + 4) * density);
		int itemWidth = (int) (80 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridview.setLayoutParams(params); // 重点
		gridview.setColumnWidth(itemWidth);
		gridview.setHorizontalSpacing(5);
		gridview.setStretchMode(GridView.NO_STRETCH);
		gridview.setNumColumns(images); // 重点
		GridAdapter = new CommonAdapter<String>(getActivity(), GridData,
				R.layout.gridview_item) {
			@Override
			public void convert(ViewHolder helper, String item,
					final int position) {
				final ArrayList<String> imgData = new ArrayList<String>();
				ImageView iv = helper.getView(R.id.choose_image);
				final String img = GridData.get(position);
				if(img.startsWith("http")){
					ImageLoader.getInstance().displayImage(img, iv, options,animateFirstListener);
				}else{
					ImageLoader.getInstance().displayImage("http://res.meetup.example:5007/tt/img/narrow_"+img, iv, options,animateFirstListener);
				}
				// Image names come from the row at `dex`, not from `GridData`.
				String[] imageStr = data.get(dex).getPicter().split(",");
				for (int i = 0; i < imageStr.length; i++) {
					imgData.add(imageStr[i]);
				}
				if (iv != null) {
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] urls = new String[imgData.size()];
							for (int i = 0; i < imgData.size(); i++) {
								// "add" entries are skipped, which leaves a null slot at their
								// index in `urls`.
								if (!"add".equals(imgData.get(i))) {
									urls[i] = imgData.get(i);
								}
							}
							imageBrower(position, urls);
						}
					});

					ImageLoader.getInstance().displayImage(
							"http://res.meetup.example:5007/tt/img/" + img, iv,
							options, animateFirstListener);
				}
			}
		};
		gridview.setAdapter(GridAdapter);
	}

	/**
	 * Opens the image pager at `position` with the given URLs.
	 */
	private void imageBrower(int position, String[] urls2) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	@Override
	public void loadMore() {
		upLoadMoreDynamic();
	}

	@Override
	public void onRefresh() {
		// Waits one second on a worker thread, then lets `handler` start the reload on its own
		// thread.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading. The URI list is
	 * static and synchronized, so later loads of the same URI skip the fade across all instances.
	 */
	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 显示图片
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Redraws one visible row in place. It scans the visible positions for the row whose id
	 * matches and does nothing if that row is off screen.
	 */
	public void updateSingleRow(ListView listView, String id,
			BaseAdapter adapter) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)
				if (id.equals(((Dynamic_info) listView.getItemAtPosition(i))
						.getId())) {
					// Child views are indexed from the first visible position, so position 7 with
					// the first visible at 5 is child 2.
					View view = listView.getChildAt(i - start);
					// Passing the existing child as `convertView` makes the adapter rebind that
					// view instead of creating a new one.
					adapter.getView(i, view, listView);
					break;
				}
		}
	}

	/**
	 * 根据不同照片数量样式动态设置相应imageview 的大小
	 * 
	 * @param helper
	 * @param imageUrlList
	 */
	private void initSixImageView(ViewHolder helper,
			LinkedList<String> imageUrlList) {
		// Lays out up to six images in three rows of a row view, choosing sizes by image count.
		// Sizes are computed once and reused.
		LinearLayout inv_main_image_layout = helper
				.getView(R.id.inv_main_image_layout);
		LinearLayout inv_main_image_layout1 = helper
				.getView(R.id.inv_main_image_layout1);
		LinearLayout inv_main_image_layout2 = helper
				.getView(R.id.inv_main_image_layout2);
		LinearLayout inv_main_image_layout3 = helper
				.getView(R.id.inv_main_image_layout3);

		ImageView inv_main_image1 = helper.getView(R.id.inv_main_image1);
		ImageView inv_main_image2 = helper.getView(R.id.inv_main_image2);
		ImageView inv_main_image3 = helper.getView(R.id.inv_main_image3);
		ImageView inv_main_image4 = helper.getView(R.id.inv_main_image4);
		ImageView inv_main_image5 = helper.getView(R.id.inv_main_image5);
		ImageView inv_main_image6 = helper.getView(R.id.inv_main_image6);
		View inv_main_image3_topview = helper
				.getView(R.id.inv_main_image3_topview);
		inv_main_image3_topview.setVisibility(View.VISIBLE);
		inv_main_image_layout.setVisibility(View.VISIBLE);

		// The width is the screen width minus 16 dp. For example, 1080 px at density 2 gives 1048.
		if (itemWidth == 0) {
			itemWidth = Utils.getInstance().getScreenWidth(getActivity())
					- Utils.getInstance().dp2px(16, getActivity());
		}
		// Params 1 is full width at 16:9, so 1048 gives 1048 x 589. Params 2 is a square two
		// thirds wide; params 3 and 4 are squares of a half and a third, each less 2 dp.
		if (itemLinearLParams1 == null) {
			itemLinearLParams1 = new LinearLayout.LayoutParams(itemWidth,
					itemWidth * 9 / 16);
		}
		if (itemLinearLParams2 == null) {
			itemLinearLParams2 = new LinearLayout.LayoutParams(
					itemWidth * 2 / 3, itemWidth * 2 / 3);
		}
		if (itemLinearLParams3 == null) {
			itemLinearLParams3 = new LinearLayout.LayoutParams(itemWidth / 2
					- Utils.getInstance().dp2px(2, getActivity()), itemWidth
					/ 2 - Utils.getInstance().dp2px(2, getActivity()));
		}
		if (itemLinearLParams4 == null) {
			itemLinearLParams4 = new LinearLayout.LayoutParams(itemWidth / 3
					- Utils.getInstance().dp2px(2, getActivity()), itemWidth
					/ 3 - Utils.getInstance().dp2px(2, getActivity()));
		}
		// 图片
		switch (imageUrlList.size()) {
		// One image fills the width at 16:9. Two sit side by side at half width. Three use a large
		// square with two small ones.
		case 1:
			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.GONE);
			inv_main_image_layout3.setVisibility(View.GONE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.GONE);
			inv_main_image3.setVisibility(View.GONE);
			inv_main_image4.setVisibility(View.GONE);
			inv_main_image5.setVisibility(View.GONE);
			inv_main_image6.setVisibility(View.GONE);

			inv_main_image1.setLayoutParams(itemLinearLParams1);

			// The URL is stored as a tag, so a recycled view that already shows this image is not
			// loaded again.
			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}

			break;
		case 2:

			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.VISIBLE);
			inv_main_image_layout3.setVisibility(View.GONE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.VISIBLE);
			inv_main_image3.setVisibility(View.GONE);
			inv_main_image4.setVisibility(View.GONE);
			inv_main_image5.setVisibility(View.GONE);
			inv_main_image6.setVisibility(View.GONE);
			inv_main_image1.setLayoutParams(itemLinearLParams3);
			inv_main_image2.setLayoutParams(itemLinearLParams3);

			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}
			if (!imageUrlList.get(1).toString().equals(
					inv_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(1).toString(), inv_main_image2,
						options);
				inv_main_image2.setTag(imageUrlList.get(1).toString());
			}

			break;
		case 3:

			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.VISIBLE);
			inv_main_image_layout3.setVisibility(View.GONE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.VISIBLE);
			inv_main_image3.setVisibility(View.VISIBLE);
			inv_main_image4.setVisibility(View.GONE);
			inv_main_image5.setVisibility(View.GONE);
			inv_main_image6.setVisibility(View.GONE);
			inv_main_image1.setLayoutParams(itemLinearLParams2);
			inv_main_image2.setLayoutParams(itemLinearLParams4);
			inv_main_image3.setLayoutParams(itemLinearLParams4);

			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}
			if (!imageUrlList.get(1).toString().equals(
					inv_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(1).toString(), inv_main_image2,
						options);
				inv_main_image2.setTag(imageUrlList.get(1).toString());
			}
			if (!imageUrlList.get(2).toString().equals(
					inv_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(2).toString(), inv_main_image3,
						options);
				inv_main_image3.setTag(imageUrlList.get(2).toString());

			}

			break;
		case 4:
			// Four images form a 2 x 2 block using views 1, 2, 4 and 5; view 3 and its top spacer
			// are hidden.
			inv_main_image3_topview.setVisibility(View.GONE);
			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.VISIBLE);
			inv_main_image_layout3.setVisibility(View.VISIBLE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.VISIBLE);
			inv_main_image3.setVisibility(View.GONE);
			inv_main_image4.setVisibility(View.VISIBLE);
			inv_main_image5.setVisibility(View.VISIBLE);
			inv_main_image6.setVisibility(View.GONE);
			inv_main_image1.setLayoutParams(itemLinearLParams3);
			inv_main_image2.setLayoutParams(itemLinearLParams3);
			inv_main_image4.setLayoutParams(itemLinearLParams3);
			inv_main_image5.setLayoutParams(itemLinearLParams3);
			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}
			if (!imageUrlList.get(1).toString().equals(
					inv_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(1).toString(), inv_main_image2,
						options);
				inv_main_image2.setTag(imageUrlList.get(1).toString());
			}
			if (!imageUrlList.get(2).toString().equals(
					inv_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(2).toString(), inv_main_image4,
						options);
				inv_main_image4.setTag(imageUrlList.get(2).toString());
			}
			if (!imageUrlList.get(3).toString().equals(
					inv_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(3).toString(), inv_main_image5,
						options);
				inv_main_image5.setTag(imageUrlList.get(3).toString());
			}

			break;
		case 5:

			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.VISIBLE);
			inv_main_image_layout3.setVisibility(View.VISIBLE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.VISIBLE);
			inv_main_image3.setVisibility(View.VISIBLE);
			inv_main_image4.setVisibility(View.VISIBLE);
			inv_main_image5.setVisibility(View.VISIBLE);
			inv_main_image6.setVisibility(View.GONE);

			inv_main_image1.setLayoutParams(itemLinearLParams2);
			inv_main_image2.setLayoutParams(itemLinearLParams4);
			inv_main_image3.setLayoutParams(itemLinearLParams4);
			inv_main_image4.setLayoutParams(itemLinearLParams3);
			inv_main_image5.setLayoutParams(itemLinearLParams3);

			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}
			if (!imageUrlList.get(1).toString().equals(
					inv_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(1).toString(), inv_main_image2,
						options);
				inv_main_image2.setTag(imageUrlList.get(1).toString());
			}
			if (!imageUrlList.get(2).toString().equals(
					inv_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(2).toString(), inv_main_image3,
						options);
				inv_main_image3.setTag(imageUrlList.get(2).toString());
			}
			if (!imageUrlList.get(3).toString().equals(
					inv_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(3).toString(), inv_main_image4,
						options);
				inv_main_image4.setTag(imageUrlList.get(3).toString());
			}
			if (!imageUrlList.get(4).toString().equals(
					inv_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(4).toString(), inv_main_image5,
						options);
				inv_main_image5.setTag(imageUrlList.get(4).toString());
			}

			break;
		case 6:
			// 图片
			inv_main_image_layout1.setVisibility(View.VISIBLE);
			inv_main_image_layout2.setVisibility(View.VISIBLE);
			inv_main_image_layout3.setVisibility(View.VISIBLE);
			inv_main_image1.setVisibility(View.VISIBLE);
			inv_main_image2.setVisibility(View.VISIBLE);
			inv_main_image3.setVisibility(View.VISIBLE);
			inv_main_image4.setVisibility(View.VISIBLE);
			inv_main_image5.setVisibility(View.VISIBLE);
			inv_main_image6.setVisibility(View.VISIBLE);
			inv_main_image1.setLayoutParams(itemLinearLParams2);
			inv_main_image2.setLayoutParams(itemLinearLParams4);
			inv_main_image3.setLayoutParams(itemLinearLParams4);
			inv_main_image4.setLayoutParams(itemLinearLParams4);
			inv_main_image5.setLayoutParams(itemLinearLParams4);
			inv_main_image6.setLayoutParams(itemLinearLParams4);

			if (!imageUrlList.get(0).toString().equals(
					inv_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(0).toString(), inv_main_image1,
						options);
				inv_main_image1.setTag(imageUrlList.get(0).toString());
			}
			if (!imageUrlList.get(1).toString().equals(
					inv_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(1).toString(), inv_main_image2,
						options);
				inv_main_image2.setTag(imageUrlList.get(1).toString());
			}
			if (!imageUrlList.get(2).toString().equals(
					inv_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(2).toString(), inv_main_image3,
						options);
				inv_main_image3.setTag(imageUrlList.get(2).toString());
			}
			if (!imageUrlList.get(3).toString().equals(
					inv_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(3).toString(), inv_main_image4,
						options);
				inv_main_image4.setTag(imageUrlList.get(3).toString());
			}
			if (!imageUrlList.get(4).toString().equals(
					inv_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(4).toString(), inv_main_image5,
						options);
				inv_main_image5.setTag(imageUrlList.get(4).toString());
			}
			if (!imageUrlList.get(5).toString().equals(
					inv_main_image6.getTag())) {
				ImageLoader.getInstance().displayImage(
						imageUrlList.get(5).toString(), inv_main_image6,
						options);
				inv_main_image6.setTag(imageUrlList.get(5).toString());
			}
			break;
		// A count of zero or more than six changes nothing beyond showing the main layout and the
		// top spacer.
		default:
			break;
		}
	}

}

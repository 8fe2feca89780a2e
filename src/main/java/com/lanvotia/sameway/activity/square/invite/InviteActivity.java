/*
 * Shows a paged, pull-to-refresh list of invitations fetched over HTTP, filtered by search
 * settings read from static fields of SameWayApplication. A pull-down refresh
 * (downLoadMoreDynamic) replaces the whole list. Reaching the bottom (upLoadMoreDynamic) requests
 * rows older than the last row's createTime. Both paths then go through refDynamicData, which
 * fetches current comment, join, like, collect and delete state for those ids and merges it into
 * the rows before they land in the shared data list behind the adapter. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reloads or prunes that list when other
 * screens send actions, and onActivityResult patches a single row when its detail screen returns.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.glide.ImageDisplayOption;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.MSnsPostListener;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.LoadMoreListView;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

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
 * Acts as the list's load-more listener, where loadMore appends an older page, and as the swipe
 * layout's refresh listener, where onRefresh reloads from the top.
 */
public class InviteActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	private TextView back, citySelect, imageSelect, masterSelect, aaSelect,
			girlSelect, boySelect, allSelect;
	private Handler mHandler;
	private ImageView add, host, imageSelectGou, masterSelectGou, aaSelectGou,
			citySelectGou, girlSelectGou, boySelectGou, allSelectGou;
	private TextView outView;
	private Context context;
	private LoadMoreListView messageList;
	CommonAdapter<Dynamic_info> adapter;
	private Button show_data;
	private String myId, destination, myName, myPhoto;
	private SwipeRefreshLayout invite_swipe_container;
	/**
	 * Backing list handed to the adapter. The HTTP callbacks, the receiver and onActivityResult
	 * all change it in place, and each change is followed by notifyDataSetChanged so the list view
	 * stays in step with it.
	 */
	private ArrayList<Dynamic_info> data = new ArrayList<Dynamic_info>();
	/**
	 * Scratch values rewritten for every row the adapter binds, so they only hold the row being
	 * drawn at that moment.
	 */
	String userName, headIcon, carduserName, cardheadIcon;
	private TextView inv_view;
	TextView tvdata, commemtNum;
	private LinearLayout noData;
	private boolean isInit;
	/**
	 * Request code for a comment screen. It matches none of the codes handled in onActivityResult.
	 */
	protected final int SUPPER_COMMENT_TAG_FRI = 9998;
	/**
	 * Row index read by invCollect's callback. It has to point at the collected row before that
	 * request is sent.
	 */
	private int dycPostion;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	CommonAdapter<String> GridAdapter;
	private GridView gridview;
	private ArrayList<String> GridData = new ArrayList<String>();
	private PopupWindow pop;
	private Date curDate = new Date();
	private DisplayMetrics dm;
	/**
	 * Page counter that handleData checks: only while upPageNum is 1 does a load-more response get
	 * written to the local cache row.
	 */
	private int upPageNum = 1, downPageNum = 1;
	/**
	 * Page size given to LoadMoreListView, so the list can judge from a page's row count whether
	 * more pages may exist.
	 */
	private final int pageCount = 10;
	private RefMsgReceiver refMsgReceiver;
	/**
	 * Set while downLoadMoreDynamic has a request in flight, so a second refresh is skipped until
	 * that response or its failure clears the flag.
	 */
	private boolean isLoad = false;
	/**
	 * 10000 is the request code used to open InviteInfoActivity, and onActivityResult compares the
	 * incoming code against that same literal.
	 */
	private final int SUPPER_COMMENT_ResponCode = 10000,
			SUPPER_COMMENT_ResponCodeHOST = 10002;
	int index = -1;
	private boolean isSearchEnd = false;
	private RelativeLayout.LayoutParams itemParams = null;
	/**
	 * Collects rows parsed by the two-argument getArrayData, newest first when the parse is not a
	 * load-more.
	 */
	private ArrayList<Dynamic_info> meetData = new ArrayList<Dynamic_info>();
	String selectImage = "", selectTreat = "", selectCity = "",
			selectSender = "";
	/**
	 * "1" while the server reports more pages and anything else once the end is reached.
	 * handleRefData sets it from the response's expand field, and an empty page from
	 * upLoadMoreDynamic sets it to "0".
	 */
	private String isLastRow = "1";
	/**
	 * A pending share request from the receiver. It is checked after a successful refresh, so the
	 * share dialog only opens once the reloaded list is on screen.
	 */
	private boolean isShare = false;
	private String shareContent = "", inviteId = "", shareImage;
	private boolean isWeChatShare, isQzoneShare, isSinaShare;
	/**
	 * Set by the "invite" broadcast. After that, a refresh also swaps between the empty-state
	 * panel and the list.
	 */
	boolean select = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment2);
		context = this;
		// The receiver is registered first so no broadcast is lost while the views and the first
		// request are being set up. onDestroy unregisters it.
		initReceiver();
		initView();
		initData();
		initEvent();
		initPopWindow();
	}

	/**
	 * Fills the list from the cached JSON when offline, reading the CacheDB row keyed by userId
	 * "-1", or asks the server for a fresh first page when online.
	 */
	private void initLoad() {
		isInit = true;
		if (!Utils.getInstance().isNetworkAvailable(context)) {
			// The cache is a single row shared by every user and marked by userId "-1". handleData
			// and handleData1 update that row instead of adding new ones.
			List<CacheDB> cacheList = DataSupport
					.where("userId = ?", "-1").find(CacheDB.class);
			if (cacheList != null && cacheList.size() > 0) {
				CacheDB cache = cacheList.get(0);
				if (cache.getMeetJson() != null) {
					try {
						JSONArray array = new JSONArray(cache.getMeetJson());
						// Cleared just before adding, so the cached rows replace whatever the list
						// held rather than being appended to it.
						data.clear();
						data.addAll(handleData(array, true));
					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
			}
		} else {
			downLoadMoreDynamic();
		}
	}

	public void initView() {
		setTitleText("邀约");
		back = (TextView) findViewById(R.id.title_back);
		host = (ImageView) findViewById(R.id.title_filter);
		add = (ImageView) findViewById(R.id.title_new);
		tvdata = (TextView) findViewById(R.id.tv_toast);
		noData = (LinearLayout) findViewById(R.id.no_data);
		show_data = (Button) findViewById(R.id.show_data);
		messageList = (LoadMoreListView) findViewById(R.id.message_list1);
		back.setText("发现");
		host.setVisibility(View.VISIBLE);
		add.setVisibility(View.VISIBLE);
		invite_swipe_container = (SwipeRefreshLayout) findViewById(R.id.invite_list_srl_container);
		invite_swipe_container.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 右侧返回顶部按钮
		final ImageView imgScrollTop = (ImageView) findViewById(R.id.id_img_square_invte_scroll_top);
		if (messageList != null) {
			messageList.setHandleScrollTop(new LoadMoreListView.HandleScrollTop() {
				@Override
				public void handleScrollTop(int position) {
					if (position > 3) {
						// The visibility is compared before it is set, so scroll callbacks do not
						// keep resetting a view that is already in the right state.
						if (imgScrollTop.getVisibility() != View.VISIBLE) {
							imgScrollTop.setVisibility(View.VISIBLE);
						}
					} else {
						if (imgScrollTop.getVisibility() != View.INVISIBLE) {
							imgScrollTop.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}
		imgScrollTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageList != null) {
					// Jumps straight to the first row without smooth scrolling. handleScrollTop
					// above should then report a low position and hide the button.
					messageList.setSelection(0);
				}
			}
		});
	}

	public void initData() {
		dm = getResources().getDisplayMetrics();
		mHandler = new Handler();
		// The user id decides whether a row tap opens the detail screen or the login screen, and
		// it marks the user's own posts in convert. It is read once here, so a later login is only
		// picked up when the activity is created again.
		myId = UserConfig.getInstance(context).getUserId();
		myName = UserConfig.getInstance(context).getNickName();
		myPhoto = UserConfig.getInstance(context).getUserPhotoUrl();
		destination = UserConfig.getInstance(context).getTargetArea();
		// The first page is requested while data is still empty, so no currentTime cursor is sent
		// and the server returns its newest rows.
		upLoadMoreDynamic();
		// Binds one Dynamic_info to a recycled row view. Every view that can carry state from an
		// earlier row is set on every call, so a recycled row shows nothing stale.
		adapter = new CommonAdapter<Dynamic_info>(context, data,
				R.layout.dynamic_friendinfo) {
			@Override
			public void convert(ViewHolder helper, final Dynamic_info item,
								final int position) {
				final RelativeLayout rlmain = (RelativeLayout) helper.getView(R.id.rlmain);
				RoundImageView headphoto = (RoundImageView) helper
						.getView(R.id.dyc_photo);
				ImageView xuzha = (ImageView) helper.getView(R.id.iv_xuzha);
				TextView nicName = (TextView) helper.getView(R.id.dyc_nickname);
				TextView level = (TextView) helper.getView(R.id.dyc_level);
				TextView model = (TextView) helper.getView(R.id.dyc_model);
				ImageView picter = (ImageView) helper.getView(R.id.iv_picter);
				ImageView view = (ImageView) helper.getView(R.id.dyc_sex);
				RelativeLayout rl_picter = (RelativeLayout) helper
						.getView(R.id.rl_picter);
				gridview = (GridView) helper.getView(R.id.gridview);
				TextView title = (TextView) helper.getView(R.id.dyc_title);
				TextView address = (TextView) helper.getView(R.id.dyc_address);
				TextView time = (TextView) helper.getView(R.id.dyc_time);
				TextView invitesex = (TextView) helper
						.getView(R.id.dyc_invitesex);
				TextView pay = (TextView) helper.getView(R.id.dyc_pay);
				TextView joinNum = (TextView) helper.getView(R.id.dyc_joinNum);
				TextView join = (TextView) helper.getView(R.id.dyc_join);

				commemtNum = (TextView) helper.getView(R.id.dyc_commentrnum);
				ImageView dycIcon = (ImageView) helper.getView(R.id.dyc_icon);
				// Only "M" gets the male icon and background. Any other value, empty included,
				// gets the female style.
				if ("M".equals(item.getSex())) {
					level.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_man, 0, 0, 0);
					level.setBackgroundResource(R.drawable.corner_theme_sex_man);
				} else {
					level.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_won, 0, 0, 0);
					level.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				}
				String number = item.getJoinNum();
				join.setText(number);
				String commNum = item.getCommentNum();
				commemtNum.setText(commNum);

				// For the user's own posts the nickname and photo come from the local user
				// settings instead of the server copy, so a recent profile change shows right
				// away.
				if (item.getUserId().equals(myId)) {
					userName = UserConfig.getInstance(context).getNickName();
					headIcon = UserConfig.getInstance(context).getUserPhotoUrl();
				} else {
					userName = item.getNickname();
					headIcon = item.getHeadphoto();
				}
				joinNum.setText(number + "人已预约");
				if (!TextUtils.isEmpty(headIcon)) {
					// A full http URL is loaded as given. A bare file name is joined to the image
					// host with a narrow_ prefix, for example "a.jpg" becomes
					// ".../img/narrow_a.jpg".
					if (headIcon.startsWith("http")) {
						ImageLoader.getInstance()
								.displayImage(
										headIcon,
										headphoto,
										ImageDisplayOption.avatarOptions,
										animateFirstListener);
					} else {
						ImageLoader.getInstance()
								.displayImage(
										"http://res.app.example:5007/tt/img/narrow_"
												+ headIcon,
										headphoto,
										ImageDisplayOption.avatarOptions,
										animateFirstListener);
					}
				} else {
					headphoto.setImageResource(R.drawable.dabai);
				}

				headphoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InviteActivity.this,
								ProfileActivity.class);
						intent.putExtra("friendId", item.getUserId());
						startActivity(intent);
					}
				});

				// 备注名
				String remarkName = CommonUtils.handlRemark(item.getUserId());
				if (TextUtils.isEmpty(remarkName)) {
					nicName.setText(userName);
				} else {
					nicName.setText(remarkName);
				}

				level.setText("Lv." + item.getLevel());
				title.setText(item.getTitle());
				time.setText("时间：" + DataUtil.formatTimeString1(context,item.getDate(), false));
				address.setText("地址：" + item.getTargetArea() + item.getAddrss());
				String imageCollection = item.getPicter();
				// GridData is one list shared by all rows and cleared on every bind, so it only
				// ever holds the images of the row bound last.
				GridData.clear();
				if (!TextUtils.isEmpty(imageCollection)) {
					rl_picter.setVisibility(View.VISIBLE);
					// The image field is a comma-separated list of names, and only the first one
					// is shown as the row's picture. For example "x.jpg,y.jpg" shows x.jpg.
					String[] img = imageCollection.split(",");
					for (int i = 0; i < img.length; i++) {
						GridData.add(img[i]);
					}
					ImageLoader.getInstance().displayImage(
							"http://res.app.example:5007/tt/img/" + img[0], picter, ImageDisplayOption.defaultOptions,animateFirstListener);
				} else {
					rl_picter.setVisibility(View.GONE);
				}
				String medal = item.getMedal();
				// An empty medal name hides the badge. Any other value, which can include null,
				// makes the badge visible with that text.
				if ("".equals(medal)) {
					model.setVisibility(View.GONE);
				} else {
					model.setVisibility(View.VISIBLE);
					model.setText(medal);
				}
				String inviteSex = item.getInviterSex();
				// Poster's gender requirement for joiners: "M" means men only, "F" means women
				// only, and anything else, empty included, means either.
				if ("M".equals(inviteSex)) {
					invitesex.setText("仅限帅哥");
				} else if ("F".equals(inviteSex)) {
					invitesex.setText("仅限美女");
				} else {
					invitesex.setText("男女不限");
				}
				String payType = item.getPayType();
				// Pay type codes: "1" means costs are shared, "2" means the poster pays. Other
				// values leave the text view as it is.
				if ("1".equals(payType)) {
					pay.setText("费用AA");
				} else if ("2".equals(payType)) {
					pay.setText("我请客");
				}
				String celebrityMedal = item.getCelebrityMedal();
				// "0" or empty hides the badge image. The codes map to drawables out of numeric
				// order: "2" uses pic_symbol_3 and "3" uses pic_symbol_2.
				if ("0".equals(celebrityMedal) || "".equals(celebrityMedal)) {
					xuzha.setVisibility(View.GONE);
				} else {
					xuzha.setVisibility(View.VISIBLE);
					if ("1".equals(celebrityMedal)) {
						xuzha.setBackgroundResource(R.drawable.pic_symbol_1);
					} else if ("2".equals(celebrityMedal)) {
						xuzha.setBackgroundResource(R.drawable.pic_symbol_3);
					} else if ("3".equals(celebrityMedal)) {
						xuzha.setBackgroundResource(R.drawable.pic_symbol_2);
					}
				}
				rlmain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a user id the tap sends the user to login and closes this
						// screen, so the list is rebuilt when they return.
						if (TextUtils.isEmpty(myId)) {
							startActivity(new Intent(context,
									LoginActivity.class));
							Utils.getInstance().showTextToast("您还未登录，请登录!",
									context);
							finish();
						} else {
							Intent intent = new Intent(context,
									InviteInfoActivity.class);
							// The row position goes in as an extra so onActivityResult can find
							// and patch this row, which only works if the detail screen sends
							// position back and the list has not been reordered in between.
							intent.putExtra("position", position);
							intent.putExtra("id", item.getInvId());
							intent.putExtra("userId", item.getUserId());
							intent.putExtra("dynamicInfo", item);
							intent.putExtra("isComment", false);
							intent.putExtra("state", item.getState());
							// This request code is the one onActivityResult compares against 10000
							// to apply the returned comment and join counts.
							startActivityForResult(intent,
									SUPPER_COMMENT_ResponCode);
						}
					}
				});
			}
		};
		messageList.setLoadMoreAdapter(adapter);
		messageList.setLoadMoreListener(this);
		// Page size is set after the adapter and listener so the list knows the full-page size
		// before the first load-more check runs.
		messageList.setPageSize(pageCount);
	}

	/**
	 * Builds the filter popup. Every option follows the same order: set the four select fields,
	 * dismiss the popup, clear the list, reload, clear all marks with initPopState, then mark only
	 * the chosen option.
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_inv_layout, null);
		outView = (TextView) view.findViewById(R.id.pop_inv_outview);
		imageSelect = (TextView) view.findViewById(R.id.inv_select_image);
		masterSelect = (TextView) view.findViewById(R.id.inv_select_master);
		aaSelect = (TextView) view.findViewById(R.id.inv_select_aa);
		citySelect = (TextView) view.findViewById(R.id.inv_select_city);
		girlSelect = (TextView) view.findViewById(R.id.inv_select_girl);
		boySelect = (TextView) view.findViewById(R.id.inv_select_boy);
		allSelect = (TextView) view.findViewById(R.id.inv_select_all);

		imageSelectGou = (ImageView) view.findViewById(R.id.inv_select_image_gou);
		masterSelectGou = (ImageView) view.findViewById(R.id.inv_select_master_gou);
		aaSelectGou = (ImageView) view.findViewById(R.id.inv_select_aa_gou);
		citySelectGou = (ImageView) view.findViewById(R.id.inv_select_city_gou);
		girlSelectGou = (ImageView) view.findViewById(R.id.inv_select_girl_gou);
		boySelectGou = (ImageView) view.findViewById(R.id.inv_select_boy_gou);
		allSelectGou = (ImageView) view.findViewById(R.id.inv_select_all_gou);

		allSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "All" resets every select field to empty. Each of the other options sets one
				// field and clears the other three, so only one filter is ever active.
				selectImage = "";
				selectTreat = "";
				selectCity = "";
				selectSender = "";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				// Has to run before the chosen option is marked, because it hides every mark and
				// resets every colour, and would otherwise undo the new mark.
				initPopState();
				allSelectGou.setVisibility(View.VISIBLE);
				allSelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		imageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage = "selectImage";
				selectTreat = "";
				selectCity = "";
				selectSender = "";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				initPopState();
				imageSelectGou.setVisibility(View.VISIBLE);
				imageSelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		masterSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage = "";
				// The codes match the pay types shown in convert: "2" is the poster pays, and "1"
				// below is shared costs.
				selectTreat = "2";
				selectCity = "";
				selectSender = "";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				initPopState();
				masterSelectGou.setVisibility(View.VISIBLE);
				masterSelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		aaSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage = "";
				selectTreat = "1";
				selectCity = "";
				selectSender = "";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				initPopState();
				aaSelectGou.setVisibility(View.VISIBLE);
				aaSelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		girlSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage = "";
				selectTreat = "";
				selectCity = "";
				// Sender gender uses the same "F" and "M" letters that rows carry in their sex
				// field.
				selectSender = "F";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				initPopState();
				girlSelectGou.setVisibility(View.VISIBLE);
				girlSelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		boySelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage = "";
				selectTreat = "";
				selectCity = "";
				selectSender = "M";
				pop.dismiss();
				data.clear();
				downLoadMoreDynamic();
				initPopState();
				boySelectGou.setVisibility(View.VISIBLE);
				boySelect.setTextColor(getResources().getColor(R.color.all_blue));
			}
		});
		outView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// outView is the dim area behind the popup. Tapping it hides it and closes the
				// popup, and the dismiss listener below also hides it when the popup closes some
				// other way.
				outView.setVisibility(View.GONE);
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		// The popup is created only after every listener above is attached to its content view, so
		// it is fully wired by the time it can be shown.
		pop = Utils.getInstance().getPopWindow(view, this);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				outView.setVisibility(View.GONE);
			}
		});
		pop.setAnimationStyle(R.style.PopupAnimation);
	}

	private void initPopState() {
		imageSelectGou.setVisibility(View.GONE);
		masterSelectGou.setVisibility(View.GONE);
		aaSelectGou.setVisibility(View.GONE);
		citySelectGou.setVisibility(View.GONE);
		girlSelectGou.setVisibility(View.GONE);
		boySelectGou.setVisibility(View.GONE);
		allSelectGou.setVisibility(View.GONE);

		imageSelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		masterSelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		aaSelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		citySelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		girlSelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		boySelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
		allSelect.setTextColor(getResources().getColorStateList(R.color.pop_inv_textcolor));
	}

	public void initEvent() {
		// Links the list to the swipe layout so the list can coordinate the pull gesture with its
		// own load-more footer.
		messageList.setRefreshLayout(invite_swipe_container);
		invite_swipe_container.setOnRefreshListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteActivity.this,
						 PublishActivity2.class);
				startActivity(intent);
			}
		});
		host.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen only opens when the network is up. Otherwise a toast appears
				// and nothing else happens. show_data below behaves the same way.
				if (Utils.getInstance().isNetworkAvailable(context)) {
					Intent intent = new Intent(InviteActivity.this,
							InviteSearchActivity.class);
					startActivity(intent);
				} else {
					Utils.getInstance().showTextToast(
							getString(R.string.tip_network_fail), context);
				}
			}
		});
		show_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.getInstance().isNetworkAvailable(context)) {
					Intent intent = new Intent(InviteActivity.this,
							InviteSearchActivity.class);
					startActivity(intent);
				} else {
					Utils.getInstance().showTextToast(
							getString(R.string.tip_network_fail), context);
				}
			}
		});
	}

	// 下拉刷新
	private synchronized void downLoadMoreDynamic() {

		// Re-entry guard. The synchronized keyword only covers this check and send, while isLoad
		// stays true until the asynchronous callback clears it.
		if (!isLoad) {
			isLoad = true;
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();

			params.addBodyParameter("currentUserId", myId);
			params.addBodyParameter("address",
					SameWayApplication.invite_search_cityName);
			// Each search setting is only sent when it is not its "any" value: 2 for time state, 0
			// for pay, "" or "N" for sex, and 2 for image. For example, pay 1 and sex "F" with the
			// rest at defaults adds payType=1 and sex=F to the user id and address.
			if (SameWayApplication.invite_search_isTimeOut != 2) {
				params.addBodyParameter("state", "" + SameWayApplication.invite_search_isTimeOut);
			}
			if (data.size() > 0) {

			}

			if (SameWayApplication.invite_search_pay != 0) {
				params.addBodyParameter("payType", "" + SameWayApplication.invite_search_pay);
			}
			if (!SameWayApplication.invite_search_sex.equals("") && !SameWayApplication.invite_search_sex.equals("N")) {
				params.addBodyParameter("sex", SameWayApplication.invite_search_sex);
			}
			if (SameWayApplication.invite_search_hasImage != 2) {
				params.addBodyParameter("imageCollection", ""+SameWayApplication.invite_search_hasImage);
			}
			String url = "http://api.app.example:5006/tutong/app/"
					+ "activity/queryAllActivityDownByParams";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBackChild() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Utils.getInstance().showTextToast(
									getString(R.string.tip_network_fail),
									context);
							// Even on failure, the rows already shown get their counts refreshed
							// through refDynamicData, and the footer switches to its failed state.
							isLoad = false;
							refDynamicData(data, true);
							messageList.loadMoreFail();
						}

						@Override
						public void onSuccess(ResponseInfo<String> t, String info) {
							JSONObject json = null;
							try {
								json = new JSONObject(t.result);
								String resultCode = json.getString("resultCode");
								LogUtil.i("sameway", "resultCode=" + resultCode);
								LogUtil.i("sameway", "邀约下拉：json="+json);
								// "10000" marks success and "9999" a server error. Any other code
								// skips both and leaves the list as it was.
								if ("10000".equals(resultCode)) {
									JSONArray result = json
											.getJSONArray("result");
									ArrayList<Dynamic_info> dnclist = handleData(
											result, false);
									LogUtil.i("sameway", "下拉：dnclist="+dnclist);
									if (dnclist != null && dnclist.size() > 0) {
										tvdata.setVisibility(View.GONE);
										data.clear();
										// The new first page replaces the list entirely.
										// loadMoreState gets its row count so the footer can
										// decide whether to offer more, for example 10 rows on a
										// full page and fewer at the end.
										data.addAll(0, dnclist);
										messageList
												.loadMoreState(dnclist.size());
									} else {
										tvdata.setVisibility(View.VISIBLE);
										messageList.loadMoreState(0);
									}
									adapter.notifyDataSetChanged();
									// Jumps back to the top because the list contents were
									// replaced.
									messageList.setSelection(0);
									// Only after the "invite" broadcast does an empty result swap
									// the list for the no-data panel. Otherwise an empty result
									// just shows the tvdata message above the list.
									if (select) {
										if (data.size() > 0) {
											noData.setVisibility(View.GONE);
											invite_swipe_container
													.setVisibility(View.VISIBLE);
										} else {
											noData.setVisibility(View.VISIBLE);
											tvdata.setVisibility(View.GONE);
											invite_swipe_container
													.setVisibility(View.GONE);
										}
									}
									// Any pending share dialog opens here, after the reloaded rows
									// are on screen.
									if (isShare) {
										doShareEvent();
									}
								} else if ("9999".equals(resultCode)){
									Utils.getInstance().showTextToast(
											getString(R.string.tip_server_fail),
											context);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs whatever the result code was, even after a JSON parse error.
							// The in-flight flag is always released, and the displayed rows are
							// always re-merged with fresh counts through the isAll path.
							isLoad = false;
							refDynamicData(data, true);
						}
					});
		}
	}

	/**
	 * Requests the page after the current last row. The rows go through refDynamicData with isAll
	 * false, so they are appended only after their counts are merged, or appended raw when that
	 * merge request fails.
	 */
	private void upLoadMoreDynamic() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();

		params.addBodyParameter("currentUserId", myId);
		params.addBodyParameter("address",
				SameWayApplication.invite_search_cityName);
		if (SameWayApplication.invite_search_isTimeOut!=2){
			params.addBodyParameter("state", ""+SameWayApplication.invite_search_isTimeOut);
		}
		if (data.size()>0) {
			// The last row's createTime is the paging cursor. The server returns rows after it, so
			// the list has to stay in server order for the cursor to stay correct.
			params.addBodyParameter("currentTime", data.get(data.size()-1).getTime());
		}

		if (SameWayApplication.invite_search_pay != 0) {
			params.addBodyParameter("payType", ""+SameWayApplication.invite_search_pay);
		}
		if (!SameWayApplication.invite_search_sex.equals("") && !SameWayApplication.invite_search_sex.equals("N")) {

			params.addBodyParameter("sex", SameWayApplication.invite_search_sex);
		}
		if (SameWayApplication.invite_search_hasImage != 2) {
			params.addBodyParameter("imageCollection", ""+SameWayApplication.invite_search_hasImage);
		}

		String url = "http://api.app.example:5006/tutong/app/" + "activity/queryAllActivityByParams";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						isLoad = false;
						messageList.loadMoreFail();
					}

					@Override
					public void onSuccess(ResponseInfo<String> t, String info) {
						try {
							JSONObject json = new JSONObject(t.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "上拉：json="+json);
							if ("10000".equals(resultCode)) {
								JSONArray result = json.getJSONArray("result");
								ArrayList<Dynamic_info> dnclist = handleData(
										result, true);
								if (dnclist != null && dnclist.size() > 0) {
									isLoad = false;
									// The list is not touched here. refDynamicData appends these
									// rows once their counts arrive.
									refDynamicData(dnclist, false);
								} else {
									// An empty page ends paging, and the footer shows the end
									// state without an extra counts request.
									isLastRow = "0";
									messageList.loadMoreEnd();
								}
							} else if ("9999".equals(resultCode)){
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally {
							// Always runs, so a parse error cannot leave a load marked as in
							// progress.
							isLoad = false;
						}
					}
				});
	}

	/**
	 * Fetches fresh comment, like, join, collect and delete state for the given rows and merges it
	 * in. With isAll true, list is the displayed data and the merged result replaces it. With
	 * isAll false, list is a new page that gets appended.
	 */
	private synchronized void refDynamicData(
			final ArrayList<Dynamic_info> list, final boolean isAll) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String actIds = getDycActivityIds(list);
		System.out.println("actIds="+actIds);
		// With no rows the activityId parameter is left out. userId is only sent when logged in,
		// and is what allows per-user states such as like and collect to come back.
		if (actIds.length() > 0) {
			params.addBodyParameter("activityId", actIds);
		}
		if (!TextUtils.isEmpty(myId)) {
			params.addBodyParameter("userId", myId);
		}
		String url = "http://api.app.example:5006/tutong/app/"
				+ "dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail), context);
						// A failed counts request still has to show the new page, so it is
						// appended with its original counts. A full refresh keeps what is already
						// shown.
						if (!isAll) {
							appendPage(list);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> t, String info) {
						try {
							JSONObject json = new JSONObject(t.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCodeR="+json);
							if ("10000".equals(resultCode)) {
								ArrayList<Dynamic_info> dnclist = handleRefData(
										json, list);
								if (dnclist != null && dnclist.size() > 0) {
									// For a full refresh, list is the same object as data. data is
									// cleared and then filled from dnclist, which is a separate
									// list, so no rows are lost.
									if (isAll) {
										data.clear();
										data.addAll(dnclist);
										adapter.notifyDataSetChanged();
									} else {
										data.addAll(dnclist);
										adapter.notifyDataSetChanged();
										// handleRefData has just set isLastRow from this
										// response's expand field, so the footer follows the
										// server's latest word on more pages.
										if (isLastRow.equals("1")) {
											messageList.loadMoreStart();
										} else {
											messageList.loadMoreEnd();
										}
									}
								} else {
									if (!isAll) {
										messageList.loadMoreEnd();
									}
								}
							} else if ("9999".equals(resultCode)){
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							}
							// Any non-success code on an appended page still shows its rows
							// unmerged, so a load-more never silently drops a page.
							if (!"10000".equals(resultCode) && !isAll) {
								appendPage(list);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Appends a page without fresh counts and sets the footer from isLastRow: "1" keeps load-more
	 * active, anything else shows the end.
	 */
	private void appendPage(ArrayList<Dynamic_info> list) {
		data.addAll(list);
		adapter.notifyDataSetChanged();
		if (isLastRow.equals("1")) {
			messageList.loadMoreStart();
		} else {
			messageList.loadMoreEnd();
		}
	}

	/**
	 * Copies server-side counters onto the matching rows of listData in place, matching each row's
	 * invId against the response's dynamicId, and returns only the rows whose isDelete is not "Y".
	 */
	private ArrayList<Dynamic_info> handleRefData(JSONObject json,
			ArrayList<Dynamic_info> listData) throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		JSONObject result;
		// A missing result object or activityList leaves the rows unchanged, but they are still
		// returned so the caller can show them.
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
		// A missing expand field gives "", which callers treat the same as the end of the list.
		isLastRow = json.has("expand") ? json.getString("expand") : "";
		if (resultActivity != null && resultActivity.length() > 0) {
			for (int i = 0; i < resultActivity.length(); i++) {
				JSONObject obj = resultActivity.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setInvId(obj.has("dynamicId") ? obj.getString("dynamicId")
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
			// Matching uses a nested scan, so a page of 10 rows against 10 updates costs up to 100
			// comparisons. The first match wins. A row with no match keeps the values it already
			// had.
			for (int j = 0; j < list.size(); j++) {
				Dynamic_info temp = list.get(j);
				if (dd.getInvId().equals(temp.getInvId())) {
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
			// Rows the server reports as deleted with "Y" are left out, so a full refresh removes
			// them from the screen.
			if (!"Y".equals(dd.getIsDelete())) {
				list2.add(dd);
			}
		}
		return list2;
	}

	/**
	 * Joins the rows' invIds with commas by putting a comma before each id and then dropping the
	 * first character. For example ids 5 and 7 give ",5,7" and then "5,7". A null or empty list
	 * gives "".
	 */
	private String getDycActivityIds(ArrayList<Dynamic_info> list) {
		String str = "";
		if (list == null || list.size() <= 0) {
			return str;
		}
		for (int i = 0; i < list.size(); i++) {
			str += "," + list.get(i).getInvId();
		}
		if (str.length() > 0) {
			str = str.substring(1);
		}
		return str;
	}

	private ArrayList<Dynamic_info> handleData(JSONArray result, boolean isUp)
			throws JSONException {
		LogUtil.i("sameway", "上拉：result="+result);
		ArrayList<Dynamic_info> arrayData = null;
		// Returns null for an empty array rather than an empty list, so every caller checks for
		// null before reading the size.
		if (result.length() > 0) {
			// Only the first load-more page, while upPageNum is 1, is saved. The shared "-1" cache
			// row is updated if it exists and created if not.
			if (isUp && upPageNum == 1) {
				List<CacheDB> cacheList = DataSupport
						.where("userId = ?", "-1").limit(1).find(CacheDB.class);
				if (cacheList != null && cacheList.size() > 0) {
					CacheDB cache = cacheList.get(0);
					cache.setNewDynamicJson(result.toString());
					cache.updateAll("userId = ?", "-1");
				} else {
					CacheDB cache = new CacheDB();
					cache.setUserId("-1");
					cache.setNewDynamicJson(result.toString());
					cache.save();
				}
			}
			// Parsing comes after caching, so the stored JSON is the raw server array and not the
			// parsed rows.
			arrayData = getArrayData(result);
		}
		return arrayData;
	}

	private ArrayList<Dynamic_info> getArrayData(JSONArray result)
			throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Dynamic_info dyc = new Dynamic_info();
				dyc.setInvId(obj.has("id") ? obj.getString("id") : "");
				// A row with no state field defaults to "1". Other missing fields default to "".
				dyc.setState(obj.has("state") ? obj.optString("state") : "1");
				dyc.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				dyc.setNickname(obj.has("nickName") ? obj.getString("nickName")
						: "");
				dyc.setSex(obj.has("sex") ? obj.getString("sex") : "");
				dyc.setAge(obj.has("birthday") ? obj.getString("birthday") : "");
				dyc.setHeadphoto(obj.has("headIcon") ? obj.getString("headIcon")
						: "");
				dyc.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				dyc.setTargetArea(obj.has("targetArea") ? obj
						.getString("targetArea") : "");
				dyc.setAddrss(obj.has("address") ? obj.getString("address")
						: "");
				dyc.setDescription(obj.has("description") ? obj.getString("description")
						: "");
				dyc.setTime(obj.has("createTime") ? obj.getString("createTime") : "");

				dyc.setDate(obj.has("beginTime") ? obj.getString("beginTime") : "");
				dyc.setInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex")
						: "");
				dyc.setPayType(obj.has("payType") ? obj.getString("payType")
						: "");
				dyc.setJoinNum(obj.has("joinNumber") ? obj.getString("joinNumber")
						: "");
				dyc.setGreateNum(obj.has("greateNumber") ? obj
						.getString("greateNumber") : "");
				dyc.setCommentNum(obj.has("commentNumber") ? obj
						.getString("commentNumber") : "");
				dyc.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				dyc.setPicter(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");
				dyc.setApplyState(obj.has("applyState") ? obj
						.getString("applyState") : "");
				dyc.setIsgreate(obj.has("isgreate") ? obj.getString("isgreate")
						: "");
				dyc.setMedal(obj.has("medalName") ? obj.getString("medalName")
						: "");
				dyc.setIsCollect(obj.has("collectState") ? obj
						.getString("collectState") : "");
				dyc.setCelebrityMedal(obj.has("celebrityMedal") ? obj
						.getString("celebrityMedal") : "");
				list.add(dyc);
				if (list.size() > 0) {
					int card = list.get(list.size() - 1).getMeetCardType();
					dyc.setMeetCardType(card == 3 ? 1 : card + 1);
				} else {
					dyc.setMeetCardType(1);
				}
			}
		}
		return list;
	}

	/**
	 * Listens for the list refresh, destination change, block, shield, remark and invite actions
	 * that RefMsgReceiver handles below.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION");
		filter.addAction("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION");
		filter.addAction("INVITE_BLACK");
		filter.addAction("INVITE_SHIELD");
		filter.addAction("action_remark");
		filter.addAction("invite");
		context.registerReceiver(refMsgReceiver, filter);
	}

	/**
	 * Inner class so it can change the activity's list directly. It is registered on the
	 * activity's context and relies on the onDestroy call to unregister.
	 */
	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION".equals(intent
					.getAction())) {
				// Clears the list and resets paging before the reload, and saves share extras
				// first when a share image is present. The share itself waits for doShareEvent
				// after the reload succeeds.
				data.clear();
				upPageNum = 1;
				if (!TextUtils.isEmpty(intent.getStringExtra("shareimage"))) {
					shareImage = intent.getStringExtra("shareimage");
					isWeChatShare = intent.getBooleanExtra("isWeChatShare",
							false);
					isQzoneShare = intent.getBooleanExtra("isQzoneShare",
							false);
					isSinaShare = intent.getBooleanExtra("isSinaShare", false);
					shareContent = intent.getStringExtra("shareContent");
					inviteId = intent.getStringExtra("inviteId");
					isShare = true;
				}
				downLoadMoreDynamic();
			} else if ("com.lanvotia.sameway.action.UPDATE_DESTINATION_ATION".equals(intent
					.getAction())) {
				String temp = destination;
				destination = UserConfig.getInstance(context).getTargetArea();
				// Reloads only when the new target area is non-empty and differs from the old one.
				// Repeated broadcasts with the same area do nothing.
				if (!TextUtils.isEmpty(destination) && !destination.equals(temp)) {
					data.clear();
					upPageNum = 1;
					downLoadMoreDynamic();
				}
			} else if ("INVITE_BLACK".equals(intent.getAction())) {
				String friendid = intent
						.getStringExtra("friendId");
                if (!data.isEmpty()){
                    // Matches are gathered first and removed afterwards, because removing from
                    // data while looping over it with for-each would throw
                    // ConcurrentModificationException. An empty friendId removes nothing.
                    ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
                    for (Dynamic_info dyn : data) {
                        LogUtil.i("shield dynamic [" + friendid + ":"
                                + dyn.getDescription() + "]");
                        if (!TextUtils.isEmpty(friendid)) {
                            if (dyn.getUserId().equals(friendid)) {
                                tmp.add(dyn);
                            }
                        }
                    }
                    for (Dynamic_info t:tmp) {
                        data.remove(t);
                    }
                    tmp.clear();
                }
                adapter.notifyDataSetChanged();
	} else if ("INVITE_SHIELD"
			.equals(intent.getAction())) {
		String friendid = intent
				.getStringExtra("friendId");
                if (!data.isEmpty()){

                    ArrayList<Dynamic_info> tmp = new ArrayList<Dynamic_info>();
                    for (Dynamic_info dyn : data) {
                        if (!TextUtils.isEmpty(friendid)) {
                            if (dyn.getUserId().equals(friendid)) {
                                tmp.add(dyn);
                            }
                        }
                    }
                    for (Dynamic_info t:tmp) {
                        data.remove(t);
                    }
                    tmp.clear();
                }
                adapter.notifyDataSetChanged();
            }
            // Only redraws. Remark names are looked up again in convert, so existing rows pick up
            // a changed remark.
            if ("action_remark".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }
            if ("invite".equals(intent.getAction())) {
                data.clear();
                // From now on the refresh toggles the empty-state panel as well as the list.
                select = true;
				downLoadMoreDynamic();
			}
		}
	}

	/**
	 * Opens the share dialog once for the invitation saved from the broadcast. The flag is cleared
	 * first so later refreshes do not open it again.
	 */
	private void doShareEvent() {
		if (isShare) {
			isShare = false;
			if (!TextUtils.isEmpty(shareImage)) {
				String url = "http://admin.app.example:5009/tutong/app/"
						+ "share/invSharePage?activityId=" + inviteId;
				// Only one platform is chosen, in a fixed order: WeChat as "1", then QZone as "2",
				// then Sina as "3". All three flags are still passed to the dialog.
				if (isWeChatShare) {
					UMengUtil.showShareDialog((Activity) context,
							"1", shareContent, url,
							shareImage, isWeChatShare, isQzoneShare,
							isSinaShare);
				} else if (isQzoneShare) {
					UMengUtil.showShareDialog((Activity) context,
							"2", shareContent, url,
							shareImage, isWeChatShare, isQzoneShare,
							isSinaShare);
				} else if (isSinaShare) {
					UMengUtil.showShareDialog((Activity) context,
							"3", shareContent, url,
							shareImage, isWeChatShare, isQzoneShare,
							isSinaShare);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver in onCreate. Skipping this would leave the receiver, and through
		// it this activity, registered after the activity is gone.
		context.unregisterReceiver(refMsgReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SameWayApplication.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		LogUtil.i("sameway", "onActivityResult:requestCode=" + requestCode);
		// The parameter named data hides the list field, which is why the list is reached as
		// this.data from here on.
		if (requestCode == 10000 && data != null) {
			if (data.hasExtra("position")) {
				int position = data.getIntExtra("position", -1);
				String commentnum = data.getStringExtra("commentnum");
				String joinnum = data.getStringExtra("joinnum");
				boolean delete = data.getBooleanExtra("delete", false);
				String collect = data.getStringExtra("collect");
				String isJoin = data.getStringExtra("isjoin");
				LogUtil.i("sameway", "commentnum1=" + commentnum);
				LogUtil.i("sameway", "joinnum1=" + joinnum);

				// The position comes from the detail screen's returned extras. The row is updated,
				// put back at the same index and redrawn, and is removed afterwards if the detail
				// screen reported it deleted.
				Dynamic_info dyc = this.data.get(position);
				dyc.setCommentNum(commentnum);
				dyc.setJoinNum(joinnum);
				dyc.setIsCollect(collect);
				dyc.setApplyState(isJoin);
				this.data.remove(position);
				this.data.add(position, dyc);
				adapter.notifyDataSetChanged();

				if (delete) {
					this.data.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	private void invCollect(String activityId) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("activityId", activityId);
		params.addBodyParameter("type", "2");
		String url = "http://api.app.example:5006/tutong/app/" + "collect/insertCollect";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {

						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail), context);
					}

					@Override
					public void onSuccess(ResponseInfo<String> t, String info) {
						try {
							JSONObject json = new JSONObject(t.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {
								Utils.getInstance()
										.showTextToast("已收藏", context);
								// Uses dycPostion, which the caller has to set first. "10000"
								// marks the row collected with "0", and "10001" reports it
								// uncollected with "1".
								Dynamic_info dyc = data.get(dycPostion);
								dyc.setIsCollect("0");
								data.set(dycPostion, dyc);
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							} else if ("10001".equals(resultCode)) {
								Dynamic_info dyc = data.get(dycPostion);
								dyc.setIsCollect("1");
								data.set(dycPostion, dyc);
								Utils.getInstance().showTextToast("已取消",
										context);
							} else {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),
										context);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Utils.getInstance().showTextToast(
									getString(R.string.tip_server_fail),
									context);
						}
					}
				});
	}

	private void invShare(String activityId, String type, String shareContent,
			String imageUrl) {
		String shareUrl = "";
		// Type "1" shares a dynamic page and "2" an invitation page. Any other type leaves the
		// share URL empty.
		if ("1".equals(type)) {
			shareUrl = "http://api.app.example:5006/tutong/app/"
					+ "share/imageTextSharePage?dynamicId=" + activityId;
		} else if ("2".equals(type)) {
			shareUrl = "http://api.app.example:5006/tutong/app/"
					+ "share/invSharePage?activityId=" + activityId;
		}
		UMengUtil.initData(this, shareContent, shareUrl, imageUrl,
				UMengUtil.title);
		UMengUtil.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		// The listener gets the id, type and URL, so whatever it does after a share refers to this
		// item.
		UMengUtil.mController.openShare(this, new MSnsPostListener(context, activityId, type, shareUrl));

	}

	public void getJoin(String themeId, String userId, String userName,
			String headIcon, final int type, final int position,
			final View ll_join) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", themeId);
		params.addBodyParameter("applyUserId", myId);
		params.addBodyParameter("createUserId", userId);
		// The join control is disabled until a reply arrives, to stop double sign-ups. The failure
		// path and each known error code turn it back on.
		ll_join.setClickable(false);
		String url = "http://api.app.example:5006/tutong/app/"
				+ "applyActivity/applyJoinActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {

						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail), context);
						ll_join.setClickable(true);
					}
					@Override
					public void onSuccess(ResponseInfo<String> t, String info) {
						try {
							JSONObject json = new JSONObject(t.result);
							String resultCode = json.getString("resultCode");
							if ("10000".equals(resultCode)) {
								Utils.getInstance()
										.showTextToast("报名成功!", context);
								if (type == 1) {
									Dynamic_info dyc = data.get(position);
									// On success with type 1, the row's join count goes up by one,
									// for example "3" becomes "4", and applyState "0" marks the
									// user as applied.
									int joinnum = Integer.parseInt(dyc
											.getJoinNum()) + 1;
									dyc.setJoinNum(joinnum + "");
									dyc.setApplyState("0");
									data.remove(position);
									data.add(position, dyc);
									adapter.notifyDataSetChanged();
									ll_join.setClickable(true);
								}
							} else if ("9989".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance().showTextToast("您不能报名该邀约!",context);
							}else if ("9998".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance().showTextToast("参数错误!",context);
							} else if ("9999".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance().showTextToast("服务器异常!",context);
							} else if ("20008".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance().showTextToast("性别不符!",context);
							} else if ("20009".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance()
										.showTextToast(
												"活动已过期，请选择其他邀约!",
												context);
							}else if ("20010".equals(resultCode)) {
								ll_join.setClickable(true);
								Utils.getInstance()
										.showTextToast(
												"重复报名!",
												context);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void IsBindPhoneshowDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.customdialog, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText("需绑定手机号码后才可进行报名，确定绑定手机号码？");
		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button query = (Button) view.findViewById(R.id.confirm_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirming opens the registration screen in its "bindphone" mode. Both buttons
				// close the dialog.
				Intent intent = new Intent(context, NewsRegisterActivity.class);
				intent.putExtra("type", "bindphone");
				startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls); // 图片地址集合
		intent.putExtra("image_index", position); // 当前点击图片的position
		startActivity(intent);
	}

	/**
	 * Same caching pattern as handleData, but it writes the shared "-1" row's meetJson, which
	 * initLoad reads back when offline. An empty array gives an empty list instead of null.
	 */
	private synchronized ArrayList<Dynamic_info> handleData1(JSONObject json,
			boolean isUP) throws JSONException {
		JSONArray result = json.getJSONArray("result");
		ArrayList<Dynamic_info> arrayData = null;
		if (result.length() > 0) {
			List<CacheDB> cacheList = DataSupport
					.where("userId = ?", "-1").limit(1).find(CacheDB.class);
			if (cacheList != null && cacheList.size() > 0) {
				CacheDB cache = cacheList.get(0);
				cache.setMeetJson(result.toString());
				cache.updateAll("userId = ?", "-1");
			} else {
				CacheDB cache = new CacheDB();
				cache.setUserId("-1");
				cache.setMeetJson(result.toString());
				cache.save();
			}
			arrayData = getArrayData(result, isUP);
		} else {
			arrayData = new ArrayList<Dynamic_info>();
		}

		return arrayData;
	}

	private ArrayList<Dynamic_info> getArrayData(JSONArray result, boolean isUp)
			throws JSONException {
		ArrayList<Dynamic_info> list = new ArrayList<Dynamic_info>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				Dynamic_info meet = new Dynamic_info();
				meet.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				meet.setNickname(obj.has("nickName") ? obj
						.getString("nickName") : "");
				meet.setAge(obj.has("birthday") ? obj.getString("birthday")
						: "");
				meet.setSex(obj.has("sex") ? obj.getString("sex") : "");
				meet.setHeadphoto(obj.has("headIcon") ? obj
						.getString("headIcon") : "");
				meet.setTargetArea(obj.has("targetArea") ? obj
						.getString("targetArea") : "");
				meet.setAddrss(obj.has("address") ? obj.getString("address")
						: "");
				meet.setInvId(obj.has("id") ? obj.getString("id") : "");
				meet.setTitle(obj.has("topic") ? obj.getString("topic") : "");
				meet.setInviterSex(obj.has("inviterSex") ? obj
						.getString("inviterSex") : "");
				meet.setGreateNum(obj.has("greateNumber") ? obj
						.getString("greateNumber") : "");
				meet.setDate(obj.has("beginTime") ? obj.getString("beginTime")
						: "");
				meet.setCommentNum(obj.has("commentNumber") ? obj
						.getString("commentNumber") : "");
				meet.setPayType(obj.has("payType") ? obj.getString("payType")
						: "");
				meet.setTime(obj.has("createTime") ? obj.getString("createTime")
						: "");
				meet.setJoinNum(obj.has("joinNumber") ? obj
						.getString("joinNumber") : "");
				meet.setCollectNum(obj.has("collectNumber") ? obj
						.getString("collectNumber") : "");
				meet.setShareNum(obj.has("shareNumber") ? obj
						.getString("shareNumber") : "");
				meet.setMedal(obj.has("medalName") ? obj.getString("medalName")
						: "");
				meet.setLevel(obj.has("lev") ? obj.getString("lev") : "");
				meet.setIsgreate(obj.has("isgreate") ? obj.getString("isgreate")
						: "");
				meet.setPicter(obj.has("imageCollection") ? obj
						.getString("imageCollection") : "");

				if (list.size() > 0) {
					int card = list.get(list.size() - 1).getMeetCardType();
					meet.setMeetCardType(card == 3 ? 1 : card + 1);
				} else {
					meet.setMeetCardType(1);
				}
				// The parsed rows go into meetData: appended for a load-more, and put at the front
				// otherwise so the newest come first.
				if (isUp) {
					meetData.add(meet);
				} else {
					meetData.add(0, meet);
				}
			}
		}
		return list;
	}

	@Override
	public void loadMore() {
		upLoadMoreDynamic();
	}

	@Override
	public void onRefresh() {
		downLoadMoreDynamic();
		// The spinner is stopped right away instead of when the response arrives, so the list
		// keeps showing old rows until the callback replaces them.
		invite_swipe_container.setRefreshing(false);
	}

	/**
	 * Fades each image in over 500 ms the first time its URI is shown in this process, and shows
	 * it without a fade after that.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener and every screen for the
		 * whole process and can be read safely from image-loader threads. It only grows, one entry
		 * per new URI.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load brings a null bitmap, which is skipped so no failed URI is recorded as
			// already shown.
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
}

/*
 * Shows a pull-to-refresh list of feed posts kept in the shared LinkedList data and bound by one
 * adapter. The adapter shows each row as a meet layout for type "2", as a post layout for other
 * types, or hides it for type "1". Newer posts are fetched using the first item's time and put at
 * the front; older posts are fetched using the last item's time and added at the end. Each
 * newer-posts request is followed by a second request that refreshes like counts, comment counts
 * and delete states for every loaded item. Likes, activity results and a publish/delete broadcast
 * receiver change data in place and then call notifyDataSetChanged. onActivityCreated must run
 * initData first, because later calls use the adapter, display metrics and image options it
 * creates.
 */
package com.lanvotia.sameway.activity.friendsCircle.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.friendsCircle.DynamicInfoActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivityV2;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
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
import com.lanvotia.sameway.view.LoadMoreListView;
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

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 最新界面
 */
public class NewFragment extends Fragment {

	/**
	 * Swipe-to-refresh container; only its colours, background and size are set here.
	 */
	protected SwipeRefreshLayout mSwipeLayout;

	/**
	 * The feed list; it receives the adapter's rows for the entries in data.
	 */
	protected LoadMoreListView messageList;
	protected CommonAdapter<DynamicDB> adapter;
	protected CommonAdapter<String> adapterGrid;
	/**
	 * Backing list for adapter. Index 0 holds the newest loaded post, because newer pages go in at
	 * the front and older pages are added at the end. Every change to it below is followed by
	 * notifyDataSetChanged.
	 */
	protected LinkedList<DynamicDB> data = new LinkedList<DynamicDB>();
	/**
	 * Page number sent as currentPageNum for older posts. When it is 1, handleData also caches the
	 * raw page.
	 */
	protected int upPageNum = 1;
	/**
	 * Page number sent as currentPageNum for newer posts.
	 */
	protected int downPageNum = 1;
	protected final int pageCount = 10;
	/**
	 * Options for avatars and post images; loading, empty and failed images all use ic_error, and
	 * files are cached on disk.
	 */
	protected DisplayImageOptions options;
	/**
	 * Same as options but with the dabai placeholder and corners rounded by 3dp converted to
	 * pixels through dm.
	 */
	protected DisplayImageOptions optionRounded;

	protected Handler mHandler;

	/**
	 * Created and registered in initReceiver and unregistered in onDestroy.
	 */
	protected RefMsgReceiver refMsgReceiver;

	/**
	 * Read from UserConfig in onActivityCreated. When it is empty, every click handler below sends
	 * the user to login instead of acting.
	 */
	protected String userId;

	protected boolean isInit = false;

	/**
	 * One listener shared by all image loads, so the fade-in check works across rows.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	protected Date curDate = new Date();

	/**
	 * Request code used when opening DynamicInfoActivity; onActivityResult does not compare
	 * against it.
	 */
	protected final int SUPPER_COMMENT_TAG = 10001;

	/**
	 * Set in initData and used to turn dp sizes into pixels for the rounded corners and the image
	 * grid width.
	 */
	protected DisplayMetrics dm;

	// 点赞操作类型
	int operateType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without attaching to the container, which is the normal contract for
		// onCreateView. Data setup waits until onActivityCreated.
		View view = inflater.inflate(R.layout.layout_message1, container,
				false);
		initView(view);
		return view;
	}

	@SuppressLint("ResourceAsColor")
	protected void initView(View view) {
		// Only looks up the list and the swipe layout; no refresh or load-more listener is
		// attached in this method.
		messageList = (LoadMoreListView) view.findViewById(R.id.message_list1);
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.new_swipe_container);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// This call takes a colour resource id, which is why ResourceAsColor is suppressed on the
		// method.
		mSwipeLayout.setProgressBackgroundColor(R.color.grey_bg);
		mSwipeLayout
				.setSize(SwipeRefreshLayout.LARGE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be read before initData and before any request, since every request body and click
		// check uses it.
		userId = UserConfig.getInstance(getActivity()).getUserId();
		initData();
        // Registered after initData, so the adapter already exists when a broadcast calls
        // notifyDataSetChanged.
        initReceiver();
	}

	protected void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_DYNAMIC_ACTION");
		filter.addAction("DYNAMIC_DELETE");
		// Registered on the host activity rather than the fragment, so onDestroy unregisters it
		// through getActivity().
		getActivity().registerReceiver(refMsgReceiver, filter);
	}

	/**
	 * 动态发布与删除广播
	 */
	class RefMsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly published post triggers the newer-posts fetch, which then refreshes counts
			// for the whole list.
			if ("SEND_DYNAMIC_ACTION".equals(intent.getAction())) {
				downLoadMoreDynamic();
			}
			if ("DYNAMIC_DELETE".equals(intent.getAction())) {
				// A delete broadcast without a dynamicId extra is ignored.
				if (intent != null && intent.hasExtra("dynamicId")) {
				} else {
					return;
				}
				String dynamicId = intent.getStringExtra("dynamicId");
				int index = -1;
				// The loop does not stop at the first match, so if an id occurs twice the last
				// occurrence is the one removed.
				for (int i = 0; i < data.size(); i++) {
					if (dynamicId != null && dynamicId.equals(data.get(i).getId())) {
						index = i;
					}
				}
				// An id not found in data leaves the list untouched and sends no redraw.
				if (index != -1) {
					data.remove(index);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected void initData() {
		mHandler = new Handler();
		// Must be set before the rounded displayer below and before any grid width is computed.
		dm = getResources().getDisplayMetrics();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_error)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.considerExifParams(true).build();

		optionRounded = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.dabai)
				.showImageForEmptyUri(R.drawable.dabai)
				.showImageOnFail(R.drawable.dabai).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm)))
				.build();

		// Binds each row of data into item_personal_dynamic. That layout contains both a meet
		// section and a post section, and convert shows at most one of them.
		adapter = new CommonAdapter<DynamicDB>(getActivity(), data,
				R.layout.item_personal_dynamic) {

			@Override
			public void convert(final ViewHolder helper, final DynamicDB item,
								final int position) {
				String type = item.getDycType();
				LinearLayout meetItemLayout = (LinearLayout) helper.getView(R.id.meet_item_layout);
				LinearLayout dynamicItemLayout = (LinearLayout) helper.getView(R.id.dynamic_item_layout);
				// Items of type "1" get no binding here, so both layouts are hidden.
				if ("1".equals(type)) {
					meetItemLayout.setVisibility(View.GONE);
					dynamicItemLayout.setVisibility(View.GONE);
					return;
				}
				// Type "2" rows show the meet section, open InviteInfoActivity with the id and
				// comment count, and are filled by adapterConvertType2.
				if ("2".equals(type)) {
					meetItemLayout.setVisibility(View.VISIBLE);
					dynamicItemLayout.setVisibility(View.GONE);
					meetItemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a user id, the fragment opens LoginActivity, shows a toast
							// and finishes the host activity.
							if (TextUtils.isEmpty(userId)) {
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
								Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
								getActivity().finish();
								return;
							}
							Intent intent = new Intent(getActivity(), InviteInfoActivity.class);
							String id = item.getId();
							String commentNum = item.getDycCommentNum();
							intent.putExtra("id", id);
							intent.putExtra("commentNum", commentNum);
							startActivity(intent);
						}
					});
					adapterConvertType2(helper, item, position);
				} else {
					// Every type other than "1" and "2", including an empty type, uses the post
					// section and adapterConvertType1.
					dynamicItemLayout.setVisibility(View.VISIBLE);
					meetItemLayout.setVisibility(View.GONE);
					dynamicItemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(userId)) {
								startActivity(new Intent(getActivity(),
										LoginActivity.class));
								Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
								getActivity().finish();
								return;
							}
							Intent intent = new Intent(getActivity(),DynamicInfoActivity.class);
							intent.putExtra("dynamicId", item.getId());
							// The row position goes out so that onActivityResult can write the
							// returned counts back to the same element of data.
							intent.putExtra("position", position);
							intent.putExtra("commentNum", item.getDycCommentNum());
							intent.putExtra("friendId",item.getUserInfo().getUserId());
							intent.putExtra("isSupper",item.getGreateState());
							startActivityForResult(intent, SUPPER_COMMENT_TAG);
						}
					});

					adapterConvertType1(helper, item, position);
				}
			}

		};
	}

	/**
	 * Fills the post section: avatar, name, age badge, time, destination, text, up to three
	 * images, location, and like and comment counts. It also wires the avatar, image and like
	 * clicks.
	 */
	protected void adapterConvertType1(final ViewHolder helper, final DynamicDB item, final int position) {

		ImageView photo = (ImageView) helper.getView(R.id.dyc_photo);
		TextView username = (TextView) helper.getView(R.id.dyc_username);
		TextView userage = (TextView) helper.getView(R.id.dyc_userage);
		TextView time = (TextView) helper.getView(R.id.dyc_time);
		TextView destination = (TextView) helper.getView(R.id.dyc_destination);
		TextView message = (TextView) helper.getView(R.id.dyc_message);
		GridForScrollView image = (GridForScrollView) helper.getView(R.id.dyc_image);
		TextView location = (TextView) helper.getView(R.id.dyc_location);
		TextView delete = (TextView) helper.getView(R.id.dyc_delete);
		final TextView supper = (TextView) helper.getView(R.id.dyc_supper);
		TextView comment = (TextView) helper.getView(R.id.dyc_comment);

		String photoId = item.getUserInfo().getUserPhotoId();
		// For the signed-in user's own posts, the avatar comes from the locally stored photo URL
		// rather than the photo id in the post.
		if (item.getUserInfo().getUserId().equals(userId)){
			photoId = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
		}
		if (!TextUtils.isEmpty(photoId)) {
			// Full URLs are loaded as they are. Bare ids get the fixed image base path and the
			// narrow_ prefix.
			if (photoId.startsWith("http")){
				ImageLoader.getInstance().displayImage(photoId, photo, options,animateFirstListener);
			}else {
				ImageLoader.getInstance().displayImage("http://res.host.example:5007/tt/img/narrow_" + photoId, photo, options,animateFirstListener);
			}
		} else {
			photo.setImageResource(R.drawable.dabai);
		}

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
					getActivity().finish();
					return;
				}
				Intent intent = new Intent(getActivity(), PersonalHomePageMainActivity.class);
				intent.putExtra("friendId", item.getUserInfo().getUserId());
				startActivity(intent);
			}
		});

		// 加载图片
		final LinkedList<String> dataGrid = new LinkedList<String>();
		// Empty entries (an empty image string splits into one) are skipped. Only the first three
		// images are kept.
		String[] imageStr = item.getDycImageStr().split(",");
		// Example: "a.jpg,,b.jpg,c.jpg,d.jpg" splits into five entries. The empty second entry is
		// skipped and index 4 is past the limit, so dataGrid holds a.jpg, b.jpg and c.jpg.
		for (int i = 0; i < imageStr.length; i++) {
			if (i < 3 && imageStr[i].length() > 0)
				dataGrid.add(imageStr[i]);
		}
		adapterGrid = new CommonAdapter<String>(getActivity(), dataGrid,
				R.layout.item_dynamic_image) {
			@Override
			public void convert(ViewHolder helper, final String item,
								final int position) {
				ImageView choose = (ImageView) helper.getView(R.id.choose_image);
				// 加载图片
				ImageLoader.getInstance().displayImage(
						"http://res.host.example:5007/tt/img/narrow_" + item, choose, NewFragment.this.options,
						NewFragment.this.animateFirstListener);
				choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the viewer's URL list from every grid entry; an entry equal to
						// "add" leaves a null slot at its index.
						String[] urls = new String[dataGrid.size()];
						for (int i = 0; i < dataGrid.size(); i++) {
							if (!"add".equals(dataGrid.get(i)))
								urls[i] = dataGrid.get(i);
						}
						// The clicked cell's position becomes the starting index in the image
						// viewer.
						imageBrower(position, urls);
					}
				});
			}
		};
		// The column count is the number of images, capped at 3. For example, two images give 2
		// columns; a post with no images gives 0.
		int size = 3;
		if (dataGrid.size() >= 3) {
			size = 3;
		} else {
			size = dataGrid.size();
		}
		image.setNumColumns(size);
		// The grid is 90dp wide per column, converted with dm. For example, 2 columns give 180dp,
		// which is 360px at a density of 2.0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90 * size, dm)),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(params);
		image.setAdapter(adapterGrid);

		username.setText(item.getUserInfo().getUserName());
		userage.setText(item.getUserInfo().getUserAge());
		time.setText(DataUtil.formatTimeString(getActivity(), item.getDycTime()));
		destination.setText(item.getDycDestination());
		// Text longer than 140 characters is cut. For example, a 200-character message shows its
		// first 140 characters followed by "...".
		if (item.getDycMessage().length() > 140) {
			SpannableStringBuilder style=new SpannableStringBuilder(item.getDycMessage().substring(0, 140)+"...");
			message.setText(style);
		}else {
			message.setText(item.getDycMessage());
		}
		location.setText(item.getDycLocation());
		supper.setText("赞(" + item.getDycSupperNum() + ")");
		comment.setText("评论(" + item.getDycCommentNum() + ")");
		// The sex is upper-cased before comparing, so "f" also counts as female. Any value other
		// than "F" gets the male badge.
		String sex = item.getUserInfo().getUserSex().toUpperCase();
		if ("F".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		} else {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		}
		// The delete action is always hidden in this list.
		delete.setVisibility(View.GONE);

		image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});

		// Greate state "1" shows the plain like icon; any other value shows the red one.
		if ("1".equals(item.getGreateState())) {
			supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik, 0, 0, 0);
		} else {
			supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_lik_red, 0, 0, 0);
		}
		supper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
					getActivity().finish();
					return;
				}
				// State "1" sends operateType 0, which on success adds one to the count and sets
				// the state to "0". Any other state sends 1, which subtracts one and sets the
				// state to "1".
				if ("1".equals(item.getGreateState())) {
					operateType = 0;
				} else {
					operateType = 1;
				}
				dynamicSupper(item, userId, operateType, position, supper);
			}
		});
	}

	/**
	 * Opens the full-screen image pager with the URL list and the index to start from.
	 */
	protected void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivityV2.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	/**
	 * Same as the two-argument form, but also passes image tags and a send state to the pager.
	 */
	protected void imageBrower(int position, String[] urls, String tags,
							   int sendState) {
		Intent intent = new Intent(getActivity(), ImagePagerActivityV2.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("image_tags", tags);
		intent.putExtra("sendState", sendState);
		getActivity().startActivity(intent);
	}

	/**
	 * Fills the meet section of a type "2" row from the same DynamicDB fields. The message is used
	 * as the title, and the begin time, pay type and inviter sex are added.
	 */
	protected void adapterConvertType2(final ViewHolder helper, final DynamicDB item, final int position) {
		ImageView photo = (ImageView) helper.getView(R.id.iv_photo);
		TextView username = (TextView) helper.getView(R.id.tv_name);
		TextView userage = (TextView) helper.getView(R.id.tv_age);
		TextView time = (TextView) helper.getView(R.id.whentime);
		TextView title = (TextView) helper.getView(R.id.tv_title);
		TextView destination = (TextView) helper.getView(R.id.tv_area);
		TextView address = (TextView) helper.getView(R.id.tv_address);
		TextView view = (TextView) helper.getView(R.id.tv_invite);
		TextView date = (TextView) helper.getView(R.id.tv_time);
		TextView spend = (TextView) helper.getView(R.id.tv_spend);
		TextView gener = (TextView) helper.getView(R.id.tv_gener);
		TextView description = (TextView) helper.getView(R.id.tv_description);

		// Unlike the post layout, this avatar always uses the photo id from the server, even for
		// the user's own entries.
		String photoId = item.getUserInfo().getUserPhotoId();
		if (!TextUtils.isEmpty(photoId)) {
			if (photoId.startsWith("http")){
				ImageLoader.getInstance().displayImage(photoId, photo, options,animateFirstListener);
			}else {
				ImageLoader.getInstance().displayImage("http://res.host.example:5007/tt/img/narrow_" + photoId, photo, options,animateFirstListener);
			}
		} else {
			photo.setImageResource(R.drawable.dabai);
		}
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					startActivity(new Intent(getActivity(),LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!",getActivity());
					getActivity().finish();
					return;
				}
				Intent intent = new Intent(getActivity(), PersonalHomePageMainActivity.class);
				intent.putExtra("friendId", item.getUserInfo().getUserId());
				startActivity(intent);
			}
		});
		//拿取数据填充不同布局
		username.setText(item.getUserInfo().getUserName());
		userage.setText(item.getUserInfo().getUserAge());
		destination.setText(item.getDycDestination());
		description.setText(item.getDycDescription());
		time.setText(DataUtil.formatTimeString(getActivity(), item.getDycTime()));
		title.setText(item.getDycMessage());
		address.setText(item.getDycLocation());
		// The begin time uses DataUtil.formatTime, while the posted time above uses the relative
		// formatTimeString.
		date.setText(DataUtil.formatTime(item.getDycBeginTime()));
		// Pay type "1" shows AA; any other value, including an empty one, shows that the host
		// pays.
		if ("1".equals(item.getDycPayType())) {
			spend.setText("AA");
		} else {
			spend.setText("主人付款");
		}
		// Inviter sex is compared without upper-casing. "F" and "M" show a restriction; anything
		// else shows no restriction.
		if ("F".equals(item.getDycInviterSex())) {
			gener.setText("限女生");
		} else if ("M".equals(item.getDycInviterSex())) {
			gener.setText("限男生");
		}else {
			gener.setText("不限");
		}
		// Only "F" and "M" set a badge style here. Other values leave the badge background and
		// icon unchanged by this method.
		String  sex = item.getUserInfo().getUserSex().toUpperCase();
		if ("F".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_woman);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
		} else if ("M".equals(sex)) {
			userage.setBackgroundResource(R.drawable.corner_theme_sex_man);
			userage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI appear without animation.
	 */
	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every fragment instance in the process.
		 * It is a synchronized list because load callbacks may arrive from several image loads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A failed load (null bitmap) is not recorded, so a later successful load of that
				// URI still fades in.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Has an empty body in this class.
	 */
	protected void onLoad() {
	}

	/**
	 * 初始化下拉加载的动态
	 */
	protected synchronized void downLoadMoreDynamic() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// Sends downPageNum with a fixed page size of 10.
		params.addBodyParameter("currentPageNum", String.valueOf(downPageNum));
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		// Records the time of this request in curDate.
		curDate = new Date();
		if (data.size() > 0) {
			// Asks for posts relative to the newest loaded post's time. An empty list sends an
			// empty time instead.
			params.addBodyParameter("currentTime", data.get(0).getDycTime());
		} else {
			params.addBodyParameter("currentTime", "");
		}
		String url = "http://api.host.example:5006/service/app/dynamic/queryAllDynamicByTimeAndOperate";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Even when the request fails, the counts of the posts already loaded are
						// still refreshed.
						downRefDynamicData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {
								// Passing false means this page is never written to the cache.
								LinkedList<DynamicDB> dnclist = handleData(json, false);
								if (dnclist != null && dnclist.size() > 0) {
									// New posts go in at the front, keeping the newest post at
									// index 0.
									data.addAll(0, dnclist);
								}
								adapter.notifyDataSetChanged();
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),getActivity());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both a parsed response and a JSON error, so the count refresh
						// always follows a successful network call.
						downRefDynamicData();
					}
				});
	}

	/**
	 * 初始化刷新下拉刷新时需要更新的已经加载的动态
	 */
	protected synchronized void downRefDynamicData() {
		// Sends the ids of all loaded posts, split into personal, official and activity lists, and
		// merges the returned like, comment and delete states back into data.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String perIds = getDycPersonalIds();
		// Each id list is sent only when non-empty, so a list without posts of a kind omits that
		// parameter.
		if (perIds.length() > 0)
			params.addBodyParameter("personalDynamicId", perIds);
		String offIds = getDycOfficialIds();
		if (offIds.length() > 0)
			params.addBodyParameter("officialDynamicId", offIds);
		String actIds = getDycActivityIds();
		if (actIds.length() > 0)
			params.addBodyParameter("activityId", actIds);
		if (!TextUtils.isEmpty(userId)) {
			params.addBodyParameter("userId", userId);
		}
		String url = "http://api.host.example:5006/service/app/dynamic/queryGreatAndCommentByDynamicId";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {
								// handleRefData updates the existing DynamicDB objects in place
								// and returns the survivors that are not marked deleted.
								LinkedList<DynamicDB> dnclist = handleRefData(json);
								if (dnclist != null && dnclist.size() > 0) {
									// data is replaced only when at least one post survives. An
									// empty result leaves data and the view as they are.
									data.clear();
									data.addAll(dnclist);
									adapter.notifyDataSetChanged();
								}
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),getActivity());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * json数据的解析
	 *
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	protected LinkedList<DynamicDB> handleRefData(JSONObject json)
			throws JSONException {
		// Parses up to three arrays that share one layout of id, counts, delete state and greate
		// state. It then applies them to the current data.
		JSONArray resultOfficial = null;
		JSONArray resultPersonal = null;
		JSONArray resultActivity = null;
		LinkedList<DynamicDB> list = new LinkedList<DynamicDB>();
		JSONObject result = null;
		// A response without result is handled like an empty result, so no counts change and
		// nothing is dropped.
		if (json.has("result")) {
			result = json.getJSONObject("result");
		} else {
			result = new JSONObject();
		}
		if (result.has("officialDynamic")) {
			resultOfficial = result.getJSONArray("officialDynamic");
		}
		if (resultOfficial != null && resultOfficial.length() > 0) {
			for (int i = 0; i < resultOfficial.length(); i++) {
				JSONObject obj = resultOfficial.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId") : "");
				dyc.setDycSupperNum(obj.has("greatNumber") ? obj.getString("greatNumber") : "");
				dyc.setDycCommentNum(obj.has("commentsNumber") ? obj.getString("commentsNumber") : "");
				dyc.setDeleteState(obj.has("state") ? obj.getString("state")	: "");
				dyc.setGreateState(obj.has("greateState") ? obj.getString("greateState") : "");
				list.add(dyc);
			}
		}
		if (result.has("personalDynamic")) {
			resultPersonal = result.getJSONArray("personalDynamic");
		}
		if (resultPersonal != null && resultPersonal.length() > 0) {
			for (int i = 0; i < resultPersonal.length(); i++) {
				JSONObject obj = resultPersonal.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId") : "");
				dyc.setDycSupperNum(obj.has("greatNumber") ? obj.getString("greatNumber") : "");
				dyc.setDycCommentNum(obj.has("commentsNumber") ? obj.getString("commentsNumber") : "");
				dyc.setDeleteState(obj.has("state") ? obj.getString("state") : "");
				dyc.setGreateState(obj.has("greateState") ? obj.getString("greateState") : "");
				list.add(dyc);
			}
		}
		if (result.has("activityList")) {
			resultActivity = result.getJSONArray("activityList");
		}
		if (resultActivity != null && resultActivity.length() > 0) {
			for (int i = 0; i < resultActivity.length(); i++) {
				JSONObject obj = resultActivity.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				dyc.setId(obj.has("dynamicId") ? obj.getString("dynamicId") : "");
				dyc.setDycSupperNum(obj.has("greatNumber") ? obj.getString("greatNumber")	: "");
				dyc.setDycCommentNum(obj.has("commentsNumber") ? obj.getString("commentsNumber") : "");
				dyc.setDeleteState(obj.has("state") ? obj.getString("state"): "");
				dyc.setGreateState(obj.has("greateState") ? obj.getString("greateState") : "");
				list.add(dyc);
			}
		}
		// Example: data holds ids A and B. The server returns A with greatNumber 4 and B with
		// state "Y". A's count becomes 4, B is dropped, and the list holds A only.
		LinkedList<DynamicDB> list2 = new LinkedList<DynamicDB>();
		for (int i = 0; i < data.size(); i++) {
			DynamicDB dd = data.get(i);
			for (int j = 0; j < list.size(); j++) {
				DynamicDB temp = list.get(j);
				// The first server entry with the same id wins. Posts without a match keep their
				// old values.
				if (dd.getId().equals(temp.getId())) {
					dd.setDycCommentNum(temp.getDycCommentNum());
					dd.setDycSupperNum(temp.getDycSupperNum());
					dd.setDeleteState(temp.getDeleteState());
					dd.setGreateState(temp.getGreateState());
					break;
				}
			}
			// A post is dropped only when its delete state is exactly "Y". This can be a state
			// just received or one already held.
			if (!"Y".equals(dd.getDeleteState()))
				list2.add(dd);
		}
		return list2;
	}

	/**
	 * 获取个人动态id
	 */
	protected String getDycPersonalIds() {
		// Joins the ids of every post whose type is neither "1" nor "2". Example: types 1, 3, 2, 3
		// with ids a, b, c, d give "b,d".
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				// Type "1" items are listed as official and type "2" as activities instead.
				if ("1".equals(data.get(i).getDycType()) || "2".equals(data.get(i).getDycType())) {
					continue;
				}
				str += ("," + data.get(i).getId());
			}
			if (str.length() > 0)
				str = str.substring(1);
			return str;
		} else {
			return str;
		}
	}

	/**
	 * 获取官方动态id
	 */
	protected String getDycOfficialIds() {
		// Joins the ids of type "1" posts with commas; the example from getDycPersonalIds gives
		// "a".
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (!"1".equals(data.get(i).getDycType())) {
					continue;
				}
				str += ("," + data.get(i).getId());
			}
			if (str.length() > 0)
				str = str.substring(1);
			return str;
		} else {
			return str;
		}
	}

	/**
	 * 获取活动id
	 */
	protected String getDycActivityIds() {
		// Joins the ids of type "2" posts with commas; the example from getDycPersonalIds gives
		// "c".
		String str = "";
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (!"2".equals(data.get(i).getDycType())) {
					continue;
				}
				str += ("," + data.get(i).getId());
			}
			if (str.length() > 0)
				str = str.substring(1);

			return str;
		} else {
			return str;
		}
	}

	/**
	 * 初始化上拉动态
	 */
	protected void upLoadMoreDynamic() {
		// Fetches older posts by sending upPageNum, a page size of 10 and the time of the last
		// loaded post, then adds the results at the end of data.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currentPageNum", String.valueOf(upPageNum));
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("currentUserId", userId);
		if (data.size() > 0) {
			// The last element is the oldest loaded post, so the server is asked for posts
			// relative to that time.
			params.addBodyParameter("currentTime", data.get(data.size() - 1).getDycTime());
		} else {
			params.addBodyParameter("currentTime", "");
		}
		String url = "http://api.host.example:5006/service/app/dynamic/queryAllDynamicByTime";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getActivity());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + json);
							if ("10000".equals(resultCode)) {
								// Passing true lets handleData cache this page when upPageNum is
								// 1.
								LinkedList<DynamicDB> dnclist = handleData(json, true);
								if (dnclist != null && dnclist.size() > 0) {
									data.addAll(dnclist);
									adapter.notifyDataSetChanged();
								}
								// Both handled result codes return here. Only a JSON error or
								// another code reaches the generic server-failure toast below.
								return;
							} else if ("9999".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),getActivity());
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),getActivity());
					}
				});
	}

	/**
	 * 动态点赞
	 *
	 * @param dyc
	 * @param userid
	 * @param opType
	 * @param index
	 * @param supper
	 */
	protected void dynamicSupper(final DynamicDB dyc, String userid,
								 final int opType, final int index, final TextView supper) {
		// Sends a like or an unlike for one post, then on success updates that post's count and
		// greate state in data.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("dynamicId", dyc.getId());
		params.addBodyParameter("greatePeople", userid);
		params.addBodyParameter("type", dyc.getDycType());
		params.addBodyParameter("operateType", String.valueOf(opType));
		params.addBodyParameter("greateNickName", UserConfig.getInstance(getActivity()).getNickName());
		params.addBodyParameter("dynamicUserId", dyc.getUserInfo().getUserId());
		// The like view is disabled while the request is pending, so repeated taps do not send
		// duplicate requests. Each handled response re-enables it.
		supper.setClickable(false);
		String url = "http://api.host.example:5006/service/app/greate/insertGreateInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("arg0" + arg0);
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getActivity());
						supper.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String content) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode=" + resultCode);
							if ("10000".equals(resultCode)) {
								if (opType == 0) {
									Utils.getInstance().showTextToast("点赞成功!",getActivity());
									// Updates the shared operateType field to the opposite
									// operation.
									operateType = 1;
									String supernum = dyc.getDycSupperNum();
									// The count is kept as a string. For example, "5" becomes "6",
									// and an empty count stays empty.
									dyc.setDycSupperNum(
											supernum.isEmpty() ? "" : (Integer.parseInt(supernum) + 1 + ""));
									dyc.setGreateState("0");
									// Removes and re-inserts the same object at its adapter
									// position before the redraw.
									data.remove(index);
									data.add(index, dyc);
									adapter.notifyDataSetChanged();
								} else if (opType == 1) {
									Utils.getInstance().showTextToast("取消成功!",getActivity());
									operateType = 0;
									String supernum = dyc.getDycSupperNum();
									dyc.setDycSupperNum(
											supernum.isEmpty() ? "" : (Integer.parseInt(supernum) - 1 + ""));
									dyc.setGreateState("1");
									data.remove(index);
									data.add(index, dyc);
									adapter.notifyDataSetChanged();
								}
								supper.setClickable(true);
								return;
							} else if ("9989".equals(resultCode)) {
								supper.setClickable(true);
								Utils.getInstance().showTextToast("您不能对该用户进行点赞!",getActivity());
								return;
							} else if ("9999".equals(resultCode)) {
								supper.setClickable(true);
								Utils.getInstance().showTextToast(
										getString(R.string.tip_server_fail),getActivity());
								return;
							}
							else if ("11999".equals(resultCode)) {
								supper.setClickable(true);
								Utils.getInstance().showTextToast("不可重复点赞",getActivity());
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Utils.getInstance().showTextToast(
								getString(R.string.tip_server_fail),getActivity());
					}
				});
	}

	/**
	 * json数据的解析
	 *
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	protected LinkedList<DynamicDB> handleData(JSONObject json, boolean isUp)
			throws JSONException {
		// A missing or non-array result throws JSONException, which each caller catches.
		JSONArray result = json.getJSONArray("result");

		if (result.length() > 0) {
			// Only the first page of older posts is cached. The raw array is stored in the single
			// CacheDB row keyed by userId "-1".
			if (isUp && upPageNum == 1) {
				List<CacheDB> cacheList = DataSupport
						.where("userId = ?", "-1").limit(1)
						.find(CacheDB.class);
				// An existing cache row is overwritten; otherwise a new one is created.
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
			return getArrayData(result);
		}
		// An empty page returns null rather than an empty list; both callers check for this.
		return null;
	}

	protected LinkedList<DynamicDB> getArrayData(JSONArray result)
			throws JSONException {
		// Builds one DynamicDB per object, with its author in a new UserDB. Any missing key
		// becomes an empty string rather than an error.
		LinkedList<DynamicDB> list = new LinkedList<DynamicDB>();
		if (result != null && result.length() > 0) {
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				DynamicDB dyc = new DynamicDB();
				UserDB user = new UserDB();
				user.setUserId(obj.has("userId") ? obj.getString("userId") : "");
				user.setUserName(obj.has("nickName") ? obj.getString("nickName") : "");
				user.setUserAge(obj.has("birthday") ? obj.getString("birthday") : "");
				user.setUserSex(obj.has("sex") ? obj.getString("sex") : "");
				user.setUserPhotoId(obj.has("headIcon") ? obj.getString("headIcon") : "");
				dyc.setUserInfo(user);
				dyc.setId(obj.has("id") ? obj.getString("id") : "");
				dyc.setDycType(obj.has("type") ? obj.getString("type") : "");
				dyc.setDycLocation(obj.has("releasePlace") ? obj.getString("releasePlace") : "");
				dyc.setDycMessage(obj.has("content") ? obj.getString("content") : "");
				dyc.setDycSupperNum(obj.has("greatNumber") ? obj.getString("greatNumber") : "");
				dyc.setDycTime(obj.has("createTime") ? obj.getString("createTime") : "");
				dyc.setDycCommentNum(obj.has("commentsNumber") ? obj.getString("commentsNumber") : "");
				dyc.setDycImageStr(obj.has("imageCollection") ? obj.getString("imageCollection")	: "");
				dyc.setDycJoinNum(obj.has("joinNumber") ? obj.getString("joinNumber") : "");
				dyc.setDycDescription(obj.has("description") ? obj.getString("description") : "");
				dyc.setDycBeginTime(obj.has("beginTime") ? obj.getString("beginTime") : "");
				dyc.setDycInviterSex(obj.has("inviterSex") ? obj.getString("inviterSex") : "");
				dyc.setDycPayType(obj.has("payType") ? obj.getString("payType") : "");
				dyc.setDycDestination(obj.has("destination") ? obj.getString("destination") : "");
				dyc.setGreateState(obj.has("greateState") ? obj.getString("greateState") : "");
				list.add(dyc);
			}
		}
		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results without a position extra are ignored.
		if (intent != null && intent.hasExtra("position")) {
			int position = intent.getIntExtra("position", -1);
			String suppernum = intent.getStringExtra("suppernum");
			String commentnum = intent.getStringExtra("commentnum");
			String s = "";
			// A missing isSupper extra stores an empty greate state, which shows the red like
			// icon.
			if (intent.hasExtra("isSupper")) {
				 s = intent.getStringExtra("isSupper");
			}
			String collectState = intent.getStringExtra("collectState");
			DynamicDB dyc = data.get(position);
			dyc.setDycSupperNum(suppernum);
			dyc.setDycCommentNum(commentnum);
			dyc.setGreateState(s);
			dyc.setCollectState(collectState);
			// The object is changed in place, so this set stores the same reference back at its
			// position.
			data.set(position, dyc);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if initReceiver created it.
		if (refMsgReceiver != null) {
			getActivity().unregisterReceiver(refMsgReceiver);
		}
	}

}

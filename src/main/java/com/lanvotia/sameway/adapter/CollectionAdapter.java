/*
 * Binds a list of saved entries of three kinds to list rows and handles every action started from
 * those rows. convert hides all kind-specific panels, then picks one by the entry's type string
 * and hands the row to adapterConvertType1, adapterConvertType2 or adapterConvertType5, which fill
 * the views and attach click handlers. The handlers open other screens, show the popup built by
 * showPopUp, or post requests whose callbacks edit mDatas and redraw through notifyDataSetChanged
 * or updateSingleRow. The grid layout parameters are computed once from the screen width and
 * shared by all rows, and the popupWindow field always refers to the popup created most recently.
 */
package com.lanvotia.sameway.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.DynamicInfoActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.friendsCircle.ReportActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.message.conversation.ApplyManagerActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.PersonalHomePageMainActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarInfoActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarJoinTableActivity;
import com.lanvotia.sameway.activity.square.invite.InviteInfoActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CollectionModel;
import com.lanvotia.sameway.model.DynamicDB;
import com.lanvotia.sameway.model.Dynamic_info;
import com.lanvotia.sameway.model.SFCarInfoModel;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.BottomChooseDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base adapter keeps the entries in mDatas and calls convert for each row with its ViewHolder.
 * Because ListView reuses row views, every bind must set or reset each view property that differs
 * between entries. Otherwise a reused row keeps text, visibility or image tags left over from the
 * entry it showed before.
 */
public class CollectionAdapter extends CommonAdapter<CollectionModel> {
	private Activity activity;
	/**
	 * Read once in the constructor and never reassigned. An empty value is treated as "not logged
	 * in": most handlers then open LoginActivity and finish the host activity instead of acting.
	 */
	private String userId;
	/**
	 * Overwritten by each long-press confirmation dialog. Only the most recent builder is kept.
	 */
	private CustomDialog.Builder builder;
	/**
	 * Each call to showPopUp replaces this reference. The popup's own click handlers dismiss
	 * through this field, so they always close the most recently created window.
	 */
	private PopupWindow popupWindow;
	/**
	 * Used for content pictures. Loading, empty-URI and failure states all show ic_error.
	 */
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	/**
	 * Used for avatars. Loading, empty-URI and failure states all show the dabai drawable.
	 */
	private DisplayImageOptions optionRounded; // DisplayImageOption是用于设置图片显示的类
	// 九宫格相关参数
	private int itemWidth = 0, itemHeight = 0;
	/**
	 * Built lazily once in initSixImageView and then shared. The same LayoutParams instance is set
	 * on several image views, within one row and across rows. Changing one of these objects
	 * therefore resizes every view that uses it.
	 */
	private LinearLayout.LayoutParams itemLinearLParams1 = null, itemLinearLParams2 = null,
			itemLinearLParams3 = null, itemLinearLParams4 = null, itemLinearLParams5 = null,
			itemLinearLParams6 = null, itemLinearLParams7 = null, itemLinearLParams8 = null,
			itemLinearLParams9 = null;
	/**
	 * Scratch reference to the visibility badge's layout params. It is reassigned on every grid
	 * bind before its margins are set.
	 */
	private RelativeLayout.LayoutParams relativeLParams = null;
	/**
	 * Only updateSingleRow uses this list, to redraw a single visible row. When it is null that
	 * method does nothing.
	 */
	private ListView mListView;

	public CollectionAdapter(Activity activity, List<CollectionModel> mDatas, int itemLayoutId, ListView mListView) {
		super(activity, mDatas, itemLayoutId);
		this.activity = activity;
		// The user id is captured here. Logging in or out later is not seen by this adapter until
		// a new instance is created.
		this.userId = UserConfig.getInstance(activity).getUserId();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_error) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_error)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		optionRounded = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dabai) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.dabai)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.dabai) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数，旋转，翻转
				.build();
		this.mListView = mListView;
	}

	@Override
	public void convert(ViewHolder helper, CollectionModel item, int position) {
		LinearLayout ll_meet = (LinearLayout) helper.getView(R.id.collection_item_ll_meet);
		LinearLayout ll_dynamic = (LinearLayout) helper.getView(R.id.collection_item_ll_dynamic);
		LinearLayout ll_sfcar = (LinearLayout) helper.getView(R.id.collection_item_ll_sfcar);
		View id_layout_pic_count_bg = helper.getView(R.id.id_layout_pic_count_bg);
		id_layout_pic_count_bg.setVisibility(View.GONE);
		ll_meet.setVisibility(View.GONE);
		ll_dynamic.setVisibility(View.GONE);
		ll_sfcar.setVisibility(View.GONE);
		TextView delete_item_text = (TextView) helper.getView(R.id.delete_item_text);
		delete_item_text.setVisibility(View.GONE);
		// The "Y" deletion state is checked before the type. Such an entry shows only the delete
		// text and none of the type panels, so its content is never bound.
		if ("Y".equals(item.getDeleteState())) {
			delete_item_text.setVisibility(View.VISIBLE);
			// A long press on the delete text opens a confirm dialog. Only the positive button
			// calls delInvCollect.
			delete_item_text.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					builder = new CustomDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage("你确定删掉该收藏吗？");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry is not removed here. delInvCollect removes it from mDatas
							// only after the server reports success.
							delInvCollect(item);

							dialog.dismiss();
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setEditTextVisible(false);
					builder.create().show();
					// Returning false marks the long press as not consumed, so the view may still
					// go on to handle the gesture as an ordinary press.
					return false;
				}
			});
		} else if ("1".equals(item.getType())) {
			// 动态
			ll_dynamic.setVisibility(View.VISIBLE);
			ll_dynamic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same login guard is used by every panel click. With no user id it opens
					// the login screen, shows a toast and finishes the host activity.
					if (TextUtils.isEmpty(userId)) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
						Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
						activity.finish();
					} else {
						DynamicDB dymic = item.getDynamicDB();
						Intent intent = new Intent(activity, DynamicInfoActivity.class);
						// The position and current counts travel with the request. The host
						// activity receives the result under code 10001 in its onActivityResult
						// and can use "position" to find the row to update.
						intent.putExtra("dynamicId", dymic.getId());
						intent.putExtra("position", position);
						intent.putExtra("commentNum", dymic.getDycCommentNum());
						intent.putExtra("friendId", dymic.getUserInfo().getUserId());
						intent.putExtra("isSupper", dymic.getGreateState());
						intent.putExtra("dynamicInfo", dymic);
						activity.startActivityForResult(intent, 10001);

					}
				}
			});
			// The click handler is attached before the views are filled. adapterConvertType1 then
			// binds the dynamic panel's own child views and their handlers.
			adapterConvertType1(helper, item, position);
		} else if ("2".equals(item.getType())) {
			// 约会
			ll_meet.setVisibility(View.VISIBLE);
			ll_meet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(userId)) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
						Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
						activity.finish();
					} else {
						Dynamic_info inv = item.getDynamic_info();
						Intent intent = new Intent(activity, InviteInfoActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("id", inv.getId());
						intent.putExtra("userId", inv.getUserId());
						intent.putExtra("applyState", inv.getApplyState());
						intent.putExtra("dynamicInfo", inv);

						// Saved items of this kind return under request code 10000, so the host
						// can tell them apart from the 10001 results.
						activity.startActivityForResult(intent, 10000);
					}
				}
			});
			adapterConvertType2(helper, item, position);
		} else if ("5".equals(item.getType())) {
			// 拼车
			ll_sfcar.setVisibility(View.VISIBLE);
			ll_sfcar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(userId)) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
						Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
						activity.finish();
					} else {
						SFCarInfoModel sfcar = item.getSfCarInfoModel();

						Intent intent = new Intent(activity, SFCarInfoActivity.class);
						intent.putExtra("sfCarInfoModel", sfcar);

						// Unlike the other two kinds, this detail screen is started without a
						// request code, so nothing comes back to the host for this row.
						activity.startActivity(intent);
					}
				}
			});
			adapterConvertType5(helper, item, position);
		}
	}

	/**
	 * 处理动态收藏
	 * 
	 * @param helper
	 * @param col
	 * @param position
	 */
	private void adapterConvertType1(ViewHolder helper, CollectionModel col, int position) {

		// All data for this panel comes from the DynamicDB nested inside the saved entry. Fields
		// and handlers below read from that object, not from the CollectionModel.
		final DynamicDB item = col.getDynamicDB();

		final LinkedList<String> dataGrid = new LinkedList<String>();
		ImageView photo = (ImageView) helper.getView(R.id.dyc_photo);
		TextView username = (TextView) helper.getView(R.id.dyc_username);
		TextView userage = (TextView) helper.getView(R.id.dyc_userage);
		ImageView usersex = (ImageView) helper.getView(R.id.dyc_sex);
		TextView level = (TextView) helper.getView(R.id.dyc_level);
		TextView time = (TextView) helper.getView(R.id.dyc_time);
		TextView destination = (TextView) helper.getView(R.id.dyc_destination);
		TextView message = (TextView) helper.getView(R.id.dyc_message);
		ImageView main_image = (ImageView) helper.getView(R.id.id_image_dyc_main_image);
		TextView location = (TextView) helper.getView(R.id.dyc_location);
		TextView delete = (TextView) helper.getView(R.id.dyc_delete);
		TextView supper = (TextView) helper.getView(R.id.dyc_supper);
		TextView comment = (TextView) helper.getView(R.id.dyc_comment);
		TextView dyc_more = (TextView) helper.getView(R.id.dyc_more);
		TextView id_txt_pic_count = (TextView) helper.getView(R.id.id_txt_pic_count);

		// The avatar view's tag remembers the id it last loaded. When a reused row already shows
		// the same id, the load is skipped. A value starting with "http" is used as a full URL;
		// any other value is appended to the image server base path.
		String photoId = item.getUserInfo().getUserPhotoId();
		if (!TextUtils.isEmpty(photoId)) {
			if (!photoId.equals(photo.getTag())) {
				if (photoId.startsWith("http")) {
					ImageLoader.getInstance().displayImage(photoId, photo, optionRounded);
				} else {
					ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/" + photoId, photo,
							optionRounded);
				}
				photo.setTag(photoId);
			}
		} else {
			photo.setImageResource(R.drawable.dabai);
		}
		// The tap opens the author's personal page. The friendId is read from the item when the
		// tap happens, not when the row is bound.
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PersonalHomePageMainActivity.class);
				intent.putExtra("friendId", item.getUserInfo().getUserId());
				activity.startActivity(intent);
			}
		});
		// The comma-separated image string is split into dataGrid. For "a.jpg,b.jpg" the count
		// shows 2. An empty string splits into a single empty element, so the count then shows 1.
		String[] _imageStr = item.getDycImageStr().split(",");
		id_txt_pic_count.setText(_imageStr.length + "");
		for (int i = 0; i < _imageStr.length; i++) {
			dataGrid.add(_imageStr[i]);
		}
		// The single main image view stays hidden. The grid filled by initSixImageView shows the
		// pictures instead, driven by the same dataGrid.
		main_image.setVisibility(View.GONE);
		initSixImageView(helper, item, dataGrid);
		if (main_image != null) {
			main_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the viewer's URL array from dataGrid at the same indices. Any entry
					// equal to "add" leaves a null at its index instead of being dropped, so the
					// array length always equals the grid size.
					String[] urls = new String[dataGrid.size()];
					for (int i = 0; i < dataGrid.size(); i++) {
						if (!"add".equals(dataGrid.get(i))) {
							urls[i] = dataGrid.get(i);
						}
					}
					imageBrower(0, urls);
				}
			});

			// Only the first grid entry is loaded into the main image. The tag comparison skips
			// the load when a reused row already holds the same name.
			String url = "";
			if (!dataGrid.isEmpty() && dataGrid.size() > 0) {
				url = dataGrid.get(0);
			}
			if (!url.equals(main_image.getTag())) {
				ImageLoader.getInstance().displayImage(
						"http://res.app.example:5007/tt/img/" + (dataGrid.isEmpty() ? "" : dataGrid.get(0)), main_image,
						options);
				main_image.setTag(url);
			}
		}
		// The "more" button opens the report and uncollect popup for this saved entry. The
		// dynamic's own id is passed on as the report target.
		dyc_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp(v, col, item.getId());
			}
		});
		username.setText(item.getUserInfo().getUserName());
		time.setText(DataUtil.formatTimeString(activity, item.getDycTime()));
		destination.setText(item.getDycDescription());
		// Messages longer than 140 characters are cut. A 200-character message shows its first 140
		// characters followed by "...". Shorter messages are shown unchanged.
		if (item.getDycMessage().length() > 140) {
			SpannableStringBuilder style = new SpannableStringBuilder(item.getDycMessage().substring(0, 140) + "...");
			message.setText(style);
		} else {
			message.setText(item.getDycMessage());
		}

		location.setText(item.getDycLocation());
		supper.setText(item.getDycSupperNum());
		comment.setText(item.getDycCommentNum());
		String _userlevel = item.getUserInfo().getUserLevel();
		// The level text goes into the view named userage; the view named level is looked up but
		// never filled.
		userage.setText("Lv." + _userlevel);

		// Any value other than "M", including null or empty, shows the girl icon.
		if ("M".equals(item.getUserInfo().getUserSex())) {
			usersex.setImageResource(R.drawable.boy_icon28);
		} else {
			usersex.setImageResource(R.drawable.girl_icon29);
		}

		delete.setVisibility(View.GONE);
		// A like state of "1" selects the icon21 drawable; every other value selects icon21_2. The
		// same state string is toggled by dynamicSupper.
		if ("1".equals(item.getGreateState())) {
			supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon21, 0, 0, 0);
		} else {
			supper.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon21_2, 0, 0, 0);
		}
		supper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
					activity.finish();
				} else if (item.isCanSupper) {
					dynamicSupper(col, position);
				}
			}
		});

	}

	/**
	 * 处理约会
	 * 
	 * @param helper
	 * @param col
	 * @param position
	 */
	private void adapterConvertType2(ViewHolder helper, CollectionModel col, int position) {
		// This panel reads everything from the Dynamic_info inside the saved entry. The click
		// handlers below capture that object.
		final Dynamic_info item = col.getDynamic_info();

		RelativeLayout rlmain = (RelativeLayout) helper.getView(R.id.rlmain);
		RoundImageView headphoto = (RoundImageView) helper.getView(R.id.inv_photo);
		TextView nicName = (TextView) helper.getView(R.id.inv_nickname);
		TextView level = (TextView) helper.getView(R.id.inv_level);
		TextView model = (TextView) helper.getView(R.id.inv_model);
		TextView order = (TextView) helper.getView(R.id.tv_order);
		ImageView iv_join = (ImageView) helper.getView(R.id.iv_join);
		ImageView picter = (ImageView) helper.getView(R.id.iv_picter);
		ImageView usersex = (ImageView) helper.getView(R.id.inv_sex);
		TextView id_txt_pic_count = (TextView) helper.getView(R.id.inv_txt_pic_count);
		RelativeLayout rl_picter = (RelativeLayout) helper.getView(R.id.rl_picter);
		View id_layout_pic_count_bg = helper.getView(R.id.inv_layout_pic_count_bg);
		TextView title = (TextView) helper.getView(R.id.inv_title);
		TextView address = (TextView) helper.getView(R.id.inv_address);
		TextView time = (TextView) helper.getView(R.id.inv_time);
		TextView invitesex = (TextView) helper.getView(R.id.inv_invitesex);
		TextView pay = (TextView) helper.getView(R.id.inv_pay);
		TextView joinNum = (TextView) helper.getView(R.id.inv_joinNum);
		TextView join = (TextView) helper.getView(R.id.inv_join);
		ImageView comment = (ImageView) helper.getView(R.id.inv_comment);
		TextView commemtNum = (TextView) helper.getView(R.id.inv_commentrnum);
		ImageView save = (ImageView) helper.getView(R.id.inv_icon);
		if ("M".equals(item.getSex())) {
			usersex.setImageResource(R.drawable.boy_icon28);
		} else {
			usersex.setImageResource(R.drawable.girl_icon29);
		}
		String userName = item.getNickname();
		String headIcon = item.getHeadphoto();
		// When the current user created the entry, the name and avatar come from the local
		// UserConfig instead of the entry, and the join button becomes the management entry point.
		// Other users see the plain join label.
		if (item.getUserId().equals(userId)) {
			userName = UserConfig.getInstance(activity).getNickName();
			headIcon = UserConfig.getInstance(activity).getUserPhotoUrl();
			join.setText("报名管理");
		} else {
			join.setText("报名");
		}
		nicName.setText(userName);
		level.setText("Lv." + item.getLevel());
		// Same tag-based skip as the dynamic avatar. A relative name here gets the "narrow_"
		// prefix after the base path, which the dynamic panel's avatar does not.
		if (!TextUtils.isEmpty(headIcon)) {
			if (!headIcon.equals(headphoto.getTag())) {
				if (headIcon.startsWith("http")) {
					ImageLoader.getInstance().displayImage(headIcon, headphoto, optionRounded);
				} else {
					ImageLoader.getInstance()
							.displayImage("http://res.app.example:5007/tt/img/narrow_" + headIcon, headphoto,
									optionRounded);
				}
				headphoto.setTag(headIcon);
			}
		} else {
			headphoto.setImageResource(R.drawable.dabai);
		}
		headphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PersonalHomePageMainActivity.class);
				intent.putExtra("friendId", item.getUserId());
				activity.startActivity(intent);
			}
		});
		title.setText(item.getTitle());
		time.setText(DataUtil.formatTime1(item.getDate()));
		address.setText(item.getAddrss());
		String imageCollection = item.getPicter();
		// The count background is first made visible, then hidden again in the else branch when
		// the entry has no pictures. A row reused from an entry with pictures therefore loses its
		// badge correctly.
		id_layout_pic_count_bg.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(imageCollection)) {
			picter.setVisibility(View.VISIBLE);
			rl_picter.setVisibility(View.VISIBLE);
			// Only the first picture is loaded, keyed by its name in the tag. The count shows how
			// many comma-separated names there are: "a,b,c" shows 3.
			String[] img = imageCollection.split(",");
			id_txt_pic_count.setText(img.length + "");
			if (img.length > 0) {
				if (!img[0].equals(picter.getTag())) {
					ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/" + img[0], picter, options);
					picter.setTag(img[0]);
				}
				id_layout_pic_count_bg.setVisibility(View.VISIBLE);
			}
		} else {
			rl_picter.setVisibility(View.GONE);
			id_layout_pic_count_bg.setVisibility(View.GONE);
			picter.setVisibility(View.GONE);
		}
		String title_model = item.getMedal();// 0：不是勋章活动1：空姐团2：空少团3：机长团4：副机长团
		// A medal code of "0" or "" hides the badge. Codes "1" to "4" set its text as the inline
		// comment lists.
		if ("0".equals(title_model) || "".equals(title_model)) {
			model.setVisibility(View.GONE);
		} else {
			model.setVisibility(View.VISIBLE);
			if ("1".equals(title_model)) {
				model.setText("空姐");
			} else if ("2".equals(title_model)) {
				model.setText("空少");
			} else if ("3".equals(title_model)) {
				model.setText("机长");
			} else if ("4".equals(title_model)) {
				model.setText("副机长");
			}
		}

		// "M" and "F" restrict the invitation by sex; any other value, null included, shows the
		// unrestricted label.
		String _sex = item.getInviterSex();
		if ("M".equals(_sex)) {
			invitesex.setText("限男生");
		} else if ("F".equals(_sex)) {
			invitesex.setText("限女生");
		} else {
			invitesex.setText("不限");
		}
		// Only "1" and "2" set the payment text.
		String _pay = item.getPayType();
		if ("1".equals(_pay)) {
			pay.setText("费用AA");
		} else if ("2".equals(_pay)) {
			pay.setText("主人付款");
		}
		// An apply state of "0" shows the red join icon; "1" shows the plain one. getJoin sets "0"
		// after a successful signup, so the icon turns red on the next bind.
		if ("1".equals(item.getApplyState())) {
			iv_join.setBackgroundResource(R.drawable.icon38);
		} else if ("0".equals(item.getApplyState())) {
			iv_join.setBackgroundResource(R.drawable.icon38_red);
		}
		joinNum.setText(item.getJoinNum() + "人已预约");
		commemtNum.setText(item.getCommentNum() + "");
		// Tapping the main area opens the same detail screen as the panel click. It adds
		// isComment=false and leaves out applyState.
		rlmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userId)) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
					activity.finish();
				} else {
					Intent intent = new Intent(activity, InviteInfoActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("id", item.getId());
					intent.putExtra("userId", item.getUserId());
					intent.putExtra("dynamicInfo", item);
					intent.putExtra("isComment", false);
					activity.startActivityForResult(intent, 10000);
				}
			}
		});
		// The choice is made again at tap time: the creator opens signup management for this
		// activity id, and anyone else sends a signup request through getJoin with the row
		// position.
		join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.getUserId().equals(userId)) {
					Intent intent = new Intent(activity, ApplyManagerActivity.class);
					intent.putExtra("themeId", item.getId());
					activity.startActivity(intent);
				} else {
					getJoin(item.getId(), item.getUserId(), position);
				}

			}
		});
		// Opens the same detail screen with isComment=true and the same request code 10000, so the
		// result comes back the same way as a normal open.
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, InviteInfoActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("id", item.getId());
				intent.putExtra("userId", item.getUserId());
				intent.putExtra("dynamicInfo", item);
				intent.putExtra("isComment", true);
				activity.startActivityForResult(intent, 10000);
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp(v, col, item.getId());
			}
		});
	}

	/**
	 * 处理拼车
	 * 
	 * @param helper
	 * @param col
	 * @param position
	 */
	private void adapterConvertType5(ViewHolder helper, CollectionModel col, int position) {

		// The carpool panel reads from the SFCarInfoModel inside the saved entry. Its ids are
		// numbers and are turned into strings with + "" wherever a string is needed.
		final SFCarInfoModel item = col.getSfCarInfoModel();
		RoundImageView rivPhoto = (RoundImageView) helper.getView(R.id.sfcar_fragment_riv_photo);
		TextView tvNicName = (TextView) helper.getView(R.id.sfcar_fragment_tv_nickname);
		TextView tvLevel = (TextView) helper.getView(R.id.sfcar_fragment_tv_level);
		TextView tvModel = (TextView) helper.getView(R.id.sfcar_fragment_tv_model);
		ImageView ivSex = (ImageView) helper.getView(R.id.sfcar_fragment_iv_sex);
		ImageView ivPicture = (ImageView) helper.getView(R.id.sfcar_fragment_iv_picture);
		TextView tvStartCity = (TextView) helper.getView(R.id.sfcar_fragment_tv_startcity);
		TextView tvEndCity = (TextView) helper.getView(R.id.sfcar_fragment_tv_endcity);
		TextView tvStartTime = (TextView) helper.getView(R.id.sfcar_fragment_tv_starttime);
		TextView tvWayCity = (TextView) helper.getView(R.id.sfcar_fragment_tv_waycity);
		TextView tvDescriptionContent = (TextView) helper.getView(R.id.sfcar_fragment_tv_descriptioncontent);
		TextView tvCatType = (TextView) helper.getView(R.id.sfcar_fragment_tv_cattype);
		TextView tvSeatNumber = (TextView) helper.getView(R.id.sfcar_fragment_tv_seatnumber);
		TextView tvJoin = (TextView) helper.getView(R.id.sfcar_fragment_tv_join);
		TextView tvComment = (TextView) helper.getView(R.id.sfcar_fragment_tv_comment);
		TextView tvMore = (TextView) helper.getView(R.id.sfcar_fragment_tv_more);
		TextView tvType = (TextView) helper.getView(R.id.sfcar_fragment_tv_type);
		ImageView ivState = (ImageView) helper.getView(R.id.sfcar_fragment_iv_state);

		tvNicName.setText(item.getNickName());
		tvLevel.setText("Lv." + item.getLev());
		tvStartCity.setText(item.getDepaPlace());
		tvEndCity.setText(item.getDestPlace());
		tvStartTime.setText(item.getDepaTime());
		tvDescriptionContent.setText(item.getContent());
		// A state of "2" shows the state marker. Other states use INVISIBLE rather than GONE, so
		// the marker's space is kept and the layout does not shift.
		if ("2".equals(item.getState())) {
			ivState.setVisibility(View.VISIBLE);
		} else {
			ivState.setVisibility(View.INVISIBLE);
		}
		// Type "1" and type "2" each get their own label and triangle background.
		if ("1".equals(item.getType())) {
			tvType.setText("车主");
			tvType.setBackgroundResource(R.drawable.pic_triangle_orange);
		} else if ("2".equals(item.getType())) {
			tvType.setText("乘客");
			tvType.setBackgroundResource(R.drawable.pic_triangle_blue);
		}
		// The seat view is made visible first, then hidden when the count is 0. A row reused from
		// an entry with a seat count therefore does not keep the old text visible. An entry with 3
		// seats shows "3个座位".
		tvSeatNumber.setVisibility(View.VISIBLE);
		if (item.getDigitNumber() != 0) {
			tvSeatNumber.setText(item.getDigitNumber() + "个座位");
		} else {
			tvSeatNumber.setVisibility(View.GONE);
		}
		// Vehicle codes "1" to "6" map to labels. Any other value hides the view, which is made
		// visible again on the next bind before the mapping runs.
		tvCatType.setVisibility(View.VISIBLE);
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
		// The route text is cleared first, then built from the two via places. Both present gives
		// "A、B"; only one gives just that name; neither leaves the text empty.
		tvWayCity.setText("");
		if (!TextUtils.isEmpty(item.getViaLandOne()) && !TextUtils.isEmpty(item.getViaLandTwo())) {
			tvWayCity.setText(item.getViaLandOne() + "、" + item.getViaLandTwo());
		} else if (!TextUtils.isEmpty(item.getViaLandOne())) {
			tvWayCity.setText(item.getViaLandOne());
		} else if (!TextUtils.isEmpty(item.getViaLandTwo())) {
			tvWayCity.setText(item.getViaLandTwo());
		}
		if ("M".equals(item.getSex())) {
			ivSex.setImageResource(R.drawable.boy_icon28);
		} else {
			ivSex.setImageResource(R.drawable.girl_icon29);
		}
		// The id is turned into a string so the shared popup and the report screen receive it in
		// the same form as the other two kinds.
		tvMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp(v, col, item.getId() + "");
			}
		});

		// Unlike the other panels, the avatar here is loaded on every bind with no tag check.
		// Relative names get the "narrow_" prefix after the base path.
		String headIcon = item.getHeadIcon();
		if (!TextUtils.isEmpty(headIcon)) {
			if (headIcon.startsWith("http")) {
				ImageLoader.getInstance().displayImage(headIcon, rivPhoto, optionRounded);
			} else {
				ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/narrow_" + headIcon, rivPhoto,
						optionRounded);
			}
		} else {
			rivPhoto.setImageResource(R.drawable.dabai);
		}
		rivPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PersonalHomePageMainActivity.class);
				intent.putExtra("friendId", item.getCreateUserId() + "");
				activity.startActivity(intent);
			}
		});
		// Only the first picture is loaded, again without a tag check. The view is hidden when the
		// collection string is empty.
		if (!TextUtils.isEmpty(item.getImageCollection())) {
			ivPicture.setVisibility(View.VISIBLE);
			String[] img = item.getImageCollection().split(",");
			if (img.length > 0) {
				ImageLoader.getInstance().displayImage("http://res.app.example:5007/tt/img/" + img[0], ivPicture, options);
			}
		} else {
			ivPicture.setVisibility(View.GONE);
		}
		String title_model = item.getMedal();// 0：不是勋章活动1：空姐团2：空少团3：机长团4：副机长团
		// The badge is hidden first and shown only for codes "1" to "4". Every other code leaves
		// it hidden.
		tvModel.setVisibility(View.GONE);
		if ("1".equals(title_model)) {
			tvModel.setText("空姐");
			tvModel.setVisibility(View.VISIBLE);
		} else if ("2".equals(title_model)) {
			tvModel.setText("空少");
			tvModel.setVisibility(View.VISIBLE);
		} else if ("3".equals(title_model)) {
			tvModel.setText("机长");
			tvModel.setVisibility(View.VISIBLE);
		} else if ("4".equals(title_model)) {
			tvModel.setText("副机长");
			tvModel.setVisibility(View.VISIBLE);
		}
		tvComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment button opens the carpool detail screen with isComment=true. The
				// detail screen is started without a request code here too.
				Intent intent = new Intent(activity, SFCarInfoActivity.class);
				intent.putExtra("sfCarInfoModel", item);
				intent.putExtra("isComment", true);
				activity.startActivity(intent);
			}
		});
		// The current user id is compared with the creator id turned into a string. The creator
		// gets the management screen; everyone else gets the signup flow below.
		if (userId.equals(item.getCreateUserId() + "")) {
			tvJoin.setText("报名管理");
			tvJoin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SFCarJoinTableActivity.class);
					intent.putExtra("SFId", item.getId() + "");
					intent.putExtra("SFCreateUserId", item.getCreateUserId() + "");
					activity.startActivity(intent);
				}
			});
		} else {
			tvJoin.setText("报名");
			tvJoin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in a fixed order: an entry in state "2" is refused with a toast;
					// a user with no bound phone number gets the phone-binding dialog; only then
					// is the contact dialog built.
					if ("2".equals(item.getState())) {
						Utils.getInstance().showTextToast("该拼车信息已过期，不能报名哦~", activity);
					} else if (TextUtils.isEmpty(UserConfig.getInstance(activity).getUserPhone())) {
						Utils.showIsBindPhoneDialog(activity);
					} else {
						BottomChooseDialog.Builder builder = new BottomChooseDialog.Builder(activity);
						// The call option is added only when isShowMobilePhone is "2". Otherwise
						// the dialog offers just the notify option.
						if ("2".equals(item.getIsShowMobilePhone())) {
							builder.setPositiveButton("拨打电话联系", new android.content.DialogInterface.OnClickListener() {
						                @Override
						                public void onClick(DialogInterface dialog, int which) {
						                    dialog.dismiss();
						                    // With isEnroll "0" the number is dialled at once.
						                    // Otherwise sfcarApply first sends the signup with
						                    // isCallPhone true and dials only after the server
						                    // reports success.
						                    if ("0".equals(item.getIsEnroll())) {
							                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getMobilePhone()));
							                    activity.startActivity(intent);
						                    } else {
								              sfcarApply(item, position, true);
						                    }
						                }
						            });
						}
						builder.setNegativeButton("通知对方尽快联系我", new android.content.DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                    // This option sends the signup with isCallPhone false, so
				                    // sfcarApply reports the result but never dials.
				                    sfcarApply(item, position, false);
				                }
				            });
				            builder.create().show();
					}
				}
			});
			// The signup icon follows the enroll flag: "0" gives the red icon, anything else the
			// plain one. sfcarApply sets "0" on success.
			if("0".equals(item.getIsEnroll())){
				tvJoin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon38_red, 0, 0, 0);
			}else{
				tvJoin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon38, 0, 0, 0);
			}
		}
	}

	/**
	 * 删除收藏
	 * 
	 * @param item
	 */
	private void delInvCollect(final CollectionModel item) {
		// Without a login the request is not sent at all; the login screen opens and the host
		// activity finishes.
		if (TextUtils.isEmpty(userId)) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
			activity.finish();
		} else {
			HttpUtilsSign http = new HttpUtilsSign();
			RequestParams params = new RequestParams();
			// The request identifies the saved record by the CollectionModel id, not by the nested
			// content id.
			params.addBodyParameter("id", item.getId());
			String uri = "http://api.app.example:5006/tutong/app/collect/deleteCollect";
			http.send(HttpMethod.POST, uri, params, new RequestCallBackChild() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail), activity);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {

					JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						String resultCode = json.getString("resultCode");
						LogUtil.i("sameway", "resultCode=" + json);
						// On success the nested model's collect state is set to "1" and published
						// before the row is removed. Saved dynamics and invitations go out as
						// broadcasts, carpools through EventBus, so other screens showing the same
						// content can update their own copies.
						if ("10000".equals(resultCode)) {
							if ("1".equals(item.getType())) {
								// 动态
								Intent intent = new Intent("REFRESH_DYNAMIC_ACTION");
								DynamicDB dyc = item.getDynamicDB();
								dyc.setCollectState("1");
								intent.putExtra("dynamic", dyc);
								activity.sendBroadcast(intent);
							} else if ("2".equals(item.getType())) {
								// 约会
								Intent intent = new Intent("REFRESH_INVITE_ACTION");
								Dynamic_info dyc = item.getDynamic_info();
								dyc.setIsCollect("1");
								intent.putExtra("invite", dyc);
								activity.sendBroadcast(intent);
							} else if ("5".equals(item.getType())) {
								// 拼车
								SFCarInfoModel sfcar = item.getSfCarInfoModel();
								sfcar.setCollectState(1);
								EventBus.getDefault().post(sfcar);
							}
							// Removing the object itself rather than an index keeps this correct
							// even when rows moved since the popup or dialog was opened.
							mDatas.remove(item);
							notifyDataSetChanged();
						} else if ("9999".equals(resultCode)) {
							Utils.getInstance().showTextToast(activity.getString(R.string.tip_server_fail), activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.getInstance().showTextToast(activity.getString(R.string.tip_server_fail), activity);
					}
				}
			});
		}
	}

	/**
	 * Turns the picture names in dataGrid into loadable URLs, lays out up to six grid images for
	 * the count, and places the visibility badge in the grid's lower-right area. The shared layout
	 * params are created here on the first call.
	 */
	private void initSixImageView(ViewHolder helper, DynamicDB item, LinkedList<String> dataGrid) {

		LinkedList<String> imageUrlList = new LinkedList<String>();
		for (int i = 0; i < dataGrid.size(); i++) {
			// The default is the "narrow_" prefixed name, used for every picture not overridden by
			// the rules below.
			String url = "http://res.app.example:5007/tt/img/narrow_" + dataGrid.get(i);
			// Send states 1, 2 and 3 make every entry a local file path, loaded through a file
			// scheme prefix instead of from the server.
			if (item.dycSendState == 1
					|| item.dycSendState == 2
					|| item.dycSendState == 3) {
				url = "file://" + dataGrid.get(i);
			} else {

				// Full-size names are chosen by picture count: with one or two pictures all are
				// full size; with three to six only the first is; with more than six all stay
				// narrow. For four pictures a, b, c, d: a is full size, b, c and d use the
				// "narrow_" prefix.
				switch (dataGrid.size()) {
				case 1:

					url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					break;
				case 2:

					url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					break;
				case 3:
					if (i == 0) {
						url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					}
					break;
				case 4:
					if (i == 0) {
						url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					}
					break;
				case 5:
					if (i == 0) {
						url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					}
					break;
				case 6:
					if (i == 0) {
						url = "http://res.app.example:5007/tt/img/" + dataGrid.get(i);
					}
					break;
				default:

					break;
				}
			}
			imageUrlList.add(url);

		}

		LinearLayout dyc_main_image_layout = (LinearLayout) helper.getView(R.id.dyc_main_image_layout);
		LinearLayout dyc_main_image_layout1 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout1);
		LinearLayout dyc_main_image_layout2 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout2);
		LinearLayout dyc_main_image_layout3 = (LinearLayout) helper.getView(R.id.dyc_main_image_layout3);
		ImageView dyc_main_image1 = (ImageView) helper.getView(R.id.dyc_main_image1);
		ImageView dyc_main_image2 = (ImageView) helper.getView(R.id.dyc_main_image2);
		ImageView dyc_main_image3 = (ImageView) helper.getView(R.id.dyc_main_image3);
		ImageView dyc_main_image4 = (ImageView) helper.getView(R.id.dyc_main_image4);
		ImageView dyc_main_image5 = (ImageView) helper.getView(R.id.dyc_main_image5);
		ImageView dyc_main_image6 = (ImageView) helper.getView(R.id.dyc_main_image6);
		View dyc_main_viewline1 = helper.getView(R.id.dyc_main_viewline1);
		View dyc_main_viewline2 = helper.getView(R.id.dyc_main_viewline2);
		View dyc_main_viewline3 = helper.getView(R.id.dyc_main_viewline3);
		View dyc_main_viewline4 = helper.getView(R.id.dyc_main_viewline4);

		dyc_main_image_layout.setVisibility(View.VISIBLE);
		ImageView id_img_dyc_bowsepower = (ImageView) helper.getView(R.id.id_img_dyc_bowsepower);
		id_img_dyc_bowsepower.setVisibility(View.VISIBLE);
		// Visibility codes "2" and "3" select the friends or personal icon. Any other code hides
		// the badge, which was made visible just before.
		if ("2".equals(item.bowsePower)) {
			id_img_dyc_bowsepower.setImageResource(R.drawable.icon_friends_white);
		} else if ("3".equals(item.bowsePower)) {
			id_img_dyc_bowsepower.setImageResource(R.drawable.icon_personal_white);
		} else {
			id_img_dyc_bowsepower.setVisibility(View.GONE);
		}
		if (itemWidth == 0) {
			// The grid width is the screen width minus 16dp, and the height is 9/16 of it. On a
			// 1080 px screen at density 3 this gives 1080 - 48 = 1032 wide and 1032 * 9 / 16 = 580
			// tall in integer maths.
			itemWidth = Utils.getInstance().getScreenWidth(activity) - Utils.getInstance().dp2px(16, activity);
			itemHeight = itemWidth * 9 / 16;
		}
		if (itemLinearLParams1 == null) {
			int width = itemWidth;
			int height = itemHeight;
			itemLinearLParams1 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams2 == null) {
			// Two pictures side by side each take half the width minus 2dp. On the example screen
			// that is 516 - 6 = 510 by 580.
			int width = itemWidth / 2 - Utils.getInstance().dp2px(2, activity);
			int height = itemHeight;
			itemLinearLParams2 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams3 == null) {
			// The large tile takes 618/1000 of the width, about 0.618. On the example screen that
			// is 637 wide and 580 - 6 = 574 tall.
			int width = itemWidth * 618 / 1000;
			int height = itemHeight - Utils.getInstance().dp2px(2, activity);
			itemLinearLParams3 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams4 == null) {
			// The right column takes the rest of the width minus 2dp: 1032 - 637 - 6 = 389.
			// Params4 halves the height for two stacked tiles, 290 - 9 = 281; params5 below uses a
			// third for three tiles, 193 - 9 = 184.
			int width = itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2,
					activity);
			int height = itemHeight / 2 - Utils.getInstance().dp2px(3, activity);
			itemLinearLParams4 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams5 == null) {
			int width = itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2,
					activity);
			int height = itemHeight / 3 - Utils.getInstance().dp2px(3, activity);
			itemLinearLParams5 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams6 == null) {
			// For five or six pictures the top-left tile is 0.618 of both sides, 637 by 358 on the
			// example screen. Params7 fills the rest of the top row at 389 by 358.
			int width = itemWidth * 618 / 1000;
			int height = itemHeight * 618 / 1000;
			itemLinearLParams6 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams7 == null) {
			int width = itemWidth - itemWidth * 618 / 1000 - Utils.getInstance().dp2px(2,
					activity);
			int height = itemHeight * 618 / 1000;
			itemLinearLParams7 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams8 == null) {
			// Bottom-row tiles share the height left under the top row minus 2dp: 580 - 358 - 6 =
			// 216. Three tiles are each 344 - 6 = 338 wide; with four tiles (params9) each is 258
			// - 6 = 252.
			int width = itemWidth / 3 - Utils.getInstance().dp2px(2, activity);
			int height = itemHeight - itemHeight * 618 / 1000 - Utils.getInstance().dp2px(2,
					activity);
			itemLinearLParams8 = new LinearLayout.LayoutParams(width, height);
		}
		if (itemLinearLParams9 == null) {
			int width = itemWidth / 4 - Utils.getInstance().dp2px(2, activity);
			int height = itemHeight - itemHeight * 618 / 1000 - Utils.getInstance().dp2px(2,
					activity);
			itemLinearLParams9 = new LinearLayout.LayoutParams(width, height);
		}
		// Each case sets the visibility of all three row layouts and all six image views, because
		// a reused row may hold any earlier count. A count above six falls to default and changes
		// no view.
		switch (imageUrlList.size()) {
		case 1:
			dyc_main_image_layout1.setVisibility(View.VISIBLE);
			dyc_main_image_layout2.setVisibility(View.GONE);
			dyc_main_image_layout3.setVisibility(View.GONE);
			dyc_main_image1.setVisibility(View.VISIBLE);
			dyc_main_image2.setVisibility(View.GONE);
			dyc_main_image3.setVisibility(View.GONE);
			dyc_main_image4.setVisibility(View.GONE);
			dyc_main_image5.setVisibility(View.GONE);
			dyc_main_image6.setVisibility(View.GONE);
			dyc_main_image1.setLayoutParams(itemLinearLParams1);

			if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
				dyc_main_image1.setTag(imageUrlList.get(0));
			}
			// The badge is placed by top and left margins 20dp short of the image's bottom-right
			// corner. For one picture on the example screen the margins are 1032 - 60 = 972 and
			// 580 - 60 = 520.
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			relativeLParams
					.setMargins(itemLinearLParams1.width - Utils.getInstance().dp2px(20, activity),
							itemLinearLParams1.height - Utils.getInstance().dp2px(20, activity), 0, 0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;
		case 2:
			dyc_main_image_layout1.setVisibility(View.VISIBLE);
			dyc_main_image_layout2.setVisibility(View.GONE);
			dyc_main_image_layout3.setVisibility(View.GONE);
			dyc_main_image1.setVisibility(View.VISIBLE);
			dyc_main_image2.setVisibility(View.VISIBLE);
			dyc_main_image3.setVisibility(View.GONE);
			dyc_main_image4.setVisibility(View.GONE);
			dyc_main_image5.setVisibility(View.GONE);
			dyc_main_image6.setVisibility(View.GONE);
			dyc_main_image1.setLayoutParams(itemLinearLParams2);
			dyc_main_image2.setLayoutParams(itemLinearLParams2);
			if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
				dyc_main_image1.setTag(imageUrlList.get(0));
			}
			if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
				dyc_main_image2.setTag(imageUrlList.get(1));
			}
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			relativeLParams.setMargins(itemLinearLParams2.width * 2 - Utils.getInstance().dp2px(16, activity),
					itemLinearLParams2.height - Utils.getInstance().dp2px(20, activity), 0, 0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;
		case 3:
			dyc_main_image_layout1.setVisibility(View.GONE);
			dyc_main_image_layout2.setVisibility(View.VISIBLE);
			dyc_main_image_layout3.setVisibility(View.VISIBLE);
			dyc_main_image1.setVisibility(View.GONE);
			dyc_main_image2.setVisibility(View.GONE);
			dyc_main_image3.setVisibility(View.VISIBLE);
			dyc_main_image4.setVisibility(View.VISIBLE);
			dyc_main_image5.setVisibility(View.VISIBLE);
			dyc_main_image6.setVisibility(View.GONE);
			dyc_main_image3.setLayoutParams(itemLinearLParams3);
			dyc_main_image4.setLayoutParams(itemLinearLParams4);
			dyc_main_image5.setLayoutParams(itemLinearLParams4);

			// Three pictures: one large tile on the left and two stacked tiles on the right.
			// layout3 is switched to vertical for this and for four pictures, then back to
			// horizontal for five and six.
			dyc_main_image_layout3.setOrientation(LinearLayout.VERTICAL);
			dyc_main_viewline1.setVisibility(View.GONE);
			dyc_main_viewline2.setVisibility(View.VISIBLE);
			dyc_main_viewline3.setVisibility(View.GONE);
			dyc_main_viewline4.setVisibility(View.GONE);
			if (!imageUrlList.get(0).equals(dyc_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image3, options);
				dyc_main_image3.setTag(imageUrlList.get(0));
			}
			if (!imageUrlList.get(1).equals(dyc_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image4, options);
				dyc_main_image4.setTag(imageUrlList.get(1));
			}
			if (!imageUrlList.get(2).equals(dyc_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image5, options);
				dyc_main_image5.setTag(imageUrlList.get(2));
			}
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			relativeLParams.setMargins(itemLinearLParams3.width + itemLinearLParams4.width
					- Utils.getInstance().dp2px(16, activity),
					itemLinearLParams3.height - Utils.getInstance().dp2px(20, activity), 0, 0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;
		case 4:
			dyc_main_image_layout1.setVisibility(View.GONE);
			dyc_main_image_layout2.setVisibility(View.VISIBLE);
			dyc_main_image_layout3.setVisibility(View.VISIBLE);
			dyc_main_image1.setVisibility(View.GONE);
			dyc_main_image2.setVisibility(View.GONE);
			dyc_main_image3.setVisibility(View.VISIBLE);
			dyc_main_image4.setVisibility(View.VISIBLE);
			dyc_main_image5.setVisibility(View.VISIBLE);
			dyc_main_image6.setVisibility(View.VISIBLE);
			dyc_main_image3.setLayoutParams(itemLinearLParams3);
			// Four pictures reuse the large left tile and stack three params5 tiles in the right
			// column. Divider 4 is shown to separate the extra tile.
			dyc_main_image4.setLayoutParams(itemLinearLParams5);
			dyc_main_image5.setLayoutParams(itemLinearLParams5);
			dyc_main_image6.setLayoutParams(itemLinearLParams5);
			dyc_main_image_layout3.setOrientation(LinearLayout.VERTICAL);
			dyc_main_viewline1.setVisibility(View.GONE);
			dyc_main_viewline2.setVisibility(View.VISIBLE);
			dyc_main_viewline3.setVisibility(View.GONE);
			dyc_main_viewline4.setVisibility(View.VISIBLE);
			if (!imageUrlList.get(0).equals(dyc_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image3, options);
				dyc_main_image3.setTag(imageUrlList.get(0));
			}
			if (!imageUrlList.get(1).equals(dyc_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image4, options);
				dyc_main_image4.setTag(imageUrlList.get(1));
			}
			if (!imageUrlList.get(2).equals(dyc_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image5, options);
				dyc_main_image5.setTag(imageUrlList.get(2));
			}
			if (!imageUrlList.get(3).equals(dyc_main_image6.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image6, options);
				dyc_main_image6.setTag(imageUrlList.get(3));
			}
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			relativeLParams.setMargins(itemLinearLParams3.width + itemLinearLParams4.width
					- Utils.getInstance().dp2px(16, activity),
					itemLinearLParams3.height - Utils.getInstance().dp2px(20, activity), 0, 0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;
		case 5:
			dyc_main_image_layout1.setVisibility(View.VISIBLE);
			dyc_main_image_layout2.setVisibility(View.VISIBLE);
			dyc_main_image_layout3.setVisibility(View.VISIBLE);
			dyc_main_image1.setVisibility(View.VISIBLE);
			dyc_main_image2.setVisibility(View.VISIBLE);
			dyc_main_image3.setVisibility(View.VISIBLE);
			dyc_main_image4.setVisibility(View.VISIBLE);
			dyc_main_image5.setVisibility(View.VISIBLE);
			dyc_main_image6.setVisibility(View.GONE);
			// Five pictures: a top row of the params6 and params7 tiles, and a horizontal bottom
			// row of three params8 tiles. Image6 is hidden.
			dyc_main_image1.setLayoutParams(itemLinearLParams6);
			dyc_main_image2.setLayoutParams(itemLinearLParams7);
			dyc_main_image3.setLayoutParams(itemLinearLParams8);
			dyc_main_image4.setLayoutParams(itemLinearLParams8);
			dyc_main_image5.setLayoutParams(itemLinearLParams8);
			dyc_main_image_layout3.setOrientation(LinearLayout.HORIZONTAL);
			dyc_main_viewline1.setVisibility(View.VISIBLE);
			dyc_main_viewline2.setVisibility(View.GONE);
			dyc_main_viewline3.setVisibility(View.VISIBLE);
			dyc_main_viewline4.setVisibility(View.GONE);
			if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
				dyc_main_image1.setTag(imageUrlList.get(0));
			}
			if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
				dyc_main_image2.setTag(imageUrlList.get(1));
			}
			if (!imageUrlList.get(2).equals(dyc_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image3, options);
				dyc_main_image3.setTag(imageUrlList.get(2));
			}
			if (!imageUrlList.get(3).equals(dyc_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image4, options);
				dyc_main_image4.setTag(imageUrlList.get(3));
			}
			if (!imageUrlList.get(4).equals(dyc_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(4), dyc_main_image5, options);
				dyc_main_image5.setTag(imageUrlList.get(4));
			}
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			// The badge's top margin adds the top and bottom row heights: on the example screen
			// 358 + 216 - 48 = 526, and the left margin is 637 + 389 - 48 = 978.
			relativeLParams.setMargins(itemLinearLParams6.width + itemLinearLParams7.width
					- Utils.getInstance().dp2px(16, activity),
					itemLinearLParams6.height + itemLinearLParams8.height - Utils.getInstance().dp2px(16, activity), 0,
					0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;
		case 6:
			dyc_main_image_layout1.setVisibility(View.VISIBLE);
			dyc_main_image_layout2.setVisibility(View.VISIBLE);
			dyc_main_image_layout3.setVisibility(View.VISIBLE);
			dyc_main_image1.setVisibility(View.VISIBLE);
			dyc_main_image2.setVisibility(View.VISIBLE);
			dyc_main_image3.setVisibility(View.VISIBLE);
			dyc_main_image4.setVisibility(View.VISIBLE);
			dyc_main_image5.setVisibility(View.VISIBLE);
			dyc_main_image6.setVisibility(View.VISIBLE);
			dyc_main_image1.setLayoutParams(itemLinearLParams6);
			dyc_main_image2.setLayoutParams(itemLinearLParams7);
			// Six pictures reuse the five-picture top row and put four narrower params9 tiles in
			// the bottom row. The badge margins use params8's height, as for five pictures.
			dyc_main_image3.setLayoutParams(itemLinearLParams9);
			dyc_main_image4.setLayoutParams(itemLinearLParams9);
			dyc_main_image5.setLayoutParams(itemLinearLParams9);
			dyc_main_image6.setLayoutParams(itemLinearLParams9);
			dyc_main_image_layout3.setOrientation(LinearLayout.HORIZONTAL);
			dyc_main_viewline1.setVisibility(View.VISIBLE);
			dyc_main_viewline2.setVisibility(View.GONE);
			dyc_main_viewline3.setVisibility(View.VISIBLE);
			dyc_main_viewline4.setVisibility(View.GONE);
			if (!imageUrlList.get(0).equals(dyc_main_image1.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(0), dyc_main_image1, options);
				dyc_main_image1.setTag(imageUrlList.get(0));
			}
			if (!imageUrlList.get(1).equals(dyc_main_image2.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(1), dyc_main_image2, options);
				dyc_main_image2.setTag(imageUrlList.get(1));
			}
			if (!imageUrlList.get(2).equals(dyc_main_image3.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(2), dyc_main_image3, options);
				dyc_main_image3.setTag(imageUrlList.get(2));
			}
			if (!imageUrlList.get(3).equals(dyc_main_image4.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(3), dyc_main_image4, options);
				dyc_main_image4.setTag(imageUrlList.get(3));
			}
			if (!imageUrlList.get(4).equals(dyc_main_image5.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(4), dyc_main_image5, options);
				dyc_main_image5.setTag(imageUrlList.get(4));
			}
			if (!imageUrlList.get(5).equals(dyc_main_image6.getTag())) {
				ImageLoader.getInstance().displayImage(imageUrlList.get(5), dyc_main_image6, options);
				dyc_main_image6.setTag(imageUrlList.get(5));
			}
			relativeLParams = ((RelativeLayout.LayoutParams) id_img_dyc_bowsepower.getLayoutParams());
			relativeLParams.setMargins(itemLinearLParams6.width + itemLinearLParams7.width
					- Utils.getInstance().dp2px(16, activity),
					itemLinearLParams6.height + itemLinearLParams8.height - Utils.getInstance().dp2px(16, activity), 0,
					0);
			id_img_dyc_bowsepower.setLayoutParams(relativeLParams);
			break;

		default:
			break;
		}
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls2
	 */
	private void imageBrower(int position, String[] urls2) {
		// Starts the pager with the URL array and the index to open on. convert's grid handler
		// always passes index 0.
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		activity.startActivity(intent);
	}

	/**
	 * 弹出框
	 * 
	 * @param v
	 */
	private void showPopUp(View v, final CollectionModel item, final String id) {
		// Builds the popup's content in code: a horizontal bar with a report button, a 1px divider
		// and an uncollect button. The 10dp value is used both as the bar's vertical padding and
		// as the report button's padding.
		int top = Utils.getInstance().dp2px(10, activity);
		LinearLayout ll = new LinearLayout(activity);
		ll.setBackgroundResource(R.drawable.corner_pop_dkgray);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.setPadding(0, top, 0, top);

		TextView favourite = new TextView(activity);
		favourite.setLayoutParams(new LayoutParams(Utils.getInstance().dp2px(75, activity),
				Utils.getInstance().dp2px(45, activity)));
		favourite.setText("举报");
		favourite.setPadding(top, top, top, top);
		favourite.setTextColor(Color.WHITE);
		favourite.setGravity(Gravity.CENTER);
		favourite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReportActivity.class);
				// The report screen receives the saved entry's type string and the content id
				// passed in by the caller. The carpool panel supplies its numeric id turned into a
				// string.
				intent.putExtra("activityType", item.getType());
				intent.putExtra("activityId", id);
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});
		ll.addView(favourite);
		View line = new View(activity);
		line.setBackgroundColor(Color.BLACK);
		line.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
		ll.addView(line);
		TextView share = new TextView(activity);
		share.setLayoutParams(new LayoutParams(Utils.getInstance().dp2px(75, activity),
				Utils.getInstance().dp2px(45, activity)));
		share.setText("取消收藏");
		share.setTextColor(Color.WHITE);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uncollect sends the delete request and closes the popup at once; the row
				// disappears later, when the request succeeds.
				delInvCollect(item);
				popupWindow.dismiss();
			}
		});
		share.setGravity(Gravity.CENTER);
		ll.addView(share);

		popupWindow = new PopupWindow(ll, Utils.getInstance().dp2px(160, activity),
				Utils.getInstance().dp2px(40, activity));
		// Making the window focusable and touchable outside, and giving it a background drawable,
		// lets a tap outside the popup or the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Only the anchor's vertical screen position is used for placement. The popup is pinned
		// 10px from the window's right edge and drawn above the anchor by its own height plus
		// 40px.
		int width_popupWindow = popupWindow.getWidth();
		int width = ((ViewGroup) v.getParent()).getWidth();
		location[0] = width - width_popupWindow + 10;
		popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 10, location[1] - popupWindow.getHeight() - 40);
	}

	/**
	 * 点赞
	 * 
	 * @param col
	 *            收藏信息
	 * @param position
	 *            所在列表位置
	 */
	private void dynamicSupper(CollectionModel col, int position) {

		// Applies the like toggle to the local model before the request is sent and redraws the
		// row at once. The callbacks then re-enable tapping and redraw again. adapterConvertType1
		// calls this only for saved entries of type "1"; the "2" branch handles the invitation
		// model in the same way.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String uri = "";

		String greateNickName = UserConfig.getInstance(activity).getNickName();
		final int index = position;
		final String type = col.getType();
		if ("2".equals(type)) {
			// 约会
			final Dynamic_info dyc = col.getDynamic_info();
			uri = "http://api.app.example:5006/tutong/app/greate/insertActivityGreateInfo";
			params.addBodyParameter("activityId", dyc.getId());
			params.addBodyParameter("greatePeople", userId);
			params.addBodyParameter("activityUserId", dyc.getUserId());
			params.addBodyParameter("greateNickName", greateNickName);

			String operateType = "0";
			// The like state is flipped: "0" becomes "1" and any other value becomes "0". The new
			// value is stored on the model and sent as operateType.
			if (dyc.getIsgreate().equals("0")) {
				operateType = "1";

			} else {
				operateType = "0";

			}
			dyc.setIsgreate(operateType);
			params.addBodyParameter("operateType", operateType);
			dyc.isCanSupper = false;
			// The count adjustment is decided from the flipped state: a new state other than "0"
			// adds -1, and a new state of "0" adds +1. For a count of "5" with the new state "1",
			// the stored count becomes "4".
			int num = !dyc.getIsgreate().equals("0") ? -1 : 1;

			dyc.setGreateNum(String.valueOf(Integer.parseInt(dyc.getGreateNum()) + num));
			col.setDynamic_info(dyc);

		} else if ("1".equals(type)) {
			// 动态
			final DynamicDB dyc = col.getDynamicDB();
			uri = "http://api.app.example:5006/tutong/app/greate/insertGreateInfo";
			params.addBodyParameter("dynamicId", dyc.getId());
			params.addBodyParameter("greatePeople", userId);
			params.addBodyParameter("type", "0");
			String operateType = "0";
			if (dyc.getGreateState().equals("0")) {
				operateType = "1";
			} else {
				operateType = "0";
			}
			dyc.setGreateState(operateType);
			params.addBodyParameter("operateType", operateType);
			params.addBodyParameter("greateNickName", greateNickName);
			params.addBodyParameter("dynamicUserId", dyc.getUserInfo().getUserId());
			dyc.isCanSupper = false;

			int num = !dyc.getGreateState().equals("0") ? -1 : 1;
			dyc.setDycSupperNum(String.valueOf(Integer.parseInt(dyc.getDycSupperNum()) + num));
			col.setDynamicDB(dyc);
		}

		// index is the row position captured when the row was bound, so it must still point at
		// this entry when the tap happens. updateSingleRow redraws only that row if it is on
		// screen.
		mDatas.set(index, col);
		updateSingleRow(mListView, col.getId());
		http.send(HttpMethod.POST, uri, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On network failure the like state is flipped back and tapping is re-enabled,
				// then the row is redrawn. The count changed before sending is left as it is.
				if ("2".equals(type)) {
					// 约会
					final Dynamic_info dyc = col.getDynamic_info();
					dyc.isCanSupper = true;
					String operateType = "0";
					if (dyc.getIsgreate().equals("0")) {
						operateType = "1";

					} else {
						operateType = "0";

					}
					dyc.setIsgreate(operateType);
					col.setDynamic_info(dyc);
				} else if ("1".equals(type)) {
					// 动态
					final DynamicDB dyc = col.getDynamicDB();
					dyc.isCanSupper = true;
					String operateType = "0";
					if (dyc.getGreateState().equals("0")) {
						operateType = "1";
					} else {
						operateType = "0";
					}
					dyc.setGreateState(operateType);
					col.setDynamicDB(dyc);
				}

				mDatas.set(index, col);
				updateSingleRow(mListView, col.getId());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {

				// Tapping is re-enabled before the body is parsed, so even an unreadable response
				// does not leave the like button blocked.
				if ("2".equals(type)) {
					// 约会
					col.getDynamic_info().isCanSupper = true;
				} else if ("1".equals(type)) {
					// 动态
					col.getDynamicDB().isCanSupper = true;
				}

				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);

					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + resultCode);
					// Only a success for a dynamic is broadcast to other screens. Invitation likes
					// and the "9999" and "11999" codes only update this list or show a toast.
					if ("10000".equals(resultCode)) {
						if ("1".equals(type)) {
							// 动态
							Intent intent = new Intent("REFRESH_DYNAMIC_ACTION");
							intent.putExtra("dynamic", col.getDynamicDB());
							activity.sendBroadcast(intent);
						}
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast(activity.getString(R.string.tip_server_fail), activity);
					} else if ("11999".equals(resultCode)) {
						Utils.getInstance().showTextToast("不可重复点赞", activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The row is redrawn whatever the result code was, so the optimistic state stays
				// on screen unless onFailure undid it.
				mDatas.set(index, col);
				updateSingleRow(mListView, col.getId());
			}
		});
	}

	/**
	 * 刷新ListView中id为buyId的那一行
	 * 
	 * @param listView
	 *            要刷新的列表
	 * @param buyId
	 *            表示要更新的这个项的 id
	 */
	private void updateSingleRow(ListView listView, String buyId) {
		// Scans only the rows currently on screen for the matching CollectionModel id. It then
		// rebinds that row's existing child view in place through getView, avoiding a full
		// notifyDataSetChanged. Rows scrolled off screen are rebound when they next appear.
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++) {
				CollectionModel model = (CollectionModel) listView.getItemAtPosition(i);
				if (buyId.equals(model.getId())) {
					// Child views are indexed from the first visible position, so the list
					// position is shifted by start to find the child.
					View view = listView.getChildAt(i - start);
					getView(i, view, listView);
					break;
				}
			}
		}

	}

	/**
	 * 点击报名
	 * 
	 * @param themeId
	 *            活动ID
	 * @param createUserId
	 *            创建人ID
	 */
	private void getJoin(String themeId, String createUserId, final int position) {
		// Sends a signup for an invitation. On success the entry at the captured position gets its
		// join count raised by one and its apply state set to "0": a count of "3" becomes "4", and
		// the join icon turns red on the next bind.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("activityId", themeId);
		params.addBodyParameter("applyUserId", userId);
		params.addBodyParameter("createUserId", createUserId);
		String uri = "http://api.app.example:5006/tutong/app/applyActivity/applyJoinActivity";
		http.send(HttpMethod.POST, uri, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail), activity);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("报名成功!", activity);
						CollectionModel col = mDatas.get(position);
						Dynamic_info dyc = col.getDynamic_info();
						int joinnum = Integer.parseInt(dyc.getJoinNum()) + 1;
						dyc.setJoinNum(joinnum + "");
						dyc.setApplyState("0");
						mDatas.set(position, col);

						notifyDataSetChanged();
						// The updated invitation is broadcast so other screens showing the same
						// activity can refresh their own copy.
						Intent intent = new Intent("REFRESH_INVITE_ACTION");
						intent.putExtra("invite", dyc);
						activity.sendBroadcast(intent);
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误!", activity);
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!", activity);
					} else if ("20008".equals(resultCode)) {
						Utils.getInstance().showTextToast("性别不符!", activity);
					} else if ("20009".equals(resultCode)) {
						Utils.getInstance().showTextToast("活动已过期，请选择其他邀约!", activity);
					} else if ("20010".equals(resultCode)) {
						Utils.getInstance().showTextToast("重复报名!", activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示提示可否删除拼车信息对话框
	 */
	private void showIsDelDialog(final SFCarInfoModel sfcar) {
		// Asks for confirmation and only then calls deleteData with the given carpool model.
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("确定要删除你所发布的这条拼车信息吗？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteData(sfcar);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	/**
	 * 删除拼车数据
	 */
	private void deleteData(final SFCarInfoModel sfcar) {
		// Asks the server to delete the user's own carpool post. Here the result code is read as
		// an int, and the server's message is shown through the application context when the code
		// is not 10000.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", sfcar.getId() + "");
		params.addBodyParameter("userId", userId);
		String uri = "http://api.app.example:5006/tutong/app/freeRide/deleteMyFreeRide";
		http.send(HttpMethod.POST, uri, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "json=" + json);
					int resultCode = json.getInt("resultCode");
					String resultMsg = json.getString("resultMsg");
					if (10000 == resultCode) {
						mDatas.remove(sfcar);
						notifyDataSetChanged();
					} else {
						Utils.getInstance().showTextToast(resultMsg, SameWayApplication.getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail),
						SameWayApplication.getContext());
			}
		});
	}
	
	/**
	 * Signs the current user up for a carpool. Without a user id it redirects to login and returns
	 * before sending anything.
	 */
	private void sfcarApply(final SFCarInfoModel sFCarInfoModel, final int position, final boolean isCallPhone) {
		if(TextUtils.isEmpty(userId)){
			activity.startActivity(new Intent(activity, LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登录，请登录!", activity);
			activity.finish();
			return;
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("applyUserId", userId);
		params.addBodyParameter("freeRideId", sFCarInfoModel.getId() + "");
		// The isSendMessage flag is "2" when the caller wants to dial after signing up and "1"
		// when the other side should only be notified.
		params.addBodyParameter("isSendMessage", isCallPhone?"2":"1");
		String uri = "http://api.app.example:5006/tutong/app/freeRideComment/applyFreeRide";
		http.send(HttpMethod.POST, uri, params, new RequestCallBackChild() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					String resultMessage = json.getString("resultMsg");
					// The server's message is shown for every result code, success or not, before
					// the code is checked.
					Utils.getInstance().showTextToast(resultMessage, activity);
					LogUtil.i("sameway", "resultCode=" + resultCode);
					if ("10000".equals(resultCode)) {
						// The entry at the captured position is marked enrolled ("0"), redrawn,
						// and posted on EventBus for other screens. The phone call starts only
						// after this update, and only when the caller asked for it.
						CollectionModel col = mDatas.get(position);
				        SFCarInfoModel sfcar = col.getSfCarInfoModel();
				        sfcar.setIsEnroll("0");
				        mDatas.set(position, col);
				        notifyDataSetChanged();
				        EventBus.getDefault().post(sfcar);
				        if(isCallPhone){
				            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sFCarInfoModel.getMobilePhone()));
				            activity.startActivity(intent);
				        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.getInstance().showTextToast(activity.getString(R.string.tip_server_fail), activity);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(activity.getString(R.string.tip_network_fail), activity);
			}
		});
	}
}

/*
 * Collects a travel plan (destination, trip purpose, departure date, trip length, friend-making
 * preference and up to six photos) and posts it as one multipart request. The grid adapter reads
 * files and bitmaplist, which are kept index-aligned and end with a null placeholder while the
 * grid can still take photos. temppaths keeps the source paths of the chosen photos in the same
 * order. Picked photos go from onActivityResult into handleImage, which compresses them on a
 * worker thread and appends them on the main thread. Sending checks total size, then sendTravePlan
 * builds the request; success updates saved config, switches MainActivity's tab, finishes, and may
 * open share and follow dialogs, while failure offers a retry.
 */
package com.lanvotia.sameway.activity.plus.travelPlan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.mine.setting.NewsDestinationActivity;
import com.lanvotia.sameway.activity.plus.ImageEditActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.adapter.TravelplanSendImageAdapter;
import com.lanvotia.sameway.model.StatusBarStyle;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.model.UserDB;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.StatusBarCompatUtils.StatusBarCompat;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.AddDialog;
import com.lanvotia.sameway.view.dialog.AttentionDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.DateTravelDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布出行计划界面
 * 
 */
public class TravelPlanSendActivity extends BaseActivity implements
		TravelplanSendImageAdapter.imageClickListener {
	private Context context;
	/**
	 * Created on the main thread during field initialisation, so runnables posted from
	 * handleImage's worker thread run on the UI thread, where the lists and adapter are changed.
	 */
	private Handler handler = new Handler();
	private TextView titleBack, titleNext, tvcity, evection, travel,
			beguilement, tvtime, sday, mday, bday, opposite, same, friend;
	private LinearLayout tvcity1, evection1, travel1, beguilement1, tvtime1,
			sday1, mday1, bday1, opposite1, same1, friend1, ll_share;
	private GridForScrollView imageSend;
	private ScrollView scrollview;
	private CheckBox wc, qq, wb;
	/**
	 * Request code for the destination picker; tvcity1's click uses it and onActivityResult
	 * matches it.
	 */
	private final int DestinationResponCode = 10000;
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;
	public static final int REQUEST_CODE_PHOTO_GALLERY = 10002;
	private TravelplanSendImageAdapter adapter;
	/**
	 * Directory for compressed photo copies; handleImage creates it if it does not exist yet.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory()
			+ "/SameWay/Picture";
	/**
	 * A size of 1 means only the placeholder is present and no photo is chosen; the back handlers
	 * rely on this.
	 */
	private ArrayList<File> files = new ArrayList<File>();// 上传的图片
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>(); // 图片的集合
	private ArrayList<String> paths = new ArrayList<String>();// 选择的图片路径
	/**
	 * Holds no placeholder, so its indexes line up with the photos in files and bitmaplist. It
	 * feeds the preview and the picker's preselection.
	 */
	private ArrayList<String> temppaths = new ArrayList<String>();
	/**
	 * Form defaults: reason 2, setoutDayType 1, makeFriends 3. The title back button compares
	 * against these to decide whether the form was touched.
	 */
	int reason = 2, setoutDayType = 1, makeFriends = 3;
	/**
	 * Saved target area from UserConfig, which may be empty; initData shows 北京 in that case.
	 */
	String destination;
	String myId;
	AddDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_travelplan);
		context = this;
		// Only prompts the user to turn on GPS; the screen still opens when GPS is off.
		boolean isOpenGps = Utils.isOPenGPS(this);
		if (isOpenGps == false) {
			Utils.getInstance().showOpenGpsDialog(this);
		}
		// Order matters: initData needs the views bound here, and initEvent attaches a listener to
		// the adapter that initData creates.
		initView();
		initData();
		initEvent();
		StatusBarCompat.setFitsSystemWindows(getWindow(), false);
	}

	

	@Override
	public StatusBarStyle getStatusBarStyle() {
		return StatusBarStyle.STATUS_BAR_STYLE_TRANSPARENT;
	}

	/**
	 * Each option has a clickable TextView label and a LinearLayout marker; the marker is made
	 * visible for the selected option.
	 */
	private void initView() {
		titleBack = (TextView) findViewById(R.id.title_back);
		titleNext = (TextView) findViewById(R.id.title_next);
		tvcity1 = (LinearLayout) findViewById(R.id.travelplan_city1);
		tvcity = (TextView) findViewById(R.id.travelplan_city);
		evection = (TextView) findViewById(R.id.travelplan_evection);
		evection1 = (LinearLayout) findViewById(R.id.travelplan_evection1);
		travel = (TextView) findViewById(R.id.travelplan_travel);
		travel1 = (LinearLayout) findViewById(R.id.travelplan_travel1);
		beguilement = (TextView) findViewById(R.id.travelplan_beguilement);
		beguilement1 = (LinearLayout) findViewById(R.id.travelplan_beguilement1);
		tvtime1 = (LinearLayout) findViewById(R.id.travelplan_time1);
		tvtime = (TextView) findViewById(R.id.travelplan_time);
		sday = (TextView) findViewById(R.id.travelplan_sday);
		sday1 = (LinearLayout) findViewById(R.id.travelplan_sday1);
		mday = (TextView) findViewById(R.id.travelplan_mday);
		mday1 = (LinearLayout) findViewById(R.id.travelplan_mday1);
		bday = (TextView) findViewById(R.id.travelplan_bday);
		bday1 = (LinearLayout) findViewById(R.id.travelplan_bday1);
		opposite = (TextView) findViewById(R.id.travelplan_opposite);
		opposite1 = (LinearLayout) findViewById(R.id.travelplan_opposite1);
		same = (TextView) findViewById(R.id.travelplan_same);
		same1 = (LinearLayout) findViewById(R.id.travelplan_same1);
		friend = (TextView) findViewById(R.id.travelplan_friend);
		friend1 = (LinearLayout) findViewById(R.id.travelplan_friend1);
		imageSend = (GridForScrollView) findViewById(R.id.travelplan_image_send);
		wc = (CheckBox) findViewById(R.id.travelplan_cb_wc);
		qq = (CheckBox) findViewById(R.id.travelplan_cb_qq);
		wb = (CheckBox) findViewById(R.id.travelplan_cb_wb);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
	}

	private void initData() {
		// Needed for onEventMainThread to receive delete events; onDestroy unregisters.
		EventBus.getDefault().register(TravelPlanSendActivity.this);
		destination = UserConfig.getInstance(this).getTargetArea();
		myId = UserConfig.getInstance(this).getUserId();
		if (!TextUtils.isEmpty(destination)) {
			tvcity.setText(destination);
		} else {
			tvcity.setText("北京");
		}
		// Defaults to today in format 1, the same format the title back button compares against.
		tvtime.setText(Utils.getInstance().SimpleFormat(new Date(), 1));
		// The null entry in both lists is the empty slot at the end of the grid. handleImage
		// inserts new photos before it and drops it once six photos are present.
		bitmaplist.add(null);
		files.add(null);
		adapter = new TravelplanSendImageAdapter(this, bitmaplist, files,
				R.layout.item_image_travelplansend, this);
		imageSend.setAdapter(adapter);
		// Each share checkbox is shown only if its client package is installed; the whole share
		// row is hidden when none are installed.
		boolean weixin = Utils.getInstance().isClientInstall(context,
				"com.tencent.mm");
		if (weixin) {
			wc.setVisibility(View.VISIBLE);
		} else {
			wc.setVisibility(View.GONE);
		}
		boolean qzone = Utils.getInstance().isClientInstall(context,
				"com.tencent.mobileqq");
		if (qzone) {
			qq.setVisibility(View.VISIBLE);
		} else {
			qq.setVisibility(View.GONE);
		}
		boolean weibo = Utils.getInstance().isClientInstall(context,
				"com.sina.weibo");
		if (weibo) {
			wb.setVisibility(View.VISIBLE);
		} else {
			wb.setVisibility(View.GONE);
		}
		if (weixin || qzone || weibo) {
			ll_share.setVisibility(View.VISIBLE);
		} else {
			ll_share.setVisibility(View.GONE);
		}

	}

	private void initEvent() {
		scrollview.smoothScrollTo(0, 0);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves directly only if nothing changed: the city equals the saved destination,
				// the options are at their defaults, the date is today and no photo is chosen.
				// Example: with an empty saved destination the label shows 北京, "北京" differs from
				// "", so the exit dialog appears.
				String des = tvcity.getText().toString();
				String time = tvtime.getText().toString();
				String currentTime = Utils.getInstance().SimpleFormat(
						new Date(), 1);
				if (des.equals(destination) && reason == 2
						&& time.equals(currentTime) && setoutDayType == 1
						&& makeFriends == 3 && files.size() <= 1) {
					onBackPressed();
				} else {
					showExitDialog();
				}
			}
		});
		tvcity1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TravelPlanSendActivity.this,
						NewsDestinationActivity.class);
				// The picker returns the chosen city in the "result" extra, which onActivityResult
				// writes into tvcity.
				intent.putExtra("destination", 3);
				startActivityForResult(intent, DestinationResponCode);
			}
		});
		// Each of the three purpose labels shows its own marker and hides the other two, so one
		// marker is visible and reason holds 1, 2 or 3.
		evection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evection1.setVisibility(View.VISIBLE);
				travel1.setVisibility(View.GONE);
				beguilement1.setVisibility(View.GONE);
				reason = 1;
			}
		});
		travel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evection1.setVisibility(View.GONE);
				travel1.setVisibility(View.VISIBLE);
				beguilement1.setVisibility(View.GONE);
				reason = 2;
			}
		});
		beguilement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				evection1.setVisibility(View.GONE);
				travel1.setVisibility(View.GONE);
				beguilement1.setVisibility(View.VISIBLE);
				reason = 3;
			}
		});
		tvtime1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selectable range runs from today to one month ahead. The confirmed string
				// replaces tvtime's text as is.
				Date curDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(curDate);
				cal.add(Calendar.MONTH, 1);
				DateTravelDialog dialog = new DateTravelDialog(
						TravelPlanSendActivity.this, curDate, cal.getTime());

				dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
					@Override
					public void OnConfirm(Date date, String dateStr) {
						tvtime.setText(dateStr);
					}
				});
				dialog.show();
			}
		});
		// Trip length uses the same one-of-three pattern and stores 1, 2 or 3 in setoutDayType.
		sday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sday1.setVisibility(View.VISIBLE);
				mday1.setVisibility(View.GONE);
				bday1.setVisibility(View.GONE);
				setoutDayType = 1;
			}
		});
		mday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sday1.setVisibility(View.GONE);
				mday1.setVisibility(View.VISIBLE);
				bday1.setVisibility(View.GONE);
				setoutDayType = 2;
			}
		});
		bday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sday1.setVisibility(View.GONE);
				mday1.setVisibility(View.GONE);
				bday1.setVisibility(View.VISIBLE);
				setoutDayType = 3;
			}
		});
		// Friend preference uses the same one-of-three pattern and stores 1, 2 or 3 in
		// makeFriends.
		opposite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				opposite1.setVisibility(View.VISIBLE);
				same1.setVisibility(View.GONE);
				friend1.setVisibility(View.GONE);
				makeFriends = 1;
			}
		});
		same.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				opposite1.setVisibility(View.GONE);
				same1.setVisibility(View.VISIBLE);
				friend1.setVisibility(View.GONE);
				makeFriends = 2;
			}
		});
		friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				opposite1.setVisibility(View.GONE);
				same1.setVisibility(View.GONE);
				friend1.setVisibility(View.VISIBLE);
				makeFriends = 3;
			}
		});
		adapter.setOnItemImageEditListenter(new TravelplanSendImageAdapter.OnItemImageEditListenter() {

			@Override
			public void onItemImageEdit(View view, final int position) {
				// Passes the compressed copy's path and the grid position; the editor returns the
				// position so onActivityResult can replace the same slot.
				Intent intent = new Intent(TravelPlanSendActivity.this,
						ImageEditActivity.class);
				intent.putExtra("filepath", files.get(position).getPath());
				intent.putExtra("position", position);
				startActivityForResult(intent,
						REQUEST_RESULT_IMAGEEDIT);
			}
		});
		titleNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String city = tvcity.getText().toString().trim();
				String time = tvtime.getText().toString().trim();
				// Works on a copy so files keeps its placeholder for the grid; remove(null) drops
				// the first null entry.
				List<File> listFile = new ArrayList<File>();
				listFile.addAll(files);
				listFile.remove(null);
				long fileSize = 0;
				for (int i = 0; i < listFile.size(); i++) {
					if (listFile.get(i) != null) {
						fileSize = fileSize + (listFile.get(i).length()); 
					}
				}
				// Limit is 5.5 MiB, which is 5,767,168 bytes. Example: six files of 1 MiB each
				// total 6,291,456 bytes, which gives 6.0 and shows the toast without sending.
				if ( fileSize/(double)(1024 * 1024) > 5.5) {
					Utils.getInstance().showTextToast("图片太大,请重新挑选图片！", context);
				} else {
					sendTravePlan(city, time, listFile);
				}
				
			} 
		});
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RESULT_IMAGEEDIT: // 接收从ImageEditActivity返回的图片修改
			if (data != null) {
				int position = 0;
				if (data.hasExtra("position")) {
					position = data.getIntExtra("position", 0);
				}
				// Decodes the file at files[position], the same path handed to the editor, and
				// saves it into the directory of the source path at temppaths[position].
				Bitmap b = BitmapFactory.decodeFile(files.get(position)
						.getPath());
				String oldimgpath = temppaths.get(position);
				// Cuts off the last path segment and its slash. Example: "/a/b/c.jpg" has length
				// 10 and last segment "c.jpg" of length 5, so substring(0, 10 - 6) gives "/a/b".
				String[] paths = oldimgpath.split("/");
				String path = paths[paths.length - 1];
				path = oldimgpath.substring(0, oldimgpath.length()
						- (path.length() + 1));
				LogUtil.e("LY", "美化后保存路径" + path);
				File file = ImageUtil.saveFile(b, TravelPlanSendActivity.this,
						false, path);
				// All three lists are set at the same index so they stay aligned with the grid.
				files.set(position, file);
				temppaths.set(position, file.getPath());
				bitmaplist.set(position, b);
				adapter.notifyDataSetChanged();
			}
			break;
		case DestinationResponCode:
			if (data != null) {
				String result = data.getStringExtra("result");
				tvcity.setText(result);
			}
			break;
		case REQUEST_CODE_PHOTO_GALLERY:
			if (data != null) {
				int code = data.getIntExtra("code", -1);
				// Code 100 is the picker's confirm result; any other code leaves the selection
				// unchanged.
				if (code == 100) {
					ArrayList<String> list = data
							.getStringArrayListExtra("paths");
					// clickImage filled paths with a copy of temppaths, so removing those entries
					// and adding the picker's list leaves paths holding that list. Those entries
					// are appended to temppaths and are the only ones handleImage processes.
					paths.removeAll(temppaths);
					paths.addAll(list);
					temppaths.addAll(paths);
					imageSend.setFocusable(false);
					handleImage(paths);
				} 
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 页面刷新，图片集合处理
	 */
	private void handleImage(final ArrayList<String> paths) {
		new Thread() {
			public void run() {
				Looper.prepare();
				for (String path : paths) {
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) { // 检查此路径名的文件夹是否存在
						filePicture.mkdirs();// 创建文件夹
					}
					final File file = new File(Environment.getExternalStorageDirectory()
							+ "/SameWay/Picture/" + Utils.getInstance().getUUID()
							+ ".jpg");
					int degree = PhotoUtils.getBitmapDegree(path);
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
					// A null bitmap ends the thread, so the remaining paths in this batch are not
					// processed.
					if (bitmap == null) {
						return;
					}
					NativeUtil.compressBitmap(bitmap, 50,
							file.getPath(), true, 1);
					final Bitmap small = ImageUtil.getSmallBitmap(file.getPath());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Inserts before the last element, which is the placeholder while
							// fewer than six photos exist.
							files.add(files.size() - 1, file);
							bitmaplist.add(bitmaplist.size() - 1, small);
							// Example: five photos plus the placeholder give size 6. One more
							// gives 7, which is over 6, so the placeholder is removed and the grid
							// holds six photos with no add slot.
							if (bitmaplist.size() > 6) {
								files.remove(null);
								bitmaplist.remove(null);
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	@Override
	public void clickImage(int size) {
		// Picker preselection is rebuilt from temppaths, and maxcount is what remains of six.
		// Example: two chosen photos give maxcount 4.
		Intent intent = new Intent(this, ChoosePhotoActivity.class);
		if (paths != null) {
			paths.clear();
			paths.addAll(temppaths);
			intent.putExtra("paths", paths);
		}
		intent.putExtra("maxcount", 6 - paths.size());
		startActivityForResult(intent,
				REQUEST_CODE_PHOTO_GALLERY);
	}

	@Override
	public void clickDel(int position) {
		temppaths.remove(position);
	}

	@Override
	public void clickImageForLook(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		String strUrl = "";
		for (int i = 0; i < temppaths.size(); i++) {
			if (temppaths.get(i) != null)
				strUrl += "file://" + temppaths.get(i) + ",";
		}
		if (strUrl.length() > 0) {
			strUrl = strUrl.substring(0, strUrl.length() - 1);
		}
		String[] image_urls = strUrl.split(",");
		intent.putExtra("image_urls", image_urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 发布行程
	 */
	private void sendTravePlan(final String city, final String time,
			final List<File> listFile) {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		for (int i = 0; i < listFile.size(); i++) {
			if (listFile.get(i) != null) {
				String imgStr = listFile.get(i).getPath();
				params.addBodyParameter("file" + (i + 1), new File(imgStr));
			}
		}
		params.addBodyParameter("userId", myId);
		if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
			params.addBodyParameter("releasePlace",
					SameWayApplication.currentCity);
		}
		params.addBodyParameter("destination", city);
		params.addBodyParameter("setoutDate", time);
		params.addBodyParameter("reason", reason + "");
		params.addBodyParameter("setoutDayType", setoutDayType + "");
		params.addBodyParameter("makeFriends", makeFriends + "");
		params.addBodyParameter("updateType", "1");
		params.addBodyParameter("dynamicType", "7");
		 
		// 添加邮编
		String postCode = CommonUtils.getPostCodeFromJson(city);
		if (!TextUtils.isEmpty(postCode)) {
			params.addBodyParameter("postCode", postCode);
		}

		String sex = UserConfig.getInstance(context).getSex();
		params.addBodyParameter("sex", sex);
		if (!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context))) {
			params.addBodyParameter("latitude",
					SameWayApplication.getCurrentLatitude(context));
		}
		if (!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context))) {
			params.addBodyParameter("longitude",
					SameWayApplication.getCurrentLongitude(context));
		}
		String locpostCode = CommonUtils
				.getPostCodeFromJson(SameWayApplication.currentCity);
		if (!TextUtils.isEmpty(locpostCode)) {
			params.addBodyParameter("currentPostCode", locpostCode);
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
			params.addBodyParameter("currentAddress",
					SameWayApplication.currentAddress);
		}
		if (!TextUtils.isEmpty(SameWayApplication.province)) {
			params.addBodyParameter("province",
					SameWayApplication.province);
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
			params.addBodyParameter("city",
					SameWayApplication.currentCity);
		}
		if (!TextUtils.isEmpty(SameWayApplication.area)) {
			params.addBodyParameter("area",
					SameWayApplication.area);
		}
		// The HUD cannot be cancelled by the user; both callbacks dismiss it.
		SimpleHUD.showLoadingMessage(context, "发布中...", false);
		String url = "http://api.tripshare.example:5006/tutong/app/setoutplan/insertSetoutPlan";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SimpleHUD.dismiss();
				// The retry dialog reuses the same city, date and file list, so a retry resends
				// the same photos.
				showSendDialog(TravelPlanSendActivity.this, city, time, listFile);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				SimpleHUD.dismiss();
				try {
					final JSONObject json = new JSONObject(responseInfo.result);
					// A resultCode of "10000" is handled as success, and "9998" and "9999" show
					// error toasts. Any other code, or a JSONException such as a missing key,
					// shows nothing beyond the dismissed HUD.
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("发布成功", context);
						String dynamicId = json.getString("result");
						String shareimg = json.getString("shareImage");
						// On success the main screen's tab is switched, the city is saved as the
						// new target area, it is returned through setResult and broadcast over
						// EventBus with isSendDynamic true, and this activity finishes.
						MainActivity.mainActiviy.radioTutong.setSelected(true);
						MainActivity.mainActiviy
								.switchTab(MainActivity.EnumTabType.Type_TuTong);
						UserConfig.getInstance(getApplicationContext())
								.setTargetArea(city);
						UserConfig.getInstance(getApplicationContext()).save(
								getApplicationContext());
						Intent data = new Intent();
						data.putExtra("result", city);
						setResult(RESULT_OK, data);
						EventBus.getDefault().post(
								new Intent().putExtra("result", city)
										.putExtra("isSendDynamic", true));
						finish();
						String url = "http://admin.tripshare.example:5009/tutong/app/share/setoutPlanPage?dynamicId="
								+ dynamicId + "&userId=" + myId;
						// With no share box ticked the follow dialog opens at once; otherwise it
						// opens from the share dialog's button. Both use MainActivity's instance
						// because this activity has already called finish().
						if (!wc.isChecked() && !qq.isChecked()
								&& !wb.isChecked()) {
							performFollow(json);
						} else {
							// Builds semicolon-separated share text from the city, the purpose
							// label for reason, the date, the length label for setoutDayType and
							// the preference label for makeFriends.
							StringBuffer sb = new StringBuffer();
							sb.append("想去的城市：" + city).append(";");
							switch (reason) {
							case 1:
								sb.append("出行目的：出差;");
								break;
							case 2:
								sb.append("出行目的：旅游;");
								break;
							case 3:
								sb.append("出行目的：散心;");
								break;
							}
							sb.append("出发时间：" + time).append(";");
							switch (setoutDayType) {
							case 1:
								sb.append("行程天数：一两天");
								break;
							case 2:
								sb.append("行程天数：三五天;");
								break;
							case 3:
								sb.append("行程天数：一周以上;");
								break;
							}

							switch (makeFriends) {
							case 1:
								sb.append("交友要求：异性;");
								break;
							case 2:
								sb.append("交友要求：同性;");
								break;
							case 3:
								sb.append("交友要求：谈得来;");
								break;
							}
							final String shareContent = sb.toString();
							// 分享平台：1 微信，2 QQ，3 微博
							String platform = wc.isChecked() ? "1" : qq
									.isChecked() ? "2" : "3";
							UMengUtil.showShareDialog(MainActivity.mainActiviy,
									platform, shareContent, url, shareimg,
									wc.isChecked(), qq.isChecked(),
									wb.isChecked(), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											performFollow(json);
										}
									});
						}
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误!",
								getApplicationContext());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!",
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Turns the response's "users" array into UserDB entries from id, nickName and headIcon. An
	 * empty array still opens the dialog with an empty list, while a missing key throws and no
	 * dialog is shown.
	 */
	private void performFollow(JSONObject json) {
		List<UserDB> data = new ArrayList<UserDB>();
		try {
			JSONArray result = json.getJSONArray("users");
			for (int i = 0; i < result.length(); i++) {
				JSONObject obj = result.getJSONObject(i);
				UserDB user = new UserDB();
				user.setUserId(obj.getString("id"));
				user.setUserName(obj.getString("nickName"));
				user.setUserPhotoId(obj.getString("headIcon"));
				data.add(user);
			}
			showFollowDialog(MainActivity.mainActiviy, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 发布失败时提示是否重新发布
	private void showSendDialog(Activity activity, final String city,
			final String time, final List<File> listFile) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("发布失败，是否继续发布");
		builder.setPositiveButton("继续发布",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendTravePlan(city, time, listFile);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 显示关注页面
	private void showFollowDialog(Activity activity, List<UserDB> data) {
		AttentionDialog builder = new AttentionDialog(activity,
				R.style.TransparentDialogStyle, data);
		builder.show();
	}

	/**
	 * 处理删除已选图片的事件
	 */
	public void onEventMainThread(
			SFCarSendActivity.SFCarDeleteEvent event) {
		int index = event.deleteIndex;
		if (bitmaplist.size() > index) {
			if (bitmaplist.get(bitmaplist.size() - 1) != null) {
				bitmaplist.add(null);
				files.add(null);
			}
			bitmaplist.remove(index);
			files.remove(index);
			adapter.notifyDataSetChanged();
			if (temppaths.contains(event.path.substring(7, event.path.length()))) {
				temppaths.remove(event.path.substring(7, event.path.length()));
			}
			if (paths.contains(event.path.substring(7, event.path.length()))) {
				paths.remove(event.path.substring(7, event.path.length()));
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		EventBus.getDefault().unregister(TravelPlanSendActivity.this);
	}

	private void showExitDialog() {
		CustomDialog.Builder cd = new CustomDialog.Builder(this);
		cd.setTitle("提示");
		cd.setMessage("计划尚未发布，确定离开？");
		cd.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Confirming finishes without sending; cancelling keeps the form as it is.
		cd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		cd.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key checks only for chosen photos. Returning true consumes the key
			// in both branches.
			if (files.size() > 1) {
				showExitDialog();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}

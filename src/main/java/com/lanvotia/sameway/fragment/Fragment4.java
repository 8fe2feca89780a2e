/*
 * Shows the signed-in user's profile screen and lets the user replace the head photo or background
 * and add or delete picture-wall images. onActivityCreated sends a user without an id to login,
 * otherwise runs initData, initEvent and initReceiver in that order; profile data comes from the
 * server, or from the CacheDB copy when offline, through handJsonData then initUserValue. An image
 * change runs from a click that sets flag, through showDialog, a camera, gallery or crop activity
 * and onActivityResult, into setFileToView or setPicToView and then an upload method. Every chosen
 * image passes through the temp file at photoFilePath, which a successful upload deletes.
 */
package com.lanvotia.sameway.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.DynamicPersonalActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.MyPublishinviteActivity;
import com.lanvotia.sameway.activity.MyTakeinviteActivity;
import com.lanvotia.sameway.activity.mine.setting.SettingActivity;
import com.lanvotia.sameway.activity.mine.updateinfo.SinaturePublishActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.CacheDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Fragment4 extends Fragment {
	private Button cameraSelect;
	private Button imgSelect;
	private Button cancelBtn;
	private RefMsgReceiver refMsgReceiver;
	/**
	 * Single temp file shared by camera output, compressed or cropped images and every upload;
	 * saveBitmapToFile overwrites it each time and the upload callbacks delete it on a successful
	 * HTTP response.
	 */
	private final String photoFilePath = Environment.getExternalStorageDirectory() + "/new_head.jpg";
	/**
	 * Which image the current pick targets: 1 head photo, 2 profile background, 3 picture wall.
	 * The click that opens the dialog sets it, and onActivityResult, setFileToView and
	 * setPicToView read it again after the external activity returns.
	 */
	private int flag;
	private ArrayList<String> data = new ArrayList<String>();
	private RoundImageView user_profile_photo;
	private GridView grvidview;
	private RelativeLayout takeinvite;/* 我参加的活动 */
	private RelativeLayout publishinvite;/* 我发布的活动 */
	private DisplayImageOptions options;
	private DisplayImageOptions dynamicoption;
	private DisplayImageOptions option;
	private DisplayImageOptions headoption;
	private DisplayMetrics dm;
	private TextView dynamic_num, dynamic_content, dynamic_loca, user_age_txt, user_name, login_time, system_account, distance_from, sign_text_dis;
	private ImageView userprofile_bg;
	/**
	 * One listener for all image loads here, so the first-display fade is tracked across the
	 * header, background, post image and wall cells.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private CommonAdapter<String> adapter;
	private Bitmap bitMap;
	private TextView chooseText;
	private File file = new File(photoFilePath);
	/**
	 * Backing list of the grid adapter: wall picture URLs or relative names in server order,
	 * followed by the "add" sentinel while there are fewer than eight pictures; handJsonData
	 * rebuilds it and the upload and delete callbacks edit it in place.
	 */
	private List<String> imgWall = new ArrayList<String>();
	private List<String> inters = new ArrayList<String>();
	private String headImg, background, sign, birthday, age = "", id = "", loginTime, targetArea, interest, systemAccount;
	private String content;
	private String name = "";
	private String sex = "";
	private String imageCollection;
	private String releasePlace;
	private String userId;
	/**
	 * Starts as "0" so the post summary reads as no posts until data arrives; handJsonData sets it
	 * to "" when the response lacks count.
	 */
	private String count = "0";
	/**
	 * Set by saveBitmapToFile to the shared temp file and sent as the multipart "file" part of
	 * each upload.
	 */
	private File imgFile;
	/**
	 * Wall entry chosen by long-press, held here because the delete button runs later and passes
	 * it to deleteImageWall.
	 */
	private String imgWallUrl;
	private ImageView dynamic_img;
	private RelativeLayout userDynamic, userSign, userSet;
	private RelativeLayout band_phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		initView(view);
		return view;
	}

	/**
	 * Requires a stored user id: without one it opens the login screen, toasts and finishes the
	 * host activity, skipping initialisation, which leaves refMsgReceiver null so onDestroy does
	 * not unregister it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = UserConfig.getInstance(getActivity()).getUserId();
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(getActivity(),LoginActivity.class));
			Utils.getInstance().showTextToast("您还未登陆，请登录!",
					getActivity());
			getActivity().finish();
		}else {
			initData();
			initEvent();
			initReceiver();
		}
	}

	/**
	 * Listens on the host activity for post-sent and post-deleted broadcasts so the latest-post
	 * summary and count are refetched; onDestroy unregisters it.
	 */
	private void initReceiver() {
		refMsgReceiver = new RefMsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_DYNAMIC_ACTION");
		filter.addAction("DYNAMIC_DELETE");
		getActivity().registerReceiver(refMsgReceiver, filter);
	}

	/**
	 * Only looks up views; listeners are attached later in initEvent, once a user id is known.
	 */
	private void initView(View view) {
		dynamic_img = (ImageView) view.findViewById(R.id.dynamic_img);
		dynamic_num = (TextView) view.findViewById(R.id.dynamic_num);
		dynamic_content = (TextView) view.findViewById(R.id.dynamic_content);
		dynamic_loca = (TextView) view.findViewById(R.id.dynamic_loca);
		sign_text_dis = (TextView) view.findViewById(R.id.sign_text_dis);
		system_account = (TextView) view.findViewById(R.id.system_account);
		user_age_txt = (TextView) view.findViewById(R.id.user_age_txt);
		grvidview = (GridView) view.findViewById(R.id.userprofile_img);
		userDynamic = (RelativeLayout) view.findViewById(R.id.user_dynamic);
		userSign = (RelativeLayout) view.findViewById(R.id.user_sign);
		userSet = (RelativeLayout) view.findViewById(R.id.user_setting);
		userprofile_bg = (ImageView) view.findViewById(R.id.userprofile_bg);
		login_time = (TextView) view.findViewById(R.id.login_time);
		distance_from = (TextView) view.findViewById(R.id.distance_from);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_profile_photo = (RoundImageView) view.findViewById(R.id.user_profile_photo);
		takeinvite = (RelativeLayout) view.findViewById(R.id.my_takeinvite);
		publishinvite = (RelativeLayout) view.findViewById(R.id.my_publishinvite);
		takeinvite = (RelativeLayout) view.findViewById(R.id.my_takeinvite);
		publishinvite = (RelativeLayout) view.findViewById(R.id.my_publishinvite);
		band_phone = (RelativeLayout) view.findViewById(R.id.band_phoen_layout);
	}

	/**
	 * Builds the four image display configurations and the wall adapter, then loads the profile.
	 * The wall option rounds corners by 10 units of type 1, TypedValue.COMPLEX_UNIT_DIP, e.g. 20px
	 * at density 2. Online it requests fresh data; offline it replays the cached JSON through the
	 * same handJsonData and initUserValue path, so the offline screen matches the last successful
	 * load. With no cache row or no stored JSON the views keep their layout defaults.
	 */
	private void initData() {
		dm = getActivity().getResources().getDisplayMetrics();
		/* 用户的背景图 */
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.me_bg).showImageForEmptyUri(R.drawable.me_bg).showImageOnFail(R.drawable.me_bg)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		/* 用户的动态 */
		dynamicoption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic).showImageForEmptyUri(R.drawable.pic).showImageOnFail(R.drawable.pic)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		/* 用户照片墙 */
		option = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic).showImageForEmptyUri(R.drawable.pic).showImageOnFail(R.drawable.pic)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer((int) TypedValue.applyDimension(1, 10, dm)))
			    .build();
		/* 头像 */
		headoption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dabai).showImageForEmptyUri(R.drawable.dabai).showImageOnFail(R.drawable.dabai)
			    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		// Cleared before the adapter binds so the grid starts empty until profile data arrives.
		imgWall.clear();
		// Each cell either offers an upload, for the "add" sentinel, or shows one wall picture
		// with tap-to-view and long-press-to-delete; listeners are set on every bind because grid
		// cells are reused for different items.
		adapter = new CommonAdapter<String>(getActivity(), imgWall, R.layout.item_choose_image) {
			@Override
			public void convert(ViewHolder helper, final String item, final int position) {
				ImageView choose = (ImageView) helper.getView(R.id.choose_image);
				chooseText = (TextView) helper.getView(R.id.choose_text);
				// Clears any long-press handler left from a reused picture cell so the "add" cell
				// cannot open the delete dialog.
				choose.setOnLongClickListener(null);
				// Shows a fixed drawable URI through the wall options before the item-specific
				// image is set below.
				ImageLoader.getInstance().displayImage("drawable://2130837523", choose, option, animateFirstListener);
				if ("add".equals(item)) {
					chooseText.setText("上传图片");
					choose.setImageResource(R.drawable.btn_addpic);
					choose.setOnClickListener(new View.OnClickListener() {// 添加照片的监听事件
								@Override
								public void onClick(View v) {
									// flag 3 routes the picked image to uplodImageWall; dialog
									// mode 1 offers gallery and camera.
									flag = 3;// 上传照片墙标识
									showDialog(1);
								}
							});

				} else {
					chooseText.setText("");
					choose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the viewer's list without the "add" sentinel; because the
							// sentinel is always last, each picture keeps its grid position, e.g.
							// wall [a, b, add] gives [a, b] and tapping b opens index 1.
							String[] urls;
							if (imgWall.contains("add")) {
								urls = new String[imgWall.size() - 1];
							} else {
								urls = new String[imgWall.size()];
							}
							int i = 0;
							for (String url : imgWall) {
								if (!"add".equals(url)) {
									urls[i] = url;
									i++;
								}
							}
							imageBrower(position, urls);
						}
					});
					choose.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Records which entry to delete; dialog mode 2 turns the dialog into a
							// delete prompt.
							imgWallUrl = imgWall.get(position);
							flag = 3;
							showDialog(2);
							return false;
						}
					});
					if (!TextUtils.isEmpty(item)) {
						// Absolute URLs are used as given; other values are treated as names on
						// the image host and get its path plus the narrow_ prefix, e.g. "a.jpg"
						// loads narrow_a.jpg from there.
						if (item.startsWith("http")) {
							ImageLoader.getInstance().displayImage(item, choose, option, animateFirstListener);
						} else {
							ImageLoader.getInstance().displayImage("http://res.media-host.example:5007/tt/img/narrow_" + item, choose, option, animateFirstListener);
						}
					} else {
						// Empty entries show a local placeholder instead of a network load.
						choose.setImageResource(R.drawable.me_ico_jz);
					}
				}
			}
		};
		grvidview.setAdapter(adapter);
		if (!Utils.getInstance().isNetworkAvailable(getActivity())){
			// Offline, the first CacheDB row stored for this user id supplies the profile JSON.
			final List<CacheDB> cacheList = DataSupport.where("userId = ?",userId).find(CacheDB.class);
			if(cacheList != null && cacheList.size() > 0){
				final CacheDB cache = cacheList.get(0);
				if(cache.getMeInfoJson() != null){
					try {
						final JSONObject json = new JSONObject(cache.getMeInfoJson());
						handJsonData(json);
						initUserValue();
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
				}
			}
			
		}else {
			// Online, the cache is not read here; getUserInfo refreshes both the screen and the
			// cache when its response succeeds.
			getUserInfo();
		}
	}

	/**
	 * Opens the full-screen pager with the filtered URL array and the tapped index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	/**
	 * Each image target sets flag before opening the pick dialog, since the result handlers only
	 * learn the target through that field.
	 */
	private void initEvent() {
		user_profile_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 1;
				showDialog(1);
			}
		});
		userprofile_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 2;
				showDialog(1);
			}
		});
		userDynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the profile values loaded by handJsonData; before a load finishes they
				// are the field defaults, empty strings or null for headImg.
				Intent intent = new Intent(getActivity(), DynamicPersonalActivity.class);
				intent.putExtra("age", age);
				intent.putExtra("name", name);
				intent.putExtra("icon", headImg);
				intent.putExtra("sex", sex);
				intent.putExtra("userid", userId);
				startActivity(intent);
			}
		});
		userSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the signature as currently displayed; request code 5 brings the edited
				// text back to onActivityResult.
				Intent intent = new Intent(getActivity(), SinaturePublishActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("signText", sign_text_dis.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
			}
		});
		userSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 6: onActivityResult finishes the host activity whenever Settings returns
				// any result Intent, whatever its resultCode.
				startActivityForResult(new Intent(getActivity(), SettingActivity.class), 6);
			}
		});
		takeinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyTakeinviteActivity.class));
			}
		});
		publishinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyPublishinviteActivity.class);
				intent.putExtra("friendId", userId);
				startActivity(intent);
			}
		});
		band_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),BandPhoneActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Dispatches on request code only and relies on null checks of data rather than resultCode.
	 * Codes: 1 camera, 3 crop, 4 gallery, 5 signature, 6 settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 拍照裁剪

			if (flag == 1) {
				// Head photos go through the square crop first, using the temp file the camera
				// wrote; background and wall images skip cropping and are compressed from the file
				// path.
				startPhotoZoom(Uri.fromFile(file));
			} else {
				setFileToView(requestCode, data);
			}
			break;
		case 3:// 设置图片

			// The crop result carries the bitmap in its extras; see startPhotoZoom.
			if (data != null)
				setPicToView(data);
			break;
		case 4:// 选择媒体裁剪
			// Gallery picks need a content URI both for cropping and for the path lookup in
			// setFileToView.
			if (data != null && data.getData() != null) {
				if (flag == 1) {
					startPhotoZoom(data.getData());
				} else {
					setFileToView(requestCode, data);
				}
			}
			break;
		case 5:// 修改个性签名
			if (data != null) {
				String signtext = data.getStringExtra("signText");

				sign_text_dis.setText(signtext);

			}
			break;
		case 6:// 设置界面 退出
			if (data != null) {
				
				getActivity().finish();
				

			}
			break;
		default:// 不做任何操作

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Using the given URI, a path is obtained, the picture file is received and
	 * the image is set to view.
	 */

	private void setFileToView(int requestCode, Intent data) {
		// Resolves a file path for the picked image, compresses it, rewrites it to the temp file
		// and dispatches by flag. For request 4 the path is the MediaStore DATA column of the
		// picked URI; for request 1 it is the temp file the camera wrote; any other code leaves it
		// empty and falls to the error toast.
		String picPath = "";
		if (requestCode == 4) {
			if (data == null) {
				Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(getActivity(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			// The DATA column holds the file system path; only the first row is read, and a null
			// cursor leaves the path empty.
			String[] projection = { MediaStore.Images.ImageColumns.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = getActivity().getContentResolver().query(photoUri,
					projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);

				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}

		} else if (requestCode == 1) {
			// The camera wrote straight to the temp file, so its path is used and the returned
			// Intent is not consulted.
			picPath = file.getPath();
		}

		// Only names ending in .png, .PNG, .jpg or .JPG pass, so e.g. "x.jpeg" or an empty path
		// shows the wrong-file toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath
							.endsWith(".JPG"))) {
			// getSmallBitmap and imageZoom produce the bitmap that is written to the temp file and
			// uploaded; a null decode ends the method without any message.
			bitMap = ImageUtil.getSmallBitmap(picPath);// 压缩图片
			if (bitMap != null) {
				bitMap = ImageUtil.imageZoom(bitMap);
				try {
					imgFile = saveBitmapToFile(bitMap, file);// 保存到sdCared上
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (bitMap != null) {
					// Display sizes differ by target: 240x240 for the head photo, 480x480 for the
					// background; wall pictures are only uploaded and appear once the server
					// returns their URL.
					if (flag == 1) {
						user_profile_photo.setImageBitmap(ImageUtil
								.scaleImage(bitMap, 240, 240));// 上传的头像
						updateUserHeadIcon();
					} else if (flag == 2) {
						bitMap = ImageUtil.scaleImage(bitMap, 480, 480);
						userprofile_bg.setImageBitmap(bitMap);// 用户中心的背景墙
						updateUserBackground();
					} else if (flag == 3) {
						/* 上传照片墙 */
						uplodImageWall();
					}

				}
			}

		} else {
			Toast.makeText(getActivity(), "选择图片文件不正确", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the system crop activity for a 1:1, 150x150 crop returned inline ("return-data"), so
	 * the result arrives under request 3 as a bitmap extra named "data" rather than as a file.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the cropped image, saves it to the sdcard and uploads it.
	 */

	private void setPicToView(Intent picdata) {
		// Reads the inline "data" bitmap from the crop result, shows it for head or background,
		// writes it to the temp file and starts the matching upload; if saving throws, that upload
		// is skipped. Wall images are saved and uploaded without being shown.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");// 拿到bitmap

			if (bitMap != null) {

				if (flag == 1) {
					try {
						user_profile_photo.setImageBitmap(bitMap);// 用ImageView显示出来
						imgFile = saveBitmapToFile(bitMap, file);

						updateUserHeadIcon();

					} catch (IOException e) {

						e.printStackTrace();
					}
				} else if (flag == 2) {
					try {
						userprofile_bg.setImageBitmap(bitMap);
						imgFile = saveBitmapToFile(bitMap, file);
						updateUserBackground();
					} catch (IOException e) {

						e.printStackTrace();
					}

				} else if (flag == 3) {
					try {
						imgFile = saveBitmapToFile(bitMap, file);
						/* 上传照片墙 */
						uplodImageWall();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		}
	}

	/**
	 * Replaces the given file with a JPEG at quality 100 of the bitmap and returns the same File
	 * object, so every caller ends up holding the shared temp file.
	 */
	public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {

		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(
				new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		return file;
	}

	/**
	 * The parameter shadows the flag field and only picks the dialog mode: 1 offers gallery and
	 * camera, 2 hides gallery and relabels the camera button as delete. The image target stays in
	 * the field, read later by onActivityResult.
	 */
	private void showDialog(final int flag) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		if (flag == 2) {// 长按删除照片
			imgSelect.setVisibility(View.GONE);
			cameraSelect.setText("删除");
		}
		final Dialog dialog = new Dialog(getActivity(),
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// A y offset of the full screen height, with full width and wrapped height, places the
		// sheet at the bottom edge.
		wl.x = 0;
		wl.y = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		imgSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Request 4 returns the picked image's content URI in the result data.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 4);
				} catch (Exception e) {
					Utils.getInstance().showTextToast("找不到图库",
							getActivity());
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cameraSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Mode 1 launches the camera with the temp file as output, which is why case 1
				// reads the file instead of the result Intent; mode 2 deletes the long-pressed
				// wall entry.
				if (flag == 1) {
					try {
						// 调用系统的拍照功能
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));

						startActivityForResult(intent, 1);
					} catch (Exception e) {
						Utils.getInstance().showTextToast("找不到相机",
								getActivity());
					}

				} else if (flag == 2) {// 删除图片墙
					deleteImageWall(imgWallUrl);
				}

			}
		});

	}

	/* 删除图片墙 */
	private void deleteImageWall(final String imgWallUrl) {
		// Asks the server to remove one wall picture. Only resultCode 10000 edits the local list:
		// the entry is removed and, if the wall dropped from eight pictures to seven, the "add"
		// sentinel is appended again; with seven pictures plus add, removal leaves six plus add
		// and nothing is appended.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pictureUrl", imgWallUrl);
		String url = "http://api.app-host.example:5003/tutong/app/userInfo/deletePictureWall";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The callback can arrive after the fragment is detached, when there is no
				// activity to toast on.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						imgWall.remove(imgWallUrl);
						if (imgWall.size() == 7
								&& !"add"
										.equals(imgWall.get(imgWall.size() - 1))) {
							imgWall.add("add");
						}
						adapter.notifyDataSetChanged();
					}
					LogUtil.i("APP", "删除照片墙返回的的数据" + json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/* 修改用户头像 */

	private void updateUserHeadIcon() {
		// Uploads the temp file as the new head photo. The temp file is deleted on any successful
		// HTTP response, and only a string resultCode of "10000" stores the returned result as the
		// user's photo URL in UserConfig and persists it.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("file", imgFile);
		String url = "http://api.app-host.example:5003/tutong/app/userInfo/updateUserHeadIcon";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (file.exists()) {
					file.delete();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					
					if("10000".equals(resultCode)){
						String result = json.getString("result");
						if(result != null){
							UserConfig.getInstance(getActivity()).setUserPhotoUrl(result);
							UserConfig
							.getInstance(getActivity()).save(
									getActivity());
						}
					}
					
					
					LogUtil.i("APP", "修改头像返回的的数据" + json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/* 上传照片墙 */

	private void uplodImageWall() {
		// Uploads the temp file as a wall picture. On resultCode 10000 the returned URL is
		// inserted just before the trailing "add" entry; if the list then has nine entries, index
		// 8, the sentinel, is dropped, e.g. seven pictures plus add become eight pictures and no
		// add cell.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("file", imgFile);
		String url = "http://api.app-host.example:5003/tutong/app/userInfo/addPictureWall";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (file.exists()) {
					file.delete();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String url = json.getString("result");
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						imgWall.add(imgWall.size() - 1, url);
						if (imgWall.size() == 9) {
							imgWall.remove(8);
						}
						adapter.notifyDataSetChanged();
					}
					LogUtil.i("APP", "上传照片墙返回的的数据" + json.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/* 修改用户背景 */

	private void updateUserBackground() {
		// Uploads the temp file as the profile background; the response is only logged, since the
		// new image is already displayed locally.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("file", imgFile);
		String url = "http://api.app-host.example:5003/tutong/app/userInfo/updateUserBackground";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (file.exists()) {
					file.delete();
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("APP", "修改用户背景返回的的数据" + json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Fetches the profile using the user id as both id and loginId. On resultCode 10000 the
	 * "result" object is cached and applied; 9999 shows an error toast; transport failures are
	 * ignored, leaving whatever is shown.
	 */
	private void getUserInfo() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		params.addBodyParameter("loginId", userId);
		String url = "http://api.app-host.example:5003/tutong/app/userInfo/queryUserInfo";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("APP", "个人中心数据" + json.toString());
					int resultCode = json.getInt("resultCode");
					if (resultCode == 10000) {
						JSONObject resultJson = json.getJSONObject("result");
						handJsonData(resultJson);
						initUserValue();
					} else if (resultCode == 9999) {
						Toast.makeText(getActivity(), R.string.regist_error1,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stores the raw result JSON in the user's CacheDB row, updating it or inserting one, before
	 * parsing, so the cache is written even if a later field lookup throws. Scalar fields default
	 * to "" when absent and the optional "Dynamic" object supplies the latest post; PictureWalls
	 * and InterestRelations are required arrays whose absence throws JSONException to the caller.
	 */
	private void handJsonData(final JSONObject resultJson) throws JSONException {
		if(resultJson != null){
			final List<CacheDB> cacheList = DataSupport.where("userId = ?",userId).limit(1).find(CacheDB.class);
			if(cacheList != null && cacheList.size() > 0){
				final CacheDB cache = cacheList.get(0);
				cache.setMeInfoJson(resultJson.toString());
				// updateAll rewrites every row with this user id, not only the one just read.
				cache.updateAll("userId = ?",userId);
			}else{
				final CacheDB cache = new CacheDB();
				cache.setUserId(userId);
				cache.setMeInfoJson(resultJson.toString());
				cache.save();
			}
			id = resultJson.has("id") ? resultJson.getString("id") : "";
			sex = resultJson.has("sex") ? resultJson.getString("sex") : "";
			name = resultJson.has("nickName") ? resultJson
					.getString("nickName") : "";
			loginTime = resultJson.has("loginTime") ? resultJson
					.getString("loginTime") : "";
			headImg = resultJson.has("headIcon") ? resultJson
					.getString("headIcon") : "";
			background = resultJson.has("background") ? resultJson
					.getString("background") : "";
			sign = resultJson.has("sign") ? resultJson.getString("sign") : "";
			birthday = resultJson.has("birthday") ? resultJson.getString("birthday") : "";
			age = resultJson.has("age") ? resultJson.getString("age") : "";
			targetArea = resultJson.has("targetArea") ? resultJson
					.getString("targetArea") : "";
			interest = resultJson.has("interest") ? resultJson
					.getString("interest") : "";
			systemAccount = resultJson.has("systemAccount") ? resultJson
					.getString("systemAccount") : "";
			count = resultJson.has("count") ? resultJson.getString("count") : "";
			JSONObject personalDynamicVo = resultJson.has("Dynamic") ? resultJson
					.getJSONObject("Dynamic") : new JSONObject();
			releasePlace = personalDynamicVo.has("releasePlace") ? personalDynamicVo
					.getString("releasePlace") : "";
			content = personalDynamicVo.has("content") ? personalDynamicVo
					.getString("content") : "";
			imageCollection = personalDynamicVo.has("imageCollection") ? personalDynamicVo
					.getString("imageCollection") : "";
			JSONArray PictureWalls = resultJson.getJSONArray("PictureWalls");
			JSONArray InterestRelations = resultJson
					.getJSONArray("InterestRelations");
			// Interests are appended to inters on every call.
			for (int i = 0; i < InterestRelations.length(); i++) {
				String customInterestContent = InterestRelations.getJSONObject(i).getString("customInterestContent");
				inters.add(customInterestContent);
			}
			// The wall is rebuilt from scratch, then the "add" sentinel is appended only while
			// there are fewer than eight pictures, e.g. 3 pictures give four entries and 8 give
			// eight entries with no add cell.
			imgWall.clear();
			for (int i = 0; i < PictureWalls.length(); i++) {
				String pictureUrl = PictureWalls.getJSONObject(i).getString("pictureUrl");
				imgWall.add(pictureUrl);
			}
			/* 显示最后的添加按钮 */
			if (PictureWalls.length() < 8) {
				imgWall.add("add");
			}
		}
		
	}

	/**
	 * Copies the parsed fields into the views and refreshes the wall grid; the displayed name
	 * comes from UserConfig rather than the parsed nickName.
	 */
	private void initUserValue() {
		if (age != null) {
			dynamic_num.setText(count + "");
			user_name.setText(UserConfig.getInstance(getActivity()).getNickName());
			dynamic_loca.setText(releasePlace);
			// A count of exactly "0" shows the no-posts text; any other value, including "", shows
			// the latest post content.
			if ("0".equals(count)) {
				dynamic_content.setText("暂无动态");
			} else {
				dynamic_content.setText(content);
			}
			
			login_time.setText(DataUtil.formatTimeString(getActivity(), loginTime));// 展示最后登录的时间

			// Distance shows 0m when the returned id matches the stored user id.
			if (id.equals(UserConfig.getInstance(getActivity()).getUserId())) {
				distance_from.setText("0m");
			}
			if (!TextUtils.isEmpty(imageCollection)) {
				if (imageCollection.startsWith("http")) {
					ImageLoader.getInstance().displayImage(imageCollection, dynamic_img, dynamicoption, animateFirstListener);
				} else {
					// Relative post images load from the image host with the narrow_ prefix, the
					// same rule as wall cells.
					ImageLoader.getInstance().displayImage("http://res.media-host.example:5007/tt/img/narrow_" + imageCollection, dynamic_img, dynamicoption, animateFirstListener);
				}
			} else {
				dynamic_img.setImageResource(R.drawable.pic);
			}
			system_account.setText(systemAccount);

			sign_text_dis.setText(sign);

			
			adapter.notifyDataSetChanged();

			
			if (!TextUtils.isEmpty(headImg)) {
				if (headImg.startsWith("http")) {
					ImageLoader.getInstance().displayImage(headImg, user_profile_photo, headoption, animateFirstListener);
				} else {
					ImageLoader.getInstance().displayImage("http://res.media-host.example:5007/tt/img/narrow_" + headImg, user_profile_photo, headoption, animateFirstListener);
				}
			} else {
				user_profile_photo.setImageResource(R.drawable.dabai);
			}

			if (!TextUtils.isEmpty(background)) {
				if (background.startsWith("http")) {
					ImageLoader.getInstance().displayImage(background, userprofile_bg, options, animateFirstListener);
				} else {
					// Relative backgrounds use the image host path without the narrow_ prefix,
					// unlike the head photo and wall pictures.
					ImageLoader.getInstance().displayImage("http://res.media-host.example:5007/tt/img/" + background, userprofile_bg, options, animateFirstListener);
				}
			} else {
				userprofile_bg.setImageResource(R.drawable.me_bg);
			}

			// Sex "F" picks the female badge; any other value, including "", gets the male badge.
			if ("F".equals(sex)) {// 用户为女生则显示这个背景
				user_age_txt.setBackgroundResource(R.drawable.corner_theme_sex_woman);
				user_age_txt.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_won, 0, 0, 0);
			} else {
				user_age_txt.setBackgroundResource(R.drawable.corner_theme_sex_man);
				user_age_txt.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ico_man, 0, 0, 0);
			}
			user_age_txt.setText(age);
		}
	}

	/**
	 * The receiver was registered on the host activity, so it is removed through the activity; it
	 * is null when no user id was found and nothing was registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refMsgReceiver != null) {
			getActivity().unregisterReceiver(refMsgReceiver);
		}
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the static
	 * synchronized list remembers every URI shown in the process, so later loads, e.g. after a
	 * grid cell is reused, appear without animation.
	 */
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

	/**
	 * Both broadcast actions trigger the same full profile refetch through getUserInfo.
	 */
	class RefMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("SEND_DYNAMIC_ACTION".equals(intent.getAction())) {
				getUserInfo();
			}
			if (("DYNAMIC_DELETE").equals(intent.getAction())) {
				getUserInfo();
			}
		}
	}
}

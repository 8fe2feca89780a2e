/*
 * Runs a report screen where the user picks one of six reasons, optionally adds up to 200
 * characters of text and attaches images, then confirms and posts everything to one of two report
 * endpoints. Images come from a multi-photo picker, the system gallery, the camera or a crop
 * activity, each returning through onActivityResult, and are stored in the parallel lists files
 * and bitmaplist that feed the grid adapter. Both lists end with a null placeholder that the
 * adapter shows as the add slot, so new entries are inserted just before it. Deletions arrive
 * either from the adapter callbacks or as an EventBus event, and those paths must keep the two
 * lists and the path lists in step.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.adapter.ReportImageAdapter;
import com.lanvotia.sameway.adapter.ReportImageAdapter.ReportImageClickListener;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the six reason check boxes and as the adapter's callback for the
 * add slot, deletion and full-screen preview.
 */
public class ReportActivity extends BaseActivity implements OnClickListener  ,ReportImageClickListener{
	private Context context;
	private EditText otherText;
	private Button btnreport;

	/**
	 * Holds the last bitmap returned by the crop activity in setPicToView.
	 */
	private Bitmap bitMap;
	
	/**
	 * Each rl row pairs with the cb box of the same digit; only the boxes get click listeners.
	 */
	private RelativeLayout rl0,rl1,rl2,rl3,rl4,rl5;
	private CheckBox cb0,cb1,cb2,cb3,cb4,cb5;
	
	/**
	 * 图片选择对话框中的按钮
	 */
	private Button imgSelect, cameraSelect, cancelBtn;

	/**
	 * Shows the adapter built over bitmaplist and files.
	 */
	private GridForScrollView dynamicImageSend;
	private ReportImageAdapter adapter;
	
	/**
	 * Target file made by initFile; the camera writes its capture here and saveBitmapToFile
	 * overwrites it with the processed image.
	 */
	private File tempFile;
	private File imgFile;
	/**
	 * Index-aligned with bitmaplist: entry i of both lists describes the same image, and the
	 * trailing null in each is the add placeholder.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();

	/**
	 * Stays empty until a reason box is clicked, and the report button refuses to submit while it
	 * is empty.
	 */
	String reportType="";
	String userId;
	String activityType;
	String activityId;
	String friendId;
	
	//图片上传，刷新ui
	private Handler handler = new Handler();
	/**
	 * Working folder for compressed copies; its contents are wiped in initData every time the
	 * screen opens.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory()+ "/SameWay/Picture";
	int dex=0 ; //用于区分两种图片显示（1是相机2是删除按钮）
	
	Intent intent ;

	TextView tv_explan ;

	ImageView choose;
	TextView chooseText;
	
	/**
	 * The order matters: initData needs the grid found in initView, and initEvent needs btnreport
	 * from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		setTitleText("举报");
		intent =getIntent();
		context = this;
		initView();
		initData();
		initEvent();
		/** 选择照片张数限制 */
		SameWayApplication.IMAGE_SELECT_LIMIT = 3;
		// Registration lets onEventMainThread receive the delete event from the preview screen.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy(){
		// Unregistering here stops the bus from delivering events to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * Looks up all views; every box routes its clicks to onClick(View), which picks the reason.
	 */
	public void initView(){
		
		tv_explan = (TextView) findViewById(R.id.tv_explain);
		otherText = (EditText) findViewById(R.id.etother);
		btnreport = (Button) findViewById(R.id.btn_report);
		
		dynamicImageSend = (GridForScrollView) findViewById(R.id.dynamic_image_send);
		
		rl0 = (RelativeLayout) findViewById(R.id.pornography);
		rl1 = (RelativeLayout) findViewById(R.id.rumor);
		rl2 = (RelativeLayout) findViewById(R.id.sensitive);
		rl3 = (RelativeLayout) findViewById(R.id.plagiarize);
		rl4 = (RelativeLayout) findViewById(R.id.waste);
		rl5 = (RelativeLayout) findViewById(R.id.harass);
		
		cb0 = (CheckBox) findViewById(R.id.cb0);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		cb3 = (CheckBox) findViewById(R.id.cb3);
		cb4 = (CheckBox) findViewById(R.id.cb4);
		cb5 = (CheckBox) findViewById(R.id.cb5);
		
		cb0.setOnClickListener(this);
		cb1.setOnClickListener(this);
		cb2.setOnClickListener(this);
		cb3.setOnClickListener(this);
		cb4.setOnClickListener(this);
		cb5.setOnClickListener(this);
	}
	
	/**
	 * Reads the user id and the intent extras that decide which endpoint is used and what ids are
	 * sent.
	 */
	public void initData(){
		userId = UserConfig.getInstance(context).getUserId();
		activityType = getIntent().getStringExtra("activityType");
		activityId = getIntent().getStringExtra("activityId");
		friendId = getIntent().getStringExtra("friendId");
		
		//初始化图片的adapter
		bitmaplist.add(null);
		// With the null added to bitmaplist just above, this creates the placeholder both lists
		// keep as their last entry.
		files.add(null);
		adapter = new ReportImageAdapter(this,this,bitmaplist,files,
				R.layout.item_report_image);
		dynamicImageSend.setAdapter(adapter);
		
		//每次初始化时先删除图片
		File f = new File(fileUrl);
		// listFiles returns null when the folder does not exist yet, so the loop is skipped on a
		// first run.
		File[] file = f.listFiles();
		if(file!=null){
			for (int i = 0; i < file.length; i++) {
				file[i].delete();
			}
		}
		
	}
	
	/**
	 * Wires the back arrow, which hides the keyboard before closing, and the submit button.
	 */
	public void initEvent(){
		
		/** 返回 */
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.getInstance().hideSoftKeyboard(v, context);
				finish();
			}
		});
		
		btnreport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Validation order: a reason is required first, then the trimmed text length; only
				// when both pass is the confirm dialog shown.
				if(TextUtils.isEmpty(reportType)){
					Toast.makeText(context, "请选择举报原因", Toast.LENGTH_SHORT).show();
				}else{
					String reportContent = otherText.getText().toString().trim();
					// The limit counts characters after trimming, so 201 characters are rejected
					// and 200 are accepted.
					if(reportContent.length()>200){
						Toast.makeText(context, "补充说明内容输入字数过长!", Toast.LENGTH_SHORT).show();
					}else{
						showDialog(reportContent);
					}
				}
			}
		});
		
		
	}

	/** 打开浏览选择图片界面 */
	private static final int REQUEST_CODE_PHOTO_GALLERY = 10002;

	/**
	 * Opens the multi-photo picker; size from the adapter is not used here.
	 */
	@Override
	public void clickImage(int size) {
		Intent intent = new Intent(this, ChoosePhotoActivity.class);
		/** 最多选择照片张数 */
		intent.putExtra("maxcount", 4);
		if (paths != null) {
			// Seeds paths with the already chosen temppaths so the picker receives the current
			// selection.
			paths.clear();
			paths.addAll(temppaths);
			intent.putExtra("paths", paths);
		}
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
	}
	
	/**
	 * temppaths keeps every picker path chosen so far; paths is a working copy passed to the
	 * picker and to handleImage.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> temppaths = new ArrayList<String>();

	/**
	 * Only temppaths loses the entry here; the bitmap and file lists are not touched by this
	 * callback.
	 */
	@Override
	public void clickDel(int position) {
		temppaths.remove(position);
	}

	@Override
	public void clickImageForLook(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);

		String strUrl = "";
		// image_urls
		for (int i = 0; i < temppaths.size(); i++) {
			if(temppaths.get(i) != null){
				strUrl += "file://" + temppaths.get(i) + ",";
			}
		}
		if (strUrl.length() > 0) {
			strUrl = strUrl.substring(0, strUrl.length() - 1);
		}

		// With no paths strUrl is empty, and split yields a one-element array holding an empty
		// string.
		intent.putExtra("image_urls", strUrl.split(","));
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	//用户举报
	private void insertUserReport(String reportContent) {
		// Posts a report against another user; chosen by showDialog when activityType is "3".
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("activityType", activityType);
		params.addBodyParameter("otherUserId", friendId);
		params.addBodyParameter("reportType", reportType);
		params.addBodyParameter("reportContent", reportContent);
		// A size above 1 means at least one image besides the placeholder; files [f0, f1, null]
		// send imageCollection1 and imageCollection2.
		if (files.size() > 1) {
			for (int i = 0; i < files.size(); i++) {
				if(files.get(i) != null){
					params.addBodyParameter("imageCollection" + (i+1), files.get(i));
					LogUtil.i("sameway", "imageCollection"+i+"="+files.get(i));
				}
			}
		}
		
		// The blocking HUD is dismissed first in both callbacks, so it closes whether the request
		// fails or succeeds.
		SimpleHUD.showLoadingMessage(context, "请稍候...", false);
		String url = "http://api.report.example:5006/tutong/app/userInfo/insertReportUser";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						SimpleHUD.dismiss();
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
						SimpleHUD.dismiss();
						try {
							// Only resultCode 10000 closes the screen; 9998 and 9999 show their
							// own toasts, any other code shows nothing, and a parse error is only
							// printed.
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("sameway", "判断是否举报成功json="+json);
							String code = json.getString("resultCode");
							if ("10000".equals(code)) {
								Utils.getInstance().showTextToast("举报成功!",getApplicationContext());
								finish();
							}else if("9998".equals(code)) {
								Utils.getInstance().showTextToast("参数错误!",getApplicationContext());
							}else if("9999".equals(code)) {
								Utils.getInstance().showTextToast("服务器异常!",getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	//举报活动
	private void insertReport(String reportContent) {
		// Same flow as insertUserReport, except it sends activityId instead of otherUserId to the
		// activity report endpoint.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("activityType", activityType);
		params.addBodyParameter("activityId", activityId);
		params.addBodyParameter("reportType", reportType);
		params.addBodyParameter("reportContent", reportContent);
		if (files.size() > 1) {
			for (int i = 0; i < files.size(); i++) {
				if(files.get(i) != null){
					params.addBodyParameter("imageCollection" + (i+1), files.get(i));
					LogUtil.i("sameway", "imageCollection"+i+"="+files.get(i));
				}
			}
		}
		
		SimpleHUD.showLoadingMessage(context, "请稍候...", false);
		String url = "http://api.report.example:5006/tutong/app/userInfo/insertReport";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						SimpleHUD.dismiss();
						Utils.getInstance().showTextToast(
								getString(R.string.tip_network_fail),getApplicationContext());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
						SimpleHUD.dismiss();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							LogUtil.i("sameway", "判断是否举报成功json="+json);
							String code = json.getString("resultCode");
							if ("10000".equals(code)) {
								Utils.getInstance().showTextToast("举报成功!",getApplicationContext());
								finish();
							}else if("9998".equals(code)) {
								Utils.getInstance().showTextToast("参数错误!",getApplicationContext());
							}else if("9999".equals(code)) {
								Utils.getInstance().showTextToast("服务器异常!",getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 选择图片回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: the photo picker constant, 1 for camera capture, 4 for gallery pick and 3
		// for crop.
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_GALLERY:
			if (data != null) {
				// The picker reports success with an extra named code equal to 100 rather than
				// through resultCode.
				int code = data.getIntExtra("code", -1);
				if (code == 100) {
					ArrayList<String> pathList = data
							.getStringArrayListExtra("paths");
					// Removing temppaths from paths, which clickImage filled from temppaths,
					// leaves only what was not chosen before; the returned list is then appended
					// and recorded in temppaths.
					paths.removeAll(temppaths);
					paths.addAll(pathList);
					temppaths.addAll(paths);
					dynamicImageSend.setFocusable(false);
					// Only the paths list is compressed, on a background thread, and handed to the
					// grid.
					handleImage(paths);
				}
			}
			break;
		// The camera writes to tempFile, so data may be null here and setFileToView reads tempFile
		// instead.
		case 1:// 拍照后返回
			setFileToView(requestCode, data); // 调用压缩Bitmap方法获得压缩后的图片
			break;
		// A gallery result without a Uri is ignored before it reaches setFileToView.
		case 4:
			if(data != null && data.getData() != null){
				setFileToView(requestCode, data); // 调用压缩Bitmap方法获得压缩后的图片
			}
			break;

		// Crop results carry the bitmap in the intent extras.
		case 3:
			if (data != null) {
				setPicToView(data);// 保存在手机SD卡中
			}
			break;
		}
	}
	
	/**
	 * 多线程，处理图片压缩
	 * @param paths
	 */
	private void handleImage(final ArrayList<String> paths) {
		// Decoding and compression run off the UI thread, and list changes are posted to the
		// main-thread handler because the adapter reads the lists.
		new Thread() {
			@Override
			public void run() {
				for (String path : paths) {
					LogUtil.i("tester", "image path:" + path);
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) {
						filePicture.mkdirs();
					}
					// A random UUID name means repeated selections of the same photo never
					// overwrite each other.
					final File file = new File(Environment.getExternalStorageDirectory()+"/SameWay/Picture/"+Utils.getInstance().getUUID()+".jpg");
					
					// When a path cannot be decoded the loop stops here, so later paths in the
					// same batch are not processed.
					final Bitmap bmp = ImageUtil.getSmallBitmap(path);
					if(bmp == null){
						break;
					}
					
					// Writes a quality-50 JPEG to disk for upload, while the smaller decoded
					// bitmap itself is shown in the grid.
					NativeUtil.compressBitmap(bmp, 50, file.getPath(), true, 1);
					
					//最多显示五张图片
					if (bitmaplist.size() >=5) {
						break;
					}else{
						//更新图片列表
						handler.post(new Runnable() {
							public void run() {
								// Checked again because several posted runnables can be queued
								// before any of them grows the list, so the background check alone
								// could exceed the limit.
								if (bitmaplist.size() < 5) {
									files.add(files.size() - 1,file);
									bitmaplist.add(bitmaplist.size() - 1,bmp);
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * 通知图片路径，粗拉选择相同与拍照
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void setFileToView(int requestCode, Intent data) {

		// Resolves a file path either from a gallery Uri through the MediaStore DATA column or
		// from tempFile after a camera capture, then shrinks, saves and shows the image.
		String picPath = "";
		if (requestCode == 4) { // 从相册选择
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}

			// Projection with only the DATA column, which holds the file path of the picked image.
			String[] pojo = { MediaStore.Images.Media.DATA };

			Cursor cursor = this
					.getContentResolver()
					.query(uri, pojo, null, null,
							null);

			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}

		} else if (requestCode == 1) { // 拍照选择
			if (tempFile != null) {
				picPath = tempFile.getPath();
			}
		}

		// Only .png, .PNG, .jpg and .JPG are accepted, so a path ending in .jpeg is rejected, as
		// is a null path from the cursor.
		if (picPath == null
				|| (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
						&& !picPath.endsWith(".jpg") && !picPath
							.endsWith(".JPG"))) { // 判断图片格式正确性
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		} else {
			// Allocates a fresh tempFile before saving, so a camera capture is read from the old
			// file and written to a new one.
			initFile();
			Bitmap bmp = ImageUtil.getSmallBitmap(picPath);
			if(bmp!=null){
				bmp	= ImageUtil.imageZoom(bmp);
				try {
					imgFile = saveBitmapToFile(bmp, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Inserting at size minus one keeps the null placeholder last in both lists; the
				// grid gets a 240 by 240 thumbnail while files holds the full zoomed image.
				files.add(files.size() - 1,imgFile);
				bitmaplist.add(bitmaplist.size() - 1,ImageUtil.scaleImage(bmp, 240, 240));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the system crop activity for a square 150 by 150 JPEG returned inline in the
		// result, handled as request 3 by setPicToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 调用系统的裁剪，拍照图片不进入此方法
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {

		// Saves the cropped bitmap to a new temp file and adds it to both lists.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");
			if (bitMap != null) {
				try {
					initFile(); 
					imgFile = saveBitmapToFile(bitMap, tempFile);
					files.add(files.size() ,imgFile);
					bitmaplist.add(bitmaplist.size() ,bitMap);
					adapter.notifyDataSetChanged();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 初始化生成图片文件：拍照选择图片
	 */
	private void initFile(){
		// Creates the picture folder when missing and points tempFile at a new UUID-named JPEG;
		// the file itself is not created here.
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()+"/SameWay/Picture/"+Utils.getInstance().getUUID()+".jpg");
		tempFile = file;
	}

	/**
	 * 用于把图片存储在文件系统上（由于路径错误、硬盘原因以及SD空间不足等多方面原因可能导致失败）
	 * 
	 * @param bmp
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public File saveBitmapToFile(Bitmap bmp, File file) throws IOException {

		// Any existing file is replaced, and the bitmap is written as JPEG at quality 100.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(
				new FileOutputStream(file));
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		return file;
	}

	/**
	 * 图片| 相机选择对话框
	 */
	private void showDialog(final Bitmap item,final int position) {
		// Bottom sheet that offers gallery or camera, or, when dex is 2, only a delete action for
		// the given bitmap and list position.
		View view = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		
		// In delete mode the gallery button is hidden and the camera button turns into the delete
		// button.
		if(dex==2){
			imgSelect.setVisibility(View.GONE);
			cameraSelect.setText("删除");
			cameraSelect.setBackgroundResource(R.drawable.photo_cancel_selector);
		}

		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height pushes the dialog to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();

		imgSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// The pick result returns as request 4 and is handled by setFileToView.
				startActivityForResult(intent, 4);
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cameraSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Without camera permission only the permission prompt is shown; otherwise the
				// capture is written straight to a new tempFile.
				if(dex==1){
					if(!Utils.getInstance().hasCameraPermission(context)){
						Utils.getInstance().showCameraPersimission(context);
					}else{
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						initFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						startActivityForResult(intent, 1);
					}
				}else if(dex==2){
						// The bitmap is removed by identity and the file by position, so both
						// lists shrink together.
						bitmaplist.remove(item);
						files.remove(position);
						adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Any box click reveals the explanation and text field; the box ids map in order to
		// reasons "1" through "6".
		tv_explan.setVisibility(View.VISIBLE);
		otherText.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.cb0:
			reportType = "1";//色情/暴力/反动
			setNoFocusPic(cb0);
			break;
		case R.id.cb1:
			reportType = "2";
			setNoFocusPic(cb1);
			break;
		case R.id.cb2:
			reportType = "3";
			setNoFocusPic(cb2);
			break;
		case R.id.cb3:
			reportType = "4";
			setNoFocusPic(cb3);
			break;
		case R.id.cb4:
			reportType = "5";
			setNoFocusPic(cb4);
			break;
		case R.id.cb5:
			reportType = "6";
			setNoFocusPic(cb5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除图片
	 * @param event
	 */
	public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
		// Handles deletion from the preview screen; indexes beyond the list are ignored.
		if (bitmaplist.size() > event.deleteIndex) {
			
			// When the last entry is an image rather than the placeholder, the placeholder is
			// appended first so it remains after the removal.
			if(bitmaplist.get(bitmaplist.size()-1) != null){
				bitmaplist.add(null);
				files.add(null);
			}
			
			bitmaplist.remove(event.deleteIndex);
			files.remove(event.deleteIndex);
			adapter.notifyDataSetChanged();
			
			if(temppaths.contains(event.path.substring(7,event.path.length() ))){
				temppaths.remove(event.path.substring(7,event.path.length() ));
			}
			if(paths.contains(event.path.substring(7,event.path.length() ))){
				paths.remove(event.path.substring(7,event.path.length() ));
			}
		}
	}
	
	
	/**
	 * Marks only the given box as chosen by swapping drawables on all six, so the reasons behave
	 * as a single choice regardless of each box's checked state.
	 */
	private void setNoFocusPic(CheckBox cb){
		cb0.setButtonDrawable(R.drawable.list_icon_select_no);
		cb1.setButtonDrawable(R.drawable.list_icon_select_no);
		cb2.setButtonDrawable(R.drawable.list_icon_select_no);
		cb3.setButtonDrawable(R.drawable.list_icon_select_no);
		cb4.setButtonDrawable(R.drawable.list_icon_select_no);
		cb5.setButtonDrawable(R.drawable.list_icon_select_no);
		
		cb.setButtonDrawable(R.drawable.list_icon_select_yes);
	}
	
	/**
	 * 提醒是否举报活动Dialog
	 * @param reportContent 补充说明内容
	 */
	private void showDialog(final String reportContent) {
		// Confirmation dialog; the confirm button sends the report and closes, the cancel button
		// only closes.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.customdialog, null);
		TextView contentText = (TextView) dialogView.findViewById(R.id.message);
		contentText.setText("确定举报该信息?提交后无法撤销!");
		Button cancel = (Button) dialogView.findViewById(R.id.cancel_btn);
		Button query = (Button) dialogView.findViewById(R.id.confirm_btn);

		query.setText("举报");
		query.setTextColor(Color.RED);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		query.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// activityType "3" routes to the user report endpoint, every other value to the
				// activity report endpoint.
				if("3".equals(activityType)){
					insertUserReport(reportContent);
				}else{
					insertReport(reportContent);
				}
				dialog.cancel();
			}
		});
		dialog.setView(dialogView);
		if(!dialog.isShowing())
			dialog.show();
	}
}

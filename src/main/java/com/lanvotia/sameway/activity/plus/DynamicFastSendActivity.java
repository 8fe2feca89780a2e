/*
 * Runs a one-screen form for posting a short dynamic: a text body, a destination city, a place and
 * one picture. On start it fetches a random text, picture and destination from the server to
 * prefill the form, and it asks the location library for a single fix that fills the place label.
 * A 12-second fallback fills the label if no fix arrives. The place picker, album and camera
 * return through onActivityResult; pictures are downscaled and recompressed off the main thread
 * before they are shown. Submitting checks the fields, saves the shown picture, hands everything
 * to SendDycService, switches the main screen to its discover tab and closes.
 */
package com.lanvotia.sameway.activity.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SendDycService;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.VerticalImageSpan;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CityDialog.OnConfirmListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the location listener and as the Runnable that the handler fires once as the location
 * timeout.
 */
public class DynamicFastSendActivity extends Activity implements AMapLocationListener, Runnable {
	private Button fast_send_submit,imgSelect, cameraSelect, cancelBtn; // 提交
	private ImageView fast_send_picture,fast_send_del; 
	private TextView fast_send_curnum,fast_send_location,fast_send_city,fast_send_change_picture,fast_send_content_text;
	private EditText fast_send_content;
	/**
	 * Sent unchanged with every post; nothing here modifies them.
	 */
	private String bowsePower = "1", dynamicType = "0";// 浏览权限，动态类型
	private LinearLayout fast_send_select_city;
	/**
	 * Holds the address picked on the place screen; while it is non-empty, a late location fix no
	 * longer overwrites the place label.
	 */
	String strdata;
	/**
	 * Stays null until the first fix arrives; run() uses that null to detect the timeout.
	 */
	private AMapLocation aMapLocation;
	/**
	 * Request codes that onActivityResult switches on to tell the place picker, the camera and the
	 * album apart.
	 */
	private final int ADDRESS_REQUEST_CODE = 1, CAMERA_REQUEST_CODE = 2,SDCARD_REQUEST_CODE = 3;
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	private Context context;
	private DisplayImageOptions options;
	/**
	 * tempFile is the current target for camera output and for compressed pictures, and initFile()
	 * replaces it with a fresh random name each time; file is the copy of the displayed picture
	 * written at submit time.
	 */
	private File tempFile,file;
	/**
	 * Same folder that initFile() builds its file paths under.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory()+"/SameWay/Picture";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_fast_send);
		// Touches outside the window do not close it.
		setFinishOnTouchOutside(false);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		fast_send_submit = (Button) findViewById(R.id.fast_send_submit);
		fast_send_picture = (ImageView) findViewById(R.id.fast_send_picture);
		fast_send_curnum = (TextView) findViewById(R.id.fast_send_curnum);
		fast_send_del = (ImageView) findViewById(R.id.fast_send_del);
		fast_send_location = (TextView) findViewById(R.id.fast_send_location);
		fast_send_content = (EditText) findViewById(R.id.fast_send_content);
		fast_send_select_city = (LinearLayout) findViewById(R.id.fast_send_select_city);
		fast_send_city = (TextView) findViewById(R.id.fast_send_city);
		fast_send_change_picture = (TextView) findViewById(R.id.fast_send_change_picture);
		fast_send_content_text = (TextView) findViewById(R.id.fast_send_content_text);
	}

	private void initData() {
		context = this;
		fast_send_picture.setImageBitmap(Utils.readBitmap(this, R.drawable.pic_default));
        // Caches downloaded pictures on disk and applies the EXIF orientation when showing them.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build();
        aMapLocManager = LocationManagerProxy.getInstance(this);
        // Asks for updates every 2000 ms or every 10 m moved; onLocationChanged(AMapLocation)
        // removes the listener after the first non-null fix, so only one fix is used.
        aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
        // After 12 s, run() checks whether any fix has arrived.
        handler.postDelayed(this, 12000);
        getContentData();
	}

	private void initEvent() {
		fast_send_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fastSendDynamic();
			}
		});
		
		fast_send_select_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CityDialog dialog = new CityDialog(DynamicFastSendActivity.this);
				dialog.setOnConfirmListener(new OnConfirmListener() {
					@Override
					public void OnConfirm(String dateStr) {
						fast_send_city.setText(dateStr);
					}
				});
				dialog.show();
			}
		});
		
		// The text is first shown read-only with an edit icon; tapping swaps in the editable
		// field, puts the cursor after the last character and opens the keyboard.
		fast_send_content_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fast_send_content_text.setVisibility(View.GONE);
				fast_send_content.setVisibility(View.VISIBLE);
				fast_send_content.setFocusable(true);
				fast_send_content.requestFocus();
				fast_send_content.setSelection(fast_send_content.getText().toString().length());
				Utils.getInstance().showSoftKeyboard(fast_send_content, context);
			}
		});
		
		fast_send_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the live character count; fastSendDynamic rejects more than 100
				// characters.
				fast_send_curnum.setText(fast_send_content.getText().toString().length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		fast_send_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the label to the placeholder, which fastSendDynamic turns into the
				// fallback place name when posting.
				fast_send_location.setText("显示位置");
				fast_send_del.setVisibility(View.GONE);
			}
		});
		
		fast_send_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicFastSendActivity.this, GeoFenceActivity.class);
				startActivityForResult(intent, ADDRESS_REQUEST_CODE);
			}
		});
		
		fast_send_change_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}

	// 发布动态
	private void fastSendDynamic() {
		String content = fast_send_content.getText().toString().trim();
		String city = fast_send_city.getText().toString().trim();
		String releasePlace = fast_send_location.getText().toString().trim();
		// The tag holds the city returned by the place picker. The placeholder becomes the
		// fallback name, a label equal to the city is kept as is, and anything else is prefixed
		// with the city, e.g. tag "Hangzhou" and label "West Lake" give "Hangzhou·West Lake".
		if (fast_send_location.getTag()!=null) {
			if(releasePlace.equals("显示位置")){
				releasePlace = "火星";
			}else if (releasePlace.equals(fast_send_location.getTag())) {
				releasePlace = fast_send_location.getTag().toString().trim();
			} else {
				releasePlace = fast_send_location.getTag().toString().trim() + "·" + releasePlace;
			}
		}
		String id = UserConfig.getInstance(getApplicationContext()).getUserId();
		// Checks run in this order and the first failure shows a toast and stops: empty text, more
		// than 100 characters, picture that cannot be saved, empty destination.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "请输入文字!", Toast.LENGTH_SHORT).show();
			return;
		} 

		if (content.length() > 100) {
			Toast.makeText(context, "输入的字数过长!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Writes whatever the picture view currently shows (default, server picture or a chosen
		// picture) to a file named by a random id; a null result means it could not be saved.
		file = Utils.getInstance().saveDrawableToSD(fast_send_picture.getDrawable(), Utils.getInstance().getUUID());
		if(file==null){
			Toast.makeText(context, "请换一张图片!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(city)) {
			Toast.makeText(context, "目的地不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The service receives the picture path and all fields as extras; the upload itself runs
		// there, after this screen has closed.
		Intent sendIntent = new Intent(getApplicationContext(), SendDycService.class);
		long fileSize = 0;
		sendIntent.putExtra("file1", file.getPath());
		sendIntent.putExtra("tag1", "");
		
		double size = fileSize * 1.0 / (1024 * 1024);
		if (size > 5.5) {
			Utils.getInstance().showTextToast("图片太大,请重新挑选图片！", context);
			return;
		}

		sendIntent.putExtra("userId", id);
		// 动态内容
		sendIntent.putExtra("content", content);
		// Covers the case where there is no tag, since the placeholder is only replaced above when
		// a tag is set.
		if (releasePlace.equals("显示位置")) {
			sendIntent.putExtra("releasePlace", "火星"); // 发表地点
		} else {
			sendIntent.putExtra("releasePlace", releasePlace); // 发表地点
		}

		sendIntent.putExtra("destination", city); // 目的地
		sendIntent.putExtra("bowsePower", bowsePower);
		sendIntent.putExtra("dynamicType", dynamicType);
		// Timestamp of the post, formatted with the shared date format.
		sendIntent.putExtra("time", DataUtil.sdf.format(new Date()));
		sendIntent.putExtra("tagType", "");
		sendIntent.putExtra("tagTypeCollection", "");
		startService(sendIntent);
		
		// Reaches the main screen through its static reference and switches it to the discover tab
		// before this screen closes.
		MainActivity.mainActiviy.radioDiscover.setSelected(true);
		MainActivity.mainActiviy.switchTab(MainActivity.EnumTabType.Type_Discover);
		
		// Remembers the destination as the user's target area and saves it.
		UserConfig.getInstance(getApplicationContext()).setTargetArea(city);
		UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
		
		finish();
		
	}
	
	/**
	 * Asks the server for a random picture and shows it in the picture view. Result code "10000"
	 * means success and "9999" a server-side failure; a malformed body is only printed.
	 */
	private void changePicture(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String url = "http://api.service.example:5006/tutong/app/dynamic/queryRandomImg";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String s) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if("10000".equals(resultCode)){
						JSONObject result = json.getJSONObject("result");
						String pictureId = result.getString("dynamicImg");
						if(!TextUtils.isEmpty(pictureId)){
							// The picture id from the reply is appended to the image base path; an
							// empty id leaves the current picture in place.
							ImageLoader.getInstance().displayImage("http://res.service.example:5007/tt/img/"+pictureId, fast_send_picture,options);
						}
						Utils.getInstance().showTextToast("更换成功", context);
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
			}
		});
	}
	
	/**
	 * Prefills the form from a random server message: the text goes into both the editable field
	 * and the read-only preview, and the destination and picture are replaced too.
	 */
	private void getContentData(){
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String url = "http://api.service.example:5006/tutong/app/dynamic/queryRandomDynamicMessage";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String s) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					if("10000".equals(resultCode)){
						JSONObject result = json.getJSONObject("result");
						String content = result.getString("content");
						String pictureId = result.getString("dynamicImg");
						String targetArea = result.getString("targetArea");
						fast_send_content.setText(content);
						VerticalImageSpan imageSpan = new VerticalImageSpan(context, R.drawable.icon_edit);  
				        // Adds four placeholder characters after the text and covers them with the
				        // edit icon span, e.g. content "abc" (length 3) puts the icon over indices
				        // 3 to 7.
				        SpannableString spannableString = new SpannableString(content+"edit");
				        spannableString.setSpan(imageSpan,  
				        		content.length(), content.length() + "edit".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						fast_send_content_text.setText(spannableString);
						fast_send_city.setText(targetArea);
						if(!TextUtils.isEmpty(pictureId)){
							ImageLoader.getInstance().displayImage("http://res.service.example:5007/tt/img/"+pictureId, fast_send_picture,options);
						}
					}else if("9999".equals(resultCode)){
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// An empty address sets the fallback name. Otherwise the address is shown, remembered in
		// strdata so later fixes keep it, and the city, if any, is stored as the tag that
		// fastSendDynamic combines with the label.
		case ADDRESS_REQUEST_CODE:
			if (data != null) {
				String location = data.getStringExtra("addr");
				String city = data.getStringExtra("city");
				if (TextUtils.isEmpty(location)) {
					fast_send_location.setText("火星");
				} else {
					fast_send_location.setText(location);
					strdata = location;
					if(!TextUtils.isEmpty(city)){
						fast_send_location.setTag(city);
					}
					fast_send_del.setVisibility(View.VISIBLE);
				}
			}
			break;
			// Reads the photo from tempFile, where the camera intent was told to write it.
			case CAMERA_REQUEST_CODE:
				setFileToView(requestCode, data);
				break;
			// An empty result, for example when the album is left without picking, is ignored.
			case SDCARD_REQUEST_CODE:
				if(data!=null&&data.getData()!=null){
					setFileToView(requestCode, data);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Empty bodies for the plain platform location callbacks; only the AMapLocation overload below
	 * does work.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Shows the city, or the fallback name when it is null, only if no address was picked; then
	 * stops updates and stores the coordinates and address in UserConfig.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			String city = "火星";
			if (location.getCity() != null) {
				city = location.getCity();
			}
			if (strdata == null || strdata.equals("")) {
				fast_send_location.setText(city);
			}
			fast_send_del.setVisibility(View.VISIBLE);
			aMapLocManager.removeUpdates(this);
			String geoLat = String.valueOf(location.getLatitude());
			String geoLng = String.valueOf(location.getLongitude());
			LogUtil.i("sameway", "定位：geoLat=" + geoLat + "---geoLng=" + geoLng);
			UserConfig.getInstance(context).setLongitude(geoLng);
			UserConfig.getInstance(context).setLatitude(geoLat);
			UserConfig.getInstance(context).setCurrentAddress(location.getAddress() == null ? "" : location.getAddress());
			UserConfig.getInstance(context).save(context);
		}
	}


	/**
	 * Timeout from initData: if no fix arrived within 12 s, location is shut down and the fallback
	 * place name is shown.
	 */
	@Override
	public void run() {
		// 定位超时
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
			fast_send_location.setText("火星");
			fast_send_del.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// After destroy the proxy is dropped, so it cannot be used again in this screen.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	 /**选择相册、相机的dialog**/
	private void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		// 全屏显示 主要代码
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height pushes the dialog down to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围是否取消
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 相册选择图片
		imgSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent data = new Intent(Intent.ACTION_PICK);
				data.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(data, SDCARD_REQUEST_CODE);
			}
		});
		// 取消
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 拍照
		cameraSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A fresh tempFile is created first so the camera writes to a new file that
				// setFileToView can read back.
				initFile();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}
		});
	}
	
	/**初始化所需要用到的文件**/
	private void initFile() {
		// Creates the picture folder if it is missing and points tempFile at a new random .jpg
		// name inside it; the file itself is not created.
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdirs();
		}
		File file = new File(Environment.getExternalStorageDirectory()+"/SameWay/Picture/"+Utils.getInstance().getUUID() + ".jpg");
		tempFile = file;
	}

	/**
	 * Resolves the picked or shot picture to a file path, then downscales, rotates and
	 * recompresses it on a worker thread and shows the result.
	 */
	private void setFileToView(final int type, Intent data) {
		String picPath = "";
		if(type == SDCARD_REQUEST_CODE){
			if (null == data) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = data.getData();
			if (null == uri) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			// Asks the media provider for the file path behind the album URI.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		}else if(type == CAMERA_REQUEST_CODE){
			if (tempFile != null) {
				picPath = tempFile.getPath();
			}
		}
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
		final String path = picPath;
		// Only .png, .jpg and .jpeg endings in lower or upper case are accepted; any other path,
		// including an empty one, shows an error toast.
		if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".JPEG") || path.endsWith(".JPG"))) {
			// Gives tempFile a new name before the worker starts, so the compressed output never
			// overwrites the source file at path, which is still being read (for a camera shot
			// path is the previous tempFile).
			initFile();
			new Thread() {
				@Override
				public void run() {
					// The EXIF rotation is read from the original file, because the downscaled
					// bitmap carries no orientation.
					int degree = PhotoUtils.getBitmapDegree(path);
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
					if (bitmap != null) {
						// Compresses at quality 50 into tempFile; if decoding failed and bitmap is
						// null, nothing is written and the view keeps its old picture.
						NativeUtil.compressBitmap(bitmap, 50, tempFile.getPath(), true, 1);
						// Views may only be touched on the main thread, so the compressed file is
						// decoded and shown through the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap bigBitmap = ImageUtil.getSmallBitmap(tempFile.getPath());
								fast_send_picture.setImageBitmap(bigBitmap);
							}
						});
					}
				}
			}.start();
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}
	
	/** 保存方法 */
	public File saveBitmapToFile(Bitmap bitmap, File _file) throws IOException {
		if (_file.exists()) {
			_file.delete();
		}
		_file.createNewFile();
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(_file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		return _file;
	}
	
	/**
	 * The back key is ignored, so within this class only a successful submit calls finish().
	 */
	@Override
	public void onBackPressed() {

	}

	
}

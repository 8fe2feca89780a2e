/*
 * Takes a photo with the system camera and posts it, with the user's location fields, as a
 * personal dynamic. Opening the screen starts a capture right away, and retake starts another.
 * Each capture goes to a new UUID-named jpg. The path is adopted only when the camera returns
 * RESULT_OK, then passed to NativeUtil.compressBitmap and shown as a small preview. Publishing
 * builds a multipart POST from that path, UserConfig and the static location fields of
 * SameWayApplication. A network failure offers a retry dialog; a success code finishes the screen.
 */
package com.lanvotia.sameway.activity.plus.traveSnapshot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.UUID;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotSendActivity extends BaseActivity {
	public static final int NONE = 0;
	// 拍照
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTORESOULT = 3;
	private ImageView imageView;
	private TextView take,user;
	/**
	 * The path that gets uploaded. It stays null until the first capture succeeds; while null, the
	 * request is sent without file1.
	 */
	String imageFilePath;
	/**
	 * Target of the capture in progress. It is promoted to imageFilePath only on success, so a
	 * cancelled retake leaves the earlier photo selected.
	 */
	private String pendingFilePath;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snapshotsend);
		context = this;
		boolean isOpenGps = Utils.isOPenGPS(this);
		// The GPS dialog is only a prompt; onCreate goes on to start the camera either way.
		if (!isOpenGps) { // 未开启GPS

			Utils.getInstance().showOpenGpsDialog(this);
		}
		initView();
		initData();
		initEvent();
	}

	private void initView(){
		imageView = (ImageView) findViewById(R.id.picter);
		take = (TextView) findViewById(R.id.retake);
		user =(TextView) findViewById(R.id.user);
	}

	private void initData(){
		// Without camera permission, only the permission prompt is shown and no capture starts;
		// tapping retake runs this check again.
		if (!Utils.getInstance().hasCameraPermission(context)){
			Utils.getInstance().showCameraPersimission(context);
		}else{
			// Produces a path such as <image dir>/<random UUID>.jpg, so each retake writes to a
			// new file instead of the accepted one.
			pendingFilePath = FileAccessUtils.getImagePath() + File.separator + UUID.randomUUID().toString() + ".jpg";
			File temp = new File(pendingFilePath);
			Uri imageFileUri = Uri.fromFile(temp);

			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full-size image to this file, which is
			// why onActivityResult never reads the returned data intent.
			it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			// Request code 102 must match the check in onActivityResult.
			startActivityForResult(it, 102);
		}
	}

	private void initEvent(){
		//重新拍摄
		take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});

		//发布快照
		user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTravePhoto();
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 102) {
				imageFilePath = pendingFilePath;
				Bitmap bit = BitmapFactory.decodeFile(imageFilePath);
				// Passes the decoded bitmap and the same path to NativeUtil.compressBitmap, so the
				// upload sends whatever that call leaves at imageFilePath.
				net.bither.util.NativeUtil.compressBitmap(bit, 50,500, new File(imageFilePath).getAbsolutePath(), true,1);
				// The preview is loaded again from the file through ImageUtil.getSmallBitmap
				// rather than from the bitmap decoded above.
				imageView.setImageBitmap(ImageUtil.getSmallBitmap(imageFilePath));
			}
		}

	}

	/**
	 * All fields are read when this is called, so a retry from the failure dialog sends the
	 * current location values, not those of the first attempt.
	 */
	private void sendTravePhoto() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		String destination = UserConfig.getInstance(context).getTargetArea();
		if (!TextUtils.isEmpty(imageFilePath)) {
			params.addBodyParameter("file1", new File(imageFilePath));
		}
		params.addBodyParameter("userId", UserConfig.getInstance(context).getUserId()); //用户ID
		params.addBodyParameter("content", ""); //文字

		// currentCity is sent twice, as releasePlace here and as city further down. Both are
		// skipped when it is empty.
		if (!TextUtils.isEmpty(SameWayApplication.currentCity))
			params.addBodyParameter("releasePlace", SameWayApplication.currentCity); //发表地点
		params.addBodyParameter("destination", destination); //目的地
		//目的地pCode
		String postCode = CommonUtils.getPostCodeFromJson(destination);
		if(!TextUtils.isEmpty(postCode))
			params.addBodyParameter("postCode", postCode);
		params.addBodyParameter("dynamicType", "8"); //分类 8：拍照
		params.addBodyParameter("bowsePower", "1"); //权限


		//当前坐标
		if (!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context)))
			params.addBodyParameter("latitude", SameWayApplication.getCurrentLatitude(context)); //坐标纬度
		if (!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context)))
			params.addBodyParameter("longitude", SameWayApplication.getCurrentLongitude(context)); //坐标经度

		//当前城市的PostCode
		if (!TextUtils.isEmpty(SameWayApplication.currentCityPostCode)) {
			params.addBodyParameter("currentPostCode", SameWayApplication.currentCityPostCode); //城市编号
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentAddress)) {
			params.addBodyParameter("currentAddress", SameWayApplication.currentAddress); //详细地址
		}

		if (!TextUtils.isEmpty(SameWayApplication.province)) {
			params.addBodyParameter("province", SameWayApplication.province);
		}
		if (!TextUtils.isEmpty(SameWayApplication.currentCity)) {
			params.addBodyParameter("city", SameWayApplication.currentCity);
		}
		if (!TextUtils.isEmpty(SameWayApplication.area)) {
			params.addBodyParameter("area", SameWayApplication.area);
		}

		// The loading HUD is dismissed at the start of both callbacks, so it never outlives the
		// request.
		SimpleHUD.showLoadingMessage(context, "发布中...", false);

		String url = "http://api.example:5006/tutong/app/dynamic/insertPersonalDynamic";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException exception, String paramString) {
				SimpleHUD.dismiss();
				showSendDialog();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String paramString) {
				SimpleHUD.dismiss();

				JSONObject json;
				try {
					json = new JSONObject(responseInfo.result);
					String resultCode = json.getString("resultCode");
					LogUtil.i("sameway", "resultCode=" + json);
					// Only "10000" is treated as success. It broadcasts SEND_DYNAMIC_ACTION and
					// closes the screen. The other three listed codes each show a toast and keep
					// the screen open. Any unlisted code, or a response that fails to parse, does
					// nothing visible.
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("发布成功", context);
						sendBroadcast(new Intent("SEND_DYNAMIC_ACTION"));
						finish();
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					} else if ("9990".equals(resultCode)) {
						Utils.getInstance().showTextToast("账号被禁用!", getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean hasActionBar() {
		return false;
	}

	/**
	 * Retry dialog for transport failures. Its positive button calls sendTravePhoto again, which
	 * shows a new HUD; its negative button only closes the dialog.
	 */
	private void showSendDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("发布失败，是否继续发布");

		builder.setPositiveButton("继续发布", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendTravePhoto();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

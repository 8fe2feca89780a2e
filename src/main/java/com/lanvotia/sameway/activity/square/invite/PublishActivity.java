/*
 * Collects an invitation's topic, time, address, description, inviter sex, pay type, destination
 * and photos, checks them, and posts them in one multipart request. Photos are kept in two
 * parallel lists: bitmaplist feeds the grid adapter, and files is what gets uploaded. Both lists
 * always carry a null entry, which the grid draws as the add tile. Images come back through
 * onActivityResult from a multi-picker, the camera, the system gallery or a crop screen. Each is
 * compressed into the SameWay/Picture folder before it is added. onCreate calls initView, initData
 * and initEvent in that order, because each step uses views and lists set up by the one before.
 */
package com.lanvotia.sameway.activity.square.invite;

import albumgallery.ui.PhotoWallActivity;
import albumgallery.utils.ScreenUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.BandPhoneActivity;
import com.lanvotia.sameway.activity.mine.setting.DestinationActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.TimeDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements TimeDialog.OnListener {

	/**
	 * Action broadcast after a successful publish, alongside a second action, so that other
	 * screens listening for it can refresh.
	 */
	public static final String PASS_FRAGMEN_TREFMSGATION = "com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION";
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;
	public static final String PUBLIC_INVITE = "PUBLIC_INVITE";
	/**
	 * Request code for PhotoWallActivity; onActivityResult only reads its paths when the returned
	 * "code" extra is 100.
	 */
	private static final int REQUEST_CODE_PHOTO_GALLERY = 1000;
	
	private TextView backText, nextText,picterText;
	private Intent intent;
	private ImageView girlImage,boyImage;
	private TextView girlText, boyText,unlimitedText;
	private Context context;
	/**
	 * Target of the next saved image; initFile replaces it with a fresh UUID-named file under
	 * fileUrl before each save or camera capture.
	 */
	private File tempFile;
	private RadioButton mRadiotreat,mRadioaa;
	private RadioGroup mRadioGroup1, mRadioGroup2;
	private EditText placeText, titleText,explanText;
	private TextView timeText, areaText;
	/**
	 * Four pairs of highlight views, one pair per form row; the click handlers keep exactly one
	 * view of each pair visible.
	 */
	LinearLayout cil1,cil2,til1,til2,dil1,dil2,ail1,ail2;
	private ProgressDialog ProDialog;
	private CityDialog dialog;
	private GridForScrollView dynamicImageSend;
	private CommonAdapter<Bitmap> adapter;
	/**
	 * Upload files, index-aligned with bitmaplist; a null entry is the add placeholder and is
	 * skipped when the request is built.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private TextView addImg;
	private Button imgSelect, cameraSelect, cancelBtn;
	private Bitmap bitMap;
	/**
	 * Set to 2 before showDialog(Bitmap, int) so the chooser turns into a delete prompt; 1 selects
	 * the camera branch there.
	 */
	int dex = 0;
	private LinearLayout ll_img, girlLayout, boyLayout,unlimitedLayout;
	private File imgFile;
	private LinearLayout cancel, query;
	/**
	 * Grid bitmaps, parallel to files; a size of 7 means six photos plus the placeholder, which is
	 * the cap handleImage enforces.
	 */
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	/**
	 * Created on the UI thread, so runnables posted from handleImage's worker thread change the
	 * lists and adapter on the UI thread.
	 */
	private Handler handler = new Handler();
	String myId;
	/**
	 * Inviter sex sent to the server: "F", "M" or "N", with "N" (unlimited) as the default until a
	 * layout is tapped.
	 */
	String sex = "N";
	/**
	 * payType value: 2 while rb_treat is checked (its initial state) and 1 for rb_aa, kept in step
	 * by the radio group listener.
	 */
	int type = 2;
	private final int DestinationResponCode = 10000;
	/**
	 * Folder for compressed copies of chosen images; initData empties it and initFile or
	 * handleImage recreate it when missing.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		// context and the progress dialog must exist before initView and the listeners, which use
		// them.
		context = this;
		ProDialog = new ProgressDialog(this);
		ProDialog.setMessage("正在发布数据，请稍候。。。");
		// Cached user id, sent as userId in every request this screen makes.
		myId = UserConfig.getInstance(context).getUserId();
		intent = getIntent();
		initView();
		initData();
		initEvent();

	}

	public void initView() {
		// 设置titlebar上显示的文本内容
		setTitleText("发布邀约");
		backText = (TextView) findViewById(R.id.title_back);
		nextText = (TextView) findViewById(R.id.title_next);
		titleText = (EditText) findViewById(R.id.et_title);
		girlLayout = (LinearLayout) findViewById(R.id.ll_gril);
		boyLayout = (LinearLayout) findViewById(R.id.ll_boy);
		unlimitedLayout = (LinearLayout) findViewById(R.id.ll_unlimited);
		girlImage = (ImageView) findViewById(R.id.iv_gril);
		boyImage = (ImageView) findViewById(R.id.iv_boy);
		girlText = (TextView) findViewById(R.id.tv_gril);
		boyText = (TextView) findViewById(R.id.tv_boy);
		unlimitedText = (TextView) findViewById(R.id.tv_unlimited);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.feegroup);
		mRadiotreat = (RadioButton) findViewById(R.id.rb_treat);
		mRadiotreat.setChecked(true);
		mRadiotreat.setTextColor(Color.parseColor("#46b9d1"));
		mRadioaa = (RadioButton) findViewById(R.id.rb_aa);
		timeText = (TextView) findViewById(R.id.tv_time);
		areaText = (TextView) findViewById(R.id.tv_area);
		placeText = (EditText) findViewById(R.id.et_place);
		explanText = (EditText) findViewById(R.id.et_explan);
		cil1 = (LinearLayout) findViewById(R.id.cil1);
		cil2 = (LinearLayout) findViewById(R.id.cil2);
		til1 = (LinearLayout) findViewById(R.id.til1);
		til2 = (LinearLayout) findViewById(R.id.til2);
		dil1 = (LinearLayout) findViewById(R.id.dil1);
		dil2 = (LinearLayout) findViewById(R.id.dil2);
		ail1 = (LinearLayout) findViewById(R.id.ail1);
		ail2 = (LinearLayout) findViewById(R.id.ail2);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		addImg = (TextView) findViewById(R.id.send_add_img);
		dynamicImageSend = (GridForScrollView) findViewById(R.id.dynamic_image_send);
		cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		query = (LinearLayout) findViewById(R.id.ll_query);
		picterText = (TextView) findViewById(R.id.tvname);
		//设置目的地
		String destination = UserConfig.getInstance(context).getTargetArea();
		areaText.setText(destination);
	}

	public void initData() {
		// 设置要添加的图片
		if (bitmaplist.size() == 0) {
			bitmaplist.add(null);
			files.add(null);
		}
		adapter = new CommonAdapter<Bitmap>(this, bitmaplist,
				R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder helper, final Bitmap item,
					final int position) {
				ImageView imgPhoto = (ImageView) helper.getView(R.id.image);
				imgPhoto.setImageBitmap(item);
				// Only the placeholder is present: the large ll_img prompt is shown instead of a
				// grid tile.
				if (bitmaplist.size() - 1 <= 0) {
					ll_img.setVisibility(View.VISIBLE);
					imgPhoto.setVisibility(View.GONE);
					imgPhoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Placeholder plus at most five photos still leaves room, so the
							// gallery opens.
							if (bitmaplist.size() <= 6) {
								jumpPhotoGallery();
							}
						}
					});

				} else {
					// A null item is the add tile inside a non-empty grid; tapping it opens the
					// picker until the lists reach seven entries.
					if (item == null) {
						ll_img.setVisibility(View.GONE);
						imgPhoto.setVisibility(View.VISIBLE);
						imgPhoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (bitmaplist.size() <= 6) {
									jumpPhotoGallery();
								} else {
									Toast.makeText(PublishActivity.this.context, "最多添加6张", Toast.LENGTH_SHORT).show();
								}
							}
						});

					} else {
						ll_img.setVisibility(View.GONE);
						imgPhoto.setVisibility(View.VISIBLE);
						imgPhoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Photo tiles open the chooser in delete mode for this bitmap and
								// its position in both lists.
								dex = 2;
								showDialog(item,position);
							}
						});
					}
				}

			}

		};
		this.dynamicImageSend.setAdapter(adapter);
		// Deletes every file left in the picture folder, so only copies made in this session end
		// up there; listFiles gives null if the folder is missing.
		File f = new File(fileUrl);
		File file[] = f.listFiles();
		if(file != null){
			 for (int i = 0; i < file.length; i++) {
				file[i].delete();
			}
		}
	}

	public void initEvent() {
		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// Back closes at once only when every text field is empty and files holds nothing
				// but the placeholder (size below 2); otherwise it asks first.
				String topic = titleText.getText().toString().trim();
				String time = timeText.getText().toString();
				String address = placeText.getText().toString().trim();
				String description = explanText.getText().toString().trim();
				
				if( TextUtils.isEmpty(topic) && TextUtils.isEmpty(time)&& TextUtils.isEmpty(address) && TextUtils.isEmpty(description) && files.size() < 2 ){
					finish();
				}else{
					showExitDialog();
				}
				
			}
		});
		
		placeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the address field shows the address row's second highlight view and
				// returns every other pair to its first.
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.GONE);
				ail2.setVisibility(View.VISIBLE);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Checks run in order and stop at the first failure with a toast. Limits are 100
				// characters for the topic, 50 for the address and 200 for the description, and a
				// destination is required. The request is sent only when a bound phone number
				// exists.
				String topic = titleText.getText().toString().trim();
				String time = timeText.getText().toString();
				String address = placeText.getText().toString().trim();
				String description = explanText.getText().toString().trim();
				String targetArea = areaText.getText().toString();
				String phone = UserConfig.getInstance(context).getUserPhone();
				LogUtil.i("sameway", "绑定的手机号码Phone="+phone);
				if (TextUtils.isEmpty(topic)) {
					Toast.makeText(context, "请设置主题!", Toast.LENGTH_SHORT).show();
				} else if (topic.length() > 100){
					Toast.makeText(context, "主题字数过长!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(time)) {
					Toast.makeText(context, "请设置活动时间!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(address)) {
					Toast.makeText(context, "请设置详细地址!", Toast.LENGTH_SHORT).show();
				} else if (address.length() > 50){
					Toast.makeText(context, "地点输入字数过长!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(description)) {
					Toast.makeText(context, "请设置说明内容!", Toast.LENGTH_SHORT).show();
				} else if (description.length() > 200){
					Toast.makeText(context, "邀约说明字数过长!", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(targetArea)) {
					Toast.makeText(context, "请选择目的地!", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(phone)) {
					// No bound phone number: the user is offered the binding screen instead of
					// publishing.
					showDialog();
				} else{
					sendMeet(topic, sex, time, address, description, type, targetArea);
				}

			}

		});

		girlLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the three sex options swaps the icons and text colours to mark itself,
				// then sets sex to its code.
				girlImage.setBackgroundResource(R.drawable.girl_pre);
				boyImage.setBackgroundResource(R.drawable.boy1);
				girlText.setTextColor(Color.parseColor("#46b9d1"));
				boyText.setTextColor(Color.parseColor("#7d7d7d"));
				unlimitedText.setTextColor(Color.parseColor("#7d7d7d"));
				sex = "F";
			}
		});

		boyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				girlImage.setBackgroundResource(R.drawable.girl1);
				boyImage.setBackgroundResource(R.drawable.boy_pre);
				girlText.setTextColor(Color.parseColor("#7d7d7d"));
				boyText.setTextColor(Color.parseColor("#46b9d1"));
				unlimitedText.setTextColor(Color.parseColor("#7d7d7d"));
				sex = "M";
			}
		});
		
		unlimitedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				girlImage.setBackgroundResource(R.drawable.girl1);
				boyImage.setBackgroundResource(R.drawable.boy1);
				girlText.setTextColor(Color.parseColor("#7d7d7d"));
				boyText.setTextColor(Color.parseColor("#7d7d7d"));
				unlimitedText.setTextColor(Color.parseColor("#46b9d1"));
				sex = "N";
			}
		});

		mRadioGroup2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Maps the checked button to payType (treat gives 2, aa gives 1) and
						// recolours both labels to match.
						if (checkedId == mRadiotreat.getId()) {
							type = 2;
							mRadiotreat.setTextColor(Color.parseColor("#46b9d1"));
							mRadioaa.setTextColor(Color.parseColor("#7d7d7d"));
						} else if (checkedId == mRadioaa.getId()) {
							type = 1;
							mRadiotreat.setTextColor(Color.parseColor("#7d7d7d"));
							mRadioaa.setTextColor(Color.parseColor("#46b9d1"));
						}
					}
				});
		
		mRadiotreat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both pay buttons move the highlight to the fee row, as the other fields do for
				// their own rows.
				cil1.setVisibility(View.GONE);
				cil2.setVisibility(View.VISIBLE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
			}
		});
		
		mRadioaa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cil1.setVisibility(View.GONE);
				cil2.setVisibility(View.VISIBLE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
			}
		});

		timeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.GONE);
				til2.setVisibility(View.VISIBLE);
				dil1.setVisibility(View.VISIBLE);
				dil2.setVisibility(View.GONE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				
				// The chosen time comes back through OnListener, which writes it into timeText.
				TimeDialog dialog = new TimeDialog(PublishActivity.this);
				dialog.setOnListener(PublishActivity.this);
				dialog.show();
				
			}
		});

		areaText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				cil1.setVisibility(View.VISIBLE);
				cil2.setVisibility(View.GONE);
				til1.setVisibility(View.VISIBLE);
				til2.setVisibility(View.GONE);
				dil1.setVisibility(View.GONE);
				dil2.setVisibility(View.VISIBLE);
				ail1.setVisibility(View.VISIBLE);
				ail2.setVisibility(View.GONE);
				
				// The selected area returns in the "result" extra, handled under
				// DestinationResponCode in onActivityResult.
				Intent intent = new Intent(context, DestinationActivity.class);
				startActivityForResult(intent, DestinationResponCode);
			}
		});

		addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This check counts the placeholder, so it refuses once bitmaplist holds six
				// entries.
				if (bitmaplist.size() >= 6) {
					Toast.makeText(getApplicationContext(), "最多只能添加6张图片",
							Toast.LENGTH_SHORT).show();
				} else {
					jumpPhotoGallery();
				}
			}
		});
	}

	/**
	 * 跳转到相册
	 */
	public void jumpPhotoGallery() {
		// ScreenUtils.initScreen is called before the picker opens. selectedCount is the number of
		// real photos, which excludes the placeholder: files [a, b, null] gives 2.
		ScreenUtils.initScreen(this);
		Intent intent = new Intent(this, PhotoWallActivity.class);
		intent.putExtra("selectedCount", files.size() - 1);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
	}

	
	/**
	 * Posts userId and, on resultCode 10000, puts result.destination into the area field; any
	 * other code shows a failure toast.
	 */
	private void getInfo() {
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		String url = "http://api.service.example:5006/api/app/areabase/queryAreaAndInterest";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				LogUtil.i("sameway", "responseInfo.result="+responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int code = json.getInt("resultCode");
					if (code == 10000) {
						JSONObject obj = json.getJSONObject("result");
						LogUtil.i("sameway", "obj="+obj);
						String destination = obj.getString("destination");
						LogUtil.i("sameway", "destination="+destination);
						//设置目的地
						areaText.setText(destination);
					
					} else {
						Utils.getInstance().showTextToast("获取当前目的地失败！",
								getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 網絡請求
	public void sendMeet(final String topic, final String sex, String time,
			String address, final String description,final int type, final  String targetArea ) {

		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("topic", topic);
		params.addBodyParameter("inviterSex", sex);
		params.addBodyParameter("beginTime", time);
		params.addBodyParameter("address", address);
		params.addBodyParameter("description", description);
		// payType is sent as text, for example type 2 becomes "2".
		params.addBodyParameter("payType", type+"");
		params.addBodyParameter("targetArea", targetArea);
		// Each non-null file goes up as "file" plus its index + 1: files [a, b, null] gives file1
		// and file2, and the placeholder is left out.
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) != null ) {
				params.addBodyParameter("file" + (i + 1), files.get(i));
			}
		}
		
		// The progress dialog and the disabled publish button stay until a response arrives, so
		// publish cannot be tapped again meanwhile.
		ProDialog.show();
		query.setClickable(false);
		String url = "http://api.service.example:5006/api/app/activity/insertActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Utils.getInstance().showTextToast(
						getString(R.string.tip_network_fail),
						getApplicationContext());
				ProDialog.cancel();
				query.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String arg1) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					LogUtil.i("sameway", "发布活动json="+json);
					// resultCode is read as a string here and compared with string literals.
					String code = json.getString("resultCode");
					// On success the destination is saved as the new default, two refresh
					// broadcasts go out, and the screen finishes with result code 10002 and extra
					// complete = 1.
					if("10000".equals(code)){
						Utils.getInstance().showTextToast("发布成功!",
								getApplicationContext());
						//设置目的地
						UserConfig.getInstance(getApplicationContext()).setTargetArea(targetArea);
						UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
						sendBroadcast(new Intent(PASS_FRAGMEN_TREFMSGATION));
						sendBroadcast(new Intent("UPDATE_DYNAMIC_ACTION"));
						query.setClickable(true);
						Intent intent=new Intent();
						intent.putExtra("complete", 1);
						setResult(10002,intent);
						finish();
					}else if("9998".equals(code)){
						query.setClickable(true);
						Utils.getInstance().showTextToast("参数错误!",
								getApplicationContext());
					}else if("9999".equals(code)){
						query.setClickable(true);
						Utils.getInstance().showTextToast("服务器异常!",
								getApplicationContext());
					}else if("10001".equals(code)){
						query.setClickable(true);
						Utils.getInstance().showTextToast("无此用户!",
								getApplicationContext());
					}
					ProDialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	// 回显拍照时显示的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera capture (request 1): the photo was written to tempFile, so data is not needed.
		case 1: // 拍照
			setFileToView(requestCode, data);
			break;
		// Crop result (request 3): the bitmap comes back in the extras.
		case 3: // 处理结果
			if (data != null)
				setPicToView(data);
			break;
		case 4: // 图库
			if (data != null && data.getData() != null) {
				setFileToView(requestCode, data);
			}
			break;
		case REQUEST_CODE_PHOTO_GALLERY:
			if (data != null) {
				// PhotoWallActivity returns code 100 together with a "paths" list; any other code
				// leaves the photos unchanged.
				int code = data.getIntExtra("code", -1);
				if (code == 100) {
					ArrayList<String> paths = data.getStringArrayListExtra("paths");
					handleImage(paths);
				}
			}
			break;
		case DestinationResponCode:
			if (data != null) {
				String result = data.getStringExtra("result");
				areaText.setText(result);	
			}
			break;
		default:
			break;
		}
	}

	private void handleImage(final ArrayList<String> paths) {
		// Decoding and compressing run on a worker thread; only the list changes are posted to the
		// UI thread through handler.
		new Thread() {
			@Override
			public void run() {
				for (String path : paths) {
					LogUtil.i("publish", "image path:" + path);
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) {
						filePicture.mkdir();
					}
					// Each image gets its own UUID-named JPEG in the picture folder.
					final File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"
							+ Utils.getInstance().getUUID() + ".jpg");
					final Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					if (bitmap == null) {
						// The first path that cannot be decoded stops the whole batch, so later
						// paths are not tried.
						break;
					}
					// Writes a quality-50 compressed copy to file; this file, not the original
					// path, is what gets uploaded.
					NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
					if (bitmaplist.size() >= 7) {
						break;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the UI thread because earlier posted runnables may
							// have filled the lists since the worker's check. Inserting at 0 keeps
							// the placeholder after the new photos.
							if (bitmaplist.size() >= 7) {
								return;
							}
							files.add(0, file);
							bitmaplist.add(0, bitmap);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	private void setFileToView(int requestCode, Intent data) {
		String picPath = "";
		// Gallery pick (request 4): the file path is read from the MediaStore DATA column of the
		// returned URI.
		if (requestCode == 4) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		} else if (requestCode == 1) {
			if (tempFile != null)
				picPath = tempFile.getPath();
		}
		// Only .png, .PNG, .jpg and .JPG endings are accepted; mixed case such as ".Jpg" falls
		// through to the error toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG")
						|| picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			// picPath has already been taken, so a new tempFile can be made without overwriting a
			// camera capture that may live in the old one.
			initFile();
			Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);// 压缩图片
			if (bitmap == null) {
				return;
			}
			bitmap = ImageUtil.imageZoom(bitmap);// 压缩好比例大小后再进行质量压缩
			try {
				// Saves the resized bitmap as JPEG quality 100 into the new tempFile and records
				// it as the upload file.
				imgFile = saveBitmapToFile(bitmap, tempFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Appended at the end of both lists, after any placeholder, with a 240×240 thumbnail
			// for the grid.
			files.add(files.size(), imgFile);
			bitmaplist
					.add(bitmaplist.size(), ImageUtil.scaleImage(bitmap, 240, 240));
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 1:1 crop at 150×150. return-data makes it return the
		// bitmap itself, which setPicToView handles under request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 回显截取后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap is in the "data" parcelable; it is saved to a new tempFile and
			// appended to both lists, with no thumbnail scaling.
			bitMap = extras.getParcelable("data");
			if (bitMap != null) {
				try {
					initFile();
					imgFile = saveBitmapToFile(bitMap, tempFile);
					files.add(files.size(), imgFile);
					bitmaplist.add(bitmaplist.size(), bitMap);
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 初始化图片url
	private void initFile() {
		// Creates the folder if it is missing, then points tempFile at a new UUID-named .jpg; the
		// file itself is not created here.
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdir();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"
				+ Utils.getInstance().getUUID() + ".jpg");
		tempFile = file;
	}

	// bitmap 转file
	public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
		// 建立文件
		if (file.exists()) {
			// Any existing file is replaced, and the bitmap is written as JPEG quality 100. The
			// same File is returned, so callers can store it directly.
			file.delete();
		}
		file.createNewFile();
		// 图片写入
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
				file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		// 返回值
		return file;
	}

	private void showDialog(final Bitmap item,final int position) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_dialog, null);
		imgSelect = (Button) view.findViewById(R.id.img_btn);
		cameraSelect = (Button) view.findViewById(R.id.camera_btn);
		cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
		// In delete mode the gallery button is hidden and the camera button is relabelled "删除"
		// (delete).
		if (dex == 2) {
			imgSelect.setVisibility(View.GONE);
			cameraSelect.setText("删除");
		}
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the full-width dialog to the bottom of the
		// screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口宽度为充满全屏
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();
		// 图库
		imgSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The pick result returns under request 4 and is processed by setFileToView.
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(i, 4);
			}
		});
		// 取消
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 照相或删除
		cameraSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// dex 1 starts a capture into a fresh tempFile (request 1). dex 2 removes the
				// bitmap by value and the file by position, which works because the two lists are
				// index-aligned.
				if (dex == 1) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					initFile();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intent, 1);
				} else if (dex == 2) {
					bitmaplist.remove(item);
					files.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * TimeDialog callback: only the formatted string is kept, and that string is what is sent as
	 * beginTime.
	 */
	@Override
	public void OnListener(Date date, String dateStr) {
		timeText.setText(dateStr);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shown when no phone number is bound; confirming opens BandPhoneActivity and closes the
	 * prompt, and publishing must then be tried again.
	 */
	private void showDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.customdialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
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
				Intent intent = new Intent(context, BandPhoneActivity.class);
				startActivity(intent);
				dialog.cancel();
			}
		});
		dialog.setView(view);
		if(!dialog.isShowing()){
			dialog.show();
		}
		
	}

	/**
	 * Confirms leaving while edits exist; confirming closes the dialog and finishes without saving
	 * anything.
	 */
	private void showExitDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.customdialog, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText("正在编辑，是否退出？");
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
				dialog.cancel();
				finish();
			}
		});
		dialog.setView(view);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

}

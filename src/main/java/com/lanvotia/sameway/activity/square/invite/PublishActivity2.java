/*
 * Lets a user compose and publish an invitation (title, up to six photos, time, city, detailed
 * address, description, gender preference and payment type) and posts it as one multipart request.
 * Photos are kept in two parallel lists: bitmaplist holds the grid thumbnails and files holds the
 * upload files. Both normally end with one null entry, which the grid shows as the add-photo cell,
 * and temppaths keeps the chosen source paths in the same order for the image pager. Chosen images
 * are compressed on a worker thread into the app picture directory and added through the
 * main-thread handler. Detail screens, the photo chooser and the dialogs report back through
 * onActivityResult, the TimeDialog listener and an EventBus deletion event.
 */
package com.lanvotia.sameway.activity.square.invite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lanvotia.sameway.view.dialog.TimeDialog;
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
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity2 extends BaseActivity implements
		TimeDialog.OnListener {
	/**
	 * Broadcast action sent after a successful publish, carrying the new invite id, share image,
	 * the three share checkbox states and the title as share text.
	 */
	public static final String PASS_FRAGMEN_TREFMSGATION = "com.lanvotia.sameway.action.PASS_FRAGMEN_TREFMSGATION";
	public static final String PUBLIC_INVITE = "PUBLIC_INVITE";
	/**
	 * Request code for the multi-photo chooser; its result is only accepted when the returned
	 * "code" extra is 100.
	 */
	private final static int REQUEST_CODE_PHOTO_GALLERY = 1000;
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;
	private GridForScrollView dynamicImageSend;
	/**
	 * Grid adapter bound directly to bitmaplist, so every change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private CommonAdapter<Bitmap> adapter;

	private Context context;
	String myId;

	private EditText titleText;
	private TextView tv_gril, tv_boy, tv_unlimite, tv_explan, tv_ipay, tv_aa;
	private LinearLayout ll_place, ll_explan, ll_time,ll_details_place;
	private TextView timeText, areaText, edit_explan, change_explan,tv_details_area;
	/**
	 * Target file for the next saved image; initFile replaces it with a fresh UUID-named file each
	 * time.
	 */
	private File tempFile;
	// 本地文件存储路径
	private File imgFile;
	/**
	 * Upload files in grid order, index-aligned with bitmaplist; a null entry marks the add-photo
	 * cell and is skipped when building the request.
	 */
	private ArrayList <File> files = new ArrayList<File>();
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	private Bitmap bitMap;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread,
	 * where the lists and adapter may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * Gender preference sent as inviterSex; starts at the no-restriction value and is changed by
	 * the three gender buttons.
	 */
	String sex = "N";
	/**
	 * Payment type sent as payType; starts at 2 and the two payment buttons switch it between 2
	 * and 1.
	 */
	int type = 2;
	private Button send_bt_submit;
	private CheckBox weChat, QZone, Sina;
	ImageView choose;
	TextView chooseText;

	private final int DestinationResponCode = 10000;
	private final int FOR_EXPLAN = 10001;
	private final int FOR_DETAILS_AREA = 10002;
	/**
	 * Working directory for compressed and saved images; initData deletes its files each time the
	 * screen is created.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
	int dex = 0;
	/**
	 * Scratch list passed to the chooser and, on return, filled with the newly chosen paths before
	 * they are decoded.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Source paths of the images added so far, used to build the pager URLs and kept aligned with
	 * the grid by the delete handlers.
	 */
	private ArrayList<String> temppaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish2);
		context = this;
		myId = UserConfig.getInstance(context).getUserId();

		// initData must run before initEvent's handlers can fire, because they read files and the
		// adapter it sets up.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		setTitleText("发布邀约");
		titleText = (EditText) findViewById(R.id.et_title);
		tv_gril = (TextView) findViewById(R.id.tv_gril);
		tv_boy = (TextView) findViewById(R.id.tv_boy);
		tv_unlimite = (TextView) findViewById(R.id.tv_unlimited);
		tv_explan = (TextView) findViewById(R.id.tv_explan);
		tv_ipay = (TextView) findViewById(R.id.tv_ipay);
		tv_aa = (TextView) findViewById(R.id.tv_aa);
		ll_place = (LinearLayout) findViewById(R.id.ll_place);
		ll_explan = (LinearLayout) findViewById(R.id.ll_explan);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		timeText = (TextView) findViewById(R.id.tv_time);
		areaText = (TextView) findViewById(R.id.tv_area);
		edit_explan = (TextView) findViewById(R.id.edit_explan);
		change_explan = (TextView) findViewById(R.id.change_explan);
		send_bt_submit = (Button) findViewById(R.id.send_bt_submit);
		dynamicImageSend = (GridForScrollView) findViewById(R.id.dynamic_image_send);
		ll_details_place = (LinearLayout) findViewById(R.id.ll_details_place);
		tv_details_area = (TextView) findViewById(R.id.tv_details_area);
		weChat = (CheckBox) findViewById(R.id.invite_send_cb_share_wechat);
		QZone = (CheckBox) findViewById(R.id.invite_send_cb_share_qzone);
		Sina = (CheckBox) findViewById(R.id.invite_send_cb_share_sina);

		// The city field is prefilled with the last target area saved in UserConfig, which a
		// successful publish updates.
		String destination = UserConfig.getInstance(context).getTargetArea();
		areaText.setText(destination);
	}

	/**
	 * 显示删除对话框(相册图片)
	 */
	private void showDelDialog(final int position) {
		// Removes the photo at position from all three parallel lists after the user confirms.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要删除这张照片吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When the grid is full (six photos, no placeholder), a null is appended first so
				// the add cell comes back; for example, deleting index 2 from six photos gives
				// seven entries, then five photos plus the placeholder.
				if (bitmaplist.get(bitmaplist.size() - 1) != null) {
					bitmaplist.add(null);
					files.add(null);
				}
				bitmaplist.remove(position);
				files.remove(position);
				temppaths.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	public void initData() {
		EventBus.getDefault().register(this);
		// Seeds the placeholder so an empty form shows a single add-photo cell.
		if (bitmaplist.size() == 0) {
			bitmaplist.add(null);
			files.add(null);
		}
		adapter = new CommonAdapter<Bitmap>(PublishActivity2.this, bitmaplist, R.layout.item_image_invisit) {
			@Override
			public void convert(ViewHolder helper, Bitmap item, final int position) {
				ImageView imgPhoto = helper.getView(R.id.image);
				TextView uploadTxt = helper.getView(R.id.send_item_upload_txt);
				TextView del = helper.getView(R.id.item_sfcar_send_image_tv_del);
				if (item != null) {
					imgPhoto.setImageBitmap(item);
					uploadTxt.setVisibility(View.GONE);
					del.setVisibility(View.VISIBLE);
				} else {
					imgPhoto.setImageBitmap(null);
					uploadTxt.setVisibility(View.VISIBLE);
					del.setVisibility(View.GONE);
				}

				// Seven entries means six photos plus the placeholder, so the placeholder is
				// dropped to cap the grid at six images.
				if (bitmaplist.size() > 6) {
					bitmaplist.remove(null);
					files.remove(null);
				}

				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDelDialog(position);
					}
				});
				
				uploadTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Drops a surplus placeholder and refuses to open the chooser when six
						// photos are already present.
						if (bitmaplist.size() > 6) {
							bitmaplist.remove(null);
							files.remove(null);
	
							if (bitmaplist.size() >= 6) {
								Toast.makeText(getApplicationContext(), "最多只能添加6张图片", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						jumpPhotoGallery();
					}
				});
				// Only the placeholder is present (size 1), so tapping the image area opens the
				// chooser.
				if (bitmaplist.size() - 1 <= 0) {
					imgPhoto.setVisibility(View.VISIBLE);
					imgPhoto.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							if (bitmaplist.size() <= 6) {
								jumpPhotoGallery();
							}
						}
					});
				} else {
					if (item == null) {
						imgPhoto.setVisibility(View.VISIBLE);
						imgPhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (bitmaplist.size() <= 6) {
									jumpPhotoGallery();
								} else {
									Toast.makeText(context, "最多添加6张", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else {
						// Tapping a real photo opens the pager over all chosen source paths,
						// starting at this cell's position.
						imgPhoto.setVisibility(View.VISIBLE);
						imgPhoto.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(PublishActivity2.this, ImagePagerActivity.class);
								String strUrl = "";
								for (int i = 0; i < temppaths.size(); i++) {
									if (temppaths.get(i) != null) {
										strUrl += "file://" + temppaths.get(i) + ",";
									}
								}
								if (strUrl.length() > 0) {
									strUrl = strUrl.substring(0, strUrl.length() - 1);
								}
								intent.putExtra("image_urls", strUrl.split(","));
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}
				}
			}
		};
		dynamicImageSend.setAdapter(adapter);

		// 清除SDCard上的图片
		File dir = new File(fileUrl);
		// listFiles returns null when the directory does not exist yet, hence the check.
		File[] file = dir.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {
					file[i].delete();
			}
		}
	}

	public void initEvent() {
		// Opens the shared text editor in mode 2 for the detailed address, prefilled with the
		// current text; the reply arrives under FOR_DETAILS_AREA.
		ll_details_place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, InviteExplanActivity.class);
				i.putExtra("where", 2);
				if (tv_details_area.getText().toString().trim().length() > 0) {
					i.putExtra("content", tv_details_area.getText().toString().trim());
				}
				startActivityForResult(i, FOR_DETAILS_AREA);
			}
		});
		

		// 修改说明
		ll_explan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same editor in mode 1 for the description; the reply arrives under FOR_EXPLAN.
				Intent i = new Intent(context, InviteExplanActivity.class);
				i.putExtra("where", 1);
				if (tv_explan.getText().toString().trim().length() > 0) {
					i.putExtra("content", tv_explan.getText().toString().trim());
				}
				startActivityForResult(i, FOR_EXPLAN);
			}
		});

		// The exit prompt appears when a topic or time was entered or files holds more than the
		// single placeholder entry; otherwise the screen closes at once.
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String topic = titleText.getText().toString().trim();
				String time = timeText.getText().toString();
				String address = "";
				String description = "";
				if (!TextUtils.isEmpty(topic) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(address) || !TextUtils.isEmpty(description) || files.size() > 1) {
					showExitDialog();
				} else {
					finish();
				}
			}
		});

		ll_place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// City picker prefilled with the current city; the confirmed name goes straight
				// into the city field.
				CityDialog dialog = new CityDialog(context, areaText.getText().toString().trim());
				dialog.setTopTitleText("选择城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					@Override
					public void OnConfirm(String dateStr) {
						areaText.setText(dateStr);
					}
				});
				dialog.show();
			}
		});
		
		// 发布
		send_bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String topic = titleText.getText().toString().trim();
				String time = timeText.getText().toString();
				String address = tv_details_area.getText().toString().trim();
				String description = tv_explan.getText().toString().trim();
				String targetArea = areaText.getText().toString();
				
				String phone = UserConfig.getInstance(context).getUserPhone();
				LogUtil.i("sameway","绑定的手机号码Phone="+phone);
				// Checks run in a fixed order and stop at the first failure, each showing its own
				// toast: topic present, at least one photo, topic length 4 to 25, time set,
				// address present and at most 50 characters, description present and at most 200,
				// city chosen.
				if (TextUtils.isEmpty(topic)) {
					Toast.makeText(context, "请设置活动名称!", Toast.LENGTH_SHORT).show();
				} else {
					// Real photo count is the list size minus one if the placeholder is present;
					// [null] gives 0 and [f1, null] gives 1.
					if (files.size() - (files.contains(null) ? 1 : 0) == 0) {
						Toast.makeText(context, "请至少上传一张图片!", Toast.LENGTH_SHORT).show();
					} else if(topic.length()>25) {
						Toast.makeText(context, "活动名称字数过长!", Toast.LENGTH_SHORT).show();
					}else if(topic.length()<4) {
						Toast.makeText(context, "活动名称字数过少!", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(time)) {
						Toast.makeText(context, "请设置活动时间!", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(address)) {
						Toast.makeText(context, "请设置详细地址!", Toast.LENGTH_SHORT).show();
					}else if(address.length() >50){
						Toast.makeText(context, "地点输入字数过长!", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(description)) {
						Toast.makeText(context, "请设置活动介绍!", Toast.LENGTH_SHORT).show();
					}else if (description.length() >200) {
						Toast.makeText(context, "邀约活动介绍字数过长!", Toast.LENGTH_SHORT).show();
					}else if (TextUtils.isEmpty(targetArea)) {
						Toast.makeText(context, "请选择城市!", Toast.LENGTH_SHORT).show();
					} else {
						// Publishing also needs a bound phone number; without one the user is
						// offered the binding screen instead.
						if (!TextUtils.isEmpty(phone)) {
							sendMeet(topic, sex, time, address, description, type, targetArea);
						} else {
							showDialog();
						}
					}
				}

			}
		});

		//选择性别及邀约方式
		tv_gril.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sex = "F";
				// Highlights the tapped gender button and resets the other two.
				setSexBgTextColor((TextView) view);
			}
		});
		
		
		tv_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sex = "M";
				setSexBgTextColor((TextView) view);
			}
		});

		
		tv_unlimite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sex = "N";
				setSexBgTextColor((TextView) view);
			}
		});

		tv_ipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 2;
				setTypeBgTextColor((TextView) view);
			}
		});
		
		tv_aa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				type = 1;
				setTypeBgTextColor((TextView) view);
			}
		});
		
		ll_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen time comes back through OnListener, implemented by this activity.
				TimeDialog dialog = new TimeDialog(PublishActivity2.this);
				dialog.setOnListener(PublishActivity2.this);
				dialog.show();
			}
		});
	}

	
	/**
	 * 性别背景色
	 */
	private void setSexBgTextColor(TextView v){
		// Resets all three gender buttons to the normal background, then marks the chosen one.
		tv_unlimite.setBackgroundResource(R.color.public_invite_bg_normal);
		tv_gril.setBackgroundResource(R.color.public_invite_bg_normal);
		tv_boy.setBackgroundResource(R.color.public_invite_bg_normal);
		v.setBackgroundResource(R.color.public_invite_bg);
	}
	
	/**
	 * 邀约方式背景色
	 */
	private void setTypeBgTextColor(TextView v){
		tv_ipay.setBackgroundResource(R.color.public_invite_bg_normal);
		tv_aa.setBackgroundResource(R.color.public_invite_bg_normal);
		v.setBackgroundResource(R.color.public_invite_bg);
	}
	
	/**
	 * Opens the multi-photo chooser, passing the paths already added.
	 */
	public void jumpPhotoGallery() {
		// 跳入图片选择界面
		Intent intent = new Intent(PublishActivity2.this, ChoosePhotoActivity.class);
		if (paths != null) {
			// paths is refilled as a copy of temppaths so the chooser receives the current
			// selection.
			paths.clear();
			paths.addAll(temppaths);
			intent.putExtra("paths", paths);
		}
		startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
	}

	/**
	 * 发布
	 * 
	 * @param inviterSex
	 *            性别 M,男性 F,女性 N,无限制
	 * @param time
	 *            见面时间
	 * @param address
	 *            见面地址
	 * @param type
	 *            付费类型 1,AA制 2,I付
	 *            图片文件名为file+序号 如file1,file2,file3....
	 */
	public void sendMeet(String topic, String inviterSex, String time, String address, String description, int type, final String targetArea) {

		// Builds the multipart body from the validated fields.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", myId);
		params.addBodyParameter("topic", topic);
		params.addBodyParameter("inviterSex", inviterSex);
		params.addBodyParameter("beginTime", time);
		params.addBodyParameter("address", address);
		params.addBodyParameter("description", description);
		params.addBodyParameter("payType", type + "");
		params.addBodyParameter("targetArea", targetArea);

		// Each non-null file is sent as file plus its 1-based list position; with [f1, f2, null]
		// the parts are file1 and file2.
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i) != null) {
				params.addBodyParameter("file" + (i + 1), files.get(i));
			}
		}
		// The blocking HUD and the disabled button prevent a second submit while the request is in
		// flight; both callbacks re-enable the button.
		SimpleHUD.showLoadingMessage(context, "正在发布数据,请稍候...", false);
		send_bt_submit.setClickable(false);
		String url = "http://api.invite-app.example:5006/tutong/app/activity/insertActivity";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String err) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
				SimpleHUD.dismiss();
				send_bt_submit.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String str) {
				// Re-enabled before parsing so that any outcome, including a parse failure, leaves
				// the form usable again.
				send_bt_submit.setClickable(true);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// 相应码 10000
					// 9999 服务器异常系统错误!
					// 9998 参数错误
					// 10001 无此用户
					LogUtil.i("sameway", "发布活动json=" + json);
					String resultCode = json.getString("resultCode");
					// Only the success code saves the city as the new default target area,
					// broadcasts the share data and two refresh actions, returns result 10002 with
					// complete=1, and closes the screen; the other codes only show a toast.
					if ("10000".equals(resultCode)) {
						Utils.getInstance().showTextToast("发布成功!", getApplicationContext());

						UserConfig.getInstance(getApplicationContext()).setTargetArea(targetArea);
						UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());

						Intent i = new Intent(PASS_FRAGMEN_TREFMSGATION);
						i.putExtra("shareimage", json.getString("shareImage"));
						i.putExtra("inviteId", json.getString("result"));
						i.putExtra("isWeChatShare", weChat.isChecked());
						i.putExtra("isQzoneShare", QZone.isChecked());
						i.putExtra("isSinaShare", Sina.isChecked());
						i.putExtra("shareContent", titleText.getText().toString().trim());
						sendBroadcast(i);
						sendBroadcast(new Intent("UPDATE_DYNAMIC_ACTION"));
						sendBroadcast(new Intent("SEND_DYNAMIC_ACTION"));


						Intent completeIntent = new Intent();
						completeIntent.putExtra("complete", 1);
						setResult(10002, completeIntent);
						finish();
					} else if ("9998".equals(resultCode)) {
						Utils.getInstance().showTextToast("参数错误!", getApplicationContext());
					} else if ("9999".equals(resultCode)) {
						Utils.getInstance().showTextToast("服务器异常!", getApplicationContext());
					} else if ("10001".equals(resultCode)) {
						Utils.getInstance().showTextToast("无此用户!", getApplicationContext());
					}
					// The HUD is dismissed on every parsed outcome, and in the catch block when
					// the reply is not valid JSON.
					SimpleHUD.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					SimpleHUD.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 is a camera shot written to tempFile, code 3 a crop result and code 4 a gallery
		// URI.
		case 1:
			setFileToView(requestCode, data);
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		case 4:
			if (data == null || data.getData() == null) {
				return;
			}
			setFileToView(requestCode, data);
			break;
		case REQUEST_CODE_PHOTO_GALLERY:
			if (null == data || data.getIntExtra("code", -1) != 100) {
				return;
			}

			ArrayList<String> list = data.getStringArrayListExtra("paths");
			// paths still holds the copy of temppaths made in jumpPhotoGallery, so removing those
			// first leaves only the list the chooser returned before it is decoded.
			paths.removeAll(temppaths);
			paths.addAll(list);
			temppaths.addAll(paths);
			handleImage(paths);
			break;
		case DestinationResponCode:// 目的地
			if (data != null) {
				String result = data.getStringExtra("result");
				areaText.setText(result);
			}
			break;
		case FOR_EXPLAN:
			if (data != null) {
				String result = data.getStringExtra("explan");
				// Only a non-empty description replaces the text; the edit hint is hidden and the
				// label switches to the modify wording.
				if (result.length() > 0) {
					tv_explan.setText(result);
					change_explan.setText("修改");
					edit_explan.setVisibility(View.GONE);
					if (tv_explan.getVisibility() == View.GONE) {
						tv_explan.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case FOR_DETAILS_AREA:
				// The detailed address is taken as returned, so an empty result clears the field.
				if (data != null) {
					String result = data.getStringExtra("explan");
					tv_details_area.setText(result);
				}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decodes, compresses and saves each path off the main thread, then posts the list updates
	 * back to the main thread.
	 */
	private void handleImage(final ArrayList<String> paths) {
		new Thread() {
			public void run() {
				for (String path : paths) {
					LogUtil.i("chenyl", "image path:" + path);
					 
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) {
						filePicture.mkdir();
					}
					File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/" + Utils.getInstance().getUUID()+".jpg");
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					if(bitmap == null){
						return ;
					}
					
					// Quality is tried at 50, 40, 30, 20 and 10 until the written file is at most
					// 307200 bytes; a 400 KB result at 50 triggers the retry at 40, and so on.
					double maxLenth = 307200; //300Ｋ
					int quality = 50;
					int tempQuality = 0;
					for(int i=0; i<5; i++){
						tempQuality = quality - i*10;
						
						NativeUtil.compressBitmap(bitmap , tempQuality, file.getPath(), true,1);
						
						if(file.length() <= maxLenth){
							break;
						}
					}
					
					boolean flag = PhotoUtils.saveBitmapToFile(bitmap, file);
					// A failed save ends the thread, so later paths in this batch are not added.
					if (!flag) {
						return;
					}
					final File imageFile = file;
					final Bitmap smallBitmap = ImageUtil.getSmallBitmap(file.getPath());
					handler.post(new Runnable() {
						public void run() {
							// If the grid is already full (seven entries or no placeholder), the
							// image is not added and any placeholder is dropped.
							if (bitmaplist.size() >= 7 || !bitmaplist.contains(null)) {
								bitmaplist.remove(null);
								files.remove(null);
								adapter.notifyDataSetChanged();
								return;
							}
							// Inserts just before the placeholder so it stays last; [a, null]
							// becomes [a, b, null].
							files.add(files.size() - 1, imageFile);
							bitmaplist.add(bitmaplist.size() - 1, smallBitmap);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Resolves the picked image's path, from the MediaStore DATA column for a gallery URI (code 4)
	 * or from tempFile for a camera shot (code 1).
	 */
	private void setFileToView(int requestCode, Intent data) {
		String picPath = "";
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
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(projection[0]);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		} else if (requestCode == 1) {
			if (tempFile != null) {
				// The camera path must be read here, before initFile below replaces tempFile with
				// a new file.
				picPath = tempFile.getPath();
			}
		}
		// Only paths ending in .png, .PNG, .jpg or .JPG are accepted; anything else, including an
		// empty path, shows an error toast.
		if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
			initFile();
			Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
			if (bitmap != null) {
				bitmap = ImageUtil.imageZoom(bitmap);
				try {
					// The zoomed bitmap is saved as JPEG into the new tempFile, and a 240x240
					// thumbnail is appended to the end of both lists.
					imgFile = saveBitmapToFile(bitmap, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				files.add(imgFile);
				bitmaplist.add(ImageUtil.scaleImage(bitmap, 240, 240));
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop at 150x150 with the bitmap returned in the result extras; the result
		// comes back under request code 3.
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
	 * 保存裁剪之后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The cropped bitmap arrives in the "data" extra because the crop was started with
			// return-data set.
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

	/**
	 * Ensures the picture directory exists and points tempFile at a new UUID-named .jpg, so each
	 * save gets its own file.
	 */
	private void initFile() {
		 
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdir();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/" + Utils.getInstance().getUUID()+".jpg");
		tempFile = file;
	}

	/**
	 * 创建一个本地文件，并将去bitmap图片保存到file中
	 * 
	 * @param bitmap
	 * @param file
	 * @throws IOException
	 */
	public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {

		// Any existing file is replaced; the bitmap is written as JPEG at quality 100, and an
		// IOException goes to the caller.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();

		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.flush();
		os.close();
		return file;
	}

	@Override
	public void OnListener(Date date, String dateStr) {
		// The dialog's formatted string is what gets sent as beginTime.
		timeText.setText(dateStr);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData so the destroyed activity stops receiving
		// deletion events.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Prompts to bind a phone number and, on confirm, opens the registration screen in "bindphone"
	 * mode.
	 */
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(PublishActivity2.this).create();
		View view = LayoutInflater.from(PublishActivity2.this).inflate(R.layout.customdialog, null);
		TextView text = (TextView) view.findViewById(R.id.message);
		text.setText("需绑定手机号码后才可进行此操作，确定绑定手机号码？");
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
				Intent intent = new Intent(PublishActivity2.this, NewsRegisterActivity.class);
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

	/**
	 * Confirms leaving with unsaved input; confirming closes the screen.
	 */
	private void showExitDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(PublishActivity2.this).create();
		View view = LayoutInflater.from(PublishActivity2.this).inflate(R.layout.customdialog, null);
		TextView text = (TextView) view.findViewById(R.id.message);
		text.setText("信息尚未发布，确定离开吗？");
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed (returns true) and runs the same unsaved-input check as the
		// title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String topic = titleText.getText().toString().trim();
			String time = timeText.getText().toString();
			String address = "";
			String description = "";
			if (!TextUtils.isEmpty(topic) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(address) || !TextUtils.isEmpty(description) || files.size() > 1) {
				showExitDialog();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	/**
	 * EventBus calls this on the main thread when a photo is deleted elsewhere; the index must be
	 * within bitmaplist.
	 */
	public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
		if (bitmaplist.size() > event.deleteIndex) {
			// Restores the placeholder before removal when the grid was full, as showDelDialog
			// does.
			if (bitmaplist.get(bitmaplist.size() - 1) != null) {
				bitmaplist.add(null);
				files.add(null);
			}
			bitmaplist.remove(event.deleteIndex);
			files.remove(event.deleteIndex);
			adapter.notifyDataSetChanged();
			if(temppaths.contains(event.path.substring(7, event.path.length()))){
				temppaths.remove(event.path.substring(7, event.path.length()));
			}
			if(paths.contains(event.path.substring(7, event.path.length()))){
				paths.remove(event.path.substring(7, event.path.length()));
			}
		}
	}
}

/*
 * Runs a form screen for publishing a shared-ride post as either a driver (intent extra "type" =
 * "1") or a passenger ("2"). onCreate builds the views, sets up the mode and image grid, registers
 * with EventBus, then attaches click handlers. Pickers and dialogs write their choices straight
 * into the text views. The submit handler reads those views, validates them in a fixed order and
 * calls submitData, which posts a multipart form. Chosen photos are compressed on a worker thread
 * and added back on the main thread into bitmapList and fileList, which share a trailing null
 * "add" slot; paths and temppaths track the source paths and are kept in step by picker results
 * and delete events.
 */
package com.lanvotia.sameway.activity.sfCar;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.UpdatePhoneActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.square.invite.InviteExplanActivity;
import com.lanvotia.sameway.adapter.SFCarSendImageAdapter;
import com.lanvotia.sameway.adapter.SFCarSendPathWayAdapter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.SwipeMenuListViewInScorllView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.DateTravelDialog;
import com.lanvotia.sameway.view.dialog.OtherDialog;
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

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for both adapters: the image adapter calls clickImage, clickDel and
 * clickImageForLook, and the pathway adapter calls showDel.
 */
public class SFCarSendActivity extends BaseActivity implements SFCarSendImageAdapter.SFCarImageClickListener,SFCarSendPathWayAdapter.ClickShowDelListener{
	private TextView tvStartCity,tvEndCity,sfcard_send_tv_explan,tvStartTime,tvUserPhone,tvCarType,etDescriptionContent,tvUpdatePhone,tvAddWayCity;
	private EditText etUserName,etEmptySeatNumber;
	private Button btSubmit;
	private CheckBox cbCallstate,cb_share2sina,cb_share2wechat,cb_share2qzone;
	/**
	 * Replaced in initData by the intent extra. If that extra is absent, type becomes null, so
	 * neither mode branch runs and the seat checks in the submit handler are skipped.
	 */
	private String type = "1";
	private String userId;
	private LinearLayout llAddPathway;
	private SwipeMenuListViewInScorllView listview;
	//图片集合
	public ArrayList<Bitmap> bitmapList = new ArrayList<>();
	/**
	 * Parallel to bitmapList, index for index: element i is the compressed upload file for
	 * thumbnail i. Both lists end with a null placeholder while there is room for more images.
	 */
	public ArrayList<File> fileList = new ArrayList<>();
	/**
	 * Directory for compressed copies of chosen photos. handleImage creates it on demand before
	 * writing each file.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture/";
	/**
	 * Created while the activity is constructed, so it posts to the main thread. handleImage's
	 * worker uses it to touch the lists and the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * 图片的九宫格显示
	 */
	private GridForScrollView gsvImageList;
	private SFCarSendImageAdapter adapter;
	/**
	 * 路线adapter
	 */
	private SFCarSendPathWayAdapter pathWayAdapter;
	/**
	 * Request code for ChoosePhotoActivity. onActivityResult tells it apart from FOR_EXPLAN_SFCAR.
	 */
	public static final int REQUEST_CODE_PHOTO_GALLERY = 10002;
	/**
	 * Scratch list: it is filled with temppaths before opening the picker and then handed to
	 * handleImage with the new results.
	 */
	private ArrayList<String> paths = new ArrayList<>();
	/**
	 * Source paths of the images accepted so far, in grid order. clickImageForLook builds its
	 * preview URLs from it, and clickDel and the delete event remove entries from it.
	 */
	private ArrayList<String> temppaths = new ArrayList<>();
	private View hideview;//隐藏视图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcar_send);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		tvStartCity = (TextView)findViewById(R.id.sfcard_send_tv_startcity);//开始城市
		tvEndCity = (TextView)findViewById(R.id.sfcard_send_tv_endcity);//结束城市
		tvStartTime = (TextView)findViewById(R.id.sfcard_send_tv_starttime);
		etUserName = (EditText)findViewById(R.id.sfcard_send_et_username);
		tvUserPhone = (TextView)findViewById(R.id.sfcard_send_tv_userphone);
		tvCarType = (TextView)findViewById(R.id.sfcard_send_tv_cartype);//车子类型
		etEmptySeatNumber = (EditText)findViewById(R.id.sfcard_send_et_emptyseatnumber);
		etDescriptionContent = (TextView)findViewById(R.id.sfcard_send_et_descriptioncontent);//描述内容
		btSubmit = (Button)findViewById(R.id.sfcard_send_bt_submit);
		tvUpdatePhone = (TextView)findViewById(R.id.sfcard_send_tv_updatephone);//编辑电话号码
		sfcard_send_tv_explan = (TextView)findViewById(R.id.sfcard_send_tv_explan);//说明
		tvAddWayCity = (TextView)findViewById(R.id.sfcard_send_tv_addwaycity);//添加途经地
		cbCallstate = (CheckBox)findViewById(R.id.sfcard_send_cb_callstate);//对方是否可拨打电话
		//分享到
		cb_share2wechat = (CheckBox)findViewById(R.id.sfcard_send_cb_share_wechat);
		cb_share2qzone = (CheckBox)findViewById(R.id.sfcard_send_cb_share_qzone);
		cb_share2sina = (CheckBox)findViewById(R.id.sfcard_send_cb_share_sina);

		//图片九宫格
		gsvImageList = (GridForScrollView) findViewById(R.id.sfcard_send_gsv_imagelist);
		llHide1 = (LinearLayout)findViewById(R.id.sfcard_send_ll_hide1);
		llAddPathway = (LinearLayout)findViewById(R.id.sfcard_send_ll_addpathway);
		listview = (SwipeMenuListViewInScorllView)findViewById(R.id.sfcard_send_list_pathways);
		hideview = findViewById(R.id.hideview);
	}


	/**
	 * Converts using the screen density. For example, 60 dp at density 2.0 gives 120 px; any
	 * fraction is truncated by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initData() {
		//注册事件
		EventBus.getDefault().register(this);
		pathWayAdapter = new SFCarSendPathWayAdapter(this,this);
		listview.setAdapter(pathWayAdapter);
		// Each row's swipe menu holds a single delete item at index 0. The menu listener in
		// initEvent maps index 0 to pathWayAdapter.delData.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(SFCarSendActivity.this);
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				openItem.setWidth(dp2px(60));
				openItem.setTitle("删除");
				openItem.setTitleSize(15);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		listview.setMenuCreator(creator);
		type = getIntent().getStringExtra("type");
		// The car type's tag, not its visible text, is what submission sends as vehicleType.
		// Driver mode therefore starts with tag "1", and passenger mode hides the driver-only
		// sections and uses an empty tag.
		if ("1".equals(type)){
			setTitleText("我是车主");
			llHide1.setVisibility(View.VISIBLE);
			tvCarType.setText("轿车");
			tvCarType.setTag("1");
		}else if ("2".equals(type)){
			setTitleText("我是乘客");
			llHide1.setVisibility(View.GONE);
			llAddPathway.setVisibility(View.GONE);
			hideview.setVisibility(View.GONE);
			tvCarType.setText("");
			tvCarType.setTag("");
		}
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
		// Pre-fills the departure time with the current moment, so the time check in submit passes
		// unless the user clears it.
		tvStartTime.setText(Utils.getInstance().SimpleFormat(new Date(), 1));

		//九宫格显示图片
		bitmapList.add(null);
		fileList.add(null);
		adapter = new SFCarSendImageAdapter(this,this,bitmapList,fileList,R.layout.item_image_invisit);
		gsvImageList.setAdapter(adapter);
	}


	private void initEvent() {
		sfcard_send_tv_explan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(SFCarSendActivity.this, InviteExplanActivity.class);
				intent.putExtra("where",0);
				// Passes any existing description so the editor can show it. The edited text comes
				// back through onActivityResult under FOR_EXPLAN_SFCAR.
				if (etDescriptionContent.getText().toString().trim().length()>0)
				intent.putExtra("content",etDescriptionContent.getText().toString().trim());
				startActivityForResult(intent,FOR_EXPLAN_SFCAR);
			}
		});
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						pathWayAdapter.delData(position);
						break;
				}
				return false;
			}
		});
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出提示框
				showExitDialog();

			}
		});
		//提交数据
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String startCity = tvStartCity.getText().toString().trim();
				String endCity = tvEndCity.getText().toString().trim();
				String startTime = tvStartTime.getText().toString().trim();
				String userName = etUserName.getText().toString().trim();
				// Reads the car type from the view's tag, which initData or the car-type dialog
				// set, rather than from its label.
				String carType = tvCarType.getTag().toString().trim();
				String userPhone = tvUserPhone.getText().toString().trim();
				String emptySeatNumber = etEmptySeatNumber.getText().toString().trim();
				String descriptionContent = etDescriptionContent.getText().toString().trim();
				String wayCity1 = "";
				String wayCity2 = "";
				// Way cities are read only when the adapter holds one or two entries; the add
				// handler stops at two. A missing city stays "" and submitData leaves it out.
				if (pathWayAdapter.getCount()> 0&&pathWayAdapter.getCount()<=2){
					wayCity1 = (String) pathWayAdapter.getItem(0);
				}
				if (pathWayAdapter.getCount()>1&&pathWayAdapter.getCount()<=2){
					wayCity2 = (String) pathWayAdapter.getItem(1);
				}

				// The checkbox maps to "2" when checked and "1" otherwise, and is sent as
				// isShowMobilePhone.
				String isCallPhone = "1";
				if (cbCallstate.isChecked()){
					isCallPhone = "2";
				}else {
					isCallPhone = "1";
				}
				// Checks run in order, and only the first failure is shown as a dialog; submission
				// happens only when all pass. The seat checks apply only in driver mode, and the
				// zero check matches the exact text "0".
				if (TextUtils.isEmpty(startCity)){
					showTipDialog("请选择你的出发城市");
				}else if (TextUtils.isEmpty(endCity)){
					showTipDialog("请选择你的到达城市");
				}else if (TextUtils.isEmpty(startTime)){
					showTipDialog("请添加你的出发时间");
				}else if (TextUtils.isEmpty(userName)){
					showTipDialog("请填写你的姓名");
				}else if ("1".equals(type) && TextUtils.isEmpty(emptySeatNumber)){
					showTipDialog("剩余座位数量还没填写哦~");
				}else if ("1".equals(type) && "0".equals(""+emptySeatNumber)){
					showTipDialog("剩余座位数量必须大于0的整数");
				}else if (TextUtils.isEmpty(descriptionContent)){
					showTipDialog("亲，详情内容不足10字哦~");
				}else if (descriptionContent.length() < 10) {
					showTipDialog("亲，详情内容不足10字哦~");
				}else {
					submitData(startCity, endCity, startTime, userName, carType, userPhone, emptySeatNumber, descriptionContent,wayCity1,wayCity2,isCallPhone);
				}

			}
		});

		//选择城市
		tvStartCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择城市
				CityDialog dialog = new CityDialog(SFCarSendActivity.this,tvStartCity.getText().toString().trim());
				dialog.setTopTitleText("选择城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					@Override
					public void OnConfirm(String dateStr) {
						tvStartCity.setText(dateStr);
					}
				});
				dialog.show();
			}
		});
		tvEndCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择城市
				CityDialog dialog = new CityDialog(SFCarSendActivity.this,tvEndCity.getText().toString().trim());
				dialog.setTopTitleText("选择城市");
				dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					@Override
					public void OnConfirm(String dateStr) {
						tvEndCity.setText(dateStr);
					}
				});
				dialog.show();
			}
		});

		//选择出发时间
		tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//出发日期选择
				Date curDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(curDate);
				// The dialog's allowed range runs from now to six calendar months ahead, through
				// Calendar's month arithmetic.
				cal.add(Calendar.MONTH, 6);
				DateTravelDialog dialog = new DateTravelDialog(SFCarSendActivity.this,curDate,cal.getTime());
				dialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
					@Override
					public void OnConfirm(Date date, String strTime) {
						tvStartTime.setText(strTime);
					}
				});
				dialog.show();
			}
		});
		//更新手机号码
		tvUpdatePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The phone label is not updated here; onResume reloads it from UserConfig when
				// this screen returns to the front.
				startActivity(new Intent(getApplicationContext(), UpdatePhoneActivity.class));
			}
		});

		//选择车辆类型
		tvCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtherDialog dialog = new OtherDialog(SFCarSendActivity.this);
				dialog.setTopTitleText("选择车辆类型");
				dialog.setOnConfirmListener(new OtherDialog.OnConfirmListener() {
					@Override
					public void OnConfirm(String dateStr, String keyStr) {
						// An empty choice falls back to the same sedan label and tag "1" that
						// driver mode starts with, so vehicleType is never left blank by this
						// dialog.
						if (TextUtils.isEmpty(dateStr)||TextUtils.isEmpty(keyStr)){
							dateStr = "轿车";
							keyStr = "1";
						}
						tvCarType.setText(dateStr);
						tvCarType.setTag(keyStr);
					}
				});
				dialog.show();
			}
		});

		//添加途经地
		tvAddWayCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Caps the route at two way cities, matching the two viaLand fields submitData can
				// send.
				if (pathWayAdapter.getCount() >= 2) {
					Utils.getInstance().showTextToast("最多可以添加两个途经地哦~",SFCarSendActivity.this);
				} else {
					CityDialog dialog = new CityDialog(SFCarSendActivity.this);
					dialog.setTopTitleText("添加途经城市");
					dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
						@Override
						public void OnConfirm(String dateStr) {
							// The list is revealed on the first add, in case the layout starts it
							// hidden.
							if (listview.getVisibility() == View.GONE) {
								listview.setVisibility(View.VISIBLE);
							}
							pathWayAdapter.addData(dateStr);
						}
					});
					dialog.show();
				}
			}
		});
	}
	/**
	 * Set in initView; initData shows it only in driver mode.
	 */
	private LinearLayout llHide1;

	/**
	 * Single-button notice used by submit validation; dismissing it leaves the form as it was.
	 */
	private void showTipDialog(String tipStr) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(tipStr);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	//弹出退出的dialog
	private void showExitDialog() {
		// Shared by the title back button and onBackPressed. The activity finishes only when the
		// user confirms, and cancel just closes the dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("信息尚未发布，确定离开吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setEditTextVisible(false);
		builder.create().show();

	}

	/**
	 * 提交数据
	 */
	private void submitData(String startCity, String endCity, String startTime, String userName, String carType,
							String userPhone, String emptySeatNumber, String descriptionContent,String wayCity1,
							String wayCity2,String isCallPhone) {

		// Sends everything as body parameters. Each city also gets a post code looked up by
		// CommonUtils.getPostCodeFromJson from its name, and each way city is added with its code
		// only when it is non-empty.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("type",type);
		params.addBodyParameter("depaPlace",startCity);
		params.addBodyParameter("depaPlacePostCode", CommonUtils.getPostCodeFromJson(startCity));
		params.addBodyParameter("destPlace",endCity);
		params.addBodyParameter("destPlacePostCode",CommonUtils.getPostCodeFromJson(endCity));
		params.addBodyParameter("depaTime",startTime);
		params.addBodyParameter("publishUserName",userName);
		params.addBodyParameter("content",descriptionContent);
		params.addBodyParameter("mobilePhone",userPhone);
		params.addBodyParameter("vehicleType",carType);
		params.addBodyParameter("digitNumber",emptySeatNumber);
		if (!TextUtils.isEmpty(wayCity1)){
			params.addBodyParameter("viaLandOne",wayCity1);
			params.addBodyParameter("viaLandOnePostCode",CommonUtils.getPostCodeFromJson(wayCity1));
		}
		if (!TextUtils.isEmpty(wayCity2)) {
			params.addBodyParameter("viaLandTwo",wayCity2);
			params.addBodyParameter("viaLandTwoPostCode",CommonUtils.getPostCodeFromJson(wayCity2));
		}
		//拼车图片
		for (int i = 0; i < fileList.size(); i++) {
			// Skips the null placeholder and names each file by its list position. For example,
			// [a, b, null] yields file1 = a and file2 = b.
			if (fileList.get(i) != null) {
				params.addBodyParameter("file"+(i+1), fileList.get(i));
			}
		}
		params.addBodyParameter("isShowMobilePhone",isCallPhone);
		String url = "http://api.carpool.example:5006/carpool/app/freeRide/insertFreeRideInfo";
		// The loading HUD is dismissed at the start of both callbacks, so every response path
		// clears it.
		SimpleHUD.showLoadingMessage(SFCarSendActivity.this,"正在发布拼车,请稍等...",false);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				SimpleHUD.dismiss();
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String s) {
				SimpleHUD.dismiss();
				// A malformed body or a missing field only prints the stack trace, so the user
				// sees no message after the HUD closes.
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("sameway","json="+json);
					// Each listed error code shows the matching toast and leaves the form open for
					// correction. 10000 is success, and any other code does nothing.
					switch (resultCode) {
						case 9985:
							Utils.getInstance().showTextToast("出发时间必须在于当前时间!", getApplicationContext());
							break;
						case 9986:
							Utils.getInstance().showTextToast("上传图片出错!", getApplicationContext());
							break;
						case 9987:
							Utils.getInstance().showTextToast("内容必须在10-200字数之间!", getApplicationContext());
							break;
						case 9990:
							Utils.getInstance().showTextToast("坐位数只能填1-99中的数字! ", getApplicationContext());
							break;
						case 9991:
							Utils.getInstance().showTextToast("请选择车辆类型!", getApplicationContext());
							break;
						case 9992:
							Utils.getInstance().showTextToast("请选择发布类型!", getApplicationContext());
							break;
						case 9993:
							Utils.getInstance().showTextToast("请填写你的姓名!", getApplicationContext());
							break;
						case 9994:
							Utils.getInstance().showTextToast("请添加出发时间！", getApplicationContext());
							break;
						case 9995:
							Utils.getInstance().showTextToast("请选择到达城市!", getApplicationContext());
							break;
						case 9996:
							Utils.getInstance().showTextToast("请选择出发城市!", getApplicationContext());
							break;
						case 9997:
							Utils.getInstance().showTextToast("您绑定的手机号与你提交的手机号不符!", getApplicationContext());
							break;
						case 9998:
							Utils.getInstance().showTextToast("你未绑定手机号，请先绑定手机",getApplicationContext());
							break;
						case 9999:
							Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
							break;
						case 10000:
							// On success, broadcasts SFCAR_SEND_SUCCESS with the share image, the
							// new post id and the three share checkbox states, then finishes this
							// screen. It also finishes SFCarSelectChengKeOrCheZhu.sfCarSelectSend
							// if that is set, and posts an SFCarSendEvent with isSend true.
							Intent i = new Intent();
							i.setAction(SFCAR_SEND_SUCCESS);
							i.putExtra("shareimage",json.getString("shareImage"));
							i.putExtra("sfcarId",json.getJSONObject("result").getString("id"));
							i.putExtra("isWeChatShare",cb_share2wechat.isChecked());
							i.putExtra("isQzoneShare",cb_share2qzone.isChecked());
							i.putExtra("isSinaShare",cb_share2sina.isChecked());
							sendBroadcast(i);
							finish();
							if (SFCarSelectChengKeOrCheZhu.sfCarSelectSend != null){
								SFCarSelectChengKeOrCheZhu.sfCarSelectSend.finish();
							}
							SFCarSendEvent event = new SFCarSendEvent();
							event.isSend = true;
							EventBus.getDefault().post(event);
							break;
						default:
							break;
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Request code for the description editor, matched in onActivityResult.
	 */
	private final int FOR_EXPLAN_SFCAR = 8888;
	/**
	 * Broadcast action sent after a successful publish.
	 */
	public static final String SFCAR_SEND_SUCCESS = "SFCAR_SEND_SUCCESS";
	/**
	 * 处理图片
	 */
	private void handleImage(final ArrayList<String> paths) {

		// One worker thread per call processes the paths in order. Each path is read for its
		// orientation, downsampled, rotated upright and written under a random UUID name; a null
		// bitmap or a failed save stops the remaining paths.
		new Thread() {
			@Override
			public void run() {
				for (String path : paths) {
					File filePicture = new File(fileUrl);
					if (!filePicture.isDirectory()) {
						filePicture.mkdirs();
					}
					final File file = new File(fileUrl + Utils.getInstance().getUUID() + ".jpg");
					int degree = PhotoUtils.getBitmapDegree(path);
					Bitmap bitmap = ImageUtil.getSmallBitmap(path);
					bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
					if (bitmap == null) {
						break;
					}
					// 压缩到300KB以内，质量逐步降低
					double maxLenth = 300 * 1024;
					// Tries qualities 50, 40, 30, 20 and 10 in turn and stops at the first file of
					// 300 × 1024 = 307200 bytes or less. If none fits, the quality-10 output is
					// what remains.
					for (int i = 0; i < 5; i++) {
						NativeUtil.compressBitmap(bitmap, 50 - i * 10, file.getPath(), true, 1);
						if (file.length() <= maxLenth)
							break;
					}
					boolean flag = PhotoUtils.saveBitmapToFile(bitmap, file);
					if (flag == false) {
						break;
					}
					// Decodes the thumbnail from the written file, so the grid shows the image as
					// stored.
					final Bitmap smallBitmap = ImageUtil.getSmallBitmap(file.getPath());
					// The lists back the grid adapter, so they are changed only on the main thread
					// through the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Inserts just before the last element, the placeholder: [a, null]
							// becomes [a, b, null]. Once the size passes six, the placeholder is
							// dropped, so six images leave no add cell.
							fileList.add(fileList.size() - 1, file); //添加要上传的文件
							bitmapList.add(bitmapList.size() - 1, smallBitmap); //添加图片
							if (bitmapList.size() > 6) {
								fileList.remove(null);
								bitmapList.remove(null);
							}
							adapter.notifyDataSetChanged();
						}
					});
				}

			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userPhone = UserConfig.getInstance(getApplicationContext()).getUserPhone();
		tvUserPhone.setText(userPhone);
		// Resets the shared image selection limit to five each time this screen resumes.
		SameWayApplication.IMAGE_SELECT_LIMIT=5;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// A returned description is shown in the content view, made visible if it was hidden,
			// and the button is relabeled for editing.
			case FOR_EXPLAN_SFCAR:
				if (data != null){
					String explan = data.getStringExtra("explan");
					if (etDescriptionContent.getVisibility() == View.GONE){
						etDescriptionContent.setVisibility(View.VISIBLE);
					}
					sfcard_send_tv_explan.setText("修改");
					etDescriptionContent.setText(explan);
				}
				break;
			case REQUEST_CODE_PHOTO_GALLERY:
				// Only result code 100 from the picker counts. Paths already in temppaths are
				// removed from paths, the returned ones are appended and recorded in temppaths,
				// and paths is then handed to handleImage for compression.
				if (data != null && data.getIntExtra("code",-1) == 100) {
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					paths.removeAll(temppaths);
					paths.addAll(list);
					temppaths.addAll(paths);
					handleImage(paths);
				}
				break;
		}
	}

	@Override
	public void clickImage(int size) {
		Intent intent = new Intent(this, ChoosePhotoActivity.class);
		if (paths != null){
			paths.clear();
			paths.addAll(temppaths);
			intent.putExtra("paths",paths);
		}
		startActivityForResult(intent,REQUEST_CODE_PHOTO_GALLERY);
	}

	@Override
	public void clickDel(int position) {
		// Relies on grid positions matching temppaths order, which holds while handleImage appends
		// in the same order as the paths were recorded.
		temppaths.remove(position);
	}

	@Override
	public void clickImageForLook(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		String strUrl = "";
		for (int i=0;i<temppaths.size();i++){
			if (temppaths.get(i) != null) {
				strUrl += "file://" + temppaths.get(i) + ",";
			}
		}
		if (strUrl.length()>0){
			strUrl = strUrl.substring(0,strUrl.length()-1);
		}
		intent.putExtra("image_urls", strUrl.split(","));
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	public class SFCarDeleteEvent{
		public int deleteIndex;
		public String path;
	}
	public void onEventMainThread(SFCarDeleteEvent event){
		// If the grid is full, with no placeholder left, a null slot is appended first so the add
		// cell returns. For example, six images plus null gives seven, and removing index 2 leaves
		// five images and the placeholder.
		if (bitmapList.size() > event.deleteIndex){
			if (bitmapList.get(bitmapList.size()-1) != null){
				bitmapList.add(null);
				fileList.add(null);
			}
			bitmapList.remove(event.deleteIndex);
			fileList.remove(event.deleteIndex);
			adapter.notifyDataSetChanged();
			if (temppaths.contains(event.path.substring(7,event.path.length()))){
				temppaths.remove(event.path.substring(7,event.path.length()));
			}
			if (paths.contains(event.path.substring(7,event.path.length()))){
				paths.remove(event.path.substring(7,event.path.length()));
			}
		}

	}

	/**
	 * Posted through EventBus with isSend set to true after a successful publish.
	 */
	public class SFCarSendEvent{
		public boolean isSend = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so EventBus stops delivering SFCarDeleteEvent to this finished screen.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Hardware back goes through the same leave-confirmation dialog as the title button.
		showExitDialog();
	}

	@Override
	public void showDel(int position) {
		// Opens the swipe delete menu for the row the pathway adapter reports, as an alternative
		// to swiping it.
		listview.smoothOpenMenu(position);
	}
}

/*
 * Shows another user's profile, chosen by the "friendId" extra, and lets the viewer unfollow that
 * user. onCreate binds the views and reads the extras and the current user id. It then posts one
 * request, whose response fills the text rows and three certification rows and stores friendStata,
 * isBlack and isBlockUser. Those three fields are shared state. The more-options screen receives
 * them as extras and returns isBlack and isBlockUser through onActivityResult. The unfollow button
 * only acts while friendStata is 1. Tapping the account number opens a QR dialog built from it,
 * and long-pressing it offers to copy it.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.FansDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FansUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.QRCodeDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Request code for MoreSettingActivity; its result overwrites isBlack and isBlockUser.
	 */
	public static final int REQUEST_CODE_MORE = 10001;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code that startPhotoZoom uses when it launches the crop screen.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	private LinearLayout ll_name, ll_age, ll_line, ll_lev, ll_famous_approve,
			ll_job_approve, ll_id_approve;
	private TextView nickname;// 昵称
	private ImageView ivred;// 小红点
	private LinearLayout ll_showqrcode;// 显示二维码
	private TextView number;// 编号
	private TextView sexText;
	private RelativeLayout rl_city, rl_hometown, rl_signature, rl_number;
	private TextView birthdayText;// 生日
	private TextView ageText;
	private TextView city;// 居住地
	private TextView signature;// 签名
	private TextView hometown;// 家乡
	private TextView person_lev;
	private TextView famous_approve;
	private TextView job_approve;
	private TextView id_approve;
	private ImageView iv_famous_approve;
	private ImageView iv_job_approve;
	private ImageView iv_id_approve;
	private TextView tv_line;
	private TextView backText;
	private ImageView tv_sure;// 右上角更多
	private TextView attention_layout;// 取消关注布局
	private Context context;
	/**
	 * Id of the logged-in user, read from UserConfig in initData; friendId is the user whose
	 * profile is shown.
	 */
	String myId;
	/**
	 * All three are filled from the profile response. friendStata of 1 is the only value for which
	 * the unfollow button is shown and acts.
	 */
	int isBlack, friendStata, isBlockUser;
	String friendId;
	boolean flag = false;
	Intent intent;
	/**
	 * Request code for the image picker; the picked path is handed to startPhotoZoom.
	 */
	private final int CHOOSE_IMAGE = 10000;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/* 头像名称 */
	File temp = new File(FileAccessUtils.getImagePath(), "sameway1.jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		setTitleText("详细资料");
		context = this;
		intent = getIntent();
		// Removes any leftover crop output before this screen can write a new one into the same
		// file.
		if (temp.exists())
			temp.delete();
		// Order matters: initData touches tv_sure and its request fills the bound views, so
		// initView must run first.
		initView();
		initData();
		initEvent();
	}

	public void initView() {
		tv_sure = (ImageView)findViewById(R.id.tv_sure);
		backText = (TextView) findViewById(R.id.title_back);
		rl_number = (RelativeLayout)findViewById(R.id.rl_number);
		rl_city = (RelativeLayout)findViewById(R.id.rl_city);
		rl_hometown = (RelativeLayout)findViewById(R.id.rl_hometown);
		rl_signature = (RelativeLayout)findViewById(R.id.rl_signature);
		ll_lev = (LinearLayout) findViewById(R.id.ll_lev);
		ll_famous_approve = (LinearLayout) findViewById(R.id.ll_famous_approve);
		ll_job_approve = (LinearLayout) findViewById(R.id.ll_job_approve);
		ll_id_approve = (LinearLayout) findViewById(R.id.ll_id_approve);
		number = (TextView) findViewById(R.id.tv_number);
		sexText = (TextView) findViewById(R.id.tv_sex);
		nickname = (TextView) findViewById(R.id.nickname);
		birthdayText = (TextView) findViewById(R.id.birthday);
		city = (TextView) findViewById(R.id.city);
		signature = (TextView) findViewById(R.id.signature);
		hometown = (TextView) findViewById(R.id.hometown);
		person_lev = (TextView) findViewById(R.id.person_lev);
		famous_approve = (TextView) findViewById(R.id.home_page_famous_approve);
		job_approve = (TextView) findViewById(R.id.job_approve);
		id_approve = (TextView) findViewById(R.id.id_approve);
		ivred = (ImageView) findViewById(R.id.iv_red);
		iv_famous_approve = (ImageView) findViewById(R.id.home_page_famous_approve_pic);
		iv_job_approve = (ImageView) findViewById(R.id.job_approve_pic);
		iv_id_approve = (ImageView) findViewById(R.id.id_approve_pic);
		ll_showqrcode = (LinearLayout) findViewById(R.id.homepage_fragment_ll_showqrcode);
		sexText = (TextView) findViewById(R.id.tv_sex);
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ageText = (TextView) findViewById(R.id.age);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		tv_line = (TextView) findViewById(R.id.tv_line);
		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		attention_layout = (TextView) findViewById(R.id.cancel);
	}

	public void initData() {
		// friendId comes only from the starting intent; the response handler compares it with myId
		// to decide whether the unfollow button appears.
		friendId = intent.getStringExtra("friendId");
		myId = UserConfig.getInstance(context).getUserId();
		tv_sure.setVisibility(View.VISIBLE);

		getUserInfo();
	}
	private void showQrCode() {
		// The QR payload is the query address plus userId, the shown account number and a deviceId
		// built from four "__"-joined parts. For version "1.0" it becomes
		// "1.0__android4.2.2__<device id>__<sign uuid>".
		String macAddress = Utils.getInstance().getUUIDForSign(SameWayApplication.getContext());
		String imie = Utils.getInstance().getTelephonyManager(SameWayApplication.getContext()).getDeviceId();
		String version = Utils.getInstance().getVersionName(SameWayApplication.getContext());
		String str = version + "__" + "android4.2.2" + "__" + imie + "__" + macAddress;
		String api = "http://api.service.example:5006/tutong/app/userInfo/querySystemAccount";
		// number holds systemAccount only after getUserInfo has succeeded; before that the QR
		// carries whatever text the layout shows.
		String memName = number.getText().toString();
		String add = api + "?userId=" + friendId + "&systemAccount=" + memName +
				"&deviceId=" + str;
		QRCodeDialog.show(add, context);
	}

	public void initEvent() {

		backText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current relation state: friendStata goes as a String, while isBlack
				// and isBlockUser go as ints.
				Intent intent = new Intent(context, MoreSettingActivity.class);
				intent.putExtra("friendId", friendId);
				intent.putExtra("oldname", nickname.getText().toString().trim());
				intent.putExtra("friendStata", "" + friendStata);
				intent.putExtra("isBlack", isBlack);
				intent.putExtra("isBlockUser", isBlockUser);
				startActivityForResult(intent, REQUEST_CODE_MORE);

			}
		});


		rl_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showQrCode();
			}
		});

		// Returning true consumes the long press, so the click listener does not also open the QR
		// dialog.
		rl_number.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DataUtil.showCopyDialog(context, number.getText().toString());
				return true;
			}
		});

		attention_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This string comparison is equivalent to friendStata == 1; for any other state
				// the tap does nothing.
				if ("1".equals("" + friendStata)) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							context);
					builder.setMessage("确定您不再关注此人吗？");
					builder.setTitle("提示");
					// The positive button, labelled 取消, only dismisses. The negative button,
					// labelled 确定, is the one that unfollows.
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									cancellAttention();
								}
							});
					builder.setEditTextVisible(false);
					builder.create().show();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For codes 1000 and 1001, the nickname or signature text changes only when the result is
		// RESULT_OK and carries the matching extra.
		switch (requestCode) {	
			case 1000://修改昵称
				if (resultCode == RESULT_OK && data != null && data.hasExtra("newName")) {
					String newName = data.getStringExtra("newName");
					nickname.setText(newName);
				}
				break;
			case 1001://修改签名
				if (resultCode == RESULT_OK && data != null && data.hasExtra("newSign")) {
					String newName = data.getStringExtra("newSign");
					signature.setText(newName);
				}
				break;
			case CHOOSE_IMAGE://相册
				if (data!=null&&data.getIntExtra("code",-1)==100){
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					if (list!=null&&list.size()>0&&!TextUtils.isEmpty(list.get(0))) {
						LogUtil.i("LY", list.get(0));
						startPhotoZoom(Uri.parse("file://" + list.get(0)));
					}
				}
				break;
			case REQUEST_CODE_MORE:
				if (data!=null){
					// If an extra is absent, the default of 1 is stored.
					isBlack = data.getIntExtra("isBlack",1);
					isBlockUser = data.getIntExtra("isBlockUser",1);
				}
				break;
		}
	}

	// 裁减头像
	public void startPhotoZoom(Uri uri) {
		// Uses the implicit crop action to ask for a 1:1 crop scaled to 150x150. The result is
		// written into temp and also returned as data; it comes back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("output", Uri.fromFile(temp));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 将Bitmap以JPEG格式写入指定文件,并返回该文件
	 *
	 * @param bitmap
	 * @param toSave
	 * @return
	 */
	public File saveBitmapToFile(Bitmap bitmap, File toSave)
			throws IOException {
		// Any existing file at toSave is replaced by a freshly created empty one before writing.
		if (toSave.exists()) {
			toSave.delete();
		}
		toSave.createNewFile();
		FileOutputStream fos = null;
		fos = new FileOutputStream(toSave);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		// 把位图输出到指定的文件中
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		// Flushes the buffer into the file before closing. An IOException from creating or opening
		// the file propagates to the caller.
		bos.flush();
		bos.close();
		return toSave;
	}
	/**
	 * 获取用户资料*/
	private void getUserInfo(){
		// Signed POST for this profile; the callback runs on the UI thread's behalf and writes
		// straight into the views.
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		// The profile owner goes as userId and the viewer as friendId, the reverse of the mapping
		// in cancellAttention.
		params.addBodyParameter("userId", friendId);
		params.addBodyParameter("friendId", myId);
		String url = "http://api.service.example:5006/tutong/app/userInfo/queryIndividual";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
				try {
					// A parse error or a missing required key drops into the catch blocks, leaving
					// every view as the layout set it.
					JSONObject jsonObject = new JSONObject (responseInfo.result);
					LogUtil.i("sameway","HomePageFragment 我的" + jsonObject.toString());
					int resultCode = jsonObject.getInt("resultCode");
					// 10000 fills the screen and 9999 shows a toast; any other code is ignored
					// without feedback.
					if (resultCode == 10000) {
						JSONObject reslut = jsonObject.getJSONObject("result");
						// Text fields default to empty, and the certification flags default to
						// "0", so an absent flag renders as 未认证.
						String systemAccount = "" ,headIcon = "" ,nickName = "" ,sex = "" ,
								age = "" ,lev = "" ,sign = "" ,location = "" ,homeTown ="" ,
								ifBoundVocational="0", ifBoundIdentityCar="0",ifBoundCelebrity="0",certificationInfo ="",
								titleName="",position="",companyName ="",departmentName="";

						if (reslut.has("systemAccount")) {//用户编号
							systemAccount = reslut.getString("systemAccount");
						}
						if (reslut.has("headIcon")) {//头像
							headIcon = reslut.getString("headIcon");
						}


						if (reslut.has("nickName")) {//昵称
							nickName = reslut.getString("nickName");
						}

						if (reslut.has("sex")) {//性别
							sex = reslut.getString("sex");
						}

						if (reslut.has("age")) { //年龄
							age = reslut.getString("age");
						}

						if (reslut.has("lev")) {//等级
							lev = reslut.getString("lev");
						}

						if (reslut.has("sign")) {//个性签名
							sign = reslut.getString("sign");
						}
						if (reslut.has("location")) {//居住地
							location = reslut.getString("location");
						}
						if (reslut.has("homeTown")) {//家乡
							homeTown = reslut.getString("homeTown");
						}
						// These three keys are read without a has() check. A response missing any
						// of them throws, and none of the views below are updated.
						friendStata = reslut.getInt("friendStata");
						isBlack = reslut.getInt("isBlack");
						isBlockUser = reslut.getInt("isBlockUser");

						if (reslut.has("ifBoundVocational")){//工作认证 0：默认状态，未认证认证 1：认证 2：认证中 3：不认证
							ifBoundVocational = reslut.getString("ifBoundVocational");
						}
						if (reslut.has("ifBoundIdentityCar")){//身份证认证 0：默认状态 1：认证 2：认证中 3：不认证
							ifBoundIdentityCar = reslut.getString("ifBoundIdentityCar");
						}
						if (reslut.has("ifBoundCelebrity")){//名人认证 0：默认状态，未认证认证 1：认证 2：认证中 3：不认证
							ifBoundCelebrity = reslut.getString("ifBoundCelebrity");
						}
						if (reslut.has("certificationInfo")){//名人认证info
							certificationInfo = reslut.getString("certificationInfo");
						}
						if (reslut.has("titleName")) {//职称
							titleName = reslut.getString("titleName");
						}
						if (reslut.has("position")) {//公司职务
							position = reslut.getString("position");
						}
						if (reslut.has("companyName")) {//公司名字
							companyName = reslut.getString("companyName");
						}
						if (reslut.has("departmentName")) {//部门名字
							departmentName = reslut.getString("departmentName");
						}

						// With lev "5" this shows "Lv.5"; with no lev it shows just "Lv.".
						person_lev.setText("Lv."+lev);	
						signature.setText(sign);
						number.setText(systemAccount);
						nickname.setText(nickName);
						ageText.setText(age);
						// Any value other than "M", including an empty one, displays 女.
						if ("M".equals(sex)) {
							sexText.setText("男");
						} else {
							sexText.setText("女");
						}
						// location is never null here because it starts as ""; an empty value
						// shows 暂无.
						if (!"".equals(location)&&location!=null) {
							city.setText(location);
						}else {
							city.setText("暂无");
						}
						hometown.setText(homeTown);		
						// The button is shown only when viewing someone else with friendStata 1.
						// It is never hidden here, so a later refresh cannot remove it.
						if (!friendId.equals(myId)&&"1".equals(""+friendStata)){
							attention_layout.setVisibility(View.VISIBLE);
						}
						// Each certification row follows one pattern. A value of 0 or 3 shows 未认证
						// in the dynamic_destination colour. A value of 1 shows detail text in
						// black with the gray icon, and 2 shows 认证中. Any other value leaves the
						// row untouched.
						if ("0".equals(ifBoundCelebrity)||"3".equals(ifBoundCelebrity)) {//名人认证 0：默认状态 1：通过 2：认证中 3：不通过
							famous_approve.setText( "未认证");
							famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						} else if ("1".equals(ifBoundCelebrity)) {
							famous_approve.setText(certificationInfo);
							iv_famous_approve.setImageResource(R.drawable.personal_legalize_icon_celebrity_gray);
							famous_approve.setTextColor(getResources().getColor(R.color.black));

						}else if ("2".equals(ifBoundCelebrity)) {
							famous_approve.setText("认证中");
							famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						}
						if ("0".equals(ifBoundVocational)||"3".equals(ifBoundVocational)) {//工作认证 0：默认状态，未认证认证 1：认证 2：认证中 3：不认证
							job_approve.setText("未认证");
							job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						} else if ("1".equals(ifBoundVocational)) {//工作认证 0：默认状态，未认证认证 1：认证 2：认证中 3：不认证
							// In the certified state the job row shows the fixed prefix followed
							// by position; an absent position leaves only the prefix.
							job_approve.setText("某公司-"+ position);
							iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job_gray);
							job_approve.setTextColor(getResources().getColor(R.color.black));
						}else if ("2".equals(ifBoundVocational)) {
							job_approve.setText("认证中");
							job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						}
						if ("0".equals(ifBoundIdentityCar)||"3".equals(ifBoundIdentityCar)) {//身份证认证 0：默认状态 1：认证 2：认证中 3：不认证
							id_approve.setText("未认证");
							id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						} else if ("1".equals(ifBoundIdentityCar)) {//身份证认证 0：默认状态 1：认证 2：认证中 3：不认证
							// Unlike the other two rows, a certified ID shows fixed text rather
							// than data from the response.
							id_approve.setText("已认证");
							iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id_gray);
							id_approve.setTextColor(getResources().getColor(R.color.black));
						}else if ("2".equals(ifBoundIdentityCar)) {
							id_approve.setText("认证中");
							id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
						}


					}else if(resultCode == 9999){
						Toast.makeText(context, R.string.regist_error1, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void cancellAttention() {
		// Disabled for the duration of the request so repeated taps cannot send duplicates. It is
		// re-enabled in both success and failure callbacks.
		attention_layout.setEnabled(false);

		UserConfig.getInstance();
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("friendId", friendId);
		params.addBodyParameter("userId", myId);
		String url = "http://api.service.example:5006/tutong/app/friendRelation/cancelFriendRelation";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo, String str) {
						attention_layout.setEnabled(true);
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// optString yields "" for a missing key, so a response without
							// resultCode falls to the else branch and toasts resultMsg, possibly
							// an empty one.
							String resultCode = json.optString("resultCode");
							String msg = json.optString("resultMsg");
							LogUtil.i("APP", "取消关注返回信息" + json.toString());
							if (resultCode.equals("10000")) {// 成功
								// On success, the local follow record is updated and friendStata
								// is reset to 0. The remark cache entry is removed and the
								// "action_remark" broadcast is sent. A FansDB event with isFriend
								// "取消关注" is posted to EventBus subscribers, and then the screen
								// closes.
								FansUtil.cancelFollow(context,myId);
								friendStata = 0;
								attention_layout.setVisibility(View.GONE);
								SameWayApplication.staticUserRemarkMap.remove(friendId);
								sendBroadcast(new Intent("action_remark"));
								Toast.makeText(getApplicationContext(), "取消关注成功",
										Toast.LENGTH_SHORT).show();
								FansDB db = new FansDB();
								db.setIsFriend("取消关注");
								EventBus.getDefault().post(db);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The network failure only re-enables the button; friendStata and the
						// button's visibility stay as they were, so the user can retry.
						Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
						attention_layout.setEnabled(true);
					}
				});
	}
}

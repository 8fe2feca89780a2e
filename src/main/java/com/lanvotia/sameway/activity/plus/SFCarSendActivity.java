/*
 * Collects a ride-share listing from the user and posts it as a multipart form to the server, with
 * up to two via cities and attached photos. The intent extra "type" picks driver mode ("1"), which
 * shows the vehicle and seat rows, or passenger mode ("2"), which hides them. Picked photos are
 * downscaled, rotated and compressed on a background thread, then added on the main thread to two
 * parallel lists, bitmapList and fileList, which share the grid adapter. Both lists end with a
 * null placeholder that the insert and delete paths keep in step. The activity registers with
 * EventBus in initData and unregisters in onDestroy; it receives delete requests as
 * SFCarDeleteEvent and announces a successful publish with SFCarSendEvent.
 */
package com.lanvotia.sameway.activity.plus;

import albumgallery.ui.PhotoWallActivity;
import albumgallery.utils.ScreenUtils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.setting.PasswordConfirmActivity;
import com.lanvotia.sameway.adapter.SFCarSendImageAdapter;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog.Builder;
import com.lanvotia.sameway.view.dialog.DateTravelDialog;
import com.lanvotia.sameway.view.dialog.OtherDialog;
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
 * 顺风车发布
 */
public class SFCarSendActivity extends BaseActivity {

	/**
	 * Request code passed to the photo picker and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_PHOTO_GALLERY = 10002;
	private ImageButton ibDelCity1;
	private ImageButton ibDelCity2;
	private TextView tvAddWayCity;
	private Button btSubmit;
	private EditText etUserName;
	private TextView tvUpdatePhone,tvStartCity,tvEndCity,tvStartTime,tvCarType,tvUserPhone,tvWayCity1,tvWayCity2;
	private EditText etEmptySeatNumber,etDescriptionContent;   
	private LinearLayout llWayCity1,llWayCity2,llDefaultImage,llHide1,llHide2;
	private View viWayCityLine1,viWayCityLine2,viWayCityLine3;
	private String userId;
	private CheckBox cbCallstate;
	/**
	 * Publish mode, overwritten in initData from the intent; it is sent as the "type" field and
	 * switches the driver-only seat checks in the submit handler.
	 */
	private String type="1";
	private GridForScrollView gsvImageList;
	private SFCarSendImageAdapter adapter;
	
	/**
	 * Thumbnails for the image grid, kept index-for-index with fileList; entry i of one list
	 * always describes the same photo as entry i of the other, so every insert and remove is done
	 * on both.
	 */
	public ArrayList<Bitmap> bitmapList = new ArrayList<>();
	/**
	 * Compressed JPEG files to upload; a null entry is the trailing placeholder and is skipped
	 * when the form is built.
	 */
	public ArrayList<File> fileList = new ArrayList<>();
	
	/**
	 * Folder on external storage where the compressed copies of picked photos are written; it is
	 * created on demand in handleImage.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture/";
	/**
	 * Created on the main thread, so runnables posted from the image worker thread run on the UI
	 * thread, where the lists and adapter may be changed.
	 */
	private Handler handler = new Handler();
	/**
	 * Blocking progress dialog, shown just before submitData and dismissed in both the failure and
	 * success callbacks.
	 */
	private ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcar_send);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在发布拼车,请稍候...");
		// Not cancelable, so the user cannot go back to the form while a request is in flight.
		proDialog.setCancelable(false);
		tvStartCity = (TextView) findViewById(R.id.sfcard_send_tv_startcity);
		tvEndCity = (TextView) findViewById(R.id.sfcard_send_tv_endcity);
		tvStartTime = (TextView) findViewById(R.id.sfcard_send_tv_starttime);
		etUserName = (EditText) findViewById(R.id.sfcard_send_et_username);
		tvUserPhone = (TextView) findViewById(R.id.sfcard_send_tv_userphone);
		tvCarType = (TextView) findViewById(R.id.sfcard_send_tv_cartype);
		etEmptySeatNumber = (EditText) findViewById(R.id.sfcard_send_et_emptyseatnumber);
		etDescriptionContent = (EditText) findViewById(R.id.sfcard_send_et_descriptioncontent);
		btSubmit = (Button) findViewById(R.id.sfcard_send_bt_submit);
		tvUpdatePhone = (TextView) findViewById(R.id.sfcard_send_tv_updatephone);
		 
		viWayCityLine1 = findViewById(R.id.sfcard_send_vi_waycityline1);
        viWayCityLine2 = findViewById(R.id.sfcard_send_vi_waycityline2);
        viWayCityLine3 = findViewById(R.id.sfcard_send_vi_waycityline3);
        llWayCity1 = (LinearLayout) findViewById(R.id.sfcard_send_ll_waycity1);
        llWayCity2 = (LinearLayout) findViewById(R.id.sfcard_send_ll_waycity2);
        tvWayCity1 = (TextView) findViewById(R.id.sfcard_send_tv_waycity1);
        tvWayCity2 = (TextView) findViewById(R.id.sfcard_send_tv_waycity2);
        ibDelCity1 = (ImageButton) findViewById(R.id.sfcard_send_ib_delcity1);
        ibDelCity2 = (ImageButton) findViewById(R.id.sfcard_send_ib_delcity2);
        tvAddWayCity = (TextView) findViewById(R.id.sfcard_send_tv_addwaycity);
        cbCallstate = (CheckBox) findViewById(R.id.sfcard_send_cb_callstate);
        llDefaultImage = (LinearLayout) findViewById(R.id.sfcard_send_ll_defaultimage);
        gsvImageList = (GridForScrollView) findViewById(R.id.sfcard_send_gsv_imagelist);
        
        llHide1 = (LinearLayout) findViewById(R.id.sfcard_send_ll_hide1);
        llHide2 = (LinearLayout) findViewById(R.id.sfcard_send_ll_hide2);
       
	}

	private void initData() {
		EventBus.getDefault().register(this);
		// For a type other than "1" or "2" neither branch runs, so the car type tag stays unset.
		type = getIntent().getStringExtra("type");
		if("1".equals(type)){
 			setTitleText("我是车主");
 			llHide1.setVisibility(View.VISIBLE);
            llHide2.setVisibility(View.VISIBLE);
            tvCarType.setText("轿车");
            // The tag, not the shown text, carries the vehicle key sent as vehicleType; passenger
            // mode sets it to an empty string so the submit handler can still read it.
            tvCarType.setTag("1"); 
		}else if("2".equals(type)){
 			setTitleText("我是乘客");
 			llHide1.setVisibility(View.GONE);
            llHide2.setVisibility(View.GONE);
            tvCarType.setText("");
            tvCarType.setTag("");
		}	
		userId = UserConfig.getInstance(getApplicationContext()).getUserId();
	    // Pre-fills the departure time with the current time, so the empty-time check on submit
	    // only trips if the text is cleared.
	    tvStartTime.setText(Utils.getInstance().SimpleFormat(new Date(), 1));
        // Seeds both lists with the trailing null placeholder before the adapter sees them;
        // handleImage inserts before this slot and the delete handler restores it.
        bitmapList.add(null);
		fileList.add(null);
		adapter = new SFCarSendImageAdapter(this, bitmapList,fileList, R.layout.item_sfcar_send_image);
		gsvImageList.setAdapter(adapter);
	}

	private void initEvent() {
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		
		btSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// City and time fields are read from TextViews that only the picker dialogs fill,
				// while name, seats and description come from free-text EditTexts.
				String startCity = tvStartCity.getText().toString().trim();
				String endCity = tvEndCity.getText().toString().trim();
				String startTime = tvStartTime.getText().toString().trim();
				String userName = etUserName.getText().toString().trim();
				String carType = tvCarType.getTag().toString().trim();
				String userPhone = tvUserPhone.getText().toString().trim();
				String emptySeatNumber = etEmptySeatNumber.getText().toString().trim();
				String descriptionContent = etDescriptionContent.getText().toString().trim();
				// Via-city texts are not trimmed; a removed via city has empty text, so submitData
				// leaves out its fields.
				String wayCity1 = tvWayCity1.getText().toString();
				String wayCity2 = tvWayCity2.getText().toString();
				String isCallPhone;
				// Checked box is sent as "2" and unchecked as "1" in isShowMobilePhone.
				if(cbCallstate.isChecked()){
					isCallPhone = "2";
				}else{
					isCallPhone = "1";
				}
				// Checks run in order and only the first failing one is shown in a dialog; the
				// request is sent only when all of them pass.
				if(TextUtils.isEmpty(startCity)){
					showTipDialog("请选择你的出发城市");
				}else if(TextUtils.isEmpty(endCity)){
					showTipDialog("请选择你的到达城市");
				}else if(TextUtils.isEmpty(startTime)){
					showTipDialog("请添加你的出发时间");
				}else if(TextUtils.isEmpty(userName)){
					showTipDialog("请填写你的姓名");
				}else if("1".equals(type) && (TextUtils.isEmpty(emptySeatNumber))){
					showTipDialog("剩余座位数量还没填写哦~");
				}else if("1".equals(type) && ("0".equals(emptySeatNumber+""))){
					showTipDialog("剩余座位数量必须大于0的整数");
				}else if(TextUtils.isEmpty(descriptionContent)){
					showTipDialog("亲，详情内容不足10字哦~");
				}else if(descriptionContent.length() < 10){
					showTipDialog("亲，详情内容不足10字哦~");
				}else{
					proDialog.show();
					submitData(startCity,endCity,startTime,userName,carType,userPhone,emptySeatNumber,descriptionContent,wayCity1,wayCity2,isCallPhone);
				}
			}
		});
		
		tvStartCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				CityDialog cityDialog = new CityDialog(SFCarSendActivity.this);
				cityDialog.setTopTitleText("选择城市");
				cityDialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					
					@Override
					public void OnConfirm(String dateStr) {
						tvStartCity.setText(dateStr);	
					}
				});
				cityDialog.show();
			}
		});
		
		tvEndCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				CityDialog cityDialog = new CityDialog(SFCarSendActivity.this);
				cityDialog.setTopTitleText("选择城市");
				cityDialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					
					@Override
					public void OnConfirm(String dateStr) {
						tvEndCity.setText(dateStr);	
					}
				});
				cityDialog.show();
			}
		});   

		tvStartTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				Date curDate = new Date();
				Calendar cal = Calendar.getInstance();
				cal.setTime(curDate);
				// The date picker allows from now up to six calendar months ahead; a request at 31
				// August gets an upper bound of 28 or 29 February, because Calendar clamps the
				// day.
				cal.add(Calendar.MONTH, 6);
				
				DateTravelDialog dateTravelDialog = new DateTravelDialog(SFCarSendActivity.this, curDate, cal.getTime());
				dateTravelDialog.setOndateConfirmListener(new DateTravelDialog.OndateConfirmListener() {
					
					@Override
					public void OnConfirm(Date date, String dateStr) {
						tvStartTime.setText(dateStr);
					}
				});
				dateTravelDialog.show();		
			}
		});
		
		tvUpdatePhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				startActivity(new Intent(getApplicationContext(), PasswordConfirmActivity.class));
			}
		});
		
		tvCarType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				OtherDialog cityDialog = new OtherDialog(SFCarSendActivity.this);
				cityDialog.setTopTitleText("选择车辆类型");
				cityDialog.setOnConfirmListener(new OtherDialog.OnConfirmListener() {
					
					@Override
					public void OnConfirm(String dateStr,String keyStr) {
						tvCarType.setText(dateStr);
						// Stores the key from the dialog as the tag, which the submit handler
						// reads as carType, while the label only shows the choice.
						tvCarType.setTag(keyStr);

					}
				});
				cityDialog.show();
			}
		});
		
		tvAddWayCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				CityDialog cityDialog = new CityDialog(SFCarSendActivity.this);
				cityDialog.setTopTitleText("添加途径城市");
				cityDialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {
					
					@Override
					public void OnConfirm(String dateStr) {
						// First via city when both slots are hidden: show slot 1 with the divider
						// lines around it, keeping the add link visible for a second city.
						if(llWayCity1.getVisibility() == View.GONE && llWayCity2.getVisibility() == View.GONE){
							llWayCity1.setVisibility(View.VISIBLE);
							llWayCity2.setVisibility(View.GONE);
							viWayCityLine1.setVisibility(View.VISIBLE);
							viWayCityLine2.setVisibility(View.VISIBLE);
							viWayCityLine3.setVisibility(View.GONE);
							tvWayCity1.setText(dateStr);
						}else{
							// Otherwise exactly one slot is showing, so the new city goes into the
							// empty one; for example, after slot 1 was deleted and slot 2 stayed,
							// the city lands in slot 1.
							if(llWayCity1.getVisibility() == View.VISIBLE){
								tvWayCity2.setText(dateStr);
							}else{
								tvWayCity1.setText(dateStr);
							}
							// With two via cities both slots are shown and the add link is hidden,
							// which caps the route at two via cities until one is deleted.
							llWayCity1.setVisibility(View.VISIBLE);
							llWayCity2.setVisibility(View.VISIBLE);
							viWayCityLine1.setVisibility(View.VISIBLE);
							viWayCityLine2.setVisibility(View.VISIBLE);
							viWayCityLine3.setVisibility(View.VISIBLE);
							tvAddWayCity.setVisibility(View.GONE);
						}			
					}
				});
				cityDialog.show();
			}
		});
		
		ibDelCity1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Divider 2 sits between the two slots and is hidden only when the other slot is
				// also gone.
				if(llWayCity2.getVisibility() == View.GONE){
					viWayCityLine2.setVisibility(View.GONE);
				}
				viWayCityLine1.setVisibility(View.GONE);
				llWayCity1.setVisibility(View.GONE);
				// Clearing the text is what drops viaLandOne from the request, since submitData
				// sends a via city only when its text is non-empty.
				tvWayCity1.setText(null);
				tvAddWayCity.setVisibility(View.VISIBLE);
			}
		});
		
		ibDelCity2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the slot 1 delete: divider 2 stays while slot 1 is still shown.
				if(llWayCity1.getVisibility() == View.GONE){
					viWayCityLine2.setVisibility(View.GONE);
				}
				viWayCityLine3.setVisibility(View.GONE);
				llWayCity2.setVisibility(View.GONE);
				tvWayCity2.setText(null);
				tvAddWayCity.setVisibility(View.VISIBLE);	
			}
		});

		adapter.setOnImageCountChangeListenter(new SFCarSendImageAdapter.OnImageCountChangeListenter() {  
            
        	@Override  
			public void onImageCountChange(int count) {
				// A count of one or less shows the default add-image area instead of the grid.
				if(count <= 1){
					 llDefaultImage.setVisibility(View.VISIBLE);
					 gsvImageList.setVisibility(View.GONE);
				 }else{
					 llDefaultImage.setVisibility(View.GONE);
					 gsvImageList.setVisibility(View.VISIBLE);
				 }
			} 
		}); 
        
        llDefaultImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ScreenUtils.initScreen(SFCarSendActivity.this);
	        	 Intent intent = new Intent(getApplicationContext(),  PhotoWallActivity.class);
	        	 // Tells the picker how many photos are already chosen by not counting the
	        	 // trailing placeholder; for [a, b, null] that is 3 - 1 = 2.
	        	 intent.putExtra("selectedCount", bitmapList.size()-1);
	        	 startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);	
			}
		});
	}
	
	  
	/**
	 * Single-button information dialog used for every client-side validation message.
	 */
	private void showTipDialog(String tipStr) {
		Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(tipStr);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}
	
	/**
	 * Shared by the title back button and the system back key, so leaving always asks for
	 * confirmation and only the positive button finishes the activity.
	 */
	private void showExitDialog() {
		Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("信息尚未发布，确定离开吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SFCarSendActivity.this.finish();

			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setEditTextVisible(false);
		builder.create().show();
	}

	private void submitData(String startCity,String endCity,String startTime,String userName,String carType,String userPhone,String emptySeatNumber,String descriptionContent,String wayCity1,String wayCity2,String isCallPhone) {
	    HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", type);
		params.addBodyParameter("depaPlace",startCity);
		// Each city also gets a postal code from CommonUtils.getPostCodeFromJson, derived from the
		// city text as picked.
		params.addBodyParameter("depaPlacePostCode",CommonUtils.getPostCodeFromJson(startCity));
		params.addBodyParameter("destPlace",endCity);
		params.addBodyParameter("destPlacePostCode",CommonUtils.getPostCodeFromJson(endCity)); 
		params.addBodyParameter("depaTime",startTime);
		params.addBodyParameter("publishUserName",userName);
		params.addBodyParameter("content",descriptionContent);
		params.addBodyParameter("mobilePhone",userPhone);
		params.addBodyParameter("vehicleType",carType);
		params.addBodyParameter("digitNumber",emptySeatNumber);
		// Via-city fields and their postal codes are added only for non-empty slots, so a missing
		// via city is left out, not sent blank.
		if(!TextUtils.isEmpty(wayCity1)){
			params.addBodyParameter("viaLandOne",wayCity1);
			params.addBodyParameter("viaLandOnePostCode",CommonUtils.getPostCodeFromJson(wayCity1));
		}
		if(!TextUtils.isEmpty(wayCity2)){
			params.addBodyParameter("viaLandTwo",wayCity2);
			params.addBodyParameter("viaLandTwoPostCode",CommonUtils.getPostCodeFromJson(wayCity2));
		}
		// Numbers file parts by list position plus one and skips nulls; for [f0, f1, null] the
		// parts are file1 and file2, and since the only null is the trailing placeholder the
		// numbers stay consecutive.
		for(int i = 0;i<fileList.size();i++){
			if(fileList.get(i)!=null){
				params.addBodyParameter("file"+(i+1), fileList.get(i));
			}
		}
		params.addBodyParameter("isShowMobilePhone",isCallPhone);
		String url = "http://api.carpool.example:5006/carpool/app/freeRide/insertFreeRideInfo";
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBackChild() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure only dismisses the progress dialog and shows a toast; the form
				// stays filled so the user can resubmit.
				proDialog.dismiss();
				Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String data) {
				// Dismissed before parsing so the dialog closes even if the body is not valid
				// JSON.
				proDialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int resultCode = json.getInt("resultCode");
					LogUtil.i("sameway", "json="+json);
					switch (resultCode) {
					// 10000 is the only success case: the screen closes and an SFCarSendEvent with
					// isSend true is posted to other EventBus subscribers.
					case 10000:
						SFCarSendActivity.this.finish();
						SFCarSendEvent event = new SFCarSendEvent();  
						event.isSend = true;
						EventBus.getDefault().post(event);
						break;	
					// All other listed codes map to a toast; a code not in this switch shows
					// nothing.
					case 9999:
						Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), getApplicationContext());
						break;
					case 9998: 
					    Utils.getInstance().showTextToast("你未绑定手机号，请先绑定手机", getApplicationContext());
					 	break;
                    case 9997: 
					    Utils.getInstance().showTextToast("您绑定的手机号与你提交的手机号不符!", getApplicationContext());
					 	break;
					case 9996: 
				        Utils.getInstance().showTextToast("请选择出发城市!", getApplicationContext());
				        break;
                    case 9995: 
				        Utils.getInstance().showTextToast("请选择到达城市!", getApplicationContext());
				 	    break;
                    case 9994: 
                	    Utils.getInstance().showTextToast("请添加出发时间！", getApplicationContext());
                        break;
                    case 9993: 
                	   Utils.getInstance().showTextToast("请填写你的姓名!", getApplicationContext());
                       break;
                    case 9992: 
                	    Utils.getInstance().showTextToast("请选择发布类型!", getApplicationContext());
                        break;
                    case 9991: 
                	    Utils.getInstance().showTextToast("请选择车辆类型!", getApplicationContext());
                       break;
                    case 9990: 
                	    Utils.getInstance().showTextToast("座位数只能填1-99中的数字! ", getApplicationContext());
                       break;
                    case 9987: 
                	    Utils.getInstance().showTextToast("内容必须在10-200字数之间!", getApplicationContext());
                       break;
                    case 9986: 
                	    Utils.getInstance().showTextToast("上传图片出错!", getApplicationContext());
                       break;
                    case 9985: 
                	   Utils.getInstance().showTextToast("出发时间必须在于当前时间!", getApplicationContext());
                        break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Processes picked photos in a new thread so decoding and compressing do not block the UI;
	 * results are handed back one at a time through handler.
	 */
	private void handleImage(final ArrayList<String> paths) {
        new Thread() {  
            public void run() {  
            	for (String path : paths) {
		    		File filePicture=new File(fileUrl);
		      		// Creates the picture folder on each pass if it does not exist yet, before a
		      		// file is written into it.
		      		if(!filePicture.isDirectory()){
		    			filePicture.mkdirs();
		     		} 
		    		// A UUID file name keeps each compressed copy separate, so picking the same
		    		// photo twice gives two files.
		    		File file=new File(fileUrl+Utils.getInstance().getUUID()+".jpg"); 
		    		// The rotation angle is read from the original path before downscaling, then
		    		// applied so the thumbnail and upload keep their intended orientation.
		    		int degree = PhotoUtils.getBitmapDegree(path);
		    		Bitmap bitmap = ImageUtil.getSmallBitmap(path);
		    		bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
		    		// A null bitmap ends the whole loop, so the remaining paths in this batch are
		    		// not processed.
		    		if(bitmap == null){
		    			break;
		    		}
		    		// Writes the rotated bitmap into the new file through NativeUtil; that file is
		    		// what is uploaded.
		    		NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true,1);
		    		final File resultFile = file;
		    		final Bitmap resultBitmap = bitmap;
			        // List changes are posted to the main thread, where the adapter reads the same
			        // lists.
			        handler.post(new Runnable() { 
	    				@Override
	    				public void run() {
	    		    		// Inserting at size - 1 puts the photo just before the trailing
	    		    		// placeholder; [null] becomes [img1, null].
	    		    		fileList.add(fileList.size()-1,resultFile);
	    		    	    bitmapList.add(bitmapList.size()-1,resultBitmap);
	    		    	    // Once the lists grow past six entries, remove(null) drops the
	    		    	    // placeholder; for example six photos plus the null give size 7,
	    		    	    // leaving six photos and no null.
	    		    	    if(bitmapList.size()>6){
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
		// Read again on every resume, so the number shown matches the stored user phone after
		// returning from another screen.
		String userPhone = UserConfig.getInstance(getApplicationContext()).getUserPhone();
		tvUserPhone.setText(userPhone);
		// Sets the shared static picker limit each time this screen becomes active.
		SameWayApplication.IMAGE_SELECT_LIMIT = 5;
	}
	

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_GALLERY:	
			// Photos are handled only when the picker returns an intent whose "code" extra is 100;
			// any other result is ignored.
			if(i!=null&&i.getIntExtra("code", -1)==100){   
				ArrayList<String> paths = i.getStringArrayListExtra("paths");	
				handleImage(paths);
			}
			break;
		}
	}

    //删除图片
	public void onEventMainThread(SFCarDeleteEvent event) {
   	  if(bitmapList.size()>event.deleteIndex){	
   		// If the placeholder was dropped because the lists were full, it is added back first so a
   		// free slot appears; for [a..f] deleting index 2 gives [a, b, d, e, f, null].
   		if(bitmapList.get(bitmapList.size()-1)!=null){
   		   bitmapList.add(null);
		   fileList.add(null);
        }
        bitmapList.remove(event.deleteIndex);
        // fileList gets the same remove so the two lists stay aligned by index.
        fileList.remove(event.deleteIndex);
   		adapter.notifyDataSetChanged();
   	  }
   }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in initData, so delete events stop reaching this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
    public void onBackPressed() {
	    showExitDialog();
    }  
	
	/**
	 * Non-static inner class, so a sender needs an instance of this activity to create it;
	 * deleteIndex uses the same positions as bitmapList and fileList.
	 */
	public class SFCarDeleteEvent { 
		
	   public int deleteIndex;
			
	}
	 
	/**
	 * Posted after a successful publish with isSend set to true; the field defaults to false.
	 */
	public class SFCarSendEvent{
		public boolean isSend = false;
	}
}

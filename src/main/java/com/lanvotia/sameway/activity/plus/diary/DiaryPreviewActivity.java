/*
 * Shows a preview of a diary draft built from intent extras, then publishes it in two stages. On
 * publish, each image file is uploaded one at a time in list order, each success callback starting
 * the next, and the returned ids collect in urls. After the last image, send() posts the diary
 * itself with the cover, title, content, joined image ids and location fields. A failed stage
 * opens a two-button dialog that calls back into clickLeft (save as draft) or clickRight (resume
 * from uploading_index). Drafts live in DiaryDB, keyed by the MD5 of the user id, and are removed
 * after a successful publish.
 */
package com.lanvotia.sameway.activity.plus.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.DiaryDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.MD5Util;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.DiaryEditLayout;
import com.lanvotia.sameway.view.EmotionTextView;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements DialogClickListener so the failure dialog, always opened with request code 0, reports
 * its buttons to clickLeft and clickRight.
 */
public class DiaryPreviewActivity extends BaseActivity implements Utils.DialogClickListener{

	private Context context;
	private TextView send;
	private TextView nickname;
	private EmotionTextView diarytitle;
	private TextView time;
	private ImageView cover;
	private ImageView head;
	private DiaryEditLayout content;
	private String titleStr = "";
	private String contentStr = "";
	private EmotionTextView interest_tv;
	/**
	 * Paths from the intent; initData copies them in order into files and pathsUrls, and that
	 * order is the upload order.
	 */
	private ArrayList<String> filesPath = null;
	private String coverPath = "";
	/**
	 * One-shot guard so the content layout is filled only on the first window focus gain.
	 */
	private boolean flag = true;
	/**
	 * Result strings from successful image uploads, in upload order; send() joins them into the
	 * imags parameter.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private ArrayList<String> pathsUrls = new ArrayList<String>();
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Index of the file being uploaded, or files.size() once every file is uploaded; clickRight
	 * resumes from here.
	 */
	private int uploading_index = 0;
	private String userid = "";
	/**
	 * Sum of all file lengths in bytes, recomputed on each publish click; totleProgress
	 * accumulates against it for the percentage.
	 */
	private float totleSize = 0;
	private float totleProgress = 0;
	private boolean isWeiXinShare = false;
	private boolean isQzoneShare = false;
	private boolean isWeiBoShare = false;
	private String bowsePower = "1";
	private int imagePosition = 0;
	/**
	 * When false, the draft key gets a "once" suffix, drafts are kept after publishing, and
	 * sharing can run from InterestMainActivity.
	 */
	private boolean canDel = true;
	private InterestWords word = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_preview);
		context = this;
		initView();
		initData();
		initEvent();
	}

	private void initView(){
		setTitleText("途记预览");
		send = (TextView) findViewById(R.id.title_next);
		send.setText("发布");
		nickname = (TextView) findViewById(R.id.nickname);
		diarytitle = (EmotionTextView) findViewById(R.id.diarytitle);
		TextPaint tp = diarytitle.getPaint();
		tp.setFakeBoldText(true);
		time = (TextView) findViewById(R.id.time);
		cover = (ImageView) findViewById(R.id.cover);
		interest_tv = (EmotionTextView) findViewById(R.id.interest_tv);
		head = (ImageView) findViewById(R.id.headphoto);
		content = (DiaryEditLayout) findViewById(R.id.content);
		content.setMode(1,DiaryPreviewActivity.this);
	}

	/**
	 * 回退
	 */
	private void backToSend(){
		// Forwards the editor's cursor and focus extras so the send screen can restore them;
		// curViewIndex is copied only when present, so an absent index stays absent.
		Intent intent = new Intent(this,DiarySendActivity.class);
		Intent fromIntent = getIntent();
		if(fromIntent.hasExtra("curViewIndex"))
			intent.putExtra("curViewIndex", fromIntent.getIntExtra("curViewIndex", -1));
		intent.putExtra("curViewSelection", fromIntent.getIntExtra("curViewSelection", 0));
		intent.putExtra("focus_edit_text", fromIntent.getIntExtra("focus_edit_text", 0));
		intent.putExtra("hideInterestWord", fromIntent.getBooleanExtra("hideInterestWord",false));
		intent.putExtra("canDel", canDel);
		intent.putExtra("isLoadForce", true);
		startActivity(intent);
		finish();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		backToSend();
		super.onBackPressed();
	}

	private void initEvent(){
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSend();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: two files of 300 and 700 bytes give totleSize 1000; with no files the
				// diary is posted directly.
				totleSize = 0;
				for(int i=0;i<files.size();i++){
					totleSize+=files.get(i).length();
				}
				if(files.size()>0){
					upload(files.get(0),0);
				}else{
					send();
				}
				// Disabled to block duplicate publishing; the failure paths and
				// setDialogProgress(100) enable it again.
				send.setClickable(false);
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Later focus changes, such as returning from the failure dialog, do not rebuild the
		// content because flag is now false.
		if(hasFocus&&flag){
			content.setEditDiaryContent(contentStr, filesPath, false,null);
			flag = false;
		}
	}
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			canDel = intent.getBooleanExtra("canDel", true);
			titleStr = intent.getStringExtra("title");
			contentStr = intent.getStringExtra("content");
			coverPath = intent.getStringExtra("coverpath");
			filesPath = intent.getStringArrayListExtra("filespath");
			isWeiXinShare = intent.getBooleanExtra("isweixinshare",false);
			isQzoneShare = intent.getBooleanExtra("isqzoneshare", false);
			isWeiBoShare = intent.getBooleanExtra("isweiboshare",false);
			bowsePower = intent.getStringExtra("bowsePower");
			// word stays null when the extra is absent, which hides the interest tag and omits
			// tagsId when sending.
			word = intent.hasExtra("interestwords")?(InterestWords)intent.getSerializableExtra("interestwords"):null;
			// filesPath must be non-null here, since its size is read without a check.
			for(int i=0;i<filesPath.size();i++){
				files.add(new File(filesPath.get(i)));
				pathsUrls.add(filesPath.get(i));
			}
		}
		UserConfig user = UserConfig.getInstance();
		if(word==null){
			interest_tv.setVisibility(View.GONE);
		}else{
			interest_tv.setVisibility(View.VISIBLE);
			interest_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			interest_tv.setPadding(Utils.dip2px(this, 10), 0, Utils.dip2px(this, 10), 0);
			interest_tv.setEmojText(word.getName(),20);
		}
		userid = user.getUserId();
		ImgLoader.displayAvatar(head,user.getUserPhotoUrl());
		nickname.setText(user.getNickName());
		diarytitle.setEmojText(titleStr,20);
		// Shows the current time at preview, not when the draft was written.
		time.setText(new SimpleDateFormat("MM.dd HH:mm").format(new Date()));
		Bitmap bt = ImageUtil.getSmallBitmap(coverPath);
		cover.setImageBitmap(bt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clickLeft(int requestCode) {
		if(requestCode==0){
			saveAndDelDiary(0,true);
			finish();
		}
	}

	@Override
	public void clickRight(int requestCode) {
		if(requestCode==0){
			if(uploading_index<files.size()){
				upload(files.get(uploading_index),uploading_index);
			}else if(uploading_index == files.size()){
				send();
			}
		}
	}

	/**
	 * Each call shows the loading HUD with the percentage; only 100 dismisses it and enables the
	 * send button again.
	 */
	private void setDialogProgress(int progress){
		SimpleHUD.showLoadingMessage(context, "正在发布："+progress+"%", false);
		if(100 == progress) {
			SimpleHUD.dismiss();
			send.setClickable(true);
		}
	}

	private void upload(File file, final int index){
		// Recorded before the request so that a failure leaves the resume position on this file.
		uploading_index = index;
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userid);
		// Each request carries exactly one image, always under the "file1" field.
		params.addBodyParameter("file1",file);
		String url = "http://api.diary-host.example:5006/tutong/app/travel/insertImg";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SimpleHUD.dismiss();
				send.setClickable(true);
				Utils.getInstance().showTextToast(R.string.error_network,context);
				Utils.getInstance().showTowBtnDialog(DiaryPreviewActivity.this,DiaryPreviewActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿","继续发布");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(isUploading){
					// Percentage is totleProgress divided by totleSize times 100, e.g. 500 of 1000
					// gives 50. It is capped at 99 so that 100 is reached only after the diary
					// post succeeds.
					totleProgress+=current;
					float pr = totleProgress/totleSize;
					int progress = (int)(pr*100);
					LogUtil.i("LY","上传进度==>"+totleProgress+"*100/"+totleSize+"="+progress);
					progress = progress>=100?99:progress;
					setDialogProgress(progress);
				}else{
					// Outside the upload phase, once the accumulated count reaches the total, the
					// HUD is held at 99 and both counters reset for the next stage.
					if(totleProgress>=totleSize){
						setDialogProgress(99);
						totleProgress = 0;
						totleSize = 0;
					}
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String r) {
				LogUtil.i("LY",responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode =obj.optString("resultCode");
					// On "10000" the returned result is kept and the next file's upload starts
					// from inside this callback, so uploads never overlap.
					if("10000".equals(resultCode)){
						String url = obj.optString("result");
						urls.add(url);
						if(index<files.size()-1){//如果还没有传完
							upload(files.get(index+1),index+1);
						}else if(index==files.size()-1){//最后一个传完了
							// Marks every file as uploaded so a later retry through clickRight
							// only repeats send().
							uploading_index = files.size();
							send();
						}
					}else{
						// Any other code leaves uploading_index on this file, so "continue"
						// uploads the same file again.
						SimpleHUD.dismiss();
						send.setClickable(true);
						Utils.getInstance().showTowBtnDialog(DiaryPreviewActivity.this,DiaryPreviewActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿","继续发布");
						Utils.getInstance().showTextToast(obj.optString("resultMsg"),context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					SimpleHUD.dismiss();
				}
			}
		});
	}

	/**
	 * 发布途记
	 */
	private void send(){
		// Builds a comma-separated id list and drops, from urls itself, any entry containing "/".
		// Example: ["a","x/y","b"] yields "a,b", with i stepped back after each removal so the
		// shifted element is not skipped.
		String images = "";
		if(urls.size()>0){
			for(int i=0;i<urls.size();i++){
				if(urls.get(i).contains("/")){
					urls.remove(i);
					i--;
				}else if(i==urls.size()-1){
					images += urls.get(i);
				}else{
					images += urls.get(i)+",";
				}
			}
		}
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userid);
		params.addBodyParameter("bowsePower",bowsePower);
		// The cover always goes as "file1"; the content comes from the layout's current text, not
		// from contentStr.
		params.addBodyParameter("file1",new File(coverPath));
		params.addBodyParameter("title",titleStr);
		params.addBodyParameter("content",content.getContent());
		// Kept final because the success callback passes it on in the EventBus event.
		final String targetArea = UserConfig.getInstance().getTargetArea();
		params.addBodyParameter("destination",targetArea);
		params.addBodyParameter("dynamicType","9");
		params.addBodyParameter("imags",images);
		if(word!=null){
			params.addBodyParameter("tagsId",word.getExtid());
		}
		//地理位置信息参数
		if(!TextUtils.isEmpty(SameWayApplication.currentCity))
		params.addBodyParameter("releasePlace", SameWayApplication.currentCity);
		if(!TextUtils.isEmpty(SameWayApplication.currentCityPostCode))
		params.addBodyParameter("postCode", SameWayApplication.currentCityPostCode);
		if(!TextUtils.isEmpty(SameWayApplication.getCurrentLatitude(context)))
		params.addBodyParameter("latitude", SameWayApplication.getCurrentLatitude(context));
		if(!TextUtils.isEmpty(SameWayApplication.getCurrentLongitude(context)))
		params.addBodyParameter("longitude", SameWayApplication.getCurrentLongitude(context));
		if(!TextUtils.isEmpty(SameWayApplication.currentCityPostCode))
		params.addBodyParameter("currentPostCode", SameWayApplication.currentCityPostCode);
		if(!TextUtils.isEmpty(SameWayApplication.currentAddress))
		params.addBodyParameter("currentAddress", SameWayApplication.currentAddress);
		if(!TextUtils.isEmpty(SameWayApplication.province))
		params.addBodyParameter("province", SameWayApplication.province);
		if(!TextUtils.isEmpty(SameWayApplication.currentCity))
		params.addBodyParameter("city", SameWayApplication.currentCity);
		if(!TextUtils.isEmpty(SameWayApplication.area))
		params.addBodyParameter("area", SameWayApplication.area);
		String url = "http://api.diary-host.example:5006/tutong/app/travel/insertTravel";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SimpleHUD.dismiss();
				Utils.getInstance().showTextToast(R.string.error_network,context);
				send.setClickable(true);
				Utils.getInstance().showTowBtnDialog(DiaryPreviewActivity.this,DiaryPreviewActivity.this,0,"提示","途记发布失败，是否继续发布","保存为草稿","继续发布");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(isUploading){
					// While the diary itself uploads, the HUD stays at 99 rather than tracking
					// bytes.
					setDialogProgress(99);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo, String r) {
				String json = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(json);
					String resultCode = obj.optString("resultCode");
					SimpleHUD.dismiss();
					send.setClickable(true);
					// Success path: saveAndDelDiary(1,false) deletes the stored draft when canDel
					// is true, and the local cover file is then deleted.
					if("10000".equals(resultCode)){
						send.setClickable(true);
						setDialogProgress(100);
						Utils.getInstance().showTextToast("发布成功",context);
						String coverUrl = obj.optString("shareImage");
						SimpleHUD.dismiss();
						saveAndDelDiary(1,false);
						//删除封面图片
						File file = new File(coverPath);
						file.delete();
						// Notifies listeners through an EventBus Intent carrying targetArea, and
						// through a broadcast with the SENDSUCCESS_DIARY_ACTION action.
						EventBus.getDefault().post(new Intent().putExtra("result",targetArea).putExtra("isSendDynamic", true));
						sendBroadcast(new Intent("SENDSUCCESS_DIARY_ACTION"));
						// The share page link uses the server's result field as the dynamicId;
						// getString throws JSONException if it is missing, which skips the rest of
						// this branch.
						String url = "http://admin.diary-host.example:5009/tutong/app/share/travelPage?dynamicId="+obj.getString("result");
						Activity activity = null;
						if(!canDel&&InterestMainActivity.instance!=null)
							activity = InterestMainActivity.instance;
						else
							activity = MainActivity.mainActiviy;
						// Share type is "1" for WeiXin, else "2" for Qzone, else "3"; all three
						// flags are also passed as given.
						UMengUtil.showShareDialog(activity,isWeiXinShare?"1":(isQzoneShare?"2":"3"),content.getContent(),
								url,coverUrl,isWeiXinShare,isQzoneShare,isWeiBoShare);
						// Also closes the editor screen, so the user does not return to the
						// published draft.
						if (DiarySendActivity.diarySendActivity != null){
							DiarySendActivity.diarySendActivity.finish();
						}
						finish();
					}else{
						// Codes "9999" and "9998" get their own toast first; every non-success
						// code ends in the same retry dialog.
						if("9999".equals(resultCode)){
							Utils.getInstance().showTextToast("服务器异常", context);
						}else if("9998".equals(resultCode)){
							Utils.getInstance().showTextToast("参数错误", context);
						}
						Utils.getInstance().showTowBtnDialog(DiaryPreviewActivity.this,DiaryPreviewActivity.this,0,
								"提示","途记发布失败，是否继续发布","保存为草稿","继续发布");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * state 0 saves or updates the draft, and state 1 deletes every row for the key, but only when
	 * canDel is true; any other state does nothing. isToast controls the confirmation toast.
	 */
	public void saveAndDelDiary(int state,boolean isToast){
		// The key is the MD5 of the user id, plus "once" when canDel is false, so the two flows
		// keep separate drafts.
		String sp_name = MD5Util.string2MD5(UserConfig.getInstance().getUserId());
		if(!canDel)
			sp_name+="once";
		String filepaths = "";
		if(state==0){
			if(files.size()>0){
				// Joins paths with "@" and then cuts the trailing separator, e.g. "/a.jpg" and
				// "/b.jpg" become "/a.jpg@/b.jpg"; with no files filepaths stays empty.
				for(int i=0;i<files.size();i++){
					filepaths+=files.get(i).getPath();
					filepaths+="@";
				}
				filepaths = filepaths.substring(0,filepaths.length()-1);
			}
			List<DiaryDB> diarys = DataSupport.where("userid = ?",sp_name).find(DiaryDB.class);
			if(diarys!=null&&diarys.size()>0){
				// Only the first matching row is updated, by its own id, so at most one draft per
				// key is kept current.
				DiaryDB diary = diarys.get(0);
				diary.setContent(content.getContent());
				diary.setCoverpath(coverPath);
				diary.setTitle(titleStr);
				diary.setUserid(sp_name);
				diary.setFilepaths(filepaths);
				if(word!=null) {
					diary.setInterestwords(word.getName());
					diary.setInterestwordsid(word.getExtid());
				}else{
					// Clears the interest fields when no tag is chosen, so a tag saved earlier
					// does not stay in the draft.
					diary.setInterestwords("");
					diary.setInterestwordsid("");
				}
				diary.update(diary.getId());
			}else{
				DiaryDB diary = new DiaryDB();
				diary.setContent(content.getContent());
				diary.setCoverpath(coverPath);
				diary.setTitle(titleStr);
				diary.setFilepaths(filepaths);
				diary.setUserid(sp_name);
				if(word!=null){
					diary.setInterestwords(word.getName());
					diary.setInterestwordsid(word.getExtid());
				}else{
					diary.setInterestwords("");
					diary.setInterestwordsid("");
				}
				diary.save();
			}
			if(isToast)
				Utils.getInstance().showTextToast("保存成功",this);
		}else if(state==1&&canDel){
			List<DiaryDB> diarys = DataSupport.where("userid = ?",sp_name).find(DiaryDB.class);
			for(int i=0;i<diarys.size();i++){
				DataSupport.delete(DiaryDB.class,diarys.get(i).getId());
			}
			if(isToast)
				Utils.getInstance().showTextToast("清除成功",this);
		}
	}
}

/*
 * Activity screen where a user enters a title, real name, sex, company, department and position,
 * attaches three or four images, and posts everything as a multipart form to a certification
 * endpoint. When started with the extra UPDATE set to "1", it first fetches the stored record,
 * fills the fields through updateUI, and downloads each listed image with MYTask, so those images
 * join the upload set. The lists files and bitmaplist hold each image's saved JPEG and its
 * displayed bitmap at the same index: the grid adapter draws bitmaplist, while submission sends
 * files, so every add or remove must touch both. A first-run overlay hides the submit button until
 * it is dismissed, and the dismissal is stored in UserConfig.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.medal.MyMedalInfoActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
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
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *专业认证
 * 
 *
 */
public class ProfessionApprove extends BaseActivity {

	private Context context;
	private TextView user_sex;

	private EditText head_name,user_true_name,company_name,user_department,user_position;
	private RelativeLayout rl_professsion;
	
	private String trueName;//真实姓名
	private String headName;// 头衔
	private String companyName;//公司名称
	private String departmentName ;//部门名称
	private String jobName ;//职务
	
	/**
	 * Holds the UPDATE extra; "1" selects the fetch-then-update flow, and any other value,
	 * including null, selects a new submission.
	 */
	private String updateStatus;
	private String userId;
	/**
	 * Set only by the sex dialog or by the fetched record, and checked for emptiness before
	 * submit.
	 */
	private String sex;//性别 F：女，M：男
	
	private Button submit_btn;
	private CommonAdapter<Bitmap> adapter;
	private CustomDialog.Builder builder;
	private CustomDialog2.Builder builder2;
	/**
	 * Saved JPEG files in the order they were added; submission names them by index, and the "at
	 * least 3" check counts this list.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Bitmaps shown in the grid, kept index-aligned with files; its size decides whether the add
	 * button shows and how many more images the chooser may return.
	 */
	private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
	private Bitmap bitMap;
	private File imgFile;
	/**
	 * Request code whose result reloads one edited image at the index given in the "position"
	 * extra.
	 */
	public static final int REQUEST_RESULT_IMAGEEDIT = 5;
	private LinearLayout add_picture_layout;
	private Button imgSelect,cameraSelect,cancelBtn;
	private Intent intent;
	/**
	 * Target file for the next saved image; initFile assigns a fresh name before each save so
	 * earlier images are not overwritten.
	 */
	private File tempFile;
	/**
	 * Folder that every saved image goes into; after a submission is accepted, every file listed
	 * in it is deleted.
	 */
	private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
	/**
	 * Mode flag read by showDialog: 2 turns the sheet into a delete prompt for one image, and 1
	 * takes the camera branch.
	 */
	int dex = 0;
	/**
	 * Comma-separated image names from the fetched record; each name is appended to the image base
	 * path and downloaded.
	 */
	private String imageCollect = null;
	private GridForScrollView pictureGridView;
	private TextView mengban_ok;
	private LinearLayout mengban_layout,head_name_layout,user_true_name_layout,company_name_layout,user_department_layout,user_position_layout,user_sex_layout;
	/**
	 * One progress dialog shared by the submit button and the upload callbacks; the callbacks
	 * dismiss it.
	 */
	private ProgressDialog ProDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_approve);
		context = this;
		// initView then builds another ProgressDialog and assigns it here, so the message set on
		// this one is replaced by the later instance.
		ProDialog = new ProgressDialog(this); 
		ProDialog.setMessage("正在提交数据，请稍候...");
		userId = UserConfig.getInstance(context).getUserId();
		intent = getIntent();
		updateStatus = intent.getStringExtra("UPDATE");
		if("1".equals(updateStatus)){
			setTitleText("职业认证更新");	
			// This only starts the request; the views its callback fills are bound by initView on
			// the following lines.
			checkProfession();
		}else{
			setTitleText("职业认证");
		}
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		titleBack.setText("我的");
		ProDialog = new ProgressDialog(context); 
		ProDialog.setMessage("");
		rl_professsion = (RelativeLayout) findViewById(R.id.rl_professsion);
		head_name = (EditText) findViewById(R.id.head_name);
		user_true_name = (EditText) findViewById(R.id.user_true_name);
		user_sex = (TextView) findViewById(R.id.user_sex);
		company_name = (EditText) findViewById(R.id.company_name);
		user_department = (EditText) findViewById(R.id.user_department);
		user_position = (EditText) findViewById(R.id.user_position);
		add_picture_layout = (LinearLayout) findViewById(R.id.add_picture_layout);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		head_name_layout = (LinearLayout) findViewById(R.id.head_name_layout);
		user_true_name_layout = (LinearLayout) findViewById(R.id.user_true_name_layout);
		company_name_layout = (LinearLayout) findViewById(R.id.company_name_layout);
		user_department_layout = (LinearLayout) findViewById(R.id.user_department_layout);
		user_position_layout = (LinearLayout) findViewById(R.id.user_position_layout);
		user_sex_layout = (LinearLayout) findViewById(R.id.user_sex_layout);
		pictureGridView = (GridForScrollView) findViewById(R.id.picture_select);
		mengban_ok = (TextView) findViewById(R.id.mengban_ok);
		mengban_layout = (LinearLayout) findViewById(R.id.mengban_layout);
		// The overlay shows unless the stored flag is "1"; submit stays hidden while it is
		// visible, so the overlay must be dismissed before anything can be sent.
		if(!"1".equals(UserConfig.getInstance(context).getMengbanProfessionApprove())){
			mengban_layout.setVisibility(View.VISIBLE);
			submit_btn.setVisibility(View.GONE);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) is handled here; held-key repeats and other
		// keys go to the superclass.
		boolean back = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
    		// editData refreshes the five text fields first. The Activity closes at once only when
    		// all five are empty; sex and images are not part of this check. Otherwise a confirm
    		// dialog is shown and the key is consumed.
    		editData();
    	 	if ("".equals(trueName)
    	 			&& "".equals(headName)
    	 			&& "".equals(companyName) && "".equals(departmentName) && "".equals(jobName)
    	 			) {
    	 		finish();
    	 	} else {
    	 		builder = new CustomDialog.Builder(this);	
    			builder.setTitle("提示");
    			builder.setMessage("确定要取放弃编辑吗？");
    			builder.setPositiveButton("确定",dialogButtonClickListeners);
    			builder.setNegativeButton("取消",dialogButtonClickListeners); 
    			builder.setEditTextVisible(false);
    			CustomDialog dialog = builder.create();
    			dialog.show();
    	 	}
			back = true;
		}else{
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
    /**
     * Confirm-dialog handler shared by Back and the title back button: positive finishes the
     * Activity, negative only closes the dialog.
     */
    private  DialogInterface.OnClickListener dialogButtonClickListeners = new DialogInterface.OnClickListener() {  
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:  
            	finish();				
				dialog.dismiss();
                break;  
            case DialogInterface.BUTTON_NEGATIVE:
            	
            	dialog.dismiss();
                break; 
            default:  
                break;  
            }  
        }  
    };
	private void initData() {
		// Grid adapter over bitmaplist. Each bound cell shows its bitmap, hides the upload and
		// edit labels, and toggles the add button: with 4 images it hides, and with 3 it stays
		// visible so that one more can be picked.
		adapter = new CommonAdapter<Bitmap>(context, bitmaplist, R.layout.item_image_dynsend) {
			@Override
			public void convert(ViewHolder helper, final Bitmap item,
					final int position) {
				ImageView img = helper.getView(R.id.send_item_img);
				TextView edit = helper.getView(R.id.send_item_edit);
				TextView del = helper.getView(R.id.send_item_del);
				TextView add = helper.getView(R.id.send_item_upload_txt);
				add.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				img.setImageBitmap(item);
				if(bitmaplist.size() >= 4){
					add_picture_layout.setVisibility(View.GONE);
				}else{
					add_picture_layout.setVisibility(View.VISIBLE);
				}
				del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting dex to 2 before showDialog makes the sheet offer deletion of
						// this cell's item and position.
						dex = 2;
						showDialog(item,position);
					}
				});
			}
		};
		pictureGridView.setAdapter(adapter);
	}
		
	

	private void initEvent() {
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//返回
				// Same discard check as onKeyDown: leave directly if every text field is empty,
				// otherwise ask first.
				editData();
	    	 	if ("".equals(trueName)
	    	 			&& "".equals(headName)
	    	 			&& "".equals(companyName) && "".equals(departmentName) && "".equals(jobName)
	    	 			) {
	    	 		finish();
	    	 	} else {
	    	 		builder = new CustomDialog.Builder(ProfessionApprove.this);	
	    			builder.setTitle("提示");
	    			builder.setMessage("确定要取放弃编辑吗？");
	    			builder.setPositiveButton("确定",dialogButtonClickListeners);
	    			builder.setNegativeButton("取消",dialogButtonClickListeners); 
	    			builder.setEditTextVisible(false);
	    			CustomDialog dialog = builder.create();
	    			dialog.show();
	    	 	}
			}
		});
		rl_professsion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ProfessionApprove.this, MyMedalInfoActivity.class);
				startActivity(intent);
			}
		});
		//蒙版
		mengban_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//蒙版点击事件
				// Saving "1" keeps initView from showing the overlay again on later visits; the
				// overlay and its OK label run the same steps.
				UserConfig.getInstance(context).setMengbanProfessionApprove("1");
				UserConfig.getInstance(context).save(context);
				mengban_layout.setVisibility(View.GONE);
				submit_btn.setVisibility(View.VISIBLE);
			}
		});
		//蒙版
		mengban_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//蒙版点击事件
				UserConfig.getInstance(context).setMengbanProfessionApprove("1");
				UserConfig.getInstance(context).save(context);
				mengban_layout.setVisibility(View.GONE);
				submit_btn.setVisibility(View.VISIBLE);
			}
		});
		//添加图片
		add_picture_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//多选图片管理器
				Intent intent = new Intent(ProfessionApprove.this,ChoosePhotoActivity.class);
				// The chooser may return at most 4 minus the current count, e.g. 1 image already
				// added allows 3 more; request code 4 is handled in onActivityResult.
				intent.putExtra("maxcount", 4-bitmaplist.size());
				startActivityForResult(intent, 4);
				
			}
		});
		//点击性别
		user_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出性别
				 builder2 = new CustomDialog2.Builder(context);
							builder2.setTitle("性别");
							builder2.setPositiveButton("男",dialogButtonClickListener2);
							builder2.setNegativeButton("女",dialogButtonClickListener2);
							builder2.create().show();
				
			}
		});
		//点击提交
		submit_btn.setOnClickListener(new View.OnClickListener() {// 提交认证
			@Override
			public void onClick(View v) {
				// Validation stops at the first failing rule, focusing its field, shaking its row
				// and showing a toast. Order: title 1–30 chars, name 2–6 chars, sex set, company,
				// department and position each 1–30 chars, then at least 3 files. For example, a
				// trimmed name of 7 characters is rejected before sex is checked.
				editData();
				if (TextUtils.isEmpty(headName)) {
					head_name.requestFocus();
					Utils.getInstance().startShake(context, head_name_layout);
					Toast.makeText(context, "头衔名称不能为空", Toast.LENGTH_SHORT).show();
				}else if(headName.length() > 30){
					head_name.requestFocus();
					Utils.getInstance().startShake(context, head_name_layout);
					Toast.makeText(context, "头衔名称字符不能大于30字", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(trueName)) {
					user_true_name.requestFocus();
					Utils.getInstance().startShake(context, user_true_name_layout);
					Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}
				else if (trueName.length() > 6 || trueName.length() < 2) {
					user_true_name.requestFocus();
					Utils.getInstance().startShake(context, user_true_name_layout);
					Toast.makeText(context, "真实姓名长度在2到6个字符之间", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(sex)) {
					user_sex.requestFocus();
					Utils.getInstance().startShake(context, user_sex_layout);
					Toast.makeText(context, "性别不能为空", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(companyName)) {
					company_name.requestFocus();
					Utils.getInstance().startShake(context, company_name_layout);
					Toast.makeText(context, "公司名称不能为空", Toast.LENGTH_SHORT).show();
				}else if(companyName.length() > 30){
					company_name.requestFocus();
					Utils.getInstance().startShake(context, company_name_layout);
					Toast.makeText(context, "公司名称字符不能大于30字", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(departmentName)) {
					user_department.requestFocus();
					Utils.getInstance().startShake(context, user_department);
					Toast.makeText(context, "部门名称不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(departmentName.length() > 30){
					user_department.requestFocus();
					Utils.getInstance().startShake(context, user_department);
					Toast.makeText(context, "部门名称字符不能大于30字", Toast.LENGTH_SHORT).show();
				}
				
				else if (TextUtils.isEmpty(jobName)) {
					user_position.requestFocus();
					Utils.getInstance().startShake(context, user_position_layout);
					Toast.makeText(context, "职位不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(jobName.length() > 30){
					user_position.requestFocus();
					Utils.getInstance().startShake(context, user_position_layout);
					Toast.makeText(context, "职位名称字符不能大于30字", Toast.LENGTH_SHORT).show();
				}
				else if(files.size() < 3){//上传图片
					Toast.makeText(context, "请至少上传3张图片！", Toast.LENGTH_SHORT).show();
				}
				else { 
					// updateStatus picks the endpoint; both methods send the same fields and
					// images.
					if("1".equals(updateStatus)){
						updateInfo();
					}else{
						sendInfo();
					}
					// The dialog is made non-cancelable and shown after the request starts;
					// onSuccess, onFailure and onCancelled in the request callback dismiss it.
					ProDialog.setCancelable(false);				
					ProDialog.setMessage("正在上传，请耐心等候...");
					ProDialog.show();
				}
			}
		});
	}

	/**
	 * Trims each field, so input of only spaces counts as empty in every emptiness and length
	 * check.
	 */
	private void editData() {
		headName = head_name.getText().toString().trim();
		trueName = user_true_name.getText().toString().trim();
		companyName = company_name.getText().toString().trim();
		departmentName = user_department.getText().toString().trim();
		jobName = user_position.getText().toString().trim();
	}

	/**
	 * Any sex value other than "M", including null, is shown as "女".
	 */
	private void updateUI() {
		user_true_name.setText(trueName);
		if("M".equals(sex)){
			user_sex.setText("男");
		}else{
			user_sex.setText("女");
		}
		head_name.setText(headName);
		company_name.setText(companyName);
		user_department.setText(departmentName);
		user_position.setText(jobName);
	}



	/**
	 * Posts userId and reads the returned JSON. When resultCode is "10000", the overlay is hidden
	 * and marked as seen, the text fields and sex are read from "result", updateUI writes them to
	 * the screen, and one MYTask starts for each image name. Any other code shows resultMsg. A
	 * missing key throws JSONException, which is only printed, so the fields read before it keep
	 * their new values.
	 */
	public void checkProfession() {
		//检查认证状态
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);//用户ID
		String url = "http://api.app.example:5006/tutong/app/certification/queryPositionNoTime";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.getInstance().showTextToast(
								ProfessionApprove.this
										.getString(R.string.tip_network_fail),
								ProfessionApprove.this.getApplicationContext());
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String content) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+json);
							if ("10000".equals(resultCode)) {
								UserConfig.getInstance(context).setMengbanProfessionApprove("1");
								UserConfig.getInstance(context).save(context);
								mengban_layout.setVisibility(View.GONE);
								submit_btn.setVisibility(View.VISIBLE);
								JSONObject result = json.getJSONObject("result");
								imageCollect = result.getString("imageCollect");
								sex = result.getString("sex");
								trueName = result.getString("realName");
								headName= result.getString("titleName");
								companyName= result.getString("companyName");
								departmentName= result.getString("departmentName");
								jobName= result.getString("position");
								// The fields are assigned before updateUI, because updateUI only
								// copies this state into the views.
								updateUI();
								
								// For example, "a.jpg,b.jpg" starts two downloads, and each one
								// saved adds one entry to files and bitmaplist.
								if (!(imageCollect == null || "".equals(imageCollect))) {
									String imgaeUri[] = imageCollect.split(",");
									for (int i = 0; i < imgaeUri.length; i++) {
										new MYTask().execute("http://res.app.example:5007/tt/img/"+imgaeUri[i]);
									}
								}
							} else {
								String  message= json.getString("resultMsg");
								Utils.getInstance().showTextToast(
										message,
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Sends each non-null file as "file" for index 0 and "file"+index after that, e.g. three files
	 * go as file, file1, file2, followed by the six text fields. When resultCode is "10000", it
	 * clears the picture folder, stores "2" through setIfBoundVocational, puts reson "1" on the
	 * launching intent, returns RESULT_OK and finishes.
	 */
	public void sendInfo() {//提交发送信息
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		for(int i = 0;i<files.size();i++){
			if(files.get(i) != null){
				if(i == 0){
					params.addBodyParameter("file", files.get(i));
				}
				else{
					params.addBodyParameter("file"+i, files.get(i));
				}
			}
		}
		params.addBodyParameter("userId", userId);//用户ID
		params.addBodyParameter("realName", trueName);//姓名
		params.addBodyParameter("companyName", companyName);//公司名称
		params.addBodyParameter("titleName", headName);//头衔
		params.addBodyParameter("sex", sex);//性别
		params.addBodyParameter("departmentName", departmentName);//部门名称
		params.addBodyParameter("position", jobName);//职务
		ProDialog.setMessage("");
		String url = "http://api.app.example:5006/tutong/app/certification/insertPosition";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the dialog is closed and a toast is shown; the
						// entered data stays, so the user can submit again.
						ProDialog.cancel();
						Utils.getInstance().showTextToast(
								ProfessionApprove.this.getString(R.string.tip_network_fail),
								ProfessionApprove.this.getApplicationContext());
						ProDialog.dismiss();
					}
					// Cancellation also has to release the non-cancelable progress dialog.
					public void onCancelled() {
						super.onCancelled();
						ProDialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String content) {
						ProDialog.dismiss();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+json);
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										"发布成功！",
										getApplicationContext());
								// The saved uploads live in this folder, so they are deleted only
								// after the server has accepted them; listFiles gives null if the
								// folder is missing, which the null check handles.
								File f = new File(fileUrl);
								File[] file = f.listFiles();
								if (file != null) {
									for (int i = 0; i < file.length; i++) {
										file[i].delete();
									}
								}
								Utils.getInstance().showTextToast(
										"您的职业认证申请已提交，请耐心等待审核结果",
										getApplicationContext());
								UserConfig.getInstance(context).setIfBoundVocational("2");//设置已申请状态
								UserConfig.getInstance(context).save(context);
								// The caller reads reson "1" together with RESULT_OK; intent is
								// the one this Activity was started with.
								intent.putExtra("reson", "1");//原因
								setResult(RESULT_OK,intent);
								finish();
							} else {
								String message= json.getString("resultMsg");
								Utils.getInstance().showTextToast(
										message,
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Same multipart payload as sendInfo, sent to the update endpoint. On success it clears the
	 * folder and stores the same applied flag, but unlike sendInfo it does not call setResult
	 * before finishing.
	 */
	public void updateInfo() {//请求接口网络数据
		HttpUtilsSign http = new HttpUtilsSign();
		RequestParams params = new RequestParams();
		for(int i = 0;i<files.size();i++){
			if(files.get(i) != null){
				if(i == 0){
					params.addBodyParameter("file", files.get(i));
				}
				else{
					params.addBodyParameter("file"+i, files.get(i));
				}
				
			}
		}
		params.addBodyParameter("userId", userId);//用户ID
		params.addBodyParameter("realName", trueName);//姓名
		params.addBodyParameter("companyName", companyName);//公司名称
		params.addBodyParameter("titleName", headName);//头衔
		params.addBodyParameter("sex", sex);//性别
		params.addBodyParameter("departmentName", departmentName);//部门名称
		params.addBodyParameter("position", jobName);//职务
		ProDialog.setMessage("");
		String url = "http://api.app.example:5006/tutong/app/certification/updatePositionAttestation";
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBackChild() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ProDialog.cancel();
						Utils.getInstance().showTextToast(
								ProfessionApprove.this
										.getString(R.string.tip_network_fail),
								ProfessionApprove.this.getApplicationContext());
						ProDialog.dismiss();
					}
					public void onCancelled() {
						super.onCancelled();
						ProDialog.dismiss();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo,
							String content) {
						ProDialog.dismiss();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String resultCode = json.getString("resultCode");
							LogUtil.i("sameway", "resultCode="+json);
							if ("10000".equals(resultCode)) {
								Utils.getInstance().showTextToast(
										"修改成功！",
										getApplicationContext());
								File f = new File(fileUrl);
								File[] file = f.listFiles();
								if (file != null) {
									for (int i = 0; i < file.length; i++) {
										file[i].delete();
									}
								}
								Utils.getInstance().showTextToast(
										"您的职业认证申请已提交，请耐心等待审核结果",
										getApplicationContext());
								UserConfig.getInstance(context).setIfBoundVocational("2");
								UserConfig.getInstance(context).save(context);
								finish();
							} else {
								String message= json.getString("resultMsg");
								Utils.getInstance().showTextToast(
										message,
										getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Sex picker handler: it sets both the value that is submitted and the label that is shown, so
	 * the two stay in step.
	 */
	private  DialogInterface.OnClickListener dialogButtonClickListener2 = new DialogInterface.OnClickListener() {  
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:  
            	sex = "M";
            	user_sex.setText("男");
                dialog.dismiss();
                break;  
            case DialogInterface.BUTTON_NEGATIVE:  
            	sex = "F";
                user_sex.setText("女");
            	dialog.dismiss();  
                break; 
            default:  
                break;  
            }  
        }  
    };
    
    
    /**
     * Only the negative button is acted on here; every other button falls through with no effect.
     */
    private  DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {  
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
            switch (which) { 
            case DialogInterface.BUTTON_NEGATIVE:  
            	dialog.dismiss();
                break; 
            default:  
                break;  
            }  
        }  
    };
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			break;
		case 3:
			// 获取返回数据
			if (data != null) {
				setPicToView(data);
			}
			break;
		case 4:// 选择图片管理
			if (data != null) {
				if (data.getIntExtra("code", -1) == 100) {
					ArrayList<String> list = data.getStringArrayListExtra("paths");
					for (int i = 0; i < list.size(); i++) {
						setFileToView(list.get(i));
					}
				} else {
					return;
				}
			}
			break;
		case REQUEST_RESULT_IMAGEEDIT: {
			if (data != null) {
				// The image at this index is reloaded from its saved file and written back to the
				// same slot, so the two lists stay aligned; a missing extra means index 0.
				int index = data.getIntExtra("position", 0);
				Bitmap b = BitmapFactory.decodeFile(files.get(index).getPath());
				bitmaplist.set(index, b);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//调协添加图片的方式
		private void showDialog(final Bitmap item,final int position) {

			View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
			imgSelect = (Button) view.findViewById(R.id.img_btn);
			cameraSelect = (Button) view.findViewById(R.id.camera_btn);
			cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
			if(dex == 2){
				imgSelect.setVisibility(View.GONE);
				cameraSelect.setText("删除");
				cameraSelect.setBackgroundResource(R.drawable.photo_cancel_selector);
			}
			
			final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
			dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = dialog.getWindow();
			// 设置显示动画
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wl = window.getAttributes();
			
			wl.x = 0;
			// The y offset is set to the display height and the width to full screen, so the sheet
			// spans the screen horizontally.
			wl.y = getWindowManager().getDefaultDisplay().getHeight();

			// 以下这两句是为了保证按钮可以水平满屏

			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// 设置显示位置
			dialog.onWindowAttributesChanged(wl);

			// 设置点击外围解散
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			
			imgSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Gallery picks use request code 4, the same code handled as a chooser result
					// in onActivityResult.
					Intent data = new Intent(Intent.ACTION_PICK);
					data.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(data, 4);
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
					// The camera branch checks the permission first, then points EXTRA_OUTPUT at a
					// fresh tempFile and uses request code 1.
					if(dex == 1){
						if(!Utils.getInstance().hasCameraPermission(context)){
							Utils.getInstance().showCameraPersimission(context);
						}
						else{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							initFile();
							intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
							startActivityForResult(intent, 1);
						}
					}else if(dex == 2){

						// The bitmap is removed by reference and the file by index; both refer to
						// the same grid cell because the adapter passed that cell's own item and
						// position.
						bitmaplist.remove(item);
						files.remove(position);
						adapter.notifyDataSetChanged();
					}

				}
			});

		}
		/**
		 * 保存方法
		 */
		private void setPicToView(Intent picdata) {
			// Reads a bitmap from the "data" extra, saves it to a fresh temp file and appends it
			// to both lists; if saving throws, neither list changes, because the appends come
			// after the save.
			Bundle extras = picdata.getExtras();
			if (extras != null) {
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

		private void setFileToView(String picPath) {
			// Only the listed extensions in these exact cases are accepted, e.g. ".Jpg" is
			// rejected with a toast.
			if (picPath == null || !( 
					picPath.endsWith(".png") || 
					picPath.endsWith(".PNG") ||
					picPath.endsWith(".jpg") ||
					picPath.endsWith(".jpeg") ||
					picPath.endsWith(".bmp") ||
					picPath.endsWith(".BMP") ||
					picPath.endsWith(".JPEG") ||
					picPath.endsWith(".JPG")
					)
				)
			{
				Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			} else {
				initFile();		
				// The EXIF rotation is read from the original path, then a downscaled bitmap is
				// loaded, rotated upright and zoomed before being saved as JPEG.
				int degree = PhotoUtils.getBitmapDegree(picPath);
				Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
				bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
				if (bitmap != null) {
					bitmap = ImageUtil.imageZoom(bitmap);
					try {
						imgFile = saveBitmapToFile(bitmap, tempFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
					files.add(files.size(), imgFile);
					bitmaplist.add(bitmaplist.size(), bitmap);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Creates the picture folder if needed and names tempFile with a fresh UUID plus ".jpg";
		 * the file itself is created only by saveBitmapToFile.
		 */
		private void initFile() {
			File filePicture = new File(fileUrl);
			if (!filePicture.isDirectory()) {
				filePicture.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"+Utils.getInstance().getUUID()+".jpg");
			tempFile = file;
		}
		
		/**
		 * Replaces any existing file, writes the bitmap as JPEG at quality 100 and returns the
		 * same File object so that callers can append it directly.
		 */
		public File saveBitmapToFile(Bitmap bitmap,File file) throws IOException{ 
		      if(file.exists()){ 
		          file.delete(); 
		      } 
		      file.createNewFile(); 
		      BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file)); 
		      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os); 
		      os.flush(); 
		      os.close(); 
		      return file; 
		}
		/**
		 * Image-loader listener that fades an image in over 500 ms only the first time its URI
		 * loads; the URI record is static and synchronized, so it is shared by every instance and
		 * thread.
		 */
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
		 * Downloads one image URL in the background and, back on the main thread, saves it as a
		 * new JPEG and appends it to files and bitmaplist, so fetched images are re-uploaded on
		 * submit.
		 */
		public class MYTask extends AsyncTask<String, Void, Bitmap>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}
			protected Bitmap doInBackground(String... params) {
				// A bitmap is returned only for HTTP status 200 and a successful decode; any
				// exception is swallowed and leaves the result null.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				Bitmap bitmap = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						byte[] data = EntityUtils.toByteArray(httpEntity);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (Exception e) {
				}
				return bitmap;
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// a failed download yields no bitmap
				if (result == null) {
					return;
				}
				// Creates the folder here because a download can finish before initFile has ever
				// run.
				new File(fileUrl).mkdirs();
				File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"+Utils.getInstance().getUUID()+".jpg");
				try {
					// The save runs inside the add call, so a failed save throws before either
					// list changes and the two lists stay aligned.
					files.add(saveBitmapToFile(result, file));
					bitmaplist.add(result);
				} catch (IOException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}

}

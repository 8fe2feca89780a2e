/*
 * Collects a celebrity-certification application made of five text fields and three to four
 * pictures, validates it, and posts it as a multipart form through HttpUtilsSign. When the
 * launching intent carries "UPDATE" equal to "1", it first fetches the stored application, fills
 * the fields, and downloads each listed image with MYTask. The lists files and bitmaplist are kept
 * index-aligned: every chosen, returned or downloaded picture is saved as a JPEG file and appended
 * to both, while the grid adapter draws only bitmaplist. On a successful submit it empties the
 * picture folder, stores celebrity status "2" in UserConfig and finishes with result 4002. The
 * back key and the title back button ask for confirmation while any field still holds text.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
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
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousApproveActivity extends BaseActivity{
    private Context context;
    private Button cameraSelect;
    private Button imgSelect;
    private Button cancelBtn;
    private Intent intent;
    private File imgFile;
    private File tempFile;
    private Bitmap bitMap;
    private Button submit_btn;
    private EditText user_Name;
    private EditText qq_Name;
    private EditText sina_Name;
    private EditText approve_Name;
    private EditText production_Name;
    private GridForScrollView picture_GridView;
    private LinearLayout select_img;
    private RelativeLayout rl_famous;
    /**
     * Grid adapter backed by bitmaplist; each cell shows one picture with a delete action that
     * removes that index from both picture lists.
     */
    private CommonAdapter<Bitmap> adapter;
    private CustomDialog.Builder builder;

    /**
     * Request code for an image-edit result; onActivityResult re-decodes the file at the returned
     * position into the same bitmaplist slot.
     */
    public static final int REQUEST_RESULT_IMAGEEDIT = 0X005;

    /**
     * 保存的图片集合
     */
    private ArrayList<File> files = new ArrayList<File>();
    /**
     * Thumbnails for the grid, kept at the same indices as files so that a position from the
     * adapter or an edit result addresses both lists.
     */
    private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();

    /**
     * 声明图片的路径
     */
    private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
    /**
     * "1" means update mode, which loads existing data in onCreate and routes submit to updateInfo
     * instead of sendInfo.
     */
    private String updateStatus;
    private String userId;
    private String userName;
    private String qqName;
    private String sinaName;
    private String approveName;
    private String productionName;
    /**
     * Comma-separated image names from the stored application; each name becomes one download in
     * getInfo.
     */
    String imageCollect=null;
    
    /**
     * Mode flag read by showDialog: 2 turns the shared photo dialog into a delete prompt, and 1 is
     * the branch that launches the camera.
     */
    int dex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_approve);
        context = this;
        // userId is read before getInfo runs, because both the query and the submit requests send
        // it.
        userId = UserConfig.getInstance(context).getUserId();

        //初始化UI
        intent = getIntent();
        updateStatus = intent.getStringExtra("UPDATE");
        if ("1".equals(updateStatus)) {
            setTitleText("更新认证资料");
            // getInfo is asynchronous; initView runs right after it, so the EditTexts exist before
            // its callback calls updateUI.
            getInfo();
        }else{
            setTitleText("名人认证");
        }
        titleBack.setText("我的");
        initView();
        initData();
        initEvent();

    }

    /**
     * UI组件初始化
     */
    private void initView() {
        rl_famous = (RelativeLayout)findViewById(R.id.rl_famous);
        user_Name = (EditText) findViewById(R.id.famous_user_true_name);
        qq_Name = (EditText) findViewById(R.id.famous_qq_name);
        sina_Name = (EditText) findViewById(R.id.famous_sina_name);
        approve_Name = (EditText) findViewById(R.id.famous_approve_info);
        submit_btn = (Button) findViewById(R.id.famous_submit_btn);
        select_img = (LinearLayout) findViewById(R.id.famous_add_picture_layout);
        picture_GridView = (GridForScrollView) findViewById(R.id.famous_picture_select);
        production_Name = (EditText) findViewById(R.id.famous_production_info);

    }
    /**
     * 获取数据
     */
    private void editData(){
        // Trimmed copies of all five inputs; submit validation and both leave-confirmation checks
        // read these fields, so this must run before either one.
        userName = user_Name.getText().toString().trim();
        qqName = qq_Name.getText().toString().trim();
        sinaName = sina_Name.getText().toString().trim();
        approveName = approve_Name.getText().toString().trim();
        productionName = production_Name.getText().toString().trim();
    }

    /**
     * 数据初始化
     */

    private void initData() {
    	/**
         * 设置 适配器
         */
        adapter = new CommonAdapter<Bitmap>(context, bitmaplist,R.layout.item_image_dynsend){

            @Override
            public void convert(ViewHolder helper, final Bitmap item,final int position) {
                ImageView img = helper.getView(R.id.send_item_img);
                TextView edit = helper.getView(R.id.send_item_edit);
                TextView del = helper.getView(R.id.send_item_del);
                TextView add = helper.getView(R.id.send_item_upload_txt);
                add.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                img.setImageBitmap(item);
                // Hides the add-picture button once four pictures are in the grid, which matches
                // the four-picture limit passed to the chooser.
                if (bitmaplist.size()>=4) {
                    select_img.setVisibility(View.GONE);
                } else {
                    select_img.setVisibility(View.VISIBLE);
                }
                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Sets delete mode before showDialog so the dialog shows a single delete
                    	// button bound to this cell's bitmap and position.
                    	dex=2;
                        showDialog(item,position);
                    }
                });
            }
        };
        picture_GridView.setAdapter(adapter);
    }

    /**
     * 控件事件监听器注册
     */
    private void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editData();
                // 界面UI填写判断
                if(!"".equals(userName) || !"".equals(qqName) || !"".equals(sinaName) || !"".equals(approveName) || !"".equals(productionName)){
                    builder = new CustomDialog.Builder(FamousApproveActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("信息尚未发布，确定离开吗？");
                    builder.setPositiveButton("确定", dialogButtonClickListener);
                    builder.setNegativeButton("取消", dialogButtonClickListener);
                    builder.setEditTextVisible(false);
                    builder.create().show();
                }else{
                    finish();
                }
            }
        });
        rl_famous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FamousApproveActivity.this,MyMedalInfoActivity.class);
                startActivity(intent);
            }
        });
        select_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamousApproveActivity.this,
                        ChoosePhotoActivity.class);
                // Lets the chooser pick only the remaining slots; with one picture already
                // present, maxcount is 3. The result returns under request code 4.
                intent.putExtra("maxcount", 4 - bitmaplist.size());
                startActivityForResult(intent, 4);
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	editData();
            	// 输入信息校验
                if(TextUtils.isEmpty(approveName)){
                	approve_Name.requestFocus();
                	Toast.makeText(context, "认证信息不能为空", Toast.LENGTH_SHORT).show();
                }else if(approveName.length()>30){
                	approve_Name.requestFocus();
                	Toast.makeText(context, "认证信息不能多于三十个字符", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(userName)){
                	user_Name.requestFocus();
                	Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
                }else if(userName.length()<2){
                	user_Name.requestFocus();
                	Toast.makeText(context, "姓名不能少于两个字符", Toast.LENGTH_SHORT).show();
                }else if(userName.length()>6){
                	user_Name.requestFocus();
                	Toast.makeText(context, "姓名不能多于六个字符", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(qqName)){
                	qq_Name.requestFocus();
                	Toast.makeText(context, "QQ/微信不能为空", Toast.LENGTH_SHORT).show();
                }else if(qqName.length()>30){
                	qq_Name.requestFocus();
                	Toast.makeText(context, "QQ或微信输入不能大于三十个字符", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(sinaName)){
                	sina_Name.requestFocus();
                	Toast.makeText(context, "新浪微博不能为空", Toast.LENGTH_SHORT).show();
                }else if(sinaName.length()<1){
                	sina_Name.requestFocus();
                	Toast.makeText(context, "新浪微博不能少于一个字符", Toast.LENGTH_SHORT).show();
                }else if(sinaName.length()>30){
                	sina_Name.requestFocus();
                	Toast.makeText(context, "新浪微博不能多于三十个字符", Toast.LENGTH_SHORT).show();
                } else if(productionName.length()<20){
                	production_Name.requestFocus();
                	Toast.makeText(context, "主要作品不能少于20个字符", Toast.LENGTH_SHORT).show();
                }else if(productionName.length()>500){
                	production_Name.requestFocus();
                	Toast.makeText(context, "主要作品不能多于500个字符", Toast.LENGTH_SHORT).show();
                }else if(files.size()<3){
                	Toast.makeText(context, "请至少上传三张图片！", Toast.LENGTH_SHORT).show();
                }   else {
                    // 发布
                    if ("1".equals(updateStatus)) {
                        updateInfo();
                    } else {
                        sendInfo();
                    }
                }
            }

        });
    }

    /**
     * 构建请求网络
     */
    public void getInfo() {
        // Loads the user's stored application for update mode by posting userId.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        String url="http://api.backend.example:5006/tutong/app/certification/queryCelebrityPositionNoTime";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                	String resultCode = json.getString("resultCode");
                	LogUtil.i("sameway", "resultCode=" + json);
                	// resultCode "10000" is handled as success; any other code shows the server's
                	// resultMsg, and a malformed body is only printed.
                	if ("10000".equals(resultCode)) {
                		JSONObject result=json.getJSONObject("result");
						// Server values overwrite the same fields that editData fills, then
						// updateUI copies them into the inputs; later edits replace them when
						// editData runs again at submit.
						imageCollect = result.getString("imageCollect");
						userName=result.getString("realName");
						sinaName=result.getString("weibo");
						qqName=result.getString("qqWeixin");
						approveName=result.getString("certificationInfo");
						productionName=result.getString("worksExperiences");
						updateUI();
						if(imageCollect!=null&&!"".equals(imageCollect)){
							// Each comma-separated name starts one background download; with
							// "a.jpg,b.jpg", two MYTasks run and each one appends its picture to
							// the lists when it finishes.
							String images[]=imageCollect.split(",");
							for (int i = 0; i < images.length; i++) {
								new MYTask().execute("http://res.backend.example:5007/tt/img/"+images[i]);
							}
						}
					}else{
						String message = json.getString("resultMsg");
						Utils.getInstance().showTextToast(message,getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });
    }

    /**
     * 构建请求网络发布新信息
     */
    public void sendInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Sends the pictures as "file", "file1", "file2" and so on by list index, so three
        // pictures become file, file1 and file2. A null entry is skipped, but its index name is
        // not reused.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) != null) {
                if (i == 0) {
                    params.addBodyParameter("file", files.get(i));
                } else {
                    params.addBodyParameter("file" + i, files.get(i));
                }
            }
        }
        // Text fields come from the last editData call, which the submit handler makes right
        // before calling this method.
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("realName", userName);
        params.addBodyParameter("weibo", sinaName);
        params.addBodyParameter("qqWeixin", qqName);
        params.addBodyParameter("certificationInfo", approveName);
        params.addBodyParameter("worksExperiences", productionName);
        String url="http://api.backend.example:5006/tutong/app/certification/insertCelebrityPosition";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "insertCelebrityPosition+resultCode=" + json);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("发布成功！",getApplicationContext());
                        // Deletes every entry in the picture folder once the server accepts the
                        // application; listFiles returns null when the folder does not exist, so
                        // the loop is guarded.
                        File f = new File(fileUrl);
                        File[] file = f.listFiles();
                        if (file != null)
                            for (int i = 0; i < file.length; i++)
                                file[i].delete();
                        
						Utils.getInstance().showTextToast("您的名人认证申请已提交，请耐心等待审核结果",getApplicationContext());
						// Saves status "2" locally and persists it; save must follow the setter
						// for the value to outlast this session.
						UserConfig.getInstance(FamousApproveActivity.this.context).setBandCelebrityStatus("2");
						UserConfig.getInstance(FamousApproveActivity.this.context).save(FamousApproveActivity.this.context);
						// Tells the caller through result code 4002 that an application was
						// submitted, then closes.
						FamousApproveActivity.this.setResult(4002);
						finish();
					}else{
						String message = json.getString("resultMsg");
						Utils.getInstance().showTextToast(message,getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });
    }

    /**
     * 构建请求网络修改新信息
     */
    public void updateInfo() {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Same multipart layout as sendInfo, so the server receives identical field names for a
        // new application and for an update.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) != null) {
                if (i == 0) {
                    params.addBodyParameter("file", files.get(i));
                } else {
                    params.addBodyParameter("file" + i, files.get(i));
                }
            }
        }
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("realName", userName);
        params.addBodyParameter("weibo", sinaName);
        params.addBodyParameter("qqWeixin", qqName);
        params.addBodyParameter("certificationInfo", approveName);
        params.addBodyParameter("worksExperiences", productionName);
        String url="http://api.backend.example:5006/tutong/app/certification/updateCelebrityPositionNoTime";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "insertCelebrityPosition+resultCode=" + json);
                    if ("10000".equals(resultCode)) {
						// Same cleanup, status update and result code as a new submission; only
						// the toast text differs.
						File f = new File(fileUrl);
						File[] file = f.listFiles();
						if (file != null)
							for (int i = 0; i < file.length; i++)
								file[i].delete();
						Utils.getInstance().showTextToast("您的名人认证修改申请已提交，请耐心等待审核结果",getApplicationContext());
						UserConfig.getInstance(FamousApproveActivity.this.context).setBandCelebrityStatus("2");
						UserConfig.getInstance(FamousApproveActivity.this.context).save(FamousApproveActivity.this.context);
						FamousApproveActivity.this.setResult(4002);
						finish();
					} else {
						String message = json.getString("resultMsg");
						Utils.getInstance().showTextToast(message, getApplicationContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });
    }

    /**
     * 数据接收
     */
    private void updateUI(){
        // Pushes the loaded values into the form; it runs inside getInfo's success callback, after
        // initView has bound these views.
        user_Name.setText(userName);
        qq_Name.setText(qqName);
        sina_Name.setText(sinaName);
        approve_Name.setText(approveName);
        production_Name.setText(productionName);
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results from a data bundle come back on code 3, from the multi-picture chooser on code
    	// 4, and from the image editor on REQUEST_RESULT_IMAGEEDIT.
    	switch (requestCode) {
 		case 3:
 			if (data != null) {
 				setPicToView(data);
 			}
 			break;
 		case 4:
 			if (data != null) {
 				int count = data.getIntExtra("code", -1);
 				// The chooser reports success with code 100 and a "paths" list; any other code,
 				// including a missing extra (-1), leaves the pictures unchanged.
 				if (count != -1 && count == 100) {
 					ArrayList<String> list = data.getStringArrayListExtra("paths");
 					for (int i = 0; i < list.size(); i++) {
 						setFileToView(list.get(i));
 					}
 				} else {
 					return;
 				}
 			}
 			break;
 		case REQUEST_RESULT_IMAGEEDIT:
 			if (data != null) {
 				// Decodes the edited file at the returned position and replaces the bitmap at that
 				// same index, relying on files and bitmaplist staying aligned.
 				int position = data.getIntExtra("position", 0);
 				Bitmap b = BitmapFactory.decodeFile(files.get(position)
 						.getPath());
 				bitmaplist.set(position, b);
 				adapter.notifyDataSetChanged();
 			}
 			break;
 		}
 		super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 保存裁剪之后的图片数据
     * 
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Takes the "data" bitmap from the result extras, saves it to a fresh temporary path and
        // appends the file and bitmap together so their indices match.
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
		// Accepts only the listed extensions, compared with case: ".jpg" and ".JPG" pass, but
		// ".Jpg" or ".png.bak" are rejected with a toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg")
						|| picPath.endsWith(".jpeg") || picPath.endsWith(".bmp") || picPath.endsWith(".BMP")// 添加判断图片类型条件
						|| picPath.endsWith(".JPEG") || picPath.endsWith(".JPG"))) {
			initFile();
			// Loads a reduced bitmap, rotates it by the degree PhotoUtils reads for the path,
			// zooms it with ImageUtil, and saves it to the new tempFile set by initFile.
			int degree = PhotoUtils.getBitmapDegree(picPath);
			Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
			bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);

			// Only a decoded, non-null bitmap is added, so the files and bitmaplist sizes grow
			// together.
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
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * 把生成的bitmap图片保存到文件中
     * 
     * @throws IOException
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {

        // Replaces any existing file at this path. The parent folder must already exist, or
        // createNewFile throws IOException; the caller receives the same File back.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        BufferedOutputStream os = new BufferedOutputStream(
                new FileOutputStream(file));
        // Writes JPEG at quality 100; flush and close must finish before the file is uploaded or
        // decoded again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.flush();
        os.close();

        return file;

    }

    // 获取图片 监听器
    private void showDialog(final Bitmap item, final int position) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.photo_choose_dialog, null);
        // Selecting the image from the SD card button
        imgSelect = (Button) view.findViewById(R.id.img_btn);
        // Selecting the image from the camera button
        cameraSelect = (Button) view.findViewById(R.id.camera_btn);
        // Cancel button
        cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        // In delete mode the gallery button is hidden and the camera button is reused as a delete
        // button with a cancel-style background.
        if(dex==2){
            imgSelect.setVisibility(View.GONE);
            cameraSelect.setText("删除");
            cameraSelect.setBackgroundResource(R.drawable.photo_cancel_selector);
        }
        // Set the view to the dialog
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        // Places the full-width dialog at the bottom of the screen: y is set to the display height
        // and the window uses its slide animation.
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        // showing the dialog
        dialog.show();

        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // using an intent to go to gallery application and select
                // image
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // A gallery pick returns on request code 4, the same code as the multi-picture
                // chooser, so onActivityResult reads its result the same way.
                startActivityForResult(intent, 4);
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
                // Mode 1 checks camera permission and asks the camera to write into a new tempFile
                // on request code 1. Mode 2 removes the tapped picture from both lists and
                // refreshes the grid.
                if(dex==1){
                    // check for camera permission
                    if (!Utils.getInstance().hasCameraPermission(context)) {
                        Utils.getInstance().showCameraPersimission(context);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // add the path where we want to save the file :
                        initFile();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(tempFile));
                        // start the image capture intent
                        startActivityForResult(intent, 1);
                    }
                }else if(dex==2){
                    // Removes the bitmap by object and the file by index; both refer to the same
                    // cell only while the two lists stay aligned.
                    bitmaplist.remove(item);
                    files.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * Creates the picture folder if needed and chooses a new UUID-named .jpg path for tempFile,
     * without creating the file; each call gives a new path, so earlier pictures are kept.
     */
    private void initFile() {
		File filePicture = new File(fileUrl);
		if (!filePicture.isDirectory()) {
			filePicture.mkdirs();
		}

		File file = new File(FileAccessUtils.getImagePath(), Utils.getInstance().getUUID() + ".jpg");
		tempFile = file;
	}

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same unsaved-input rule as the title back button, written as an all-empty test.
        // The back key is always consumed here, whether the screen closes or the dialog appears.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            editData();
            // 界面UI填写判断
            if("".equals(userName) && "".equals(qqName) && "".equals(sinaName) && "".equals(approveName) && "".equals(productionName)){
                finish();
            }else{
                builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("信息尚未发布，确定离开吗？");
                builder.setPositiveButton("确定", dialogButtonClickListener);
                builder.setNegativeButton("取消", dialogButtonClickListener);
                builder.setEditTextVisible(false);
                builder.create().show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by both leave-confirmation dialogs: cancel only closes the dialog, while confirm
     * finishes the activity and then dismisses the dialog.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_NEGATIVE: {
                    // "取消"按钮
                    dialog.dismiss();
                    break;
                }
                case Dialog.BUTTON_POSITIVE: {
                    // "确定"按钮
                    finish();
                    dialog.dismiss();
                    break;
                }
            }
        }
    };

	/**
	 * Downloads one stored picture by URL and adds it to the form lists on the UI thread.
	 */
	public class MYTask extends AsyncTask<String, Void, Bitmap>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			Bitmap bitmap=null;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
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
			// 下载失败时不加入列表
			if (result == null) {
				return;
			}
			// Creates the picture folder before writing, because saveBitmapToFile needs the parent
			// folder to exist. The file is appended before its bitmap so both lists stay aligned,
			// and a failed save adds neither.
			new File(fileUrl).mkdirs();
			File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/" + Utils.getInstance().getUUID() + ".jpg");
			try {
				files.add(FamousApproveActivity.this.saveBitmapToFile(result, file));
				bitmaplist.add(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			
		}
	}
    
}

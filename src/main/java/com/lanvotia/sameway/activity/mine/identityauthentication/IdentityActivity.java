/*
 * Collects two identity-card photos and an ID number, then posts them together as one multipart
 * request. A photo comes from the camera (request code 1), a crop screen (3) or the gallery (4).
 * onActivityResult passes each one to setCameraToView or setPicToView, which decode it, put the
 * bitmap into slot 0 or slot 1 of mBitmapData (mCurrentImgCounter picks the slot) and rewrite it
 * as identity_1 or identity_2 in the public pictures directory. The grid adapter shows
 * mBitmapData, and its delete button rolls one slot back. authentic validates the list and the
 * number, uploads both files, and on success deletes them and closes the screen.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.adapter.base.CommonAdapter;
import com.lanvotia.sameway.adapter.base.ViewHolder;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证验证
 */
@Deprecated
public class IdentityActivity extends BaseActivity {

    /**
     * Progress dialog shared by both requests. authentic makes it non-cancelable and sets an
     * upload message. The success and failure callbacks clear the message and make it cancelable
     * again, so the next use starts from a neutral state.
     */
    protected ProgressDialog ProDialog;
    // 上传身份证照片
    protected View mViewIdentityUpload = null;

    // 身份证号码
    protected EditText mEditIdentityCode = null;

    // 提交按钮
    protected Button mBtnSubmit = null;

    // 记录正在上传的第几张照片，照片一共两张
    protected int mCurrentImgCounter = 1;

    // 照片数据
    protected List<Bitmap> mBitmapData = null;

    // 照片选择
    protected GridForScrollView mPictureGridView = null;

    // 公共图片目录
    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    // 身份证照片1
    protected File mFileImg1 = null;

    // 身份证照片2
    protected File mFileImg2 = null;

    // 照片文件
    protected List<File> mFiles = null;
    /**
     * Adapter over mBitmapData. Index 0 is always the first card photo and index 1 the second, so
     * a grid position is also a slot number.
     */
    private CommonAdapter<Bitmap> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_upload);
        // 初始化
        mFileImg1 = new File(path, "identity_1");
        // The File objects keep these fixed names for the whole screen. saveBitmapToFile returns
        // the same File, so reassigning the fields never changes the path.
        mFileImg2 = new File(path, "identity_2");
        // Leftover files from an earlier session are removed. authentic attaches a file only when
        // it exists, so without this step old photos could be uploaded even when the grid is
        // empty.
        if (mFileImg1.exists()) {
            mFileImg1.delete();
        }
        if (mFileImg2.exists()) {
            mFileImg2.delete();
        }
        // Both lists hold at most two entries, one per card photo.
        mFiles = new ArrayList<File>(2);
        mBitmapData = new ArrayList<Bitmap>(2);
        // Order matters: initData sets the adapter on the grid view that initView finds, and
        // initEvent attaches listeners to views that initView looked up.
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化控件
     */
    protected void initView() {
        // Created here so that every later method can call setMessage, show or dismiss on it
        // without a null check.
        ProDialog = new ProgressDialog(this);
        ProDialog.setMessage("");
        setTitleText(R.string.title_identity_authentic);
        mViewIdentityUpload = findViewById(R.id.id_layout_identity_upload);
        mEditIdentityCode = (EditText) findViewById(R.id.id_edit_identity_code);
        mBtnSubmit = (Button) findViewById(R.id.id_btn_identity_submit);
        mPictureGridView = (GridForScrollView) findViewById(R.id.identity_picture_select);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        // Each cell hides the edit label, shows the bitmap, and sends its position to
        // showDeleteDialog. That position equals the slot index because the list holds only the
        // two slots in order.
        adapter = new CommonAdapter<Bitmap>(this, mBitmapData, R.layout.item_image_dynsend) {
            @Override
            public void convert(ViewHolder helper, Bitmap item, final int position) {
                ImageView img = (ImageView) helper.getView(R.id.send_item_img);
                TextView edit = (TextView) helper.getView(R.id.send_item_edit);
                TextView del = (TextView) helper.getView(R.id.send_item_del);
                edit.setVisibility(View.GONE);
                img.setImageBitmap(item);
                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(position);
                    }
                });
            }
        };
        mPictureGridView.setAdapter(adapter);
    }

    /**
     * 初始化请求数据
     */
    protected void initRequest() {
        // Posts the user id to the binding-query endpoint. For resultCode "10000" it only logs the
        // result object. "9998" and "9999" show toasts, and any other code is ignored. A body that
        // is not valid JSON is only printed.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", UserConfig.getInstance(getApplicationContext()).getUserId());
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/queryBinding";
        ProDialog.setMessage("");
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
                // Failure both cancels and dismisses the dialog, then logs the message and the
                // exception.
                ProDialog.cancel();
                LogUtil.i("sameway", "arg1=" + msg);
                LogUtil.i("sameway", "arg0=" + error);
                ProDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                ProDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                ProDialog.dismiss();
                try {
                    // Parses responseInfo.result, not the separate result argument. The code is
                    // compared as a string here, while authentic reads it with getInt.
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "json=" + json);
                    String resultCode = json.getString("resultCode");
                    if ("10000".equals(resultCode)) {
                        JSONObject obj = json.getJSONObject("result");
                        LogUtil.i("sameway", "obj=" + obj);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("params error!", getApplicationContext());
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast("server error!", getApplicationContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化事件
     */
    protected void initEvent() {
        // One listener instance is created lazily and shared by the upload tile and the submit
        // button.
        if (mGlobleListener == null) {
            mGlobleListener = new ViewClickListener();
        }
        mViewIdentityUpload.setOnClickListener(mGlobleListener);
        mBtnSubmit.setOnClickListener(mGlobleListener);
    }

    /**
     * ViewClick事件监听器
     */
    protected class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_layout_identity_upload:
                    showDialog();
                    break;
                case R.id.id_btn_identity_submit:
                    // Only an exactly empty field is rejected here. Input such as "   " passes
                    // this check, and the trim check in authentic then rejects it.
                    if ("".equals(IdentityActivity.this.mEditIdentityCode.getText().toString())) {
                        Toast.makeText(IdentityActivity.this.getApplicationContext(), "请完善身份证号！", Toast.LENGTH_SHORT).show();
                    } else {
                        authentic();
                    }
                    break;
            }
        }
    }

    protected ViewClickListener mGlobleListener = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code alone. resultCode is not checked, so each branch relies
        // on its own test (file existence or a non-null intent) to ignore a cancelled screen.
        switch (requestCode) {
            case 1:// 拍照返回
                File temp = null;
                // Rebuilds the same file name that the camera intent was given as EXTRA_OUTPUT.
                // When no file was written, setCameraToView returns early.
                if (1 == mCurrentImgCounter) {
                    temp = new File(path, "identity_1");
                } else if (2 == mCurrentImgCounter) {
                    temp = new File(path, "identity_2");
                }
                setCameraToView(temp);
                break;
            case 3: // 取得裁剪后的图片
                // 非空判断大家一定要验证
                if (data != null) {
                    // Crop results go through the same path as gallery picks, so they must also
                    // carry a content Uri in data.getData().
                    setPicToView(data);
                }
                break;

            case 4:// 直接从相册获取

                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        // The superclass is called after local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a crop screen with a 1:1 frame and 200×200 output, asking for the data to be returned.
     * The result arrives as request code 3 and is handled by setPicToView.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("outputX", 200);// 图片输出大小
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Returns null when the Uri's stream cannot be opened, instead of throwing.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 设置图片数据到Gallery
     */
    private void setPicToView(Intent data) {
        // A null intent is ignored, matching the null checks in onActivityResult.
        if (data == null) {
            return;
        }
        // 取得SDCard图片路径做显示
        Uri photoUri = data.getData();
        if (photoUri == null) {
            Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
            return;
        }
        String img = "";
        // Asks the content resolver for the DATA column to turn the content Uri into a file path.
        // When the cursor is null, img stays empty and fails the extension test below.
        String[] pojo = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
            // Reads only the first row of the cursor.
            cursor.moveToFirst();
            img = cursor.getString(columnIndex);
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                cursor.close();
            }
        }
        Bitmap bitMap;
        // Only the listed extensions are accepted. For example, "a.JPG" passes but "a.Jpg" or
        // "a.webp" shows the path toast. A null from ImageUtil.getSmallBitmap or
        // ImageUtil.imageZoom returns without touching any state.
        if (img != null && (img.endsWith(".png") || img.endsWith(".PNG") || img.endsWith(".jpg") || img.endsWith(".jpeg") || img.endsWith(".JPEG") || img.endsWith(".JPG"))) {
            bitMap = ImageUtil.getSmallBitmap(img);
            if (bitMap != null) {
                bitMap = ImageUtil.imageZoom(bitMap);
                if (bitMap == null) {
                    return;
                }
            } else {
                return;
            }
        } else {
            Toast.makeText(this, "图片路径不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Filling slot 0 moves the counter to 2 first, so the next pick goes to the second photo.
        if (1 == mCurrentImgCounter) {
            mCurrentImgCounter = 2;
            mFiles.add(mFileImg1);
            // Inserting at index 0 keeps the first card photo in front even if slot 1 is already
            // filled after a deletion.
            mBitmapData.add(0, bitMap);
            adapter.notifyDataSetChanged();
            // At two photos the upload tile is hidden. This is what stops a third pick from being
            // started.
            if (mBitmapData.size() == 2) {
                mViewIdentityUpload.setVisibility(View.GONE);
            }
            try {
                // The file is written after the grid update. An IOException is only printed, so
                // the grid can show a photo whose file is missing, and authentic then leaves that
                // file out.
                mFileImg1 = saveBitmapToFile(bitMap, mFileImg1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (2 == mCurrentImgCounter) {
            // add(1, …) needs a bitmap already at index 0. The counter is 2 only after slot 0 has
            // been filled, or after index 1 was deleted while index 0 stayed.
            mFiles.add(mFileImg2);
            mBitmapData.add(1, bitMap);
            adapter.notifyDataSetChanged();
            if (mBitmapData.size() == 2) {
                mViewIdentityUpload.setVisibility(View.GONE);
            }
            try {
                mFileImg2 = saveBitmapToFile(bitMap, mFileImg2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置由照相获取到的图片视图
     */
    private void setCameraToView(File data) {
        // Returns when no capture file exists.
        if (data == null || !data.exists()) {
            return;
        }
        Bitmap bitMap = null;
        // Same slot logic as setPicToView: slot 0 advances the counter to 2, slot 1 leaves it.
        if (1 == mCurrentImgCounter) {
            bitMap = ImageUtil.getSmallBitmap(data.getPath());
            if (bitMap != null) {
                bitMap = ImageUtil.imageZoom(bitMap);
                mFiles.add(mFileImg1);
                mBitmapData.add(0, bitMap);
                adapter.notifyDataSetChanged();
                // The counter moves only when getSmallBitmap returned a bitmap, so a failed decode
                // lets the user retry the same slot.
                mCurrentImgCounter = 2;
                if (mBitmapData.size() == 2) {
                    mViewIdentityUpload.setVisibility(View.GONE);
                }
                try {
                    mFileImg1 = saveBitmapToFile(bitMap, mFileImg1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (2 == mCurrentImgCounter) {
            bitMap = ImageUtil.getSmallBitmap(data.getPath());
            if (bitMap != null) {
                bitMap = ImageUtil.imageZoom(bitMap);
                mFiles.add(mFileImg2);
                mBitmapData.add(1, bitMap);
                adapter.notifyDataSetChanged();
                if (mBitmapData.size() == 2) {
                    mViewIdentityUpload.setVisibility(View.GONE);
                }
                try {
                    mFileImg2 = saveBitmapToFile(bitMap, mFileImg2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 將Bitmap转换成文件 保存试图到SD卡
     *
     * @throws IOException
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {

        // Deletes and recreates the file so that each save fully replaces the earlier photo.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));

        // Writes the photo as JPEG at quality 100. The stream is flushed and closed before the
        // same File object is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        os.flush();

        os.close();

        return file;
    }

    /**
     * Shows a full-width chooser panel with gallery, camera and cancel buttons. It uses the same
     * window setup as showDeleteDialog.
     */
    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.photo_choose_dialog, null);

        Button imgSelect = (Button) layout.findViewById(R.id.img_btn);

        Button cameraSelect = (Button) layout.findViewById(R.id.camera_btn);

        Button cancelBtn = (Button) layout.findViewById(R.id.cancle_btn);

        final Dialog dialog = new Dialog(IdentityActivity.this, R.style.transparentFrameWindowStyle);

        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();

        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;

        // y is set to the full display height, which places the panel at the bottom edge. The
        // width matches the parent and the height wraps the content.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;

        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);

        // Touching outside the panel dismisses it without starting any picker.
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

        // 图库选择
        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The gallery pick comes back as request code 4.
                Intent data = new Intent(Intent.ACTION_PICK);
                data.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(data, 4);
            }
        });

        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 照相选择
        cameraSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission, the user is shown the permission prompt and must tap
                // again after granting it. No capture starts on this tap.
                if (!Utils.getInstance().hasCameraPermission(IdentityActivity.this)) {
                    Utils.getInstance().showCameraPersimission(IdentityActivity.this);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The output file follows the current slot: identity_1 while the counter is 1,
                // identity_2 while it is 2. onActivityResult rebuilds the same name.
                if (1 == mCurrentImgCounter) {

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "identity_1")));
                } else if (2 == mCurrentImgCounter) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "identity_2")));
                }

                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * 进行身份验证
     */
    protected void authentic() {
        // 照片不足两张就退出
        if (mBitmapData.size() != 2) {
            // Both slots must be filled, so one photo is enough to stop the upload.
            Toast.makeText(getApplicationContext(), R.string.unless_then_one_img, Toast.LENGTH_SHORT).show();
            return;
        }
        // Whitespace-only input is rejected here before the pattern check.
        String cardNo = mEditIdentityCode.getText().toString();
        if (cardNo.trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.empty_identity, Toast.LENGTH_SHORT).show();
            return;
        }
        // 验证身份证的正则表达式，判断身份证号码是否符合要求
        String identityRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        // Accepts exactly 15 or 18 characters: 14 or 17 digits followed by one digit or letter.
        // For example, "11010519491231002X" matches, while a 16-character value matches neither
        // alternative.
        Pattern idPattern = Pattern.compile(identityRegex);
        Matcher idMatcher = idPattern.matcher(cardNo);
        if (!idMatcher.matches()) {
            Toast.makeText(getApplicationContext(), R.string.error_identifynotvalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Made non-cancelable so the user cannot dismiss the progress dialog while the multipart
        // upload is running.
        ProDialog.setCancelable(false);
        ProDialog.setMessage("正在上传，请耐心等候...");
        ProDialog.show();
        /** 创建请求对象 * */
        HttpUtilsSign http = new HttpUtilsSign();
        // 组装参数
        RequestParams params = new RequestParams();

        // 封装上传用户ID
        params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
        // 封装上传身份证号
        params.addBodyParameter("identityCardNo", cardNo);
        // 封装上传身份证照片
        if (mFileImg1.exists()) {
            // Each photo is attached only if its file exists on disk. Parameters "file" and
            // "file1" carry the first and second photos.
            params.addBodyParameter("file", mFileImg1);
        }
        if (mFileImg2.exists()) {
            params.addBodyParameter("file1", mFileImg2);
        }

        // 获取到路径地址http
        String url = "http://api.app-server.example:5006/tutong/app/certification/insertIdentity";
        // 发起请求
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            // The start and progress callbacks are empty, so the dialog shows only the fixed
            // message during upload.
            @Override
            public void onStart() {
                // 开始请求

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // 加载信息

            }

            // Both outcomes first restore the dialog to its neutral, cancelable state.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String result) {
                // 加载成功
                ProDialog.dismiss();
                ProDialog.setMessage("");
                ProDialog.setCancelable(true);
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    LogUtil.i("APP", "提交返回的的数据" + json.toString());
                    // Only resultCode 10000 counts as success. Any other value shows the "提交错误"
                    // toast, and a JSON parse failure is only printed.
                    if (json.getInt("resultCode") == 10000) {
                        // The local photo files are deleted once the server has accepted them, so
                        // the next visit starts with no files on disk.
                        mFileImg1 = new File(path, "identity_1");
                        mFileImg2 = new File(path, "identity_2");
                        if (mFileImg1.exists()) {
                            mFileImg1.delete();
                        }
                        if (mFileImg2.exists()) {
                            mFileImg2.delete();
                        }
                        // 表示修改成功
                        UserConfig.getInstance(IdentityActivity.this).setBandIdentityStatus("2");
                        // The bound-identity status is written to UserConfig before the
                        // confirmation dialog appears, so it is saved even if the dialog is never
                        // tapped.
                        CustomDialog.Builder builder = new CustomDialog.Builder(IdentityActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("您的身份证信息已提交，请耐心等候审核！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:// "确认"按钮关闭页面
                                        dialog.dismiss();
                                        // The positive button sets result code 1012 and finishes
                                        // the screen.
                                        IdentityActivity.this.setResult(1012);
                                        IdentityActivity.this.finish();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                        // 关闭编辑框
                        builder.setEditTextVisible(false);
                        Dialog dialog = builder.create();
                        // The dismiss listener also finishes the activity, so closing the dialog
                        // by any means ends this screen.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                IdentityActivity.this.finish();
                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "提交错误", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // 传送失败
            @Override
            public void onFailure(HttpException error, String msg) {
                // 加载失败
                ProDialog.dismiss();
                // A network failure resets the dialog and shows a toast, leaving photos and the
                // number in place for another try.
                ProDialog.setMessage("");
                ProDialog.setCancelable(true);
                Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the file list is cleared. Bitmaps and files on disk are left as they are.
        mFiles.clear();
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final int position) {
        // 对话框模式：2 为删除
        final int dex = 2;
        // Reuses the chooser layout. Because dex is fixed at 2, the gallery button is always
        // hidden and the camera button is always turned into a delete button.
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.photo_choose_dialog, null);
        Button imgSelect = (Button) layout.findViewById(R.id.img_btn);
        Button cameraSelect = (Button) layout.findViewById(R.id.camera_btn);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancle_btn);
        if (dex == 2) {
            imgSelect.setVisibility(View.GONE);
            cameraSelect.setText("删除");
            cameraSelect.setBackgroundResource(R.drawable.photo_cancel_selector);
        }
        final Dialog dialog = new Dialog(IdentityActivity.this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Same bottom placement as showDialog.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // 图库选择
        imgSelect.setOnClickListener(new View.OnClickListener() {
            // This listener stays attached, but its button is hidden in this dialog.
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent data = new Intent(Intent.ACTION_PICK);
                data.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(data, 4);
            }
        });

        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 确定删除
        cameraSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Deleting index 0 sets the counter back to 1, so the next pick is inserted at
                // index 0. For example, with both photos shown, deleting position 0 leaves one
                // bitmap at index 0, and the next pick goes back in front of it.
                if (position == 0) {

                    if (mFileImg1.exists()) {
                        mFileImg1.delete();
                    }

                    mCurrentImgCounter = 1;

                    mFiles.remove(mFileImg1);

                    // The bitmap is recycled before it is removed, and the adapter is notified
                    // right after, so the grid never draws the recycled bitmap.
                    mBitmapData.get(0).recycle();
                    mBitmapData.remove(0);

                    adapter.notifyDataSetChanged();
                }
                if (position == 1) {

                    if (mFileImg2.exists()) {
                        mFileImg2.delete();
                    }

                    // Deleting index 1 sets the counter to 2, so the next pick refills index 1
                    // behind the remaining first photo.
                    mCurrentImgCounter = 2;

                    mFiles.remove(mFileImg2);

                    mBitmapData.get(1).recycle();
                    mBitmapData.remove(1);
                    adapter.notifyDataSetChanged();
                }
                // With fewer than two photos the upload tile is shown again, so the user can pick
                // a replacement.
                if (mBitmapData.size() < 2) {
                    mViewIdentityUpload.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

/*
 * Collects an identity card number, a real name and three photos, then posts them together as one
 * request for identity verification. Each of the three upload areas stores its slot index in
 * mCurrentImgCounter and opens the photo picker. The result comes back through onActivityResult,
 * which scales the chosen image, writes it over that slot's fixed file and records the file in
 * mFileList. Submitting requires all three slots filled, both fields non-blank and a card number
 * matching the pattern. On the server's success code the slot files are deleted, the local binding
 * status is set and the screen closes with result 1012. Slot files are also deleted when the
 * screen starts and when it is destroyed.
 */
package com.lanvotia.sameway.activity.mine.identityauthentication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.medal.MyMedalInfoActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：提交身份证 完成认证
 */
public class IdentityUploadActivity extends BaseActivity {
    /**
     * Slot (0 to 2) that the pending picker request belongs to; -1 means no slot has been chosen
     * yet. It is saved in onSaveInstanceState and restored in onCreate, so a result that arrives
     * after the activity is recreated still fills the right slot.
     */
    private int mCurrentImgCounter = -1; // 默认值等于 -1
    private View mViewUpload1; // 图1 布局
    private View mViewUpload2; // 图2 布局
    private View mViewUpload3; // 图3 布局
    /**
     * Preview image for each slot, indexed the same way as mFileImg and upload_image.
     */
    private ImageView[] mImageViewUpload; // 上传图片显示的 图片
    /**
     * Hint label for each slot; it is hidden once that slot shows a picture and shown again for
     * leftover files in initData.
     */
    private TextView[] upload_image;//上传图片显示文字
    /**
     * Fixed target file for each slot (identity_0, identity_1, identity_2 under fileUrl); a picked
     * image overwrites the file for its slot.
     */
    private File[] mFileImg; // 上传文件
    /**
     * Slot files that have received an image in this session. Because it is a set, re-picking the
     * same slot does not raise its size, and authentic requires exactly 3 entries.
     */
    private Set<File> mFileList; // 上传文件的 集合
    private CustomDialog.Builder builder;
    /**
     * Directory SameWay/Picture inside the app's internal files directory, which holds the three
     * slot files.
     */
    private File fileUrl = null;

    private RelativeLayout rl_idcard; //了解更多


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_upload_v1_1_5);

        // The directory must exist before initData builds the slot files from it and before images
        // are saved into it.
        fileUrl = new File(getFilesDir(), "SameWay/Picture");
        if (!fileUrl.exists()) {
            fileUrl.mkdirs();
        }
        if (savedInstanceState != null) {
            mCurrentImgCounter = savedInstanceState.getInt("currentImgCounter", -1);
        }
        // initView must run before initData, because initData changes the upload_image labels;
        // initEvent attaches listeners to the views that initView found.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentImgCounter", mCurrentImgCounter);
    }

    /**
     * Looks up the views; the image and label arrays are parallel, so index 0 is the first upload
     * area in both.
     */
    private void initView() {
        setTitleText("身份证认证");
        titleBack.setText("我的");
        rl_idcard = (RelativeLayout) findViewById(R.id.rl_idcard);
        mViewUpload1 = findViewById(R.id.id_identity_upload_layout_1);
        mViewUpload2 = findViewById(R.id.id_identity_upload_layout_2);
        mViewUpload3 = findViewById(R.id.id_identity_upload_layout_3);
        mImageViewUpload = new ImageView[3];
        mImageViewUpload[0] = (ImageView) findViewById(R.id.upload_img_1);
        mImageViewUpload[1] = (ImageView) findViewById(R.id.upload_img_2);
        mImageViewUpload[2] = (ImageView) findViewById(R.id.upload_img_3);
        upload_image = new TextView[3];
        upload_image[0] = (TextView) findViewById(R.id.upload_image1);
        upload_image[1] = (TextView) findViewById(R.id.upload_image2);
        upload_image[2] = (TextView) findViewById(R.id.upload_image3);
    }

    /**
     * Starts each session with empty slots. Any slot file left from an earlier run is deleted and
     * its hint label is shown, while mFileList starts empty, so all three photos must be picked
     * again.
     */
    private void initData() {
        mFileList = new HashSet<File>(3);
        mFileImg = new File[3];
        mFileImg[0] = new File(fileUrl, "identity_0");
        mFileImg[1] = new File(fileUrl, "identity_1");
        mFileImg[2] = new File(fileUrl, "identity_2");
        if (mFileImg[0].exists()) {
            mFileImg[0].delete();
            upload_image[0].setVisibility(View.VISIBLE);
        }
        if (mFileImg[1].exists()) {
            mFileImg[1].delete();
            upload_image[1].setVisibility(View.VISIBLE);
        }
        if (mFileImg[2].exists()) {
            mFileImg[2].delete();
            upload_image[2].setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title back button and the back key apply the same rule. The upload areas pass slots 0, 1
     * and 2 to showImageDialog, and the submit button runs authentic.
     */
    private void initEvent() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The screen closes at once only when both fields are exactly empty; a field
                // holding only spaces still counts as edited and brings up the discard dialog.
                String cardNo = ((EditText) findViewById(R.id.id_edit_identity_code)).getText().toString();
                String name = ((EditText) findViewById(R.id.id_edit_identity_name)).getText().toString();
                if ("".equals(cardNo) && "".equals(name)) {
                    finish();
                } else {
                    builder = new CustomDialog.Builder(IdentityUploadActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("确定要取放弃编辑吗？");
                    builder.setPositiveButton("确定", dialogButtonClickListener);
                    builder.setNegativeButton("取消", dialogButtonClickListener);
                    builder.setEditTextVisible(false);
                    builder.create().show();
                }
            }
        });
        rl_idcard.setOnClickListener(new View.OnClickListener() {//了解更多
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IdentityUploadActivity.this, MyMedalInfoActivity.class);
                startActivity(intent);
            }
        });
        mViewUpload1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showImageDialog(0);
            }
        });

        mViewUpload2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showImageDialog(1);
            }
        });
        mViewUpload3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showImageDialog(2);
            }
        });
        findViewById(R.id.id_btn_identity_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                authentic();
            }
        });
    }

    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (true), so the default back handling never runs; the
        // screen closes only through finish here or through the dialog. Other keys go to the base
        // class.
        boolean isResult = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String cardNo = ((EditText) findViewById(R.id.id_edit_identity_code)).getText().toString();
            String name = ((EditText) findViewById(R.id.id_edit_identity_name)).getText().toString();
            if ("".equals(cardNo) && "".equals(name)) {
                finish();
            } else {
                builder = new CustomDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定要取放弃编辑吗？");
                builder.setPositiveButton("确定", dialogButtonClickListener);
                builder.setNegativeButton("取消", dialogButtonClickListener);
                builder.setEditTextVisible(false);
                builder.create().show();
            }
            isResult = true;
        } else {
            isResult = super.onKeyDown(keyCode, event);
        }
        return isResult;
    }

    /**
     * 提示对话框按钮点击事件
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE://取消按钮事件
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE: //确定按钮事件
                    IdentityUploadActivity.this.finish();
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Records the slot before starting the picker, limited to one image, with request code 4;
     * onActivityResult sends that code to setPicToView.
     */
    public void showImageDialog(int position) {
        mCurrentImgCounter = position;

        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        intent.putExtra("maxcount", 1);
        startActivityForResult(intent, 4);
    }

    /**
     * 设置照相之后的数据
     *
     * @param file
     */
    private void setCameraToView(File file) {
        // Handles an image file written for a slot: it reads the stored rotation, decodes a
        // downsampled bitmap, rotates it upright, scales it and saves it back over the slot file.
        // If the file is missing or decoding fails, nothing changes.
        if (file != null && file.exists()) {
            int angle = PhotoUtils.getBitmapDegree(file.getPath());
            Bitmap bitMap = ImageUtil.getSmallBitmap(file.getPath());
            bitMap = PhotoUtils.rotateBitmapByDegree(bitMap, angle);
            if (bitMap != null) {
                bitMap = ImageUtil.imageZoom(bitMap);
                try {
                    // The file that saveBitmapToFile returns replaces the slot entry before it is
                    // added to the set. On IOException the slot is not counted and its preview
                    // stays as it was.
                    mFileImg[mCurrentImgCounter] = CommonUtils.saveBitmapToFile(bitMap, mFileImg[mCurrentImgCounter]);
                    mFileList.add(mFileImg[mCurrentImgCounter]);
                    mImageViewUpload[mCurrentImgCounter].setImageBitmap(bitMap);
                    upload_image[mCurrentImgCounter].setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将本地图库图片加载到view
     */
    private void setPicToView(String picPath) {
        // Only paths ending in .png, .jpg or .jpeg written all in lower case or all in upper case
        // are accepted; for example "a.Jpg" fails and shows the path toast, as does a null path.
        if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".jpeg")
                || picPath.endsWith(".JPEG") || picPath.endsWith(".JPG"))) {
            Bitmap bitMap = ImageUtil.getSmallBitmap(picPath);
            if (bitMap != null) {
                bitMap = ImageUtil.imageZoom(bitMap);
                try {
                    // Same save, count and preview steps as setCameraToView, but with no rotation
                    // correction on this path.
                    mFileImg[mCurrentImgCounter] = CommonUtils.saveBitmapToFile(bitMap, mFileImg[mCurrentImgCounter]);
                    mFileList.add(mFileImg[mCurrentImgCounter]);
                    mImageViewUpload[mCurrentImgCounter].setImageBitmap(bitMap);
                    upload_image[mCurrentImgCounter].setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, "图片路径不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request code 1 reads a file already written to the current slot; request code 4 reads
        // the path list returned by the picker.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    File temp = null;
                    // Maps the current slot to its file name. If the counter is still -1, temp
                    // stays null and setCameraToView ignores it.
                    if (mCurrentImgCounter == 0) {
                        temp = new File(fileUrl, "identity_0");
                    } else if (1 == mCurrentImgCounter) {
                        temp = new File(fileUrl, "identity_1");
                    } else if (2 == mCurrentImgCounter) {
                        temp = new File(fileUrl, "identity_2");
                    }
                    setCameraToView(temp);
                    break;
                }
                // A cancelled result returns here and does not reach the super call below.
                return;
            //图库
            case 4:
                if (null != data) {
                    // The int extra is turned into text, and only 100 counts as success; a missing
                    // extra gives "-1", so the method returns without loading anything.
                    String code = data.getIntExtra("code", -1) + "";
                    if (code.equals("100")) {
                        List<String> paths = data.getStringArrayListExtra("paths");

                        // The picker was limited to one image, so only the first path is used.
                        setPicToView(paths.get(0));
                        break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        // Reached only through the break statements; each return above skips it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void authentic() {
        // The photo count is checked first, so blank fields are reported only after all three
        // slots hold images.
        if (mFileList.size() != 3) {
            Toast.makeText(getApplicationContext(), R.string.unless_then_one_img,
                    Toast.LENGTH_SHORT).show();
        } else {
            String cardNo = ((EditText) findViewById(R.id.id_edit_identity_code)).getText().toString();
            String name = ((EditText) findViewById(R.id.id_edit_identity_name)).getText().toString();
            if (cardNo.trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.empty_identity,
                        Toast.LENGTH_SHORT).show();
            } else if (name.trim().isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.empty_identity_name,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 15位或18位身份证，最后一位可以为数字或字母
                String identityRegex = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
                // The card number must match in full: 15 characters (14 digits plus a digit or
                // letter) or 18 characters (17 digits plus a digit or letter). For example, 17
                // digits followed by X passes, while 16 digits fails. Leading or trailing spaces
                // also fail, even though the empty checks above trim.
                Pattern idPattern = Pattern.compile(identityRegex);
                Matcher idMatcher = idPattern.matcher(cardNo);
                if (!idMatcher.matches()) {
                    Toast.makeText(getApplicationContext(), R.string.error_identifynotvalid,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The wait dialog cannot be cancelled while the upload runs; both onFailure
                    // and onSuccess dismiss it and make it cancellable again.
                    waitDialog.setCancelable(false);
                    waitDialog.setMessage("正在上传，请耐心等候...");
                    waitDialog.show();
                    HttpUtilsSign http = new HttpUtilsSign();
                    RequestParams params = new RequestParams();
                    // Text fields go in as multipart body parts, and each slot file that exists
                    // goes in as file, file1 or file2.
                    params.addBodyParameter("userId", UserConfig.getInstance(getApplicationContext()).getUserId());
                    params.addBodyParameter("identityCardNo", cardNo);
                    params.addBodyParameter("realName", name);
                    if (mFileImg[0].exists()) {
                        params.addBodyParameter("file", mFileImg[0]);
                    }
                    if (mFileImg[1].exists()) {
                        params.addBodyParameter("file1", mFileImg[1]);
                    }
                    if (mFileImg[2].exists()) {
                        params.addBodyParameter("file2", mFileImg[2]);
                    }
                    String url = "http://api.service.example:5006/tutong/app/certification/insertIdentity";
                    http.send(HttpRequest.HttpMethod.POST, url, params,
                            new RequestCallBackChild() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failed request clears the wait dialog and shows a network
                                    // error; the slot files are kept, so the user can submit
                                    // again.
                                    waitDialog.dismiss();
                                    waitDialog.setMessage("");
                                    waitDialog.setCancelable(true);
                                    Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {

                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                                    waitDialog.dismiss();
                                    waitDialog.setMessage("");
                                    waitDialog.setCancelable(true);
                                    try {
                                        // The body is parsed as JSON, and its integer resultCode
                                        // selects the outcome.
                                        JSONObject json = new JSONObject(responseInfo.result);
                                        LogUtil.i("APP", "提交返回的的数据" + json.toString());
                                        int resultCode = json.getInt("resultCode");
                                        final Dialog dialog;
                                        // 10000 is the success case: the uploaded slot files are
                                        // deleted, the local identity binding status is set to "2"
                                        // and a confirmation dialog is shown.
                                        if (resultCode == 10000) {

                                            if (mFileImg[0].exists()) {
                                                mFileImg[0].delete();
                                            }
                                            if (mFileImg[1].exists()) {
                                                mFileImg[1].delete();
                                            }
                                            if (mFileImg[2].exists()) {
                                                mFileImg[2].delete();
                                            }
                                            UserConfig.getInstance(IdentityUploadActivity.this).setBandIdentityStatus("2");

                                            CustomDialog.Builder builder = new CustomDialog.Builder(IdentityUploadActivity.this);
                                            builder.setTitle("提示");
                                            builder.setMessage("您的身份证信息已提交，请耐心等候审核！");
                                            // Only the positive button acts: it closes the dialog,
                                            // sets result 1012 and finishes the activity.
                                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_NEGATIVE://取消按钮事件

                                                        default:
                                                            break;
                                                        case DialogInterface.BUTTON_POSITIVE: //确定按钮事件
                                                            dialog.dismiss();
                                                            IdentityUploadActivity.this.setResult(1012);
                                                            finish();
                                                            break;
                                                    }
                                                }
                                            });
                                            builder.setEditTextVisible(false);
                                            dialog = builder.create();
                                            // The dismiss listener sets the same 1012 result, so
                                            // the caller receives 1012 however the confirmation
                                            // dialog is closed.
                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    IdentityUploadActivity.this.setResult(1012);
                                                    finish();
                                                }
                                            });
                                            dialog.show();
                                            // Returns after showing the dialog, which skips the
                                            // error-code branches below.
                                            return;
                                        } else if (resultCode == 9998) {
                                            Toast.makeText(getApplicationContext(), "参数错误！", Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 9999) {
                                            Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 1) {
                                            Toast.makeText(getApplicationContext(), "身份证已绑定！", Toast.LENGTH_SHORT).show();
                                        } else if (resultCode == 2) {
                                            Toast.makeText(getApplicationContext(), "身份证号码已经绑定过!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON is only logged; the wait dialog has
                                        // already been dismissed above, so the screen stays
                                        // usable.
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the set and deletes every slot file that still exists, so images do not remain in
        // internal storage after the screen closes.
        super.onDestroy();
        mFileList.clear();
        for (File f : mFileImg) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }
}

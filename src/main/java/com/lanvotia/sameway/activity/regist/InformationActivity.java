/*
 * Collects the nickname, avatar, birthday and sex a new user must supply after phone verification,
 * then posts them as one multipart registration request. The request also carries the phone, the
 * password encrypted with DES3 and the verification code. Those three values arrive as intent
 * extras in initData. The avatar goes through a photo picker (request 4) and a cropper (request
 * 3), is shown in the round image view, is written to one fixed file, and is also kept as a
 * string. The "isSave" preferences carry a draft of the form across restarts: showCodeDialog
 * writes it when the server rejects the code, initView reads it back, and a successful
 * registration clears it.
 */
package com.lanvotia.sameway.activity.regist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.ChooseDestinationActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.plus.diary.cutimg.ClipImageActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DES3Utils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.SPUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.DatetimeDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善基本个人资料
 *
 */
public class InformationActivity extends BaseActivity implements DatetimeDialog.OndateConfirmListener {
    /**
     * Holds this activity so that anonymous listeners and HTTP callbacks can pass it to toasts,
     * dialogs and UserConfig.
     */
    private Context context;
    private TextView backText;
    /**
     * A new dialog is created on every birthday tap, with this activity as its confirm listener.
     */
    private DatetimeDialog dialog;
    //头像存储路径
    private final String photoFilePath = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
    /**
     * file is the fixed avatar path new_head.jpg under photoFilePath. imgFile is set only after a
     * bitmap has actually been written there, and regist refuses to send without it.
     */
    private File file,imgFile;
    boolean isSave = false;
    /**
     * These are copied from the form only when next is pressed, so showCodeDialog can later store
     * them as a draft. photourl is set only by a successful crop in onActivityResult.
     */
    String photourl,name,birthday,sex;
    private RoundImageView person_photo;
    private EditText person_name;
    /**
     * phone, passwordText and code come from the launching intent and stay null if an extra is
     * absent. password receives the encrypted form of passwordText inside regist.
     */
    String phone,passwordText,code,password;
    private TextView person_birthday,person_sex;
    private Button person_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_information);
        setTitleText("填写基本资料");
        initData();
        initView();
        initEvent();
    }

    /**
     * Deletes any leftover new_head.jpg, so an avatar from an earlier attempt is never uploaded
     * unless initView restores one from the draft.
     */
    private void initData() {
        phone = getIntent().getStringExtra("phone");
        passwordText = getIntent().getStringExtra("password");
        code = getIntent().getStringExtra("code");
        File filePicture = new File(photoFilePath);
        // mkdirs creates the whole directory chain when the path is not yet a directory.
        if(!filePicture.isDirectory())
            filePicture.mkdirs() ;
        //头像全路径
        file = new File(photoFilePath+"/new_head.jpg");
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Restores a saved draft. Every key defaults to an empty string, so a first visit shows empty
     * fields and no avatar.
     */
    private void initView() {
        SharedPreferences sp = getSharedPreferences("isSave",MODE_PRIVATE);
        String nick = sp.getString("nick","");
        String photo = sp.getString("photo","");
        String birthday = sp.getString("birthday","");
        String sex = sp.getString("sex","");
        backText = (TextView) findViewById(R.id.title_back);
        person_photo = (RoundImageView) findViewById(R.id.person_photo);
        person_name = (EditText) findViewById(R.id.person_name);
        person_birthday = (TextView) findViewById(R.id.person_birthday);
        person_sex = (TextView) findViewById(R.id.person_sex);
        person_next = (Button) findViewById(R.id.person_next);
        person_name.setText(nick);
        person_birthday.setText(birthday);
        person_sex.setText(sex);
        // A non-empty stored photo string is decoded back to a bitmap, displayed and written to
        // file. That assigns imgFile, so regist can proceed without picking the avatar again.
        if(!TextUtils.isEmpty(photo)){
            Bitmap bt = ImageUtil.stringtoBitmap(photo);
            person_photo.setImageBitmap(bt);
            try {
                imgFile = saveBitmapToFile(bt,file);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void initEvent() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        person_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4 opens the picker for a single image. The result is handled in
                // onActivityResult.
                Intent intent = new Intent(InformationActivity.this, ChoosePhotoActivity.class);
                intent.putExtra("maxcount", 1);
                intent.putExtra("IS_SIMPLE_CHOOSE",true);
                startActivityForResult(intent, 4);
            }
        });
        person_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date comes back through OnConfirm.
                dialog = new DatetimeDialog(context);
                dialog.setOndateConfirmListener(InformationActivity.this);
                dialog.show();
            }
        });
        person_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        person_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed, because birthday and sex are set solely by dialogs.
                // Checks run in order: name, birthday, sex, then network. The first failure shows
                // a toast and stops, and only an empty name also takes focus and shakes the field.
                name = person_name.getText().toString().trim();
                birthday = person_birthday.getText().toString();
                sex = person_sex.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    person_name.requestFocus();
                    Utils.getInstance().startShake(context, person_name);
                    Toast.makeText(context, R.string.empty_nick, Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(birthday)){
                    Toast.makeText(context, R.string.birthday_nonull, Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(sex)){
                    Toast.makeText(context, "性别不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //是否有网络连接
                    if (!CommonUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The avatar is checked only later, inside regist.
                    regist(name,birthday,sex);
                }
            }
        });
    }
    @Override
    public void OnConfirm(Date date, String dateStr) {
        person_birthday.setText(dateStr);
    }

    /**
     * Reuses the pop_dialog layout and relabels its coppy and del views as 女 and 男. Picking one
     * closes this dialog and opens showSex, so the field changes only after the user confirms
     * there.
     */
    public void showSexDialog(){  //显示弹出的dialog
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.pop_dialog,null);
        TextView coppy = (TextView) view.findViewById(R.id.coppy);
        TextView del = (TextView) view.findViewById(R.id.del);
        coppy.setText("女");
        del.setText("男");
        coppy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showSex("女");
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                showSex("男");
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * Warns that sex cannot be changed after registration. person_sex is set only when the confirm
     * button is pressed; closing the dialog any other way keeps the previous value.
     */
    private void showSex(final String sex){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.toastshow_dialog, null);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView message = (TextView) view.findViewById(R.id.message);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        // The title is hidden, so only the warning message shows.
        title.setVisibility(View.GONE);
        message.setText("注册成功后,性别不可以修改");
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                person_sex.setText(sex);
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 4:
                if(data!=null){
                    // The picker signals success through the code extra rather than resultCode.
                    // Any value other than 100, including the default -1 when the extra is
                    // missing, is ignored. That return also skips the super call below.
                    int code = data.getIntExtra("code", -1);
                    if(code != 100){
                        return ;
                    }
                    ArrayList<String> list = data.getStringArrayListExtra("paths");
                    String path = "";
                    // Only the first path is used; a null or empty list, or a blank path, does
                    // nothing.
                    if (list != null && list.size() > 0) {
                        path = list.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            Intent intent =new Intent(this,ClipImageActivity.class);
                            intent.putExtra("image_urls",list.get(0));
                            startActivityForResult(intent,3);
                        }
                    }
                }
                break;
            case 3:
                // The cropper returns a File under "cutimage_bitmap". Any exception, such as null
                // data, is swallowed, so the previous avatar state stays as it was.
                if(resultCode == RESULT_OK){
                    try {
                        File files = (File) data.getSerializableExtra("cutimage_bitmap");
                        Bitmap bt = BitmapFactory.decodeFile(files.getPath());//得到裁切过后的位图
                        person_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        person_photo.setImageBitmap(bt);
                        // The cropped image is re-encoded into file, so the temporary crop file
                        // can then be deleted.
                        imgFile = saveBitmapToFile(bt,file);
                        files.delete();
                        LogUtil.i("APP", "imgFile文件是否存在"+imgFile.exists());
                        // The string form is kept only so showCodeDialog can store it in the
                        // draft.
                        photourl = ImageUtil.bitmaptoString(bt);
                    } catch (Exception e) {
                    }

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes and recreates the target, writes the bitmap as PNG (the quality value 100 does not
     * change lossless PNG), and returns the same File object it was given.
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        if(file.exists()){
            file.delete();
        }
        file.createNewFile();
        BufferedOutputStream os=new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.flush();
        os.close();
        return file;
    }
    /**
     * Builds the multipart body. The password is encrypted with a 3DES key derived from the phone
     * number, and the code is sent as validCode. Without imgFile, no request is made and a toast
     * asks for an avatar instead.
     */
    private void regist(final String name, String birthday, final String sex) {
        String url;
        final HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobilePhone", phone);
        password = DES3Utils.encryptMode(passwordText, DES3Utils.build3DesKey(phone));
        params.addBodyParameter("password", password);
        params.addBodyParameter("validCode", code);
        ApplicationInfo appInfo = null;
        try {
            // The market parameter is added only when the UMENG_CHANNEL manifest meta-data is
            // non-empty. If the package is not found, the error is only printed and registration
            // continues without it.
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String qudaohao = appInfo.metaData.getString("UMENG_CHANNEL");
            if(!TextUtils.isEmpty(qudaohao)){
                params.addBodyParameter("market", qudaohao);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if(imgFile != null){
            params.addBodyParameter("file", imgFile);
            params.addBodyParameter("nickName", name);
            // The display labels map to F or M. Any other text sends no sex parameter, but the
            // dialogs only ever set these two labels.
            if("女".equals(sex)){
                params.addBodyParameter("sex", "F");
            } else if("男".equals(sex)){
                params.addBodyParameter("sex", "M");
            }
            params.addBodyParameter("birthday", birthday);
            url = "http://api.app.example:5006/tutong/app/userAccount/registUser";
            // onStart shows a non-cancelable loading HUD, and both onSuccess and onFailure dismiss
            // it before doing anything else.
            http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBackChild() {
                @Override
                public void onStart() {
                    SimpleHUD.showLoadingMessage(context, "正在注册，请稍候...", false);
                }
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                    SimpleHUD.dismiss();
                    MobclickAgent.onEvent(InformationActivity.this, "register");
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        LogUtil.i("APP", "注册返回的的数据" + json.toString());
                        // 10000 means success. 9998 and 9999 show fixed toasts, 20005 opens
                        // showCodeDialog, and any other code shows the server's resultMsg.
                        int resultCode = json.getInt("resultCode");
                        String resultMsg = json.getString("resultMsg");
                        if(resultCode==10000){
                            String userId = json.getJSONObject("result").getString("id");
                            //保存登录记录
                            UserConfig.getInstance(context).setUserPhone(phone);
                            UserConfig.getInstance(context).setUserPassword(passwordText);
                            UserConfig.getInstance(context).setUserId(userId);
                            //保存性别
                            if("女".equals(sex)){
                                UserConfig.getInstance(context).setSex("F");
                            } else {
                                UserConfig.getInstance(context).setSex("M");
                            }
                            UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());
                            Intent intent = new Intent(InformationActivity.this, ChooseDestinationActivity.class);
                            intent.putExtra("logintype", 0);
                            startActivity(intent);
                            // Finishes the static NewsRegisterActivity and GetCodeActivity
                            // instances along with this one, leaving ChooseDestinationActivity
                            // (logintype 0) on top. Both static instances must be non-null here.
                            NewsRegisterActivity.instance.finish();
                            GetCodeActivity.instance.finish();
                            finish();
                            //注册成功删除头像文件
                            if(imgFile.exists()){
                                imgFile.delete();
                            }
                            if(file.exists()){
                                file.delete();
                            }
                            // Marks this user id with the isFistRegist flag, then clears the draft
                            // so the next registration starts empty.
                            SPUtils.put(context, "isFistRegist"+UserConfig.getInstance(context).getUserId(), "true");
                            SharedPreferences sp = getSharedPreferences("isSave",MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            editor.commit();


                        }else if(9998==resultCode)
                            Utils.getInstance().showTextToast("参数错误！", context);
                        else if(9999==resultCode)
                            Utils.getInstance().showTextToast("服务器异常！", context);
                        else if(20005==resultCode)
                            showCodeDialog();
                        else
                            Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A malformed response is only printed. The HUD is already dismissed, so
                        // the form stays usable.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    SimpleHUD.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, "请设置头像", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown for code 20005. Confirming saves the current form values into "isSave" as a draft and
     * asks for a new code, so the form can be refilled when this screen is opened again.
     */
    private void showCodeDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.toastshow_dialog, null);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView message = (TextView) view.findViewById(R.id.message);
        Button query = (Button) view.findViewById(R.id.confirm_btn);
        title.setText("提示");
        message.setText("验证码已过期，请重新验证");
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                SharedPreferences sp = getSharedPreferences("isSave",MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("nick",name);
                editor.putString("photo",photourl);
                editor.putString("birthday",birthday);
                editor.putString("sex",sex);
                editor.commit();
                sendVerifyCode();
            }
        });
        dialog.setView(view);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    /**
     * 发送手机验证码
     */
    private void sendVerifyCode() {
        // Requests a new registration code for the phone, showing the HUD before the send.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "regist");
        SimpleHUD.showLoadingMessage(context, "正在发送验证码，请稍候...", false);
        String  url = "http://api.app.example:5006/tutong/app/userInfo/getValidCode";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                SimpleHUD.dismiss();
                Utils.getInstance().showTextToast(context.getString(R.string.tip_network_fail),context);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                SimpleHUD.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int resultCode = json.getInt("resultCode");
                    LogUtil.i("APP", "手机注册验证码返回信息"+json.toString());
                    // On 10000, opens a fresh GetCodeActivity with the phone, password and type
                    // "regist". It then finishes this activity and the static GetCodeActivity
                    // instance. Each error code listed below shows a fixed toast, and codes not
                    // listed show nothing.
                    if(resultCode == 10000){
                        Utils.getInstance().showTextToast("验证码发送成功", context);
                        Intent intent = new Intent(context, GetCodeActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("password", passwordText);
                        intent.putExtra("type", "regist");
                        startActivity(intent);
                        finish();
                        GetCodeActivity.instance.finish();
                    } else if(resultCode == 9998){
                        Utils.getInstance().showTextToast("参数错误!", context);
                    } else if(resultCode == 9999){
                        Utils.getInstance().showTextToast("服务器异常!", context);
                    } else if(resultCode == 10001){
                        Utils.getInstance().showTextToast("无此用户!", context);
                    } else if(resultCode == 9994){
                        Utils.getInstance().showTextToast("该手机已经被注册!", context);
                    } else if(resultCode == 20014){
                        Utils.getInstance().showTextToast("该账号未注册，请注册!", context);
                    } else if(resultCode == 20020){
                        Utils.getInstance().showTextToast("您修改的手机号已经绑定其他的账号了!", context);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the user stays on this screen.
                    e.printStackTrace();
                }
            }
        });
    }

}

/*
 * Shows the signed-in user's profile and lets them edit it. On create, the views are first filled
 * from the locally cached UserConfig, and then overwritten when the queryIndividual response
 * arrives. Each row opens an editor: a sub-activity, the date dialog or a city dialog. Each change
 * is POSTed through HttpUtilsSign, and only a resultCode of "10000" updates the view and saves
 * UserConfig. Three certification states (celebrity, vocational, identity) are kept as strings "0"
 * to "3", both in fields and in UserConfig. onActivityResult advances these states when a
 * sub-screen reports back, and onResume repaints them from UserConfig, so every state change must
 * be saved there to survive the repaint.
 */
package com.lanvotia.sameway.activity.mine.updateinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.mine.creditlevel.CreditLevelActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.FamousApproveActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.FamousApproveSuccessActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityStatusSuccessful;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityUploadActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApprove;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApproveSuccessActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.plus.diary.cutimg.ClipImageActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.CommonUtils;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.DatetimeDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DatetimeDialog.OndateConfirmListener so the birthday dialog can call OnConfirm on
 * this activity directly, without a separate listener object.
 */
public class InfoActivity extends BaseActivity implements DatetimeDialog.OndateConfirmListener {
    private TextView nickname;
    private TextView number;
    private TextView sexText;
    private TextView ageText;
    private TextView backText;
    private TextView city;
    private TextView attention_layout;
    private TextView signature;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_number;
    private RelativeLayout rl_city;
    private RelativeLayout rl_hometown;
    private RelativeLayout rl_signature;
    private RoundImageView headphoto;
    private TextView hometown;
    private TextView birthdayText;
    private LinearLayout ll_name;
    private RelativeLayout rl_headphoto;
    private ImageView nex;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    /**
     * Request code used when starting ClipImageActivity; its result carries the cropped image file
     * under "cutimage_bitmap", which is then shown and uploaded.
     */
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * Request code for ChoosePhotoActivity; the chosen path is passed on to the crop screen, so
     * picking and cropping form one two-step chain.
     */
    private final int CHOOSE_IMAGE = 10000;
    public static final int REQUEST_CODE_MORE = 10001;
    public static final int NONE = 0;
    private LinearLayout ll_headphoto;
    private LinearLayout ll_showqrcode;
    private RelativeLayout rl_birthday;
    private TextView tv_line;
    private LinearLayout ll_line;
    /**
     * Set from the queryIndividual result with getInt; friendStata equal to 1 is the only one of
     * these three that changes the screen (it shows attention_layout).
     */
    int isBlockUser;
    int friendStata;
    int isBlack;
    private RelativeLayout ll_id_approve;
    private RelativeLayout ll_job_approve;
    private RelativeLayout ll_famous_approve;
    private ImageView ivred;

    public InfoActivity() {
    }

    private Context context;
    /**
     * Read from the launching intent's "friendId" extra and sent as "userId" in the profile query;
     * it is also compared with myId to decide whether the follow indicator may show.
     */
    String friendId;
    /**
     * The signed-in user's id from UserConfig; every update request sends it as "id", and the
     * profile query sends it as "friendId".
     */
    String myId;
    private ImageView tv_sure;
    /**
     * The launching intent, reused as the result intent: successful avatar and location changes
     * put "dex" = "1" on it and call setResult(RESULT_OK).
     */
    Intent intent;
    boolean flag = false;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private TextView person_lev;
    private LinearLayout ll_lev;
    private TextView job_approve;
    private TextView id_approve;
    /**
     * Job details filled from the profile query (empty string when absent) and forwarded as extras
     * to ProfessionApproveSuccessActivity when the vocational state is "1".
     */
    String companyName;
    String departmentName;
    String position;
    String titleName;
    /**
     * Certification states as strings: "0" not certified, "1" passed, "2" pending, "3" rejected.
     * Click handlers branch on them, and any other value, including null, makes a click do
     * nothing.
     */
    String ifBoundVocational;
    String ifBoundIdentityCar;
    String ifBoundCelebrity;
    private ImageView iv_id_approve;
    private ImageView iv_job_approve;
    private ImageView iv_famous_approve;
    private TextView famous_approve;
    private LinearLayout ll_age;
    private ImageView iv_city;
    private ImageView iv_hometown;
    /**
     * The order matters: initView must bind the views before initData writes into them, and
     * initEvent attaches listeners to the same bound views. The profile query started inside
     * initData completes asynchronously after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        setTitleText("详细资料");
        context = this;
        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    /**
     * Binds every widget by id. Each cast must match the view type in R.layout.info, or a
     * ClassCastException is thrown at startup.
     */
    public void initView() {
        tv_sure = (ImageView) findViewById(R.id.tv_sure);
        backText = (TextView) findViewById(R.id.title_back);
        rl_headphoto = (RelativeLayout) findViewById(R.id.rl_headphoto);
        rl_number = (RelativeLayout) findViewById(R.id.rl_number);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_hometown = (RelativeLayout) findViewById(R.id.rl_hometown);
        rl_signature = (RelativeLayout) findViewById(R.id.rl_signature);
        ll_lev = (LinearLayout) findViewById(R.id.ll_lev);
        ll_famous_approve = (RelativeLayout) findViewById(R.id.ll_famous_approve);
        ll_job_approve = (RelativeLayout) findViewById(R.id.ll_job_approve);
        ll_id_approve = (RelativeLayout) findViewById(R.id.ll_id_approve);
        headphoto = (RoundImageView) findViewById(R.id.headphoto);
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
        ll_headphoto = (LinearLayout) findViewById(R.id.ll_headphoto);
        ll_showqrcode = (LinearLayout) findViewById(R.id.homepage_fragment_ll_showqrcode);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ll_age = (LinearLayout) findViewById(R.id.ll_age);
        ageText = (TextView) findViewById(R.id.age);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        iv_city = (ImageView) findViewById(R.id.iv_city);
        iv_hometown = (ImageView) findViewById(R.id.iv_hometown);
        tv_line = (TextView) findViewById(R.id.tv_line);
        ll_line = (LinearLayout) findViewById(R.id.ll_line);
        nex = (ImageView) findViewById(R.id.nex);
        attention_layout = (TextView) findViewById(R.id.cancel);
    }

    /**
     * Paints the cached UserConfig values first, so the screen is filled immediately. getUserInfo
     * then replaces them with server data when its callback runs.
     */
    public void initData() {
        friendId = intent.getStringExtra("friendId");
        myId = UserConfig.getInstance(context).getUserId();
        String headIcon = UserConfig.getInstance(context).getUserPhotoUrl();
        // The avatar is only loaded when a URL is cached; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(headIcon)) {
            ImgLoader.displayAvatar(headphoto, headIcon);
        }
        String systemAccount = UserConfig.getInstance(context).getSystemAccount();
        String sex = UserConfig.getInstance(context).getSex();

        String name = UserConfig.getInstance(context).getNickName();
        String birthday = UserConfig.getInstance(context).getBrithday();

        String local = UserConfig.getInstance(context).getLocation();
        String home = UserConfig.getInstance(context).getHometown();
        String sign = UserConfig.getInstance(context).getSign();
        String lev = UserConfig.getInstance(context).getLev();

        birthdayText.setText(birthday);
        person_lev.setText("Lv." + lev);
        signature.setText(sign);
        number.setText(systemAccount);
        nickname.setText(name);
        // Any value other than "M", including null or empty, falls to the female label.
        if ("M".equals(sex)) {
            sexText.setText("男");
        } else {
            sexText.setText("女");
        }
        // Both null and empty locations show the "暂无" placeholder text instead of a blank.
        if ("".equals(local) || local == null) {
            city.setText("暂无");
        } else {
            city.setText(local);
        }

        // The red dot (ivred) marks a missing hometown. It is hidden once a hometown exists, and
        // updateUserHomeTown hides it again after a successful edit.
        if (!TextUtils.isEmpty(home)) {
            hometown.setText(home);
            ivred.setVisibility(View.GONE);
        } else {
            ivred.setVisibility(View.VISIBLE);
        }
        // Started last, after the cached values are shown, so that the server result always
        // overwrites them rather than the reverse.
        getUserInfo();
    }

    public void initEvent() {
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A long press on the account row opens a copy dialog for the shown account number.
        // Returning false reports the long click as not consumed.
        rl_number.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DataUtil.showCopyDialog(context, number.getText().toString());
                return false;
            }
        });
        rl_headphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is offered only when the network is up, because the cropped result is
                // uploaded straight away in onActivityResult.
                if (Utils.getInstance().isNetworkAvailable(InfoActivity.this)) {
                    Intent intent = new Intent(InfoActivity.this,
                            ChoosePhotoActivity.class);
                    // Limits the picker to a single image in simple mode; only the first returned
                    // path is used anyway.
                    intent.putExtra("maxcount", 1);
                    intent.putExtra("IS_SIMPLE_CHOOSE", true);
                    startActivityForResult(intent, CHOOSE_IMAGE);

                } else {
                    Toast.makeText(InfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

            }
        });
        rl_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "oper" 0 selects nickname editing and "data" pre-fills the current text. The new
                // value returns under "newName" for request code 1000.
                Intent intent = new Intent(InfoActivity.this, EditInfoActivity.class);
                intent.putExtra("oper", 0);
                intent.putExtra("data", nickname.getText().toString().trim());
                startActivityForResult(intent, 1000);
            }
        });
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports back through this activity's OnConfirm, which sends the
                // birthday to the server.
                DatetimeDialog dialog = new DatetimeDialog(InfoActivity.this);
                dialog.setOndateConfirmListener(InfoActivity.this);
                dialog.show();
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens preselected with the currently shown city. The confirm callback's dateStr
                // argument carries the chosen city name, which goes to updateUserInfoLocation.
                CityDialog dialog = new CityDialog(InfoActivity.this, city
                        .getText().toString().trim());
                dialog.setTopTitleText("常住地");
                dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {

                    @Override
                    public void OnConfirm(String dateStr) {
                        updateUserInfoLocation(dateStr);
                    }


                });
                dialog.show();
            }
        });
        rl_hometown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as for the city, but seeded with the hometown text, and a
                // confirmation goes to updateUserHomeTown instead.
                CityDialog dialog = new CityDialog(InfoActivity.this, hometown
                        .getText().toString().trim());
                dialog.setTopTitleText("修改故乡");
                dialog.setOnConfirmListener(new CityDialog.OnConfirmListener() {

                    @Override
                    public void OnConfirm(String dateStr) {
                        updateUserHomeTown(dateStr);
                    }

                });
                dialog.show();
            }
        });
        rl_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "oper" 1 selects signature editing; the edited text comes back under "newSign"
                // for request code 1001.
                Intent intent = new Intent(InfoActivity.this, EditInfoActivity.class);
                intent.putExtra("oper", 1);
                intent.putExtra("data", signature.getText().toString().trim());
                startActivityForResult(intent, 1001);
            }
        });
        ll_lev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the credit level page with no extras and no result expected.
                Intent intent = new Intent(InfoActivity.this, CreditLevelActivity.class);
                startActivity(intent);
            }
        });

        ll_famous_approve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // All three certification rows require a bound phone first; checkPhoneEmpty shows
                // a prompt and returns false otherwise.
                if (checkPhoneEmpty()) {
                    // "0" (not certified) and "3" (rejected) both allow a new application, started
                    // with request code 4000. "2" only shows a "pending" toast, and "1" opens the
                    // success page without waiting for a result.
                    if ("0".equals(ifBoundCelebrity) ||
                            "3".equals(ifBoundCelebrity)) {// 点击名人认证
                        Intent intent = new Intent(InfoActivity.this,
                                FamousApproveActivity.class);
                        startActivityForResult(intent, 4000);
                    } else if ("2".equals(ifBoundCelebrity)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候", getApplicationContext());
                    } else if ("1".equals(ifBoundCelebrity)) {
                        Intent intent = new Intent(InfoActivity.this,
                                FamousApproveSuccessActivity.class);
                        startActivity(intent);
                    }

                }

            }
        });

        ll_job_approve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkPhoneEmpty()) {
                    // Applying uses request code 3000. Viewing a passed certification uses 3001
                    // and passes the four job fields from the last profile query, so they are
                    // empty strings if that query has not returned.
                    if ("0".equals(ifBoundVocational) || "3".equals(ifBoundVocational)) {// 点击行业认证
                        Intent intent = new Intent(InfoActivity.this,
                                ProfessionApprove.class);
                        startActivityForResult(intent, 3000);
                    } else if ("1".equals(ifBoundVocational)) {// 点击显示行业信息页面
                        Intent intent = new Intent(InfoActivity.this,
                                ProfessionApproveSuccessActivity.class);
                        intent.putExtra("companyName", companyName);
                        intent.putExtra("departmentName", departmentName);
                        intent.putExtra("position", position);
                        intent.putExtra("titleName", titleName);
                        startActivityForResult(intent, 3001);
                    } else if ("2".equals(ifBoundVocational)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候", getApplicationContext());
                    }
                }

            }
        });
        ll_id_approve.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkPhoneEmpty()) {
                    // Applying uses 2000. The success page uses 2001 and receives the cached
                    // identity number under "IdentityNo". A 1001 result from it resets the state
                    // to "0".
                    if ("0".equals(ifBoundIdentityCar) || "3".equals(ifBoundIdentityCar)) {
                        Intent intent = new Intent(InfoActivity.this,
                        IdentityUploadActivity.class);
                        startActivityForResult(intent, 2000);
                    } else if ("2".equals(ifBoundIdentityCar)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候", getApplicationContext());
                    } else if ("1".equals(ifBoundIdentityCar)) {
                        Intent editIntent = new Intent(InfoActivity.this, IdentityStatusSuccessful.class);
                        editIntent.putExtra("IdentityNo", UserConfig.getInstance(context).getBandIdentity());
                        startActivityForResult(editIntent, 2001);
                    }
                }

            }
        });
    }

    /**
     * Returns true when UserConfig holds a non-empty phone number. Otherwise it shows a dialog and
     * returns false at once, without waiting for the user's choice. The positive button opens
     * NewsRegisterActivity with type "bindphone" to bind a phone.
     */
    private boolean checkPhoneEmpty() {
        if (TextUtils.isEmpty(UserConfig.getInstance(this).getUserPhone())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("认证前，请绑定手机号码！");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("绑定手机", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(InfoActivity.this, NewsRegisterActivity.class);
                    intent.putExtra("type", "bindphone");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Dispatches on request code. Android calls this before onResume, and updateUI in onResume
     * reloads all three certification states from UserConfig. The branches below therefore save
     * every state they set, or the repaint would revert it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTORESOULT:
                if (resultCode == RESULT_OK) {
                    // The extra holds a File (the crop output), not a Bitmap. It is decoded here
                    // only for instant display while the upload runs.
                    Object obj = data.getSerializableExtra("cutimage_bitmap");
                    File file = (File) obj;
                    Bitmap bt = BitmapFactory.decodeFile(file.getPath());
                    headphoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    headphoto.setImageBitmap(bt);
                    // The temporary crop file is deleted only after a successful upload response.
                    updateUserHeadIcon(file);
                }
                break;

            case CHOOSE_IMAGE:
                // The picker's outcome is read from its "code" extra instead of resultCode, and
                // only a code of 100 continues to cropping.
                if (data != null) {
                    int type = data.getIntExtra("code", -1);
                    if (type == 100) {

                        ArrayList<String> pathlist = data
                                .getStringArrayListExtra("paths");
                        // The first path must be present and non-empty; otherwise the chain stops
                        // silently and nothing is uploaded.
                        if (pathlist != null && pathlist.size() > 0
                                && !TextUtils.isEmpty(pathlist.get(0))) {
                            Intent intent = new Intent(this,
                                    ClipImageActivity.class);
                            intent.putExtra("image_urls", pathlist.get(0));

                            startActivityForResult(intent, PHOTORESOULT);
                        }
                    }

                }
                break;
            case 1000:// 修改昵称
                // The nickname is saved by EditInfoActivity itself; this only refreshes the label
                // when "newName" is returned.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("newName")) {//判断结果码
                    nickname.setText(data.getStringExtra("newName"));
                }
                break;
            case 1001://修改签名
                if (resultCode == RESULT_OK && data != null && data.hasExtra("newSign")) {
                    signature.setText(data.getStringExtra("newSign"));
                }
                break;
            case 2000:
                // A result code of 1012 from IdentityUploadActivity means the application was
                // submitted, so the state moves to "2" (pending) and is saved.
                if (resultCode == 1012) {
                    ifBoundIdentityCar = "2";
                    id_approve.setTextColor(Color.parseColor("#adadad"));
                    id_approve.setText("认证中");
                    UserConfig.getInstance(this).setBandIdentityStatus(ifBoundIdentityCar);
                    UserConfig.getInstance(this).save(this);
                }
                break;
            case 2001:
                // Result code 1001 from the identity success page moves the state back to "0" and
                // restores the non-gray icon.
                if (resultCode == 1001) {
                    id_approve.setTextColor(Color.parseColor("#adadad"));
                    id_approve.setText("未认证");
                    iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id);
                    ifBoundIdentityCar = "0";
                    UserConfig.getInstance(this).setBandIdentityStatus(ifBoundIdentityCar);
                    UserConfig.getInstance(this).save(this);
                }
                break;
            case 3000:
                if (data != null) {
                    // The vocational screens report through the "reson" extra rather than
                    // resultCode; "1" marks a submitted application, which becomes pending state
                    // "2".
                    String reson = data.getStringExtra("reson");
                    if ("1".equals(reson)) {
                        ifBoundVocational = "2";
                        job_approve.setText("认证中");
                        job_approve.setTextColor(Color.parseColor("#adadad"));
                        UserConfig.getInstance(this).setIfBoundVocational(ifBoundVocational);
                        UserConfig.getInstance(context).save(context);
                    }
                }
                break;
            case 3001:
                if (data != null) {
                    String reson = data.getStringExtra("reson");
                    // Here the same "reson" value of "1" means the passed certification was
                    // dropped, so the state returns to "0" and the colored job icon comes back.
                    if ("1".equals(reson)) {
                        job_approve.setText("未认证");
                        job_approve.setTextColor(Color.parseColor("#adadad"));
                        iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job);
                        ifBoundVocational = "0";
                        UserConfig.getInstance(this).setIfBoundVocational(ifBoundVocational);
                        UserConfig.getInstance(context).save(context);
                    }
                }
                break;

            case 4000:
                // A result code of 4002 from FamousApproveActivity marks a submitted celebrity
                // application as pending ("2").
                if (resultCode == 4002) {
                    ifBoundCelebrity = "2";
                    famous_approve.setTextColor(Color.parseColor("#adadad"));
                    famous_approve.setText("认证中");
                    UserConfig.getInstance(this).setBandCelebrityStatus(ifBoundCelebrity);
                    UserConfig.getInstance(this).save(this);
                }
                break;

        }
    }

    /**
     * Replaces any existing file, then writes the bitmap as a JPEG at quality 100 and returns the
     * same File. An IOException from createNewFile or the stream propagates to the caller.
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        BufferedOutputStream os = new BufferedOutputStream(
                new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.flush();
        os.close();
        return file;
    }

    @Override
    public void OnConfirm(Date date, String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            updateUserInfoDate(dateStr, date);
        }

    }

    private void updateUserHeadIcon(final File file) {
        // Sends "id" and the image file as body parameters; adding a File parameter makes the POST
        // a file upload.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", myId);
        params.addBodyParameter("file", file);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/updateUserHeadIcon";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onSuccess(
                    ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    // Only "10000" counts as success. Other codes show nothing to the user, leave
                    // the file in place, and are only logged below.
                    if ("10000".equals(resultCode)) {
                        // "result" holds the new avatar URL; it is cached so later screens and
                        // initData load the new image.
                        String result = json.getString("result");
                        if (result != null) {
                            UserConfig.getInstance(context).setUserPhotoUrl(result);
                            UserConfig.getInstance(context).save(context);
                            if (intent != null) {
                                // Marks the result intent with "dex" = "1" so the calling screen
                                // can tell the profile changed.
                                intent.putExtra("dex", "1");
                                setResult(RESULT_OK, intent);
                            }
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                    LogUtil.i("APP", "修改头像返回的的数据" + json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures only toast; the locally shown bitmap stays even though the
                // server kept the old avatar.
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 更新生日
     *
     * @param birthday
     * @param date
     */
    public void updateUserInfoDate(final String birthday, final Date date) {
        // The view and cache change only after the server accepts the birthday, so a failed
        // request leaves the old birthday on screen.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", myId);
        params.addBodyParameter("birthday", birthday);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/updateUserInfoDate";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), context);
            }

            @Override
            public void onSuccess(
                    ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    LogUtil.i("sameway", "json=" + json);
                    // On success the age is derived from the Date object, not from the string. It
                    // is broadcast with action "chenge_birthday" and extra "age" so that other
                    // components listening for that action can refresh.
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("修改成功!", context);
                        birthdayText.setText(birthday);
                        UserConfig.getInstance(context).setBrithday(birthday);
                        UserConfig.getInstance(context).save(context);
                        int age = DataUtil.getAgeByBirthday(date);
                        Intent in = new Intent();
                        in.setAction("chenge_birthday");
                        in.putExtra("age", age);
                        sendBroadcast(in);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误!", context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast("无此用户!", context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 用户修改现居地
     *
     * @param cityName 地点
     */
    private void updateUserInfoLocation(final String cityName) {
        // The location is sent under "location". The label, cache, result intent and broadcast are
        // updated only on a "10000" reply.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", myId);
        params.addBodyParameter("location", cityName);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/updateUserInfoLocation";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                //网络异常
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    // On success the cache is saved first, then the "dex" flag is set on the
                    // result intent, then the broadcast goes out.
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("修改成功！", context);
                        city.setText(cityName);
                        UserConfig.getInstance(context).setLocation(cityName);
                        UserConfig.getInstance(context).save(context);
                        if (intent != null) {
                            intent.putExtra("dex", "1");
                            setResult(RESULT_OK, intent);
                        }
                        // Broadcast action "chenge_usually_loaction" with the new name under
                        // "newcityname" lets receivers of that action update their city display.
                        Intent in = new Intent();
                        in.setAction("chenge_usually_loaction");
                        in.putExtra("newcityname", cityName);
                        sendBroadcast(in);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误！", context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    } else if ("10001".equals(resultCode)) {
                        Utils.getInstance().showTextToast("无此用户!", context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 用户修改故乡
     *
     * @param cityName 地点
     */
    private void updateUserHomeTown(final String cityName) {
        // Unlike the location update, this sets no result intent and sends no broadcast; only the
        // view and cache change on success.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", myId);
        params.addBodyParameter("homeTown", cityName);
        // A postcode is looked up from the city name. It is sent only when the lookup returns
        // something, so a failed lookup still sends the name alone.
        String homeTownPostCode = CommonUtils.getPostCodeFromJson(cityName);
        if (!TextUtils.isEmpty(homeTownPostCode)) {
            params.addBodyParameter("homeTownPostCode", homeTownPostCode);
        }
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/updateUserInfoHomeTown";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException error, String msg) {
                //网络异常
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + resultCode);
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("修改成功！", context);
                        hometown.setText(cityName);
                        UserConfig.getInstance(context).setHometown(cityName);
                        UserConfig.getInstance(context).save(context);
                        // Hides the red "hometown missing" dot once a hometown is stored.
                        ivred.setVisibility(View.GONE);
                    } else if ("9998".equals(resultCode)) {
                        Utils.getInstance().showTextToast("参数错误！", context);
                    } else if ("9999".equals(resultCode)) {
                        Utils.getInstance().showTextToast(getString(R.string.tip_server_fail), context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void getUserInfo() {
        // Sends the field friendId as "userId" and myId as "friendId". The reply fills the profile
        // views, the job fields and the three certification states.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", friendId);
        params.addBodyParameter("friendId", myId);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/queryIndividual";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getApplicationContext());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String content) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "HomePageFragment 个人信息" + json.toString());
                    // resultCode is read as an int here, whereas the update calls compare it as a
                    // string. A non-numeric value throws JSONException and skips the whole update.
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 10000) {
                        JSONObject resultJson = json.getJSONObject("result");
                        // Optional string fields default to "" when absent, so a missing key
                        // clears the label instead of keeping the cached value.
                        String systemAccount = "";
                        if (resultJson.has("systemAccount")) {
                            systemAccount = resultJson.getString("systemAccount");
                        }
                        String headIcon = "";
                        if (resultJson.has("headIcon")) {
                            headIcon = resultJson.getString("headIcon");
                        }
                        String name = "";
                        if (resultJson.has("nickName")) {
                            name = resultJson.getString("nickName");
                        }
                        String sex = "";
                        if (resultJson.has("sex")) {
                            sex = resultJson.getString("sex");
                        }
                        String age = "";
                        if (resultJson.has("age")) {
                            age = resultJson.getString("age");
                        }
                        String lev = "";
                        if (resultJson.has("lev")) {
                            lev = resultJson.getString("lev");
                        }
                        String sign = "";
                        if (resultJson.has("sign")) {
                            sign = resultJson.getString("sign");
                        }
                        String local = "";
                        if (resultJson.has("location")) {
                            local = resultJson.getString("location");
                        }
                        String home = "";
                        if (resultJson.has("homeTown")) {
                            home = resultJson.getString("homeTown");
                        }
                        // These three are read with getInt and have no has() check. A missing key
                        // throws JSONException, and none of the views, states or cache below are
                        // updated.
                        friendStata = resultJson.getInt("friendStata");
                        isBlack = resultJson.getInt("isBlack");
                        isBlockUser = resultJson.getInt("isBlockUser");

                        // Missing certification keys default to "0", which reads as "not
                        // certified".
                        ifBoundVocational = resultJson.has("ifBoundVocational") ? resultJson.getString("ifBoundVocational") : "0";
                        ifBoundIdentityCar = resultJson.has("ifBoundIdentityCar") ? resultJson.getString("ifBoundIdentityCar") : "0";
                        ifBoundCelebrity = resultJson.has("ifBoundCelebrity") ? resultJson.getString("ifBoundCelebrity") : "0";
                        String certificationInfo = "";
                        if (resultJson.has("certificationInfo")) {
                            certificationInfo = resultJson.getString("certificationInfo");
                        }

                        titleName = resultJson.has("titleName") ? resultJson.getString("titleName") : "";
                        position = resultJson.has("position") ? resultJson.getString("position") : "";
                        companyName = resultJson.has("companyName") ? resultJson.getString("companyName") : "";
                        departmentName = resultJson.has("departmentName") ? resultJson.getString("departmentName") : "";

                        // The states are saved before painting, so the later onResume repaint from
                        // UserConfig shows the same values. certificationInfo becomes the
                        // celebrity text shown in state "1".
                        UserConfig.getInstance(context).setBandIdentityStatus(ifBoundIdentityCar);
                        UserConfig.getInstance(context).setIfBoundVocational(ifBoundVocational);
                        UserConfig.getInstance(context).setBandCelebrityStatus(ifBoundCelebrity);
                        UserConfig.getInstance(context).setBandCelebrityDetails(certificationInfo);

                        UserConfig.getInstance(context).save(context);

                        person_lev.setText("Lv." + lev);
                        signature.setText(sign);
                        number.setText(systemAccount);
                        nickname.setText(name);
                        ageText.setText(age);
                        if ("M".equals(sex)) {
                            sexText.setText("男");
                        } else {
                            sexText.setText("女");
                        }

                        if (!"".equals(local) && local != null) {
                            city.setText(local);
                        } else {
                            city.setText("暂无");
                        }
                        if (!TextUtils.isEmpty(home)) {
                            hometown.setText(home);
                            ivred.setVisibility(View.GONE);
                        } else {
                            ivred.setVisibility(View.VISIBLE);
                        }
                        // The follow indicator appears only when viewing someone other than the
                        // current user and friendStata is 1. It is never hidden again here.
                        if (!friendId.equals(myId)) {
                            if ("1".equals(friendStata + "")) {//有关注的好友;
                                attention_layout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Each of the three blocks maps a state to label, color and, for "1", a
                        // gray icon. States outside "0" to "3" leave the row untouched.
                        if ("0".equals(ifBoundCelebrity)) {//名人认证
                            famous_approve.setText("未认证");
                            famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("1".equals(ifBoundCelebrity)) {//认证成功
                            famous_approve.setText(certificationInfo);
                            iv_famous_approve.setImageResource(R.drawable.personal_legalize_icon_celebrity_gray);
                            famous_approve.setTextColor(getResources().getColor(R.color.black));
                        } else if ("2".equals(ifBoundCelebrity)) {//认证中
                            famous_approve.setText("认证中");
                            famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("3".equals(ifBoundCelebrity)) {//被驳回
                            famous_approve.setText("被驳回");
                            famous_approve.setTextColor(getResources().getColor(R.color.red));
                        }
                        if ("0".equals(ifBoundVocational)) {//行业认证
                            job_approve.setText("未认证");
                            job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("1".equals(ifBoundVocational)) {//认证成功
                            // For a passed vocational certification this label joins a fixed
                            // prefix with position. When onResume runs after this callback,
                            // updateUI replaces it with titleName.
                            job_approve.setText("某公司-"+position);
                            iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job_gray);
                            job_approve.setTextColor(getResources().getColor(R.color.black));
                        } else if ("2".equals(ifBoundVocational)) {//认证中
                            job_approve.setText("认证中");
                            job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("3".equals(ifBoundVocational)) {//被驳回
                            job_approve.setText("被驳回");
                            job_approve.setTextColor(getResources().getColor(R.color.red));
                        }
                        if ("0".equals(ifBoundIdentityCar)) {//身份认证
                            id_approve.setText("未认证");
                            id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("1".equals(ifBoundIdentityCar)) {//认证成功
                            id_approve.setText("已认证");
                            iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id_gray);
                            id_approve.setTextColor(getResources().getColor(R.color.black));
                        } else if ("2".equals(ifBoundIdentityCar)) {//认证中
                            id_approve.setText("认证中");
                            id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        } else if ("3".equals(ifBoundIdentityCar)) {//被驳回
                            id_approve.setText("被驳回");
                            id_approve.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else if (resultCode == 9999) {
                        Toast.makeText(context, R.string.regist_error1, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on first start and on every return from a sub-screen. It repaints the certification
     * rows from UserConfig, including states that onActivityResult has just saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Copies the cached states back into the fields so the click handlers branch on the same
     * values that are shown.
     */
    private void updateUI() {
        UserConfig user = UserConfig.getInstance(this);
        ifBoundCelebrity = user.getBandCelebrityStatus();
        // 1已通过 0未认证，2等待认证，3认证被驳回
        if ("0".equals(ifBoundCelebrity)) {
            famous_approve.setText("未认证");
            famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_famous_approve.setImageResource(R.drawable.personal_legalize_icon_celebrity);
        } else if ("1".equals(ifBoundCelebrity)) {
            famous_approve.setText(user.getBandCelebrityDetails());
            iv_famous_approve.setImageResource(R.drawable.personal_legalize_icon_celebrity_gray);
            famous_approve.setTextColor(getResources().getColor(R.color.black));
        } else if ("2".equals(ifBoundCelebrity)) {
            famous_approve.setText("认证中");
            famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_famous_approve.setImageResource(R.drawable.personal_legalize_icon_celebrity);
        } else if ("3".equals(ifBoundCelebrity)) {
            famous_approve.setText("被驳回");
            famous_approve.setTextColor(getResources().getColor(R.color.red));
        }
        // In state "1" the label shows titleName, which is empty until the profile query has
        // returned.
        ifBoundVocational = user.getIfBoundVocational();
        if ("0".equals(ifBoundVocational)) {
            job_approve.setText("未认证");
            job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job);
        } else if ("1".equals(ifBoundVocational)) {
            job_approve.setText(titleName);
            iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job_gray);
            job_approve.setTextColor(getResources().getColor(R.color.black));
        } else if ("2".equals(ifBoundVocational)) {
            job_approve.setText("认证中");
            job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_job_approve.setImageResource(R.drawable.personal_legalize_icon_job);
        } else if ("3".equals(ifBoundVocational)) {
            job_approve.setText("被驳回");
            job_approve.setTextColor(getResources().getColor(R.color.red));
        }
        // The identity row uses fixed texts only: "已认证" for state "1", with no details from the
        // server.
        ifBoundIdentityCar = user.getBandIdentityStatus();
        if ("0".equals(ifBoundIdentityCar)) {
            id_approve.setText("未认证");
            id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id);
        } else if ("1".equals(ifBoundIdentityCar)) {
            id_approve.setText("已认证");
            iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id_gray);
            id_approve.setTextColor(getResources().getColor(R.color.black));
        } else if ("2".equals(ifBoundIdentityCar)) {
            id_approve.setText("认证中");
            id_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
            iv_id_approve.setImageResource(R.drawable.personal_legalize_icon_id);
        } else if ("3".equals(ifBoundIdentityCar)) {
            id_approve.setText("被驳回");
            id_approve.setTextColor(getResources().getColor(R.color.red));
        }
    }
}

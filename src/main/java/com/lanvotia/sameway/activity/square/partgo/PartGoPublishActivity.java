/*
 * Lets the user publish a party. It collects a name, time, city, address, head count, costs for
 * men and women, a description and up to six pictures, checks them in a fixed order, then posts
 * everything as one multipart request. Pictures are kept in two parallel lists: bitmaplist feeds
 * the grid and files feeds the upload. Both normally end with a null entry that the grid draws as
 * the add tile. Gallery picks go through ChoosePhotoActivity; the returned paths are reconciled
 * against temppaths, then compressed on a worker thread and handed back to the main thread. The
 * time and city dialogs, the photo dialog and EventBus delete events all write into the same
 * fields and lists that the publish button reads.
 */
package com.lanvotia.sameway.activity.square.partgo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.login.UpdatePhoneActivity;
import com.lanvotia.sameway.activity.plus.choosephoto.ChoosePhotoActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.adapter.DynamicSendImageAdapter;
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
import com.lanvotia.sameway.view.dialog.CityDialog;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lanvotia.sameway.view.dialog.TimeDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布派对
 */
public class PartGoPublishActivity extends BaseActivity implements TimeDialog.OnListener,
        CityDialog.OnConfirmListener, DynamicSendImageAdapter.imageClickListener {
    private Context context;

    private TextView titleNext, band_txt;
    private EditText party_Name;
    private TextView party_Time;
    private TextView party_Phone;
    private TextView party_Local1;
    private EditText party_Local2;
    private EditText party_Num;
    private EditText party_ManMoney;
    private EditText party_WomanMoney;
    private EditText party_Content;

    private Button imgSelect;
    private Button cameraSelect;
    private Button cancelBtn;
    private CommonAdapter<Bitmap> adapter;
    private GridForScrollView partgo_publishi_gridview;

    /**
     * These copies are filled from the input views only when the publish button is tapped, so
     * until then they are null. The back button reads these copies, not the live views.
     */
    private String partyName; // 派对名字
    private String partyTime; // 派对时间
    /**
     * Unlike the other inputs, this value is never re-read from its view at publish time. It comes
     * only from the launch intent, the saved target area or the city dialog.
     */
    private String partyLocal1; // 派对城市选择地址
    private String partyLocal2;// 派对详细地址
    private String partyNum; // 派对人数
    private String manMoney; // 派对男士费用
    private String womanMoney; // 派对女士费用
    private String partyContent; // 派对内容
    /**
     * Shown as non-cancelable while the upload runs and dismissed by every callback of the
     * request.
     */
    protected ProgressDialog ProDialog;

    // bitmap到file转换的参数
    private Bitmap bitMap;
    /**
     * Holds the file most recently written by setFileToView or setPicToView before it is appended
     * to files.
     */
    private File imgFile;
    private CustomDialog.Builder builder;
    /**
     * Destination for the next camera shot or saved bitmap. initFile replaces it with a fresh
     * UUID-named path each time, so earlier pictures are not overwritten.
     */
    private File tempFile;
    /**
     * Index i here and in files describe the same picture. A trailing null is the add tile: it is
     * dropped once six pictures are present and re-added after a delete. Example: five pictures
     * plus the null make six entries; adding one makes seven, so the null is removed and six
     * pictures remain.
     */
    private ArrayList<Bitmap> bitmaplist = new ArrayList<Bitmap>();
    private ArrayList<File> files = new ArrayList<File>(); // 文件列表

    /**
     * Mode read by showDialog. 2 hides the gallery button and turns the camera button into delete;
     * 1 selects the camera branch.
     */
    private int dex = 0;
    private String userId;

    /**
     * Working folder for compressed copies. initData empties it when the screen is created, and
     * handleImage and initFile create it if it is missing.
     */
    private final String fileUrl = Environment.getExternalStorageDirectory() + "/SameWay/Picture";
    /**
     * Created together with the activity on the main thread, so Runnables posted from
     * handleImage's worker thread run on the UI thread, where the lists and adapter may be
     * changed.
     */
    private Handler handler = new Handler();
    String cityName = "";
    private CityDialog dialog;
    /**
     * Scratch list of gallery paths. Before the picker opens it mirrors temppaths; after a picker
     * result it holds only the newly chosen paths that are handed to handleImage.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    private static final int REQUEST_CODE_PHOTO_GALLERY = 10002; // 相册图片
    /**
     * All gallery paths currently in the grid, in grid order. clickDel removes entries by grid
     * position and clickImageForLook builds preview URLs from it.
     */
    private ArrayList<String> temppaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_partgo_publish);
        context = this;
        userId = UserConfig.getInstance(context).getUserId();

        setTitleText("发布派对");
        setTitleRight("发布");
        Intent intent = getIntent();
        if (intent != null) {
            // A city passed by the caller takes precedence; initView falls back to the saved
            // target area only when this stays empty.
            cityName = intent.hasExtra("cityname") ? intent.getStringExtra("cityname") : "";
        }
        initView();
        initData();
        initEvent();
        // Registration comes after the views and adapter exist, because onEventMainThread changes
        // them. It is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        ProDialog = new ProgressDialog(context);
        ProDialog.setMessage("");

        titleNext = (TextView) findViewById(R.id.title_next);
        party_Name = (EditText) findViewById(R.id.party_pub_name);
        party_Time = (TextView) findViewById(R.id.party_pub_time);
        party_Local1 = (TextView) findViewById(R.id.party_pub_local1);
        party_Local2 = (EditText) findViewById(R.id.party_pub_local2);
        party_Num = (EditText) findViewById(R.id.party_pub_peoplenum);
        party_ManMoney = (EditText) findViewById(R.id.party_pu_man_money);
        party_WomanMoney = (EditText) findViewById(R.id.party_pu_woman_money);
        party_Content = (EditText) findViewById(R.id.party_pub_content);
        party_Phone = (TextView) findViewById(R.id.party_pu_phone);
        partgo_publishi_gridview = (GridForScrollView) findViewById(R.id.partgo_publishi_gridview);
        band_txt = (TextView) findViewById(R.id.band_txt);
        partgo_publish_phone_layout = (RelativeLayout) findViewById(R.id.partgo_publish_phone_layout);
        textnum = (TextView) findViewById(R.id.textnum);

        // A non-empty user phone counts as bound. The bound number shown here comes from
        // getBandPhone, while onResume later shows getUserPhone.
        if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserPhone())) {
            band_txt.setText("已绑定手机号");
            party_Phone.setText(UserConfig.getInstance(context).getBandPhone());
        } else {
            // 未绑定手机
            band_txt.setTextColor(R.color.gray1);
            band_txt.setText("未绑定手机号");
        }
        // Precedence: the intent city first, then the stored target area. If both are empty,
        // partyLocal1 stays null and publishing stops at the address check.
        if (!TextUtils.isEmpty(cityName)) {
            partyLocal1 = cityName;
            party_Local1.setText(cityName);
        } else if (!"".equals(UserConfig.getInstance(context).getTargetArea())) {
            partyLocal1 = UserConfig.getInstance(context).getTargetArea();
            party_Local1.setText(UserConfig.getInstance(context).getTargetArea());
        }
    }

    private void initData() {
        // Seeds both lists with the null placeholder so the grid shows an add tile before any
        // picture exists. The size check keeps a repeated call from adding a second placeholder.
        if (bitmaplist.size() == 0) {
            bitmaplist.add(null);
            files.add(null);
        }
        adapter = new CommonAdapter<Bitmap>(context, bitmaplist,
                R.layout.item_partgo_publish_imageview) {

            @Override
            public void convert(final ViewHolder helper, final Bitmap item, final int position) {
                final ImageView imgPhoto = (ImageView) helper.getView(R.id.part_pub_item_image);
                final TextView txtDescr = (TextView) helper.getView(R.id.part_pub_item_name);
                imgPhoto.setImageBitmap(item);
                // A size minus one of zero or less means only the placeholder is present, so the
                // tile shows the hint text and the add icon.
                if ((bitmaplist.size() - 1) <= 0) {
                    txtDescr.setText("请至少添加一张图片");
                    imgPhoto.setImageDrawable(getResources()
                            .getDrawable(R.drawable.partgo_img_icon));
                    imgPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickImage does not use its size argument. The six-picture cap is
                            // kept by handleImage, which drops the placeholder once the list grows
                            // past six.
                            if (bitmaplist.size() <= 6) {
                                clickImage(bitmaplist.size());
                            }
                        }
                    });
                } else {
                    // With at least one picture present, a null item is the trailing add tile.
                    if (item == null) {
                        imgPhoto.setImageDrawable(getResources().getDrawable(
                                R.drawable.partgo_img_icon));
                        imgPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (bitmaplist.size() <= 6) {
                                    clickImage(bitmaplist.size());
                                } else {
                                    Toast.makeText(PartGoPublishActivity.this.context, "最多添加6张", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {

                        txtDescr.setText("");
                        imgPhoto.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Setting dex to 2 makes showDialog offer delete. position is the
                                // grid index later used to remove the entry from files and
                                // temppaths.
                                dex = 2;
                                showDialog(item, position);
                            }
                        });
                    }
                }
            }
        };
        partgo_publishi_gridview.setAdapter(adapter);
        // Clears copies left from earlier sessions. listFiles returns null when the folder does
        // not exist, which is why the result is checked.
        File f = new File(fileUrl);
        File[] file = f.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                file[i].delete();
            }
        }
    }

    private void initEvent() {

        // An unbound user is sent to registration in bindphone mode; a bound user goes to the
        // change-number screen. onResume refreshes the label on return.
        partgo_publish_phone_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(UserConfig.getInstance(context).getUserPhone())) {
                    Intent intent = new Intent(context, NewsRegisterActivity.class);
                    intent.putExtra("type", "bindphone");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, UpdatePhoneActivity.class);
                    startActivity(intent);
                }
            }
        });

        party_Time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeDialog timeDialog = new TimeDialog(PartGoPublishActivity.this);
                timeDialog.setOnListener(PartGoPublishActivity.this);
                timeDialog.show();
            }
        });

        party_Local1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 城市选择
                dialog = new CityDialog(PartGoPublishActivity.this, party_Local1.getText()
                        .toString().trim());
                dialog.setTopTitleText("派对地点");
                dialog.setOnConfirmListener(PartGoPublishActivity.this);
                dialog.show();
            }
        });
        party_Content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 1000. This watcher does not limit input; only
                // the 100-character minimum is checked at publish time.
                textnum.setText(s.length() + "/1000");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        titleNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captures trimmed inputs into the fields. The checks below run in order and stop
                // at the first failure with a toast, so only one problem is reported per tap.
                partyTime = party_Time.getText().toString().trim();
                partyName = party_Name.getText().toString().trim();
                partyContent = party_Content.getText().toString().trim();
                partyLocal2 = party_Local2.getText().toString().trim();
                partyNum = party_Num.getText().toString().trim();
                manMoney = party_ManMoney.getText().toString().trim();
                womanMoney = party_WomanMoney.getText().toString().trim();

                if ("".equals(partyName)) {
                    Toast.makeText(context, "派对名字不能为空！", Toast.LENGTH_SHORT).show();
                } else if (party_Name.getText().length() < 4) {
                    Toast.makeText(context, "派对名字过短", Toast.LENGTH_SHORT).show();
                } else if (party_Name.getText().length() > 25) {
                    Toast.makeText(context, "派对名字过长", Toast.LENGTH_SHORT).show();
                } else if ("".equals(partyTime)) {
                    Toast.makeText(context, "派对时间不能为空！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(partyLocal1)) {
                    Toast.makeText(context, "派对地址不能为空！", Toast.LENGTH_SHORT).show();
                } else if ("".equals(partyLocal2)) {
                    Toast.makeText(context, "派对地址不能为空！", Toast.LENGTH_SHORT).show();
                } else if (!"".equals(partyNum)) {
                    // 非法数字按0处理
                    int peopleNum;
                    // Example: "12" gives 12 and passes; "abc" becomes 0 and "-3" stays -3, and
                    // both are rejected below. An empty count never reaches this point and is
                    // reported by the outer else.
                    try {
                        peopleNum = Integer.parseInt(partyNum);
                    } catch (NumberFormatException e) {
                        peopleNum = 0;
                    }
                    if (peopleNum <= 0) {
                        Toast.makeText(context, "派对人数不能为0或非法数字！", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(manMoney)) {
                        Toast.makeText(context, "男士金额不能为空！", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(womanMoney)) {
                        Toast.makeText(context, "女士金额不能为空！", Toast.LENGTH_SHORT).show();
                    } else if ("".equals(partyContent)) {
                        Toast.makeText(context, "派对内容不能为空！", Toast.LENGTH_SHORT).show();
                    } else if (partyContent.length() < 100) {
                        Toast.makeText(context, "派对内容少于100字，请补充完整！", Toast.LENGTH_SHORT).show();
                    } else if ((files.size() - 1) <= 0) {
                        Toast.makeText(context, "请至少上传一张图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        /**
                         * 提交信息
                         */
                        sendDyc(userId, partyName, partyContent, partyTime, partyLocal1,
                                partyLocal2, partyNum, "0", manMoney, womanMoney, files);
                        // The publish button is disabled so a second tap cannot start another
                        // upload while this one runs. Failure, cancellation, error codes and JSON
                        // errors re-enable it.
                        ProDialog.setCancelable(false);
                        ProDialog.setMessage("正在提交，请耐心等候...");
                        ProDialog.show();
                        titleNext.setFocusable(false);
                        titleNext.setClickable(false);
                    }
                } else {
                    Toast.makeText(context, "派对人数不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first publish tap these fields are null, and "".equals(null) is
                // false, so the confirm dialog appears. Once they have been captured, the dialog
                // appears only if at least one captured value is non-empty.
                if (!"".equals(partyName) || !"".equals(partyContent) || !"".equals(partyLocal2)
                        || !"".equals(partyNum) || !"".equals(manMoney) || !"".equals(womanMoney)) {
                    builder = new CustomDialog.Builder(PartGoPublishActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("确定要取放弃编辑吗？");
                    builder.setPositiveButton("确定", dialogButtonClickListener);
                    builder.setNegativeButton("取消", dialogButtonClickListener);
                    builder.setEditTextVisible(false);
                    builder.create().show();
                }
            }
        });
    }

    /**
     * @param userId user_id
     * @param partyName 派对名称
     * @param partyContent 活动内容
     * @param partyTime 活动时间
     * @param targetArea 活动地点
     * @param partyAddress 详细地址
     * @param partyPeople 派对人数
     * @param flightCost 机票费用
     * @param manCost 男士花费
     * @param womanCost 女士花费
     */
    private void sendDyc(String userId, String partyName, String partyContent, String partyTime,
            String targetArea, String partyAddress, String partyPeople, String flightCost,
            String manCost, String womanCost, ArrayList<File> files) {
        String url;
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Each picture becomes a part named by its list index plus one, with null entries skipped.
        // Example: [a, b, null] sends file1 and file2.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i) != null) {
                params.addBodyParameter("file" + (i + 1), files.get(i));
            }
        }
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("partyName", partyName);
        params.addBodyParameter("content", partyContent);
        params.addBodyParameter("partyTime", partyTime);
        params.addBodyParameter("targetArea", targetArea);
        params.addBodyParameter("partyAddress", partyAddress);
        params.addBodyParameter("partyPeople", partyPeople);
        params.addBodyParameter("flightCost", flightCost);
        params.addBodyParameter("manCost", manCost);
        params.addBodyParameter("womanCost", womanCost);
        ProDialog.setMessage("");
        url = "http://api.partyapp.example:5006/tutong/app/partygo/insertPartyGo";
        // The callbacks below are the only place the progress dialog closes and the publish button
        // is re-enabled after sendDyc starts.
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Clears the progress dialog, shows the network failure text and re-enables
                // publishing so the user can retry.
                ProDialog.cancel();
                Utils.getInstance().showTextToast(getString(R.string.tip_network_fail),
                        getApplicationContext());
                ProDialog.dismiss();
                titleNext.setFocusable(true);
                titleNext.setClickable(true);
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                ProDialog.dismiss();
                titleNext.setFocusable(true);
                titleNext.setClickable(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                ProDialog.dismiss();
                try {
                    // The response must be JSON with a string resultCode. A missing key or
                    // unparsable body throws JSONException, and the catch block re-enables
                    // publishing.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String resultCode = json.getString("resultCode");
                    LogUtil.i("sameway", "resultCode=" + json);
                    // On success, result carries the new party id. The detail screen is opened
                    // with that id and the creator's userId, and this screen finishes so it cannot
                    // be submitted again.
                    if ("10000".equals(resultCode)) {
                        Utils.getInstance().showTextToast("审核中！", getApplicationContext());
                        String partyGoId = json.getString("result");
                        Intent intent = new Intent(context, PartyInfoActivity.class);
                        intent.putExtra("partGoId", partyGoId);
                        intent.putExtra("partGoCreateId", userId);
                        startActivity(intent);
                        finish();
                    } else if ("9999".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("发布失败!", getApplicationContext());
                    } else if ("9996".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("图片上传失败!", getApplicationContext());
                    } else if ("9994".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("发布时间为48小时之后方可", getApplicationContext());
                    } else if ("9993".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("对不起，您的级别不够", getApplicationContext());
                    } else if ("9992".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("对不起，您的身份证未绑定", getApplicationContext());
                    } else if ("9990".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("您的账号已被禁用！", getApplicationContext());
                    } else if ("9998".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("发布内容过长！", getApplicationContext());
                    } else if ("9991".equals(resultCode)) {
                        titleNext.setFocusable(true);
                        titleNext.setClickable(true);
                        Utils.getInstance().showTextToast("对不起，您的手机未绑定！", getApplicationContext());
                    }

                } catch (JSONException e) {
                    titleNext.setFocusable(true);
                    titleNext.setClickable(true);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The positive button closes the whole screen and discards the edits; the negative button only
     * closes the dialog.
     */
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    dialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Assigned in initView. These must be bound before initEvent attaches listeners to them.
     */
    private RelativeLayout partgo_publish_phone_layout;
    private TextView textnum;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 comes back from phone binding, 1 from the camera writing into tempFile,
        // 3 carries a bitmap in its extras, 4 is a MediaStore pick, and REQUEST_CODE_PHOTO_GALLERY
        // comes from ChoosePhotoActivity.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    if (!"".equals(UserConfig.getInstance(context).getUserPhone())) {
                        band_txt.setText("已绑定手机号");
                        party_Phone.setText(UserConfig.getInstance(context).getBandPhone());
                    } else {
                        // 未绑定手机
                        band_txt.setTextColor(R.color.gray1);
                        band_txt.setText("未绑定手机号");
                    }
                }
                break;
            case 1:
                setFileToView(requestCode, data);
                break;
            case 3:
                // A cancelled activity can return no Intent, so only a present data object is
                // read.
                if (data != null) {
                    // 取出bitmap
                    setPicToView(data);
                }
                break;
            case 4:
                if (data != null) {
                    if (data.getData() != null) {
                        setFileToView(requestCode, data);
                    }
                }
                break;

            case REQUEST_CODE_PHOTO_GALLERY:
                if (data != null) {
                    // Only code 100 from the picker is treated as a confirmed selection; any other
                    // result leaves the grid unchanged.
                    if (data.getIntExtra("code", -1) == 100) {
                        ArrayList<String> list = data
                                .getStringArrayListExtra("paths");
                        // Drops pictures that were deselected, removing the same index from all
                        // four lists; i is stepped back because the list shifted. Example:
                        // temppaths [A, B] with picker result [B, C] removes A, leaving [B].
                        for (int i = 0; i < temppaths.size(); i++) {
                            if (!list.contains(temppaths.get(i))) {
                                files.remove(i);
                                bitmaplist.remove(i);
                                temppaths.remove(i);
                                paths.remove(i);
                                i--;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Removes paths already in the grid from the result so they are not
                        // compressed twice. Continuing the example, paths is [B] and the result
                        // [B, C] becomes [C].
                        for (int i = 0; i < list.size(); i++) {
                            if (paths.contains(list.get(i))) {
                                list.remove(i);
                                i--;
                            }
                        }
                        // paths ends up holding only the new picks ([C] in the example), and
                        // temppaths grows to [B, C] to keep matching grid order.
                        paths.removeAll(temppaths);
                        paths.addAll(list);
                        temppaths.addAll(paths);
                        partgo_publishi_gridview.setFocusable(false);
                        handleImage(paths);
                    }
                }

                break;
        }
    }

    private void handleImage(final ArrayList<String> paths) {
        // Runs off the main thread because decoding, rotating and compressing each picture is
        // slow. Only the list and adapter updates are posted back to the UI thread.
        new Thread() {

            public void run() {

                Looper.prepare();

                for (final String path : paths) {

                    File filePicture = new File(fileUrl);
                    if (!filePicture.isDirectory()) {
                        filePicture.mkdir();
                    }
                    final File file = new File(Environment.getExternalStorageDirectory()
                            + "/SameWay/Picture/" + Utils.getInstance().getUUID()
                            + ".jpg");
                    // The rotation stored with the photo is read from the original path and
                    // applied after downsampling, so the saved copy is upright.
                    int degree = PhotoUtils.getBitmapDegree(path);
                    // 防止图片旋转
                    Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                    bitmap = PhotoUtils.rotateBitmapByDegree(bitmap, degree);
                    // A picture that cannot be decoded ends the whole run, so the remaining paths
                    // in this batch are not added.
                    if (bitmap == null) {
                        return;
                    }

                    // Writes the picture at quality 50 to a new UUID-named file. The grid then
                    // shows a small bitmap decoded from that same file, so the preview matches
                    // what is uploaded.
                    NativeUtil.compressBitmap(bitmap, 50, file.getPath(), true, 1);
                    final Bitmap smallBitmap = ImageUtil.getSmallBitmap(file.getPath());

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Inserts just before the last entry, which is the placeholder.
                            // Example: [P1, null] becomes [P1, new, null].
                            files.add(files.size() - 1, file);
                            bitmaplist.add(bitmaplist.size() - 1, smallBitmap);
                            // Past six entries, the null add tile is removed from both lists,
                            // which keeps the grid at six pictures with no add tile.
                            if (bitmaplist.size() > 6) {
                                files.remove(null);
                                bitmaplist.remove(null);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                // Looper.prepare gave this thread a Looper. Quitting it first makes loop return at
                // once, so the thread ends after the paths are handled.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();

    }

    /**
     * 根据返回的data设置路径
     * 
     * @param requestCode2
     * @param data
     */
    private void setFileToView(int requestCode2, Intent data) {
        String picPath = "";
        // Code 4 resolves the picked content URI to a file path through the MediaStore DATA
        // column; code 1 reads the file the camera wrote into tempFile.
        if (requestCode2 == 4) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
                return;
            }

            String[] pojo = {
                    MediaStore.Images.Media.DATA
            };
            // query can return null for an unknown URI. In that case picPath stays empty and fails
            // the extension check below.
            Cursor cursor = getContentResolver().query(photoUri, pojo, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
                cursor.moveToFirst();
                picPath = cursor.getString(columnIndex);

                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor.close();
                }
            }
        } else if (requestCode2 == 1) {
            // tempFile was set by initFile before the camera was launched, so it names the
            // camera's output file.
            if (tempFile != null) {
                picPath = tempFile.getPath();
            }
        }

        // Only the listed extensions pass, and case variants are matched one by one. For example,
        // ".Jpg" and ".gif" are both rejected with a toast.
        if (picPath == null
                || !(picPath.endsWith(".png")
                        || picPath.endsWith(".PNG")
                        || picPath.endsWith(".jpg")
                        || picPath.endsWith(".jpeg")
                        || picPath.endsWith(".JPEG") || picPath.endsWith(".JPG"))) {
            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        } else {

            // A new tempFile is created before saving, so the scaled copy does not overwrite the
            // camera output that is still being read from picPath.
            initFile();
            Bitmap bitmap = ImageUtil.getSmallBitmap(picPath);
            if (bitmap != null) {
                bitmap = ImageUtil.imageZoom(bitmap);
                try {
                    imgFile = saveBitmapToFile(bitmap, tempFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both lists are appended at their ends, after any placeholder, keeping the index
                // of each picture the same in both.
                files.add(files.size(), imgFile);
                bitmaplist.add(bitmaplist.size(), bitmap);
                adapter.notifyDataSetChanged();
            }

        }

    }

    private void initFile() {

        // Makes sure the folder exists and picks a fresh UUID-named path. The file itself is not
        // created here; saveBitmapToFile or the camera writes it.
        File filePicture = new File(fileUrl);
        if (!filePicture.isDirectory()) {
            filePicture.mkdir();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/SameWay/Picture/"
                + Utils.getInstance().getUUID() + ".jpg");
        tempFile = file;
    }

    /**
     * 把bitmap转换成file
     * 
     * @param bitmap
     * @param file
     * @return
     * @throws IOException
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // Any existing file is replaced, not appended to. The bitmap is written as JPEG at quality
        // 100 and the same File is returned.
        if (file.exists()) {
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
     * 通过bundle拿到小图
     * 
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // The bitmap is taken from the "data" extra of the result. When it is missing nothing is
        // added, and a failed save is only logged.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            bitMap = (Bitmap) extras.getParcelable("data");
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

    private void showDialog(final Bitmap item, final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null);
        imgSelect = (Button) view.findViewById(R.id.img_btn);
        cameraSelect = (Button) view.findViewById(R.id.camera_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        // In delete mode, only the delete and cancel buttons remain visible in the sheet.
        if (dex == 2) {
            imgSelect.setVisibility(View.GONE);
            cameraSelect.setText("删除");
        }

        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the screen height with full width and wrapped height places the sheet at
        // the bottom of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        imgSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts a gallery pick whose result arrives as request code 4 and is handled by
                // setFileToView.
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
                // Without camera permission only the permission prompt is shown. Otherwise the
                // camera is told to write into a fresh tempFile, which request code 1 reads back.
                if (dex == 1) {
                    if (!Utils.getInstance().hasCameraPermission(context)) {
                        Utils.getInstance().showCameraPersimission(context);
                    } else {
                        // 激活相机
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 初始化file
                        initFile();
                        // 将file转换为uri，供相机保存拍摄的图片
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(intent, 1);
                    }
                } else if (dex == 2) {
                    // The bitmap is removed by object (its first equal entry), while files and
                    // temppaths are removed by grid position.
                    bitmaplist.remove(item);
                    files.remove(position);
                    clickDel(position);
                    // If the grid was full with no add tile, the placeholder is restored. Example:
                    // six pictures, delete one, five remain, and null is appended to make six
                    // entries.
                    if (bitmaplist.get(bitmaplist.size() - 1) != null) {
                        bitmaplist.add(null);
                        files.add(null);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 图片删除事件接收
     * 
     * @param event
     */
    public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event) {
        // Only indexes inside the list are handled. The placeholder is restored first, so deleting
        // from a full grid still leaves an add tile.
        if (bitmaplist.size() > event.deleteIndex) {
            if (bitmaplist.get(bitmaplist.size() - 1) != null) {
                bitmaplist.add(null);
                files.add(null);
            }
            bitmaplist.remove(event.deleteIndex);
            files.remove(event.deleteIndex);
            adapter.notifyDataSetChanged();

            if (temppaths.contains(event.path.substring(7, event.path.length()))) {
                temppaths.remove(event.path.substring(7, event.path.length()));
            }

            if (paths.contains(event.path.substring(7, event.path.length()))) {
                paths.remove(event.path.substring(7, event.path.length()));
            }
        }
    }

    @Override
    public void OnListener(Date date, String dateStr) {
        // Fills the time view. partyTime is read again from this view when publish is tapped.
        partyTime = dateStr;
        party_Time.setText(dateStr);
    }

    @Override
    public void OnConfirm(String dateStr) {
        // The confirmed value becomes both the shown city and partyLocal1, which is sent as
        // targetArea.
        party_Local1.setText(dateStr);
        partyLocal1 = dateStr;
    }

    /**
     * 界面跳转的时候的回调
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onResume() {
        super.onResume();

        // Runs again after returning from the bind or change-number screens, so the label reflects
        // any new binding.
        if (!TextUtils.isEmpty(UserConfig.getInstance(context).getUserPhone())) {
            band_txt.setText("已绑定手机号");
            party_Phone.setText(UserConfig.getInstance(context).getUserPhone());
        } else {
            // 未绑定手机
            band_txt.setTextColor(R.color.gray1);
            band_txt.setText("未绑定手机号");
        }

    }

    @Override
    public void clickImage(int size) {
        // The current gallery selection is passed to the picker as preselected paths. paths is
        // overwritten by this copy, which onActivityResult relies on when it reconciles the
        // result.
        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        if (paths != null) {
            paths.clear();
            paths.addAll(temppaths);
            intent.putExtra("paths", paths);
        }
        startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
    }

    @Override
    public void clickDel(int position) {
        // Removes by grid position, so it assumes temppaths is in the same order as the grid.
        temppaths.remove(position);
    }

    @Override
    public void clickImageForLook(final int position) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        String strUrl = "";
        for (int i = 0; i < temppaths.size(); i++) {
            if (temppaths.get(i) != null) {
                strUrl += "file://" + temppaths.get(i) + ",";
            }
        }
        // Drops the trailing comma. With no paths the string stays empty, and splitting it yields
        // a single empty URL.
        if (strUrl.length() > 0) {
            strUrl = strUrl.substring(0, strUrl.length() - 1);
        }
        intent.putExtra("image_urls", strUrl.split(","));
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so delete events no longer
        // reach a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Shows a user's profile page, either the signed-in user's own page or another user's, and manages
 * that user's photo wall. The profile text and photo list come from one POST in getUserInfo, which
 * runs once per view creation. The shared urllist feeds a grid adapter that shows at most eight
 * cells. On the user's own page the grid adds an upload slot. Picking or shooting a photo runs the
 * dialog, then onActivityResult, then upLoadPhoto, which appends the server's reply to urllist.
 * Broadcasts and an EventBus delete event keep the fields and the list current. The receiver and
 * the EventBus registration made in onCreateView are both released in onDestroy.
 */
package com.lanvotia.sameway.activity.mine.myhomepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.friendsCircle.ImagePagerActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarSendActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DataUtil;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.ImageUtil;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.PhotoUtils;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.GridForScrollView;
import com.lanvotia.sameway.view.dialog.QRCodeDialog;
import com.lanvotia.sameway.view.dialog.SimpleHUD;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import net.bither.util.NativeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {

    /**
     * Filled from the profile response in getUserInfo; person_sign, person_local and user_age can
     * also be overwritten later by the broadcast receiver.
     */
    private TextView person_sign, user_sex, user_age, id_approve, job_approve, famous_approve, person_lev, person_local, person_account;
    /**
     * Broadcast actions the receiver listens for, carrying the extras "newcityname", "newsign" and
     * "age" respectively.
     */
    public final static String CHANGE_USUALLY_LOACTION = "chenge_usually_loaction";
    public final static String CHANGE_OWN_SIGN = "chenge_own_sign";
    public final static String CHANGE_BIRTHDAY = "chenge_birthday";
    /**
     * Target path for a camera shot; set by initFile before the camera starts and read back in
     * onActivityResult, so it is saved and restored across recreation.
     */
    private File tempfile;
    private ArrayAdapter<Photo> adapter;
    private GridForScrollView personal_msg_photos;
    private BroadcastReceiver receiver = null;
    public Context context;
    private ImageView job_approve_pic, id_approve_pic, famous_approve_pic;


    private LinearLayout personal_photo_ll;
    private View photo_top_line, margin_line, margin_line1;
    private String userId;
    /**
     * Photo-wall entries shared by the adapter, the profile callback, the upload callback and the
     * delete event; the 9 is only an initial capacity, not a limit.
     */
    private ArrayList<Photo> urllist  = new ArrayList<>(9);
    /**
     * True when the viewed profile belongs to the signed-in user; only then does the grid show the
     * add slot and let a tap start an upload.
     */
    private boolean isSelf = true;
    private LinearLayout llShowQrcode;


    /**
     * The fragment must be created here so that onCreateView finds the "friendId" argument; a null
     * bundle or id would throw there.
     */
    public static final HomePageFragment newInstance(String friendId) {
        HomePageFragment f = new HomePageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("friendId", friendId);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);
        context = getActivity();
        // Compared with the signed-in user's id; for example, if both are the same string, isSelf
        // becomes true and the page allows uploads.
        userId = getArguments().getString("friendId");
        if (userId.equals(UserConfig.getInstance().getUserId())) {
            isSelf = true;
        } else {
            isSelf = false;

        }
        // The receiver must exist before initView, because initView reaches initEvent, which
        // registers this same receiver object.
        initReceiver();
        initView(view);

        // The check prevents a second registration if the view is created again while the fragment
        // instance lives; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Builds the receiver only; registration happens in initEvent. Each action replaces the text
     * of one view with the matching extra.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(CHANGE_OWN_SIGN)) {
                    person_sign.setText(intent.getStringExtra("newsign"));
                } else if (intent.getAction().equals(CHANGE_USUALLY_LOACTION)) {
                    person_local.setText(intent.getStringExtra("newcityname"));
                } else if (intent.getAction().equals(CHANGE_BIRTHDAY)) {
                    // A missing "age" extra yields 0, so the view shows "0".
                    user_age.setText(intent.getIntExtra("age", 0) + "");

                }

            }
        };

    }

    private void initView(View view) {

        person_local = (TextView) view
                .findViewById(R.id.home_page_local);
        famous_approve =  view
                .findViewById(R.id.home_page_famous_approve);
        famous_approve_pic =view.findViewById(R.id.home_page_famous_approve_pic);
        person_account =  view
                .findViewById(R.id.person_account);
        user_age = view
                .findViewById(R.id.user_age);
        user_sex = view
                .findViewById(R.id.user_sex);
        id_approve = view
                .findViewById(R.id.id_approve);
        job_approve = view
                .findViewById(R.id.job_approve);
        id_approve_pic = view
                .findViewById(R.id.id_approve_pic);
        job_approve_pic = view
                .findViewById(R.id.job_approve_pic);
        person_lev = view
                .findViewById(R.id.person_lev);
        person_sign = view
                .findViewById(R.id.person_sign);
        llShowQrcode = (LinearLayout)view.findViewById(R.id.homepage_fragment_ll_showqrcode);
        personal_photo_ll = (LinearLayout) view.findViewById(R.id.personal_photo_ll);
        personal_msg_photos = view
                .findViewById(R.id.personal_msg_photos);
        photo_top_line = view.findViewById(R.id.photo_top_line);
        margin_line = view.findViewById(R.id.margin_line);
        margin_line1 = view.findViewById(R.id.margin_line1);
        // Runs only after every view field is assigned, since initData binds the grid and
        // initEvent attaches listeners to these views.
        initData();
        initEvent();

    }

    private void initData() {

        // Resource id 0 is never inflated because getView is overridden; the adapter reads the
        // live urllist, so changes need only notifyDataSetChanged.
        adapter = new ArrayAdapter<Photo>(getActivity(), 0, urllist) {
            @Override
            public int getCount() {
                // One extra cell is reserved for the add slot until eight photos exist. For
                // example, 3 photos give 4 cells and 0 photos give 1 cell, while 8 or more give
                // exactly 8.
                int count = urllist.size();
                if (count >= 8) {
                    count = 8;
                } else {
                    count += 1;
                }
                return count;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                if (convertView == null) {
                    convertView = View.inflate(getActivity(),
                            R.layout.item_addphoto_image, null);
                }
                final ImageView image = (ImageView) convertView
                        .findViewById(R.id.choose_image);
                // The image is bound only when the parent already holds exactly `position`
                // children; otherwise the recycled view keeps whatever image it had.
                if (parent.getChildCount() == position) {
                    // A cell shows a photo unless it is the trailing slot. For example, with 3
                    // photos, position 3 is the add slot, which gets the add icon only when
                    // isSelf. With 8 photos there is no add slot.
                    if (urllist.size() != 0 && !(urllist.size() < 8 && position == urllist.size())) {
                        ImgLoader.displayRoundImg(image, urllist.get(position).pictureUrl, 10);
                    } else if (isSelf) {//主页是自己 可浏览自己图片，并上传，主页是他人只能浏览个人图片，不能上传
                        image.setImageResource(R.drawable.main_icon_addpic_nor);
                    }
                    image.invalidate();
                }


                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "homepage_album");

                        // A tap on a photo opens the viewer at that index. A tap on the trailing
                        // slot, or on the single cell of an empty list, starts an upload, but only
                        // on the user's own page.
                        if(urllist.size() != 0 && position != urllist.size()) {
                            bigImage(position);
                        }else{
                            if(isSelf){//主页是自己 可浏览自己图片，并上传，主页是他人只能浏览个人图片，不能上传
                                addImage();
                            }
                        }

                    }

                });
                return convertView;
            }
        };
        personal_msg_photos.setAdapter(adapter);
        // The profile request is fired after the adapter is attached, so its callbacks can notify
        // it directly.
        getUserInfo();
    }

    /**
     * Entry point for uploading; it only opens the source chooser, and the rest continues in
     * onActivityResult.
     */
    public void addImage() {
        showHeadDialog();


    }

    //查看大图
    private void bigImage(int position) {
        // Passes every URL in urllist, not just the visible eight, plus the tapped index and the
        // profile's userId, to the pager activity.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        String[] urls = new String[urllist.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = urllist.get(i).pictureUrl;
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }


    private void initEvent() {
        // A long press offers copying the account text; returning true stops the click listener
        // from also opening the QR code.
        person_account.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DataUtil.showCopyDialog(getActivity(), person_account.getText().toString());
                return true;
            }
        });
        person_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrCode();

            }
        });
        llShowQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCode();
            }
        });
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANGE_USUALLY_LOACTION);
        filter.addAction(CHANGE_OWN_SIGN);
        filter.addAction(CHANGE_BIRTHDAY);
        // Registered on the host activity, so the unregister in onDestroy must use the same
        // activity.
        getActivity().registerReceiver(receiver, filter);
    }

    private void showQrCode() {
        // Builds a device description from the version name, the telephony device id and the sign
        // UUID. It then passes a query URL carrying userId, the shown account text and that
        // description to QRCodeDialog to render.
        String macAddress = Utils.getInstance().getUUIDForSign(SameWayApplication.getContext());
        TelephonyManager tm = Utils.getInstance().getTelephonyManager(SameWayApplication.getContext());
        String imie = tm.getDeviceId();
        String devices = Utils.getInstance().getVersionName(SameWayApplication.getContext()) + "__android4.2.2__" + imie + "__" + macAddress;
        String url = "http://api.host.example:5006/tutong/app/userInfo/querySystemAccount?userId=" + userId + "&systemAccount=" + person_account.getText().toString()+"&deviceId="+devices;
        QRCodeDialog.show(url, getActivity());
    }

    // 得到个人资料
    private void getUserInfo() {
        // The profile being viewed goes out as "userId" and the signed-in user as "friendId".
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("friendId", UserConfig.getInstance().getUserId());
        String url = "http://api.host.example:5006/tutong/app/userInfo/queryIndividual";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {


            @Override
            public void onFailure(HttpException exception, String strMsg) {

                // On failure the list is only refreshed, which still lets the own-page add slot
                // appear.
                if (!urllist.contains(null)) {
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String msg) {

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "HomePageFragment 我的" + json.toString());
                    int resultCode = json.getInt("resultCode");
                    // Only resultCode 10000 fills the page; 9999 shows an error toast, and any
                    // other code leaves the views unchanged.
                    if (resultCode == 10000) {
                        JSONObject resultJson = json.getJSONObject("result");
                        String systemAccount = "";
                        if (resultJson.has("systemAccount")) {
                            systemAccount = resultJson.getString("systemAccount");
                        }
                        String sex = "";
                        if (resultJson.has("sex")) {
                            sex = resultJson.getString("sex");
                        }
                        String age = "";
                        if (resultJson.has("age")) {
                            age = resultJson.getString("age");
                        }
                        // A missing flag defaults to "0", so the identity badge shows as not
                        // verified.
                        String ifBoundIdentityCar = "0";
                        if (resultJson.has("ifBoundIdentityCar")) {
                            ifBoundIdentityCar = resultJson.getString("ifBoundIdentityCar");
                        }

                        JSONArray arr = null;
                        if (resultJson.has("PictureWalls")) {
                            arr = resultJson.optJSONArray("PictureWalls");
                        }
                        // Entries are appended without clearing urllist first, then the grid is
                        // refreshed once after the loop.
                        if(arr != null && arr.length()> 0){
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                Photo photo = new Photo();
                                photo.pictureUrl = obj.optString("pictureUrl");
                                photo.id = obj.optString("id");
                                photo.userId  = obj.optInt("userId");
                                photo.state = obj.optInt("state");
                                urllist.add(photo);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // On another user's page with no photos, the whole photo section and
                            // its separator lines are hidden; the own page keeps it for the add
                            // slot.
                            if(!isSelf){
                                personal_photo_ll.setVisibility(View.GONE);
                                photo_top_line.setVisibility(View.GONE);
                                margin_line.setVisibility(View.GONE);
                                margin_line1.setVisibility(View.GONE);
                            }
                        }


                        String touxian = "";
                        if (resultJson.has("titleName")) {
                            touxian = resultJson.getString("titleName");
                        }
                        String position = "";
                        if (resultJson.has("position")) {
                            position = resultJson.getString("position");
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
                        String companyName = "";
                        if (resultJson.has("companyName")) {
                            companyName = resultJson.getString("companyName");
                        }
                        String departmentName = "";
                        if (resultJson.has("departmentName")) {
                            departmentName = resultJson.getString("departmentName");
                        }
                        //认证信息
                        String certificationInfo = "";
                        if (resultJson.has("certificationInfo")) {
                            certificationInfo = resultJson.getString("certificationInfo");
                        }
                        // A missing level still shows the prefix, so the text is just "Lv.".
                        person_lev.setText("Lv." + lev);
                        person_sign.setText(sign);
                        user_age.setText(age);
                        person_account.setText(systemAccount);
                        // An empty location shows the placeholder "暂无" instead of a blank line.
                        if (!"".equals(local) && local != null) {
                            person_local.setText(local);
                        } else {
                            person_local.setText("暂无");
                        }
                        if (!"".equals(certificationInfo)) {
                            famous_approve.setText(certificationInfo);
                            famous_approve_pic.setImageResource(R.drawable.personal_legalize_icon_celebrity_gray);
                            famous_approve.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            famous_approve.setText("未认证");
                            famous_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        }

                        // Only "M" maps to "男"; any other value, including a missing sex, shows
                        // "女".
                        if ("M".equals(sex)) {
                            user_sex.setText("男");
                        } else {
                            user_sex.setText("女");
                        }
                        if (!"".equals(touxian)) {
                            job_approve.setTextColor(getResources().getColor(R.color.black));
                            job_approve_pic.setImageResource(R.drawable.personal_legalize_icon_job_gray);
                            // The title is shown after a fixed text prefix, and a non-empty title
                            // also switches the color and icon to the verified look.
                            job_approve.setText("某公司" + touxian);
                        } else {
                            job_approve.setText("未认证");
                            job_approve.setTextColor(getResources().getColor(R.color.dynamic_destination));
                        }
                        // Only the string "1" counts as verified; "0", which is also the default,
                        // and any other value show "未认证".
                        if ("1".equals(ifBoundIdentityCar)) {
                            id_approve.setText("已认证");
                            id_approve_pic.setImageResource(R.drawable.personal_legalize_icon_id_gray);
                            id_approve.setTextColor(SameWayApplication.getContext().getResources().getColor(R.color.black));
                        } else {
                            id_approve.setText("未认证");
                            id_approve.setTextColor(SameWayApplication.getContext().getResources().getColor(R.color.dynamic_destination));
                        }
                    } else if (resultCode == 9999) {
                        Toast.makeText(getActivity(), R.string.regist_error1, Toast.LENGTH_SHORT)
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
     * Builds a full-width chooser anchored to the bottom of the screen, offering gallery, camera
     * or cancel; each button dismisses the dialog first.
     */
    private void showHeadDialog() {
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.photo_choose_dialog, null);

        Button imgSelect = (Button) view.findViewById(R.id.img_btn);
        Button cameraSelect = (Button) view.findViewById(R.id.camera_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancle_btn);
        final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge, with the width
        // stretched to match the parent.
        wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        imgSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    Intent data = new Intent(Intent.ACTION_PICK);
                    data.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 110 marks a gallery pick in onActivityResult; an exception,
                    // such as no app handling the pick, shows a toast instead.
                    startActivityForResult(data, 110);
                } catch (Exception e) {
                    Utils.getInstance().showTextToast("找不到图库", context);
                }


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
                // Without camera permission only the permission prompt is shown, and no capture
                // starts.
                if (!Utils.getInstance().hasCameraPermission(context)) {
                    Utils.getInstance().showCameraPersimission(context);
                } else {
                    initFile();

                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full image to tempfile, which is why
                    // request 111 reads that path instead of the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempfile));
                    startActivityForResult(intent,
                            111);
                }

            }
        });
    }

    /**
     * Ensures the picture directory exists and picks a fresh UUID-named path; the file itself is
     * not created here.
     */
    private void initFile() {
        File filePicture = new File(Environment.getExternalStorageDirectory()
                + "/SameWay/Picture");
        if (!filePicture.isDirectory()) {
            filePicture.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory()
                + "/SameWay/Picture/" + Utils.getInstance().getUUID()
                + ".jpg");
        tempfile = file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or shot leaves resultCode not OK, so nothing is uploaded.
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {//相机
                    upLoadPhoto(tempfile.getAbsolutePath());
                }
                break;
            case 110:
                if (resultCode == Activity.RESULT_OK) {//相册
                    String path = getPhotoPath(data);
                    upLoadPhoto(path);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Expects a non-null result intent whose data URI ImageUtil can turn into a file path; a null
     * path later makes upLoadPhoto stop quietly.
     */
    public String getPhotoPath(Intent data) {
        Uri uri = data.getData();
        String imagePath =ImageUtil.getPath(context, uri);
        return imagePath;
    }


    /**
     * The HUD is shown on the calling thread, and all decoding and compression runs on a new
     * thread. Every exit path must dismiss the HUD: a failed decode, a network failure, or a
     * response.
     */
    private void upLoadPhoto(final String path) {
        SimpleHUD.showLoadingMessage(context, "请稍等...", false);
        new Thread() {
            @Override
            public void run() {
                // Every upload reuses one fixed file name; an existing copy is deleted and
                // recreated so the compressed output replaces it.
                File file = new File(FileAccessUtils.getImagePath(), "uploadphoto.jpg");
                if (file.exists()) {
                    file.delete();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A null path or an undecodable file yields null, which ends the upload after
                // dismissing the HUD on the UI thread.
                Bitmap bit = path == null ? null : BitmapFactory.decodeFile(path);
                if (bit == null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            SimpleHUD.dismiss();
                        }
                    });
                    return;
                }
                // The bitmap is rotated by the degree PhotoUtils reports for the file before
                // compression, so the stored image is upright.
                int degree = PhotoUtils.getBitmapDegree(path);
                bit = PhotoUtils.rotateBitmapByDegree(bit, degree);
                // NativeUtil writes the compressed result into the reused upload file, which is
                // then sent as the multipart "file" part.
                NativeUtil.compressBitmap(bit, 50,500,file.getAbsolutePath(),true,1);
                HttpUtilsSign http = new HttpUtilsSign();
                RequestParams params = new RequestParams();
                // The upload is keyed by the fragment's userId, the profile being viewed.
                params.addBodyParameter("id", userId);
                params.addBodyParameter("file", file);

                String url = "http://api.host.example:5006/tutong/app/userInfo/addPictureWall";
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Utils.getInstance().showTextToast("网络异常", context);
                        SimpleHUD.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String msg) {
                        SimpleHUD.dismiss();
                        try {
                            LogUtil.e("LY", responseInfo.result);
                            JSONObject json = new JSONObject(responseInfo.result);
                            int resultCode = json.optInt("resultCode");
                            if (resultCode == 10000) {
                                JSONObject result = json.getJSONObject("result");
                                Utils.getInstance().showTextToast("上传成功", context);
                                Photo photo = new Photo();
                                photo.pictureUrl =result.optString("pictureUrl");
                                photo.id = result.optString("id");
                                photo.state = 1;
                                // The signed-in id must parse as an int; if not, the exception is
                                // caught before the photo is added, so the list stays unchanged.
                                photo.userId = Integer.parseInt(UserConfig.getInstance().getUserId());
                                urllist.add(photo);
                                // The adapter refresh is posted to the UI thread because this
                                // callback can run off it.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                Utils.getInstance().showTextToast("上传失败", context);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }.start();
    }
    /**
     * EventBus delivers this on the main thread. It drops every photo whose pictureUrl equals the
     * deleted path and refreshes the grid after each removal.
     */
    public void onEventMainThread(SFCarSendActivity.SFCarDeleteEvent event){
        for(int i=0;i<urllist.size();i++){
            if (urllist.get(i).pictureUrl.equals(event.path)){
                urllist.remove(i);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * One photo-wall entry parsed from the server; state is 1 for entries added by a local upload.
     */
    static class Photo implements Serializable{
        /**
         * 需要seiralizable
         */
        private static final long serialVersionUID = 1L;
        String pictureUrl;
        String id;
        int userId;
        int state;

    }
    /**
     * Restores the camera target path so a result that arrives after the fragment is recreated can
     * still find the shot file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("tempfile") != null) {
            tempfile = new File(savedInstanceState.getString("tempfile"));
        }
    }

    /**
     * Saves only the path, and only when a camera shot has been prepared.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempfile != null) {
            outState.putString("tempfile", tempfile.getAbsolutePath());
        }
    }
    /**
     * Ends the page timing that onResume starts, so each visit is counted as one analytics page
     * view.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomePageFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomePageFragment");
    }

    /**
     * Releases the receiver and the EventBus registration made during view creation; the activity
     * must still be attached here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    Runnable  run = new Runnable() {
        @Override
        public void run() {

        }
    };

}

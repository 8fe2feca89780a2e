/*
 * Shows the signed-in user's "mine" screen: a profile header filled from values cached in
 * UserConfig, plus rows that each open another screen. onCreateView binds the views and fills the
 * header. onActivityCreated sends a logged-out user to login; otherwise it wires the click
 * listeners. Each onResume fills the header again and sends three POST requests. Their responses
 * set the visitor badge, medal icon and phone-binding banner, and store the certification status
 * strings and position fields that the certification click handlers read later. Until the first
 * response arrives those fields are null, so a certification tap that passes the phone check
 * matches no branch and does nothing.
 */
package com.lanvotia.sameway.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.activity.mine.creditlevel.CreditLevelActivity;
import com.lanvotia.sameway.activity.mine.favorite.CollectionActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.FamousApproveActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.FamousApproveSuccessActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityAuthenticStatusActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityStatusSuccessful;
import com.lanvotia.sameway.activity.mine.identityauthentication.IdentityUploadActivity;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApprove;
import com.lanvotia.sameway.activity.mine.identityauthentication.ProfessionApproveSuccessActivity;
import com.lanvotia.sameway.activity.mine.medal.MyMedalInfoActivity;
import com.lanvotia.sameway.activity.mine.myhomepage.ProfileActivity;
import com.lanvotia.sameway.activity.mine.myinvite.InviteManagerFragment;
import com.lanvotia.sameway.activity.mine.seen.SeenMeActivity;
import com.lanvotia.sameway.activity.mine.setting.SettingActivity;
import com.lanvotia.sameway.activity.regist.NewsRegisterActivity;
import com.lanvotia.sameway.activity.sfCar.SFCarMineActivity;
import com.lanvotia.sameway.glide.ImgLoader;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.RoundImageView;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class FragmentMy extends Fragment {

    private TextView my_homepage;
    private RelativeLayout userSet, myinvite, visiters, get_medal, creditlevel;
    private LinearLayout ll_profession, ll_idcard, ll_famous;
    protected View profession_approve = null, credit_approve = null;
    private RoundImageView user_profile_photo;
    private LinearLayout llsex;
    private ImageView use_xunzhang;
    private TextView user_name, my_signer, visiter_num, phone_not_boundd, user_grade, user_sex_img;
    private View view1;
    private String userId;
    public static final int DestinationResponCode = 10000;
    private LinearLayout ll;
    private RelativeLayout collection;
    private RelativeLayout mySfcar;
    UserConfig user;

    /**
     * Certification status strings set by getUserInfo, "0" when the key is absent. The click
     * handlers read them as follows: "0" or "3" opens the submission screen, "1" opens the success
     * screen, "2" shows a pending toast, and any other value, null included, does nothing.
     */
    private String ifBoundVocational;
    private String ifBoundIdentityCar;
    private String ifBoundCelebrity;

    /**
     * Request code that onActivityResult answers by reloading the name, signature and avatar from
     * UserConfig.
     */
    public static final int REOCODER_RESULT = 3000;
    /**
     * Position details filled by getPosition and sent as extras to the vocational success screen.
     * They are null before the first response, and optString makes each one empty when its key is
     * missing.
     */
    String position;
    String departmentName;
    String titleName;
    String companyName;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(
                R.layout.fragment_my_new, container, false);
        // Views must be bound here, before onActivityCreated, because initEvent and onResume
        // dereference them.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty id counts as logged out. The login screen is opened, the host activity
        // finishes, and the return skips initEvent, so no listeners are attached.
        userId = UserConfig.getInstance(getActivity()).getUserId();
        user = UserConfig.getInstance(getActivity());
        if (TextUtils.isEmpty(userId)) {
            startActivity(new Intent(getActivity(),
                    LoginActivity.class));
            Utils.getInstance().showTextToast("您还未登录，请登录!", getActivity());
            getActivity().finish();
            return;
        }
        // Listeners are wired only after the login check has passed.
        initEvent();

    }

    /**
     * Binds every view field and paints the header from cached UserConfig values, so the screen
     * has content before any network response arrives.
     */
    private void initView(View view) {
        ll = (LinearLayout) view.findViewById(R.id.ll_my);
        my_homepage = (TextView) view.findViewById(R.id.my_homepage);
        userSet = (RelativeLayout) view.findViewById(R.id.system_setting);

        myinvite = (RelativeLayout) view.findViewById(R.id.my_takeinvite);
        visiters = (RelativeLayout) view.findViewById(R.id.visiters);
        profession_approve = view.findViewById(R.id.profession_approve);
        credit_approve = view.findViewById(R.id.credit_grade);
        collection = (RelativeLayout) view.findViewById(R.id.favorite_layout);
        user_profile_photo = (RoundImageView) view.findViewById(R.id.user_profile_photo);
        use_xunzhang = (ImageView) view.findViewById(R.id.use_xunzhang);
        user_name = (TextView) view.findViewById(R.id.user_name);

        my_signer = (TextView) view.findViewById(R.id.my_signer_my);
        visiter_num = (TextView) view.findViewById(R.id.visiter_num);
        phone_not_boundd = (TextView) view.findViewById(R.id.phone_not_bound);
        view1 = view.findViewById(R.id.view1);
        get_medal = (RelativeLayout) view.findViewById(R.id.get_medal);
        llsex = (LinearLayout) view.findViewById(R.id.user_llsex);
        user_grade = (TextView) view.findViewById(R.id.user_grade);
        user_sex_img = (TextView) view.findViewById(R.id.user_sex_img);
        creditlevel = (RelativeLayout) view.findViewById(R.id.rl_level);
        ll_profession = (LinearLayout) view.findViewById(R.id.ll_profession);
        ll_idcard = (LinearLayout) view.findViewById(R.id.ll_idcard);
        ll_famous = (LinearLayout) view.findViewById(R.id.ll_famous);

        // Only "M" and "F" change the sex badge; any other value, null included, keeps the
        // layout's default background and icon.
        String sex = UserConfig.getInstance(getActivity()).getSex();
        String Photourl = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
        String name = UserConfig.getInstance(getActivity()).getNickName();
        String sign = UserConfig.getInstance(getActivity()).getSign();
        int celemedal = UserConfig.getInstance(getActivity()).getCelebrityMedal();
        my_signer.setText(sign);
        if ("M".equals(sex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
            user_sex_img.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);

        } else if ("F".equals(sex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            user_sex_img.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
        }
        // The level is joined to a fixed prefix; a level of 3 shows "Lv.3".
        user_grade.setText("Lv." + UserConfig.getInstance(getActivity()).getLev());
        // The medal codes map out of order to drawables: 1 to pic_symbol_1, 2 to pic_symbol_3 and
        // 3 to pic_symbol_2. Every other value hides the icon. getUserInfo repeats this mapping,
        // so both must be kept in step.
        if (celemedal == 1) {
            use_xunzhang.setVisibility(View.VISIBLE);
            use_xunzhang.setImageResource(R.drawable.pic_symbol_1);
        } else if (celemedal == 2) {
            use_xunzhang.setVisibility(View.VISIBLE);
            use_xunzhang.setImageResource(R.drawable.pic_symbol_3);
        } else if (celemedal == 3) {
            use_xunzhang.setVisibility(View.VISIBLE);
            use_xunzhang.setImageResource(R.drawable.pic_symbol_2);
        } else {
            use_xunzhang.setVisibility(View.GONE);
        }
        ImgLoader.displayAvatar(user_profile_photo, Photourl);
        // An empty nickname leaves the text the layout already has.
        if (!"".equals(name)) {
            user_name.setText(name);
        }
        // mySfcar is bound last, but initEvent still needs it, so it must stay inside initView.
        mySfcar = (RelativeLayout) view.findViewById(R.id.my_sfcar);
    }

    /**
     * Attaches one click listener per row. Every handler starts another activity or shows a toast
     * or dialog; the only state any of them changes here is the visitor badge.
     */
    private void initEvent() {
        phone_not_boundd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Intent wraps a copy of an Intent aimed at NewsRegisterActivity, so the
                // target is the same. The "type" extra is set to "bindphone".
                Intent intent = new Intent(new Intent(getActivity(), NewsRegisterActivity.class));
                intent.putExtra("type", "bindphone");
                startActivity(intent);
            }
        });
        creditlevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded before the screen opens.
                MobclickAgent.onEvent(getActivity(), "mycreditrating_click");
                Intent intent2 = new Intent(getActivity(), CreditLevelActivity.class);
                startActivity(intent2);
            }
        });
        //上传职业认证
        ll_profession.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "certification_click");
                // checkPhoneEmpty returns false after showing its bind-phone dialog, so no
                // certification screen opens without a stored phone.
                if (checkPhoneEmpty()) {
                    if ("0".equals(ifBoundVocational)
                            || "3".equals(ifBoundVocational)) {
                        Intent intent4 = new Intent(getActivity(), ProfessionApprove.class);
                        startActivity(intent4);
                    } else if ("1".equals(ifBoundVocational)) {
                        Intent intent4 = new Intent(getActivity(), ProfessionApproveSuccessActivity.class);
                        intent4.putExtra("companyName", companyName);
                        intent4.putExtra("departmentName", departmentName);
                        intent4.putExtra("position", position);
                        intent4.putExtra("titleName", titleName);
                        startActivity(intent4);
                    } else if ("2".equals(ifBoundVocational)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候",
                                getActivity());
                    }
                }
            }
        });
        // 上传身份认证
        ll_idcard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "idcertification_click");
                if (checkPhoneEmpty()) {
                    if ("0".equals(ifBoundIdentityCar)
                            || "3".equals(ifBoundIdentityCar)) {
                        Intent intent1 = new Intent(getActivity(), IdentityUploadActivity.class);
                        startActivity(intent1);
                    } else if ("2".equals(ifBoundIdentityCar)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候",
                                getActivity());
                    } else if ("1".equals(ifBoundIdentityCar)) {
                        // The identity number is the one getUserInfo stored with setBandIdentity.
                        Intent intent1 = new Intent(getActivity(), IdentityStatusSuccessful.class);
                        intent1.putExtra("IdentityNo",
                                UserConfig.getInstance(getActivity()).getBandIdentity());
                        startActivity(intent1);
                    }
                }
            }
        });
        // 提交名人认证
        ll_famous.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "celebritycertification_click");
                if (checkPhoneEmpty()) {
                    if ("0".equals(ifBoundCelebrity)
                            || "3".equals(ifBoundCelebrity)) {
                        Intent intent3 = new Intent(getActivity(), FamousApproveActivity.class);
                        startActivity(intent3);
                    } else if ("2".equals(ifBoundCelebrity)) {
                        Utils.getInstance().showTextToast("认证中，请耐心等候",
                                getActivity());
                    } else if ("1".equals(ifBoundCelebrity)) {
                        startActivity(new Intent(getActivity(), FamousApproveSuccessActivity.class));
                    }
                }
            }
        });

        // 点击查看谁看了我
        visiters.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SeenMeActivity.class);
                startActivity(intent);
                // The badge is hidden at once on tap. The next onResume runs getUserInfo again and
                // shows the badge from the server's count.
                visiter_num.setVisibility(View.GONE);
            }
        });
        // 点击我的勋章
        get_medal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMedalInfoActivity.class);
                startActivity(intent);
            }
        });
        // 个人资料
        ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                // The user's own id is sent as "friendId", so the profile screen is opened for the
                // current user.
                intent.putExtra("friendId", UserConfig.getInstance().getUserId());
                startActivity(intent);
            }
        });
        // 系统设置
        userSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 6 is matched in onActivityResult, where any returned intent
                // finishes the host activity.
                startActivityForResult(new Intent(getActivity(),
                        SettingActivity.class), 6);
            }
        });
        // 职业认证
        profession_approve.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes through jumpIdentityAuth, which checks for a stored phone first.
                jumpIdentityAuth();
            }
        });
        // 信用认证
        credit_approve.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(getActivity(), CreditLevelActivity.class);
                startActivity(intent);
            }
        });
        // 我的邀请
        myinvite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteManagerFragment.class);
                startActivity(intent);
            }
        });
        collection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CollectionActivity.class));
            }
        });
        mySfcar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SFCarMineActivity.class));
            }
        });
    }

    /**
     * Branches on requestCode only. resultCode is never read, and a non-null data intent is the
     * only signal used.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 退出登陆
            case 6:
                // Any intent returned from settings finishes the host activity, whatever the
                // result code.
                if (data != null) {
                    getActivity().finish();
                }
                break;
            case REOCODER_RESULT:
                if (data != null) {
                    // Shows the name, signature and avatar again from UserConfig, where the
                    // returning screen is expected to have saved its changes.
                    String Photourl = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
                    String name = UserConfig.getInstance(getActivity()).getNickName();
                    String sign = UserConfig.getInstance(getActivity()).getSign();
                    UserConfig.getInstance(getActivity()).getTargetArea();
                    user_name.setText(name);
                    my_signer.setText(sign);
                    ImgLoader.displayAvatar(user_profile_photo, Photourl);

                }
                break;
            default:
                break;
        }

        // super is called after the local handling, so the result is still passed on to the base
        // Fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询当前手机号是否已绑定
     */
    private void checkUserInfo() {
        // Asks the server for the phone bound to this user, sending the id under "id" where the
        // other requests use "userId". On a resultCode of 10000 with a non-empty mobilePhone, the
        // phone is cached and saved, the banner is hidden and view1 is shown. If mobilePhone is
        // empty and no phone is cached, the banner is shown. If mobilePhone is empty but a phone
        // is cached, nothing changes.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", userId);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/queryBinding";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    // A failed request is ignored, so the banner stays as it was.
                    @Override
                    public void onFailure(HttpException exception, String message) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String body) {

                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            LogUtil.i("sameway", "userInfo/queryBinding" + json.toString());
                            int resultCode = json.getInt("resultCode");
                            switch (resultCode) {
                                case 10000:
                                    JSONObject resultJson = json.getJSONObject("result");
                                    String boundPhone;
                                    // A missing key is treated the same as an empty phone.
                                    if (resultJson.has("mobilePhone")) {
                                        boundPhone = resultJson.optString("mobilePhone");
                                    } else {
                                        boundPhone = "";
                                    }
                                    if (!TextUtils.isEmpty(boundPhone)) {
                                        UserConfig.getInstance().setBandPhone(boundPhone);
                                        UserConfig.getInstance(getActivity()).save(SameWayApplication.getInstance());
                                        phone_not_boundd.setVisibility(View.GONE);
                                        view1.setVisibility(View.VISIBLE);
                                    } else if (TextUtils
                                            .isEmpty(UserConfig.getInstance().getBandPhone())) {
                                        phone_not_boundd.setVisibility(View.VISIBLE);
                                        view1.setVisibility(View.GONE);
                                    }
                                    break;
                                // 9999 shows a generic error toast; any other code is ignored.
                                case 9999:
                                    Toast.makeText(getActivity(), R.string.regist_error1, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Loads the user's counters and certification state. It updates the visitor badge and
        // medal icon, then writes the three statuses, certification info and identity number to
        // UserConfig and saves it. The click handlers read the status fields set here.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        String url = "http://api.app-server.example:5006/tutong/app/userInfo/queryIndividual";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackChild() {

            @Override
            public void onFailure(HttpException exception, String message) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo, String body) {

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    LogUtil.i("sameway", "我的" + json.toString());

                    int resultCode = json.getInt("resultCode");
                    switch (resultCode) {
                        case 10000:
                            JSONObject resultJson = json.getJSONObject("result");
                            int vistorNotifyCount;
                            if (resultJson.has("vistorNotifyCount")) {
                                // optInt gives 0 for a value that cannot be read as a number, so
                                // the badge is hidden then.
                                vistorNotifyCount = resultJson.optInt("vistorNotifyCount");
                            } else {
                                vistorNotifyCount = 0;
                            }

                            if (vistorNotifyCount == 0) {
                                visiter_num.setVisibility(View.GONE);
                                visiter_num.setText("0");
                            } else {
                                visiter_num.setVisibility(View.VISIBLE);
                                // Any nonzero count below 100 is shown as text; 7 shows "7". A
                                // count of 100 or more makes the badge visible but leaves its
                                // earlier text in place.
                                if (vistorNotifyCount < 100) {
                                    visiter_num.setText("" + vistorNotifyCount);
                                }
                            }
                            // A missing key becomes "0", so the matching certification tap opens
                            // the submission screen.
                            ifBoundVocational = resultJson.has("ifBoundVocational") ? resultJson.getString("ifBoundVocational") : "0";
                            ifBoundIdentityCar = resultJson.has("ifBoundIdentityCar") ? resultJson.getString("ifBoundIdentityCar") : "0";
                            ifBoundCelebrity = resultJson.has("ifBoundCelebrity") ? resultJson.getString("ifBoundCelebrity") : "0";
                            String certificationInfo = resultJson.has("certificationInfo") ? resultJson.getString("certificationInfo") : "";
                            // optString gives an empty string when the key is missing.
                            String identityCardNo = resultJson.optString("identityCardNo");

                            // The statuses are saved so that UserConfig holds them for later
                            // reads, such as getBandIdentity in the identity success branch.
                            UserConfig.getInstance(getActivity()).setBandIdentityStatus(ifBoundIdentityCar);
                            UserConfig.getInstance(getActivity()).setIfBoundVocational(ifBoundVocational);
                            UserConfig.getInstance(getActivity()).setBandCelebrityStatus(ifBoundCelebrity);
                            UserConfig.getInstance(getActivity()).setBandCelebrityDetails(certificationInfo);
                            UserConfig.getInstance(getActivity()).setBandIdentity(identityCardNo);
                            UserConfig.getInstance(getActivity()).save(SameWayApplication.getInstance());

                            // A missing medal reads as 0 and hides the icon. The mapping matches
                            // initView's.
                            int celebrityMedal = resultJson.optInt("celebrityMedal");
                            if (celebrityMedal == 1) {
                                use_xunzhang.setVisibility(View.VISIBLE);
                                use_xunzhang.setImageResource(R.drawable.pic_symbol_1);
                            } else if (celebrityMedal == 2) {
                                use_xunzhang.setVisibility(View.VISIBLE);
                                use_xunzhang.setImageResource(R.drawable.pic_symbol_3);
                            } else if (celebrityMedal == 3) {
                                use_xunzhang.setVisibility(View.VISIBLE);
                                use_xunzhang.setImageResource(R.drawable.pic_symbol_2);
                            } else {
                                use_xunzhang.setVisibility(View.GONE);
                            }
                            break;
                        case 9999:
                            Toast.makeText(getActivity(), R.string.regist_error1, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取用户的职位信息
     */
    private void getPosition() {
        // Fetches the user's job details for the vocational success screen. Here resultCode is
        // read as a string; org.json turns a numeric 10000 into "10000", so the comparison still
        // matches.
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", UserConfig.getInstance(getActivity()).getUserId());
        String url = "http://api.app-server.example:5006/tutong/app/certification/queryPositionNoTime";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String body) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            if ("10000".equals(resultCode)) {
                                JSONObject obj = json.getJSONObject("result");
                                position = obj.optString("position");
                                departmentName = obj.optString("departmentName");
                                titleName = obj.optString("titleName");
                                companyName = obj.optString("companyName");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // The fragment may already be detached when the callback runs. getString
                        // and the toast need an attached activity, so the method returns early.
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.getInstance().showTextToast(getString(R.string.tip_network_fail), getActivity());
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume for the same "My" page name.
        MobclickAgent.onPageEnd("My");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("sameway", "---onResume()");
        // All three requests start on every resume and are not ordered against each other. Each
        // callback only touches its own views and fields.
        getUserInfo();
        checkUserInfo();
        getPosition();
        MobclickAgent.onPageStart("My");
        String sex = UserConfig.getInstance(getActivity()).getSex();
        String Photourl = UserConfig.getInstance(getActivity()).getUserPhotoUrl();
        String name = UserConfig.getInstance(getActivity()).getNickName();
        String sign = UserConfig.getInstance(getActivity()).getSign();
        UserConfig.getInstance(getActivity()).getTargetArea();
        my_signer.setText(sign);
        if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhone())) {
        }
        // Same sex-badge rules as initView, so changes made on other screens show up when the user
        // returns.
        if ("M".equals(sex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_man);
            user_sex_img.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_man, 0, 0, 0);

        } else if ("F".equals(sex)) {
            llsex.setBackgroundResource(R.drawable.corner_theme_sex_woman);
            user_sex_img.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_won, 0, 0, 0);
        }
        user_grade.setText("Lv." + UserConfig.getInstance(getActivity()).getLev());
        ImgLoader.displayAvatar(user_profile_photo, Photourl);

        if (!"".equals(name)) {
            user_name.setText(name);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    //跳转身份证认证
    private void jumpIdentityAuth() {
        // Opens the identity status screen when a phone is stored. Otherwise it shows a dialog:
        // cancel closes it, and "bind phone" opens NewsRegisterActivity in bindphone mode.
        if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhone())) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage("身份认证前，请绑定手机号码！");
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("绑定手机",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(new Intent(getActivity(), NewsRegisterActivity.class));
                            intent.putExtra("type", "bindphone");
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            startActivity(new Intent(getActivity(),
                    IdentityAuthenticStatusActivity.class));
        }

    }
    /**
     * 检查绑定手机
     */
    private boolean checkPhoneEmpty() {
        // Returns true when UserConfig holds a phone. Otherwise it shows the bind-phone dialog and
        // returns false at once without waiting for the user, and callers do nothing on false.
        boolean boundPhone = true;
        if (TextUtils.isEmpty(UserConfig.getInstance(getActivity()).getUserPhone())) {
            boundPhone = false;
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage("认证前，请绑定手机号码！");
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("绑定手机",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), NewsRegisterActivity.class);
                            intent.putExtra("type", "bindphone");
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        return boundPhone;
    }

}

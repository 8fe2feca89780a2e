/*
 * Takes a post described by a DynamicInfoDB from the start intent, uploads it as a multipart POST,
 * and reports the outcome through broadcasts. onStartCommand first drops starts that come within
 * two seconds of the previous one. It then rebuilds the record from extras if needed, records the
 * origin in `where` and the host activity, and hands the record to sendDyc. The asynchronous
 * callback reads the fields `where`, `activity` and toDelFilePath when the response arrives, so
 * those values come from whichever start last set them. On success it also updates user config and
 * stored interest words, may open a share dialog, and deletes temporary files.
 */
package com.lanvotia.sameway.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.activity.square.airline.AirActivity;
import com.lanvotia.sameway.activity.square.flight.FlightFragment;
import com.lanvotia.sameway.activity.square.interest.InterestMainActivity;
import com.lanvotia.sameway.activity.square.interest.InterestWords;
import com.lanvotia.sameway.model.DynamicInfoDB;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.HttpUtilsSign;
import com.lanvotia.sameway.util.LogUtil;
import com.lanvotia.sameway.util.RequestCallBackChild;
import com.lanvotia.sameway.util.UMengUtil;
import com.lanvotia.sameway.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SendDycService extends Service {

    /**
     * Origin tag taken from the "where" extra; only equality with INTEREST_SEND matters, selecting
     * the interest-side broadcast actions and host activity.
     */
    private String where = "";
    /**
     * Host activity for the share dialog. It starts from the static MainActivity field as it was
     * when the service was created, and onStartCommand or the success callback may replace it.
     */
    private Activity activity = MainActivity.mainActiviy;
    public static final String INTEREST_SEND = "INTEREST_SEND";
    /**
     * Time in milliseconds of the last start that reached the debounce check. It is null only
     * before the first start.
     */
    public Long beforeTime = null;
    /**
     * Paths deleted after a successful upload. It is replaced on every start, including debounced
     * ones, and read later by the response callback.
     */
    List<String> toDelFilePath = new ArrayList<>();


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Date date = new Date();
        Long nowTime = date.getTime();

        // The list is cleared before the intent is read. The extra below then replaces the
        // reference, and it can be null when the intent carries no such extra.
        if (toDelFilePath == null) {
            toDelFilePath = new ArrayList<>();
        } else {
            toDelFilePath.clear();
        }

        if (intent != null) {
            toDelFilePath = intent.getStringArrayListExtra("modifydFilePath");
        }

        // Ignore repeated starts within two seconds
        if (beforeTime != null) {
            // An equal timestamp is already covered by the two-second check below. Both branches
            // store nowTime, so a steady run of starts less than two seconds apart keeps being
            // dropped. Example: starts at 1000, 2500 and 5000 ms; 2500 is dropped because
            // 2500−1000 ≤ 2000, and 5000 is processed because 5000−2500 > 2000.
            if (beforeTime.equals(nowTime)) {
                beforeTime = nowTime;

                return super.onStartCommand(intent, flags, startId);
            } else {
                if (nowTime - beforeTime <= 2000) {
                    beforeTime = nowTime;
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }

        // Only starts that pass the debounce reach this point and are uploaded.
        beforeTime = nowTime;
        if (intent != null) {
            // 取出传入的数据
            DynamicInfoDB info = (DynamicInfoDB) intent.getSerializableExtra("dycInfo");
            // A serialized record takes priority. The extras are only read when it is absent, and
            // the presence of "content" signals that they exist.
            if (info == null && intent.hasExtra("content")) {
                // 快速发布(DynamicFastSendActivity)把各项分开放在extra里
                info = new DynamicInfoDB();
                info.setUserId(intent.getStringExtra("userId"));
                info.setContent(intent.getStringExtra("content"));
                info.setImageCollection(intent.getStringExtra("file1"));
                info.setTagCollection(intent.getStringExtra("tag1"));
                info.setReleasePlace(intent.getStringExtra("releasePlace"));
                info.setDestination(intent.getStringExtra("destination"));
                info.setDynamicType(intent.getStringExtra("dynamicType"));
                info.setCreateTime(intent.getStringExtra("time"));
                info.bowsePower = intent.getStringExtra("bowsePower");
                info.tagType = intent.getStringExtra("tagType");
                info.tagTypeCollection = intent.getStringExtra("tagTypeCollection");
            }
            // Final copy so the callback in sendDyc can capture the record. It is still null when
            // neither a serialized record nor a "content" extra was supplied.
            final DynamicInfoDB dycInfo = info;
            where = intent.hasExtra("where") ? intent.getStringExtra("where") : "";
            // This falls back to the current activity when the interest screen's static instance
            // is null, so the share dialog still has a host.
            activity = where.equals(INTEREST_SEND) && InterestMainActivity.instance != null ? InterestMainActivity.instance : activity;

            // A "sending" broadcast with the record goes out before the upload starts, but only
            // for bowsePower "1". The action name depends on whether the start came from the
            // interest screen.
            if (dycInfo != null && "1".equals(dycInfo.bowsePower)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(where.equals(INTEREST_SEND) ? "SENDING_INTEREST_ACTION" : "SENDING_DYNAMIC_ACTION");
                sendIntent.putExtra("dycInfo", dycInfo);
                sendBroadcast(sendIntent);
            }
            // This is called even when dycInfo is null. sendDyc dereferences the record without a
            // check.
            sendDyc(dycInfo);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the multipart body field by field and posts it; every outcome is reported
     * asynchronously through broadcasts. getDynamicType must not be null, because .equals is
     * called on it directly.
     */
    private void sendDyc(final DynamicInfoDB dycInfo) {
        HttpUtilsSign http = new HttpUtilsSign();
        RequestParams params = new RequestParams();
        // Type "8" sends ImageCollection whole as a single file1. Type "6" sends no files or tags.
        // Every other type splits the collections.
        if (dycInfo.getDynamicType().equals("8")) {
            params.addBodyParameter("file1", new File(dycInfo.getImageCollection()));
        } else if (!dycInfo.getDynamicType().equals("6")) {
            // ImageCollection is a comma-separated list of paths posted as file1, file2, and so
            // on. Example: "a.jpg,b.jpg" gives file1=a.jpg and file2=b.jpg.
            String[] fileStr = dycInfo.getImageCollection().split(",");
            int i;
            for (i = 0; i < fileStr.length; i++) {
                params.addBodyParameter("file" + (i + 1), new File(fileStr[i]));
            }
            // TagCollection is split on ";" and each piece becomes tag1, tag2, and so on, in
            // order. An empty piece is still posted, as an empty string, so tag numbering stays
            // aligned with the split positions.
            String[] tagStr = dycInfo.getTagCollection().split(";");
            for (i = 0; i < tagStr.length; i++) {
                params.addBodyParameter("file" + (i + 1), tagStr[i]);
                String tag = "";
                if (!TextUtils.isEmpty(tagStr[i])) {
                    tag = tagStr[i];
                }
                params.addBodyParameter("tag" + (i + 1), tag);
            }
        }

        // These six fields are always posted, even when their values are null.
        params.addBodyParameter("userId", dycInfo.getUserId());
        params.addBodyParameter("content", dycInfo.getContent());
        params.addBodyParameter("releasePlace", dycInfo.getReleasePlace());
        params.addBodyParameter("destination", dycInfo.getDestination());
        params.addBodyParameter("bowsePower", dycInfo.bowsePower);
        params.addBodyParameter("dynamicType", dycInfo.getDynamicType());
        if (!TextUtils.isEmpty("" + dycInfo.getTagsId())) {
            params.addBodyParameter("tagsId", "" + dycInfo.getTagsId());
        }
        // Each optional field below is posted only when it is non-empty. Location and route data
        // are added only if the caller filled them in.
        if (!TextUtils.isEmpty(dycInfo.tagType)) {
            params.addBodyParameter("tagType", dycInfo.tagType);
        }

        if (!TextUtils.isEmpty(dycInfo.tagTypeCollection)) {
            params.addBodyParameter("tagTypeCollection", dycInfo.tagTypeCollection);
        }
        if (!TextUtils.isEmpty(dycInfo.getCurrentPostCode())) {
            params.addBodyParameter("currentPostCode", dycInfo.getCurrentPostCode());
        }
        if (!TextUtils.isEmpty(dycInfo.getCurrentAddress())) {
            params.addBodyParameter("currentAddress", dycInfo.getCurrentAddress());
        }
        if (!TextUtils.isEmpty(dycInfo.getProvince())) {
            params.addBodyParameter("province", dycInfo.getProvince());
        }
        if (!TextUtils.isEmpty(dycInfo.getCity())) {
            params.addBodyParameter("city", dycInfo.getCity());
        }
        if (!TextUtils.isEmpty(dycInfo.getArea())) {
            params.addBodyParameter("area", dycInfo.getArea());
        }
        if (!TextUtils.isEmpty(dycInfo.getCurrentLatitude())) {
            params.addBodyParameter("latitude", dycInfo.getCurrentLatitude());
        }
        if (!TextUtils.isEmpty(dycInfo.getCurrentLongitude())) {
            params.addBodyParameter("longitude", dycInfo.getCurrentLongitude());
        }
        if (!TextUtils.isEmpty(dycInfo.getFromPlace())) {
            params.addBodyParameter("fromPlace", dycInfo.getFromPlace());
        }
        if (!TextUtils.isEmpty(dycInfo.getToPlace())) {
            params.addBodyParameter("toPlace", dycInfo.getToPlace());
        }
        if (!TextUtils.isEmpty(dycInfo.getPlaceDistance())) {
            params.addBodyParameter("placeDistance", dycInfo.getPlaceDistance());
        }
        if (!TextUtils.isEmpty(dycInfo.getRemindUserId())) {
            params.addBodyParameter("remindUserId", dycInfo.getRemindUserId());
        }
        if (!TextUtils.isEmpty(dycInfo.getElevation())) {
            params.addBodyParameter("altitude", dycInfo.getElevation());
        }
        if (!TextUtils.isEmpty(dycInfo.getTargetPostCode())) {
            String TARGET_POST_CODE = "toPlacePostCode";
            params.addBodyParameter(TARGET_POST_CODE, dycInfo.getTargetPostCode());
        }
        String url = "http://api.backend.example:5006/service/app/dynamic/insertPersonalDynamic";

        // Asynchronous POST; the callbacks below run later, after onStartCommand has returned.
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBackChild() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure sends the record back in a failure broadcast, with
                        // the action chosen by the origin. Temporary files are kept.
                        Intent intent = new Intent();
                        if (where.equals(INTEREST_SEND)) {
                            intent.setAction("SENDFAIL_DIARY_ACTION");
                        } else {
                            intent.setAction("SENDFAILE_DYNAMIC_ACTION");
                        }
                        intent.putExtra("dycInfo", dycInfo);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo, String str) {
                        JSONObject json;
                        try {
                            // A parse error or a missing "resultCode" throws JSONException. The
                            // catch then drops to the failure broadcast at the end of this method.
                            json = new JSONObject(responseInfo.result);
                            String resultCode = json.getString("resultCode");
                            LogUtil.i("sameway", "resultCode=" + json);
                            // "10000" is the only code handled as success, and that branch returns
                            // early. Every other code falls through to the failure broadcast
                            // below.
                            if ("10000".equals(resultCode)) {
                                if ("6".equals(dycInfo.getDynamicType())) {
                                    // 分享成功
                                    Utils.getInstance().showTextToast("分享成功", getApplicationContext());
                                } else {
                                    Utils.getInstance().showTextToast("发布成功", getApplicationContext());
                                }
                                // "result" is optional and becomes an empty dycId when absent.
                                // "shareImage" on the next line is required: if it is missing,
                                // getString throws, and the failure broadcast is sent even though
                                // the success toast has already been shown.
                                String dycId = json.has("result") ? json.getString("result") : "";
                                String dycImg = json.getString("shareImage");

                                // 发送广播
                                Intent intent = new Intent();
                                if (where.equals(INTEREST_SEND)) {
                                    intent.setAction("SENDSUCCESS_INTEREST_ACTION");
                                } else {
                                    intent.setAction("SENDSUCCESS_DYNAMIC_ACTION");
                                }
                                intent.putExtra("dycInfo", dycInfo);
                                intent.putExtra("dycId", dycId);
                                sendBroadcast(intent);

                                // These broadcasts go out unconditionally on success, in addition
                                // to the origin-specific success action above.
                                sendBroadcast(new Intent("SEND_DYNAMIC_ACTION"));
                                // The post's destination becomes the user's stored target area,
                                // which is saved right away.
                                UserConfig.getInstance(getApplicationContext()).setTargetArea(dycInfo.getDestination());
                                UserConfig.getInstance(getApplicationContext()).save(getApplicationContext());

                                // A non-empty tagType takes priority over type "5". Each branch
                                // sends its own extra broadcast and switches the share dialog host
                                // to that screen's static activity, which may be null.
                                if (!TextUtils.isEmpty(dycInfo.tagType)) {
                                    sendBroadcast(new Intent("SEND_DYNAMIC_FLIGHT"));
                                    activity = FlightFragment.flightActivity;
                                } else if (dycInfo.getDynamicType().equals("5")) {
                                    sendBroadcast(new Intent("SEND_DYNAMIC_AIR"));
                                    activity = AirActivity.airActivity;
                                } else {
                                    activity = where.equals(INTEREST_SEND) && InterestMainActivity.instance != null ? InterestMainActivity.instance : activity;

                                }

                                // The visibility value goes along with this refresh broadcast so
                                // receivers can act on it.
                                Intent dycIntent = new Intent("NETWORK_FRAGMEN_DYNAMICSEND");
                                dycIntent.putExtra("bowsePower", dycInfo.bowsePower);
                                sendBroadcast(dycIntent);
                                sendBroadcast(new Intent("UPDATE_DYNAMIC_ACTION"));

                                // Replace the stored interest word for this tag
                                if (!TextUtils.isEmpty(dycInfo.getTagsName())) {
                                    Date d = new Date();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                    String current = sdf.format(d);
                                    // Every "#" is removed before the name is matched against
                                    // stored InterestWords. Example: "#trip#" becomes "trip".
                                    String name = dycInfo.getTagsName().replaceAll("#", "");
                                    // All rows with that name are deleted and exactly one fresh
                                    // row is saved. This leaves a single entry carrying the
                                    // current user, tag id, state and a timestamp from this
                                    // device's locale.
                                    List<InterestWords> list = DataSupport.where("name = ?", name).find(InterestWords.class);
                                    for (int i = 0; i < list.size(); i++) {
                                        list.get(i).delete();
                                    }
                                    InterestWords word = new InterestWords();
                                    word.setFriendId(UserConfig.getInstance(getApplicationContext()).getUserId());
                                    word.setExtid("" + dycInfo.getTagsId());
                                    word.setName(name);
                                    word.setState(dycInfo.getTagsState());
                                    word.setCreateTime(current);
                                    word.save();
                                }
                                // The share link embeds dycId. When the response lacked "result",
                                // the id in the link is empty.
                                String url = "http://admin.backend.example:5009/service/app/share/imageTextSharePage?dynamicId=" + dycId;
                                //分享
                                if (dycInfo.isWechatShare) {
                                    //微信分享
                                    UMengUtil.showShareDialog(activity, "1", dycInfo.getContent(), url, dycImg, dycInfo.isWechatShare, dycInfo.isQzoneShare, dycInfo.isSinaShare, null);
                                } else if (dycInfo.isQzoneShare) {
                                    //QQ空间分享
                                    UMengUtil.showShareDialog(activity, "2", dycInfo.getContent(), url, dycImg, dycInfo.isWechatShare, dycInfo.isQzoneShare, dycInfo.isSinaShare, null);
                                } else if (dycInfo.isSinaShare) {
                                    //新浪微博分享
                                    UMengUtil.showShareDialog(activity, "3", dycInfo.getContent(), url, dycImg, dycInfo.isWechatShare, dycInfo.isQzoneShare, dycInfo.isSinaShare, null);
                                }

                                // Temporary files are deleted only after a successful upload, and
                                // only existing regular files. The list is the one stored by the
                                // latest start, not necessarily by the start that sent this post.
                                if (toDelFilePath != null) {
                                    for (String path : toDelFilePath) {
                                        File delFile = new File(path);
                                        if (delFile.exists() && delFile.isFile()) {
                                            delFile.delete();
                                        }
                                    }
                                }
                                return;
                            }

                            // Only these three codes show a specific toast. Other non-success
                            // codes show nothing but still reach the failure broadcast.
                            if ("9999".equals(resultCode)) {
                                Utils.getInstance().showTextToast("发布失败!", getApplicationContext());
                            } else if ("9996".equals(resultCode)) {
                                Utils.getInstance().showTextToast("图片上传失败!", getApplicationContext());
                            } else if ("9998".equals(resultCode)) {
                                Utils.getInstance().showTextToast("用户发表的内容太长!", getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This is reached for every non-success code and after a JSON error. It
                        // uses the same origin-based actions as onFailure, so receivers treat both
                        // kinds of failure the same way.
                        Intent intent = new Intent(where.equals(INTEREST_SEND) ? "SENDFAIL_DIARY_ACTION" : "SENDFAILE_DYNAMIC_ACTION");
                        intent.putExtra("dycInfo", dycInfo);
                        sendBroadcast(intent);
                    }
                });
    }
}

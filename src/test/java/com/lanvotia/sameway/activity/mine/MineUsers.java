package com.lanvotia.sameway.activity.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.login.LoginActivity;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.DES3Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.robolectric.Robolectric;

/** Test helper for part mine: registers fresh users at the stand-in server and logs one in through the app's login. */
public final class MineUsers {

    private static final Random RANDOM = new Random();

    private MineUsers() {
    }

    /** Registers a user (code asked for first, as the app does) and returns its phone. */
    public static String register(String nickName, String password) {
        // Yields an eleven-digit number: nextInt(100000000) = 4217 is padded to 00004217, giving
        // 13900004217.
        String phone = "139" + String.format("%08d", RANDOM.nextInt(100000000));
        post("userInfo/getValidCode", "phone", phone, "type", "regist");
        post("userAccount/regist", "mobilePhone", phone, "validCode", "123456", "nickName", nickName, "sex", "M",
                "password", DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone)));
        return phone;
    }

    /** Logs in on the app's login screen and waits until the user's id is kept. */
    public static String login(Context context, String phone, String password) {
        // Clears the stored id, so the wait below passes only on the id this login writes, not on
        // one left by an earlier user.
        UserConfig.getInstance(context).setUserId("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // the login screen goes on to its next screen and closes; that start is not the caller's
        Waits.until(() -> !TextUtils.isEmpty(UserConfig.getInstance(context).getUserId()) && login.isFinishing());
        // Drains every start recorded so far, so a caller's next getNextStartedActivity returns
        // only starts made after this login.
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        return UserConfig.getInstance(context).getUserId();
    }

    /** A user id by phone, through the login answer. */
    public static String idOf(String phone, String password) {
        // The password is sent encrypted exactly as register sent it; the user id is read from
        // result.id, and a missing result throws.
        JSONObject o = post("userAccount/login", "phone", phone,
                "password", DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone)));
        return o.getJSONObject("result").getString("id");
    }

    /** A plain form POST to the stand-in API. */
    public static JSONObject post(String action, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                if (body.length() > 0) body.append('&');
                // Only values are URL-encoded, keys are sent as given: ("name", "a b") becomes
                // name=a+b.
                body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:5006/tutong/app/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Writes the body and closes the stream before the answer is read; the request is sent
            // as UTF-8 bytes.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // An error status from the server makes getInputStream throw, which fails the calling
            // test through the catch below.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(b);
            }
            return JSON.parseObject(b.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

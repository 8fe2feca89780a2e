/*
 * Creates test accounts and data by POSTing forms straight to the app's API server instead of
 * going through the app's screens, and waits for the app to start its next screen. Every server
 * helper goes through post, which URL-encodes the values, sends them and parses the JSON answer.
 * post fails the test with an AssertionError unless resultCode is 10000. Passwords are encrypted
 * with DES3Utils, keyed on the phone number, before they are sent. SEQ is shared by freshPhone and
 * thirdPartyAccount, so every call in one JVM gets a number no earlier call got.
 */
package com.lanvotia.sameway.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.util.DES3Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

/** Test set-up for the start screens: accounts made straight on the stand-in API server, and the next screen started. */
public final class TestUsers {

    /**
     * The seed comes from the last six digits of the clock, so separate runs start from different
     * values; incrementAndGet keeps values distinct and thread-safe within a run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    private TestUsers() {
    }

    /** A phone number no test has used yet. */
    public static String freshPhone() {
        // "139" is followed by eight zero-padded digits, giving 11 characters: SEQ 123457 gives
        // "13900123457", and the modulo keeps the suffix to eight digits.
        return String.format("139%08d", SEQ.incrementAndGet() % 100000000);
    }

    /** Registers an account (SMS code, then userAccount/regist with the password as the app encrypts it); returns its id. */
    public static String register(String phone, String password) {
        // A code is requested for the phone before regist, which is then sent a fixed validCode;
        // only the resultCode of this answer is checked.
        post("userInfo/getValidCode", "phone", phone, "type", "regist");
        JSONObject o = post("userAccount/regist", "mobilePhone", phone,
                "password", DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone)), "validCode", "123456");
        // The "result" of regist is read as the new account's id string.
        return o.getString("result");
    }

    /** The account logged in again from another device (straight on the stand-in). */
    public static void loginElsewhere(String phone, String password) {
        post("userAccount/login", "phone", phone, "password", DES3Utils.encryptMode(password, DES3Utils.build3DesKey(phone)));
    }

    /** An account made by a third-party login: it has no phone yet; returns its id. */
    public static String thirdPartyAccount() {
        // The "wx" prefix plus the shared counter gives a thirdIdentity that no earlier call in
        // this JVM used.
        JSONObject o = post("userAccount/thirdILogin", "thirdIdentity", "wx" + SEQ.incrementAndGet(), "userName", "旅人", "Type", "1");
        return o.getJSONObject("result").getString("id");
    }

    /**
     * Sets the account's destination on the server only; UserConfig on the device is left
     * untouched.
     */
    public static void setDestination(String userId, String destination) {
        post("areabase/updateUserDestination", "userId", userId, "destination", destination);
    }

    /** Runs the main looper until some screen is started; returns its intent. */
    public static Intent nextStarted() {
        // A one-slot array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment keeps it while
        // Waits.until repeats the check until it is non-null.
        Waits.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * kv alternates keys and values, so an odd length throws ArrayIndexOutOfBoundsException; only
     * the values are URL-encoded.
     */
    static JSONObject post(String endpoint, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                // ("phone", p, "type", "regist") becomes "phone=p&type=regist", with no '&' before
                // the first pair.
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:5006/tutong/app/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(buf);
            }
            JSONObject o = JSON.parseObject(buf.toString("UTF-8"));
            // Any resultCode other than 10000 becomes an AssertionError that names the endpoint
            // and the whole answer, so callers can read "result" without checking.
            if (o.getIntValue("resultCode") != 10000) {
                throw new AssertionError(endpoint + ": " + o);
            }
            return o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

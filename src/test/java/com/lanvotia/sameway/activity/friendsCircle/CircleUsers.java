/*
 * Creates accounts and posts for the friends-circle tests by POSTing forms to the API server and
 * reading the JSON answers. register goes through the code request, regist and login, always with
 * the password "secret1". signIn copies the login answer field by field into UserConfig, so the
 * app under test starts signed in as that account. stored reads rows of the server's standin.Store
 * by reflection, so a test can check what the app sent. api itself checks nothing, while register
 * and post fail the test on any resultCode other than 10000.
 */
package com.lanvotia.sameway.activity.friendsCircle;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.model.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

/**
 * Test set-up for the posts screens: fresh accounts registered on the stand-in API server, the one
 * on the device signed in as the login screen leaves it (UserConfig), and posts made through the
 * server's endpoint.
 */
public final class CircleUsers {

	/**
	 * One shared generator for the random phone numbers that register makes.
	 */
	private static final Random RANDOM = new Random();

	private CircleUsers() {
	}

	/** POSTs a form to http://api.app.example:5006/tutong/app/{path} and returns the answer. */
	public static JSONObject api(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are both URL-encoded here, and '&' is added only once the body
			// already holds a pair.
			body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:5006/tutong/app/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the whole response in reads of up to 4 KB until read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			all.write(buf, 0, n);
		}
		in.close();
		return JSON.parseObject(all.toString("UTF-8"));
	}

	/** Registers a new account (a man) and returns its login answer (the "result" object). */
	public static JSONObject register(String nickName) throws Exception {
		return register(nickName, "M");
	}

	/** Registers a new account of this sex ("M" or "F") and returns its login answer. */
	public static JSONObject register(String nickName, String sex) throws Exception {
		// nextInt(89999999) yields 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
		// always has eight digits after "139".
		String phone = "139" + (10000000 + RANDOM.nextInt(89999999));
		api("userInfo/getValidCode", "phone", phone, "type", "regist");
		JSONObject reg = api("userAccount/regist", "mobilePhone", phone, "password", "secret1", "validCode", "123456",
				"nickName", nickName, "sex", sex);
		if (reg.getIntValue("resultCode") != 10000) {
			throw new AssertionError("register: " + reg);
		}
		// A login follows registration because its "result" object carries the fields signIn
		// copies, including token and secretKey.
		JSONObject login = api("userAccount/login", "phone", phone, "password", "secret1");
		if (login.getIntValue("resultCode") != 10000) {
			throw new AssertionError("login: " + login);
		}
		return login.getJSONObject("result");
	}

	/** A new account signed in on the device, as a password login leaves it; returns its id. */
	public static String signIn(Context context, String nickName) throws Exception {
		JSONObject obj = register(nickName);
		// getInstance returns the UserConfig the app under test reads; save then persists the
		// copied fields.
		UserConfig user = UserConfig.getInstance(context);
		user.setUserId(obj.getString("id"));
		user.setUserPhone(obj.getString("mobilePhone"));
		user.setUserPassword("secret1");
		user.setToken(obj.getString("token"));
		user.setUserSecretKey(obj.getString("secretKey"));
		user.setNickName(obj.getString("nickName"));
		user.setUserPhotoUrl(obj.getString("headIcon"));
		user.setSex(obj.getString("sex"));
		user.setTargetArea(obj.getString("targetArea"));
		user.setSystemAccount(obj.getString("systemAccount"));
		user.setLev(obj.getString("lev"));
		user.save(context);
		return obj.getString("id");
	}

	/** A public post by userId through the server's send endpoint; returns its id. */
	public static String post(String userId, String content) throws Exception {
		// Posts with dynamicType "0" and bowsePower "1", and with empty releasePlace and
		// destination values.
		JSONObject r = api("dynamic/insertPersonalDynamic", "userId", userId, "content", content, "dynamicType", "0",
				"bowsePower", "1", "releasePlace", "", "destination", "");
		if (r.getIntValue("resultCode") != 10000) {
			throw new AssertionError("post: " + r);
		}
		return r.getString("result");
	}

	/** The rows of one table of the stand-in server's store (what the app sent it). */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> stored(String table) throws Exception {
		// t is a private static method of standin.Store found by name at run time, so it is
		// invoked with a null target after setAccessible.
		Method t = Class.forName("standin.Store").getDeclaredMethod("t", String.class);
		t.setAccessible(true);
		return (List<JSONObject>) t.invoke(null, table);
	}
}

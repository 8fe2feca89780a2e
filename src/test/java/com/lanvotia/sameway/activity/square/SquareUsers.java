package com.lanvotia.sameway.activity.square;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up for the square's screens: accounts registered on the stand-in API server, the one on
 * the device signed in as a password login leaves it (UserConfig), the server's store, and helpers
 * to follow the screens a tap starts.
 */
public final class SquareUsers {

	/**
	 * One shared generator for the phone numbers, so each signIn within a run draws a new number.
	 */
	private static final Random RANDOM = new Random();

	private SquareUsers() {
	}

	/** POSTs a form to http://api.app.example:5006/tutong/app/{path} and returns the answer. */
	public static JSONObject api(String path, String... kv) {
		// kv alternates field name and value. An odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException. Any IOException, including the one getInputStream throws
		// for an HTTP error status, fails the test as an AssertionError.
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are URL-encoded in UTF-8, so for example ("a", "b c") becomes
				// "a=b+c", and Chinese nicknames go out as percent-escaped bytes.
				body.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:5006/tutong/app/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(all);
			}
			return JSON.parseObject(all.toString("UTF-8"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** POSTs a multipart form with one picture ("file1") to .../tutong/app/{path}. */
	public static JSONObject apiWithPicture(String path, String... kv) {
		try {
			// The nanoTime suffix makes the boundary differ between calls; the field values are
			// written unescaped inside their parts.
			String boundary = "----square" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:5006/tutong/app/" + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = c.getOutputStream()) {
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < kv.length; i += 2) {
					text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(kv[i])
							.append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
				}
				text.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"p.jpg\"\r\n")
						.append("Content-Type: image/jpeg\r\n\r\n");
				out.write(text.toString().getBytes("UTF-8"));
				// Each call makes a new JPEG through picture() and sends it as the part named
				// file1.
				out.write(java.nio.file.Files.readAllBytes(new File(picture()).toPath()));
				// The closing boundary carries the trailing "--" that ends the multipart body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(all);
			}
			return JSON.parseObject(all.toString("UTF-8"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A new account (with a phone) signed in on the device; returns its id. */
	public static String signIn(String nickName, String sex, String targetArea) {
		// The suffix runs from 10000000 to 99999998, so the number always has 11 digits; nextInt
		// returning 5 gives "13710000005".
		String phone = "137" + (10000000 + RANDOM.nextInt(89999999));
		api("userInfo/getValidCode", "phone", phone, "type", "regist");
		JSONObject reg = api("userAccount/regist", "mobilePhone", phone, "password", "secret1", "validCode", "123456",
				"nickName", nickName, "sex", sex);
		// Registration and login both fail the test on any resultCode other than 10000, and the
		// whole answer goes into the message.
		if (reg.getIntValue("resultCode") != 10000) {
			throw new AssertionError("register: " + reg);
		}
		String id = reg.getString("result");
		// A null targetArea skips the destination call and leaves the account without one.
		if (targetArea != null) {
			api("areabase/updateUserDestination", "userId", id, "destination", targetArea);
		}
		JSONObject login = api("userAccount/login", "phone", phone, "password", "secret1");
		if (login.getIntValue("resultCode") != 10000) {
			throw new AssertionError("login: " + login);
		}
		useOnDevice(login.getJSONObject("result"));
		return id;
	}

	/** Puts a login answer into UserConfig as the login screen does (with the device position). */
	public static void useOnDevice(JSONObject obj) {
		Context context = RuntimeEnvironment.getApplication();
		// The held instance is cleared before getInstance, so the fields below are set on the
		// instance obtained after the clear, not on the one held for the previous account.
		UserConfig.setInstance(null);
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
		user.setLev(obj.getString("lev"));
		// the login screen also notes where the device is
		String[] here = System.getProperty(com.amap.api.PlaceTable.LOCATION_PROPERTY, com.amap.api.PlaceTable.DEFAULT_LOCATION).split(",");
		user.setLatitude(here[0]);
		user.setLongitude(here[1]);
		// Nothing reaches the screens' stored config until save runs, so it stays last.
		user.save(context);
	}

	/** Signs in again as an account made before (its phone from the server's store). */
	public static void signInAgain(String userId) {
		String phone = storedUser(userId).getString("mobilePhone");
		useOnDevice(api("userAccount/login", "phone", phone, "password", "secret1").getJSONObject("result"));
	}

	/** The rows of one table of the stand-in server's store (what the app sent it). */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> stored(String table) {
		try {
			// standin.Store is reached by reflection because its static method t is not accessible
			// from here. The tests add rows to the returned list and change its rows as
			// server-side set-up.
			Method t = Class.forName("standin.Store").getDeclaredMethod("t", String.class);
			t.setAccessible(true);
			return (List<JSONObject>) t.invoke(null, table);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The stored account of userId (the server's own record, for set-up the app cannot do). */
	public static JSONObject storedUser(String userId) {
		// Matches on the stored id, and an unknown id fails the test with AssertionError.
		return stored("user").stream().filter(u -> userId.equals(u.getString("id"))).findFirst()
				.orElseThrow(AssertionError::new);
	}

	/**
	 * Like Waits.until, but the main looper's clock also moves on (100 ms a round), for screens
	 * that post delayed messages.
	 */
	public static void untilLater(java.util.function.BooleanSupplier condition) {
		Waits.until(() -> {
			// The clock moves before every check, so a message posted with a delay of one second
			// is handled after about ten rounds.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The screen the activity started last, after running the looper until there is one. */
	public static Intent started(Activity from) {
		final Intent[] next = new Intent[1];
		// The array lets the lambda hand back the intent it polled. getNextStartedActivity removes
		// the intent it returns, so the next call gives the activity started after it.
		Waits.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A picture on the device, as the photo picker gives its path back. */
	public static String picture() {
		try {
			// the app's own picture folder, which its first start makes on the device
			new File(Environment.getExternalStorageDirectory(), "SameWay/Picture").mkdirs();
			File f = File.createTempFile("square", ".jpg");
			Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFF3366CC);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// A 64 by 48 bitmap saved at quality 90 gives a small real JPEG for upload or
				// picker results.
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return f.getAbsolutePath();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** What the photo picker gives back: code 100 and the picked paths. */
	public static Intent picked(String... paths) {
		// The paths are copied into an ArrayList because putStringArrayListExtra takes only that
		// type.
		return new Intent().putExtra("code", 100).putStringArrayListExtra("paths", new java.util.ArrayList<>(java.util.Arrays.asList(paths)));
	}

	/** The first TextView under v showing text, or null. */
	public static TextView findText(View v, String text) {
		// Depth first and in child order, so the outermost then earliest match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		// Views that are neither a matching TextView nor a group end the search on this branch.
		return null;
	}
}

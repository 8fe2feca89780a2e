/*
 * Runs a local HttpServer that records the decoded form body and the verify header of each
 * request. One POST goes through HttpUtilsSign, and what arrived is compared with the expected
 * signature. send waits for the callback and returns the captured form, and expectedVerify
 * rebuilds the signature from that form. One test signs in through UserConfig and expects the
 * user's token and secret key; the other clears the user and expects the device token and
 * APIClient.singKey.
 */
package com.lanvotia.sameway.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.model.UserConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every request sent through HttpUtilsSign carries token, timestamp, deviceid and the verify signature. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsSignTest {

	private HttpServer server;
	/**
	 * Written on the server's thread and read on the test thread, hence volatile.
	 */
	private volatile Map<String, String> received;
	private volatile String verifyHeader;

	@Before
	public void listen() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			Map<String, String> form = new TreeMap<>();
			// Parses a url-encoded body. Split with limit 2 keeps any '=' inside a value, and the
			// TreeMap orders the keys by name.
			for (String pair : body.toString("UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			verifyHeader = exchange.getRequestHeaders().getFirst("verify");
			// Both fields are set before the response is sent, so they are in place once the
			// callback fires.
			received = form;
			// A minimal JSON body is enough here, because send only waits for some result or
			// failure message.
			byte[] answer = "{\"resultCode\":10000}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private Map<String, String> send() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "42");
		params.addBodyParameter("content", "你好");
		// The array lets the callback write the outcome. Success and failure both fill it, so the
		// wait ends either way and the test goes on to check the form.
		final String[] result = new String[1];
		new HttpUtilsSign().send(HttpRequest.HttpMethod.POST,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/tutong/app/test/sign", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						result[0] = responseInfo.result;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						result[0] = msg;
					}
				});
		Waits.until(() -> result[0] != null);
		return received;
	}

	/** MD5 of the values ordered by parameter name (verify itself left out), then the key. */
	private static String expectedVerify(Map<String, String> form, String key) {
		StringBuilder sb = new StringBuilder();
		// Keys sort by name, e.g. content, deviceid, token, userId. The string is therefore 你好,
		// then the device id, the token and 42, with any other values in their key order, and
		// finally the key.
		for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
			if (!"verify".equals(e.getKey())) {
				sb.append(e.getValue());
			}
		}
		return MD5Util.string2MD5(sb.append(key).toString());
	}

	@Test
	public void signedInRequestCarriesTokenAndIsSignedWithTheUsersKey() {
		UserConfig user = UserConfig.getInstance(SameWayApplication.getContext());
		user.setUserId("42");
		user.setToken("tok-1");
		// The secret key set here is the one the signature must use.
		user.setUserSecretKey("secret-9");

		Map<String, String> form = send();

		assertEquals("42", form.get("userId"));
		assertEquals("你好", form.get("content"));
		assertEquals("tok-1", form.get("token"));
		// The signed-in device id only has to contain __Android; its other parts are not checked.
		assertTrue(form.get("deviceid").contains("__Android"));
		assertEquals(expectedVerify(form, "secret-9"), form.get("verify"));
		// The same signature is sent both as a form field and as the verify header.
		assertEquals(form.get("verify"), verifyHeader);
	}

	@Test
	public void signedOutRequestUsesTheDeviceAndThePublicKey() {
		UserConfig user = UserConfig.getInstance(SameWayApplication.getContext());
		// An empty id and token count as signed out.
		user.setUserId("");
		user.setToken("");

		Map<String, String> form = send();

		String uuid = Utils.getInstance().getUUIDForSign(SameWayApplication.getContext());
		// When signed out, the token becomes deviceid_ plus the device UUID, and the device id
		// ends with the same UUID.
		assertEquals("deviceid_" + uuid, form.get("token"));
		assertTrue(form.get("deviceid").endsWith("__" + uuid));
		// When signed out, the signature uses the public APIClient.singKey instead of a user
		// secret.
		assertEquals(expectedVerify(form, APIClient.singKey), form.get("verify"));
	}
}

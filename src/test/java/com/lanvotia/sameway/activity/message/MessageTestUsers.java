/*
 * Shared setup for the message tests. It creates users over the HTTP API and installs one of them
 * as the app's logged-in session. It then runs the app's SocketService under Robolectric until it
 * is connected, and offers a Peer that plays the other chat partner over its own PhoneConnector.
 * Tests call register, then loginApp, then start the service and call runSocketService. After
 * that, Peer messages travel through the IM server to the app, and the app's messages land in
 * Peer.received. post is the single route to the API, and any reply whose resultCode is not 10000
 * fails the test.
 */
package com.lanvotia.sameway.activity.message;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.imclient.AckRequest;
import com.lanvotia.sameway.im.imclient.GroupMsgRequest;
import com.lanvotia.sameway.im.imclient.MessageListener;
import com.lanvotia.sameway.im.imclient.NotifyRequest;
import com.lanvotia.sameway.im.imclient.PhoneConnector;
import com.lanvotia.sameway.im.imclient.TextRequest;
import com.lanvotia.sameway.im.imclient.TextResponse;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.services.SocketService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Test helper for the message part: users registered on the stand-in server, the app logged in as
 * one of them, and the other side of a chat as a second IM client (the app's own PhoneConnector).
 */
public final class MessageTestUsers {

    /**
     * Every post appends its action path, such as userAccount/registUser, directly to this base,
     * so actions take no leading slash.
     */
    private static final String API = "http://api.app.example:5006/app/";
    /**
     * Shared generator for the phone numbers of new accounts.
     */
    private static final Random RANDOM = new Random();

    private MessageTestUsers() {
    }

    /** Registers a user through the account endpoints; returns the session (userId, token, nickName, systemAccount ...). */
    public static JSONObject register(String nickName) throws Exception {
        // An 11-digit number: 139 followed by the random value zero-padded to 8 digits, e.g. 4217
        // gives 13900004217.
        String phone = "139" + String.format("%08d", RANDOM.nextInt(100000000));
        // Requests a registration code for the number first. registUser below then sends 123456 as
        // the code, and post fails the test if the server refuses it.
        post("userInfo/getValidCode", "phone", phone, "type", "regist");
        JSONObject r = post("userAccount/registUser", "mobilePhone", phone, "password", "pw123456",
                "validCode", "123456", "nickName", nickName);
        // Only the result object is returned; it carries the userId and token used by loginApp and
        // Peer.
        return r.getJSONObject("result");
    }

    /** The app logged in as the user (what the login screen keeps), in a process with no IM connection yet. */
    public static void loginApp(JSONObject user) throws Exception {
        // statics outlive a test in this JVM: an earlier test's login left the IM connected as its
        // user, and SocketService keeps a connection it finds connected
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
        // headIcon and systemAccount are read with optString, so a user without them still logs
        // in, while a missing userId, nickName or token throws JSONException.
        UserConfig c = UserConfig.getInstance(SameWayApplication.getContext());
        c.setUserId(user.getString("userId"));
        c.setNickName(user.getString("nickName"));
        c.setUserPhotoUrl(user.optString("headIcon"));
        c.setToken(user.getString("token"));
        c.setSystemAccount(user.optString("systemAccount"));
        c.save(SameWayApplication.getContext());
    }

    public static JSONObject post(String action, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv holds key/value pairs, with even indexes as keys and the next entries as values. An
        // odd count throws ArrayIndexOutOfBoundsException. E.g. ("phone", "139...", "type",
        // "regist") becomes phone=139...&type=regist.
        for (int i = 0; i < kv.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Only values are URL-encoded as UTF-8, so keys must already be form-safe names.
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(API + action).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is fully written and closed first. getInputStream then reads the reply, and it
        // throws IOException on an HTTP error status.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject r = new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
        // A reply that parses but has any other resultCode fails the test, with the action and the
        // whole reply in the message.
        if (r.getInt("resultCode") != 10000) {
            throw new AssertionError(action + ": " + r);
        }
        return r;
    }

    public static byte[] download(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies until read returns -1 at the end of the stream. The whole body is held in memory
        // and the stream is closed after the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toByteArray();
    }

    /** Runs the IM service the app asked the system to start (Robolectric only records the request) until it is connected. */
    public static void runSocketService() {
        // Drains the recorded start requests in order; any intent for another service read before
        // SocketService's is discarded.
        android.content.Intent started;
        while ((started = org.robolectric.Shadows.shadowOf((android.app.Application) SameWayApplication.getContext())
                .getNextStartedService()) != null) {
            if (SocketService.class.getName().equals(started.getComponent().getClassName())) {
                // Creates the service and delivers one start command, flags 0 and startId 1, in
                // place of the system.
                org.robolectric.Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
                // connected, logged in and listening: the service's connecting thread has finished
                com.lanvotia.sameway.Waits.until(() -> {
                    PhoneConnector c = IMManager.getInstance(SameWayApplication.getContext()).getPhoneConnector();
                    // The connector is null until the service creates it. The thread check relies
                    // on the service running its connect work on a thread named
                    // socket_service_connect.
                    return c != null && c.isConnected() && Thread.getAllStackTraces().keySet().stream()
                            .noneMatch(t -> "socket_service_connect".equals(t.getName()));
                });
                return;
            }
        }
        // Reached when nothing was started or every recorded start was for another service.
        throw new AssertionError("the app started no IM service");
    }

    /** The adapter behind a list (past the header/footer wrapper). */
    public static android.widget.Adapter adapter(android.widget.ListView list) {
        // A ListView with header or footer views wraps its adapter in a WrapperListAdapter.
        // Unwrapping keeps counts and positions to the data rows only.
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.WrapperListAdapter ? ((android.widget.WrapperListAdapter) a).getWrappedAdapter() : a;
    }

    /** Clicks the view under root that shows text (a dialog's button, a row's action). */
    public static boolean clickText(android.view.View root, String text) {
        // contentEquals compares characters, so styled text matches too. Views are searched
        // depth-first in child order, and the result is that of the first matching view's
        // performClick.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Stops at the first subtree that reports a successful click. A match whose
                // performClick returns false lets the search go on to later siblings.
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The other user's IM client: connected and logged in, collecting the texts it receives. */
    public static final class Peer {
        public final JSONObject user;
        public final PhoneConnector connector;
        /**
         * Filled by messageHandler as text messages arrive and drained by tests with poll. The
         * queue is unbounded, so unread messages wait for later polls.
         */
        public final BlockingQueue<TextRequest> received = new LinkedBlockingQueue<>();
        /**
         * Sequence number for this peer's messages, starting at 1 and incremented with each send.
         */
        private int seq = 1;

        public Peer(JSONObject user) throws Exception {
            this.user = user;
            connector = new PhoneConnector("im.server.example", 6000, user.getString("userId"), user.getString("token"));
            connector.addMessageListener(new MessageListener() {
                @Override
                public void groupMsgHandler(GroupMsgRequest request) {
                }

                @Override
                public void messageHandler(TextRequest request) {
                    received.add(request);
                }

                @Override
                public void notifyHandler(NotifyRequest request) {
                }

                @Override
                public void ackHandler(AckRequest request) {
                }
            });
            // Connects with a 5000 timeout; any nonzero result is treated as a failed login.
            if (connector.connect(5000, 0) != 0) {
                throw new AssertionError("peer not logged in to the IM server");
            }
        }

        /** Sends a message (type 0 text, 3 voice) and waits for the server's acceptance. */
        public void send(String to, String content, int type) throws Exception {
            // The returned id is what receiveResponse uses to match the server's response to this
            // message.
            String sid = connector.sendTextMessage(UUID.randomUUID().toString(), user.getString("userId"),
                    user.getString("nickName"), user.optString("headIcon"), to, content, 1, seq++, type, null);
            // Waits up to 5000 for the response. A null from a timeout and a status other than 0
            // both fail the test.
            TextResponse r = (TextResponse) connector.receiveResponse(sid, 5000);
            if (r == null || r.getStatus() != 0) {
                throw new AssertionError("message not accepted: " + r);
            }
        }

        public void close() {
            // Ends this peer's IM connection; tests call it when the chat partner is no longer
            // needed.
            connector.stopConnect();
        }
    }
}

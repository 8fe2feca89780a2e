/*
 * Checks how PhoneConnector reads IM frames by playing the server over a plain loopback
 * ServerSocket. handshakeStart runs connect on a worker thread, accepts it, reads the handshake
 * frame and keeps its sid. The test then writes a handshake answer echoing that sid, waits for
 * connect to return 0, and writes text frames split at its own byte boundaries. frame and
 * readFrame build and parse the 10-byte header, text messages reach the received queue through the
 * listener, and acks come back on the same socket.
 */
package com.lanvotia.sameway.im.imclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM frame codec as the client reads it: [int32 length][byte version][byte type][int32 seq][JSON],
 * frames joined in one read, and a frame split over reads (its length header too) and larger than the
 * receive buffer. The server side is a plain socket here, so the byte boundaries are the test's.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    private ServerSocket server;
    private Socket peer;
    private PhoneConnector connector;
    /**
     * Runs connect, which blocks until the handshake answer arrives, so the test thread can act as
     * the server in the meantime.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * Filled by the listener on the connector's thread and drained by next, which waits up to five
     * seconds per message.
     */
    private final BlockingQueue<TextRequest> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which handshakeStart passes to the connector; a
        // backlog of 1 is enough for the single client.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        if (connector != null) {
            // The connector is stopped before its peer socket is closed. shutdownNow runs last to
            // interrupt a connect still blocked after a failed test.
            connector.stopConnect();
        }
        if (peer != null) {
            peer.close();
        }
        server.close();
        exec.shutdownNow();
    }

    @Test
    public void joinedFramesAreEachHandledAndAcked() throws Exception {
        // 42 is the last received seq to resume from, and it must come back as the handshake
        // frame's seq.
        DataInputStream in = handshakeStart(42);
        // the handshake answer and two messages in one write
        OutputStream out = peer.getOutputStream();
        // All three frames go out in one write, so the client has to split them by their length
        // fields rather than by reads.
        out.write(concat(handshakeAnswer(), text(5, "m1", "one"), text(6, "m2", "two")));
        out.flush();
        // connect returns 0 once the answer is accepted; the five-second limit keeps a rejected
        // handshake from hanging the test.
        assertEquals(0, (int) connected.get(5, TimeUnit.SECONDS));

        assertEquals("one", next().getContent());
        assertEquals("two", next().getContent());
        // each message is acked with type 5, its sid and its seq
        assertAck(readFrame(in), "m1", 5);
        assertAck(readFrame(in), "m2", 6);
    }

    @Test
    public void splitFrameLargerThanTheBufferIsReadWhole() throws Exception {
        handshakeStart(0);
        OutputStream out = peer.getOutputStream();
        out.write(handshakeAnswer());
        out.flush();
        assertEquals(0, (int) connected.get(5, TimeUnit.SECONDS));

        StringBuilder longText = new StringBuilder();
        // Each 同路 is six UTF-8 bytes and the numbers 0 to 299 add 790 digits, so the content alone
        // is 2590 bytes, far past the first cuts.
        for (int i = 0; i < 300; i++) {
            longText.append("同路").append(i);
        }
        byte[] frame = text(7, "m3", longText.toString());
        // length header split after 2 bytes, then the rest in two parts
        int[] cuts = {0, 2, 700, frame.length};
        for (int i = 0; i + 1 < cuts.length; i++) {
            out.write(frame, cuts[i], cuts[i + 1] - cuts[i]);
            out.flush();
            // The pause gives the client time to read each piece on its own instead of finding
            // them joined.
            Thread.sleep(150);
        }
        // The content must arrive complete and unchanged as one message.
        assertEquals(longText.toString(), next().getContent());
    }

    /**
     * Set by handshakeStart; the tests read it only after calling that.
     */
    private Future<Integer> connected;

    /** Starts the app's connector, accepts it and reads its handshake (type 1, seq = last received seq). */
    private DataInputStream handshakeStart(final int baseSeq) throws Exception {
        // "7" and "tok" are the values the handshake body must carry as fromUser and token.
        connector = new PhoneConnector("127.0.0.1", server.getLocalPort(), "7", "tok");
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
        connected = exec.submit(() -> connector.connect(5000, baseSeq));
        // Both the accept and the later reads time out after five seconds, so a connector that
        // never connects or sends fails the test instead of hanging it.
        server.setSoTimeout(5000);
        peer = server.accept();
        peer.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        Object[] hand = readFrame(in);
        assertEquals(1, hand[0]);
        assertEquals(baseSeq, hand[1]);
        JSONObject json = (JSONObject) hand[2];
        assertEquals("7", json.getString("fromUser"));
        assertEquals("tok", json.getString("token"));
        // Saved because handshakeAnswer must echo it, so handshakeAnswer is only usable after
        // handshakeStart.
        handSid = json.getString("sid");
        return in;
    }

    private String handSid;

    private byte[] handshakeAnswer() throws Exception {
        // A type 1 frame with seq 0, the echoed sid and status 300; with this answer the test
        // expects connect to report 0.
        return frame(1, 0, new JSONObject().put("sid", handSid).put("status", 300)
                .put("message", "ok").put("skey", "k").toString());
    }

    private TextRequest next() throws InterruptedException {
        TextRequest t = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("message not received", t);
        return t;
    }

    private static void assertAck(Object[] ack, String sid, int seq) throws Exception {
        assertEquals(5, ack[0]);
        assertEquals(seq, ack[1]);
        JSONObject json = (JSONObject) ack[2];
        assertEquals(sid, json.getString("sid"));
        assertEquals(0, json.getInt("status"));
    }

    /**
     * A type 4 text frame from user "8" to "7"; only the seq, sid and content vary between tests.
     */
    private static byte[] text(int seq, String sid, String content) throws Exception {
        return frame(4, seq, new JSONObject().put("sid", sid).put("fromUser", "8").put("fromNick", "B")
                .put("fromImage", "b.jpg").put("toUser", "7").put("content", content)
                .put("ts", 1000L).put("hashCode", "h").put("type", 0).toString());
    }

    /**
     * The length counts the whole frame, header included, so a 20-byte body gives 30. Then come
     * version 1, the type byte, a four-byte seq and the body, all big-endian as ByteBuffer writes
     * by default.
     */
    private static byte[] frame(int type, int seq, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(10 + body.length);
        b.putInt(10 + body.length).put((byte) 1).put((byte) type).putInt(seq).put(body);
        return b.array();
    }

    /**
     * Mirrors frame: it reads the 10-byte header, fails on any version but 1, then reads length −
     * 10 body bytes. type and seq are boxed as Integer so that assertEquals(5, ack[0]) compares
     * like with like.
     */
    private static Object[] readFrame(DataInputStream in) throws Exception {
        int length = in.readInt();
        byte version = in.readByte();
        assertEquals(1, version);
        int type = in.readByte();
        int seq = in.readInt();
        byte[] body = new byte[length - 10];
        in.readFully(body);
        return new Object[]{type, seq, new JSONObject(new String(body, StandardCharsets.UTF_8))};
    }

    /**
     * Joins the parts in order into one array so they can go out in a single write.
     */
    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        ByteBuffer b = ByteBuffer.allocate(n);
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }
}

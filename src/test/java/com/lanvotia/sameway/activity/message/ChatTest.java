/*
 * Drives the chat screen end to end over live IM traffic: the app runs logged in as A with its
 * SocketService connection, while a Peer logs in as B and queues every text message it receives.
 * The first test sends a text and a recorded voice message from ChatActivity, checks what B got,
 * has B reply, then checks A's chat list, A's conversation row and audio playback. The second test
 * checks that a blank message never leaves. Background threads do the network work, so every check
 * either polls B's queue while idling the main looper or retries through Waits.until.
 */
package com.lanvotia.sameway.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.MainActivity;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.imclient.TextRequest;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.MessageType;
import com.lanvotia.sameway.services.SocketService;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Two users chat: the app is logged in as A, B is a second IM client. What A sends from the chat
 * screen (text, a recorded voice message) reaches B; B's answers show in A's conversation list and
 * chat screen, and the voice plays. An empty message is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A's registration result (userId, token, nickName ...), which loginApp turns into the app's
     * session.
     */
    private JSONObject a;
    private MessageTestUsers.Peer b;
    private String bId;

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @Before
    public void setUp() throws Exception {
        a = MessageTestUsers.register("甲");
        JSONObject bUser = MessageTestUsers.register("乙");
        bId = bUser.getString("userId");
        // The app must be logged in as A before the service is started below, so that the IM
        // connection opened there belongs to A.
        MessageTestUsers.loginApp(a);
        b = new MessageTestUsers.Peer(bUser);
        // the IM connection the app keeps
        SameWayApplication.getContext().startService(new Intent(SameWayApplication.getContext(), SocketService.class));
        // Without this the app never connects, and B's messages to A would have nowhere to arrive.
        MessageTestUsers.runSocketService();
    }

    @After
    public void tearDown() {
        // B's connector is closed only here. The app's connection is stopped as well, so the next
        // test starts without either socket.
        b.close();
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
    }

    /**
     * ChatActivity takes the chat partner from the friendjid and friendname extras. setup() runs
     * it through create, start and resume.
     */
    private ChatActivity openChat() throws Exception {
        Intent i = new Intent(SameWayApplication.getContext(), ChatActivity.class)
                .putExtra("friendjid", bId).putExtra("friendname", "乙");
        return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
    }

    @Test
    public void textAndVoiceReachTheOtherUserAndTheAnswersShowInListAndChat() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ChatActivity chat = openChat();

        // A writes and sends a text
        ((TextView) chat.findViewById(R.id.send_text)).setText("你好乙");
        chat.findViewById(R.id.chat_send).performClick();
        // Blocks until B's listener has queued the message, which shows the text passed through
        // the IM server and not just into the local list.
        TextRequest text = next();
        assertEquals("你好乙", text.getContent());
        assertEquals(a.getString("userId"), text.getFromUser());
        // Waits for the newest local message's status to become 0, so the text's send has settled
        // before recording begins.
        Waits.until(() -> chat.messages.get(chat.messages.size() - 1).getMsgStatus() == 0);

        // A holds the record button, speaks two seconds, lets go
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across reads, so the wave continues without a jump
            // between buffers.
            private int t;

            // Feeds a 440 Hz sine of amplitude 6000 at 8000 samples per second. It sleeps size/8
            // ms per read so samples arrive in real time: a 160-sample read sleeps 20 ms.
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples, which lets the recording thread end
                    // when it is stopped.
                    return 0;
                }
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (6000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
                }
                return size;
            }
        });
        View record = chat.findViewById(R.id.btn_speak);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The real sleep gives the recording thread about 8000 samples. idleFor then moves the
        // main looper's clock two seconds, so timed tasks posted by the press run before the
        // release.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        TextRequest voice = next();
        assertEquals(MessageType.TYPE_VOICE.ordinal(), voice.getType());
        // A voice message's content is a download URL, and the file it points to must be
        // Ogg-wrapped Speex.
        byte[] spx = MessageTestUsers.download(voice.getContent());
        assertEquals("OggS", new String(spx, 0, 4, "ISO-8859-1"));
        // An Ogg page header is 27 bytes plus one segment-table byte for a single-segment first
        // page, so the Speex header's 8-byte magic starts at offset 28.
        assertEquals("Speex   ", new String(spx, 28, 8, "ISO-8859-1"));

        // B answers with the voice message and a text
        b.send(a.getString("userId"), voice.getContent(), MessageType.TYPE_VOICE.ordinal());
        b.send(a.getString("userId"), "收到", 0);
        Waits.until(() -> chat.messages.size() >= 4
                && "收到".equals(chat.messages.get(chat.messages.size() - 1).getMsgbody()));
        // The text is the last message, so the voice reply sits just before it.
        final int voiceAt = chat.messages.size() - 2;
        ChatDb answerVoice = chat.messages.get(voiceAt);
        assertEquals(MessageType.TYPE_VOICE.ordinal(), answerVoice.getMsgType());
        // "left" marks a message received from the partner, as opposed to one A sent.
        assertEquals("left", answerVoice.getTypedir());
        assertEquals(voice.getContent(), answerVoice.getFileUrl());

        // the conversation with B in A's list shows the latest message
        MainActivity home = main.get();
        // Opening the messages tab creates the conversation fragment. Idling lets that transaction
        // run before the fragment is looked up.
        home.findViewById(R.id.radio_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationFragment list = conversations(home);
        Waits.until(() -> row(list, bId) != null && "收到".equals(row(list, bId).getCovContent()));

        // A taps B's voice message and it plays
        AtomicInteger played = new AtomicInteger();
        // Counts the bytes written to any AudioTrack; more than 8000 shows that audio was actually
        // streamed, not merely that a player was started.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        ListView listView = chat.findViewById(R.id.chat_listview);
        // Builds the voice row at voiceAt straight from the adapter and clicks its content panel
        // to start playback.
        chat.chatAdapter.getView(voiceAt, null, listView).findViewById(R.id.content_panel).performClick();
        Waits.until(() -> played.get() > 8000);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        ChatActivity chat = openChat();
        int before = chat.messages.size();
        ((TextView) chat.findViewById(R.id.send_text)).setText("   ");
        // The three spaces set just above must count as empty, the same as no text at all.
        chat.findViewById(R.id.chat_send).performClick();
        // Runs the click's posted work so the toast, if any, has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("发送信息为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, chat.messages.size());
        // A one-second poll gives a wrongly sent message time to reach B; null means nothing
        // arrived.
        assertNull(b.received.poll(1, TimeUnit.SECONDS));
    }

    /**
     * Polls B's queue in 20 ms slices for up to 15 seconds and returns the first message. It idles
     * the main looper before each poll so work the app posts to the main thread can run.
     */
    private TextRequest next() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TextRequest t = b.received.poll(20, TimeUnit.MILLISECONDS);
            if (t != null) {
                return t;
            }
        }
        throw new AssertionError("B received nothing");
    }

    /**
     * Returns the first ConversationFragment in the main activity. The messages tab must already
     * have been opened and idled, otherwise this fails the test.
     */
    static ConversationFragment conversations(MainActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationFragment) {
                return (ConversationFragment) f;
            }
        }
        throw new AssertionError("no conversation list");
    }

    /**
     * Returns the row for friendId, or null while the list does not have it yet, which lets
     * Waits.until keep retrying.
     */
    static ConversationDb row(ConversationFragment list, String friendId) {
        for (ConversationDb c : list.covdata) {
            if (friendId.equals(c.getFriendId())) {
                return c;
            }
        }
        return null;
    }
}

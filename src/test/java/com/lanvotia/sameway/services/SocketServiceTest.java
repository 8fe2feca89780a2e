/*
 * Starts SocketService for a signed-in user, sends the connectivity broadcast, and waits until the
 * PhoneConnector held by IMManager has a new, connected SocketChannel. A second user then sends
 * over its own connection. The message must land in ChatDb under the sender's id, showing that the
 * rebuilt connection receives.
 */
package com.lanvotia.sameway.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanvotia.sameway.SameWayApplication;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.message.MessageTestUsers;
import com.lanvotia.sameway.im.IMManager;
import com.lanvotia.sameway.im.imclient.PhoneConnector;
import com.lanvotia.sameway.model.ChatDb;

import java.nio.channels.SocketChannel;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The IM service builds a new connection when the network comes back, and messages arrive on it. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    @BeforeClass
    public static void servers() {
        StandInServer.startOnce();
    }

    @After
    public void tearDown() {
        // Stops the shared IMManager connection so it does not outlive the test.
        IMManager.getInstance(SameWayApplication.getContext()).stopConnect();
    }

    @Test
    public void reconnectsWhenTheNetworkComesBack() throws Exception {
        JSONObject a = MessageTestUsers.register("甲");
        JSONObject b = MessageTestUsers.register("乙");
        MessageTestUsers.loginApp(a);
        SameWayApplication.getContext().startService(new Intent(SameWayApplication.getContext(), SocketService.class));
        MessageTestUsers.runSocketService();
        PhoneConnector connector = IMManager.getInstance(SameWayApplication.getContext()).getPhoneConnector();
        // Kept so a rebuilt channel can be told from the original by identity.
        SocketChannel before = connector.getSocketChannel();

        // Plays the network coming back, which the service is expected to answer by reconnecting.
        SameWayApplication.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The channel must be a different object and connected, so keeping the old socket does not
        // pass.
        Waits.until(() -> connector.getSocketChannel() != null && connector.getSocketChannel() != before
                && connector.isConnected());

        MessageTestUsers.Peer peer = new MessageTestUsers.Peer(b);
        peer.send(a.getString("userId"), "又连上了", 0);
        peer.close();
        // Polls until a ChatDb row keyed by the sender's id appears, then reads the body of the
        // newest such row.
        Waits.until(() -> !DataSupport.where("userAccount = ?", b.optString("userId")).find(ChatDb.class).isEmpty());
        List<ChatDb> got = DataSupport.where("userAccount = ?", b.getString("userId")).find(ChatDb.class);
        assertEquals("又连上了", got.get(got.size() - 1).getMsgbody());
    }
}

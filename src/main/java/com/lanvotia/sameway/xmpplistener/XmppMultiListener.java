/*
 * Packet listener that reads a message's body, its "time" body, the sender's local name and
 * resource, and the account stored under xmppopenfire preferences. If "time" is missing, it falls
 * back to the current time formatted with style 7. It then compares the sender's resource with
 * that account.
 */
package com.lanvotia.sameway.xmpplistener;

import android.content.Context;

import com.lanvotia.sameway.util.Utils;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class XmppMultiListener implements PacketListener {
    private Context context;
    private String account;

    public XmppMultiListener(Context con) {

        context = con;
        account = Utils.getInstance().getSharedPreferences("xmppopenfire",
                "account", "", con);

    }

    @Override
    public void processPacket(Packet packet) {
        Message msg = (Message) packet;
        String msgbody = msg.getBody();
        String time = msg.getBody("time");
        // parseResource returns the part after the slash of the full from address. For example,
        // room@host/nick gives nick.
        String senderJID = StringUtils.parseResource(msg.getFrom());
        String selfJID = account;
        String fromuser = StringUtils.parseName(msg.getFrom());
        if (time == null)
            time = Utils.getInstance().SimpleFormat(new Date(),
                    7);
        if (senderJID.equals(selfJID)) {

        }
    }
}

/*
 * Turns each presence packet into a broadcast that carries the sender's bare address as "jid". For
 * available, unavailable, subscribe and unsubscribe presences it also adds a matching "type"
 * extra.
 */
package com.lanvotia.sameway.xmpplistener;

import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 用户订阅好友信息返回监听类
 */
public class XmppSubscriptListener implements PacketListener {
    private Context context;

    public XmppSubscriptListener(Context context) {
        this.context = context;
    }

    @Override
    public void processPacket(Packet packet) {
        Presence p = (Presence) packet;
        // parseBareAddress drops the resource. For example, user@host/phone gives user@host.
        String jid = StringUtils.parseBareAddress(p.getFrom());
        String type = p.getType().name();
        Intent i = new Intent();
        i.putExtra("jid", jid);
        if (type.equals(Presence.Type.available.toString())) {
            i.putExtra("type", "available");
        } else if (type.equals(Presence.Type.unavailable.toString())) {
            i.putExtra("type", "unavailable");
        } else if (type.equals(Presence.Type.subscribe.toString())) {
            i.putExtra("type", "subscribe");
        } else if (type.equals(Presence.Type.unsubscribe.toString())) {
            i.putExtra("type", "unsubscribe");
        }
        // Presence types other than the four checked are still broadcast, but without a "type"
        // extra.
        context.sendBroadcast(i);
    }

}

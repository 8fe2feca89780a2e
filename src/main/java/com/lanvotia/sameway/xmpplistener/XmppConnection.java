/*
 * Wraps a single Smack XMPPConnection per process behind a lazily created singleton. Calls go in
 * order: openConnection connects, then login authenticates and registers listeners for one-to-one
 * chats, group-chat messages and presence packets. Only after that do the roster methods act,
 * since each checks isConnection first. None of these methods throws: they return false or an
 * empty list, and a failed open clears the connection.
 */
package com.lanvotia.sameway.xmpplistener;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * The one XMPP connection of the app (Smack 3.2.1): opens it, logs in, and reads and changes
 * the roster.
 */
public class XmppConnection {
    private static final String SERVER_HOST = "127.0.0.1";
    private static final int SERVER_PORT = 5222;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static XmppConnection instance;

    private XMPPConnection connection;
    private XmppReconnectionThread reconnectionThread;

    private XmppConnection(Context context) {
        reconnectionThread = new XmppReconnectionThread(this, context);
    }

    public static synchronized XmppConnection getInstance(Context context) {
        if (instance == null)
            instance = new XmppConnection(context.getApplicationContext());
        return instance;
    }

    public XmppReconnectionThread getReconnectionThread() {
        return reconnectionThread;
    }

    public boolean isConnection() {
        // True only when a connection exists, is connected and has logged in; the roster methods
        // rely on all three.
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public boolean openConnection() {
        try {
            // An existing live connection is reused and counts as success; a new one is built only
            // when there is none or it has dropped.
            if (connection == null || !connection.isConnected()) {
                ConnectionConfiguration config = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT);
                // Smack's automatic reconnection is off, so a dropped connection stays down until
                // openConnection runs again.
                config.setReconnectionAllowed(false);
                connection = new XMPPConnection(config);
                connection.connect();
            }
            return true;
        } catch (Exception e) {
            // Clearing the field makes both login and isConnection return false until an open
            // succeeds.
            connection = null;
            return false;
        }
    }

    public void closeConnection() {
        if (connection != null)
            connection.disconnect();
        connection = null;
    }

    public boolean login(String account, String password, Context context) {
        if (connection == null)
            return false;
        try {
            connection.login(account, password);
            // Listeners are added only after login succeeds, so a failed login registers none;
            // each successful call adds a fresh set.
            connection.getChatManager().addChatListener(new XmppChatManagerListener(context));
            connection.addPacketListener(new XmppMultiListener(context), new MessageTypeFilter(Message.Type.groupchat));
            connection.addPacketListener(new XmppSubscriptListener(context), new PacketTypeFilter(Presence.class));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<RosterGroup> getGroups() {
        List<RosterGroup> groups = new ArrayList<RosterGroup>();
        if (isConnection())
            groups.addAll(connection.getRoster().getGroups());
        return groups;
    }

    public boolean addGroup(String groupName) {
        if (!isConnection())
            return false;
        try {
            connection.getRoster().createGroup(groupName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean addUser(String userJid, String name, String groupName) {
        if (!isConnection())
            return false;
        try {
            Roster roster = connection.getRoster();
            // The contact goes into exactly one group, the one named by groupName.
            roster.createEntry(userJid, name, new String[]{groupName});
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

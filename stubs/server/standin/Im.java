// Stand-in for the app's IM server: TCP frames [int32 length][byte version 1][byte type][int32 seq]
// [UTF-8 JSON] on port 6000 (handshake, register, heartbeat, text with ack or offline queue, group
// rooms, logged-in-elsewhere and notice pushes) and the UDP push on 6001 (notices to an offline user wait
// there until its push client acks them). Shares the store with the API stand-in.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts loopback TCP connections on one daemon thread and runs each Conn on its own daemon
 * thread, which reads length-prefixed frames and dispatches them by type in handle; replies and
 * pushes go out through Conn.send, which serializes writes on the Conn and closes it when a write
 * fails. ONLINE maps each user to the newest Conn: a second login replaces the entry, and the old
 * connection gets a type 9 notice and is closed. A text to an online user stays in the recipient
 * Conn's pending map until that recipient acks it with type 5; close moves unacked texts into the
 * store's offline table through queue, the same path texts to offline users take. Notices for
 * offline users are kept in offlineNotice and resent over UDP whenever that user's push client
 * polls with type 11, until a type 10 ack deletes them by sid. Per-user seq numbers come from
 * nextSeq, which is synchronized on the class.
 */
final class Im {
    /** The connection of each logged-in user. */
    static final Map<String, Conn> ONLINE = new ConcurrentHashMap<>();
    /** The last seq sent to each user (the client keeps the last one it received). */
    private static final Map<String, Integer> SEQ = new HashMap<>();
    /** Where each user's UDP push client last polled from. */
    private static final Map<String, SocketAddress> UDP_ADDR = new ConcurrentHashMap<>();
    private static DatagramSocket udp;

    static void start(int tcpPort, int udpPort) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        } catch (java.net.BindException e) {
            System.err.println("stand-in: IM port " + tcpPort + " busy, assuming another stand-in serves it");
            return;
        }
        daemon("standin-im-accept", () -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(s);
                    daemon("standin-im-conn", c);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
            daemon("standin-im-udp", Im::udpLoop);
        } catch (IOException e) {
            System.err.println("stand-in: UDP port " + udpPort + " busy");
        }
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static synchronized int nextSeq(String user) {
        int n = SEQ.getOrDefault(user, 0) + 1;
        SEQ.put(user, n);
        return n;
    }

    static byte[] frame(int type, int seq, String body) {
        byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(10 + b.length);
        buf.putInt(10 + b.length).put((byte) 1).put((byte) type).putInt(seq).put(b);
        return buf.array();
    }

    static JSONObject status(String sid, int status, String message) {
        JSONObject o = new JSONObject(true);
        o.put("sid", sid);
        o.put("status", status);
        o.put("message", message);
        o.put("ts", System.currentTimeMillis());
        return o;
    }

    static String tip(int msgtype, String content) {
        JSONObject t = new JSONObject(true);
        t.put("description", content);
        t.put("title", msgtype == 90 ? "途同" : "");
        JSONObject cc = new JSONObject();
        cc.put("msgType", String.valueOf(msgtype));
        t.put("custom_content", cc);
        return t.toJSONString();
    }

    static JSONObject notify(String from, String to, int type, String tip) {
        JSONObject n = new JSONObject(true);
        n.put("sid", UUID.randomUUID().toString());
        n.put("fromUser", from);
        n.put("toUser", to);
        n.put("type", type);
        n.put("tip", tip);
        n.put("ts", System.currentTimeMillis());
        n.put("hashCode", "");
        return n;
    }

    /**
     * A notice the API added: type 9 (type 1) to the user's connection; else it waits until the user's UDP push
     * client acks it, pushed now if it polls and again at each poll (the next login starts one).
     */
    static void pushNotice(String to, String from, int msgtype, String content) {
        JSONObject n = notify(from, to, 1, tip(msgtype, content));
        Conn c = ONLINE.get(to);
        if (c != null) {
            c.send(9, nextSeq(to), n.toJSONString());
        } else {
            JSONObject q = new JSONObject(true);
            q.put("toUser", to);
            q.put("sid", n.getString("sid"));
            q.put("notice", n.toJSONString());
            synchronized (Store.LOCK) {
                Store.add("offlineNotice", q);
            }
            udpSend(UDP_ADDR.get(to), 1, q.getString("notice"));
        }
    }

    static void udpSend(SocketAddress a, int type, String body) {
        if (a == null || udp == null) return;
        byte[] f = frame(type, 1, body);
        try {
            udp.send(new DatagramPacket(f, f.length, a));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A message for the offline queue, in the shape notice/queryOffLineMsg answers. */
    static JSONObject offline(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("fromUser", m.getString("fromUser"));
        o.put("fromNick", m.getString("fromNick"));
        o.put("fromImage", m.getString("fromImage"));
        o.put("toUser", m.getString("toUser"));
        o.put("content", m.getString("content"));
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date(m.getLongValue("ts"))));
        o.put("msgId", m.getString("sid"));
        o.put("type", m.getIntValue("type"));
        if (m.get("extJSON") != null) o.put("extJSON", m.get("extJSON"));
        return o;
    }

    static void queue(JSONObject m) {
        synchronized (Store.LOCK) {
            Store.add("offline", offline(m));
        }
        pushNoticeUdpOnly(m.getString("toUser"));
    }

    /** Tells a polling UDP client (msgType 70) that offline messages wait. */
    static void pushNoticeUdpOnly(String to) {
        udpSend(UDP_ADDR.get(to), 2, notify("0", to, 1, tip(70, "")).toJSONString());
    }

    static void udpLoop() {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() < 10) continue;
                int type = buf[5];
                String body = new String(buf, 10, p.getLength() - 10, StandardCharsets.UTF_8);
                if (type == 11 && !body.isEmpty()) {
                    String user = JSON.parseObject(body).getString("fromUser");
                    if (user == null) continue;
                    UDP_ADDR.put(user, p.getSocketAddress());
                    List<String> waiting = new ArrayList<>();
                    synchronized (Store.LOCK) {
                        for (JSONObject q : Store.find("offlineNotice", "toUser", user)) waiting.add(q.getString("notice"));
                    }
                    for (String n : waiting) udpSend(p.getSocketAddress(), 1, n);
                } else if (type == 10 && !body.isEmpty()) {
                    synchronized (Store.LOCK) {
                        Store.del("offlineNotice", "sid", JSON.parseObject(body).getString("sid"));
                    }
                }
            } catch (Exception e) {
                if (udp.isClosed()) return;
                e.printStackTrace();
            }
        }
    }

    static final class Conn implements Runnable {
        final Socket s;
        final DataOutputStream out;
        String user;
        /** Delivered texts not yet acked, by sid. */
        final Map<String, JSONObject> pending = new LinkedHashMap<>();
        volatile boolean closed;

        Conn(Socket s) throws IOException {
            this.s = s;
            this.out = new DataOutputStream(s.getOutputStream());
        }

        void send(int type, int seq, String body) {
            boolean failed = false;
            synchronized (this) {
                if (closed) return;
                try {
                    out.write(frame(type, seq, body));
                    out.flush();
                } catch (IOException e) {
                    failed = true;
                }
            }
            if (failed) close();
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(s.getInputStream())) {
                while (true) {
                    int len = in.readInt();
                    if (len < 10) break;
                    byte[] b = new byte[len - 4];
                    in.readFully(b);
                    int type = b[1];
                    int seq = ByteBuffer.wrap(b, 2, 4).getInt();
                    String body = b.length > 6 ? new String(b, 6, b.length - 6, StandardCharsets.UTF_8) : "";
                    handle(type, seq, body);
                }
            } catch (Exception ignored) {
            } finally {
                close();
            }
        }

        void handle(int type, int seq, String body) {
            JSONObject j = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            String sid = j.getString("sid");
            switch (type) {
                case 1: {
                    user = j.getString("fromUser");
                    Conn old = user == null ? null : ONLINE.put(user, this);
                    if (old != null && old != this) {
                        old.send(9, nextSeq(user), Im.notify("0", user, 0, "您的账号在另一台设备登录").toJSONString());
                        old.close();
                    }
                    JSONObject r = status(sid, 300, "ok");
                    r.remove("ts");
                    r.put("skey", UUID.randomUUID().toString().replace("-", ""));
                    send(1, seq, r.toJSONString());
                    break;
                }
                case 12:
                    send(13, seq, status(sid, 0, "ok").toJSONString());
                    break;
                case 3:
                    send(3, seq, null);
                    break;
                case 4: {
                    String to = j.getString("toUser");
                    if (to == null || user == null) {
                        send(5, seq, status(sid, 1, "no recipient").toJSONString());
                        break;
                    }
                    JSONObject sender;
                    boolean shielded;
                    synchronized (Store.LOCK) {
                        sender = Store.card(j.getString("fromUser"));
                        shielded = Store.one("stopChat", "currentUserId", to, "otherUserId", j.getString("fromUser")) != null;
                    }
                    j.putIfAbsent("fromNick", sender.getString("nickName"));
                    j.putIfAbsent("fromImage", sender.getString("headIcon"));
                    if (j.getString("fromNick") == null) j.put("fromNick", "");
                    if (j.getString("fromImage") == null) j.put("fromImage", "");
                    j.putIfAbsent("hashCode", "");
                    j.putIfAbsent("ts", System.currentTimeMillis());
                    send(5, seq, status(sid, 0, "ok").toJSONString());
                    // the recipient shielded the sender (ChatSetting's 屏蔽): nothing delivered, nothing kept
                    if (shielded) break;
                    Conn c = ONLINE.get(to);
                    if (c != null && c.deliver(j)) break;
                    queue(j);
                    break;
                }
                case 5:
                    synchronized (this) {
                        pending.remove(sid);
                    }
                    break;
                case 7: {
                    String g = j.getString("groupId");
                    send(8, seq, status(sid, 0, "ok").toJSONString());
                    JSONObject m = new JSONObject(true);
                    for (String k : new String[]{"sid", "fromUser", "fromNick", "fromImage", "groupId", "content", "ts", "hashCode"})
                        m.put(k, j.get(k) == null ? "" : j.get(k));
                    if ("".equals(m.get("ts"))) m.put("ts", System.currentTimeMillis());
                    java.util.List<String> members = new ArrayList<>();
                    synchronized (Store.LOCK) {
                        Store.add("roomMsg", new JSONObject(new LinkedHashMap<>(m)));
                        for (JSONObject x : Store.find("roomMember", "groupId", g)) members.add(x.getString("userId"));
                    }
                    for (String u : members) {
                        Conn c = ONLINE.get(u);
                        if (c != null && !u.equals(user)) c.send(7, nextSeq(u), m.toJSONString());
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /** Sends a text on, kept pending until acked (a close queues it); false if the connection is gone. */
        boolean deliver(JSONObject m) {
            synchronized (this) {
                if (closed) return false;
                pending.put(m.getString("sid"), m);
            }
            send(4, nextSeq(user), m.toJSONString());
            return true;
        }

        void close() {
            synchronized (this) {
                if (closed) return;
                closed = true;
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (user != null) ONLINE.remove(user, this);
            // Texts delivered but never acked go to the offline queue instead.
            java.util.List<JSONObject> left;
            synchronized (this) {
                left = new ArrayList<>(pending.values());
                pending.clear();
            }
            for (JSONObject m : left) queue(m);
        }
    }
}

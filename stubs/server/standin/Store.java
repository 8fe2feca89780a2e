// Stand-in for the app's API/IM server: the in-memory store shared by the HTTP endpoints and the
// IM server (tables of JSON records, users, uploads, notices).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Store {
    /** Every handler and the IM server work under this lock. */
    static final Object LOCK = new Object();
    private static final Map<String, List<JSONObject>> T = new HashMap<>();
    private static int seq = 1000;
    private static long lastTs;
    /** Profile fields joined onto records that name a user. */
    static final String[] PROFILE = {"nickName", "headIcon", "sex", "birthday", "age", "lev", "sign", "celebrityMedal",
            "medalName", "medal", "systemAccount", "targetArea"};

    static List<JSONObject> t(String name) {
        return T.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static synchronized int nextId() {
        return ++seq;
    }

    /** Milliseconds, strictly increasing, so records keep their order. */
    static synchronized long now() {
        long n = System.currentTimeMillis();
        lastTs = Math.max(n, lastTs + 1);
        return lastTs;
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** A time parameter as ms: a number, or a date text; 0 when empty or unreadable. */
    static long time(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        s = s.trim();
        if (s.matches("\\d{9,}")) return Long.parseLong(s);
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    static JSONObject add(String table, JSONObject r) {
        // A request's own "id" parameter never becomes a record's id (users get theirs before).
        if (!"user".equals(table) || !r.containsKey("id")) r.put("id", nextId());
        long ts = now();
        r.put("_ts", ts);
        r.putIfAbsent("createTime", fmt(ts));
        r.put("updateTime", fmt(ts));
        t(table).add(r);
        return r;
    }

    static void touch(JSONObject r) {
        long ts = now();
        r.put("_ts", ts);
        r.put("updateTime", fmt(ts));
    }

    static boolean eq(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static JSONObject get(String table, Object id) {
        return one(table, "id", id);
    }

    /** Records whose fields equal the given key/value pairs. */
    static List<JSONObject> find(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : t(table)) if (match(r, kv)) out.add(r);
        return out;
    }

    static JSONObject one(String table, Object... kv) {
        for (JSONObject r : t(table)) if (match(r, kv)) return r;
        return null;
    }

    static int del(String table, Object... kv) {
        int n = 0;
        for (Iterator<JSONObject> it = t(table).iterator(); it.hasNext(); ) {
            if (match(it.next(), kv)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    static int count(String table, Object... kv) {
        return find(table, kv).size();
    }

    private static boolean match(JSONObject r, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2) if (!eq(r.get((String) kv[i]), kv[i + 1])) return false;
        return true;
    }

    // ---- users ----

    static JSONObject user(Object id) {
        return id == null || "".equals(id) ? null : get("user", id);
    }

    static String nick(Object id) {
        JSONObject u = user(id);
        return u == null ? "" : u.getString("nickName");
    }

    static int age(String birthday) {
        long b = time(birthday);
        if (b == 0) return 0;
        Calendar c = Calendar.getInstance(), n = Calendar.getInstance();
        c.setTimeInMillis(b);
        int a = n.get(Calendar.YEAR) - c.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) a--;
        return Math.max(a, 0);
    }

    /** The public card of a user: id, userId and the profile fields. */
    static JSONObject card(Object id) {
        JSONObject u = user(id);
        JSONObject c = new JSONObject();
        if (u == null) return c;
        c.put("id", u.get("id"));
        c.put("userId", u.get("id"));
        for (String k : PROFILE) c.put(k, u.get(k));
        c.put("age", age(u.getString("birthday")));
        c.put("headicon", u.get("headIcon"));
        c.put("updateTime", u.get("updateTime"));
        c.put("loginTime", u.get("loginTime"));
        c.put("currentCity", u.get("currentCity"));
        return c;
    }

    /** A copy of the record, without internal fields, with the profile of the user it names joined. */
    static JSONObject join(JSONObject rec, Object userId) {
        JSONObject o = out(rec);
        JSONObject c = card(userId);
        for (String k : PROFILE) if (!o.containsKey(k) || "".equals(o.get(k))) o.put(k, c.get(k));
        return o;
    }

    /** Puts the user's card under userInfo (the posts and notices carry it). */
    static JSONObject withInfo(JSONObject o, Object userId) {
        o.put("userInfo", card(userId));
        return o;
    }

    /** A copy without the internal (_) fields. */
    static JSONObject out(JSONObject rec) {
        JSONObject o = new JSONObject(true);
        for (Map.Entry<String, Object> e : rec.entrySet()) if (!e.getKey().startsWith("_")) o.put(e.getKey(), e.getValue());
        return o;
    }

    // ---- files ----

    /** Keeps an uploaded part and returns the name it is served under. */
    static String saveFile(byte[] data, String fname, StandInServer.Req r) {
        String ext = fname.lastIndexOf('.') > 0 ? fname.substring(fname.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = "voice".equals(r.s("type")) ? ".spx" : ".jpg";
        String pre = r.key.contains("HeadIcon") || r.key.startsWith("userAccount/regist") ? "head" : "f";
        String name = pre + nextId() + "_" + Long.toString(System.nanoTime() % 1000000, 36) + ext;
        StandInServer.FILES.put(name, data);
        return name;
    }

    /** {width,height} of a stored image, 100x100 when it is not one. */
    static JSONObject size(String name) {
        JSONObject o = new JSONObject(true);
        int w = 100, h = 100;
        try {
            byte[] d = StandInServer.FILES.get(name);
            BufferedImage img = d == null ? null : ImageIO.read(new ByteArrayInputStream(d));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception ignored) {
        }
        o.put("width", w);
        o.put("height", h);
        return o;
    }

    static JSONArray sizes(List<String> names) {
        JSONArray a = new JSONArray();
        for (String n : names) a.add(size(n));
        return a;
    }

    // ---- notices ----

    /**
     * Adds a notice for a user (msgtype: 20 praise, 21/22 comment/reply, 30-34 invitation, 40 apply,
     * 50 follow, 61-63 carpool, 90 land) and pushes it over IM if the user is connected.
     */
    static JSONObject notice(Object to, Object from, int msgtype, int contentType, String content, JSONObject extra) {
        if (to == null || "".equals(to) || eq(to, from)) return null;
        JSONObject n = new JSONObject(true);
        n.put("toUserId", to);
        n.put("fromUserId", from);
        n.put("msgtype", String.valueOf(msgtype));
        n.put("contentType", contentType);
        n.put("content", content);
        n.put("isPull", 0);
        if (extra != null) n.putAll(extra);
        add("notice", n);
        Im.pushNotice(String.valueOf(to), String.valueOf(from), msgtype, content);
        return n;
    }
}

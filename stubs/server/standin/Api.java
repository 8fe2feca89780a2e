// Stand-in for the app's API server: the router, the envelope and paging helpers, and the account
// and profile endpoints (userAccount/*, userInfo/*, areabase/*, system/*).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Api {
    interface H {
        JSONObject run(Req r);
    }

    /** The SMS/voice code every code request "sends". */
    static final String CODE = "123456";
    static final Map<String, H> ROUTES = new HashMap<>();
    /** Signature parameters the app's signer adds (util.APIClient): the token is checked against ENDED, the others accepted. */
    static final Set<String> SIGN = new HashSet<>(List.of("token", "timestamp", "deviceid", "verify"));
    /** Tokens of sessions that a later login of the same account ended: requests carrying one answer 30008. */
    static final Set<String> ENDED = new HashSet<>();
    static final String ENDED_MSG = "您的账号在另一台设备登录";

    static {
        accounts();
        Feed.register();
        Social.register();
        More.register();
    }

    static void on(H h, String... keys) {
        for (String k : keys) ROUTES.put(k, h);
    }

    static JSONObject call(Req r) {
        H h = ROUTES.get(r.key);
        if (h == null) {
            System.err.println("stand-in: unknown endpoint " + r.key);
            return code(9998, "unknown endpoint " + r.key);
        }
        try {
            synchronized (Store.LOCK) {
                // the login endpoints start a new session whatever token the device still holds
                if (ENDED.contains(r.s("token")) && !r.key.matches("userAccount/(login|thirdILogin)")) {
                    JSONObject o = code(30008, ENDED_MSG);
                    o.put("result", ENDED_MSG);
                    return o;
                }
                return h.run(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return code(9999, "server error: " + e);
        }
    }

    // ---- envelope ----

    static JSONObject code(int c, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", c);
        o.put("resultMsg", msg);
        return o;
    }

    static JSONObject ok() {
        return code(10000, "success");
    }

    static JSONObject ok(Object result) {
        JSONObject o = ok();
        o.put("result", result);
        return o;
    }

    /** The result of a page: rows, more-pages flag and the total. */
    static class Page {
        List<JSONObject> rows = new ArrayList<>();
        boolean more;
        int total;
    }

    /**
     * Newest first; a time parameter (currentTime/updateTime/createTime/ts) keeps the rows older than
     * it (newer when {@code newer}), else currentPageNum (from 1) picks the page; pageSize (10).
     */
    static Page page(Req r, List<JSONObject> all, boolean newer) {
        List<JSONObject> l = new ArrayList<>(all);
        l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("_ts")).reversed());
        Page p = new Page();
        p.total = l.size();
        long t = Store.time(r.any("currentTime", "updateTime", "createTime", "ts", "beginTime"));
        int size = Math.max(1, r.i("pageSize", 10));
        int from = 0;
        if (t > 0) {
            List<JSONObject> f = new ArrayList<>();
            for (JSONObject o : l) {
                long sec = o.getLongValue("_ts") / 1000 * 1000;
                if (newer ? sec > t : sec < t) f.add(o);
            }
            l = f;
        } else {
            from = (Math.max(1, r.i("currentPageNum", 1)) - 1) * size;
        }
        for (int i = from; i < l.size() && i < from + size; i++) p.rows.add(l.get(i));
        p.more = l.size() > from + size;
        return p;
    }

    static JSONArray arr(List<JSONObject> l) {
        return new JSONArray(new ArrayList<>(l));
    }

    /** result: [rows] with the list extras. */
    static JSONObject list(Req r, Page p, List<JSONObject> rows) {
        JSONObject o = ok(arr(rows));
        extras(r, p, o);
        return o;
    }

    /** result: {data:[rows], data1:[]} with the list extras. */
    static JSONObject data(Req r, Page p, List<JSONObject> rows) {
        JSONObject res = new JSONObject(true);
        res.put("data", arr(rows));
        res.put("data1", new JSONArray());
        JSONObject o = ok(res);
        extras(r, p, o);
        return o;
    }

    static void extras(Req r, Page p, JSONObject o) {
        o.put("totalNum", p == null ? 0 : p.total);
        o.put("pageSize", r.i("pageSize", 10));
        o.put("currentPageNum", r.i("currentPageNum", 1));
        o.put("expand", p != null && p.more ? "1" : "0");
    }

    /** The request's parameters as a record (signature parameters left out). */
    static JSONObject fields(Req r, String... skip) {
        JSONObject o = new JSONObject(true);
        Set<String> sk = new HashSet<>(List.of(skip));
        for (String k : r.p.keySet()) if (!SIGN.contains(k) && !sk.contains(k) && !r.files.containsKey(k)) o.put(k, r.s(k));
        return o;
    }

    static String join(List<String> l) {
        return String.join(",", l);
    }

    // ---- accounts ----

    static boolean phoneOk(String p) {
        return p.matches("1\\d{10}");
    }

    static boolean codeOk(String phone, String code) {
        return Store.one("code", "phone", phone, "code", code) != null;
    }

    static JSONObject byPhone(String phone) {
        return phone.isEmpty() ? null : Store.one("user", "mobilePhone", phone);
    }

    /**
     * The plain password from what the app sends: Base64 of 3DES (DESede/ECB/PKCS5Padding) with the phone's
     * UTF-8 bytes as the key, zero-padded or cut to 24 bytes (as util.DES3Utils). Text that is no such
     * ciphertext is kept as it is.
     */
    static String plain(String sent, String phone) {
        try {
            byte[] key = java.util.Arrays.copyOf(phone.getBytes("UTF-8"), 24);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DESede"));
            return new String(c.doFinal(java.util.Base64.getDecoder().decode(sent)), "UTF-8");
        } catch (Exception e) {
            return sent;
        }
    }

    static JSONObject newUser(String phone, String password, Req r) {
        JSONObject u = new JSONObject(true);
        int id = Store.nextId();
        u.put("id", id);
        u.put("mobilePhone", phone);
        u.put("password", password);
        u.put("nickName", r.has("nickName") ? r.s("nickName") : "user" + id);
        u.put("sex", r.has("sex") ? r.s("sex") : "M");
        u.put("birthday", r.s("birthday"));
        u.put("headIcon", r.files.containsKey("file") ? r.files.get("file").get(0) : "");
        u.put("background", "");
        u.put("sign", "");
        u.put("lev", 0);
        u.put("scores", 0);
        u.put("integrity", 0);
        u.put("celebrityMedal", 0);
        u.put("medalName", "");
        u.put("medal", "");
        u.put("systemAccount", String.valueOf(10000000 + id));
        u.put("targetArea", "");
        u.put("homeTown", "");
        u.put("location", "");
        u.put("binding", phone.isEmpty() ? "0" : "1");
        u.put("market", r.s("market"));
        u.put("chatPrivateState", "0");
        u.put("loginTime", Store.fmt(Store.now()));
        return Store.add("user", u);
    }

    /** The score each credit level starts at (the app's table, activity/mine/creditlevel). */
    static final int[] LEVELS = {0, 100, 384, 750, 1380, 2400, 3900, 6000, 9600, 15600, 24000};

    /** Adds to a user's score for an action the app reported; the level follows from the score. */
    static void score(Object userId, int points) {
        JSONObject u = Store.user(userId);
        if (u == null) return;
        int s = u.getIntValue("scores") + points, lev = 0;
        while (lev + 1 < LEVELS.length && s >= LEVELS[lev + 1]) lev++;
        u.put("scores", s);
        u.put("lev", lev);
    }

    /** What the login endpoints give back: the profile, the session token and the signing key. */
    static JSONObject session(JSONObject u) {
        if (u.containsKey("token")) ENDED.add(u.getString("token"));
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("secretKey", UUID.randomUUID().toString().replace("-", ""));
        u.put("loginTime", Store.fmt(Store.now()));
        JSONObject o = Store.out(u);
        o.remove("password");
        o.put("userId", u.get("id"));
        o.put("age", Store.age(u.getString("birthday")));
        o.put("hometown", u.get("homeTown"));
        o.put("isBindPhone", u.get("binding"));
        return o;
    }

    static JSONObject me(Req r) {
        return Store.user(r.any("userId", "id", "accountId", "currentUserId", "loginId"));
    }

    static void accounts() {
        on(r -> {
            String phone = r.s("phone"), type = r.s("type");
            if (phone.isEmpty()) return code(9998, "phone missing");
            if (!phoneOk(phone)) return code(20003, "bad phone number");
            JSONObject u = byPhone(phone);
            if ("regist".equals(type) && u != null)
                return code(9994, "phone already registered");
            if ("forgetPwd".equals(type) && u == null) return code(20014, "account not registered");
            if ("updatePhone".equals(type) && u != null) return code(20020, "phone bound to another account");
            Store.del("code", "phone", phone);
            JSONObject c = new JSONObject();
            c.put("phone", phone);
            c.put("code", CODE);
            c.put("type", type);
            Store.add("code", c);
            return ok();
        }, "userInfo/getValidCode", "userInfo/getVoiceCode");
        on(r -> {
            if (Store.one("code", "phone", r.s("phone")) == null) return code(9996, "code expired");
            return codeOk(r.s("phone"), r.s("validCode")) ? ok() : code(9997, "wrong code");
        }, "userInfo/checkCode");
        on(r -> {
            String phone = r.s("mobilePhone");
            if (phone.isEmpty() || !r.has("password")) return code(9998, "params missing");
            if (!phoneOk(phone)) return code(20003, "bad phone number");
            if (!codeOk(phone, r.s("validCode"))) return code(20005, "wrong or expired code");
            if (byPhone(phone) != null) return code(9994, "phone already registered");
            JSONObject u = newUser(phone, plain(r.s("password"), phone), r);
            Store.del("code", "phone", phone);
            return r.key.endsWith("registUser") ? ok(session(u)) : ok(String.valueOf(u.get("id")));
        }, "userAccount/regist", "userAccount/registUser");
        on(r -> {
            String phone = r.any("phone", "mobilePhone", "userName", "account");
            if (phone.isEmpty() || !r.has("password")) return code(9998, "phone or password missing");
            JSONObject u = byPhone(phone);
            if (u == null) return code(20014, "该账号未注册，请注册!");
            if (!plain(r.s("password"), phone).equals(u.getString("password"))) return code(20015, "密码错误!");
            return ok(session(u));
        }, "userAccount/login");
        on(r -> {
            String ti = r.s("thirdIdentity");
            if (ti.isEmpty()) return code(9998, "thirdIdentity missing");
            JSONObject u = Store.one("user", "thirdIdentity", ti);
            if (u == null) {
                Req q = new Req(r.key);
                q.add("nickName", r.s("userName"));
                q.add("sex", "1".equals(r.s("userGender")) || "m".equalsIgnoreCase(r.s("userGender")) ? "M" : "F");
                u = newUser("", "", q);
                u.put("thirdIdentity", ti);
                u.put("headIcon", r.s("userIcon"));
            }
            return ok(session(u));
        }, "userAccount/thirdILogin");
        on(r -> {
            String phone = r.s("mobilePhone");
            if (phone.isEmpty() || !r.has("password")) return code(9998, "params missing");
            if (!phoneOk(phone)) return code(20003, "bad phone number");
            JSONObject u = byPhone(phone);
            if (u == null) return code(20001, "account not registered");
            if (!codeOk(phone, r.s("validCode"))) return code(20005, "wrong or expired code");
            u.put("password", plain(r.s("password"), phone));
            Store.del("code", "phone", phone);
            return ok();
        }, "userAccount/reset");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            return plain(r.s("password"), u.getString("mobilePhone")).equals(u.getString("password")) ? ok() : code(20015, "密码错误");
        }, "userAccount/checkPassWord");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            String phone = u.getString("mobilePhone");
            if (!plain(r.s("oldPassWord"), phone).equals(u.getString("password"))) return code(20015, "密码错误");
            u.put("password", plain(r.s("newPassWord"), phone));
            return ok();
        }, "userInfo/upDatePassWord");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            String phone = r.has("updatePhone") ? r.s("updatePhone") : r.s("phone");
            if (!codeOk(phone, r.s("validCode"))) return code(20005, "wrong or expired code");
            JSONObject other = byPhone(phone);
            if (other != null && other != u) return code(r.key.endsWith("updatePhone") ? 20020 : 20013, "phone bound to another account");
            if (other == u) return code(20011, "phone already bound to this account");
            u.put("mobilePhone", phone);
            u.put("binding", "1");
            if (r.has("password") && (u.getString("password") == null || u.getString("password").isEmpty())) u.put("password", plain(r.s("password"), phone));
            Store.del("code", "phone", phone);
            return ok();
        }, "userAccount/bindPhone", "userAccount/updatePhone");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            return "1".equals(u.getString("binding")) ? code(20011, "bound") : code(20012, "not bound");
        }, "userAccount/checkIsBindPhone");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            if (!"1".equals(u.getString("binding"))) return code(20012, "not bound");
            u.put("binding", "0");
            return ok();
        }, "userAccount/RelieveBind");

        // ---- profile ----
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            String[] keys = {"birthday", "homeTown", "homeTownPostCode", "location", "nickName", "sign", "chatPrivateState"};
            for (String k : keys) if (r.p.containsKey(k)) u.put(k, r.s(k));
            if (r.key.endsWith("updateKissState")) u.put("kissState", "1");
            Store.touch(u);
            return ok();
        }, "userInfo/updateUserInfoDate", "userInfo/updateUserInfoHomeTown", "userInfo/updateUserInfoLocation",
                "userInfo/updateUserInfoNickName", "userInfo/updateUserSign", "userInfo/updateChatPrivateState",
                "userInfo/updateKissState");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            List<String> f = r.allFiles();
            if (f.isEmpty()) return code(9996, "no image");
            u.put(r.key.endsWith("HeadIcon") ? "headIcon" : "background", f.get(0));
            return ok(f.get(0));
        }, "userInfo/updateUserHeadIcon", "userInfo/updateUserBackground");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            JSONArray a = new JSONArray();
            for (String f : r.allFiles()) {
                JSONObject p = new JSONObject(true);
                p.put("userId", u.get("id"));
                p.put("pictureUrl", f);
                p.put("state", 0);
                a.add(Store.out(Store.add("picture", p)));
            }
            if (a.isEmpty()) return code(9996, "no image");
            return r.key.endsWith("batchPictureWall") ? ok(a) : ok(a.get(0));
        }, "userInfo/addPictureWall", "userInfo/batchPictureWall");
        on(r -> Store.del("picture", "pictureUrl", r.s("pictureUrl")) > 0 ? ok() : code(10001, "no such picture"),
                "userInfo/deletePictureWall");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            String viewer = r.any("friendId", "loginId");
            Social.visit(u.get("id"), viewer);
            JSONObject o = profile(u, viewer);
            // the home pages (queryIndividual) read loginTime as ms, FriendPageActivity (queryUserInfo) as a date text
            if (r.key.endsWith("queryIndividual")) o.put("loginTime", Store.time(u.getString("loginTime")));
            return ok(o);
        }, "userInfo/queryIndividual", "userInfo/queryUserInfo");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            return ok(profile(u, ""));
        }, "userInfo/queryBinding", "userInfo/queryCreditRating");
        on(r -> {
            JSONObject u = Store.user(r.any("otherUserId", "userId"));
            if (u == null) return code(10001, "no such user");
            String me = r.s("currentUserId");
            JSONObject o = new JSONObject(true);
            Object id = u.get("id");
            o.put("id", id);
            o.put("nickName", u.get("nickName"));
            o.put("sign", u.get("sign"));
            o.put("fansCount", Store.count("follow", "friendId", id));
            o.put("followInterestCount", Store.count("follow", "userId", id));
            // the app reads 0 as followed / chat stopped, 1 as not
            o.put("isFriendRelation", Store.one("follow", "userId", me, "friendId", id) != null ? 0 : 1);
            o.put("isStopChat", Store.one("stopChat", "currentUserId", me, "otherUserId", id) != null ? 0 : 1);
            return ok(o);
        }, "userInfo/queryUserInfoChatSet", "userAttention/queryUserRemarkByUserId");
        on(r -> {
            // AddFriendActivity asks for "途同号或昵称": the number, the phone or the nickname; many may share a nickname, so by pages
            String viewer = r.s("applyUserId"), q = r.s("systemAccount");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : Store.t("user"))
                if (q.equals(u.getString("systemAccount")) || q.equals(u.getString("mobilePhone")) || q.equals(u.getString("nickName")))
                    found.add(u);
            if (found.isEmpty()) return code(10001, "no such user");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : page(r, found, false).rows) rows.add(Social.fan(u.get("id"), viewer));
            JSONObject res = new JSONObject(true);
            res.putAll(Social.fan(found.get(0).get("id"), viewer));
            res.put("data", arr(rows));
            res.put("data1", new JSONArray());
            JSONObject o = ok(res);
            o.put("expand", "0");
            return o;
        }, "userInfo/queryUserInfoBySystemAccount");
        on(r -> {
            // the older FindActivity sends the typed id as "userId " (with the space) and shows the answer as it comes
            String q = r.s("userId ");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : Store.t("user"))
                if (q.equals(u.getString("id")) || q.equals(u.getString("systemAccount"))) rows.add(Store.card(u.get("id")));
            return rows.isEmpty() ? code(10001, "no such user") : ok(arr(rows));
        }, "user/queryAllUsers");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            u.put("targetArea", r.s("destination"));
            u.put("targetPostCode", r.s("postCode"));
            JSONObject res = new JSONObject();
            res.put("image", "");
            res.put("destination", r.s("destination"));
            return ok(res);
        }, "areabase/updateUserDestination");
        on(r -> {
            JSONObject u = me(r);
            if (u == null) return code(10001, "no such user");
            JSONObject res = new JSONObject(true);
            res.put("destination", u.getString("targetArea"));
            res.put("interest", interests(u.get("id")));
            return ok(res);
        }, "areabase/queryAreaAndInterest");
        on(r -> {
            // The version on offer (system property standin.offeredVersion, none by default): a different one is newer (10001).
            String offered = System.getProperty("standin.offeredVersion");
            boolean newer = offered != null && !offered.equals(r.s("currentVersion"));
            if (newer) StandInServer.FILES.put("sameway.apk", apk(offered));
            JSONObject v = new JSONObject(true);
            v.put("version", newer ? offered : r.s("currentVersion"));
            v.put("description", newer ? "新版本 " + offered : "");
            v.put("uploadAddr", newer ? "http://api.app.example:5007/tutong/app/sameway.apk" : "");
            v.put("updateState", newer ? 1 : 0);
            JSONObject o = newer ? code(10001, "new version") : ok();
            o.put("result", v);
            return o;
        }, "system/checkSystemVersionUpdate");
        on(r -> {
            List<String> f = r.allFiles();
            return f.isEmpty() ? code(350001, "upload failed") : ok(f.get(0));
        }, "system/addChatImage", "travel/insertImg");
    }

    /** The package of the version on offer, served at uploadAddr: a small zip archive (an APK is one) naming the version. */
    static byte[] apk(String version) {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(b)) {
            z.putNextEntry(new java.util.zip.ZipEntry("assets/version.txt"));
            z.write(version.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    static JSONArray interests(Object userId) {
        JSONArray a = new JSONArray();
        for (JSONObject i : Store.find("interest", "userId", userId)) a.add(Store.out(i));
        return a;
    }

    /** The profile pages' view of a user, as seen by {@code viewer}. */
    static JSONObject profile(JSONObject u, String viewer) {
        Object id = u.get("id");
        JSONObject o = Store.out(u);
        o.remove("password");
        o.remove("token");
        o.remove("secretKey");
        o.put("userId", id);
        o.put("age", Store.age(u.getString("birthday")));
        o.put("fansCount", Store.count("follow", "friendId", id));
        o.put("followInterestCount", Store.count("follow", "userId", id));
        o.put("friendStata", Store.one("follow", "userId", viewer, "friendId", id) != null ? "1" : "0");
        o.put("isBlack", Store.one("black", "currentUserId", viewer, "otherUserId", id) != null ? 1 : 0);
        o.put("isBlockUser", Store.one("block", "currentUserId", viewer, "otherUserId", id) != null ? 1 : 0);
        JSONObject idc = Store.one("cert", "userId", id, "kind", "identity");
        JSONObject pos = Store.one("cert", "userId", id, "kind", "position");
        JSONObject cel = Store.one("cert", "userId", id, "kind", "celebrity");
        o.put("ifBoundIdentityCar", idc != null ? idc.getString("state") : "0");
        o.put("ifBoundVocational", pos != null ? pos.getString("state") : "0");
        o.put("ifBoundCelebrity", cel != null ? cel.getString("state") : "0");
        o.put("identityCardNo", idc != null ? idc.getString("identityCardNo") : "");
        o.put("certificationInfo", cel != null ? cel.getString("certificationInfo") : "");
        for (String k : new String[]{"companyName", "titleName", "position", "departmentName"})
            o.put(k, pos != null ? pos.getString(k) : "");
        o.put("vistorNotifyCount", Store.count("visit", "userId", id, "seen", 0));
        JSONArray pics = new JSONArray();
        for (JSONObject p : Store.find("picture", "userId", id)) pics.add(Store.out(p));
        o.put("PictureWalls", pics);
        o.put("InterestRelations", interests(id));
        StringBuilder in = new StringBuilder();
        for (Object i : interests(id)) in.append(in.length() > 0 ? "," : "").append(((JSONObject) i).getString("customInterestContent"));
        o.put("interest", in.toString());
        List<JSONObject> dyn = Store.find("dynamic", "userId", id);
        o.put("count", dyn.size());
        if (!dyn.isEmpty()) o.put("Dynamic", Store.out(dyn.get(dyn.size() - 1)));
        o.put("chatInfo", "");
        o.put("isTravelIn", 0);
        o.put("isStayLocation", 0);
        o.put("hometown", u.get("homeTown"));
        return o;
    }
}

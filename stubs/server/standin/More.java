// Stand-in for the app's API server: invitations (activity/*, applyActivity/*), parties (partygo/*),
// carpool (freeRide/*), trips (mytravel/*), the land game and territories, certification, interest
// tags, secret-circle topics and the small endpoints (feedback, reports, shares, lists of places).
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.Api.*;

/**
 * Registers handlers with on for groups of endpoint keys, reading request fields through Req and
 * reading and writing rows held in Store. Most list handlers filter a table with rows or
 * Store.find, page it with page (or top for the hot-tags top list), and map each row through a
 * shaping helper such as act, ride, land, tag, paster or topic before listOf wraps it in the data
 * or list shape. The shaping helpers join the owner's profile card and compute counts and
 * viewer-relative flags from other tables at request time, so those counts are not kept on the
 * rows themselves. Land-game coins live on the user row, defaulting to 100 on first read, and
 * accrue on each land at one per minute since its _collected time, which collecting resets. Many
 * writes also call Store.notice to record a notice for the affected user.
 */
final class More {
    static final String[][] AREAS = {{"北京", "100000", "beijing"}, {"上海", "200000", "shanghai"}, {"广州", "510000", "guangzhou"},
            {"深圳", "518000", "shenzhen"}, {"成都", "610000", "chengdu"}, {"杭州", "310000", "hangzhou"}, {"西安", "710000", "xian"},
            {"三亚", "572000", "sanya"}, {"宁波", "315000", "ningbo"}};

    static JSONObject imgs(JSONObject rec, Req r) {
        List<String> f = r.allFiles();
        rec.put("imageCollection", join(f));
        rec.put("imageWidthAndHeight", Store.sizes(f));
        return rec;
    }

    static List<JSONObject> rows(String table, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : Store.t(table)) if (f.test(o)) l.add(o);
        return l;
    }

    static JSONObject listOf(Req r, Page p, java.util.function.Function<JSONObject, JSONObject> f, boolean dataShape) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : p.rows) l.add(f.apply(o));
        return dataShape ? data(r, p, l) : list(r, p, l);
    }

    // ---- invitations ----

    static boolean expired(JSONObject a) {
        long b = Store.time(a.getString("beginTime"));
        return b > 0 && b < System.currentTimeMillis() - 86400000L;
    }

    static JSONObject act(JSONObject a, String viewer) {
        Object id = a.get("id");
        JSONObject o = Store.join(a, a.get("userId"));
        int joined = rows("applyActivity", x -> Store.eq(x.get("activityId"), id) && !"2".equals(x.getString("state"))).size();
        o.put("joinNumber", joined);
        int g = Store.count("activityGreate", "activityId", id);
        o.put("greateNumber", g);
        o.put("greatNumber", g);
        int c = Store.count("activityComment", "activityId", id);
        o.put("commentNumber", c);
        o.put("commentsNumber", c);
        boolean liked = Store.one("activityGreate", "activityId", id, "greatePeople", viewer) != null;
        o.put("greateState", liked ? 0 : 1); // the app takes 0 as liked/collected, 1 as not
        o.put("isgreate", liked ? 0 : 1);
        o.put("collectState", Store.one("collect", "userId", viewer, "activityId", id, "type", "2") != null ? 0 : 1);
        o.put("applyState", Store.one("applyActivity", "activityId", id, "applyUserId", viewer) != null ? "0" : "1");
        o.put("state", expired(a) ? 0 : 1); // 1 open, 0 over
        o.put("delState", 0);
        o.put("activityId", id);
        o.put("mode", 0);
        o.put("collectNumber", Store.count("collect", "activityId", id, "type", "2"));
        o.put("shareNumber", Store.count("share", "activityId", id));
        return o;
    }

    static JSONObject actComment(JSONObject c) {
        JSONObject o = Store.join(c, c.get("commentId"));
        o.put("commentOnNickName", Store.nick(c.get("commentOnId")));
        o.put("comNickName", o.get("nickName"));
        return o;
    }

    static JSONObject applicant(JSONObject x) {
        JSONObject o = Store.card(x.get("applyUserId"));
        JSONObject a = Store.get("activity", x.get("activityId"));
        o.put("apId", x.get("activityId"));
        o.put("userId", x.get("applyUserId"));
        o.put("activityId", x.get("activityId"));
        o.put("topic", a == null ? "" : a.get("topic"));
        o.put("state", x.get("state"));
        o.put("status", x.get("state"));
        o.put("createTime", x.get("createTime"));
        o.put("isExpire", a != null && expired(a) ? 1 : 0);
        return o;
    }

    static JSONObject likeActivity(Req r) {
        JSONObject a = Store.get("activity", r.s("activityId"));
        if (a == null) return code(9998, "no such invitation");
        String who = r.s("greatePeople");
        JSONObject g = Store.one("activityGreate", "activityId", a.get("id"), "greatePeople", who);
        if ("1".equals(r.s("operateType"))) {
            if (g == null) return code(10001, "not liked");
            Store.t("activityGreate").remove(g);
            return ok();
        }
        if (g != null) return code(11999, "already liked");
        JSONObject n = fields(r);
        Store.add("activityGreate", n);
        JSONObject ex = new JSONObject();
        ex.put("activityId", a.get("id"));
        Store.notice(a.get("userId"), who, 30, 1, Store.nick(who) + ":赞了你的邀约", ex);
        return ok();
    }

    // ---- carpool ----

    static JSONObject ride(JSONObject f, String viewer) {
        Object id = f.get("id");
        JSONObject o = Store.join(f, f.get("userId"));
        o.put("createUserId", f.get("userId"));
        o.put("sfcarId", id);
        int j = Store.count("rideApply", "freeRideId", id), c = Store.count("rideComment", "freeRideId", id);
        o.put("joinNumber", String.valueOf(j));
        o.put("joinNum", j);
        o.put("commentNumber", String.valueOf(c));
        o.put("commentNum", c);
        boolean applied = Store.one("rideApply", "freeRideId", id, "applyUserId", viewer) != null;
        o.put("isEnroll", applied ? "0" : "1"); // the app takes "0" as signed up
        o.put("applyState", applied ? "0" : "1");
        o.put("collectState", Store.one("collect", "userId", viewer, "activityId", id, "type", "5") != null ? 1 : 0);
        o.put("greateState", 0);
        o.put("delState", "0");
        o.put("isDelete", "0");
        o.putIfAbsent("state", "0");
        o.putIfAbsent("publishUserName", o.get("nickName"));
        // fields a ride was published without come back empty
        o.putIfAbsent("viaLandOne", "");
        o.putIfAbsent("viaLandTwo", "");
        o.putIfAbsent("isUpdate", "0");
        return o;
    }

    static boolean like(String want, Object have) {
        return want.isEmpty() || have != null && (String.valueOf(have).contains(want) || want.contains(String.valueOf(have)));
    }

    // ---- land game ----

    static int coins(JSONObject u) {
        if (!u.containsKey("coins")) u.put("coins", 100);
        return u.getIntValue("coins");
    }

    static void coinLog(Object userId, String text) {
        JSONObject l = new JSONObject(true);
        l.put("userId", userId);
        l.put("content", text);
        Store.add("coinLog", l);
    }

    /** Coins grown on a land since it was last collected: one a minute. */
    static int landCoins(JSONObject l) {
        return (int) ((System.currentTimeMillis() - l.getLongValue("_collected")) / 60000);
    }

    static JSONObject land(JSONObject l) {
        JSONObject o = Store.join(l, l.get("userId"));
        o.put("coinCount", landCoins(l));
        o.put("totalTime", (int) ((System.currentTimeMillis() - l.getLongValue("beginTime")) / 60000));
        JSONArray vis = new JSONArray();
        for (JSONObject v : Store.find("landVisit", "landId", l.get("id"))) {
            JSONObject c = Store.card(v.get("userId"));
            c.put("isSlave", v.getString("isSlave"));
            c.put("updateTime", v.get("updateTime"));
            vis.add(c);
        }
        o.put("userList", vis);
        o.put("signCount", vis.size());
        JSONObject ui = new JSONObject();
        JSONObject card = Store.card(l.get("userId"));
        for (String k : Store.PROFILE) if (card.get(k) != null) ui.put(k, String.valueOf(card.get(k)));
        ui.put("userId", String.valueOf(l.get("userId")));
        o.put("userInfo", ui);
        o.put("terrName", l.get("territoryName"));
        return o;
    }

    static JSONObject newLand(Req r, String table, int type) {
        JSONObject l = fields(r, "invitationUserId");
        l.put("type", type);
        l.put("territoryName", r.any("address", "area", "city"));
        l.put("territoryCenter", r.s("address"));
        l.put("shockPoint", "0");
        long now = System.currentTimeMillis();
        l.put("beginTime", now);
        l.put("endTime", now + 7 * 86400000L);
        l.put("_collected", now);
        l.put("isUpdate", "0");
        return Store.add(table, l);
    }

    static JSONObject resp(int code, String msg, Object result) {
        JSONObject o = code(code, msg);
        o.put("result", result);
        return o;
    }

    static JSONObject landGame(Req r, int type) {
        JSONObject u = Store.user(r.s("userId"));
        if (u == null) return code(9996, "no such user");
        int cost = 10; // the app tells a trap costs 10 coins
        if (coins(u) < cost) return code(9994, "金币不足");
        JSONObject there = null;
        for (JSONObject l : Store.t("land")) if (Store.eq(l.get("postCode"), r.s("postCode")) && Store.eq(l.get("address"), r.s("address"))) there = l;
        if (there != null && !Store.eq(there.get("userId"), u.get("id"))) {
            if (there.getIntValue("type") == 2) {
                u.put("coins", coins(u) - cost);
                coinLog(u.get("id"), "踩到陷阱 -" + cost);
                return resp(9997, "踩到了" + Store.nick(there.get("userId")) + "的陷阱", land(there));
            }
            if (type == 1) return resp(9998, "这里已是" + Store.nick(there.get("userId")) + "的领地", land(there));
        }
        if (there != null && Store.eq(there.get("userId"), u.get("id"))) return resp(9995, "这里已经是你的了", land(there));
        u.put("coins", coins(u) - cost);
        coinLog(u.get("id"), (type == 1 ? "抢领地 -" : "挖陷阱 -") + cost);
        JSONObject l = newLand(r, "land", type);
        Store.notice(r.s("invitationUserId"), u.get("id"), 90, 0, Store.nick(u.get("id")) + (type == 1 ? "抢了一块领地" : "挖了一个陷阱"), null);
        return resp(10000, "success", land(l));
    }

    static JSONObject coinsResult(int n) {
        JSONObject m = new JSONObject();
        m.put("coins", n);
        return m;
    }

    static int collect(JSONObject u, JSONObject l) {
        int c = landCoins(l);
        l.put("_collected", System.currentTimeMillis());
        u.put("coins", coins(u) + c);
        if (c > 0) coinLog(u.get("id"), "收取金币 +" + c);
        return c;
    }

    // ---- territories (visit here) ----

    static JSONObject territory(JSONObject t) {
        JSONObject o = land(t);
        o.put("iconPath", o.get("headIcon"));
        return o;
    }

    // ---- tags ----

    static JSONObject tag(JSONObject t, String viewer) {
        JSONObject o = Store.out(t);
        o.put("tagId", t.get("id"));
        o.put("tagName", t.get("name"));
        int n = Store.count("userTag", "tagId", t.get("id"));
        o.put("hotNum", n + Store.count("dynamic", "tagsId", t.get("id")));
        o.put("images", t.get("image"));
        o.put("state", Store.one("userTag", "tagId", t.get("id"), "userId", viewer) != null ? 1 : 0);
        List<JSONObject> d = Store.find("dynamic", "tagsId", t.get("id"));
        o.put("dynamicId", d.isEmpty() ? "" : d.get(d.size() - 1).get("id"));
        return o;
    }

    static JSONObject paster(JSONObject p, String viewer) {
        boolean anon = "1".equals(p.getString("anonymityState"));
        JSONObject o = Store.join(p, p.get("userId"));
        if (anon) {
            o.put("nickName", "匿名");
            o.put("headIcon", "");
        }
        o.put("pasterId", p.get("id"));
        o.put("commentNumber", Store.count("pasterComment", "pasterId", p.get("id")));
        int g = Store.count("pasterGreat", "pasterId", p.get("id"));
        o.put("greatNum", g);
        o.put("greatState", Store.one("pasterGreat", "pasterId", p.get("id"), "userId", viewer) != null ? 1 : 0);
        o.put("state", 0);
        o.put("userInfo", Store.card(p.get("userId")));
        return o;
    }

    static JSONObject topic(JSONObject t) {
        JSONObject o = Store.join(t, t.get("userId"));
        o.put("topicId", t.get("id"));
        o.put("pasterNumber", Store.count("paster", "topicId", t.get("id")));
        o.putIfAbsent("browseNumber", 0);
        o.put("topState", 0);
        o.putIfAbsent("topicDescription", "");
        o.put("userInfo", Store.card(t.get("userId")));
        return o;
    }

    static JSONObject cert(Req r, String kind) {
        if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
        Store.del("cert", "userId", r.s("userId"), "kind", kind);
        JSONObject c = fields(r);
        c.put("kind", kind);
        c.put("imageCollect", join(r.allFiles()));
        c.put("positionName", r.s("position"));
        // A submitted approval waits for review (2); the stand-in has no reviewer.
        c.put("state", "2");
        Store.add("cert", c);
        return ok();
    }

    static void register() {
        // ---- invitations ----
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            JSONObject a = Store.add("activity", imgs(fields(r), r));
            score(r.s("userId"), 10);
            JSONObject o = ok(String.valueOf(a.get("id")));
            String img = a.getString("imageCollection");
            o.put("shareImage", img.isEmpty() ? "" : img.split(",")[0]);
            return o;
        }, "activity/insertActivity", "activity/insertActivityInfo");
        on(r -> {
            String id = r.s("id");
            if (Store.del("activity", "id", id) == 0) return code(10001, "no such invitation");
            Store.del("applyActivity", "activityId", id);
            Store.del("activityComment", "activityId", id);
            return ok();
        }, "activity/deleteActivityInfo");
        on(r -> {
            String v = r.any("greatPeople", "currentUserId", "userId");
            Page p = page(r, Store.find("activity", "userId", r.s("userId")), false);
            return listOf(r, p, a -> act(a, v), false);
        }, "activity/queryActivitiesByCreateUserId");
        on(r -> {
            String u = r.s("userId"), v = r.any("greatPeople", "userId");
            Page p = page(r, rows("activity", a -> Store.one("applyActivity", "activityId", a.get("id"), "applyUserId", u) != null), false);
            return listOf(r, p, a -> act(a, v), false);
        }, "activity/queryActivitiesByJoinUserId");
        on(r -> {
            JSONObject a = Store.get("activity", r.s("activityId"));
            if (a == null) return code(9998, "no such invitation");
            JSONObject o = act(a, r.s("currentUserId"));
            Page p = page(r, Store.find("activityComment", "activityId", a.get("id")), false);
            JSONArray cs = new JSONArray();
            for (JSONObject c : p.rows) cs.add(actComment(c));
            o.put("activityCommentsList", cs);
            JSONObject res = ok(o);
            extras(r, p, res);
            return res;
        }, "activity/queryActivityInfoById");
        on(r -> {
            String v = r.s("currentUserId");
            Page p = page(r, rows("activity", a -> (like(r.s("address"), a.get("address")) || like(r.s("address"), a.get("targetArea")))
                    && (!r.has("state") || r.s("state").equals(expired(a) ? "0" : "1"))), false);
            return listOf(r, p, a -> act(a, v), false);
        }, "activity/queryAllActivityByParams", "activity/queryAllActivityDownByParams");
        on(r -> {
            String v = r.s("currentUserId");
            Page p = page(r, rows("activity", a -> Feed.follows(v, a.get("userId")) || Store.eq(v, a.get("userId"))), false);
            return listOf(r, p, a -> act(a, v), false);
        }, "activity/queryAllActivityOfFriend", "activity/queryAllActivityDownOfFriend");
        on(r -> {
            Page p = page(r, rows("activity", a -> like(r.s("destination"), a.get("targetArea"))), false);
            return listOf(r, p, a -> act(a, ""), false);
        }, "activity/queryUpActivity");
        on(r -> listOf(r, page(r, Store.find("activityComment", "activityId", r.s("activityId")), false), More::actComment, false),
                "activity/queryAllCommentsByActivityId", "activity/queryAllCommentsDownByActivityId");
        on(r -> {
            if (r.key.contains("Down") && r.has("pageSize")) {
                Page p = page(r, Store.find("activityGreate", "activityId", r.s("activityId")), false);
                return listOf(r, p, Feed::liker, false);
            }
            Page p = page(r, rows("applyActivity", x -> Store.eq(x.get("activityId"), r.s("activityId")) && !"2".equals(x.getString("state"))), false);
            return listOf(r, p, More::applicant, false);
        }, "activity/queryGreatPeopleByActivityId", "activity/queryGreatPeopleDownByActivityId");
        on(r -> {
            JSONObject a = Store.get("activity", r.s("activityId"));
            JSONObject u = Store.user(r.s("applyUserId"));
            if (a == null || u == null) return code(9998, "no such invitation or user");
            if (Store.one("applyActivity", "activityId", a.get("id"), "applyUserId", u.get("id")) != null) return code(20010, "重复报名");
            if (expired(a)) return code(20009, "活动已过期");
            String want = a.getString("inviterSex");
            if (("M".equals(want) || "F".equals(want)) && !want.equals(u.getString("sex"))) return code(20008, "性别不符");
            JSONObject x = fields(r);
            x.put("state", "0");
            Store.add("applyActivity", x);
            JSONObject ex = new JSONObject();
            ex.put("activityId", a.get("id"));
            Store.notice(a.get("userId"), u.get("id"), 40, 3, Store.nick(u.get("id")) + "报名了你的邀约", ex);
            return ok();
        }, "applyActivity/applyJoinActivity");
        on(r -> Store.del("applyActivity", "id", r.s("id")) + Store.del("applyActivity", "activityId", r.s("activityId"), "applyUserId", r.s("userId")) > 0
                ? ok() : code(10001, "no such application"), "applyActivity/deleteApplyActivityById");
        on(r -> {
            String me = r.s("userId");
            List<JSONObject> l = rows("applyActivity", x -> {
                JSONObject a = Store.get("activity", x.get("activityId"));
                return a != null && Store.eq(a.get("userId"), me) && (!r.has("activityId") || Store.eq(r.s("activityId"), a.get("id")));
            });
            return listOf(r, page(r, l, false), More::applicant, false);
        }, "applyActivity/queryApplyActivity", "applyActivity/queryApplyActivityList");
        on(r -> {
            JSONObject x = Store.one("applyActivity", "activityId", r.s("activityId"), "applyUserId", r.s("userId"));
            if (x == null) return code(10001, "no such application");
            x.put("state", r.s("state"));
            JSONObject a = Store.get("activity", r.s("activityId"));
            JSONObject owner = Store.user(a.get("userId"));
            JSONObject ex = new JSONObject();
            ex.put("activityId", a.get("id"));
            if ("1".equals(r.s("state")))
                Store.notice(r.s("userId"), a.get("userId"), 32, 6, Store.nick(a.get("userId")) + "接受了你的报名，Ta的联系方式为:" + owner.getString("mobilePhone"), ex);
            else Store.notice(r.s("userId"), a.get("userId"), 33, 7, Store.nick(a.get("userId")) + "忽略了你的报名", ex);
            return ok();
        }, "applyActivity/updateApplyActivityState");
        on(r -> {
            JSONObject a = Store.get("activity", r.s("activityId"));
            if (a == null) return code(9998, "no such invitation");
            if (r.s("commentContent").isEmpty()) return code(9998, "empty comment");
            JSONObject c = fields(r);
            Store.add("activityComment", c);
            score(r.s("commentId"), 2);
            JSONObject ex = new JSONObject();
            ex.put("activityId", a.get("id"));
            ex.put("commentId", c.get("id"));
            boolean reply = r.has("commentOnId") && !Store.eq(r.s("commentOnId"), a.get("userId"));
            String who = Store.nick(r.s("commentId"));
            String text = (reply ? who + "回复" + Store.nick(r.s("commentOnId")) : who + "评论") + ":" + r.s("commentContent");
            Store.notice(a.get("userId"), r.s("commentId"), 31, 2, text, ex);
            if (reply) Store.notice(r.s("commentOnId"), r.s("commentId"), 34, 2, text, ex);
            JSONObject res = new JSONObject();
            res.put("commentId", c.get("id"));
            res.put("id", c.get("id"));
            return ok(res);
        }, "comments/insertActivityComments");
        on(r -> Store.del("activityComment", "id", r.s("commentId")) > 0 ? ok() : code(10001, "no such comment"),
                "comments/deleteActivityCommentById");

        // ---- parties ----
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            JSONObject p = imgs(fields(r), r);
            p.put("createUserId", r.s("userId"));
            p.put("state", "0");
            return ok(String.valueOf(Store.add("partygo", p).get("id")));
        }, "partygo/insertPartyGo");
        java.util.function.BiFunction<JSONObject, String, JSONObject> party = (p, v) -> {
            JSONObject o = Store.join(p, p.get("userId"));
            o.put("applayPepople", Store.count("partyApply", "partyGoId", p.get("id")));
            o.put("enroll", Store.one("partyApply", "partyGoId", p.get("id"), "applyUserId", v) != null ? "1" : "0");
            return o;
        };
        on(r -> {
            JSONObject p = Store.get("partygo", r.s("partyGoId"));
            if (p == null) return code(9992, "part go deleted");
            if (Store.one("partyApply", "partyGoId", p.get("id"), "applyUserId", r.s("applyUserId")) != null) return code(9997, "already applied");
            if (Store.count("partyApply", "partyGoId", p.get("id")) >= p.getIntValue("partyPeople") && p.getIntValue("partyPeople") > 0)
                return code(9993, "报名人数已满");
            Store.add("partyApply", fields(r));
            return ok();
        }, "partygo/insertApplyPartyGo");
        on(r -> Store.del("partyApply", "partyGoId", r.s("partyGoId"), "applyUserId", r.s("applyUserId")) > 0 ? ok() : code(10001, "not applied"),
                "partygo/cancelApplyPartyGo");
        on(r -> {
            if (Store.del("partygo", "id", r.s("id")) == 0) return code(10001, "no such party");
            Store.del("partyApply", "partyGoId", r.s("id"));
            return ok();
        }, "partygo/deletePartyGo");
        on(r -> {
            Page p = page(r, Store.find("partyApply", "partyGoId", r.s("partyGoId")), false);
            return listOf(r, p, x -> Store.card(x.get("applyUserId")), false);
        }, "partygo/queryApplyPartyGo");
        on(r -> {
            String u = r.s("userId");
            boolean mine = r.key.endsWith("queryMyPartyGo");
            Page p = page(r, rows("partygo", x -> mine ? Store.eq(u, x.get("userId")) : Store.one("partyApply", "partyGoId", x.get("id"), "applyUserId", u) != null), false);
            return listOf(r, p, x -> party.apply(x, u), false);
        }, "partygo/queryMyPartyGo", "partygo/queryMyTakeInPartyGo");
        on(r -> {
            JSONObject p = Store.get("partygo", r.s("id"));
            return p == null ? code(10001, "no such party") : ok(party.apply(p, r.s("userId")));
        }, "partygo/queryPartyGoInfo");
        on(r -> {
            Page p = page(r, rows("partygo", x -> like(r.s("targetArea"), x.get("targetArea"))), false);
            return listOf(r, p, x -> party.apply(x, ""), false);
        }, "partygo/queryPartyGoUp", "partygo/searchPartyGo");

        // ---- carpool ----
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            JSONObject f = imgs(fields(r), r);
            f.put("state", "1");
            Store.add("freeRide", f);
            score(r.s("userId"), 10);
            JSONObject res = new JSONObject();
            res.put("id", f.get("id"));
            JSONObject o = ok(res);
            String img = f.getString("imageCollection");
            o.put("shareImage", img.isEmpty() ? "" : img.split(",")[0]);
            return o;
        }, "freeRide/insertFreeRideInfo");
        on(r -> {
            JSONObject f = Store.get("freeRide", r.s("id"));
            if (f == null) return code(10001, "no such ride");
            JSONObject o = ok(ride(f, r.s("userId")));
            o.put("resulrMsg", "success");
            return o;
        }, "freeRide/queryFreeRideInfo");
        on(r -> listOf(r, page(r, Store.find("freeRide", "userId", r.s("userId")), false), f -> ride(f, r.s("userId")), true),
                "freeRide/queryMyFreeRide");
        on(r -> {
            String v = r.s("userId");
            Page p = page(r, rows("freeRide", f -> same(r.s("type"), f.get("type")) && like(r.s("depaPlace"), f.get("depaPlace"))
                    && like(r.s("destPlace"), f.get("destPlace")) && (!r.has("isImage") || "Y".equals(r.s("isImage")) != f.getString("imageCollection").isEmpty())
                    && (!r.has("sex") || Store.user(f.get("userId")) != null && r.s("sex").equals(Store.user(f.get("userId")).getString("sex")))),
                    r.key.contains("Up"));
            return listOf(r, p, f -> ride(f, v), true);
        }, "freeRide/searchDownFreeRide", "freeRide/searchUpFreeRide");
        on(r -> {
            if (Store.del("freeRide", "id", r.s("id"), "userId", r.s("userId")) == 0) return code(10001, "no such ride");
            Store.del("rideApply", "freeRideId", r.s("id"));
            return ok();
        }, "freeRide/deleteMyFreeRide");
        on(r -> {
            JSONObject f = Store.one("freeRide", "id", r.s("id"), "userId", r.s("userId"));
            if (f == null) return code(10001, "no such ride");
            Store.touch(f);
            return ok();
        }, "freeRide/refurbishMyFreeRide");
        on(r -> {
            JSONObject f = Store.get("freeRide", r.s("freeRideId"));
            JSONObject u = Store.user(r.s("applyUserId"));
            if (f == null || u == null) return code(9998, "no such ride or user");
            if (Store.one("rideApply", "freeRideId", f.get("id"), "applyUserId", u.get("id")) != null) return code(20010, "重复报名");
            Store.add("rideApply", fields(r));
            JSONObject ex = new JSONObject();
            ex.put("activityId", f.get("id"));
            Store.notice(f.get("userId"), u.get("id"), 63, 3, Store.nick(u.get("id")) + "报名了你的拼车，Ta的联系方式为:" + u.getString("mobilePhone"), ex);
            return ok();
        }, "freeRideComment/applyFreeRide");
        on(r -> {
            JSONObject f = Store.get("freeRide", r.s("freeRideId"));
            if (f == null) return code(9998, "no such ride");
            JSONObject c = fields(r);
            Store.add("rideComment", c);
            score(r.s("commentId"), 2);
            boolean reply = r.has("commentOnId") && !Store.eq(r.s("commentOnId"), f.get("userId"));
            String who = Store.nick(r.s("commentId"));
            String text = (reply ? who + "回复" + Store.nick(r.s("commentOnId")) : who + "评论") + ":" + r.s("commentContent");
            JSONObject ex = new JSONObject();
            ex.put("activityId", f.get("id"));
            Store.notice(f.get("userId"), r.s("commentId"), 61, 2, text, ex);
            if (reply) Store.notice(r.s("commentOnId"), r.s("commentId"), 62, 2, text, ex);
            JSONObject res = new JSONObject();
            res.put("id", c.get("id"));
            res.put("createTime", String.valueOf(c.getLongValue("_ts"))); // the ride's page reads milliseconds
            return ok(res);
        }, "freeRideComment/insertFreeRideComments");
        on(r -> Store.del("rideComment", "id", r.s("id")) > 0 ? ok() : code(10001, "no such comment"), "freeRideComment/deleteFreeRideCommentById");
        on(r -> listOf(r, page(r, Store.find("rideApply", "freeRideId", r.s("freeRideId")), false), x -> {
            JSONObject c = Store.card(x.get("applyUserId"));
            JSONObject u = Store.user(x.get("applyUserId"));
            c.put("mobilePhone", u == null ? "" : u.get("mobilePhone"));
            return c;
        }, true), "freeRideComment/queryApplyFreeRideList");
        on(r -> listOf(r, page(r, Store.find("rideComment", "freeRideId", r.s("freeRideId")), false), c -> {
            JSONObject o = Store.join(c, c.get("commentId"));
            o.put("relyNickName", Store.nick(c.get("commentOnId")));
            o.put("createTime", String.valueOf(c.getLongValue("_ts")));
            return o;
        }, true), "freeRideComment/queryUpFreeRideCommentsById");

        // ---- trips ----
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            return ok(String.valueOf(Store.add("mytravel", fields(r)).get("id")));
        }, "mytravel/insertMyTravel");
        on(r -> Store.del("mytravel", "id", r.s("id")) > 0 ? ok() : code(10001, "no such trip"), "mytravel/deleteMyTravel");
        on(r -> {
            boolean hist = r.key.contains("History");
            String d = Store.fmt(System.currentTimeMillis()).substring(0, 10);
            Page p = page(r, rows("mytravel", t -> Store.eq(r.s("userId"), t.get("userId"))
                    && hist == (String.valueOf(t.get("endDate")).compareTo(d) < 0)), false);
            return listOf(r, p, Store::out, false);
        }, "mytravel/queryHistoryMyTravelList", "mytravel/queryMyTravelByUserId");
        on(r -> {
            String d = r.s("targetDate");
            List<JSONObject> l = rows("mytravel", t -> Store.eq(r.s("targetArea"), t.get("targetArea")) && !Store.eq(r.any("userId", "id"), t.get("userId"))
                    && String.valueOf(t.get("beginDate")).compareTo(d) <= 0 && String.valueOf(t.get("endDate")).compareTo(d) >= 0);
            if (r.key.endsWith("CountByDate")) return ok(String.valueOf(l.size()));
            return listOf(r, page(r, l, false), t -> Store.card(t.get("userId")), false);
        }, "mytravel/queryMyTravelCountByDate", "mytravel/queryMyTravelListByDate");

        // ---- land game ----
        on(r -> landGame(r, 1), "landgrabordigtrap/landGrab");
        on(r -> landGame(r, 2), "landgrabordigtrap/digTrap");
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            JSONObject l = Store.get("land", r.s("id"));
            if (u == null || l == null) return code(9996, "no such land");
            if (coins(u) < 20) return code(9994, "金币不足");
            u.put("coins", coins(u) - 20);
            coinLog(u.get("id"), "挑战领主 -20");
            Object old = l.get("userId");
            l.put("userId", u.get("id"));
            l.put("_collected", System.currentTimeMillis());
            Store.notice(old, u.get("id"), 90, 0, Store.nick(u.get("id")) + "抢走了你的领地" + l.getString("territoryName"), null);
            return resp(10000, "success", land(l));
        }, "landgrabordigtrap/challengeLord");
        on(r -> {
            JSONObject l = Store.get("land", r.s("id"));
            if (l == null) return code(9996, "no such land");
            if (!Store.eq(l.get("userId"), r.s("userId")) && Store.one("landVisit", "landId", l.get("id"), "userId", r.s("userId")) == null
                    && Store.user(r.s("userId")) != null) {
                JSONObject v = new JSONObject();
                v.put("landId", l.get("id"));
                v.put("userId", r.s("userId"));
                v.put("isSlave", "0");
                Store.add("landVisit", v);
                l.put("shockPoint", String.valueOf(l.getIntValue("shockPoint") + 1));
            }
            return resp(Store.eq(l.get("userId"), r.s("userId")) ? 10000 : 9998, "success", land(l));
        }, "landgrabordigtrap/lordOrTrapInfo");
        on(r -> {
            JSONObject l = Store.one("land", "id", r.s("id"), "userId", r.s("userId"));
            if (l == null) return code(9996, "no such land");
            l.put("territoryName", r.s("name"));
            l.put("isUpdate", "1");
            return resp(10000, "success", land(l));
        }, "landgrabordigtrap/updateLordOrTrapName");
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            if (u == null) return code(9996, "no such user");
            int n = 0;
            boolean sum = r.key.endsWith("myCanChargeSumCoins"), take = r.key.endsWith("collectSumCoins");
            for (JSONObject l : Store.find("land", "userId", u.get("id"))) n += take ? collect(u, l) : landCoins(l);
            return resp(10000, "success", coinsResult(sum ? n : coins(u))); // collectSumCoins: the total after collecting
        }, "landgrabordigtrap/myCoins", "landgrabordigtrap/myCanChargeSumCoins", "landgrabordigtrap/collectSumCoins");
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            JSONObject l = Store.one("land", "id", r.s("id"), "userId", r.s("userId"));
            if (u == null || l == null) return code(9996, "no such land");
            return resp(10000, "success", coinsResult(collect(u, l)));
        }, "landgrabordigtrap/collectOneLordOrTrapCoins");
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            if (u == null) return code(9996, "no such user");
            for (JSONObject l : Store.find("land", "userId", u.get("id"))) if (!r.has("type") || Store.eq(r.s("type"), l.get("type"))) collect(u, l);
            return ok();
        }, "landgrabordigtrap/collectAllLordOrTrapCoins");
        on(r -> {
            JSONObject u = Store.user(r.s("userId")), f = Store.user(r.s("friendId"));
            int n = r.i("coin", 0);
            if (u == null || f == null || n <= 0) return code(9998, "bad params");
            if (coins(u) < n) return code(9994, "金币不足");
            u.put("coins", coins(u) - n);
            f.put("coins", coins(f) + n);
            coinLog(u.get("id"), "送给" + f.getString("nickName") + " -" + n);
            coinLog(f.get("id"), u.getString("nickName") + "送的 +" + n);
            Store.notice(f.get("id"), u.get("id"), 90, 0, u.getString("nickName") + "送了你" + n + "金币", null);
            JSONObject m = new JSONObject();
            m.put("coins", coins(u));
            return resp(10000, "success", m);
        }, "landgrabordigtrap/giftGoldToFriend");
        on(r -> {
            JSONObject o = listOf(r, page(r, Store.find("coinLog", "userId", r.s("userId")), false), l -> {
                JSONObject x = Store.out(l);
                x.put("createTime", l.getLongValue("_ts"));
                return x;
            }, true);
            JSONObject u = Store.user(r.s("userId"));
            o.put("totalNum", u == null ? 0 : coins(u));
            return o;
        }, "landgrabordigtrap/coinInfo");
        on(r -> {
            boolean invite = r.key.endsWith("inviteFriendsList");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Store.find("follow", "userId", r.s("userId"))) {
                if (invite && Store.count("land", "userId", f.get("friendId")) > 0) continue;
                JSONObject c = Store.card(f.get("friendId"));
                c.put("userPhoto", c.get("headIcon"));
                c.put("flag", "0");
                rows.add(c);
            }
            return data(r, null, rows);
        }, "landgrabordigtrap/friendsList", "landgrabordigtrap/inviteFriendsList");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : Store.find("land", "userId", r.s("userId"))) rows.add(land(l));
            JSONObject res = new JSONObject();
            res.put("data", arr(rows));
            return ok(res);
        }, "landgrabordigtrap/myLordList");
        on(r -> {
            Page p = page(r, rows("land", l -> Store.eq(r.s("userId"), l.get("userId")) && same(r.s("type"), l.get("type"))), false);
            JSONObject res = new JSONObject();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject x : p.rows) l.add(land(x));
            res.put("data", arr(l));
            return ok(res);
        }, "landgrabordigtrap/myLordOrTrapList");
        on(r -> {
            // visits of the land game's lands and of visit-here territories alike
            Page p = page(r, rows("landVisit", v -> Store.eq(v.get("userId"), r.s("userId"))
                    && (Store.get("land", v.get("landId")) != null || Store.get("territory", v.get("landId")) != null)), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : p.rows) {
                JSONObject land = Store.get("land", v.get("landId"));
                if (land == null) land = Store.get("territory", v.get("landId"));
                JSONObject c = new JSONObject();
                c.put("id", land.get("id"));
                c.put("content", "访问了" + (land.getIntValue("type") == 1 ? "领地" : "陷阱") + "\"" + land.getString("territoryName") + "\"");
                c.put("type", land.get("type"));
                c.put("createTime", v.get("createTime"));
                c.put("updateTime", v.getLongValue("_ts"));
                l.add(c);
            }
            JSONObject res = new JSONObject();
            res.put("data", arr(l));
            return ok(res);
        }, "landgrabordigtrap/myVistorLordOrTrapList");
        on(r -> {
            JSONObject land = Store.one("land", "id", r.s("id"), "userId", r.s("userId"));
            if (land != null) land.put("shockPoint", "0");
            Page p = page(r, Store.find("landVisit", "landId", r.s("id")), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : p.rows) {
                JSONObject c = Store.card(v.get("userId"));
                c.put("isSlave", v.get("isSlave"));
                c.put("updateTime", v.getLongValue("_ts"));
                l.add(c);
            }
            JSONObject res = new JSONObject();
            res.put("data", new JSONArray());
            res.put("data1", arr(l));
            JSONObject o = ok(res);
            extras(r, p, o);
            return o;
        }, "landgrabordigtrap/landGrabAndDigTrapVistorList");

        // ---- territories (visit here) ----
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            if (u == null) return code(9998, "no such user");
            JSONObject t = null;
            for (JSONObject x : Store.t("territory")) if (Store.eq(x.get("postCode"), r.s("postCode")) && Store.eq(x.get("address"), r.s("address"))) t = x;
            boolean fresh = t == null;
            if (fresh) t = newLand(r, "territory", 1);
            JSONObject v = Store.one("landVisit", "landId", t.get("id"), "userId", u.get("id"));
            if (v == null) {
                v = new JSONObject();
                v.put("landId", t.get("id"));
                v.put("userId", u.get("id"));
                v.put("isSlave", "0");
                Store.add("landVisit", v);
                if (!fresh) t.put("shockPoint", String.valueOf(t.getIntValue("shockPoint") + 1));
            } else Store.touch(v);
            JSONObject o = territory(t);
            JSONArray ul = new JSONArray();
            for (JSONObject x : Store.find("landVisit", "landId", t.get("id"))) {
                JSONObject c = Store.card(x.get("userId"));
                c.put("createTime", x.get("createTime"));
                ul.add(c);
            }
            o.put("userTerritoryList", ul);
            JSONObject res = ok(o);
            // 0: the user became the leader here, 1: the user's own territory, 2: someone else's
            res.put("state", fresh ? 0 : Store.eq(t.get("userId"), u.get("id")) ? 1 : 2);
            return res;
        }, "userTerritoryRecord/insertUserTerritory");
        on(r -> {
            JSONObject t = Store.get("territory", r.s("id"));
            return t == null ? code(10001, "no such territory") : resp(10000, "success", territory(t));
        }, "userTerritoryRecord/queryTerritoryInfo");
        on(r -> {
            JSONObject mine = Store.one("territory", "id", r.s("id"), "userId", r.s("userId"));
            if (mine != null) mine.put("shockPoint", "0");
            Page p = page(r, Store.find("landVisit", "landId", r.s("id")), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : p.rows) {
                JSONObject c = Store.card(v.get("userId"));
                c.put("updateTime", String.valueOf(v.getLongValue("_ts")));
                l.add(c);
            }
            JSONObject o = data(r, p, l);
            o.put("expand", p.more ? "0" : "1");
            return o;
        }, "userTerritoryRecord/queryTerritoryUserList");
        on(r -> {
            JSONObject t = Store.one("territory", "id", r.s("id"), "userId", r.s("userId"));
            if (t == null) return code(10001, "not your territory");
            t.put("territoryName", r.s("territoryName"));
            t.put("isUpdate", "1");
            return ok();
        }, "userTerritoryRecord/updateTerritoryName");

        // ---- certification ----
        on(r -> cert(r, "identity"), "certification/insertIdentity");
        on(r -> cert(r, "position"), "certification/insertPosition", "certification/updatePositionAttestation");
        on(r -> cert(r, "celebrity"), "certification/insertCelebrityPosition", "certification/updateCelebrityPositionNoTime");
        on(r -> {
            JSONObject c = Store.one("cert", "userId", r.s("userId"), "kind", r.key.contains("Celebrity") ? "celebrity" : "position");
            return c == null ? code(10001, "not certified") : ok(Store.out(c));
        }, "certification/queryPositionNoTime", "certification/queryCelebrityPositionNoTime");
        on(r -> Store.del("cert", "userId", r.s("userId"), "kind", "identity") > 0 ? ok() : code(10001, "not certified"), "certification/relieveIdentity");
        on(r -> Store.del("cert", "userId", r.s("userId"), "kind", "position") > 0 ? ok() : code(10001, "not certified"), "certification/updatePosition");

        // ---- interest tags ----
        on(r -> {
            if (r.s("name").trim().isEmpty()) return code(9998, "empty name");
            JSONObject t = Store.one("tag", "name", r.s("name").trim());
            if (t == null) {
                t = new JSONObject(true);
                t.put("name", r.s("name").trim());
                t.put("userId", r.s("userId"));
                t.put("image", "");
                t.put("description", "");
                Store.add("tag", t);
            }
            JSONObject res = new JSONObject();
            res.put("id", t.get("id"));
            return ok(res);
        }, "tags/add");
        on(r -> {
            String v = r.s("userId");
            List<JSONObject> l = rows("tag", t -> !r.key.endsWith("TagsListLike") || like(r.s("name"), t.get("name")) && !r.s("name").isEmpty());
            if (r.key.endsWith("queryHotTagsTop") || r.key.endsWith("HotTagsList"))
                l.sort((a, b) -> Integer.compare(tag(b, v).getIntValue("hotNum"), tag(a, v).getIntValue("hotNum")));
            Page p = r.key.endsWith("queryHotTagsTop") ? top(l, r.i("pageSize", 10)) : page(r, l, false);
            return listOf(r, p, t -> tag(t, v), true);
        }, "tags/HotTagsList", "tags/TagsListLike", "tags/queryHotTagsTop");
        on(r -> {
            if (Store.get("tag", r.s("tagId")) == null || Store.user(r.s("userId")) == null) return code(9998, "no such tag");
            if (Store.one("userTag", "tagId", r.s("tagId"), "userId", r.s("userId")) != null) return code(10001, "already joined");
            Store.add("userTag", fields(r));
            return ok();
        }, "tags/insertUserTags");
        on(r -> Store.del("userTag", "tagId", r.s("tagId"), "userId", r.s("userId")) > 0 ? ok() : code(10001, "not joined"), "tags/deleteUserTags");
        on(r -> {
            JSONObject res = new JSONObject();
            res.put("state", Store.one("userTag", "tagId", r.s("tagId"), "userId", r.s("userId")) != null ? 1 : 0);
            return ok(res);
        }, "tags/myInterestTags");
        on(r -> {
            String v = r.s("userId");
            Page p = page(r, rows("tag", t -> Store.one("userTag", "tagId", t.get("id"), "userId", v) != null), false);
            return listOf(r, p, t -> tag(t, v), true);
        }, "tags/mytags", "tags/mytagsList");
        on(r -> {
            JSONObject t = Store.get("tag", r.s("tagId"));
            return t == null ? code(10001, "no such tag") : ok(tag(t, r.s("userId")));
        }, "tags/queryTagsInfo");
        on(r -> {
            Page p = page(r, Store.find("userTag", "tagId", r.s("tagId")), false);
            return listOf(r, p, x -> Store.card(x.get("userId")), true);
        }, "tags/act_users/list");
        // The picture labels LabelActivity lists: the server's own table, type 2 under the kinds "1" airline,
        // "2" hotel, "3" brand and "4" place; the app sends the newest createTime it keeps and gets those after it.
        String[][] labels = {{"国航", "东航", "南航", "厦航"}, {"希尔顿", "万豪", "洲际", "如家"}, {"耐克", "阿迪达斯", "优衣库", "无印良品"},
                {"故宫", "西湖", "外滩", "鼓浪屿"}};
        on(r -> {
            JSONArray a = new JSONArray();
            if (Store.time(r.s("createTime")) >= Store.time("2016-01-01 00:00:00")) return ok(a);
            for (int k = 0; k < labels.length; k++) {
                for (int i = 0; i < labels[k].length; i++) {
                    JSONObject t = new JSONObject(true);
                    t.put("id", (k + 1) * 100 + i + 1);
                    t.put("tagName", labels[k][i]);
                    t.put("tagCode", String.valueOf(k + 1));
                    t.put("type", "2");
                    t.put("createTime", "2016-01-01 00:00:00");
                    t.put("tagImage", "");
                    t.put("tagDescription", "");
                    t.put("delState", "N");
                    a.add(t);
                }
            }
            return ok(a);
        }, "tag/queryTags");
        on(r -> {
            Map<String, JSONObject> used = new LinkedHashMap<>();
            for (JSONObject d : Store.t("dynamic")) {
                if (!Store.eq(d.get("userId"), r.any("userId", "loginId"))) continue;
                for (String n : String.valueOf(d.get("tagCollection")).split(";")) {
                    if (n.trim().isEmpty() || n.equals("null") || used.containsKey(n)) continue;
                    JSONObject t = new JSONObject(true);
                    // a user's used tags are free words on his pictures: the word is the id tag/queryTagDynamic looks for
                    t.put("id", n);
                    t.put("tagName", n);
                    t.put("tagCode", n);
                    t.put("type", "0");
                    t.put("createTime", d.get("createTime"));
                    t.put("tagImage", "");
                    t.put("tagDescription", "");
                    t.put("delState", 0);
                    used.put(n, t);
                }
            }
            return ok(new JSONArray(new ArrayList<>(used.values())));
        }, "tag/queryUsedTag");
        on(r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : Store.t("tag")) {
                JSONObject o = new JSONObject(true);
                o.put("id", t.get("id"));
                o.put("tagName", t.get("name"));
                o.put("tagDescription", t.get("description"));
                o.put("tagIcon", t.get("image"));
                o.put("tagSequence", l.size());
                l.add(o);
            }
            return ok(arr(l));
        }, "hotTopicTag/queryAllHotTopicTag", "chattag/queryAllChatCityTagByPostCode");
        on(r -> {
            JSONObject t = Store.get("tag", r.s("tagId"));
            if (t == null) return code(10001, "no such tag");
            JSONObject o = new JSONObject();
            o.put("tagMarkedWords", t.getString("description"));
            return ok(o);
        }, "chattag/queryAllTagMarkedWordsByTag");
        on(r -> {
            JSONArray a = new JSONArray();
            for (String op : r.s("operateType").split(",")) {
                JSONObject o = new JSONObject();
                o.put("opType", op);
                o.put("operateCount", "1".equals(op) ? Store.count("dynamic", "tagsId", r.s("objectId"))
                        : "2".equals(op) ? Store.count("userTag", "tagId", r.s("objectId")) : Store.count("share", "activityId", r.s("objectId")));
                a.add(o);
            }
            return ok(a);
        }, "operateActionStat/queryOperateActionStatByType");

        // ---- legacy interests ----
        on(r -> {
            if (Store.one("interest", "userId", r.s("userId"), "customInterestContent", r.s("interest")) != null) return code(10001, "already added");
            JSONObject i = new JSONObject();
            i.put("userId", r.s("userId"));
            i.put("customInterestContent", r.s("interest"));
            Store.add("interest", i);
            return ok();
        }, "interest/insertInterestInfo");
        on(r -> Store.del("interest", "userId", r.s("userId"), "customInterestContent", r.s("interest")) > 0 ? ok() : code(10001, "no such interest"),
                "interest/deleteInterestRelation");
        on(r -> ok(Api.interests(r.s("userId"))), "interest/queryInterestRelationById");

        // ---- secret circle ----
        on(r -> {
            if (Store.user(r.s("userId")) == null || r.s("topicName").trim().isEmpty()) return code(9998, "bad params");
            JSONObject t = Store.add("tbTopic", fields(r));
            JSONObject res = new JSONObject();
            res.put("topicId", t.get("id"));
            res.put("headIcon", Store.card(r.s("userId")).get("headIcon"));
            return ok(res);
        }, "tbTopic/insertTbTopic");
        on(r -> {
            Page p = page(r, rows("tbTopic", t -> same(r.s("type"), t.get("type"))), false);
            return listOf(r, p, More::topic, false);
        }, "tbTopic/queryAllTopicByParams", "tbTopic/queryAllTopicDownByParams");
        on(r -> {
            if (Store.del("tbTopic", "id", r.s("topicId")) == 0) return code(10001, "no such topic");
            Store.del("paster", "topicId", r.s("topicId"));
            return ok();
        }, "tbTopic/deleteTopicByTopicId");
        on(r -> {
            JSONObject p = Store.get("paster", r.s("id"));
            if (p == null) return code(10001, "no such paster");
            JSONObject g = Store.one("pasterGreat", "pasterId", p.get("id"), "userId", r.s("loginUserId"));
            if (g != null) Store.t("pasterGreat").remove(g);
            else {
                JSONObject n = new JSONObject();
                n.put("pasterId", p.get("id"));
                n.put("userId", r.s("loginUserId"));
                Store.add("pasterGreat", n);
            }
            JSONObject res = new JSONObject();
            res.put("greatState", g == null ? 1 : 0);
            res.put("greatNum", Store.count("pasterGreat", "pasterId", p.get("id")));
            return ok(res);
        }, "tbTopic/updateGreatNum");
        on(r -> {
            if (Store.get("tbTopic", r.s("topicId")) == null) return code(9998, "no such topic");
            JSONObject p = Store.add("paster", fields(r));
            JSONObject res = new JSONObject();
            res.put("pasterId", p.get("id"));
            res.put("headIcon", Store.card(r.s("userId")).get("headIcon"));
            res.put("userName", Store.nick(r.s("userId")));
            return ok(res);
        }, "topicPaster/insertTopicPaster");
        on(r -> {
            String v = r.s("loginId");
            Page p = page(r, Store.find("paster", "topicId", r.s("topicId")), false);
            return listOf(r, p, x -> paster(x, v), !r.key.endsWith("DownByTopicId"));
        }, "topicPaster/queryAllTopicPasterByTopicIdNew", "topicPaster/queryAllTopicPasterByTopicIdDownNew",
                "topicPaster/queryAllTopicPasterDownByTopicId");
        on(r -> {
            if (Store.del("paster", "id", r.s("pasterId")) == 0) return code(10001, "no such paster");
            Store.del("pasterComment", "pasterId", r.s("pasterId"));
            return ok();
        }, "topicPaster/deleteTopicPasterByPasterId");
        on(r -> {
            int n = 0;
            for (JSONObject p : Store.find("paster", "userId", r.s("userId")))
                for (JSONObject c : Store.find("pasterComment", "pasterId", p.get("id"))) if (!Store.eq(c.get("userId"), r.s("userId"))) n++;
            return ok(String.valueOf(n));
        }, "topicPaster/queryPasterMessageWarnByPaster");
        on(r -> {
            JSONObject p = Store.get("paster", r.s("pasterId"));
            if (p == null) return code(9998, "no such paster");
            JSONObject c = Store.add("pasterComment", fields(r));
            JSONObject res = new JSONObject();
            res.put("id", c.get("id"));
            res.put("headIcon", Store.card(r.s("userId")).get("headIcon"));
            res.put("userName", Store.nick(r.s("userId")));
            return ok(res);
        }, "pasterComment/insertPasterComment");
        on(r -> Store.del("pasterComment", "id", r.s("commentId")) > 0 ? ok() : code(10001, "no such comment"), "pasterComment/deletePasterCommentById");
        on(r -> listOf(r, page(r, Store.find("pasterComment", "pasterId", r.s("pasterId")), false), c -> {
            JSONObject o = Store.out(c);
            boolean anon = "1".equals(c.getString("anonymityState"));
            o.put("commentId", c.get("userId"));
            o.put("commentName", anon ? "匿名" : Store.nick(c.get("userId")));
            o.put("headIcon", anon ? "" : Store.card(c.get("userId")).get("headIcon"));
            o.put("commentOnName", Store.nick(c.get("commentOnId")));
            return o;
        }, false), "pasterComment/queryAllPasterCommentByPasterId", "pasterComment/queryAllPasterCommentDownByPasterId");

        // ---- meeting people ----
        on(r -> {
            JSONObject u = Store.user(r.s("userId"));
            if (u == null) return code(9998, "no such user");
            JSONObject pos = Store.one("position", "userId", u.get("id"));
            if (pos == null) pos = Store.add("position", new JSONObject());
            pos.put("userId", u.get("id"));
            pos.put("longitude", r.s("lon"));
            pos.put("latitude", r.s("lat"));
            pos.put("location", r.s("currentAddress"));
            Store.touch(pos);
            List<JSONObject> l = rows("position", x -> !Store.eq(x.get("userId"), u.get("id"))
                    && Store.one("noMeet", "userId", u.get("id"), "meetUserid", x.get("userId")) == null);
            JSONArray a = new JSONArray();
            for (JSONObject x : l) a.add(meet(u.get("id"), x));
            JSONObject o = ok(a);
            o.put("resultType", a.isEmpty() ? "ringList" : "cardList");
            return o;
        }, "shoulders/queryShouldersMain");
        on(r -> {
            JSONArray a = new JSONArray();
            JSONObject x = Store.one("position", "userId", r.s("meetUserid"));
            if (x != null) a.add(meet(r.s("userId"), x));
            return ok(a);
        }, "shoulders/queryPassMeetCardInfo");
        on(r -> {
            Store.add("noMeet", fields(r));
            return ok();
        }, "shoulders/insertNoMeet");
        on(r -> ok(String.valueOf(Store.t("position").size())), "shoulders/queryOpenCount");
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            Store.del("fingerprint", "userId", r.s("userId"));
            Store.add("fingerprint", fields(r));
            return ok();
        }, "fingerprint/insertFingerprint");
        on(r -> {
            List<JSONObject> l = rows("fingerprint", f -> !Store.eq(f.get("userId"), r.s("userId"))
                    && (!r.has("sex") || Store.eq(r.s("sex"), f.get("sex"))));
            JSONArray a = new JSONArray();
            for (int i = l.size() - 1; i >= 0; i--) {
                JSONObject f = l.get(i);
                JSONObject o = Api.profile(Store.user(f.get("userId")), r.s("userId"));
                o.put("currentAddress", f.get("currentAddress"));
                o.put("longitude", f.get("longitude"));
                o.put("latitude", f.get("latitude"));
                a.add(o);
            }
            return ok(a);
        }, "fingerprint/queryFingerprint");

        // ---- places ----
        on(r -> {
            Map<String, JSONObject> areas = new LinkedHashMap<>();
            for (String[] a : AREAS) areas.put(a[0], area(areas.size() + 1, a[0], a[1], a[2]));
            for (JSONObject u : Store.t("user")) {
                String t = u.getString("targetArea");
                if (t != null && !t.isEmpty() && !areas.containsKey(t)) areas.put(t, area(areas.size() + 1, t, u.getString("targetPostCode"), ""));
            }
            JSONObject res = new JSONObject();
            res.put("data", new JSONArray(new ArrayList<>(areas.values())));
            return ok(res);
        }, "targetArea/queryAllTargetArea");

        // ---- records kept, nothing read back ----
        on(r -> {
            Store.add(r.key.substring(0, r.key.indexOf('/')), imgs(fields(r), r));
            return ok();
        }, "AdivceFeedback/insertAdivceFeedback", "helpFeedback/insertHelpFeedback", "userInfo/insertReport",
                "userInfo/insertReportUser", "share/insertShare", "baidu/addLogMessage");
        on(r -> ok(arr(rows("squareBanner", x -> true))), "squareActivity/queryAllQuareActivityOrSquare", "adDynamic/querySquareAdDynamic");
    }

    static Page top(List<JSONObject> l, int n) {
        Page p = new Page();
        p.total = l.size();
        p.rows = new ArrayList<>(l.subList(0, Math.min(n, l.size())));
        p.more = l.size() > n;
        return p;
    }

    static boolean same(String want, Object have) {
        return Feed.same(want, have);
    }

    static JSONObject area(int id, String name, String postCode, String pinyin) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("targetArea", name);
        o.put("postCode", postCode);
        o.put("cityImage", "");
        o.put("pinYing", pinyin);
        return o;
    }

    /** A RandomMeet card: another user's last position as seen by {@code viewer}. */
    static JSONObject meet(Object viewer, JSONObject pos) {
        JSONObject c = Store.card(pos.get("userId"));
        JSONObject u = Store.user(pos.get("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", pos.get("id"));
        o.put("userid", viewer);
        o.put("meetUserid", pos.get("userId"));
        o.put("longitude", pos.get("longitude"));
        o.put("latitude", pos.get("latitude"));
        o.put("location", pos.get("location"));
        o.put("addr", pos.get("location"));
        o.put("createDate", String.valueOf(pos.get("updateTime")).substring(0, 10));
        o.put("createTime", pos.get("updateTime"));
        o.put("distance", "0");
        o.put("meetCount", 1);
        o.put("meetLev", c.getIntValue("lev"));
        o.put("meetMedal", c.getIntValue("celebrityMedal"));
        o.put("meetAge", c.getIntValue("age"));
        o.put("meetSex", c.get("sex"));
        o.put("meetNickName", c.get("nickName"));
        o.put("meetHeadIcon", c.get("headIcon"));
        o.put("targetArea", c.get("targetArea"));
        o.put("background", u == null ? "" : u.get("background"));
        o.put("ext", 0);
        o.put("celebrityMedal", c.getIntValue("celebrityMedal"));
        return o;
    }
}

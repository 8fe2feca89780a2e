// Stand-in for the app's API server: follows and friends, fans, remarks, black/block/stop-chat
// lists, notices, offline chat messages and chat rooms (shared with the IM server), visitors and
// the "people around" lists.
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

final class Social {
    /** A user as the fans/friends lists show it to {@code viewer}. */
    static JSONObject fan(Object id, String viewer) {
        JSONObject o = Store.card(id);
        o.put("isFriend", Feed.follows(viewer, id) ? "Y" : "N");
        o.put("createTime", o.get("updateTime"));
        o.put("distance", "");
        o.put("tag", "");
        o.put("intersted", false);
        o.put("setoutplanState", Store.count("setoutplan", "userId", id) > 0 ? 1 : 0);
        return o;
    }

    static JSONObject follow(String from, String to, String applyContent) {
        JSONObject f = new JSONObject(true);
        f.put("userId", from);
        f.put("friendId", to);
        f.put("applyContent", applyContent);
        f.put("state", "0");
        Store.add("follow", f);
        Store.notice(to, from, 50, 5, Store.nick(from) + "关注了你", null);
        return f;
    }

    static JSONObject relation(JSONObject f, Object shown) {
        JSONObject o = new JSONObject(true);
        o.put("userInfoVo", Store.card(shown));
        JSONObject v = Store.out(f);
        v.put("userid", f.get("userId"));
        v.put("friendid", f.get("friendId"));
        o.put("friendRelationVo", v);
        return o;
    }

    /** Users other than the viewer, as cards, filtered. */
    static List<JSONObject> people(Req r, String viewer, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : Store.t("user")) if (!Store.eq(u.get("id"), viewer) && (!r.has("sex") || r.s("sex").equals(u.getString("sex"))) && f.test(u)) l.add(u);
        return l;
    }

    /** A people row: the app parses updateTime as epoch ms (also its load-more cursor) and calls replaceAll on currentCity. */
    static JSONObject person(Object id, String viewer) {
        JSONObject o = fan(id, viewer);
        o.put("updateTime", String.valueOf(Store.time(o.getString("updateTime"))));
        if (o.get("currentCity") == null) o.put("currentCity", "");
        return o;
    }

    static JSONObject peopleData(Req r, String viewer, Predicate<JSONObject> near) {
        Page p = page(r, people(r, viewer, near), false);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : p.rows) rows.add(person(u.get("id"), viewer));
        JSONObject o = data(r, p, rows);
        List<JSONObject> rest = new ArrayList<>();
        if (!p.more) for (JSONObject u : people(r, viewer, near.negate())) if (rest.size() < r.i("pageSize", 10)) rest.add(person(u.get("id"), viewer));
        o.getJSONObject("result").put("data1", arr(rest));
        return o;
    }

    static JSONObject noticeRow(JSONObject n) {
        JSONObject o = Store.join(n, n.get("fromUserId"));
        Store.withInfo(o, n.get("fromUserId"));
        o.put("noticeId", n.get("id"));
        JSONObject d = Store.get("dynamic", n.get("activityId"));
        String mt = n.getString("msgtype");
        if (mt.startsWith("2")) o.put("dynamic", d == null ? Feed.deleted() : Feed.dyn(d, String.valueOf(n.get("toUserId"))));
        JSONObject a = Store.get("activity", n.get("activityId"));
        if (mt.startsWith("3") || mt.equals("40")) {
            o.put("activity", a == null ? Feed.deleted() : More.act(a, String.valueOf(n.get("toUserId"))));
            if (a != null) o.put("topic", a.get("topic"));
        }
        JSONObject ride = Store.get("freeRide", n.get("activityId"));
        if (mt.startsWith("6")) {
            o.put("sfcarId", n.get("activityId"));
            o.put("freeRideVo", ride == null ? Feed.deleted() : More.ride(ride, String.valueOf(n.get("toUserId"))));
        }
        return o;
    }

    static JSONObject notices(Req r, boolean wrapped, String... types) {
        List<JSONObject> l = new ArrayList<>();
        String to = r.any("toUserId", "userId");
        for (JSONObject n : Store.find("notice", "toUserId", to)) for (String t : types) if (t.equals(n.getString("msgtype"))) l.add(n);
        if (r.has("page") && !r.has("currentPageNum")) r.add("currentPageNum", r.s("page"));
        Page p = page(r, l, false);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : p.rows) rows.add(noticeRow(n));
        if (!wrapped) return list(r, p, rows);
        JSONObject res = new JSONObject();
        res.put("noticeList", arr(rows));
        JSONObject o = ok(res);
        extras(r, p, o);
        return o;
    }

    static JSONObject toggle(Req r, String table, int dup) {
        String me = r.s("currentUserId"), other = r.s("otherUserId");
        if (Store.user(other) == null) return code(9998, "no such user");
        if (r.key.contains("/insert")) {
            if (Store.one(table, "currentUserId", me, "otherUserId", other) != null) return code(dup, "already in the list");
            JSONObject b = new JSONObject(true);
            b.put("currentUserId", me);
            b.put("otherUserId", other);
            Store.add(table, b);
            return ok();
        }
        return Store.del(table, "currentUserId", me, "otherUserId", other) > 0 ? ok() : code(10001, "not in the list");
    }

    static JSONObject blockList(Req r, String table) {
        Page p = page(r, Store.find(table, "currentUserId", r.s("currentUserId")), false);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : p.rows) {
            JSONObject o = Store.card(b.get("otherUserId"));
            o.put("createTime", b.get("createTime"));
            rows.add(o);
        }
        return list(r, p, rows);
    }

    static String room(Req r) {
        return r.has("postCode") ? r.s("postCode") : r.s("city");
    }

    static void register() {
        // ---- follows and friends ----
        on(r -> {
            String me = r.s("userId"), to = r.s("friendId");
            if (Store.user(to) == null || Store.user(me) == null) return code(9998, "no such user");
            if (Store.eq(me, to)) return code(9998, "cannot follow oneself");
            // asked again: friends already (20007), else the request stands as sent (FriendPageActivity: 好友申请已发送)
            if (Feed.follows(me, to)) return Feed.follows(to, me) ? code(20007, "你们已经是好友") : code(10000, "好友申请已发送");
            if (Store.one("black", "currentUserId", to, "otherUserId", me) != null) return code(9991, "blacklisted");
            follow(me, to, r.s("applyContent"));
            return ok();
        }, "friendRelation/insertFriendRelation");
        on(r -> {
            String me = r.s("userId");
            for (String to : r.s("idList").split(","))
                if (Store.user(to.trim()) != null && !Feed.follows(me, to.trim()) && !Store.eq(me, to.trim())) follow(me, to.trim(), "");
            return ok();
        }, "friendRelation/insertManyFriend");
        on(r -> Store.del("follow", "userId", r.s("userId"), "friendId", r.s("friendId")) > 0 ? ok() : code(10001, "not followed"),
                "friendRelation/cancelFriendRelation");
        on(r -> {
            JSONObject f = Store.get("follow", r.s("id"));
            if (f == null) return code(10001, "no such application");
            f.put("state", r.s("state"));
            if ("1".equals(r.s("state")) && !Feed.follows(f.get("friendId"), f.get("userId")))
                follow(f.getString("friendId"), f.getString("userId"), "");
            return ok();
        }, "friendRelation/mergeFriend");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Store.find("follow", "friendId", r.s("userId"))) {
                JSONObject o = relation(f, f.get("userId"));
                o.put("id", f.get("id"));
                o.put("flag", f.get("state"));
                rows.add(o);
            }
            return ok(arr(rows));
        }, "friendRelation/queryApplyFriendList");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Store.find("follow", "userId", r.s("userId"))) rows.add(relation(f, f.get("friendId")));
            return ok(arr(rows));
        }, "friendRelation/queryFriend");
        on(r -> {
            JSONObject res = new JSONObject();
            res.put("state", Feed.follows(r.s("userId"), r.s("friendId")) ? 1 : 0);
            return ok(res);
        }, "friendRelation/queryIsOrNoFriendS");
        on(r -> {
            JSONObject f = Store.one("follow", "userId", r.s("userId"), "friendId", r.s("friendId"));
            if (f == null) return code(10001, "not followed");
            f.put("nickNameRemark", r.s("nickNameRemark"));
            return ok();
        }, "friendRelation/updateNickNameRemark");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : Store.find("follow", "userId", r.s("userId"))) {
                if (f.getString("nickNameRemark") == null || f.getString("nickNameRemark").isEmpty()) continue;
                JSONObject o = new JSONObject(true);
                o.put("userid", f.get("friendId"));
                o.put("nickNameRemark", f.get("nickNameRemark"));
                rows.add(o);
            }
            return data(r, null, rows);
        }, "friendRelation/queryNickNameRemark");
        on(r -> {
            boolean fans = r.key.endsWith("Fans" + "ByUserId");
            String me = r.s("userId");
            Page p = page(r, Store.find("follow", fans ? "friendId" : "userId", me), false);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : p.rows) {
                JSONObject o = fan(fans ? f.get("userId") : f.get("friendId"), me);
                o.put("createTime", f.get("createTime"));
                rows.add(o);
            }
            return data(r, p, rows);
        }, "userAttention/queryAllUserFansByUserId", "userAttention/queryAllUserAttentionByUserId");

        // ---- black, block, stop chat ----
        on(r -> {
            JSONObject o = toggle(r, "black", 9991);
            // Putting a user on the black list ends the follows both ways ("双方自动取消关注"): each leaves the other's friend list.
            if (r.key.endsWith("insertBlackUser") && Store.eq(o.get("resultCode"), 10000)) {
                Store.del("follow", "userId", r.s("currentUserId"), "friendId", r.s("otherUserId"));
                Store.del("follow", "userId", r.s("otherUserId"), "friendId", r.s("currentUserId"));
            }
            return o;
        }, "byBlockOfUser/insertBlackUser", "byBlockOfUser/deleteBlackUser");
        on(r -> toggle(r, "block", 9992), "byBlockOfUser/insertBlockUser", "byBlockOfUser/deleteBlockUser");
        on(r -> toggle(r, "stopChat", 9993), "byBlockOfUser/insertStopChat", "byBlockOfUser/deleteStopChat");
        on(r -> blockList(r, "black"), "byBlockOfUser/queryAllBlackUserByUserId");
        on(r -> blockList(r, "block"), "byBlockOfUser/queryAllBlockUserByUserId");
        on(r -> blockList(r, "stopChat"), "byBlockOfUser/queryAllStopChatByUserId");

        // ---- notices ----
        on(r -> {
            Map<String, JSONObject> by = new LinkedHashMap<>();
            for (JSONObject n : Store.find("notice", "toUserId", r.s("userId"), "isPull", 0)) {
                // one row a screen: replies (22) with comments (21), invitation replies and answers (32-34) with
                // its comments (31), carpool replies and sign-ups (62, 63) with its comments (61)
                String t = n.getString("msgtype").replaceAll("^22$", "21").replaceAll("^3[234]$", "31").replaceAll("^6[23]$", "61");
                JSONObject c = by.computeIfAbsent(t, k -> new JSONObject(true));
                c.put("msgtype", t);
                c.put("msgcount", c.getIntValue("msgcount") + 1);
                c.put("content", n.getString("content"));
                c.put("createtime", n.getString("createTime"));
                if ("40".equals(t)) { // a sign-up: the invitation it is about and its time, for the sign-ups screen
                    JSONObject a = Store.get("activity", n.get("activityId"));
                    c.put("activityId", n.get("activityId"));
                    c.put("beginTime", a == null ? "" : a.getString("beginTime"));
                }
            }
            return ok(new JSONArray(new ArrayList<>(by.values())));
        }, "notice/queryNoticeCount");
        on(r -> {
            int n = 0;
            for (String id : r.s("noticeId").split(",")) {
                JSONObject x = Store.get("notice", id.trim());
                if (x != null) {
                    x.put("isPull", 1);
                    n++;
                }
            }
            return n > 0 ? ok() : code(10001, "no such notice");
        }, "notice/updateNoticeIsPullStat");
        on(r -> notices(r, true, "20", "21", "22"), "notice/queryDynamicNoticeGreateComment");
        on(r -> notices(r, false, "20"), "userInfo/queryNotice");
        on(r -> notices(r, false, "21", "22"), "userInfo/queryNoticeComment");
        on(r -> notices(r, false, "31", "32", "33", "34", "40"), "notice/queryNoticeList");
        on(r -> notices(r, false, "30"), "notice/queryNoticePraise");
        on(r -> {
            JSONObject o = notices(r, true, "80");
            // This screen sends back the page number it is given: the next one.
            o.put("currentPageNum", String.valueOf(r.i("currentPageNum", 1) + 1));
            return o;
        }, "notice/queryDynamicTravelNotice");
        on(r -> notices(r, true, "61", "62", "63"), "notice/queryFreeRideNotice");
        on(r -> notices(r, true, "50"), "notice/queryFriendList");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Store.find("offline", "toUser", r.s("userId"))) rows.add(Store.out(m));
            return ok(arr(rows));
        }, "notice/queryOffLineMsg");
        on(r -> ok(String.valueOf(Store.del("offline", "toUser", r.s("userId")))), "notice/delOffLineMsg");

        // ---- chat rooms (the IM server relays to the members) ----
        on(r -> {
            String g = room(r);
            if (g.isEmpty() || Store.user(r.s("userId")) == null) return code(9998, "no room");
            if (Store.one("roomMember", "groupId", g, "userId", r.s("userId")) == null) {
                JSONObject m = new JSONObject();
                m.put("groupId", g);
                m.put("userId", r.s("userId"));
                Store.add("roomMember", m);
            }
            JSONObject res = new JSONObject(true);
            res.put("groupId", g);
            Page p = page(r, Store.find("roomMsg", "groupId", g), false);
            List<JSONObject> msgs = new ArrayList<>();
            for (JSONObject m : p.rows) msgs.add(0, Store.out(m));
            res.put("message", arr(msgs));
            return ok(res);
        }, "chat/enterChatRoom");
        on(r -> Store.del("roomMember", "groupId", room(r), "userId", r.s("userId")) > 0 ? ok() : code(10001, "not in the room"),
                "chat/leaveChatRoom");
        on(r -> {
            long ts = r.has("ts") ? Long.parseLong(r.s("ts").replaceAll("\\D", "").isEmpty() ? "0" : r.s("ts").replaceAll("\\D", "")) : 0;
            List<JSONObject> older = new ArrayList<>();
            for (JSONObject m : Store.find("roomMsg", "groupId", r.s("groupId"))) if (ts <= 0 || m.getLongValue("ts") < ts) older.add(Store.out(m));
            List<JSONObject> rows = older.subList(Math.max(0, older.size() - r.i("pageSize", 20)), older.size());
            return ok(arr(rows));
        }, "chat/queryChatRoomMessage");

        // ---- people ----
        on(r -> {
            String v = r.s("userId");
            JSONObject me = Store.user(v);
            String area = me == null ? "" : me.getString("targetArea");
            String pc = r.s("postCode");
            return peopleData(r, v, u -> !pc.isEmpty() && Store.eq(pc, u.get("targetPostCode")) || area != null && !area.isEmpty() && area.equals(u.getString("targetArea")));
        }, "userPositionRecord/queryTravelUsers", "userInfo/queryUserTargetArea");
        on(r -> {
            String v = r.s("userId");
            List<String> mine = new ArrayList<>();
            for (JSONObject t : Store.find("userTag", "userId", v)) mine.add(t.getString("tagId"));
            JSONObject o = peopleData(r, v, u -> {
                for (JSONObject t : Store.find("userTag", "userId", u.get("id"))) if (mine.contains(t.getString("tagId"))) return true;
                return false;
            });
            // the screens that ask (InterestFragment, the people tab's load-more) read the users sharing a tag from data1
            JSONObject res = o.getJSONObject("result");
            res.put("data1", res.get("data"));
            res.put("data", new JSONArray());
            return o;
        }, "userPositionRecord/queryInterestingUser");
        on(r -> {
            List<JSONObject> rows = new ArrayList<>();
            // the crew: users holding an approved profession certificate (the one 空乘密语 asks of its crew)
            for (JSONObject c : Store.find("cert", "kind", "position", "state", "1")) if (rows.size() < 10) rows.add(Store.card(c.get("userId")));
            return ok(arr(rows));
        }, "userInfo/queryAirhostessTopTen");
        on(r -> {
            String id = r.s("userId");
            List<JSONObject> v = Store.find("visit", "userId", id);
            String today = Store.fmt(System.currentTimeMillis()).substring(0, 10);
            JSONObject res = new JSONObject(true);
            res.put("vistorAllCount", v.size());
            int t = 0;
            for (JSONObject x : v) if (x.getString("createTime").startsWith(today)) t++;
            res.put("vistorDateCount", t);
            res.put("pageCount", v.size());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : v) {
                rows.add(0, visitor(x));
                x.put("seen", 1);
            }
            res.put("userlist", arr(rows));
            return ok(res);
        }, "userInfo/queryUserVistorByUserId");
        on(r -> {
            long from = Store.time(r.s("createDate")), to = Store.time(r.s("updateDate"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject x : Store.find("visit", "userId", r.s("userId"))) {
                long ts = x.getLongValue("_ts");
                if ((from == 0 || ts >= from) && (to == 0 || ts < to + 86400000L)) rows.add(0, visitor(x));
            }
            return ok(arr(rows));
        }, "userInfo/quereyUserVistroListByUserIdAndDate");
    }

    static JSONObject visitor(JSONObject x) {
        JSONObject o = Store.card(x.get("visitorId"));
        o.put("content", x.getString("content"));
        o.put("createTime", x.get("createTime"));
        // The visitor screens read updateTime as milliseconds (their paging cursor).
        o.put("updateTime", x.getLongValue("_ts"));
        return o;
    }

    /** Records a visit of {@code visitor} to {@code user}'s page. */
    static void visit(Object user, Object visitor) {
        if (Store.user(visitor) == null || Store.eq(user, visitor)) return;
        JSONObject v = new JSONObject(true);
        v.put("userId", user);
        v.put("visitorId", visitor);
        v.put("content", "看过你");
        v.put("seen", 0);
        Store.add("visit", v);
    }
}

// Stand-in for the app's API server: posts (dynamic/*), comments, likes (greate/*), collections,
// diaries (travel/*), travel plans (setoutplan/*) and the tag feeds.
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

final class Feed {
    /** Whether {@code viewer} follows {@code user}. */
    static boolean follows(Object viewer, Object user) {
        return Store.one("follow", "userId", viewer, "friendId", user) != null;
    }

    /** bowsePower as the app sends it: "1" everyone, "2" the author's mutual followers, "3" the author only. */
    static boolean visible(JSONObject d, String viewer) {
        String p = d.getString("bowsePower");
        Object a = d.get("userId");
        if (Store.eq(a, viewer)) return true;
        return "2".equals(p) ? follows(viewer, a) && follows(a, viewer) : !"3".equals(p);
    }

    /** A post as the feeds show it to {@code viewer}: author profile, counts and the viewer's flags. */
    static JSONObject dyn(JSONObject d, String viewer) {
        Object id = d.get("id");
        JSONObject o = Store.withInfo(Store.join(d, d.get("userId")), d.get("userId"));
        int g = Store.count("greate", "dynamicId", id), c = Store.count("comment", "dynamicId", id);
        o.put("greatNumber", g);
        o.put("greateNumber", g);
        o.put("commentsNumber", c);
        o.put("commentNumber", c);
        boolean liked = Store.one("greate", "dynamicId", id, "greatePeople", viewer) != null;
        boolean coll = Store.one("collect", "userId", viewer, "activityId", id, "type", "1") != null;
        o.put("greateState", liked ? 0 : 1); // the app takes 0 as liked/collected, 1 as not
        o.put("isgreate", liked ? 0 : 1);
        o.put("collectState", coll ? 0 : 1);
        o.put("isCollect", coll ? 0 : 1);
        o.put("delState", 0);
        o.put("state", 0);
        o.put("deleteState", Store.eq(d.get("userId"), viewer) ? "0" : "1");
        o.put("dynamicId", id);
        o.putIfAbsent("type", d.getString("dynamicType"));
        o.put("remindUserName", Store.nick(d.get("remindUserId")));
        JSONObject t = Store.get("tag", d.get("tagsId"));
        if (t != null) o.put("tagsName", t.getString("name"));
        return o;
    }

    static List<JSONObject> dyns(Req r, Page p, String viewer) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : p.rows) l.add(dyn(d, viewer));
        return l;
    }

    static List<JSONObject> posts(String viewer, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : Store.t("dynamic")) if (visible(d, viewer) && f.test(d)) l.add(d);
        return l;
    }

    static boolean same(String want, Object have) {
        return want.isEmpty() || Store.eq(want, have);
    }

    static boolean sexOk(Req r, JSONObject d) {
        JSONObject u = Store.user(d.get("userId"));
        return !r.has("sex") || u != null && r.s("sex").equals(u.getString("sex"));
    }

    static boolean tagOk(Req r, JSONObject d) {
        String tag = r.any("tagId", "tagsId");
        return tag.isEmpty() || Store.eq(tag, d.get("tagsId"))
                || d.getString("tagCollection") != null && d.getString("tagCollection").contains(tag);
    }

    static JSONObject feed(Req r, String viewer, boolean newer, boolean dataShape, Predicate<JSONObject> f) {
        Page p = page(r, posts(viewer, f), newer);
        return dataShape ? data(r, p, dyns(r, p, viewer)) : list(r, p, dyns(r, p, viewer));
    }

    static JSONObject comment(JSONObject c) {
        JSONObject o = Store.join(c, c.get("commentId"));
        o.put("commentOnNickName", Store.nick(c.get("commentOnId")));
        o.put("relyNickName", o.get("commentOnNickName"));
        o.put("comNickName", o.get("nickName"));
        o.put("commentTime", c.get("createTime"));
        return o;
    }

    static JSONObject liker(JSONObject g) {
        JSONObject o = Store.card(g.get("greatePeople"));
        o.put("createTime", g.get("createTime"));
        o.put("greatePeople", g.get("greatePeople"));
        o.put("greateNickName", o.get("nickName"));
        o.put("greateImage", o.get("headIcon"));
        o.put("status", 0);
        return o;
    }

    static JSONArray map(List<JSONObject> l, java.util.function.Function<JSONObject, JSONObject> f) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.add(f.apply(o));
        return a;
    }

    /** Stores a new post from the request's parameters and uploads. */
    static JSONObject newPost(Req r, String type) {
        JSONObject d = fields(r, "latitude", "longitude", "altitude", "toPlacePostCode");
        // file<i> also comes as text (the tag of image i); tag<i> carries the same.
        List<String> tags = new ArrayList<>();
        for (int i = 1; r.p.containsKey("tag" + i) || r.p.containsKey("file" + i); i++) {
            d.remove("file" + i);
            d.remove("tag" + i);
            tags.add(r.s("tag" + i));
        }
        d.put("currentLatitude", r.s("latitude"));
        d.put("currentLongitude", r.s("longitude"));
        d.put("elevation", r.s("altitude"));
        d.put("targetPostCode", r.s("toPlacePostCode"));
        d.put("tagCollection", String.join(";", tags));
        List<String> imgs = r.allFiles();
        d.put("imageCollection", join(imgs));
        d.put("imageWidthAndHeight", Store.sizes(imgs));
        if (!type.isEmpty()) d.put("dynamicType", type);
        d.putIfAbsent("dynamicType", "1");
        d.put("readNum", 0);
        d.put("isStayLocation", 0);
        d.put("currentCity", r.s("city"));
        if (d.getString("tagsId") != null && !d.getString("tagsId").matches("\\d+")) d.remove("tagsId");
        score(d.get("userId"), 10);
        return Store.add("dynamic", d);
    }

    static JSONObject posted(JSONObject d) {
        JSONObject o = ok(String.valueOf(d.get("id")));
        String img = d.getString("imageCollection");
        o.put("shareImage", img == null || img.isEmpty() ? "" : img.split(",")[0]);
        return o;
    }

    static void delPost(Object id) {
        Store.del("dynamic", "id", id);
        Store.del("comment", "dynamicId", id);
        Store.del("greate", "dynamicId", id);
        Store.del("collect", "activityId", id, "type", "1");
    }

    static void register() {
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            return posted(newPost(r, ""));
        }, "dynamic/insertPersonalDynamic");
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            JSONObject d = newPost(r, "9");
            d.put("imags", r.s("imags"));
            // a diary: file1 is its cover, imags the pictures sent before (travel/insertImg); sizes cover first
            d.put("backimage", d.getString("imageCollection"));
            List<String> all = new ArrayList<>(r.allFiles());
            for (String n : r.s("imags").split(",")) if (!n.isEmpty()) all.add(n);
            d.put("imageWidthAndHeight", Store.sizes(all));
            return posted(d);
        }, "travel/insertTravel");
        on(r -> {
            JSONObject d = Store.get("dynamic", r.s("travelsId"));
            if (d == null) return code(10001, "no such diary");
            JSONObject o = new JSONObject(true);
            o.put("content", d.get("content"));
            o.put("imags", d.get("imags"));
            return ok(o);
        }, "travel/queryTravelInt");
        on(r -> {
            String id = r.any("dynamicId", "id");
            if (Store.get("dynamic", id) == null) return code(10001, "no such post");
            delPost(id);
            return ok();
        }, "dynamic/deleteDynamicById");
        on(r -> {
            JSONObject d = Store.get("dynamic", r.s("dynamicId"));
            if (d == null) return code(9998, "no such post");
            String viewer = r.any("userId", "currentUserId");
            d.put("readNum", d.getIntValue("readNum") + 1);
            JSONObject o = dyn(d, viewer);
            o.put("clist", map(Store.find("comment", "dynamicId", d.get("id")), Feed::comment));
            o.put("glist", map(Store.find("greate", "dynamicId", d.get("id")), Feed::liker));
            return ok(o);
        }, "dynamic/queryDynamicById");
        on(r -> {
            JSONObject d = Store.get("dynamic", r.s("dynamicId"));
            if (d == null) return code(9998, "no such post");
            JSONObject det = new JSONObject(true);
            List<JSONObject> g = Store.find("greate", "dynamicId", d.get("id")), c = Store.find("comment", "dynamicId", d.get("id"));
            det.put("greateList", map(g, Feed::liker));
            det.put("commentsList", map(c, Feed::comment));
            det.put("greateTotalNumber", g.size());
            det.put("CommentsTotalNumber", c.size());
            JSONObject res = new JSONObject();
            res.put("data", new JSONArray(List.of(det)));
            return ok(res);
        }, "dynamic/refreshPersonalDynamic");

        // ---- feeds ----
        on(r -> feed(r, r.s("currentUserId"), false, true, d -> true), "dynamic/queryAllPersonalDynamicByCurrentTime");
        on(r -> feed(r, r.s("currentUserId"), false, true,
                d -> same(r.s("destination"), d.get("destination")) || r.has("postCode") && Store.eq(r.s("postCode"), d.get("postCode"))),
                "dynamic/queryAllPersonalDynamicByDestination");
        on(r -> feed(r, r.s("currentUserId"), false, true,
                d -> same(r.s("releasePlace"), d.get("releasePlace")) || r.has("postCode") && Store.eq(r.s("postCode"), d.get("currentPostCode"))),
                "dynamic/queryAllPersonalDynamicByReleasePlace");
        on(r -> {
            String v = r.any("currentUserId", "userId", "loginId");
            return feed(r, v, false, true, d -> follows(v, d.get("userId")) || Store.eq(v, d.get("userId")));
        }, "dynamic/queryPersonalDyNamicOfFriendByParamsNew");
        on(r -> {
            String v = r.any("currentUserId", "userId", "loginId");
            boolean newer = r.key.endsWith("queryPersonalDyNamicDownOfFriend");
            return feed(r, v, newer, false, d -> (follows(v, d.get("userId")) || Store.eq(v, d.get("userId"))) && sexOk(r, d) && tagOk(r, d));
        }, "dynamic/queryPersonalDyNamicOfFriend", "dynamic/queryPersonalDyNamicDownOfFriend",
                "dynamic/queryPersonalDyNamicOfFriendByParams", "dynamic/queryPersonalDyNamicDownOfFriendByParams",
                "dynamic/queryAllDynamicByFriend", "dynamic/queryAllDynamicByFriendAndOperate");
        on(r -> {
            String v = r.any("currentUserId", "userId", "loginId");
            boolean newer = r.key.endsWith("AndOperate");
            return feed(r, v, newer, false, d -> same(r.s("destination"), d.get("destination")) && sexOk(r, d) && tagOk(r, d));
        }, "dynamic/queryAllDynamicByParams", "dynamic/queryAllDynamicDownByParams", "dynamic/queryAllDynamicByTime",
                "dynamic/queryAllDynamicByTimeAndOperate", "dynamic/queryAllDynamicByDestination",
                "dynamic/queryAllDynamicByDestinationAndOperate");
        on(r -> {
            String subject = r.any("currentUserId", "userId", "id");
            String viewer = r.any("greatPeople", "loginId", "currentUserId");
            return feed(r, viewer, false, false, d -> Store.eq(subject, d.get("userId")));
        }, "dynamic/queryAllDynamicByUserId", "userInfo/queryPersonalDynamics");
        on(r -> {
            String tag = r.any("tagName", "tagCode");
            return feed(r, r.s("currentUserId"), false, false, d -> sexOk(r, d) && (tag.isEmpty()
                    || String.valueOf(d.get("tagCollection")).contains(tag) || tag.equals(dyn(d, "").getString("tagsName"))
                    || r.has("tagCode") && Store.eq(r.s("tagCode"), d.get("tagType"))));
        }, "dynamic/queryPersonalDynamicByTag", "dynamic/queryPersonalDynamicDownByTag");
        on(r -> feed(r, r.s("loginId"), false, false, d -> same(r.s("userId"), d.get("userId")) && tagOk(r, d)),
                "tag/queryTagDynamic", "tag/queryTagDynamicS");
        on(r -> feed(r, r.s("userId"), false, false, d -> !String.valueOf(d.get("imageCollection")).isEmpty()),
                "dynamic/queryAirlineDynamicList", "dynamic/queryAirlineDynamicListDown");
        on(r -> feed(r, r.s("userId"), false, true, d -> Store.eq(r.s("tagId"), d.get("tagsId"))),
                "tags/tag_dynamics/list", "tags/tag_dynamics/top");
        on(r -> {
            Map<String, JSONObject> cities = new LinkedHashMap<>();
            for (JSONObject d : Store.find("dynamic", "userId", r.s("userId"))) {
                String place = d.getString("city") != null && !d.getString("city").isEmpty() ? d.getString("city") : d.getString("releasePlace");
                if (place == null || place.isEmpty() || cities.containsKey(place)) continue;
                JSONObject c = new JSONObject(true);
                c.put("place", place);
                c.put("latitude", d.getString("currentLatitude"));
                c.put("longitude", d.getString("currentLongitude"));
                cities.put(place, c);
            }
            JSONObject res = new JSONObject();
            res.put("data", new JSONArray(new ArrayList<>(cities.values())));
            return ok(res);
        }, "dynamic/queryUserBeenAddressByUserId");
        on(r -> {
            String v = r.s("userId");
            JSONObject res = new JSONObject(true);
            int dest = 0, fr = 0;
            for (JSONObject d : Store.t("dynamic")) {
                if (Store.eq(r.s("destination"), d.get("destination"))) dest = d.getIntValue("id");
                if (follows(v, d.get("userId"))) fr = d.getIntValue("id");
            }
            res.put("destinationNewId", dest);
            res.put("friendNewId", fr);
            res.put("isLastOfAddress", 0);
            return ok(res);
        }, "dynamic/queryTypeNewConent");
        on(r -> {
            // a random picture for queryRandomImg; random words for the others (with the place they were for, for
            // queryRandomDynamicMessage, which offers it as the destination)
            boolean wantsImg = r.key.endsWith("queryRandomImg"), wantsDest = r.key.endsWith("queryRandomDynamicMessage");
            List<JSONObject> l = posts("", d -> wantsImg ? d.getString("imageCollection") != null && !d.getString("imageCollection").isEmpty()
                    : d.getString("content") != null && !d.getString("content").isEmpty()
                    && (!wantsDest || d.getString("destination") != null && !d.getString("destination").isEmpty()));
            if (l.isEmpty()) return code(10001, "no posts yet");
            JSONObject d = l.get((int) (Math.random() * l.size()));
            JSONObject o = new JSONObject(true);
            o.put("content", d.getString("content"));
            String img = d.getString("imageCollection");
            o.put("dynamicImg", img == null ? "" : img.split(",")[0]);
            o.put("targetArea", d.getString("destination"));
            return ok(o);
        }, "dynamic/queryRandomDynamicMessage", "dynamic/queryRandomImg", "dynamic/queryRandomMessage");
        on(r -> {
            String viewer = r.s("userId");
            JSONObject res = new JSONObject(true);
            res.put("personalDynamic", states(r.s("personalDynamicId"), viewer, "dynamic"));
            res.put("officialDynamic", states(r.s("officialDynamicId"), viewer, "dynamic"));
            res.put("activityList", states(r.s("activityId"), viewer, "activity"));
            JSONObject o = ok(res);
            o.put("expand", "0");
            return o;
        }, "dynamic/queryGreatAndCommentByDynamicId");
        on(r -> {
            String id = r.any("dynamicId", "activityId", "id");
            String table = r.has("activityId") ? "activityGreate" : "greate";
            String key = r.has("activityId") ? "activityId" : "dynamicId";
            Page p = page(r, Store.find(table, key, id), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : p.rows) l.add(liker(g));
            return list(r, p, l);
        }, "dynamic/queryGreatPeopleByDynamicId");

        // ---- comments and likes ----
        on(r -> {
            JSONObject d = Store.get("dynamic", r.s("dynamicId"));
            if (d == null) return code(9998, "no such post");
            if (r.s("commentContent").isEmpty()) return code(9998, "empty comment");
            if (Store.one("black", "currentUserId", d.get("userId"), "otherUserId", r.s("commentId")) != null)
                return code(9989, "blocked by the author");
            JSONObject c = fields(r);
            c.put("dynamicId", d.get("id"));
            Store.add("comment", c);
            score(r.s("commentId"), 2);
            String who = Store.nick(r.s("commentId"));
            boolean reply = r.has("commentOnId") && !Store.eq(r.s("commentOnId"), d.get("userId"));
            JSONObject ex = new JSONObject();
            ex.put("activityId", d.get("id"));
            ex.put("commentId", c.get("id"));
            String text = (reply ? who + "回复" + Store.nick(r.s("commentOnId")) : who + "评论") + ":" + r.s("commentContent");
            Store.notice(d.get("userId"), r.s("commentId"), 21, 2, text, ex);
            if (reply) Store.notice(r.s("commentOnId"), r.s("commentId"), 22, 2, text, ex);
            JSONObject res = new JSONObject(true);
            res.put("commentId", c.get("id"));
            res.put("id", c.get("id"));
            res.put("createTime", c.get("createTime"));
            return ok(res);
        }, "comments/addComments");
        on(r -> Store.del("comment", "id", r.s("commentId")) > 0 ? ok() : code(10001, "no such comment"),
                "comments/deleteDynamicCommentById");
        on(r -> {
            Page p = page(r, Store.find("comment", "dynamicId", r.s("dynamicId")), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : p.rows) l.add(comment(c));
            return list(r, p, l);
        }, "dynamic/queryAllCommentsByDynamicId");
        on(r -> {
            if (r.has("dynamicId") && !r.key.contains("Activity")) {
                JSONObject d = Store.get("dynamic", r.s("dynamicId"));
                if (d == null) return code(9998, "no such post");
                String who = r.any("greatePeople", "greatPeople");
                JSONObject g = Store.one("greate", "dynamicId", d.get("id"), "greatePeople", who);
                if ("1".equals(r.s("operateType"))) {
                    if (g == null) return code(10001, "not liked");
                    Store.t("greate").remove(g);
                    return ok();
                }
                if (g != null) return code(11999, "already liked");
                if (Store.one("black", "currentUserId", d.get("userId"), "otherUserId", who) != null)
                    return code(9989, "blocked by the author");
                JSONObject n = fields(r);
                n.put("dynamicId", d.get("id"));
                n.put("greatePeople", who);
                Store.add("greate", n);
                JSONObject ex = new JSONObject();
                ex.put("activityId", d.get("id"));
                Store.notice(d.get("userId"), who, 20, 1, Store.nick(who) + ":赞了你的动态", ex);
                return ok();
            }
            return More.likeActivity(r);
        }, "greate/insertGreateInfo", "greate/insertActivityGreateInfo");

        // ---- collections ----
        on(r -> {
            String type = r.has("type") ? r.s("type") : "1";
            JSONObject c = Store.one("collect", "userId", r.s("userId"), "activityId", r.s("activityId"), "type", type);
            if (c != null) {
                Store.t("collect").remove(c);
                return code(10001, "已取消");
            }
            if (target(type, r.s("activityId")) == null) return code(9998, "nothing to collect");
            JSONObject n = fields(r);
            n.put("type", type);
            Store.add("collect", n);
            return ok();
        }, "collect/insertCollect");
        on(r -> Store.del("collect", "id", r.s("id")) > 0 ? ok() : code(10001, "no such collection"), "collect/deleteCollect");
        on(r -> {
            int n = 0;
            for (String id : r.s("idList").split(",")) n += Store.del("collect", "id", id.trim());
            return n > 0 ? ok() : code(10001, "no such collection");
        }, "collect/deleteMultipleCollect");
        on(r -> {
            String v = r.s("userId");
            Page p = page(r, Store.find("collect", "userId", v), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : p.rows) {
                JSONObject o = Store.out(c);
                o.put("collectCreateTime", c.get("createTime"));
                JSONObject t = target(c.getString("type"), c.get("activityId"));
                String type = c.getString("type");
                JSONObject shown = t == null ? deleted() : "1".equals(type) ? dyn(t, v) : "2".equals(type) ? More.act(t, v) : More.ride(t, v);
                o.put("1".equals(type) ? "personalDynamic" : "2".equals(type) ? "activity" : "freeRide", shown);
                l.add(o);
            }
            return list(r, p, l);
        }, "collect/queryCollect");

        // ---- travel plans ----
        on(r -> {
            if (Store.user(r.s("userId")) == null) return code(9998, "no such user");
            JSONObject plan = fields(r);
            plan.put("fromCity", r.s("releasePlace"));
            plan.put("targetCity", r.s("destination"));
            plan.put("startDate", r.s("setoutDate"));
            plan.put("endDate", r.s("setoutDate"));
            Store.add("setoutplan", plan);
            JSONObject d = newPost(r, "7");
            JSONObject ext = new JSONObject(true);
            ext.put("setoutPlanCity", r.s("destination"));
            ext.put("setoutPlanCityNew", r.s("destination"));
            ext.put("departureDate", r.s("setoutDate"));
            ext.put("departureDateNew", r.s("setoutDate"));
            ext.put("tripPurpose", r.s("reason"));
            ext.put("tripPurposeNew", r.s("reason"));
            d.put("ext", ext);
            d.put("extId", plan.get("id"));
            plan.put("dynamicId", d.get("id"));
            JSONObject ex = new JSONObject();
            ex.put("activityId", d.get("id"));
            ex.put("activityType", "7");
            for (JSONObject f : Store.find("follow", "friendId", r.s("userId")))
                Store.notice(f.get("userId"), r.s("userId"), 80, 8, Store.nick(r.s("userId")) + "发布了行程:" + r.s("destination"), ex);
            JSONObject o = posted(d);
            JSONArray users = new JSONArray();
            for (JSONObject u : Store.t("user"))
                if (!Store.eq(u.get("id"), r.s("userId")) && Store.eq(u.get("targetArea"), r.s("destination"))) users.add(Store.card(u.get("id")));
            o.put("users", users);
            return o;
        }, "setoutplan/insertSetoutPlan");
        on(r -> {
            JSONObject res = new JSONObject();
            res.put("state", Store.count("setoutplan", "userId", r.s("userId")) > 0 ? 1 : 0);
            return ok(res);
        }, "setoutplan/querySetoutPlanState");
        on(r -> {
            Page p = page(r, Store.find("setoutplan", "userId", r.s("userId")), false);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : p.rows) {
                JSONObject o = Store.out(s);
                long day = Store.time(s.getString("setoutDate"));
                o.put("expired", day > 0 && day + 86400000L < System.currentTimeMillis() ? 1 : 0);
                l.add(o);
            }
            return data(r, p, l);
        }, "setoutplan/queryUserSetoutPlan");
        on(r -> {
            JSONObject s = Store.get("setoutplan", r.s("id"));
            if (s == null) return code(10001, "no such plan");
            Store.t("setoutplan").remove(s);
            if (s.get("dynamicId") != null) delPost(s.get("dynamicId"));
            return ok();
        }, "setoutplan/deleteUserSetoutPlan");
    }

    static JSONObject deleted() {
        JSONObject o = new JSONObject();
        o.put("delState", 1);
        return o;
    }

    /** What a collection of the type points at: 1 post, 2 invitation, 5 ride. */
    static JSONObject target(String type, Object id) {
        return Store.get("1".equals(type) ? "dynamic" : "2".equals(type) ? "activity" : "freeRide", id);
    }

    /** The like/comment/join counts and the viewer's flags of each id in a comma list. */
    static JSONArray states(String ids, String viewer, String table) {
        JSONArray a = new JSONArray();
        if (ids.isEmpty()) return a;
        for (String id : ids.split(",")) {
            JSONObject t = Store.get(table, id.trim());
            JSONObject o = t == null ? deleted() : "dynamic".equals(table) ? dyn(t, viewer) : More.act(t, viewer);
            JSONObject s = new JSONObject(true);
            for (String k : new String[]{"greatNumber", "commentsNumber", "joinNumber", "greateState", "collectState", "applyState"})
                s.put(k, o.getOrDefault(k, 0));
            s.put("dynamicId", id.trim());
            s.put("state", t == null ? 1 : 0);
            a.add(s);
        }
        return a;
    }
}

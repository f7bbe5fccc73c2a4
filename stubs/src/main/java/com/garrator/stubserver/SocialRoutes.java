// Stand-in for the app's REST backend (not to be had here): dynamics (posts) with comments, likes
// and gifts, articles and their comments, members' homepages, gifts and backpacks.
package com.garrator.stubserver;

import com.garrator.stubserver.BackendServer.ApiError;
import com.garrator.stubserver.BackendServer.Req;
import com.garrator.stubserver.Store.Article;
import com.garrator.stubserver.Store.Bag;
import com.garrator.stubserver.Store.Comment;
import com.garrator.stubserver.Store.Dynamic;
import com.garrator.stubserver.Store.GiftRecord;
import com.garrator.stubserver.Store.Like;
import com.garrator.stubserver.Store.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garrator.stubserver.BackendServer.arr;
import static com.garrator.stubserver.BackendServer.num;
import static com.garrator.stubserver.BackendServer.obj;
import static com.garrator.stubserver.BackendServer.ok;
import static com.garrator.stubserver.BackendServer.page;
import static com.garrator.stubserver.BackendServer.str;
import static com.garrator.stubserver.BackendServer.time;

final class SocialRoutes {

    /** Gift income of the receiver per diamond, in cents. */
    static final int CENTS_PER_DIAMOND = 10;

    private SocialRoutes() {
    }

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- dynamics ----
        b.route("POST", "mlapp/dynamic/{token}/searchDynamic", r -> {
            Member m = r.me();
            List<Article> hot = new ArrayList<>(s.articles.values());
            hot.sort((x, y) -> Integer.compare(y.readNum, x.readNum));
            List<JsonObject> articles = new ArrayList<>();
            for (Article a : page(hot, 1, 3)) {
                articles.add(article(a));
            }
            return ok(obj("mlArticleList", arr(articles), "mlDynamicMsgVoList", feed(s, r, m),
                    "readStatus", unread(s, m) ? 1 : 0));
        });
        b.route("POST", "mlapp/dynamic/{token}/page", r -> {
            Member m = r.me();
            return ok(obj("mlDynamicMsgVoList", feed(s, r, m), "readStatus", unread(s, m) ? 1 : 0));
        });
        b.route("POST", "mlapp/dynamic/{token}", r -> {
            Member m = r.me();
            String content = r.s("content").trim();
            String pics = r.s("picUrl").trim();
            if (content.isEmpty() && pics.isEmpty()) {
                throw new ApiError(500, "请输入内容或选择图片");
            }
            if (!pics.isEmpty() && pics.split(";").length > 9) {
                throw new ApiError(500, "最多9张图片");
            }
            Dynamic d = new Dynamic();
            d.id = s.id();
            d.userId = m.id;
            d.content = content;
            d.picUrl = pics;
            d.position = r.s("position");
            d.addTime = System.currentTimeMillis();
            s.dynamics.put(d.id, d);
            return ok("发布成功", "");
        });
        b.route("PUT", "mlapp/dynamic/{token}/deleteDynamic/{id}", r -> {
            Dynamic d = own(s, r.me(), r.varInt("id"));
            d.deleted = true;
            return ok("删除成功", "");
        });
        b.route("GET", "mlapp/dynamic/{token}/findDynamicDetail/{dynamicId}/{userId}", r -> {
            Member m = r.me();
            return ok(vo(s, m, dynamic(s, r.varInt("dynamicId"))));
        });
        b.route("GET", "mlapp/dynamic/{token}/findMyDynamicDetail/{dynamicId}", r -> {
            Member m = r.me();
            Dynamic d = own(s, m, r.varInt("dynamicId"));
            List<JsonObject> praises = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : d.praises.entrySet()) {
                Member o = s.member(e.getKey());
                praises.add(0, BackendServer.pad(obj("id", o.id, "userId", o.id, "dynamicId", d.id,
                        "photoUrl", o.photoUrl(), "addTime", time(e.getValue()), "type", 1)));
            }
            return ok(obj("mlDynamicMsgVO", vo(s, m, d), "mlUserPraiseVOList", arr(praises)));
        });
        b.route("GET", "mlapp/dynamic/{token}/showDynamic/{offset}/{pageSize}", r -> {
            Member m = r.me();
            return ok(brief(s, m.id, r.varInt("offset"), r.varInt("pageSize")));
        });
        b.route("GET", "mlapp/dynamic/{userId}/showOthrerDynamic/{pageNo}/{pageSize}", r ->
                ok(brief(s, s.member(r.varInt("userId")).id, r.varInt("pageNo"), r.varInt("pageSize"))));
        b.route("GET", "mlapp/dynamic/{token}/findMyDynamic/{pageNo}/{pageSize}", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Dynamic d : s.dynamics.values()) {
                if (d.userId != m.id) {
                    continue;
                }
                for (Map.Entry<Integer, Long> e : d.praises.entrySet()) {
                    if (e.getKey() != m.id) {
                        rows.add(activity(s, m, d, s.member(e.getKey()), 2, "", e.getValue()));
                    }
                }
                for (Comment c : s.comments.values()) {
                    if (c.type == 1 && c.targetId == d.id && c.userId != m.id) {
                        rows.add(activity(s, m, d, s.member(c.userId), 1, c.content, c.addTime));
                    }
                }
                d.unread = false;
            }
            rows.sort((x, y) -> str(y, "addTime").compareTo(str(x, "addTime")));
            return ok(arr(page(rows, r.varInt("pageNo"), r.varInt("pageSize"))));
        });
        b.route("PUT", "mlapp/userPraise/{token}/{dynamicId}", r -> {
            Member m = r.me();
            Dynamic d = dynamic(s, r.varInt("dynamicId"));
            if (d.praises.remove(m.id) == null) {
                d.praises.put(m.id, System.currentTimeMillis());
                d.unread |= d.userId != m.id;
                return ok("点赞成功", d.praises.size());
            }
            return ok("取消点赞成功", d.praises.size());
        });
        b.route("PUT", "mlapp/userPraise/{token}/commentPraise/{dynamicId}", r -> {
            Member m = r.me();
            Comment c = s.comments.get(r.varInt("dynamicId"));
            if (c == null) {
                throw new ApiError(500, "评论不存在");
            }
            if (!c.praises.remove(m.id)) {
                c.praises.add(m.id);
            }
            return ok(c.praises.size());
        });
        b.route("POST", "mlapp/dynamic/{token}/saveDynamicBlock/{bannedUserId}", r -> {
            Member m = r.me();
            Member o = s.member(r.varInt("bannedUserId"));
            if (o == m) {
                throw new ApiError(500, "不能屏蔽自己");
            }
            m.dynamicBlocked.put(o.id, System.currentTimeMillis());
            return ok("已屏蔽TA的动态", "");
        });
        b.route("POST", "mlapp/dynamicBlock/findByList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : m.dynamicBlocked.entrySet()) {
                JsonObject row = s.member(e.getKey()).card();
                row.addProperty("addTime", time(e.getValue()));
                rows.add(0, row);
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
        b.route("GET", "mlapp/dynamicBlock/deleteBlock/{token}/{bannedUserId}", r -> {
            r.me().dynamicBlocked.remove(r.varInt("bannedUserId"));
            return ok("已取消屏蔽", "");
        });

        // ---- comments ----
        b.route("POST", "mlapp/comment/{token}/insertComments", r -> {
            Member m = r.me();
            if (s.commentSwitch == 1) {
                throw new ApiError(500, "评论功能已关闭");
            }
            String content = r.s("content").trim();
            if (content.isEmpty() || content.length() > 150) {
                throw new ApiError(500, "评论内容为1到150个字");
            }
            Comment c = new Comment();
            c.id = s.id();
            c.type = r.n("type") == 2 ? 2 : 1;
            c.targetId = r.n("dynamicId");
            if (c.type == 1) {
                Dynamic d = dynamic(s, c.targetId);
                d.unread |= d.userId != m.id;
            } else if (!s.articles.containsKey(c.targetId)) {
                throw new ApiError(500, "文章不存在");
            }
            c.userId = m.id;
            c.commentStatus = r.n("commentStatus") == 2 ? 2 : 1;
            c.beReviewedUserId = c.commentStatus == 2 ? s.member(r.n("beReviewedUserId")).id : 0;
            c.content = content;
            c.addTime = System.currentTimeMillis();
            s.comments.put(c.id, c);
            return ok("评论成功", "");
        });
        b.route("GET", "mlapp/comment/{token}/comment/{dynamicId}/{pageNo}/{pageSize}", r -> {
            Member m = r.me();
            return ok(comments(s, m, 1, r.varInt("dynamicId"), r.varInt("pageNo"), r.varInt("pageSize")));
        });

        // ---- articles ----
        b.route("GET", "mlapp/article/{token}/{offset}/{pageSize}", r -> {
            r.me();
            List<Article> all = new ArrayList<>(s.articles.values());
            all.sort((x, y) -> Long.compare(y.addTime, x.addTime));
            List<JsonObject> rows = new ArrayList<>();
            for (Article a : page(all, r.varInt("offset"), r.varInt("pageSize"))) {
                rows.add(article(a));
            }
            return ok(arr(rows));
        });
        b.route("GET", "mlapp/article/findArticleDetail/{id}", r -> {
            Article a = s.articles.get(r.varInt("id"));
            if (a == null) {
                throw new ApiError(500, "文章不存在");
            }
            a.readNum++;
            return ok(article(a));
        });
        b.route("GET", "mlapp/article/{token}/getArticleComments/{id}/{pageNo}/{pageSize}", r -> {
            Member m = r.me();
            return ok(comments(s, m, 2, r.varInt("id"), r.varInt("pageNo"), r.varInt("pageSize")));
        });

        // ---- gifts ----
        b.route("POST", "mlapp/product/findGift", r -> ok(s.gifts));
        b.route("GET", "mlapp/backbag/{token}/findByList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Bag bag : s.bags.values()) {
                if (bag.userId == m.id && bag.num > 0) {
                    JsonObject g = s.gift(bag.productId);
                    rows.add(BackendServer.pad(obj("id", bag.id, "userId", m.id, "productId", bag.productId,
                            "productName", str(g, "vipGrade"), "productUrl", str(g, "url"), "productNum", bag.num,
                            "addTime", BackendServer.now())));
                }
            }
            return ok(arr(rows));
        });
        b.route("POST", "mlapp/diamondUser/buyProduct", r -> {
            Member m = r.me();
            Member to = donee(s, m, r);
            JsonObject g = s.gift(r.n("productId"));
            int price = num(g, "price");
            if (m.diamonds < price) {
                throw new ApiError(500, "钻石余额不足，请先充值");
            }
            m.diamonds -= price;
            s.diamondRecords.add(obj("userId", m.id, "type", 1, "giftId", num(g, "id"),
                    "giftName", str(g, "vipGrade"), "price", price, "addTime", BackendServer.now()));
            give(s, m, to, g, r.n("dynamicId"));
            return ok("送礼成功", "");
        });
        b.route("PUT", "mlapp/backbag/{token}/giveGift", r -> {
            Member m = r.me();
            Member to = donee(s, m, r);
            Bag bag = s.bags.get(r.n("id"));
            // The app's pages send the gift's productId without the backpack row's id.
            for (Bag b2 : s.bags.values()) {
                if (bag == null && b2.userId == m.id && b2.productId == r.n("productId") && b2.num > 0) {
                    bag = b2;
                }
            }
            if (bag == null || bag.userId != m.id || bag.num < 1) {
                throw new ApiError(500, "背包里没有这个礼物");
            }
            bag.num--;
            give(s, m, to, s.gift(bag.productId), r.n("dynamicId"));
            return ok("送礼成功", "");
        });
        b.route("POST", "mlapp/userproperty/myGift/{token}", r -> {
            Member m = r.me();
            boolean sent = r.n("type") == 1;
            int given = 0;
            int had = 0;
            Map<Integer, JsonObject> byPeer = new LinkedHashMap<>();
            for (int i = s.giftRecords.size() - 1; i >= 0; i--) {
                GiftRecord g = s.giftRecords.get(i);
                given += g.from == m.id ? 1 : 0;
                had += g.to == m.id ? 1 : 0;
                if (sent ? g.from != m.id : g.to != m.id) {
                    continue;
                }
                Member peer = s.member(sent ? g.to : g.from);
                JsonObject row = byPeer.get(peer.id);
                if (row == null) {
                    row = obj("userId", peer.id, "userUrl", peer.photoUrl(), "userName", peer.p("userName"),
                            "count", 0, "giftUrl", str(g.gift, "url"), "giftName", str(g.gift, "vipGrade"),
                            "singleGiftCount", 0, "sumPrice", "0");
                    byPeer.put(peer.id, row);
                }
                row.addProperty("count", num(row, "count") + 1);
                row.addProperty("singleGiftCount", num(row, "singleGiftCount") + 1);
                row.addProperty("sumPrice", String.valueOf(num(row, "sumPrice") + num(g.gift, "price")));
            }
            List<JsonObject> rows = new ArrayList<>(byPeer.values());
            return ok(obj("giveGiftCount", given, "haveGiftCount", had,
                    "userList", arr(page(rows, r.n("pageNo"), r.n("pageSize")))));
        });
        b.route("POST", "mlapp/userproperty/{token}/{userId}/{type}", r -> {
            Member m = r.me();
            Member peer = s.member(r.varInt("userId"));
            boolean sent = r.varInt("type") == 1;
            Map<Integer, JsonObject> byGift = new LinkedHashMap<>();
            for (GiftRecord g : s.giftRecords) {
                if (sent ? g.from == m.id && g.to == peer.id : g.from == peer.id && g.to == m.id) {
                    int id = num(g.gift, "id");
                    JsonObject row = byGift.get(id);
                    if (row == null) {
                        row = obj("userId", peer.id, "userName", peer.p("userName"), "userUrl", peer.photoUrl(),
                                "giftUrl", str(g.gift, "url"), "giftName", str(g.gift, "vipGrade"),
                                "singleGiftCount", 0, "count", 0, "sumPrice", "0");
                        byGift.put(id, row);
                    }
                    row.addProperty("singleGiftCount", num(row, "singleGiftCount") + 1);
                    row.addProperty("count", num(row, "count") + 1);
                    row.addProperty("sumPrice", String.valueOf(num(row, "sumPrice") + num(g.gift, "price")));
                }
            }
            return ok(arr(new ArrayList<>(byGift.values())));
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    static Dynamic dynamic(Store s, int id) {
        Dynamic d = s.dynamics.get(id);
        if (d == null || d.deleted) {
            throw new ApiError(500, "该动态已被删除");
        }
        return d;
    }

    private static Dynamic own(Store s, Member m, int id) {
        Dynamic d = dynamic(s, id);
        if (d.userId != m.id) {
            throw new ApiError(500, "这不是你的动态");
        }
        return d;
    }

    private static boolean unread(Store s, Member m) {
        for (Dynamic d : s.dynamics.values()) {
            if (d.userId == m.id && d.unread && !d.deleted) {
                return true;
            }
        }
        return false;
    }

    /** One page of the feed that m may see, newest first; workCity in the body keeps one city. */
    private static JsonArray feed(Store s, Req r, Member m) {
        String city = r.s("workCity");
        List<Dynamic> all = new ArrayList<>();
        for (Dynamic d : s.dynamics.values()) {
            Member o = s.members.get(d.userId);
            if (!d.deleted && o != null && !m.dynamicBlocked.containsKey(o.id) && !s.blocked(m, o)
                    && (city.isEmpty() || city.equals(o.p("workCity")))) {
                all.add(d);
            }
        }
        all.sort((x, y) -> Long.compare(y.addTime, x.addTime));
        List<JsonObject> rows = new ArrayList<>();
        for (Dynamic d : page(all, r.n("pageNo"), r.n("pageSize"))) {
            rows.add(vo(s, m, d));
        }
        return arr(rows);
    }

    /** A dynamic as MlDynamicMsgVo / OtherDynamicDetail / MlDynamicMsgVOX read it. */
    static JsonObject vo(Store s, Member viewer, Dynamic d) {
        Member o = s.member(d.userId);
        int comments = 0;
        for (Comment c : s.comments.values()) {
            comments += c.type == 1 && c.targetId == d.id ? 1 : 0;
        }
        return BackendServer.pad(obj("id", d.id, "userId", o.id, "userName", o.p("userName"),
                "photoUrl", o.photoUrl(), "sex", o.p("sex"), "age", o.age(), "high", o.pn("high"),
                "workProvince", o.p("workProvince"), "workCity", o.p("workCity"), "workDetails", o.p("workDetails"),
                "vipType", o.vip(), "vipUrl", "", "content", d.content, "picUrl", d.picUrl, "position", d.position,
                "addTime", time(d.addTime), "addTimeBegin", "", "addTimeEnd", "", "commentNum", comments,
                "commentsContent", "", "commentsList", new JsonArray(), "giftNum", d.giftNum,
                "praiseNum", d.praises.size(), "praiseStatus", d.praises.containsKey(viewer.id) ? 1 : 0,
                "praiseUserId", viewer.id, "deleteStatus", d.deleted ? 2 : 1, "synchronizationPic", 0,
                "topId", 0, "type", 0));
    }

    /** A row of the "likes and comments on my dynamics" list (LikeCommentList); type 1 comment, 2 like. */
    private static JsonObject activity(Store s, Member owner, Dynamic d, Member who, int type, String text,
                                       long when) {
        JsonObject row = vo(s, owner, d);
        row.addProperty("userId", who.id);
        row.addProperty("userName", who.p("userName"));
        row.addProperty("photoUrl", who.photoUrl());
        row.addProperty("sex", who.p("sex"));
        row.addProperty("age", who.age());
        row.addProperty("vipType", who.vip());
        row.addProperty("belongUserId", owner.id);
        row.addProperty("type", type);
        row.addProperty("commentsContent", text);
        row.addProperty("praiseUserId", type == 2 ? who.id : 0);
        row.addProperty("addTime", time(when));
        return row;
    }

    /** One member's dynamics as MyDynamicList rows, newest first. */
    private static JsonArray brief(Store s, int userId, int pageNo, int pageSize) {
        List<Dynamic> all = new ArrayList<>();
        for (Dynamic d : s.dynamics.values()) {
            if (d.userId == userId && !d.deleted) {
                all.add(0, d);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Dynamic d : page(all, pageNo, pageSize)) {
            rows.add(obj("id", d.id, "addTime", time(d.addTime), "content", d.content, "picUrl", d.picUrl));
        }
        return arr(rows);
    }

    /** Comments of a dynamic (type 1) or article (type 2), oldest first. */
    private static JsonArray comments(Store s, Member viewer, int type, int targetId, int pageNo, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (Comment c : s.comments.values()) {
            if (c.type == type && c.targetId == targetId) {
                Member who = s.member(c.userId);
                Member to = s.members.get(c.beReviewedUserId);
                rows.add(BackendServer.pad(obj("id", c.id, "dynamicId", targetId, "type", type,
                        "userId", who.id, "commentUserId", who.id, "userName", who.p("userName"),
                        "photoUrl", who.photoUrl(), "content", c.content, "addTime", time(c.addTime),
                        "commentStatus", c.commentStatus, "beReviewedUserId", c.beReviewedUserId,
                        "beReviewedUserName", to == null ? "" : to.p("userName"),
                        "praiseNum", c.praises.size(), "praiseStatus", c.praises.contains(viewer.id) ? 1 : 0)));
            }
        }
        return arr(page(rows, pageNo, pageSize));
    }

    static JsonObject article(Article a) {
        JsonObject o = a.fields.deepCopy();
        o.addProperty("id", a.id);
        o.addProperty("readNum", a.readNum);
        o.addProperty("addTime", time(a.addTime));
        o.addProperty("useStatus", 1);
        return BackendServer.pad(o);
    }

    private static Member donee(Store s, Member m, Req r) {
        Member to = s.member(r.n("doneeId"));
        if (to == m) {
            throw new ApiError(500, "不能给自己送礼物");
        }
        if (s.blocked(m, to)) {
            throw new ApiError(500, "对方已不接收你的礼物");
        }
        return to;
    }

    private static void give(Store s, Member from, Member to, JsonObject gift, int dynamicId) {
        GiftRecord g = new GiftRecord();
        g.from = from.id;
        g.to = to.id;
        g.gift = gift;
        g.time = System.currentTimeMillis();
        Dynamic d = s.dynamics.get(dynamicId);
        if (d != null && d.userId == to.id) {
            g.dynamicId = dynamicId;
            d.giftNum++;
        }
        s.giftRecords.add(g);
        to.giftCents += (long) num(gift, "price") * CENTS_PER_DIAMOND;
        s.notice(to.id, from.p("userName") + " 送了你一个" + str(gift, "vipGrade"), 2, from.id);
    }

    /** A member's homepage (ResponseUserHomeData) as the viewer sees it. */
    static JsonObject homeData(Store s, Member viewer, Member o) {
        int dynamics = 0;
        Dynamic latest = null;
        for (Dynamic d : s.dynamics.values()) {
            if (d.userId == o.id && !d.deleted) {
                dynamics++;
                latest = d;
            }
        }
        Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
        int giftCount = 0;
        for (GiftRecord g : s.giftRecords) {
            if (g.to == o.id) {
                giftCount++;
                JsonObject row = gifts.get(num(g.gift, "id"));
                if (row == null) {
                    row = obj("giftName", str(g.gift, "vipGrade"), "giftUrl", str(g.gift, "url"), "singleCount", 0);
                    gifts.put(num(g.gift, "id"), row);
                }
                row.addProperty("singleCount", num(row, "singleCount") + 1);
            }
        }
        int likedBy = 0;
        for (Like l : s.likes) {
            likedBy += l.to == o.id ? 1 : 0;
        }
        JsonObject user = o.user();
        user.addProperty("love", AccountRoutes.likes(s, viewer, o) ? 1 : 0);
        String card = o.identityCard;
        JsonObject realName = obj("trueName", o.trueName.isEmpty() ? "" : o.trueName.substring(0, 1),
                "identityCard", card.length() > 10 ? card.substring(0, 10) + card.substring(10).replaceAll(".", "*")
                        : card);
        JsonObject newest = latest == null ? new JsonObject()
                : obj("id", latest.id, "userId", o.id, "content", latest.content, "picUrl", latest.picUrl,
                "position", latest.position, "addTime", time(latest.addTime), "praiseNum", latest.praises.size(),
                "giftNum", latest.giftNum);
        JsonArray photos = new JsonArray();
        for (JsonElement p : o.photoList()) {
            photos.add(p);
        }
        return obj("dynamicTotalCount", dynamics, "gifTotalCount", giftCount, "likeUserTotalCount", likedBy,
                "mlGiftRelevanceVoList", arr(new ArrayList<>(gifts.values())), "mlLoveIntention", o.loveIntention(),
                "mlRealName", o.realnameState == 3 ? realName : null, "mlSoulUserList", new JsonArray(), "mlUser", user, "newDynamicMsg", newest,
                "photoList", photos);
    }
}

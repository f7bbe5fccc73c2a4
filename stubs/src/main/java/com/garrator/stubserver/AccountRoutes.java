// Stand-in for the app's REST backend (not to be had here): sign-up and log-in by SMS code,
// profiles, photos, likes, visits, blacklists, member search, messages and feedback.
package com.garrator.stubserver;

import com.garrator.stubserver.BackendServer.ApiError;
import com.garrator.stubserver.BackendServer.Req;
import com.garrator.stubserver.Store.Like;
import com.garrator.stubserver.Store.Member;
import com.garrator.stubserver.Store.Notice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garrator.stubserver.BackendServer.arr;
import static com.garrator.stubserver.BackendServer.now;
import static com.garrator.stubserver.BackendServer.obj;
import static com.garrator.stubserver.BackendServer.ok;
import static com.garrator.stubserver.BackendServer.page;
import static com.garrator.stubserver.BackendServer.str;
import static com.garrator.stubserver.BackendServer.time;

/**
 * Serves the app's account, profile, member and message calls in memory: register binds each
 * handler to the BackendServer, and every handler reads and changes the one Store that server
 * holds, usually after r.me() names the calling member. Verification codes are stored in the
 * store's outbox and printed to standard output, and useCode accepts only the newest code for that
 * phone and purpose, once and within ten minutes. A successful log-in goes through session, which
 * makes a token and an IM account and answers code 611 with the full log-in data while the profile
 * is incomplete. Failures are thrown as ApiError (500 for most, 505 to ask for a phone binding).
 * Search, the home page and the recommend list all start from candidates, which filters members
 * and puts current top placements and higher VIP levels first.
 */
final class AccountRoutes {

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private AccountRoutes() {
    }

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- SMS codes and log-in ----
        b.route("GET", "login/code/{moble}/{type}", r -> {
            String phone = r.var("moble");
            int type = r.varInt("type");
            checkPhone(phone);
            Member m = s.byMobile(phone);
            if (type == 1 && m != null && m.complete()) {
                throw new ApiError(500, "该手机号已注册，请直接登录");
            }
            if (type == 2 && m == null) {
                throw new ApiError(500, "该手机号未注册，请先注册");
            }
            if (type == 3 && m != null) {
                throw new ApiError(500, "该手机号已被使用");
            }
            Store.Sms sms = new Store.Sms();
            sms.phone = phone;
            sms.type = type;
            sms.code = s.digits(6);
            sms.time = System.currentTimeMillis();
            s.outbox.add(sms);
            System.out.println("[sms] to " + phone + " (purpose " + type + "): " + sms.code);
            return ok("验证码已发送", "");
        });
        b.route("GET", "login/{moble}/{code}", r -> {
            Member m = s.byMobile(r.var("moble"));
            if (m == null) {
                throw new ApiError(500, "该手机号未注册，请先注册");
            }
            useCode(s, m.mobile, 2, r.var("code"));
            return session(s, m, "登录成功");
        });
        b.route("POST", "login/{code}/{activity}/{invitationCode}", r -> {
            String phone = r.s("mobile");
            checkPhone(phone);
            useCode(s, phone, 1, r.var("code"));
            Member m = s.byMobile(phone);
            if (m != null && m.complete()) {
                throw new ApiError(500, "该手机号已注册，请直接登录");
            }
            if (m == null) {
                m = s.newMember(phone);
                s.welcome(m);
                m.activity = r.var("activity");
                String inv = r.var("invitationCode").isEmpty() ? r.s("invitationCode") : r.var("invitationCode");
                for (Member o : s.members.values()) {
                    if (!inv.isEmpty() && inv.equalsIgnoreCase(o.invitationCode)) {
                        m.inviterId = o.id;
                    }
                }
                s.notice(m.id, "欢迎加入！完善个人资料，让更多人认识你", 1, 0);
            }
            return session(s, m, "注册成功");
        });
        b.route("POST", "login/thirdLogin", r -> {
            String module = r.s("module");
            String uid = r.s("uid");
            if (uid.isEmpty()) {
                throw new ApiError(500, "授权失败");
            }
            Integer id = s.openAccounts.get(module + ":" + uid);
            if (id == null) {
                JsonObject open = obj("openType", module, "openid", uid, "accessToken", r.s("code"), "code", "",
                        "mobile", "", "nickname", "", "avatar", "", "addTime", now(), "token", "", "userId", 0);
                throw new ApiError(505, "请先绑定手机号", obj("mlOpenUser", open));
            }
            return session(s, s.member(id), "登录成功");
        });
        b.route("POST", "login/thirdUser", r -> {
            String phone = r.s("mobile");
            checkPhone(phone);
            useCode(s, phone, 4, r.s("code"));
            if (r.s("openid").isEmpty()) {
                throw new ApiError(500, "授权信息缺失");
            }
            Member m = s.byMobile(phone);
            if (m == null) {
                m = s.newMember(phone);
                s.welcome(m);
            }
            s.openAccounts.put(r.s("openType") + ":" + r.s("openid"), m.id);
            return session(s, m, "绑定成功");
        });

        // ---- own profile ----
        b.route("PUT", "mlapp/users/{token}", r -> {
            Member m = r.me();
            JsonObject body = r.json();
            for (String k : Store.PROFILE) {
                JsonElement v = body.get(k);
                if (v != null && !v.isJsonNull() && v.isJsonPrimitive()) {
                    String text = v.getAsString().trim();
                    if (!text.isEmpty() && !text.equals("0")) {
                        m.profile.addProperty(k, text);
                    }
                }
            }
            return ok("保存成功", m.user());
        });
        b.route("GET", "mlapp/users/{token}/detail", r -> {
            Member m = r.me();
            return ok(obj("state", m.avatarReview(), "pic", m.pic, "user", m.user()));
        });
        b.route("GET", "mlapp/users/updatePhoto", r -> {
            Member m = r.me();
            String url = r.q("photoUrl");
            if (url.isEmpty()) {
                throw new ApiError(500, "请上传头像");
            }
            m.pic = url;
            m.state = 1;
            if (m.photoUrl().isEmpty()) {
                m.profile.addProperty("photoUrl", url);
            }
            return ok("头像已提交", "");
        });
        b.route("POST", "mlapp/users/{token}/phone", r -> {
            Member m = r.me();
            String phone = r.s("phone");
            checkPhone(phone);
            useCode(s, phone, 3, r.s("code"));
            if (s.byMobile(phone) != null) {
                throw new ApiError(500, "该手机号已被使用");
            }
            m.mobile = phone;
            m.imUser = phone;
            return ok("手机号已更换", m.user());
        });
        b.route("POST", "mlapp/photo/{token}/upload", r -> {
            Member m = r.me();
            String[] urls = r.s("url").split(";");
            if (r.s("url").isEmpty()) {
                throw new ApiError(500, "请选择照片");
            }
            if (m.photos.size() + urls.length > 20) {
                throw new ApiError(500, "相册最多20张照片");
            }
            for (String u : urls) {
                s.addPhoto(m, u.trim(), System.currentTimeMillis());
            }
            return ok("上传成功", arr(m.photos));
        });
        b.route("DELETE", "mlapp/photo/{token}", r -> {
            Member m = r.me();
            Set<String> ids = new HashSet<>(Arrays.asList(r.text().replace("\"", "").split("[,;\\s]+")));
            m.photos.removeIf(p -> ids.contains(str(p, "id")));
            return ok("删除成功", "");
        });
        b.route("PUT", "mlapp/photo/{token}", r -> {
            Member m = r.me();
            // As for the profile, an empty field leaves the criterion (the app sends every field).
            for (String k : Store.LOVE) {
                if (!r.s(k).trim().isEmpty()) {
                    m.love.addProperty(k, r.s(k));
                }
            }
            m.love.addProperty("children", r.n("children"));
            return ok("保存成功", "");
        });
        b.route("POST", "mlapp/mlAuthentication/myMainMsg", r -> {
            Member m = r.me();
            String name = r.s("realName").trim();
            String card = r.s("cardNO").trim();
            if (m.realnameState == 3) {
                throw new ApiError(500, "您已完成实名认证");
            }
            if (name.isEmpty() || !card.matches("\\d{15}|\\d{17}[0-9Xx]")) {
                throw new ApiError(500, "姓名或身份证号码不正确");
            }
            m.realnameState = 3;
            m.trueName = name;
            m.identityCard = card;
            return ok("认证成功", "");
        });
        b.route("POST", "mlapp/mlAuthentication/noMarry", r -> {
            Member m = r.me();
            if (r.s("marryPic").isEmpty()) {
                throw new ApiError(500, "请上传证明照片");
            }
            m.marryPic = r.s("marryPic");
            m.unmarried = 2;
            return ok("提交成功，等待审核", "");
        });
        b.route("POST", "mlapp/mlAuthentication/showMarry", r -> {
            Member m = s.member(r.n("userId"));
            return ok(obj("marry", m.marryPic.isEmpty() ? null : obj("marryPic", m.marryPic)));
        });
        b.route("GET", "mlapp/users/{token}", r -> {
            Member m = r.me();
            int lookNoRead = 0;
            Set<Integer> viewers = new HashSet<>();
            for (Like v : s.views) {
                if (v.to == m.id) {
                    viewers.add(v.from);
                    lookNoRead += v.read ? 0 : 1;
                }
            }
            int loveMe = 0;
            int loveMeNoRead = 0;
            int loveYou = 0;
            for (Like l : s.likes) {
                if (l.to == m.id) {
                    loveMe++;
                    loveMeNoRead += l.read ? 0 : 1;
                }
                loveYou += l.from == m.id ? 1 : 0;
            }
            return ok(obj("lookMe", viewers.size(), "lookNoRead", lookNoRead, "loveMe", loveMe,
                    "loveMeNoRead", loveMeNoRead, "loveYour", loveYou, "loveYouNoRead", 0, "photo", m.photoUrl()));
        });
        b.route("GET", "mlapp/users/{token}/diamondNum", r -> ok(r.me().diamonds));
        b.route("GET", "mlapp/version/getAppVersion", r -> ok(s.appVersion));

        // ---- other members ----
        b.route("POST", "mlapp/index/{token}/likeUser", r -> {
            Member m = r.me();
            Member target = s.member(r.n("loveUserId"));
            if (target == m) {
                throw new ApiError(500, "不能喜欢自己");
            }
            for (Like l : s.likes) {
                if (l.from == m.id && l.to == target.id) {
                    s.likes.remove(l);
                    return ok("取消喜欢成功", "0");
                }
            }
            Like l = new Like();
            l.from = m.id;
            l.to = target.id;
            l.time = System.currentTimeMillis();
            s.likes.add(l);
            s.notice(target.id, m.p("userName") + " 喜欢了你", 2, m.id);
            return ok("喜欢成功", "1");
        });
        b.route("GET", "mlapp/users/{token}/{type}", r -> {
            Member m = r.me();
            boolean likesMe = r.varInt("type") == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (int i = s.likes.size() - 1; i >= 0; i--) {
                Like l = s.likes.get(i);
                if (likesMe ? l.to == m.id : l.from == m.id) {
                    Member o = s.member(likesMe ? l.from : l.to);
                    if (!s.blocked(m, o)) {
                        JsonObject row = o.card();
                        row.addProperty("addTime", time(l.time));
                        row.addProperty("love", likes(s, m, o) ? 1 : 0);
                        rows.add(row);
                    }
                    if (likesMe) {
                        l.read = true;
                    }
                }
            }
            return ok(arr(rows));
        });
        b.route("GET", "mlapp/users/{token}/readMeList", r -> {
            Member m = r.me();
            Map<Integer, Like> latest = new LinkedHashMap<>();
            for (int i = s.views.size() - 1; i >= 0; i--) {
                Like v = s.views.get(i);
                if (v.to == m.id) {
                    latest.putIfAbsent(v.from, v);
                    v.read = true;
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Like v : latest.values()) {
                Member o = s.member(v.from);
                if (!s.blocked(m, o)) {
                    JsonObject row = o.card();
                    row.addProperty("addTime", time(v.time));
                    rows.add(row);
                }
            }
            return ok(arr(rows));
        });
        b.route("GET", "mlapp/users/{token}/searchOtherData/{userId}", r -> {
            Member m = r.me();
            Member o = s.member(r.varInt("userId"));
            if (o != m) {
                Like v = new Like();
                v.from = m.id;
                v.to = o.id;
                v.time = System.currentTimeMillis();
                s.views.add(v);
            }
            return ok(SocialRoutes.homeData(s, m, o));
        });
        b.route("POST", "mlapp/index/{token}/users", r -> search(s, r));
        b.route("POST", "mlapp/index/{token}/selectList", r -> search(s, r));
        b.route("POST", "mlapp/index/{token}", r -> {
            Member m = r.me();
            JsonObject found = search(s, r).getAsJsonObject("data");
            List<JsonObject> likeMe = new ArrayList<>();
            for (int i = s.likes.size() - 1; i >= 0 && likeMe.size() < 10; i--) {
                Like l = s.likes.get(i);
                if (l.to == m.id) {
                    Member o = s.member(l.from);
                    likeMe.add(obj("id", o.id, "vipType", o.vip(), "likeTime", time(l.time),
                            "nickname", o.p("userName"), "url", o.photoUrl()));
                }
            }
            List<JsonObject> recommended = new ArrayList<>();
            for (Member o : candidates(s, m)) {
                if (o.topEnd > System.currentTimeMillis()) {
                    recommended.add(o.card());
                }
            }
            found.add("likeMeUser", arr(likeMe));
            found.add("recommendUser", arr(recommended));
            found.addProperty("commentSwich", s.commentSwitch);
            return ok(found);
        });
        b.route("POST", "mlapp/index/recommendList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Member o : page(candidates(s, m), r.n("pageNo"), r.n("pageSize"))) {
                rows.add(o.card());
            }
            return ok(arr(rows));
        });
        b.route("POST", "mlapp/index/{token}/shield", r -> {
            Member m = r.me();
            Member o = s.member(r.n("loseInterestUserId"));
            if (o == m) {
                throw new ApiError(500, "不能屏蔽自己");
            }
            (r.n("type") == 1 ? m.blacklist : m.hidden).put(o.id, System.currentTimeMillis());
            return ok(r.n("type") == 1 ? "已加入黑名单" : "已屏蔽", "");
        });
        b.route("POST", "mlapp/users/blackUser", r -> {
            Member m = r.me();
            Map<Integer, Long> list = r.n("type") == 1 ? m.blacklist : m.hidden;
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : list.entrySet()) {
                JsonObject row = s.member(e.getKey()).card();
                row.addProperty("addTime", time(e.getValue()));
                rows.add(0, row);
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
        b.route("DELETE", "mlapp/users/deleteBlackUser", r -> {
            Member m = r.me();
            (r.n("type") == 1 ? m.blacklist : m.hidden).remove(r.n("id"));
            return ok("已移除", "");
        });

        // ---- messages ----
        b.route("POST", "mlapp/message/findMessageList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (int i = s.notices.size() - 1; i >= 0; i--) {
                Notice n = s.notices.get(i);
                if (n.userId == m.id) {
                    rows.add(obj("addTime", time(n.time), "content", n.content, "showType", n.showType,
                            "showUserId", n.showUserId));
                    n.read = true;
                }
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
        b.route("POST", "mlapp/message/findMessageCount", r -> {
            Member m = r.me();
            int unread = 0;
            Notice last = null;
            for (Notice n : s.notices) {
                if (n.userId == m.id) {
                    unread += n.read ? 0 : 1;
                    last = n;
                }
            }
            return ok(obj("count", unread, "content", last == null ? "" : last.content,
                    "addTime", last == null ? "" : time(last.time)));
        });
        b.route("POST", "mlapp/message/screeningMobiles", r -> ok(chatPeers(s, r, true)));
        b.route("POST", "mlapp/message/returnUserData", r -> ok(chatPeers(s, r, false)));
        // A member has sent the anti-fraud hint to the member "phone" (ChatFragment.setUserChatStatus).
        b.route("POST", "mlapp/message/userChatStatus", r -> {
            r.me();
            return ok(r.n("sendMessageStatus"));
        });

        // ---- feedback and reports ----
        b.route("POST", "mlapp/feedback/{token}", r -> {
            Member m = r.me();
            int type = r.n("reportedType");
            if (type == 3 && r.s("content").trim().isEmpty() && r.s("feedbackUrl").isEmpty()) {
                throw new ApiError(500, "请填写反馈内容");
            }
            s.feedbacks.add(obj("userId", m.id, "reportedType", type, "content", r.s("content"),
                    "feedbackUrl", r.s("feedbackUrl"), "feedbackPhone", r.s("feedbackPhone"),
                    "bereportedId", r.n("bereportedId"), "dynamicId", r.n("dynamicId"), "addTime", now(),
                    "remarks", ""));
            return ok(type == 3 ? "反馈成功" : "举报成功", "");
        });
        b.route("POST", "mlapp/feedback/findByList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : s.feedbacks) {
                if (BackendServer.num(f, "userId") == m.id) {
                    JsonObject row = f.deepCopy();
                    Member reported = s.members.get(BackendServer.num(f, "bereportedId"));
                    row.addProperty("bereportedName", reported == null ? "" : reported.p("userName"));
                    row.addProperty("photoUrl", m.photoUrl());
                    row.addProperty("userName", m.p("userName"));
                    rows.add(0, row);
                }
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
    }

    // ---- helpers -------------------------------------------------------------------------------

    static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new ApiError(500, "手机号码不正确");
        }
    }

    /** Accepts the latest unused, unexpired code sent to the phone for that purpose, once. */
    static void useCode(Store s, String phone, int type, String code) {
        for (int i = s.outbox.size() - 1; i >= 0; i--) {
            Store.Sms sms = s.outbox.get(i);
            if (sms.phone.equals(phone) && sms.type == type) {
                if (!sms.used && sms.code.equals(code)
                        && System.currentTimeMillis() - sms.time < CODE_LIFETIME) {
                    sms.used = true;
                    return;
                }
                break;
            }
        }
        throw new ApiError(500, "验证码错误或已失效");
    }

    /** The log-in answer (ResponseCreateUser); 611 while the profile is not complete. */
    static JsonObject session(Store s, Member m, String message) {
        String token = s.newToken(m);
        ImRoutes.putAccount(m.imUser, m.imPassword);
        JsonObject data = obj("token", token, "user", m.user(), "vip", m.vip(), "state", m.state,
                "IMUser", obj("id", m.id, "userId", m.id, "username", m.imUser, "password", m.imPassword,
                        "uuid", m.uuid),
                "mlOpenUser", obj());
        if (!m.complete()) {
            throw new ApiError(611, "请先完善资料", data);
        }
        return ok(message, data);
    }

    static boolean likes(Store s, Member from, Member to) {
        for (Like l : s.likes) {
            if (l.from == from.id && l.to == to.id) {
                return true;
            }
        }
        return false;
    }

    /** Members shown to m: complete, of the other sex, not blocked or hidden; placed and VIP first. */
    static List<Member> candidates(Store s, Member m) {
        List<Member> out = new ArrayList<>();
        for (Member o : s.members.values()) {
            if (o != m && o.complete() && o.userType == 1 && !o.p("sex").equals(m.p("sex"))
                    && !s.blocked(m, o) && !m.hidden.containsKey(o.id)) {
                out.add(o);
            }
        }
        long now = System.currentTimeMillis();
        out.sort((a, b) -> {
            int c = Boolean.compare(b.topEnd > now, a.topEnd > now);
            c = c != 0 ? c : Integer.compare(b.vip(), a.vip());
            return c != 0 ? c : Long.compare(b.addTime, a.addTime);
        });
        return out;
    }

    /** Member search (ResponseHomeData2) with the filter screen's criteria. */
    static JsonObject search(Store s, Req r) {
        Member m = r.me();
        List<Member> found = new ArrayList<>();
        String uuid = r.s("uuid").trim();
        int lowAge = r.n("lowAge");
        int highAge = r.n("highAge");
        int lowHigh = r.n("lowHigh");
        int high = r.n("high");
        for (Member o : candidates(s, m)) {
            int age = o.age();
            int h = o.pn("high");
            if ((uuid.isEmpty() || uuid.equals(o.uuid))
                    && (r.n("id") == 0 || r.n("id") == o.id)
                    && (highAge == 0 || (age >= lowAge && age <= highAge))
                    && (high == 0 || (h >= lowHigh && h <= high))
                    && matches(r.s("annualIncome"), o.p("annualIncome"))
                    && matches(r.s("nation"), o.p("nation"))
                    && matches(r.s("religion"), o.p("religion"))
                    && place(r.s("workCity"), o)) {
                found.add(o);
            }
        }
        int pageNo = r.json().has("pageNo") ? r.n("pageNo")
                : r.n("pageSize") == 0 ? 1 : r.n("offset") / r.n("pageSize") + 1;
        List<JsonObject> rows = new ArrayList<>();
        for (Member o : page(found, pageNo, r.n("pageSize"))) {
            JsonObject row = o.card();
            row.addProperty("love", likes(s, m, o) ? 1 : 0);
            rows.add(row);
        }
        return ok(obj("myMsg", m.user(), "userList", arr(rows), "userListCount", found.size()));
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals("不限") || wanted.equals(value);
    }

    /** A place filter such as "湖南-长沙" or "长沙/芙蓉/" matches when its parts name the member's city. */
    private static boolean place(String wanted, Member o) {
        String where = o.p("workProvince") + o.p("workCity") + o.p("workDetails");
        for (String part : wanted.split("[-/\\s]+")) {
            if (!part.isEmpty() && !part.equals("不限") && !where.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /** Rows of the conversation lists (MessageObjectList) for the IM names given, ';'-separated. */
    /** The app's MobileEntity carries the IM names only, no token. */
    private static JsonArray chatPeers(Store s, Req r, boolean realNameOnly) {
        List<JsonObject> rows = new ArrayList<>();
        for (String name : r.s("mobile").split(";")) {
            for (Member o : s.members.values()) {
                if ((o.imUser.equals(name) || o.mobile.equals(name)) && (!realNameOnly || o.realnameState == 3)) {
                    rows.add(obj("realnameState", o.realnameState, "userId", o.id, "age", o.age(),
                            "vipType", o.vip(), "userType", o.userType, "photoUrl", o.photoUrl(),
                            "mobile", o.imUser, "name", o.p("userName"), "workCity", o.p("workCity")));
                    break;
                }
            }
        }
        return arr(rows);
    }
}

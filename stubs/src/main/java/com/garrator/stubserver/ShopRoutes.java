// Stand-in for the app's REST backend (not to be had here): diamonds, VIP plans, top placement,
// tutors and courses, orders and their payment, refunds and withdrawals of gift income.
package com.garrator.stubserver;

import com.garrator.stubserver.BackendServer.ApiError;
import com.garrator.stubserver.BackendServer.Req;
import com.garrator.stubserver.Store.Member;
import com.garrator.stubserver.Store.Order;
import com.garrator.stubserver.Store.Tutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.garrator.stubserver.BackendServer.arr;
import static com.garrator.stubserver.BackendServer.now;
import static com.garrator.stubserver.BackendServer.num;
import static com.garrator.stubserver.BackendServer.obj;
import static com.garrator.stubserver.BackendServer.ok;
import static com.garrator.stubserver.BackendServer.page;
import static com.garrator.stubserver.BackendServer.str;
import static com.garrator.stubserver.BackendServer.time;
import static com.garrator.stubserver.Store.DAY;

final class ShopRoutes {

    static final int COURSE = 1;
    static final int MEMBERSHIP = 2;
    static final int DIAMONDS = 3;
    /** Unpaid orders close after this long. */
    static final long ORDER_LIFETIME = 30 * 60 * 1000L;
    static final int WITHDRAWALS_PER_DAY = 3;

    private ShopRoutes() {
    }

    static void register(BackendServer b) {
        Store s = b.store;

        // ---- diamonds ----
        b.route("GET", "mlapp/diamondUser/diamondList", r -> ok(s.diamondPackages));
        b.route("POST", "mlapp/diamondUser/diamondRecordList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rec : s.diamondRecords) {
                if (num(rec, "userId") == m.id) {
                    rows.add(0, rec);
                }
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
        b.route("POST", "mlapp/pay/{token}/addMoney", r -> {
            Member m = r.me();
            JsonObject pack = find(s.diamondPackages, r.n("productId"), "充值套餐不存在");
            Order o = order(s, m, DIAMONDS, num(pack, "id"), 0, num(pack, "price") + ".00", r.s("type"));
            o.diamondNum = num(pack, "diamondCount");
            return payInfo(o, "钻石充值");
        });

        // ---- VIP and top placement ----
        b.route("GET", "mlapp/vip/{token}", r -> {
            r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.vipPlans) {
                JsonObject p = e.getAsJsonObject();
                rows.add(BackendServer.pad(obj("id", num(p, "id"), "vipType", num(p, "vipType"),
                        "vipGrade", str(p, "vipGrade"), "price", num(p, "price"), "url", s.seedImage(str(p, "url")),
                        "useTime", 30, "type", num(p, "vipType"), "updateUserId", 0, "addTime", now())));
            }
            return ok(arr(rows));
        });
        b.route("GET", "mlapp/vip/showVipShop/{productId}", r -> {
            JsonObject plan = find(s.vipPlans, r.varInt("productId"), "会员套餐不存在");
            JsonArray rows = new JsonArray();
            for (JsonElement e : plan.getAsJsonArray("packages")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("productId", num(plan, "id"));
                p.addProperty("isChecked", false);
                rows.add(p);
            }
            return ok(rows);
        });
        b.route("GET", "mlapp/vip/showVipDetail/{id}", r -> {
            JsonObject plan = find(s.vipPlans, r.varInt("id"), "会员套餐不存在");
            JsonArray rows = new JsonArray();
            int sort = 0;
            for (JsonElement e : plan.getAsJsonArray("rights")) {
                JsonObject p = e.getAsJsonObject();
                rows.add(BackendServer.pad(obj("id", num(plan, "id") * 100 + sort, "vipShopId", num(plan, "id"),
                        "functionName", str(p, "functionName"), "content", str(p, "content"),
                        "vipPic", s.seedImage(str(p, "vipPic")), "sort", ++sort, "vipShow", 1, "dateOver", "",
                        "userId", 0, "addTime", now())));
            }
            return ok(rows);
        });
        b.route("GET", "mlapp/vip/timeShow", r -> {
            Member m = r.me();
            int left = m.vip() > 0 ? (int) ((m.vipEnd - System.currentTimeMillis()) / DAY) : 0;
            return ok(obj("surplusDay", left, "day", m.vip() == 1 ? left / 2 : left));
        });
        b.route("POST", "mlapp/index/{token}/recommend", r -> {
            Member m = r.me();
            long now = System.currentTimeMillis();
            int taken = 0;
            for (Member o : s.members.values()) {
                taken += o.topEnd > now ? 1 : 0;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.topPlans) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("isChecked", false);
                rows.add(BackendServer.pad(p));
            }
            return ok(obj("position", Math.max(0, s.topSlots - taken), "recommendList", arr(rows),
                    "user", m.topEnd > now ? 1 : 0));
        });
        b.route("POST", "mlapp/pay/{token}/openMember", r -> {
            Member m = r.me();
            int type = r.n("orderType");
            int productId = r.n("productId");
            if (type == COURSE) {
                JsonObject course = course(s, productId);
                if (bought(s, m, productId)) {
                    throw new ApiError(500, "您已购买该课程");
                }
                Order o = order(s, m, COURSE, productId, 0, str(course, "courseUnitPrice"), r.s("type"));
                return payInfo(o, str(course, "courseName"));
            }
            if (type == MEMBERSHIP && has(s.topPlans, productId)) {
                JsonObject plan = find(s.topPlans, productId, "");
                Order o = order(s, m, MEMBERSHIP, productId, 0, num(plan, "price") + ".00", r.s("type"));
                return payInfo(o, str(plan, "vipGrade"));
            }
            if (type == MEMBERSHIP) {
                JsonObject plan = find(s.vipPlans, productId, "会员套餐不存在");
                JsonObject pack = find(plan.getAsJsonArray("packages"), r.n("productChildId"), "会员套餐不存在");
                if (m.vip() > num(plan, "vipType")) {
                    throw new ApiError(500, "您已是更高等级的会员");
                }
                Order o = order(s, m, MEMBERSHIP, productId, num(pack, "id"), str(pack, "priceSum"), r.s("type"));
                return payInfo(o, str(plan, "vipGrade"));
            }
            throw new ApiError(500, "订单类型不正确");
        });
        b.route("POST", "mlapp/pay/order", r -> {
            Member m = r.me();
            Order o = s.orders.get(r.s("orderCode"));
            if (o == null || o.memberId != m.id) {
                throw new ApiError(500, "订单不存在");
            }
            expire(o);
            if (!o.status.equals("PAY_NONE")) {
                throw new ApiError(500, "订单已失效");
            }
            o.payType = r.s("type");
            return payInfo(o, "订单支付");
        });

        // ---- tutors and courses ----
        b.route("GET", "mlapp/teacher/{token}/{pageNo}/{pageSize}", r -> {
            r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Tutor t : page(new ArrayList<>(s.tutors.values()), r.varInt("pageNo"), r.varInt("pageSize"))) {
                rows.add(BackendServer.pad(s.member(t.memberId).user()));
            }
            return ok(arr(rows));
        });
        b.route("GET", "mlapp/teacher/{token}/findTeacherDetail/{teacherId}", r -> {
            Member m = r.me();
            Tutor t = tutor(s, r.varInt("teacherId"));
            JsonObject teacher = t.fields.deepCopy();
            teacher.addProperty("id", t.id);
            teacher.addProperty("teacherId", t.id);
            return ok(obj("consuleCount", t.consults, "mlCourseProductList", courses(s, m, t.id, 1, 0),
                    "mlTeacher", BackendServer.pad(teacher), "user", BackendServer.pad(s.member(t.memberId).user())));
        });
        b.route("POST", "mlapp/teacher/teacherCourseList", r -> {
            Member m = r.me();
            return ok(courses(s, m, tutor(s, r.n("teacherId")).id, r.n("pageNo"), r.n("pageSize")));
        });
        b.route("POST", "mlapp/message/checkTeacherMsg", r -> {
            Member m = r.me();
            Tutor t = tutor(s, r.n("teacherId"));
            for (JsonObject c : s.courses.values()) {
                if (num(c, "teacherId") == t.id && bought(s, m, num(c, "id"))) {
                    return ok(1);
                }
            }
            return ok("购买导师的课程后才能联系导师", 0);
        });
        b.route("GET", "mlapp/teacher/{token}/callTeacher/{teacherId}", r -> {
            r.me();
            tutor(s, r.varInt("teacherId")).consults++;
            return ok("");
        });

        // ---- orders and refunds ----
        b.route("GET", "mlapp/orderAll/{token}/detail/{pageNo}/{pageSize}", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Order o : s.orders.values()) {
                if (o.memberId == m.id && o.orderType == COURSE) {
                    rows.add(0, orderRow(s, o));
                }
            }
            return ok(arr(page(rows, r.varInt("pageNo"), r.varInt("pageSize"))));
        });
        b.route("GET", "mlapp/orderAll/{token}/refundAll/{pageNo}/{pageSize}", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (Order o : s.orders.values()) {
                if (o.memberId == m.id && o.status.equals("PAY_REFUND")) {
                    rows.add(0, orderRow(s, o));
                }
            }
            return ok(arr(page(rows, r.varInt("pageNo"), r.varInt("pageSize"))));
        });
        b.route("GET", "mlapp/orderAll/finishOrderDetail/{orderCode}", r -> ok(orderRow(s, order(s, r))));
        b.route("GET", "mlapp/orderAll/refundOrderDetail/{orderCode}", r -> ok(orderRow(s, order(s, r))));
        b.route("POST", "mlapp/orderAll/saveRefund", r -> {
            Member m = r.me();
            Order o = s.orders.get(r.s("orderCode"));
            if (o == null || o.memberId != m.id || o.orderType != COURSE) {
                throw new ApiError(500, "订单不存在");
            }
            boolean again = o.status.equals("PAY_REFUND") && o.refundStatus == 3;
            if (!o.status.equals("PAY_SUCCESS") && !again) {
                throw new ApiError(500, "该订单不能申请退款");
            }
            if (r.s("refundExplain").trim().isEmpty()) {
                throw new ApiError(500, "请填写退款说明");
            }
            o.status = "PAY_REFUND";
            o.refundStatus = 1;
            o.refundExplain = r.s("refundExplain").trim();
            o.refundUrl = r.s("refundUrl");
            o.applyTime = System.currentTimeMillis();
            return ok("退款申请提交成功", "");
        });

        // ---- gift income and withdrawals ----
        b.route("GET", "mlapp/withdraw/withdrawBalanceAndCount", r -> {
            Member m = r.me();
            return ok(BackendServer.pad(obj("id", m.id, "userId", m.id, "diamond", m.diamonds,
                    "useMoney", Store.yuan(m.giftCents), "giftMoney", Store.yuan(m.giftCents),
                    "withdrawNum", String.valueOf(WITHDRAWALS_PER_DAY - withdrawalsToday(s, m)))));
        });
        b.route("POST", "mlapp/withdraw/paynoSel", r -> {
            Member m = r.me();
            String account = m.payAccounts.get(r.s("payType"));
            return ok(account == null ? "" : account);
        });
        b.route("POST", "mlapp/withdraw/paynoUpdate", r -> {
            Member m = r.me();
            if (r.s("payno").trim().isEmpty()) {
                throw new ApiError(500, "请输入账号");
            }
            m.payAccounts.put(r.s("payType"), r.s("payno").trim());
            return ok("保存成功", "");
        });
        b.route("POST", "mlapp/pay/withdrawal", r -> {
            Member m = r.me();
            long cents = Store.cents(r.s("withdrawPrice"));
            if (cents <= 0) {
                throw new ApiError(500, "请输入正确的金额");
            }
            if (cents > m.giftCents) {
                throw new ApiError(500, "可提现余额不足");
            }
            if (withdrawalsToday(s, m) >= WITHDRAWALS_PER_DAY) {
                throw new ApiError(500, "今日提现次数已用完");
            }
            if (r.s("withdrawAccount").trim().isEmpty()) {
                throw new ApiError(500, "请先填写提现账号");
            }
            m.giftCents -= cents;
            s.withdrawals.add(obj("userId", m.id, "state", 1, "withdrawPrice", Store.yuan(cents),
                    "withdrawWay", r.s("withdrawWay"), "withdrawAccount", r.s("withdrawAccount").trim(),
                    "addTime", now(), "outNo", "W" + System.currentTimeMillis() + s.digits(4), "thirdNo", "",
                    "millis", System.currentTimeMillis()));
            return ok("提现申请已提交", "");
        });
        b.route("POST", "mlapp/withdraw/withdrawList", r -> {
            Member m = r.me();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : s.withdrawals) {
                if (num(w, "userId") == m.id) {
                    rows.add(0, w);
                }
            }
            return ok(arr(page(rows, r.n("pageNo"), r.n("pageSize"))));
        });
    }

    // ---- payment -------------------------------------------------------------------------------

    /** Marks an unpaid order paid and grants what it bought; false when there is no such unpaid order. */
    static boolean confirm(Store s, String orderNo) {
        Order o = s.orders.get(orderNo);
        if (o == null) {
            return false;
        }
        expire(o);
        if (!o.status.equals("PAY_NONE")) {
            return false;
        }
        Member m = s.member(o.memberId);
        long now = System.currentTimeMillis();
        o.status = "PAY_SUCCESS";
        o.payTime = now;
        if (o.orderType == DIAMONDS) {
            m.diamonds += o.diamondNum;
            s.diamondRecords.add(obj("userId", m.id, "type", 0, "giftId", 0, "giftName", "充值",
                    "price", o.diamondNum, "addTime", time(now)));
        } else if (o.orderType == MEMBERSHIP && has(s.topPlans, o.productId)) {
            JsonObject plan = find(s.topPlans, o.productId, "");
            m.topEnd = Math.max(now, m.topEnd) + num(plan, "useTime") * DAY;
        } else if (o.orderType == MEMBERSHIP) {
            JsonObject plan = find(s.vipPlans, o.productId, "");
            JsonObject pack = find(plan.getAsJsonArray("packages"), o.productChildId, "");
            int level = num(plan, "vipType");
            long start = now;
            if (m.vip() == level) {
                start = m.vipEnd;
            } else if (m.vip() > 0) {
                start = now + (m.vipEnd - now) / 2;
            }
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(start);
            end.add(Calendar.MONTH, num(pack, "mouthNum"));
            m.vipType = level;
            m.vipEnd = end.getTimeInMillis();
        }
        System.out.println("[pay] order " + orderNo + " paid");
        return true;
    }

    /** The latest unpaid order of the member with that phone, or null. */
    static String pending(Store s, String phone) {
        String no = null;
        for (Order o : s.orders.values()) {
            Member m = s.members.get(o.memberId);
            expire(o);
            if (m != null && m.mobile.equals(phone) && o.status.equals("PAY_NONE")) {
                no = o.orderNo;
            }
        }
        return no;
    }

    /** A new unpaid order, or the member's open one for the same product (then answered with 1100). */
    private static Order order(Store s, Member m, int type, int productId, int childId, String price, String payType) {
        if (!payType.equals("zfb") && !payType.equals("wx")) {
            throw new ApiError(500, "请选择支付方式");
        }
        for (Order o : s.orders.values()) {
            expire(o);
            if (o.memberId == m.id && o.orderType == type && o.productId == productId
                    && o.productChildId == childId && o.status.equals("PAY_NONE")) {
                o.payType = payType;
                o.reused = true;
                return o;
            }
        }
        Order o = new Order();
        o.orderNo = "SM" + System.currentTimeMillis() + s.digits(4);
        o.memberId = m.id;
        o.orderType = type;
        o.productId = productId;
        o.productChildId = childId;
        o.price = price;
        o.payType = payType;
        o.addTime = System.currentTimeMillis();
        s.orders.put(o.orderNo, o);
        return o;
    }

    private static void expire(Order o) {
        if (o.status.equals("PAY_NONE") && System.currentTimeMillis() - o.addTime > ORDER_LIFETIME) {
            o.status = "PAY_FAIL";
        }
    }

    /** The pay info the app hands to Alipay ("zfb": an order string) or WeChat ("wx": PayReq fields). */
    private static JsonObject payInfo(Order o, String subject) {
        boolean reused = o.reused;
        o.reused = false;
        JsonObject data;
        if (o.payType.equals("zfb")) {
            // Only a few plain parameters go into this order string, and its sign is a lowercase
            // MD5 hex digest of them. Alipay's app-pay order strings differ: they put the trade
            // fields in a biz_content JSON parameter and are signed with RSA or RSA2 using the
            // merchant's private key, so this string cannot start a real Alipay payment.
            String order = "app_id=stub-alipay&method=alipay.trade.app.pay&out_trade_no=" + o.orderNo
                    + "&total_amount=" + o.price + "&subject=" + subject + "&timestamp=" + time(o.addTime);
            data = obj("alipay", order + "&sign=" + md5(order));
        } else {
            String nonce = md5(o.orderNo).substring(0, 16);
            String stamp = String.valueOf(o.addTime / 1000);
            // WeChat's APP-pay sign is the uppercase MD5 of the key=value fields in sorted order,
            // followed by &key= and the merchant's API key. Here the key part is left out. The
            // prepayid is also the local order number, not an id issued by WeChat's unified-order
            // call.
            String fields = "appid=stub-wechat&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub-partner"
                    + "&prepayid=" + o.orderNo + "&timestamp=" + stamp;
            data = obj("appid", "stub-wechat", "partnerid", "stub-partner", "prepayid", o.orderNo,
                    "packageValue", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp,
                    "sign", md5(fields).toUpperCase());
        }
        if (reused) {
            throw new ApiError(1100, "您有未支付的订单，请继续支付", data);
        }
        return ok("下单成功", data);
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static boolean has(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(JsonArray items, int id, String missing) {
        for (JsonElement e : items) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(500, missing);
    }

    private static Tutor tutor(Store s, int id) {
        Tutor t = s.tutors.get(id);
        if (t == null) {
            throw new ApiError(500, "导师不存在");
        }
        return t;
    }

    private static JsonObject course(Store s, int id) {
        JsonObject c = s.courses.get(id);
        if (c == null) {
            throw new ApiError(500, "课程不存在");
        }
        return c;
    }

    /** True when the member holds a paid, not refunded order for the course. */
    static boolean bought(Store s, Member m, int courseId) {
        for (Order o : s.orders.values()) {
            if (o.memberId == m.id && o.orderType == COURSE && o.productId == courseId
                    && (o.status.equals("PAY_SUCCESS") || (o.status.equals("PAY_REFUND") && o.refundStatus != 2))) {
                return true;
            }
        }
        return false;
    }

    private static int buyers(Store s, int courseId) {
        int n = 0;
        for (Order o : s.orders.values()) {
            n += o.orderType == COURSE && o.productId == courseId && !o.status.equals("PAY_NONE")
                    && !o.status.equals("PAY_FAIL") ? 1 : 0;
        }
        return n;
    }

    /** A tutor's courses (MlCourseProduct) with the member's buyStatus. */
    private static JsonArray courses(Store s, Member m, int tutorId, int pageNo, int pageSize) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : s.courses.values()) {
            if (num(c, "teacherId") == tutorId) {
                JsonObject row = c.deepCopy();
                row.addProperty("buyStatus", bought(s, m, num(c, "id")) ? 1 : 0);
                row.addProperty("buyCount", buyers(s, num(c, "id")));
                row.addProperty("courseStatus", 1);
                rows.add(BackendServer.pad(row));
            }
        }
        return arr(page(rows, pageNo, pageSize));
    }

    private static Order order(Store s, Req r) {
        Member m = r.me();
        Order o = s.orders.get(r.var("orderCode"));
        if (o == null || o.memberId != m.id) {
            throw new ApiError(500, "订单不存在");
        }
        expire(o);
        return o;
    }

    /** An order as MyOrderList reads it. */
    private static JsonObject orderRow(Store s, Order o) {
        expire(o);
        JsonObject c = course(s, o.productId);
        Member t = s.member(num(c, "userId"));
        return obj("orderCode", o.orderNo, "teacherId", num(c, "teacherId"), "teacherName", t.p("userName"),
                "photoUrl", t.photoUrl(), "courseId", o.productId, "courseSynopsis", str(c, "courseSynopsis"),
                "courseUrl", str(c, "courseUrl"), "coursePhoto", str(c, "coursePhoto"),
                "coursePrice", str(c, "courseUnitPrice"), "orderPayprice", o.price, "orderStatus", o.status,
                "refundStatus", o.refundStatus, "addTime", time(o.addTime),
                "payTime", o.payTime == 0 ? "" : time(o.payTime), "buyCount", buyers(s, o.productId));
    }

    private static int withdrawalsToday(Store s, Member m) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int n = 0;
        for (JsonObject w : s.withdrawals) {
            n += num(w, "userId") == m.id && w.get("millis").getAsLong() >= day.getTimeInMillis() ? 1 : 0;
        }
        return n;
    }
}

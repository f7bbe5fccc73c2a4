// Stand-in for the app's REST backend (not to be had here): the in-memory state of the server and
// the seed data it starts from (stubserver/seed.json), with the JSON views the routes answer.
package com.garrator.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.garrator.stubserver.BackendServer.arr;
import static com.garrator.stubserver.BackendServer.num;
import static com.garrator.stubserver.BackendServer.obj;
import static com.garrator.stubserver.BackendServer.str;
import static com.garrator.stubserver.BackendServer.time;

/** Everything the server knows; routes read and change it while holding its lock. */
final class Store {

    static final long DAY = 24L * 3600 * 1000;
    /** Profile fields a member may change through the profile route. */
    static final String[] PROFILE = {"userName", "sex", "birthday", "high", "weight", "educational",
            "annualIncome", "workProvince", "workCity", "workDetails", "householdRegister", "nation", "religion",
            "constellation", "animalSign", "smoke", "drink", "tattoo", "lifeSituation", "marriageHistory",
            "children", "purchaseSituation", "buyCarStatus", "occupation", "interest", "introduceOneself", "photoUrl"};
    /** Mate-criteria fields. */
    static final String[] LOVE = {"age", "annualIncome", "constellation", "constellationCode", "educational", "high",
            "householdRegister", "maritalStatus", "purchaseSituation", "weight", "workCity", "workDetails",
            "workProvince"};

    final BackendServer server;
    final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Member> byToken = new HashMap<>();
    final Map<String, Integer> openAccounts = new HashMap<>();
    final List<Sms> outbox = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Like> likes = new ArrayList<>();
    final List<Like> views = new ArrayList<>();
    final Map<Integer, Dynamic> dynamics = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Article> articles = new LinkedHashMap<>();
    final List<GiftRecord> giftRecords = new ArrayList<>();
    final List<JsonObject> diamondRecords = new ArrayList<>();
    final Map<Integer, Bag> bags = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<JsonObject> withdrawals = new ArrayList<>();
    final Map<Integer, Tutor> tutors = new LinkedHashMap<>();
    final Map<Integer, JsonObject> courses = new LinkedHashMap<>();

    JsonArray gifts = new JsonArray();
    JsonArray diamondPackages = new JsonArray();
    JsonArray vipPlans = new JsonArray();
    JsonArray topPlans = new JsonArray();
    JsonArray places = new JsonArray();
    JsonObject appVersion = new JsonObject();
    int topSlots;
    /** 1 turns comments off for everybody. */
    int commentSwitch;
    /** Backpack gifts each new member gets. */
    JsonArray welcomeBag = new JsonArray();

    Store(BackendServer server) {
        this.server = server;
    }

    int id() {
        return ++nextId;
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- state ---------------------------------------------------------------------------------

    static final class Member {
        int id;
        String uuid;
        String mobile;
        String imUser;
        String imPassword;
        String invitationCode;
        int inviterId;
        String activity = "";
        long addTime = System.currentTimeMillis();
        final JsonObject profile = new JsonObject();
        final JsonObject love = new JsonObject();
        /** Avatar state: 1 once an avatar was handed in; pic is the last one handed in. */
        int state;
        String pic = "";
        int realnameState;
        String trueName = "";
        String identityCard = "";
        int unmarried = 1;
        String marryPic = "";
        int vipType;
        long vipStart;
        long vipEnd;
        long topEnd;
        int diamonds;
        /** Gift income in cents of a yuan. */
        long giftCents;
        int userType = 1;
        final List<JsonObject> photos = new ArrayList<>();
        /** Blacklisted (type 1) and hidden (type 2) members, by id, with the time. */
        final Map<Integer, Long> blacklist = new LinkedHashMap<>();
        final Map<Integer, Long> hidden = new LinkedHashMap<>();
        final Map<Integer, Long> dynamicBlocked = new LinkedHashMap<>();
        final Map<String, String> payAccounts = new HashMap<>();

        String p(String key) {
            return str(profile, key);
        }

        int pn(String key) {
            return num(profile, key);
        }

        /** The avatar's review as profiles show it: 1 while a handed-in pic is not yet the avatar, else 2. */
        int avatarReview() {
            return !pic.isEmpty() && !pic.equals(photoUrl()) ? 1 : 2;
        }

        boolean complete() {
            return !p("userName").isEmpty() && !p("sex").isEmpty();
        }

        int vip() {
            return vipEnd > System.currentTimeMillis() ? vipType : 0;
        }

        String vipGrade() {
            int v = vip();
            return v == 1 ? "白金会员" : v == 2 ? "黄金会员" : "";
        }

        int age() {
            String b = p("birthday");
            if (b.length() < 10) {
                return 0;
            }
            try {
                Calendar born = Calendar.getInstance();
                born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(b.substring(0, 10)));
                Calendar now = Calendar.getInstance();
                int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
                if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                    age--;
                }
                return Math.max(age, 0);
            } catch (ParseException e) {
                return 0;
            }
        }

        String photoUrl() {
            return p("photoUrl");
        }

        JsonArray photoList() {
            return arr(photos);
        }

        /** The member as the app's UserXXXX reads it (also fits User, UserX, MlUser). */
        JsonObject user() {
            JsonObject u = new JsonObject();
            for (String k : PROFILE) {
                u.addProperty(k, p(k));
            }
            u.addProperty("high", pn("high"));
            u.addProperty("weight", pn("weight"));
            u.addProperty("id", id);
            u.addProperty("uuid", uuid);
            u.addProperty("mobile", mobile);
            u.addProperty("addTime", time(addTime));
            u.addProperty("age", age());
            u.addProperty("invitationCode", invitationCode);
            u.addProperty("password", "");
            u.add("photoPersonalList", photoList());
            u.addProperty("realnameState", realnameState);
            u.addProperty("unmarried", unmarried);
            u.addProperty("userState", complete() ? 1 : 0);
            u.addProperty("userType", userType);
            u.addProperty("vipType", vip());
            u.addProperty("vipEndTime", vip() > 0 ? time(vipEnd) : "");
            u.addProperty("state", avatarReview());
            u.addProperty("pic", pic);
            u.addProperty("signIndStatus", 0);
            u.addProperty("withdrawBalance", yuan(giftCents));
            u.addProperty("withdrawCount", "");
            u.add("loveIntention", loveIntention());
            return u;
        }

        /** Mate criteria as LoveIntentionX / MlLoveIntention read them. */
        JsonObject loveIntention() {
            JsonObject o = new JsonObject();
            for (String k : LOVE) {
                o.addProperty(k, str(love, k));
            }
            o.addProperty("children", num(love, "children"));
            o.addProperty("id", id);
            o.addProperty("userId", id);
            return o;
        }

        /** A row of a member list: the fields that the list models (UserX, ResponseILike, ...) read. */
        JsonObject card() {
            return obj("id", id, "userId", id, "uuid", uuid, "userName", p("userName"), "name", p("userName"),
                    "nickname", p("userName"), "photoUrl", photoUrl(), "url", photoUrl(), "userUrl", photoUrl(),
                    "sex", p("sex"), "age", age(), "high", pn("high"), "annualIncome", p("annualIncome"),
                    "workProvince", p("workProvince"), "workCity", p("workCity"), "workDetails", p("workDetails"),
                    "householdRegister", p("householdRegister"), "introduceOneself", p("introduceOneself"),
                    "mobile", mobile, "vip", vip(), "vipType", vip(), "vipGrade", vipGrade(), "vipUrl", "",
                    "realnameState", realnameState, "realName", realnameState, "unmarried", unmarried,
                    "userType", userType, "photoPersonalList", photoList(), "addTime", time(addTime));
        }
    }

    static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    static long cents(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan.trim()) * 100);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static final class Sms {
        String phone;
        int type;
        String code;
        long time;
        boolean used;
    }

    /** A like of a member, or a visit to a member's homepage. */
    static final class Like {
        int from;
        int to;
        long time;
        boolean read;
    }

    static final class Dynamic {
        int id;
        int userId;
        String content = "";
        String picUrl = "";
        String position = "";
        long addTime;
        boolean deleted;
        int giftNum;
        final Map<Integer, Long> praises = new LinkedHashMap<>();
        /** Likes and comments the owner has not yet seen. */
        boolean unread;
    }

    static final class Comment {
        int id;
        int type;
        int targetId;
        int userId;
        int beReviewedUserId;
        int commentStatus = 1;
        String content = "";
        long addTime;
        final Set<Integer> praises = new HashSet<>();
    }

    static final class Article {
        int id;
        JsonObject fields;
        int readNum;
        long addTime;
    }

    static final class GiftRecord {
        int from;
        int to;
        int dynamicId;
        JsonObject gift;
        long time;
    }

    static final class Bag {
        int id;
        int userId;
        int productId;
        int num;
    }

    static final class Order {
        String orderNo;
        int memberId;
        int orderType;
        int productId;
        int productChildId;
        int diamondNum;
        String price = "0.00";
        String payType = "";
        String status = "PAY_NONE";
        long addTime;
        long payTime;
        int refundStatus;
        boolean reused;
        String refundExplain = "";
        String refundUrl = "";
        long applyTime;
    }

    static final class Notice {
        int userId;
        String content;
        int showType;
        int showUserId;
        long time;
        boolean read;
    }

    /** A tutor; its id is the id of the tutor's member account. */
    static final class Tutor {
        int id;
        int memberId;
        JsonObject fields;
        int consults;
    }

    // ---- members -------------------------------------------------------------------------------

    Member newMember(String mobile) {
        Member m = new Member();
        m.id = id();
        m.uuid = String.valueOf(100000 + m.id);
        m.mobile = mobile;
        m.imUser = mobile;
        m.imPassword = UUID.randomUUID().toString().substring(0, 12);
        m.invitationCode = Integer.toString(m.id * 7919 + 100000, 36).toUpperCase(Locale.ROOT);
        members.put(m.id, m);
        return m;
    }

    /** Puts the welcome gifts of the seed into a new member's backpack. */
    void welcome(Member m) {
        for (JsonElement e : welcomeBag) {
            Bag bag = new Bag();
            bag.id = id();
            bag.userId = m.id;
            bag.productId = num(e.getAsJsonObject(), "productId");
            bag.num = num(e.getAsJsonObject(), "num");
            bags.put(bag.id, bag);
        }
    }

    Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    Member member(int id) {
        Member m = members.get(id);
        if (m == null) {
            throw new BackendServer.ApiError(500, "该用户不存在");
        }
        return m;
    }

    /** Hands out a fresh token; the member's former tokens stop working. */
    String newToken(Member m) {
        byToken.values().removeIf(x -> x == m);
        String t = UUID.randomUUID().toString().replace("-", "");
        byToken.put(t, m);
        return t;
    }

    void notice(int userId, String content, int showType, int showUserId) {
        Notice n = new Notice();
        n.userId = userId;
        n.content = content;
        n.showType = showType;
        n.showUserId = showUserId;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    /** True when either member has put the other on a blacklist. */
    boolean blocked(Member a, Member b) {
        return a.blacklist.containsKey(b.id) || b.blacklist.containsKey(a.id);
    }

    JsonObject gift(int id) {
        for (JsonElement e : gifts) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError(500, "礼物不存在");
    }

    // ---- files ---------------------------------------------------------------------------------

    String fileUrl(String key) {
        return server.baseUrl() + "stub/files/" + key;
    }

    /** A small solid-colour PNG for a seed picture, its colour taken from the key. */
    String seedImage(String key) {
        if (!files.containsKey(key)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(key, out.toByteArray());
        }
        return fileUrl(key);
    }

    // ---- seed ----------------------------------------------------------------------------------

    void loadSeed() {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        gifts = seed.getAsJsonArray("gifts");
        for (JsonElement e : gifts) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("url", seedImage(str(g, "url")));
        }
        diamondPackages = seed.getAsJsonArray("diamondPackages");
        vipPlans = seed.getAsJsonArray("vipPlans");
        topPlans = seed.getAsJsonArray("topPlans");
        topSlots = num(seed, "topSlots");
        commentSwitch = num(seed, "commentSwitch");
        welcomeBag = seed.getAsJsonArray("welcomeBag");
        places = seed.getAsJsonArray("places");
        appVersion = seed.getAsJsonObject("appVersion");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            seedMember(e.getAsJsonObject(), now);
        }
        for (JsonElement e : seed.getAsJsonArray("tutors")) {
            JsonObject t = e.getAsJsonObject();
            Member m = seedMember(t.getAsJsonObject("member"), now);
            m.userType = 2;
            Tutor tutor = new Tutor();
            tutor.id = m.id;
            tutor.memberId = m.id;
            tutor.fields = t.getAsJsonObject("teacher");
            tutors.put(tutor.id, tutor);
            for (JsonElement c : t.getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                course.addProperty("id", id());
                course.addProperty("teacherId", tutor.id);
                course.addProperty("userId", m.id);
                course.addProperty("coursePhoto", seedImage(str(course, "coursePhoto")));
                course.addProperty("courseUrl", fileUrl(str(course, "courseUrl")));
                course.addProperty("addTime", time(now - 30 * DAY));
                courses.put(num(course, "id"), course);
            }
        }
        for (Member m : members.values()) {
            ImRoutes.putAccount(m.imUser, m.imPassword);
        }
        int age = 0;
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            Article a = new Article();
            a.id = id();
            a.fields = e.getAsJsonObject();
            a.fields.addProperty("url", seedImage(str(a.fields, "url")));
            a.readNum = num(a.fields, "readNum");
            a.addTime = now - (++age) * DAY;
            articles.put(a.id, a);
        }
    }

    private Member seedMember(JsonObject s, long now) {
        Member m = newMember(str(s, "mobile"));
        m.addTime = now - num(s, "daysAgo") * DAY;
        for (String k : PROFILE) {
            if (s.has(k)) {
                m.profile.add(k, s.get(k));
            }
        }
        if (s.has("photoUrl")) {
            m.profile.addProperty("photoUrl", seedImage(str(s, "photoUrl")));
            m.pic = m.photoUrl();
            m.state = 1;
        }
        if (s.has("photos")) {
            for (JsonElement p : s.getAsJsonArray("photos")) {
                addPhoto(m, seedImage(p.getAsString()), m.addTime);
            }
        }
        if (s.has("love")) {
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("love").entrySet()) {
                m.love.add(e.getKey(), e.getValue());
            }
        }
        m.realnameState = num(s, "realnameState");
        if (s.has("unmarried")) {
            m.unmarried = num(s, "unmarried");
        }
        if (m.realnameState == 3) {
            m.trueName = str(s, "trueName");
            m.identityCard = str(s, "identityCard");
        }
        m.diamonds = num(s, "diamonds");
        if (s.has("bag")) {
            for (JsonElement e : s.getAsJsonArray("bag")) {
                Bag bag = new Bag();
                bag.id = id();
                bag.userId = m.id;
                bag.productId = num(e.getAsJsonObject(), "productId");
                bag.num = num(e.getAsJsonObject(), "num");
                bags.put(bag.id, bag);
            }
        }
        if (s.has("userType")) {
            m.userType = num(s, "userType");
        }
        if (s.has("notices")) {
            for (JsonElement e : s.getAsJsonArray("notices")) {
                notice(m.id, str(e.getAsJsonObject(), "content"), num(e.getAsJsonObject(), "showType"), 0);
            }
        }
        int vip = num(s, "vipType");
        if (vip > 0) {
            m.vipType = vip;
            m.vipStart = now - DAY;
            m.vipEnd = now + 365 * DAY;
        }
        if (s.has("dynamics")) {
            int n = 0;
            for (JsonElement e : s.getAsJsonArray("dynamics")) {
                JsonObject d = e.getAsJsonObject();
                Dynamic dyn = new Dynamic();
                dyn.id = id();
                dyn.userId = m.id;
                dyn.content = str(d, "content");
                dyn.position = str(d, "position");
                StringBuilder pics = new StringBuilder();
                if (d.has("pics")) {
                    for (JsonElement p : d.getAsJsonArray("pics")) {
                        pics.append(pics.length() == 0 ? "" : ";").append(seedImage(p.getAsString()));
                    }
                }
                dyn.picUrl = pics.toString();
                dyn.addTime = now - (++n) * 3600 * 1000L - m.id * 60000L;
                dynamics.put(dyn.id, dyn);
            }
        }
        return m;
    }

    JsonObject addPhoto(Member m, String url, long when) {
        JsonObject p = obj("id", id(), "url", url, "userId", m.id, "addTime", time(when), "updateTime", time(when),
                "useState", 1, "photoAlbumId", 0, "title", "", "isChecked", false);
        m.photos.add(p);
        return p;
    }
}

package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Part of the stand-in server (see StubServer): the app's backend, the POST calls under /myasl/
 * and the pictures under /myasl/bin/. Every reply is HTTP 200 with the envelope
 * {"status":{"value":..,"returncode":..},"data":[..]} that both the hand-written handlers and the
 * Retrofit models read. The session is (uid, pinnumber): the pin is the OTP-derived number the app
 * sends on user/add or user/reactivate. Logged-out reads come with uid/pinnumber "-1".
 */
class Backend {

    private static final String[] DASH_TYPES = {"bp", "sp", "frp", "norp", "biz", "news", "qa", "story", "job", "schm", "event"};

    private final StubServer server;
    private final Data data;
    private final String xpin = System.getProperty("stub.xpin", "12345678");
    private final Random random = new Random();

    private final Map<String, JsonObject> users = new LinkedHashMap<>();      // by uid
    private final Map<String, String> pendingOtp = new HashMap<>();          // mobile -> otp
    private final Map<Long, JsonObject> posts = new LinkedHashMap<>();       // by id (epoch ms)
    private final Map<Long, JsonObject> topics = new LinkedHashMap<>();      // by tid
    private final Map<Long, JsonObject> comments = new LinkedHashMap<>();    // by did
    private final Map<String, Set<String>> subscriptions = new HashMap<>();  // uid -> pids
    private final Map<Long, JsonObject> diary = new LinkedHashMap<>();       // by xid
    private final Map<Long, JsonObject> expenses = new LinkedHashMap<>();    // by xid
    private final Map<Long, JsonObject> calls = new LinkedHashMap<>();       // by cid
    private final Map<String, Map<String, Double>> ratings = new HashMap<>(); // touid -> rater -> rating
    private final Map<String, byte[]> pictures = new HashMap<>();            // "sp/123.jpg"
    private final Set<String> articlePids = new LinkedHashSet<>();
    private final List<JsonObject> broadcasts = new ArrayList<>();
    private List<String[]> banners;
    private long nextUid = 1001, nextId = 7001, nextXid = 1, lastPostId;

    Backend(StubServer server) {
        this.server = server;
        this.data = server.data;
        banners = Data.rows("banners.txt");
        for (String[] row : Data.rows("articles.txt")) {
            articlePids.add(row[0]);
        }
    }

    // ---- envelope ------------------------------------------------------------------------

    static JsonObject envelope(int value, JsonArray rows) {
        JsonObject status = new JsonObject();
        status.addProperty("value", value);
        status.addProperty("returncode", value);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", rows);
        return reply;
    }

    static JsonArray msgRow(String text) {
        JsonObject row = new JsonObject();
        row.addProperty("@", text);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /** An error: value -1 and a text whose characters 1..4 are a code, e.g. "[2015] ...". */
    static JsonObject error(String text) {
        return envelope(-1, msgRow(text));
    }

    private static StubServer.Resp ok(JsonArray rows) {
        return StubServer.Resp.json(envelope(1, rows).toString());
    }

    /** A list: value and returncode 1, or 0 when empty ("no results": error 2008 in the hand-written handlers). */
    private static StubServer.Resp list(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return StubServer.Resp.json(envelope(rows.isEmpty() ? 0 : 1, array).toString());
    }

    private static StubServer.Resp msg(String text) {
        return ok(msgRow(text));
    }

    private static StubServer.Resp fail(String text) {
        return fail(2015, text);
    }

    /**
     * A refusal with a code the app has its own text for (HttpServiceTask.errorCodes), in "[NNNN]" and
     * returncode. 2015 (no text of its own) keeps returncode -1: some Retrofit screens take any other
     * returncode as a success.
     */
    private static StubServer.Resp fail(int code, String text) {
        JsonObject reply = error("[" + code + "] " + text);
        if (code != 2015) {
            reply.getAsJsonObject("status").addProperty("returncode", code);
        }
        return StubServer.Resp.json(reply.toString());
    }

    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Req req) {
        int size = Math.max(1, req.i("fetchsize", 20));
        int from = (Math.max(1, req.i("fetchcount", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- sessions ------------------------------------------------------------------------

    private JsonObject me(StubServer.Req req) {
        JsonObject user = users.get(req.s("uid"));
        return user != null && user.get("pin").getAsString().equals(req.s("pinnumber")) ? user : null;
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.get("mobilenumber").getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private boolean otpMatches(String mobile, String otp) {
        return otp.length() > 0 && otp.equals(pendingOtp.get(mobile));
    }

    private boolean admin(StubServer.Req req) {
        return req.s("xpin").equals(xpin);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- dispatch ------------------------------------------------------------------------

    StubServer.Resp handle(String call, StubServer.Req req) {
        JsonObject me = me(req);
        switch (call) {
            // login, registration, profile
            case "security/askotp": {
                String mobile = req.s("mobilenumber");
                if (!mobile.matches("[0-9]{10}")) {
                    return fail("Please enter a valid mobile number");
                }
                String otp = String.valueOf(1000 + random.nextInt(9000));
                pendingOtp.put(mobile, otp);
                // The app's SMS Retriever receiver reads the OTP at characters 20..23 of the text.
                server.sendSms(mobile, otp, "Market Yard OTP is: " + otp + ". Do not share it.");
                return msg("Please enter the OTP sent to " + mobile);
            }
            case "user/isreg":
                return byMobile(req.s("mobilenumber")) != null ? msg("1")
                        : fail(1006, "Mobile number is not registered");
            case "user/add": {
                String mobile = req.s("mobilenumber");
                if (!otpMatches(mobile, req.s("otp"))) {
                    return fail(1005, "Wrong OTP, please try again");
                }
                if (byMobile(mobile) != null) {
                    return fail("This mobile number is already registered");
                }
                pendingOtp.remove(mobile);
                JsonObject user = new JsonObject();
                String uid = String.valueOf(nextUid++);
                user.addProperty("uid", uid);
                user.addProperty("mobilenumber", mobile);
                user.addProperty("pin", req.s("pinnumber"));
                user.addProperty("birthdate", "");
                user.addProperty("validity", "500");
                for (String key : new String[]{"username", "lastname", "lid", "isbiz", "biztype", "bizname"}) {
                    user.addProperty(key, req.s(key));
                }
                users.put(uid, user);
                return msg("Welcome " + req.s("username") + ", you are registered");
            }
            case "user/reactivate": {
                String mobile = req.s("mobilenumber");
                JsonObject user = byMobile(mobile);
                if (user == null) {
                    return fail(1004, "This mobile number is not registered");
                }
                if (!otpMatches(mobile, req.s("otp"))) {
                    return fail(1005, "Wrong OTP, please try again");
                }
                pendingOtp.remove(mobile);
                user.addProperty("pin", req.s("pinnumber"));
                return msg("Your account is active");
            }
            case "user/refresh": {
                JsonObject user = byMobile(req.s("mobilenumber"));
                if (user == null || !str(user, "pin").equals(req.s("pinnumber"))) {
                    return fail(1001, "Session expired, please log in again");
                }
                return list(List.of(userRow(user)));
            }
            case "security/changemobile": {
                String mobile = req.s("mobilenumber");
                if (me == null) {
                    return fail(1001, "Please log in again");
                }
                if (!otpMatches(mobile, req.s("otp"))) {
                    return fail(1005, "Wrong OTP, please try again");
                }
                if (byMobile(mobile) != null) {
                    return fail("This mobile number is already registered");
                }
                pendingOtp.remove(mobile);
                me.addProperty("mobilenumber", mobile);
                return msg("Your mobile number is changed to " + mobile);
            }
            case "security/googleidregister":
                if (me != null) {
                    me.addProperty("token", req.s("clientuid"));
                }
                return msg("1");
            case "user/change": {
                if (me == null) {
                    return fail(1001, "Please log in again");
                }
                for (String key : new String[]{"username", "lastname", "lid", "birthdate", "isbiz", "bizname", "biztype"}) {
                    if (req.json.has(key)) {
                        me.addProperty(key, req.s(key));
                    }
                }
                if (!str(me, "isbiz").equals("1")) {
                    me.addProperty("bizname", "");
                    me.addProperty("biztype", "");
                }
                return msg("Your details are saved");
            }
            // catalogue, locations, counts, banners
            case "prod/getpc":
                return products(req);
            case "loc/getloc":
                return locations(req);
            case "security/dashbstat": {
                List<JsonObject> rows = new ArrayList<>();
                for (String type : DASH_TYPES) {
                    JsonObject row = new JsonObject();
                    row.addProperty("type", type);
                    row.addProperty("count", String.valueOf(dashCount(type)));
                    rows.add(row);
                }
                return list(rows);
            }
            case "ad/get": {
                List<JsonObject> rows = new ArrayList<>();
                String lid = Data.lid9(req.s("lid"));
                for (String[] banner : banners) {
                    if (lid.startsWith(banner[0])) {
                        rows.add(msgRow(banner[1]).get(0).getAsJsonObject());
                    }
                }
                return list(rows);
            }
            case "ad/ratecard": {
                String[] best = null;
                String lid = Data.lid9(req.s("lid"));
                for (String[] card : Data.rows("ratecard.txt")) {
                    if (lid.startsWith(card[0]) && (best == null || card[0].length() > best[0].length())) {
                        best = card;
                    }
                }
                if (best == null) {
                    return list(List.of());
                }
                JsonObject row = new JsonObject();
                row.addProperty("username", best[1]);
                row.addProperty("lastname", best[2]);
                row.addProperty("mobilenumber", best[3]);
                row.addProperty("ratecard", best[4]);
                return list(List.of(row));
            }
            // posts
            case "posting/add":
            case "posting/change":
                return savePost(req, me, call.endsWith("change"));
            case "posting/search":
                return list(page(searchPosts(req, null), req));
            case "posting/mypost":
                return me == null ? fail(1001, "Please log in again") : list(page(searchPosts(req, str(me, "uid")), req));
            case "posting/viewfull": {
                JsonObject post = posts.get(parseLong(req.s("id")));
                if (post == null) {
                    return fail("This post is no longer available");
                }
                post.addProperty("totalviews", post.get("totalviews").getAsInt() + 1);
                return list(List.of(postRow(post, req)));
            }
            case "posting/delete": {
                String id = req.has("id") ? req.s("id") : req.s("");
                JsonObject post = posts.get(parseLong(id));
                if (post == null) {
                    return fail("This post is no longer available");
                }
                if (!admin(req) && (me == null || !str(post, "uid").equals(str(me, "uid")))) {
                    return fail("Only the owner can delete this post");
                }
                posts.remove(post.get("id").getAsLong());
                return msg("Your post is deleted");
            }
            case "security/calllog": {
                if (me != null) {
                    JsonObject call1 = new JsonObject();
                    long cid = nextId++;
                    call1.addProperty("cid", cid);
                    call1.addProperty("uid", str(me, "uid"));
                    call1.addProperty("pid", req.has("pid") ? req.s("pid") : req.s("id"));
                    call1.addProperty("followupdt", now());
                    call1.addProperty("remarks", "");
                    calls.put(cid, call1);
                }
                return msg("1");
            }
            case "security/callhistory": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject c : calls.values()) {
                    if (str(c, "pid").equals(req.s("pid"))) {
                        JsonObject caller = users.get(str(c, "uid"));
                        JsonObject row = c.deepCopy();
                        row.addProperty("usermobilenumber", str(caller, "mobilenumber"));
                        row.addProperty("username", str(caller, "username"));
                        row.addProperty("lastname", str(caller, "lastname"));
                        rows.add(row);
                    }
                }
                return list(rows);
            }
            case "security/callupdate": {
                JsonObject c = calls.get(parseLong(req.s("cid")));
                if (c == null) {
                    return fail("No such call");
                }
                // remarks pile up, one a line, as the app's list shows them (CallHistoryItem.appendRemarks)
                c.addProperty("remarks", str(c, "remarks") + "\n" + req.s("remarks"));
                c.addProperty("followupdt", now());
                return msg("Saved");
            }
            case "user/rate": {
                JsonObject target = users.get(req.s("touid"));
                if (me == null || target == null) {
                    return me == null ? fail(1001, "Please log in again") : fail("No such user");
                }
                // the app sends the change from this user's last rating
                Map<String, Double> byRater = ratings.computeIfAbsent(str(target, "uid"), k -> new HashMap<>());
                byRater.merge(str(me, "uid"), req.d("rating"), Double::sum);
                JsonObject row = userRow(target);
                return list(List.of(row));
            }
            // business types and shop locations
            case "user/getbiz":
                return req.has("biztype") ? bizLocations(req) : bizTypes();
            case "user/searchbiz": {
                List<JsonObject> rows = new ArrayList<>();
                String prefix = Data.lidPrefix(req.s("lid"));
                for (JsonObject user : users.values()) {
                    if (str(user, "isbiz").equals("1") && str(user, "biztype").equals(req.s("biztype"))
                            && Data.lid9(str(user, "lid")).startsWith(prefix)) {
                        rows.add(userRow(user));
                    }
                }
                return list(page(rows, req));
            }
            // topics, comments, crop chat
            case "topic/get":
                return topicList(req);
            case "topic/add":
            case "news/add":
            case "event/add":
                return addTopic(call, req, me);
            case "topic/view":
            case "topic/like": {
                String counter = call.endsWith("view") ? "views" : "likes";
                JsonObject target = req.has("tid") && !req.s("tid").equals("-1")
                        ? topics.get(parseLong(req.s("tid"))) : comments.get(parseLong(req.s("did")));
                if (target == null) {
                    return fail("This post is no longer available");
                }
                target.addProperty(counter, target.get(counter).getAsInt() + 1);
                return msg(target.get(counter).getAsString());
            }
            case "topic/del": {
                String tid = req.has("tid") ? req.s("tid") : req.s("");
                JsonObject topic = topics.get(parseLong(tid));
                if (topic == null) {
                    return fail("This post is no longer available");
                }
                if (req.has("did") && admin(req)) {
                    return deleteComment(comments.get(parseLong(req.s("did"))), req, me);
                }
                if (!admin(req) && (me == null || !str(topic, "uid").equals(str(me, "uid")))) {
                    return fail("Only the owner can delete this");
                }
                topics.remove(topic.get("tid").getAsLong());
                comments.values().removeIf(c -> isUnder(c, tid));
                return msg("Deleted");
            }
            case "topic/getcmt":
                return commentList(req);
            case "topic/addcmt":
                return addComment(req, me);
            case "topic/delcmt":
                if (!req.has("did") && req.has("")) {
                    // an admin's "super delete" of a whole topic: its tid under the key ""
                    return handle("topic/del", req);
                }
                return deleteComment(comments.get(parseLong(req.s("did"))), req, me);
            // subscriptions and articles
            case "user/mysubscriptions":
                return me == null ? list(List.of()) : subscriptionRows(me);
            case "user/subscribe":
            case "user/unsubscribe": {
                if (me == null) {
                    return fail(1001, "Please log in to follow crops");
                }
                Set<String> mine = subscriptions.computeIfAbsent(str(me, "uid"), k -> new LinkedHashSet<>());
                if (!data.products.containsKey(req.s("sbcid"))) {
                    return fail("Unknown crop " + req.s("sbcid"));
                }
                if (call.endsWith("/subscribe")) {
                    mine.add(req.s("sbcid"));
                } else {
                    mine.remove(req.s("sbcid"));
                }
                return subscriptionRows(me);
            }
            case "prod/getarticle": {
                List<JsonObject> rows = new ArrayList<>();
                for (String pid : articlePids) {
                    JsonObject row = new JsonObject();
                    row.addProperty("pid", pid);
                    row.addProperty("pename", data.productName(pid, 1));
                    row.addProperty("plname", data.productName(pid, 2));
                    row.addProperty("members", String.valueOf(subscribers(pid)));
                    row.addProperty("@", "");
                    rows.add(row);
                }
                return list(page(rows, req));
            }
            case "prod/change":
                if (me == null) {
                    return fail(1001, "Please log in again");
                }
                if (!data.products.containsKey(req.s("pid"))) {
                    return fail("Unknown crop " + req.s("pid"));
                }
                articlePids.add(req.s("pid"));
                return msg("Article added for " + data.productName(req.s("pid"), 1));
            // credit diary and income/expense book
            case "diary/get":
                return diaryGet(req, me);
            case "diary/add":
            case "diary/update":
            case "diary/delete":
            case "diary/verify":
                return diaryWrite(call.substring(6), req, me);
            case "expense/get":
                return expenseGet(req, me);
            case "expense/add":
            case "expense/update":
            case "expense/delete":
                return expenseWrite(call.substring(8), req, me);
            // pictures
            case "images/add":
                return addImage(req, me);
            // admin
            case "security/analytic":
                if (!admin(req)) {
                    return fail("Wrong password");
                }
                return msg("Users: " + users.size() + "||Posts: " + posts.size() + "||Topics: " + topics.size()
                        + "||Comments: " + comments.size() + "||Calls: " + calls.size());
            case "ad/reload":
                if (!admin(req)) {
                    return fail("Wrong password");
                }
                banners = Data.rows("banners.txt");
                return msg("Banners reloaded: " + banners.size());
            case "security/broadcast": {
                if (!admin(req)) {
                    return fail("Wrong password");
                }
                JsonObject b = req.json.deepCopy();
                b.remove("xpin");
                broadcasts.add(b);
                return msg("Broadcast sent to " + users.size() + " users");
            }
            default:
                return fail("Unknown call " + call);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- rows ----------------------------------------------------------------------------

    private double[] rating(String uid) {
        Map<String, Double> byRater = ratings.get(uid);
        if (byRater == null || byRater.isEmpty()) {
            return new double[]{0, 0};
        }
        double sum = 0;
        for (double r : byRater.values()) {
            sum += r;
        }
        return new double[]{sum / byRater.size(), byRater.size()};
    }

    private JsonObject userRow(JsonObject user) {
        JsonObject row = user.deepCopy();
        row.remove("pin");
        row.remove("token");
        String lid = Data.lid9(str(user, "lid"));
        row.addProperty("lid", lid);
        row.addProperty("lename", data.pipeName(lid, 1));
        row.addProperty("llname", data.pipeName(lid, 2));
        double[] rating = rating(str(user, "uid"));
        row.addProperty("rating", String.format(java.util.Locale.US, "%.1f", rating[0]));
        row.addProperty("ratedby", String.valueOf((int) rating[1]));
        return row;
    }

    private void addUserFields(JsonObject row, String uid) {
        JsonObject user = users.get(uid);
        double[] rating = rating(uid);
        row.addProperty("uid", Long.parseLong(uid));
        row.addProperty("userId", uid);
        row.addProperty("username", user == null ? "" : str(user, "username"));
        row.addProperty("lastname", user == null ? "" : str(user, "lastname"));
        row.addProperty("mobilenumber", user == null ? "" : str(user, "mobilenumber"));
        row.addProperty("mobileNumber", user == null ? "" : str(user, "mobilenumber"));
        row.addProperty("rating", rating[0]);
        row.addProperty("ratedby", String.valueOf((int) rating[1]));
    }

    // ---- catalogue and locations -----------------------------------------------------------

    /** Posts of one type whose crop and place fall under the given prefixes. */
    private int countPosts(String lidPrefix, String pidPrefix, String posttype) {
        int n = 0;
        for (JsonObject post : posts.values()) {
            if (str(post, "posttype").equals(posttype) && Data.lid9(str(post, "lid")).startsWith(lidPrefix)
                    && str(post, "pid").startsWith(pidPrefix)) {
                n++;
            }
        }
        return n;
    }

    private void addCounts(JsonObject row, String lidPrefix, String pidPrefix) {
        row.addProperty("bpqty", String.valueOf(countPosts(lidPrefix, pidPrefix, "1")));
        row.addProperty("spqty", String.valueOf(countPosts(lidPrefix, pidPrefix, "2")));
        row.addProperty("rpqty", String.valueOf(countPosts(lidPrefix, pidPrefix, "3")));
        row.addProperty("nrqty", String.valueOf(countPosts(lidPrefix, pidPrefix, "4")));
    }

    private int subscribers(String pid) {
        int n = 0;
        for (Set<String> mine : subscriptions.values()) {
            n += mine.contains(pid) ? 1 : 0;
        }
        return n;
    }

    private StubServer.Resp products(StubServer.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        String lidPrefix = Data.lidPrefix(req.s("lid"));
        for (String[] product : data.childProducts(Data.pidPrefix(req.s("pid")))) {
            JsonObject row = new JsonObject();
            row.addProperty("pid", product[0]);
            row.addProperty("pename", product[1]);
            row.addProperty("plname", product[2]);
            row.addProperty("rentable", product[3]);
            row.addProperty("sbrcbase", String.valueOf(subscribers(product[0])));
            addCounts(row, lidPrefix, Data.pidPrefix(product[0]));
            rows.add(row);
        }
        return list(rows);
    }

    /**
     * Locations one level below the asked lid. A full 9-digit lid gets full 9-digit lids back;
     * an unpadded one (the place picker sends "SSDDTT") gets only the child's own digits, which
     * the picker appends to the parts it holds.
     */
    private StubServer.Resp locations(StubServer.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        String asked = req.s("lid").replaceAll("[^0-9]", "");
        String prefix = Data.lidPrefix(asked);
        String pidPrefix = Data.pidPrefix(req.s("pid"));
        for (String[] loc : data.childLocations(prefix)) {
            JsonObject row = new JsonObject();
            String own = Data.lidPrefix(loc[0]);
            row.addProperty("lid", asked.length() > 0 && asked.length() < 9 ? own.substring(prefix.length()) : loc[0]);
            row.addProperty("lename", loc[1]);
            row.addProperty("llname", loc[2]);
            row.addProperty("lefullname", data.fullName(loc[0], 1));
            row.addProperty("llfullname", data.fullName(loc[0], 2));
            addCounts(row, own, pidPrefix);
            rows.add(row);
        }
        return list(rows);
    }

    private int dashCount(String type) {
        int index = java.util.Arrays.asList(DASH_TYPES).indexOf(type);
        if (index < 4) {
            // bp, sp, frp (give on rent, 3), norp (need on rent, 4)
            return countPosts("", "", String.valueOf(index + 1));
        }
        if (index == 4) {
            int n = 0;
            for (JsonObject user : users.values()) {
                n += str(user, "isbiz").equals("1") ? 1 : 0;
            }
            return n;
        }
        int n = 0;
        for (JsonObject topic : topics.values()) {
            n += str(topic, "ttype").equals(String.valueOf(index - 4)) ? 1 : 0;
        }
        return n;
    }

    // ---- business shops --------------------------------------------------------------------

    private int shops(String biztype, String lidPrefix) {
        int n = 0;
        for (JsonObject user : users.values()) {
            if (str(user, "isbiz").equals("1") && (biztype == null || str(user, "biztype").equals(biztype))
                    && Data.lid9(str(user, "lid")).startsWith(lidPrefix)) {
                n++;
            }
        }
        return n;
    }

    /** One row per business type: "type#shops#English#native". */
    private StubServer.Resp bizTypes() {
        List<JsonObject> rows = new ArrayList<>();
        for (String[] type : Data.rows("businesstypes.txt")) {
            rows.add(msgRow(type[0] + "#" + shops(type[0], "") + "#" + type[1] + "#" + type[2]).get(0).getAsJsonObject());
        }
        return list(rows);
    }

    /** Locations below the asked lid: "own digits#English#native#shops of that type". */
    private StubServer.Resp bizLocations(StubServer.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        String prefix = Data.lidPrefix(req.s("lid"));
        for (String[] loc : data.childLocations(prefix)) {
            String own = Data.lidPrefix(loc[0]);
            rows.add(msgRow(own.substring(prefix.length()) + "#" + loc[1] + "#" + loc[2] + "#"
                    + shops(req.s("biztype"), own)).get(0).getAsJsonObject());
        }
        return list(rows);
    }

    // ---- posts -----------------------------------------------------------------------------

    private static final String[] POST_FIELDS = {"pid", "posttype", "lid", "price", "qty", "uom", "uom2",
            "comment"};

    private StubServer.Resp savePost(StubServer.Req req, JsonObject me, boolean change) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        if (!data.products.containsKey(req.s("pid"))) {
            return fail("Please choose a crop");
        }
        if (!req.s("posttype").matches("[1-4]")) {
            return fail("Please choose buy, sell or rent");
        }
        JsonObject post;
        if (change) {
            post = posts.get(parseLong(req.s("id")));
            if (post == null || !str(post, "uid").equals(str(me, "uid"))) {
                return fail("Only the owner can change this post");
            }
        } else {
            // the app shows a post's id as its time, so ids are creation times in ms
            long id = Math.max(System.currentTimeMillis(), lastPostId + 1);
            lastPostId = id;
            post = new JsonObject();
            post.addProperty("id", id);
            post.addProperty("uid", str(me, "uid"));
            post.addProperty("recdate", now());
            post.addProperty("totalviews", 0);
            post.addProperty("haspic", false);
            posts.put(id, post);
        }
        for (String key : POST_FIELDS) {
            post.addProperty(key, req.s(key));
        }
        post.addProperty("lid", Data.lid9(req.has("lid") ? req.s("lid") : str(me, "lid")));
        post.addProperty("qtyuom", req.i("qtyuom", 0));
        post.addProperty("priceuom", req.i("priceuom", 0));
        for (String key : new String[]{"isorganic", "isrfree", "isfpo"}) {
            post.addProperty(key, req.bool(key));
        }
        // posting/add answers with exactly one key: the new post's id
        return change ? msg("Your post is updated") : msg(post.get("id").getAsString());
    }

    private List<JsonObject> searchPosts(StubServer.Req req, String ownerUid) {
        String lidPrefix = ownerUid != null ? "" : Data.lidPrefix(req.s("lid"));
        String pidPrefix = ownerUid != null ? "" : Data.pidPrefix(req.s("pid"));
        String posttype = req.s("posttype");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts.values()) {
            if ((posttype.isEmpty() || posttype.equals("0") || str(post, "posttype").equals(posttype))
                    && (ownerUid == null || str(post, "uid").equals(ownerUid))
                    && Data.lid9(str(post, "lid")).startsWith(lidPrefix) && str(post, "pid").startsWith(pidPrefix)
                    && (!req.bool("isorganic") || post.get("isorganic").getAsBoolean())
                    && (!req.bool("isrfree") || post.get("isrfree").getAsBoolean())
                    && (!req.bool("isfpo") || post.get("isfpo").getAsBoolean())) {
                found.add(postRow(post, req));
            }
        }
        // sortby 1 recent, 2 price, 3 rating; sortbyorder 1 ascending, 2 descending
        Comparator<JsonObject> order;
        switch (req.s("sortby")) {
            case "2":
                order = Comparator.comparingDouble(p -> parseDouble(str(p, "price")));
                break;
            case "3":
                order = Comparator.comparingDouble(p -> p.get("rating").getAsDouble());
                break;
            default:
                order = Comparator.comparingLong(p -> p.get("id").getAsLong());
        }
        found.sort(req.s("sortbyorder").equals("1") ? order : order.reversed());
        return found;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A post under both key styles the app reads (Retrofit Product and the hand parsers). */
    private JsonObject postRow(JsonObject post, StubServer.Req req) {
        JsonObject row = post.deepCopy();
        addUserFields(row, str(post, "uid"));
        String pid = str(post, "pid");
        row.addProperty("prod2", data.productName(pid, 1));
        row.addProperty("prod", data.productName(pid, 2));
        row.addProperty("locename", data.locName(str(post, "lid"), 1));
        row.addProperty("loclname", data.locName(str(post, "lid"), 2));
        row.addProperty("totalViews", str(post, "totalviews"));
        row.addProperty("additionalComment", str(post, "comment"));
        String dir = str(post, "posttype").equals("3") ? "rp" : "sp";
        row.addProperty("productImageUrl", post.get("haspic").getAsBoolean()
                ? req.host + "/myasl/bin/" + dir + "/" + str(post, "id") + ".jpg" : "");
        return row;
    }

    // ---- topics and comments ---------------------------------------------------------------

    private StubServer.Resp addTopic(String call, StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        if (req.json.has("xpin") && !admin(req)) {
            return fail("Wrong password");
        }
        JsonObject topic = new JsonObject();
        long tid = nextId++;
        topic.addProperty("tid", tid);
        topic.addProperty("uid", str(me, "uid"));
        topic.addProperty("ttime", now());
        topic.addProperty("lid", Data.lid9(req.has("lid") ? req.s("lid") : str(me, "lid")));
        topic.addProperty("pid", req.s("pid"));
        if (call.equals("news/add")) {
            topic.addProperty("ttype", "1");
            topic.addProperty("tname", req.s("nname"));
            topic.addProperty("tdesc", req.s("ndesc"));
            topic.addProperty("tlink", req.s("nlink"));
        } else if (call.equals("event/add")) {
            topic.addProperty("ttype", "6");
            topic.addProperty("tname", req.s("ename"));
            // organiser#date#time#place as the events list reads them, each part in English and native
            String[] parts = (req.s("edesc") + "#" + req.s("edatetime") + "#" + req.s("eloc")).split("#", -1);
            topic.addProperty("tdesc", Arrays.stream(parts).map(p -> p + "#" + p).collect(Collectors.joining("#")));
            topic.addProperty("tlink", req.s("elink"));
            // date#time, place, lat, long, contact, ticket go out in the "@" field
            topic.addProperty("@", req.s("edatetime") + "#" + req.s("eloc") + "#" + req.s("elat") + "#"
                    + req.s("elong") + "#" + req.s("econtact") + "#" + req.s("eticket"));
        } else {
            for (String key : new String[]{"ttype", "tname", "tdesc", "tlink"}) {
                topic.addProperty(key, req.s(key));
            }
        }
        for (String key : new String[]{"views", "likes", "comments"}) {
            topic.addProperty(key, 0);
        }
        topic.addProperty("haspic", false);
        topics.put(tid, topic);
        return msg(String.valueOf(tid));
    }

    private StubServer.Resp topicList(StubServer.Req req) {
        List<JsonObject> rows = new ArrayList<>();
        String tid = req.s("tid");
        String pidPrefix = Data.pidPrefix(req.s("pid"));
        for (JsonObject topic : topics.values()) {
            boolean match = tid.length() > 0 && !tid.equals("-1") ? str(topic, "tid").equals(tid)
                    : (!req.has("ttype") || str(topic, "ttype").equals(req.s("ttype"))) && str(topic, "pid").startsWith(pidPrefix);
            if (match) {
                JsonObject row = topic.deepCopy();
                addUserFields(row, str(topic, "uid"));
                row.addProperty("locename", data.locName(str(topic, "lid"), 1));
                row.addProperty("loclname", data.locName(str(topic, "lid"), 2));
                rows.add(0, row);
            }
        }
        return list(page(rows, req));
    }

    /** Whether a comment belongs (directly or through replies) to the given topic, chat or comment. */
    private boolean isUnder(JsonObject comment, String parent) {
        for (JsonObject c = comment; c != null; c = comments.get(parseLong(str(c, "parent")))) {
            if (str(c, "parent").equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Comments of a topic or replies of a comment (the parent id comes as did), or the chat of a
     * crop (tid = crop id). Topic and comment ids share one counter, so a did is never ambiguous.
     */
    private String parentOf(StubServer.Req req) {
        if (req.has("did")) {
            return req.s("did");
        }
        String tid = req.s("tid");
        return topics.containsKey(parseLong(tid)) ? tid : "crop:" + tid;
    }

    private StubServer.Resp commentList(StubServer.Req req) {
        String parent = parentOf(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (str(c, "parent").equals(parent)) {
                JsonObject row = c.deepCopy();
                addUserFields(row, str(c, "uid"));
                rows.add(row);
            }
        }
        if (req.s("sortbyorder").equals("2")) {
            java.util.Collections.reverse(rows);
        }
        return list(page(rows, req));
    }

    private StubServer.Resp addComment(StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        String parent = parentOf(req);
        JsonObject up = parent.startsWith("crop:") ? null
                : topics.containsKey(parseLong(parent)) ? topics.get(parseLong(parent)) : comments.get(parseLong(parent));
        if (up == null && !parent.startsWith("crop:")) {
            return fail("This post is no longer available");
        }
        if (req.s("dcomment").isEmpty()) {
            return fail("Please write something");
        }
        JsonObject c = new JsonObject();
        long did = nextId++;
        c.addProperty("did", did);
        c.addProperty("parent", parent);
        c.addProperty("tid", parent.startsWith("crop:") ? parent.substring(5) : parent);
        c.addProperty("dcomment", req.s("dcomment"));
        c.addProperty("ctime", now());
        c.addProperty("uid", str(me, "uid"));
        c.addProperty("likes", 0);
        c.addProperty("comments", 0);
        c.addProperty("haspic", false);
        comments.put(did, c);
        if (up != null) {
            up.addProperty("comments", up.get("comments").getAsInt() + 1);
        }
        if (up != null && up.has("tid") && !up.has("parent")) {
            latestComment(up);
        }
        // the new did as "@" (chat, answers) and as the row's did (replies read the row as it is)
        JsonArray rows = msgRow(String.valueOf(did));
        rows.get(0).getAsJsonObject().addProperty("did", did);
        return ok(rows);
    }

    private StubServer.Resp deleteComment(JsonObject c, StubServer.Req req, JsonObject me) {
        if (c == null) {
            return fail("This comment is no longer available");
        }
        if (!admin(req) && (me == null || !str(c, "uid").equals(str(me, "uid")))) {
            return fail("Only the writer can delete this comment");
        }
        String did = str(c, "did");
        comments.remove(parseLong(did));
        comments.values().removeIf(reply -> isUnder(reply, did));
        String parent = str(c, "parent");
        JsonObject up = topics.containsKey(parseLong(parent)) ? topics.get(parseLong(parent)) : comments.get(parseLong(parent));
        if (up != null) {
            up.addProperty("comments", Math.max(0, up.get("comments").getAsInt() - 1));
        }
        if (up != null && !up.has("parent")) {
            latestComment(up);
        }
        return msg("Deleted");
    }

    /** A topic row carries its latest comment (did, dcomment, ctime). */
    private void latestComment(JsonObject topic) {
        topic.remove("did");
        topic.remove("dcomment");
        topic.remove("ctime");
        for (JsonObject c : comments.values()) {
            if (str(c, "parent").equals(str(topic, "tid"))) {
                topic.addProperty("did", c.get("did").getAsLong());
                topic.addProperty("dcomment", str(c, "dcomment"));
                topic.addProperty("ctime", str(c, "ctime"));
            }
        }
    }

    // ---- subscriptions ---------------------------------------------------------------------

    private StubServer.Resp subscriptionRows(JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        for (String pid : subscriptions.getOrDefault(str(me, "uid"), Set.of())) {
            JsonObject row = new JsonObject();
            row.addProperty("sbcid", pid);
            row.addProperty("pename", data.productName(pid, 1));
            row.addProperty("plname", data.productName(pid, 2));
            row.addProperty("@", String.valueOf(subscribers(pid)));
            rows.add(row);
        }
        return list(rows);
    }

    // ---- credit diary ----------------------------------------------------------------------

    /** The amount seen from this mobile's side: + got, - gave. */
    private static double signed(JsonObject x, String mobile) {
        double amount = x.get("amount").getAsDouble() * x.get("type").getAsInt();
        return str(x, "frommob").equals(mobile) ? amount : -amount;
    }

    private static String other(JsonObject x, String mobile) {
        return str(x, "frommob").equals(mobile) ? str(x, "tomob") : str(x, "frommob");
    }

    private StubServer.Resp diaryGet(StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        String mine = str(me, "mobilenumber");
        Map<String, double[]> byOther = new LinkedHashMap<>();   // other -> {balance: + I owe, - owed to me}
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject x : diary.values()) {
            if (!str(x, "frommob").equals(mine) && !str(x, "tomob").equals(mine)) {
                continue;
            }
            double s = signed(x, mine);
            byOther.computeIfAbsent(other(x, mine), k -> new double[1])[0] += s;
            if (other(x, mine).equals(req.s("tomob"))) {
                JsonObject row = new JsonObject();
                row.addProperty("xid", x.get("xid").getAsLong());
                row.addProperty("xndt", x.get("xndt").getAsLong());
                row.addProperty("remarks", str(x, "remarks"));
                row.addProperty("verified", str(x, "verified"));
                row.addProperty("initby", str(x, "frommob"));
                row.addProperty("amount", s);
                row.addProperty("tomob", req.s("tomob"));
                entries.add(row);
            }
        }
        switch (req.s("level")) {
            case "1": {
                // credit: what I owe others in total (the app's "you will give"), debt: what
                // others owe me, as the negative sum of their balances ("you will get")
                double credit = 0, debt = 0;
                for (double[] sums : byOther.values()) {
                    credit += Math.max(0, sums[0]);
                    debt += Math.min(0, sums[0]);
                }
                JsonObject row = new JsonObject();
                row.addProperty("credit", credit);
                row.addProperty("debt", debt);
                return list(List.of(row));
            }
            case "2": {
                List<JsonObject> rows = new ArrayList<>();
                for (Map.Entry<String, double[]> e : byOther.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("tomob", e.getKey());
                    row.addProperty("amount", e.getValue()[0]);
                    row.addProperty("credit", Math.max(0, e.getValue()[0]));
                    row.addProperty("debt", Math.min(0, e.getValue()[0]));
                    rows.add(row);
                }
                return list(page(rows, req));
            }
            default:
                entries.sort(Comparator.comparingLong(x -> x.get("xndt").getAsLong()));
                if (req.s("sortbyorder").equals("2")) {
                    java.util.Collections.reverse(entries);
                }
                return list(page(entries, req));
        }
    }

    private StubServer.Resp diaryWrite(String action, StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        String mine = str(me, "mobilenumber");
        JsonObject x;
        if (action.equals("add")) {
            x = new JsonObject();
            x.addProperty("xid", nextXid++);
            x.addProperty("frommob", mine);
            x.addProperty("verified", "0");
        } else {
            x = diary.get(parseLong(req.s("xid")));
            if (x == null || (!str(x, "frommob").equals(mine) && !str(x, "tomob").equals(mine))) {
                return fail("No such entry");
            }
            if (action.equals("delete")) {
                diary.remove(x.get("xid").getAsLong());
                return msg("Deleted");
            }
            if (action.equals("verify")) {
                if (str(x, "frommob").equals(mine)) {
                    return fail("The other person has to verify this entry");
                }
                x.addProperty("verified", "1");
                return msg("Verified");
            }
            if (!str(x, "frommob").equals(mine)) {
                return fail("Only the writer can change this entry");
            }
        }
        if (!req.s("tomob").matches("[0-9]{10}") || req.d("amount") <= 0) {
            return fail("Please enter a mobile number and an amount");
        }
        x.addProperty("tomob", req.s("tomob"));
        x.addProperty("amount", req.d("amount"));
        x.addProperty("type", req.s("type").equals("-1") ? -1 : 1);
        x.addProperty("remarks", req.s("remarks"));
        x.addProperty("xndt", req.has("xndt") ? (long) req.d("xndt") : System.currentTimeMillis());
        x.addProperty("verified", "0");
        diary.put(x.get("xid").getAsLong(), x);
        return msg(x.get("xid").getAsString());
    }

    // ---- income and expense ----------------------------------------------------------------

    private StubServer.Resp expenseGet(StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject x : expenses.values()) {
            if (str(x, "uid").equals(str(me, "uid"))) {
                mine.add(x);
            }
        }
        switch (req.s("level")) {
            case "1": {
                JsonObject row = new JsonObject();
                double income = 0, expense = 0;
                for (JsonObject x : mine) {
                    if (str(x, "type").equals("1")) {
                        income += x.get("amount").getAsDouble();
                    } else {
                        expense += x.get("amount").getAsDouble();
                    }
                }
                row.addProperty("income", income);
                row.addProperty("expense", expense);
                return list(List.of(row));
            }
            case "2": {
                Map<String, Double> byCateg = new LinkedHashMap<>();
                for (JsonObject x : mine) {
                    if (str(x, "type").equals(req.s("type"))) {
                        byCateg.merge(str(x, "categ"), x.get("amount").getAsDouble(), Double::sum);
                    }
                }
                List<JsonObject> rows = new ArrayList<>();
                for (Map.Entry<String, Double> e : byCateg.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("categ", e.getKey());
                    row.addProperty("amount", e.getValue());
                    row.addProperty("type", req.s("type"));
                    rows.add(row);
                }
                return list(rows);
            }
            default: {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject x : mine) {
                    if (str(x, "type").equals(req.s("type")) && str(x, "categ").equals(req.s("categ"))) {
                        rows.add(x.deepCopy());
                    }
                }
                rows.sort(Comparator.comparingLong(x -> x.get("xndt").getAsLong()));
                if (req.s("sortbyorder").equals("2")) {
                    java.util.Collections.reverse(rows);
                }
                return list(page(rows, req));
            }
        }
    }

    private StubServer.Resp expenseWrite(String action, StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        JsonObject x;
        if (action.equals("add")) {
            x = new JsonObject();
            x.addProperty("xid", nextXid++);
            x.addProperty("uid", str(me, "uid"));
        } else {
            x = expenses.get(parseLong(req.s("xid")));
            if (x == null || !str(x, "uid").equals(str(me, "uid"))) {
                return fail("No such entry");
            }
            if (action.equals("delete")) {
                expenses.remove(x.get("xid").getAsLong());
                return msg("Deleted");
            }
        }
        // type 1 income, -1 expense (as ExpenseRepository sends it)
        if (req.d("amount") <= 0 || !(req.s("type").equals("1") || req.s("type").equals("-1"))) {
            return fail("Please enter an amount");
        }
        x.addProperty("type", req.s("type"));
        x.addProperty("categ", req.s("categ"));
        x.addProperty("amount", req.d("amount"));
        x.addProperty("remarks", req.s("remarks"));
        x.addProperty("xndt", req.has("xndt") ? (long) req.d("xndt") : System.currentTimeMillis());
        expenses.put(x.get("xid").getAsLong(), x);
        return msg(x.get("xid").getAsString());
    }

    // ---- pictures --------------------------------------------------------------------------

    private static final String[] PIC_DIRS = {"", "dp", "sp", "rp", "tp", "cp"};

    private StubServer.Resp addImage(StubServer.Req req, JsonObject me) {
        if (me == null) {
            return fail(1001, "Please log in again");
        }
        int type = req.i("pictype", 0);
        String id = req.s("picid");
        String file = req.form.get("fileData");
        if (type < 1 || type > 5 || !id.matches("[0-9]+") || file == null || file.isEmpty()) {
            return fail("No picture received");
        }
        byte[] picture = Base64.getMimeDecoder().decode(file.getBytes(StandardCharsets.US_ASCII));
        pictures.put(PIC_DIRS[type] + "/" + id + ".jpg", picture);
        pictures.put(PIC_DIRS[type] + "/" + id + "_thmb.jpg", Data.thumbnail(picture));
        long key = parseLong(id);
        JsonObject owner = type == 2 || type == 3 ? posts.get(key) : type == 4 ? topics.get(key)
                : type == 5 ? (comments.containsKey(key) ? comments.get(key) : topics.get(key)) : null;
        if (owner != null) {
            owner.addProperty("haspic", true);
        }
        return msg("Picture saved");
    }

    /** GET /myasl/bin/<dir>/<name>: uploaded pictures; banners are drawn at the size in their name. */
    StubServer.Resp image(String name) {
        byte[] picture;
        synchronized (server) {
            picture = pictures.get(name);
        }
        if (picture == null && name.startsWith("ad/")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)_(\\d+)\\.(\\w+)$").matcher(name);
            for (String[] banner : banners) {
                if (banner[1].contains(name.substring(name.lastIndexOf('/') + 1))) {
                    boolean sized = m.find();
                    picture = Data.picture(name, sized ? Integer.parseInt(m.group(1)) : 320, sized ? Integer.parseInt(m.group(2)) : 100, "png");
                    break;
                }
            }
        }
        return picture == null ? StubServer.Resp.notFound() : new StubServer.Resp(200, "image/jpeg", picture);
    }
}

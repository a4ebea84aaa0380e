package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in server (see StubServer): the outside sites the app calls, each on the
 * paths the app writes after its host setting:
 * portal_host (/api/config_v1.json, /about.html, /m_privacy.html, /m_terms.html,
 * /article/<lang>/pages.php?name=m_<pid>), forecast_host (/forecast/<key>/<lat>,<lng>),
 * youtube_host (/youtube/v3/search, /playlistItems), youtube_img_host (/vi/<id>/hqdefault.jpg),
 * market_rates_host (/Home/WebStatistics, /ApmcDetail/ArrivalPriceInfo, /ApmcDetail/DataGridBind)
 * and land_records_host (/, /<division>/getR1.aspx, /<division>/Home.aspx/..., the record pages).
 */
class OutsideSites {

    private final StubServer server;
    final JsonObject config;
    private final Set<String> rateSessions = new HashSet<>();
    private final Map<String, JsonObject> landSessions = new HashMap<>();   // ASP.NET_SessionId -> filter
    private final Map<String, JsonObject> land8a = new HashMap<>();         // division -> last 8a filter

    OutsideSites(StubServer server) {
        this.server = server;
        this.config = JsonParser.parseString(Data.text("config_v1.json")).getAsJsonObject();
    }

    StubServer.Resp handle(StubServer.Req req) {
        String path = req.path;
        String[] parts = path.substring(1).split("/");
        if (path.equals("/api/config_v1.json")) {
            return StubServer.Resp.json(config.toString());
        }
        if (path.matches("/(about|m_privacy|m_terms)\\.html")) {
            for (String[] page : Data.rows("pages.txt")) {
                if (path.equals("/" + page[0])) {
                    return page(page[1], page[2]);
                }
            }
        }
        if (parts.length == 3 && parts[0].equals("article") && parts[2].equals("pages.php")) {
            return article(parts[1], req.query.getOrDefault("name", ""));
        }
        if (parts.length == 3 && parts[0].equals("forecast")) {
            return forecast(parts[1], parts[2]);
        }
        if (path.startsWith("/youtube/v3/")) {
            return youtube(parts[2], req);
        }
        if (parts.length == 3 && parts[0].equals("vi") && video(parts[1]) != null) {
            // YouTube's image host serves hqdefault.jpg as a real 480x360 frame of the video. This
            // stub sends a plain one-colour JPEG of that size, picked from the id, and only for
            // ids listed in videos.txt.
            return new StubServer.Resp(200, "image/jpeg", Data.picture(parts[1], 480, 360, "jpg"));
        }
        if (path.equals("/Home/WebStatistics")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            rateSessions.add(id);
            return StubServer.Resp.html("<html><body>ok</body></html>").cookie("SessionId=" + id + "; path=/; HttpOnly");
        }
        if (path.equals("/ApmcDetail/ArrivalPriceInfo")) {
            return ratesPage("Language=M".equals(req.cookies.get("kcsremuser")) ? 3 : 2, rateSessions.contains(req.cookies.get("SessionId")));
        }
        if (path.equals("/ApmcDetail/DataGridBind")) {
            return rates(req);
        }
        return land(parts, req);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StubServer.Resp page(String title, String body) {
        return StubServer.Resp.html("<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2><p>" + esc(body) + "</p></body></html>");
    }

    // ---- portal articles -------------------------------------------------------------------

    private StubServer.Resp article(String lang, String name) {
        String pid = name.startsWith("m_") ? name.substring(2) : name;
        int col = lang.startsWith("en") ? 1 : 2;
        String title = server.data.productName(pid, col);
        if (title.isEmpty()) {
            return StubServer.Resp.notFound();
        }
        for (String[] row : Data.rows("articles.txt")) {
            if (row[0].equals(pid)) {
                return page(title, row[col]);
            }
        }
        return page(title, "");
    }

    // ---- forecast --------------------------------------------------------------------------

    /** Forecast for the nearest place of forecast.txt; temperatures in °F, times in seconds. */
    private StubServer.Resp forecast(String key, String latLng) {
        // The reply is made up from the nearest row of forecast.txt: a sine around its base
        // temperature with that row's summaries and icons. It covers only 24 hours and 7 days and
        // holds no real weather.
        if (!key.equals(config.get("weatherApiKey").getAsString())) {
            return new StubServer.Resp(403, "application/json", "{\"code\":403,\"error\":\"permission denied\"}".getBytes());
        }
        String[] ll = latLng.split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        String[] best = null;
        double bestDist = Double.MAX_VALUE;
        for (String[] place : Data.rows("forecast.txt")) {
            double d = Math.pow(Double.parseDouble(place[0]) - lat, 2) + Math.pow(Double.parseDouble(place[1]) - lng, 2);
            if (d < bestDist) {
                bestDist = d;
                best = place;
            }
        }
        double base = Double.parseDouble(best[3]);
        String[] summaries = best[4].split(";"), icons = best[5].split(";");
        long hour = System.currentTimeMillis() / 3600000 * 3600;
        JsonArray hourly = new JsonArray(), daily = new JsonArray();
        for (int i = 0; i < 24; i++) {
            JsonObject h = new JsonObject();
            h.addProperty("time", hour + i * 3600L);
            h.addProperty("temperature", Math.round(base + 9 * Math.sin((i - 3) * Math.PI / 12)));
            h.addProperty("summary", summaries[i / 6 % summaries.length]);
            h.addProperty("icon", icons[i / 6 % icons.length]);
            hourly.add(h);
        }
        for (int i = 0; i < 7; i++) {
            JsonObject d = new JsonObject();
            d.addProperty("time", hour / 86400 * 86400 + i * 86400L);
            d.addProperty("temperatureMin", base - 9 + i % 3);
            d.addProperty("temperatureMax", base + 9 - i % 2);
            d.addProperty("summary", summaries[i % summaries.length]);
            d.addProperty("icon", icons[i % icons.length]);
            daily.add(d);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("latitude", lat);
        reply.addProperty("longitude", lng);
        reply.addProperty("timezone", best[2]);
        reply.add("hourly", wrap(hourly));
        reply.add("daily", wrap(daily));
        return StubServer.Resp.json(reply.toString());
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ---- YouTube ---------------------------------------------------------------------------

    private static String[] video(String id) {
        for (String[] v : Data.rows("videos.txt")) {
            if (v[1].equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** search (channelId) gives items with the video id as "id"; playlistItems (playlistId) in snippet.resourceId. */
    private StubServer.Resp youtube(String call, StubServer.Req req) {
        // The YouTube Data API turns away a key that is not valid and counts quota. This stub
        // takes any non-empty key and never runs out.
        if (req.query.getOrDefault("key", "").isEmpty()) {
            return new StubServer.Resp(400, "application/json", "{\"error\":{\"code\":400,\"message\":\"API key missing\"}}".getBytes());
        }
        boolean search = call.equals("search");
        if (!search && !call.equals("playlistItems")) {
            return StubServer.Resp.notFound();
        }
        String list = req.query.getOrDefault(search ? "channelId" : "playlistId", "");
        List<String[]> found = new ArrayList<>();
        for (String[] v : Data.rows("videos.txt")) {
            if (v[0].equals(list)) {
                found.add(v);
            }
        }
        // The real search call orders by relevance unless told otherwise, and playlistItems keeps
        // the playlist's order. Here both calls ignore any order parameter and always sort newest
        // publishedAt first.
        found.sort(Comparator.comparing((String[] v) -> v[2]).reversed());
        int max = Math.max(1, Integer.parseInt(req.query.getOrDefault("maxResults", "5")));
        // Real page tokens are opaque strings. Here the token is the decimal offset of the first
        // item that nextPageToken hands back.
        int from = Integer.parseInt(req.query.getOrDefault("pageToken", "0").replaceAll("[^0-9]", "0"));
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + max); i++) {
            String[] v = found.get(i);
            JsonObject high = new JsonObject();
            high.addProperty("url", req.host + "/vi/" + v[1] + "/hqdefault.jpg");
            JsonObject thumbs = new JsonObject();
            thumbs.add("high", high);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", v[3]);
            snippet.addProperty("publishedAt", v[2]);
            snippet.add("thumbnails", thumbs);
            JsonObject item = new JsonObject();
            if (search) {
                // In the real search reply, "id" is an object holding kind and videoId. This stub
                // gives the bare video id as a string.
                item.addProperty("id", v[1]);
            } else {
                JsonObject resource = new JsonObject();
                resource.addProperty("videoId", v[1]);
                snippet.add("resourceId", resource);
                // Real playlist item ids are opaque. Here the id is built from the playlist id and
                // the video id.
                item.addProperty("id", list + "." + v[1]);
            }
            item.add("snippet", snippet);
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        // Real replies also carry kind, etag and pageInfo with the total count. This stub sends
        // only items and, when more remain, nextPageToken.
        reply.add("items", items);
        if (from + max < found.size()) {
            reply.addProperty("nextPageToken", String.valueOf(from + max));
        }
        return StubServer.Resp.json(reply.toString());
    }

    // ---- market rates ----------------------------------------------------------------------

    /** The rates page with its two option lists (col 2 English, 3 Marathi), empty without a SessionId from WebStatistics. */
    private StubServer.Resp ratesPage(int col, boolean session) {
        StringBuilder commodities = new StringBuilder("<option value=\"\">--Select--</option>");
        StringBuilder apmcs = new StringBuilder("<option value=\"\">--Select--</option>");
        for (String[] row : Data.rows("rates.txt")) {
            StringBuilder target = !session ? null : row[0].equals("C") ? commodities : row[0].equals("A") ? apmcs : null;
            if (target != null) {
                target.append("<option value=\"").append(row[1]).append("\">").append(esc(row[col])).append("</option>");
            }
        }
        return StubServer.Resp.html("<html><head><meta charset=\"utf-8\"></head><body>"
                + "<select id=\"CommoditiesId\">" + commodities + "</select>"
                + "<select id=\"ArrivalId\">" + apmcs + "</select></body></html>");
    }

    /**
     * Rows for one commodity (first cell the APMC) or one APMC (first cell the commodity), grouped
     * under a colspan cell per date, newest date first. Needs the SessionId from WebStatistics.
     */
    private StubServer.Resp rates(StubServer.Req req) {
        if (!rateSessions.contains(req.cookies.get("SessionId"))) {
            return StubServer.Resp.html("<table></table>");
        }
        String commodity = req.query.getOrDefault("commodityCode", "null");
        String apmc = req.query.getOrDefault("apmcCode", "null");
        Map<String, String> names = new HashMap<>();
        List<String[]> found = new ArrayList<>();
        for (String[] row : Data.rows("rates.txt")) {
            if (!row[0].equals("R")) {
                names.put(row[0] + row[1], row[2]);
            } else if (!commodity.equals("null") ? row[2].equals(commodity) : row[3].equals(apmc)) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparing((String[] r) -> r[1]).reversed());
        StringBuilder html = new StringBuilder("<table>");
        String date = null;
        for (String[] r : found) {
            if (!r[1].equals(date)) {
                date = r[1];
                String[] ymd = date.split("-");
                html.append("<tr><td colspan=\"7\">").append(ymd[2]).append('/').append(ymd[1]).append('/').append(ymd[0]).append("</td></tr>");
            }
            html.append("<tr><td>").append(esc(!commodity.equals("null") ? names.get("A" + r[3]) : names.get("C" + r[2])));
            for (int i = 4; i <= 9; i++) {
                html.append("</td><td>").append(esc(r[i]));
            }
            html.append("</td></tr>");
        }
        return StubServer.Resp.html(html.append("</table>").toString());
    }

    // ---- land records ----------------------------------------------------------------------

    private static StubServer.Resp d(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("d", value);
        return StubServer.Resp.json(o.toString());
    }

    private StubServer.Resp land(String[] parts, StubServer.Req req) {
        String session = req.cookies.get("ASP.NET_SessionId");
        if (req.path.equals("/")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            landSessions.put(id, new JsonObject());
            return StubServer.Resp.html("<html><body>Bhulekh</body></html>").cookie("ASP.NET_SessionId=" + id + "; path=/; HttpOnly");
        }
        if (parts.length < 2) {
            return StubServer.Resp.notFound();
        }
        String division = parts[0];
        String page = parts[1];
        if (page.equals("getR1.aspx")) {
            return StubServer.Resp.html("");
        }
        if (page.equals("Home.aspx") && parts.length == 3) {
            String call = parts[2];
            if (call.equals("call8a")) {
                // this call carries no cookie, so the 8a page reads the last one of the division
                land8a.put(division, req.json);
                return d("ok");
            }
            JsonObject filter = landSessions.get(session);
            if (filter == null) {
                return d("Request refused: no session");
            }
            JsonArray rows = new JsonArray();
            switch (call) {
                case "getTalukas":
                    for (String[] t : Data.rows("land.txt")) {
                        if (t[0].equals("T") && t[1].equals(req.s("did"))) {
                            JsonObject row = new JsonObject();
                            row.addProperty("dtname", t[3]);
                            row.addProperty("talukacode", Integer.parseInt(t[2]));
                            rows.add(row);
                        }
                    }
                    return d(rows.toString());
                case "getVillages":
                    for (String[] v : Data.rows("land.txt")) {
                        if (v[0].equals("V") && v[1].equals(req.s("tid"))) {
                            JsonObject row = new JsonObject();
                            row.addProperty("ccode", v[2]);
                            row.addProperty("village_name", v[3]);
                            rows.add(row);
                        }
                    }
                    return d(rows.toString());
                case "call712":
                    landSessions.put(session, req.json);
                    return d("ok");
                case "getSnames":
                case "getKnames":
                    // holders of the village by first name (..fn), last name (..ln) or the number
                    // itself (change..): survey no for 7/12, khata no for 8a
                    boolean khata = call.equals("getKnames");
                    String opt = req.s("opt"), text = req.s("ptxt").trim();
                    for (String[] r : Data.rows("land.txt")) {
                        if (!r[0].equals("R") || !r[1].equals(req.s("vid"))) {
                            continue;
                        }
                        String code = r[khata ? 3 : 2];
                        for (String holder : r[4].split(", ")) {
                            String[] names = holder.split(" ");
                            boolean match = opt.endsWith("fn") ? names[0].startsWith(text)
                                    : opt.endsWith("ln") ? names[names.length - 1].startsWith(text)
                                    : code.equals(text);
                            if (match && !text.isEmpty()) {
                                JsonObject row = new JsonObject();
                                row.addProperty("name", holder);
                                row.addProperty("code", code);
                                rows.add(row);
                            }
                        }
                    }
                    return d(rows.toString());
                default:
                    return StubServer.Resp.notFound();
            }
        }
        if (page.equals("pg712_changes.aspx") || page.equals("8a.aspx")) {
            boolean is8a = page.equals("8a.aspx");
            JsonObject filter = is8a ? land8a.get(division) : landSessions.get(session);
            if (filter == null) {
                return page("Session expired", "Please search again.");
            }
            String village = filter.has("vid") ? filter.get("vid").getAsString() : "";
            String number = filter.has(is8a ? "kno" : "sno") ? filter.get(is8a ? "kno" : "sno").getAsString() : "";
            for (String[] r : Data.rows("land.txt")) {
                if (r[0].equals("R") && r[1].equals(village) && r[is8a ? 3 : 2].equals(number)) {
                    String title = (is8a ? "8अ खाते क्र. " + r[3] : "7/12 गट क्र. " + r[2]) + " (" + village + ")";
                    return page(title, "खातेदार: " + r[4] + " | क्षेत्र: " + r[5] + " | आकारणी: " + r[6]);
                }
            }
            return page("No record", "No record found for " + number + ".");
        }
        return StubServer.Resp.notFound();
    }
}

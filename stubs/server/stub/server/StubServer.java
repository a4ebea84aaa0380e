package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (every POST under {@code <base_url>/myasl/}, images under
 * {@code /myasl/bin/}) and for the outside sites it calls (config file and pages of the portal
 * host, the weather forecast, YouTube video lists and thumbnails, the market-rates site and the
 * land-records site). One plain JDK HTTP server on 127.0.0.1 answers all of them; the app's
 * settings (res/values/strings.xml: base_url, portal_host, forecast_host, youtube_host,
 * youtube_img_host, market_rates_host, land_records_host) all point at it.
 * <p>
 * It keeps what the app sends in memory (users, posts, topics, comments, diary, expenses, images)
 * and answers from it. The HTTP/1.1 transport is a small one of its own (one request per
 * connection): the JDK's HttpServer rewrites header names ("Set-cookie"), and the land-records
 * screen looks for "Set-Cookie" exactly. What only the outside world knows comes from small files in
 * stubs/server/data. OTPs it issues go to an outbox: {@code GET /outbox[?to=<mobile>]} or
 * {@link #lastOtp(String)}.
 * <p>
 * Start: {@code java stub.server.StubServer [port]} (default {@link #DEFAULT_PORT}), or from a
 * test {@code StubServer.start(port)} ... {@code stop()}. System properties: {@code stub.data}
 * (data folder, default stubs/server/data), {@code stub.xpin} (admin password, default 12345678).
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18089;

    final Data data;
    final Backend backend;
    final OutsideSites sites;
    private final List<JsonObject> outbox = new ArrayList<>();
    private ServerSocket socket;
    private ExecutorService workers;

    private StubServer() {
        data = new Data();
        backend = new Backend(this);
        sites = new OutsideSites(this);
    }

    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer();
        server.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.workers.execute(server::accept);
        return server;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + " (data: " + Data.dir() + ")");
        try {
            // the server's threads are daemons (so a test JVM can end); here main keeps it up
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Delivers a text message to a mobile number, as an SMS gateway would. */
    synchronized void sendSms(String mobile, String otp, String text) {
        JsonObject sms = new JsonObject();
        sms.addProperty("to", mobile);
        sms.addProperty("otp", otp);
        sms.addProperty("text", text);
        sms.addProperty("time", System.currentTimeMillis());
        outbox.add(sms);
    }

    /** The config file the portal serves; changing it is publishing a new one (e.g. a new version). */
    public JsonObject config() {
        return sites.config;
    }

    /** The OTP most recently sent to this mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).get("to").getAsString().equals(mobile)) {
                return outbox.get(i).get("otp").getAsString();
            }
        }
        return null;
    }

    private synchronized JsonArray outbox(String to) {
        JsonArray list = new JsonArray();
        for (JsonObject sms : outbox) {
            if (to == null || sms.get("to").getAsString().equals(to)) {
                list.add(sms);
            }
        }
        return list;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            Req req = new Req(in);
            Resp resp = answer(req);
            // Every status other than 200 is sent with the reason phrase "Error" (so a miss reads
            // "HTTP/1.1 404 Error"), where HTTP servers normally send the standard phrase such as
            // "Not Found"; clients go by the number.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.code + (resp.code == 200 ? " OK" : " Error") + "\r\n");
            head.append("Content-Type: ").append(resp.type).append("\r\n");
            head.append("Content-Length: ").append(resp.body.length).append("\r\n");
            for (String cookie : resp.cookies) {
                head.append("Set-Cookie: ").append(cookie).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            if (!req.method.equals("HEAD")) {
                out.write(resp.body);
            }
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection or request: nothing to answer
        }
    }

    private Resp answer(Req req) {
        Resp resp;
        try {
            if (req.path.startsWith("/myasl/bin/")) {
                resp = backend.image(req.path.substring("/myasl/bin/".length()));
            } else if (req.path.startsWith("/myasl/")) {
                synchronized (this) {
                    resp = backend.handle(req.path.substring("/myasl/".length()), req);
                }
            } else if (req.path.equals("/outbox")) {
                resp = Resp.json(outbox(req.query.get("to")).toString());
            } else {
                synchronized (this) {
                    resp = sites.handle(req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(Backend.error("[2015] " + e).toString());
        }
        return resp;
    }

    /** One request: path, query, cookies, the body as text, and the body as JSON or form fields. */
    static class Req {
        final String method;
        final String path;
        final String host;
        final Map<String, String> query;
        final Map<String, String> cookies = new LinkedHashMap<>();
        final Map<String, String> form;
        final String text;
        final JsonObject json;

        Req(InputStream in) throws IOException {
            // A malformed request line or header (e.g. a header line with no colon) throws here,
            // and the connection is closed without any reply, where an HTTP server would normally
            // answer 400.
            String[] line = readLine(in).split(" ");
            method = line[0];
            String target = line[1];
            int q = target.indexOf('?');
            path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
            query = parseForm(q < 0 ? null : target.substring(q + 1));
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                String name = h.substring(0, colon).trim().toLowerCase();
                String value = h.substring(colon + 1).trim();
                headers.merge(name, value, (a, b) -> name.equals("cookie") ? a + "; " + b : b);
            }
            host = "http://" + headers.getOrDefault("host", "127.0.0.1");
            for (String part : headers.getOrDefault("cookie", "").split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
            } else {
                body.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
            }
            text = body.toString(StandardCharsets.UTF_8);
            JsonObject parsed = null;
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                parsed = JsonParser.parseString(trimmed).getAsJsonObject();
                form = new LinkedHashMap<>();
            } else {
                // images/add sends json=<JSON>&fileData=<Base64> as a form body, whatever the header says
                form = parseForm(trimmed);
                if (form.containsKey("json")) {
                    parsed = JsonParser.parseString(form.get("json")).getAsJsonObject();
                }
            }
            json = parsed != null ? parsed : new JsonObject();
        }

        /** A body field as text ("" when absent or null); numbers and booleans as written. */
        String s(String key) {
            JsonElement e = json.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        boolean has(String key) {
            return s(key).length() > 0;
        }

        int i(String key, int def) {
            try {
                return (int) Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean bool(String key) {
            String v = s(key);
            return v.equalsIgnoreCase("true") || v.equals("1");
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** One reply: status, content type, body and any cookies to set. */
    static class Resp {
        int code = 200;
        String type;
        byte[] body;
        final List<String> cookies = new ArrayList<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(String text) {
            return new Resp(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String text) {
            return new Resp(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Resp notFound() {
            return new Resp(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }

        Resp cookie(String cookie) {
            cookies.add(cookie);
            return this;
        }
    }
}

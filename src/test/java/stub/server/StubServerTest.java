package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Rules of the stand-in backend that the app's jobs rely on, over HTTP as the app sends them. */
public class StubServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        return JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int code(JsonObject reply) {
        return reply.getAsJsonObject("status").get("returncode").getAsInt();
    }

    private static JsonArray data(JsonObject reply) {
        return reply.getAsJsonArray("data");
    }

    private String register(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        return pin;
    }

    @Test
    public void loginWithTheNextOtpReplacesThePin() throws Exception {
        String oldPin = register("9876543210", "Ravi");
        String oldOtp = server.lastOtp("9876543210");
        assertEquals(1, code(call("user/refresh", "{\"mobilenumber\":\"9876543210\",\"pinnumber\":\"" + oldPin + "\"}")));

        call("security/askotp", "{\"mobilenumber\":\"9876543210\"}");
        String otp = server.lastOtp("9876543210");
        assertEquals(-1, code(call("user/reactivate", "{\"mobilenumber\":\"9876543210\",\"pinnumber\":\"55" + oldOtp + "66\",\"otp\":\"" + (otp.equals(oldOtp) ? "0000" : oldOtp) + "\"}")));
        assertEquals(1, code(call("user/reactivate", "{\"mobilenumber\":\"9876543210\",\"pinnumber\":\"55" + otp + "66\",\"otp\":\"" + otp + "\"}")));

        assertEquals(-1, code(call("user/refresh", "{\"mobilenumber\":\"9876543210\",\"pinnumber\":\"" + oldPin + "\"}")));
        JsonObject user = data(call("user/refresh", "{\"mobilenumber\":\"9876543210\",\"pinnumber\":\"55" + otp + "66\"}")).get(0).getAsJsonObject();
        assertEquals("Ravi", user.get("username").getAsString());
        assertEquals("Maharashtra|Pune|Haveli", user.get("lename").getAsString());
    }

    @Test
    public void addedPostIsFoundBySearchCountAndIdUntilDeleted() throws Exception {
        String auth = "\"uid\":\"1001\",\"pinnumber\":\"" + register("9876543210", "Ravi") + "\"";
        String id = data(call("posting/add", "{" + auth + ",\"pid\":\"120101\",\"posttype\":\"2\",\"lid\":\"250101001\","
                + "\"price\":\"1800\",\"qty\":\"50\",\"isorganic\":true,\"isrfree\":false,\"isfpo\":false}"))
                .get(0).getAsJsonObject().get("@").getAsString();

        String search = "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"lid\":\"999999999\",\"fetchcount\":\"1\",\"fetchsize\":\"20\","
                + "\"posttype\":\"2\",\"pid\":\"120100\",\"sortby\":\"1\",\"sortbyorder\":\"2\",\"isorganic\":%s}";
        JsonArray found = data(call("posting/search", String.format(search, "true")));
        assertEquals(id, found.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, data(call("posting/search", search.replace("\"posttype\":\"2\"", "\"posttype\":\"1\"").replace("%s", "false"))).size());
        JsonObject pune = data(call("loc/getloc", "{\"lid\":\"250000000\",\"pid\":\"120100\",\"uid\":\"-1\",\"pinnumber\":\"-1\"}")).get(0).getAsJsonObject();
        assertEquals("1", pune.get("spqty").getAsString());
        assertEquals("9876543210", data(call("posting/viewfull", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"id\":\"" + id + "\",\"posttype\":\"2\"}"))
                .get(0).getAsJsonObject().get("mobilenumber").getAsString());

        call("posting/delete", "{" + auth + ",\"id\":\"" + id + "\",\"posttype\":\"2\"}");
        assertEquals(0, code(call("posting/search", String.format(search, "false"))));
    }

    @Test
    public void deletedCommentIsGoneOnlyForItsWriter() throws Exception {
        String ravi = "\"uid\":\"1001\",\"pinnumber\":\"" + register("9876543210", "Ravi") + "\"";
        String sham = "\"uid\":\"1002\",\"pinnumber\":\"" + register("9123456780", "Sham") + "\"";
        String tid = data(call("topic/add", "{" + ravi + ",\"ttype\":\"2\",\"tname\":\"Onion#Onion\",\"tdesc\":\"Yellow leaves?\",\"pid\":\"120100\"}"))
                .get(0).getAsJsonObject().get("@").getAsString();
        String did = data(call("topic/addcmt", "{" + sham + ",\"tid\":\"" + tid + "\",\"dcomment\":\"Less water\"}"))
                .get(0).getAsJsonObject().get("@").getAsString();
        String list = "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"fetchcount\":1,\"fetchsize\":20,\"did\":\"" + tid + "\"}";
        assertEquals(did, data(call("topic/getcmt", list)).get(0).getAsJsonObject().get("did").getAsString());

        assertEquals(-1, code(call("topic/delcmt", "{" + ravi + ",\"tid\":\"" + tid + "\",\"did\":\"" + did + "\"}")));
        assertEquals(1, code(call("topic/delcmt", "{" + sham + ",\"tid\":\"" + tid + "\",\"did\":\"" + did + "\"}")));
        assertEquals(0, code(call("topic/getcmt", list)));
        JsonObject topic = data(call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"fetchcount\":1,\"fetchsize\":20,\"ttype\":\"2\",\"tid\":\"" + tid + "\"}"))
                .get(0).getAsJsonObject();
        assertEquals(0, topic.get("comments").getAsInt());
    }

    @Test
    public void diaryEntryMovesBothBalances() throws Exception {
        String ravi = "\"uid\":\"1001\",\"pinnumber\":\"" + register("9876543210", "Ravi") + "\"";
        String sham = "\"uid\":\"1002\",\"pinnumber\":\"" + register("9123456780", "Sham") + "\"";
        String xid = data(call("diary/add", "{" + ravi + ",\"frommob\":\"9876543210\",\"tomob\":\"9123456780\",\"amount\":\"500\","
                + "\"type\":\"-1\",\"remarks\":\"seeds\",\"xndt\":\"1797000000000\"}")).get(0).getAsJsonObject().get("@").getAsString();

        JsonObject mine = data(call("diary/get", "{" + ravi + ",\"level\":1,\"frommob\":\"9876543210\"}")).get(0).getAsJsonObject();
        JsonObject his = data(call("diary/get", "{" + sham + ",\"level\":1,\"frommob\":\"9123456780\"}")).get(0).getAsJsonObject();
        assertEquals(-500, mine.get("debt").getAsDouble(), 0);
        assertEquals(500, his.get("credit").getAsDouble(), 0);

        assertEquals(-1, code(call("diary/verify", "{" + ravi + ",\"xid\":\"" + xid + "\"}")));
        call("diary/verify", "{" + sham + ",\"xid\":\"" + xid + "\"}");
        JsonObject entry = data(call("diary/get", "{" + ravi + ",\"level\":3,\"frommob\":\"9876543210\",\"tomob\":\"9123456780\","
                + "\"sortbyorder\":2,\"fetchcount\":1,\"fetchsize\":20}")).get(0).getAsJsonObject();
        assertEquals("1", entry.get("verified").getAsString());

        call("diary/delete", "{" + ravi + ",\"xid\":\"" + xid + "\"}");
        assertNotEquals(-500, data(call("diary/get", "{" + ravi + ",\"level\":1,\"frommob\":\"9876543210\"}")).get(0).getAsJsonObject()
                .get("debt").getAsDouble(), 0);
    }
}

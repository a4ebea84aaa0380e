package com.braralor.marketyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.model.ConfigModel;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The program's start (issue 6), as Android starts it: the launcher activity the manifest names,
 * a new user, the stand-in backend on the port of the base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static {
        // Retrofit takes the platform from the VM name: as on a device, callbacks on the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = new URL(app.getString(R.string.base_url)).getPort();
        for (int i = 0; server == null; i++) {
            try {
                server = StubServer.start(port);
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher activity of the manifest, started as the launcher starts it. */
    static Activity startLauncher(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Starts an activity as Android does: one that finishes in onCreate is not resumed. */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Idles the main looper until the condition holds, while the request threads answer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /** The texts of the visible text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private String pin;

    /** Registers a user on the stand-in (OTP from its outbox); returns the uid. */
    private String register(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        String reply = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}");
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("uid").getAsString();
    }

    private String call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.base_url) + "/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private Activity next(Class<?> expected) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    private static void clickFirstRow(RecyclerView list) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(clickable(list.getChildAt(0)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view, in layout order, that reacts to a click. */
    static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feed's rows laid out as on a phone screen, and their texts. */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    @Test
    public void newUserSeesTheFeedFiltersLikesAndIsAskedBeforeLeaving() throws Exception {
        // what others posted before: a question and a sell ad; and the config file of today
        String uid = register("9876500001", "Ravi");
        call("topic/add", "{\"lid\":\"250101001\",\"uid\":\"" + uid + "\",\"pinnumber\":\"" + pin + "\",\"ttype\":\"2\","
                + "\"tname\":\"Red Onion#Red Onion\",\"tdesc\":\"Why do onion leaves turn yellow?\",\"pid\":\"120101\"}");
        call("posting/add", "{\"uid\":\"" + uid + "\",\"pinnumber\":\"" + pin + "\",\"pid\":\"120101\",\"posttype\":\"2\","
                + "\"lid\":\"250101001\",\"price\":\"2000\",\"qty\":\"10\",\"uom\":\"Quintal\",\"uom2\":\"Quintal\","
                + "\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}");
        server.config().addProperty("weatherApiKey", "key-" + uid);

        // A new user: the launcher screen loads the config and sends them to pick their state.
        Activity launcher = startLauncher(app);
        assertTrue(launcher.isFinishing());
        Activity state = next(Class.forName("com.braralor.marketyard.activity.StateActivity"));
        RecyclerView states = state.findViewById(R.id.rvStates);
        waitFor(() -> states.getAdapter().getItemCount() > 0 && ConfigModel.getInstance("test").isConfigSuccessful());
        assertEquals("key-" + uid, ConfigModel.getInstance("test").getWeatherApiKey());
        assertTrue(rows(states).contains("Maharashtra"));
        clickFirstRow(states);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        Activity login = next(Class.forName("com.braralor.marketyard.activity.LoginActivity"));
        click(login.findViewById(R.id.tvSkip));

        // As a guest: the feed of all crops shows the question and the ad.
        Activity feed = next(Class.forName("com.braralor.marketyard.activity.MixFeedActivity"));
        RecyclerView list = feed.findViewById(R.id.recyclerUserEngagement);
        waitFor(() -> rows(list).contains("Why do onion leaves turn yellow?") && rows(list).contains("2000/Quintal"));
        System.out.println("FEED " + texts(feed.getWindow().getDecorView()));

        // The questions chip leaves the ad out.
        ChipGroup chips = feed.findViewById(R.id.cgFilter);
        chips.getChildAt(1).performClick();
        waitFor(() -> !rows(list).contains("2000/Quintal"));
        assertTrue(rows(list).contains("Why do onion leaves turn yellow?"));

        // A like counts, on the screen and on the stand-in.
        click(list.getChildAt(0).findViewById(R.id.llLike));
        waitFor(() -> rows(list).contains("1 Likes"));
        assertTrue(call("topic/get", "{\"uid\":\"-1\",\"pinnumber\":\"-1\",\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}")
                .contains("\"likes\":1"));

        // Back asks before leaving; yes leaves.
        feed.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains(feed.getString(R.string.Do_you_want_to_exit)));
        assertTrue(!feed.isFinishing());
        click(exit.findViewById(R.id.btnRight));
        assertTrue(feed.isFinishing());
    }
}

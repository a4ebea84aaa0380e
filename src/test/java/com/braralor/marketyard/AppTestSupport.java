/*
 * Gives every Robolectric test the same starting point. Before each test it resets the app's
 * static state to what a fresh process holds and starts StubServer on the port of the base_url
 * resource; after the test it stops the server and drains the main looper. The static helpers
 * drive the app as a user and the backend would: call and outbox speak HTTP to the server
 * directly, register and refresh build a UserDetailsModel from its replies, and logIn stores that
 * model in SavedUserDetails. open, click, type, idle and waitFor step activities and the main
 * looper. The main looper runs only when a helper idles it, so replies from request threads show
 * up only after idle or waitFor.
 */
package com.braralor.marketyard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.activity.ProductDetailActivity;
import com.braralor.marketyard.admin.AdminUtils;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.GlobalPostCountModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.AskOtpHandler;
import com.braralor.marketyard.utils.AppPreferences;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.views.BannerAdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.contacts.CacheManager;
import stub.server.StubServer;

/**
 * What the app's Robolectric tests share. As a rule ({@code @Rule public final AppTestSupport
 * support = new AppTestSupport();}) it gives each test a new process's state and the stand-in
 * backend on the port that the app's base_url setting names, stopped after the test.
 */
public class AppTestSupport extends ExternalResource {

    /** The stand-in of this test; fresh memory each test. */
    public StubServer server;
    /**
     * Built lazily by host and kept for the rest of the test; the rule instance is new for each
     * test, so each test gets its own host.
     */
    private AppCompatActivity host;

    @Override
    protected void before() throws Throwable {
        // The reset runs before anything else, so the server start and the test see no value left
        // by an earlier test in the same JVM.
        newProcess();
        // The port is taken from the configured URL, so the app's own requests reach this server.
        server = StubServer.start(new URL(baseUrl()).getPort());
    }

    @Override
    protected void after() {
        // Stopping the server first makes late requests fail instead of being answered.
        server.stop();
        // What is still in flight (location clients, image loads, refused requests) answers on the
        // main looper: let it land in this test, not at the start of the next one.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of idle plus a 20 ms sleep give background threads about 200 ms to post
            // their callbacks and have them run.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws; setting it again keeps the
                // interrupt visible to the caller, and the loop carries on idling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Robolectric gives each test a new application, but the app's singletons and static fields
     * live on in the test JVM: put them back as a new process has them, so that no test sees the
     * session, settings, stored ratings or crops of another.
     */
    public static void newProcess() {
        // Each singleton field is set back to null, as an unstarted process holds it. A renamed or
        // removed field makes setStatic throw an AssertionError, which fails every test that uses
        // this rule.
        setStatic(AppPreferences.class, "instance", null);
        setStatic(SavedUserDetails.class, "instance", null);
        setStatic(ConfigModel.class, "instance", null);
        setStatic(BannerAdView.class, "instance", null);
        setStatic(DialogUtils.class, "progressDialog", null);
        setStatic(CacheManager.class, "instance", null);
        setStatic(CacheManager.class, "contacts", null);
        // The load time goes back to zero together with the cached contacts.
        setStatic(CacheManager.class, "contactsLoadedAt", 0L);
        setStatic(ProductDetailActivity.class, "currentProduct", null);
        // Public statics are assigned directly. The values here define what the tests treat as a
        // new process: no crops, an empty profile, zero totals, a crop refresh pending and nothing
        // loaded or created yet.
        HomeActivity.myCrops = new ArrayList<>();
        HomeActivity.userProfile = new GlobalPostCountModel();
        HomeActivity.toPayTotal = 0;
        HomeActivity.toReceiveTotal = 0;
        HomeActivity.incomeTotal = 0;
        HomeActivity.expenseTotal = 0;
        HomeActivity.cropsRefreshPending = true;
        HomeActivity.profileLoaded = false;
        HomeActivity.mActivityCreated = false;
        // The count of live feeds starts at zero, as no feed exists in a new process.
        setStatic(MixFeedActivity.class, "feedsAlive", 0);
        AppController.pendingNotification = "";
        AppController.pendingDeepLink = "";
        AdminUtils.defaultAdminPassword = "";
        AskOtpHandler.smsAutoFill = false;
        LangUtils.isNonEnglish = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            // Reflection reaches private statics that the tests cannot name. setAccessible lifts
            // the access check, and set with a null target writes the static field; a missing
            // field surfaces as an AssertionError instead of being skipped.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric starts no manifest providers; on a phone FirebaseInitProvider runs at process start. */
    public static void startFirebase() {
        // Only the first call for an application starts Firebase; later calls find an app already
        // registered and do nothing.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // Crashlytics hands uncaught exceptions on to the handler it found, as a phone's runtime
            // has one; finding none it ends the JVM. This one prints them, as the JVM does.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                });
            }
            // Creating FirebaseInitProvider under this authority initializes the default
            // FirebaseApp.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.braralor.marketyard.firebaseinitprovider");
        }
    }

    /** The app's base_url setting, where the stand-in answers. */
    public static String baseUrl() {
        // Read from the running application's resources, so it follows whatever base_url the build
        // provides.
        return RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    /** Posts a request to the stand-in's backend as the app does; returns the reply's data rows. */
    public static JsonArray call(String path, String body) throws Exception {
        // Every call goes to the base URL plus /myasl/ plus the path. setDoOutput makes
        // HttpURLConnection send a POST.
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        // Writing the body and closing the stream comes before reading. getInputStream throws an
        // IOException on an HTTP error status, so such a reply fails the test instead of returning
        // rows.
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A reply whose data is missing or not an array gives an empty array. Callers that then
        // read get(0), as refresh does, fail with an IndexOutOfBoundsException.
        return reply.has("data") && reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : new JsonArray();
    }

    /** The texts the stand-in sent to this mobile number. */
    public static JsonArray outbox(String mobile) throws Exception {
        // Reads the server's outbox with a plain GET; the reply body must be a JSON array, or
        // getAsJsonArray throws.
        URL url = new URL(baseUrl() + "/outbox?to=" + mobile);
        return JsonParser.parseString(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Registers a user of place 250101001 (Haveli, Pune) with the OTP the stand-in sent; returns the user
     * as the app reads it after the OTP (user/refresh), with its pin.
     */
    public UserDetailsModel register(String mobile, String name) throws Exception {
        // The order matters: askotp makes the server issue a code, lastOtp reads that code back,
        // and user/add must carry it.
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        // The pin wraps the code, so a code of 5678 gives the pin 12567834.
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        return refresh(mobile, pin);
    }

    /** The user as the stand-in has it now, read as the app reads it (user/refresh). */
    public static UserDetailsModel refresh(String mobile, String pin) throws Exception {
        // Takes the first data row. If the server returns none, get(0) throws and the test fails
        // here.
        JsonObject row = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}").get(0).getAsJsonObject();
        UserDetailsModel user = new Gson().fromJson(row, UserDetailsModel.class);
        // The pin passed in is stored on the model, so later calls made with this user can send
        // it.
        user.setPinNo(pin);
        // As AccountApi.login does: the setters split the location names into their levels.
        user.setLid(user.getLid());
        user.setLocationEnglishName(user.getLocationEnglishName());
        user.setLocationNativeName(user.getLocationNativeName());
        return user;
    }

    /** A registered user, logged in on the phone as the OTP screen leaves it. */
    public UserDetailsModel logIn(String mobile, String name) throws Exception {
        // Registers first, then saves the returned user as the phone's session.
        return logIn(register(mobile, name));
    }

    public static UserDetailsModel logIn(UserDetailsModel user) {
        // Writes the user into the SavedUserDetails singleton, which newProcess clears again
        // before the next test.
        SavedUserDetails.getInstance().saveUserDetails(user, true);
        return user;
    }

    /** The screen the tests start others from, as the calling screens do; one per test. */
    public AppCompatActivity host() {
        if (host == null) {
            // setup drives the activity to resumed, so it can start other screens and receive
            // their results the way a real caller does.
            host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        }
        return host;
    }

    /** Starts the activity with the intent, as far as resumed and visible. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity to resumed and visible; idle then runs what those steps posted,
        // before the caller looks at the screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T open(Class<T> type, Activity from) {
        // getNextStartedActivity removes the intent from the activity's queue, so a second call
        // returns the start after it.
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    public static void idle() {
        // Runs every task that is due now on the main looper; tasks scheduled for later stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the request threads answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 rounds of idle and a 10 ms sleep, so about 20 seconds plus idle time, before
        // giving up. The condition is checked right after each idle, so main-thread callbacks have
        // already run when it is read.
        for (int i = 0; i < 2000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    public static void click(View view) {
        // performClick runs the listener at once; idle then runs whatever the listener posted.
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Only sets the text. No idle follows, so text watchers run, but work they post waits for the
     * next idle.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Measures and lays out a view as on a phone screen, so that lists bind their rows. */
    public static <T extends View> T laidOut(T view) {
        // Exact 1080 by 1920 specs give the view a fixed phone size. Lists such as RecyclerView
        // create their row views only during layout, so without this step they have no children to
        // find.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    public static <T extends View> T laidOut(Activity activity, int id) {
        return laidOut(activity.<T>findViewById(id));
    }

    /** Clicks a button of the dialog on screen. */
    public static void clickInDialog(int id) {
        // A dialog must have been shown, or getLatestDialog returns null and the lookup throws.
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Picks an entry of the popup menu on screen. */
    public static void pickFromPopup(int position) {
        // Finds the first ListView in the latest popup window's content and clicks the entry at
        // that position; the same number is passed as the item id.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        list.performItemClick(null, position, position);
        idle();
    }

    /** The first view of the type under a view, in layout order, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, with children in index order and each view checked before its
        // children, so the outermost match on the earliest branch wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the app's message dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is looked up by the tvSubTitle id, so a dialog without that view, or no
        // dialog at all, gives null.
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tvSubTitle);
        return message == null ? null : message.getText().toString();
    }
}

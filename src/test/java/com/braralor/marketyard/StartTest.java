/*
 * Starts the app from the launcher as the platform would. startLauncher resolves the single
 * MAIN/LAUNCHER activity of this package, and start and next take each started intent through the
 * lifecycle, stopping after create for an activity that finishes at once. The two tests seed
 * StubServer with direct calls, then follow a new user through picking a state, skipping login and
 * using the feed, and a logged-in user straight to the feed and profile sheet. Assertions read the
 * screen through texts and rows, which collect visible TextView strings in layout order.
 */
package com.braralor.marketyard;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.activity.LoginActivity;
import com.braralor.marketyard.activity.MixFeedActivity;
import com.braralor.marketyard.activity.StateActivity;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start, as Android starts it: the launcher activity that the manifest
 * names, the stand-in backend on the port of the base_url setting. Its first calls load the config
 * and the first lists through the app's own handlers and repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test gets its own server and freshly reset statics from this rule; the static start
     * helpers here rely on that server being up.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    /** The launcher activity of the manifest, started as the launcher starts it. */
    static Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Restricting the query to this package and requiring exactly one match fails the test if
        // the manifest declares no launcher activity or more than one.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        // NEW_TASK matches how a launcher starts an app from outside any activity.
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Starts an activity as Android does: one that finishes in onCreate is not resumed. */
    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name one explicitly;
        // asSubclass fails at once if the class is not an activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that calls finish during onCreate is left created only, as the platform
        // skips its later steps; a launcher that forwards elsewhere and finishes is therefore
        // never resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // idle runs what the lifecycle steps posted before the caller inspects the screen.
        idle();
        return controller.get();
    }

    /** The next screen started, started as Android would. */
    private static Activity next(Class<?> expected) throws Exception {
        // Reads the application-wide queue, which holds starts made by any activity, and removes
        // the entry it returns.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        // Full class names are compared, so a start of the wrong screen fails here with both names
        // in the message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    /** The texts of the visible text views under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children, so hidden parts of
        // the screen are left out; empty texts are skipped as well.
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

    /** A list laid out on a tall phone screen, and the texts of its rows. */
    private static List<String> rows(RecyclerView list) {
        // A 4000-pixel-high exact size binds more rows than a 1920-pixel screen would, so items
        // further down the list still appear in the texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    @Test
    public void newUserSeesTheFeedFiltersLikesAndIsAskedBeforeLeaving() throws Exception {
        // What others posted before: a question and a sell ad; and today's config file.
        UserDetailsModel ravi = support.register("9876500001", "Ravi");
        // The uid and pin fragment is copied into each request body below to post as this user.
        String as = "\"uid\":\"" + ravi.getUid() + "\",\"pinnumber\":\"" + ravi.getPinNo() + "\"";
        call("topic/add", "{" + as + ",\"lid\":\"250101001\",\"ttype\":\"2\",\"tname\":\"Red Onion#Red Onion\","
                + "\"tdesc\":\"Why do onion leaves turn yellow?\",\"pid\":\"120101\"}");
        call("posting/add", "{" + as + ",\"pid\":\"120101\",\"posttype\":\"2\",\"lid\":\"250101001\",\"price\":\"2000\","
                + "\"qty\":\"10\",\"uom\":\"Quintal\",\"uom2\":\"Quintal\",\"comment\":\"Fresh\",\"qtyuom\":1,\"priceuom\":1}");
        // The server's config is changed before the launcher starts, so the app's first config
        // load returns this key, which is checked below.
        support.server.config().addProperty("weatherApiKey", "key-of-today");

        // A new user: the launcher screen loads the config and sends them to pick their state.
        Activity launcher = startLauncher();
        // With no state saved, the launcher finishes at once, and start leaves it unresumed.
        assertTrue(launcher.isFinishing());
        Activity state = next(StateActivity.class);
        RecyclerView states = state.findViewById(R.id.rvStates);
        // Both the state rows and the config must have arrived, so neither is read before it is
        // ready.
        waitFor(() -> rows(states).contains("Maharashtra") && ConfigModel.getInstance("test").isConfigSuccessful());
        assertEquals("key-of-today", ConfigModel.getInstance("test").getWeatherApiKey());
        // Position 0 is the first state tile; the click opens a dialog whose right button confirms
        // the choice.
        click(states.getChildAt(0).findViewById(R.id.parentLayout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRight));
        Activity login = next(LoginActivity.class);
        click(login.findViewById(R.id.tvSkip));

        // As a guest: the feed of all crops shows the question and the ad.
        Activity feed = next(MixFeedActivity.class);
        RecyclerView list = feed.findViewById(R.id.recyclerUserEngagement);
        // The ad's row shows its price and unit joined as 2000/Quintal, so that text marks the ad
        // in the list.
        waitFor(() -> rows(list).contains("Why do onion leaves turn yellow?") && rows(list).contains("2000/Quintal"));

        // The questions chip leaves the ad out.
        ChipGroup chips = feed.findViewById(R.id.cgFilter);
        // The chip is picked by position, so a change in chip order changes which filter this step
        // applies.
        click(chips.getChildAt(1));
        waitFor(() -> rows(list).contains("Why do onion leaves turn yellow?") && !rows(list).contains("2000/Quintal"));
        assertTrue(rows(list).contains("Why do onion leaves turn yellow?"));

        // A like counts, on the screen and on the stand-in.
        click(list.getChildAt(0).findViewById(R.id.llLike));
        waitFor(() -> rows(list).contains("1 Like"));
        // Checks that the like reached the server as well: the first topic of that type now has
        // one like.
        assertEquals(1, call("topic/get", "{\"ttype\":\"2\",\"fetchcount\":1,\"fetchsize\":20}").get(0).getAsJsonObject().get("likes").getAsInt());

        // Back asks before leaving; yes leaves.
        feed.onBackPressed();
        // onBackPressed only shows the dialog; idle lets it appear before getLatestDialog is read.
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains(feed.getString(R.string.Do_you_want_to_exit)));
        // The feed stays open until the dialog's right button is pressed.
        assertFalse(feed.isFinishing());
        click(exit.findViewById(R.id.btnRight));
        assertTrue(feed.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToTheFeedAndOpensTheProfileSheet() throws Exception {
        UserDetailsModel sita = support.register("9876500002", "Sita");
        String as = "\"uid\":\"" + sita.getUid() + "\",\"pinnumber\":\"" + sita.getPinNo() + "\"";
        // A subscription, a diary entry of 1500 and an expense of 2400 are created on the server
        // before login, so the profile sheet must show these amounts.
        call("user/subscribe", "{" + as + ",\"sbcobjtype\":\"1\",\"sbcid\":\"120100\"}");
        call("diary/add", "{" + as + ",\"tomob\":\"9876500003\",\"amount\":\"1500\",\"type\":\"-1\",\"remarks\":\"Seeds\"}");
        call("expense/add", "{" + as + ",\"amount\":\"2400\",\"type\":\"1\",\"categ\":\"1\",\"remarks\":\"Onion sale\"}");
        // Saving the session before the launcher starts sends the app straight to the feed, which
        // is why the first screen is not finishing.
        AppTestSupport.logIn(sita);

        Activity feed = startLauncher();
        assertFalse(feed.isFinishing());
        // the crop strip: all crops, then the user's own
        waitFor(() -> HomeActivity.myCrops.size() == 2 && ((RecyclerView) feed.findViewById(R.id.rvMyCrops)).getAdapter().getItemCount() == 2);
        assertEquals("Onion", HomeActivity.myCrops.get(1).getEnglishName());

        ((BottomNavigationView) feed.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.bn_profile);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        List<String> sheet = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Each assertion prints the sheet's texts on failure. The amounts are formatted with the
        // app's own formatRupee, so the expected strings match whatever format it uses.
        assertTrue(sheet.toString(), sheet.contains("Sita P"));
        assertTrue(sheet.toString(), sheet.contains(CommonUtils.formatRupee(1500)));
        assertTrue(sheet.toString(), sheet.contains(CommonUtils.formatRupee(2400)));
    }
}

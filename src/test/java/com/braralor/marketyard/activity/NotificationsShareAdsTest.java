/*
 * Checks push handling, the notification inbox, deep links, the share screen, the rate card,
 * banners and the forced-update prompt under Robolectric. Screens come from intents taken off the
 * starting activity's shadow and are built with Robolectric.buildActivity or open. No screen is
 * launched on its own. The helpers drain those started intents, wait for list rows to be bound,
 * read posted notifications and count the rows stored in the notification database. Every test
 * starts with the same lid in SavedUserDetails. The rate card shown follows that lid, and of the
 * pushes received, the one with state=25 shows while the one with state=24 does not.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.clickInDialog;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.text;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.db.NotificationDbMethods;
import com.braralor.marketyard.gcm.MyFirebaseMessagingService;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.ShareModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.views.BannerAdView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications, deep links, sharing, banners, rate card and the update prompt, against
 * the stand-in backend on the port that base_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsShareAdsTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * Robolectric's application, used for system services, the package manager, strings and the
     * notification database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Set before each test.
        SavedUserDetails.getInstance().setLid("250101001");
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The activities the given one started, in order. */
    private static List<Intent> started(Activity activity) {
        // Each getNextStartedActivity call removes one queued start, so this drains them all and a
        // second call returns an empty list.
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    /**
     * Because started drains the queue, a single search consumes every started intent; implicit
     * intents without a component are skipped, and null means no match.
     */
    private static Intent startedOf(Activity activity, Class<?> screen) {
        for (Intent intent : started(activity)) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Rows are bound only after the list loads and lays out, so this waits until the holder at
     * that position exists.
     */
    private static View row(Activity activity, int recyclerId, int position) throws InterruptedException {
        final RecyclerView recycler = activity.findViewById(recyclerId);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Notification> notifications() {
        // The shadow manager keeps every notification posted during the test, in posting order.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int storedNotifications() {
        // Opens its own handle on the database and closes it after counting, so repeated checks
        // read the current rows.
        NotificationDbMethods db = new NotificationDbMethods(app);
        db.openReadableDatabase();
        int count = db.getTotalCount();
        db.close();
        return count;
    }

    private void receivePush(String firebaseMsg) {
        // The service is created by Robolectric and onMessageReceived is called directly; all
        // fields travel in the single firebase_msg value as key=value pairs joined by "&&&".
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .addData("firebase_msg", firebaseMsg).build());
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void pushShowsNotificationThatOpensTheFeedAndIsDeletedFromTheInbox() throws Exception {
        // state 25 goes with the lid set in setUp, so this push is shown and also stored for the
        // inbox.
        receivePush("title=Onion rates up&&&subTitle=See the new rates&&&st=rateCard&&&state=25");
        // Posting may happen off the calling thread, so the test polls for the notification.
        waitFor(() -> notifications().size() == 1);
        assertEquals(1, storedNotifications());

        // The tap opens the feed, which opens the screen the message names.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The notification's PendingIntent holds an intent for MixFeedActivity, not for the target
        // screen itself.
        assertEquals(MixFeedActivity.class.getName(), tap.getComponent().getClassName());
        MixFeedActivity feed = Robolectric.buildActivity(MixFeedActivity.class, tap).setup().get();
        idle();
        // The feed reads the st value from the message and starts RateCardActivity.
        assertNotNull(startedOf(feed, RateCardActivity.class));

        // The inbox lists it (read now), and deletes it after confirmation.
        IntentUtils.goToNotificationInboxActivity(support.host(), null);
        // The inbox is built from the intent the host just started.
        ActivityNotificationInbox inbox = Robolectric.buildActivity(ActivityNotificationInbox.class,
                shadowOf(support.host()).getNextStartedActivity()).setup().get();
        View item = row(inbox, R.id.rvNotificationInbox, 0);
        // The row title comes from the push's title field.
        assertEquals("Onion rates up", ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
        // "Delete" of the row's options menu.
        inbox.onNotificationDeleted(0);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog is the latest dialog shown; its subtitle names what will be
        // deleted.
        assertEquals(app.getString(R.string.delete_this_notification), ((TextView) confirm.findViewById(R.id.tvSubTitle)).getText().toString());
        confirm.findViewById(R.id.btnSingle).performClick();
        idle();
        // Confirming removes the stored row, and the inbox then shows its empty text.
        assertEquals(0, storedNotifications());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tvEmptyInboxText).getVisibility());
    }

    @Test
    public void pushForAnotherStateIsNotShown() throws Exception {
        // state 24 does not match the lid; the next push has no title.
        receivePush("title=Gujarat only&&&subTitle=x&&&st=home&&&state=24");
        receivePush("subTitle=no title&&&st=home&&&state=99");
        // waitFor cannot wait for something never happening, so a short sleep gives background
        // work time to run before the check that nothing was posted or stored.
        Thread.sleep(200);
        idle();
        assertTrue(notifications().isEmpty());
        assertEquals(0, storedNotifications());
    }

    @Test
    public void expiredPostRemovesItsNotificationFromTheInbox() throws Exception {
        ActivityLauncherModel post = new ActivityLauncherModel();
        post.setTitle("Onion for sale");
        post.setNavigationParams("PD", "999", "2", "120101", "Red Onion");
        // The row is inserted straight into the database, so the inbox has one entry without a
        // push.
        NotificationDbMethods db = new NotificationDbMethods(app);
        db.openWritableDatabase();
        db.insertNotification(post);
        db.close();

        ActivityNotificationInbox inbox = Robolectric.buildActivity(ActivityNotificationInbox.class).setup().get();
        // Tapping the row opens the post's detail screen for result.
        row(inbox, R.id.rvNotificationInbox, 0).findViewById(R.id.llParentView).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(inbox).getNextStartedActivityForResult();
        // The inbox waits for the detail screen's answer under request code 222.
        assertEquals(222, opened.requestCode);
        Intent detail = opened.intent;
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The post is gone: the detail screen answers 999999, and the inbox asks to delete it.
        shadowOf(inbox).receiveResult(detail, 999999, null);
        idle();
        // Confirming the prompt deletes the stored notification.
        clickInDialog(R.id.btnSingle);
        assertEquals(0, storedNotifications());
    }

    @Test
    public void deepLinkOpenedAtStartReachesItsScreen() throws Exception {
        ActivityLauncherModel target = new ActivityLauncherModel();
        target.setScreenType("rateCard");
        // The link is built from the screen type alone.
        String link = CommonUtils.createDeepLink(target);

        // The link arrives as the data of an ACTION_VIEW intent, the way a tapped link is
        // delivered.
        MixFeedActivity feed = Robolectric.buildActivity(MixFeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        idle();
        assertNotNull(startedOf(feed, RateCardActivity.class));
        // pendingDeepLink is left empty once the link has been handled, so a later start does not
        // replay it.
        assertEquals("", AppController.pendingDeepLink);
    }

    @Test
    public void sharingAPostListsTheInstalledTargetsAndHandsOverTextAndLink() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        // Registers one package with a label so the share screen can list it as a target.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);

        ActivityLauncherModel post = new ActivityLauncherModel();
        post.setNavigationParams("PD", "321", "2", "120101", "Red Onion");
        ShareModel shareModel = new ShareModel(2, "See this post on Marketyard", "", "");
        shareModel.setDeepLinkUrl(CommonUtils.createDeepLink(post));
        shareModel.setUtmContent("321");
        // The host starts the share screen, and open builds it from that started intent.
        IntentUtils.goToShareActivity(support.host(), null, shareModel);
        ShareActivity share = open(ShareActivity.class, support.host());

        // Two targets are listed while only one package was installed.
        assertEquals(2, ((RecyclerView) share.findViewById(R.id.rvShareApps)).getAdapter().getItemCount());
        View first = row(share, R.id.rvShareApps, 0);
        assertEquals("WhatsApp", ((TextView) first.findViewById(R.id.tvAppName)).getText().toString());
        // Tapping the first target sends the share intent to that package.
        first.findViewById(R.id.llParent).performClick();
        idle();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the message, a newline, then the deep link with the post's screen type and
        // id.
        assertTrue(text, text.startsWith("See this post on Marketyard\nhttps://farmapp.example/open?st=PD&id=321"));
        // utm_content starts with the id set on the ShareModel.
        assertTrue(text, text.contains("utm_content=321_v_71"));
        // The link in the text opens the post again.
        ActivityLauncherModel opened = CommonUtils.parseDeepLink(app, text.substring(text.indexOf("https://")), false);
        assertEquals("321", opened.getPostId());
        // The share screen finishes once it has handed the text over.
        assertTrue(share.isFinishing());
    }

    @Test
    public void rateCardShowsFromTheStandInAndItsContactIsCalled() throws Exception {
        IntentUtils.goToRateCardActivity(support.host(), null);
        RateCardActivity card = open(RateCardActivity.class, support.host());
        // The rate texts fill only after the backend answers, so the wait ends once the state
        // rates are shown.
        waitFor(() -> text(card, R.id.tvStateRates).length() > 0);

        // lid 25...: the Maharashtra card of the stand-in.
        assertTrue(text(card, R.id.tvStateRates).contains("₹400") && text(card, R.id.tvStateRates).contains("₹8000"));
        assertTrue(text(card, R.id.tvPlaceRates).contains("₹1200"));
        assertTrue(text(card, R.id.tvRateCardWef).contains("2026-01-01"));
        assertTrue(text(card, R.id.tvRateCardContact).contains("9000000002"));

        // The bottom button opens the contact dialog, and llCall inside it leads to the dialer.
        card.getBottomButton().performClick();
        idle();
        clickInDialog(R.id.llCall);
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        assertEquals("tel:9000000002", dial.getDataString());
    }

    @Test
    public void bannerFromTheStandInShowsAndItsTapOpensTheBigImage() throws Exception {
        IntentUtils.goToRateCardActivity(support.host(), null);
        RateCardActivity screen = open(RateCardActivity.class, support.host());
        final ViewGroup ads = screen.findViewById(R.id.llAdds);
        // Waits until the banner is added and has its first page.
        waitFor(() -> ads.getChildCount() > 0 && ((ViewGroup) ads.getChildAt(0)).getChildCount() > 0);
        BannerAdView banner = (BannerAdView) ads.getChildAt(0);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // Each banner page is an ImageView child of the banner.
        ImageView page = (ImageView) banner.getChildAt(0);
        page.performClick();
        Intent big = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoadImageActivity.class.getName(), big.getComponent().getClassName());
        // The tap passes the large image's name in the imageUrl extra.
        assertEquals("seeds_big_720_1280.png", big.getStringExtra("imageUrl"));
        LoadImageActivity image = Robolectric.buildActivity(LoadImageActivity.class, big).setup().get();
        // The image screen stays open when started with that extra.
        assertFalse(image.isFinishing());
    }

    @Test
    public void configWithHigherForcedVersionShowsAnUpdatePromptThatCannotBeDismissed() throws Exception {
        // Set before any screen starts, so the first config load returns these values.
        support.server.config().addProperty("latestVersionCode", 72);
        support.server.config().addProperty("forceUpdateVersionCode", 72);
        support.server.config().addProperty("updateTitle", "Update required");

        // The start loads the config; home then checks the versions.
        Robolectric.buildActivity(MixFeedActivity.class).setup();
        // ConfigModel is shared across screens; the wait ends once the load has stored the new
        // forced version.
        waitFor(() -> ConfigModel.getInstance("test").getForceUpdateVersionCode() == 72);
        // Home compares the app's version with the config's forced version when it starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertEquals("Update required", ((TextView) prompt.findViewById(R.id.tvTitle)).getText().toString());
        // Back is pressed on the prompt, and the prompt is still showing afterwards, so it cannot
        // be dismissed that way.
        prompt.onBackPressed();
        idle();
        assertTrue(prompt.isShowing());
    }
}

/*
 * Robolectric tests that walk the account screens from start to finish: choosing a state, logging
 * in or registering with an OTP, logging out, editing the profile, changing the number, adding a
 * business, a guest login done for result, and the limit on OTP resends. The tests move from
 * screen to screen through next(), which takes the intent a screen has just started, checks its
 * class and builds that activity from it. SavedUserDetails is the session they share, and each
 * step is checked against it. The AppTestSupport rule supplies logins, the host activity and the
 * backend, and results are confirmed against the backend through call, refresh and outbox.
 * SmsRetriever is replaced by a shadow so the OTP screen can start listening, and deliverSms sends
 * the broadcast its receiver expects.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.clickInDialog;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.outbox;
import static com.braralor.marketyard.AppTestSupport.refresh;
import static com.braralor.marketyard.AppTestSupport.type;
import static com.braralor.marketyard.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.ActivityLauncherUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

/**
 * Account jobs against the stand-in backend: a new user picks a state and registers with
 * the OTP the stand-in sent, a user logs in again after logging out, wrong input is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.ShadowSmsRetriever.class, instrumentedPackages = "com.google.android.gms.auth.api.phone")
public class AccountTest {

    /** The phone's SMS Retriever service: starting it always succeeds (no Play services here). */
    @Implements(SmsRetriever.class)
    public static class ShadowSmsRetriever {
        /**
         * Replaces the static factory, so every client the app asks for is this anonymous subclass
         * instead of one that needs Play services.
         */
        @Implementation
        protected static SmsRetrieverClient getClient(Context context) {
            return new SmsRetrieverClient(context) {
                @Override
                public Task<Void> startSmsRetriever() {
                    // Tasks.forResult returns a task that has already succeeded, so success
                    // listeners attached by the OTP screen run at once; the result is null because
                    // the type is Void.
                    return Tasks.forResult(null);
                }

                @Override
                public Task<Void> startSmsUserConsent(String sender) {
                    // The user-consent start is answered the same way, so whichever of the two
                    // flows the screen uses, it gets a finished, successful task.
                    return Tasks.forResult(null);
                }
            };
        }
    }

    /**
     * JUnit applies this rule around every test; the tests reach its logIn, register, host and
     * server members through this field.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();

    @Before
    public void setUp() {
        // Runs before each test and before any activity is built, so screens created in the test
        // body find Firebase already started.
        AppTestSupport.startFirebase();
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The last text message the stand-in sent to this number. */
    private static String lastSms(String mobile) throws Exception {
        // An empty outbox makes sms.size() - 1 equal -1, and get then throws, which fails the test
        // instead of returning a message.
        JsonArray sms = outbox(mobile);
        return sms.get(sms.size() - 1).getAsJsonObject().get("text").getAsString();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false. An id missing from
        // the layout gives a NullPointerException here.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda store the intent, because a lambda cannot assign a
        // local variable.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is taken
        // only once, and a later next() on the same screen gets the screen started after it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume with the captured
        // intent. It is a separate instance, so any result it sets is not sent back to the caller.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Picks an entry of the list dialog on screen (location and business-type pickers). */
    private static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker can be either the AppCompat AlertDialog or the framework one; both offer
        // getListView. Any other kind of dialog fails here with a ClassCastException.
        ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // Passes the adapter's own view for the row and uses the position as the id as well, so
        // the item-click listener gets the same values a tap on that row would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Drains the main looper so the pick's effects, such as filled fields or the next picker,
        // are in place before the caller continues.
        idle();
    }

    /** The SMS Retriever's broadcast carrying the stand-in's message. */
    private static void deliverSms(Activity activity, String text) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // A SUCCESS status and the message text are the two extras the receiver reads from an
        // SMS_RETRIEVED broadcast.
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        activity.sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        idle();
        // Moves the main looper's clock forward two seconds, so work posted with a delay of up to
        // that long runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Clicks the first state tile and confirms the language dialog; login follows. */
    private static LoginActivity pickFirstState(StateActivity state) throws InterruptedException {
        final RecyclerView tiles = state.findViewById(R.id.rvStates);
        // Waits until the adapter holds exactly two states; any other count keeps the wait going
        // until waitFor gives up.
        waitFor(() -> tiles.getAdapter().getItemCount() == 2);
        // laidOut runs a layout pass first, so position 0 has a view holder; without it
        // findViewHolderForAdapterPosition can return null.
        click(laidOut(tiles).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parentLayout));
        // Confirms the language dialog that opens after a tile is tapped; the login screen starts
        // only after this.
        clickInDialog(R.id.btnRight);
        return next(state, LoginActivity.class);
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void newUserPicksStateAndRegistersWithTheOtpSent() throws Exception {
        // The launcher sends a user without a state to the state tiles first.
        Activity feed = Robolectric.buildActivity(MixFeedActivity.class).create().get();
        // The feed is only created, not resumed. With no state saved it finishes itself during
        // create and starts the state screen, which next() then picks up.
        assertTrue(feed.isFinishing());
        StateActivity state = next(feed, StateActivity.class);
        LoginActivity login = pickFirstState(state);
        // Picking the first tile stores this location id in the session; the registration below
        // replaces it with the one picked there.
        assertEquals("250000000", SavedUserDetails.getInstance().getLid());
        assertTrue(shown(login, R.id.tvSkip));
        // Five digits are refused with the inline error and no screen starts, so the next() call
        // below still gets the screen that the valid number opens.
        type(login, R.id.etMobileNo, "12345");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.please_enter_a_valid_mobile_no), ((TextView) login.findViewById(R.id.tvErrorMobileNo)).getText().toString());
        type(login, R.id.etMobileNo, "9876511111");
        click(login, R.id.btnLogin);

        // An unknown number goes on to registration.
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.etFirstName, "Sita");
        type(register, R.id.etLastName, "Patil");
        // the same state and district picked again keep the place chosen below them
        for (int id : new int[]{R.id.etvState, R.id.etvDistrict, R.id.etvTaluka, R.id.etvPlace, R.id.etvState, R.id.etvDistrict}) {
            // Keeps the dialog that was latest before the click, because getLatestDialog would
            // still return the previous picker until the new one opens, and pick would then click
            // the wrong list.
            Dialog before = ShadowDialog.getLatestDialog();
            click(register, id);
            waitFor(() -> ShadowDialog.getLatestDialog() != before);
            pick(0);
        }
        click(register, R.id.btnRegister);

        ActivateUserActivity activate = next(register, ActivateUserActivity.class);
        // The last SMS the backend sent to this number is delivered as if the retriever had read
        // it, so the code is entered without typing.
        deliverSms(activate, lastSms("9876511111"));
        // The login finishes asynchronously after the OTP is read, so the session is polled rather
        // than checked at once.
        waitFor(() -> SavedUserDetails.getInstance().isLoggedIn());

        SavedUserDetails session = SavedUserDetails.getInstance();
        assertEquals("Sita", session.getUserName());
        // After registration the session's location is the one from the four pickers, no longer
        // the state-tile value asserted above.
        assertEquals("250101001", session.getLid());
        // Loads the record from the backend with the saved pin; a matching uid shows the session
        // belongs to the account the backend stored.
        JsonObject user = call("user/refresh", "{\"mobilenumber\":\"9876511111\",\"pinnumber\":\"" + session.getPinNo() + "\"}").get(0).getAsJsonObject();
        assertEquals(session.getUid(), user.get("uid").getAsString());
        waitFor(activate::isFinishing);
        // The login screen has closed too, so back navigation does not return to it once the user
        // is logged in.
        assertTrue(login.isFinishing());
    }

    @Test
    public void afterLogoutUserLogsInWithANewOtpAndAWrongOtpIsRefused() throws Exception {
        // Logs in through the support rule; the returned model's uid is compared with the session
        // after logging back in below.
        UserDetailsModel user = support.logIn("9876522222", "Ravi");
        ActivityController<MixFeedActivity> open = Robolectric.buildActivity(MixFeedActivity.class).setup();
        MixFeedActivity feed = open.get();
        // The drawer's logout entry asks to switch user; yes logs out and closes the feed.
        ActivityLauncherModel logout = new ActivityLauncherModel();
        // Starts the logout action directly through launchScreen with the LOGOUT type, instead of
        // opening the drawer.
        logout.setScreenType(ActivityLauncherUtils.LOGOUT);
        ActivityLauncherUtils.launchScreen(feed, feed, logout);
        // Drains the looper so the confirm dialog is showing before its right button is clicked.
        idle();
        clickInDialog(R.id.btnRight);
        // A logged-out session holds "-1" as its uid.
        assertEquals("-1", SavedUserDetails.getInstance().getUid());
        assertTrue(feed.isFinishing());
        // The controller takes the feed through pause, stop and destroy, so no feed is left; this
        // is why the OTP screen has to start a new one at the end.
        open.pause().stop().destroy();
        // The intent started by the feed can still be read from its shadow after the feed is
        // destroyed.
        StateActivity state = next(feed, StateActivity.class);
        assertTrue(state.getIntent().getBooleanExtra(StateActivity.EXTRA_CONFIRM_ON_BACK, false));

        LoginActivity login = pickFirstState(state);
        type(login, R.id.etMobileNo, "9876522222");
        click(login, R.id.btnLogin);
        ActivateUserActivity activate = next(login, ActivateUserActivity.class);
        // Switches the OTP screen to manual entry so the etOtp field takes the typed code.
        click(activate, R.id.txt_activate_manual_enter);
        String otp = support.server.lastOtp("9876522222");
        // Types a code that is sure to be wrong: if the real OTP is "1234" it types "4321",
        // otherwise "1234".
        type(activate, R.id.etOtp, otp.equals("1234") ? "4321" : "1234");
        click(activate, R.id.btnActivate);
        waitFor(() -> shown(activate, R.id.tvErrorOtp));
        assertEquals(activate.getString(R.string.error_code_1005), ((TextView) activate.findViewById(R.id.tvErrorOtp)).getText().toString());
        // A refused code leaves the session logged out, so the second attempt below starts from
        // the same state.
        assertTrue(!SavedUserDetails.getInstance().isLoggedIn());

        type(activate, R.id.etOtp, otp);
        click(activate, R.id.btnActivate);
        waitFor(() -> SavedUserDetails.getInstance().isLoggedIn());
        assertEquals(user.getUid(), SavedUserDetails.getInstance().getUid());
        // Once login is done, the login screen under the OTP screen closes as well.
        waitFor(login::isFinishing);
        // With no feed left, the OTP screen opens it again.
        next(activate, MixFeedActivity.class);
    }

    @Test
    public void userEditsNameAndPhotoChangesNumberAndAddsBusiness() throws Exception {
        // The user starts logged in, and the uid and pin returned here are used for the backend
        // checks below.
        UserDetailsModel user = support.logIn("9876533333", "Ravi");
        // The host activity is the screen that starts the profile and business screens; next()
        // takes their intents from it.
        AppCompatActivity home = support.host();

        IntentUtils.goToUserDetailsActivity(home, null);
        UserDetailsActivity details = next(home, UserDetailsActivity.class);
        type(details, R.id.etFirstName, "Ramesh");
        // A birth date under fifteen years back is refused; an adult's is taken.
        TextInputLayout dobWrapper = details.findViewById(R.id.etvDobWrapper);
        click(details, R.id.etvDob);
        // Clicking the date field opens a framework DatePickerDialog, which is cast so its date
        // can be set and its positive button pressed.
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        for (int year : new int[]{Calendar.getInstance().get(Calendar.YEAR) - 1, 1990}) {
            // Month 5 is June, because DatePicker months count from 0. The first pass uses last
            // year, which is under the age limit, and the second uses 1990.
            dob.updateDate(year, 5, 15);
            dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The expected value is false for last year, so the wrapper must show an error, and
            // true for 1990, so the error must be cleared.
            assertEquals(year == 1990, dobWrapper.getError() == null);
        }
        click(details, R.id.tvSave);
        waitFor(() -> "Ramesh".equals(SavedUserDetails.getInstance().getUserName()));
        // refresh reads the record back from the backend, which shows the save reached it as well
        // as the session.
        assertEquals("Ramesh", refresh("9876533333", user.getPinNo()).getUserName());

        // Photo: picked, cropped by the cropper, uploaded with the next save.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The edit-image click starts the image picker; its intent is taken so a result can be
        // sent back to it.
        click(details, R.id.ftvEdtImg);
        Intent pickIntent = shadowOf(details).getNextStartedActivity();
        File photo = new File(details.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400 by 300 JPEG is written so the cropper gets a file it can decode from the
            // returned Uri.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(details).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the picked image arrives, the profile screen starts the cropper; that intent is
        // taken next.
        Intent cropIntent = shadowOf(details).getNextStartedActivity();
        // The cropper is only created, and the code and intent it sets as its result are handed
        // back to the profile screen as if it had returned.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(details).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        click(details, R.id.tvSave);
        // The uploaded photo is expected at this path, built from the base URL and the user's uid.
        final URL dp = new URL(AppTestSupport.baseUrl() + "/myasl/bin/dp/" + user.getUid() + ".jpg");
        waitFor(() -> {
            try {
                // Polls until the server answers 200; an IOException counts as not ready yet, so
                // the wait goes on instead of failing.
                return ((HttpURLConnection) dp.openConnection()).getResponseCode() == 200;
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // New number: checked, OTP to the new number, confirmed, changed on the stand-in.
        click(details, R.id.ftvChangeMobileNo);
        ChangeMobileNoActivity change = next(details, ChangeMobileNoActivity.class);
        type(change, R.id.etMobileNo, "9876544444");
        type(change, R.id.etReEnterMobileNo, "9876544444");
        click(change, R.id.btnConfirm);
        // Holds the OTP-screen intent that the change screen starts after it checks the number, so
        // the loop below can build that screen twice.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(change).getNextStartedActivity()) != null);
        String otp = support.server.lastOtp("9876544444");
        // A wrong OTP is refused with the app's own text; the right one changes the number.
        for (String typed : new String[]{otp.equals("1234") ? "4321" : "1234", otp}) {
            // A new OTP screen is built from the same intent on each pass, one for the wrong code
            // and one for the right code.
            ActivateUserActivity activate = Robolectric.buildActivity(ActivateUserActivity.class, started[0]).setup().get();
            click(activate, R.id.txt_activate_manual_enter);
            type(activate, R.id.etOtp, typed);
            click(activate, R.id.btnActivate);
            // The OTP screen's result is handed back to the change screen, which acts on it,
            // either showing the error or changing the number.
            shadowOf(change).receiveResult(started[0], shadowOf(activate).getResultCode(), shadowOf(activate).getResultIntent());
            // When the right code is typed, the condition is true at once; for the wrong one it
            // waits until the error dialog shows the app's error text.
            waitFor(() -> typed.equals(otp) || change.getString(R.string.error_code_1005).equals(AppTestSupport.dialogMessage()));
        }
        waitFor(() -> "9876544444".equals(SavedUserDetails.getInstance().getMobileNo()));
        // Reading the record by the new number with the same pin returns the same uid, so the
        // account kept its identity.
        assertEquals(user.getUid(), refresh("9876544444", user.getPinNo()).getUid());

        // A business of the last type, which is sent as 99.
        IntentUtils.goToAddBusinessActivity(home, null);
        AddBusinessActivity business = next(home, AddBusinessActivity.class);
        type(business, R.id.etBusinessName, "Ravi Traders");
        click(business, R.id.tvSpinnerSelectBusinessType);
        // Position 7 is the eighth entry of the business-type list.
        pick(7);
        click(business, R.id.btnAddBusiness);
        // Confirms the dialog shown after the add button; the business is saved only after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        // The session's business flag turns to "1" once the backend has accepted the business.
        waitFor(() -> "1".equals(SavedUserDetails.getInstance().getIsBusiness()));
        UserDetailsModel saved = refresh("9876544444", user.getPinNo());
        assertEquals("Ravi Traders", saved.getBusinessName());
        assertEquals("99", saved.getBusinessTypeId());
    }

    @Test
    public void guestOnTheFeedLogsInForAScreenAndComesBackToIt() throws Exception {
        // Registers the number without logging in, so the session is still a guest when the login
        // screen opens.
        support.register("9876566666", "Asha");
        // A location id is set, so the feed does not send this guest to the state screen the way
        // it does in the first test.
        SavedUserDetails.getInstance().setLid("250000000");
        Robolectric.buildActivity(MixFeedActivity.class).setup();
        AppCompatActivity caller = support.host();
        // The login is started for result with request code 101, the way a screen that needs an
        // account asks for one.
        IntentUtils.goToLoginActivityForResult(caller, null, 101);
        LoginActivity login = next(caller, LoginActivity.class);
        // For a login started for result, the skip option is hidden, unlike in the launcher flow
        // of the first test.
        assertTrue(!shown(login, R.id.tvSkip));
        type(login, R.id.etMobileNo, "9876566666");
        click(login, R.id.btnLogin);
        ActivateUserActivity activate = next(login, ActivateUserActivity.class);
        click(activate, R.id.txt_activate_manual_enter);
        type(activate, R.id.etOtp, support.server.lastOtp("9876566666"));
        click(activate, R.id.btnActivate);
        // The feed is open: no second one; the login answers 102 to the screen that asked.
        waitFor(login::isFinishing);
        // The login screen finishes with result code 102 for the screen that asked.
        assertEquals(102, shadowOf(login).getResultCode());
        // With the feed still open, the OTP screen starts nothing; in the logout test it had to
        // open a new feed.
        assertNull(shadowOf(activate).getNextStartedActivity());
    }

    @Test
    public void otpIsResentAtMostTwice() throws Exception {
        AppCompatActivity caller = support.host();
        // Opens the OTP screen directly for a number with nothing sent yet, so the outbox count
        // starts at 0.
        IntentUtils.goToActivateUserActivity(caller, null, "9876555555", 1, null, 0);
        ActivateUserActivity activate = next(caller, ActivateUserActivity.class);
        click(activate, R.id.txt_activate_manual_enter);
        for (int sent = 1; sent <= 2; sent++) {
            // The loop variable is copied to a final local so the lambda can capture it.
            final int count = sent;
            click(activate, R.id.tvResendOtp);
            // Each resend must add exactly one SMS: the count is 1 after the first click and 2
            // after the second.
            waitFor(() -> outboxSize("9876555555") == count);
        }
        // After two resends the resend link becomes disabled.
        waitFor(() -> !activate.findViewById(R.id.tvResendOtp).isEnabled());
        click(activate, R.id.tvResendOtp);
        // A real-time pause, then draining the looper, gives any request a click might have sent
        // time to reach the backend before the count is checked.
        Thread.sleep(300);
        idle();
        // The count is still 2, so the click on the disabled link sent nothing.
        assertEquals(2, outboxSize("9876555555"));
    }

    /**
     * Turns the checked exception from outbox into an AssertionError, so the method can be used
     * inside waitFor's lambda.
     */
    private static int outboxSize(String mobile) {
        try {
            return outbox(mobile).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

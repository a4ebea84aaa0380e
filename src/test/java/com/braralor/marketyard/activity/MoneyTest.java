package com.braralor.marketyard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Money (issue 12, jobs 25-26): the credit diary with a contact and the income and expense book,
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    static {
        // Retrofit takes the platform from the VM name: as on a device, so that callbacks come
        // on the main thread
        System.setProperty("java.vm.name", "Dalvik");
    }

    private StubServer server;
    private Application app;

    /** The phone book as the contact picker answers: one contact, Asha. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            cursor.addRow(new Object[]{"Asha", "+91 91234-56780"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18089);
        app = RuntimeEnvironment.getApplication();
        SavedUserDetails.getInstance().clear();
        logIn("9876543210", "Ravi");
        HomeActivity.toPayTotal = 0;
        HomeActivity.toReceiveTotal = 0;
        HomeActivity.incomeTotal = 0;
        HomeActivity.expenseTotal = 0;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private JsonArray call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18089/myasl/" + path).openConnection();
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.has("data") && reply.get("data").isJsonArray() ? reply.getAsJsonArray("data") : new JsonArray();
    }

    /** Registers the user on the stand-in and saves the session as the OTP screen does. */
    private void logIn(String mobile, String name) throws Exception {
        call("security/askotp", "{\"mobilenumber\":\"" + mobile + "\"}");
        String otp = server.lastOtp(mobile);
        String pin = "12" + otp + "34";
        call("user/add", "{\"lid\":\"250101001\",\"mobilenumber\":\"" + mobile + "\",\"username\":\"" + name
                + "\",\"lastname\":\"P\",\"isbiz\":\"0\",\"otp\":\"" + otp + "\",\"pinnumber\":\"" + pin + "\"}");
        JsonObject user = call("user/refresh", "{\"mobilenumber\":\"" + mobile + "\",\"pinnumber\":\"" + pin + "\"}").get(0).getAsJsonObject();
        UserDetailsModel model = new UserDetailsModel();
        model.setUid(user.get("uid").getAsString());
        model.setPinNo(pin);
        model.setMobileNo(mobile);
        model.setLid("250101001");
        model.setUserName(name);
        SavedUserDetails.getInstance().saveUserDetails(model, true);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(View root, int id) {
        RecyclerView rows = root.findViewById(id);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks "Edit" (0) or "Delete" (1) from a row's popup menu. */
    private static void menu(View contextButton, int item) {
        click(contextButton);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : findList((ViewGroup) content);
        items.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    private static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** Fills and saves the entry screen opened by the caller, then hands its result back. */
    private void enterAmount(Activity caller, String amount, String remarks) throws InterruptedException {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        NewEntryTransactionActivity entry = open(NewEntryTransactionActivity.class, started);
        ((EditText) entry.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) entry.findViewById(R.id.edtRemarks)).setText(remarks);
        click(entry.findViewById(R.id.btnBottom));
        waitFor(entry::isFinishing);
        ShadowActivity result = shadowOf(entry);
        shadowOf(caller).receiveResult(started, result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creditDiaryEntriesMoveTheBalanceAndTheHomeTotals() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        AllTransactionActivity diary = open(AllTransactionActivity.class, new Intent(app, AllTransactionActivity.class));
        waitFor(() -> diary.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);

        // Add Asha from the phone book
        click(diary.findViewById(R.id.ftvAddContact));
        ShadowActivity.IntentForResult picker = shadowOf(diary).getNextStartedActivityForResult();
        shadowOf(diary).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ledgerIntent = shadowOf(diary).getNextStartedActivityForResult().intent;
        TransactionsActivity ledger = open(TransactionsActivity.class, ledgerIntent);
        waitFor(() -> ledger.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);

        // Gave 500, got 200: Asha will give 300
        click(ledger.findViewById(R.id.tvYouGave));
        enterAmount(ledger, "500", "seeds");
        click(ledger.findViewById(R.id.tvYouGot));
        enterAmount(ledger, "200", "cash");
        assertEquals("Asha will give you " + CommonUtils.formatRupee(300), text(ledger, R.id.transactionText));
        assertEquals(-300, HomeActivity.toReceiveTotal, 0);
        assertEquals(0, HomeActivity.toPayTotal, 0);

        // Edit the 200 (newest first) to 600: now Ravi will give 100
        RecyclerView rows = laidOut(ledger.getWindow().getDecorView(), R.id.recyclerTransaction);
        menu(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext), 0);
        EditText amount = open(NewEntryTransactionActivity.class, shadowOf(ledger).peekNextStartedActivity()).findViewById(R.id.edtAmount);
        assertEquals("200", amount.getText().toString());
        enterAmount(ledger, "600", "cash");
        assertEquals("You will give Asha " + CommonUtils.formatRupee(100), text(ledger, R.id.transactionText));
        assertEquals(100, HomeActivity.toPayTotal, 0);
        assertEquals(0, HomeActivity.toReceiveTotal, 0);

        // Delete the 500 given: Ravi will give 600
        RecyclerView after = laidOut(ledger.getWindow().getDecorView(), R.id.recyclerTransaction);
        menu(after.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ftvContext), 1);
        confirm();
        waitFor(() -> after.getAdapter().getItemCount() == 1);
        assertEquals(600, HomeActivity.toPayTotal, 0);

        // The stand-in agrees: the home totals as the next start reads them
        JsonObject totals = call("diary/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":1,\"frommob\":\"9876543210\"}").get(0).getAsJsonObject();
        assertEquals(600, totals.get("credit").getAsDouble(), 0);
        assertEquals(0, totals.get("debt").getAsDouble(), 0);
    }

    @Test
    public void entryWithoutAmountIsNotSaved() throws Exception {
        AddEditExpenseActivity add = open(AddEditExpenseActivity.class, new Intent(app, AddEditExpenseActivity.class).putExtra("expense_type", -1).putExtra("expense_cat", ""));
        ChipGroup categories = add.findViewById(R.id.cgExpenseCategory);
        click(categories.getChildAt(0));
        ((EditText) add.findViewById(R.id.edtRemarks)).setText("seeds");
        click(add.findViewById(R.id.btnBottom));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter an amount", text(add, R.id.tvErrorAmount));
        assertFalse(add.isFinishing());
        assertEquals(0, call("expense/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":2,\"type\":-1}").size());
    }

    /** Adds one entry through the FAB of the tab now shown. */
    private void addFromBook(ExpenseActivity book, int chip, String amount, String remarks) throws InterruptedException {
        click(book.findViewById(R.id.fabAddExpense));
        Intent started = shadowOf(book).getNextStartedActivityForResult().intent;
        AddEditExpenseActivity add = open(AddEditExpenseActivity.class, started);
        click(((ChipGroup) add.findViewById(R.id.cgExpenseCategory)).getChildAt(chip));
        ((EditText) add.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) add.findViewById(R.id.edtRemarks)).setText(remarks);
        click(add.findViewById(R.id.btnBottom));
        waitFor(add::isFinishing);
        shadowOf(book).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expenseBookTotalsFollowAddsEditsAndDeletes() throws Exception {
        ExpenseActivity book = open(ExpenseActivity.class, new Intent(app, ExpenseActivity.class));
        TabLayout tabs = book.findViewById(R.id.tlExpense);
        waitFor(() -> tabs.getTabCount() == 2);

        addFromBook(book, 0, "1000", "wheat");
        ((ViewPager2) book.findViewById(R.id.vpExpense)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        addFromBook(book, 0, "300", "seeds");
        addFromBook(book, 1, "200", "urea");
        assertEquals("Income " + CommonUtils.formatRupee(1000), tabs.getTabAt(0).getText().toString());
        assertEquals("Expense " + CommonUtils.formatRupee(500), tabs.getTabAt(1).getText().toString());

        // Reopened: the category totals come from the stand-in
        ExpenseActivity reopened = open(ExpenseActivity.class, new Intent(app, ExpenseActivity.class).putExtra("ExpenseType", -1));
        waitFor(() -> reopened.getSupportFragmentManager().findFragmentByTag("f1") != null
                && reopened.getSupportFragmentManager().findFragmentByTag("f1").getView() != null
                && ((RecyclerView) reopened.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.rvExpense)).getAdapter().getItemCount() == 2);
        View expenses = reopened.getSupportFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView categoryRows = laidOut(expenses, R.id.rvExpense);
        click(categoryRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llParent));

        // Seeds: edit 300 to 350, then delete it
        Intent detailIntent = shadowOf(reopened).getNextStartedActivityForResult().intent;
        ExpenseDetailActivity detail = open(ExpenseDetailActivity.class, detailIntent);
        RecyclerView entries = detail.findViewById(R.id.rvExpenseDetail);
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        menu(laidOut(detail.getWindow().getDecorView(), R.id.rvExpenseDetail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext), 0);
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddEditExpenseActivity edit = open(AddEditExpenseActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.edtAmount)).setText("350");
        click(edit.findViewById(R.id.btnBottom));
        waitFor(edit::isFinishing);
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Expense " + CommonUtils.formatRupee(350), text(detail, R.id.tvTotal));

        menu(laidOut(detail.getWindow().getDecorView(), R.id.rvExpenseDetail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext), 1);
        confirm();
        waitFor(() -> entries.getAdapter().getItemCount() == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(0, shadowOf(detail).getResultIntent().getDoubleExtra("expense_amount", -1), 0);
        shadowOf(reopened).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Expense " + CommonUtils.formatRupee(200), ((TabLayout) reopened.findViewById(R.id.tlExpense)).getTabAt(1).getText().toString());
        assertTrue(call("expense/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":1}").get(0).getAsJsonObject().get("expense").getAsDouble() == 200);
    }
}

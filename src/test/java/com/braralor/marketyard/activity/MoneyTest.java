/*
 * Robolectric tests for the money screens: the credit diary kept with a contact, and the income
 * and expense book. A screen started for result is handled in one pattern: take the intent the
 * caller started, build the child screen from it with open, fill it in and save, then pass the
 * child's result code and intent back to the caller with receiveResult, as the framework would on
 * return. The balance text, the static totals in HomeActivity and the tab titles are checked after
 * each add, edit and delete. Last, the backend is asked for its stored totals through call. Every
 * test starts from the same logged-in user.
 */
package com.braralor.marketyard.activity;

import static com.braralor.marketyard.AppTestSupport.call;
import static com.braralor.marketyard.AppTestSupport.click;
import static com.braralor.marketyard.AppTestSupport.clickInDialog;
import static com.braralor.marketyard.AppTestSupport.idle;
import static com.braralor.marketyard.AppTestSupport.laidOut;
import static com.braralor.marketyard.AppTestSupport.open;
import static com.braralor.marketyard.AppTestSupport.pickFromPopup;
import static com.braralor.marketyard.AppTestSupport.text;
import static com.braralor.marketyard.AppTestSupport.waitFor;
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
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.braralor.marketyard.AppTestSupport;
import com.braralor.marketyard.R;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Money: the credit diary with a contact and the income and expense book,
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /**
     * JUnit applies this rule around every test; setUp logs in through it, and its backend answers
     * the call checks.
     */
    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * The application context, used to build intents for the screens and to grant the contacts
     * permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone book as the contact picker answers: one contact, Asha. */
    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are display_name and data1, the names the contacts contract uses for a
            // contact's name and for a phone row's number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            cursor.addRow(new Object[]{"Asha", "+91 91234-56780"});
            return cursor;
        }
        /**
         * The remaining methods do nothing; the tests only read from this provider.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as the same user, so the diary and expense calls run against
        // that uid and pin.
        support.logIn("9876543210", "Ravi");
    }

    private static RecyclerView rows(View root, int id) {
        // Runs a layout pass on the list, so its view holders exist before rows are looked up by
        // position.
        return laidOut((RecyclerView) root.findViewById(id));
    }

    /** Picks "Edit" (0) or "Delete" (1) from a row's popup menu. */
    private static void menu(View contextButton, int item) {
        // Opening the row's context button shows a popup menu, and pickFromPopup then chooses the
        // entry at the given index.
        click(contextButton);
        pickFromPopup(item);
    }

    /** Fills and saves the entry screen opened by the caller, then hands its result back. */
    private void enterAmount(Activity caller, String amount, String remarks) throws InterruptedException {
        // getNextStartedActivityForResult removes the record it returns, so each entry screen is
        // taken once, in the order it was started.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        NewEntryTransactionActivity entry = open(NewEntryTransactionActivity.class, started);
        ((EditText) entry.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) entry.findViewById(R.id.edtRemarks)).setText(remarks);
        click(entry.findViewById(R.id.btnBottom));
        // Saving finishes the entry screen, possibly after an asynchronous backend call, so the
        // test waits for it to finish.
        waitFor(entry::isFinishing);
        ShadowActivity result = shadowOf(entry);
        // Sends the entry screen's result code and intent back to the caller, which updates its
        // list and balance from them.
        shadowOf(caller).receiveResult(started, result.getResultCode(), result.getResultIntent());
        // Drains the looper so the caller's result handling is done before the caller is checked.
        idle();
    }

    @Test
    public void creditDiaryEntriesMoveTheBalanceAndTheHomeTotals() throws Exception {
        // The contacts permission is granted on the application shadow before the add-contact
        // click.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneBook under the contacts authority, so the picked-contact URI below
        // resolves to its one row.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        AllTransactionActivity diary = open(AllTransactionActivity.class, new Intent(app, AllTransactionActivity.class));
        // A new diary shows the no-data view once its empty list has loaded.
        waitFor(() -> diary.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);

        // Add Asha from the phone book
        click(diary.findViewById(R.id.ftvAddContact));
        ShadowActivity.IntentForResult picker = shadowOf(diary).getNextStartedActivityForResult();
        // The picker answers with a data URI under the contacts authority; PhoneBook returns its
        // one contact for it.
        shadowOf(diary).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        idle();
        // After the contact is added, the diary starts the ledger for that contact for result.
        Intent ledgerIntent = shadowOf(diary).getNextStartedActivityForResult().intent;
        TransactionsActivity ledger = open(TransactionsActivity.class, ledgerIntent);
        waitFor(() -> ledger.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);

        // Gave 500, got 200: Asha will give 300
        click(ledger.findViewById(R.id.tvYouGave));
        enterAmount(ledger, "500", "seeds");
        click(ledger.findViewById(R.id.tvYouGot));
        enterAmount(ledger, "200", "cash");
        // Gave 500 and got 200 leaves 500 - 200 = 300 still to come back from the contact.
        assertEquals("Asha will give you " + CommonUtils.formatRupee(300), text(ledger, R.id.transactionText));
        // The amount to receive is kept as a negative number, so 300 owed to the user appears as
        // -300.
        assertEquals(-300, HomeActivity.toReceiveTotal, 0);
        assertEquals(0, HomeActivity.toPayTotal, 0);

        // Edit the 200 (newest first) to 600: now Ravi will give 100
        RecyclerView rows = rows(ledger.getWindow().getDecorView(), R.id.recyclerTransaction);
        View options = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext);
        assertEquals(View.VISIBLE, options.getVisibility());
        menu(options, 0);
        // peekNextStartedActivity leaves the intent in place for enterAmount to take. The screen
        // built here is used only to check that the edit form is filled with the old 200.
        EditText amount = open(NewEntryTransactionActivity.class, shadowOf(ledger).peekNextStartedActivity()).findViewById(R.id.edtAmount);
        assertEquals("200", amount.getText().toString());
        enterAmount(ledger, "600", "cash");
        // Gave 500 and got 600, so the user now owes 100: the balance reverses, and the totals
        // move from receive to pay.
        assertEquals("You will give Asha " + CommonUtils.formatRupee(100), text(ledger, R.id.transactionText));
        assertEquals(100, HomeActivity.toPayTotal, 0);
        assertEquals(0, HomeActivity.toReceiveTotal, 0);

        // Delete the 500 given: Ravi will give 600
        RecyclerView after = rows(ledger.getWindow().getDecorView(), R.id.recyclerTransaction);
        // With the newest entry first, position 1 is the 500 given. Menu item 1 is Delete, and
        // btnSingle confirms it.
        menu(after.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ftvContext), 1);
        clickInDialog(R.id.btnSingle);
        waitFor(() -> after.getAdapter().getItemCount() == 1);
        // Only the 600 got is left, so the user owes all 600.
        assertEquals(600, HomeActivity.toPayTotal, 0);

        // The stand-in agrees: the home totals as the next start reads them
        JsonObject totals = call("diary/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":1,\"frommob\":\"9876543210\"}").get(0).getAsJsonObject();
        assertEquals(600, totals.get("credit").getAsDouble(), 0);
        assertEquals(0, totals.get("debt").getAsDouble(), 0);
    }

    @Test
    public void entryWithoutAmountIsNotSaved() throws Exception {
        // The extras open the add screen for type -1 with no category chosen, as the book's
        // expense tab does.
        AddEditExpenseActivity add = open(AddEditExpenseActivity.class, new Intent(app, AddEditExpenseActivity.class).putExtra("expense_type", -1).putExtra("expense_cat", ""));
        ChipGroup categories = add.findViewById(R.id.cgExpenseCategory);
        // A category is picked and remarks are filled in, so only the amount is missing.
        click(categories.getChildAt(0));
        ((EditText) add.findViewById(R.id.edtRemarks)).setText("seeds");
        click(add.findViewById(R.id.btnBottom));
        idle();
        assertEquals("Please enter an amount", text(add, R.id.tvErrorAmount));
        // The screen stays open when the amount is missing.
        assertFalse(add.isFinishing());
        // Level 2 lists stored entries of type -1; none exist, so nothing reached the backend.
        assertEquals(0, call("expense/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":2,\"type\":-1}").size());
    }

    /** Adds one entry through the FAB of the tab now shown. */
    private void addFromBook(ExpenseActivity book, int chip, String amount, String remarks) throws InterruptedException {
        // The FAB adds an entry to the tab the pager is showing, so the type of the entry follows
        // the current tab.
        click(book.findViewById(R.id.fabAddExpense));
        Intent started = shadowOf(book).getNextStartedActivityForResult().intent;
        AddEditExpenseActivity add = open(AddEditExpenseActivity.class, started);
        // The chip index chooses the category: in the test below, 0 stands for seeds and 1 for
        // urea on the expense tab.
        click(((ChipGroup) add.findViewById(R.id.cgExpenseCategory)).getChildAt(chip));
        ((EditText) add.findViewById(R.id.edtAmount)).setText(amount);
        ((EditText) add.findViewById(R.id.edtRemarks)).setText(remarks);
        click(add.findViewById(R.id.btnBottom));
        waitFor(add::isFinishing);
        // The add screen's result goes back to the book so it can update the total in its tab
        // title.
        shadowOf(book).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
    }

    @Test
    public void expenseBookTotalsFollowAddsEditsAndDeletes() throws Exception {
        ExpenseActivity book = open(ExpenseActivity.class, new Intent(app, ExpenseActivity.class));
        TabLayout tabs = book.findViewById(R.id.tlExpense);
        // The two tabs are built once the book has loaded; the first is income and the second is
        // expense.
        waitFor(() -> tabs.getTabCount() == 2);

        addFromBook(book, 0, "1000", "wheat");
        ((ViewPager2) book.findViewById(R.id.vpExpense)).setCurrentItem(1, false);
        idle();
        addFromBook(book, 0, "300", "seeds");
        addFromBook(book, 1, "200", "urea");
        assertEquals("Income " + CommonUtils.formatRupee(1000), tabs.getTabAt(0).getText().toString());
        // The expense tab adds 300 and 200 to make 500, while income keeps only the 1000.
        assertEquals("Expense " + CommonUtils.formatRupee(500), tabs.getTabAt(1).getText().toString());

        // Reopened: the category totals come from the stand-in
        ExpenseActivity reopened = open(ExpenseActivity.class, new Intent(app, ExpenseActivity.class).putExtra("ExpenseType", -1));
        // FragmentStateAdapter tags each page fragment "f" followed by its item id, so "f1" is the
        // expense page. The wait ends when that page's list shows the two categories.
        waitFor(() -> reopened.getSupportFragmentManager().findFragmentByTag("f1") != null
                && reopened.getSupportFragmentManager().findFragmentByTag("f1").getView() != null
                && ((RecyclerView) reopened.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.rvExpense)).getAdapter().getItemCount() == 2);
        View expenses = reopened.getSupportFragmentManager().findFragmentByTag("f1").getView();
        RecyclerView categoryRows = rows(expenses, R.id.rvExpense);
        // Row 0 is the seeds category, as the comment above says; clicking it opens that
        // category's entries for result.
        click(categoryRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llParent));

        // Seeds: edit 300 to 350, then delete it
        Intent detailIntent = shadowOf(reopened).getNextStartedActivityForResult().intent;
        ExpenseDetailActivity detail = open(ExpenseDetailActivity.class, detailIntent);
        RecyclerView entries = detail.findViewById(R.id.rvExpenseDetail);
        // The seeds category holds one entry, the 300.
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        // Item 0 of the row's menu is Edit, which starts the add screen filled with the entry.
        menu(rows(detail.getWindow().getDecorView(), R.id.rvExpenseDetail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext), 0);
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddEditExpenseActivity edit = open(AddEditExpenseActivity.class, editIntent);
        ((EditText) edit.findViewById(R.id.edtAmount)).setText("350");
        click(edit.findViewById(R.id.btnBottom));
        waitFor(edit::isFinishing);
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        // The detail total follows the edit: 350 replaces the 300.
        assertEquals("Expense " + CommonUtils.formatRupee(350), text(detail, R.id.tvTotal));

        // Item 1 is Delete; btnSingle confirms it.
        menu(rows(detail.getWindow().getDecorView(), R.id.rvExpenseDetail).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ftvContext), 1);
        clickInDialog(R.id.btnSingle);
        waitFor(() -> entries.getAdapter().getItemCount() == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail screen returns the category's new amount, which is 0 with the entry gone; the
        // default -1 would show the extra was missing.
        assertEquals(0, shadowOf(detail).getResultIntent().getDoubleExtra("expense_amount", -1), 0);
        shadowOf(reopened).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        // Handing the result back to the book brings the expense tab to 200: 300 + 200 became 350
        // + 200, and deleting the 350 leaves 200.
        assertEquals("Expense " + CommonUtils.formatRupee(200), ((TabLayout) reopened.findViewById(R.id.tlExpense)).getTabAt(1).getText().toString());
        // The backend's level 1 total for expenses is 200 as well.
        assertTrue(call("expense/get", "{\"uid\":\"" + SavedUserDetails.getInstance().getUid() + "\",\"pinnumber\":\""
                + SavedUserDetails.getInstance().getPinNo() + "\",\"level\":1}").get(0).getAsJsonObject().get("expense").getAsDouble() == 200);
    }
}

/*
 * Collects an amount, remarks, a category and a date for one income or expense entry, validates
 * them, and sends them to ExpenseViewModel as a new transaction or an update to an existing one.
 * onCreate reads the intent extras first, then binds views, chooses the mode from whether an
 * existing model was passed, styles the screen by entry type and builds the category chips. That
 * order matters because styling loads the category list that the chips are built from. The button
 * runs validateAndSave, which starts an add or an update. Its LiveData result reaches a
 * SaveObserver or UpdateObserver and, on success, comes back through finishWithExpense to adjust
 * the HomeActivity totals and return the model.
 */
package com.braralor.marketyard.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.shared.common.viewmodel.ExpenseViewModel;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DateUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.Logger;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Add-or-edit screen for a single expense / income entry. Saves or updates
 * the entry through {@link ExpenseViewModel}, adjusts the running totals on
 * the home screen and returns the resulting model to the caller.
 */
public class AddEditExpenseActivity extends BaseActivity {
    private TextView calendarIcon, dateText, rupeeIcon;
    private TextView descriptionText;
    private TextView amountErrorText, categoryErrorText, remarkErrorText;
    private EditText amountInput, remarksInput;
    private ChipGroup categoryGroup;

    /**
     * 1 means income, and readIntentExtras defaults to it; any other value is treated as an
     * expense by applyExpenseTypeStyle and finishWithExpense.
     */
    private int expenseType;
    /**
     * Category key, compared case-insensitively with CategoryAmountModel.getCategory when chips
     * are built. A non-empty incoming value hides the chip group in onCreate, and the key is
     * replaced whenever the user checks a chip.
     */
    private String expenseCategory;

    // String resource used to format the description line; depends on the entry type
    private int descriptionFormatRes = 0;

    private ExpenseViewModel viewModel;
    private boolean fromNotification;
    /**
     * Non-null only in edit mode, where it switches the button to update. It is package-private
     * because UpdateCallback reads its transaction id.
     */
    TransactionModel expenseModel;

    /**
     * Epoch milliseconds of the entry. It starts at the current moment in init and is overwritten
     * by fillFromModel or the date picker.
     */
    private long expenseDate;
    /**
     * Amount of the entry before editing, kept so finishWithExpense can add only the change to the
     * home totals.
     */
    private double originalAmount;
    private ArrayList<CategoryAmountModel> categories;
    /**
     * Index into categories of the checked chip, equal to that chip's tag. -1 means no category is
     * selected, which hides the description and blocks saving.
     */
    private int selectedCategoryIndex = -1;


    /**
     * The expense texts and categories are set first and then overridden for income, so any type
     * other than 1 gets the expense set. This must run after setBottomButton, since it colours the
     * button, and before populateCategories, which reads categories.
     */
    private void applyExpenseTypeStyle() {
        categoryErrorText.setText(getString(R.string.please_select_expense_type));

        descriptionFormatRes = R.string.you_spent_something_on_something;
        categories = CommonUtils.loadExpenseCategories(context);
        int textColorResId;
        if (expenseType == 1) {
            textColorResId = R.color.expense_green;
            categoryErrorText.setText(getString(R.string.please_select_income_type));

            descriptionFormatRes = R.string.you_had_something_income_for_something;
            categories = CommonUtils.loadIncomeCategories(context);
        } else {
            textColorResId = R.color.expense_red;
        }
        int color = CommonUtils.getColorCompat(context, textColorResId);
        descriptionText.setTextColor(color);
        amountInput.setTextColor(color);
        remarksInput.setTextColor(color);
        calendarIcon.setTextColor(color);
        rupeeIcon.setTextColor(color);
        getBottomButton().setBackgroundColor(color);
    }

    private void init() {
        descriptionText = findViewById(R.id.tvDescription);
        amountInput = findViewById(R.id.edtAmount);
        remarksInput = findViewById(R.id.edtRemarks);
        calendarIcon = findViewById(R.id.ftvCalender);
        dateText = findViewById(R.id.tvDate);
        amountErrorText = findViewById(R.id.tvErrorAmount);
        rupeeIcon = findViewById(R.id.ftvRupee);
        remarkErrorText = findViewById(R.id.tvErrorRemark);
        categoryGroup = findViewById(R.id.cgExpenseCategory);
        categoryErrorText = findViewById(R.id.tvErrorCat);

        // The default date is the current moment; in edit mode fillFromModel replaces it
        // afterwards.
        expenseDate = Calendar.getInstance().getTimeInMillis();
        dateText.setText(DateUtils.formatDate(expenseDate));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A lone "0" is cleared and flagged, so an amount cannot begin with a zero typed
                // first, while longer text such as "50" passes. Every edit also refreshes the
                // description line.
                if (s.toString().length() == 0) {
                    amountErrorText.setVisibility(View.VISIBLE);
                    amountErrorText.setText(getString(R.string.please_enter_some_amount));
                } else if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                    s.clear();
                    amountErrorText.setVisibility(View.VISIBLE);
                    amountErrorText.setText(getString(R.string.please_enter_a_valid_amount));
                } else {
                    amountErrorText.setVisibility(View.INVISIBLE);
                }
                updateDescription(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        remarksInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    remarkErrorText.setVisibility(View.VISIBLE);
                    remarkErrorText.setText(getString(R.string.please_enter_transaction_description));
                } else {
                    remarkErrorText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        viewModel = ViewModelProviders.of(this).get(ExpenseViewModel.class);
    }

    /**
     * Fills the type-specific format resource with the amount formatted as rupees and the checked
     * chip's subcategory, or hides the line while no chip is checked.
     */
    private void updateDescription(String amount) {
        if (selectedCategoryIndex == -1) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(getString(descriptionFormatRes, CommonUtils.formatRupee(CommonUtils.parseStringToDouble(amount)),
                    categories.get(selectedCategoryIndex).getSubcategory()));
        }
    }

    /**
     * Checks for an empty amount, empty trimmed remarks, a non-positive amount and a missing
     * category together, and each failed check shows its own error, so the user sees every problem
     * at once. Only when all checks pass does it hide the errors and start an update in edit mode
     * or an add otherwise. It returns true on every path, and the click listeners ignore the
     * result.
     */
    private boolean validateAndSave() {
        String amtStr = amountInput.getText().toString();
        String remarks = remarksInput.getText().toString().trim();
        double amount = CommonUtils.parseStringToDouble(amtStr);

        if (
                TextUtils.isEmpty(amtStr) ||
                        TextUtils.isEmpty(remarks) ||
                        !(amount > 0) ||
                        selectedCategoryIndex == -1
        ) {
            // Error Alerts
            if (TextUtils.isEmpty(amtStr)) {
                amountErrorText.setVisibility(View.VISIBLE);
                amountErrorText.setText(getString(R.string.please_enter_some_amount));
            } else if (amount == 0) {
                amountErrorText.setVisibility(View.VISIBLE);
                amountErrorText.setText(getString(R.string.please_enter_a_valid_amount));
            }

            if (TextUtils.isEmpty(remarks)) {
                remarkErrorText.setVisibility(View.VISIBLE);
                remarkErrorText.setText(getString(R.string.please_enter_transaction_description));
            }

            if (selectedCategoryIndex == -1) {
                categoryErrorText.setVisibility(View.VISIBLE);
            }
        } else {
            categoryErrorText.setVisibility(View.INVISIBLE);
            amountErrorText.setVisibility(View.INVISIBLE);
            remarkErrorText.setVisibility(View.INVISIBLE);

            if (expenseModel != null) {
                updateExpense(amount, remarks);
            } else {
                addExpense(amount, remarks);
            }
        }
        return true;
    }

    /**
     * Inflates one chip per category and tags it with its list index, so the listener can map a
     * checked chip back to its entry in categories.
     */
    private void populateCategories() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < categories.size(); i++) {
            Chip chip = (Chip) inflater.inflate(R.layout.choice_chip, null);

            chip.setTextSize(12.0f);
            chip.setText(categories.get(i).getSubcategory());
            chip.setTag(i);
            categoryGroup.addView(chip);

            // Preselects the chip whose category matches the incoming key. The description is
            // updated here directly because the change listener is attached only after the loop
            // and does not see this check.
            if (expenseCategory.equalsIgnoreCase(categories.get(i).getCategory())) {
                categoryGroup.check(chip.getId());
                selectedCategoryIndex = i;
                updateDescription(amountInput.getText().toString());
            }
        }

        // A null chip means the selection was cleared, so the index returns to -1 and the category
        // error is shown again.
        categoryGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Logger.log("AddEditExpenseActivity", "onCheckedChanged >> called");
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    selectedCategoryIndex = (int) chip.getTag();
                    expenseCategory = categories.get(selectedCategoryIndex).getCategory();
                    categoryErrorText.setVisibility(View.INVISIBLE);
                } else {
                    selectedCategoryIndex = -1;
                    categoryErrorText.setVisibility(View.VISIBLE);
                }
                updateDescription(amountInput.getText().toString());
            }
        });
    }

    /**
     * Loads an existing entry into the fields, showing the amount through toAbsoluteLong with the
     * cursor placed after it. Setting the text also fires the amount watcher, which refreshes the
     * description.
     */
    private void fillFromModel() {
        amountInput.setText("" + CommonUtils.toAbsoluteLong(expenseModel.getAmount()));
        amountInput.setSelection(amountInput.getText().toString().length());
        remarksInput.setText(expenseModel.getRemarks());
        expenseDate = expenseModel.getTransactionDate();
        dateText.setText(DateUtils.formatDate(expenseDate));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_expense);

        // Extras must be read before anything else uses expenseType, expenseCategory or
        // expenseModel.
        readIntentExtras(getIntent());
        init();

        if (expenseModel != null) {
            // Runs after init, so the model's date replaces the default current date.
            fillFromModel();
            setBottomButton(getString(R.string.update), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSave();
                }
            });
        } else {
            setBottomButton(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSave();
                }
            });
        }

        applyExpenseTypeStyle();
        populateCategories();
        hideAds();

        // When a category arrives with the intent, the user cannot change it; populateCategories
        // has already checked the matching chip.
        if (expenseCategory.trim().length() != 0) {
            categoryGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshContent() {
        // Nothing to refresh
    }

    /**
     * Opens on today's date regardless of expenseDate and allows only dates from one year back up
     * to now. The chosen day keeps the current time of day, because only year, month and day are
     * set on a fresh Calendar.
     */
    public void onSelectDateClickListener(View view) {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateText.setText(String.valueOf(DateUtils.formatDate(cal.getTimeInMillis())));
                expenseDate = cal.getTimeInMillis();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // The maximum is read before c is shifted; c is then moved back one year to give the
        // minimum.
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        c.add(Calendar.YEAR, -1);
        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
        dialog.show();
    }

    /**
     * Sends the edited entry and finishes once the update succeeds.
     */
    private void updateExpense(final double amount, final String remarks) {
        // The LiveData is observed with this activity as lifecycle owner, and each call adds a new
        // observer carrying that call's amount and remarks.
        viewModel.updateTransaction(expenseModel.getTransactionId(), expenseType,
                this.expenseCategory, amount, remarks, expenseDate)
                .observe(this, new UpdateObserver(this, amount, remarks));
    }

    /**
     * Defaults are the income type, an empty category and not coming from a notification. The
     * original amount is captured here, before any edit can change the fields.
     */
    private void readIntentExtras(Intent i) {
        expenseType = i.getIntExtra("expense_type", 1);
        expenseCategory = i.getExtras().getString("expense_cat", "");
        expenseModel = (TransactionModel) getIntent().getSerializableExtra("expense_model");
        fromNotification = i.getBooleanExtra("fromNotification", false);

        if (expenseModel != null) {
            originalAmount = expenseModel.getAmount();
        }
    }

    private void addExpense(final double amount, final String remarks) {
        viewModel.addTransaction(expenseType, expenseCategory, amount, remarks,
                expenseDate).observe(this, new SaveObserver(this, amount, remarks));
    }

    /**
     * Called by the callbacks after a successful save or update, it adds only the change to
     * HomeActivity's total. A new entry of 200 adds 200, editing 500 to 650 adds 150, and editing
     * 500 to 300 subtracts 200. The model is then filled with the id, amount, remarks and date and
     * returned with result code 12 together with the category.
     */
    final void finishWithExpense(String transactionId, double amount, String remarks) {
        TransactionModel model = expenseModel;
        double diff = amount;

        if (model == null) {
            model = new TransactionModel();
        } else {
            diff = amount - originalAmount;
        }

        if (expenseType == 1) {
            // It is an income
            HomeActivity.incomeTotal += diff;
        } else {
            // it is an expense
            HomeActivity.expenseTotal += diff;
        }

        model.setTransactionId(transactionId);
        model.setAmount(amount);
        model.setRemarks(remarks);
        model.setTransactionDate(expenseDate);

        Intent intent = new Intent();
        intent.putExtra("expense_model", model);
        intent.putExtra("expense_cat", expenseCategory);
        setResult(12, intent);
        // When the screen was opened from a notification, the expense screen for this type is also
        // launched before this one finishes.
        if (fromNotification)
            IntentUtils.goToExpenseActivity(this, null, expenseType);
        finish();
    }
}

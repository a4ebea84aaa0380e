/*
 * Shows income and expense in two tabs, each an ExpenseFragment, with totals in the tab titles and
 * a button that adds an entry of the selected kind. On create and on refreshContent it fetches the
 * income/expense summary through ExpenseViewModel and stores the totals in HomeActivity's static
 * fields. It then builds the pager, on failure too, using whatever totals those fields already
 * hold. Results from the add/edit and detail screens are passed to the visible fragment, after
 * which the tab titles are redrawn. expenseDirection follows the selected page and is sent with
 * each add request.
 */
package com.braralor.marketyard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.braralor.marketyard.R;
import com.braralor.marketyard.communication.responseModel.ApiResponseModel;
import com.braralor.marketyard.communication.responseModel.BaseResponse;
import com.braralor.marketyard.fragment.ExpenseFragment;
import com.braralor.marketyard.model.CategoryAmountModel;
import com.braralor.marketyard.model.IncomeExpenseModel;
import com.braralor.marketyard.model.TransactionModel;
import com.braralor.marketyard.utils.ApiResponseHandler;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.adapter.ExpenseAdapter;
import app.ui.callback.LoadCallback;
import app.shared.common.viewmodel.ExpenseViewModel;

public class ExpenseActivity extends BaseActivity implements View.OnClickListener, ExpenseAdapter.ExpenseClickListener {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ExpensePagerAdapter pagerAdapter;
    private ExtendedFloatingActionButton addButton;
    /**
     * 1 on the income tab and -1 on the expense tab; set by the page-change callback.
     */
    private int expenseDirection;
    /**
     * Tab to show once the pager is built; derived from the "ExpenseType" extra.
     */
    private int initialTab;

    @Override
    public void refreshContent() {
        // Fetches the summary again, which also rebuilds the pager.
        loadSummary();
    }

    private void loadSummary() {
        // ViewModelProviders scopes the view model to this activity, so repeated calls return the
        // same instance.
        ExpenseViewModel expenseViewModel = ViewModelProviders.of(this).get(ExpenseViewModel.class);
        expenseViewModel.getIncomeExpenseSummary().observe(this, new Observer<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
            @Override
            public void onChanged(ApiResponseModel<BaseResponse<IncomeExpenseModel>> baseResponseApiResponseModel) {
                ApiResponseHandler.handleResponse(baseResponseApiResponseModel, new LoadCallback<ApiResponseModel<BaseResponse<IncomeExpenseModel>>>() {
                    @Override
                    public void onStart() {
                        DialogUtils.showProgress(context);
                    }

                    @Override
                    public void onFinish() {
                        showRefreshScreen();
                    }

                    @Override
                    public void onFailure(ApiResponseModel<BaseResponse<IncomeExpenseModel>> errorResponse) {
                        DialogUtils.hideProgress();
                        setupPager();
                    }

                    @Override
                    public void onSuccess(ApiResponseModel<BaseResponse<IncomeExpenseModel>> response) {
                        DialogUtils.hideProgress();
                        // Totals are updated only when the summary's return code is 1. Otherwise
                        // the previous static values are kept and shown.
                        if (response.data.getReturnCode() == 1) {
                            // Only the first element of the returned data is used.
                            IncomeExpenseModel incomeExpenseModel = response.data.getData().get(0);
                            HomeActivity.incomeTotal = incomeExpenseModel.getIncomeAbs();
                            HomeActivity.expenseTotal = incomeExpenseModel.getExpenseAbs();
                        }
                        setupPager();
                    }
                });
            }
        });
    }

    private void setupPager() {
        // A new adapter is set on each call, so the tab fragments are created again.
        pagerAdapter = new ExpensePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Tab 0 shows income and tab 1 shows expense, matching the fragments built
                        // by ExpensePagerAdapter.
                        if (position == 0) {
                            tab.setText(getString(R.string.income_something, CommonUtils.formatRupee(HomeActivity.incomeTotal)));
                        } else {
                            tab.setText(getString(R.string.expense_something, CommonUtils.formatRupee(HomeActivity.expenseTotal)));
                        }
                    }
                }
        ).attach();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Example: selecting tab 1 sets direction -1, the add-expense label and the
                // give-on-rent icon.
                expenseDirection = position == 0 ? 1 : -1;
                addButton.setText(position == 0 ? R.string.add_income : R.string.add_expense);
                int icon = position == 1 ? R.drawable.icon_give_on_rent : R.drawable.icon_get_on_rent;
                addButton.setIcon(CommonUtils.getDrawableCompat(context, icon));

            }
        });
        // Runs after the callback is registered, so moving to tab 1 here also sets direction,
        // label and icon.
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 with result 12 carries a TransactionModel. Its amount and the returned
        // category go to the visible fragment.
        if (requestCode == 11 && resultCode == 12) {
            TransactionModel expense = (TransactionModel) data.getSerializableExtra("expense_model");
            String category = data.getExtras().getString("expense_cat", "");
            CategoryAmountModel categoryAmountModel = new CategoryAmountModel();
            categoryAmountModel.setCategory(category);
            categoryAmountModel.setAmount(expense.getAmount());
            // FragmentStateAdapter tags each fragment "f" plus its item id, which here equals the
            // position, so this finds the current tab's fragment.
            ExpenseFragment expenseFragment = (ExpenseFragment) getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            expenseFragment.updateExpense(false, categoryAmountModel);
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            String category = data.getExtras().getString("expense_cat", "");
            // The amount defaults to 0 when the extra is missing.
            double amount = data.getExtras().getDouble("expense_amount", 0);
            CategoryAmountModel categoryAmountModel = new CategoryAmountModel();
            categoryAmountModel.setCategory(category);
            categoryAmountModel.setAmount(amount);
            ExpenseFragment expenseFragment = (ExpenseFragment) getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
            expenseFragment.updateExpense(true, categoryAmountModel);
        }
        // Tab titles are redrawn after any result once the tabs exist, so totals changed elsewhere are shown.
        if (tabLayout.getTabCount() > 1) {
            tabLayout.getTabAt(0).setText(getString(R.string.income_something, CommonUtils.formatRupee(HomeActivity.incomeTotal)));
            tabLayout.getTabAt(1).setText(getString(R.string.expense_something, CommonUtils.formatRupee(HomeActivity.expenseTotal)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fabAddExpense) {
            // Opens the add screen with the current direction, so the new entry is income or
            // expense according to the visible tab.
            IntentUtils.goToAddEditExpenseActivity(this, null, expenseDirection, "", null, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_activity);
        hideAds();
        readExpenseType(getIntent());
        tabLayout = findViewById(R.id.tlExpense);
        viewPager = findViewById(R.id.vpExpense);
        addButton = findViewById(R.id.fabAddExpense);
        addButton.setOnClickListener(this);
        loadSummary();
    }

    private void readExpenseType(Intent intent) {
        // Example: 1 or a missing extra opens tab 0 (income), -1 opens tab 1 (expense), and any
        // other value also opens tab 0.
        int expenseType = intent.getIntExtra("ExpenseType", 0);
        if (expenseType == 1) {
            initialTab = 0;
        } else if (expenseType == -1) {
            initialTab = 1;
        } else {
            initialTab = 0;
        }

    }

    @Override
    public void onExpenseClicked(int direction, String category, double total) {
        // Opens the detail screen for the tapped category with its direction and total.
        IntentUtils.goToExpenseDetailActivity(this, null, direction, category, total);
    }

    /**
     * Two fixed pages: position 0 builds an income fragment (type 1), and any other position
     * builds an expense fragment (type -1).
     */
    class ExpensePagerAdapter extends FragmentStateAdapter {

        public ExpensePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            ExpenseFragment expenseFragment;
            if (position == 0) {
                expenseFragment = ExpenseFragment.newInstance(1);
            } else {
                expenseFragment = ExpenseFragment.newInstance(-1);
            }
            // Makes the activity the fragment's listener, so a tapped category reaches
            // onExpenseClicked.
            expenseFragment.setListener(ExpenseActivity.this);
            return expenseFragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}

/*
 * Maps the level-1 totals reply; each value stays 0 when its key is absent.
 */
package com.braralor.marketyard.model;

import com.google.gson.annotations.SerializedName;

/**
 * Income and expense totals of the user's book (expense/get, level 1). Expenses are kept with a
 * negative sign, so the totals are read as absolute values.
 */
public class IncomeExpenseModel {

    @SerializedName("income")
    private double income = 0;

    @SerializedName("expense")
    private double expense = 0;

    /**
     * Example: income 1200.5 and expense -300 give 1200.5 here and 300 from getExpenseAbs.
     */
    public double getIncomeAbs() {
        return Math.abs(income);
    }

    public double getExpenseAbs() {
        return Math.abs(expense);
    }
}

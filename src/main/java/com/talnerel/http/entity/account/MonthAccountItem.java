/*
 * Holds a month of bookkeeping: income, spending and balance totals, plus a list of
 * WeekAccountItem. That list nests in turn DayAccountItem lists, giving a month, week and day
 * tree.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;
import java.util.List;

/**
 * A month's bookkeeping weeks and sums.
 */
public class MonthAccountItem implements Serializable {
    /**
     * The sums are strings, not numbers. Nothing here parses or checks them, so a null or
     * non-numeric value is stored and returned unchanged.
     */
    private String incomeSum;
    private String spendingSum;
    private String totalBalance;
    /**
     * The getter returns the stored list itself, not a copy, and it stays null until setWeekData
     * is called.
     */
    private List<WeekAccountItem> weekData;

    public String getIncomeSum() {
        return incomeSum;
    }

    public void setIncomeSum(String incomeSum) {
        this.incomeSum = incomeSum;
    }

    public String getSpendingSum() {
        return spendingSum;
    }

    public void setSpendingSum(String spendingSum) {
        this.spendingSum = spendingSum;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public List<WeekAccountItem> getWeekData() {
        return weekData;
    }

    public void setWeekData(List<WeekAccountItem> weekData) {
        this.weekData = weekData;
    }
}

/*
 * Holds one week of bookkeeping: its place in the month, its period, and income, spending and
 * balance totals, all as strings. It also holds the list of DayAccountItem for that week.
 * MonthAccountItem keeps a list of these, so each instance is one level of the month, week and day
 * tree.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;
import java.util.List;

/**
 * A week's bookkeeping days and sums.
 */
public class WeekAccountItem implements Serializable {
    /**
     * weekOfMonth and weekPeriod are strings; nothing here parses them or ties them to the day
     * entries in list.
     */
    private String weekOfMonth;
    private String weekPeriod;
    private String incomeSum;
    private String spendingSum;
    private String totalBalance;
    /**
     * The getter returns the stored list itself, not a copy, and it is null until setList is
     * called.
     */
    private List<DayAccountItem> list;

    public String getWeekOfMonth() {
        return weekOfMonth;
    }

    public void setWeekOfMonth(String weekOfMonth) {
        this.weekOfMonth = weekOfMonth;
    }

    public String getWeekPeriod() {
        return weekPeriod;
    }

    public void setWeekPeriod(String weekPeriod) {
        this.weekPeriod = weekPeriod;
    }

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

    public List<DayAccountItem> getList() {
        return list;
    }

    public void setList(List<DayAccountItem> list) {
        this.list = list;
    }
}

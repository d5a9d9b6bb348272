/*
 * Serializable period summary: three sum Strings plus the list of DayAccountItem days, each with
 * plain accessors.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;
import java.util.List;

/**
 * Bookkeeping days and their sums.
 */
public class DayAccountSumItem implements Serializable {
    /**
     * The sums are stored as given, and nothing here recomputes them from the days in list.
     */
    private String incomeSum;
    private String spendingSum;
    private String totalBalance;
    /**
     * list is returned as set, without copying, and is null when unset.
     */
    private List<DayAccountItem> list;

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

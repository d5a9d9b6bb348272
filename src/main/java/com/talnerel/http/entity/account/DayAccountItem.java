/*
 * One day's group row for the expandable week list: day labels, three sum Strings and the entries,
 * with the BaseGroupBean methods exposing those entries as the row's children.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.common.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * A day's bookkeeping entries and sums.
 */
public class DayAccountItem implements Serializable, BaseExpandableRecyclerViewAdapter.BaseGroupBean<AccountItem> {
    private String day;
    private String weekDay;
    private String incomeSum;
    private String spendingSum;
    private String totalBalance;
    private List<AccountItem> list;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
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

    public List<AccountItem> getList() {
        return list;
    }

    public void setList(List<AccountItem> list) {
        this.list = list;
    }

    /** The day's entries are the children of its row in the week list. */
    @Override
    public int getChildCount() {
        // A null list counts as zero children, so a day without entries shows as a plain row.
        return list == null ? 0 : list.size();
    }

    @Override
    public AccountItem getChildAt(int childIndex) {
        // No null or range check: callers must ask only for indices below getChildCount, since a
        // null list throws NullPointerException and an out-of-range index throws
        // IndexOutOfBoundsException.
        return list.get(childIndex);
    }

    @Override
    public boolean isExpandable() {
        // Expandable exactly when there is at least one entry; for example a list of 3 gives 3
        // children and true, while an empty or null list gives false.
        return getChildCount() > 0;
    }
}

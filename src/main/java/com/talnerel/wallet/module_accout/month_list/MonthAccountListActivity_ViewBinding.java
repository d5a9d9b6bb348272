/*
 * Connects the activity's three @BindView fields to views in the inflated layout and clears them
 * again. The constructor looks each one up by id and type through Butterknife's Utils, which fails
 * if a view is missing or has the wrong class. unbind sets the fields to null and may run only
 * once.
 */
package com.talnerel.wallet.module_accout.month_list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class MonthAccountListActivity_ViewBinding implements Unbinder {
    private MonthAccountListActivity target;

    @UiThread
    public MonthAccountListActivity_ViewBinding(MonthAccountListActivity target, View source) {
        this.target = target;

        target.mTvTotalAmout = Utils.findRequiredViewAsType(source, R.id.tv_total_amout, "field 'mTvTotalAmout'", TextView.class);
        target.mTvAccountExpandIncome = Utils.findRequiredViewAsType(source, R.id.tv_account_expand_income, "field 'mTvAccountExpandIncome'", TextView.class);
        target.mRvMonthAccountList = Utils.findRequiredViewAsType(source, R.id.rv_month_account_list, "field 'mRvMonthAccountList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MonthAccountListActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTotalAmout = null;
        target.mTvAccountExpandIncome = null;
        target.mRvMonthAccountList = null;
    }
}

/*
 * ButterKnife binding for the week list screen. The constructor looks up three views in the source
 * view and assigns them to the activity's fields. unbind clears them.
 */
package com.talnerel.wallet.module_accout.filter_week_list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class ThisWeekAccoutListActivity_ViewBinding implements Unbinder {

    private ThisWeekAccoutListActivity activity;

    @UiThread
    public ThisWeekAccoutListActivity_ViewBinding(ThisWeekAccoutListActivity target, View source) {
        this.activity = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted field name is used in that error message.
        target.mTvTotalAmout = Utils.findRequiredViewAsType(source, R.id.tv_total_amout, "field 'mTvTotalAmout'", TextView.class);
        target.mTvAccountExpandIncome = Utils.findRequiredViewAsType(source, R.id.tv_account_expand_income, "field 'mTvAccountExpandIncome'", TextView.class);
        target.mRvWeekAccountList = Utils.findRequiredViewAsType(source, R.id.rv_week_account_list, "field 'mRvWeekAccountList'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ThisWeekAccoutListActivity target = this.activity;
        // A second unbind call finds activity already null and throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;

            target.mTvTotalAmout = null;
            target.mTvAccountExpandIncome = null;
            target.mRvWeekAccountList = null;
        }
    }
}

/*
 * Butterknife binding for the week screen's single RecyclerView field. The constructor finds it by
 * id and type, failing if it is missing, and unbind clears it.
 */
package com.talnerel.wallet.module_accout.week_list;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class WeekAccountListActivity_ViewBinding implements Unbinder {
    private WeekAccountListActivity target;

    @UiThread
    public WeekAccountListActivity_ViewBinding(WeekAccountListActivity target, View source) {
        this.target = target;

        target.mRvWeekList = Utils.findRequiredViewAsType(source, R.id.rv_week_list, "field 'mRvWeekList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WeekAccountListActivity target = this.target;
        // Setting target to null first makes any repeated unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvWeekList = null;
    }
}

/*
 * Connects the insurance screen's two view fields to views in a given root by id. unbind releases
 * them again. The constructor fails if either id is missing or has the wrong type. After the first
 * unbind, a second call throws IllegalStateException because the target has already been cleared.
 */
package com.talnerel.wallet.activity.insurance;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class InsuranceActivity_ViewBinding implements Unbinder {
    private InsuranceActivity target;

    @UiThread
    public InsuranceActivity_ViewBinding(InsuranceActivity target, View source) {
        this.target = target;

        target.mTvInsurance = Utils.findRequiredViewAsType(source, R.id.tv_insurance, "field 'mTvInsurance'", TextView.class);
        target.mScInsurance = Utils.findRequiredViewAsType(source, R.id.sc_insurance, "field 'mScInsurance'", SwitchCompat.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InsuranceActivity target = this.target;
        // Clearing target first makes unbind one-shot. Later calls land here and throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvInsurance = null;
        target.mScInsurance = null;
    }
}

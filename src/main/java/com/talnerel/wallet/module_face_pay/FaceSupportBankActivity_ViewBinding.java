/*
 * Binds the four views of the supported-bank screen to the activity's fields by id, and unbind
 * clears them again. A lookup fails with the quoted field description if an id is missing or the
 * view has the wrong type. unbind clears target first, so a second call throws
 * IllegalStateException.
 */
package com.talnerel.wallet.module_face_pay;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class FaceSupportBankActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null check at the start of unbind relies on this.
     */
    private FaceSupportBankActivity target;

    @UiThread
    public FaceSupportBankActivity_ViewBinding(FaceSupportBankActivity target, View source) {
        this.target = target;

        target.creditLayout = Utils.findRequiredViewAsType(source, R.id.tab_credit_list, "field 'creditLayout'", GridLayout.class);
        target.debitLayout = Utils.findRequiredViewAsType(source, R.id.tab_debit_list, "field 'debitLayout'", GridLayout.class);
        target.tv_credit_card = Utils.findRequiredViewAsType(source, R.id.tv_credit_card, "field 'tv_credit_card'", TextView.class);
        target.tv_debit_card = Utils.findRequiredViewAsType(source, R.id.tv_debit_card, "field 'tv_debit_card'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FaceSupportBankActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.creditLayout = null;
        target.debitLayout = null;
        target.tv_credit_card =null;
        target.tv_debit_card =null;
    }
}

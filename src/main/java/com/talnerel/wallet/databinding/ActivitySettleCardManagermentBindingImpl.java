/*
 * Looks up the four views once in the constructor and tracks one dirty bit for customerInfo.
 * setCustomerInfo, setVariable and invalidateAll set that bit and call requestRebind. The later
 * binding pass takes and clears the bit under the same lock and copies the account name, the bank
 * name and the masked account number into the text views.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout activity_settle_card_managerment by id; the variable customerInfo fills its text views.
 */
public class ActivitySettleCardManagermentBindingImpl extends ActivitySettleCardManagermentBinding {

    /**
     * Only bit 1 is ever read. The field starts with all bits set, and the constructor's
     * invalidateAll narrows it to 1.
     */
    private long mDirtyFlags = -1;

    /** Id of the variable customerInfo in the module's variable table (DataBinderMapperImpl). */
    static final int BR_CUSTOMERINFO = 2;

    public ActivitySettleCardManagermentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.auth_button),
                (TextView) root.findViewById(R.id.tv_settle_account_name),
                (TextView) root.findViewById(R.id.tv_settle_account_no),
                (TextView) root.findViewById(R.id.tv_settle_bank_name));
        // Tags root with this object so that bind(root) returns it instead of building a second
        // binding.
        setRootTag(root);
        // Forces a first pass, so the text views are filled or cleared even if setCustomerInfo is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // The library skips a binding pass when this returns false.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void setCustomerInfo(@Nullable BaseCustomerInfoBean customerInfo) {
        // The value is stored before the bit is set, so the pass scheduled below reads it.
        this.mCustomerInfo = customerInfo;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 2 routes to setCustomerInfo and any other id returns false. A null variable passes
        // the cast and clears the views, while an object of another type throws
        // ClassCastException.
        if (variableId == BR_CUSTOMERINFO) {
            setCustomerInfo((BaseCustomerInfoBean) variable);
            return true;
        }
        return false;
    }

    /**
     * No observable fields are registered, since the field count passed to super is 0, so there is
     * never a change to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Snapshots and clears in one locked step. A setter that runs after this leaves its bit
        // set for the next pass, so its change is not lost.
        synchronized (this) {
            dirty = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once so all three texts come from the same object.
        BaseCustomerInfoBean v = mCustomerInfo;
        // After a setter call dirty is 1, and 1 & 1 is nonzero, so the views update. A pass with
        // nothing new sees 0 and leaves them alone.
        if ((dirty & 1L) != 0) {
            tvSettleAccountName.setText(v == null ? null : v.getBankAccountName());
            tvSettleBankName.setText(v == null ? null : v.getOpenBankName());
            // maskCardNo is called only with a non-null number. A null bean or a null number gives
            // empty text.
            tvSettleAccountNo.setText(v == null || v.getBankAccountNo() == null ? null : com.talnerel.base.util.MaskUtils.maskCardNo(v.getBankAccountNo()));
        }
    }
}

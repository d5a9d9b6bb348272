/*
 * Concrete binding for new_fragment_mine_detail. The constructor looks up each view by id on the
 * given root, passes them to the abstract parent, tags the root and marks itself dirty. With
 * nothing to bind, setVariable and onFieldChange always decline and executeBindings only clears
 * the flag. mDirtyFlags, guarded by this object's lock, is the only state.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout new_fragment_mine_detail by id; the layout has no variables or expressions.
 */
public class NewFragmentMineDetailBindingImpl extends NewFragmentMineDetailBinding {

    /**
     * Starts as -1 with every bit set, so hasPendingBindings is true from the start; invalidateAll
     * narrows it to the single bit 1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1;

    public NewFragmentMineDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // localFieldCount is 0 because nothing is observed. The root itself becomes rootLayout, so
        // the layout's top element must be a LinearLayout or the cast throws ClassCastException.
        super(bindingComponent, root, 0,
                (LinearLayout) root,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (TextView) root.findViewById(R.id.tv_username),
                (TextView) root.findViewById(R.id.tv_merchant_no),
                (TextView) root.findViewById(R.id.tv_customer_level),
                (LinearLayout) root.findViewById(R.id.ll_balance),
                (TextView) root.findViewById(R.id.tv_balance_label),
                (TextView) root.findViewById(R.id.tv_balance),
                (ExtendView) root.findViewById(R.id.ev_rates),
                (ExtendView) root.findViewById(R.id.ev_quota),
                (ExtendView) root.findViewById(R.id.ev_vip),
                (ExtendView) root.findViewById(R.id.ev_settle_card),
                (ExtendView) root.findViewById(R.id.ev_credit_card_manager),
                (ExtendView) root.findViewById(R.id.ev_customer_list),
                (ExtendView) root.findViewById(R.id.ev_device_manager),
                (ExtendView) root.findViewById(R.id.ev_speaker_list),
                (ExtendView) root.findViewById(R.id.ev_distribute_network),
                (ExtendView) root.findViewById(R.id.ev_device_open_fee),
                (ExtendView) root.findViewById(R.id.ev_vouchers),
                (ExtendView) root.findViewById(R.id.ev_help_center),
                (ExtendView) root.findViewById(R.id.ev_customer_service),
                (ExtendView) root.findViewById(R.id.ev_privacy_agreement));
        // Tags root with this binding before the rebind is requested, so a lookup from the view
        // finds this object.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the dirty bit under the lock, then schedules a rebind outside it; the scheduled pass
     * ends in executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

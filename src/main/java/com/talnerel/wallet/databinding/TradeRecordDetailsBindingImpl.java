/*
 * Concrete trade_record_details binding. The constructor calls findViewById once per field, so
 * aliasing fields receive the identical view object, and each row field gets a fresh
 * ItemTradeRecordRowBinding built from its row view. It then tags the root and requests a rebind.
 * Nothing is bound from data, so the remaining overrides only manage mDirtyFlags under the object
 * lock.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import android.widget.ImageView;
import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout trade_record_details by id; the layout has no variables or expressions.
 */
public class TradeRecordDetailsBindingImpl extends TradeRecordDetailsBinding {

    /**
     * Every bit set at first; invalidateAll sets 1, executeBindings sets 0, and any nonzero value
     * counts as pending.
     */
    private long mDirtyFlags = -1;

    public TradeRecordDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Repeated lookups of one id return the same view: the three iv_status calls give
        // statusCode, ivStatus and ivTradeType one ImageView. The row lines instead construct
        // three distinct ItemTradeRecordRowBinding objects for row_card_no. Casts follow the
        // parent's parameter types, and the argument order must match its signature.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (ImageView) root.findViewById(R.id.iv_status),
                (ImageView) root.findViewById(R.id.iv_status),
                (ImageView) root.findViewById(R.id.iv_status),
                (TextView) root.findViewById(R.id.tv_status),
                (TextView) root.findViewById(R.id.tv_status),
                (TextView) root.findViewById(R.id.tv_status),
                (TextView) root.findViewById(R.id.tv_status),
                (TextView) root.findViewById(R.id.tv_amount),
                (TextView) root.findViewById(R.id.tv_amount),
                (TextView) root.findViewById(R.id.layout_extra),
                (TextView) root.findViewById(R.id.layout_extra),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_card_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_card_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_card_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_account_name)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_status)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_status)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_status)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_order_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_order_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_order_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_original_order_no)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_fee)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_fee)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_time)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_time)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_time)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_time)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_trade_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_trade_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_pay_client)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_settle_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_settle_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_settle_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_settle_type)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_sign)),
                new ItemTradeRecordRowBinding(root.findViewById(R.id.row_remit_status)),
                (TextView) root.findViewById(R.id.tv_insurance),
                (TextView) root.findViewById(R.id.tv_insurance),
                (TextView) root.findViewById(R.id.tv_insurance),
                (TextView) root.findViewById(R.id.tv_h5_desc));
        // Tagging comes after every field is set, and the rebind request follows it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * True from construction until the first executeBindings, since the constructor leaves the
     * flag at 1.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * The layout declares no variables, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * localFieldCount is 0, so no observable is registered and this never reports a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only resets the flag; the views keep whatever screen code set on them.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

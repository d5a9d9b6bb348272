package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout item_layout_voucher (root tag layout/item_layout_voucher_0): a voucher row. The layout has no ids bound.
 */
public abstract class ItemLayoutVoucherBinding extends ViewDataBinding {

    protected ItemLayoutVoucherBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

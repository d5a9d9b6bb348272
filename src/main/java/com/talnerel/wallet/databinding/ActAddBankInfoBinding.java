package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout act_add_bank_info (root tag layout/act_add_bank_info_0). Nothing in the app inflates it; the app's DataBinderMapperImpl maps it. The layout has no ids bound.
 */
public abstract class ActAddBankInfoBinding extends ViewDataBinding {

    protected ActAddBankInfoBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

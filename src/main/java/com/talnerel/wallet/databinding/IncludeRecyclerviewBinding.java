package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout include_recyclerview (root tag layout/include_recyclerview_0): a bare list. The layout has no ids bound.
 */
public abstract class IncludeRecyclerviewBinding extends ViewDataBinding {

    protected IncludeRecyclerviewBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

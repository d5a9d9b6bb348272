package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_recycle (root tag layout/fragment_recycle_0): a list page. The layout has no ids bound.
 */
public abstract class FragmentRecycleBinding extends ViewDataBinding {

    protected FragmentRecycleBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

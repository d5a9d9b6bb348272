package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_make_collections_records (root tag layout/fragment_make_collections_records_0): a page of collection records. The layout has no ids bound.
 */
public abstract class FragmentMakeCollectionsRecordsBinding extends ViewDataBinding {

    protected FragmentMakeCollectionsRecordsBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

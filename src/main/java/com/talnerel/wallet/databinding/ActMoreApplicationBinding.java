/*
 * Keeps the head bar, the list view and the empty-state layout of act_more_application. The
 * binding is inflated or bound through DataBindingUtil, which returns the generated Impl that
 * fills these fields by id.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.LinearLayout;
import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout act_more_application (root tag layout/act_more_application_0).
 */
public abstract class ActMoreApplicationBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    /**
     * A BaseRecycleView view, found under R.id.recycler_adapter.
     */
    @NonNull
    public final BaseRecycleView recyclerAdapter;

    /**
     * layout_empty is separate from the list; showing one or the other is up to the caller.
     */
    @NonNull
    public final LinearLayout layoutEmpty;

    /**
     * Parameter order is headBar, recyclerAdapter, layoutEmpty, and the Impl passes its views in
     * that order.
     */
    protected ActMoreApplicationBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, BaseRecycleView recyclerAdapter, LinearLayout layoutEmpty) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.recyclerAdapter = recyclerAdapter;
        this.layoutEmpty = layoutEmpty;
    }

    @NonNull
    public static ActMoreApplicationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_more_application, root, attachToRoot);
    }

    /**
     * Inflates without a parent and returns an unattached binding.
     */
    @NonNull
    public static ActMoreApplicationBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_more_application, null, false);
    }

    public static ActMoreApplicationBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

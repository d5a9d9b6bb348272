/*
 * Holds the five views of act_bind_dev_new that the code uses: a bind button, an empty-state
 * layout, a SmartRefreshLayout, the RecyclerView of devices and the HeadBarLayout title bar.
 * inflate and bind go through DataBindingUtil, which returns the generated Impl; the Impl finds
 * these views by id and passes them to the constructor.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout act_bind_dev_new (root tag layout/act_bind_dev_new_0): the bound card readers. Field names are the ones the code uses.
 */
public abstract class ActBindDevNewBinding extends ViewDataBinding {

    @NonNull
    public final Button btnBindDevice;

    /**
     * layout_empty is a separate view from rv_device; switching between them is up to the code
     * that uses the binding.
     */
    @NonNull
    public final LinearLayout layoutEmpty;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView rvDevice;

    @NonNull
    public final HeadBarLayout titleBar;

    /**
     * Stores the views as given; the parameter order decides which view lands in which field.
     */
    protected ActBindDevNewBinding(Object bindingComponent, View root, int localFieldCount, Button btnBindDevice, LinearLayout layoutEmpty, SmartRefreshLayout refreshLayout, RecyclerView rvDevice, HeadBarLayout titleBar) {
        super(bindingComponent, root, localFieldCount);
        this.btnBindDevice = btnBindDevice;
        this.layoutEmpty = layoutEmpty;
        this.refreshLayout = refreshLayout;
        this.rvDevice = rvDevice;
        this.titleBar = titleBar;
    }

    /**
     * With attachToRoot true the layout is added to root.
     */
    @NonNull
    public static ActBindDevNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_bind_dev_new, root, attachToRoot);
    }

    @NonNull
    public static ActBindDevNewBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_bind_dev_new, null, false);
    }

    /**
     * Takes a view already inflated from act_bind_dev_new.
     */
    public static ActBindDevNewBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

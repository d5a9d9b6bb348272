/*
 * Declares the header, pull-to-refresh container and list views of layout switch_customer, with
 * static inflate and bind entry points that go through DataBindingUtil. SwitchCustomerBindingImpl
 * looks the three views up by id and passes them to the protected constructor, which stores them
 * in final fields.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout switch_customer (root tag layout/switch_customer_0).
 */
public abstract class SwitchCustomerBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView switchCustomerList;

    /**
     * Only stores the references; the Impl must supply them in this parameter order.
     */
    protected SwitchCustomerBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, SmartRefreshLayout refreshLayout, RecyclerView switchCustomerList) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.refreshLayout = refreshLayout;
        this.switchCustomerList = switchCustomerList;
    }

    /**
     * With attachToRoot false the inflated view stays out of root, while root still supplies its
     * layout params.
     */
    @NonNull
    public static SwitchCustomerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.switch_customer, root, attachToRoot);
    }

    @NonNull
    public static SwitchCustomerBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.switch_customer, null, false);
    }

    /**
     * Returns a binding for a view already inflated from switch_customer, without inflating again.
     */
    public static SwitchCustomerBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

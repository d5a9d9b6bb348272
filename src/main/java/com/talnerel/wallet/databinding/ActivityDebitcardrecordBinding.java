/*
 * Holds the header bar, a timer text, a SmartRefreshLayout with the record RecyclerView, and a
 * no-data panel of the activity_debitcardrecord layout. The Impl subclass looks them up by id, and
 * the static methods get that subclass from DataBindingUtil.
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
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_debitcardrecord (root tag layout/activity_debitcardrecord_0). The settlement records.
 */
public abstract class ActivityDebitcardrecordBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout head;

    @NonNull
    public final TextView cTimer;

    /**
     * Comes from the scwang SmartRefresh library; the view at refresh_layout must be this class
     * for the Impl cast to succeed.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * The id list_recycerview must match the layout exactly.
     */
    @NonNull
    public final RecyclerView listRecycerview;

    @NonNull
    public final LinearLayout llNodata;

    /**
     * Views arrive in the order head, timer, refresh layout, list, no-data panel, which is the
     * same order the Impl finds them.
     */
    protected ActivityDebitcardrecordBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout head, TextView cTimer, SmartRefreshLayout refreshLayout, RecyclerView listRecycerview, LinearLayout llNodata) {
        super(bindingComponent, root, localFieldCount);
        this.head = head;
        this.cTimer = cTimer;
        this.refreshLayout = refreshLayout;
        this.listRecycerview = listRecycerview;
        this.llNodata = llNodata;
    }

    /**
     * With attachToRoot false and root non-null, root only provides layout parameters.
     */
    @NonNull
    public static ActivityDebitcardrecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_debitcardrecord, root, attachToRoot);
    }

    @NonNull
    public static ActivityDebitcardrecordBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_debitcardrecord, null, false);
    }

    public static ActivityDebitcardrecordBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

/*
 * Gives typed access to a quota screen: a header, two copies of the same quota-detail include, two
 * containers and four text fields. inflate and bind route through DataBindingUtil, which builds
 * the concrete subclass; its constructor passes every view and nested binding to the protected
 * constructor here in a fixed order.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_new_quota (root tag layout/activity_new_quota_0): the quota of the current and next tier. Field names are the ones the code uses.
 */
public abstract class ActivityNewQuotaBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout quotaAuthCard;

    /**
     * Same binding type as quotaNext but over a separate include, so the two hold different child
     * views.
     */
    @NonNull
    public final LayoutQuotaDetailV7Binding quotaCurrent;

    @NonNull
    public final LayoutQuotaDetailV7Binding quotaNext;

    @NonNull
    public final LinearLayout llQuotaUpgrade;

    @NonNull
    public final HeadBarLayout quotaHead;

    @NonNull
    public final TextView tvQuotaLevel;

    @NonNull
    public final TextView tvQuotaTips;

    @NonNull
    public final TextView tvQuotaBindCard;

    @NonNull
    public final TextView tvQuotaToLevel;

    /**
     * Types repeat here (two LinearLayouts, two quota bindings, four TextViews), so a swapped
     * argument compiles yet fills the wrong field; for example, tvQuotaTips would point at the
     * view meant for tvQuotaLevel.
     */
    protected ActivityNewQuotaBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout quotaAuthCard, LayoutQuotaDetailV7Binding quotaCurrent, LayoutQuotaDetailV7Binding quotaNext, LinearLayout llQuotaUpgrade, HeadBarLayout quotaHead, TextView tvQuotaLevel, TextView tvQuotaTips, TextView tvQuotaBindCard, TextView tvQuotaToLevel) {
        super(bindingComponent, root, localFieldCount);
        this.quotaAuthCard = quotaAuthCard;
        this.quotaCurrent = quotaCurrent;
        this.quotaNext = quotaNext;
        this.llQuotaUpgrade = llQuotaUpgrade;
        this.quotaHead = quotaHead;
        this.tvQuotaLevel = tvQuotaLevel;
        this.tvQuotaTips = tvQuotaTips;
        this.tvQuotaBindCard = tvQuotaBindCard;
        this.tvQuotaToLevel = tvQuotaToLevel;
    }

    @NonNull
    public static ActivityNewQuotaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_quota, root, attachToRoot);
    }

    @NonNull
    public static ActivityNewQuotaBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_quota, null, false);
    }

    /**
     * Returns the binding already on the view, or creates one from its layout tag; not marked
     * NonNull, unlike inflate.
     */
    public static ActivityNewQuotaBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

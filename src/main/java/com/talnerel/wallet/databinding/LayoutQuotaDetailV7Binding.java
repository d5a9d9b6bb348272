/*
 * Holds eight text views of a quota-detail block as final fields, one for each quota figure.
 * inflate creates the block through DataBindingUtil, and bind returns the binding for a block that
 * is already inflated. Callers then write each figure into its field directly; the binding never
 * computes or formats a value.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.R;

/**
 * Binding of layout layout_quota_detail_v7 (root tag layout/layout_quota_detail_v7_0): one merchant tier's quota. Field names are the ones the code uses.
 */
public abstract class LayoutQuotaDetailV7Binding extends ViewDataBinding {

    @NonNull
    public final TextView tvQuotaMagnetic;

    @NonNull
    public final TextView tvQuotaCreditSingle;

    @NonNull
    public final TextView tvQuotaCreditCardDaily;

    @NonNull
    public final TextView tvQuotaCreditCusDaily;

    @NonNull
    public final TextView tvQuotaDebitSingle;

    @NonNull
    public final TextView tvQuotaDebitCardDaily;

    @NonNull
    public final TextView tvQuotaDebitCusDaily;

    @NonNull
    public final TextView tvQuotaT0;

    /**
     * The eight views are assigned in parameter order, so the subclass must pass them in field
     * order. Swapping two TextView arguments still compiles, but it would put the view meant for
     * tvQuotaT0 into tvQuotaMagnetic, for example.
     */
    protected LayoutQuotaDetailV7Binding(Object bindingComponent, View root, int localFieldCount, TextView tvQuotaMagnetic, TextView tvQuotaCreditSingle, TextView tvQuotaCreditCardDaily, TextView tvQuotaCreditCusDaily, TextView tvQuotaDebitSingle, TextView tvQuotaDebitCardDaily, TextView tvQuotaDebitCusDaily, TextView tvQuotaT0) {
        super(bindingComponent, root, localFieldCount);
        this.tvQuotaMagnetic = tvQuotaMagnetic;
        this.tvQuotaCreditSingle = tvQuotaCreditSingle;
        this.tvQuotaCreditCardDaily = tvQuotaCreditCardDaily;
        this.tvQuotaCreditCusDaily = tvQuotaCreditCusDaily;
        this.tvQuotaDebitSingle = tvQuotaDebitSingle;
        this.tvQuotaDebitCardDaily = tvQuotaDebitCardDaily;
        this.tvQuotaDebitCusDaily = tvQuotaDebitCusDaily;
        this.tvQuotaT0 = tvQuotaT0;
    }

    /**
     * With attachToRoot true, the block is added to root; with false, it stays detached and root
     * is used only for layout parameters.
     */
    @NonNull
    public static LayoutQuotaDetailV7Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_quota_detail_v7, root, attachToRoot);
    }

    @NonNull
    public static LayoutQuotaDetailV7Binding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.layout_quota_detail_v7, null, false);
    }

    public static LayoutQuotaDetailV7Binding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

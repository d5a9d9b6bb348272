/*
 * Exposes the views of layout my_authentication_info as twelve final fields: a HeadBarLayout and
 * eleven TextViews, including btnBindSettleCard. inflate creates the tree through DataBindingUtil,
 * and bind returns the binding for a tree that is already inflated. Callers then work with the
 * fields directly, since nothing is bound from data.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout my_authentication_info (root tag layout/my_authentication_info_0).
 */
public abstract class MyAuthenticationInfoBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    @NonNull
    public final TextView tvMerchantCode;

    @NonNull
    public final TextView tvCustomerName;

    @NonNull
    public final TextView tvIdentityNo;

    @NonNull
    public final TextView tvAddress;

    @NonNull
    public final TextView tvBankAccountNo;

    @NonNull
    public final TextView tvOpenBankName;

    @NonNull
    public final TextView tvBankAccountName;

    @NonNull
    public final TextView btnBindSettleCard;

    @NonNull
    public final TextView tvCustomerLevel;

    @NonNull
    public final TextView tvDailyLimit;

    @NonNull
    public final TextView tvDaySuccessAmount;

    /**
     * Assigns the twelve views in parameter order. Eleven of them share the TextView type, so the
     * subclass must keep the order matching the fields, or texts land in the wrong views without a
     * compile error.
     */
    protected MyAuthenticationInfoBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, TextView tvMerchantCode, TextView tvCustomerName, TextView tvIdentityNo, TextView tvAddress, TextView tvBankAccountNo, TextView tvOpenBankName, TextView tvBankAccountName, TextView btnBindSettleCard, TextView tvCustomerLevel, TextView tvDailyLimit, TextView tvDaySuccessAmount) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.tvMerchantCode = tvMerchantCode;
        this.tvCustomerName = tvCustomerName;
        this.tvIdentityNo = tvIdentityNo;
        this.tvAddress = tvAddress;
        this.tvBankAccountNo = tvBankAccountNo;
        this.tvOpenBankName = tvOpenBankName;
        this.tvBankAccountName = tvBankAccountName;
        this.btnBindSettleCard = btnBindSettleCard;
        this.tvCustomerLevel = tvCustomerLevel;
        this.tvDailyLimit = tvDailyLimit;
        this.tvDaySuccessAmount = tvDaySuccessAmount;
    }

    /**
     * With attachToRoot true, the inflated screen is added to root; with false, root is used only
     * for layout parameters.
     */
    @NonNull
    public static MyAuthenticationInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.my_authentication_info, root, attachToRoot);
    }

    @NonNull
    public static MyAuthenticationInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.my_authentication_info, null, false);
    }

    public static MyAuthenticationInfoBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

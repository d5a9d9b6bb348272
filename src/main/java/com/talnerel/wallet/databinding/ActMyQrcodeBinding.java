/*
 * Holds the three text views of act_my_qrcode, the merchant name, the amount and tvLiftTime.
 * Creates the binding through DataBindingUtil, which returns the generated Impl that fills these
 * fields by id.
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
 * Binding of layout act_my_qrcode (root tag layout/act_my_qrcode_0): the views QrCodeActivity fills.
 */
public abstract class ActMyQrcodeBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvMerchantName;

    @NonNull
    public final TextView tvAmount;

    @NonNull
    public final TextView tvLiftTime;

    /**
     * Stores the views in parameter order, tvMerchantName, tvAmount, tvLiftTime; the Impl passes
     * them in that order.
     */
    protected ActMyQrcodeBinding(Object bindingComponent, View root, int localFieldCount, TextView tvMerchantName, TextView tvAmount, TextView tvLiftTime) {
        super(bindingComponent, root, localFieldCount);
        this.tvMerchantName = tvMerchantName;
        this.tvAmount = tvAmount;
        this.tvLiftTime = tvLiftTime;
    }

    /**
     * With attachToRoot true the layout is added to root.
     */
    @NonNull
    public static ActMyQrcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.act_my_qrcode, root, attachToRoot);
    }

    /**
     * Inflates with no parent and returns an unattached binding.
     */
    @NonNull
    public static ActMyQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.act_my_qrcode, null, false);
    }

    /**
     * Takes a view already inflated from act_my_qrcode.
     */
    public static ActMyQrcodeBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

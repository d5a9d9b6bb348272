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
 * Binding of layout layout_quota_detail_v7 (root tag layout/layout_quota_detail_v7_0): one merchant tier's quota; the fields keep their one-letter names. Field names are the ones the code uses.
 */
public abstract class LayoutQuotaDetailV7Binding extends ViewDataBinding {

    @NonNull
    public final TextView a;

    @NonNull
    public final TextView b;

    @NonNull
    public final TextView c;

    @NonNull
    public final TextView d;

    @NonNull
    public final TextView e;

    @NonNull
    public final TextView f;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    protected LayoutQuotaDetailV7Binding(Object bindingComponent, View root, int localFieldCount, TextView a, TextView b, TextView c, TextView d, TextView e, TextView f, TextView g, TextView h) {
        super(bindingComponent, root, localFieldCount);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
    }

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

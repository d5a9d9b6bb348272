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
 * Binding of layout activity_new_quota (root tag layout/activity_new_quota_0): the quota of the current and next tier; the fields keep their one-letter names. Field names are the ones the code uses.
 */
public abstract class ActivityNewQuotaBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout a;

    @NonNull
    public final LayoutQuotaDetailV7Binding c;

    @NonNull
    public final LayoutQuotaDetailV7Binding d;

    @NonNull
    public final LinearLayout e;

    @NonNull
    public final HeadBarLayout f;

    @NonNull
    public final TextView g;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    @NonNull
    public final TextView j;

    protected ActivityNewQuotaBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout a, LayoutQuotaDetailV7Binding c, LayoutQuotaDetailV7Binding d, LinearLayout e, HeadBarLayout f, TextView g, TextView h, TextView i, TextView j) {
        super(bindingComponent, root, localFieldCount);
        this.a = a;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
    }

    @NonNull
    public static ActivityNewQuotaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_quota, root, attachToRoot);
    }

    @NonNull
    public static ActivityNewQuotaBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_new_quota, null, false);
    }

    public static ActivityNewQuotaBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

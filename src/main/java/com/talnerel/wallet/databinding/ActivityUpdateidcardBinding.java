package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnerel.wallet.R;

/**
 * Binding of layout activity_updateidcard (root tag layout/activity_updateidcard_0): replacing an expired ID card; the fields keep their one-letter names. Field names are the ones the code uses.
 */
public abstract class ActivityUpdateidcardBinding extends ViewDataBinding {

    @NonNull
    public final Button a;

    @NonNull
    public final LinearLayout b;

    @NonNull
    public final LinearLayout c;

    @NonNull
    public final ImageView d;

    @NonNull
    public final ImageView e;

    @NonNull
    public final ImageView f;

    @NonNull
    public final TextView g;

    @NonNull
    public final EditText h;

    @NonNull
    public final EditText i;

    @NonNull
    public final CheckBox j;

    @NonNull
    public final LinearLayout k;

    @NonNull
    public final TextView l;

    protected ActivityUpdateidcardBinding(Object bindingComponent, View root, int localFieldCount, Button a, LinearLayout b, LinearLayout c, ImageView d, ImageView e, ImageView f, TextView g, EditText h, EditText i, CheckBox j, LinearLayout k, TextView l) {
        super(bindingComponent, root, localFieldCount);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
    }

    @NonNull
    public static ActivityUpdateidcardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_updateidcard, root, attachToRoot);
    }

    @NonNull
    public static ActivityUpdateidcardBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_updateidcard, null, false);
    }

    public static ActivityUpdateidcardBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

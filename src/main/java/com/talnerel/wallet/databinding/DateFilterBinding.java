/*
 * Exposes six views of the layout as final fields: a HeadBarLayout, two LinearLayout rows each
 * paired with a TextView, and a Button. A concrete subclass finds them by id and hands them to the
 * protected constructor. Callers get instances through inflate or bind, which delegate to
 * DataBindingUtil. Nothing is bound to a variable, so the caller sets the date texts and handles
 * the clicks.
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
import android.widget.TextView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout date_filter (root tag layout/date_filter_0). Start and end date of a record list.
 */
public abstract class DateFilterBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    /**
     * The LinearLayout and its TextView are separate fields. Setting text goes through
     * tvStartTime, while this field is the whole row.
     */
    @NonNull
    public final LinearLayout layoutStartTime;

    @NonNull
    public final TextView tvStartTime;

    @NonNull
    public final LinearLayout layoutEndTime;

    @NonNull
    public final TextView tvEndTime;

    /**
     * No click handler is attached by this binding.
     */
    @NonNull
    public final Button btnConfirm;

    /**
     * The order is HeadBarLayout, LinearLayout, TextView, LinearLayout, TextView, Button. Swapping
     * the two row pairs would still compile.
     */
    protected DateFilterBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, LinearLayout layoutStartTime, TextView tvStartTime, LinearLayout layoutEndTime, TextView tvEndTime, Button btnConfirm) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.layoutStartTime = layoutStartTime;
        this.tvStartTime = tvStartTime;
        this.layoutEndTime = layoutEndTime;
        this.tvEndTime = tvEndTime;
        this.btnConfirm = btnConfirm;
    }

    /**
     * root supplies layout parameters; attachToRoot also adds the view to it.
     */
    @NonNull
    public static DateFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.date_filter, root, attachToRoot);
    }

    /**
     * Inflates without a parent and does not attach the view.
     */
    @NonNull
    public static DateFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.date_filter, null, false);
    }

    /**
     * Returns an existing binding for view, or builds one from its layout tag.
     */
    public static DateFilterBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

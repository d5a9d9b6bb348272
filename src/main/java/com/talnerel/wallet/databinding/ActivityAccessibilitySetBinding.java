/*
 * Collects the description text, switch button and status icon of the activity_accessibility_set
 * layout into final fields. The Impl subclass looks them up and passes them to the protected
 * constructor. The static factories return that subclass through DataBindingUtil.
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
import android.widget.ImageView;
import android.widget.TextView;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_accessibility_set (root tag layout/activity_accessibility_set_0). Field names are the ones the code uses.
 */
public abstract class ActivityAccessibilitySetBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvAccessibilityDesc;

    /**
     * A Button, so the view at btn_accessibility_switch must be a Button or a subclass of it.
     */
    @NonNull
    public final Button btnAccessibilitySwitch;

    @NonNull
    public final ImageView ivAccessibilityOn;

    protected ActivityAccessibilitySetBinding(Object bindingComponent, View root, int localFieldCount, TextView tvAccessibilityDesc, Button btnAccessibilitySwitch, ImageView ivAccessibilityOn) {
        super(bindingComponent, root, localFieldCount);
        this.tvAccessibilityDesc = tvAccessibilityDesc;
        this.btnAccessibilitySwitch = btnAccessibilitySwitch;
        this.ivAccessibilityOn = ivAccessibilityOn;
    }

    /**
     * Returns the binding whose getRoot() is the inflated tree; with attachToRoot true, that tree
     * is also a child of root.
     */
    @NonNull
    public static ActivityAccessibilitySetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_accessibility_set, root, attachToRoot);
    }

    @NonNull
    public static ActivityAccessibilitySetBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_accessibility_set, null, false);
    }

    /**
     * The view must carry the layout tag of activity_accessibility_set for a binding to be made.
     */
    public static ActivityAccessibilitySetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

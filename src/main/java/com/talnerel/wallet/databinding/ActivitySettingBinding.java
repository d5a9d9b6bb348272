/*
 * Gives typed access to a settings screen: a header bar, seven ExtendView rows, a divider and a
 * logout button. inflate and bind hand the layout id to DataBindingUtil, which builds the concrete
 * subclass; that subclass passes every found view to the protected constructor, which stores each
 * one once.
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
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Binding of layout activity_setting (root tag layout/activity_setting_0).
 */
public abstract class ActivitySettingBinding extends ViewDataBinding {

    @NonNull
    public final HeadBarLayout headBar;

    @NonNull
    public final ExtendView evPwdChange;

    @NonNull
    public final ExtendView privacySet;

    /**
     * Typed as a plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ExtendView accessibilitySet;

    @NonNull
    public final ExtendView evCheckUpdate;

    @NonNull
    public final ExtendView evAbout;

    @NonNull
    public final ExtendView evChangeEnvironment;

    @NonNull
    public final ExtendView evLogoutAccount;

    @NonNull
    public final Button btnLogout;

    /**
     * Seven parameters share the ExtendView type, so argument order alone decides which row lands
     * in which field; for example, passing ev_about in the slot for evCheckUpdate still compiles.
     */
    protected ActivitySettingBinding(Object bindingComponent, View root, int localFieldCount, HeadBarLayout headBar, ExtendView evPwdChange, ExtendView privacySet, View divider, ExtendView accessibilitySet, ExtendView evCheckUpdate, ExtendView evAbout, ExtendView evChangeEnvironment, ExtendView evLogoutAccount, Button btnLogout) {
        super(bindingComponent, root, localFieldCount);
        this.headBar = headBar;
        this.evPwdChange = evPwdChange;
        this.privacySet = privacySet;
        this.divider = divider;
        this.accessibilitySet = accessibilitySet;
        this.evCheckUpdate = evCheckUpdate;
        this.evAbout = evAbout;
        this.evChangeEnvironment = evChangeEnvironment;
        this.evLogoutAccount = evLogoutAccount;
        this.btnLogout = btnLogout;
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_setting, root, attachToRoot);
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching; the caller adds the returned root wherever it belongs.
        return DataBindingUtil.inflate(inflater, R.layout.activity_setting, null, false);
    }

    /**
     * Returns the binding already on the view, or one built from its layout tag; not marked
     * NonNull.
     */
    public static ActivitySettingBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

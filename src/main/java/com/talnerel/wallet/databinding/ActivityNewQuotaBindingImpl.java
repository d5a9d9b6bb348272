/*
 * Builds the quota screen's binding from one inflated root. Plain views are found by id and cast,
 * and the two quota-detail includes each get their own nested binding. Then the root is tagged and
 * a first pass is scheduled. Nothing in the layout is bound to data.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout activity_new_quota by id; the layout has no variables or expressions.
 */
public class ActivityNewQuotaBindingImpl extends ActivityNewQuotaBinding {

    /**
     * Begins with all bits set, so a pending pass is reported from construction on.
     */
    private long mDirtyFlags = -1;

    public ActivityNewQuotaBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (LinearLayout) root.findViewById(R.id.quota_auth_card),
                LayoutQuotaDetailV7Binding.bind(root.findViewById(R.id.quota_current)),
                LayoutQuotaDetailV7Binding.bind(root.findViewById(R.id.quota_next)),
                (LinearLayout) root.findViewById(R.id.ll_quota_upgrade),
                (HeadBarLayout) root.findViewById(R.id.quota_head),
                (TextView) root.findViewById(R.id.tv_quota_level),
                (TextView) root.findViewById(R.id.tv_quota_tips),
                (TextView) root.findViewById(R.id.tv_quota_bind_card),
                (TextView) root.findViewById(R.id.tv_quota_to_level));
        // Ties this instance to the root, so DataBindingUtil finds it instead of creating a second
        // binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

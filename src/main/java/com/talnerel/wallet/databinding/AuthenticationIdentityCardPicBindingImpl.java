/*
 * Finds the twenty views of the layout by id, casts each to the type the base constructor expects,
 * and stores them through it. One dirty flag records only whether a binding pass is still due.
 * setVariable accepts no id, and executeBindings has nothing to copy into the views, so it only
 * clears the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;

/**
 * Finds the views of layout authentication_identity_card_pic by id; the layout has no variables or expressions.
 */
public class AuthenticationIdentityCardPicBindingImpl extends AuthenticationIdentityCardPicBinding {

    /**
     * All bits are set until the constructor's invalidateAll sets the flag to 1. A completed pass
     * then sets it to 0.
     */
    private long mDirtyFlags = -1;

    /**
     * The casts run in argument order. A lookup whose view has a different type throws
     * ClassCastException here, before any field is stored.
     */
    public AuthenticationIdentityCardPicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.btn_upload),
                (LinearLayout) root.findViewById(R.id.card_back_pic),
                (LinearLayout) root.findViewById(R.id.card_front_pic),
                (LinearLayout) root.findViewById(R.id.card_hand_pic),
                (CheckBox) root.findViewById(R.id.cb_rt),
                (EditText) root.findViewById(R.id.et_idnumber),
                (EditText) root.findViewById(R.id.et_username),
                (ImageView) root.findViewById(R.id.iv_fm),
                (ImageView) root.findViewById(R.id.iv_handentification),
                (ImageView) root.findViewById(R.id.iv_location),
                (ImageView) root.findViewById(R.id.iv_zm),
                (LinearLayout) root.findViewById(R.id.layout_effective_date),
                (LinearLayout) root.findViewById(R.id.layout_expire_date),
                (LinearLayout) root.findViewById(R.id.ll_person_tip_result),
                (LinearLayout) root.findViewById(R.id.next_layout),
                (LinearLayout) root.findViewById(R.id.next_layout2),
                (TextView) root.findViewById(R.id.tv_current_location),
                (TextView) root.findViewById(R.id.tv_effetive_date),
                (TextView) root.findViewById(R.id.tv_expire_date),
                (TextView) root.findViewById(R.id.tv_tips));
        // Records this binding on root so bind(root) later returns the same instance.
        setRootTag(root);
        // Marks the flag and schedules the first pass, matching the other bindings even though
        // this pass changes no view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, because bit 1 is the only flag there is.
            mDirtyFlags = 1L;
        }
        // Repeated calls before the pass runs share a single scheduled pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Read under the same lock that executeBindings uses to clear the flag.
            return mDirtyFlags != 0;
        }
    }

    /**
     * No variables are declared, so false is returned for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * Nothing is observed, so there is no change to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing is the whole pass, because no expression feeds any of the twenty views.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

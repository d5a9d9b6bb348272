/*
 * Builds the binding by looking up each of the twenty views by id, casting it to its field type,
 * then marks everything dirty so that a rebind is requested. With no variables or observed fields,
 * the dirty flag is the only state: invalidateAll sets it and executeBindings clears it.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;

/**
 * Finds the views of layout act_auth_upload_pic by id; the layout has no variables or expressions.
 */
public class ActAuthUploadPicBindingImpl extends ActAuthUploadPicBinding {

    /**
     * -1 counts as dirty until the first executeBindings.
     */
    private long mDirtyFlags = -1;

    public ActAuthUploadPicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Arguments must follow the order of the base constructor's parameters; swapping two views
        // of the same type would still compile but store the wrong views.
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.btn_next),
                (Button) root.findViewById(R.id.btn_up_back_img),
                (Button) root.findViewById(R.id.btn_up_bank_img),
                (Button) root.findViewById(R.id.btn_up_front_img),
                (Button) root.findViewById(R.id.btn_up_self_img),
                (TextView) root.findViewById(R.id.et_valid_start_date),
                (TextView) root.findViewById(R.id.id_idcard_expirydate_tv),
                (ImageView) root.findViewById(R.id.iv_id_bank_pop),
                (ImageView) root.findViewById(R.id.iv_id_hand_pop),
                (ImageView) root.findViewById(R.id.iv_id_pop_a),
                (ImageView) root.findViewById(R.id.iv_id_pop_b),
                (CheckBox) root.findViewById(R.id.rb_long_term),
                (RelativeLayout) root.findViewById(R.id.rl_back_pic),
                (RelativeLayout) root.findViewById(R.id.rl_bank_pic),
                (RelativeLayout) root.findViewById(R.id.rl_front_pic),
                (RelativeLayout) root.findViewById(R.id.rl_hold_pic),
                (RelativeLayout) root.findViewById(R.id.tb_title),
                (TextView) root.findViewById(R.id.tv_audit_desc),
                (LinearLayout) root.findViewById(R.id.valid_end_date),
                (LinearLayout) root.findViewById(R.id.valid_start_date));
        // Tags the root so the binding can later be found from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // requestRebind schedules executeBindings instead of running it at once.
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
        // No variable id is accepted; false tells the caller that nothing was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing to bind, so only the flag is cleared, which makes hasPendingBindings false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

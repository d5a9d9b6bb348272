/*
 * Looks up the seven views by id, casts each to the type the base expects, and passes them on. One
 * dirty flag tells whether a binding pass is due. With no variables, setVariable refuses every id
 * and executeBindings only clears the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.widget.HeadBarLayout;
import com.talnerel.wallet.R;

/**
 * Finds the views of layout authentication_settle_card by id; the layout has no variables or expressions.
 */
public class AuthenticationSettleCardBindingImpl extends AuthenticationSettleCardBinding {

    /**
     * Starts with every bit set, and the constructor's invalidateAll call replaces that with 1.
     */
    private long mDirtyFlags = -1;

    /**
     * A view found under an id but of a different type makes its cast throw ClassCastException
     * during construction.
     */
    public AuthenticationSettleCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.auth_card_info),
                (Button) root.findViewById(R.id.btn_ok),
                (EditText) root.findViewById(R.id.et_card_no),
                (EditText) root.findViewById(R.id.et_name),
                (Spinner) root.findViewById(R.id.spinner_bank1),
                (TextView) root.findViewById(R.id.tv_account_opening_address),
                (TextView) root.findViewById(R.id.tv_verify_card));
        // Lets bind(root) find this instance instead of building another.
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
            // Becomes false only after executeBindings has cleared the flag.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for any id because the layout has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass has nothing to bind, so clearing the flag is all it does.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

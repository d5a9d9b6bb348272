/*
 * Looks up the twelve views by id and passes them to the base constructor. It keeps one dirty flag
 * that only records whether a binding pass is still due. With no variables in the layout,
 * setVariable refuses every id and executeBindings only clears the flag.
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
 * Finds the views of layout activity_updateidcard by id; the layout has no variables or expressions.
 */
public class ActivityUpdateidcardBindingImpl extends ActivityUpdateidcardBinding {

    /**
     * All bits are set at first. The constructor's invalidateAll drops the flag to 1, and the
     * first pass drops it to 0.
     */
    private long mDirtyFlags = -1;

    /**
     * Each lookup is cast to the type the base expects. An id that names a view of another type
     * fails here with ClassCastException.
     */
    public ActivityUpdateidcardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (Button) root.findViewById(R.id.btn_update_submit),
                (LinearLayout) root.findViewById(R.id.ll_update_end),
                (LinearLayout) root.findViewById(R.id.ll_update_person),
                (ImageView) root.findViewById(R.id.iv_update_front),
                (ImageView) root.findViewById(R.id.iv_update_back),
                (ImageView) root.findViewById(R.id.iv_update_hand),
                (TextView) root.findViewById(R.id.tv_update_end),
                (EditText) root.findViewById(R.id.et_update_id_no),
                (EditText) root.findViewById(R.id.et_update_name),
                (CheckBox) root.findViewById(R.id.cb_update_long_term),
                (LinearLayout) root.findViewById(R.id.ll_update_start),
                (TextView) root.findViewById(R.id.tv_update_start));
        // Lets a later bind(root) return this object rather than create another.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Schedules a pass. hasPendingBindings reports true until that pass runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Every id returns false because the layout declares no variables to accept.
     */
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
        // Resets the flag so hasPendingBindings turns false. No view is touched.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

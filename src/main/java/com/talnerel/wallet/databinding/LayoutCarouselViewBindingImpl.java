/*
 * Builds the carousel binding from the layout's root and two child ids. It tags the root and
 * schedules a rebind that only clears the dirty flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Finds the views of layout layout_carousel_view by id; the layout has no variables or expressions.
 */
public class LayoutCarouselViewBindingImpl extends LayoutCarouselViewBinding {

    private long mDirtyFlags = -1;

    public LayoutCarouselViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The root itself becomes msgContainer, so the layout's top element must be a LinearLayout
        // or this cast throws ClassCastException. msg_text and close_view are looked up within it.
        super(bindingComponent, root, 0,
                (LinearLayout) root,
                (TextView) root.findViewById(R.id.msg_text),
                (ImageView) root.findViewById(R.id.close_view));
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

    /**
     * Writes nothing to msgText or closeView. Their content is set only by the code holding the
     * binding.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}

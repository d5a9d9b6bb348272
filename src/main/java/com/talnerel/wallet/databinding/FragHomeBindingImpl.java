/*
 * Builds the binding for the layout by finding its views by id and wrapping the included carousel
 * layout in its own LayoutCarouselViewBindingImpl. One dirty flag records only whether a binding
 * pass is due. The layout has no variables, so setVariable refuses every id and executeBindings
 * only clears the flag.
 */
package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.talnerel.wallet.R;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.synnapps.carouselview.CarouselView;
import com.talnerel.wallet.main.home.MyRefreshHeader;
import com.talnerel.wallet.widget.HeadBarLayout;

/**
 * Finds the views of layout frag_home by id; the layout has no variables or expressions.
 */
public class FragHomeBindingImpl extends FragHomeBinding {

    /**
     * All bits are set at first. invalidateAll in the constructor makes it 1.
     */
    private long mDirtyFlags = -1;

    public FragHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The nested binding is constructed here on the included layout's root, found by its id,
        // and shares this binding's bindingComponent.
        super(bindingComponent, root, 0,
                (HeadBarLayout) root.findViewById(R.id.head_bar),
                (SmartRefreshLayout) root.findViewById(R.id.refresh_layout),
                (MyRefreshHeader) root.findViewById(R.id.header_layout),
                (LinearLayout) root.findViewById(R.id.head_menu_layout),
                new LayoutCarouselViewBindingImpl(bindingComponent, root.findViewById(R.id.carousel_msg_layout)),
                (RecyclerView) root.findViewById(R.id.grid_recycler_view),
                (CarouselView) root.findViewById(R.id.banner_view),
                root.findViewById(R.id.extra_space_view));
        // Tags root with this object so bind(root) returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        // Schedules a pass. hasPendingBindings stays true until it runs.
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
        // Returns false for every id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so there are no changes to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the flag. None of the held views is touched.
            mDirtyFlags = 0;
        }
    }
}

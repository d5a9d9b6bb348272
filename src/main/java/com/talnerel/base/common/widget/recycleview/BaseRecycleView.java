package com.talnerel.base.common.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has no rows, with a
 * small set-up chain (withLayoutManager(..).withDivider(..).build()).
 */
public class BaseRecycleView extends RecyclerView {

    private View emptyView;
    private boolean divider;
    private DividerItemDecoration dividerDecoration;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public BaseRecycleView(@NonNull Context context) {
        super(context);
    }

    public BaseRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /** The view shown instead of the list while the adapter is empty (or missing). */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setupLayoutManager(LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
    }

    public BaseRecycleView withLayoutManager(LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
        return this;
    }

    public BaseRecycleView withDivider(boolean divider) {
        this.divider = divider;
        return this;
    }

    public void setFixedSize(boolean fixedSize) {
        setHasFixedSize(fixedSize);
    }

    /** Whether the rows take touches. */
    public void setContentEnabled(boolean enabled) {
        setEnabled(enabled);
        setNestedScrollingEnabled(enabled);
    }

    public void setItemLayoutAnimation(LayoutAnimationController animation) {
        setLayoutAnimation(animation);
    }

    /**
     * A vertical list when no layout manager was set, the default item animator and, when asked
     * for with withDivider(true), a line between rows.
     */
    public void build() {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setItemAnimator(new DefaultItemAnimator());
        if (divider && dividerDecoration == null) {
            dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            addItemDecoration(dividerDecoration);
        } else if (!divider && dividerDecoration != null) {
            removeItemDecoration(dividerDecoration);
            dividerDecoration = null;
        }
    }

    public void apply() {
        build();
    }

    public void applyDefaultStyle() {
        build();
    }

    public void setupDefaults() {
        build();
    }
}

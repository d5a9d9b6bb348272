/*
 * Supplies a ListView as the content of PullToRefreshBase, and answers the two readiness checks
 * from the list's scroll position. The adapter, empty-view and item-click setters pass straight
 * through to the list.
 */
package com.talnerel.wallet.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled (see PullToRefreshBase).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        // Gives the list the platform list id, so a lookup of android.R.id.list finds it.
        list.setId(android.R.id.list);
        // As in the pull-to-refresh library, the list's first row is the (here empty) loading
        // header, so the records start at position 1.
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as ready at both ends, so either pull is allowed on it.
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // Ready only when the first row is on screen and its top has not scrolled above the list's
        // top padding.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Ready only when the last row is on screen and its bottom sits within the list's bottom
        // padding, that is, the list is scrolled fully down.
        return list.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}

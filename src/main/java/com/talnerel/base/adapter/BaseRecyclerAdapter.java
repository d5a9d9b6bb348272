/*
 * Backs a RecyclerView with a private item list and one row layout. onCreateViewHolder inflates
 * the layout into a SmartViewHolder that carries the current click listener. onBindViewHolder
 * passes the row's item down a chain of bind methods, each forwarding to the next and ending in an
 * empty convert; overriding any link stops the chain there, so a screen writes only one of them.
 * refresh and its aliases replace the list, while loadMore and its aliases append to it.
 */
package com.talnerel.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over one row layout. A row is filled by whichever of the bind methods the screen
 * overrides (onBindViewHolder, onBindItem, bindItem, bindData, bindView or convert: the names the
 * screens use for the same step).
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    /**
     * Inflated once for each created row; every row uses the same layout.
     */
    private final int layoutId;
    private final List<T> list;
    private AdapterView.OnItemClickListener listener;

    public BaseRecyclerAdapter(int layoutId) {
        this(null, layoutId);
    }

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId) {
        this.layoutId = layoutId;
        // Copies the given collection, so later changes to the caller's collection don't reach the
        // adapter; null gives an empty list.
        this.list = collection == null ? new ArrayList<>() : new ArrayList<>(collection);
    }

    @NonNull
    @Override
    public SmartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new SmartViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SmartViewHolder holder, int position) {
        // A position past the end binds a null model instead of throwing.
        onBindViewHolder(holder, position < list.size() ? list.get(position) : null, position);
    }

    protected void onBindViewHolder(SmartViewHolder holder, T model, int position) {
        onBindItem(holder, model, position);
    }

    protected void onBindItem(SmartViewHolder holder, T model, int position) {
        bindItem(holder, model, position);
    }

    protected void bindItem(SmartViewHolder holder, T model, int position) {
        bindData(holder, model, position);
    }

    protected void bindData(SmartViewHolder holder, T model, int position) {
        bindView(holder, model, position);
    }

    protected void bindView(SmartViewHolder holder, T model, int position) {
        convert(holder, model, position);
    }

    protected void convert(SmartViewHolder holder, T model, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        // Unlike binding, throws IndexOutOfBoundsException for a position outside the list.
        return list.get(position);
    }

    public T get(int position) {
        return getItem(position);
    }

    /**
     * The listener gets (null, row view, position, item id); it applies to rows created after the
     * call, so set it before the list is shown.
     */
    public BaseRecyclerAdapter<T> setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Replaces the whole list. */
    public BaseRecyclerAdapter<T> refresh(Collection<T> collection) {
        list.clear();
        if (collection != null) {
            list.addAll(collection);
        }
        // Tells the view that every row changed, since the old and new lists aren't compared; a
        // null collection leaves the list empty.
        notifyDataSetChanged();
        return this;
    }

    public BaseRecyclerAdapter<T> setData(Collection<T> collection) {
        return refresh(collection);
    }

    public BaseRecyclerAdapter<T> setItems(Collection<T> collection) {
        return refresh(collection);
    }

    /** Appends a page at the end. */
    public BaseRecyclerAdapter<T> loadMore(Collection<T> collection) {
        if (collection != null && !collection.isEmpty()) {
            int start = list.size();
            list.addAll(collection);
            // Announces just the new rows: with 10 items and a page of 5, start is 10 and rows 10
            // to 14 are inserted. A null or empty page changes nothing.
            notifyItemRangeInserted(start, collection.size());
        }
        return this;
    }

    public BaseRecyclerAdapter<T> addItems(Collection<T> collection) {
        return loadMore(collection);
    }

    public BaseRecyclerAdapter<T> addData(Collection<T> collection) {
        return loadMore(collection);
    }
}

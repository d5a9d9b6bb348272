package com.talnerel.base.common.widget.recycleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout; the screen fills a row in convert (or bindItem).
 */
public class SingleItemTypeAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public SingleItemTypeAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public SingleItemTypeAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas == null ? new ArrayList<>() : datas;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new BaseViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    protected void convert(BaseViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    protected void bindItem(BaseViewHolder holder, T item, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
    }

    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }
}

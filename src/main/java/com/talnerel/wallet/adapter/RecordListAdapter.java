package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Base of the older record lists (QR and quick-pay trades): the rows come from the list, and the
 * context and an inflater are at hand as context and inflater.
 */
public abstract class RecordListAdapter<T> extends CommonAdapter<T> {

    protected Context context;
    protected LayoutInflater inflater;

    public RecordListAdapter(Context context, List<T> list) {
        super(context, list);
        this.context = mContext;
        this.inflater = mInflater;
    }
}

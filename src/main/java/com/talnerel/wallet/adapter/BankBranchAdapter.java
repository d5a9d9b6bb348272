/*
 * Shows each BankInfoBean by its name, one row each, in a picker list.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnerel.wallet.bean.BankInfoBean;

import java.util.List;

/**
 * The banks, branches or places of a picker list, one name a row.
 */
public class BankBranchAdapter extends ArrayAdapter<BankInfoBean> {

    public BankBranchAdapter(Context context, int layoutId, List<BankInfoBean> items) {
        // The row layout must hold a TextView with id android.R.id.text1, which ArrayAdapter fills
        // first.
        super(context, layoutId, android.R.id.text1, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(android.R.id.text1);
        BankInfoBean item = getItem(position);
        // Replaces ArrayAdapter's toString text with the name; a null item gives an empty row.
        text.setText(item == null ? "" : item.getName());
        return view;
    }
}

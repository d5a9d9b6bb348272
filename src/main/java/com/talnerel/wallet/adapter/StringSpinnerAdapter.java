/*
 * Shows a list of strings in a spinner. The closed spinner shows the selected string right-aligned
 * in a set colour, while the drop-down rows use ArrayAdapter's default view with extra padding.
 * Both read the list given to the constructor.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnerel.wallet.R;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> items;
    private Context context;

    public StringSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Calls ArrayAdapter's getView, not the override below, so drop-down rows keep the default
        // gravity and colour; they get 30 pixels of padding on each side and 14sp text.
        View view = super.getView(position, convertView, parent);
        TextView spinnerTextView = (TextView) view.findViewById(android.R.id.text1);
        spinnerTextView.setPadding(30, 30, 30, 30);
        spinnerTextView.setTextSize(14f);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passes the parent for layout params but does not attach, because an adapter must
            // return an unattached view.
            view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // Reads the list kept at construction, which is the same list ArrayAdapter was given.
        textView.setText(items.get(position));
        textView.setTextSize(14f);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextColor(context.getResources().getColor(R.color.organizationMgtTextColor));
        return view;
    }
}

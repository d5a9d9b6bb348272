/*
 * Labels each credit card in a spinner, and in its drop-down, as the bank name followed by a
 * masked card number.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnerel.wallet.bean.CreditCardBean;

import java.util.List;

/**
 * Spinner over the merchant's credit cards: each row shows the bank and the card number with
 * its middle digits hidden.
 */
public class MySpinnerTextAdapter extends ArrayAdapter<CreditCardBean> {

    public MySpinnerTextAdapter(Context context, List<CreditCardBean> cards) {
        super(context, android.R.layout.simple_spinner_item, cards);
        // Drop-down rows use the platform's own layout; label rewrites the text in both kinds of
        // row.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Replaces the toString text that ArrayAdapter put in text1.
     */
    private View label(View view, int position) {
        CreditCardBean card = getItem(position);
        // A null number counts as empty. A null bank name drops both the name and its trailing
        // space, so only the number shows.
        String no = card.getCardNo() == null ? "" : card.getCardNo();
        // Numbers longer than eight characters keep the first and last four, so "1234567890123456"
        // becomes "1234 **** **** 3456"; eight characters or fewer are shown whole.
        String shown = no.length() > 8 ? no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4) : no;
        ((TextView) view.findViewById(android.R.id.text1))
                .setText((card.getBankName() == null ? "" : card.getBankName() + " ") + shown);
        return view;
    }
}

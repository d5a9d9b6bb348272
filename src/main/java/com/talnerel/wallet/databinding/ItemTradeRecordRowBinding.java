package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnerel.wallet.R;

/**
 * Views of the included layout item_trade_record_row (one label/value row of trade_record_details).
 * The detail screens call the two texts tvLabel/tvValue or textVName/textVContent: both names are
 * fields on the same views.
 */
public class ItemTradeRecordRowBinding {
    @NonNull
    public final View root;
    @NonNull
    public final TextView tvLabel;
    @NonNull
    public final TextView tvValue;
    @NonNull
    public final TextView textVName;
    @NonNull
    public final TextView textVContent;

    public ItemTradeRecordRowBinding(@NonNull View root) {
        this.root = root;
        this.tvLabel = root.findViewById(R.id.tv_label);
        this.tvValue = root.findViewById(R.id.tv_value);
        this.textVName = tvLabel;
        this.textVContent = tvValue;
    }
}

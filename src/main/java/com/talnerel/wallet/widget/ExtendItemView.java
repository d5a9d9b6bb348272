/*
 * Builds the row in code. The title has weight 1 and takes the spare width, which pushes the value
 * to the right edge. Both texts are read from the layout attributes once, at construction.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * A form row of the account book: a label on the left and the chosen value on the right
 * (attributes eiv_title, eiv_value).
 */
public class ExtendItemView extends LinearLayout {

    private final TextView valueView;

    public ExtendItemView(Context context) {
        this(context, null);
    }

    public ExtendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp of padding converted to pixels.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(15);
        // Width 0 with weight 1 lets the title fill whatever the value does not use.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF666666);
        valueView.setTextSize(15);
        addView(valueView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendItemView);
        // A missing attribute gives null, which shows as empty text.
        titleView.setText(a.getString(R.styleable.ExtendItemView_eiv_title));
        valueView.setText(a.getString(R.styleable.ExtendItemView_eiv_value));
        // The TypedArray must be recycled once the values have been read.
        a.recycle();
    }

    /**
     * Only the value can change after construction; the title keeps what the layout set.
     */
    public void setmValue(String value) {
        valueView.setText(value);
    }
}

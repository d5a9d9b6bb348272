/*
 * Builds the row in code. The title has weight 1 and fills the spare width, so the value and the
 * arrow sit at the right. The layout attributes are read once at construction, and later changes
 * go through the setters.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * A settings row: a title on the left, a value and an arrow on the right (attributes ev_title,
 * ev_value, ev_icon_visible).
 */
public class ExtendView extends LinearLayout {

    private final TextView titleView;
    private final TextView valueView;
    private final TextView iconView;

    public ExtendView(Context context) {
        this(context, null);
    }

    public ExtendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(15);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF999999);
        valueView.setTextSize(14);
        addView(valueView);
        iconView = new TextView(context);
        // The arrow is plain text; the leading space separates it from the value.
        iconView.setText(" >");
        iconView.setTextColor(0xFF999999);
        addView(iconView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendView);
        titleView.setText(a.getString(R.styleable.ExtendView_ev_title));
        valueView.setText(a.getString(R.styleable.ExtendView_ev_value));
        // The arrow shows unless the layout sets ev_icon_visible to false.
        setIconVisibility(a.getBoolean(R.styleable.ExtendView_ev_icon_visible, true));
        a.recycle();
    }

    /**
     * Returns the title as a plain string, without styling.
     */
    public String getmTitle() {
        return titleView.getText().toString();
    }

    public void setmValue(String value) {
        valueView.setText(value);
    }

    public void setIconVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so the value moves up to the right edge when the arrow is
        // hidden.
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Value size in sp. */
    public void setValueTextSize(float size) {
        // The explicit sp unit matches setTextSize(float) in the constructor, which also uses sp.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Title size in sp. */
    public void setTitleTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}

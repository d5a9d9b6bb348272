/*
 * Sets its own input type and filter at construction, so layouts need no attributes for it.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.talnerel.wallet.util.AmountFilter;

/**
 * An amount field: a decimal keyboard, digits and one dot, at most two decimals.
 */
public class AmoutMoneyEditText extends AppCompatEditText {

    public AmoutMoneyEditText(Context context) {
        this(context, null);
    }

    public AmoutMoneyEditText(Context context, AttributeSet attrs) {
        // Passing the default edit-text style attribute keeps the usual EditText look whether the
        // view is built from code or from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AmoutMoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // setFilters replaces any filters set earlier, including one from an XML maxLength, so
        // AmountFilter is the only filter left.
        setFilters(new InputFilter[]{new AmountFilter()});
    }
}

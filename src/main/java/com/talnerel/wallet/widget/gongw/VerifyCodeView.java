/*
 * Wraps one numeric EditText capped at six characters. A TextWatcher calls the listener each time
 * the text reaches exactly six characters. getVcText, setVcText and clearCode read or replace that
 * text directly.
 */
package com.talnerel.wallet.widget.gongw;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The box for a six-digit SMS code; when all six digits are in, the listener gets the code.
 */
public class VerifyCodeView extends FrameLayout {

    /**
     * Both the input cap and the completion test use this value.
     */
    private static final int LENGTH = 6;

    public interface OnAllFilledListener {
        void onAllFilled(String code);
    }

    private final EditText input;
    private OnAllFilledListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter cuts typed, pasted or set text at six characters, so the length can reach six
        // but never pass it.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setGravity(Gravity.CENTER);
        // Wide letter spacing spreads the digits across the box.
        input.setLetterSpacing(0.8f);
        input.setTextSize(22);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters, including setVcText with six
                // digits. Deleting one digit and typing another goes from five back to six and
                // fires again.
                if (s.length() == LENGTH && listener != null) {
                    listener.onAllFilled(s.toString());
                }
            }
        });
    }

    public void setOnAllFilledListener(OnAllFilledListener listener) {
        this.listener = listener;
    }

    public String getVcText() {
        return input.getText().toString();
    }

    public void setVcText(String text) {
        input.setText(text);
    }

    /**
     * Clearing runs afterTextChanged with length zero, so the listener is not called.
     */
    public void clearCode() {
        input.setText("");
    }
}

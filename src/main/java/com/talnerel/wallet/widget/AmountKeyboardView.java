/*
 * Builds a numeric keypad in code and edits the text of a separately bound TextView instead of
 * holding the amount itself. Each key click goes through press, which computes a candidate text
 * and writes it back only when fits accepts it. The collect key goes through onCollect, which
 * notifies whichever listeners are set. setAmountTV must be called first, because press returns
 * early while no view is bound.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * The amount keypad of the payment screens: digits, "." and delete edit the amount shown in the
 * bound text view (at most two decimals and six integer digits); the collect key tells the
 * listener. A fee set with setMergeFee is shown above the keys.
 */
public class AmountKeyboardView extends LinearLayout {

    /**
     * Limit on digits before the dot; fits checks it against the dot's index, or against the whole
     * length when there is no dot.
     */
    private static final int MAX_INTEGER_DIGITS = 6;
    /**
     * Label of the delete key; press matches the clicked label against this same constant, so the
     * two stay in step if the glyph changes.
     */
    private static final String DELETE = "⌫";

    /** The collect key, under the names the payment screens use for it. */
    public interface AmountKeyboardListener {
        default void onConfirmAmount() {
        }

        default void onConfirmPay() {
        }

        default void onPayClicked() {
        }
    }

    /**
     * Called after the AmountKeyboardListener callbacks when both listeners are set.
     */
    public interface OnCollectListener {
        void OnCollect();
    }

    /**
     * Null until setAmountTV is called; while it is null, key presses are ignored.
     */
    private TextView amountView;
    /**
     * Added as the first child, so the fee line sits above the keys and takes no space while GONE.
     */
    private final TextView feeView;
    private AmountKeyboardListener keyboardListener;
    private OnCollectListener collectListener;

    public AmountKeyboardView(Context context) {
        this(context, null);
    }

    public AmountKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF2F2F2);
        feeView = new TextView(context);
        feeView.setGravity(Gravity.CENTER);
        feeView.setVisibility(GONE);
        addView(feeView);
        // Four rows of three keys; "00" appends two zeros in one press.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", "00"}};
        LinearLayout keys = new LinearLayout(context);
        LinearLayout digits = new LinearLayout(context);
        digits.setOrientation(VERTICAL);
        for (String[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            for (String label : row) {
                // Width 0 with weight 1 splits each row evenly among its three keys.
                line.addView(key(label), new LayoutParams(0, dp(54), 1f));
            }
            digits.addView(line);
        }
        // Weights 3 to 1 give the digit block three quarters of the width and the delete/collect
        // column one quarter.
        keys.addView(digits, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f));
        LinearLayout side = new LinearLayout(context);
        side.setOrientation(VERTICAL);
        side.addView(key(DELETE), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
        TextView collect = new TextView(context);
        collect.setText(R.string.keyboard_collect);
        collect.setGravity(Gravity.CENTER);
        collect.setTextColor(Color.WHITE);
        collect.setTextSize(18);
        collect.setBackgroundColor(0xFF1E6FD9);
        collect.setOnClickListener(v -> onCollect());
        // 54dp for delete plus 162dp for collect equals the four 54dp digit rows, so both columns
        // end at the same height.
        side.addView(collect, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(162)));
        keys.addView(side, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(keys);
    }

    /**
     * Converts dp to pixels by the screen density, truncating: at a density of 2.75, 54 dp gives
     * 148 pixels.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView key(String label) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(22);
        key.setTextColor(0xFF333333);
        key.setBackgroundColor(Color.WHITE);
        // Each key passes its own label to press, so the label text is also the key's command.
        key.setOnClickListener(v -> press(label));
        return key;
    }

    public void setAmountTV(TextView amountView) {
        this.amountView = amountView;
    }

    public void setamountTV(TextView amountView) {
        setAmountTV(amountView);
    }

    /**
     * An empty or null fee hides the line; otherwise the fee is formatted into the
     * keyboard_merge_fee string.
     */
    public void setMergeFee(String mergeFee) {
        if (TextUtils.isEmpty(mergeFee)) {
            feeView.setVisibility(GONE);
        } else {
            feeView.setText(getContext().getString(R.string.keyboard_merge_fee, mergeFee));
            feeView.setVisibility(VISIBLE);
        }
    }

    public void setListener(AmountKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Each overload replaces only its own listener, so both kinds can be set at once.
     */
    public void setListener(OnCollectListener listener) {
        this.collectListener = listener;
    }

    /**
     * Works out the next text from the current text and the key; a candidate that fits rejects is
     * dropped, leaving the text unchanged.
     */
    private void press(String key) {
        if (amountView == null) {
            return;
        }
        String current = amountView.getText().toString();
        String next;
        if (DELETE.equals(key)) {
            // Delete on empty text keeps it empty.
            next = current.isEmpty() ? current : current.substring(0, current.length() - 1);
        } else if (".".equals(key)) {
            // A second dot is ignored, and a dot on empty text becomes "0.", so the amount never
            // starts with a dot.
            next = current.contains(".") ? current : (current.isEmpty() ? "0." : current + ".");
        } else if ("0".equals(current)) {
            // When the text is exactly "0", a digit replaces it ("0" then "5" gives "5") and "00"
            // is ignored, so no leading zeros build up.
            next = "00".equals(key) ? current : key;
        } else {
            next = current + key;
        }
        // For example, "123456" plus "7" has seven integer digits and is dropped, and "12.34" plus
        // "5" has three decimals and is dropped.
        if (fits(next)) {
            amountView.setText(next);
        }
    }

    /**
     * With a dot, its index equals the count of integer digits and length - dot - 1 the count of
     * decimals: "123.45" has dot 3 and two decimals, so it fits. Without a dot, the whole length
     * counts as integer digits.
     */
    private static boolean fits(String amount) {
        int dot = amount.indexOf('.');
        if (dot >= 0) {
            return dot <= MAX_INTEGER_DIGITS && amount.length() - dot - 1 <= 2;
        }
        return amount.length() <= MAX_INTEGER_DIGITS;
    }

    /**
     * Every press fires all three AmountKeyboardListener callbacks in turn; the default methods
     * make the ones a listener does not override do nothing.
     */
    private void onCollect() {
        if (keyboardListener != null) {
            keyboardListener.onConfirmAmount();
            keyboardListener.onConfirmPay();
            keyboardListener.onPayClicked();
        }
        if (collectListener != null) {
            collectListener.OnCollect();
        }
    }
}

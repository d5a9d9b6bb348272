/*
 * Edit-text filter that limits input to a decimal amount below 100,000,000, with at most two
 * decimal places and no zero followed by another digit at the start. Returning "" rejects the
 * typed text, returning the replaced part of dest keeps the old text, and returning source accepts
 * the edit.
 */
package com.talnerel.wallet.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    /**
     * Matches a whole string made only of digits and dots, including the empty string.
     */
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    public DecimalInputFilter() {
        Pattern.compile("(\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();
        if (TextUtils.isEmpty(sourceText)) {
            // An empty source is a deletion; returning "" lets it proceed.
            return "";
        }
        Matcher matcher = numberPattern.matcher(source);
        boolean hasPoint = destText.contains(".");
        boolean isNumber = matcher.matches();
        if (hasPoint) {
            if (!isNumber) {
                return "";
            } else {
                if (sourceText.contains(".")) {
                    return "";
                }
                // Measures the distance from the dot to the end of the edit. Example: dest "12.34"
                // with the edit at 5 gives 3, so a third decimal is refused; edits before the dot
                // give a negative value and pass.
                int sub = dend - destText.indexOf(".");
                if (sub > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {

            if (!isNumber) {
                return "";
            } else {
                // A dot cannot be the first character.
                if (".".equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    return "";
                } else if (!".".equals(source.toString()) && "0".equals(destText)) {
                    return "";
                } else if (sourceText.indexOf('.') != sourceText.lastIndexOf('.')) {
                    return "";
                }
            }
        }

        // Checks dest followed by source, wherever the cursor is; example: "9999999" plus "9" is
        // accepted, but one more "9" is not.
        if (Double.parseDouble(destText + sourceText) >= 100000000d) {
            return dest.subSequence(dstart, dend);
        } else {
            return sourceText;
        }
    }
}

/*
 * The constructor chooses one of two mechanisms. idCard replaces the field's filters with
 * IdCardFilter followed by a length limit. bankCard adds a CardGrouping watcher that rewrites the
 * whole text after each change. Any other type leaves the field untouched.
 */
package com.talnerel.wallet.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Binds the input rule of a kind of field to an EditText. "idCard": at most 18 characters, digits
 * and X only, a typed x becoming X. "bankCard": at most 19 digits, shown in groups of four.
 */
public class EditTextBinder {

    private static final int ID_CARD_LENGTH = 18;
    private static final int BANK_CARD_DIGITS = 19;

    public EditTextBinder(String type, EditText editText) {
        if ("idCard".equals(type)) {
            // setFilters replaces any filters the field already had; IdCardFilter runs first, so
            // the length limit counts the cleaned text.
            editText.setFilters(new InputFilter[]{new IdCardFilter(), new InputFilter.LengthFilter(ID_CARD_LENGTH)});
        } else if ("bankCard".equals(type)) {
            editText.addTextChangedListener(new CardGrouping(editText));
        }
    }

    private static class CardGrouping implements TextWatcher {
        private final EditText editText;
        /**
         * Set while this watcher rewrites the text, so its own change does not start another
         * rewrite.
         */
        private boolean editing;

        CardGrouping(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editing) {
                return;
            }
            // Spaces and any other non-digits are dropped, then the digits are cut to 19.
            String digits = s.toString().replaceAll("\\D", "");
            if (digits.length() > BANK_CARD_DIGITS) {
                digits = digits.substring(0, BANK_CARD_DIGITS);
            }
            // A space follows every group of four digits that has another digit after it; 12345678
            // becomes "1234 5678" and 123456789 becomes "1234 5678 9".
            String grouped = digits.replaceAll("(\\d{4})(?=\\d)", "$1 ");
            // Text already in grouped form is left as it is.
            if (!grouped.equals(s.toString())) {
                editing = true;
                s.replace(0, s.length(), grouped);
                editing = false;
            }
        }
    }

    private static class IdCardFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c >= '0' && c <= '9') {
                    kept.append(c);
                } else if (c == 'x' || c == 'X') {
                    kept.append('X');
                }
            }
            // Returns null, accepting the input unchanged, only when every character was a digit
            // or an upper-case X. Otherwise the kept characters replace it, so "12x" becomes "12X"
            // and "1a2" becomes "12".
            return kept.length() == end - start && source.subSequence(start, end).toString().equals(kept.toString())
                    ? null : kept;
        }
    }
}

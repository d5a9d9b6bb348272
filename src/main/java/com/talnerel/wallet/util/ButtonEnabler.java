/*
 * Enables a button only while every bound EditText holds text. bindInputs stores the fields and
 * attaches one watcher to each field. On every text change, the watcher checks all the fields
 * again and sets the button's enabled state. The field array stays null until bindInputs runs, and
 * the button's state is first set on the first edit after binding.
 */
package com.talnerel.wallet.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class ButtonEnabler {
    private TextView button;
    private EditText[] editTexts;

    public ButtonEnabler(TextView button) {
        this.button = button;
    }

    private boolean allFilled() {
        for (EditText editText : editTexts) {
            String input = "" + editText.getText();
            if (TextUtils.isEmpty(input)) return false;
        }
        return true;
    }

    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // This runs on a change in any bound field, yet it checks every field, so the button
            // reflects the whole group and not only the field that was edited.
            if (allFilled())
                button.setEnabled(true);
            else button.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private void attachWatchers() {
        for (EditText editText : editTexts)
            editText.addTextChangedListener(new InputWatcher());
    }

    public ButtonEnabler bindInputs(EditText... editTexts) {
        this.editTexts = editTexts;
        attachWatchers();
        return this;
    }
}

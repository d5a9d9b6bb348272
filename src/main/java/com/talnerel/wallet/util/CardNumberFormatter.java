/*
 * Formats a card or ID number as the user types by appending a space once the text reaches fixed
 * lengths. Bank cards get a space after every 4 characters (4, 9, 14, 19), and ID cards after 6
 * and then every 4 (6, 11, 16). The constructor attaches the public watcher to the given EditText.
 */
package com.talnerel.wallet.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

//改变输入流
public class CardNumberFormatter {
    private EditText input;

    private String cardType;

    private TextWatcher attachedWatcher;

    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reacts only to single-character insertions; deletions and multi-character changes
            // leave the text alone.
            if (count == 1) {
                switch (cardType) {

                    case "bankCard":
                        int length = s.toString().length();
                        if (length == 4 || length == 9 || length == 14 || length == 19) {
                            // setText fires the watcher again with count equal to the whole new
                            // length (5 after "1234"), which is not 1, so it does not recurse.
                            input.setText(s + " ");
                        } else {
                            return;
                        }
                        break;
                    case "idCard":
                        int size = s.toString().length();
                        if (size == 6 || size == 11 || size == 16) {
                            input.setText(s + " ");
                        } else {
                            return;
                        }
                        break;
                    default:
                        // Any other card type leaves input unformatted.
                        return;
                }

                //光标追随输入
                input.setSelection(input.getText().toString().length());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public CardNumberFormatter(String type, EditText input) {
        this.input = input;
        this.attachedWatcher = watcher;
        this.cardType = type;
        // The same watcher instance stored in the public field is attached.
        this.input.addTextChangedListener(attachedWatcher);
    }
}

/*
 * Wraps AlertDialog.Builder with a dialog that cannot be cancelled, so back and outside touches do
 * not close it. The builder remembers the dialog from its latest create call so that dismiss can
 * close it.
 */
package com.talnerel.wallet.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a title and up to two buttons; it is left only through a button.
 */
public class MessageDialog {

    public static class Builder {

        /**
         * Each setter forwards to this builder and returns the wrapper for chaining.
         */
        private final AlertDialog.Builder builder;
        /**
         * Holds only the dialog from the latest create call.
         */
        private Dialog dialog;

        public Builder(Context context) {
            // setCancelable(false) applies to every dialog this builder creates.
            builder = new AlertDialog.Builder(context).setCancelable(false);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /**
         * After the listener runs, the button closes the dialog, even when the listener is null.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /**
         * Each call creates a new dialog and replaces the reference, so dismiss cannot reach one
         * created earlier.
         */
        public Dialog create() {
            dialog = builder.create();
            return dialog;
        }

        /** Closes the dialog this builder created last, if it is showing. */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}

/*
 * Sends a tap on the income or spending row to the two option callbacks of a TypeOptionListener.
 * The listener comes from TypeDialogBuilder, which builds a new dialog on each show. Every button,
 * cancel included, dismisses the dialog; with a null listener that is the only effect.
 */
package com.talnerel.wallet.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talnerel.wallet.R;

/**
 * 记账类型: a bottom dialog with 收入 (income) and 支出 (spending). The choice goes to the
 * TypeOptionListener and the dialog closes.
 */
public class AccountTypeDialog extends Dialog {

    /**
     * Set only by TypeDialogBuilder.show; null when the dialog is built directly.
     */
    private TypeOptionListener listener;

    public AccountTypeDialog(Context context) {
        super(context, R.style.AccountBottomDialog);
        setContentView(R.layout.dialog_account_type);
        findViewById(R.id.tv_account_income).setOnClickListener(this::onIncomeClick);
        findViewById(R.id.tv_account_spending).setOnClickListener(this::onSpendingClick);
        findViewById(R.id.tv_account_type_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Dismisses before notifying; with the default interface methods, onOptionOne then calls
     * onIncomeSelected.
     */
    private void onIncomeClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onOptionOne();
        }
    }

    private void onSpendingClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onOptionTwo();
        }
    }

    /**
     * Option one is income, option two spending; the screens name them either way.
     */
    public interface TypeOptionListener {
        /**
         * An implementer may override either pair: overriding onOptionOne skips onIncomeSelected,
         * while the default passes the call to it. With all four defaults left in place, a click
         * does nothing beyond closing.
         */
        default void onOptionOne() {
            onIncomeSelected();
        }

        default void onOptionTwo() {
            onSpendingSelected();
        }

        default void onIncomeSelected() {
        }

        default void onSpendingSelected() {
        }
    }

    public static class TypeDialogBuilder {
        private final Context context;
        private TypeOptionListener listener;

        public TypeDialogBuilder(Context context) {
            this.context = context;
        }

        public TypeDialogBuilder setListener(TypeOptionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Alias of setListener, just as showDialog below is an alias of show.
         */
        public TypeDialogBuilder setOnTypeSelectListener(TypeOptionListener listener) {
            return setListener(listener);
        }

        public AccountTypeDialog show() {
            AccountTypeDialog dialog = new AccountTypeDialog(context);
            dialog.listener = listener;
            dialog.show();
            return dialog;
        }

        public AccountTypeDialog showDialog() {
            return show();
        }
    }
}

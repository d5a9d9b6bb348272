/*
 * Shows a full-width dialog anchored to the bottom of the screen, with two option rows and a
 * cancel row, and reports the chosen option through OptionSelectListener. showDialog sets the
 * listener and the type before show, so both are in place when onCreateDialog builds the views.
 * The type is also written to the saved state and read back when the fragment is recreated; the
 * listener is not saved. When the type is "CARD_TYPE", the two rows are relabelled as credit and
 * debit card; otherwise the layout's own text stays.
 */
package com.talnerel.wallet.module_unionpay;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talnerel.wallet.R;

public class CardTypeDialog extends DialogFragment {

    /**
     * Option clicks do nothing while this is null, so the dialog also stays open.
     */
    OptionSelectListener listener;
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores only when no type has been set, so a value given through setType before
        // creation wins over the saved one.
        if (type == null && savedInstanceState != null) {
            type = savedInstanceState.getString("type");
        }
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_type);
        // Touching outside does not close the dialog, which leaves closing to the three rows.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stretches the window to full width and pins it to the bottom edge; the changed
        // attributes take effect only once passed back to setAttributes.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        initViews(dialog);
        return dialog;
    }

    private void initViews(Dialog dialog) {
        TextView first = dialog.findViewById(R.id.id_dialog_bus_scan);
        TextView cancel = dialog.findViewById(R.id.id_dialog_cancel);
        TextView second = dialog.findViewById(R.id.id_dialog_customscan);

        // The type must already be set by setType, showDialog or the saved state, because equals
        // is called on it.
        if (type.equals("CARD_TYPE")) {
            first.setText(getString(R.string.credit_card) + "(银联)");
            second.setText(getString(R.string.debit_card) + "(银联)");
        }

        first.setOnClickListener(this::onFirstOptionClick);
        second.setOnClickListener(this::onSecondOptionClick);
        cancel.setOnClickListener(this::onCancelClick);
    }

    /**
     * dismiss sits inside the null check, so without a listener a tap neither reports nor closes.
     */
    private void onFirstOptionClick(View view) {
        if (listener != null) {
            listener.onFirstOption();
            dismiss();
        }
    }

    private void onSecondOptionClick(View view) {
        if (listener != null) {
            listener.onSecondOption();
            dismiss();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public interface OptionSelectListener {
        void onSecondOption();

        void onFirstOption();
    }

    /**
     * The tag is null, so no tag is registered for later lookup through the fragment manager.
     */
    public static void showDialog(FragmentManager fragmentManager, String type, OptionSelectListener listener) {
        CardTypeDialog cardTypeDialog = new CardTypeDialog();
        cardTypeDialog.setListener(listener);
        cardTypeDialog.setType(type);
        cardTypeDialog.show(fragmentManager, null);
    }
}

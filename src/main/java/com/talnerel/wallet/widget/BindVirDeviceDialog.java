/*
 * Builds its form in code: a title, an input and a confirm button. Confirm trims the input,
 * rejects empty text with an error on the field, and otherwise marks the dialog submitted and
 * passes the serial to the callback. onDismiss reports a dismissal only when no serial was
 * submitted, so the caller learns how the dialog ended. The callback is a plain field set by
 * newInstance and is not kept in the arguments, so a fragment the system recreates has none, and
 * the null checks skip it.
 */
package com.talnerel.wallet.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.DialogUtil;

/**
 * Asks for the serial number of the virtual terminal to bind for tap payments; the number goes to
 * onResult, closing the dialog without one to onDismiss.
 */
public class BindVirDeviceDialog extends DialogFragment {

    /**
     * Set only through newInstance.
     */
    private DialogUtil.SheetCallback callback;
    /**
     * Set before onResult so that a dismissal afterwards does not also report onDismiss.
     */
    private boolean submitted;

    public static BindVirDeviceDialog newInstance(DialogUtil.SheetCallback callback) {
        BindVirDeviceDialog dialog = new BindVirDeviceDialog();
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 20dp of padding converted to pixels.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        title.setText(R.string.bind_vir_device_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        root.addView(title);
        EditText input = new EditText(requireContext());
        input.setHint(R.string.bind_vir_device_hint);
        root.addView(input);
        Button confirm = new Button(requireContext());
        confirm.setText(R.string.txt_sure);
        confirm.setOnClickListener(v -> {
            // Trimming makes input of spaces only count as empty.
            String serial = input.getText().toString().trim();
            if (TextUtils.isEmpty(serial)) {
                input.setError(getString(R.string.bind_vir_device_hint));
                return;
            }
            // Nothing here dismisses the dialog, and each further confirm with text calls onResult
            // again.
            submitted = true;
            if (callback != null) {
                callback.onResult(serial);
            }
        });
        root.addView(confirm);
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!submitted && callback != null) {
            callback.onDismiss();
        }
    }
}

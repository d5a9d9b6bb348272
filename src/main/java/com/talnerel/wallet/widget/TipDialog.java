/*
 * Dialog that shows an optional title, image and content, each given as a resource id through
 * newInstance's arguments, plus a confirm button that dismisses it. onCreateView reads the ids
 * back and hides each part whose id is 0. onStart then sizes the window to 85% of the screen
 * width.
 */
package com.talnerel.wallet.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talnerel.wallet.R;

public class TipDialog extends DialogFragment {

    private int titleResId = 0;
    private int imageResId = 0;
    private int contentResId = 0;

    /**
     * The bundle keys, including the "contetresid" spelling, must match the ones read in
     * onCreateView.
     */
    public static TipDialog newInstance(int title, int imgId, int content) {
        TipDialog dialog = new TipDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("titleresid", title);
        bundle.putInt("imgresid", imgId);
        bundle.putInt("contetresid", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments all ids stay 0, so the title, image and content are all hidden.
        if (getArguments() != null) {
            titleResId = getArguments().getInt("titleresid");
            imageResId = getArguments().getInt("imgresid");
            contentResId = getArguments().getInt("contetresid");
        }

        // requestWindowFeature must come before the dialog's content is set; this also assumes the
        // fragment is shown as a dialog, since getDialog() returns null otherwise.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_tip_info, container);
        TextView tipTitle = rootView.findViewById(R.id.dialog_title);
        ImageView tipImg = rootView.findViewById(R.id.dialog_img);
        TextView tipContent = rootView.findViewById(R.id.dialog_content);
        Button btnConfirm = rootView.findViewById(R.id.btn_dialog_confirm);

        if (titleResId != 0) {
            tipTitle.setVisibility(View.VISIBLE);
            tipTitle.setText(titleResId);
        } else {
            tipTitle.setVisibility(View.GONE);
        }

        if (imageResId != 0) {
            tipImg.setVisibility(View.VISIBLE);
            tipImg.setImageResource(imageResId);
        } else {
            tipImg.setVisibility(View.GONE);
        }

        if (contentResId != 0) {
            tipContent.setVisibility(View.VISIBLE);
            tipContent.setText(contentResId);
        } else {
            tipContent.setVisibility(View.GONE);
        }

        btnConfirm.setOnClickListener(this::onConfirmClick);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Window window = dialog.getWindow();
            // At 1080 px screen width the window is (int)(1080 * 0.85) = 918 px wide, with its
            // height wrapping the content.
            window.setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

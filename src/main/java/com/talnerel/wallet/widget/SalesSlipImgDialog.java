/*
 * Keeps the slip in the arguments, so it survives recreation of the fragment. onCreateView treats
 * an http or https text as a picture address, loaded by Universal Image Loader when it is
 * initialised; any other text is decoded as Base64, with any prefix up to a comma removed. If
 * loading or decoding fails, the picture stays blank; a tap on it dismisses the dialog.
 */
package com.talnerel.wallet.widget;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the sales slip (receipt) picture of a card trade: a Base64 picture, or the address of
 * one. A tap closes it.
 */
public class SalesSlipImgDialog extends DialogFragment {

    private static final String ARG_SLIP = "salesSlip";

    public static SalesSlipImgDialog newInstance(String salesSlip) {
        SalesSlipImgDialog dialog = new SalesSlipImgDialog();
        Bundle args = new Bundle();
        args.putString(ARG_SLIP, salesSlip);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The default of "" covers a missing or null slip, so the checks below never see null.
        String slip = requireArguments().getString(ARG_SLIP, "");
        ImageView image = new ImageView(requireContext());
        image.setAdjustViewBounds(true);
        image.setBackgroundColor(Color.WHITE);
        // The prefix check is case-sensitive.
        if (slip.startsWith("http://") || slip.startsWith("https://")) {
            // If the loader is not initialised, nothing is loaded and the picture stays blank.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(slip, image);
            }
        } else {
            Bitmap bitmap = decode(slip);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
        image.setOnClickListener(v -> dismiss());
        // A scroll view lets a tall receipt scroll.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(image);
        return scroll;
    }

    private static Bitmap decode(String base64) {
        // Keeps only the text after the first comma, so the header of a data URI is dropped.
        String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and decodeByteArray
            // returns null for bytes that are not an image; either way the result is null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; this has to happen before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}

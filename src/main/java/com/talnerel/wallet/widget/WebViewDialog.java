/*
 * The URL and the title resource travel in the arguments. onCreateView builds a bar with the title
 * and a close button above a WebView of fixed height. onCreateDialog removes the system title bar,
 * and onStart sizes the window once the dialog is shown.
 */
package com.talnerel.wallet.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows a web page (an agreement or a rule) under a title, with a close button.
 */
public class WebViewDialog extends DialogFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    /**
     * A titleResId of 0 means no title.
     */
    public static WebViewDialog newInstance(String url, int titleResId) {
        WebViewDialog dialog = new WebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putInt(ARG_TITLE, titleResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        int titleRes = args.getInt(ARG_TITLE);
        // 0 is skipped because setText with resource id 0 would throw Resources.NotFoundException.
        if (titleRes != 0) {
            title.setText(titleRes);
        }
        title.setTextColor(0xFF333333);
        title.setTextSize(16);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(requireContext());
        close.setText("×");
        close.setTextSize(22);
        close.setOnClickListener(v -> dismiss());
        bar.addView(close);
        root.addView(bar);

        WebView webView = new WebView(requireContext());
        // Setting a WebViewClient keeps links loading inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Loads an empty URL when none was given.
        webView.loadUrl(args.getString(ARG_URL, ""));
        // Fixed height of 420dp: 1155 pixels at a density of 2.75.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (420 * density)));
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the content is set, which is why it is done here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null, so the window is looked up only when there is a dialog.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 88% of the screen width: 950 pixels on a 1080-pixel-wide screen, with the height
            // fitting the content.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.88f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

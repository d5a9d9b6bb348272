/*
 * Wraps an already inflated title bar by looking up its left image, title and right text once. It
 * reads and writes the title through the title view.
 */
package com.talnerel.wallet.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talnerel.wallet.R;

/**
 * Views of the included layout include_title_bar, with the title as a property.
 */
public class IncludeTitleBarBinding {
    @NonNull
    public final View root;
    @NonNull
    public final ImageView leftIv;
    @NonNull
    public final TextView titleTv;
    @NonNull
    public final TextView rightTv;

    public IncludeTitleBarBinding(@NonNull View root) {
        this.root = root;
        this.leftIv = root.findViewById(R.id.left_iv);
        this.titleTv = root.findViewById(R.id.title_tv);
        this.rightTv = root.findViewById(R.id.right_tv);
    }

    /**
     * Converts the title view's text to a String. After setTitle(null), the TextView holds empty
     * text, so this returns "" rather than null.
     */
    public String getTitle() {
        CharSequence t = titleTv.getText();
        return t == null ? null : t.toString();
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }
}

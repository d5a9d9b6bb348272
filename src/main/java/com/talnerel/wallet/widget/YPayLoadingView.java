/*
 * Wraps one ProgressBar centred in the frame. It stays hidden until startLoading shows it, and
 * stopLoading hides it again.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown while a result is awaited.
 */
public class YPayLoadingView extends FrameLayout {

    private final ProgressBar progress;

    public YPayLoadingView(Context context) {
        this(context, null);
    }

    public YPayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        // The view starts hidden, so a newly created one shows nothing until startLoading is
        // called; GONE also keeps the hidden spinner from taking space.
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void startLoading() {
        progress.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        progress.setVisibility(GONE);
    }
}

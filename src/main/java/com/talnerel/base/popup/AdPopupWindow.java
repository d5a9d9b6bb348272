/*
 * Builds an ad dialog in code each time show() runs: a vertical box holding the picture, 280 dp
 * wide, and an optional close button, centered in a full-size transparent window. The setters only
 * record options, so they take effect on the next show(). The Dialog is kept in a field so
 * dismiss() can close it. A tap on the picture goes to the image listener with the picture's
 * address. A tap on the close button goes to its own listener, or dismisses the dialog when no
 * listener is set.
 */
package com.talnerel.base.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ad picture over the screen with a close button under it.
 */
public class AdPopupWindow {

    public interface OnImageClickListener {
        void onClick(View view, String imageUrl);
    }

    public interface OnCloseClickListener {
        void onClick(View view);
    }

    private final Activity activity;
    private final String imageUrl;
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;
    private boolean showCloseButton = true;
    private boolean fullScreen;
    private OnImageClickListener imageClickListener;
    private OnCloseClickListener closeClickListener;
    private Dialog dialog;

    public AdPopupWindow(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }

    public void setOutsideCancel(boolean cancel) {
        setCancelOnTouchOutside(cancel);
    }

    public void setShowCloseButton(boolean show) {
        this.showCloseButton = show;
    }

    /** Whether the window takes the whole screen (over the status bar). */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    public void setOnAdClickListener(OnImageClickListener listener) {
        setOnImageClickListener(listener);
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.closeClickListener = listener;
    }

    public void show() {
        // Nothing is shown for a missing, finishing or destroyed activity, because its window can
        // no longer host a dialog.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The sizes below are in dp and are converted with the screen density: at a density of
        // 3.0, 280 dp gives 840 px and 44 dp gives 132 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int side = (int) (280 * density);
        box.addView(image, new LinearLayout.LayoutParams(side, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setMinimumHeight((int) (160 * density));
        // The picture loads only when ImageLoader has already been set up. Otherwise the image
        // stays empty but keeps its 160 dp minimum height.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(imageUrl, image);
        }
        image.setOnClickListener(v -> {
            // Without a listener, a tap on the picture does nothing and the dialog stays open.
            if (imageClickListener != null) {
                imageClickListener.onClick(v, imageUrl);
            }
        });

        if (showCloseButton) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setTextSize(28);
            close.setGravity(Gravity.CENTER);
            close.setOnClickListener(v -> {
                // A close listener replaces the default dismiss, so that listener must call
                // dismiss() itself if the dialog should close.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                } else {
                    dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density));
            lp.topMargin = (int) (16 * density);
            box.addView(close, lp);
        }

        FrameLayout root = new FrameLayout(activity);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Each call builds a new Dialog and keeps only the latest one for dismiss().
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window fills the screen and its background is transparent, so only the centered
            // box is visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (fullScreen) {
                // The status bar is hidden only when full screen was requested before show().
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the field makes a later dismiss(), or one before any show(), do nothing.
        dialog = null;
    }
}

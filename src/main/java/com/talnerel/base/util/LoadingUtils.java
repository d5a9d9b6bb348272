package com.talnerel.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One loading dialog for the whole app: a new call replaces the one shown, and the dialog closes
 * itself after the given number of seconds if nobody dismisses it first.
 */
public class LoadingUtils {

    public static final int TYPE_LOADING = 0;

    private static Dialog loadingDialog;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable timeoutTask = LoadingUtils::dismissLoading;

    /**
     * @param context    an Activity (nothing is shown for another context or a finishing one)
     * @param message    text under the spinner; null or empty shows the spinner alone
     * @param type       TYPE_LOADING shows a spinner; any other value the text alone
     * @param timeoutSec seconds after which the dialog closes by itself; 0 or less keeps it
     */
    public static void showLoading(Context context, String message, int type, int timeoutSec) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> showLoading(context, message, type, timeoutSec));
            return;
        }
        dismissLoading();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(buildContent(activity, message, type));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setDimAmount(0.2f);
            }
            dialog.show();
            loadingDialog = dialog;
            if (timeoutSec > 0) {
                handler.postDelayed(timeoutTask, timeoutSec * 1000L);
            }
        } catch (Exception e) {
            LogUtils.error("LoadingUtils", "show loading failed: " + e.getMessage());
        }
    }

    public static void show(Context context, String message, int type, int timeoutSec) {
        showLoading(context, message, type, timeoutSec);
    }

    /**
     * A message in the loading box without the spinner.
     */
    public static void showTip(Context context, String message, int type, int timeoutSec) {
        showLoading(context, message, type == TYPE_LOADING ? -1 : type, timeoutSec);
    }

    public static void dismissLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(LoadingUtils::dismissLoading);
            return;
        }
        handler.removeCallbacks(timeoutTask);
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            Context owner = dialog.getContext();
            if (owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (!(owner instanceof Activity) || !((Activity) owner).isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.error("LoadingUtils", "dismiss loading failed: " + e.getMessage());
        }
    }

    public static void dismiss() {
        dismissLoading();
    }

    private static LinearLayout buildContent(Context context, String message, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);
        if (type == TYPE_LOADING) {
            box.addView(new ProgressBar(context));
        }
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, type == TYPE_LOADING ? pad / 2 : 0, 0, 0);
            box.addView(text);
        }
        return box;
    }
}

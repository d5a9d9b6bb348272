/*
 * Shows short messages over the current activity. From API 21 on they appear as a Snackbar on the
 * content view, with the soft keyboard closed first; on older versions one shared Toast is reused
 * across calls. Callers without an Activity context fall back to the top activity on the stack.
 * Any exception is printed and sent to the crash reporter instead of reaching the caller.
 */
package com.talnerel.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.talnerel.wallet.R;
import com.tencent.bugly.crashreport.CrashReport;

public class MessageUtils {

    /**
     * One Toast shared by every call on the older path; it is created on first use and afterwards
     * only given new text and shown again.
     */
    private static Toast toast = null;

    public static void showSnackbar(Context context, View targetView, String message, String actionMsg, View.OnClickListener listener) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports itself active, using targetView's
        // window token, so the Snackbar appears with the keyboard closed.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        }
        // The duration 0 is Snackbar's LENGTH_LONG constant. With the null action text and
        // listener that showToast passes, no action button is shown.
        Snackbar.make(targetView, message, 0).setAction(actionMsg, listener).setActionTextColor(context.getResources().getColor(R.color.blue)).show();
    }

    /**
     * Bookkeeping for the Toast path, read and written only inside the runnable posted to the UI
     * thread.
     */
    private static long currentTime, lastShowedTime;
    private static String lastMessage;

    /**
     * 显示消息提示
     */
    public static void showToast(Context context, final String message) {
        try {
            // Both display paths need an Activity window, so any other context is swapped for the
            // top activity; with no activity on the stack nothing is shown.
            if (!(context instanceof Activity)) {
                context = ActivityStack.getTopActivity();
                if (context == null) {
                    return;
                }
            }

            // Skips a destroyed or finishing activity so nothing is attached to a window that is
            // going away.
            if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View targetView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
                showSnackbar(context, targetView, message, null, null);
            } else {
                // The lambda needs an effectively final copy because context may have been
                // reassigned above.
                final Context finalContext = context;
                ((Activity) context).runOnUiThread(() -> {
                    // On the first call the Toast is created and shown, but lastMessage stays
                    // null, so the next call with the same text still goes through the branch that
                    // sets the text.
                    if (toast == null) {
                        toast = Toast.makeText(finalContext, message, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        currentTime = System.currentTimeMillis();
                        // A repeated message is shown again only when more than interval
                        // milliseconds have passed since lastShowedTime; with interval 0, any
                        // later millisecond is enough.
                        if (message.equals(lastMessage)) {
                            long interval = 0;
                            if (currentTime - lastShowedTime > interval) {
                                toast.show();
                            }
                        } else {
                            lastMessage = message;
                            toast.setText(message);
                            toast.show();
                        }
                    }
                    lastShowedTime = currentTime;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
}

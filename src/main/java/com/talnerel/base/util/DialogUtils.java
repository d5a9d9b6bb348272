/*
 * Every public method builds a MaterialDialog through builder, adds buttons (twoButtons adds the
 * negative one only when its text is non-empty), and wires each button to a listener. It then
 * hands the builder to show, which skips activities that are finishing or destroyed and logs
 * failures instead of throwing them. Most public names are aliases that forward to the one-button
 * or two-button showDialog. Callers learn of the user's choice only through the callbacks, because
 * every method returns void and the dialog cannot be cancelled.
 */
package com.talnerel.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

/**
 * Message, confirm and list dialogs (MaterialDialog). They ignore back presses and outside
 * touches, so the user leaves through a button and its callback.
 */
public class DialogUtils {

    private static MaterialDialog currentDialog;

    /** One button, or a button whose callback needs only the dialog and the button pressed. */
    public interface DialogCallback {
        /**
         * When a callback is given, call hands the press to it and does not dismiss the dialog
         * itself; with a null callback, call dismisses the dialog instead.
         */
        void onClick(DialogInterface dialog, DialogAction which);
    }

    /** Two buttons: positive and negative. */
    public interface DialogClickListener {
        /**
         * The defaults dismiss the dialog, so an implementation can override only the button it
         * cares about and let the other one just close the dialog.
         */
        default void onPositiveListener(DialogInterface dialog, DialogAction which) {
            dialog.dismiss();
        }

        default void onNegativeListener(DialogInterface dialog, DialogAction which) {
            dialog.dismiss();
        }
    }

    /** Two buttons, under the other names some screens use. */
    public interface DialogButtonListener {
        /**
         * These are the same dismissing defaults as in DialogClickListener, under other method
         * names; the confirm and list dialogs call these names.
         */
        default void onPositive(DialogInterface dialog, DialogAction which) {
            dialog.dismiss();
        }

        default void onNegative(DialogInterface dialog, DialogAction which) {
            dialog.dismiss();
        }
    }

    /** A list with two buttons; the selected item is passed back from the list of values. */
    public interface DialogListListener extends DialogButtonListener {
        /**
         * Receives values.get(position), not the shown text, and only when position falls inside
         * values.
         */
        void onItemSelected(DialogInterface dialog, Object object);

        /**
         * showListDialog never calls this; it runs only when some other code calls it.
         */
        default void onItemUnselected(DialogInterface dialog, Object object) {
        }
    }

    /**
     * A single-button dialog. The button goes through call, so a null callback still closes a
     * dialog that cannot be cancelled.
     */
    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
                                  DialogCallback callback) {
        show(builder(context, title, message)
                .positiveText(positiveText)
                .onPositive((dialog, which) -> call(callback, dialog, which)));
    }

    public static void showDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveText,
                                  CharSequence negativeText, DialogClickListener listener) {
        show(twoButtons(context, title, message, positiveText, negativeText)
                .onPositive((dialog, which) -> {
                    // With a null listener, neither button calls anything here.
                    if (listener != null) listener.onPositiveListener(dialog, which);
                })
                .onNegative((dialog, which) -> {
                    if (listener != null) listener.onNegativeListener(dialog, which);
                }));
    }

    /**
     * From here on, the one-button names forward to showDialog unchanged. The forms without a
     * callback pass null, so their button only dismisses the dialog.
     */
    public static void showDialogWithAction(Context context, CharSequence title, CharSequence message,
                                            CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showMessageDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText) {
        showDialog(context, title, message, positiveText, null);
    }

    public static void showMessageDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showTipDialog(Context context, CharSequence title, CharSequence message,
                                     CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showOneButtonDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showConfirm(Context context, CharSequence title, CharSequence message,
                                   CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText) {
        showDialog(context, title, message, positiveText, null);
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText, DialogCallback callback) {
        showDialog(context, title, message, positiveText, callback);
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText, CharSequence negativeText,
                                         DialogClickListener listener) {
        showDialog(context, title, message, positiveText, negativeText, listener);
    }

    /**
     * Has the same layout as the DialogClickListener form, but forwards the presses to onPositive
     * and onNegative.
     */
    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                         CharSequence positiveText, CharSequence negativeText,
                                         DialogButtonListener listener) {
        show(twoButtons(context, title, message, positiveText, negativeText)
                .onPositive((dialog, which) -> {
                    if (listener != null) listener.onPositive(dialog, which);
                })
                .onNegative((dialog, which) -> {
                    if (listener != null) listener.onNegative(dialog, which);
                }));
    }

    public static void showChoiceDialog(Context context, CharSequence title, CharSequence message,
                                        CharSequence positiveText, CharSequence negativeText,
                                        DialogClickListener listener) {
        showDialog(context, title, message, positiveText, negativeText, listener);
    }

    /**
     * @param itemList the texts shown, in the order of values
     * @param values   what onItemSelected receives for the item at the same position
     */
    public static <T> void showListDialog(Context context, CharSequence title, CharSequence message,
                                          CharSequence positiveText, CharSequence negativeText,
                                          List<String> itemList, List<T> values, DialogListListener listener) {
        // itemList and values are paired by position. For example, with three items and two
        // values, tapping the third item gives position 2, and 2 < 2 fails, so onItemSelected is
        // not called.
        show(twoButtons(context, title, message, positiveText, negativeText)
                .items(itemList)
                .itemsCallback((dialog, itemView, position, text) -> {
                    if (listener != null && values != null && position >= 0 && position < values.size()) {
                        listener.onItemSelected(dialog, values.get(position));
                    }
                })
                .onPositive((dialog, which) -> {
                    if (listener != null) listener.onPositive(dialog, which);
                })
                .onNegative((dialog, which) -> {
                    if (listener != null) listener.onNegative(dialog, which);
                }));
    }

    private static MaterialDialog.Builder twoButtons(Context context, CharSequence title, CharSequence message,
                                                     CharSequence positiveText, CharSequence negativeText) {
        MaterialDialog.Builder builder = builder(context, title, message).positiveText(positiveText);
        // With null or empty negative text the dialog has one button, so the negative listener can
        // never be reached.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.negativeText(negativeText);
        }
        return builder;
    }

    private static MaterialDialog.Builder builder(Context context, CharSequence title, CharSequence message) {
        // Turning off both cancel paths means that neither a back press nor an outside touch
        // closes the dialog. A button press is the only way out.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .cancelable(false);
        // An empty title or message is left off rather than shown as a blank area.
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.content(message);
        }
        return builder;
    }

    private static void call(DialogCallback callback, DialogInterface dialog, DialogAction which) {
        // A null callback falls back to dismissing, so the only button of a dialog that cannot be
        // cancelled still closes it.
        if (callback != null) {
            callback.onClick(dialog, which);
        } else {
            dialog.dismiss();
        }
    }

    private static void show(MaterialDialog.Builder builder) {
        try {
            Context context = builder.getContext();
            // If the owning activity is finishing or destroyed, nothing is shown and no error is
            // logged.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return;
            }
            // Any exception from show is caught below and only logged, so the caller cannot tell
            // that no dialog appeared.
            currentDialog = builder.show();
        } catch (Exception e) {
            LogUtils.error("DialogUtils", "show dialog failed: " + e.getMessage());
        }
    }
}

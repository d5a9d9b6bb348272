// Stand-in for the in-house liveness SDK (com.talnerel.liveness, not in the tree), written from the
// calls the app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.talnerel.liveness.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** The SDK's prompt after a failed capture: a message with cancel and retry. */
public class FaceDetectController {
    private final Context context;
    private AlertDialog dialog;
    private View.OnClickListener cancelListener;
    private View.OnClickListener retryListener;
    private String title;
    private String message;

    public FaceDetectController(Context context) {
        this.context = context;
    }

    public void init() {
        title = "人脸检测";
        message = "";
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void setExpression(String expression) {
        this.title = expression;
    }

    public void setTips(String tips) {
        this.message = tips;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title == null ? "" : title)
                .setMessage(message == null ? "" : message)
                .setNegativeButton("取消", (d, w) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                })
                .setPositiveButton("重试", (d, w) -> {
                    if (retryListener != null) {
                        retryListener.onClick(null);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Base activity for the web screens. It gives subclasses two dialogs that the user cannot dismiss
 * without a button, stores itself as context in onCreate, and makes resource lookups use the
 * default configuration.
 */
package com.talnerel.wallet.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BaseWebActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it is null before that point.
     */
    protected Context context;

    /**
     * setCancelable(false) means the back key and outside taps cannot close the dialog; only the
     * "确定" or "取消" button does. Either listener may be null, and the button still closes the
     * dialog.
     */
    protected void showConfirmDialog(String message,
                                     DialogInterface.OnClickListener onClickListener,
                                     DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", onClickListener)
                .setNegativeButton("取消", cancelClickListener)
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same rule as showConfirmDialog, but with a single "确定" button.
     */
    protected void showAlertDialog(String message,
                                   DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("确定", onClickListener)
                .create()
                .show();

    }

    @Override
    public Resources getResources() {
        // Every call resets a Configuration to defaults, which includes a font scale of 1.0, and
        // applies it to the shared Resources. Text is therefore sized as if the system font size
        // were the default.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BaseWebActivity.this;
        this.getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

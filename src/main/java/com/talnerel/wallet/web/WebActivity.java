/*
 * Hosts a WebFragment built from the launching intent's extras in R.id.container. It forwards
 * activity results to the fragment so file-chooser picks reach the page, and turns the Back key
 * into web history navigation while there is history.
 */
package com.talnerel.wallet.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.talnerel.wallet.R;
import com.talnerel.base.activity.BaseActivity;

public class WebActivity extends BaseActivity {
    WebFragment webFragment;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // webFragment is assigned in onCreate. The forwarded result is how a picked file or camera
        // photo reaches the page's file input.
        webFragment.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        final Intent startIntent = getIntent();
        webFragment = WebFragment.newInstance(startIntent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webFragment).show
        (webFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the WebView has history to go back to. Otherwise the default
        // handling runs, which normally finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webFragment.getWebView().canGoBack()) {
            webFragment.getWebView().goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

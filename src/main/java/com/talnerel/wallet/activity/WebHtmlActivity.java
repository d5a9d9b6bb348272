/*
 * Hosts a WebFragment that is built from this activity's intent extras and placed in the container
 * view. The activity forwards every activity result to that fragment. The back key first steps
 * back through the WebView's history and only leaves the screen when there is no earlier page.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.wallet.web.WebFragment;

public class WebHtmlActivity extends BaseActivity {

    WebFragment htmlFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; htmlFragment is set in onCreate,
        // before any result can arrive.
        htmlFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is named through the wallet R class, because the imported R is the material
        // library's; the container id in the transaction below resolves through that imported
        // class.
        setContentView(com.talnerel.wallet.R.layout.activity_web_html);

        htmlFragment = WebFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,htmlFragment)
                .show(htmlFragment)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has an earlier page, the back key goes there and the event is
        // consumed; otherwise default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && htmlFragment.getWebView().canGoBack()) {
            htmlFragment.getWebView().goBack(); //goBack（）表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

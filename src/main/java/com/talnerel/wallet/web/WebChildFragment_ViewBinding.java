package com.talnerel.wallet.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the two WebChildFragment views. The constructor looks up each id in source and assigns the
 * view to the target's field, throwing if a view is missing or has the wrong type. unbind nulls
 * the fields and drops the target, so calling unbind a second time throws IllegalStateException.
 */
public class WebChildFragment_ViewBinding implements Unbinder {
  private WebChildFragment target;

  @UiThread
  public WebChildFragment_ViewBinding(WebChildFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, 2131364328, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, 2131363492, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
  }
}

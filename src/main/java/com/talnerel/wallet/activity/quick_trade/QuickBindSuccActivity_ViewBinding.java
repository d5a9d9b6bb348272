/*
 * Binds QuickBindSuccActivity's title bar, tip and countdown views from the given root view, and
 * sends taps on the right title text to its onClick. Lookups fail at once if a view is missing or
 * has the wrong type. unbind nulls those fields, removes the listener and throws if called a
 * second time.
 */
package com.talnerel.wallet.activity.quick_trade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QuickBindSuccActivity_ViewBinding implements Unbinder {
  private QuickBindSuccActivity target;

  private View titleRightView;

  @UiThread
  public QuickBindSuccActivity_ViewBinding(final QuickBindSuccActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleLeft = Utils.findRequiredViewAsType(source, R.id.mTitleLeft, "field 'mTitleLeft'", ImageView.class);
    target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.mTitleMid, "field 'mTitleMid'", TextView.class);
    // The right title text is both a field and a click source, so it is looked up once as a View
    // and kept for removing the listener later.
    view = Utils.findRequiredView(source, R.id.mTitleRight, "field 'mTitleRight' and method 'onClick'");
    target.mTitleRight = Utils.castView(view, R.id.mTitleRight, "field 'mTitleRight'", TextView.class);
    titleRightView = view;
    // Clicks arriving in quick succession are debounced, so onClick, which posts the event and
    // finishes, runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mBindTip = Utils.findRequiredViewAsType(source, R.id.mBindTip, "field 'mBindTip'", TextView.class);
    target.mTimeTip = Utils.findRequiredViewAsType(source, R.id.mTimeTip, "field 'mTimeTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickBindSuccActivity target = this.target;
    // A null target marks bindings already cleared, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeft = null;
    target.mTitleMid = null;
    target.mTitleRight = null;
    target.mBindTip = null;
    target.mTimeTip = null;

    // Without this, the view would keep a listener pointing at the activity after unbinding.
    titleRightView.setOnClickListener(null);
    titleRightView = null;
  }
}

/*
 * Binds IdentityAuthSmsDialog's views and clicks: the constructor looks up six required views by
 * id and assigns them to the dialog's fields. It also gives the close, countdown and confirm views
 * a debouncing listener that forwards to the dialog's onClick. unbind may run once; it clears
 * every field and detaches the three listeners.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

public class IdentityAuthSmsDialog_ViewBinding implements Unbinder {
  private IdentityAuthSmsDialog target;

  private View view2131362546;

  private View view2131364196;

  private View view2131364093;

  @UiThread
  public IdentityAuthSmsDialog_ViewBinding(IdentityAuthSmsDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the described field when the id is missing or the
    // view has another type.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'mIvClose' and method 'onClick'");
    target.mIvClose = Utils.castView(view, R.id.ivClose, "field 'mIvClose'", ImageView.class);
    // Kept so unbind can detach this listener later.
    view2131362546 = view;
    // The debouncing listener filters rapid repeat clicks before forwarding to onClick, where the
    // view id selects the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'mTvPhone'", TextView.class);
    target.mVerifyCodeView = Utils.findRequiredViewAsType(source, R.id.verifyCodeView, "field 'mVerifyCodeView'", VerifyCodeView.class);
    view = Utils.findRequiredView(source, R.id.tvCountdown, "field 'mTvCountDown' and method 'onClick'");
    target.mTvCountDown = Utils.castView(view, R.id.tvCountdown, "field 'mTvCountDown'", TextView.class);
    view2131364196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSure, "field 'mTvSure' and method 'onClick'");
    target.mTvSure = Utils.castView(view, R.id.tvSure, "field 'mTvSure'", TextView.class);
    view2131364093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IdentityAuthSmsDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvClose = null;
    target.mTvPhone = null;
    target.mVerifyCodeView = null;
    target.mTvCountDown = null;
    target.mTvSure = null;

    // Listeners are detached so the views no longer reference the dialog through target.
    view2131362546.setOnClickListener(null);
    view2131362546 = null;
    view2131364196.setOnClickListener(null);
    view2131364196 = null;
    view2131364093.setOnClickListener(null);
    view2131364093 = null;
  }
}

/*
 * Connects the dialog's fields to views in its inflated layout, wires three clickable views to its
 * onClick, and undoes all of it in unbind. The constructor looks up each view by id and fails if a
 * required view is missing or of the wrong type. It keeps references to the clickable views so
 * that their listeners can be removed later.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

public class AuthSmsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private AuthSmsDialog target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  private View viewIvClose;

  private View viewTvCountDown;

  private View viewBtnPhoneAuthSure;

  @UiThread
  public AuthSmsDialog_ViewBinding(AuthSmsDialog target, View source) {
    this.target = target;

    View view;
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onClick'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    viewIvClose = view;
    // Debouncing drops taps that arrive in quick succession. All three listeners pass the clicked
    // view to the same onClick, which dispatches by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvPhoneNo = Utils.findRequiredViewAsType(source, R.id.tv_phone_no, "field 'mTvPhoneNo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_count_down, "field 'mTvCountDown' and method 'onClick'");
    target.mTvCountDown = Utils.castView(view, R.id.tv_count_down, "field 'mTvCountDown'", TextView.class);
    viewTvCountDown = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_phone_auth_sure, "field 'mBtnPhoneAuthSure' and method 'onClick'");
    target.mBtnPhoneAuthSure = Utils.castView(view, R.id.btn_phone_auth_sure, "field 'mBtnPhoneAuthSure'", Button.class);
    viewBtnPhoneAuthSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mVerifyCodeView = Utils.findRequiredViewAsType(source, R.id.verify_code_view, "field 'mVerifyCodeView'", VerifyCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthSmsDialog target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mIvClose = null;
    target.mTvPhoneNo = null;
    target.mTvCountDown = null;
    target.mBtnPhoneAuthSure = null;
    target.mVerifyCodeView = null;

    // Removing the listeners stops clicks from reaching a dialog whose view fields are now null.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTvCountDown.setOnClickListener(null);
    viewTvCountDown = null;
    viewBtnPhoneAuthSure.setOnClickListener(null);
    viewBtnPhoneAuthSure = null;
  }
}

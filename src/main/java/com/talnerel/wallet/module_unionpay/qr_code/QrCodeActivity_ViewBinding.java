/*
 * Binds QrCodeActivity's annotated view fields and click handler to views under a given root. The
 * constructor looks up each required view by id and type. The help and save buttons get debouncing
 * listeners that forward to the activity's onClick, so rapid repeat taps are collapsed. unbind
 * nulls the fields, removes both listeners and releases the activity; calling it twice throws.
 */
package com.talnerel.wallet.module_unionpay.qr_code;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QrCodeActivity_ViewBinding implements Unbinder {
  private QrCodeActivity target;

  /**
   * The button views are kept so unbind can remove their listeners.
   */
  private View helpView;

  private View saveView;

  @UiThread
  public QrCodeActivity_ViewBinding(final QrCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mTvConsumeName = Utils.findRequiredViewAsType(source, R.id.qr_tv_consume_name, "field 'mTvConsumeName'", AppCompatTextView.class);
    target.mTvLiftTime = Utils.findRequiredViewAsType(source, R.id.qr_tv_life_time, "field 'mTvLiftTime'", AppCompatTextView.class);
    target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.qr_tv_money, "field 'mTvMoney'", AppCompatTextView.class);
    target.mIvQrCode = Utils.findRequiredViewAsType(source, R.id.qr_iv_code, "field 'mIvQrCode'", AppCompatImageView.class);
    target.mTvQrCodeValue = Utils.findRequiredViewAsType(source, R.id.tv_qr_code_value, "field 'mTvQrCodeValue'", AppCompatTextView.class);
    target.mViewQrCode = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mViewQrCode'", LinearLayout.class);
    // The description string names the target method and is used only to report a missing view.
    view = Utils.findRequiredView(source, R.id.btn_help, "method 'onClick'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
    saveView = view;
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
    QrCodeActivity target = this.target;
    // target is nulled below, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvConsumeName = null;
    target.mTvLiftTime = null;
    target.mTvMoney = null;
    target.mIvQrCode = null;
    target.mTvQrCodeValue = null;
    target.mViewQrCode = null;

    helpView.setOnClickListener(null);
    helpView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}

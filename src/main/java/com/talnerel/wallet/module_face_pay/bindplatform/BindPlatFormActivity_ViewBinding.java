/*
 * Wires the bind screen's three views to BindPlatFormActivity's fields and routes clicks on the
 * scan icon and the confirm button to its onClick; unbind undoes all of it.
 */
package com.talnerel.wallet.module_face_pay.bindplatform;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class BindPlatFormActivity_ViewBinding implements Unbinder {
  private BindPlatFormActivity target;

  private View ivBindPlatformView;

  private View btnBindPlatformSureView;

  @UiThread
  public BindPlatFormActivity_ViewBinding(final BindPlatFormActivity target, View source) {
    this.target = target;

    View view;
    // These are required lookups: a missing view, or one of the wrong type, fails here with the
    // quoted description in the message.
    target.mEtPlatformCode = Utils.findRequiredViewAsType(source, R.id.et_platform_code, "field 'mEtPlatformCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_bindPlatform, "field 'mIvBindPlatform' and method 'onClick'");
    target.mIvBindPlatform = Utils.castView(view, R.id.iv_bindPlatform, "field 'mIvBindPlatform'", ImageView.class);
    ivBindPlatformView = view;
    // DebouncingOnClickListener swallows clicks that arrive in quick succession, so a double tap
    // on confirm does not send two bind requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bindPlatform_sure, "field 'mBtnBindPlatformSure' and method 'onClick'");
    target.mBtnBindPlatformSure = Utils.castView(view, R.id.btn_bindPlatform_sure, "field 'mBtnBindPlatformSure'", Button.class);
    btnBindPlatformSureView = view;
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
    BindPlatFormActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPlatformCode = null;
    target.mIvBindPlatform = null;
    target.mBtnBindPlatformSure = null;

    // Listeners are removed from the saved views so that they no longer hold the activity.
    ivBindPlatformView.setOnClickListener(null);
    ivBindPlatformView = null;
    btnBindPlatformSureView.setOnClickListener(null);
    btnBindPlatformSureView = null;
  }
}

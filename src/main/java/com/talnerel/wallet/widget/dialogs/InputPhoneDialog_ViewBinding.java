/*
 * Binds InputPhoneDialog: the constructor assigns the phone input and title fields and attaches
 * debouncing click listeners to the close, cancel and confirm views, all forwarding to the
 * dialog's onClick. The three clickable views are kept only in this object so unbind can detach
 * them. unbind may run once; it clears both fields and all three listeners.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class InputPhoneDialog_ViewBinding implements Unbinder {
  private InputPhoneDialog target;

  private View view2131362546;

  private View view2131363997;

  private View view2131364201;

  @UiThread
  public InputPhoneDialog_ViewBinding(InputPhoneDialog target, View source) {
    this.target = target;

    View view;
    target.mEtPhoneNo = Utils.findRequiredViewAsType(source, R.id.etPhoneNo, "field 'mEtPhoneNo'", EditText.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    // These three views have no field in the dialog; the description names only the method and is
    // used in the lookup's error message.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClick'");
    view2131362546 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onClick'");
    view2131363997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvConfirm, "method 'onClick'");
    view2131364201 = view;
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
    InputPhoneDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtPhoneNo = null;
    target.mTvTitle = null;

    view2131362546.setOnClickListener(null);
    view2131362546 = null;
    view2131363997.setOnClickListener(null);
    view2131363997 = null;
    view2131364201.setOnClickListener(null);
    view2131364201 = null;
  }
}

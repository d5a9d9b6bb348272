/*
 * Binds the views of the SMS-login fragment's layout to the fragment's fields and sends clicks on
 * eight of them to the fragment's single onClick. The constructor looks up each view by id in
 * source and casts it to the field's type. It stores the view in the target's field, and for each
 * clickable view it also keeps the view here so unbind can detach its listener. unbind clears the
 * target first, so it must follow the constructor and may run only once; a second call throws
 * IllegalStateException.
 */
package com.talnerel.wallet.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.CountDownTimerButton;

public class LoginSmsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private LoginSmsFragment target;

  /**
   * Held apart from the target's typed field so unbind can still reach the view to remove its
   * listener after that field is nulled.
   */
  private View btnGetSmsView;

  private View btnLoginView;

  private View tvRegisterAccountView;

  private View tvLoginPwdView;

  private View ivPicCodeView;

  private View ivBtnClearView;

  private View tvNoImageCodeView;

  private View ivSelectBoxView;

  @UiThread
  public LoginSmsFragment_ViewBinding(final LoginSmsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent from source or the view is not an EditText,
    // so the layout must keep these ids and types.
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    target.etInputSms = Utils.findRequiredViewAsType(source, R.id.et_input_sms, "field 'etInputSms'", EditText.class);
    target.etInputImageCode = Utils.findRequiredViewAsType(source, R.id.et_input_image_code, "field 'etInputImageCode'", EditText.class);
    // The description string only labels this binding in the error raised when the id is missing;
    // it names both the field and the onClick method wired below.
    view = Utils.findRequiredView(source, R.id.btn_get_sms, "field 'btnGetSms' and method 'onClick'");
    target.btnGetSms = Utils.castView(view, R.id.btn_get_sms, "field 'btnGetSms'", CountDownTimerButton.class);
    btnGetSmsView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All eight listeners call the same onClick with the tapped view, so the fragment must
        // tell them apart by the view's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_account, "field 'tvRegisterAccount' and method 'onClick'");
    target.tvRegisterAccount = Utils.castView(view, R.id.tv_register_account, "field 'tvRegisterAccount'", TextView.class);
    tvRegisterAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_pwd, "field 'tvLoginPwd' and method 'onClick'");
    target.tvLoginPwd = Utils.castView(view, R.id.tv_login_pwd, "field 'tvLoginPwd'", TextView.class);
    tvLoginPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pic_code, "field 'ivPicCode' and method 'onClick'");
    target.ivPicCode = Utils.castView(view, R.id.iv_pic_code, "field 'ivPicCode'", ImageView.class);
    ivPicCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_clear, "field 'ivBtnClear' and method 'onClick'");
    target.ivBtnClear = Utils.castView(view, R.id.iv_btn_clear, "field 'ivBtnClear'", ImageView.class);
    ivBtnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_no_image_code, "field 'tvNoImageCode' and method 'onClick'");
    target.tvNoImageCode = Utils.castView(view, R.id.tv_no_image_code, "field 'tvNoImageCode'", TextView.class);
    tvNoImageCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_box, "field 'ivSelectBox' and method 'onClick'");
    target.ivSelectBox = Utils.castView(view, R.id.iv_select_box, "field 'ivSelectBox'", ImageView.class);
    ivSelectBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Bound without a listener, so it has no view field here and unbind only nulls the target's
    // field.
    target.tvIsAgree = Utils.findRequiredViewAsType(source, R.id.tv_is_agree, "field 'tvIsAgree'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginSmsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so the check above trips on every later call.
    this.target = null;

    target.etNumber = null;
    target.etInputSms = null;
    target.etInputImageCode = null;
    target.btnGetSms = null;
    target.btnLogin = null;
    target.tvRegisterAccount = null;
    target.tvLoginPwd = null;
    target.ivPicCode = null;
    target.ivBtnClear = null;
    target.tvNoImageCode = null;
    target.ivSelectBox = null;
    target.tvIsAgree = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so a view that
    // is kept around no longer holds the fragment.
    btnGetSmsView.setOnClickListener(null);
    btnGetSmsView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    tvRegisterAccountView.setOnClickListener(null);
    tvRegisterAccountView = null;
    tvLoginPwdView.setOnClickListener(null);
    tvLoginPwdView = null;
    ivPicCodeView.setOnClickListener(null);
    ivPicCodeView = null;
    ivBtnClearView.setOnClickListener(null);
    ivBtnClearView = null;
    tvNoImageCodeView.setOnClickListener(null);
    tvNoImageCodeView = null;
    ivSelectBoxView.setOnClickListener(null);
    ivSelectBoxView = null;
  }
}

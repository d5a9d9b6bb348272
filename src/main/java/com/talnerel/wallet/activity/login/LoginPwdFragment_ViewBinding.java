/*
 * Connects a LoginPwdFragment to the views of its inflated layout and later disconnects it. The
 * constructor looks up each required view in the given source view and stores it in the matching
 * field of the fragment. For ten clickable views it also installs a listener that forwards the
 * click to the fragment's single onClick method, which must tell them apart by view id. Those ten
 * views are also kept in this object's own fields, so unbind can remove their listeners after the
 * fragment's fields have been cleared. unbind may be called once per binding; a second call
 * throws.
 */
package com.talnerel.wallet.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.CountDownTimerButton;
import com.talnerel.wallet.widget.CustomScrollView;

/**
 * Implements Unbinder so the owner can release all view references with one unbind call when the
 * fragment's view goes away.
 */
public class LoginPwdFragment_ViewBinding implements Unbinder {
  private LoginPwdFragment target;

  /**
   * Each view field below holds one clicked view with a listener attached; unbind needs them
   * because it has already nulled the fragment's own copies before it clears listeners.
   */
  private View viewClearPhone;

  private View viewLogin;

  private View viewClearPwd;

  private View viewGetSms;

  private View viewNoImageCode;

  private View viewSelectBox;

  private View viewPicCode;

  private View viewLoginSms;

  private View viewForgetPwd;

  private View viewRegisterAccount;

  @UiThread
  public LoginPwdFragment_ViewBinding(final LoginPwdFragment target, View source) {
    // Kept so unbind can reach the fragment, and so a repeated unbind can be detected through a
    // null value.
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type; the quoted text only names the field in that error message.
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", SipEditText.class);
    // For clickable views the lookup and the cast are split, so the same untyped view can be cast
    // into the field and also stored for later listener removal.
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tvForgetPwd' and method 'onClick'");
    target.tvForgetPwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'tvForgetPwd'", TextView.class);
    viewForgetPwd = view;
    // The debouncing listener suppresses rapid repeat clicks, and doClick passes the view so
    // target.onClick can switch on its id; all ten listeners have this same shape.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_register_account, "field 'tvRegisterAccount' and method 'onClick'");
    target.tvRegisterAccount = Utils.castView(view, R.id.tv_register_account, "field 'tvRegisterAccount'", TextView.class);
    viewRegisterAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_sms, "field 'tvLoginSms' and method 'onClick'");
    target.tvLoginSms = Utils.castView(view, R.id.tv_login_sms, "field 'tvLoginSms'", TextView.class);
    viewLoginSms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_phone, "field 'btnClearPhone' and method 'onClick'");
    target.btnClearPhone = Utils.castView(view, R.id.btn_clear_phone, "field 'btnClearPhone'", ImageView.class);
    viewClearPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear_pwd, "field 'btnClearPwd' and method 'onClick'");
    target.btnClearPwd = Utils.castView(view, R.id.btn_clear_pwd, "field 'btnClearPwd'", ImageView.class);
    viewClearPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_box, "field 'ivSelectBox' and method 'onClick'");
    target.ivSelectBox = Utils.castView(view, R.id.iv_select_box, "field 'ivSelectBox'", ImageView.class);
    viewSelectBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are only looked up and cast, with no listener and no entry
    // among this object's fields.
    target.tvIsAgree = Utils.findRequiredViewAsType(source, R.id.tv_is_agree, "field 'tvIsAgree'", TextView.class);
    // The fragment's field is named evImageCode while the layout id is et_image_code; matching is
    // by the id given here, not by the field name.
    target.evImageCode = Utils.findRequiredViewAsType(source, R.id.et_image_code, "field 'evImageCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_no_image_code, "field 'tvNoImageCode' and method 'onClick'");
    target.tvNoImageCode = Utils.castView(view, R.id.tv_no_image_code, "field 'tvNoImageCode'", TextView.class);
    viewNoImageCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_pic_code, "field 'ivPicCode' and method 'onClick'");
    target.ivPicCode = Utils.castView(view, R.id.iv_pic_code, "field 'ivPicCode'", ImageView.class);
    viewPicCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etInputSms = Utils.findRequiredViewAsType(source, R.id.et_input_sms, "field 'etInputSms'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_sms, "field 'btnGetSms' and method 'onClick'");
    // The SMS button is cast to the CountDownTimerButton widget, so the layout must declare that
    // class for this id or the type check fails.
    target.btnGetSms = Utils.castView(view, R.id.btn_get_sms, "field 'btnGetSms'", CountDownTimerButton.class);
    viewGetSms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llImageCode = Utils.findRequiredViewAsType(source, R.id.ll_image_code, "field 'llImageCode'", LinearLayout.class);
    target.llSmsCode = Utils.findRequiredViewAsType(source, R.id.ll_sms_code, "field 'llSmsCode'", LinearLayout.class);
    target.llToRegister = Utils.findRequiredViewAsType(source, R.id.ll_to_register, "field 'llToRegister'", LinearLayout.class);
    target.llBottomCopyrignt = Utils.findRequiredViewAsType(source, R.id.ll_bottom_copyrignt, "field 'llBottomCopyrignt'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", CustomScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the rest of the method can still null the
    // fragment's views.
    LoginPwdFragment target = this.target;
    // A second unbind finds target already null and fails instead of touching listeners that were
    // already removed.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling these fields drops the fragment's references to the destroyed view tree; any later
    // use of them in the fragment would hit null.
    target.etNumber = null;
    target.etPassword = null;
    target.tvForgetPwd = null;
    target.btnLogin = null;
    target.tvRegisterAccount = null;
    target.tvLoginSms = null;
    target.btnClearPhone = null;
    target.btnClearPwd = null;
    target.ivSelectBox = null;
    target.tvIsAgree = null;
    target.evImageCode = null;
    target.tvNoImageCode = null;
    target.ivPicCode = null;
    target.etInputSms = null;
    target.btnGetSms = null;
    target.llImageCode = null;
    target.llSmsCode = null;
    target.llToRegister = null;
    target.llBottomCopyrignt = null;
    target.scrollView = null;

    // Removing the listeners breaks the link from each view back to the fragment, since every
    // anonymous listener captures target.
    viewForgetPwd.setOnClickListener(null);
    viewForgetPwd = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewRegisterAccount.setOnClickListener(null);
    viewRegisterAccount = null;
    viewLoginSms.setOnClickListener(null);
    viewLoginSms = null;
    viewClearPhone.setOnClickListener(null);
    viewClearPhone = null;
    viewClearPwd.setOnClickListener(null);
    viewClearPwd = null;
    viewSelectBox.setOnClickListener(null);
    viewSelectBox = null;
    viewNoImageCode.setOnClickListener(null);
    viewNoImageCode = null;
    viewPicCode.setOnClickListener(null);
    viewPicCode = null;
    viewGetSms.setOnClickListener(null);
    viewGetSms = null;
  }
}

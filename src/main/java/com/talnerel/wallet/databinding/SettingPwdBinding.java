/*
 * Declares the three views of layout setting_pwd that screen code uses: two SipEditText inputs and
 * a submit Button. Inflation and binding go through DataBindingUtil. SettingPwdBindingImpl maps
 * the views and calls the protected constructor, which stores them in final fields.
 */
package com.talnerel.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.talnerel.wallet.R;

/**
 * Binding of layout setting_pwd (register step 2: set the login password).
 */
public abstract class SettingPwdBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final SipEditText etConfirmPwd;

  @NonNull
  public final SipEditText etNewPwd;

  /**
   * Parameters come in the order btnSubmit, etConfirmPwd, etNewPwd; SettingPwdBindingImpl passes
   * slots 3, 2 and 1 of its mapped array to match.
   */
  protected SettingPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSubmit, SipEditText etConfirmPwd, SipEditText etNewPwd) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
    this.etConfirmPwd = etConfirmPwd;
    this.etNewPwd = etNewPwd;
  }

  @NonNull
  public static SettingPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.setting_pwd, root, attachToRoot);
  }

  @NonNull
  public static SettingPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.setting_pwd, null, false);
  }

  public static SettingPwdBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}

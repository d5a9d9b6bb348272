/*
 * Connects SettingActivity's annotated fields to the views in its layout and sends taps on the
 * seven clickable views to onClickView. The constructor looks up each view by id, casts it to the
 * field's type and, for clickable ones, installs a debouncing click listener. Clickable views are
 * also remembered in private fields so that unbind can remove their listeners later. unbind
 * reverses this work once: it clears the activity's fields and listeners and refuses a second
 * call.
 */
package com.talnerel.wallet.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ExtendView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which doubles as the marker that bindings have already been released.
   */
  private SettingActivity target;

  /**
   * Each clickable view is kept here because unbind must detach its listener after the activity's
   * own field has been set to null.
   */
  private View viewEvPwdChange;

  private View viewEvAbout;

  private View viewLogout;

  private View viewEvChangeEnvironment;

  private View viewEvInsurance;

  private View viewBtnSave;

  private View viewEvPrivacyAgreement;

  /**
   * findRequiredView throws, with the given description in its message, when the layout lacks the
   * id, so every id here must exist in the inflated layout.
   */
  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ev_pwd_change, "field 'evPwdChange' and method 'onClickView'");
    target.evPwdChange = Utils.castView(view, R.id.ev_pwd_change, "field 'evPwdChange'", ExtendView.class);
    viewEvPwdChange = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap reaches onClickView only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ev_about, "field 'evAbout' and method 'onClickView'");
    target.evAbout = Utils.castView(view, R.id.ev_about, "field 'evAbout'", ExtendView.class);
    viewEvAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'logout' and method 'onClickView'");
    target.logout = Utils.castView(view, R.id.logout, "field 'logout'", Button.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // Divider views are bound without listeners and without a cast, since their field type is
    // plain View.
    target.line0 = Utils.findRequiredView(source, R.id.line0, "field 'line0'");
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    view = Utils.findRequiredView(source, R.id.ev_change_environment, "field 'evChangeEnvironment' and method 'onClickView'");
    target.evChangeEnvironment = Utils.castView(view, R.id.ev_change_environment, "field 'evChangeEnvironment'", ExtendView.class);
    viewEvChangeEnvironment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ev_insurance, "field 'evInsurance' and method 'onClickView'");
    target.evInsurance = Utils.castView(view, R.id.ev_insurance, "field 'evInsurance'", ExtendView.class);
    viewEvInsurance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast for views that take no clicks.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    target.mEtCityCode = Utils.findRequiredViewAsType(source, R.id.et_city_code, "field 'mEtCityCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onClickView'");
    target.mBtnSave = Utils.castView(view, R.id.btn_save, "field 'mBtnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    view = Utils.findRequiredView(source, R.id.ev_privacy_agreement, "field 'evPrivacyAgreement' and method 'onClickView'");
    target.evPrivacyAgreement = Utils.castView(view, R.id.ev_privacy_agreement, "field 'evPrivacyAgreement'", ExtendView.class);
    viewEvPrivacyAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means any later call sees the bindings as cleared.
    this.target = null;

    target.evPwdChange = null;
    target.evAbout = null;
    target.logout = null;
    target.line0 = null;
    target.line2 = null;
    target.evChangeEnvironment = null;
    target.evInsurance = null;
    target.rootView = null;
    target.mEtCityCode = null;
    target.mBtnSave = null;
    target.line1 = null;
    target.evPrivacyAgreement = null;
    target.line3 = null;

    // Listeners are removed through the remembered views, because the activity's fields were
    // already nulled above and each listener holds the activity.
    viewEvPwdChange.setOnClickListener(null);
    viewEvPwdChange = null;
    viewEvAbout.setOnClickListener(null);
    viewEvAbout = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewEvChangeEnvironment.setOnClickListener(null);
    viewEvChangeEnvironment = null;
    viewEvInsurance.setOnClickListener(null);
    viewEvInsurance = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewEvPrivacyAgreement.setOnClickListener(null);
    viewEvPrivacyAgreement = null;
  }
}

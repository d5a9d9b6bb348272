/*
 * Looks up the merchant info screen's widgets inside a source view and stores each one in the
 * matching field of the activity. It also wires ten of those widgets to the activity's single
 * onClick handler through debounced listeners. The constructor does every lookup at once, so the
 * layout must contain every listed id or construction fails. unbind reverses the work by clearing
 * the activity's fields and then detaching each listener, and it may run only once.
 */
package com.talnerel.wallet.activity.auth.auth_merchant_info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnerel.wallet.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AuthMerchantInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being filled in; set in the constructor and cleared first in unbind, so a null value
   * marks the binding as already released.
   */
  private AuthMerchantInfoActivity target;

  /**
   * Each of these fields keeps a clickable view only so unbind can detach its listener; widgets
   * that get no listener are not kept by the binding.
   */
  private View viewTitleLeft;

  private View viewRbSelfEmployed;

  private View viewRbIndividualBusiness;

  private View viewIvDoorPhoto;

  private View viewIvPremisesPhoto;

  private View viewIvCashierDeskPhoto;

  private View viewIvBusinessLicensePhoto;

  private View viewIvTenancyAgreementsPhoto;

  private View viewBtnNext;

  private View viewIvLocation;

  /**
   * Must run on the main thread after the layout is inflated into source, since each lookup
   * searches source's view tree and fails for any id it cannot find.
   */
  @UiThread
  public AuthMerchantInfoActivity_ViewBinding(AuthMerchantInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the quoted field and method when the id
    // is absent, so a removed or renamed layout id fails here at bind time rather than later as a
    // null field.
    view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
    // castView checks the found view against the expected class and reports a mismatch by field
    // name, so changing a widget's type in the layout means changing the activity's field type
    // too.
    target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", ImageView.class);
    viewTitleLeft = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the next
    // main-loop pass, so a fast double tap reaches onClick once; the listener also holds target,
    // which is why unbind must clear it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view goes to this same onClick, so the activity must tell them apart by
        // v's id, and a newly wired view needs its id handled there.
        target.onClick(v);
      }
    });
    // Views with no click handler are found and cast in one step and are not kept by the binding,
    // since nothing needs detaching later.
    target.titleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'titleMid'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", TextView.class);
    // A click listener fires on every tap, not only on a change of checked state, so onClick runs
    // even when this radio button is already checked.
    view = Utils.findRequiredView(source, R.id.rb_self_employed, "field 'rbSelfEmployed' and method 'onClick'");
    target.rbSelfEmployed = Utils.castView(view, R.id.rb_self_employed, "field 'rbSelfEmployed'", RadioButton.class);
    viewRbSelfEmployed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_individual_business, "field 'rbIndividualBusiness' and method 'onClick'");
    target.rbIndividualBusiness = Utils.castView(view, R.id.rb_individual_business, "field 'rbIndividualBusiness'", RadioButton.class);
    viewRbIndividualBusiness = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.timeListText = Utils.findRequiredViewAsType(source, R.id.time_list_text, "field 'timeListText'", RadioGroup.class);
    target.etShopShortName = Utils.findRequiredViewAsType(source, R.id.et_shop_short_name, "field 'etShopShortName'", EditText.class);
    target.llShopShortName = Utils.findRequiredViewAsType(source, R.id.ll_shop_short_name, "field 'llShopShortName'", LinearLayout.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.llUserName = Utils.findRequiredViewAsType(source, R.id.ll_user_name, "field 'llUserName'", LinearLayout.class);
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    target.llPhoneNumber = Utils.findRequiredViewAsType(source, R.id.ll_phone_number, "field 'llPhoneNumber'", LinearLayout.class);
    target.etShopAddress = Utils.findRequiredViewAsType(source, R.id.et_shop_address, "field 'etShopAddress'", EditText.class);
    target.llShopAddress = Utils.findRequiredViewAsType(source, R.id.ll_shop_address, "field 'llShopAddress'", LinearLayout.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    // Each of the five photo images gets the same wiring, so tapping any of them reaches onClick
    // with that image as v.
    view = Utils.findRequiredView(source, R.id.iv_door_photo, "field 'ivDoorPhoto' and method 'onClick'");
    target.ivDoorPhoto = Utils.castView(view, R.id.iv_door_photo, "field 'ivDoorPhoto'", ImageView.class);
    viewIvDoorPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_premises_photo, "field 'ivPremisesPhoto' and method 'onClick'");
    target.ivPremisesPhoto = Utils.castView(view, R.id.iv_premises_photo, "field 'ivPremisesPhoto'", ImageView.class);
    viewIvPremisesPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_cashier_desk_photo, "field 'ivCashierDeskPhoto' and method 'onClick'");
    target.ivCashierDeskPhoto = Utils.castView(view, R.id.iv_cashier_desk_photo, "field 'ivCashierDeskPhoto'", ImageView.class);
    viewIvCashierDeskPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_business_license_photo, "field 'ivBusinessLicensePhoto' and method 'onClick'");
    target.ivBusinessLicensePhoto = Utils.castView(view, R.id.iv_business_license_photo, "field 'ivBusinessLicensePhoto'", ImageView.class);
    viewIvBusinessLicensePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_tenancy_agreements_photo, "field 'ivTenancyAgreementsPhoto' and method 'onClick'");
    target.ivTenancyAgreementsPhoto = Utils.castView(view, R.id.iv_tenancy_agreements_photo, "field 'ivTenancyAgreementsPhoto'", ImageView.class);
    viewIvTenancyAgreementsPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvPremisesPhoto = Utils.findRequiredViewAsType(source, R.id.tv_premises_photo, "field 'tvPremisesPhoto'", TextView.class);
    target.tvDoorPhoto = Utils.findRequiredViewAsType(source, R.id.tv_door_photo, "field 'tvDoorPhoto'", TextView.class);
    target.tvCashierDeskPhoto = Utils.findRequiredViewAsType(source, R.id.tv_cashier_desk_photo, "field 'tvCashierDeskPhoto'", TextView.class);
    target.tvBusinessLicensePhoto = Utils.findRequiredViewAsType(source, R.id.tv_business_license_photo, "field 'tvBusinessLicensePhoto'", TextView.class);
    target.tvTenancyAgreementsPhoto = Utils.findRequiredViewAsType(source, R.id.tv_tenancy_agreements_photo, "field 'tvTenancyAgreementsPhoto'", TextView.class);
    // The element with this id must be a ConstraintLayout or a subclass, or the cast check fails.
    target.idIdcardImg = Utils.findRequiredViewAsType(source, R.id.id_idcard_img, "field 'idIdcardImg'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    viewBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_location, "field 'ivLocation' and method 'onClick'");
    target.ivLocation = Utils.castView(view, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    viewIvLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etShopShortNameForIndividual = Utils.findRequiredViewAsType(source, R.id.et_shop_short_name_for_individual, "field 'etShopShortNameForIndividual'", EditText.class);
    target.llShopShortNameForIndividual = Utils.findRequiredViewAsType(source, R.id.ll_shop_short_name_for_individual, "field 'llShopShortNameForIndividual'", LinearLayout.class);
    // With no type given, these two stay plain View, so any widget class with these ids is
    // accepted.
    target.viewForIndividual = Utils.findRequiredView(source, R.id.view_for_individual, "field 'viewForIndividual'");
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  /**
   * Releases the activity's views and listeners so that the views and their listeners no longer
   * keep the activity reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    AuthMerchantInfoActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound once
    // only.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, including those without listeners, so after this the
    // activity's fields read null.
    target.titleLeft = null;
    target.titleMid = null;
    target.titleRight = null;
    target.rbSelfEmployed = null;
    target.rbIndividualBusiness = null;
    target.timeListText = null;
    target.etShopShortName = null;
    target.llShopShortName = null;
    target.etUserName = null;
    target.llUserName = null;
    target.etPhoneNumber = null;
    target.llPhoneNumber = null;
    target.etShopAddress = null;
    target.llShopAddress = null;
    target.tvTips = null;
    target.ivDoorPhoto = null;
    target.ivPremisesPhoto = null;
    target.ivCashierDeskPhoto = null;
    target.ivBusinessLicensePhoto = null;
    target.ivTenancyAgreementsPhoto = null;
    target.tvPremisesPhoto = null;
    target.tvDoorPhoto = null;
    target.tvCashierDeskPhoto = null;
    target.tvBusinessLicensePhoto = null;
    target.tvTenancyAgreementsPhoto = null;
    target.idIdcardImg = null;
    target.btnNext = null;
    target.ivLocation = null;
    target.etShopShortNameForIndividual = null;
    target.llShopShortNameForIndividual = null;
    target.viewForIndividual = null;
    target.view = null;

    // Clearing each listener breaks the link from the view through the listener to the activity;
    // the stored view is then dropped so the binding holds no views.
    viewTitleLeft.setOnClickListener(null);
    viewTitleLeft = null;
    viewRbSelfEmployed.setOnClickListener(null);
    viewRbSelfEmployed = null;
    viewRbIndividualBusiness.setOnClickListener(null);
    viewRbIndividualBusiness = null;
    viewIvDoorPhoto.setOnClickListener(null);
    viewIvDoorPhoto = null;
    viewIvPremisesPhoto.setOnClickListener(null);
    viewIvPremisesPhoto = null;
    viewIvCashierDeskPhoto.setOnClickListener(null);
    viewIvCashierDeskPhoto = null;
    viewIvBusinessLicensePhoto.setOnClickListener(null);
    viewIvBusinessLicensePhoto = null;
    viewIvTenancyAgreementsPhoto.setOnClickListener(null);
    viewIvTenancyAgreementsPhoto = null;
    viewBtnNext.setOnClickListener(null);
    viewBtnNext = null;
    viewIvLocation.setOnClickListener(null);
    viewIvLocation = null;
  }
}

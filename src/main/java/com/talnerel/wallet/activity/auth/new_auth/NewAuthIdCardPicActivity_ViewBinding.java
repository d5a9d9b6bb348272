/*
 * Binds the ID-card photo screen's views into fields of NewAuthIdCardPicActivity and routes taps
 * on nine of them to its single onClick(View), which must tell them apart by the view it receives.
 * The constructor looks up each view by id in source and fails at once, with the quoted
 * description, if one is missing or has the wrong type. Each clickable view is also kept in a
 * private field, so unbind can later detach its listener. unbind may run only once, and it clears
 * both the activity's fields and those listeners.
 */
package com.talnerel.wallet.activity.auth.new_auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class NewAuthIdCardPicActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here marks the binding as already
   * released.
   */
  private NewAuthIdCardPicActivity target;

  /**
   * Each of these private View fields holds a clickable view only so that unbind can remove its
   * listener.
   */
  private View viewTitleLeft;

  private View viewIdentityCardPicFront;

  private View viewIdentityCardPicBack;

  private View viewSignDate;

  private View viewLongterm;

  private View viewExpiryDate;

  private View viewIdentityCardPicHand;

  private View viewNext;

  private View viewLocation;

  @UiThread
  public NewAuthIdCardPicActivity_ViewBinding(NewAuthIdCardPicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the string is used only in that error message.
    view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onClick'");
    target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", ImageView.class);
    viewTitleLeft = view;
    // DebouncingOnClickListener passes a click on to doClick only when no other debounced click is
    // pending, so a fast second tap, even on another bound view, is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views bound only as fields get no listener and no private field; unbind just nulls them.
    target.titleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'titleMid'", TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_identity_card_pic_front, "field 'llIdentityCardPicFront' and method 'onClick'");
    // castView checks the found view against the given type and throws with the description if it
    // does not match.
    target.llIdentityCardPicFront = Utils.castView(view, R.id.ll_identity_card_pic_front, "field 'llIdentityCardPicFront'", ImageView.class);
    viewIdentityCardPicFront = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The name and ID-number EditTexts are bound without listeners; reading their text is left to
    // the activity.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.llUserName = Utils.findRequiredViewAsType(source, R.id.ll_user_name, "field 'llUserName'", LinearLayout.class);
    target.etIdCardNo = Utils.findRequiredViewAsType(source, R.id.et_id_card_no, "field 'etIdCardNo'", EditText.class);
    target.llIdcardNo = Utils.findRequiredViewAsType(source, R.id.ll_idcard_no, "field 'llIdcardNo'", LinearLayout.class);
    target.llIdentityCardFront = Utils.findRequiredViewAsType(source, R.id.ll_identity_card_front, "field 'llIdentityCardFront'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_identity_card_pic_back, "field 'llIdentityCardPicBack' and method 'onClick'");
    target.llIdentityCardPicBack = Utils.castView(view, R.id.ll_identity_card_pic_back, "field 'llIdentityCardPicBack'", ImageView.class);
    viewIdentityCardPicBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_date_tv, "field 'signDateTv' and method 'onClick'");
    target.signDateTv = Utils.castView(view, R.id.sign_date_tv, "field 'signDateTv'", TextView.class);
    viewSignDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.idIdCardDateLy = Utils.findRequiredViewAsType(source, R.id.id_id_card_date_ly, "field 'idIdCardDateLy'", ConstraintLayout.class);
    // Clicks on the checkbox also go to onClick; no checked-change listener is bound here.
    view = Utils.findRequiredView(source, R.id.longterm_checkBox, "field 'longtermCheckBox' and method 'onClick'");
    target.longtermCheckBox = Utils.castView(view, R.id.longterm_checkBox, "field 'longtermCheckBox'", CheckBox.class);
    viewLongterm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.expiry_date_tv, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = Utils.castView(view, R.id.expiry_date_tv, "field 'expiryDateTv'", TextView.class);
    viewExpiryDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'ivEdit'", ImageView.class);
    target.idAuthDateEnd = Utils.findRequiredViewAsType(source, R.id.id_auth_date_end, "field 'idAuthDateEnd'", ConstraintLayout.class);
    target.llIdentityCardBack = Utils.findRequiredViewAsType(source, R.id.ll_identity_card_back, "field 'llIdentityCardBack'", LinearLayout.class);
    target.tvLocationPlace = Utils.findRequiredViewAsType(source, R.id.tv_location_place, "field 'tvLocationPlace'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.llLocationPlace = Utils.findRequiredViewAsType(source, R.id.ll_location_place, "field 'llLocationPlace'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_identity_card_pic_hand, "field 'llIdentityCardPicHand' and method 'onClick'");
    target.llIdentityCardPicHand = Utils.castView(view, R.id.ll_identity_card_pic_hand, "field 'llIdentityCardPicHand'", ImageView.class);
    viewIdentityCardPicHand = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llIdentityCardHand = Utils.findRequiredViewAsType(source, R.id.ll_identity_card_hand, "field 'llIdentityCardHand'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_location, "field 'ivLocation' and method 'onClick'");
    target.ivLocation = Utils.castView(view, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local before nulling the field lets the method both detect a second call
    // and still clear the activity's fields.
    NewAuthIdCardPicActivity target = this.target;
    // A second unbind call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree, so stale views are not
    // reached after unbinding.
    target.titleLeft = null;
    target.titleMid = null;
    target.titleRight = null;
    target.llIdentityCardPicFront = null;
    target.etUserName = null;
    target.llUserName = null;
    target.etIdCardNo = null;
    target.llIdcardNo = null;
    target.llIdentityCardFront = null;
    target.llIdentityCardPicBack = null;
    target.signDateTv = null;
    target.idIdCardDateLy = null;
    target.longtermCheckBox = null;
    target.expiryDateTv = null;
    target.ivEdit = null;
    target.idAuthDateEnd = null;
    target.llIdentityCardBack = null;
    target.tvLocationPlace = null;
    target.tvTips = null;
    target.llLocationPlace = null;
    target.llIdentityCardPicHand = null;
    target.llIdentityCardHand = null;
    target.btnNext = null;
    target.ivLocation = null;

    // Removing the listeners cuts the path from the views back to the activity through the
    // anonymous listeners, which capture target.
    viewTitleLeft.setOnClickListener(null);
    viewTitleLeft = null;
    viewIdentityCardPicFront.setOnClickListener(null);
    viewIdentityCardPicFront = null;
    viewIdentityCardPicBack.setOnClickListener(null);
    viewIdentityCardPicBack = null;
    viewSignDate.setOnClickListener(null);
    viewSignDate = null;
    viewLongterm.setOnClickListener(null);
    viewLongterm = null;
    viewExpiryDate.setOnClickListener(null);
    viewExpiryDate = null;
    viewIdentityCardPicHand.setOnClickListener(null);
    viewIdentityCardPicHand = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
    viewLocation.setOnClickListener(null);
    viewLocation = null;
  }
}

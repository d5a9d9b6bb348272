/*
 * Connects the add-bank-card activity's fields to views found in a source view, and routes their
 * clicks back to the activity. The constructor looks up each required view by id and stores it in
 * the activity's field. For clickable views it also installs a debouncing listener that calls the
 * activity's single onClick. Those clickable views are kept here, so unbind can null the
 * activity's fields, detach every listener and drop the views. unbind must run once, after the
 * constructor; a second call throws.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.talnerel.wallet.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the target plus every view that was given a listener. Views bound only as fields are not
 * kept here, since unbind reaches them through the target.
 */
public class AddBankCardInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to tell that the bindings were
   * already cleared.
   */
  private AddBankCardInfoActivity target;

  /**
   * Each viewXxx field keeps the untyped view a listener was set on, so unbind can remove that
   * listener later.
   */
  private View viewBankName;

  private View viewCardType;

  private View viewTermOfValidity;

  private View viewAgreement;

  private View viewNextAddBankCard;

  private View viewSerAgree;

  private View viewInfoAgree;

  private View viewBack;

  /**
   * Bound to iv_question_icon_one; viewPullCardType below is bound to iv_question_icon_two.
   */
  private View viewPullBankList;

  private View viewPullCardType;

  /**
   * Bound to iv_camera_scan, while viewLoadCreditCardPicture2 below is bound to
   * iv_question_icon_three.
   */
  private View viewLoadCreditCardPicture;

  private View viewLoadCreditCardPicture2;

  /**
   * Runs on the UI thread. Each findRequired call throws if the id is missing from source, and the
   * typed forms also throw if the view has another class. The quoted description names the field
   * or method in that error.
   */
  @UiThread
  public AddBankCardInfoActivity_ViewBinding(final AddBankCardInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step, for views that only need a field and no
    // listener.
    target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'mTitleMid'", TextView.class);
    // A view that needs both a field and a click listener is found once, cast for the field, and
    // kept untyped for the listener and for cleanup in unbind.
    view = Utils.findRequiredView(source, R.id.tv_bank_name, "field 'mTvBankName' and method 'onClick'");
    target.mTvBankName = Utils.castView(view, R.id.tv_bank_name, "field 'mTvBankName'", TextView.class);
    viewBankName = view;
    // ButterKnife's debouncing listener ignores further clicks until the main thread runs its
    // queued reset, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener here calls the same target.onClick, so the activity must tell the views
        // apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_card_type, "field 'mTvCardType' and method 'onClick'");
    target.mTvCardType = Utils.castView(view, R.id.tv_card_type, "field 'mTvCardType'", TextView.class);
    viewCardType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'mEtUserName'", EditText.class);
    target.mEtIDCardNo = Utils.findRequiredViewAsType(source, R.id.et_ID_card_no, "field 'mEtIDCardNo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_term_of_validity, "field 'mTvTermOfValidity' and method 'onClick'");
    target.mTvTermOfValidity = Utils.castView(view, R.id.tv_term_of_validity, "field 'mTvTermOfValidity'", TextView.class);
    viewTermOfValidity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bindCardCvn = Utils.findRequiredViewAsType(source, R.id.bindcard_cvn, "field 'bindCardCvn'", EditText.class);
    target.mLlCreditAttribute = Utils.findRequiredViewAsType(source, R.id.ll_credit_attribute, "field 'mLlCreditAttribute'", LinearLayout.class);
    target.mEtMobileNumber = Utils.findRequiredViewAsType(source, R.id.et_mobile_number, "field 'mEtMobileNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cb_agreement, "field 'mCbAgreement' and method 'onClick'");
    target.mCbAgreement = Utils.castView(view, R.id.cb_agreement, "field 'mCbAgreement'", CheckBox.class);
    viewAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_addBankCard, "field 'mBtnNextAddBankCard' and method 'onClick'");
    target.mBtnNextAddBankCard = Utils.castView(view, R.id.btn_next_addBankCard, "field 'mBtnNextAddBankCard'", Button.class);
    viewNextAddBankCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNextLayout = Utils.findRequiredViewAsType(source, R.id.next_layout, "field 'mNextLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_service_agreement, "field 'mTvSerAgree' and method 'onClick'");
    target.mTvSerAgree = Utils.castView(view, R.id.tv_service_agreement, "field 'mTvSerAgree'", TextView.class);
    viewSerAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_support, "field 'mTvInfoAgree' and method 'onClick'");
    target.mTvInfoAgree = Utils.castView(view, R.id.tv_support, "field 'mTvInfoAgree'", TextView.class);
    viewInfoAgree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEditBankCardNumber = Utils.findRequiredViewAsType(source, R.id.et_bank_card_number, "field 'mEditBankCardNumber'", EditText.class);
    // From here on the views only take clicks and no activity field is set, so the viewXxx
    // reference is the only handle unbind has on them.
    view = Utils.findRequiredView(source, R.id.iv_back_layout, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question_icon_one, "method 'onClick'");
    viewPullBankList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question_icon_two, "method 'onClick'");
    viewPullCardType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_camera_scan, "method 'onClick'");
    viewLoadCreditCardPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_question_icon_three, "method 'onClick'");
    viewLoadCreditCardPicture2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Subclasses overriding this must call super. Clearing this.target before anything else makes
   * any repeat call throw.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddBankCardInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding on to views after unbind.
    target.mTitleMid = null;
    target.mTvBankName = null;
    target.mTvCardType = null;
    target.mEtUserName = null;
    target.mEtIDCardNo = null;
    target.mTvTermOfValidity = null;
    target.bindCardCvn = null;
    target.mLlCreditAttribute = null;
    target.mEtMobileNumber = null;
    target.mCbAgreement = null;
    target.mBtnNextAddBankCard = null;
    target.mNextLayout = null;
    target.mTvSerAgree = null;
    target.mTvInfoAgree = null;
    target.mEditBankCardNumber = null;

    // Each listener captures target, so it is removed before the view reference is dropped;
    // otherwise the view would keep the activity reachable.
    viewBankName.setOnClickListener(null);
    viewBankName = null;
    viewCardType.setOnClickListener(null);
    viewCardType = null;
    viewTermOfValidity.setOnClickListener(null);
    viewTermOfValidity = null;
    viewAgreement.setOnClickListener(null);
    viewAgreement = null;
    viewNextAddBankCard.setOnClickListener(null);
    viewNextAddBankCard = null;
    viewSerAgree.setOnClickListener(null);
    viewSerAgree = null;
    viewInfoAgree.setOnClickListener(null);
    viewInfoAgree = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPullBankList.setOnClickListener(null);
    viewPullBankList = null;
    viewPullCardType.setOnClickListener(null);
    viewPullCardType = null;
    viewLoadCreditCardPicture.setOnClickListener(null);
    viewLoadCreditCardPicture = null;
    viewLoadCreditCardPicture2.setOnClickListener(null);
    viewLoadCreditCardPicture2 = null;
  }
}

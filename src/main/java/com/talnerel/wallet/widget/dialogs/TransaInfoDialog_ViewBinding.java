/*
 * Finds each view of a TransaInfoDialog in the source view with Butter Knife helpers and stores it
 * in the dialog's fields. The close view, the bank name and the confirm button get debounced click
 * listeners that call target.onClick. unbind undoes both steps, so the dialog no longer holds the
 * views.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

/**
 * Binds the dialog's fields and sends clicks on the close view, the bank name and the confirm
 * button to target.onClick.
 */
public class TransaInfoDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind then throws IllegalStateException.
   */
  private TransaInfoDialog target;

  /**
   * The close view, kept only so unbind can remove its listener.
   */
  private View view2131362546;

  /**
   * The bank name view, kept so unbind can remove its listener.
   */
  private View view2131362486;

  /**
   * The confirm button, kept so unbind can remove its listener.
   */
  private View view2131362000;

  @UiThread
  public TransaInfoDialog_ViewBinding(TransaInfoDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source, quoting the description string,
    // so the layout must contain every id bound here.
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'mTvTitle'", TextView.class);
    target.mIdCustomName = Utils.findRequiredViewAsType(source, R.id.id_custom_name, "field 'mIdCustomName'", AppCompatTextView.class);
    target.mIdTransaAmount = Utils.findRequiredViewAsType(source, R.id.id_transa_amount, "field 'mIdTransaAmount'", AppCompatTextView.class);
    // Fetched once as a plain View, then cast for the field, because the same view also gets the
    // click listener.
    view = Utils.findRequiredView(source, R.id.id_transa_bank_name, "field 'mIdTransaBankName' and method 'onClick'");
    target.mIdTransaBankName = Utils.castView(view, R.id.id_transa_bank_name, "field 'mIdTransaBankName'", AppCompatTextView.class);
    view2131362486 = view;
    // The debouncing listener ignores repeat clicks until it re-enables, so a fast double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIvBankIcon = Utils.findRequiredViewAsType(source, R.id.bank_icon, "field 'mIvBankIcon'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_bind_credit_card, "field 'mBtnNextBindCreditCard' and method 'onClick'");
    target.mBtnNextBindCreditCard = Utils.castView(view, R.id.btn_next_bind_credit_card, "field 'mBtnNextBindCreditCard'", Button.class);
    view2131362000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRlFeeDesc = Utils.findRequiredViewAsType(source, R.id.rl_bank_fee_desc, "field 'mRlFeeDesc'", RelativeLayout.class);
    target.mTvBankFeeDesc = Utils.findRequiredViewAsType(source, R.id.tv_bank_fee_desc, "field 'mTvBankFeeDesc'", AppCompatTextView.class);
    // The close view has no field, only the click binding.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    view2131362546 = view;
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
    TransaInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released while the dialog object lives on.
    target.line1 = null;
    target.mTvTitle = null;
    target.mIdCustomName = null;
    target.mIdTransaAmount = null;
    target.mIdTransaBankName = null;
    target.mIvBankIcon = null;
    target.mBtnNextBindCreditCard = null;
    target.mRlFeeDesc = null;
    target.mTvBankFeeDesc = null;

    // Removes each listener, which refers to target, then drops the stored view.
    view2131362546.setOnClickListener(null);
    view2131362546 = null;
    view2131362486.setOnClickListener(null);
    view2131362486 = null;
    view2131362000.setOnClickListener(null);
    view2131362000 = null;
  }
}

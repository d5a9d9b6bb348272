/*
 * Binds the keeping-account screen's views into 18 fields of a KeepAccountActivity and routes
 * clicks from ten of them to that activity's onClick, then undoes both in unbind. For each field
 * the constructor finds the view in source by its R.id, casts it to the field's type and stores it
 * on target. For each clickable view it also keeps the view in one of its own fields so unbind can
 * detach the listener without another lookup. The constructor must run on the UI thread before the
 * activity reads any bound field, and unbind can succeed only once.
 */
package com.talnerel.wallet.module_accout.keeping_account;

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

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.AmoutMoneyEditText;
import com.talnerel.wallet.widget.ExtendItemView;

public class KeepAccountActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private KeepAccountActivity target;

    /**
     * These ten fields hold exactly the views that received a click listener, one each, so unbind
     * can clear those listeners; views bound without a click handler are not kept here.
     */
    private View view2131363947;
    private View view2131363464;
    private View view2131362050;
    private View view2131363891;
    private View view2131362544;
    private View view2131362581;
    private View view2131362005;
    private View view2131361961;
    private View view2131363287;
    private View view2131362021;

    /**
     * ButterKnife's findRequiredView fails when source has no view with the id, and castView fails
     * when the view is not of the given class; the quoted description names the field in that
     * error. So a layout missing any of these ids fails here instead of leaving a null field.
     */
    @UiThread
    public KeepAccountActivity_ViewBinding(final KeepAccountActivity target, View source) {
    this.target = target;

    // One local is reused for every lookup and reassigned before each field.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_month, "field 'mTvMonth'");
    target.mTvMonth = Utils.castView(view, R.id.tv_month, "field 'mTvMonth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_total_amout, "field 'mTvTotalAmout'");
    target.mTvTotalAmout = Utils.castView(view, R.id.tv_total_amout, "field 'mTvTotalAmout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_account_expand_income, "field 'mTvAccountExpandIncome'");
    target.mTvAccountExpandIncome = Utils.castView(view, R.id.tv_account_expand_income, "field 'mTvAccountExpandIncome'", TextView.class);
    // The description names both the field and 'onClick' because this view is bound twice: once to
    // mTvAccountDetail and once as a click source.
    view = Utils.findRequiredView(source, R.id.tv_account_detail, "field 'mTvAccountDetail' and method 'onClick'");
    target.mTvAccountDetail = Utils.castView(view, R.id.tv_account_detail, "field 'mTvAccountDetail'", TextView.class);
    view2131363947 = view;
    // A debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a quick double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten listeners call the same target.onClick(v), so the activity tells them apart only
        // by v's id; the anonymous class also captures target, which is why unbind must remove it.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_amount, "field 'mEtAmount'");
    // The layout must declare this view as an AmoutMoneyEditText, otherwise the cast fails at bind
    // time.
    target.mEtAmount = Utils.castView(view, R.id.et_amount, "field 'mEtAmount'", AmoutMoneyEditText.class);
    view = Utils.findRequiredView(source, R.id.pay_type, "field 'mPayType' and method 'onClick'");
    target.mPayType = Utils.castView(view, R.id.pay_type, "field 'mPayType'", ExtendItemView.class);
    view2131363464 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.category, "field 'mCategory' and method 'onClick'");
    target.mCategory = Utils.castView(view, R.id.category, "field 'mCategory'", ExtendItemView.class);
    view2131362050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.time, "field 'mTime' and method 'onClick'");
    target.mTime = Utils.castView(view, R.id.time, "field 'mTime'", ExtendItemView.class);
    view2131363891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_address, "field 'mEtAddress'");
    target.mEtAddress = Utils.castView(view, R.id.et_address, "field 'mEtAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_note, "field 'mEtNote'");
    target.mEtNote = Utils.castView(view, R.id.et_note, "field 'mEtNote'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_addr, "field 'mIvClearAddr' and method 'onClick'");
    target.mIvClearAddr = Utils.castView(view, R.id.iv_clear_addr, "field 'mIvClearAddr'", ImageView.class);
    view2131362544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_note_clear, "field 'mIvClearNote' and method 'onClick'");
    target.mIvClearNote = Utils.castView(view, R.id.iv_note_clear, "field 'mIvClearNote'", ImageView.class);
    view2131362581 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_note, "field 'mBtnNote' and method 'onClick'");
    target.mBtnNote = Utils.castView(view, R.id.btn_note, "field 'mBtnNote'", TextView.class);
    view2131362005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_addr, "field 'mBtnAddr' and method 'onClick'");
    target.mBtnAddr = Utils.castView(view, R.id.btn_addr, "field 'mBtnAddr'", TextView.class);
    view2131361961 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_note, "field 'mLlNote' and method 'onClick'");
    target.mLlNote = Utils.castView(view, R.id.ll_note, "field 'mLlNote'", LinearLayout.class);
    view2131363287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mLlAccountInfo and, at the end, mLlAddr get no click handler and so no saved view field.
    view = Utils.findRequiredView(source, R.id.ll_account_info, "field 'mLlAccountInfo'");
    target.mLlAccountInfo = Utils.castView(view, R.id.ll_account_info, "field 'mLlAccountInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_save_account, "field 'mBtnSaveAccount' and method 'onClick'");
    target.mBtnSaveAccount = Utils.castView(view, R.id.btn_save_account, "field 'mBtnSaveAccount'", Button.class);
    view2131362021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_addr, "field 'mLlAddr'");
    target.mLlAddr = Utils.castView(view, R.id.ll_addr, "field 'mLlAddr'", LinearLayout.class);
    }

    /**
     * Releases every reference this binding set up; callers must not use the bound fields
     * afterwards, since they read as null.
     */
    @Override
    @CallSuper
    public void unbind() {
    KeepAccountActivity target = this.target;
  // A second call finds target already null and throws instead of clearing twice.
  if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that this binding no longer refers to the activity even though
    // the local still does for the steps below.
    this.target = null;

    // Nulling all 18 fields drops the activity's references to the views, matching the assignments
    // made in the constructor.
    target.mTvMonth = null;
    target.mTvTotalAmout = null;
    target.mTvAccountExpandIncome = null;
    target.mTvAccountDetail = null;
    target.mEtAmount = null;
    target.mPayType = null;
    target.mCategory = null;
    target.mTime = null;
    target.mEtAddress = null;
    target.mEtNote = null;
    target.mIvClearAddr = null;
    target.mIvClearNote = null;
    target.mBtnNote = null;
    target.mBtnAddr = null;
    target.mLlNote = null;
    target.mLlAccountInfo = null;
    target.mBtnSaveAccount = null;
    target.mLlAddr = null;

    // Each listener is removed before the saved view is dropped, because the listener holds target
    // and would otherwise keep the activity reachable from the view.
    view2131363947.setOnClickListener(null);
    view2131363947 = null;
    view2131363464.setOnClickListener(null);
    view2131363464 = null;
    view2131362050.setOnClickListener(null);
    view2131362050 = null;
    view2131363891.setOnClickListener(null);
    view2131363891 = null;
    view2131362544.setOnClickListener(null);
    view2131362544 = null;
    view2131362581.setOnClickListener(null);
    view2131362581 = null;
    view2131362005.setOnClickListener(null);
    view2131362005 = null;
    view2131361961.setOnClickListener(null);
    view2131361961 = null;
    view2131363287.setOnClickListener(null);
    view2131363287 = null;
    view2131362021.setOnClickListener(null);
    view2131362021 = null;
    }
}

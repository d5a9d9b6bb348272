/*
 * Connects the views of the account edit layout to the activity's fields and click handler. The
 * constructor looks up each id in the source view through Utils, which fails with the quoted field
 * description when a required view is absent. Each view is cast and stored on the target. Nine
 * clickable views are also kept here and given a debouncing listener that forwards to the target's
 * onClick. unbind reverses this by nulling the target's fields and detaching the nine listeners,
 * and it may run only once.
 */
package com.talnerel.wallet.module_accout.account_edit;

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

public class AccountEditActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null afterwards marks the bindings as released.
     */
    private AccountEditActivity target;

    /**
     * Views kept only so unbind can detach the listeners set in the constructor.
     */
    private View viewPayType;
    private View viewCategory;
    private View viewTime;
    private View viewClearAddr;
    private View viewClearNote;
    private View viewAddAddress;
    private View viewNote;
    private View viewLlNote;
    private View viewSaveAccount;


    /**
     * Must run on the UI thread. source is the root that contains every id looked up below.
     */
    @UiThread
    public AccountEditActivity_ViewBinding(AccountEditActivity target, View source) {
        this.target = target;

        // Reused for each clickable view. It holds the untyped lookup so the same view can be cast
        // into its field and also given a listener.
        View view;
        // Views without a click handler are looked up and cast in one step.
        target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", AmoutMoneyEditText.class);
        // The description names both the field and the handler, so the failure for a missing view
        // reports both.
        view = Utils.findRequiredView(source, R.id.pay_type, "field 'mPayType' and method 'onClick'");
        target.mPayType = Utils.castView(view, R.id.pay_type, "field 'mPayType'", ExtendItemView.class);
        viewPayType = view;
        // The debouncing listener drops rapid repeat clicks. doClick passes the view on to the
        // activity, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.category, "field 'mCategory' and method 'onClick'");
        target.mCategory = Utils.castView(view, R.id.category, "field 'mCategory'", ExtendItemView.class);
        viewCategory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.time, "field 'mTime' and method 'onClick'");
        target.mTime = Utils.castView(view, R.id.time, "field 'mTime'", ExtendItemView.class);
        viewTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The address and note inputs get no listener; the activity reads their text when the
        // entry is saved.
        target.mEtAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'mEtAddress'", EditText.class);
        target.mEtNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'mEtNote'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_clear_addr, "field 'mIvClearAddr' and method 'onClick'");
        target.mIvClearAddr = Utils.castView(view, R.id.iv_clear_addr, "field 'mIvClearAddr'", ImageView.class);
        viewClearAddr = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear_note, "field 'mIvClearNote' and method 'onClick'");
        target.mIvClearNote = Utils.castView(view, R.id.iv_clear_note, "field 'mIvClearNote'", ImageView.class);
        viewClearNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_address, "field 'mBtnAddAddress' and method 'onClick'");
        target.mBtnAddAddress = Utils.castView(view, R.id.btn_add_address, "field 'mBtnAddAddress'", TextView.class);
        viewAddAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_note, "field 'mBtnNote' and method 'onClick'");
        target.mBtnNote = Utils.castView(view, R.id.btn_note, "field 'mBtnNote'", TextView.class);
        viewNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The note row itself is clickable and is routed to the same handler as the buttons.
        view = Utils.findRequiredView(source, R.id.ll_note, "field 'mLlNote' and method 'onClick'");
        target.mLlNote = Utils.castView(view, R.id.ll_note, "field 'mLlNote'", LinearLayout.class);
        viewLlNote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Layout containers that are only shown or hidden are bound without a listener.
        target.mLlAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'mLlAddress'", LinearLayout.class);
        target.mLlAccountInfo = Utils.findRequiredViewAsType(source, R.id.ll_account_info, "field 'mLlAccountInfo'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_save_account, "field 'mBtnSaveAccount' and method 'onClick'");
        target.mBtnSaveAccount = Utils.castView(view, R.id.btn_save_account, "field 'mBtnSaveAccount'", Button.class);
        viewSaveAccount = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Marked CallSuper, so any override must call this method.
     */
    @Override
    @CallSuper
    public void unbind() {
        AccountEditActivity target = this.target;
        // A second unbind finds target null and throws, so the bindings can be released only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the guard above trips on any later call.
        this.target = null;

        // Once the fields are nulled, any later use of these views by the activity throws
        // NullPointerException.
        target.mEtAmount = null;
        target.mPayType = null;
        target.mCategory = null;
        target.mTime = null;
        target.mEtAddress = null;
        target.mEtNote = null;
        target.mIvClearAddr = null;
        target.mIvClearNote = null;
        target.mBtnAddAddress = null;
        target.mBtnNote = null;
        target.mLlNote = null;
        target.mLlAddress = null;
        target.mLlAccountInfo = null;
        target.mBtnSaveAccount = null;

        // Detaching the listeners removes the views' path back to the target through the
        // forwarding callbacks.
        viewPayType.setOnClickListener(null);
        viewPayType = null;
        viewCategory.setOnClickListener(null);
        viewCategory = null;
        viewTime.setOnClickListener(null);
        viewTime = null;
        viewClearAddr.setOnClickListener(null);
        viewClearAddr = null;
        viewClearNote.setOnClickListener(null);
        viewClearNote = null;
        viewAddAddress.setOnClickListener(null);
        viewAddAddress = null;
        viewNote.setOnClickListener(null);
        viewNote = null;
        viewLlNote.setOnClickListener(null);
        viewLlNote = null;
        viewSaveAccount.setOnClickListener(null);
        viewSaveAccount = null;
    }
}

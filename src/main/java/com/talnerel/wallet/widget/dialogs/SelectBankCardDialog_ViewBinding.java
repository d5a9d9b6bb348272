/*
 * Binds the card-selection dialog's views and clicks, in Butter Knife style. The constructor
 * resolves four fields by id and hooks the back icon, the add-card button and the back button to
 * the target's shared onClick, which branches on view id. unbind nulls the fields, detaches the
 * three listeners and rejects a second call.
 */
package com.talnerel.wallet.widget.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class SelectBankCardDialog_ViewBinding implements Unbinder {

    /**
     * Null after unbind; the guard there uses this to detect a repeated call.
     */
    private SelectBankCardDialog target;

    /**
     * This and the two fields below are held only so unbind can remove the listeners set here.
     */
    private View backView;
    private View cancelView;
    private View confirmView;

    @UiThread
    public SelectBankCardDialog_ViewBinding(SelectBankCardDialog target, View source) {
        this.target = target;

        View view;
        // A missing id fails here with a message naming the field and the method.
        view = Utils.findRequiredView(source, R.id.iv_dialog_back, "field 'mIvDialogBack' and method 'onClick'");
        target.mIvDialogBack = Utils.castView(view, R.id.iv_dialog_back, "field 'mIvDialogBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        target.mTvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'mTvDialogTitle'", TextView.class);
        target.mRlBankList = Utils.findRequiredViewAsType(source, R.id.rl_bank_list, "field 'mRlBankList'", RecyclerView.class);
        // This view is only a click target, not a field, so it is looked up without a cast.
        view = Utils.findRequiredView(source, R.id.btn_add_card, "method 'onClick'");
        cancelView = view;
        // Debounced, so a second tap in the same frame is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectBankCardDialog target = this.target;
        // A second unbind throws rather than silently succeeding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvDialogBack = null;
        target.mIvClose = null;
        target.mTvDialogTitle = null;
        target.mRlBankList = null;

        // Listeners are cleared before the references are dropped, so the views no longer call
        // into the released dialog.
        backView.setOnClickListener(null);
        backView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}

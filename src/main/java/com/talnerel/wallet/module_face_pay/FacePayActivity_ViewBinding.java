/*
 * Binds the face-pay screen's views to fields of a FacePayActivity and sends clicks on three views
 * to the activity's single onClick handler. The constructor looks up each view by id in the given
 * root, casts it and stores it on the activity. The views that carry click listeners are also kept
 * here, so unbind can detach those listeners later. unbind may run only once, and after it the
 * activity's bound fields are null.
 */
package com.talnerel.wallet.module_face_pay;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.AmountKeyboardView;

public class FacePayActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. unbind sets it to null, which is how a second unbind is detected.
     */
    private FacePayActivity target;

    /**
     * These three views are held only so unbind can remove the click listeners the constructor
     * sets on them.
     */
    private View rlAccountTypeView;
    private View ivSelectBoxView;
    /**
     * The title bar's left view is bound for clicks only, so the activity gets no field for it and
     * this is its only reference.
     */
    private View clickView;

    @UiThread
    public FacePayActivity_ViewBinding(FacePayActivity target, View source) {
        this.target = target;

        // Each lookup fails at once if the layout lacks the id or the view has another type, and
        // the quoted description appears in the error message.
        target.title = Utils.findRequiredViewAsType(source, R.id.titlebar1_title_mid, "field 'title'", TextView.class);
        target.mEtAmount = Utils.findRequiredViewAsType(source, R.id.et_amount, "field 'mEtAmount'", EditText.class);
        target.mViewKeyboard = Utils.findRequiredViewAsType(source, R.id.view_keyboard, "field 'mViewKeyboard'", AmountKeyboardView.class);
        target.title_right = Utils.findRequiredViewAsType(source, R.id.titlebar1_title_text, "field 'title_right'", TextView.class);
        target.mTvAccountType = Utils.findRequiredViewAsType(source, R.id.tv_account_type, "field 'mTvAccountType'", TextView.class);
        target.mTvSettlementCard = Utils.findRequiredViewAsType(source, R.id.id_activity_settlement_card_tv, "field 'mTvSettlementCard'", TextView.class);
        target.bankNameTv = Utils.findRequiredViewAsType(source, R.id.id_activity_bank_name_tv, "field 'bankNameTv'", TextView.class);
        // The view is looked up once as a plain View, so the same instance serves as the activity
        // field, the saved reference and the click source.
        View view = Utils.findRequiredView(source, R.id.rl_account_type, "field 'mRlAccountType' and method 'onClick'");
        target.mRlAccountType = Utils.castView(view, R.id.rl_account_type, "field 'mRlAccountType'", RelativeLayout.class);
        rlAccountTypeView = view;
        // Clicks pass through a debouncing listener, so a rapid repeat tap is dropped before it
        // reaches onClick. All three clickable views share that one handler, which receives the
        // clicked view to tell them apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_select_box, "field 'ivSelectBox' and method 'onClick'");
        target.ivSelectBox = Utils.castView(view, R.id.iv_select_box, "field 'ivSelectBox'", ImageView.class);
        ivSelectBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvIsAgree = Utils.findRequiredViewAsType(source, R.id.tv_is_agree, "field 'tvIsAgree'", TextView.class);
        target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.titlebar1_title_left, "method 'onClick'");
        clickView = view;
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
        // The target is copied to a local and the field is cleared before any field is nulled. A
        // repeated call therefore throws IllegalStateException instead of touching a released
        // activity.
        FacePayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.mEtAmount = null;
        target.mViewKeyboard = null;
        target.title_right = null;
        target.mTvAccountType = null;
        target.mTvSettlementCard = null;
        target.bankNameTv = null;
        target.mRlAccountType = null;
        target.ivSelectBox = null;
        target.tvIsAgree = null;
        target.llTips = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // capture the activity.
        rlAccountTypeView.setOnClickListener(null);
        rlAccountTypeView = null;
        ivSelectBoxView.setOnClickListener(null);
        ivSelectBoxView = null;
        clickView.setOnClickListener(null);
        clickView = null;
    }
}

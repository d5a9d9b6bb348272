/*
 * Connects the activity's annotated fields to the views in its layout and routes clicks from two
 * of them to the activity's onClick. The constructor looks up every required view and fails on a
 * missing one. It keeps the two clickable views so unbind can detach their listeners. unbind then
 * clears every field and works once per binding.
 */
package com.talnerel.wallet.activity.make_collection_detail;

import android.view.View;
import android.widget.Button;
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

public class MakeCollectionsDetailsMposActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards, which is how a second unbind is detected.
     */
    private MakeCollectionsDetailsMposActivity target;

    /**
     * The two clickable views are kept here because unbind must remove their listeners, and the
     * target's fields are already cleared by then.
     */
    private View viewClaimGuide;
    private View viewElecPurchaseOrder;

    /**
     * Must run on the UI thread with source being the inflated layout root; each lookup's
     * description string names the field, and for the two clickable views the method too, in any
     * error raised when a view is missing or of the wrong type.
     */
    @UiThread
    public MakeCollectionsDetailsMposActivity_ViewBinding(final MakeCollectionsDetailsMposActivity target, View source) {
        this.target = target;

        View view;
        // Every field is required, so any id absent from the layout or bound to a different view
        // class fails here rather than later as a null.
        target.ll_tip = Utils.findRequiredViewAsType(source, R.id.ll_tip, "field 'll_tip'", LinearLayout.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_transaction_username, "field 'tv_username'", TextView.class);
        target.tv_transaction_money = Utils.findRequiredViewAsType(source, R.id.tv_transaction_money, "field 'tv_transaction_money'", TextView.class);
        target.tv_fee = Utils.findRequiredViewAsType(source, R.id.tv_fee, "field 'tv_fee'", TextView.class);
        target.bankType = Utils.findRequiredViewAsType(source, R.id.iv_transaction_bank, "field 'bankType'", ImageView.class);
        target.tv_transaction_card_number = Utils.findRequiredViewAsType(source, R.id.tv_transaction_card_number, "field 'tv_transaction_card_number'", TextView.class);
        target.tv_transaction_type = Utils.findRequiredViewAsType(source, R.id.tv_transaction_type, "field 'tv_transaction_type'", TextView.class);
        target.tv_order_number = Utils.findRequiredViewAsType(source, R.id.tv_order_number, "field 'tv_order_number'", TextView.class);
        target.tv_transaction_date = Utils.findRequiredViewAsType(source, R.id.tv_transaction_date, "field 'tv_transaction_date'", TextView.class);
        target.tv_transaction_state = Utils.findRequiredViewAsType(source, R.id.tv_transaction_state, "field 'tv_transaction_state'", TextView.class);
        target.tv_electronic_signature = Utils.findRequiredViewAsType(source, R.id.tv_electronic_signature, "field 'tv_electronic_signature'", TextView.class);
        target.tv_settle_type = Utils.findRequiredViewAsType(source, R.id.tv_settle_type, "field 'tv_settle_type'", TextView.class);
        target.rl_settle_type = Utils.findRequiredViewAsType(source, R.id.rl_settle_type, "field 'rl_settle_type'", RelativeLayout.class);
        target.mTvDeleyTip = Utils.findRequiredViewAsType(source, R.id.tv_deley_tip, "field 'mTvDeleyTip'", TextView.class);
        target.mTvClaimDesc = Utils.findRequiredViewAsType(source, R.id.tv_claim_desc, "field 'mTvClaimDesc'", TextView.class);
        target.mTvClaimStatus = Utils.findRequiredViewAsType(source, R.id.tv_claim_status, "field 'mTvClaimStatus'", TextView.class);
        target.mTvClaimErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_claim_error_tip, "field 'mTvClaimErrorTip'", TextView.class);
        target.tv_fee_coupon = Utils.findRequiredViewAsType(source, R.id.tv_fee_coupon, "field 'tv_fee_coupon'", TextView.class);
        // The claim-guide button is first found as a plain View so the same reference can both be
        // cast into the field and get the click listener.
        view = Utils.findRequiredView(source, R.id.btn_claim_guide, "field 'mBtnClaimGuide' and method 'onClick'");
        target.mBtnClaimGuide = Utils.castView(view, R.id.btn_claim_guide, "field 'mBtnClaimGuide'", Button.class);
        viewClaimGuide = view;
        // The debouncing listener drops rapid repeat taps before forwarding the view to the
        // activity's onClick, which tells the two ids apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        target.mLlClaim = Utils.findRequiredViewAsType(source, R.id.ll_claims, "field 'mLlClaim'", LinearLayout.class);
        // The purchase-order text follows the same pattern as the claim-guide button, so both
        // clicks reach one handler.
        view = Utils.findRequiredView(source, R.id.tv_elec_purchase_order, "field 'mTvElecPurchaseOrder' and method 'onClick'");
        target.mTvElecPurchaseOrder = Utils.castView(view, R.id.tv_elec_purchase_order, "field 'mTvElecPurchaseOrder'", TextView.class);
        viewElecPurchaseOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        target.rl_elec_purchase_order = Utils.findRequiredViewAsType(source, R.id.rl_elec_purchase_order, "field 'rl_elec_purchase_order'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local before the field is cleared, so the fields below can
        // still be reached.
        MakeCollectionsDetailsMposActivity target = this.target;
        // A second unbind finds the target already null and throws instead of touching cleared
        // views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing every bound field keeps the activity from holding views after unbinding.
        target.ll_tip = null;
        target.tv_username = null;
        target.tv_transaction_money = null;
        target.tv_fee = null;
        target.bankType = null;
        target.tv_transaction_card_number = null;
        target.tv_transaction_type = null;
        target.tv_order_number = null;
        target.tv_transaction_date = null;
        target.tv_transaction_state = null;
        target.tv_electronic_signature = null;
        target.tv_settle_type = null;
        target.rl_settle_type = null;
        target.mTvDeleyTip = null;
        target.mTvClaimDesc = null;
        target.mTvClaimStatus = null;
        target.mTvClaimErrorTip = null;
        target.tv_fee_coupon = null;
        target.mBtnClaimGuide = null;
        target.mLlClaim = null;
        target.mTvElecPurchaseOrder = null;
        target.rl_elec_purchase_order = null;

        // The saved views are still set here because only the target's fields were cleared above.
        viewClaimGuide.setOnClickListener(null);
        viewClaimGuide = null;
        viewElecPurchaseOrder.setOnClickListener(null);
        viewElecPurchaseOrder = null;
    }
}

/*
 * Butter Knife binding for TradeRecordActivity. The constructor finds each required view in the
 * source, stores it in the activity's field and routes its clicks to the matching handler, and
 * unbind reverses this. Each bound view is also kept here, so unbind can remove its listener
 * without looking the view up again. Build one binding per inflated hierarchy and unbind it at
 * most once.
 */
package com.talnerel.wallet.activity.trade_record;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ExtendView;

public class TradeRecordActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is how a second unbind is detected.
     */
    private TradeRecordActivity activity;
    private View makeCollectRecordView;
    private View settlementRecordView;

    @UiThread
    public TradeRecordActivity_ViewBinding(TradeRecordActivity activity, View source) {
        this.activity = activity;
        View view;
        // findRequiredView fails when the id is missing from the source, and its message names the
        // field and method that needed it. castView then checks that the view really is an
        // ExtendView before it is stored.
        view = Utils.findRequiredView(source, R.id.ev_make_collect_record, "field 'evMakeCollectRecord' and method 'onEvMakeCollectRecordClicked'");
        activity.evMakeCollectRecord = Utils.castView(view, R.id.ev_make_collect_record, "field 'evMakeCollectRecord'", ExtendView.class);
        makeCollectRecordView = view;
        // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a
        // quick double tap starts only one record screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onEvMakeCollectRecordClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.ev_settlement_record, "field 'evSettlementRecord' and method 'onEvSettlementRecordClicked'");
        activity.evSettlementRecord = Utils.castView(view, R.id.ev_settlement_record, "field 'evSettlementRecord'", ExtendView.class);
        settlementRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onEvSettlementRecordClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TradeRecordActivity target = this.activity;
        // A second unbind throws here instead of failing later on the view fields, which are
        // already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        target.evMakeCollectRecord = null;
        target.evSettlementRecord = null;
        // Removing the listeners stops the views from holding this binding and, through it, the
        // activity.
        makeCollectRecordView.setOnClickListener(null);
        makeCollectRecordView = null;
        settlementRecordView.setOnClickListener(null);
        settlementRecordView = null;
    }
}

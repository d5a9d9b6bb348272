/*
 * Menu screen for trade records. It uses activity_trade_record as its layout, sets its title, and
 * opens a collection-record or settlement-record screen when the matching ExtendView row is
 * tapped. TradeRecordActivity_ViewBinding wires the two fields and both click handlers through the
 * same ids, so an id changed here must also change there.
 */
package com.talnerel.wallet.activity.trade_record;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.R;
import com.talnerel.wallet.view.DebitCardRecordActivity;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;
import com.talnerel.wallet.widget.ExtendView;

public class TradeRecordActivity extends BaseTitleActivity {

    @BindView(R.id.ev_make_collect_record)
    ExtendView evMakeCollectRecord;
    @BindView(R.id.ev_settlement_record)
    ExtendView evSettlementRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_record;
    }

    @Override
    protected void initView(View view) {
        setTitleText(R.string.trade_record);
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.ev_make_collect_record)
    public void onEvMakeCollectRecordClicked() {
        //收款记录
        startActivity(new Intent(this, MakeCollectionsRecordsActivity.class));
    }

    /**
     * The settlement row opens DebitCardRecordActivity rather than a screen in the trade_record
     * package.
     */
    @OnClick(R.id.ev_settlement_record)
    public void onEvSettlementRecordClicked() {
        //结算记录
        startActivity(new Intent(this, DebitCardRecordActivity.class));
    }
}

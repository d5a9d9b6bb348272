package com.talnerel.wallet.activity.trade_record;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.view.DebitCardRecordActivity;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;
import com.talnerel.wallet.widget.ExtendView;

/**
 * Menu screen with two entries, each opening its own record list.
 */
public class TradeRecordActivity extends BaseTitleActivity {

    @BindView(2131362291)
    ExtendView evMakeCollectRecord;
    @BindView(2131362298)
    ExtendView evSettlementRecord;

    @Override
    protected int getLayoutId() {
        return 2131558517;
    }

    @Override
    protected void initView(View view) {
        setTitleText(2131887170);
    }

    @Override
    protected void initData() {

    }

    @OnClick(2131362291)
    public void onEvMakeCollectRecordClicked() {
        //收款记录
        startActivity(new Intent(this, MakeCollectionsRecordsActivity.class));
    }

    /**
     * The settlement entry opens DebitCardRecordActivity.
     */
    @OnClick(2131362298)
    public void onEvSettlementRecordClicked() {
        //结算记录
        startActivity(new Intent(this, DebitCardRecordActivity.class));
    }
}

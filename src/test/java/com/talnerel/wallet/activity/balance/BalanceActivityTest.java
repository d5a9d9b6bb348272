/*
 * Checks the balance the server reports for today's sales and the balance screen built from it.
 * Three sales are made first, each with its channel, amount and days back. The balance is then
 * fetched straight through HttpApiManager. That value is passed to BalanceActivity as an extra,
 * and its display and two record links are checked.
 */
package com.talnerel.wallet.activity.balance;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.balance.BalanceInfo;
import com.talnerel.http.entity.balance.BalanceParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MoneySupport;
import com.talnerel.wallet.view.DebitCardRecordActivity;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ServerState;

/**
 * The balance the Mine tab fetches is the net of today's T1 sales (card 0.60%, QR 0.35%); the
 * balance screen shows it and opens the collection and settlement records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BalanceActivityTest {

    @Test
    public void theBalanceIsTodaysNetAndLeadsToTheRecords() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341004");
        // Trace of the expected balance. 1000.00 by card less 0.60% is 994.00, and 200.00 by QR
        // less 0.35% is 199.30, together 1193.30. The 100.00 sale from one day back is left out.
        MoneySupport.sale(app, m, "POS", "1000.00", 0);
        MoneySupport.sale(app, m, "QR", "200.00", 0);
        MoneySupport.sale(app, m, "POS", "100.00", 1);

        // A one-element array lets the anonymous observer store the value from its callback, since
        // a captured local must be effectively final.
        String[] balance = new String[1];
        HttpApiManager.getInstance().getBalanceInfo(new BalanceParam(), new BaseCallbackObserver<BalanceInfo>(app) {
            @Override
            public void onNext(BalanceInfo info) {
                balance[0] = info.getBalance();
            }
        });
        // onNext arrives asynchronously, so the check waits until the array slot is filled.
        await(() -> balance[0] != null);
        assertEquals("1193.30", balance[0]);

        BalanceActivity screen = Robolectric.buildActivity(BalanceActivity.class,
                new Intent().putExtra("customer:balance", balance[0])).setup().get();
        // The screen formats the passed string with a thousands separator.
        assertEquals("1,193.30", ((TextView) screen.findViewById(R.id.tv_could_deposits_amount)).getText().toString());
        MoneySupport.openClickGate();
        // The collection-records item starts MakeCollectionsRecordsActivity, and the
        // settlement-record item, clicked after the looper idles, starts DebitCardRecordActivity.
        screen.findViewById(R.id.ev_make_collect_record).performClick();
        assertEquals(MakeCollectionsRecordsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(); // ButterKnife takes one click per frame
        screen.findViewById(R.id.tv_debit_card_record).performClick();
        assertEquals(DebitCardRecordActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

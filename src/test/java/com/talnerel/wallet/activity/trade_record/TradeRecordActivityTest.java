/*
 * Opens the transaction-query menu and clicks its two entries in turn, checking the activity each
 * click starts. getNextStartedActivity removes the intent it returns, so the second check sees
 * only the intent from the second click.
 */
package com.talnerel.wallet.activity.trade_record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.view.DebitCardRecordActivity;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The transaction-query menu: collection records and settlement records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class TradeRecordActivityTest {

    @Test
    public void entriesOpenTheirRecords() {
        // The gate is opened before the menu is built, so it is already in effect for both clicks.
        com.talnerel.wallet.testsupport.MoneySupport.openClickGate();
        TradeRecordActivity menu = Robolectric.buildActivity(TradeRecordActivity.class).setup().get();
        menu.findViewById(R.id.ev_make_collect_record).performClick();
        assertEquals(MakeCollectionsRecordsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // ButterKnife's click listener takes the next click once the looper has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        menu.findViewById(R.id.ev_settlement_record).performClick();
        assertEquals(DebitCardRecordActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Creates two POS sales for a test merchant and opens the settlement list. The list must show one
 * row with 994.00 and an arrived state. Clicking the row leads to the detail screen, which is
 * built from the intent the list started. That covers both what the list passes on and how the
 * detail shows the masked card and the settlement type.
 */
package com.talnerel.wallet.view;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.ServerState;

/**
 * Settlement records: yesterday's T1 sales were paid to the settlement card at midnight; the detail
 * shows the card and the state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DebitCardRecordActivityTest {

    @Test
    public void lastNightsSettlementIsListed() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341006");
        // The last argument is 1 for both sales; the records test shows it placing a sale that
        // many days back.
        MoneySupport.sale(app, m, "POS", "700.00", 1);
        MoneySupport.sale(app, m, "POS", "300.00", 1);

        DebitCardRecordActivity screen = Robolectric.buildActivity(DebitCardRecordActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.list_recycerview);
        // The list fills asynchronously, so the test waits for exactly one row, meaning both sales
        // are shown as one settlement.
        awaitLater(() -> rows.getChildCount() == 1);
        // 700.00 + 300.00 = 1000.00 in sales, while the row shows 994.00, so the row carries the
        // amount settled after 6.00 is taken.
        assertEquals("994.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        assertEquals("已到账", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

        rows.getChildAt(0).performClick();
        DebitCardRecordDetailActivity detail = Robolectric.buildActivity(DebitCardRecordDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("621700******6543", ((TextView) detail.findViewById(R.id.row_card_no).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("T1结算", ((TextView) detail.findViewById(R.id.row_settle_type).findViewById(R.id.tv_value)).getText().toString());
    }
}

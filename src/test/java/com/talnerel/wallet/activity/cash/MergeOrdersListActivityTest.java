package com.talnerel.wallet.activity.cash;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.List;

import standin.server.MoneyEndpoints;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * Merge today's orders and withdraw them: the list offers only today's withdrawable T1 orders, the
 * confirmation shows their total, the merged withdrawal pays the service fee once and shows in the
 * merged-withdrawal records with its timeline and orders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MergeOrdersListActivityTest {

    @Test
    public void todaysOrdersAreMergedAndListedInTheRecords() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341001");
        MoneySupport.sale(app, m, "POS", "1000.00", 0);
        MoneySupport.sale(app, m, "POS", "500.00", 0);
        MoneySupport.sale(app, m, "POS", "3.00", 0);   // the fee would eat it all
        MoneySupport.sale(app, m, "POS", "200.00", 1); // settled last night

        MergeOrdersListActivity list = Robolectric.buildActivity(MergeOrdersListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recordList);
        // Only the 1000.00 and 500.00 sales from today qualify, so the list waits for exactly two
        // rows.
        await(() -> rows.getAdapter().getItemCount() == 2);
        list.findViewById(R.id.cb_selectAll).performClick();
        list.findViewById(R.id.btn_submit).performClick();
        // Select-all then submit starts the confirmation for a result, with both orders under
        // "cashOutList".
        Intent confirm = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(2, ((List<?>) confirm.getSerializableExtra("cashOutList")).size());

        MergeOrderCashExtractActivity extract = Robolectric.buildActivity(MergeOrderCashExtractActivity.class, confirm).setup().get();
        // 1000.00 and 500.00 each less 0.60% give 994.00 plus 497.00, for 1491.00.
        assertEquals("1491.00", ((TextView) extract.findViewById(R.id.tv_merge_amount)).getText().toString());
        extract.findViewById(R.id.btn_submit).performClick();
        await(extract::isFinishing);
        // The confirmation screen finishes with RESULT_OK once the server accepts the merge.
        assertEquals(Activity.RESULT_OK, shadowOf(extract).getResultCode());

        // 994.00 + 497.00 net; 0.03% of each and the 3.00 service fee once
        MoneyEndpoints.Withdrawal w = MoneyEndpoints.ledger(StandinEnvironment.start(app)).withdrawals.get(
                MoneyEndpoints.ledger(StandinEnvironment.start(app)).withdrawals.size() - 1);
        // 0.2982 plus 0.1491 plus 3.00 comes to 3.4473, stored as 3.45.
        assertEquals("3.45", w.fee.toPlainString());
        // 1491.00 less the 3.45 fee.
        assertEquals("1487.55", w.remit().toPlainString());

        MergeOrderRecordActivity records = Robolectric.buildActivity(MergeOrderRecordActivity.class).setup().get();
        RecyclerView recordRows = records.findViewById(R.id.swipeRecyclerView);
        await(() -> recordRows.getAdapter().getItemCount() >= 1);
        // RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        recordRows.measure(0, 0);
        recordRows.layout(0, 0, 1000, 2000);
        assertEquals("1491.00元", ((TextView) recordRows.getChildAt(0).findViewById(R.id.tv_account_money)).getText().toString());
        recordRows.getChildAt(0).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        MergeOrderDetailRecordActivity shown = Robolectric.buildActivity(MergeOrderDetailRecordActivity.class, detail).setup().get();
        assertEquals("3.45元", ((TextView) shown.findViewById(R.id.tv_fee)).getText().toString());
        // The detail page's timeline adapter holds three entries for this merged withdrawal.
        assertEquals(3, ((RecyclerView) shown.findViewById(R.id.timeLineView)).getAdapter().getItemCount());
    }
}

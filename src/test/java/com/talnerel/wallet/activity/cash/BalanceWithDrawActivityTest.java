package com.talnerel.wallet.activity.cash;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.ServerState;

/**
 * Withdraw one order: the screen counts today's orders, the order picked in the order list shows its
 * fee and what arrives, the withdrawal opens the result page and then shows in the withdrawal
 * records, which filter by date and status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BalanceWithDrawActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void anOrderIsWithdrawnAndShownInTheRecords() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341003");
        MoneySupport.sale(app, m, "POS", "500.00", 0);
        // Two sales today give the "(2笔)" order count the screen waits for.
        MoneySupport.sale(app, m, "POS", "300.00", 0);

        BalanceWithDrawActivity screen = Robolectric.buildActivity(BalanceWithDrawActivity.class).setup().get();
        TextView count = screen.findViewById(R.id.layout_cash_withdraw_all_cash_order);
        await(() -> "(2笔)".equals(count.getText().toString()));
        screen.findViewById(R.id.layout_cash_withdraw_cash_select).performClick();
        // The picker intent carries the offered orders under "cashOutList", and the first of them
        // is handed back as the pick.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity(); // the same start, in the plain list
        CashOutOrder1 order = ((List<CashOutOrder1>) pick.getSerializableExtra("cashOutList")).get(0);
        // Returning the order under ORDER_RESULT makes the screen show that order's settle fee
        // followed by 元.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ORDER_RESULT", order));
        assertEquals(order.getSettle_fee() + "元", ((TextView) screen.findViewById(R.id.layout_cash_withdraw_route_fund)).getText().toString());

        screen.findViewById(R.id.activity_cash_withdraw_btn_submit).performClick();
        // The withdrawal call is asynchronous, so the test waits for the result page to be
        // started.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals((byte) 10, result.getByteExtra("result", (byte) 0));

        BalanceWithDrawRecordActivity records = Robolectric.buildActivity(BalanceWithDrawRecordActivity.class).setup().get();
        RecyclerView rows = records.findViewById(R.id.swipeRecyclerView);
        // The records list fills asynchronously and holds only this one withdrawal.
        await(() -> rows.getAdapter().getItemCount() == 1);

        // The records' filter refuses a start after the end; the paid status lists nothing yet.
        records.findViewById(R.id.tv_func).performClick();
        Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
        // Copying the real launch intent keeps its extras, so only the start date differs; a start
        // in 2099 lies after any end.
        CashFilterActivity filter = Robolectric.buildActivity(CashFilterActivity.class,
                new Intent(open).putExtra("startTime", "2099-01-01")).setup().get();
        filter.findViewById(R.id.btn_confirm).performClick();
        assertFalse(filter.isFinishing());
        // A second filter is built from the unchanged intent, so the status choice is the only
        // input.
        filter = Robolectric.buildActivity(CashFilterActivity.class, open).setup().get();
        filter.findViewById(R.id.rb_status_success).performClick();
        filter.findViewById(R.id.btn_confirm).performClick();
        // Separately built activities do not pass results to each other under Robolectric, so the
        // filter's code and intent are delivered to the records screen by hand.
        shadowOf(records).receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The list reloads with the paid status, and no withdrawal is paid yet.
        await(() -> rows.getAdapter().getItemCount() == 0);
    }
}

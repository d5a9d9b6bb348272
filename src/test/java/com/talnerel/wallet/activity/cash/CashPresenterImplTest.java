package com.talnerel.wallet.activity.cash;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * What can be withdrawn and its fee: today's paid T1 orders whose T0 fee (0.03% of the net and
 * 3.00) leaves something to pay; a withdrawn order shows as processing until it is paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CashPresenterImplTest {

    /**
     * Replaced whole on each showOrders call; the test polls it with await.
     */
    private final List<CashOutOrder1> shown = new ArrayList<>();
    /**
     * Set by Info.showPaymentSuccess and polled by await once the withdrawal is submitted.
     */
    private final boolean[] paid = new boolean[1];

    private final CashOrderView orderView = new CashOrderView() {
        @Override
        public void showLoading(int second) {
        }

        @Override
        public void showOrders(List<CashOutOrder1> orders) {
            shown.clear();
            shown.addAll(orders);
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void setPresenter(CashPresenter presenter) {
        }
    };

    @Test
    public void onlyTodaysOrdersAboveTheFeeAreOfferedAndAWithdrawalTakesOne() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341002");
        // Only the 1000.00 sale qualifies. The 3.00 sale nets 2.98, which the at-least-3.00 fee
        // would swallow, and the 800.00 sale is from two days back.
        MoneySupport.sale(app, m, "POS", "1000.00", 0);
        MoneySupport.sale(app, m, "POS", "3.00", 0);
        MoneySupport.sale(app, m, "POS", "800.00", 2);

        CashPresenter orders = new CashPresenterImpl(app, orderView);
        orders.loadOrders();
        await(() -> !shown.isEmpty());
        assertEquals(1, shown.size());
        CashOutOrder1 order = shown.get(0);
        assertEquals("994.00", order.getAmount());       // 1000.00 less the 0.60% T1 fee
        // 0.03% of 994.00 is 0.2982, plus 3.00 makes 3.2982, shown rounded as 3.30.
        assertEquals("3.30", order.getSettle_fee());     // 0.03% of 994.00 + 3.00
        // 994.00 less the 3.30 fee.
        assertEquals("990.70", order.getRemit_amount());
        assertEquals("WITHDRAWAL", order.getStatus());

        // A second presenter with the Info view makes the submission, so a server error fails the
        // test through showError.
        new CashPresenterImpl(app, new Info()).submitT1(order.getFlow_id());
        await(() -> paid[0]);
        shown.clear();
        orders.loadOrders();
        await(() -> !shown.isEmpty());
        assertEquals("PROCESSING", shown.get(0).getStatus());

        // Eleven minutes on the server clock move the order past processing, after which it is no
        // longer offered.
        StandinEnvironment.start(app).state().advance(11 * 60 * 1000L);
        // showOrders clears the list before filling it, so the null marker disappears on any
        // reload. This detects a reload that brings an empty list, which an isEmpty check could
        // not tell apart from no reload.
        shown.add(null);
        orders.loadOrders();
        await(() -> !shown.contains(null));
        assertTrue(shown.isEmpty());
        // Rewinds the shared server clock for later tests.
        StandinEnvironment.start(app).state().advance(-11 * 60 * 1000L);
    }

    private class Info implements CashInfoView {
        @Override
        public void showLoading(int second) {
        }

        @Override
        public void showCustomerInfo(BaseCustomerInfoBean customerInfoBean) {
        }

        @Override
        public void showInfoError() {
        }

        @Override
        public void showOrders(List<CashOutOrder1> orders) {
        }

        @Override
        public void showError(String message) {
            // Throwing makes any error the presenter reports fail the test, instead of passing
            // silently.
            throw new AssertionError(message);
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showPaymentSuccess() {
            paid[0] = true;
        }

        @Override
        public void setPresenter(CashPresenter presenter) {
        }
    }
}

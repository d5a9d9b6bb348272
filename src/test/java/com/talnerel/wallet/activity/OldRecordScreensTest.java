/*
 * Runs the older record screens against a local MposServer, with payments written straight into
 * the server state. login gives each test a merchant of its own, and pay appends a payment for
 * that merchant. host puts a list fragment in a bare FragmentActivity, rows waits for the list to
 * load past its header row, and clickFirst opens the first data row's detail screen. Other tests
 * build trade beans from JSON with Gson and check the labels on detail screens and adapter rows,
 * and the filter screens' handling of date ranges.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static com.talnerel.wallet.testsupport.OldSession.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.OldSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.server.MposServer;
import standin.server.ServerState;

/** The older record screens: QR and quick collection records with their details, settlement records, the date filters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OldRecordScreensTest {

    /** A merchant of its own for each test, so the records are only the test's. */
    private static MposServer login(String phone) {
        MposServer server = standin.server.StandinEnvironment.start(RuntimeEnvironment.getApplication());
        server.state().register(phone, "abc12345");
        // Returns the server that OldSession.login gives back after signing in with the registered
        // phone and password.
        return OldSession.login(RuntimeEnvironment.getApplication(), phone, "abc12345");
    }

    private static void pay(MposServer server, String phone, String kind, String amount, String settleType) {
        ServerState state = server.state();
        ServerState.Payment p = new ServerState.Payment();
        // The first merchant's customer number ties the payment to this merchant's records.
        p.customerNo = state.account(phone).merchants.get(0).customerNo;
        p.kind = kind;
        // Appending nanoTime keeps order numbers apart across calls, for example between the QR
        // and QUICK payments of one test.
        p.orderNo = kind + System.nanoTime();
        p.amount = amount;
        p.cardNo = "6222020000001234";
        // The time comes from the server state's clock, formatted as yyyyMMddHHmmss, so it matches
        // the server's own notion of now.
        p.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(state.now()));
        p.settleType = settleType;
        // The add holds the state's monitor, so it does not interleave with other code that
        // synchronizes on the same state.
        synchronized (state) {
            state.payments.add(p);
        }
    }

    /** The list's rows once loaded (the first row is the pull header). */
    private static ListView rows(View root) {
        ListView list = root.findViewById(android.R.id.list);
        // A count above 1 means at least one data row has loaded behind the header.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    private static Intent clickFirst(Activity host, ListView list) {
        // Position 1 is the first data row, because position 0 is the pull header.
        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String pairValue(Activity screen, int row) {
        // Reads the right-hand value of a two-part row, picked by the row's view id.
        return ((TextView) screen.findViewById(row).findViewById(R.id.tv_pair_right)).getText().toString();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so requireView works right after host
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void qrAndQuickRecordsOpenTheirDetails() {
        MposServer server = login("13800014001");
        pay(server, "13800014001", "QR", "88.00", "T1");
        pay(server, "13800014001", "QUICK", "66.50", "T1");

        QRMakeCollectionFragment qr = new QRMakeCollectionFragment();
        FragmentActivity qrHost = host(qr);
        Intent qrDetail = clickFirst(qrHost, rows(qr.requireView()));
        Activity qrScreen = Robolectric.buildActivity(QRTradeDetailActivity.class, qrDetail).setup().get();
        // The QR detail shows the amount exactly with the ￥ sign. The quick detail below is only
        // checked to contain the amount.
        assertEquals("￥88.00", pairValue(qrScreen, R.id.layout_trade_amount));

        QuickTradeRecordFragment quick = new QuickTradeRecordFragment();
        FragmentActivity quickHost = host(quick);
        Intent quickDetail = clickFirst(quickHost, rows(quick.requireView()));
        assertEquals(QuickTradeDetailActivity.class.getName(), quickDetail.getComponent().getClassName());
        Activity quickScreen = Robolectric.buildActivity(QuickTradeDetailActivity.class, quickDetail).setup().get();
        assertEquals(true, pairValue(quickScreen, R.id.layout_trade_amount).contains("66.50"));
    }

    @Test
    public void aQrTradesDetailNamesItsPaySource() {
        // The detail screen maps subTransType WXB2C to the source label 微信 and status SUCCESS to
        // 成功, as the assertions expect.
        com.talnerel.wallet.bean.GroupListTitleItemTag trade = new com.google.gson.Gson().fromJson(
                "{\"money\":\"12.00\",\"tradeStatus\":\"SUCCESS\",\"subTransType\":\"WXB2C\"}", com.talnerel.wallet.bean.GroupListTitleItemTag.class);
        Activity detail = Robolectric.buildActivity(MakeCollectionsDetailsQRActivity.class, new Intent().putExtra("trbean", trade)).setup().get();
        assertEquals("微信", ((TextView) detail.findViewById(R.id.tv_pay_source)).getText().toString());
        assertEquals("成功", ((TextView) detail.findViewById(R.id.tv_trade_status)).getText().toString());
    }

    @Test
    public void settlementRecordsListTheT0SettlementAndItsDetail() {
        MposServer server = login("13800014002");
        // A T0 payment is what shows up as a settlement in the balance records.
        pay(server, "13800014002", "QR", "100.00", "T0");
        BalanceRecordsActivity screen = Robolectric.buildActivity(BalanceRecordsActivity.class).setup().get();
        ListView list = rows(screen.getWindow().getDecorView());
        // a date tag row, then the settlement
        int position = 1;
        // Steps past the rows that are not settlements, such as the date tag row or a row with a
        // negative view type, and stops at the first row whose view has a money field.
        while (list.getAdapter().getItemViewType(position) < 0 || list.getAdapter().getView(position, null, list)
                .findViewById(R.id.money) == null) {
            position++;
        }
        list.performItemClick(null, position, position);
        // Read without waiting, because the item click starts the detail screen synchronously.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(BalanceRecordsDetailsActivity.class, detail).setup().get();
        assertEquals(true, ((TextView) details.findViewById(R.id.trade_type)).getText().toString().contains("T0"));
    }

    @Test
    public void aSwipedToPageChecksItsOwnTabAndTheCardPagesFilterOpensOnItsRange() {
        login("13800014003");
        MakeCollectionsRecordsActivity2 records = Robolectric.buildActivity(MakeCollectionsRecordsActivity2.class).setup().get();
        // the card page (the first) hands its date range to the filter
        records.getWindow().getDecorView().findViewById(R.id.menu_item_filter).performClick();
        Intent filter = shadowOf(records).getNextStartedActivity();
        assertEquals(MakeCollectionsFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(true, filter.getStringExtra("startTime").length() > 0);
        // the pages are card, quick, QR: the last one is 二维码's
        ((androidx.viewpager.widget.ViewPager) records.findViewById(R.id.vp_record)).setCurrentItem(2, false);
        shadowOf(records.getMainLooper()).idle();
        assertEquals(true, ((android.widget.RadioButton) records.findViewById(R.id.rb_qr)).isChecked());
    }

    @Test
    public void theDateFilterRefusesAnEndBeforeTheStartAndReturnsTheRange() {
        // The start date comes after the end date.
        Intent range = new Intent().putExtra("startTime", "2026-12-10").putExtra("endTime", "2026-12-09");
        BalanceFilterActivity filter = Robolectric.buildActivity(BalanceFilterActivity.class, range).setup().get();
        filter.findViewById(R.id.btn_balance_query).performClick();
        // The query is refused with a message that the end date can't be before the start date,
        // and no result is set yet.
        awaitLater(() -> "结束日期不能早于开始日期".equals(shownMessage(filter)));
        // Once a later end date is typed in, the query returns the range as the activity result.
        type(filter.getWindow().getDecorView(), R.id.tv_balance_end_date, "2026-12-12");
        filter.findViewById(R.id.btn_balance_query).performClick();
        assertEquals("2026-12-12", shadowOf(filter).getResultIntent().getStringExtra("endTime"));
    }

    @Test
    public void aCardTradesClaimIsLabelledInsuredOnlyForTheStatusSuccess() {
        com.talnerel.wallet.bean.SwipeCardTradeRecorderBean trade = new com.google.gson.Gson().fromJson("{amount:'12.34',status:'SUCCESS',"
                + "settleType:'T0',isInsured:'Y',insuranceStatus:'FAIL',insuranceAmount:'0.50',claimsAmount:'100'}",
                com.talnerel.wallet.bean.SwipeCardTradeRecorderBean.class);
        Class<? extends Activity> screen = com.talnerel.wallet.activity.make_collection_detail.MakeCollectionsDetailsMposActivity.class;
        // isInsured is Y, but with insurance status FAIL the claim label stays empty.
        assertEquals("", claimStatus(screen, new Intent().putExtra("trbean", trade)));
        // The same bean, changed to SUCCESS and passed to a fresh screen, gets the 已投保 label.
        trade.setInsuranceStatus("SUCCESS");
        assertEquals("已投保", claimStatus(screen, new Intent().putExtra("trbean", trade)));
    }

    /** The claim status that the detail screen, started with {@code start}, shows. */
    private static String claimStatus(Class<? extends Activity> screen, Intent start) {
        Activity detail = Robolectric.buildActivity(screen, start).setup().get();
        return ((TextView) detail.findViewById(R.id.tv_claim_status)).getText().toString();
    }

    @Test
    public void aQuickTradesClaimIsLabelledInsuredOnlyForTheStatusSuccess() {
        // Quick trades use the field names amountString and settle_type and arrive in the
        // quick_trade_bean extra, unlike card trades.
        com.talnerel.wallet.bean.QuickRecordBean trade = new com.google.gson.Gson().fromJson("{amountString:'66.50',status:'SUCCESS',"
                + "settle_type:'T1',isInsured:'Y',insuranceStatus:'FAIL',insuranceAmount:'0.50',claimsAmount:'100'}",
                com.talnerel.wallet.bean.QuickRecordBean.class);
        Class<? extends Activity> screen = com.talnerel.wallet.activity.quick_trade.QuickTradeDetailActivity.class;
        assertEquals("", claimStatus(screen, new Intent().putExtra("quick_trade_bean", trade)));
        trade.setInsuranceStatus("SUCCESS");
        assertEquals("已投保", claimStatus(screen, new Intent().putExtra("quick_trade_bean", trade)));
    }

    @Test
    public void aQuickRowLabelsTheTradeInsuredOnlyForTheStatusSuccess() {
        com.talnerel.wallet.bean.QuickRecordBean trade = new com.google.gson.Gson().fromJson("{amountString:'66.50',status:'SUCCESS',"
                + "isInsured:'Y',insuranceStatus:'FAIL',claimsAmount:'100'}", com.talnerel.wallet.bean.QuickRecordBean.class);
        // The adapter row is built directly with a bare FrameLayout as its parent, with no screen
        // around it.
        View row = new com.talnerel.wallet.adapter.QuickRecordAdapter(RuntimeEnvironment.getApplication(), java.util.Collections.singletonList(trade))
                .getView(0, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("", ((TextView) row.findViewById(R.id.insuranceStatus)).getText().toString());
    }
}

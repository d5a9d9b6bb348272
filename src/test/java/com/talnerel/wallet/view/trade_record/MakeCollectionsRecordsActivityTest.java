/*
 * Seeds sales of different types and ages for test merchants, opens the collection records screen,
 * and reads each tab's RecyclerView after waiting for asynchronous loads with awaitLater.
 * Filtering works by handing results back for the filter activity that the screen starts for a
 * result, so the test exercises how the screen treats the returned start and end days. The shown
 * helper hosts a record page once, binds a single record through the page's adapter and reads one
 * label. This lets the three insurance tests compare the same label across the card, quick and QR
 * pages.
 */
package com.talnerel.wallet.view.trade_record;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talnerel.base.BaseApp;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.testsupport.MoneySupport;
import com.talnerel.wallet.view.NewMakeCollectionsFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.server.ServerState;

/**
 * Collection records by type and date: the card tab lists today's sales; the filter's range takes
 * both end days in and leaves the days outside out, a start after the end is refused; a record's
 * detail shows its amount and fee.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MakeCollectionsRecordsActivityTest {

    /**
     * Today minus daysAgo whole days, formatted as yyyy-MM-dd. The L suffix keeps the product in
     * long arithmetic; for example, day(2) subtracts 172,800,000 ms. Locale.ROOT keeps the digits
     * plain whatever the default locale.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
    }

    @Test
    public void recordsAreListedByTypeAndDate() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341005");
        // The last argument counts days back, as the filter checks below confirm. That gives POS
        // sales today and two days ago, and one QUICK and one QR sale today.
        MoneySupport.sale(app, m, "POS", "100.00", 0);
        MoneySupport.sale(app, m, "POS", "250.00", 2);
        MoneySupport.sale(app, m, "QUICK", "300.00", 0);
        MoneySupport.sale(app, m, "QR", "20.00", 0);

        MakeCollectionsRecordsActivity screen = Robolectric.buildActivity(MakeCollectionsRecordsActivity.class).setup().get();
        awaitLater(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        // The first fragment is the POS page. Its single item is today's 100.00 sale; the 250.00
        // sale from two days ago is not listed.
        Fragment pos = screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView rows = pos.requireView().findViewById(R.id.recycler_view);
        awaitLater(() -> rows.getAdapter().getItemCount() == 1);

        ((TextView) screen.findViewById(R.id.tvRight)).performClick();
        // The launch is captured so its intent can go back through receiveResult, which delivers
        // each result as the answer to that request.
        Intent filter = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NewMakeCollectionsFilterActivity.class.getName(), filter.getComponent().getClassName());
        // A range with both ends two days ago must still contain that day and show the 250.00
        // sale.
        shadowOf(screen).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("startTime", day(2)).putExtra("endTime", day(2)));
        awaitLater(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && "250.00".equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_swipe_card_order_amount_tv)).getText().toString()));
        // Yesterday to today leaves the two-day-old sale out and shows only the 100.00 one.
        shadowOf(screen).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("startTime", day(1)).putExtra("endTime", day(0)));
        awaitLater(() -> rows.getChildCount() == 1
                && "100.00".equals(((TextView) rows.getChildAt(0).findViewById(R.id.item_swipe_card_order_amount_tv)).getText().toString()));
        // A start after the end: no list state is checked, only the refusal message.
        shadowOf(screen).receiveResult(filter, Activity.RESULT_OK,
                new Intent().putExtra("startTime", day(0)).putExtra("endTime", day(1)));
        awaitLater(() -> "开始日期不能晚于结束日期".equals(MerchantSession.shownMessage(screen)));

        ((ViewPager2) screen.findViewById(R.id.vp_content)).setCurrentItem(1, false);
        awaitLater(() -> screen.getSupportFragmentManager().getFragments().size() > 1
                && screen.getSupportFragmentManager().getFragments().get(1).getView() != null);
        RecyclerView quick = screen.getSupportFragmentManager().getFragments().get(1).requireView().findViewById(R.id.recycler_view);
        awaitLater(() -> quick.getAdapter().getItemCount() == 1);

        // rows still shows the 100.00 POS sale from the last accepted filter, so the detail opened
        // is that sale's. Its fee of 0.60 is 0.6% of 100.00.
        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        PosRecordDetailActivity shown = Robolectric.buildActivity(PosRecordDetailActivity.class, detail).setup().get();
        assertEquals("100.00", ((TextView) shown.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("0.60元", ((TextView) shown.findViewById(R.id.row_fee).findViewById(R.id.tv_value)).getText().toString());

        // a QR row opens its detail (the row's click passes no list view)
        ((ViewPager2) screen.findViewById(R.id.vp_content)).setCurrentItem(2, false);
        awaitLater(() -> screen.getSupportFragmentManager().getFragments().size() > 2
                && screen.getSupportFragmentManager().getFragments().get(2).getView() != null);
        RecyclerView qr = screen.getSupportFragmentManager().getFragments().get(2).requireView().findViewById(R.id.recycler_view);
        awaitLater(() -> qr.getChildCount() == 1);
        qr.getChildAt(0).performClick();
        // Only the launched class name is compared; the detail screen is not built.
        assertEquals("com.talnerel.wallet.view.QRCodeCollectionDetailActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of {@code label} in the row that the page (hosted on the first call) binds for {@code sale}. */
    private static <T> String shown(Fragment page, BaseRecyclerAdapter<T> rows, T sale, int label) {
        // A fragment can be added to a manager only once, and each test calls this twice with the
        // same page, so only the first call hosts it.
        if (!page.isAdded()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        // The adapter holds just this record, so position 0 below binds it.
        rows.refresh(java.util.Collections.singletonList(sale));
        // The row is created and bound directly, with no RecyclerView layout. The FrameLayout only
        // serves as the parent for inflation.
        SmartViewHolder row = rows.onCreateViewHolder(new android.widget.FrameLayout(page.requireContext()), 0);
        rows.onBindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(label)).getText().toString();
    }

    /** A sale made, insured, whose insurance failed. */
    private static final String INSURED_FAIL = "{status:'SUCCESS',isInsured:'Y',insuranceStatus:'FAIL'}";

    @Test
    public void aCardRowLabelsTheSaleInsuredOnlyForTheInsuranceStatusSuccess() {
        // Gson parses with lenient reading, so the single-quoted keys and values in the JSON are
        // accepted.
        com.talnerel.wallet.bean.SwipeCardTradeRecorderBean sale = new com.google.gson.Gson().fromJson(INSURED_FAIL, com.talnerel.wallet.bean.SwipeCardTradeRecorderBean.class);
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341006");
        PosRecordFragment page = new PosRecordFragment();
        // With insurance FAIL the label is empty. After setInsuranceStatus("SUCCESS") the same
        // record is bound again and must read as insured.
        assertEquals("", shown(page, page.getAdapter(), sale, R.id.tv_insurance_status));
        sale.setInsuranceStatus("SUCCESS");
        assertEquals("已投保", shown(page, page.getAdapter(), sale, R.id.tv_insurance_status));
    }

    @Test
    public void aQuickRowLabelsTheSaleInsuredOnlyForTheInsuranceStatusSuccess() {
        com.talnerel.wallet.bean.QuickRecordBean sale = new com.google.gson.Gson().fromJson(INSURED_FAIL, com.talnerel.wallet.bean.QuickRecordBean.class);
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341007");
        QuickRecordFragment page = new QuickRecordFragment();
        // Same check as the card page, on the quick page's own label view.
        assertEquals("", shown(page, page.getAdapter(), sale, R.id.insuranceStatusTV));
        sale.setInsuranceStatus("SUCCESS");
        assertEquals("已投保", shown(page, page.getAdapter(), sale, R.id.insuranceStatusTV));
    }

    @Test
    public void aQrRowLabelsTheSaleInsuredOnlyForTheInsuranceStatusSuccess() {
        com.talnerel.wallet.bean.QRTradeBean sale = new com.google.gson.Gson().fromJson(INSURED_FAIL, com.talnerel.wallet.bean.QRTradeBean.class);
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341008");
        com.talnerel.wallet.view.fragment.QRCodeCollectionFragment page = new com.talnerel.wallet.view.fragment.QRCodeCollectionFragment();
        // The QR page shows the insurance state in its compensate view.
        assertEquals("", shown(page, page.getAdapter(), sale, R.id.tv_compensate));
        sale.setInsuranceStatus("SUCCESS");
        assertEquals("已投保", shown(page, page.getAdapter(), sale, R.id.tv_compensate));
    }
}

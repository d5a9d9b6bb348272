/*
 * Exercises the coupon home, collect and search screens against a local server, with the phone's
 * place given through the standin.location system property. The first test follows one coupon from
 * the city list to the favourites, the search and its detail, then collects money on the QR
 * screen. The other three tests route AsyncTask work through a PausedExecutorService.
 * openSearchHoldingItsLoads installs it before the screen is built, clicks and pulls queue loads,
 * and finishLoads runs them and idles the main looper, so each test fixes the order of overlapping
 * loads. Adapter counts always subtract the list's header rows.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.coupon.CouponDetailActivity;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.main.coupon.coupon_collect.CouponCollectActivity;
import com.talnerel.wallet.main.coupon.coupon_search.CouponSearchCustomerActivity;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.testsupport.MoneySupport;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.server.CouponEndpoints;
import standin.server.StandinEnvironment;

/**
 * Merchant coupons of the city the phone is in: listed on the coupon home, searched by category,
 * one kept as a favourite shows among the collected ones, its detail tells whether the partner
 * charges. The pull-to-refresh lists carry a header row before the coupons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CouponActivityTest {

    @After
    public void noPlace() {
        // Stops later tests from inheriting this test's place.
        System.clearProperty("standin.location");
    }

    /** The first coupon's row, after the refresh header when that is in sight. */
    private static android.view.View firstRow(ListView list) {
        // Child indices count from the first visible row, and the first coupon sits at adapter
        // position getHeaderViewsCount(). With one header and nothing scrolled that is child 1;
        // once the header has scrolled off (first visible 1) it is child 0.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void theCitysCouponsAreListedKeptAndShown() {
        App app = (App) RuntimeEnvironment.getApplication();
        MoneySupport.merchant(app, "13912341008");
        // The home's city label is later expected to read 上海市, which is one of this string's
        // pipe-separated fields.
        System.setProperty("standin.location", "31.23|121.47|上海市|上海市|黄浦区|南京东路|1号|310101|289|");

        // the coupon home is opened from the QR collect screen; both locate through one shared helper
        com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity collect =
                Robolectric.buildActivity(com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity.class).setup().get();
        // The home loads its list asynchronously, so the count of seven coupons after the header
        // is awaited, not asserted at once.
        CouponActivity home = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_customers)).getRefreshableView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 7);
        assertEquals("上海市", ((TextView) home.findViewById(R.id.TV_city_name)).getText().toString());

        // Without measure and layout the ListView creates no child views, and firstRow would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        ((CheckBox) firstRow(list).findViewById(R.id.coupon_customer_list_item_checkBox)).performClick();
        // Ticking the first row's box keeps that coupon, so the collect screen opened afterwards
        // must list exactly one row.
        CouponCollectActivity kept = Robolectric.buildActivity(CouponCollectActivity.class).setup().get();
        RecyclerView keptRows = kept.findViewById(R.id.collect_list_main_module);
        await(() -> keptRows.getAdapter() != null && keptRows.getAdapter().getItemCount() == 1);

        // Searches city 289 in category LM03, where exactly one coupon is expected.
        CouponSearchCustomerActivity search = Robolectric.buildActivity(CouponSearchCustomerActivity.class,
                new Intent().putExtra("cityCode", "289").putExtra("lmNo", "LM03").putExtra("flag", "SWIPE")).setup().get();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.selected_customer_lv)).getRefreshableView();
        await(() -> found.getAdapter().getCount() - found.getHeaderViewsCount() == 1);
        assertEquals("徐家汇生鲜超市", ((CouponCustomerBean) found.getAdapter().getItem(found.getHeaderViewsCount())).getCustomerName());

        // Tapping the name starts the detail screen for a result, with the coupon serialized in
        // the coupon extra.
        firstRow(list).findViewById(R.id.coupon_customer_list_item_nameText).performClick();
        Intent detailIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        CouponCustomerBean coupon = (CouponCustomerBean) detailIntent.getSerializableExtra("coupon");
        assertEquals("老城隍庙小吃", coupon.getCustomerName());
        // The detail is built from the very intent the home sent, and its charge text arrives
        // asynchronously.
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailIntent).setup().get();
        TextView charge = detail.findViewById(R.id.tv_charge_status);
        await(() -> charge.getText().length() > 0);
        assertEquals("该商户收取服务费", charge.getText().toString());

        // back on the collect screen, collecting locates for it and goes on to the scan
        while (shadowOf(collect).getNextStartedActivity() != null) {
            // screens the collect screen opened on its start
        }
        // The collect screen's queued start-up activities were drained just above, so the next
        // started activity can only come from collecting. Location, camera and notification-policy
        // permissions are granted for the collect flow.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        // Types 100 on the collect keypad and collects. The scan screen opens asynchronously,
        // hence the await before the assertion.
        com.talnerel.wallet.CollectionSupport.typeAndCollect(collect.findViewById(R.id.view_keyboard), "100");
        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        assertEquals(com.talnerel.base.qrscan.QrScanActivity.class.getName(),
                shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSearchTappedTwiceWhileTheListLoadsShowsEachCouponOnce() {
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341018");
        CouponSearchCustomerActivity search = openSearchHoldingItsLoads("289");
        search.findViewById(R.id.scan_select_customer_query_btn).performClick();
        search.findViewById(R.id.scan_select_customer_query_btn).performClick();
        finishLoads();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.selected_customer_lv)).getRefreshableView();
        assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount());
    }

    @Test
    public void aSearchAfterAPullAtTheListsEndStartsAtTheFirstPage() {
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341028");
        CouponSearchCustomerActivity search = openSearchHoldingItsLoads("289");
        finishLoads();
        pullUp(search);
        assertEquals(search.getString(R.string.no_more_data), MerchantSession.shownMessage(search));

        search.findViewById(R.id.scan_select_customer_query_btn).performClick();
        finishLoads();
        assertEquals(View.GONE, search.findViewById(R.id.selected_customer_empty_tv).getVisibility());   // the coupon is found again
    }

    @Test
    public void aSearchAfterOneThatReachedTheEndStillPagesOn() {
        MoneySupport.merchant(RuntimeEnvironment.getApplication(), "13912341038");
        // The book is filled while holding its monitor, as with other state the server reads.
        CouponEndpoints.Book book = CouponEndpoints.book(StandinEnvironment.start(RuntimeEnvironment.getApplication()));
        synchronized (book) {
            for (int n = 0; n <= 10; n++) {   // eleven shops of a city of their own, one a 总店
                CouponEndpoints.Member shop = new CouponEndpoints.Member();
                shop.cityCode = "999";
                shop.lmNo = "LM03";
                shop.customerName = n == 0 ? "超市总店" : "超市分店" + n;
                // Appending n gives each shop its own bank customer number.
                shop.bankCustomerNo = "B9990000" + n;
                book.alliance.add(shop);
            }
        }
        CouponSearchCustomerActivity search = openSearchHoldingItsLoads("999");
        TextView keyword = search.findViewById(R.id.scan_select_customer_et);
        keyword.setText("总店");
        finishLoads();   // one shop: the list's end
        keyword.setText("");
        search.findViewById(R.id.scan_select_customer_query_btn).performClick();
        finishLoads();   // the first ten of eleven

        PullToRefreshListView pull = pullUp(search);
        shadowOf(Looper.getMainLooper()).idle();   // the pull asks for the next page
        finishLoads();
        ListView found = pull.getRefreshableView();
        assertEquals(11, found.getAdapter().getCount() - found.getHeaderViewsCount());
    }

    /**
     * JUnit creates a new test instance for each method, so each test gets its own fresh executor.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** The category 购物超市's search screen of a city, its loads held until {@link #finishLoads()}. */
    private CouponSearchCustomerActivity openSearchHoldingItsLoads(String cityCode) {
        // Installed before the activity is set up, so even the screen's first load is held until
        // finishLoads.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return Robolectric.buildActivity(CouponSearchCustomerActivity.class,
                new Intent().putExtra("cityCode", cityCode).putExtra("lmNo", "LM03").putExtra("flag", "SWIPE")).setup().get();
    }

    /** Pulls the search's list up at its end, as a user asks for the next page. */
    private PullToRefreshListView pullUp(CouponSearchCustomerActivity search) {
        PullToRefreshListView pull = search.findViewById(R.id.selected_customer_lv);
        // EXACTLY specs give the list a fixed 1000 by 3000 size, so touches inside it have a
        // laid-out target.
        pull.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 1000, 3000);
        // The drag goes from y 2500 to 1500, i.e. 1000 pixels upward at the list's end. Down and
        // move go through the intercept path, and up goes to onTouchEvent.
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 2500, 0));
        pull.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 1500, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 1500, 0));
        return pull;
    }

    private void finishLoads() {
        // Runs every queued background task, then idles the main looper so their results reach the
        // screen.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks the voucher pager of a new merchant: the first tab lists three vouchers, and after the
 * server clock moves eight days the third tab lists one. page switches the ViewPager2 without
 * animation, waits until the fragment at that index exists and has a view, and returns that
 * fragment's list. The clock is moved back in a finally block, so later tests see the original
 * time even when an assertion fails.
 */
package com.talnerel.wallet.module.voucher;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinEnvironment;

/**
 * My vouchers (Mine): the unused tab lists the newcomer pack; once the red packet's 7 days are
 * over it moves to the expired tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class NewVoucherActivityTest {

    /**
     * Fragments are created lazily, so the wait is needed. The code relies on the fragment
     * manager's list order matching the page positions.
     */
    private static RecyclerView page(NewVoucherActivity screen, int position) {
        ((ViewPager2) screen.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        awaitLater(() -> screen.getSupportFragmentManager().getFragments().size() > position
                && screen.getSupportFragmentManager().getFragments().get(position).getView() != null);
        Fragment f = screen.getSupportFragmentManager().getFragments().get(position);
        return f.requireView().findViewById(R.id.recycler_view);
    }

    @Test
    public void vouchersAreListedByStatus() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MoneySupport.merchant(app, "13912341010");
        NewVoucherActivity screen = Robolectric.buildActivity(NewVoucherActivity.class).setup().get();
        RecyclerView unused = page(screen, 0);
        awaitLater(() -> unused.getAdapter().getItemCount() == 3);

        // 8 × 86,400,000 ms is 691,200,000 ms, one day more than the red packet's 7 days.
        StandinEnvironment.start(app).state().advance(8 * 86_400_000L);
        // The server clock has moved, so the test logs in again before the second screen loads.
        MerchantSession.login(app, "13912341010", "abc12345");
        try {
            NewVoucherActivity later = Robolectric.buildActivity(NewVoucherActivity.class).setup().get();
            RecyclerView expired = page(later, 2);
            awaitLater(() -> expired.getAdapter().getItemCount() == 1);
        } finally {
            // The same amount, negated, returns the server clock to where it was.
            StandinEnvironment.start(app).state().advance(-8 * 86_400_000L);
        }
    }
}

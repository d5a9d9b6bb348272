package com.talnerel.wallet.Voucher;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.VoucherDetailActivity;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My vouchers by status (home service 14): the unused ones are listed, soonest to end first, and a
 * voucher's detail shows its value, condition and validity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VoucherActivityTest {

    @Test
    public void unusedVouchersAreListedWithTheirDetail() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MoneySupport.merchant(app, "13912341009");

        VoucherActivity screen = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView unused = screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_view);
        awaitLater(() -> unused.getAdapter().getItemCount() == 4 && unused.getChildCount() > 0); // 3 and the footer
        assertEquals("收款红包", ((TextView) unused.getChildAt(0).findViewById(R.id.nameView)).getText().toString());

        unused.getChildAt(0).performClick();
        VoucherDetailActivity detail = Robolectric.buildActivity(VoucherDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("￥2.00", ((TextView) detail.findViewById(R.id.tv_detail_amount)).getText().toString());
        assertEquals("单笔交易满50.00元可用", ((TextView) detail.findViewById(R.id.tv_detail_condit)).getText().toString());
    }
}

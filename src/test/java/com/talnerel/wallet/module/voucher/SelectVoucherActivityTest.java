/*
 * Builds SelectVoucherActivity with an amount and a settlement method, waits for the list to fill
 * or the empty view to show, and counts the rows offered. The counts change as the merchant's
 * sales grow and the server clock moves. The test then selects two rows, confirms, and reads the
 * map the screen returns. Finally it moves the clock eight days, logs in again, checks that the
 * red packet is no longer offered, and moves the clock back.
 */
package com.talnerel.wallet.module.voucher;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * Vouchers for a payment: only those valid for the amount and the settlement are offered (the
 * newcomer pack: a 5.00 cash coupon from 100.00, a 2.00 red packet from 50.00 for 7 days, a rate
 * coupon once 1000.00 was collected and not under T1); two that combine are returned together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SelectVoucherActivityTest {

    private static RecyclerView offered(String amount, String arrival) {
        SelectVoucherActivity screen = Robolectric.buildActivity(SelectVoucherActivity.class,
                new Intent().putExtra("amount", amount).putExtra("arrival_method", arrival)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View empty = screen.findViewById(R.id.tv_empty);
        // The wait accepts the empty view too, so a case that offers nothing does not hang.
        awaitLater(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyValidVouchersAreOffered() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Merchant m = MoneySupport.merchant(app, "13912341007");
        // At 60.00 only the red packet (from 50.00) applies. The cash coupon needs 100.00, and the
        // rate coupon is neither earned yet nor allowed under T1.
        assertEquals(1, offered("60.00", "T1").getAdapter().getItemCount());
        // At 150.00 the cash coupon and the red packet both apply. The rate coupon is not earned
        // yet.
        assertEquals(2, offered("150.00", "T0").getAdapter().getItemCount());
        // A 1200.00 sale passes the 1000.00 collected that the rate coupon needs.
        MoneySupport.sale(app, m, "POS", "1200.00", 0);
        // Under T1 the count stays at 2, because the rate coupon is not offered for T1.
        assertEquals(2, offered("150.00", "T1").getAdapter().getItemCount());

        RecyclerView all = offered("150.00", "T0");
        // With T0 and the sale done, all three vouchers of the pack are offered.
        assertEquals(3, all.getAdapter().getItemCount());
        // The first two rows are selected; the class doc says such a pair can be used together.
        all.getChildAt(0).performClick();
        all.getChildAt(1).performClick();
        SelectVoucherActivity screen = (SelectVoucherActivity) all.getContext();
        // The button confirms the choice and sets the result read below.
        screen.findViewById(R.id.ll_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The extra key is spelled as the screen spells it.
        Map<String, VoucherBean> chosen = (Map<String, VoucherBean>) shadowOf(screen).getResultIntent()
                .getSerializableExtra("selscted_voucher");
        assertEquals(2, chosen.size());

        StandinEnvironment.start(app).state().advance(8 * 86_400_000L);
        MerchantSession.login(app, "13912341007", "abc12345"); // the old session has idled out
        try {
            RecyclerView later = offered("150.00", "T0");
            // Eight days later the red packet has expired, leaving the cash coupon and the rate
            // coupon.
            assertEquals(2, later.getAdapter().getItemCount());
            for (int i = 0; i < later.getChildCount(); i++) {
                // Each row is checked by its name, so the row that disappeared is known to be the
                // red packet.
                TextView name = later.getChildAt(i).findViewById(R.id.tv_voucher_name);
                assertTrue(!"收款红包".contentEquals(name.getText()));
            }
        } finally {
            StandinEnvironment.start(app).state().advance(-8 * 86_400_000L);
        }
    }
}

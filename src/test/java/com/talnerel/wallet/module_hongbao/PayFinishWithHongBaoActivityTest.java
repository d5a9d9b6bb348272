/*
 * Starts the red-packet finish page through its static start helper from a bare host activity. It
 * then rebuilds the page from the Intent the helper produced, checks that both texts show the
 * values passed in, and checks that the back button finishes the page.
 */
package com.talnerel.wallet.module_hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A red-packet payment opens the finish page with its amount and terminal; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PayFinishWithHongBaoActivityTest {

    @Test
    public void showsPaymentAndClosesOnBack() {
        // A plain Activity is enough as host; its shadow records the Intent that start() launches.
        Activity payScreen = Robolectric.buildActivity(Activity.class).setup().get();
        PayFinishWithHongBaoActivity.start(payScreen, "120.00", "T0001");
        Intent opened = shadowOf(payScreen).getNextStartedActivity();

        PayFinishWithHongBaoActivity page = Robolectric
                .buildActivity(PayFinishWithHongBaoActivity.class, opened).setup().get();
        assertEquals("120.00", ((TextView) page.findViewById(R.id.tv_hongbao_amount)).getText().toString());
        assertEquals("T0001", ((TextView) page.findViewById(R.id.tv_hongbao_terminal)).getText().toString());

        page.findViewById(R.id.btn_hongbao_back).performClick();
        // isFinishing turns true once finish() is called; Robolectric does not move the page to
        // destroyed by itself.
        assertTrue(page.isFinishing());
    }
}

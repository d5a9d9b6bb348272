/*
 * Opens QrCodeActivity with a UnionPayTradeParam extra for a logged-in merchant and checks the
 * merchant name, the formatted amount and the countdown text. RxJava's computation scheduler is
 * replaced by a TestScheduler, so the test moves time itself. resetSchedulers restores the default
 * handlers after each test, so the replacement does not leak into later tests.
 */
package com.talnerel.wallet.module.qrcode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.util.AmountFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** The QR code page: merchant, amount, and the 59-second countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class QrCodeActivityTest {

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsTheTradeAndCountsDown() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        // The countdown's seconds are the test's own, so a busy machine can't skip a tick.
        TestScheduler clock = new TestScheduler();
        // The handler has to be in place before the activity is set up, so the countdown started
        // there gets the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        UnionPayTradeParam param = new UnionPayTradeParam();
        param.setPayAmount("12.00");
        // The amount travels to the page inside the param, under the unionPayTradeParam key.
        Intent intent = new Intent(app, QrCodeActivity.class).putExtra("unionPayTradeParam", param);
        QrCodeActivity page = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();

        assertEquals("商户名称：张明",
                ((TextView) page.findViewById(R.id.tv_merchant_name)).getText().toString());
        // The expected text is built from the same format string and AmountFormatter, so the test
        // pins how the text is composed rather than a fixed rendering of 12.00.
        assertEquals(page.getString(R.string.format_wechat_scan_pay, AmountFormatter.formatAmount("12.00")),
                ((TextView) page.findViewById(R.id.tv_amount)).getText().toString());
        // The countdown ticks each second from 59S.
        TextView left = page.findViewById(R.id.tv_lift_time);
        // Advancing one second of scheduler time fires the first tick, after which the label is
        // expected to read 59S.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        MerchantSession.await(() -> left.getText().length() > 0);
        assertEquals("59S", left.getText().toString());
    }
}

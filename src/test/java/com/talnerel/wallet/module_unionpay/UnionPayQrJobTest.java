/*
 * Tests UnionPay QR collection under Robolectric. In two tests the merchant shows a dynamic code;
 * in the third the merchant scans the customer's code. The test moves the server's clock forward,
 * then idles the showing or paying screen until its polls open the result page. showCode and
 * pollUntilResult are shared by the shown-code tests, and system properties set the payer and the
 * expiry for the expiry test. Assertions read the result Intent and the last payment on the
 * server.
 */
package com.talnerel.wallet.module_unionpay;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.application.App;
import com.talnerel.base.qrscan.QrScanActivity;
import com.talnerel.base.support.qrscan.camera.CameraManager;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.module_unionpay.qr_code.QrCodeActivity;
import com.talnerel.wallet.module_unionpay.qr_scan.QrCodeScaningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * UnionPay QR, the merchant shows a dynamic code: the stand-in payer pays it after 10 s, or (payer
 * "none") the code expires; or the merchant scans the customer's payment code. The screens' polling
 * ends on the result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class UnionPayQrJobTest {
    private CollectionSupport s;

    @Before
    public void setUp() {
        s = CollectionSupport.merchant(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears the properties the expiry test sets so they do not reach the other tests.
     */
    @After
    public void tearDown() {
        System.clearProperty("mpos.server.qr.payer");
        System.clearProperty("mpos.server.qr.expire");
    }

    /** From the collect screen to the code page: "收款码" chosen, amount typed, collect pressed. */
    private QrCodeActivity showCode(String amount) throws InterruptedException {
        UnionPayFlashPayActivity collect = Robolectric.buildActivity(UnionPayFlashPayActivity.class).setup().get();
        collect.findViewById(R.id.rl_pay_type).performClick();
        // Runs the posted work so the pay-type dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_customscan).performClick();
        CollectionSupport.typeAndCollect(collect.findViewById(R.id.view_keyboard), amount);
        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent next = shadowOf(collect).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), next.getComponent().getClassName());
        QrCodeActivity code = Robolectric.buildActivity(QrCodeActivity.class, next).setup().get();
        ImageView image = code.findViewById(R.id.qr_iv_code);
        // The code page is ready only once its QR bitmap has been set.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        return code;
    }

    /** Idles the screen through its polls (15 s to the first, 5 s apart) until it opens a page. */
    private Intent pollUntilResult(Activity screen) throws InterruptedException {
        // At most 10 rounds of 5 s, so 50 s of looper time: enough for the first poll at 15 s and
        // several more. The real 200 ms sleep lets replies from other threads post back, and
        // idle() runs them.
        for (int i = 0; i < 10 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Covers the case where the loop ended without a started page.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aShownCodeIsPaidAndTheResultPageShowsIt() throws Exception {
        QrCodeActivity code = showCode("5.00");
        // Right after the code is shown, the payment stays in INIT until the server's clock moves
        // on.
        assertEquals("INIT", s.lastPayment().status);
        // Moves the server's clock by 10000 ms, the delay after which the payer pays.
        s.server.state().advance(10_000);

        Intent result = pollUntilResult(code);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getByteExtra("result", (byte) 0));
        assertEquals("SUCCESS", s.lastPayment().status);
        assertEquals("5.00", s.lastPayment().amount);

        PayResultActivity page = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals(page.getString(R.string.successful_transaction), ((TextView) page.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(page.getString(R.string.result_amount_text, "5.00"), ((TextView) page.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void theCustomersCodeIsScannedAndPaid() throws Exception {
        UnionPayFlashPayActivity collect = Robolectric.buildActivity(UnionPayFlashPayActivity.class).setup().get();
        // Collecting without picking the pay type opens the scan screen.
        CollectionSupport.typeAndCollect(collect.findViewById(R.id.view_keyboard), "20.00");
        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class, shadowOf(collect).getNextStartedActivity()).setup().get();
        // The surface callback is invoked directly, with a null holder, before any frame is shown
        // to the camera.
        scan.surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idle();
        showToCamera(CollectionSupport.qrFrame("6220000000000012345"));
        // The wait is on the collect screen, which starts the paying screen once the scanned code
        // comes back.
        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent next = shadowOf(collect).getNextStartedActivity();
        assertEquals(QrCodeScaningActivity.class.getName(), next.getComponent().getClassName());

        QrCodeScaningActivity paying = Robolectric.buildActivity(QrCodeScaningActivity.class, next).setup().get();
        // The paying screen must have created the 20.00 payment on the server before the clock is
        // moved.
        await(() -> s.lastPayment() != null && "20.00".equals(s.lastPayment().amount));
        s.server.state().advance(10_000);
        Intent result = pollUntilResult(paying);
        assertEquals(1, result.getByteExtra("result", (byte) 0));
        assertEquals("SUCCESS", s.lastPayment().status);
    }

    /** The camera's next preview frame (the scan screen asks for one at a time). */
    private static void showToCamera(byte[] frame) throws Exception {
        // The CameraManager singleton keeps its Camera in a private field, reached here by
        // reflection so its shadow can deliver the frame to the registered preview callback.
        java.lang.reflect.Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(CameraManager.get());
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void anUnpaidCodeExpiresAndFails() throws Exception {
        // With payer "none" no one pays, so only the expiry can end the code.
        System.setProperty("mpos.server.qr.payer", "none");
        System.setProperty("mpos.server.qr.expire", "20");
        QrCodeActivity code = showCode("12.00");
        s.server.state().advance(21_000);

        Intent result = pollUntilResult(code);
        // 2 marks a failed result, against 1 for success in the other tests, and the page gets the
        // expiry message.
        assertEquals(2, result.getByteExtra("result", (byte) 0));
        assertEquals("二维码已过期，请重新收款", result.getStringExtra("msg"));
        assertEquals("TRADINGFAIL", s.lastPayment().status);
    }
}

/*
 * Logs in a test merchant, runs ProcessCheckUtils.startWithMode from a bare activity and observes
 * the outcome either as the body of a MaterialDialog or as the next started activity. Which
 * outcome appears depends on the merchant's data on the server. A lower level gets the lock tip,
 * and swipe mode without a reader gets the bind-device tip. Union-pay mode goes to the flash-pay
 * screen, or to platform binding when the partner number is empty. Results arrive asynchronously,
 * so every check first waits through MerchantSession.await.
 */
package com.talnerel.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_face_pay.bindplatform.BindPlatFormActivity;
import com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/**
 * The checks before a collection starts: merchant level, platform binding, a bound reader, and the
 * collection page once the channel is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ProcessCheckUtilsTest {

    /**
     * After starting the checks, the main looper is advanced by 1100 ms, so main-thread work
     * posted within that span runs before the caller looks for results.
     */
    private static Activity start(String phone, ProcessCheckUtils.LaunchMode mode) {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, phone, "abc12345");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new ProcessCheckUtils(host).startWithMode(mode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return host;
    }

    /**
     * Waits until the newest dialog is a showing MaterialDialog, so the cast below cannot fail,
     * then reads its content text.
     */
    private static String dialogText() {
        MerchantSession.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        return ((MaterialDialog) d).getContentView().getText().toString();
    }

    @Test
    public void initialMerchantIsAskedToUpgrade() {
        // 13800000002 has sent its ID pictures but no settlement card: level 11.
        Activity host = start("13800000002", ProcessCheckUtils.LaunchMode.UnionPay);
        assertEquals(host.getString(R.string.lock_tip), dialogText());
    }

    @Test
    public void swipeNeedsABoundReader() {
        Activity host = start("13800000001", ProcessCheckUtils.LaunchMode.SwipeCARD);
        assertEquals(host.getString(R.string.bind_device_tip), dialogText());
    }

    @Test
    public void unionPayOpensOnceThePlatformIsBound() {
        Activity host = start("13800000001", ProcessCheckUtils.LaunchMode.UnionPay);
        // peek leaves the intent queued for the getNextStartedActivity call that reads it.
        MerchantSession.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(UnionPayFlashPayActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void merchantWithoutPlatformGoesToBinding() {
        // A merchant that has no platform when it logs in.
        MposServer server = StandinEnvironment.start(RuntimeEnvironment.getApplication());
        // Blanking partnerNo in the server's shared state before login makes the merchant appear
        // unbound. The finally block puts the value back, so later tests using the same account
        // see a bound merchant.
        server.state().account("13800000001").merchants.get(0).partnerNo = "";
        try {
            Activity host = start("13800000001", ProcessCheckUtils.LaunchMode.UnionPay);
            MerchantSession.await(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(BindPlatFormActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("collect:collect", next.getStringExtra("bindPlatForm:action"));
        } finally {
            server.state().account("13800000001").merchants.get(0).partnerNo = "P0001";
        }
    }
}

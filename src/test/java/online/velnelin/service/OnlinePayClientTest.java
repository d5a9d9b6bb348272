/*
 * Runs OnlinePayClient under Robolectric against a real CUPOnlinePayService instance, whose binder
 * is handed to the client's bindService call. The callback stores its result and releases a latch.
 * The test polls for the latch, checks the answer, then polls until Robolectric records the
 * unbinding.
 */
package online.velnelin.service;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.nfc.sdk.service.CUPOnlinePayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePayClientTest {

    @Test
    public void bindsThePayServiceAsksForACapacityAndUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes hasSystemFeature(FEATURE_NFC) return true for this application's package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // on a phone the pay service comes with the system; here the stand-in's app plays that part
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // setupService creates the service and runs its onCreate, so onBind below is served by a
        // ready instance.
        CUPOnlinePayService service = Robolectric.setupService(CUPOnlinePayService.class);
        // Any bindService to this component now delivers that binder to the client's connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CUPOnlinePayService.class), service.onBind(new Intent()));

        // Starts at -1 so that a callback that never ran cannot pass as the expected answer 1.
        AtomicInteger answer = new AtomicInteger(-1);
        CountDownLatch done = new CountDownLatch(1);
        new OnlinePayClient(app).supportCapacity("UNIONPAY_ONLINE", (result, bundle) -> {
            answer.set(result);
            done.countDown();
        });
        // the connection is reported on the main thread while the client's worker waits for it
        await(() -> done.getCount() == 0);

        assertEquals(1, answer.get());
        // the worker drops the binding right after answering
        await(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty());
        // Exactly one connection is unbound, so the binding was released once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}

package online.velnelin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.nfc.sdk.service.CUPOnlinePayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePayClientTest {

    @Test
    public void bindsThePayServiceAsksForACapacityAndUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        CUPOnlinePayService service = Robolectric.setupService(CUPOnlinePayService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CUPOnlinePayService.class), service.onBind(new Intent()));

        AtomicInteger answer = new AtomicInteger(-1);
        CountDownLatch done = new CountDownLatch(1);
        new OnlinePayClient(app).supportCapacity("UNIONPAY_ONLINE", (result, bundle) -> {
            answer.set(result);
            done.countDown();
        });
        // the connection is reported on the main thread while the client's worker waits for it
        for (int i = 0; i < 200 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, answer.get());
        // the worker drops the binding right after answering
        for (int i = 0; i < 50 && shadowOf(app).getUnboundServiceConnections().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}

/*
 * Records visits through AdScanRecordUtil's static methods and watches Robolectric's record of
 * started services. Forty-nine visits must not start UpLoadAdScanLogService. The fiftieth must
 * start it, carrying every stored record in order under the extra "scanAdRecordList". Clearing the
 * store must then leave getRecords returning null.
 */
package com.talnerel.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.wallet.main.service.UpLoadAdScanLogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Ad visits are kept on disk and go to the upload service once 50 are recorded. */
@RunWith(RobolectricTestRunner.class)
public class AdScanRecordUtilTest {

    @Test
    public void theFiftiethVisitStartsTheUploadWithAllRecords() {
        Application app = RuntimeEnvironment.getApplication();
        // i runs from 1 to 49, so exactly 49 visits are recorded, one short of the count that
        // starts the upload.
        for (int i = 1; i < 50; i++) {
            AdvVisitLog log = new AdvVisitLog();
            log.setAdvPlanId("PLAN" + i);
            log.setType("01");
            AdScanRecordUtil.addRecord(app, log);
        }
        // getNextStartedService removes the intent it returns, so the later call sees only a
        // service started after this point.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(49, AdScanRecordUtil.getRecords(app).size());

        AdvVisitLog last = new AdvVisitLog();
        last.setAdvPlanId("PLAN50");
        AdScanRecordUtil.addRecord(app, last);
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UpLoadAdScanLogService.class.getName(), upload.getComponent().getClassName());
        List<?> sent = (List<?>) upload.getSerializableExtra("scanAdRecordList");
        assertEquals(50, sent.size());
        // Index 49 is the last of the 50, so the newest visit must be appended at the end of the
        // sent list.
        assertEquals("PLAN50", ((AdvVisitLog) sent.get(49)).getAdvPlanId());

        AdScanRecordUtil.clear(app);
        // After clear the store reports null, not an empty list.
        assertNull(AdScanRecordUtil.getRecords(app));
    }
}

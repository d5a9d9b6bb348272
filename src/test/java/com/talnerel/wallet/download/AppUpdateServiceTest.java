/*
 * Drives AppUpdateService twice against a local server whose offered latest version is set to
 * 2.1.0: first with package installs disallowed, then with them allowed. setUp starts the server,
 * points HttpApiManager at the app's URLs and registers an Events subscriber on the default
 * EventBus. download() starts the service with the URL, id and file name extras, then blocks until
 * Events has seen an event that ends the download. The test judges each run by the last event. For
 * the permitted run it also opens the saved file as a zip and inspects the install intent.
 */
package com.talnerel.wallet.download;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.common.event.DownloadProgressEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.storage.StoragePaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/**
 * The new version the server offers is downloaded from it and handed to the installer, or the
 * screen is told that installing is not permitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AppUpdateServiceTest {
    private BaseApp app;
    private MposServer server;
    /**
     * Shared by both downloads in the test, so it has to be cleared between them.
     */
    private final Events events = new Events();

    /**
     * Collects every DownloadProgressEvent posted on the default bus. A CopyOnWriteArrayList lets
     * ended() iterate while the posting side may still be adding events.
     */
    public static class Events {
        final List<DownloadProgressEvent> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DownloadProgressEvent event) {
            seen.add(event);
        }

        /**
         * True once any event is completed, failed or not permitted. A refused install therefore
         * ends the wait even though nothing was completed.
         */
        boolean ended() {
            for (DownloadProgressEvent e : seen) {
                if (e.isCompleted() || e.isFailed() || !e.isPermitted()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Before
    public void setUp() {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        server = StandinEnvironment.start(app);
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        // Writes latestVersion while holding the state's monitor, so a server thread that reads it
        // under the same monitor sees 2.1.0.
        synchronized (server.state()) {
            server.state().latestVersion = "2.1.0";
        }
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistering keeps events from later tests out of this instance's list.
        EventBus.getDefault().unregister(events);
    }

    private File download() {
        // The expected path is the external root plus the download folder, with the same name as
        // the download_file extra.
        File apk = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath, "wallet-2.1.0.apk");
        Intent intent = new Intent(app, AppUpdateService.class)
                .putExtra("download_url", server.url() + "download/wallet-2.1.0.apk")
                .putExtra("download_id", 10)
                .putExtra("download_file", "wallet-2.1.0.apk");
        // Runs onCreate and then onStartCommand, with flags 0 and start id 1.
        Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        // Returns on success, failure or refusal alike, so callers must check the last event
        // themselves.
        await(events::ended);
        return apk;
    }

    /** One test: the download folder is fixed once per process (StoragePaths). */
    @Test
    public void theOfferedVersionIsDownloadedAndInstalledWhenPermitted() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        download();
        // With installs disallowed, the final event reports the download as not permitted and no
        // installer activity is started.
        assertEquals(false, events.seen.get(events.seen.size() - 1).isPermitted());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without clearing, ended() would already be true from the first run's refusal and the
        // wait would return at once.
        events.seen.clear();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = download();
        assertTrue(events.seen.get(events.seen.size() - 1).isCompleted());
        // The downloaded file is a zip whose META-INF/version.txt must begin with the package name
        // and 2.1.0.
        try (ZipFile zip = new ZipFile(apk)) {
            String text = new String(zip.getInputStream(zip.getEntry("META-INF/version.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.startsWith("com.talnerel.wallet 2.1.0"));
        }
        // The installer is opened with ACTION_VIEW, the package-archive MIME type and a content
        // URI from the app's file provider authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.talnerel.wallet.fileprovider", install.getData().getAuthority());
    }
}

/*
 * Checks two paths through the older HomePageActivity under Robolectric. The first raises the
 * latest version in the MposServer state, marks the app's process as foreground and runs
 * BackgroundUpdateService once. It then accepts the offered update and expects the home screen to
 * start a package-archive install intent, with a non-empty APK in the download folder. The second
 * stores both authentication statuses as 00 and checks that the collect tile opens
 * CollectMoneyActivity.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.http.storage.StoragePaths;
import com.talnerel.wallet.versionup.BackgroundUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/** The older home screen offers the server's newer version (version.xml), downloads it and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HomePageActivityTest {

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        Context app = RuntimeEnvironment.getApplication();
        MposServer server = StandinEnvironment.start(app);
        // Both fields are changed while the state object is locked, so another holder of that lock
        // sees both changes or neither.
        synchronized (server.state()) {
            // The version is set high enough that the app's own version counts as older, so an
            // update is offered.
            server.state().latestVersion = "99.1.0";
            server.state().updateDescription = "新版本";
        }
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The process list is replaced with this package in the foreground, so the service finds
        // the app in front when it runs.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        // The service is created and started once, with flags 0 and start id 1, only after the
        // home screen exists.
        Robolectric.buildService(BackgroundUpdateService.class).create().startCommand(0, 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(offer).getMessage().toString());
        // Accepting the offer starts the download, which finishes asynchronously, so the install
        // intent is awaited.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name carries the version set above, giving wallet-99.1.0.apk under the storage
        // root and download path.
        File apk = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath, "wallet-99.1.0.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void anAuthenticatedMerchantOpensTheCollectScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Both statuses are saved before the screen is built, so the screen sees a fully
        // authenticated merchant from its first setup.
        com.talnerel.wallet.util.SaveInfoUtil.setAuthIdCardStatus(app, "00");
        com.talnerel.wallet.util.SaveInfoUtil.setSettleAccountStatus(app, "00");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(com.talnerel.wallet.R.id.rl_make_collections).performClick();
        assertEquals(CollectMoneyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}

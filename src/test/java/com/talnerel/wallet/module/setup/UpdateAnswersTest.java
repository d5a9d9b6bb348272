/*
 * Drives the settings screen's update check against a server whose latest and minimum versions
 * each test sets, then inspects the dialog or message the screen shows and the service it starts.
 * setUp starts the server and initialises HttpApiManager before any screen is built, so the
 * screen's request goes through that client. ask writes both versions, clears the recorded
 * dialogs, builds a fresh SetUpActivity, clicks the check row and waits for one of the two
 * outcomes. The tests then read the newest dialog from ShadowDialog, which only works because ask
 * resets it first.
 */
package com.talnerel.wallet.module.setup;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.common.event.DownloadProgressEvent;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.download.AppUpdateService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/**
 * "Check for updates" on the settings screen against the server's versions: Y offers the update
 * with "later", C only with "update", N says the app is up to date; accepting starts the download
 * of the server's file.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAnswersTest {
    private Application app;
    /**
     * Its state holds the version pair that ask writes, and url() is the prefix of the expected
     * download link.
     */
    private MposServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandinEnvironment.start(app);
        // The client is set up before any activity is built, so the screen's version request uses
        // these URLs.
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        // Granted once for the whole class, before any screen exists.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Sets the server's newest and oldest allowed versions (the app is 1.0.0) and asks. */
    private SetUpActivity ask(String latest, String min) {
        // Both versions change under the state's own lock, so the server never reads a new latest
        // version with an old minimum.
        synchronized (server.state()) {
            server.state().latestVersion = latest;
            server.state().minVersion = min;
        }
        // Without this reset, getLatestDialog could return a dialog from an earlier ask in the
        // same test, and the await below would pass at once.
        ShadowDialog.reset();
        SetUpActivity screen = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        screen.findViewById(R.id.ev_check_update).performClick();
        // A Y or C answer shows a dialog and an N answer only shows a message, so the wait accepts
        // either.
        await(() -> ShadowDialog.getLatestDialog() != null || shownMessage(screen) != null);
        return screen;
    }

    @Test
    public void yOffersLaterCForcesAndNSaysLatest() throws Exception {
        // Latest and minimum both equal the app's 1.0.0, so this is the N case, with a message and
        // no dialog.
        assertEquals("当前已是最新版本!", shownMessage(ask("1.0.0", "1.0.0")));

        // The minimum 1.1.0 is above the app's 1.0.0, so this is the C case: the update cannot be
        // put off.
        ask("1.2.0", "1.1.0");
        MaterialDialog compulsory = (MaterialDialog) ShadowDialog.getLatestDialog();
        // No "later": the negative button has no text, which material-dialogs lays out as no button.
        assertEquals("", compulsory.getActionButton(DialogAction.NEGATIVE).getText().toString());

        // The minimum 1.0.0 equals the app's version while 1.2.0 is newer, so this is the Y case,
        // with a button to put the update off.
        SetUpActivity screen = ask("1.2.0", "1.0.0");
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("下次再说", offer.getActionButton(DialogAction.NEGATIVE).getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // getNextStartedService takes the intent off the queue, so the null check at the end
        // proves that only one service was started.
        Intent download = shadowOf(screen).getNextStartedService();
        assertNotNull(download);
        assertEquals(AppUpdateService.class.getName(), download.getComponent().getClassName());
        // The link is the server URL followed by download/wallet- and the latest version, here
        // 1.2.0.
        assertEquals(server.url() + "download/wallet-1.2.0.apk", download.getStringExtra("download_url"));
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void laterThenCheckingAgainOffersTheUpdateAgain() throws Exception {
        SetUpActivity screen = ask("1.2.0", "1.0.0");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Cleared so the wait below can only be met by the dialog from the second check.
        ShadowDialog.reset();
        screen.findViewById(R.id.ev_check_update).performClick();
        // The wait is for a MaterialDialog specifically, so a plain message would not end it.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFinishedDownloadClosesTheProgressWithNoWarning() throws Exception {
        ask("1.2.0", "1.0.0");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the offer replaces the offer dialog with a progress dialog as the latest one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // No wait or looper idle sits between the post and the next check, so the dialog must
        // already be closed when post returns.
        EventBus.getDefault().post(DownloadProgressEvent.completed());
        assertFalse(progress.isShowing());
        // The same dialog is still the latest, so finishing the download opened no further dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}

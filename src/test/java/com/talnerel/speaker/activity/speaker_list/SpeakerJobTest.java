package com.talnerel.speaker.activity.speaker_list;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.speaker.R;
import com.talnerel.speaker.activity.active.ActiveSpeakerActivity;
import com.talnerel.speaker.activity.scan.QRScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * The cloud speaker list of a logged-in merchant shows the server's speakers; a speaker whose code
 * is scanned on the activation screen is bound and then listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SpeakerJobTest {

    @Before
    public void loggedInMerchant() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        // The server must be running before the HTTP client is initialised and before the account
        // is registered in its state.
        MposServer server = StandinEnvironment.start(app);
        HttpApiManager.getInstance().init(app, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        ServerState.Account account = server.state().register("13912340001", "abc12345");
        ServerState.Session session = server.state().login(account);
        // The session is tied to the account's first merchant, and the same customer number is
        // stored locally under "merchantCode", so client and server agree on the merchant.
        session.customerNo = account.merchants.get(0).customerNo;
        UserInfoUtils.setUserId(account.phone);
        UserInfoUtils.setLoginKey(session.loginKey);
        StorageUtils.getDefaultStore().encode("merchantCode", session.customerNo);
    }

    private static String firstRowSn(RecyclerView list) {
        // Measuring at 1080 x 1920 and laying out forces the RecyclerView to create its row views;
        // otherwise getChildAt(0) would have no row to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_speaker_sn)).getText().toString();
    }

    @Test
    public void listShowsTheServersSpeakersAndAScannedSpeakerIsBound() throws Exception {
        ActivityController<SpeakerListActivity> controller = Robolectric.buildActivity(SpeakerListActivity.class).setup();
        SpeakerListActivity listScreen = controller.get();
        RecyclerView list = listScreen.findViewById(R.id.brv_speaker_list);
        // Waits until the adapter exists and the refresh indicator has stopped, so the count below
        // reflects the server's answer rather than an empty initial state.
        await(() -> list.getAdapter() != null && !listScreen.refreshLayout.isRefreshing());
        assertEquals("a new merchant has no speaker", 0, list.getAdapter().getItemCount());

        listScreen.findViewById(R.id.tv_active_new_speaker).performClick();
        Intent started = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ActiveSpeakerActivity.class.getName(), started.getComponent().getClassName());
        ActiveSpeakerActivity active = Robolectric.buildActivity(ActiveSpeakerActivity.class, started).setup().get();
        active.findViewById(R.id.btn_scan_code).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(active).getNextStartedActivityForResult();
        assertEquals(QRScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text is padded with spaces; the final assertion expects "SN: SP20240002"
        // without them, so the value must be trimmed before it is bound and listed.
        shadowOf(active).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " SP20240002 "));
        active.findViewById(R.id.btn_submit).performClick();
        await(active::isFinishing);

        // Pausing and resuming runs the list screen's resume path again; the wait then requires
        // both that refreshing has ended and that exactly one row exists.
        controller.pause().resume();
        await(() -> !listScreen.refreshLayout.isRefreshing() && list.getAdapter().getItemCount() == 1);
        assertEquals("SN: SP20240002", firstRowSn(list));
    }
}

/*
 * Runs the app's SDK setup before each test so its receivers are registered. It then sends system
 * broadcasts to the application and reads the outcome: the connected flag held by
 * NetworkStateManager, and the latest toast. send idles the main looper after each broadcast
 * because Robolectric delivers to registered receivers there; without the idle, the assertions
 * would run before onReceive.
 */
package com.talnerel.wallet.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talnerel.base.BaseApp;
import com.talnerel.lib_mvvm.network.manager.NetworkStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The receivers the application registers at its start (BaseApp.initSDK): network state changes reach
 * NetworkStateManager, and leaving the app by the home key warns while the app is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {

    @Before
    public void startTheApp() {
        // registered once the privacy agreement is accepted (InitPresenter)
        BaseApp.getAppContext().initSDK();
    }

    private static void send(Application app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLostAndARestoredConnectionArePosted() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        send(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // the state at registration

        // With no active network, the receiver posts a disconnected state.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(NetworkStateManager.Companion.getInstance().getNetworkState().getValue().isConnected());

        // A connected Wi-Fi NetworkInfo flips the posted state back to connected, so one test
        // covers both changes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(NetworkStateManager.Companion.getInstance().getNetworkState().getValue().isConnected());
    }

    @Test
    public void theHomeKeyWarnsOnlyWhileTheAppIsInFront() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries reason=homekey, the extra Android adds to this action when the
        // home key is pressed.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // The ActivityManager reports no tasks here, so the app does not count as in front and no
        // toast appears.
        send(app, home);
        assertNull("no task of the app runs", ShadowToast.getTextOfLatestToast());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.talnerel.wallet.activity.init.InitActivity");
        // A task whose top activity is the app's InitActivity makes the app count as in front, so
        // the same broadcast now shows the warning toast.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        send(app, home);
        assertEquals("示例应用已被切换到后台，请谨慎操作", ShadowToast.getTextOfLatestToast());
    }
}

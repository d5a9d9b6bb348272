/*
 * Drives the reader-binding screen under Robolectric against the server that StandinEnvironment
 * starts. merchant prepares a logged-in account with Bluetooth, location and Wi-Fi switched on.
 * scanAndConfirm then opens DeviceTabActivity, starts a Bluetooth search, sends an ACTION_FOUND
 * broadcast for the address VirtualReader is configured with, clicks the one row in the
 * found-devices dialog and confirms. The tests check a successful bind, a refusal when another
 * merchant already holds the serial number, and that the confirmation dialog survives recreation.
 * Dialogs are found by fragment tag through dialogView, and the location system property is shared
 * JVM state that is set in merchant and cleared after each test.
 */
package com.talnerel.wallet.module.device;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.reader.VirtualReader;
import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * My readers: the merchant searches by Bluetooth, picks the stand-in reader, confirms, the reader's
 * serial number is read and bound on the server, and the bound list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = ShadowSdjJbigTools.class)
public class DeviceTabJobTest {

    @After
    public void noPlace() {
        // Removes the property merchant sets, so a later test in the same JVM does not inherit it.
        System.clearProperty("standin.location");
    }

    /**
     * Returns the DialogFragment's content view only while its dialog exists and is showing,
     * otherwise null; the awaits poll on this, so a fragment that is attached but dismissed still
     * counts as absent.
     */
    private static View dialogView(DeviceTabActivity screen, String tag) {
        DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.getView() : null;
    }

    /** A merchant logged in on the stand-in server, with the phone's location, Bluetooth and Wi-Fi on. */
    private static ServerState.Account merchant(BaseApp app, String phonePrefix) {
        // Enables the shadow Bluetooth adapter; scanAndConfirm later waits for this adapter to
        // report that it is discovering.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Grants both location permissions on the shadow application before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Reports a connected Wi-Fi network as the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.setProperty("standin.location", "39.9087|116.3975|北京市|北京市|东城区|东长安街|1|110101|131|");
        MposServer server = StandinEnvironment.start(app);
        // The phone number is the prefix plus 1000 + uptime mod 9000, which lies in 1000..8999, so
        // a seven-digit prefix gives eleven digits; for example, an uptime of 123456 ms gives 1000
        // + 6456 = 7456. Each test passes its own prefix, which keeps its accounts apart.
        ServerState.Account account = server.state().register(phonePrefix + (1000 + (int) (SystemClock.uptimeMillis() % 9000)), "abc12345");
        ServerState.Session session = server.state().login(account);
        // The session is tied to the account's first merchant, and the stored user id, login key
        // and merchant code below all point at this same session.
        session.customerNo = account.merchants.get(0).customerNo;
        UserInfoUtils.setUserId(account.phone);
        UserInfoUtils.setLoginKey(session.loginKey);
        StorageUtils.getDefaultStore().encode("merchantCode", session.customerNo);
        return account;
    }

    /** Opens my readers, searches, picks the stand-in reader the scan finds and confirms the bind. */
    private static DeviceTabActivity scanAndConfirm(BaseApp app) throws Exception {
        // setup() runs the activity up to resumed, and the empty layout appearing shows that the
        // fresh merchant's list loaded with no readers.
        DeviceTabActivity screen = Robolectric.buildActivity(DeviceTabActivity.class).setup().get();
        View empty = screen.findViewById(R.id.layout_empty);
        awaitLater(() -> empty.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btn_bind_device).performClick();
        // Waits for the click to start discovery before the found broadcast is sent, so the
        // broadcast arrives after the search has begun.
        awaitLater(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The device gets the configured address and name; the first test later checks the model
        // text that is taken from this name.
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(VirtualReader.configuredAddress());
        shadowOf(reader).setName(VirtualReader.configuredName());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));

        awaitLater(() -> dialogView(screen, "DeviceListDia") != null);
        RecyclerView found = dialogView(screen, "DeviceListDia").findViewById(R.id.rv_dev_list);
        // The dialog's list is measured 600 wide and at most 800 tall, then laid out by hand, so
        // that findViewHolderForAdapterPosition(0) returns a holder to click.
        found.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 600, 800);
        // Exactly one row is expected, because only one ACTION_FOUND was sent.
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitLater(() -> dialogView(screen, "ensureDia") != null);
        // Confirming sends the bind. The method returns without waiting, so each test awaits the
        // outcome it expects.
        dialogView(screen, "ensureDia").findViewById(R.id.tv_sure).performClick();
        return screen;
    }

    @Test
    public void aScannedReaderIsBoundAndListed() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Account account = merchant(app, "1392235");
        DeviceTabActivity screen = scanAndConfirm(app);

        RecyclerView bound = screen.findViewById(R.id.rv_device);
        // Waits until the bound list holds the one reader; only after that is the empty layout
        // expected to be gone.
        awaitLater(() -> bound.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_empty).getVisibility());
        bound.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        bound.layout(0, 0, 600, 800);
        View row = bound.findViewHolderForAdapterPosition(0).itemView;
        // The row's serial must equal the serial VirtualReader reports.
        assertEquals(VirtualReader.get().serialNumber(), ((TextView) row.findViewById(R.id.tv_devSn)).getText().toString());
        // The reader model comes from its Bluetooth name prefix.
        assertEquals("终端类型:SM30", ((TextView) row.findViewById(R.id.tv_devName)).getText().toString());
        assertEquals("绑定设备成功", ((TextView) dialogView(screen, "bindDevDia").findViewById(R.id.tv_bind_result_tip)).getText().toString());
        // Server-side check: the first merchant of the account now has exactly one POS entry.
        assertEquals(1, account.merchants.get(0).posList.size());
    }

    @Test
    public void aReaderOfAnotherMerchantIsRefused() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        ServerState.Account other = merchant(app, "1392236");
        // Another merchant's posList already holds a Pos with the reader's serial. The second
        // merchant call's login then overwrites the stored user id, login key and merchant code,
        // so the screen acts as the second account.
        ServerState.Pos taken = new ServerState.Pos();
        taken.posSn = VirtualReader.get().serialNumber();
        other.merchants.get(0).posList.add(taken);
        ServerState.Account account = merchant(app, "1392237");
        DeviceTabActivity screen = scanAndConfirm(app);

        // Waits until the result dialog is showing with its bottom bar visible before the failure
        // text is read.
        awaitLater(() -> dialogView(screen, "bindDevDia") != null
                && dialogView(screen, "bindDevDia").findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        assertEquals("绑定失败", ((TextView) dialogView(screen, "bindDevDia").findViewById(R.id.tv_bind_result_tip)).getText().toString());
        assertEquals("该设备已被其他商户绑定", MerchantSession.shownMessage(screen));
        // Nothing was bound: both the merchant's posList on the server and the screen's list stay
        // empty.
        assertTrue(account.merchants.get(0).posList.isEmpty());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_device)).getAdapter().getItemCount());
    }

    @Test
    public void theBindConfirmationOutlivesARotation() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        merchant(app, "1392238");
        // The controller is kept because recreate() is needed later; controller.get() is called
        // each time because after recreation it returns the new activity.
        ActivityController<DeviceTabActivity> controller = Robolectric.buildActivity(DeviceTabActivity.class).setup();
        controller.get().findViewById(R.id.btn_bind_device).performClick();
        awaitLater(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(VirtualReader.configuredAddress());
        shadowOf(reader).setName(VirtualReader.configuredName());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        awaitLater(() -> dialogView(controller.get(), "DeviceListDia") != null);
        RecyclerView found = dialogView(controller.get(), "DeviceListDia").findViewById(R.id.rv_dev_list);
        found.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 600, 800);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitLater(() -> dialogView(controller.get(), "ensureDia") != null);

        // The phone turns while the merchant reads the question: the screen and its dialog are re-created.
        controller.recreate();
        // The lookup runs on the re-created activity, so success means ensureDia was restored
        // along with the screen.
        awaitLater(() -> dialogView(controller.get(), "ensureDia") != null);
    }
}

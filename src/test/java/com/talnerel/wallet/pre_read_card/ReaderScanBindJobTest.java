package com.talnerel.wallet.pre_read_card;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.activity.read_card.ReadCardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.reader.VirtualReader;
import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * A merchant with no reader on the phone pays: the reader is found by a Bluetooth scan, chosen,
 * initialized and bound, and the card read starts on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = ShadowSdjJbigTools.class)
public class ReaderScanBindJobTest {
    /**
     * Name the announced device carries; the scan's chooser lists the device under it.
     */
    private static final String READER = "SM30-STANDIN";

    @After
    public void noPlace() {
        // The location property is process-wide, so it is cleared after each test and does not
        // leak into tests that run later.
        System.clearProperty("standin.location");
    }

    /** Test helper: the stand-in reader answers the phone's Bluetooth inquiry. */
    private static void announce(BaseApp app, String address, String name) {
        // Robolectric's adapter hands back a device for any address; its shadow lets the test give
        // that device a name.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Sent as a broadcast, the same way a real inquiry result arrives, so the procedure's
        // discovery receiver sees it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static MaterialDialog latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, when the latest one is not a MaterialDialog, or when
        // it is already dismissed, so awaits on it simply keep polling.
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /**
     * Depth-first search that returns the first RecyclerView in the tree, or null when the view
     * has none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void aReaderFoundByTheScanIsBoundAndReadsTheCard() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        // Discovery can only start when the shadow adapter reports Bluetooth as on and the
        // location permissions are granted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("standin.location", "39.9087|116.3975|北京市|北京市|东城区|东长安街|1|110101|131|");
        MposServer server = StandinEnvironment.start(app);
        // The suffix runs from 1000 to 9999; for example, an uptime of 12345 ms gives 12345 % 9000
        // + 1000 = 4345, so the phone becomes 13922344345.
        ServerState.Account account = server.state().register("1392234" + (1000 + (int) (SystemClock.uptimeMillis() % 9000)), "abc12345");
        ServerState.Session session = server.state().login(account);
        // Selects the account's first merchant for the session, as a login with one merchant
        // would.
        session.customerNo = account.merchants.get(0).customerNo;
        UserInfoUtils.setUserId(account.phone);
        UserInfoUtils.setLoginKey(session.loginKey);
        StorageUtils.getDefaultStore().encode("merchantCode", session.customerNo);
        ServerState.Pos pos = new ServerState.Pos();
        // The server holds the virtual reader's own serial, so the bind step can match the reader
        // it talks to.
        pos.posSn = VirtualReader.get().serialNumber();
        pos.typeNo = "SM30";
        account.merchants.get(0).posList.add(pos);
        String address = VirtualReader.configuredAddress();

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // "12.34" is the amount, and it must come back unchanged in the read-card intent.
        ReadCardPreProcedure procedure = ReadCardPreProcedure.newInstance(new Bundle(), "12.34");
        procedure.setPaymentCallback(new CardReadListener() {
            @Override
            public void onCardRead(Intent data) {
            }

            @Override
            public void onCardReadResult(Intent data, boolean redPacket) {
            }
        });
        // commitNow attaches the fragment synchronously, so the procedure has started by the time
        // the awaits below run.
        host.getSupportFragmentManager().beginTransaction().add(procedure, "pre").commitNow();

        // No reader on the phone yet: the procedure scans, and the stand-in reader answers.
        await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Announced only after discovery is running; a found broadcast sent earlier would reach no
        // receiver.
        announce(app, address, READER);
        await(() -> latest() != null && list(latest().getView()) != null);
        RecyclerView found = list(latest().getView());
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // pass, findViewHolderForAdapterPosition(0) would return null.
        found.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 600, 800);
        assertEquals(1, found.getAdapter().getItemCount());
        // The chooser is kept so the next await can tell the new dialog apart from it.
        MaterialDialog chooser = latest();
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> latest() != null && latest() != chooser);
        // Confirms the dialog that follows the choice; binding and the start of the card read come
        // after this.
        latest().getActionButton(DialogAction.POSITIVE).performClick();

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The procedure starts the activity through the application context, so the started intent
        // is recorded on the application's shadow.
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadCardActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(address, read.getStringExtra("identifier"));
        assertEquals("12.34", read.getStringExtra("amount"));
        // Looked up by phone, merchant and Bluetooth address; the serial check below shows the
        // bind stored the reader's own serial.
        Pos saved = new Pos().getPosByIdentifier(app, account.phone, session.customerNo, address);
        assertNotNull(saved);
        assertEquals(VirtualReader.get().serialNumber(), saved.getSn());
    }
}

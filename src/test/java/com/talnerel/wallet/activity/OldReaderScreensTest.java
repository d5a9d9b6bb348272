/*
 * Runs the older card-reader screens against a local MposServer and a VirtualReader: finding a
 * reader through a simulated Bluetooth scan, listing and binding readers, initializing one, and
 * taking a card payment that is then checked on the server and in the records. merchantWithReader
 * registers and logs in a new merchant and puts the reader in that merchant's server-side POS
 * list. initializedReader then runs the reader's init service and saves the local bind, and the
 * payment tests call both in that order. announce, yes, next and sign drive the screens: they
 * broadcast a found device, confirm the newest dialog, follow the next started activity and draw a
 * signature. Tests that register build a random phone number, so each one gets a merchant of its
 * own in the shared server state.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.service.InitialDonglianService;
import com.talnerel.wallet.service.InitialInterface;
import com.talnerel.wallet.service.InitialLandiService;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.OldSession;
import com.talnerel.wallet.util.SaveInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import standin.reader.VirtualReader;
import standin.server.CardEndpoints;
import standin.server.MposServer;
import standin.server.ServerState;

/** The older card-reader screens: find and initialize a reader, take a card payment with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = ShadowSdjJbigTools.class)
public class OldReaderScreensTest {
    /**
     * The Bluetooth name given to the announced device and to the reader initialized by the
     * one-argument initializedReader. The resign test also builds the bound reader's Bluetooth
     * string from it.
     */
    private static final String READER = "M35-STANDIN";

    /** A merchant of its own with the stand-in reader bound to it at the server. */
    public static MposServer merchantWithReader(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        MposServer server = standin.server.StandinEnvironment.start(app);
        // The same password is used for the login on the next line. register returns the account
        // whose first merchant receives the POS entry below.
        ServerState.Account account = server.state().register(phone, "abc12345");
        OldSession.login(app, phone, "abc12345");
        // The POS goes straight into the server state's list instead of through a bind call, so it
        // has no terminal number (posCati) until a test copies one in.
        ServerState.Pos pos = new ServerState.Pos();
        pos.posSn = VirtualReader.get().serialNumber();
        pos.typeNo = "M35";
        // Assumes register has created at least one merchant for the account.
        account.merchants.get(0).posList.add(pos);
        return server;
    }

    /** The stand-in reader answers the phone's Bluetooth inquiry. */
    static void announce(Context app) {
        // The device carries the address VirtualReader is configured with, which is the address
        // the tests later compare against the saved Pos and the resign intent.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(VirtualReader.configuredAddress());
        shadowOf(device).setName(READER);
        // A discovery receiver gets an ACTION_FOUND broadcast with the device extra. The scanning
        // screen must already be built so that it receives this, which is why the tests call
        // announce after setup().
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    static void yes() {
        // Waits until the newest AlertDialog exists and is showing, then presses its positive
        // button. The wait is satisfied by whichever dialog is latest, so it must be called only
        // after the action that opens the expected dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A reader found by the scan is chosen and initialized (keys, sign-in) for this merchant. */
    @Test
    public void aReaderFoundByTheScanIsInitializedForTheMerchant() {
        Context app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on in the shadow adapter before any screen starts scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // When nanoTime is non-negative, the suffix is 100000 plus a value from 0 to 799999, so it
        // always has six digits. For example, a remainder of 23456 gives 123456. This yields an
        // eleven-digit phone number that is unlikely to repeat across tests.
        merchantWithReader("13922" + (100000 + (int) (System.nanoTime() % 800000)));

        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        announce(app);
        ListView found = search.findViewById(R.id.find_device_list);
        // Exactly one row is expected, the reader that was announced.
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        yes();

        // Polls the local Pos table for the checked entry of the logged-in user and merchant until
        // initialization writes it, then reads it again for the assertions.
        await(() -> new Pos().getChkItem(app, SaveInfoUtil.getUserId(app), SaveInfoUtil.getMerchantCode(app)) != null);
        Pos pos = new Pos().getChkItem(app, SaveInfoUtil.getUserId(app), SaveInfoUtil.getMerchantCode(app));
        assertEquals(VirtualReader.get().serialNumber(), pos.getSn());
        assertEquals(VirtualReader.configuredAddress(), pos.getIdentifier());
        assertNotNull(pos.getPosCati());
        // isConnect 1 is the value the initialization leaves for a connected reader, as asserted
        // here.
        assertEquals(1, pos.getIsConnect());
    }

    /** The device list shows the readers the server has bound to the merchant. */
    @Test
    public void theDeviceListShowsTheReadersBoundAtTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        merchantWithReader("13966" + (100000 + (int) (System.nanoTime() % 800000)));

        DeviceManagementActivity devices = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        ListView list = devices.findViewById(R.id.device_management_listview);
        // The screen fills its list from the server's bind list, which holds the one entry that
        // merchantWithReader added.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(VirtualReader.get().serialNumber(), ((BindPos) list.getAdapter().getItem(0)).getPosSn());
        // The device list also stores what it loaded in the local BindPos table, so the model
        // number can be read back from there.
        assertEquals("M35", new BindPos().queryBindPosList(app, SaveInfoUtil.getUserId(app), SaveInfoUtil.getMerchantCode(app)).get(0).getTypeNo());
    }

    /** The older add list binds a reader its scan found by the serial number the reader reports. */
    @Test
    public void aReaderFoundByTheAddListIsBoundBySerialNumber() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The location property is set before the environment starts and is cleared in the finally
        // block, so later tests never see it.
        System.setProperty("standin.location", "31.2304|121.4737|上海市|上海市|黄浦区|南京东路|1号|310101|289|");
        try {
            MposServer server = standin.server.StandinEnvironment.start(app);
            String phone = "13977" + (100000 + (int) (System.nanoTime() % 800000));
            // Unlike merchantWithReader, this merchant starts with an empty POS list, and the bind
            // made through the add screen is what fills it.
            ServerState.Account account = server.state().register(phone, "abc12345");
            OldSession.login(app, phone, "abc12345");

            AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
            announce(app);
            ListView found = add.findViewById(R.id.add_device_listview);
            await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
            // A fresh row view is inflated from the adapter and its connect control is clicked.
            // That control, not a click on the row, starts the bind.
            found.getAdapter().getView(0, null, found).findViewById(R.id.connect_status_text).performClick();
            yes();
            // Polls the server's POS list until the bind arrives, then checks that the serial
            // number matches the one the reader reports.
            await(() -> !account.merchants.get(0).posList.isEmpty());
            assertEquals(VirtualReader.get().serialNumber(), account.merchants.get(0).posList.get(0).posSn);
        } finally {
            System.clearProperty("standin.location");
        }
    }

    /** The reader initialized for the merchant (as SearchDeviceActivity does it) and listed as bound. */
    public static void initializedReader(Context app) {
        // Uses the M35 model, so the Landi initialization path runs under the READER name.
        initializedReader(app, READER, "M35");
    }

    static void initializedReader(Context app, String name, String model) {
        // Stays null until the init callback fires. Both true and false end the wait below, and
        // the result itself is never asserted.
        AtomicReference<Boolean> done = new AtomicReference<>();
        DevInfo reader = new DevInfo();
        reader.setId(VirtualReader.configuredAddress());
        reader.setName(name);
        // closeDev is left empty because only the init result matters for the wait.
        InitialInterface outcome = new InitialInterface() {
            @Override
            public void initial(boolean result, String msg) {
                done.set(result);
            }

            @Override
            public void closeDev() {
            }
        };
        // Only the exact model M35 goes to the Landi service. Every other model, such as P84, goes
        // to the DongLian one.
        if ("M35".equals(model)) {
            new InitialLandiService().init(app, reader, model, true, outcome);
        } else {
            new InitialDonglianService().init(app, reader, model, true, outcome);
        }
        await(() -> done.get() != null);
        // Writes the local bind record for the current user and merchant so that screens reading
        // the local bind list find this reader.
        BindPos bound = new BindPos();
        bound.setUsername(SaveInfoUtil.getUserId(app));
        bound.setMerchantCode(SaveInfoUtil.getMerchantCode(app));
        bound.setPosSn(VirtualReader.get().serialNumber());
        bound.setTypeNo(model);
        bound.savePosInfo(app);
    }

    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // Peeks first so that the wait does not consume the intent. getNextStartedActivity then
        // removes it, so a later call sees the activity started after it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Gives the screen window focus, as a screen on display would get it, before it is
        // returned.
        c.windowFocusChanged(true);
        return c.get();
    }

    /** The cardholder signs across the pad. */
    static void sign(android.app.Activity screen) {
        View pad = screen.findViewById(R.id.elec_sign);
        // The pad is measured and laid out at 800×300 by hand so that the touch coordinates below
        // fall inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 800, 300);
        long t = SystemClock.uptimeMillis();
        // The stroke starts at (40,150).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        // There are 33 moves, x from 60 to 700 in steps of 20, with y = 150 + (x % 80) - 40, so y
        // zigzags between 110 and 189. For example, x=60 gives y=170 and x=100 gives y=130. Each
        // event time is offset by x ms.
        for (int x = 60; x <= 700; x += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 150 + (x % 80) - 40, 0));
        }
        // Lifts at (700,150), 800 ms after the down event, which ends the stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 700, 150, 0));
    }

    /** An amount typed, the reader reads the card and PIN, the cardholder signs, the trade is approved and recorded. */
    @Test
    public void aCardPaymentIsReadSignedAndApproved() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String phone = "13933" + (100000 + (int) (System.nanoTime() % 800000));
        MposServer server = merchantWithReader(phone);
        initializedReader(app);
        collectSignedAndApproved(app, server, phone);
    }

    /** A card payment with a P84: the DongLian reader takes the PIN on its own keypad. */
    @Test
    public void aCardPaymentWithAP84TakesThePinOnItsKeypad() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String phone = "13988" + (100000 + (int) (System.nanoTime() % 800000));
        MposServer server = merchantWithReader(phone);
        initializedReader(app, "P84-STANDIN", "P84");
        collectSignedAndApproved(app, server, phone);
    }

    private static void collectSignedAndApproved(Context app, MposServer server, String phone) {
        // The settlement status is set to "00" before the collect screen opens.
        SaveInfoUtil.setSettleAccountStatus(app, "00");

        CollectMoneyActivity collect = Robolectric.buildActivity(CollectMoneyActivity.class).setup().get();
        // The keys are pressed in the order 1, 2, point, 3, 4 to enter the amount 12.34, which the
        // server trade is checked against below.
        collect.findViewById(R.id.button1).performClick();
        collect.findViewById(R.id.button2).performClick();
        collect.findViewById(R.id.btnpoint).performClick();
        collect.findViewById(R.id.button3).performClick();
        collect.findViewById(R.id.button4).performClick();
        collect.findViewById(R.id.collect_money).performClick();

        // Each step follows the intent the previous screen started: amount, then pay, then
        // signature, then the finish page.
        ToPayActivity pay = next(collect, ToPayActivity.class);
        ElecSignActivity signScreen = next(pay, ElecSignActivity.class);
        sign(signScreen);
        signScreen.findViewById(R.id.finish_btn).performClick();
        PayFinishActivity finish = next(signScreen, PayFinishActivity.class);
        // The success extra must be "0". The msg extra is used as the failure message, so a failed
        // assertion shows the screen's own text.
        assertEquals(finish.getIntent().getStringExtra("msg"), "0", finish.getIntent().getStringExtra("SUCCESS"));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        // The last trade the card endpoints recorded is the one this payment produced.
        CardEndpoints.Trade trade = trades.get(trades.size() - 1);
        assertEquals("12.34", trade.amount);
        assertEquals(true, trade.signed);
        // the older records list it on their card tab (the server's bind gives a reader its terminal;
        // merchantWithReader put this one in the merchant's list directly)
        server.state().account(phone).merchants.get(0).posList.get(0).posCati = trade.posCati;
        MakeCollectionsRecordsActivity2 records = Robolectric.buildActivity(MakeCollectionsRecordsActivity2.class).setup().get();
        ListView rows = records.findViewById(R.id.transaction_list).findViewById(android.R.id.list);
        // A count above 1 and row index 1 skip the first row, so the check reads the first trade
        // row.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        assertEquals("12.34", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.money)).getText().toString());
    }

    /** An unsigned card trade of the records is signed again on the reader it was taken with. */
    @Test
    public void anUnsignedTradeGoesToTheResignScreenAfterTheReaderCheck() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        merchantWithReader("13944" + (100000 + (int) (System.nanoTime() % 800000)));
        initializedReader(app);
        // Reads back the bind that initializedReader saved.
        BindPos bound = new BindPos().queryBindPosList(app, SaveInfoUtil.getUserId(app), SaveInfoUtil.getMerchantCode(app)).get(0);
        // Sets the bind's Bluetooth field to the form name&android:address, which the resign
        // dialog lists.
        bound.setPosBluetooth(READER + "&android:" + VirtualReader.configuredAddress());
        bound.updatePos(app);
        String sn = VirtualReader.get().serialNumber();
        // The trade is unsigned (isSign NO) and carries the reader's serial number, so the detail
        // screen offers a re-signature on that reader.
        com.talnerel.wallet.bean.SwipCardTradeRecorderBean trade = new com.google.gson.Gson().fromJson("{amount:'12.34',"
                + "cardNo:'622202******0128',noEncodingCardNo:'6222021234567890128',orderNo:'121500000001',"
                + "transTime:'2026-12-15 10:00:00',transType:'PURCHASE',status:'SUCCESS',isSign:'NO',posSn:'" + sn + "',"
                + "systemTrackingNumber:'000002',batchNo:'000001',posCati:'10000001',shopNo:'800000000000001'}",
                com.talnerel.wallet.bean.SwipCardTradeRecorderBean.class);

        MakeCollectionsDetailsMposActivity detail = Robolectric.buildActivity(MakeCollectionsDetailsMposActivity.class,
                new Intent(app, MakeCollectionsDetailsMposActivity.class).putExtra("trbean", trade)).setup().get();
        detail.findViewById(R.id.bt_reElec).performClick();
        // The re-sign button opens a dialog whose view is a list of readers. Item 0 is chosen.
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(devices).getView();
        list.performItemClick(null, 0, 0);

        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent resign = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.talnerel.payment.activity.re_elec_sign.ReElecSignActivity.class.getName(), resign.getComponent().getClassName());
        // The order number is passed on as the retrieval reference, the unmasked noEncodingCardNo
        // as the card number, and the reader's address as the device id.
        assertEquals("121500000001", resign.getStringExtra("retrievalReferenceNumber"));
        assertEquals("6222021234567890128", resign.getStringExtra("cardNo"));
        assertEquals(VirtualReader.configuredAddress(), resign.getStringExtra("deviceId"));
    }

    /** Opened with no reader (as ProcessCheckUtils opens it), activation shows its empty page. */
    @Test
    public void activationWithoutAReaderShowsTheEmptyPage() {
        // Built with no extras, so there is no reader to activate.
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        assertEquals(View.VISIBLE, activation.findViewById(R.id.layout_empty).getVisibility());
    }

    /** The activation fee of a bound reader that is not open yet. */
    @Test
    public void theOpenDeviceScreenShowsTheFeeOfTheChosenReader() {
        Context app = RuntimeEnvironment.getApplication();
        merchantWithReader("13955" + (100000 + (int) (System.nanoTime() % 800000)));
        com.talnerel.wallet.bean.ActivationDevBean reader = new com.talnerel.wallet.bean.ActivationDevBean();
        reader.setPos_sn(VirtualReader.get().serialNumber());
        reader.setFee_amount("99.00");

        OpenDeviceActivity open = Robolectric.buildActivity(OpenDeviceActivity.class,
                new Intent(app, OpenDeviceActivity.class).putExtra("chooseDev", reader)).setup().get();
        android.widget.TextView total = open.findViewById(R.id.activity_open_device_total);
        // Waits for text because the total is filled in once the screen's data has loaded.
        await(() -> total.getText().length() > 0);
        assertEquals("\uffe599.00", total.getText().toString());
        assertEquals("\uffe599.00", ((android.widget.TextView) open.findViewById(R.id.activity_open_device_fee)).getText().toString());
        assertEquals(true, ((android.widget.TextView) open.findViewById(R.id.activity_open_device_sn)).getText().toString()
                .contains(VirtualReader.get().serialNumber()));
    }

    /** The device list that comes after the open-device screen was closed is not shown on it. */
    @Test
    public void theOpenDeviceScreenClosedBeforeItsListComesShowsNothing() {
        merchantWithReader("13977" + (100000 + (int) (System.nanoTime() % 800000)));
        // The screen is only created, never started or resumed, before it is finished and
        // destroyed.
        ActivityController<OpenDeviceActivity> controller = Robolectric.buildActivity(OpenDeviceActivity.class).create();
        controller.get().finish();
        controller.destroy();
        // Waits three seconds of wall time so that a late device-list response has time to arrive.
        // The total must still be empty afterwards.
        long until = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("", ((TextView) controller.get().findViewById(R.id.activity_open_device_total)).getText().toString());
    }
}

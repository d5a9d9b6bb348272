/*
 * End-to-end tests drive the app's reader initialization, card read, PIN entry, signature and
 * signature-redo screens against an in-process MposServer and the VirtualReader, then check what
 * the server's card host recorded. The @Before step registers and logs in a fresh account, stores
 * its user id, login key and merchant code where the app reads them, and binds a POS entry
 * carrying the virtual reader's serial number. Most tests call initialize first and then
 * payAndSign, which chains startPayment, an optional typePin and sign before handing the signature
 * screen's result back to the read screen. Some tests set standin.card.* system properties to
 * change how the card behaves, and @After clears two of them.
 */
package com.talnerel.payment;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.payment.activity.elec_sign.SignatureActivity;
import com.talnerel.payment.activity.re_elec_sign.ReElecSignActivity;
import com.talnerel.payment.activity.re_elec_sign.ReElecSignFinishActivity;
import com.talnerel.payment.activity.read_card.ReadCardActivity;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.callback.FlowCallback;
import com.talnerel.payment.callback.SignCallback;
import com.talnerel.payment.common.enums.PosType;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.core.manager.DeviceController;
import com.talnerel.payment.core.manager.SmitDeviceManager;
import com.talnerel.payment.device.DeviceInitFlow;
import com.talnerel.payment.device.DeviceResignFlow;
import com.talnerel.payment.util.common.PinPadUtils;
import com.talnerel.payment.entity.BaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.reader.VirtualReader;
import standin.server.CardEndpoints;
import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * A merchant with a bound stand-in reader (an SM30 found by its Bluetooth name) initializes it and
 * takes card payments: the reader reads the test card and its PIN, the cardholder signs, the
 * server answers from the card's account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = ShadowSdjJbigTools.class)
public class CardPaymentJobTest {
    /**
     * DeviceConnector derives the reader's model and type number from this Bluetooth name's
     * prefix, as the last test shows for names such as SM30-1234.
     */
    private static final String READER = "SM30-STANDIN";

    private BaseApp app;
    private MposServer server;
    private ServerState.Account account;
    private ServerState.Session session;
    /**
     * Used as the DevInfo id, the payment's identifier extra and the key for looking up the saved
     * Pos.
     */
    private final String address = VirtualReader.configuredAddress();

    @Before
    public void merchantWithABoundReader() {
        app = (BaseApp) RuntimeEnvironment.getApplication();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server = StandinEnvironment.start(app);
        // The phone is "1391234" plus a number from 1000 to 9999: an uptime of 12345 ms gives
        // 12345 % 9000 = 3345, plus 1000, so 13912344345.
        account = server.state().register("1391234" + (1000 + (int) (SystemClock.uptimeMillis() % 9000)), "abc12345");
        session = server.state().login(account);
        // The session takes the first merchant's customer number, which initialize and the
        // merchantCode entry below reuse.
        session.customerNo = account.merchants.get(0).customerNo;
        UserInfoUtils.setUserId(account.phone);
        UserInfoUtils.setLoginKey(session.loginKey);
        StorageUtils.getDefaultStore().encode("merchantCode", session.customerNo);
        // Binding the reader's serial number to the merchant lets the server recognise it; every
        // test binds it with type SM30, whichever Bluetooth name it later initializes with.
        ServerState.Pos pos = new ServerState.Pos();
        pos.posSn = VirtualReader.get().serialNumber();
        pos.typeNo = "SM30";
        account.merchants.get(0).posList.add(pos);
    }

    @After
    public void plainCard() {
        // standin.card.kind is not cleared here; the only test that sets it clears it in its own
        // finally block.
        System.clearProperty("standin.card.pin");
        System.clearProperty("standin.card.action");
    }

    private String[] initialize() throws InterruptedException {
        return initialize(READER);
    }

    /** The initialization the swipe screen runs for a reader chosen from the Bluetooth list. */
    private String[] initialize(String name) throws InterruptedException {
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(UrlUtils.getBaseUrl(app));
        baseInfo.setUserName(account.phone);
        baseInfo.setLoginKey(session.loginKey);
        baseInfo.setCustomerNo(session.customerNo);
        DevInfo dev = new DevInfo();
        dev.setId(address);
        dev.setName(name);
        // outcome[0] holds success as a string and outcome[1] the message.
        String[] outcome = new String[2];
        // The type number is derived from the name, so passing another name here selects another
        // reader model.
        DeviceInitFlow.getInstance().setup(app, baseInfo, dev, DeviceConnector.getTypeNo(name), new FlowCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFlowResult(boolean success, String msg) {
                // The message is stored before success because the wait below ends as soon as
                // outcome[0] is set, and the message must be there by then.
                outcome[1] = msg;
                outcome[0] = String.valueOf(success);
            }
        }).connectDevice();
        await(() -> outcome[0] != null);
        return outcome;
    }

    /** Starts a payment as the swipe screen does and returns the read screen. */
    private ReadCardActivity startPayment(String amount, Intent[] readResult) {
        Intent intent = new Intent().putExtra("amount", amount).putExtra("identifier", address);
        // Both listener methods store the result intent in readResult[0], which later waits check
        // for completion.
        CardReadManager.getInstance().startReadCard(app, intent, new CardReadListener() {
            @Override
            public void onCardRead(Intent data) {
                readResult[0] = data;
            }

            @Override
            public void onCardReadResult(Intent data, boolean redPacket) {
                readResult[0] = data;
            }
        });
        // startReadCard must have started ReadCardActivity; Robolectric only records the start, so
        // the test builds that activity from the recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadCardActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ReadCardActivity.class, started).setup().get();
    }

    /** The cardholder signs across the pad and confirms. */
    private static void sign(Activity screen) {
        View pad = screen.findViewById(R.id.elec_sign);
        // Gives the pad a fixed 800x300 size so the touch coordinates below fall inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 800, 300);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        // Moves from x = 60 to 700 in steps of 20 with y = 150 + (x % 80) - 40, a zigzag: x = 60
        // gives 170, x = 80 gives 110; event times rise with x.
        for (int x = 60; x <= 700; x += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 150 + (x % 80) - 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 700, 150, 0));
        screen.findViewById(R.id.finish_btn).performClick();
    }

    /** The cardholder types the PIN on the phone's PIN pad (readers without a keypad). */
    private static void typePin(Activity screen, String pin) {
        // A breadth-first walk from the content view collects every Button keyed by its text; a
        // later button with the same label replaces an earlier one.
        java.util.Map<String, View> keys = new java.util.HashMap<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(screen.findViewById(android.R.id.content));
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof android.widget.Button) {
                keys.put(((android.widget.Button) v).getText().toString(), v);
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        for (char c : pin.toCharArray()) {
            // keys.get returns null when no button carries that digit, so the click throws.
            keys.get(String.valueOf(c)).performClick();
        }
        // Finishes entry with the key whose label is this text.
        keys.get("确定").performClick();
    }

    private int payAndSign(String amount, Intent[] readResult) throws InterruptedException {
        return payAndSign(amount, null, readResult);
    }

    /** Pays and signs; returns the signature screen's result code and the read screen's outcome. */
    private int payAndSign(String amount, String phonePin, Intent[] readResult) throws InterruptedException {
        ReadCardActivity read = startPayment(amount, readResult);
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // On each check the PIN is typed if the phone PIN pad is showing, the next activity
        // started for a result is taken, and a signature screen is remembered; the wait also ends
        // if the read produced a result without one.
        await(() -> {
            if (phonePin != null && PinPadUtils.isShowing()) {
                typePin(read, phonePin);
            }
            ShadowActivity.IntentForResult next = shadowOf(read).getNextStartedActivityForResult();
            if (next != null && SignatureActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null || readResult[0] != null;
        });
        ShadowActivity.IntentForResult toSign = found[0];
        // Fails here when the read ended, for example with a decline, before reaching the
        // signature screen.
        assertNotNull("the read went on to the signature", toSign);
        assertEquals(SignatureActivity.class.getName(), toSign.intent.getComponent().getClassName());
        SignatureActivity signScreen = Robolectric.buildActivity(SignatureActivity.class, toSign.intent).setup().get();
        sign(signScreen);
        await(signScreen::isFinishing);
        int code = shadowOf(signScreen).getResultCode();
        // Hands the signature screen's code and intent to the read screen as an activity result,
        // which lets the read finish and call the listener.
        shadowOf(read).receiveResult(toSign.intent, code, shadowOf(signScreen).getResultIntent());
        await(() -> readResult[0] != null);
        return code;
    }

    @Test
    public void initializingABoundReaderLoadsItsKeysAndKeepsItsTerminal() throws Exception {
        String[] outcome = initialize();
        // The flow's message is the assertion message, so a failed initialization shows why.
        assertEquals(outcome[1], "true", outcome[0]);
        // The Pos the app saved during initialization must carry the terminal id the host assigned
        // to this reader's serial number.
        Pos saved = new Pos().queryLandiPosByIdentifier(app, account.phone, session.customerNo, address);
        CardEndpoints.Terminal terminal = CardEndpoints.host(server).terminals.get(VirtualReader.get().serialNumber());
        assertEquals(terminal.posCati, saved.getPosCati());
        assertTrue("signed in at the host", terminal.signedIn);
        assertTrue(VirtualReader.get().hasWorkKey(VirtualReader.KEY_PIN) && VirtualReader.get().hasWorkKey(VirtualReader.KEY_MAC));
    }

    @Test
    public void aPaymentWithTheTestCardPinAndSignatureIsApprovedAndSigned() throws Exception {
        assertEquals("true", initialize()[0]);
        Intent[] result = new Intent[1];
        // A completed signature returns 2000 and a completed read gives mpos_result_code "0"; the
        // wrong-PIN test expects 4000.
        assertEquals(2000, payAndSign("12.34", result));
        assertEquals("0", result[0].getStringExtra("mpos_result_code"));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        CardEndpoints.Trade trade = trades.get(trades.size() - 1);
        assertEquals("12.34", trade.amount);
        assertTrue("the signature reached the server", trade.signed);
    }

    @Test
    public void theSignatureOfAPastTradeIsRedoneOnTheReader() throws Exception {
        assertEquals("true", initialize()[0]);
        Intent[] result = new Intent[1];
        assertEquals(2000, payAndSign("12.34", result));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        CardEndpoints.Trade trade = trades.get(trades.size() - 1);
        // Cleared so the final assertion can only pass if the redo flow marks the trade signed
        // again.
        trade.signed = false;
        Pos pos = new Pos().queryLandiPosByIdentifier(app, account.phone, session.customerNo, address);
        // The redo intent is filled from the recorded trade and the saved Pos; the tracking number
        // is fixed at 000001.
        Intent redo = new Intent(app, ReElecSignActivity.class).putExtra("amount", "12.34")
                .putExtra("cardNo", trade.pan).putExtra("tradeTime", trade.time)
                .putExtra("retrievalReferenceNumber", trade.rrn).putExtra("systemTrackingNumber", "000001")
                .putExtra("batchNo", pos.getBatchNo()).putExtra("posCati", pos.getPosCati()).putExtra("shopNo", pos.getShopNo())
                .putExtra("deviceName", READER).putExtra("deviceId", address);
        ReElecSignActivity screen = Robolectric.buildActivity(ReElecSignActivity.class, redo).setup().get();
        sign(screen);
        await(screen::isFinishing);
        // After signing, the redo screen must start the finish screen with result true; its msg
        // extra becomes the assertion message.
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReElecSignFinishActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("msg"), shown.getBooleanExtra("result", false));
        assertTrue(trade.signed);
    }

    @Test
    public void theSnCheckBeforeARedoneSignatureMatchesTheBoundReader() throws Exception {
        assertEquals("true", initialize()[0]);
        DevInfo dev = new DevInfo();
        dev.setId(address);
        dev.setName(READER);
        String[] check = new String[2];
        DeviceResignFlow flow = DeviceResignFlow.getInstance().initForCheck(app, dev, new SignCallback() {
            @Override
            public void onSignResult(boolean success, String tipMsg) {
                check[0] = String.valueOf(success);
            }

            @Override
            public void onSignError(boolean error, String errMsg) {
            }

            @Override
            public void onFinish() {
                check[1] = "finished";
            }
        });
        // checkDeviceSn must finish, signalled by onFinish setting check[1], before verifySn is
        // called with the reader's serial number; onSignResult then sets check[0].
        flow.checkDeviceSn();
        await(() -> check[1] != null);
        flow.verifySn(VirtualReader.get().serialNumber());
        assertEquals("true", check[0]);
    }

    @Test
    public void aReaderWithoutKeypadTakesThePinOnThePhone() throws Exception {
        // A P27 name maps to a reader type without a keypad, so payAndSign gets a PIN to type on
        // the phone.
        assertEquals("true", initialize("P27-STANDIN")[0]);
        Intent[] result = new Intent[1];
        assertEquals(2000, payAndSign("12.34", "123456", result));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        assertEquals("12.34", trades.get(trades.size() - 1).amount);
    }

    @Test
    public void anM35PaymentMovesTheTraceOnAndKeepsTheBatch() throws Exception {
        assertEquals("true", initialize("M35-STANDIN")[0]);
        String[] before = VirtualReader.get().batchAndTrace();
        Intent[] result = new Intent[1];
        assertEquals(2000, payAndSign("12.34", result));
        // batchAndTrace must change after the payment, while its first element, compared below,
        // stays the same.
        await(() -> !java.util.Arrays.equals(before, VirtualReader.get().batchAndTrace()));
        assertEquals(before[0], VirtualReader.get().batchAndTrace()[0]);
    }

    @Test
    public void aTy711StaysConnectedFromTheReadToThePurchase() throws Exception {
        assertEquals("true", initialize("TY711-STANDIN")[0]);
        Intent[] result = new Intent[1];
        assertEquals(2000, payAndSign("23.45", result));
        assertEquals(result[0].getStringExtra("mpos_result_msg"), "0", result[0].getStringExtra("mpos_result_code"));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        assertEquals("23.45", trades.get(trades.size() - 1).amount);
    }

    @Test
    public void aStripeCardAfterAChipCardOnATy711CarriesNoChipData() throws Exception {
        assertEquals("true", initialize("TY711-STANDIN")[0]);
        java.util.List<Object[]> cards = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The proxy records the arguments of each onCardInfo call and returns null for every
        // method.
        DeviceCallback recorder = (DeviceCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceCallback.class}, (proxy, method, args) -> {
                    if ("onCardInfo".equals(method.getName())) {
                        cards.add(args);
                    }
                    return null;
                });
        DeviceController[] reader = new DeviceController[1];
        // The last argument receives the controller once connected; readCard is then called twice
        // on it, first with the default card.
        DeviceConnector.connect(app, "TY711-STANDIN", null, recorder, c -> reader[0] = c);
        await(() -> reader[0] != null);
        reader[0].readCard("12.34");
        // Switches the next read to a stripe card; the finally block restores the default even if
        // the read throws.
        System.setProperty("standin.card.kind", "swipe");
        try {
            reader[0].readCard("12.34");
        } finally {
            System.clearProperty("standin.card.kind");
        }
        // Two reads give two onCardInfo calls; the first carries a value at argument 4, the second
        // none at arguments 2 and 4.
        assertEquals(2, cards.size());
        assertNotNull(cards.get(0)[4]);
        assertNull(cards.get(1)[2]);
        assertNull(cards.get(1)[4]);
    }

    @Test
    public void anA80MacsThePurchaseSoTheHostTakesIt() throws Exception {
        assertEquals("true", initialize("A80-STANDIN")[0]);
        Intent[] result = new Intent[1];
        assertEquals(2000, payAndSign("34.56", "123456", result));
        assertEquals(result[0].getStringExtra("mpos_result_msg"), "0", result[0].getStringExtra("mpos_result_code"));
        java.util.List<CardEndpoints.Trade> trades = CardEndpoints.host(server).trades;
        assertEquals("34.56", trades.get(trades.size() - 1).amount);
    }

    @Test
    public void aWrongPinIsDeclinedAndNothingIsPaid() throws Exception {
        assertEquals("true", initialize()[0]);
        System.setProperty("standin.card.pin", "000000");
        int tradesBefore = CardEndpoints.host(server).trades.size();
        Intent[] result = new Intent[1];
        assertEquals(4000, payAndSign("12.34", result));
        assertEquals(app.getString(R.string.to_pay_fail_error_pwd), result[0].getStringExtra("mpos_result_msg"));
        assertEquals(tradesBefore, CardEndpoints.host(server).trades.size());
    }

    @Test
    public void aCardThatNeverComesEndsTheReadAsTimedOut() throws Exception {
        assertEquals("true", initialize()[0]);
        System.setProperty("standin.card.action", "none");
        Intent[] result = new Intent[1];
        ReadCardActivity read = startPayment("12.34", result);
        await(() -> result[0] != null);
        assertEquals("1", result[0].getStringExtra("mpos_result_code"));
        assertEquals(app.getString(R.string.operation_time_out), result[0].getStringExtra("mpos_read_card_fail_msg"));
        assertTrue(read.isFinishing());
    }

    @Test
    public void aSwipeAfterAnIcCardCarriesNoneOfTheIcCardsData() {
        String[][] read = new String[1][];
        DeviceCallback callback = (DeviceCallback) java.lang.reflect.Proxy.newProxyInstance(DeviceCallback.class.getClassLoader(),
                new Class<?>[]{DeviceCallback.class}, (proxy, method, args) -> {
                    if ("onCardInfo".equals(method.getName())) {
                        // Keeps arguments 2 to 4 of onCardInfo; the first of these is the expiry
                        // date the first reply carries.
                        read[0] = new String[]{(String) args[2], (String) args[3], (String) args[4]};
                    }
                    return null;
                });
        // Attaches to the manager directly, without initialization or a connection, and feeds its
        // onResponse JSON replies.
        SmitDeviceManager reader = SmitDeviceManager.getInstance().attach(app, callback, PosType.WITH_KEY_BOARD);
        reader.onResponse(8803, "{\"status\":\"00\",\"card_tag\":2,\"PAN\":\"6222021234567890128\",\"track2\":\"6222021234567890128D30122010000\","
                + "\"expired_date\":\"3012\",\"card_seq_No\":\"001\",\"field_data\":\"9F2608A1B2C3D4E5F60718\"}");
        // The first reply has card_tag 2 and chip data in field_data, and its expired_date reaches
        // the callback.
        assertEquals("3012", read[0][0]);
        reader.onResponse(8803, "{\"status\":\"00\",\"card_tag\":1,\"PAN\":\"6222021234567890128\",\"track2\":\"6222021234567890128D30121010000\"}");
        // The second reply has card_tag 1 and no expiry or field data, and all three values come
        // back as empty strings, not null as the previous test expects from its reader.
        org.junit.Assert.assertArrayEquals(new String[]{"", "", ""}, read[0]);
    }

    @Test
    public void theReaderModelComesFromTheBluetoothName() {
        // Vendor is not the text before the first hyphen in every case: "M60-A0001" gives "M60-A",
        // and a name outside the known models is invalid.
        assertEquals("SM30", DeviceConnector.getVendor("SM30-1234"));
        assertEquals(PosType.WITH_KEY_BOARD, DeviceConnector.getPosType("SM30-1234"));
        assertEquals("P27", DeviceConnector.getVendor("P27-55AA"));
        assertEquals(PosType.WITHOUT_KEY_BOARD, DeviceConnector.getPosType("P27-55AA"));
        assertEquals("M60-A", DeviceConnector.getVendor("M60-A0001"));
        assertTrue(!DeviceConnector.isDeviceNameValid("HEADSET-01"));
    }
}

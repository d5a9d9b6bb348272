/*
 * Tests the card-swipe payment screen under Robolectric. When no reader is stored, the screen
 * scans over Bluetooth and the test answers through the device-found broadcast and three dialogs
 * in turn. When a reader is stored beforehand by chosenReader, the amount is collected at once.
 * Each collection is checked through the read screen's Intent extras: amount, reader identifier,
 * vouchers and field 46. Further tests cover the amount limits, a voucher removed between
 * payments, and the help page's link.
 */
package com.talnerel.wallet.module_swipecard;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.entity.Pos;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.payment.activity.read_card.ReadCardActivity;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import standin.reader.VirtualReader;
import standin.server.ServerState;

/**
 * The payment screen: with no reader chosen yet, the reader is found by a Bluetooth scan, chosen,
 * initialized and bound; the merchant types 12.34 and collects, and the card read starts on it for
 * that amount. A later screen takes the chosen reader at its start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = ShadowSdjJbigTools.class)
public class SwipeCardActivityTest {

    /**
     * Cleared after every test so the property does not reach later tests in the same process.
     */
    @After
    public void noPlace() {
        System.clearProperty("standin.location");
    }

    /**
     * Returns null unless the newest dialog is a MaterialDialog that is still showing, so waits
     * can tell a dismissed dialog from the next one.
     */
    private static MaterialDialog latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() ? (MaterialDialog) d : null;
    }

    /**
     * Depth-first; returns the view itself when it is a RecyclerView, the first match among
     * descendants otherwise, and null when there is none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void anAmountTypedOnTheScreenIsReadOnTheReaderFoundByTheScan() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        CollectionSupport s = CollectionSupport.merchant(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The server's merchant must own a POS with the reader's serial number for the bind step
        // to accept it.
        ServerState.Pos pos = new ServerState.Pos();
        pos.posSn = VirtualReader.get().serialNumber();
        pos.typeNo = "SM30";
        s.merchant.posList.add(pos);
        String address = VirtualReader.configuredAddress();

        SwipeCardActivity screen = Robolectric.buildActivity(SwipeCardActivity.class).setup().get();

        // No reader chosen on the phone yet: the screen scans, and the stand-in reader answers.
        await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The device at the configured address, given a name, is announced as a discovery result.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("SM30-STANDIN");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        await(() -> latest() != null && list(latest().getView()) != null);
        RecyclerView found = list(latest().getView());
        // Without measure and layout the list creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        found.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        found.layout(0, 0, 600, 800);
        // Kept so the wait below can tell when a different dialog has replaced the chooser.
        MaterialDialog chooser = latest();
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> latest() != null && latest() != chooser);
        MaterialDialog pairing = latest();
        pairing.getActionButton(DialogAction.POSITIVE).performClick();   // pair this reader
        await(() -> latest() != null && latest() != pairing);
        latest().getActionButton(DialogAction.POSITIVE).performClick();   // reader chosen
        CollectionSupport.typeAndCollect(screen.findViewById(R.id.keyboard_amount), "12.34");

        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadCardActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("12.34", read.getStringExtra("amount"));
        // The reader is identified by its Bluetooth address.
        assertEquals(address, read.getStringExtra("identifier"));
    }

    /** The reader chosen and initialized on an earlier screen, as the initialization stores it. */
    private static void chosenReader(CollectionSupport s) {
        Pos pos = new Pos();
        pos.setIdentifier(VirtualReader.configuredAddress());
        pos.setUsername(s.account.phone);
        pos.setMerchantCode(s.merchant.customerNo);
        pos.setName("SM30-STANDIN");
        pos.setIsConnect(1);
        pos.setIsInitial(1);
        pos.addToDataBase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewScreenPaysAtOnceOnTheReaderChosenBefore() throws Exception {
        chosenReader(CollectionSupport.merchant(RuntimeEnvironment.getApplication()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SwipeCardActivity screen = Robolectric.buildActivity(SwipeCardActivity.class).setup().get();
        CollectionSupport.typeAndCollect(screen.findViewById(R.id.keyboard_amount), "56.78");

        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadCardActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("56.78", read.getStringExtra("amount"));
        assertEquals(VirtualReader.configuredAddress(), read.getStringExtra("identifier"));
    }

    /** The voucher screen's answer: the amount and the vouchers chosen there. */
    private static Intent vouchers(HashMap<String, VoucherBean> chosen) {
        // The extra names must match the screen's keys exactly as written.
        return new Intent().putExtra("amount", "30.00").putExtra("selscted_voucher", chosen);
    }

    @Test
    public void aCashCouponTakenOffBeforeTheNextPaymentIsNotSentAgain() throws Exception {
        chosenReader(CollectionSupport.merchant(RuntimeEnvironment.getApplication()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SwipeCardActivity screen = Robolectric.buildActivity(SwipeCardActivity.class).setup().get();
        View keyboard = screen.findViewById(R.id.keyboard_amount);
        VoucherBean coupon = new VoucherBean();
        coupon.setIssueSerialno("CC0001");
        coupon.setCouponFaceVal("5");
        HashMap<String, VoucherBean> chosen = new HashMap<>();
        chosen.put("CASH_COUPON", coupon);
        // Called directly with request code 101 and the chosen coupon under "CASH_COUPON", in
        // place of the voucher screen's answer.
        screen.onActivityResult(101, Activity.RESULT_OK, vouchers(chosen));
        // Nothing is typed; the collect key is pressed with the amount the voucher answer set.
        CollectionSupport.typeAndCollect(keyboard, "");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent first = shadowOf(screen).getNextStartedActivity();
        // Each voucher serial is followed by a comma, so one voucher gives "CC0001,".
        assertEquals("CC0001,", first.getStringExtra("vouchersNos"));
        String serialHex = "434330303031";   // "CC0001" as field 46 carries it
        assertTrue(first.getStringExtra("field46").contains(serialHex));

        // An empty map is the answer when every voucher has been taken off.
        screen.onActivityResult(101, Activity.RESULT_OK, vouchers(new HashMap<>()));   // coupon taken off
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the double-click guard
        CollectionSupport.typeAndCollect(keyboard, "");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent second = shadowOf(screen).getNextStartedActivity();
        assertNull(second.getStringExtra("vouchersNos"));
        assertFalse(second.getStringExtra("field46").contains(serialHex));
    }

    @Test
    public void anAmountBelowTenOrAboveTheCardLimitIsRefusedBeforeAnyRead() throws Exception {
        chosenReader(CollectionSupport.merchant(RuntimeEnvironment.getApplication()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SwipeCardActivity screen = Robolectric.buildActivity(SwipeCardActivity.class).setup().get();
        TextView limits = screen.findViewById(R.id.bank_card_no);
        // The limit shown must be loaded first, or the high-amount check below would have nothing
        // to compare with.
        await(() -> limits.getText().toString().contains("20000"));
        View keyboard = screen.findViewById(R.id.keyboard_amount);

        // 9.99 is one cent under the 10 minimum and must be refused with the low-amount message.
        CollectionSupport.typeAndCollect(keyboard, "9.99");
        assertEquals(screen.getString(R.string.swipecard_low_amount), MerchantSession.shownMessage(screen));
        ((TextView) screen.findViewById(R.id.edit_money)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the double-click guard
        // 20000.01 is one cent over the 20000 limit shown.
        CollectionSupport.typeAndCollect(keyboard, "20000.01");
        assertEquals(screen.getString(R.string.swipecard_high_amount, "20000"), MerchantSession.shownMessage(screen));
        // Neither refused amount may have started a card read.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void theHelpPageOfTheScreenLeadsToTheQuotaPage() {
        CollectionSupport.merchant(RuntimeEnvironment.getApplication());
        SwipeCardActivity screen = Robolectric.buildActivity(SwipeCardActivity.class).setup().get();
        // The help button opens the help page, whose quota entry opens the quota page.
        screen.findViewById(R.id.swipecard_help).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwipeCardHelpActivity.class.getName(), help.getComponent().getClassName());
        SwipeCardHelpActivity page = Robolectric.buildActivity(SwipeCardHelpActivity.class, help).setup().get();
        page.findViewById(R.id.ev_quota).performClick();
        assertEquals(NewQuotaActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}

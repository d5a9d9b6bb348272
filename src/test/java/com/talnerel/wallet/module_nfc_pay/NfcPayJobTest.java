/*
 * Exercises NFC card payments under Robolectric with shadows for ISO-DEP and a native imaging
 * class. setUp makes the NFC adapter exist and be enabled. The main test walks the input screen,
 * the read screen, the signing screen and the finish page, and builds each from the Intent the
 * previous one started. The helpers tapTestCard, testCardTag, typePin and sign act the card, the
 * PIN pad and the signature. Assertions read the trades and devices recorded on the merchant's
 * server.
 */
package com.talnerel.wallet.module_nfc_pay;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talnerel.wallet.application.App;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.payment.util.common.PinPadUtils;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.module_nfc_pay.elec_sign.NfcElecSignActivity;
import com.talnerel.wallet.module_nfc_pay.pay_input.NfcPayInputActivity;
import com.talnerel.wallet.module_nfc_pay.read_card.NfcReadCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.nfc.ShadowContactlessIsoDep;
import standin.server.CardEndpoints;
import standin.server.CollectEndpoints;

/**
 * NFC tap: the merchant's virtual terminal is bound with its platform code and signed in, the
 * amount is typed, the test card is held to the phone, the PIN typed, the slip signed; the trade is
 * approved and ends on the finish page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = {ShadowContactlessIsoDep.class, ShadowSdjJbigTools.class})
public class NfcPayJobTest {
    // Created fresh in setUp; its server state is queried for the NFC device and the trades.
    private CollectionSupport s;

    @Before
    public void setUp() {
        s = CollectionSupport.merchant(RuntimeEnvironment.getApplication());
        // Set before the adapter is fetched below, together with the package feature, so the
        // adapter obtained there can be enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    public void aTappedCardWithPinAndSignatureIsApproved() throws Exception {
        NfcPayInputActivity input = Robolectric.buildActivity(NfcPayInputActivity.class).setup().get();
        // The input screen creates a virtual terminal on the server; nothing else can proceed
        // until the server lists it for this customer number.
        await(() -> CollectEndpoints.nfcDevice(s.server.state(), s.merchant.customerNo) != null);
        // The key is the customer number followed by the device value, for example "C1" and "D9"
        // give "C1D9"; the screen keeps the terminal's creation time under it.
        String created = s.merchant.customerNo + CollectEndpoints.nfcDevice(s.server.state(), s.merchant.customerNo);
        // Waiting for the screen's own write means the backdated time set next is not overwritten
        // by it afterwards.
        await(() -> UserInfoUtils.getLongValue(input, created) > 0);
        // a new virtual terminal takes three minutes before its first trade: they have passed
        UserInfoUtils.setLongValue(input, created, System.currentTimeMillis() - 3 * 60_000L);
        CollectionSupport.typeAndCollect(input.findViewById(R.id.swipe_card_amount_keyboard), "10.00");
        await(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(NfcReadCardActivity.class.getName(), next.getComponent().getClassName());

        // The read screen gets the PIN 123456 and is expected to hand over to the signing screen.
        next = tapTestCard(next, "123456");
        assertEquals(NfcElecSignActivity.class.getName(), next.getComponent().getClassName());

        NfcElecSignActivity slip = Robolectric.buildActivity(NfcElecSignActivity.class, next).setup().get();
        sign(slip);
        await(() -> shadowOf(slip).peekNextStartedActivity() != null);
        Intent fin = shadowOf(slip).getNextStartedActivity();
        assertEquals(PayFinishActivity.class.getName(), fin.getComponent().getClassName());
        // The finish page's message is the assertion message, so a refusal shows the server's
        // text; "0" is the approved code.
        assertEquals(fin.getStringExtra("mpos_result_msg"), "0", fin.getStringExtra("mpos_result_code"));
        // The last trade in the host's list is the one this test made.
        CardEndpoints.Trade trade = CardEndpoints.host(s.server).trades.get(CardEndpoints.host(s.server).trades.size() - 1);
        assertEquals("10.00", trade.amount);
        assertEquals(true, trade.signed);
        // the trade came from the merchant's virtual terminal, so the records (posSlotCardRecord) list it
        assertEquals(true, s.merchant.posList.stream().anyMatch(p -> trade.posCati.equals(p.posCati)));
    }

    @Test
    public void theCouponPickedOnTheScreenGoesOutInField46() throws Exception {
        NfcPayInputActivity input = Robolectric.buildActivity(NfcPayInputActivity.class).setup().get();
        // Opens the coupon picker; the getNextStartedActivity call below both answers it and
        // removes it from the queue, so the later peek sees only the read screen's start.
        input.findViewById(R.id.nfc_pay_input_customer_name).performClick();
        CouponCustomerBean coupon = new CouponCustomerBean();
        coupon.setCustomerName("王芳");
        coupon.setCharge(true);
        coupon.setRecommendFacePriceType("fixed");
        coupon.setFacePrice("1.00");
        // Delivers the picked coupon as the picker's OK result, before the amount is typed.
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("coupon", coupon));
        await(() -> CollectEndpoints.nfcDevice(s.server.state(), s.merchant.customerNo) != null);
        String created = s.merchant.customerNo + CollectEndpoints.nfcDevice(s.server.state(), s.merchant.customerNo);
        await(() -> UserInfoUtils.getLongValue(input, created) > 0);
        UserInfoUtils.setLongValue(input, created, System.currentTimeMillis() - 3 * 60_000L);
        CollectionSupport.typeAndCollect(input.findViewById(R.id.swipe_card_amount_keyboard), "10.00");
        await(() -> shadowOf(input).peekNextStartedActivity() != null);
        // after the header A1 01 <settlement>, the coupon's face price: tag B1, length 06
        assertEquals("B106", shadowOf(input).getNextStartedActivity().getStringExtra("field46").substring(6, 10));
    }

    @Test
    public void aCardReadWithoutTheOptionalExtraOpensTheSlipWithTheTappedCard() throws Exception {
        // Starts the read screen directly with just an amount. The empty PIN makes typePin press
        // only the confirm key.
        Intent next = tapTestCard(new Intent().putExtra("amount", "10.00"), "");
        assertEquals(NfcElecSignActivity.class.getName(), next.getComponent().getClassName());
        NfcElecSignActivity slip = Robolectric.buildActivity(NfcElecSignActivity.class, next).setup().get();
        // The settlement account shown on the slip must come from the tapped card, as no other
        // extra carried one.
        assertEquals(false, slip.mSettleAccount.getText().toString().isEmpty());
    }

    /** The read screen started with these extras; the test card is held to it and {@code pin} typed (none: confirmed without). */
    private static Intent tapTestCard(Intent start, String pin) throws Exception {
        ActivityController<NfcReadCardActivity> reading = Robolectric.buildActivity(NfcReadCardActivity.class, start).setup();
        // setup() runs first, so the tag arrives as a new Intent to an already running screen.
        reading.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, testCardTag()));
        NfcReadCardActivity read = reading.get();
        await(() -> {
            // The PIN is typed from inside the wait because the pad appears at a time set by the
            // card read.
            if (PinPadUtils.isShowing()) {
                typePin(read, pin);
            }
            return shadowOf(read).peekNextStartedActivity() != null;
        });
        return shadowOf(read).getNextStartedActivity();
    }

    /** The test card as the phone's NFC reader finds it: an ISO-DEP tag. */
    private static Tag testCardTag() throws Exception {
        // Matched by name only, because the parameter count differs between platform levels.
        for (java.lang.reflect.Method m : Tag.class.getMethods()) {   // hidden, with an extra cookie since API 33
            if (m.getName().equals("createMockTag")) {
                Object[] args = {new byte[]{1, 2, 3, 4}, new int[]{3 /* ISO_DEP */}, new Bundle[]{new Bundle()}, 0L};
                // copyOf fits the four prepared values to the method. With three parameters the
                // trailing 0L is dropped; with more than four, the extra slots are null.
                return (Tag) m.invoke(null, java.util.Arrays.copyOf(args, m.getParameterCount()));
            }
        }
        // Reached only when no public method of that name exists.
        throw new NoSuchMethodException("Tag.createMockTag");
    }

    /** The cardholder types the PIN on the phone's PIN pad. */
    private static void typePin(Activity screen, String pin) {
        // Collects every Button under the content view by its label, searching breadth-first; a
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
            // Each PIN character clicks the button labelled with it; a character with no such
            // button makes get return null and the click throws.
            keys.get(String.valueOf(c)).performClick();
        }
        // Confirm is pressed even for an empty PIN, which is how a read goes on without one.
        keys.get("确定").performClick();
    }

    /** The cardholder signs across the pad and confirms. */
    private static void sign(Activity screen) {
        View pad = screen.findViewById(R.id.el);
        // Gives the pad an 800 × 300 size and position so every touch point below falls inside its
        // bounds.
        pad.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 800, 300);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        // The 33 moves run x from 60 to 700 in steps of 20. x % 80 cycles through 0, 20, 40, 60,
        // so y zigzags over 110, 130, 150, 170; event times rise with x.
        for (int x = 60; x <= 700; x += 20) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 150 + (x % 80) - 40, 0));
        }
        // The up event comes at t + 800, after the last move at t + 700, and ends the stroke at
        // (700, 150).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 700, 150, 0));
        screen.findViewById(R.id.finish_btn).performClick();
    }
}

/*
 * Drives VoucherActivity under Robolectric, with a merchant session set up by
 * MoneySupport.merchant. The first test reads the unused list and follows a row click into
 * VoucherDetailActivity. The other two share confirmTwice: it opens the screen in its
 * choose-for-a-bill mode with one offered voucher, selects that voucher, confirms twice and
 * returns the field46 extra of each started activity. The expected strings show the chosen-voucher
 * data appended after any field46 passed in, or standing alone when none is.
 */
package com.talnerel.wallet.Voucher;

import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.VoucherDetailActivity;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.testsupport.MoneySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import standin.reader.VirtualReader;

/**
 * My vouchers by status (home service 14): the unused ones are listed, soonest to end first, and a
 * voucher's detail shows its value, condition and validity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VoucherActivityTest {

    @Test
    public void unusedVouchersAreListedWithTheirDetail() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MoneySupport.merchant(app, "13912341009");

        VoucherActivity screen = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView unused = screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_view);
        // Waiting for a laid-out child as well is needed because getChildAt reads attached views,
        // not adapter items, so the count alone can be reached before any row exists.
        awaitLater(() -> unused.getAdapter().getItemCount() == 4 && unused.getChildCount() > 0); // 3 and the footer
        // Row 0 is checked because the list orders vouchers by how soon they end, so its name also
        // confirms that ordering.
        assertEquals("收款红包", ((TextView) unused.getChildAt(0).findViewById(R.id.nameView)).getText().toString());

        unused.getChildAt(0).performClick();
        // The detail screen is built from the intent the row click started, so it shows exactly
        // what the list passed on.
        VoucherDetailActivity detail = Robolectric.buildActivity(VoucherDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("￥2.00", ((TextView) detail.findViewById(R.id.tv_detail_amount)).getText().toString());
        // The amount and the condition are both formatted with two decimals, here 2.00 and 50.00.
        assertEquals("单笔交易满50.00元可用", ((TextView) detail.findViewById(R.id.tv_detail_condit)).getText().toString());
    }

    /** Vouchers chosen for a card payment: confirmed again after the card read is left, once more. */
    @Test
    public void aSecondConfirmSendsTheChosenVoucherOnce() {
        String[] sent = confirmTwice(new Intent().putExtra("field46", "A10100"));
        assertEquals("A10100D1074343303030312C", sent[0]);   // "CC0001," under D1
        // Equal strings on both rounds mean the second confirm neither dropped the selection nor
        // added the voucher a second time.
        assertEquals(sent[0], sent[1]);
    }

    /** The older collect screen (CollectMoneyPopupWindowActivityNew) passes no field 46. */
    @Test
    public void vouchersChosenWithoutAField46GoOutAlone() {
        // With no field46 in the start intent, the result holds only the chosen-voucher part that
        // follows A10100 in the test above.
        assertEquals("D1074343303030312C", confirmTwice(new Intent())[0]);
    }

    /**
     * Returns the field46 extras from the activities started by two successive confirms. The given
     * intent is extended in place and becomes the screen's start intent, so any field46 it already
     * holds is passed to the screen.
     */
    private static String[] confirmTwice(Intent given) {
        MoneySupport.merchant((BaseApp) RuntimeEnvironment.getApplication(), "13912341009");
        // The default Bluetooth adapter is reported as enabled before the screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VoucherBean coupon = new VoucherBean();
        coupon.setIssueSerialno("CC0001");
        coupon.setCouponStatus("ISSUED");
        ArrayList<VoucherBean> offered = new ArrayList<>();
        offered.add(coupon);
        VoucherActivity screen = Robolectric.buildActivity(VoucherActivity.class, given
                .putExtra("flag", VoucherActivity.FLAG_CHOOSE_BILL_VOUCHERS).putExtra("amount", "100.00")
                .putExtra("identifier", VirtualReader.configuredAddress()).putExtra("curDeviceName", "SM30-STANDIN")
                .putExtra("voucherBeanList", offered)).setup().get();
        RecyclerView rows = screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_view);
        awaitLater(() -> rows.getChildCount() > 0);
        // The single row is clicked once, before either confirm, so both confirms act on the same
        // selection.
        rows.getChildAt(0).performClick();

        String[] sent = new String[2];
        for (int i = 0; i < 2; i++) {
            // The confirm is sent through onOptionsItemSelected with the menu item's id, rather
            // than a tap on a toolbar view.
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_choose_cash_coupon));
            // peek leaves the started intent queued and get removes it, so each pass reads only
            // the intent its own confirm started.
            awaitLater(() -> shadowOf(screen).peekNextStartedActivity() != null);
            sent[i] = shadowOf(screen).getNextStartedActivity().getStringExtra("field46");
        }
        return sent;
    }
}

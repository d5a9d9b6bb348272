/*
 * Runs the VIP purchase from the package list to the card read, using a merchant seeded through
 * CollectionSupport. The test picks the second of two packages and pays by credit card. It then
 * checks the order the server recorded, confirms the dialog, and expects ReadCardPreProcedure in
 * the root container. That step must receive the package amount and the encoded order number as
 * arguments. withText searches the payment dialog's view tree so the credit-card choice can be
 * clicked by its label.
 */
package com.talnerel.wallet.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.pre_read_card.ReadCardPreProcedure;
import com.talnerel.wallet.util.CouponPayloadBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VipEndpoints;

/**
 * The VIP job: the merchant picks the diamond package, pays by credit card; the server makes the
 * order and the card read starts for the package's price with the order number (field 47).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VipPurchaseJobTest {

    /**
     * Depth-first search for the first TextView, the view itself or a descendant, whose text
     * equals text, or null if none matches. The loop condition tests instanceof before the cast,
     * so a leaf view ends the loop at once.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPackagePaidByCardGetsItsOrderAndGoesToTheCardRead() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        CollectionSupport s = CollectionSupport.merchant(app);
        VIPActivity screen = Robolectric.buildActivity(VIPActivity.class).setup().get();
        MerchantSession.await(() -> screen.rvPackage.getAdapter() != null && screen.rvPackage.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list by hand at 1080 wide and at most 800 high creates the
        // view holders that findViewHolderForAdapterPosition needs.
        screen.rvPackage.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        screen.rvPackage.layout(0, 0, 1080, 800);
        // Position 1 is the second package; the checks that follow expect the price 299.00 and the
        // diamond level from it.
        screen.rvPackage.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("299.00", screen.tvAmount.getText().toString());

        screen.btnPayment.performClick();
        // The payment button opens a dialog of methods; the newest dialog is that one.
        Dialog methods = ShadowDialog.getLatestDialog();
        withText(methods.getWindow().getDecorView(), app.getString(R.string.payment_method_credit_card)).performClick();
        MerchantSession.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        // Takes the one order the shop holds; next() throws if the server recorded none.
        VipEndpoints.Order order = VipEndpoints.shop(s.server).orders.values().iterator().next();
        assertEquals(s.merchant.customerNo, order.customerNo);
        assertEquals("钻石", order.pck.level);
        assertEquals(VipEndpoints.WAIT_PAY, order.status);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment step = screen.getSupportFragmentManager().findFragmentById(R.id.root_view);
        assertTrue(step instanceof ReadCardPreProcedure);
        assertEquals("299.00", step.getArguments().getString("amount"));
        // The field40 argument must equal the order number run through
        // CouponPayloadBuilder.encodeWithHeader.
        assertEquals(CouponPayloadBuilder.encodeWithHeader(order.orderNo), step.getArguments().getString("field40"));
    }
}

/*
 * Sets up a merchant whose virtual Bluetooth reader is already initialized, then drives the
 * collect pop-up. The first test types an amount on the keypad and checks the ToPayActivity intent
 * the screen starts. The second gives the screen a list of two readers to activate and toggles
 * window focus, after which the activation question appears. It checks that a question the user
 * cancelled is not asked again.
 */
package com.talnerel.wallet.collectMoney;

import static com.talnerel.wallet.activity.OldReaderScreensTest.initializedReader;
import static com.talnerel.wallet.activity.OldReaderScreensTest.merchantWithReader;
import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.Pos;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.wallet.util.SaveInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.reader.VirtualReader;

/** The older collect pop-up: the amount typed on its keypad goes to the card payment on the chosen reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class, shadows = ShadowSdjJbigTools.class)
public class CollectMoneyPopupWindowActivityNewTest {

    @Test
    public void theTypedAmountGoesToTheReaderPayment() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The phone gets a six-digit suffix from nanoTime, so each run uses a different phone. For
        // example, 1234567 % 800000 = 434567, plus 100000 gives 534567.
        merchantWithReader("13966" + (100000 + (int) (System.nanoTime() % 800000)));
        initializedReader(app);
        SaveInfoUtil.setSettleAccountStatus(app, "00");

        CollectMoneyPopupWindowActivityNew collect = Robolectric.buildActivity(CollectMoneyPopupWindowActivityNew.class)
                .setup().windowFocusChanged(true).get();
        // These four keys type 2, 5, point, 5, which gives the amount 25.5 asserted below.
        for (int id : new int[]{R.id.button2, R.id.button5, R.id.btnpoint, R.id.button5}) {
            collect.findViewById(id).performClick();
        }
        collect.findViewById(R.id.collect_money).performClick();

        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent pay = shadowOf(collect).getNextStartedActivity();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("25.5", pay.getStringExtra("amount"));
        // The payment goes to the configured virtual reader's address, the reader
        // initializedReader set up.
        assertEquals(VirtualReader.configuredAddress(), pay.getStringExtra("identifier"));
    }

    @Test
    public void aCancelledActivationOfAnotherChosenReaderIsNotAskedAgainOnEachReturn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        merchantWithReader("13967" + (100000 + (int) (System.nanoTime() % 800000)));
        initializedReader(app);
        Pos other = new Pos();   // a second reader, initialized earlier
        other.setUsername(SaveInfoUtil.getUserId(app));
        other.setMerchantCode(SaveInfoUtil.getMerchantCode(app));
        other.setIdentifier("00:11:22:33:44:55");
        other.setSn("SN0099887766");
        other.setIsInitial(1);
        // Stored under the same user and merchant code as the first reader, so both readers belong
        // to this merchant.
        other.addToDataBase(app);
        ArrayList<ActivationDevBean> toActivate = new ArrayList<>();
        for (String sn : new String[]{VirtualReader.get().serialNumber(), "SN0099887766"}) {
            ActivationDevBean dev = new ActivationDevBean();
            dev.setPos_sn(sn);
            // Both entries carry the same open status and amounts, so they differ only in serial
            // number.
            dev.setOpen_status("N");
            dev.setFee_amount("99.00");
            dev.setTest_amount("0.01");
            toActivate.add(dev);
        }

        ActivityController<CollectMoneyPopupWindowActivityNew> collect = Robolectric.buildActivity(CollectMoneyPopupWindowActivityNew.class,
                new Intent().putExtra("activationDevList", toActivate)).setup().windowFocusChanged(true);
        // The first focus asks about the current reader, and this cancel declines it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        other.setAllNotConnect(app, other.getUsername(), other.getMerchantCode());   // the other reader is chosen, as the reader list does
        other.setConnectByIdentifier(app, other.getUsername(), other.getMerchantCode(), "00:11:22:33:44:55", 1);
        collect.windowFocusChanged(false).windowFocusChanged(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // asked for the other reader
        collect.windowFocusChanged(false).windowFocusChanged(true);
        // The third focus change shows no new dialog: both cancels are remembered, so the latest
        // dialog is still the one already dismissed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

package com.talnerel.wallet.collectMoney;

import static com.talnerel.wallet.activity.OldReaderScreensTest.initializedReader;
import static com.talnerel.wallet.activity.OldReaderScreensTest.merchantWithReader;
import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.mobile.jni.ShadowSdjJbigTools;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.util.SaveInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
        merchantWithReader("13966" + (100000 + (int) (System.nanoTime() % 800000)));
        initializedReader(app);
        SaveInfoUtil.setSettleAccountStatus(app, "00");

        CollectMoneyPopupWindowActivityNew collect = Robolectric.buildActivity(CollectMoneyPopupWindowActivityNew.class)
                .setup().windowFocusChanged(true).get();
        for (int id : new int[]{R.id.button2, R.id.button5, R.id.btnpoint, R.id.button5}) {
            collect.findViewById(id).performClick();
        }
        collect.findViewById(R.id.collect_money).performClick();

        await(() -> shadowOf(collect).peekNextStartedActivity() != null);
        Intent pay = shadowOf(collect).getNextStartedActivity();
        assertEquals(ToPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("25.5", pay.getStringExtra("amount"));
        assertEquals(VirtualReader.configuredAddress(), pay.getStringExtra("identifier"));
    }
}

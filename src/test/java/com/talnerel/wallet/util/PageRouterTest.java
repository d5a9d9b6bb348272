/*
 * Calls PageRouter.openModule from a bare host activity and reads Robolectric's queue of started
 * activities to see which screen each home-menu service code launches. The open helper turns one
 * call into the launched class name, or null, so most assertions compare names. The second test
 * checks two things: passing an app id removes that app's visibility mark, and an unrecognised
 * code starts nothing and shows an upgrade prompt instead.
 */
package com.talnerel.wallet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.Voucher.VoucherActivity;
import com.talnerel.wallet.activity.help_center.HelperCenterActivity;
import com.talnerel.wallet.activity.trade_record.TradeRecordActivity;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.main.AppVisibilityChecker;
import com.talnerel.wallet.main.service.CommonHtmlActivity;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module.rate.NewRateActivity;
import com.talnerel.wallet.view.OnLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The service codes of the home menus: which screen each opens, and what an unknown code does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PageRouterTest {

    /**
     * Yields the class name of the activity the call started, or null when none started.
     * getNextStartedActivity removes what it returns, so consecutive calls each see only their own
     * launch.
     */
    private static String open(Activity host, String code, String appId) {
        PageRouter.openModule(host, code, appId);
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void codesOpenTheirScreens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(LevelActivity.class.getName(), open(host, "09", null));
        assertEquals(TradeRecordActivity.class.getName(), open(host, "10", null));
        assertEquals(NewQuotaActivity.class.getName(), open(host, "13", null));
        assertEquals(VoucherActivity.class.getName(), open(host, "14", null));
        assertEquals(OnLineActivity.class.getName(), open(host, "15", null));
        assertEquals(HelperCenterActivity.class.getName(), open(host, "16", null));
        assertEquals(CommonHtmlActivity.class.getName(), open(host, "06", null));

        // Code 11 is opened without the helper because the test also needs the intent itself, to
        // read the boolean the router puts on it.
        PageRouter.openModule(host, "11", null);
        Intent rate = shadowOf(host).getNextStartedActivity();
        assertEquals(NewRateActivity.class.getName(), rate.getComponent().getClassName());
        assertTrue(rate.getBooleanExtra("rate:union", false));
    }

    @Test
    public void openingAnAppClearsItsMarkAndUnknownCodesAskForAnUpgrade() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The app id starts out visible, and opening a module with that id is expected to clear
        // the mark.
        assertTrue(AppVisibilityChecker.isVisible(host, "2007"));
        open(host, "09", "2007");
        assertFalse(AppVisibilityChecker.isVisible(host, "2007"));

        // Code 99 has no mapping, so no activity is queued and the helper returns null.
        assertNull(open(host, "99", null));
        assertEquals("最新版本可体验此功能,请升级到最新版本", MerchantSession.shownMessage(host));
    }
}

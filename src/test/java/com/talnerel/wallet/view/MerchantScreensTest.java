/*
 * Logs in a test account and builds each merchant screen with Robolectric, waiting through
 * MerchantSession.await for asynchronous loads before reading views. The info screen must show the
 * server's data. The switch screen must list the account's two merchants, and a row click plus
 * confirmation must change the stored merchant code. The online service screen must load a chat
 * address ending in the login phone. The switch test edits the server's shared account state and
 * restores it in finally.
 */
package com.talnerel.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.MposServer;

/** The merchant's info, switching to another merchant of the same login, and online service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MerchantScreensTest {

    @Test
    public void customerInfoShowsTheServersData() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        CustomerInfoActivity activity = Robolectric.buildActivity(CustomerInfoActivity.class).setup().get();
        TextView level = activity.findViewById(R.id.tv_customer_level);
        // The level field is filled once the data has loaded, so a non-empty level is the signal
        // that the screen has been bound.
        MerchantSession.await(() -> level.getText().length() > 0);
        assertEquals(UserInfoUtils.getMerchantCode(app), ((TextView) activity.findViewById(R.id.tv_merchant_code)).getText().toString());
        assertEquals("张明", ((TextView) activity.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("50000.00", ((TextView) activity.findViewById(R.id.tv_daily_limit)).getText().toString());
    }

    @Test
    public void switchesToTheOtherMerchant() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MposServer server = MerchantSession.login(app, "13800000001", "abc12345");
        // The app keeps only a merchant with a settlement card (else it asks to log in again).
        server.state().account("13800000001").merchants.get(1).cardNo = "6217000010007654321";
        // The current code is captured before switching so the wait below can detect the change.
        String before = UserInfoUtils.getMerchantCode(app);
        SwitchCustomerActivity activity = Robolectric.buildActivity(SwitchCustomerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.switch_customer_list);
        // The list loads with the pull-to-refresh autoRefresh() starts after its delay and animation.
        for (int i = 0; i < 10; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        MerchantSession.await(() -> list.getChildCount() == 2);

        // Index 1 is the second merchant, the one given a card above. The click opens a
        // confirmation dialog, and its positive button performs the switch.
        list.getChildAt(1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        try {
            MerchantSession.await(() -> !before.equals(UserInfoUtils.getMerchantCode(app)));
            assertNotEquals(before, UserInfoUtils.getMerchantCode(app));
        } finally {
            // Setting the second merchant's card back to null returns the shared server state to
            // how other tests expect it.
            server.state().account("13800000001").merchants.get(1).cardNo = null;
        }
    }

    @Test
    public void onlineServiceOpensTheChatPageForThePhone() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        OnLineActivity activity = Robolectric.buildActivity(OnLineActivity.class).setup().get();
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Only the end of the address is checked: partnerid must be the login phone.
        assertEquals(true, url.endsWith("partnerid=13800000001"));
    }
}

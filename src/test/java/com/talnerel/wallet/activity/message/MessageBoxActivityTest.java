/*
 * Logs a merchant in through MerchantSession and opens the message box. It waits until the list
 * shows rows, then checks that the first row is the system upgrade notice, which places system
 * messages ahead of campaign ones.
 */
package com.talnerel.wallet.activity.message;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message box the carousel line opens: system messages first, campaign messages by segment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MessageBoxActivityTest {

    @Test
    public void showsSystemThenCampaignMessages() {
        MerchantSession.login((BaseApp) RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        MessageBoxActivity activity = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        // The list fills after an asynchronous load, so the test waits until title stops returning
        // null.
        MerchantSession.await(() -> title(activity) != null);
        assertEquals("系统升级通知", title(activity));
    }

    private static String title(MessageBoxActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_data);
        // Null until the first row is laid out, which the await above treats as not ready yet.
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_title_item_message)).getText().toString();
    }
}

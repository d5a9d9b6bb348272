/*
 * Logs a merchant in through MerchantSession, opens MoreAppActivity and waits for its grid to hold
 * 13 apps. It then clicks the last app and checks that the next started intent targets WebActivity
 * with the expected title extra.
 */
package com.talnerel.wallet.module.moreapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "More apps" lists every grid app the server sends; an H5 app opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class MoreAppActivityTest {

    @Test
    public void listsAllAppsAndOpensAnH5One() {
        MerchantSession.login((BaseApp) RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_adapter);
        // Polls the adapter count, since the grid fills only after the server answers.
        MerchantSession.await(() -> list.getAdapter().getItemCount() == 13);

        // The last grid app is the H5 guide page.
        list.measure(0, 0);
        // measure(0, 0) passes unspecified specs, and the tall layout gives position 12, the last,
        // a view holder to click.
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        // The click is checked through the recorded intent; WebActivity itself is never run.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新手指南", next.getStringExtra("web:title"));
    }
}

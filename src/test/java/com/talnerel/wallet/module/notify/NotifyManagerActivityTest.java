/*
 * Publishes a campaign message on the server, opens NotifyManagerActivity and reads the first row
 * of each ViewPager2 page through firstTitle. Page 0 must show a system notice; after switching,
 * page 1 must show the published campaign. firstTitle returns null until both the page and its
 * list have rows, so every check polls it with MerchantSession.await.
 */
package com.talnerel.wallet.module.notify;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.MainScreenEndpoints;
import standin.server.MposServer;

/** The message centre: system notices on the first tab, campaign messages on the second. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class NotifyManagerActivityTest {

    @Test
    public void listsNoticesAndCampaigns() {
        MposServer server = MerchantSession.login((BaseApp) RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        // Published before the activity is built, so the message is already on the server when the
        // second page asks for its list.
        MainScreenEndpoints.publish(server, MainScreenEndpoints.CAMPAIGN, "周末满减", "周末收款满200减2元手续费", null);
        NotifyManagerActivity activity = Robolectric.buildActivity(NotifyManagerActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager2);

        MerchantSession.await(() -> firstTitle(pager, 0, R.id.tv_notify_content) != null);
        assertEquals("系统升级通知", firstTitle(pager, 0, R.id.tv_notify_content));

        // Passing false skips the scroll animation, so the switch to page 1 happens at once.
        pager.setCurrentItem(1, false);
        MerchantSession.await(() -> firstTitle(pager, 1, R.id.tv_title) != null);
        assertEquals("周末满减", firstTitle(pager, 1, R.id.tv_title));
    }

    /** The title of the newest message on page position, once its list shows one. */
    private static String firstTitle(ViewPager2 pager, int position, int titleId) {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, and each page is a view
        // holder looked up by adapter position.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(position);
        // A page that has not been created yet has no holder, so null is returned and the caller
        // keeps polling.
        if (page == null) {
            return null;
        }
        RecyclerView list = page.itemView.findViewById(R.id.rv_content);
        // Also null until the page's own list has laid out at least one row; child 0 is the top
        // row shown.
        if (list == null || list.getChildCount() == 0) {
            return null;
        }
        return ((TextView) list.getChildAt(0).findViewById(titleId)).getText().toString();
    }
}

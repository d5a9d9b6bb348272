/*
 * Checks the intent extras WebLauncher writes and what WebActivity builds from them, then the help
 * centre's link into WebActivity. The first test carries a single intent from the launcher to the
 * page screen, so the title, the visible menu item and the loaded address all come from its
 * extras. It then expects markup passed as content to become a data:text/html address. The second
 * test clicks the common-questions row and checks the title and address extras.
 */
package com.talnerel.wallet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.help_center.HelperCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Web pages: the launcher's extras, the page screen's bar, and the help centre's links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class WebPagesTest {

    @Test
    public void launcherOpensThePageWithItsTitleAndClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With the last argument true, the page is expected to show its tv_menu item.
        WebLauncher.openUrl(host, "活动", "http://127.0.0.1/h5/a.html", true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("http://127.0.0.1/h5/a.html", intent.getStringExtra("web:url"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("活动", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_menu).getVisibility());
        // The fragment's WebView must have loaded the address passed in the web:url extra.
        assertEquals("http://127.0.0.1/h5/a.html", shadowOf(page.webFragment.getWebView()).getLastLoadedUrl());

        // A whole page of markup is shown as a data address.
        WebLauncher.openWebPage(host, "", "<html><body>ok</body></html>", true);
        // The markup is not loaded from the network; the extra itself must begin with the data
        // scheme.
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra("web:url").startsWith("data:text/html"));
    }

    @Test
    public void helpCentreOpensItsPages() {
        HelperCenterActivity help = Robolectric.buildActivity(HelperCenterActivity.class).setup().get();
        help.findViewById(R.id.cq_layout).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("常见问题", intent.getStringExtra("web:title"));
        // Only the path end is checked, so the host part of the address does not affect the test.
        assertTrue(intent.getStringExtra("web:url").endsWith("h5/help/qa.html"));
    }
}

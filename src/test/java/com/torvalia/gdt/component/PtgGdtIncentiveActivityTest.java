/*
 * Wraps a titled NativeUnifiedADData in a PtgGdtRenderInteractiveAd, records each listener
 * callback in a list, and renders it. render is expected to start PtgGdtIncentiveActivity from the
 * application. The screen built from that intent shows the title, and its view and close buttons
 * produce the click and close callbacks. After the screen is destroyed, the ad data registered
 * under the intent's ptg_token must be gone from ViewHolderHelper.
 */
package com.torvalia.gdt.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.talnerel.base.BaseApp;
import com.torvalia.adsdk.lib.interf.PtgRenderInteractiveAd;
import com.torvalia.adsdk.lib.model.AdError;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.gdt.R;
import com.torvalia.gdt.model.PtgGdtRenderInteractiveAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PtgGdtIncentiveActivityTest {

    @Test
    public void aRenderedAdOpensItsScreenWhichReportsShowClickAndClose() {
        Application app = RuntimeEnvironment.getApplication();
        NativeUnifiedADData data = new NativeUnifiedADData("开通会员享优惠", "", null, null, null, false);
        PtgGdtRenderInteractiveAd ad = new PtgGdtRenderInteractiveAd(app, new AdSlot.Builder().build(), data, null, null);
        // Callbacks are appended in the order they fire, so the final comparison checks order as
        // well as content.
        List<String> events = new ArrayList<>();
        ad.setAdInteractionListener(new PtgRenderInteractiveAd.PtgRenderAdInteractionListener() {
            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdShow() {
                events.add("shown");
            }

            @Override
            public void onError(AdError adError) {
                events.add("error " + adError.getErrorCode());
            }
        });

        // The ad was given only the application as context, so the launch is read from the
        // application's shadow.
        ad.render();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PtgGdtIncentiveActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, which is when the show
        // callback is expected.
        ActivityController<PtgGdtIncentiveActivity> screen = Robolectric.buildActivity(PtgGdtIncentiveActivity.class, started).setup();
        TextView title = screen.get().findViewById(R.id.ptg_title);
        assertEquals("开通会员享优惠", title.getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ptg_title_container).getVisibility());

        // View is clicked before close, so clicked must precede closed; an error callback would
        // add an entry and break the list comparison.
        screen.get().findViewById(R.id.ptg_view_btn).performClick();
        screen.get().findViewById(R.id.ptg_close).performClick();
        assertTrue(screen.get().isFinishing());
        // isFinishing alone does not run destroy, so the controller drives pause, stop and destroy
        // before the token lookup.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("shown", "clicked", "closed"), events);
        // Null means the data stored under the intent's token was released along with the screen.
        assertNull(PtgGdtIncentiveActivity.ViewHolderHelper.getAdData(started.getStringExtra("ptg_token")));
    }
}

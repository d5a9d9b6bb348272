/*
 * Shows the splash through SplashAdManager.INSTANCE in a fresh FrameLayout and counts the onAdShow
 * and onAdClose callbacks to see when control returns. Each show call idles the main looper, so
 * the manager's posted work has run before the test looks at the container. The tests then advance
 * the looper clock by three seconds to reach the time over. JUnit builds a new test instance per
 * test, so the counters start at zero each time, while the manager stays one shared object.
 */
package com.talnerel.wallet.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnerel.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The third-party splash (SplashAdManager over the ad SDK's blank slot): when it hands control back
 * to the start screen. SplashAdManager is one object whose click mark lasts until its next load, so the cases
 * run in order in one test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SplashAdRulesTest {
    /**
     * Counts onAdShow over every show call in one test; the first test expects it to stay at zero.
     */
    private int shows;
    /**
     * Counts onAdClose over every show call in one test. The first test checks the running total:
     * 1 after the time over, then 2 after the skip.
     */
    private int closes;

    private ViewGroup show(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SplashAdManager.INSTANCE.showSplash(activity, container, new AdCallback() {
            @Override
            public void onAdShow() {
                shows++;
            }

            @Override
            public void onAdClose() {
                closes++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    public void theSplashClosesOnTimeOverAndSkipButNotAfterAClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ViewGroup slot = show(activity);
        assertEquals("the blank slot is shown in the container", 1, slot.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, closes);

        // Here the container's first child is a panel, and its first child is the skip TextView.
        // Clicking it closes at once, with no clock advance.
        ViewGroup panel = (ViewGroup) show(activity).getChildAt(0);
        ((TextView) panel.getChildAt(0)).performClick();   // 跳过
        assertEquals(2, closes);

        slot = show(activity);
        // Clicking the slot sets the manager's click mark, so the three seconds that follow bring
        // no close and the total stays at 2.
        slot.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("after a click the time over does not close", 2, closes);
        assertEquals("the guard never fires once the ad has shown", 0, shows);
        // destroyAd empties the container of the last show.
        SplashAdManager.INSTANCE.destroyAd();
        assertEquals(0, slot.getChildCount());
    }

    @Test
    public void aSplashAfterAClickedOneStillClosesOnTimeOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This load clears the mark left by the clicked splash, so its own time over closes. The
        // total is 1 because the clicked splash never closed.
        show(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the later splash hands back on its time over", 1, closes);
        SplashAdManager.INSTANCE.destroyAd();
    }
}

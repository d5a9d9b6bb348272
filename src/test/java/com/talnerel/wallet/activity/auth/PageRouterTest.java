/*
 * Checks that PageRouter.navigate maps each nextPage value to the screen it starts, all from one
 * plain host activity. getNextStartedActivity removes the intent it returns. Each call is
 * therefore checked against a queue that holds only that call's start, and the final null shows
 * the last two calls started nothing.
 */
package com.talnerel.wallet.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.module.authidcard.AuthIdCardPicActivity;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The routing after login by the server's nextPage (activity.auth.PageRouter). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PageRouterTest {

    @Test
    public void nextPageOpensTheMissingAuthStepOrHome() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // A comma list of ID steps is passed on unchanged as the nextPage extra, together with
        // havID set to true.
        PageRouter.navigate(host, "ID_BACK,ID_HAND", true);
        Intent id = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthIdCardPicActivity.class.getName(), id.getComponent().getClassName());
        assertEquals("ID_BACK,ID_HAND", id.getStringExtra("nextPage"));
        assertTrue(id.getBooleanExtra("havID", false));

        PageRouter.navigate(host, "FACE_AUTH", true);
        assertEquals(AuthFaceTipsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The settle page is opened with the "next" flag extra.
        PageRouter.navigate(host, "SETTLE_AUTH", true);
        Intent settle = shadowOf(host).getNextStartedActivity();
        assertEquals(SettleCardAuthActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals("next", settle.getStringExtra("flag"));

        // The login flag is cleared first, so the later assertion shows that routing to HOME sets
        // it back to true.
        UserInfoUtils.setUserLogined(false);
        PageRouter.navigate(host, "HOME", true);
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserInfoUtils.isUserLogined(host));

        // "FACE" is not the routed "FACE_AUTH", and the empty string matches nothing. Neither call
        // starts an activity, and none of the calls above has finished the host.
        PageRouter.navigate(host, "FACE", false);
        PageRouter.navigate(host, "", false);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }
}

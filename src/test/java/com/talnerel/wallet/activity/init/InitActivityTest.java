/*
 * Launches InitActivity under Robolectric and follows where it goes. On a first run it shows the
 * privacy agreement dialog: agree leads to the guide and then to login, and disagree exits the
 * process. On a later run it goes to login or to the main screen, depending on the logged-in flag.
 * A run counts as first or later through the "last_version_code" entry of the shared store:
 * freshInstall writes "0" before each test, and the later-run tests overwrite it with the
 * installed versionCode. Time moves only when the tests idle the main looper, so the delays the
 * screen posts run inside the test.
 */
package com.talnerel.wallet.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.talnerel.base.BaseApp;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.guide.GuideActivity;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.main.MainActivity;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandinEnvironment;

/**
 * The launch: the privacy agreement on a first run (Disagree ends the app, Agree leads through the
 * guide to login), and straight to login on a later run when logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Before
    public void freshInstall() {
        // the store is a static singleton that outlives each test's app: every test starts as a fresh install
        CardAmountStoreFactory.getInstance().putString("last_version_code", "0").commit();
        UserInfoUtils.setUserLogined(false); // so is the default store: logged out, whatever ran before
    }

    private static InitActivity launch() {
        // The server environment is started before the activity is built, so it is in place for
        // the checks that run during the idle below.
        StandinEnvironment.start(BaseApp.getAppContext());
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        // the fade-in ends, then the checks and the version check run
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller.get();
    }

    private static Dialog agreement() {
        // getLatestDialog returns null when no dialog has been shown, hence the null check inside
        // the assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the privacy agreement is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstRunAgreeLeadsThroughTheGuideToLogin() {
        InitActivity init = launch();
        // The agree button is looked up in the dialog, which has its own window, not in the
        // activity.
        agreement().findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper();
        Intent guide = shadowOf(init).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // setCurrentItem(3, false) jumps to index 3, the fourth page, without a smooth scroll, so
        // one idle settles it; the start button is then searched through the whole decor view.
        findPager(page.findViewById(R.id.carousel_view)).setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        page.getWindow().getDecorView().findViewById(R.id.btn_start).performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunDisagreeEndsTheApp() {
        InitActivity init = launch();
        // Kept so the finally block can restore it even when an assertion fails.
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, which turns System.exit into a SecurityException carrying the status,
        // so the test JVM keeps running. checkPermission is left empty so every other check
        // passes, including the setSecurityManager call in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            agreement().findViewById(R.id.btn_dis_agree).performClick();
            // Reached only if the click returns without calling exit; an AssertionError is not a
            // SecurityException, so it passes through the catch.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            // The message carries the status passed to exit, so "exit 0" means exit was called
            // with 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The screen must already be finishing when exit is called.
        assertTrue(init.isFinishing());
    }

    @Test
    public void laterRunGoesToLoginWhenLoggedOut() throws PackageManager.NameNotFoundException {
        BaseApp app = BaseApp.getAppContext();
        CardAmountStore store = CardAmountStoreFactory.getInstance();
        // Storing the installed versionCode makes this launch count as a later run; reading it
        // from the package manager keeps the test in step with the build.
        store.putString("last_version_code", String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode));
        store.commit();
        InitActivity init = launch();
        // Four more seconds on top of the two in launch let the delayed navigation run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(NewLoginActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunGoesToTheMainScreenWhenLoggedIn() throws PackageManager.NameNotFoundException {
        BaseApp app = BaseApp.getAppContext();
        CardAmountStoreFactory.getInstance().putString("last_version_code",
                String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)).commit();
        // Set after freshInstall's false, so this launch sees a logged-in user.
        UserInfoUtils.setUserLogined(true);
        InitActivity init = launch();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches the view tree depth-first, starting with v itself, and returns the first ViewPager
     * found, or null when there is none.
     */
    private static ViewPager findPager(android.view.View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}

/*
 * Runs the settings screens against the server that MerchantSession logs into: the update check,
 * logout, password change, the large-font switch and account cancellation. Tests that change
 * shared state, such as the server's latestVersion, an account's password or the accessibility
 * flag, put it back at the end so later tests see the original values.
 */
package com.talnerel.wallet.module.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/** Settings: the update check, logging out, and changing the login password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SettingsTest {

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        MposServer server = MerchantSession.login((BaseApp) RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        activity.findViewById(R.id.ev_check_update).performClick();
        // With the server's current latestVersion, the check shows a message rather than a dialog.
        MerchantSession.await(() -> MerchantSession.shownMessage(activity) != null);
        assertEquals("当前已是最新版本!", MerchantSession.shownMessage(activity));

        // The current version is saved and restored in finally, so a failing assert still leaves
        // the server state as it was.
        String latest = server.state().latestVersion;
        // With 9.9.9 on the server, the second check is expected to open a MaterialDialog with the
        // update title.
        server.state().latestVersion = "9.9.9";
        try {
            activity.findViewById(R.id.ev_check_update).performClick();
            MerchantSession.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
            assertEquals(activity.getString(R.string.update_title),
                    ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        } finally {
            server.state().latestVersion = latest;
        }
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MerchantSession.login(app, "13800000001", "abc12345");
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        // Logout asks for confirmation, and the positive action of the latest MaterialDialog
        // accepts it.
        activity.findViewById(R.id.btn_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MerchantSession.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // Once the login screen is started, the stored user must no longer count as logged in.
        assertFalse(UserInfoUtils.isUserLogined(app));
    }

    @Test
    public void changePasswordChecksItsFieldsThenChangesIt() throws InterruptedException {
        MposServer server = MerchantSession.login((BaseApp) RuntimeEnvironment.getApplication(), "13800000002", "abc12345");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText old = activity.findViewById(R.id.et_old_password);
        EditText fresh = activity.findViewById(R.id.et_new_password);
        EditText confirm = activity.findViewById(R.id.et_confirm_password);

        old.setText("abc12345");
        fresh.setText("abc54321");
        confirm.setText("abc00000");
        activity.findViewById(R.id.btn_change_password).performClick();
        assertEquals("新密码和确认密码不一致", MerchantSession.shownMessage(activity));

        confirm.setText("abc54321");
        // The button takes one click per 500 ms (wall clock).
        Thread.sleep(600);
        activity.findViewById(R.id.btn_change_password).performClick();
        MerchantSession.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("abc54321", server.state().account("13800000002").password);
        // Puts the old password back, so later tests that log in with it still succeed.
        server.state().account("13800000002").password = "abc12345";
    }

    @Test
    public void largeFontModeSwitchesAfterConfirmation() {
        // The flag is read first, and the last line restores it. The test works from either
        // starting value, because the assert only needs the value to change.
        boolean before = UserInfoUtils.isAccessibility();
        AccessibilitySetActivity activity = Robolectric.buildActivity(AccessibilitySetActivity.class).setup().get();
        activity.findViewById(R.id.btn_accessibility_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(before != UserInfoUtils.isAccessibility());
        UserInfoUtils.setAccessibility(before);
    }

    @Test
    public void cancellingTheAccountTakesTheSmsCode() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MposServer server = StandinEnvironment.start(app);
        // The account is registered only when missing, because a successful run deletes it, as the
        // assert further down checks.
        if (server.state().account("13800000009") == null) {
            server.state().register("13800000009", "abc12345");
        }
        MerchantSession.login(app, "13800000009", "abc12345");
        LogoutAccountActivity activity = Robolectric.buildActivity(LogoutAccountActivity.class).setup().get();
        MerchantSession.markLog(server);   // only a code sent after the click
        activity.findViewById(R.id.btn_submit).performClick();
        // Waits both for the code-entry fragment and for an SMS code logged after markLog.
        MerchantSession.await(() -> !activity.getSupportFragmentManager().getFragments().isEmpty()
                && MerchantSession.lastSmsCode(server, "13800000009") != null);

        // The code view sits in the first fragment. Entering the server's code is expected to
        // complete cancellation without another click, which the following wait checks.
        VerifyCodeView code = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.et_veri_code);
        code.setVcText(MerchantSession.lastSmsCode(server, "13800000009"));
        MerchantSession.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The account is gone from the server, and the success screen has been started.
        assertTrue(server.state().account("13800000009") == null);
        assertEquals(LogoutSuccessedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

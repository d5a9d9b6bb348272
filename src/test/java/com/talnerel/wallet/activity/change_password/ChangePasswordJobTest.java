package com.talnerel.wallet.activity.change_password;

import static com.talnerel.wallet.activity.login.AccountScreens.click;
import static com.talnerel.wallet.activity.login.AccountScreens.type;
import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.MposServer;
import standin.server.StandinEnvironment;

/** Change the login password from the settings: the old one checked by the server, then the new one twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ChangePasswordJobTest {

    @Test
    public void theOldPasswordIsCheckedThenTheNewOneIsSaved() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        MposServer server = StandinEnvironment.start(app);
        server.state().register("13800006201", "abc12345");
        // The session must be logged in before the settings screens can send the old password to
        // the server.
        MerchantSession.login(app, "13800006201", "abc12345");

        ChangeLoginPwdActivity first = Robolectric.buildActivity(ChangeLoginPwdActivity.class).setup().get();
        type(first, R.id.old_password, "abc99999");
        click(first, R.id.next);
        // The wrong old password gives the wrong-password message and no next screen.
        awaitLater(() -> "原密码错误".equals(shownMessage(first)));
        type(first, R.id.old_password, "abc12345");
        click(first, R.id.next);
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ChangeLoginPwdNextActivity.class.getName(), next.getComponent().getClassName());

        // The first screen's intent is used as-is, so whatever it passes on reaches the second
        // screen.
        ChangeLoginPwdNextActivity second = Robolectric.buildActivity(ChangeLoginPwdNextActivity.class, next).setup().get();
        // A new password equal to the old one is refused, even though both fields match.
        type(second, R.id.new_paw, "abc12345");
        type(second, R.id.new_paw_again, "abc12345");
        click(second, R.id.next);
        // shown once the first screen's message has slid out (one message at a time)
        awaitLater(() -> "新密码不能与原密码相同".equals(shownMessage(second)));
        type(second, R.id.new_paw, "abc54321");
        type(second, R.id.new_paw_again, "abc54321");
        click(second, R.id.next);
        await(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(SuccessActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The server's account record shows the new password was saved.
        assertEquals("abc54321", server.state().account("13800006201").password);
    }
}

/*
 * Drives the two password-reset flows through their screens against the server set up by
 * AccountScreens.server, with the double check off ("N"), and then checks the password stored on
 * the server. Each flow registers a phone with an old password, types the phone and codes on the
 * first screen, and takes the SMS code from the server's log through smsSentBy. It then builds the
 * second screen from the intent the first one started, so the extras pass along as the app passes
 * them. A third test only checks that the first screen's next button is enabled when the phone
 * field is filled last.
 */
package com.talnerel.wallet.activity.forget_password;

import static com.talnerel.wallet.activity.login.AccountScreens.click;
import static com.talnerel.wallet.activity.login.AccountScreens.lastImageCode;
import static com.talnerel.wallet.activity.login.AccountScreens.smsSentBy;
import static com.talnerel.wallet.activity.login.AccountScreens.type;
import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.AccountScreens;
import com.talnerel.wallet.activity.result.SuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.MposServer;

/** Reset the login password: phone, image code and SMS code, then the new password twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ResetPasswordJobTest {

    @Test
    public void theSmsCodeFromTheServerResetsThePassword() {
        MposServer server = AccountScreens.server("N");
        server.state().register("13800007001", "abc12345");
        ForgetPwdFirstActivity first = Robolectric.buildActivity(ForgetPwdFirstActivity.class).setup().get();
        // The image code is drawn asynchronously, and lastImageCode reads it from the server log,
        // so the test waits for the captcha first; too early, it could return an older code or
        // null.
        await(() -> first.findViewById(R.id.captcha_image).getVisibility() == View.VISIBLE);
        type(first, R.id.phone_edit, "13800007001");
        type(first, R.id.new_pwd_edit, lastImageCode(server));
        // smsSentBy records the phone's last code before the tap and waits until a different one
        // appears, so a code from an earlier send is never returned.
        String code = smsSentBy(server, "13800007001", () -> click(first.findViewById(R.id.send_btn)));
        awaitLater(() -> "验证码发送成功".equals(shownMessage(first)));
        type(first, R.id.code_edit, code);
        click(first.findViewById(R.id.save_next_btn));
        // getNextStartedActivity removes the intent, so the second screen is built from exactly
        // what the first one started.
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ForgetPwdNextActivity.class.getName(), next.getComponent().getClassName());

        ForgetPwdNextActivity second = Robolectric.buildActivity(ForgetPwdNextActivity.class, next).setup().get();
        type(second, R.id.new_pwd_ipt, "xyz98765");
        type(second, R.id.sure_pwd_ipt, "xyz98765");
        click(second.findViewById(R.id.save_next_btn));
        // The reset reply arrives asynchronously; peek leaves the intent in place for the get on
        // the next line.
        await(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent done = shadowOf(second).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
        // The default 0 makes the assertion fail when the successType extra is missing, not only
        // when it differs.
        assertEquals(1, done.getIntExtra("successType", 0));
        // Reading the server's account shows the new password reached the server, not only the
        // screen.
        assertEquals("xyz98765", server.state().account("13800007001").password);
    }

    @Test
    public void theOlderResetScreensAlsoResetThePassword() {
        MposServer server = AccountScreens.server("N");
        server.state().register("13800007002", "abc12345");
        ForgetConfirmActivity first = Robolectric.buildActivity(ForgetConfirmActivity.class).setup().get();
        type(first, R.id.et_mobile_number, "13800007002");
        // The older screen sends the SMS from its resend button and takes no image code.
        String code = smsSentBy(server, "13800007002", () -> click(first.findViewById(R.id.btn_resend)));
        type(first, R.id.et_verification_code, code);
        click(first.findViewById(R.id.btn_next));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(ForgetFindPwdActivity.class.getName(), next.getComponent().getClassName());

        ForgetFindPwdActivity second = Robolectric.buildActivity(ForgetFindPwdActivity.class, next).setup().get();
        type(second, R.id.et_new_pwd, "pqr45678");
        type(second, R.id.et_confirm_pwd, "pqr45678");
        click(second.findViewById(R.id.btn_next_find_pwd));
        // Both the server update and the started activity follow the asynchronous reply, so each
        // is awaited.
        await(() -> "pqr45678".equals(server.state().account("13800007002").password));
        await(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(SuccessActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFormFilledWithThePhoneLastCanGoOn() {
        AccountScreens.server("N");
        ForgetPwdFirstActivity first = Robolectric.buildActivity(ForgetPwdFirstActivity.class).setup().get();
        type(first, R.id.new_pwd_edit, "1234");
        type(first, R.id.code_edit, "123456");
        // The phone goes in after the other fields, so the button's state must follow a change to
        // the phone field as well.
        type(first, R.id.phone_edit, "13800007003");
        assertTrue(first.findViewById(R.id.save_next_btn).isEnabled());
    }
}

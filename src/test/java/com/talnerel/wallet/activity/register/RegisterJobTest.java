package com.talnerel.wallet.activity.register;

import static com.talnerel.wallet.activity.login.AccountScreens.click;
import static com.talnerel.wallet.activity.login.AccountScreens.lastImageCode;
import static com.talnerel.wallet.activity.login.AccountScreens.smsSentBy;
import static com.talnerel.wallet.activity.login.AccountScreens.type;
import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.AccountScreens;
import com.talnerel.wallet.module.authidcard.AuthIdCardPicActivity;
import com.talnerel.wallet.module.register.RegisterSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MposServer;

/** Registration: phone, image and SMS code, agreement, then the password (or login for a known phone). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RegisterJobTest {

    private static RegisterFirstActivity askCode(MposServer server, String phone) {
        RegisterFirstActivity first = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        await(() -> first.findViewById(R.id.iv_qr_code).getVisibility() == View.VISIBLE);
        type(first, R.id.et_phone_number, phone);
        type(first, R.id.et_register_pwd, lastImageCode(server));
        String code = smsSentBy(server, phone, () -> click(first.findViewById(R.id.btn_get_verify_code)));
        await(() -> "验证码已发送".equals(shownMessage(first)));
        type(first, R.id.et_verify_code, code);
        click(first.findViewById(R.id.iv_check_agreement));
        click(first.findViewById(R.id.btn_register_botton));
        await(() -> shadowOf(first).peekNextStartedActivity() != null);
        return first;
    }

    @Test
    public void aNewPhoneRegistersWithTheCodeFromTheServerAndSetsItsPassword() {
        MposServer server = AccountScreens.server("N");
        Intent second = shadowOf(askCode(server, "13800006001")).getNextStartedActivity();
        assertEquals(RegisterSecondActivity.class.getName(), second.getComponent().getClassName());

        RegisterSecondActivity pwd = Robolectric.buildActivity(RegisterSecondActivity.class, second).setup().get();
        type(pwd, R.id.et_new_pwd, "abc12345");
        type(pwd, R.id.et_confirm_pwd, "abc12345");
        click(pwd.findViewById(R.id.btn_submit));
        await(() -> server.state().account("13800006001") != null);
        assertEquals("abc12345", server.state().account("13800006001").password);
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("注册成功", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void aRegisteredPhoneIsLoggedIn() {
        MposServer server = AccountScreens.server("N");
        server.state().register("13800006002", "abc12345");
        Intent next = shadowOf(askCode(server, "13800006002")).getNextStartedActivity();
        assertEquals(AuthIdCardPicActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoDifferentPasswordsAreRefusedWithTheirOwnMessage() {
        RegisterSecondActivity pwd = Robolectric.buildActivity(RegisterSecondActivity.class).setup().get();
        type(pwd, R.id.et_new_pwd, "abc12345");
        type(pwd, R.id.et_confirm_pwd, "abc54321");
        click(pwd.findViewById(R.id.btn_submit));
        assertEquals("两次输入的密码不一致", shownMessage(pwd));
    }
}

/*
 * Runs NewLoginActivity against the server set up by AccountScreens.server; its argument switches
 * the double check, which adds image and SMS codes to password login. Each test registers a phone,
 * types into the screen's fields, and taps through click, which runs the main looper around each
 * tap. It then waits with await for the server's asynchronous replies, and nextScreen takes the
 * activity that login started. The controller is kept in a field so the @After step can take the
 * screen through pause, stop and destroy after every test, failed ones included.
 */
package com.talnerel.wallet.activity.login;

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
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module.authidcard.AuthIdCardPicActivity;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.dialogs.IdentityAuthSmsDialog;
import com.talnerel.wallet.widget.gongw.VerifyCodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MposServer;
import standin.server.ServerState;

/**
 * The login screen (NewLoginActivity): password login, the double check with image and SMS codes,
 * the phone check by SMS, the merchant pick, SMS login and the agreements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class LoginJobTest {

    /**
     * Set by open and read by close; it stays null for a test that fails before open.
     */
    private ActivityController<NewLoginActivity> controller;

    private NewLoginActivity open() {
        controller = Robolectric.buildActivity(NewLoginActivity.class).setup();
        return controller.get();
    }

    /** The screen goes as the app leaves it, so its fragments leave EventBus. */
    @After
    public void close() {
        if (controller != null) {
            // Pause, stop and destroy run in the order a real activity would go through them.
            controller.pause().stop().destroy();
        }
    }

    private static void login(NewLoginActivity screen) {
        click(screen.findViewById(R.id.btn_login));
    }

    private static Intent nextScreen(NewLoginActivity screen) {
        // Peek leaves the intent in place and get then removes it, so each call to nextScreen
        // consumes one started activity.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenOpensTheNextAuthPage() {
        MposServer server = AccountScreens.server("N");
        server.state().register("13800005001", "abc12345");
        NewLoginActivity screen = open();
        // With the double check off ("N"), the SMS row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_sms_code).getVisibility());
        type(screen, R.id.et_number, "13800005001");
        type(screen, R.id.et_password, "abc99999");
        login(screen);
        // The agreement box is not ticked yet, so this first tap is refused with the message
        // asking the user to read and agree.
        awaitLater(() -> "请先阅读并同意服务协议和隐私政策".equals(shownMessage(screen)));

        click(screen.findViewById(R.id.iv_select_box));
        login(screen);
        // This time the wrong password reaches the server, whose answer gives the attempts left,
        // here 4.
        awaitLater(() -> "密码错误，还可尝试4次".equals(shownMessage(screen)));

        type(screen, R.id.et_password, "abc12345");
        login(screen);
        Intent next = nextScreen(screen);
        assertEquals(AuthIdCardPicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ID_FRONT,ID_BACK,ID_HAND", next.getStringExtra("nextPage"));
        // Login stores the customer number of the account's first merchant, its only one here.
        assertEquals(server.state().account("13800005001").merchants.get(0).customerNo, UserInfoUtils.getMerchantCode());
    }

    @Test
    public void doubleCheckLogsInWithTheImageAndSmsCodes() {
        MposServer server = AccountScreens.server("Y");
        server.state().register("13800005002", "abc12345");
        NewLoginActivity screen = open();
        // The image code is fetched after the screen opens; once it shows, the log holds the code
        // this screen asked for.
        await(() -> screen.findViewById(R.id.iv_pic_code).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_number, "13800005002");
        type(screen, R.id.et_image_code, lastImageCode(server));
        String code = smsSentBy(server, "13800005002", () -> click(screen.findViewById(R.id.btn_get_sms)));
        awaitLater(() -> "验证码发送成功".equals(shownMessage(screen)));

        type(screen, R.id.et_input_sms, code);
        type(screen, R.id.et_password, "abc12345");
        click(screen.findViewById(R.id.iv_select_box));
        login(screen);
        assertEquals(AuthIdCardPicActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void aWrongSmsCodeAsksToVerifyThePhoneAndThenLogsIn() {
        MposServer server = AccountScreens.server("Y");
        server.state().register("13800005003", "abc12345");
        NewLoginActivity screen = open();
        await(() -> screen.findViewById(R.id.iv_pic_code).getVisibility() == View.VISIBLE);
        type(screen, R.id.et_number, "13800005003");
        type(screen, R.id.et_image_code, lastImageCode(server));
        String sent = smsSentBy(server, "13800005003", () -> click(screen.findViewById(R.id.btn_get_sms)));
        // Types a code certain to differ from the one sent: "111111" if the server sent "000000",
        // otherwise "000000".
        type(screen, R.id.et_input_sms, sent.equals("000000") ? "111111" : "000000");
        type(screen, R.id.et_password, "abc12345");
        click(screen.findViewById(R.id.iv_select_box));
        // With the wrong SMS code, login makes the server send a second code for the phone check;
        // wrapping the login tap in smsSentBy captures it.
        String check = smsSentBy(server, "13800005003", () -> login(screen));

        // The check dialog is a fragment added after the reply, so the test waits for it, then
        // takes the first one of that type.
        await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof IdentityAuthSmsDialog));
        IdentityAuthSmsDialog dialog = (IdentityAuthSmsDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IdentityAuthSmsDialog).findFirst().get();
        View box = dialog.requireView();
        ((VerifyCodeView) box.findViewById(R.id.verifyCodeView)).setVcText(check);
        click(box.findViewById(R.id.tvSure));
        assertEquals(AuthIdCardPicActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void aPhoneWithSeveralMerchantsPicksOne() {
        MposServer server = AccountScreens.server("N");
        ServerState.Account account = server.state().register("13800005004", "abc12345");
        // A second merchant makes login ask which one to use.
        ServerState.Merchant second = server.state().addMerchant(account);
        NewLoginActivity screen = open();
        type(screen, R.id.et_number, "13800005004");
        type(screen, R.id.et_password, "abc12345");
        click(screen.findViewById(R.id.iv_select_box));
        login(screen);

        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) pick.getCustomView();
        // Measuring and laying out the list at 600 by 800 makes the RecyclerView create its rows;
        // without a layout it has no children and getChildAt(1) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row at index 1 is the second merchant, whose code is asserted at the end.
        click(list.getChildAt(1));
        click(pick.getActionButton(DialogAction.POSITIVE));

        // Waits only for the next screen to start; the intent itself is not checked.
        nextScreen(screen);
        assertEquals(second.customerNo, UserInfoUtils.getMerchantCode());
    }

    @Test
    public void smsLoginUsesTheImageCodeAndTheSmsCode() {
        MposServer server = AccountScreens.server("N");
        server.state().register("13800005005", "abc12345");
        NewLoginActivity screen = open();
        click(screen.findViewById(R.id.tv_login_sms));
        // After the tap, the SMS login fragment replaces the password one, and its view exists
        // only once it is created, so the test awaits both.
        await(() -> screen.currentFragment instanceof LoginSmsFragment && screen.currentFragment.getView() != null);
        View sms = screen.currentFragment.getView();
        await(() -> sms.findViewById(R.id.iv_pic_code).getVisibility() == View.VISIBLE);
        type(sms, R.id.et_number, "13800005005");
        type(sms, R.id.et_input_image_code, lastImageCode(server));
        String code = smsSentBy(server, "13800005005", () -> click(sms.findViewById(R.id.btn_get_sms)));
        type(sms, R.id.et_input_sms, code);
        click(sms.findViewById(R.id.iv_select_box));
        click(sms.findViewById(R.id.btn_login));
        assertEquals(AuthIdCardPicActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
        // the login thread finishes the screen just after it starts the next one
        await(screen::isFinishing);
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        AccountScreens.server("N");
        NewLoginActivity screen = open();
        TextView agree = screen.findViewById(R.id.tv_is_agree);
        // The agreement text holds its links as ClickableLinkSpan spans: two of them, the service
        // terms first and the privacy policy second.
        ClickableLinkSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableLinkSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agree);
        Intent service = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebAgentActivity.class.getName(), service.getComponent().getClassName());
        // Only the end of the URL is checked, which does not depend on the server address UrlUtils
        // gives.
        assertTrue(service.getStringExtra("web:url").endsWith("noticeHandle/toRegisterHtml"));
        links[1].onClick(agree);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("web:url").endsWith("h5/privacyAgreement.html"));
    }
}

/*
 * Exercises the older account screens under Robolectric against the MposServer, reading passwords
 * and accounts straight from its state to check what each flow saved. Pay-password flows go
 * through the helper keyboard(), which builds a PayKeyboardActivity from an intent, presses digits
 * on its shuffled keypad by their labels, and confirms. Each step's next intent is then taken with
 * next(). Several tests reuse one intent to build a fresh screen for a second attempt, such as a
 * failing entry followed by a correct one. Other tests cover login with a merchant choice, the
 * route a new merchant takes, login-password change and reset, the personal centre, and the
 * settings tab with its logout.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static com.talnerel.wallet.testsupport.OldSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.password_key.PayKeyboardActivity;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.testsupport.OldSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.AuthEndpoints;
import standin.server.BankCardEndpoints;
import standin.server.MposServer;
import standin.server.OldStackEndpoints;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * The older account screens: password login with a merchant to pick, login password change and
 * reset, the pay password (set, change, set again after the card check), personal centre and settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OldPasswordScreensTest {

    /**
     * Ids of the ten digit buttons; the keypad shuffles their labels, so keyboard() matches
     * buttons by the text they show rather than by id.
     */
    private static final int[] KEYS = {R.id.btn_key_0_act_pay_keyboard, R.id.btn_key_1_act_pay_keyboard,
            R.id.btn_key_2_act_pay_keyboard, R.id.btn_key_3_act_pay_keyboard, R.id.btn_key_4_act_pay_keyboard,
            R.id.btn_key_5_act_pay_keyboard, R.id.btn_key_6_act_pay_keyboard, R.id.btn_key_7_act_pay_keyboard,
            R.id.btn_key_8_act_pay_keyboard, R.id.btn_key_9_act_pay_keyboard};

    /** Enters the digits on the shuffled keypad ('<' is the delete key) and confirms; returns the keyboard screen. */
    private static PayKeyboardActivity keyboard(Intent intent, String digits) {
        // The loop below finds each digit by scanning all ten buttons; a character that no button
        // shows is passed over without a click.
        PayKeyboardActivity screen = Robolectric.buildActivity(PayKeyboardActivity.class, intent).setup().get();
        for (char c : digits.toCharArray()) {
            if (c == '<') {
                screen.findViewById(R.id.ll_btn_delete).performClick();
                continue;
            }
            for (int id : KEYS) {
                Button key = screen.findViewById(id);
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                    break;
                }
            }
        }
        // Confirm is pressed after the last character, and the screen is returned so the caller
        // can read the intent it started or the message it showed.
        screen.findViewById(R.id.btn_confirm_act_number_keyboard).performClick();
        return screen;
    }

    private static Intent next(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String payPassword(MposServer server, String phone) {
        // Reads the pay password the server holds for this phone; it is null when none is set.
        return OldStackEndpoints.state(server.state()).payPasswords.get(phone);
    }

    @Test
    public void setsThenChangesThePayPassword() {
        MposServer server = OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        OldStackEndpoints.state(server.state()).payPasswords.remove("13800000001");
        com.talnerel.wallet.util.SaveInfoUtil.setPayPasswordStatus(RuntimeEnvironment.getApplication(), "01");
        PayPwdManageActivity manage = Robolectric.buildActivity(PayPwdManageActivity.class).setup().get();
        assertEquals("设置支付密码", ((TextView) manage.findViewById(R.id.tv_set_pay_pwd)).getText().toString());
        manage.findViewById(R.id.rl_set_pay_pwd).performClick();
        Intent first = next(manage);
        assertEquals(1, first.getIntExtra("keyboardType", 0));

        // The first entry starts a confirmation keyboard, and its intent is reused to build one
        // screen for the mismatching entry and another for the matching entry.
        Intent confirm = next(keyboard(first, "135790"));
        PayKeyboardActivity mismatch = keyboard(confirm, "135791");
        awaitLater(() -> "两次输入的支付密码不一致".equals(MerchantSession.shownMessage(mismatch)));
        PayKeyboardActivity set = keyboard(confirm, "135790");
        // The matching second entry closes the keyboard once the server has stored the password.
        await(set::isFinishing);
        assertEquals("135790", payPassword(server, "13800000001"));

        // change: the current one first, then the new one twice
        Intent current = new Intent().putExtra("keyboardType", 7);
        // Keyboard type 7 checks the current password; a wrong one shows the failure message,
        // while the right one starts a keyboard of type 8 for the new password.
        PayKeyboardActivity wrong = keyboard(current, "000000");
        awaitLater(() -> "支付密码验证失败".equals(MerchantSession.shownMessage(wrong)));
        Intent fresh = next(keyboard(current, "135790"));
        assertEquals(8, fresh.getIntExtra("keyboardType", 0));
        // The new password is entered twice, and the second keyboard is built from the intent that
        // the first one started.
        PayKeyboardActivity changed = keyboard(next(keyboard(fresh, "246800")), "246800");
        await(changed::isFinishing);
        assertEquals("246800", payPassword(server, "13800000001"));
    }

    @Test
    public void deleteTakesBackTheLastDigitTyped() {
        // 1 2 1, delete (takes back the second 1), then 3 4 5 6
        PayKeyboardActivity screen = keyboard(new Intent().putExtra("keyboardType", 1), "121<3456");
        assertEquals("123456", next(screen).getStringExtra("payPwd"));
    }

    @Test
    public void aForgottenPayPasswordIsSetAgainAfterTheCardCheck() {
        MposServer server = OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        ServerState.Merchant m = server.state().account("13800000001").merchants.get(0);
        BankCardEndpoints.BoundCard card = new BankCardEndpoints.BoundCard();
        card.cardNo = "6225880000001111"; // the card check here compares numbers only
        card.holder = "张明";
        card.phoneNo = "13800000001";
        card.validDate = "12/28";
        card.cardType = "CREDIT_CARD";
        AuthEndpoints.state(server.state()).boundCards.computeIfAbsent(m.customerNo, k -> new java.util.ArrayList<>()).add(card);
        // An existing pay password is stored, so the test can show that the flow replaces it.
        OldStackEndpoints.state(server.state()).payPasswords.put("13800000001", "111111");

        FindPayPwdActivity find = Robolectric.buildActivity(FindPayPwdActivity.class).setup().get();
        type(find.getWindow().getDecorView(), R.id.et_credit_card_number, "6225880000001111");
        type(find.getWindow().getDecorView(), R.id.et_cardholder_name, "张明");
        type(find.getWindow().getDecorView(), R.id.tv_term_of_validity, "12/28");
        type(find.getWindow().getDecorView(), R.id.et_id_card1, "110101199001011235");
        type(find.getWindow().getDecorView(), R.id.et_mobile_number, "13800000001");
        find.findViewById(R.id.btn_next_find_pay_pwd).performClick();
        awaitLater(() -> "信息校验失败，请核对后重试".equals(MerchantSession.shownMessage(find)));

        type(find.getWindow().getDecorView(), R.id.et_id_card1, "110101199001011234");
        find.findViewById(R.id.btn_next_find_pay_pwd).performClick();
        Intent fresh = next(find);
        // After the card check, keyboard type 5 starts entering the new password, which is then
        // entered twice as in the set flow.
        assertEquals(5, fresh.getIntExtra("keyboardType", 0));
        PayKeyboardActivity done = keyboard(next(keyboard(fresh, "975310")), "975310");
        await(done::isFinishing);
        assertEquals("975310", payPassword(server, "13800000001"));
        // The card-check screen is finishing too, so going back does not return to it.
        assertTrue(find.isFinishing());
    }

    @Test
    public void theOldLoginChecksThePasswordThenLogsInWithThePickedMerchant() {
        // Starts the environment without logging in, because the login screen itself is under
        // test.
        MposServer server = StandinEnvironment.start(RuntimeEnvironment.getApplication());
        ServerState.Merchant first = server.state().account("13800000001").merchants.get(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.et_number, "13800000001");
        type(login.getWindow().getDecorView(), R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        // A correct password opens a popup window listing the account's merchants; the test picks
        // row 0 and confirms.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) chooser.findViewById(R.id.customer_list)).performItemClick(null, 0, 0);
        chooser.findViewById(R.id.ok).performClick();
        assertEquals(com.talnerel.wallet.main.MainActivity.class.getName(), next(login).getComponent().getClassName());
        // Row 0 is the account's first merchant, whose customer number is stored as the merchant
        // code.
        assertEquals(first.customerNo, com.talnerel.wallet.util.SaveInfoUtil.getMerchantCode(login));
    }

    @Test
    public void theOldLoginSendsANewMerchantToTheIdPictures() {
        // A newly registered account has no merchant yet, so a correct login goes to the
        // ID-picture screen instead of the main screen.
        StandinEnvironment.start(RuntimeEnvironment.getApplication()).state().register("13800013301", "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.et_number, "13800013301");
        type(login.getWindow().getDecorView(), R.id.et_password, "abc12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(AuthenticatioIdentityCardPicActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void theOldScreensCheckTheLoginPasswordThenChangeIt() {
        StandinEnvironment.start(RuntimeEnvironment.getApplication()).state().register("13800013201", "abc12345");
        MposServer server = OldSession.login(RuntimeEnvironment.getApplication(), "13800013201", "abc12345");
        // The first screen checks the old password and starts the screen that sets the new one,
        // entered twice.
        ChangeLoginPwdActivity check = Robolectric.buildActivity(ChangeLoginPwdActivity.class).setup().get();
        type(check.getWindow().getDecorView(), R.id.et_old_pwd, "abc12345");
        check.findViewById(R.id.btn_next_change_pwd).performClick();
        ChangeLoginPwdNextActivity set = Robolectric.buildActivity(ChangeLoginPwdNextActivity.class, next(check)).setup().get();
        type(set.getWindow().getDecorView(), R.id.et_new_login_pwd, "abc54321");
        type(set.getWindow().getDecorView(), R.id.et_confirm_login_pwd, "abc54321");
        set.findViewById(R.id.btn_next_set_pwd).performClick();
        await(set::isFinishing);
        assertEquals("abc54321", server.state().account("13800013201").password);
    }

    @Test
    public void theOlderResetScreenSetsThePasswordOnceTheSmsWasSent() {
        MposServer server = StandinEnvironment.start(RuntimeEnvironment.getApplication());
        server.state().register("13800013202", "abc12345");
        Intent caller = new Intent().putExtra("phoneNo", "13800013202");
        // Without an SMS issued for this phone the reset is refused; once the findPwd SMS is
        // issued, the same caller intent and password succeed.
        ForgetFindPwdActivity refused = reset(caller, "abc67890");
        awaitLater(() -> "重置密码失败".equals(MerchantSession.shownMessage(refused)));

        server.state().issueSms("13800013202", "findPwd"); // the code-check screen's SMS
        ForgetFindPwdActivity reset = reset(caller, "abc67890");
        await(reset::isFinishing);
        assertEquals("abc67890", server.state().account("13800013202").password);
    }

    /**
     * Builds a new reset screen for each attempt, types the password into both fields, and
     * submits.
     */
    private static ForgetFindPwdActivity reset(Intent caller, String password) {
        ForgetFindPwdActivity screen = Robolectric.buildActivity(ForgetFindPwdActivity.class, caller).setup().get();
        type(screen.getWindow().getDecorView(), R.id.et_new_pwd, password);
        type(screen.getWindow().getDecorView(), R.id.et_confirm_pwd, password);
        screen.findViewById(R.id.btn_next_find_pwd).performClick();
        return screen;
    }

    @Test
    public void theSettingsTabShowsTheBalanceAndLogsOutAndThePersonalCentreGreets() {
        OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        // The stored customer name is what both the greeting and the tab's username line are built
        // from.
        com.talnerel.wallet.util.SaveInfoUtil.setCustomerName(RuntimeEnvironment.getApplication(), "张明便利");
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertTrue(((TextView) centre.findViewById(R.id.tv_personal_username)).getText().toString().startsWith("您好，"));

        // the old host declares the tab in its layout: the tab's own view is the page
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).create();
        SettingFragment setting = new SettingFragment();
        // commitNow adds the fragment at once, with no container, so its view exists before it
        // becomes the activity's content.
        c.get().getSupportFragmentManager().beginTransaction().add(setting, "setting").commitNow();
        c.start().get().setContentView(setting.getView());
        FragmentActivity host = c.resume().visible().get();
        // The tab shows the stored customer name with a fixed prefix.
        assertEquals("个体户张明便利", ((TextView) host.findViewById(R.id.username)).getText().toString());
        com.talnerel.wallet.bean.AccountInfo stored = new com.talnerel.wallet.bean.AccountInfo();
        // Waits until the tab has stored the account info for this phone, then expects that info's
        // collect amount, formatted and followed by the yuan unit.
        await(() -> stored.queryAccountInfo(host, "13800000001") != null);
        String amount = com.talnerel.wallet.util.Utils.amountFormat(stored.queryAccountInfo(host, "13800000001").getCollectMoneyAmount());
        await(() -> (amount + "元").equals(((TextView) host.findViewById(R.id.today_collect_money)).getText().toString()));

        host.findViewById(R.id.btn_login_out).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}

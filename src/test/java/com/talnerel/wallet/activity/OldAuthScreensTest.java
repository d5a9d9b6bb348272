/*
 * Walks the oldest authentication and registration screens under Robolectric against MposServer
 * state. Each test starts its own server, and most log in through OldSession. The result helper
 * feeds RESULT_OK and the given data straight into onActivityResult by reflection; photo uses it
 * to return a small bitmap as request 103 after clicking a picture button. Screens are filled with
 * OldSession.type and submitted by button clicks. They are then judged by the flags and statuses
 * left on the server's merchant and account records, by SaveInfoUtil values, or by the prompt
 * shown when a step is missing. Utils statics carry the chosen province, city and bank address
 * between screens, so tests set or clear them directly.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static com.talnerel.wallet.testsupport.MerchantSession.shownMessage;
import static com.talnerel.wallet.testsupport.OldSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Spinner;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.OldSession;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.CardRules;
import standin.server.MposServer;
import standin.server.OldStackEndpoints;
import standin.server.ServerState;

/** The oldest authentication screens: ID pictures, settlement account with its branch, licence, POS business. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OldAuthScreensTest {

    /** A result as the camera or another screen hands it back. */
    private static void result(Activity screen, int requestCode, Intent data) {
        // onActivityResult is protected, so it is looked up on Activity.class and made accessible.
        // Invoking it still dispatches to the screen's own override. The result code passed is
        // always RESULT_OK.
        try {
            java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(screen, requestCode, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so test methods need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The cropped picture the crop screen returns (request 103). */
    private static void photo(Activity screen, int button) {
        // The button is clicked before the result is delivered, in the same order a real capture
        // takes.
        screen.findViewById(button).performClick();
        // A 40 by 30 bitmap filled with one opaque colour keeps each upload small while still
        // being a real image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        result(screen, 103, new Intent().putExtra("data", bitmap));
    }

    private static MposServer newMerchant(String phone) {
        MposServer server = standin.server.StandinEnvironment.start(RuntimeEnvironment.getApplication());
        // The personal name and ID number are set on the new account record before the login, so
        // they are in place for the screens that follow.
        ServerState.Account a = server.state().register(phone, "abc12345");
        a.personalName = "王芳";
        a.identityNo = "110101199203031237";
        // Returns the server that OldSession.login gives back, which the tests then read merchant
        // records from.
        return OldSession.login(RuntimeEnvironment.getApplication(), phone, "abc12345");
    }

    @Test
    public void idPicturesThenTheSettlementAccountWithItsBranch() {
        MposServer server = newMerchant("13800013001");
        // The account's first merchant is the record whose picture and card flags the submits set.
        ServerState.Merchant m = server.state().account("13800013001").merchants.get(0);

        PersonalDataAuthenticationIdentityPicActivity pics = Robolectric.buildActivity(PersonalDataAuthenticationIdentityPicActivity.class).setup().get();
        photo(pics, R.id.iv_front_id_card);
        pics.findViewById(R.id.btn_submit_audit).performClick();
        // Submitting with only the front picture must be refused with the upload prompt.
        // awaitLater allows the message to appear after a posted step.
        awaitLater(() -> "请上传身份证照片".equals(shownMessage(pics)));
        photo(pics, R.id.iv_back_id_card);
        photo(pics, R.id.iv_personal_take_photo_id_card);
        pics.findViewById(R.id.btn_submit_audit).performClick();
        // The screen finishes only after the upload is answered, so the flags are checked after
        // that.
        await(pics::isFinishing);
        assertTrue(m.idFront && m.idBack && m.idHand);

        PersonalDataAuthenticationSettleaccountActivity settle = Robolectric.buildActivity(PersonalDataAuthenticationSettleaccountActivity.class).setup().get();
        Spinner banks = settle.findViewById(R.id.spinner_bank1);
        // Position 1 of the bank spinner is picked, and the main looper is idled so the selection
        // listener runs before anything reads the bank.
        banks.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The place goes straight into the Utils statics, with no picker shown. The branch search
        // below then runs for that city.
        Utils.provinceCode = "440000";
        Utils.cityCode = "440300";
        Utils.bankAddress = "广东省 深圳市";

        // the branch search of the bank picked, in the city picked
        settle.findViewById(R.id.tv_select_branch_bank).performClick();
        Intent search = shadowOf(settle).getNextStartedActivity();
        // Bank code 102 in the search intent confirms that the spinner choice reached the branch
        // search.
        assertEquals("102", search.getStringExtra("bankCode"));
        BranchBankSearchActivity branches = Robolectric.buildActivity(BranchBankSearchActivity.class, search).setup().get();
        ((android.widget.SearchView) branches.findViewById(R.id.branch_bank_searchview)).setQuery("南山", true);
        ListView list = branches.findViewById(R.id.branch_bank_listview);
        // Searching 南山 in the chosen city must yield exactly one branch.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Clicking position 0 with a null view is enough to set the result intent that the
        // settlement screen receives next.
        list.performItemClick(null, 0, 0);
        Intent branch = shadowOf(branches).getResultIntent();
        assertEquals("中国工商银行深圳市南山区支行", branch.getStringExtra("branchBank"));
        // The branch search result is fed back under request code 1, with the extras the list set.
        result(settle, 1, branch);

        // The account number is built for bank 102 to match the spinner choice and the branch.
        type(settle.getWindow().getDecorView(), R.id.et_personal_balance_account, CardRules.cardNumber("102", false, "000013001"));
        photo(settle, R.id.iv_take_photo_settleaccount);
        settle.findViewById(R.id.btn_submit_audit).performClick();
        await(settle::isFinishing);
        assertTrue(m.settleCard);
        // After the submit, status 00 is also saved locally beside the session, not only on the
        // server's merchant.
        assertEquals("00", SaveInfoUtil.getSettleAccountStatus(settle));
    }

    /** A branch of one bank, then another bank: the branch must be picked again, for that bank. */
    @Test
    public void anotherBankDropsTheBranchOfTheFirst() {
        MposServer server = newMerchant("13800013005");
        ServerState.Merchant m = server.state().account("13800013005").merchants.get(0);
        PersonalDataAuthenticationSettleaccountActivity settle = Robolectric.buildActivity(PersonalDataAuthenticationSettleaccountActivity.class).setup().get();
        Spinner banks = settle.findViewById(R.id.spinner_bank1);
        banks.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Utils.provinceCode = "440000";
        Utils.cityCode = "440300";
        Utils.bankAddress = "广东省 深圳市";
        // A branch of bank 102 is fed in first. The spinner then moves to position 2 and the
        // looper is idled so the bank change runs after the branch was set.
        result(settle, 1, new Intent().putExtra("branchBank", "中国工商银行深圳市南山区支行").putExtra("branchBankCode", "102584000012"));
        banks.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        type(settle.getWindow().getDecorView(), R.id.et_personal_balance_account, CardRules.cardNumber("103", false, "000013005"));
        photo(settle, R.id.iv_take_photo_settleaccount);
        settle.findViewById(R.id.btn_submit_audit).performClick();
        // The submit must stop at the choose-branch prompt, and the merchant's settlement flag
        // must stay false.
        awaitLater(() -> "请选择开户支行".equals(shownMessage(settle)));
        assertEquals(false, m.settleCard);
    }

    @Test
    public void registrationTakesAChineseNameTheIdAndThePlaceThenThePassword() {
        MposServer server = standin.server.StandinEnvironment.start(RuntimeEnvironment.getApplication());
        // bankAddress is cleared because Utils statics outlive a single test, and the screen must
        // see that no place was chosen.
        Utils.bankAddress = null;
        RegisterNextActivity next = Robolectric.buildActivity(RegisterNextActivity.class, new Intent().putExtra("phoneNo", "13900013003")).setup().get();
        type(next.getWindow().getDecorView(), R.id.et_personal_username, "李雷");
        type(next.getWindow().getDecorView(), R.id.et_personal_id_card, "110101199203041234");
        next.findViewById(R.id.btn_next).performClick();
        // A name and an ID without a place are refused with the choose-place prompt.
        awaitLater(() -> "请选择开户地".equals(shownMessage(next)));

        // the place picker: a province, then one of its cities
        next.findViewById(R.id.tv_at_place).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView provinces = picker.findViewById(R.id.lv_province), cities = picker.findViewById(R.id.lv_city);
        // The province list must have more than two rows before position 2 is clicked, or the
        // click would land past the end.
        await(() -> provinces.getAdapter() != null && provinces.getCount() > 2);
        provinces.performItemClick(null, 2, 0);
        // Cities load only after a province is picked, so they are awaited separately before the
        // first one is clicked.
        await(() -> cities.getAdapter() != null && cities.getCount() > 0);
        cities.performItemClick(null, 0, 0);
        next.findViewById(R.id.btn_next).performClick();
        Intent pwd = shadowOf(next).getNextStartedActivity();
        // The password step receives the typed name in its start intent.
        assertEquals("李雷", pwd.getStringExtra("perosonalName"));

        // The test enters at the second step, so the code that the first step would have requested
        // is issued on the server directly.
        server.state().issueSms("13900013003", "register"); // the first step's SMS
        RegisterPwdActivity set = Robolectric.buildActivity(RegisterPwdActivity.class, pwd).setup().get();
        type(set.getWindow().getDecorView(), R.id.et_new_pwd2, "abc12345");
        type(set.getWindow().getDecorView(), R.id.et_confirm_pwd2, "abc12345");
        set.findViewById(R.id.btn_next_find_pwd2).performClick();
        // Registration counts as done only once the account exists on the server and the password
        // screen has finished.
        await(() -> server.state().account("13900013003") != null && set.isFinishing());
        // The success screen is built from the intent the password screen started on finishing.
        Activity done = Robolectric.buildActivity(com.talnerel.wallet.activity.result.SuccessActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("注册成功", ((android.widget.TextView) done.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void theLicenceAndThePosBusinessAreOpened() {
        MposServer server = newMerchant("13800013002");
        ServerState.Merchant m = server.state().account("13800013002").merchants.get(0);
        // The ID pictures and the settlement card are marked done directly, so only the licence
        // and POS steps remain.
        m.idFront = m.idBack = m.idHand = m.settleCard = true;

        PersonalDataAuthenticationBusslicPicActivity lic = Robolectric.buildActivity(PersonalDataAuthenticationBusslicPicActivity.class).setup().get();
        photo(lic, R.id.iv_busslic);
        photo(lic, R.id.iv_busslic_out);
        lic.findViewById(R.id.btn_submit_audit).performClick();
        // The licence status is read from the OldStackEndpoints state kept under the merchant's
        // customer number, and 00 is awaited after the upload.
        await(() -> "00".equals(OldStackEndpoints.state(server.state()).bussLic(m.customerNo)));

        PersonalCenterToOpenBusinessActivity open = Robolectric.buildActivity(PersonalCenterToOpenBusinessActivity.class).setup().get();
        type(open.getWindow().getDecorView(), R.id.et_address, "深圳市南山区科技园");
        // Submitting raises a confirmation dialog, and its positive button must be pressed before
        // the request goes out.
        open.findViewById(R.id.btn_submit).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "00".equals(OldStackEndpoints.state(server.state()).posOpen(m.customerNo)));

        PersonalDataAuthenticationPageActivity hub = Robolectric.buildActivity(PersonalDataAuthenticationPageActivity.class).setup().get();
        // Building the hub refreshes the saved licence status, which is awaited until it reads 00.
        await(() -> "00".equals(SaveInfoUtil.getAuthBussLicStatus(hub)));
    }

    @Test
    public void stepByStepTheOwnerThenTheIdPicturesWithTheFrontConfirmed() {
        MposServer server = standin.server.StandinEnvironment.start(RuntimeEnvironment.getApplication());
        server.state().register("13800013004", "abc12345");
        OldSession.login(RuntimeEnvironment.getApplication(), "13800013004", "abc12345");
        // as the older login leaves a merchant with no identity (the statuses are kept beside the session)
        SaveInfoUtil.setAuthIdInfoStatus(RuntimeEnvironment.getApplication(), "01");
        SaveInfoUtil.setAuthIdCardStatus(RuntimeEnvironment.getApplication(), null);
        SaveInfoUtil.setAuthBussLicStatus(RuntimeEnvironment.getApplication(), null);
        MyAuthenticationActivity hub = Robolectric.buildActivity(MyAuthenticationActivity.class).setup().get();
        // The hub fetches statuses and saves 02 for the ID card. Only after that is its info
        // action clicked to open step 1.
        await(() -> "02".equals(SaveInfoUtil.getAuthIdCardStatus(hub)));
        hub.findViewById(R.id.id_info_auth_action).performClick();

        AuthenticationProcessStep1Activity step1 = Robolectric.buildActivity(AuthenticationProcessStep1Activity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        type(step1.getWindow().getDecorView(), R.id.et_name, "赵敏");
        type(step1.getWindow().getDecorView(), R.id.et_customer_name, "赵敏花店");
        type(step1.getWindow().getDecorView(), R.id.et_id_card, "110101199203031236");
        step1.findViewById(R.id.btn_next).performClick();
        await(step1::isFinishing);
        // Step 1 stores the typed ID number on the server's account record.
        assertEquals("110101199203031236", server.state().account("13800013004").identityNo);

        // the ID pictures, started as step 1 starts them (no extras); the OCR'd front is confirmed
        Intent pictures = shadowOf(step1).getNextStartedActivity();
        assertEquals(AuthenticatioIdentityCardPicActivity.class.getName(), pictures.getComponent().getClassName());
        // The pictures screen is only built from the intent step 1 started. The front-detail
        // screen is built separately with name and ID extras, as a confirmed front would give it.
        Robolectric.buildActivity(AuthenticatioIdentityCardPicActivity.class, pictures).setup();
        AuthenticatioIdentityCardPicFrontDetailActivity front = Robolectric.buildActivity(AuthenticatioIdentityCardPicFrontDetailActivity.class,
                new Intent().putExtra("name", "赵敏").putExtra("idNumber", "110101199203031236")).setup().get();
        front.findViewById(R.id.btn_next).performClick();
        // Confirming the front passes the ID number on unchanged.
        assertEquals("110101199203031236", shadowOf(front).getNextStartedActivity().getStringExtra("idNumber"));
    }

    @Test
    public void theCreditCardManagerListsMyCardsAndOthers() {
        MposServer server = newMerchant("13800013005");
        ServerState.Merchant m = server.state().account("13800013005").merchants.get(0);
        // Two credit cards of bank 105 are bound to the merchant: one held under the account's own
        // personal name and one under another holder, with different tails.
        for (String holder : new String[]{"王芳", "李四"}) {
            standin.server.BankCardEndpoints.BoundCard card = new standin.server.BankCardEndpoints.BoundCard();
            card.cardNo = CardRules.cardNumber("105", true, holder.equals("王芳") ? "000013005" : "000013006");
            card.cardType = "CREDIT_CARD";
            card.bankCode = "105";
            card.bankName = "中国建设银行";
            card.phoneNo = "13800013005";
            card.holder = holder;
            standin.server.AuthEndpoints.state(server.state()).boundCards.computeIfAbsent(m.customerNo, k -> new java.util.ArrayList<>()).add(card);
        }
        CreditCardManageNewActivity manager = Robolectric.buildActivity(CreditCardManageNewActivity.class).setup().get();
        // both tabs load at once: my cards and others' cards, one each
        java.util.List<androidx.fragment.app.Fragment> tabs = manager.getSupportFragmentManager().getFragments();
        // Both tab fragments exist right after setup, before either list has loaded.
        assertEquals(2, tabs.size());
        for (androidx.fragment.app.Fragment tab : tabs) {
            ListView list = ((CreditCardManagerBaseFrgment) tab).mListView;
            // Each tab must load exactly one card, which shows that the cards are split by holder.
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        }
        // With cards bound, the manager saves card status 00.
        assertEquals("00", SaveInfoUtil.getCardStatus(manager));
    }

    @Test
    public void theBindButtonOfTheNoCardPageOpensTheBindScreen() {
        CreditCardNotBindActivity page = Robolectric.buildActivity(CreditCardNotBindActivity.class).setup().get();
        // The title's right action is what opens the bind screen from this page.
        page.findViewById(R.id.title_right).performClick();
        assertEquals(com.talnerel.wallet.activity.bind_card.BindCreditCardActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the older collection screens end to end under Robolectric against the MposServer whose
 * state each test reads directly: QR payment, two quick-pay flows, the coupons' city picker with
 * offline pay, and the help, handbook, credit and rules pages. Each test logs in through
 * OldSession or sets up the stored session itself, builds each screen from the intent the previous
 * one started, and types into views by id. Then it checks either what a screen shows or what the
 * server recorded as a payment.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.lastSmsCode;
import static com.talnerel.wallet.testsupport.OldSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.collectMoney.CollectMoneyPopupWindowActivityNew;
import com.talnerel.wallet.testsupport.OldSession;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.AuthEndpoints;
import standin.server.BankCardEndpoints;
import standin.server.MposServer;
import standin.server.ServerState;

/** The older collection screens: the QR code, quick pay, the coupons' city and offline pay, and the help, rule and web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OldCollectScreensTest {

    /**
     * Waits until the screen has started another activity, then takes that intent off
     * Robolectric's queue, so each call returns the next start in order.
     */
    private static Intent next(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The SMS answer (its order number) has reached the screen. */
    private static void orderArrived(QuickPayNextActivity screen) {
        // Polls the screen's private orderNo field by reflection; a non-null value means the
        // answer to the SMS request has been handled, and confirming needs that order number.
        await(() -> {
            try {
                java.lang.reflect.Field f = QuickPayNextActivity.class.getDeclaredField("orderNo");
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                // A missing or renamed field is turned into an unchecked error so that it fails
                // the wait, instead of letting it poll until it gives up.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void theQrCodeShownIsPaidAndItsPushOpensTheResult() {
        // Set before login and cleared in the finally block, so that this property does not carry
        // over into other tests run in the same JVM.
        System.setProperty("mpos.server.qr.payAfter", "1");
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            MposServer server = OldSession.login(app, "13800000001", "abc12345");
            ServerState.Merchant m = server.state().account("13800000001").merchants.get(0);
            // Stores the platform code and push alias that a normal login would leave; the alias
            // is the customer number with a SIT prefix outside the product build, so the payment
            // push can reach this app.
            SaveInfoUtil.setPlatFormCode(app, m.partnerNo);   // as the old login leaves them (LoginActivity, SaveInfoUtil.saveInfo)
            JPushInterface.setAlias(app, 1, (Utils.isProduct(app) ? "" : "SIT") + m.customerNo);

            PayTypeActivity pay = Robolectric.buildActivity(PayTypeActivity.class).setup().get();
            type(pay.getWindow().getDecorView(), R.id.ed_pay_number, "12.00");
            pay.findViewById(R.id.ll_alipay).performClick();
            pay.findViewById(R.id.btn_consume_scan).performClick();
            // The pay-type screen opens the QR screen with the amount and the Alipay choice, and
            // the test builds that screen from the started intent.
            MyQrCodeActivity code = Robolectric.buildActivity(MyQrCodeActivity.class, next(pay)).setup().get();
            assertTrue(((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable() != null);
            Intent result = next(code);
            // The default of 0 makes a missing result extra fail the check, as well as a wrong
            // one.
            assertEquals(1, result.getByteExtra("result", (byte) 0));
            // The server must hold a successful Alipay payment of the typed amount for this
            // merchant's customer number.
            assertTrue(server.state().payments.stream().anyMatch(p -> "ALIPAY".equals(p.subTransType) && "12.00".equals(p.amount)
                    && "SUCCESS".equals(p.status) && m.customerNo.equals(p.customerNo)));
        } finally {
            System.clearProperty("mpos.server.qr.payAfter");
        }
    }

    @Test
    public void quickPayTakesTheAmountFromABoundCardAfterTheSmsCode() {
        MposServer server = OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        ServerState.Merchant m = server.state().account("13800000001").merchants.get(0);
        BankCardEndpoints.BoundCard card = new BankCardEndpoints.BoundCard();
        card.cardNo = standin.server.CardRules.cardNumber("102", true, "000000018");
        card.bankName = "中国工商银行";
        card.bankCode = "102";
        card.holder = "张明";
        card.phoneNo = "13800000009";
        card.cardType = "CREDIT_CARD";
        // Adds the card to the customer's list of bound cards, creating the list if this customer
        // has none yet, so that the quick-pay spinner loads exactly this one card.
        AuthEndpoints.state(server.state()).boundCards.computeIfAbsent(m.customerNo, k -> new java.util.ArrayList<>()).add(card);

        QuickPayActivity pay = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        Spinner cards = pay.findViewById(R.id.spinner_credit_card_number);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        // Runs any tasks still queued on the main looper, such as the spinner settling on its
        // single card, before the amount is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(pay.getWindow().getDecorView(), R.id.money, "88.00");
        pay.findViewById(R.id.btn_next).performClick();
        Intent sms = next(pay);

        QuickPayNextActivity confirm = Robolectric.buildActivity(QuickPayNextActivity.class, sms).setup().get();
        assertEquals("13800000009", ((TextView) confirm.findViewById(R.id.tel)).getText().toString());
        await(() -> lastSmsCode(server, "13800000009") != null);
        String code = lastSmsCode(server, "13800000009");
        // Types a code that is sure to differ from the one sent: for example, if the server sent
        // 000000 the test types 111111, and otherwise it types 000000.
        type(confirm.getWindow().getDecorView(), R.id.et_verification_code4, code.equals("000000") ? "111111" : "000000");
        orderArrived(confirm);
        confirm.findViewById(R.id.btn_next).performClick();
        // On this screen a SUCCESS extra of "1" goes with the wrong code, and "0" goes with the
        // right code below.
        assertEquals("1", next(confirm).getStringExtra("SUCCESS"));

        // A new confirm screen built from the same intent asks for a new SMS, so the wait holds
        // until the last code for the card's phone has changed from the first one.
        QuickPayNextActivity again = Robolectric.buildActivity(QuickPayNextActivity.class, sms).setup().get();
        await(() -> !code.equals(lastSmsCode(server, "13800000009")));
        type(again.getWindow().getDecorView(), R.id.et_verification_code4, lastSmsCode(server, "13800000009"));
        orderArrived(again);
        again.findViewById(R.id.btn_next).performClick();
        Intent result = next(again);
        assertEquals("0", result.getStringExtra("SUCCESS"));
        assertTrue(server.state().payments.stream().anyMatch(p -> "QUICK".equals(p.kind) && "88.00".equals(p.amount)
                && m.customerNo.equals(p.customerNo)));
        // The result intent is passed on unchanged so the finish screen can read it and show its
        // tip.
        PayFinishActivity finish = Robolectric.buildActivity(PayFinishActivity.class, result).setup().get();
        assertTrue(finish.findViewById(R.id.tip_content).isShown());
    }

    @Test
    public void quickPayOnTheAmountKeyboardTakesTheCallersCardWithItsExpiryCvnAndSmsCode() {
        MposServer server = OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        // Gson fills a CardBean from JSON in the shape the keyboard's caller passes under the
        // "carBean" extra.
        CardBean card = new com.google.gson.Gson().fromJson("{\"creditCard\":\"" + standin.server.CardRules.cardNumber("102", true, "000000028")
                + "\",\"bankCode\":\"ICBC\",\"phone\":\"13800000019\",\"userName\":\"张明\",\"certNo\":\"310101199001011234\",\"customerOrderId\":\"BC1\"}",
                CardBean.class);   // a bound card as its caller passes it
        QuickPayAmountActivity keyboard = Robolectric.buildActivity(QuickPayAmountActivity.class,
                new Intent().putExtra("carBean", card)).setup().get();
        type(keyboard.getWindow().getDecorView(), R.id.et_amount, "66.00");
        // The collect key's handler is called directly rather than through a view click.
        keyboard.OnCollect();   // the keyboard's collect key
        QuickTradeCardInfoActivity info = Robolectric.buildActivity(QuickTradeCardInfoActivity.class, next(keyboard)).setup().get();
        // The card-info screen shows the typed amount with a yuan sign in front of it.
        assertEquals("￥66.00", ((TextView) info.findViewById(R.id.tv_shortcut_amount)).getText().toString());
        type(info.getWindow().getDecorView(), R.id.tv_term_of_validity, "08/29");
        type(info.getWindow().getDecorView(), R.id.et_cvn, "123");
        info.findViewById(R.id.btn_next).performClick();
        QuickSMSActivity sms = Robolectric.buildActivity(QuickSMSActivity.class, next(info)).setup().get();
        await(() -> lastSmsCode(server, "13800000019") != null);
        type(sms.getWindow().getDecorView(), R.id.et_verification_code, lastSmsCode(server, "13800000019"));
        sms.findViewById(R.id.btn_quick_collect).performClick();
        // The result screen is started with type 3; the default of 0 makes a missing extra fail
        // the check.
        assertEquals(3, next(sms).getIntExtra("type", 0));
        // The payment is matched by kind, amount and card number, which ties it to the card that
        // was passed in.
        assertTrue(server.state().payments.stream().anyMatch(p -> "QUICK".equals(p.kind) && "66.00".equals(p.amount)
                && card.getCreditCard().equals(p.cardNo)));
    }

    @Test
    public void theCouponsCityIsPickedAndOfflinePayTakesABoundReaderToCollecting() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        OldSession.login(app, "13800000001", "abc12345");
        SearchCity city = Robolectric.buildActivity(SearchCity.class, new Intent().putExtra("locationCity", "上海市")
                .putExtra("locationCityCode", "289")).setup().get();
        ExpandableListView list = city.findViewById(R.id.lv_city);
        await(() -> list.getExpandableListAdapter() != null);
        int group = 0;
        // Finds the index of the province's group in the city list; the loop has no bound, so the
        // province must be present in the list.
        while (!"广东省".equals(OApplication.citys.get(group).getProvince())) {
            group++;
        }
        // Clicks child 1 (the second city) of that group by converting its packed position to a
        // flat list position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 1)), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // Picking a city sets both the activity result and the app-wide current city.
        assertEquals("深圳市", OApplication.currentLocateCity);

        BindPos pos = new BindPos();   // a reader this phone bound, as the older binding keeps it
        pos.setUsername(SaveInfoUtil.getUserId(app));
        pos.setMerchantCode(SaveInfoUtil.getMerchantCode(app));
        pos.setPosSn("N5000001");
        pos.setTypeNo("NEWLAND");
        pos.setPosBluetooth("N5000001&android:00:11:22:33:44:55");
        // Saves the reader under the logged-in user and merchant code, which is how the offline
        // screen finds a bound reader.
        pos.savePosInfo(app);
        OffLinePayActivity offline = Robolectric.buildActivity(OffLinePayActivity.class).setup().get();
        Button collect = offline.findViewById(R.id.btn_BackMain);
        // The button shows the collect label only after the screen has found the saved reader;
        // clicking before that would not start collecting.
        await(() -> "收款".equals(collect.getText().toString()));
        collect.performClick();
        assertEquals(CollectMoneyPopupWindowActivityNew.class.getName(), next(offline).getComponent().getClassName());
    }

    @Test
    public void aWebPageOpensWithItsTitle() {
        String page = Utils.getBaseUrl(RuntimeEnvironment.getApplication()) + "h5/help.html";
        WebHtmlActivity web = Robolectric.buildActivity(WebHtmlActivity.class, new Intent().putExtra("web:title", "帮助")
                .putExtra("web:url", page)).setup().get();
        assertEquals("帮助", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page is loaded in the fragment's WebView with exactly the URL that was passed in.
        assertEquals(page, shadowOf(web.htmlFragment.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void theHandbookAndCreditApplicationPagesLoadFromTheServerAndTheRulesTableShows() {
        OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        String base = Utils.getBaseUrl(RuntimeEnvironment.getApplication());
        // Drops the last path segment of the base URL, whether or not it ends in a slash: for
        // "x/app/" the search starts before the final slash, finds the one after "x", and gives
        // "x/".
        String root = base.substring(0, base.lastIndexOf("/", base.length() - 2) + 1);
        UserHandBookActivity book = Robolectric.buildActivity(UserHandBookActivity.class).setup().get();
        assertEquals(root + "h5/userHandbook.html", shadowOf((WebView) book.findViewById(R.id.wv_handbook)).getLastLoadedUrl());
        ApplyCreditActivity apply = Robolectric.buildActivity(ApplyCreditActivity.class).setup().get();
        assertEquals(root + "h5/applyCredit.html", shadowOf((WebView) apply.findViewById(R.id.wv_apply_credit)).getLastLoadedUrl());
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        assertEquals("交易规则", ((TextView) table.findViewById(R.id.title_mid)).getText().toString());
        // The rules table shows a fixed credit-card limit in one of its cells.
        assertEquals("20000元", ((TextView) table.findViewById(R.id.tb1_credit_card_1)).getText().toString());
    }
}

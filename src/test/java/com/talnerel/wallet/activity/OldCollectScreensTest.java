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
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.testsupport.OldSession;
import com.talnerel.wallet.util.Utils;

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

/** The older collection screens: quick pay with a bound credit card, and the help and rule pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OldCollectScreensTest {

    private static Intent next(Activity screen) {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The SMS answer (its order number) has reached the screen. */
    private static void orderArrived(QuickPayNextActivity screen) {
        await(() -> {
            try {
                java.lang.reflect.Field f = QuickPayNextActivity.class.getDeclaredField("orderNo");
                f.setAccessible(true);
                return f.get(screen) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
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
        AuthEndpoints.state(server.state()).boundCards.computeIfAbsent(m.customerNo, k -> new java.util.ArrayList<>()).add(card);

        QuickPayActivity pay = Robolectric.buildActivity(QuickPayActivity.class).setup().get();
        Spinner cards = pay.findViewById(R.id.spinner_credit_card_number);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(pay.getWindow().getDecorView(), R.id.money, "88.00");
        pay.findViewById(R.id.btn_next).performClick();
        Intent sms = next(pay);

        QuickPayNextActivity confirm = Robolectric.buildActivity(QuickPayNextActivity.class, sms).setup().get();
        assertEquals("13800000009", ((TextView) confirm.findViewById(R.id.tel)).getText().toString());
        await(() -> lastSmsCode(server, "13800000009") != null);
        String code = lastSmsCode(server, "13800000009");
        type(confirm.getWindow().getDecorView(), R.id.et_verification_code4, code.equals("000000") ? "111111" : "000000");
        orderArrived(confirm);
        confirm.findViewById(R.id.btn_next).performClick();
        assertEquals("1", next(confirm).getStringExtra("SUCCESS"));

        QuickPayNextActivity again = Robolectric.buildActivity(QuickPayNextActivity.class, sms).setup().get();
        await(() -> !code.equals(lastSmsCode(server, "13800000009")));
        type(again.getWindow().getDecorView(), R.id.et_verification_code4, lastSmsCode(server, "13800000009"));
        orderArrived(again);
        again.findViewById(R.id.btn_next).performClick();
        Intent result = next(again);
        assertEquals("0", result.getStringExtra("SUCCESS"));
        assertTrue(server.state().payments.stream().anyMatch(p -> "QUICK".equals(p.kind) && "88.00".equals(p.amount)
                && m.customerNo.equals(p.customerNo)));
        PayFinishActivity finish = Robolectric.buildActivity(PayFinishActivity.class, result).setup().get();
        assertTrue(finish.findViewById(R.id.tip_content).isShown());
    }

    @Test
    public void theHandbookAndCreditApplicationPagesLoadFromTheServerAndTheRulesTableShows() {
        OldSession.login(RuntimeEnvironment.getApplication(), "13800000001", "abc12345");
        String base = Utils.getBaseUrl(RuntimeEnvironment.getApplication());
        String root = base.substring(0, base.lastIndexOf("/", base.length() - 2) + 1);
        UserHandBookActivity book = Robolectric.buildActivity(UserHandBookActivity.class).setup().get();
        assertEquals(root + "h5/userHandbook.html", shadowOf((WebView) book.findViewById(R.id.wv_handbook)).getLastLoadedUrl());
        ApplyCreditActivity apply = Robolectric.buildActivity(ApplyCreditActivity.class).setup().get();
        assertEquals(root + "h5/applyCredit.html", shadowOf((WebView) apply.findViewById(R.id.wv_apply_credit)).getLastLoadedUrl());
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        assertEquals("交易规则", ((TextView) table.findViewById(R.id.title_mid)).getText().toString());
        assertEquals("20000元", ((TextView) table.findViewById(R.id.tb1_credit_card_1)).getText().toString());
    }
}

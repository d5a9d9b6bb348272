package com.talnerel.wallet.quickpay;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.lastSmsCode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talnerel.wallet.application.App;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.activity.result.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import standin.server.AuthEndpoints;
import standin.server.BankCardEndpoints;
import standin.server.CardRules;

/**
 * Quick pay with a bound debit card: the amount is typed, the bank's SMS code (from the server log)
 * confirms the payment and the result page shows it; a wrong code ends on the failure page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QuickPayJobTest {
    /**
     * Merchant, account and server set up fresh for each test.
     */
    private CollectionSupport s;
    private BankCardEndpoints.BoundCard card;

    @Before
    public void setUp() {
        s = CollectionSupport.merchant(RuntimeEnvironment.getApplication());
        card = new BankCardEndpoints.BoundCard();
        // Bind number derived from the customer number, so it is unique per merchant.
        card.bindNo = "BC" + s.merchant.customerNo;
        card.cardNo = CardRules.cardNumber("102", false, "3456789012");
        card.cardType = "DEBIT_CARD";
        card.bankCode = "102";
        card.bankName = "中国工商银行";
        card.phoneNo = s.account.phone;
        card.holder = "王芳";
        AuthEndpoints.State st = AuthEndpoints.state(s.server);
        // The card list lives in the server's shared state, so it is changed under that state's
        // lock; computeIfAbsent creates the merchant's list on its first card.
        synchronized (st) {
            st.boundCards.computeIfAbsent(s.merchant.customerNo, k -> new ArrayList<>()).add(card);
        }
    }

    /** Input screen to the SMS step: amount typed, the first bound card chosen, collect pressed. */
    private QuickPay2ElementActivity smsStep(String amount) throws InterruptedException {
        QuickPayInputActivity input = Robolectric.buildActivity(QuickPayInputActivity.class).setup().get();
        TextView cardView = input.findViewById(R.id.tv_paycard);
        // The input screen loads bound cards from the server and labels the chosen one with its
        // last four digits; for a number ending in 4321, the label must end in "(4321)".
        await(() -> cardView.getText().toString().endsWith("(" + card.cardNo.substring(card.cardNo.length() - 4) + ")"));
        CollectionSupport.typeAndCollect(input.findViewById(R.id.view_keyboard), amount);
        // The next activity is only recorded once the server has answered the collect request on
        // the main looper.
        await(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(QuickPay2ElementActivity.class.getName(), next.getComponent().getClassName());
        QuickPay2ElementActivity sms = Robolectric.buildActivity(QuickPay2ElementActivity.class, next).setup().get();
        sms.findViewById(R.id.tv_send_code).performClick();
        // Polls the server log until a code for the card's phone shows up, which proves the send
        // request reached the server.
        await(() -> lastSmsCode(s.server, card.phoneNo) != null);
        // Moves the looper's clock on 2 s so that delayed posts due in that span run before the
        // code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the user types the code
        return sms;
    }

    @Test
    public void aPastedAmountWithTwoDotsIsRefused() {
        QuickPayInputActivity input = Robolectric.buildActivity(QuickPayInputActivity.class).setup().get();
        EditText amount = input.findViewById(R.id.et_amount);
        amount.setText("12.5.0");
        // setText runs the field's input filtering synchronously, so the rejected text is already
        // gone when it is read back.
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void aBoundCardPaysWithTheSmsCode() throws Exception {
        QuickPay2ElementActivity sms = smsStep("10.00");
        ((EditText) sms.findViewById(R.id.ed_send_code)).setText(lastSmsCode(s.server, card.phoneNo));
        sms.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent result = shadowOf(sms).getNextStartedActivity();
        assertEquals(QuickPayResultActivity.class.getName(), result.getComponent().getClassName());
        // The server's last payment must exist with SUCCESS and the exact typed amount.
        assertEquals("SUCCESS", s.lastPayment().status);
        assertEquals("10.00", s.lastPayment().amount);

        QuickPayResultActivity page = Robolectric.buildActivity(QuickPayResultActivity.class, result).setup().get();
        // The result page must show the message passed to it in the intent.
        assertEquals(result.getStringExtra(ResultActivity.EXTRA_MSG), ((TextView) page.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        QuickPay2ElementActivity sms = smsStep("10.00");
        // Any code other than the real one will do, so the fallback covers the case where the
        // server itself sent 000000.
        String wrong = "000000".equals(lastSmsCode(s.server, card.phoneNo)) ? "111111" : "000000";
        ((EditText) sms.findViewById(R.id.ed_send_code)).setText(wrong);
        sms.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent result = shadowOf(sms).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra is missing.
        assertEquals(9, result.getByteExtra("result", (byte) 0));
        assertEquals("短信验证码错误", result.getStringExtra("msg"));
        // A refused code must leave no payment on the server.
        assertEquals(null, s.lastPayment());
    }
}

/*
 * Drives the face-pay setup end to end under Robolectric and then pays with it. openFacePay walks
 * three screens in a fixed order: platform binding, then the liveness check, then card binding.
 * Each screen is built from the Intent its predecessor started, so a step cannot run before the
 * one ahead of it has started its screen. Both tests share that path. The payment test then feeds
 * a camera frame to the face dialog and confirms the transaction dialog. It checks the result
 * page's Intent and the last payment recorded on the merchant's server.
 */
package com.talnerel.wallet.module_face_pay;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.awaitLater;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.CollectionSupport;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.module_face_pay.bindcard.FacePayBindCardActivity;
import com.talnerel.wallet.module_face_pay.bindplatform.BindPlatFormActivity;
import com.talnerel.wallet.module_face_pay.liveness.FaceLivenessExpActivity;
import com.talnerel.wallet.testsupport.MerchantSession;
import com.talnerel.wallet.widget.dialogs.BaiduFaceDialog;
import com.talnerel.wallet.widget.dialogs.TransaInfoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.server.CardRules;

/**
 * Face pay: the merchant binds its platform code, passes the liveness check (its face is enrolled)
 * and binds its own card of a bank that supports face pay (another bank's card is refused); then a
 * payment by face with that card ends on the result page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FacePayJobTest {
    /**
     * Rebuilt in setUp for each test; its merchant, account and server fields supply the typed
     * inputs and back the assertions on recorded payments.
     */
    private CollectionSupport s;

    @Before
    public void setUp() {
        s = CollectionSupport.merchant(RuntimeEnvironment.getApplication());
        // A static field, so the value stays in place for any later code in the same process until
        // it is assigned again.
        BaseApp.ACTION = "collect:face";   // the face-pay entry of the main screen
    }

    private void openFacePay() throws InterruptedException {
        BindPlatFormActivity platform = Robolectric.buildActivity(BindPlatFormActivity.class).setup().get();
        ((EditText) platform.findViewById(R.id.et_platform_code)).setText(s.merchant.partnerNo);
        platform.findViewById(R.id.btn_bindPlatform_sure).performClick();
        // peek leaves the started Intent queued; the get on the next line removes it, so later
        // peeks only see screens started after this one.
        await(() -> shadowOf(platform).peekNextStartedActivity() != null);
        Intent next = shadowOf(platform).getNextStartedActivity();
        assertEquals(FaceLivenessExpActivity.class.getName(), next.getComponent().getClassName());

        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, next).setup().get();
        // Runs at most 100 rounds, so at most 30 s of main-looper time at 300 ms a round. The real
        // 20 ms sleep gives work on other threads time to post back. The loop stops as soon as the
        // liveness screen starts its next screen.
        for (int i = 0; i < 100 && shadowOf(liveness).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        // Still needed when the loop ran out its 100 rounds without seeing a started screen.
        await(() -> shadowOf(liveness).peekNextStartedActivity() != null);
        next = shadowOf(liveness).getNextStartedActivity();
        assertEquals(FacePayBindCardActivity.class.getName(), next.getComponent().getClassName());

        FacePayBindCardActivity bind = Robolectric.buildActivity(FacePayBindCardActivity.class, next).setup().get();
        EditText number = bind.findViewById(R.id.et_credit_card_number4);
        ((EditText) bind.findViewById(R.id.et_mobile_number4)).setText(s.account.phone);
        // The card built from "302" is expected to be refused with the not-supported message; the
        // one built from "102" below is expected to pass.
        number.setText(CardRules.cardNumber("302", false, "1234567890"));
        bind.findViewById(R.id.btn_resend_add_bank_card).performClick();
        awaitLater(() -> "该银行卡暂不支持刷脸付".equals(MerchantSession.shownMessage(bind)));

        number.setText(CardRules.cardNumber("102", false, "1234567890"));
        bind.findViewById(R.id.btn_resend_add_bank_card).performClick();
        awaitLater(() -> "发送成功".equals(MerchantSession.shownMessage(bind)));
        ((EditText) bind.findViewById(R.id.et_verification_code4)).setText(MerchantSession.lastSmsCode(s.server, s.account.phone));
        bind.findViewById(R.id.btn_next_bindCreditCard).performClick();
        // Either the success message or the screen finishing counts as bound, because the screen
        // may close before the message is checked.
        awaitLater(() -> "绑卡成功".equals(MerchantSession.shownMessage(bind)) || bind.isFinishing());
    }

    @Test
    public void openingFacePayEnrolsTheFaceAndBindsASupportedCard() throws Exception {
        // All assertions of this test are inside openFacePay; it passes when every screen hop and
        // message there is seen.
        openFacePay();
    }

    @Test
    public void aPaymentByFaceEndsOnTheResultPage() throws Exception {
        openFacePay();
        // Built without an Intent, after openFacePay has enrolled the face and bound a card.
        FacePayActivity pay = Robolectric.buildActivity(FacePayActivity.class).setup().get();
        CollectionSupport.typeAndCollect(pay.findViewById(R.id.view_keyboard), "10.00");
        BaiduFaceDialog face = shown(pay, BaiduFaceDialog.class);
        // The buffer holds 640 × 480 = 307200 luma bytes plus half as many chroma bytes, 460800 in
        // all, which is the 4:2:0 frame size at that resolution.
        face.onPreviewFrame(new byte[640 * 480 * 3 / 2], null);   // the front camera's frame

        TransaInfoDialog info = shown(pay, TransaInfoDialog.class);
        // Moves the main looper one second ahead so tasks the dialog posted with delays up to that
        // run before its button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        info.getView().findViewById(R.id.btn_next_bind_credit_card).performClick();
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The extra defaults to 0 here, so a missing extra fails; 1 marks success, and the QR
        // expiry test expects 2 for failure.
        assertEquals(1, result.getByteExtra("result", (byte) 0));
        assertEquals("SUCCESS", s.lastPayment().status);
        assertEquals("FACE", s.lastPayment().kind);
    }

    /** The dialog of a class once the screen shows it. */
    private static <T extends Fragment> T shown(FacePayActivity screen, Class<T> type) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local variable; it keeps the match
        // across polls.
        Object[] found = new Object[1];
        await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view exists counts. If several fragments of the type
                // qualify, the last one in the manager's list wins.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }
}

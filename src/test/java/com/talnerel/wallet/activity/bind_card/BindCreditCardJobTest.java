package com.talnerel.wallet.activity.bind_card;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.testsupport.MerchantSession.lastSmsCode;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.picture;
import static com.talnerel.wallet.camera.system.AuthSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.CreditCardProofReadActivity;
import com.talnerel.wallet.activity.SettleCardSubmitResultActivity;
import com.talnerel.wallet.camera.system.CustomOcrCameraActivity;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AuthEndpoints;
import standin.server.BankCardEndpoints;
import standin.server.CardRules;

/** A credit card is scanned, confirmed by SMS and bound; the submitted page follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BindCreditCardJobTest {

    @Before
    public void setUp() {
        AuthSupport.loggedIn("13912347060");
        // The ID number passes through CardRules.idNumber before it is stored with the name.
        AuthSupport.idDone("吴昊", CardRules.idNumber("32010219870707123"));
    }

    @Test
    public void aScannedCreditCardIsBound() {
        // The same built number is expected back in the form once the scan completes.
        String number = CardRules.cardNumber("308", true, "9876543210");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindCreditCardActivity.class).putExtra("flag", "noPass");
        BindCreditCardActivity form = Robolectric.buildActivity(BindCreditCardActivity.class, start).setup().get();

        // Tapping state_message starts the scan for a result. peek leaves that start queued, so
        // its intent can be used to deliver the result later.
        form.findViewById(R.id.state_message).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).peekNextStartedActivityForResult();
        // The scanned picture carries the card number as its content, and the camera screen reads
        // it from there.
        CustomOcrCameraActivity camera = AuthSupport.scan(form, picture("credit.png", "number=" + number));
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        // The camera starts the proof-read screen for a result. Confirming it there completes the
        // scan.
        Intent proof = shadowOf(camera).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(CreditCardProofReadActivity.class, proof).setup().get()
                .findViewById(R.id.credit_card_proof_read_confirm).performClick();
        // The form gets RESULT_OK with no data, and the next check shows the scanned number still
        // reaches its number field.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, null);
        // Spaces are stripped because the field shows the number in groups.
        assertEquals(number, ((TextView) form.findViewById(R.id.card_number_input)).getText().toString().replace(" ", ""));

        ((EditText) form.findViewById(R.id.name_input)).setText("吴昊");
        ((TextView) form.findViewById(R.id.valid_date_view)).setText("12/30");
        ((EditText) form.findViewById(R.id.cvn_view)).setText("123");
        ((EditText) form.findViewById(R.id.phone_input)).setText("13912347060");
        form.findViewById(R.id.btn_phone_code).performClick();
        await(() -> lastSmsCode(server, "13912347060") != null);
        ((EditText) form.findViewById(R.id.sms_code_input)).setText(lastSmsCode(server, "13912347060"));
        // Drains the queue of starts left over from the scan, so the next check sees only the
        // start caused by submit.
        while (shadowOf(form).getNextStartedActivity() != null) {
            // the scan's screens were started before
        }
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(SettleCardSubmitResultActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The first card bound for this merchant's customer number is the one just submitted.
        BankCardEndpoints.BoundCard bound = AuthEndpoints.state(server).boundCards.get(merchant.customerNo).get(0);
        assertEquals("CREDIT_CARD", bound.cardType);
        // The date typed as "12/30" is stored year first, as "3012".
        assertEquals("3012", bound.validDate);
    }

    @Test
    public void theCameraBesideTheNumberScansTheCard() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindCreditCardActivity.class).putExtra("flag", "noPass");
        BindCreditCardActivity form = Robolectric.buildActivity(BindCreditCardActivity.class, start).setup().get();
        ((EditText) form.findViewById(R.id.phone_input)).setText("13912347060");
        form.findViewById(R.id.scan_image).performClick();
        // The icon only starts a screen for result; the form itself stays open.
        assertFalse(form.isFinishing());
        assertNotNull(shadowOf(form).peekNextStartedActivityForResult());
    }

    /** Credit card photos sent after the session ended: the loading box closes as the login comes. */
    @Test
    public void photosSentAfterTheSessionEndedCloseTheLoadingBox() {
        // The result screen is opened with the card number and a card status.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BindCreditCardResultActivity.class)
                .putExtra("pan", CardRules.cardNumber("308", true, "9876543210")).putExtra("cardStatus", 3);
        BindCreditCardResultActivity result = Robolectric.buildActivity(BindCreditCardResultActivity.class, start).setup().get();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // Each of the two photo views is tapped and then fed the same 8 by 8 PNG, as a byte array
        // under "bitmap" with request code 103.
        for (int photo : new int[]{R.id.credit_card_take_photo, R.id.credit_card_photo}) {
            result.findViewById(photo).performClick();
            result.onActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("bitmap", png.toByteArray()));
        }
        // The stored login key is replaced by one no login produced before submitting.
        UserInfoUtils.setLoginKey("ended");
        result.findViewById(R.id.credit_card_submit).performClick();
        // Polls until the app has emptied the stored login key. Only then is the latest dialog
        // expected to be hidden.
        await(() -> UserInfoUtils.getLoginKey(result).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

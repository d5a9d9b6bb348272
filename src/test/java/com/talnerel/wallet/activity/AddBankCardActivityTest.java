/*
 * Follows the older quick-pay card screen's scan path across three activities under Robolectric.
 * AddBankCardActivity starts CameraActivity for a result, the camera starts
 * CreditCardProofReadActivity once a picture is picked, and confirming there sends the result back
 * up. Each activity is built from the intent its predecessor started. Results are delivered by
 * hand with receiveResult, innermost first, so the camera holds RESULT_OK before the card screen
 * gets its own result. The number read back from the field must match the one written into the
 * picture.
 */
package com.talnerel.wallet.activity;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.pick;
import static com.talnerel.wallet.camera.system.AuthSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.CameraActivity;
import com.talnerel.wallet.camera.system.AuthSupport;
import com.talnerel.wallet.testsupport.OldSession;
import com.talnerel.wallet.util.SaveInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.server.CardRules;

/** The older quick-pay card screen scans its card through OCRClient's camera and the proofread page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AddBankCardActivityTest {

    @Test
    public void theScannedAndConfirmedNumberFillsTheCardField() {
        // Both logins use the same phone, so the card reading and the older calls act for one
        // merchant.
        AuthSupport.loggedIn("13912347031");
        OldSession.login(RuntimeEnvironment.getApplication(), "13912347031", "abc12345");
        // One session for both the older calls and the card reading (a new login ends the other).
        UserInfoUtils.setLoginKey(SaveInfoUtil.getLoginKey(RuntimeEnvironment.getApplication()));
        AddBankCardActivity screen = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        screen.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // The number is built for bank code 102 with the flag set to true. The same value is
        // written into the picture text and expected back in the field.
        String number = CardRules.cardNumber("102", true, "2345678901");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        // The picked picture's text holds the number, and that is what the camera reads.
        pick(camera, picture("credit.png", "number=" + number));
        // The proofread page is started after the pick completes asynchronously, so the test waits
        // for it instead of reading at once.
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent proof = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(CreditCardProofReadActivity.class.getName(), proof.getComponent().getClassName());
        CreditCardProofReadActivity page = Robolectric.buildActivity(CreditCardProofReadActivity.class, proof).setup().get();
        page.findViewById(R.id.credit_card_proof_read_confirm).performClick();
        // Robolectric does not route a finished activity's result by itself, so the proofread
        // result is delivered to the camera by hand. The camera then sets RESULT_OK on itself.
        shadowOf(camera).receiveResult(proof, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The card screen's result is delivered with null data, so the number in the field cannot
        // come from this intent's extras.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        EditText field = screen.findViewById(R.id.et_credit_card_number);
        assertEquals(number, field.getText().toString().replace(" ", ""));   // shown in groups, read back whole
    }
}

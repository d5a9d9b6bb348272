/*
 * Logs a merchant in before each test. It then starts the bank card scan from a plain host
 * activity through SystemOcrClient and builds the OCR camera from the intent that call started.
 * Pictures reach the camera through the album result that pick feeds it. The camera answers by
 * starting the proofread activity for result, and the card result itself is read back from the
 * SystemOcrClient singleton.
 */
package com.talnerel.wallet.camera.system;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.pick;
import static com.talnerel.wallet.camera.system.AuthSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.CreditCardProofReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.CardRules;

/**
 * The OCR camera reads a bank card from a picked picture and opens the proofread page with the
 * number; a picture it cannot read three times opens the page empty for typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OcrCameraJobTest {

    @Before
    public void setUp() {
        AuthSupport.loggedIn("13912347001");
    }

    /**
     * The camera is built from the host's started intent rather than on its own, so it carries the
     * extras startBankCardScan put there, and the client stays attached to a live host.
     */
    private CustomOcrCameraActivity camera() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SystemOcrClient.getInstance().attach(host);
        SystemOcrClient.getInstance().startBankCardScan();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomOcrCameraActivity.class, started).setup().get();
    }

    @Test
    public void aReadCardOpensTheProofreadPageAndConfirmingReturnsIt() {
        // The picture's text layer holds this number, and the proofread intent must carry it
        // unchanged as cardNO.
        String number = CardRules.cardNumber("102", false, "1234567890");
        CustomOcrCameraActivity camera = camera();
        pick(camera, picture("card.png", "number=" + number));
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent proof = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(CreditCardProofReadActivity.class.getName(), proof.getComponent().getClassName());
        assertEquals(number, proof.getStringExtra("cardNO"));
        assertEquals("中国工商银行", SystemOcrClient.getInstance().getBankCardResult().getBankName());

        CreditCardProofReadActivity page = Robolectric.buildActivity(CreditCardProofReadActivity.class, proof).setup().get();
        page.findViewById(R.id.credit_card_proof_read_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's OK is handed back to the camera by hand, along with the intent that started
        // the page; the camera then finishes with RESULT_OK too.
        shadowOf(camera).receiveResult(proof, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void threeUnreadPicturesOpenTheProofreadPageForTyping() {
        CustomOcrCameraActivity camera = camera();
        for (int i = 0; i < 3; i++) {
            pick(camera, picture("blank" + i + ".png", "nothing=here"));
            // Each pick waits for the latest dialog to hide again, so the next picture goes in
            // only after the previous read attempt has ended.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        await(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent proof = shadowOf(camera).getNextStartedActivityForResult().intent;
        // After the third failed read no number is passed, so the page opens empty for typing.
        assertNull(proof.getStringExtra("cardNO"));
        CreditCardProofReadActivity page = Robolectric.buildActivity(CreditCardProofReadActivity.class, proof).setup().get();
        String typed = CardRules.cardNumber("308", false, "1111222233");
        ((EditText) page.findViewById(R.id.credit_card_proof_read_edit)).setText(typed);
        page.findViewById(R.id.credit_card_proof_read_confirm).performClick();
        // Spaces are removed before comparing, so the check holds whether or not the stored number
        // is grouped.
        assertEquals(typed, SystemOcrClient.getInstance().getBankCardResult().getBankCardNumber().replace(" ", ""));
    }
}

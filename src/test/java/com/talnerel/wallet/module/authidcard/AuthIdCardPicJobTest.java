/*
 * Walks a new merchant through the ID-card step with the phone's place fixed in Hangzhou by a
 * system property. The front and back are read through AuthSupport.scan from pictures carrying
 * text fields. The hand-held photo goes through the camera and clip screens. Upload then moves the
 * merchant's flags on the server, and the next step it names, FACE_AUTH, opens as the face tips
 * screen.
 */
package com.talnerel.wallet.module.authidcard;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.picture;
import static com.talnerel.wallet.camera.system.AuthSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.activity.auth.AuthFaceTipsActivity;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.CardRules;

/**
 * A new merchant's ID-card step: the front and back are read by the OCR camera, the hand-held
 * photo is taken and cropped, the place comes from the phone's fix; submitting moves the
 * merchant's state on the server and opens the next step the server names (the face check).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AuthIdCardPicJobTest {

    @Before
    public void setUp() {
        // Set before login and before the activity is created, so the screen's location lookup
        // sees it. tearDown clears it again.
        System.setProperty("standin.location", "30.27|120.15|浙江省|杭州市|西湖区|文三路|90号|330106|0571|西湖文化广场/文三路100号");
        AuthSupport.loggedIn("13912347010");
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.location");
    }

    @Test
    public void idPicturesAreReadSubmittedAndTheNextStepOpens() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthIdCardPicActivity.class)
                .putExtra("nextPage", "ID_FRONT,ID_BACK,ID_HAND").putExtra("havID", false);
        AuthIdCardPicActivity screen = Robolectric.buildActivity(AuthIdCardPicActivity.class, start).setup().get();
        // The location text arrives asynchronously; the check waits until it contains the street
        // from the property.
        await(() -> screen.findViewById(R.id.tv_current_location) != null
                && ((android.widget.TextView) screen.findViewById(R.id.tv_current_location)).getText().toString().contains("文三路"));

        // The ID number comes from CardRules and this prefix, and the filled field must equal it
        // exactly.
        String idNumber = CardRules.idNumber("33010619900101123");
        screen.findViewById(R.id.iv_zm).performClick();
        scan(screen, picture("front.png", "name=王芳", "idNumber=" + idNumber));
        await(() -> idNumber.equals(((EditText) screen.findViewById(R.id.et_idnumber)).getText().toString()));

        screen.findViewById(R.id.iv_fm).performClick();
        scan(screen, picture("back.png", "issuedBy=杭州市公安局西湖分局", "startDate=20200101", "endDate=20400101"));
        // The back's endDate 20400101 must appear formatted as 2040-01-01.
        await(() -> "2040-01-01".equals(((android.widget.TextView) screen.findViewById(R.id.tv_expire_date)).getText().toString()));

        screen.findViewById(R.id.iv_handentification).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The picture is written before the camera result is delivered, because that result
        // carries no data.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "id_card.jpg"))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clip = shadowOf(screen).getNextStartedActivityForResult();
        // The camera result must lead to ClipPictureActivity, whose result bytes stand for the
        // cropped photo.
        assertEquals(ClipPictureActivity.class.getName(), clip.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", new byte[]{1, 2, 3}));

        screen.findViewById(R.id.btn_upload).performClick();
        // The hand-held flag is awaited first, after which the front and back flags must already
        // be set.
        await(() -> merchant.idHand);
        assertTrue(merchant.idFront && merchant.idBack);
        assertEquals("FACE_AUTH", merchant.nextPage());
        await(() -> {
            // The next screen starts asynchronously after the server names the next page, so it is
            // polled with peek.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && AuthFaceTipsActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}

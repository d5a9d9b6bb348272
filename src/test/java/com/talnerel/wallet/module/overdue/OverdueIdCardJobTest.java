/*
 * Walks the renewal screen for an expired ID card. setUp logs in through AuthSupport, marks
 * identity done and sets the server's idEnd for the merchant. The test scans the front and the
 * back through CustomOcrCameraActivity, answers the hand-held photo's camera and crop requests by
 * hand, and submits. It ends when the server's auth record holds the scanned end date and the
 * three picture keys. AuthSupport's static merchant, account and server are shared by setUp and
 * the test.
 */
package com.talnerel.wallet.module.overdue;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.picture;
import static com.talnerel.wallet.camera.system.AuthSupport.scan;
import static com.talnerel.wallet.camera.system.AuthSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.CustomOcrCameraActivity;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import standin.server.AuthEndpoints;
import standin.server.CardRules;

/** Replacing an expired ID card: new pictures and validity are read and sent; the server keeps the new dates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class OverdueIdCardJobTest {

    @Before
    public void setUp() {
        // Set for this class and removed in tearDown, so other tests do not see it.
        System.setProperty("standin.location", "39.93|116.43|北京市|北京市|东城区|东四十条|8号|110101|010");
        AuthSupport.loggedIn("13912347080");
        AuthSupport.idDone("郑洁", CardRules.idNumber("11010119800303123"));
        // Because idEnd is set here first, the later wait on idEnd can only succeed once the
        // submit has replaced it.
        AuthEndpoints.state(server).auth(merchant.customerNo).idEnd = "20200101";
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.location");
    }

    @Test
    public void theRenewedCardIsSent() throws Exception {
        OverdueIdCardActivity screen = Robolectric.buildActivity(OverdueIdCardActivity.class).setup().get();
        // The name field is filled from the identity on record, so waiting for it shows that the
        // screen has loaded.
        await(() -> "郑洁".equals(((TextView) screen.findViewById(R.id.et_update_name)).getText().toString()));

        screen.findViewById(R.id.iv_update_front).performClick();
        // Each scan is awaited until its camera activity finishes before the next click, so the
        // front and back results arrive one at a time.
        CustomOcrCameraActivity front = scan(screen, picture("front.png", "name=郑洁", "idNumber=" + AuthSupport.account.identityNo));
        await(front::isFinishing);
        screen.findViewById(R.id.iv_update_back).performClick();
        CustomOcrCameraActivity back = scan(screen, picture("back.png", "issuedBy=北京市公安局东城分局", "startDate=20240101", "endDate=20440101"));
        await(back::isFinishing);
        // The end-date field shows the back picture's endDate field, written with dashes.
        assertEquals("2044-01-01", ((TextView) screen.findViewById(R.id.tv_update_end)).getText().toString());

        screen.findViewById(R.id.iv_update_hand).performClick();
        // The hand-held photo takes two for-result steps: first the camera, then a crop screen.
        // The camera result carries no data intent, so the JPEG is written to id_card.jpg in
        // external storage before that result is delivered.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "id_card.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Answering the camera result starts the crop activity, whose result carries the JPEG
        // bytes under the bitmap extra.
        ShadowActivity.IntentForResult clip = shadowOf(screen).getNextStartedActivityForResult();
        ByteArrayOutputStream cropped = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 80, cropped);
        shadowOf(screen).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", cropped.toByteArray()));

        screen.findViewById(R.id.btn_update_submit).performClick();
        AuthEndpoints.Auth auth = AuthEndpoints.state(server).auth(merchant.customerNo);
        // Waits until the server holds the back's endDate, then checks that pic_04, pic_05 and
        // pic_06 were all uploaded.
        await(() -> "20440101".equals(auth.idEnd));
        assertTrue(auth.pictures.keySet().containsAll(java.util.Arrays.asList("pic_04", "pic_05", "pic_06")));
    }
}

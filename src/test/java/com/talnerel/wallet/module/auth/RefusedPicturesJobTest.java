/*
 * Builds the refused-picture screen from a CustomerStatusBean whose rejectPhoneTypes is SETTLE, so
 * only the bank-card picture area is shown. The upload button starts the camera for a result. An
 * OK camera result leads to a clip screen, whose result carries JPEG bytes of a 160 by 100 bitmap.
 * Next uploads the picture, and the test waits until the server's auth record for the merchant's
 * customer number holds a positive settleCardPic entry.
 */
package com.talnerel.wallet.module.auth;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static com.talnerel.wallet.camera.system.AuthSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.AuthSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import standin.server.AuthEndpoints;

/** A refused settlement-card picture is taken again, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class RefusedPicturesJobTest {

    @Before
    public void setUp() {
        // Logs in a merchant through AuthSupport, whose merchant and server the assertions below
        // read.
        AuthSupport.loggedIn("13912347090");
    }

    @Test
    public void theRefusedPictureIsUploadedAgain() {
        // The status is parsed from JSON with Gson and then passed to the screen as the
        // customerLevelInfo extra.
        CustomerStatusBean status = new Gson().fromJson("{\"rejectPhoneTypes\":\"SETTLE\",\"auditDesc\":\"结算卡照片不清晰\"}", CustomerStatusBean.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthUploadRefusePicActivity.class).putExtra("customerLevelInfo", status);
        AuthUploadRefusePicActivity screen = Robolectric.buildActivity(AuthUploadRefusePicActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bank_pic).getVisibility());
        // With only SETTLE refused, the ID-card front area is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_front_pic).getVisibility());

        screen.findViewById(R.id.btn_up_bank_img).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera result carries no data, and the screen answers it by starting the clip
        // screen.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult clip = shadowOf(screen).getNextStartedActivityForResult();
        ByteArrayOutputStream cropped = new ByteArrayOutputStream();
        // Real JPEG bytes at quality 80, so the upload has a decodable image.
        Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, cropped);
        shadowOf(screen).receiveResult(clip.intent, Activity.RESULT_OK, new Intent().putExtra("bitmap", cropped.toByteArray()));

        screen.findViewById(R.id.btn_next).performClick();
        AuthEndpoints.Auth auth = AuthEndpoints.state(server).auth(merchant.customerNo);
        // The upload runs asynchronously. The stored value must be above zero, not just present.
        await(() -> auth.pictures.containsKey("settleCardPic"));
        assertTrue(auth.pictures.get("settleCardPic") > 0);
    }
}

package com.talnerel.wallet.activity.auth;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.AuthSupport;
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.ServerState;

/** The face check after the ID photos: a photo from the camera is sent and the server's next page opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AuthFaceTipsJobTest {

    @Test
    public void aFacePhotoCompletesTheFaceStep() {
        AuthSupport.loggedIn("13800008001");
        ServerState.Merchant merchant = AuthSupport.merchant;
        // One chained assignment sets all three ID photo flags on the shared server-side merchant,
        // so the server sees only the face step as left to do.
        merchant.idFront = merchant.idBack = merchant.idHand = true;
        // Robolectric's package manager resolves no activities unless told to, so a camera
        // activity is registered here for ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        AuthFaceTipsActivity tips = Robolectric.buildActivity(AuthFaceTipsActivity.class).setup().get();
        tips.findViewById(R.id.btn_start_face).performClick();
        Intent capture = shadowOf(tips).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 48 by 48 bitmap in one flat colour goes back under the "data" extra, the key a capture
        // intent uses for its thumbnail.
        Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 190, 160));
        shadowOf(tips).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The upload and the server's reply run off the main thread, so await polls until some
        // activity has been started before it is read.
        await(() -> shadowOf(tips).peekNextStartedActivity() != null);
        assertEquals(SettleCardAuthActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
        // The merchant object is the one the server updates, so its face flag shows the server
        // accepted the photo.
        assertTrue(merchant.face);
        assertTrue(tips.isFinishing());
    }
}

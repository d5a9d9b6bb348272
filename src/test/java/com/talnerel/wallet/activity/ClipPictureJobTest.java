/*
 * Writes a 600 by 800 JPEG into the cache directory, opens ClipPictureActivity on that path and
 * confirms the crop straight away. The result must be RESULT_OK with a byte array of at most 200 *
 * 1024 = 204800 bytes. The bytes must decode to the full 600-pixel width and a height derived from
 * CARD_RATIO.
 */
package com.talnerel.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Cropping a photo: the card-shaped middle of the picture comes back as JPEG bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class ClipPictureJobTest {

    @Test
    public void confirmReturnsTheCardShapedMiddleAsBytes() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank bitmap is enough, since only the size and dimensions of the output are
            // checked.
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class).putExtra("path", photo.getPath());
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, start).setup().get();
        // The crop is confirmed with no drag or resize, so the default crop window is what comes
        // back.
        clip.findViewById(R.id.btn_clip_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        byte[] bytes = shadowOf(clip).getResultIntent().getByteArrayExtra("bitmap");
        assertTrue(bytes.length > 0 && bytes.length <= 200 * 1024);
        Bitmap cropped = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(600, cropped.getWidth());
        // The height is the width divided by CARD_RATIO and rounded. Were the ratio 1.5, a width
        // of 600 would give a height of 400.
        assertEquals(Math.round(600 / ClipPictureActivity.CARD_RATIO), cropped.getHeight());
    }
}

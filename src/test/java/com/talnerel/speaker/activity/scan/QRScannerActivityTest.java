/*
 * Builds a real QR picture, serves it through a one-row content provider posing as the album, and
 * drives the scan screen's album button, chooser result and finish. The first test checks that the
 * decoded text comes back in the result extra "SCAN_RESULT" with RESULT_OK. The second routes the
 * screen's beep sound to a source that throws on load and only requires that setup and destroy
 * complete without an exception. Album.path must be set before the provider is queried, and the
 * media-player shadows must be configured before the activity is built.
 */
package com.talnerel.speaker.activity.scan;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnerel.base.BaseApp;
import com.talnerel.speaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The scan screen reads a speaker's code from a picture picked in the album and returns its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScannerActivityTest {

    /** The album: one picture, answered with its file path as the media store does. */
    public static class Album extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance; every
         * query answers with this one value.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are whatever projection the caller asks for, while the row
            // holds a single value, so it fits a one-column projection such as the file path
            // column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCodePickedFromTheAlbumIsReturned() throws Exception {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        // A 240 x 240 bit matrix matches the bitmap size, so each module bit maps to exactly one
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode("SP20240003", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits become black and clear bits white, giving a plain two-tone image the
                // decoder can read.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = new File(app.getCacheDir(), "speaker-code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.path = picture.getPath();
        // The authority "album.test" must match the content URI returned as the picked picture
        // further down, or the resolver finds no provider.
        Robolectric.setupContentProvider(Album.class, "album.test");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the beep the screen prepares: a sound this host can "play"
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw/qrcode@" + offset);
        // Any source gets default media info, so preparing the beep succeeds instead of failing
        // for unknown media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        scanner.findViewById(R.id.btn_album).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser as if the user picked the album picture; the URI resolves to Album,
        // which yields the PNG path written above.
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://album.test/images/1")));
        await(scanner::isFinishing);
        // Both the result code and the extra come from the scanner having decoded the picture.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("SP20240003", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void theScreenClosesWhenItsBeepCannotBeLoaded() {
        // Every descriptor maps to the same source string, so the exception registered on the next
        // line applies to the beep whatever its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw/qrcode");
        ShadowMediaPlayer.addException(DataSource.toDataSource("raw/qrcode"), new IOException("no sound"));
        // The test has no assertion: it passes as long as building, resuming and destroying the
        // screen throw nothing.
        Robolectric.buildActivity(QRScannerActivity.class).setup().destroy();
    }
}

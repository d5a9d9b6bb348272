/*
 * Shows a picture from the "path" extra and, on confirm, returns the largest centred card-shaped
 * crop of it as JPEG bytes in the "bitmap" extra. onCreate decodes a downsampled bitmap and
 * finishes with RESULT_CANCELED if there is none. onClick crops with clip, shrinks with compress
 * and sets the result. onDestroy recycles the source bitmap.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪图片：按证件比例（85.6 x 54）截取图片中间部分，压缩后以字节数组返回。
 * Extra "path" in; result RESULT_OK with extra "bitmap" (JPEG bytes, at most 200KB).
 */
public class ClipPictureActivity extends AppCompatActivity implements View.OnClickListener {

    /** Width to height of a card (ID and bank cards are 85.6 mm x 54 mm). */
    public static final float CARD_RATIO = 85.6f / 54f;
    private static final int MAX_BYTES = 200 * 1024;

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_picture);
        ImageView image = findViewById(R.id.iv_clip_image);
        findViewById(R.id.btn_clip_cancel).setOnClickListener(this);
        findViewById(R.id.btn_clip_confirm).setOnClickListener(this);
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            // Decoded through WalletUtils with size bounds; a missing or unreadable file leaves
            // source null, which is handled just below.
            source = WalletUtils.decodeSampledBitmap(path, 800, 1600);
        }
        // Covers both an empty path and a failed decode, so the screen closes before a crop of a
        // null source can be asked for.
        if (source == null) {
            MessageUtils.showToast(this, getString(R.string.picture_not_exist));
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        image.setImageBitmap(source);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clip_confirm) {
            Intent data = new Intent();
            data.putExtra("bitmap", compress(clip(source, CARD_RATIO), MAX_BYTES));
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /** The largest centred part of the bitmap with the given width-to-height ratio. */
    public static Bitmap clip(Bitmap bitmap, float ratio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cw = w;
        // Fit the full width first; if the height that needs is taller than the bitmap, fit the
        // height instead. Example with ratio about 1.585: 800x1600 gives 800x505 at offset
        // (0,547); 1600x800 gives 1268x800 at offset (166,0).
        int ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        // Math.max(1, ...) keeps the size positive for tiny bitmaps, since createBitmap rejects a
        // zero width or height.
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
    }

    /** JPEG bytes, lowering the quality until they fit in maxBytes (or the quality reaches 10). */
    public static byte[] compress(Bitmap bitmap, int maxBytes) {
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 90, 80 and so on down to 10, re-encoding from scratch after each reset, so
        // there are at most nine encodings.
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded bitmap's pixels once the screen is destroyed; skipped when decoding
        // failed.
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
    }
}

/*
 * Runs a two-pass ID card scan: it builds the scan overlay with a hand hint icon, then handles
 * each recognized card in b. A front-side result shows a message, optionally caches the JPEG
 * images, keeps the card and switches recognition to the back side. A back-side result optionally
 * caches its images, stores both cards in KeyValueCache and finishes the activity. frontCard is
 * written by the front pass and read by the back pass, so the back pass expects the front pass to
 * have run first.
 */
package com.talnerel.wallet.lfocr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.welvarex.idcard.IDCardActivity;
import com.welvarex.idcard.IDCardRecognizer;
import com.welvarex.ocr.card.Card;
import com.welvarex.ocr.idcard.IDCard;
import com.talnerel.wallet.R;
import com.talnerel.wallet.lfocr.view.LFFrontCustomView;

import app.device.util.DebugLog;
import app.device.util.KeyValueCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyIDCardActivity extends IDCardActivity {
    private static final String TAG = IDCardActivity.class.getSimpleName();
    /**
     * Set only when a front side is recognized; if a back side arrives without a prior front pass,
     * null is cached as the front card data.
     */
    private Card frontCard;
    private LFFrontCustomView frontCustomView;
    /**
     * Created lazily and returned to the caller with no extras, since every result is handed over
     * through KeyValueCache.
     */
    private Intent resultIntent = null;

    @Override
    protected View o() {
        WindowManager wm = this.getWindowManager();
        frontCustomView = new LFFrontCustomView(this);
        Rect cardScanFrame = r();
        DebugLog.logDebug(TAG, "createOverlayView", "cardScanFrame", "left", cardScanFrame.left);
        DebugLog.logDebug(TAG, "createOverlayView", "cardScanFrame", "top", cardScanFrame.top);
        DebugLog.logDebug(TAG, "createOverlayView", "cardScanFrame", "right", cardScanFrame.right);
        DebugLog.logDebug(TAG, "createOverlayView", "cardScanFrame", "bottom", cardScanFrame.bottom);
        frontCustomView.setCameraApertureRect(cardScanFrame);
        // The overlay's design size is the default display size in pixels.
        frontCustomView.designWidth = wm.getDefaultDisplay().getWidth();
        frontCustomView.designHeight = wm.getDefaultDisplay().getHeight();
        //设置手指动画
        Bitmap fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocr_hand);
        // Multiplying before dividing keeps integer precision: for a frame with left 100 and right
        // 600, 500 * 3 / 5 = 300, so the icon starts at x = 400.
        int iconLeft = cardScanFrame.left + (cardScanFrame.right - cardScanFrame.left) * 3 / 5;
        int iconTop = cardScanFrame.top + (cardScanFrame.bottom - cardScanFrame.top) / 8;
        frontCustomView.setBitmap(fingerBitmap, iconLeft, iconTop);
        return frontCustomView;
    }

    @Override
    public void b(Card card, Bitmap cardImage, Bitmap portraitImage) {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }

        IDCard idCard = null;
        if (card instanceof IDCard) {
            idCard = (IDCard) card;
        }

        // Results that are not IDCard instances are dropped with no state change.
        if (idCard == null) {
            return;
        }

        if (idCard.getSide() == Card.Side.FRONT) {
            O("扫描成功", getResources().getColor(R.color.base_green));
            // The follow-up prompt runs on the Timer's background thread about 1000 ms after the
            // success message.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    O("请将身份证反面放入扫描框内", -1);
                }
            };
            new Timer().schedule(timerTask, 1000);

            // Each image is cached only when the caller set the boolean extra with the same key,
            // which defaults to false when absent. The bytes are stored under that key as JPEG at
            // quality 80.
            if (getIntent() != null && getIntent().getBooleanExtra("key_front_camera_aperture_bitmap", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                cardImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                KeyValueCache.getInstance().put("key_front_camera_aperture_bitmap", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getIntent() != null && getIntent().getBooleanExtra("key_front_crop_bitmap", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                portraitImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                KeyValueCache.getInstance().put("key_front_crop_bitmap", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The front card is stored before switching to BACK mode so the later back-side
            // callback can cache it.
            this.frontCard = card;
            //开始识别反面
            f0(IDCardRecognizer.Mode.BACK);

            showFrontOverlay();
            W();
        } else if (idCard.getSide() == Card.Side.BACK) {
            if (getIntent() != null && getIntent().getBooleanExtra("key_back_camera_aperture_bitmap", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The back image is forced to exactly 1280x800 whatever its aspect ratio; a
                // 1920x1200 image scales evenly by 2/3, but a 1000x1000 image is stretched by 1.28
                // horizontally and 0.8 vertically.
                Bitmap tempBitmap = scaleBitmap(cardImage, 1280, 800);

                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                KeyValueCache.getInstance().put("key_back_camera_aperture_bitmap", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getIntent() != null && getIntent().getBooleanExtra("key_back_crop_bitmap", false)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                portraitImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                KeyValueCache.getInstance().put("key_back_crop_bitmap", baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //cache cardData
            KeyValueCache.getInstance().put("key_front_card_data", frontCard);
            KeyValueCache.getInstance().put("key_back_card_data", card);
            R();

            // RESULT_FIRST_USER tells the caller that the card data is waiting in KeyValueCache.
            setResult(Activity.RESULT_FIRST_USER, resultIntent);
            finish();
        }
    }

    /**
     * 缩放图片
     * @param bitmap 原图
     * @param width  图片目标宽度
     * @param height 图片目标高度
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Builds separate x and y scale factors from the target size, then lets createBitmap apply
        // the matrix to the whole source with filtering turned on.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)width / originalWidth, (float)height /
                originalHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    //显示动画提示
    private void showFrontOverlay() {
        // The overlay is a view, so the icon change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocr_hand_right);

                Rect cardScanFrame = r();
                // This moves the hint icon to one ninth of the frame width: for a 500-pixel-wide
                // frame with left 100, 500 / 9 = 55 gives x = 155, left of the earlier 3/5
                // position.
                int iconLeft = cardScanFrame.left + (cardScanFrame.right - cardScanFrame.left) / 9;
                int iconTop = cardScanFrame.top + (cardScanFrame.bottom - cardScanFrame.top) / 8;
                frontCustomView.setBitmap(fingerBitmap, iconLeft, iconTop);
            }
        });
    }
}

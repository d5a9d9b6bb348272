/*
 * Serves as the base for screens that take photos and run card OCR. startOcrScan records the scan
 * type and asks OcrManager to start the matching scan, and onActivityResult maps returning results
 * to OCRCallback calls. A request-102 result is turned into an image path and sent to
 * ClipPictureActivity as request 103, whose cropped bytes are encoded and handed to
 * onImageCropped. Any request not handled here goes to the subclass through handleOtherResult. The
 * class also applies AutoSize density on resource access and reports page start and end to
 * JAnalytics.
 */
package com.talnerel.wallet.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.core.iso8583.utils.ByteUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.camera.ocr.OCRFirm;
import com.talnerel.wallet.camera.ocr.OcrManager;
import com.talnerel.wallet.util.FileUriUtils;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;

public abstract class BaseTakePhotoActivity extends AppCompatActivity {

    protected Context context;
    private Uri photoUri;
    private OCRCallback ocrCallback;
    /**
     * Remembered by startOcrScan so the request-400 result can tell which callback to invoke.
     */
    private OCRType ocrType;
    /**
     * Set once any scan starts and never cleared, so onDestroy releases OcrManager only for
     * activities that began a scan.
     */
    private boolean ocrPending = false;
    protected String pageName;

    public enum OCRType {SettleCard, Quick, CreditCard}

    /**
     * The subclass supplies this through setOcrCallback; the result branches call it without a
     * null check, so it must be set before a scan or crop result arrives.
     */
    public interface OCRCallback {
        void onFirmChosen(OCRFirm firm);

        void onSettleCardCaptured();

        void onImageCropped(String path);

        void onQuickCaptured();
    }


    /**
     * 按类型启动OCR识别
     */
    public void startOcrScan(OCRType ocrType) {
        this.ocrType = ocrType;
        ocrPending = true;
        switch (ocrType) {
            case SettleCard:
                OcrManager.getInstance().startSettleCardScan(this);
                break;
            case Quick:
                OcrManager.getInstance().startQuickScan();
                break;
            case CreditCard:
                OcrManager.getInstance().startCreditCardScan();
                break;
        }
    }

    public void setOcrCallback(OCRCallback callback) {
        ocrCallback = callback;
    }

    /**
     * photoUri is the fallback used on request 102 when the fixed image file is absent.
     */
    public void setPhotoFile(String packageName, File dir) {
        photoUri = FileUriUtils.getUriForFile(this, packageName, dir);
    }

    @Override
    public Resources getResources() {
        // Density is adjusted each time resources are fetched, and super.getResources is then
        // called again for the returned value.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    public abstract void handleOtherResult(int requestCode, int resultCode, Intent data);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String picPath;
            // Without mounted external storage this branch only shows a toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                picPath = Environment.getExternalStorageDirectory() + "/credit_card_hand";
                File file = new File(picPath);
                // If the file at the fixed path is missing, the path is replaced by the DATA
                // column of photoUri's first row; with no row or no such column, picPath keeps the
                // fixed path.
                if (!file.exists()) {
                    // With no photoUri there is nowhere else to look, so the method stops after
                    // the toast.
                    if (null == photoUri) {
                        ToastUtils.show(this, getResources().getString(R.string.pic_path_error));
                        return;
                    } else {
                        Cursor cursor = getContentResolver().query(photoUri,
                                new String[]{MediaStore.Video.VideoColumns.DATA}, null, null, null);
                        if (cursor != null) {
                            int index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                            if (cursor.moveToFirst() && index >= 0) {
                                picPath = cursor.getString(index);
                            }
                            cursor.close();
                        }
                    }
                }
                // An exception while starting the crop screen is printed and otherwise ignored.
                try {
                    Intent intent = new Intent(BaseTakePhotoActivity.this, ClipPictureActivity.class);
                    intent.putExtra("path", picPath);
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(this, getResources().getString(R.string.externalStorageState_unmounted));
            }
        } else if (requestCode == 103 && resultCode == 0x01) {
            byte[] b = data.getByteArrayExtra("bitmap");
            // ByteUtils encodes the byte array into the string that is handed over as the path.
            String path = ByteUtils.encode(b);
            ocrCallback.onImageCropped(path);
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // If ocrType is still null because no scan was started, none of these branches matches
            // and the result is dropped without reaching handleOtherResult.
            if (ocrType == OCRType.CreditCard) {
                ocrCallback.onFirmChosen(OCRFirm.Baidu);
            } else if (ocrType == OCRType.Quick) {
                ocrCallback.onQuickCaptured();
            } else if (ocrType == OCRType.SettleCard) {
                ocrCallback.onSettleCardCaptured();
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            // Request 201 always reports WelvaRex, whatever ocrType holds.
            ocrCallback.onFirmChosen(OCRFirm.WelvaRex);
        } else {
            // Every other request and result pair goes to the subclass, including non-matching
            // result codes for the requests above.
            handleOtherResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is this same activity, kept for subclasses.
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ocrPending) {
            OcrManager.getInstance().release();
        }
        // Clears the callback so that no later result can reach it.
        ocrCallback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), pageName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume so onPause reports the same name; it is the runtime class name, so each
        // subclass is tracked separately.
        pageName = getClass().getName();
        JAnalyticsInterface.onPageStart(getApplicationContext(), pageName);
    }
}

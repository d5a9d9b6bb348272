/*
 * Lets the user photograph a bank card or ID card with the system camera, or pick an image, and
 * sends it for recognition. Both sources end in the one file at outputFilePath: the camera writes
 * to it through a FileProvider Uri, and a picked image is copied over it. onPictureTaken then
 * previews that file, Base64-encodes it and uploads it on the ID card or bank card path chosen by
 * contentType. Results and the picture path go to the callback from createCallback, and the latest
 * upload subscription is held in disposable until onDestroy. A proofread result with RESULT_OK
 * closes this screen and passes that result on.
 */
package com.talnerel.wallet.camera.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.entity.ocr.OcrParam;
import com.talnerel.http.entity.ocr.ResponseResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.ocr.OcrResultCallback;
import com.talnerel.wallet.util.WalletUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.reactivex.disposables.Disposable;

/**
 * 自定义OCR相机：拍摄（系统相机）或从相册选取银行卡/身份证照片，保存到 outputFilePath，
 * 上传识别后把结果交给 SystemOcrClient（OcrResultCallback）。
 * Extras: outputFilePath, contentType (bankCard / IDCardFront / IDCardBack), cardType, camera_flag.
 */
public class CustomOcrCameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for the copy failure in copyPicture.
     */
    private static final String TAG = "CustomOcrCamera";
    /**
     * Request codes for the camera and the picker; onActivityResult tells them apart from each
     * other and from REQUEST_PROOF_READ.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;
    private static final int REQUEST_PICK_PICTURE = 2;
    /** SystemOcrClient starts the proofread page with this code from here. */
    private static final int REQUEST_PROOF_READ = 101;

    /**
     * Values of the contentType extra; each is also sent to the server as the OCR type, and any
     * other value takes the bank card path.
     */
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";

    /**
     * Set once in onCreate from createCallback, before any click can reach the code that uses it.
     */
    private OcrResultCallback<ResponseResult> callback;
    private String outputFilePath;
    private String contentType;
    private ImageView previewView;
    private TextView hintView;
    /**
     * Holds only the most recent upload's subscription; a second upload replaces the reference.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ocr_camera);
        callback = createCallback();
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        contentType = getIntent().getStringExtra("contentType");
        // With no outputFilePath extra the picture goes to ocrPic.jpg in the app's private files
        // directory, so later steps always have a path.
        if (TextUtils.isEmpty(outputFilePath)) {
            outputFilePath = new File(getFilesDir(), "ocrPic.jpg").getAbsolutePath();
        }
        previewView = findViewById(R.id.iv_preview);
        hintView = findViewById(R.id.tv_hint);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        // A null or unknown contentType shows the bank card hint, which matches the else branch of
        // the upload in onPictureTaken.
        if (CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
            hintView.setText(R.string.ocr_hint_id_front);
        } else if (CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
            hintView.setText(R.string.ocr_hint_id_back);
        } else {
            hintView.setText(R.string.ocr_hint_bank_card);
        }
    }

    /** Where the picture path and the recognition results go. */
    protected OcrResultCallback<ResponseResult> createCallback() {
        // Subclasses can override this to send results elsewhere; onCreate calls it only once.
        return SystemOcrClient.getInstance();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // Back reports RESULT_CANCELED so the caller sees no scan result.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_take_picture) {
            takePicture();
        } else if (id == R.id.btn_album) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PICTURE);
        }
    }

    private void takePicture() {
        File file = new File(outputFilePath);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri on the authority packageName + ".fileprovider"
        // together with a write grant, so it can write into this app's file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // If no app handles ACTION_IMAGE_CAPTURE, nothing is started and only a toast shows.
        if (capture.resolveActivity(getPackageManager()) == null) {
            MessageUtils.showToast(this, getString(R.string.camera_intent_unavailable));
            return;
        }
        startActivityForResult(capture, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Proofread results are handled before the generic RESULT_OK test, so a cancelled
        // proofread returns here and leaves this screen open for another try.
        if (requestCode == REQUEST_PROOF_READ) {
            // The proofread page confirmed the number: the scan is done for the calling screen.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            return;
        }
        // A cancelled camera or picker leaves the screen as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picked image is copied over outputFilePath first, so both sources reach
        // onPictureTaken through the same file; a failed copy stops before any upload.
        if (requestCode == REQUEST_PICK_PICTURE && data != null && data.getData() != null) {
            if (!copyPicture(data.getData())) {
                MessageUtils.showToast(this, getString(R.string.fail_to_obtain_photo));
                return;
            }
        }
        if (requestCode == REQUEST_TAKE_PICTURE || requestCode == REQUEST_PICK_PICTURE) {
            onPictureTaken();
        }
    }

    /**
     * Streams the picked content into outputFilePath in 8192-byte chunks, replacing any earlier
     * picture. Returns false when the resolver gives no stream or a read or write throws;
     * try-with-resources closes both streams in every case.
     */
    private boolean copyPicture(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(outputFilePath)) {
            if (in == null) {
                return false;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "copy picture: " + e.getMessage());
            return false;
        }
    }

    /**
     * The picture is at outputFilePath: show it, hand its path to the client and send it for
     * recognition.
     */
    private void onPictureTaken() {
        File file = new File(outputFilePath);
        // A missing or zero-length file stops here with a toast, so nothing empty is uploaded.
        if (!file.exists() || file.length() == 0) {
            MessageUtils.showToast(this, getString(R.string.picture_not_exist));
            return;
        }
        // The bitmap is used for the preview only; a null decode keeps the previous image and does
        // not stop the upload.
        Bitmap preview = WalletUtils.decodeSampledBitmap(outputFilePath, 400, 800);
        if (preview != null) {
            previewView.setImageBitmap(preview);
        }
        // The path reaches the callback before the upload, so the callback has it whether
        // recognition succeeds or fails.
        callback.setPicPath(outputFilePath);
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MessageUtils.showToast(this, getString(R.string.fail_to_obtain_photo));
            return;
        }
        OcrParam param = new OcrParam();
        // An empty contentType is sent as bankCard. For example, null gives ocrType bankCard and
        // the bank card upload, while an unknown value such as passport is sent unchanged but
        // still takes the bank card upload.
        param.setOcrType(TextUtils.isEmpty(contentType) ? CONTENT_TYPE_BANK_CARD : contentType);
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        param.setOcrContent(Base64.encodeToString(bytes, Base64.NO_WRAP));
        // Whichever upload runs dismisses this dialog in its onNext or onError.
        LoadingUtils.showLoading(this, getString(R.string.ocr_recognizing), 0, 30);
        if (CONTENT_TYPE_ID_CARD_FRONT.equals(contentType) || CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
            // Side passed to the callback: front for IDCardFront, back for IDCardBack.
            final String side = CONTENT_TYPE_ID_CARD_FRONT.equals(contentType) ? "front" : "back";
            HttpApiManager.getInstance().uploadIdCardOcr(param, new BaseCallbackObserver<IDCardResult>(this) {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so onDestroy can cancel the request if the activity goes away first.
                    disposable = d;
                }

                @Override
                public void onNext(IDCardResult result) {
                    LoadingUtils.dismissLoading();
                    callback.onIdCardResult(CustomOcrCameraActivity.this, side, result);
                }

                @Override
                public void onError(Throwable e) {
                    LoadingUtils.dismissLoading();
                    showFailure(e);
                }
            });
        } else {
            HttpApiManager.getInstance().uploadBankCardOcr(param, new BaseCallbackObserver<BankCardResult>(this) {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(BankCardResult result) {
                    LoadingUtils.dismissLoading();
                    // Bank card results carry the picture path; ID card results carry the side
                    // instead.
                    callback.onBankCardResult(CustomOcrCameraActivity.this, result, outputFilePath);
                }

                @Override
                public void onError(Throwable e) {
                    LoadingUtils.dismissLoading();
                    showFailure(e);
                    // A picture that was not recognized counts towards the retries (bank cards).
                    callback.onImageCaptured(CustomOcrCameraActivity.this, outputFilePath);
                }
            });
        }
    }

    private void showFailure(Throwable e) {
        // A null throwable, or one with an empty message, shows the generic failure text;
        // otherwise the throwable's own message is shown.
        String msg = e == null || TextUtils.isEmpty(e.getMessage()) ? getString(R.string.ocr_recognize_failed) : e.getMessage();
        MessageUtils.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the pending upload from calling back into the destroyed activity; a
        // subscription that is already disposed is left alone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

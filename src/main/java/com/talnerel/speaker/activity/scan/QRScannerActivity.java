/*
 * Scans a QR code, either live from the camera preview or from an image picked in the gallery, and
 * hands the decoded text back to the caller as the "SCAN_RESULT" extra with RESULT_OK, or returns
 * RESULT_CANCELED. On the camera path, onResume opens the camera once the preview surface exists,
 * either at once or from surfaceCreated, and builds a CaptureActivityHandler that later calls
 * handleDecode. On the gallery path, storage permission (request 101) leads to the image chooser
 * (request 1), then onActivityResult, a worker thread running decodeImage, and resultHandler on
 * the main looper. onPause stops the capture handler and closes the camera; onDestroy releases the
 * beep player and the timer and turns the light off.
 */
package com.talnerel.speaker.activity.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.common.qrcode.view.ViewfinderView;
import com.talnerel.base.qrscan.ScanView;
import com.talnerel.base.support.qrscan.camera.CameraManager;
import com.talnerel.base.support.qrscan.decode.CaptureActivityHandler;
import com.talnerel.base.support.qrscan.decode.InactivityTimer;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.QrCodeUtils;
import com.talnerel.speaker.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * ScanView gives the capture handler access to the viewfinder and its own Handler. AndPermission
 * results reach the PermissionListener methods through onRequestPermissionsResult.
 */
public class QRScannerActivity extends BaseActivity implements ScanView, SurfaceHolder.Callback, View.OnClickListener, PermissionListener {

    private ViewfinderView viewfinderView;
    private CaptureActivityHandler captureHandler;
    /**
     * Passed unchanged to CaptureActivityHandler. No code here assigns anything but null, so the
     * handler always receives null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;

    private String characterSet;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
     * open the camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer activityTimer;

    /**
     * Set to true on every onResume. It gates both creating and starting the beep player.
     */
    private boolean playBeep;
    private MediaPlayer beepPlayer;

    private Button lightButton;
    private Button albumButton;
    /**
     * Written by onActivityResult on the main thread and read by decodeImage on the worker thread
     * started just after.
     */
    private String photoPath;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Bound to the main looper so that setResult and finish run on the UI thread, even though
     * decodeImage posts from a worker thread. Message 5 carries the text in obj and returns
     * RESULT_OK. Message 6, or any other code, returns RESULT_CANCELED with an empty intent. Every
     * message finishes the activity.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                case 5:
                    intent.putExtra("SCAN_RESULT", (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    break;
                case 6:
                default:
                    setResult(RESULT_CANCELED, intent);
                    break;
            }
            QRScannerActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming while the camera is scanning.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_scanner);
        initData();
        initViews();
        setListeners();
    }

    /**
     * 进入到扫描页面
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, QRScannerActivity.class);
    }

    private void initData() {

    }


    private void setListeners() {
        backButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_mid);
        backButton = (ImageView) findViewById(R.id.title_left);
        titleView.setText(R.string.qr_scanner_title);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        lightButton = (Button) findViewById(R.id.btn_light);
        albumButton = (Button) findViewById(R.id.btn_album);
        // CameraManager.get() is used by updateLightButton in onResume and by the light button, so
        // init must run here in onCreate, which comes before onResume. The InactivityTimer made
        // below is shut down in onDestroy.
        CameraManager.init(this.getApplication());
        // Starting false makes the first onResume register for the surface callback instead of
        // opening the camera.
        this.hasSurface = false;
        this.activityTimer = new InactivityTimer(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            setResult(RESULT_CANCELED);
            QRScannerActivity.this.finish();
        } else if (id == R.id.btn_light) {
            // Without camera permission, a tap only requests it (code 100). onSucceed takes no
            // action for 100, so the user taps again after granting. If toggling throws, the
            // exception is printed and updateLightButton is skipped, leaving the button text
            // unchanged.
            if (!AndPermission.hasPermission(QRScannerActivity.this, Manifest.permission.CAMERA)) {
                AndPermission.with(this).requestCode(100).permission(Manifest.permission.CAMERA).rationale(rationaleListener).send();
            } else {
                try {
                    if (!CameraManager.get().isLightOn()) {
                        CameraManager.get().turnLightOn();
                    } else {
                        CameraManager.get().turnLightOff();
                    }
                    updateLightButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.btn_album) {
            // Reading a code from the album needs storage access (request 101, see onSucceed).
            AndPermission.with(this).requestCode(101).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(rationaleListener).send();
        }
    }

    private RationaleListener rationaleListener = new RationaleListener() {

        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(QRScannerActivity.this);
            // Only the storage request (101) gets a title and message. For the camera request the
            // dialog shows just the two buttons. Yes resumes the pending request and No cancels
            // it.
            if (requestCode == 101) {
                builder.setTitle(R.string.waring_tip).setMessage(R.string.message_write_permission_rationale);

            }
            builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.resume();
                }
            });
            builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();
                }
            });
            builder.show();
        }
    };


    /**
     * Runs on the worker thread started in onActivityResult and reads photoPath as set there. It
     * sends exactly one message to resultHandler on both branches, so the activity finishes
     * whether or not decoding worked.
     */
    private void decodeImage() {
        Result result = QrCodeUtils.decodeQrCode(photoPath);
        Message msg = resultHandler.obtainMessage();
        // A null or empty decode counts as a failure. The toast is shown from the main thread.
        if (result == null || TextUtils.isEmpty(result.toString())) {
            runOnUiThread(() ->
            MessageUtils.showToast(getApplicationContext(), getResources().getString(R.string.image_format_error)));

            msg.what = 6;
        } else {
            // Only this gallery path takes the text from result.toString() and passes it through
            // fixEncoding. The camera path in handleDecode returns getText() unchanged.
            String resultString = QrCodeUtils.fixEncoding(result.toString());
            LogUtils.debug("123result", "result == " + resultString);

            msg.what = 5;
            msg.obj = resultString;
        }
        resultHandler.sendMessage(msg);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission matches the result to the pending request and calls onSucceed or onFailed
        // on this activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Only the storage grant (101) continues, by opening the chooser. A camera grant (100)
        // falls through to default.
        switch (requestCode) {
            case 101:
                openImageChooser();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Only a storage denial shows a toast. After that, if any denied permission is marked
        // never-ask-again, AndPermission's settings dialog is built with request code 200, and
        // execute and cancel are called on it.
        if (requestCode == 101) {
            Toast.makeText(this, R.string.message_write_permission_failed, Toast.LENGTH_LONG).show();
        }
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingService = AndPermission.defineSettingDialog(this, 200);
            settingService.execute();
            settingService.cancel();
        }
    }

    // 实现系统相册选择图片功能
    @SuppressLint("InlinedApi")
    private void openImageChooser() {
        Intent intent = new Intent();
        String action = null;
        // Picks ACTION_GET_CONTENT below KitKat and ACTION_OPEN_DOCUMENT from KitKat on; the
        // SuppressLint covers that newer constant. Request code 1 is the one onActivityResult
        // checks for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            action = Intent.ACTION_GET_CONTENT;
        } else {
            action = Intent.ACTION_OPEN_DOCUMENT;
        }
        intent.setAction(action);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooser_qr_image)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or any other request code, leaves the scanner open with the camera
        // still running.
        if (resultCode == RESULT_OK
                && requestCode == 1) {

            Cursor cursor = null;
            try {
                // First tries the MediaStore DATA column for the picked Uri, then falls back to
                // QrCodeUtils.getFilePath if that column is null. Any exception is printed, and
                // photoPath keeps its earlier value.
                String[] projection = new String[]{MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(data.getData(), projection, null, null, null);
                if (cursor.moveToFirst()) {
                    photoPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    if (photoPath == null) {
                        photoPath = QrCodeUtils.getFilePath(getApplicationContext(),
                                data.getData());
                    }
                    LogUtils.debug("123path", photoPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Decoding starts whether or not the path lookup above succeeded. It runs off the main
            // thread, and its outcome comes back through resultHandler.
            Thread th = new Thread(() -> decodeImage());
            th.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the torch label on each resume so it matches CameraManager's current light
        // state.
        updateLightButton();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The camera can only be opened on an existing surface. Otherwise surfaceCreated opens it
        // when the surface appears.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        initBeepSound();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The capture handler is stopped before the camera driver closes. Nulling it lets
        // initCamera build a new one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // beepPlayer can be null when loading the sound failed in initBeepSound. If the torch is
        // still on, it is switched off before the activity goes away.
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        activityTimer.shutdown();
        if (CameraManager.get().isLightOn()) {
            CameraManager.get().turnLightOff();
        }
        super.onDestroy();
    }


    @Override
    public void handleDecode(Result rawResult) {
        activityTimer.onActivity();
        playBeepSound();
        String resultString = rawResult.getText();
        if (TextUtils.isEmpty(resultString)) {
            MessageUtils.showToast(QRScannerActivity.this, getResources().getString(R.string.scan_fail));
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("SCAN_RESULT", resultString);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        QRScannerActivity.this.finish();
    }


    /**
     * If opening throws an IOException or RuntimeException, the method returns quietly and
     * captureHandler stays null. No decoding then runs, and getHandler returns null. The null
     * check creates at most one handler per open.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag guard stops a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag. Closing the camera is left to onPause.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        // Null while the camera is not running, for example after onPause or a failed open.
        return captureHandler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * The player is built once and kept across resumes because of the null check. Volume keys are
     * tied to the music stream, and the sound plays at 0.8 on both channels. On an IOException
     * beepPlayer is set to null, so playBeepSound does nothing.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.qrcode);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.8f, 0.8f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepSound() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
    }


    /**
     * Rewinds after each play so the next start() plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    private void updateLightButton() {
        if (!CameraManager.get().isLightOn()) {

            lightButton.setText(R.string.turn_light_on);
        } else {
            lightButton.setText(R.string.turn_light_off);
        }
    }
}

/*
 * Runs the app's own liveness check with LivenessDetector. onCreate prepares the window and views,
 * then creates the detector, sending its captured face bytes to LivenessPresenter.uploadFaceImage
 * and its failures to an error dialog. onResume posts LivenessStartTask to start detection and
 * attaches the camera surface on the first resume. onStop pauses detection, and onDestroy releases
 * the detector and the presenter. Presenter results come back through the LivenessView methods,
 * and a successful comparison opens FacePayBindCardActivity.
 */
package com.talnerel.wallet.module_face_pay.liveness;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.liveness.detect.LivenessDetector;
import com.talnerel.liveness.dialog.FaceDetectController;
import com.talnerel.liveness.util.LivenessLogger;
import com.talnerel.liveness.util.LivenessReleaser;
import com.talnerel.liveness.util.LivenessSdk;
import com.talnerel.liveness.view.FaceDetectRoundView;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_face_pay.bindcard.FacePayBindCardActivity;


/**
 * Android 调用示例页面
 *
 */

public class LivenessActivity extends BaseActivity implements LivenessView {

    public static final String TAG = LivenessActivity.class.getSimpleName();
    private ImageView img_back;
    private ImageView img_sound;
    private ImageView previewView;
    private FaceDetectRoundView tipsTextView;
    private FaceDetectController errorDialog;
    private LivenessPresenter presenter;
    // UI相关
    private boolean isSoundOpen = true;
    private SurfaceHolder surfaceHolder;
    /**
     * Ensures the surface holder is attached to the detector on the first onResume only.
     */
    private  boolean isFirst = true;
    private LivenessDetector livenessDetector;


    /**
     * Keeps a second error dialog from stacking on the first, and keeps one from appearing while
     * the screen closes.
     */
    private boolean isDialogShowingOrFinishing() {
        return (errorDialog != null && errorDialog.isShowing()) || isFinishing();
    }

    private void initData() {
    }

    private void setClickListeners() {
        img_back.setOnClickListener(this::onBackClick);
        img_sound.setOnClickListener(this::onSoundToggleClick);
    }

    private void finishIfNoExtras() {
        // Closes with result code 0 when the launch carried no extras; finish() does not stop
        // onCreate, so the remaining setup still runs.
        if (getIntent().getExtras() == null) {
            setResult(0);
            finish();
        }
    }

    private void initStatus() {
    }

    private void initReceivers() {
    }

    private void setupViews() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        FrameLayout surfaceRoot = this.findViewById(R.id.surface_root);
        this.tipsTextView = this.findViewById(R.id.tips);
        this.tipsTextView.setViewMode(FaceDetectRoundView.ViewMode.MODE_ACTIVITY);

        SurfaceView surfaceView = new SurfaceView(this);
        // The surface and the preview get the same size: each screen dimension times SIZE_RATIO,
        // truncated to int. With a ratio of 0.5, a 1080x1920 display gives 540x960.
        FrameLayout.LayoutParams surfaceLayoutParams = new FrameLayout.LayoutParams(
                (int) (screenWidth * FaceDetectRoundView.SIZE_RATIO),
                (int) (screenHeight * FaceDetectRoundView.SIZE_RATIO),
                Gravity.CENTER);

        surfaceView.setLayoutParams(surfaceLayoutParams);
        surfaceRoot.addView(surfaceView);

        previewView = new ImageView(this);
        FrameLayout.LayoutParams previewViewLayoutParams = new FrameLayout.LayoutParams(
                (int) (screenWidth * FaceDetectRoundView.SIZE_RATIO),
                (int) (screenHeight * FaceDetectRoundView.SIZE_RATIO),
                Gravity.CENTER);
        previewView.setLayoutParams(previewViewLayoutParams);
        surfaceRoot.addView(previewView);

        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview image stays hidden until showPreview makes it visible.
        previewView.setVisibility(View.GONE);

        // Kept for onResume, which hands it to the detector.
        this.surfaceHolder = surfaceView.getHolder();

        this.img_back = this.findViewById(R.id.img_back);
        this.img_sound = this.findViewById(R.id.img_sound);

        img_sound.setImageResource(this.isSoundOpen ? R.mipmap.open_sounds : R.mipmap.close_sounds);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void onSoundToggleClick(View view) {
        isSoundOpen = !isSoundOpen;
        // Release runs here when sound is turned off, and onStop releases only while sound is on,
        // so a muted screen is not released again when it stops.
        if (isSoundOpen) {
            this.img_sound.setImageResource(R.mipmap.open_sounds);
        } else {
            this.img_sound.setImageResource(R.mipmap.close_sounds);
            LivenessReleaser.release();
        }
    }

    /**
     * Needs livenessDetector, which onCreate creates; it is reached through the task posted in
     * onResume.
     */
    private void startDetection() {
        livenessDetector.start();
    }

    private void pauseDetector() {
        if (livenessDetector != null) {
            livenessDetector.setDetecting(false);
        }
    }

    private void showPreview(Bitmap previewImage, boolean shouldStopDetection) {
        previewView.setImageBitmap(previewImage);
        previewView.setVisibility(View.VISIBLE);
    }

    private void showDetectionError(String title, String buttonText) {
        if (isDialogShowingOrFinishing()) {
            return;
        }
        // Each call builds a new controller and replaces errorDialog, so the cancel and retry
        // handlers act on the latest dialog.
        FaceDetectController faceDetectController = new FaceDetectController(this);
        faceDetectController.init();
        faceDetectController.setCancelListener(view -> onErrorDialogCancel(view));
        faceDetectController.setRetryListener(view -> onErrorDialogRetry(view));
        this.errorDialog = faceDetectController;
        faceDetectController.setMessage(buttonText);
        this.errorDialog.setTitle(title);
        this.errorDialog.show();

    }

    /**
     * Public so that LivenessStartTask, posted from onResume, can start detection.
     */
    public void startDetectionWhenReady() {
        startDetection();
    }

    private String getStringById(int id){
        return getResources().getString(id);
    }

    /**
     * Cancel closes the screen unless it is already finishing; retry only dismisses the dialog and
     * keeps the screen open.
     */
    private void onErrorDialogCancel(View view) {
        errorDialog.dismiss();
        if (!isFinishing()) {
            this.finish();
        }
    }

    private void onErrorDialogRetry(View view) {
        errorDialog.dismiss();
        getIntent().getExtras();
    }

    @Override
    public void onNavigate(String pageName) {

    }

    @Override
    public void showError(String msg) {
        showDetectionError(getStringById(R.string.face_liveness), msg);
    }

    @Override
    public void onCompareSuccess() {
        showMessage("认证对比成功");
        Bundle params = new Bundle();
        // bindCusNo carries the stored merchant code, the same extra FaceLivenessExpActivity
        // sends.
        params.putString("bindCusNo",UserInfoUtils.getMerchantCode(this));
        openActivity(FacePayBindCardActivity.class,params);
        finish();
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void showLoading() {
        LoadingUtils.showLoading(this, "人证对比中,请稍等", 0, 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.screenBrightness = 0.7843138F;
        this.getWindow().setAttributes(attributes);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.face_liveness_root);
        // The presenter exists before the detector listener that calls it is registered.
        this.presenter = new LivenessPresenterImpl(this);
        finishIfNoExtras();
        setupViews();
        setClickListeners();
        initReceivers();
        initStatus();
        initData();
        // The detector hands over the captured face, which is compared against the merchant's.
        livenessDetector = LivenessSdk.init(this);
        livenessDetector.setListener(new LivenessDetector.Listener() {
            @Override
            public void onFaceCaptured(byte[] picture) {
                // Captured bytes go straight to the face upload with the stored phone number; this
                // screen has no ID-card branch.
                presenter.uploadFaceImage(UserInfoUtils.getPhoneNo(LivenessActivity.this), picture);
            }

            @Override
            public void onFailed(String message) {
                showError(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LivenessLogger.log(TAG, "onDestroy");
        if (livenessDetector!=null) {
            livenessDetector.release();
        }
        this.presenter.destroy();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status 1 returns before any start task is posted; status 0 shows the preview view with
        // no image, plus the surface error dialog, instead of starting detection.
        if (this.tipsTextView.getCurrentStatus() == 1) {
            return;
        }
        if (this.tipsTextView.getCurrentStatus() == 0) {
            showPreview(null, false);
            showDetectionError(getStringById(R.string.surface_error), null);
            return;
        }
        // The posted task runs after this method returns, so on the first resume attachSurface
        // below still happens before detection starts.
        tipsTextView.post(new LivenessStartTask(this));
        if (this.isFirst) {
            this.isFirst = false;
            livenessDetector.attachSurface(surfaceHolder);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detection is paused rather than released, and the task posted by the next onResume
        // starts it again.
        pauseDetector();
        if (isSoundOpen) {
            LivenessReleaser.release();
        }
    }

}

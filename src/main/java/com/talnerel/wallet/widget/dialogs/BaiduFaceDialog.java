/*
 * Runs a face check in a dialog, using the camera preview. It opens the front camera (or camera 0
 * when there is no front camera), shows the preview in a SurfaceView sized from the screen, and
 * passes every preview frame to a face SDK strategy chosen by the "type" argument: a liveness
 * strategy for modes 2 and 3, or a detect strategy for mode 1. The strategies report back through
 * the completion and status callbacks, which update the round overlay's tips, its progress count
 * and the action animation. The first OK result sets detectionFinished, which makes every later
 * frame and callback return early. The highest-scoring best image is then decoded from Base64 and
 * posted on the EventBus as an Event with code 5. The camera starts on surface change and on
 * resume, and stops on pause and on stop; stopping also drops the strategies, so the next frame
 * builds them again.
 */
package com.talnerel.wallet.widget.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.IDetectStrategyCallback;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.manager.TimeManager;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceSDKResSettings;
import com.talnerel.wallet.R;
import com.baidu.idl.face.platform.ui.utils.CameraPreviewUtils;
import com.baidu.idl.face.platform.ui.utils.CameraUtils;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.baidu.idl.face.platform.utils.APIUtils;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.face.platform.utils.DensityUtils;
import com.talnerel.wallet.bean.Event;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduFaceDialog extends BaseDialogFragment implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.ErrorCallback,
        VolumeUtils.VolumeCallback,
        ILivenessStrategyCallback, ILivenessViewCallback,
        IDetectStrategyCallback {
    /**
     * Mode values compared against the "type" argument. They are static but not final, so anything
     * that reassigns them changes how every instance reads its type.
     */
    public static int MODE_DETECT = 1;
    public static int MODE_LIVENESS_A = 2;
    public static int MODE_LIVENESS_B = 3;
    protected FaceConfig faceConfig;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected int cameraId;
    protected Camera camera;
    protected SurfaceView surfaceView;
    protected Camera.Parameters cameraParams;
    protected SurfaceHolder surfaceHolder;
    protected ILivenessStrategy livenessStrategy;
    protected IDetectStrategy detectStrategy;
    protected FrameLayout cameraContainer;
    protected TextView tipText;
    protected ImageView soundIcon;
    protected BroadcastReceiver volumeReceiver;
    protected FaceDetectRoundView roundView;
    /**
     * Volatile, so a change made by the sound icon or by the volume receiver is seen by whichever
     * thread reads it next when it configures the liveness strategy.
     */
    protected volatile boolean soundEnabled = true;
    protected int previewWidth;
    protected int previewHeight;
    protected int previewDegree;
    /**
     * Frame rectangle handed to both strategies. startCamera fills it with the preview size in
     * swapped order: width is previewHeight and height is previewWidth.
     */
    private Rect previewRect = new Rect();
    private RelativeLayout resultLayout;
    private AnimationDrawable animDrawable;
    private ImageView resultImage;
    /**
     * Latch set by the first OK completion. Nothing in this class clears it, so one dialog
     * instance delivers at most one result image.
     */
    protected boolean detectionFinished = false;
    protected int type;
    /**
     * Last action reported by the liveness strategy through setCurrentLiveType. It picks which
     * animation startLivenessAnimation shows.
     */
    private LivenessTypeEnum currentLiveType = null;

    public static BaiduFaceDialog newInstance(Bundle bundle) {
        BaiduFaceDialog instance = new BaiduFaceDialog();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_baidu_face;
    }

    /**
     * Posted to roundView so that it runs after layout, when roundView.getHeight() is real rather
     * than 0.
     */
    private void addResultImage() {
        roundView.post(new Runnable() {
            @Override
            public void run() {
                resultImage = new ImageView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.height = DensityUtils.dip2px(getContext(), 110);
                params.width = DensityUtils.dip2px(getContext(), 87);
                int y = roundView.getHeight() / 2;
                // Top margin is y*(1 - HEIGHT_RATIO) minus half the image height, so the image
                // sits centred on a line above the middle of the round view. For example, with
                // roundView 1000 px high, y is 500 and the margin is 500 - 500*HEIGHT_RATIO -
                // params.height/2.
                int marginTop = (int) (y - roundView.HEIGHT_RATIO * y) - params.height / 2;
                params.setMargins(0, marginTop, 0, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                resultImage.setLayoutParams(params);
                resultImage.setScaleType(ImageView.ScaleType.FIT_XY);
                resultLayout.addView(resultImage);
            }
        });
    }

    /**
     * Flips the sound flag, swaps the icon and passes the new value to the liveness strategy if
     * one exists yet. If none exists, onPreviewFrame applies the flag when it creates the
     * strategy.
     */
    private void toggleSound(View view) {
        soundEnabled = !soundEnabled;
        soundIcon.setImageResource(soundEnabled ? R.mipmap.dialog_sound_enable : R.mipmap.dialog_sound_disable);
        if (livenessStrategy != null) {
            livenessStrategy.setLivenessStrategySoundEnable(soundEnabled);
        }
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation. For a
     * front camera the sum is mirrored: sensor 270 with rotation 90 gives (270+90)%360 = 0, then
     * (360-0)%360 = 0. For a back camera it is a difference: sensor 90 with rotation 0 gives
     * (90-0+360)%360 = 90. Below Gingerbread only the negated display rotation is used.
     */
    private int getCameraDisplayOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        int result = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (!APIUtils.hasGingerbread()) {
            result = (360 - degrees) % 360;
        } else {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Reads the info for cameraId, so openCamera must have set cameraId before this runs.
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }
        }
        return result;
    }

    /**
     * Calls setDisplayOrientation through reflection. Any exception is printed and ignored, so the
     * preview just keeps its default orientation.
     */
    protected void setCameraDisplayOrientation(Camera camera, int rotation) {
        try {
            Method downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[]{rotation});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called more than once, from surfaceChanged and from onResume. It reuses an open
     * camera and its cached parameters, and only opens a new one when camera is null.
     */
    protected void startCamera() {

        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        if (camera == null) {
            try {
                camera = openCamera();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Opening failed or no camera exists. The method ends quietly with the camera still null,
        // and the next surfaceChanged or onResume tries again.
        if (null == camera) {

            return;
        }
        if (cameraParams == null) {
            cameraParams = camera.getParameters();
        }
        cameraParams.setPictureFormat(ImageFormat.JPEG);
        // The same degree value drives the preview rotation, the JPEG "rotation" parameter,
        // previewDegree and both strategies. That keeps the frames the strategies receive
        // consistent with what the user sees.
        final int displayOrientation = getCameraDisplayOrientation(getActivity());
        setCameraDisplayOrientation(camera, displayOrientation);
        cameraParams.set("rotation", displayOrientation);
        previewDegree = displayOrientation;
        // Picks a supported preview size suited to the full screen size, not to the smaller
        // dialog.
        Point point = CameraPreviewUtils
                .getBestPreview(cameraParams, new Point(screenWidth, screenHeight));
        previewWidth = point.x;
        previewHeight = point.y;
        if (livenessStrategy != null) {
            livenessStrategy.setPreviewDegree(displayOrientation);
        }
        if (detectStrategy != null) {
            detectStrategy.setPreviewDegree(displayOrientation);
        }
        previewRect.set(0, 0, previewHeight, previewWidth);
        cameraParams.setPreviewSize(previewWidth, previewHeight);
        camera.setParameters(cameraParams);

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.setErrorCallback(this);
            camera.setPreviewCallback(this);
            camera.startPreview();
            // Success returns here. Reaching the release below means preview setup threw, so the
            // camera is freed and nulled to allow a clean retry.
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CameraUtils.releaseCamera(camera);
        camera = null;
    }

    /**
     * Finds the first camera whose facing is front and opens it, recording its index in cameraId.
     * If none faces front, camera 0 is opened instead. Camera.open can throw, and startCamera
     * catches that.
     */
    private Camera openCamera() {
        Camera instance;
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {

            return null;
        }

        int index = 0;
        while (index < numberOfCameras) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }
            index++;
        }
        if (index < numberOfCameras) {

            instance = Camera.open(index);
            cameraId = index;
        } else {

            instance = Camera.open(0);
            cameraId = 0;
        }

        return instance;
    }

    /**
     * Idempotent, since every step checks for null. It runs from both onPause and onStop.
     * Callbacks are cleared before stopPreview so that no frame reaches onPreviewFrame during
     * teardown. The release in finally runs even if stopPreview throws.
     */
    protected void stopCamera() {
        if (camera != null) {
            try {
                camera.setErrorCallback(null);
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CameraUtils.releaseCamera(camera);
                camera = null;
            }
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }

        // Dropping the strategies makes onPreviewFrame build and configure fresh ones, with the
        // current previewDegree and previewRect, after the camera restarts.
        if (livenessStrategy != null) {
            livenessStrategy = null;
        }

        if (detectStrategy != null) {
            detectStrategy = null;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        // Reads the mode from the arguments. A value other than 1, 2 or 3 leaves the face config
        // unchanged, and onPreviewFrame then ignores every frame.
        type = getArguments().getInt("type");
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        FaceSDKResSettings.initializeResId();
        faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        if (type == MODE_LIVENESS_B) {
            FaceSDKResSettings.setFaceConfig(faceConfig, false);
        } else if (type == MODE_DETECT || type == MODE_LIVENESS_A) {
            FaceSDKResSettings.setFaceConfig(faceConfig, true);
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Sound starts on only when the music stream is audible and the SDK config allows sound.
        soundEnabled = volume > 0 && faceConfig.isSound();
        cameraContainer = (FrameLayout) view.findViewById(R.id.liveness_surface_layout);
        roundView = (FaceDetectRoundView) view.findViewById(R.id.liveness_face_round);
        roundView.setViewMode(FaceDetectRoundView.ViewMode.MODE_DIALOG);
        surfaceView = new SurfaceView(getActivity());
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setSizeFromLayout();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface is scaled from the whole screen by roundView's SURFACE_RATIO and centred in
        // the container.
        int width = (int) (screenWidth * roundView.SURFACE_RATIO);
        int height = (int) (screenHeight * roundView.SURFACE_RATIO);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        surfaceView.setLayoutParams(params);
        cameraContainer.addView(surfaceView);
        view.findViewById(R.id.liveness_close).setOnClickListener(this::onCancelClick);
        soundIcon = (ImageView) view.findViewById(R.id.liveness_sound);
        soundIcon.setImageResource(soundEnabled ? R.mipmap.dialog_sound_enable : R.mipmap.dialog_sound_disable);
        soundIcon.setOnClickListener(this::toggleSound);

        tipText = (TextView) view.findViewById(R.id.liveness_top_tips);
        ImageView imageView = (ImageView) view.findViewById(R.id.liveness_success_image);
        ImageView livenessResultImage = (ImageView) view.findViewById(R.id.liveness_result_image);
        resultLayout = (RelativeLayout) view.findViewById(R.id.relative_add_image_view);
        // Must run after resultLayout is assigned, because the posted runnable adds the image to
        // it.
        addResultImage();

    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    /**
     * Fires once the surface has a size, and again when the size changes. That makes it the point
     * where the camera first starts and where it restarts after a failure.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if (surfaceHolder.getSurface() == null) {

            return;
        }
        // 初始化和失败重连
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onError(int i, Camera camera) {

    }

    /**
     * Builds the right strategy lazily on the first frame, so the preview size and degree from
     * startCamera are already known. After that, each frame goes straight to the strategy. Frames
     * are ignored once detectionFinished is set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detectionFinished) {
            return;
        }
        // Copies the field to a local so that the whole method tests a single value.
        int type = this.type;
        if (type == MODE_LIVENESS_A || type == MODE_LIVENESS_B) {
            if (livenessStrategy == null) {
                livenessStrategy = FaceSDKManager.getInstance()
                        .getLivenessStrategyModule(BaiduFaceDialog.this);
                livenessStrategy.setPreviewDegree(previewDegree);
                livenessStrategy.setLivenessStrategySoundEnable(soundEnabled);
                // The detect area is computed from the screen width and the swapped preview size,
                // the same order used for previewRect.
                Rect detectArea = roundView
                        .getPreviewDetectRect(screenWidth, previewHeight, previewWidth);
                livenessStrategy.setLivenessStrategyConfig(
                        faceConfig.getLivenessTypeList(), previewRect,
                        detectArea, BaiduFaceDialog.this);
            }
            // 调用活体检测能力
            livenessStrategy.livenessStrategy(data);
        } else {
            if (type == MODE_DETECT) {
                if (detectStrategy == null) {
                    detectStrategy = FaceSDKManager.getInstance()
                            .getDetectStrategyModule();
                    detectStrategy.setPreviewDegree(previewDegree);
                    Rect detectArea = roundView
                            .getPreviewDetectRect(screenWidth, previewHeight, previewWidth);
                    detectStrategy.setDetectStrategyConfig(previewRect, detectArea, BaiduFaceDialog.this);
                }
                detectStrategy.detectStrategy(data);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hardware volume keys adjust the music stream, the same stream that volumeChanged and
        // initView read.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        volumeReceiver = VolumeUtils.registerVolumeReceiver(getActivity(), this);
        if (tipText != null) {
            tipText.setText(R.string.detect_face_in);
        }
        // Restarts the camera that onPause released. If the surface is not ready yet,
        // surfaceChanged starts it later.
        startCamera();
    }

    /**
     * Runs after the base onStart, so this size replaces the base dialog's fixed dp size. For
     * example, on a 1080x2340 screen the window becomes 982x1567 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getDialog().getWindow().setLayout((int) (displayMetrics.widthPixels * 0.91), (int) (displayMetrics.heightPixels * 0.67));
    }

    @Override
    public void onStop() {
        // Resets the strategies before stopCamera nulls them. The volume receiver registered in
        // onResume is unregistered here.
        if (livenessStrategy != null) {
            livenessStrategy.reset();
        }
        if (detectStrategy != null) {
            detectStrategy.reset();
        }
        VolumeUtils.unRegisterVolumeReceiver(getActivity(), volumeReceiver);
        volumeReceiver = null;
        super.onStop();
        stopCamera();
    }

    /**
     * Loads the animation for the current action type into resultImage's background and starts it.
     * When no type has been reported, nothing happens and animDrawable keeps its previous value.
     */
    private void startLivenessAnimation() {
        if (currentLiveType != null) {
            switch (currentLiveType) {
                case Eye:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_eye);
                    break;
                case HeadDown:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_head_down);
                    break;
                case HeadLeft:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_head_left);
                    break;
                case HeadRight:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_head_right);
                    break;
                case HeadUp:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_head_up);
                    break;
                case Mouth:
                    resultImage.setBackgroundResource(R.drawable.liveness_anim_mouth);
                    break;
            }
            animDrawable = (AnimationDrawable) resultImage.getBackground();
            animDrawable.start();
        }

    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap,
                                     int currentLivenessCount) {
        if (detectionFinished) {
            return;
        }
        // The status is shown before the OK check, so the final message and the full progress
        // count appear even for the finishing call.
        updateStatus(status, message, currentLivenessCount);
        // 活体全局结束判断
        if (status == FaceStatusNewEnum.OK) {
            detectionFinished = true;
            sendResultImages(base64ImageCropMap, base64ImageSrcMap);
        }
    }

    @Override
    public void animStop() {
        stopAnimation();
    }

    /**
     * Stops and forgets the running animation and hides the overlay layout. The timeout branch of
     * updateStatus shows it again.
     */
    private void stopAnimation() {
        if (animDrawable != null) {
            animDrawable.stop();
            animDrawable = null;
        }
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message,
                                   HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        if (detectionFinished) {
            return;
        }
        // A plain detection has no action steps, so a count of 1 is passed as the progress value.
        updateStatus(status, message, 1);
        if (status == FaceStatusNewEnum.OK) {
            detectionFinished = true;
            sendResultImages(base64ImageCropMap, base64ImageSrcMap);
        }
    }

    @Override
    public void setFaceInfo(FaceExtInfo faceInfo) {

    }

    /**
     * Maps each SDK status onto the round view. Action prompts and distance or framing warnings
     * show the SDK message as the top tip. OK and completion also stop the animation. Timeout
     * shows the action animation instead of text. Any other status shows a fixed
     * keep-facing-forward prompt with the SDK message below it. Progress is reported against the
     * number of configured liveness actions.
     */
    private void updateStatus(FaceStatusNewEnum status, String message, int currentLivenessCount) {
        switch (status) {
            case FaceLivenessActionTypeLiveYawLeft:
            case FaceLivenessActionTypeLiveYawRight:
            case FaceLivenessActionTypeLiveMouth:
            case FaceLivenessActionTypeLiveYaw:
            case FaceLivenessActionTypeLiveEye:
            case FaceLivenessActionTypeLivePitchUp:
            case FaceLivenessActionTypeLivePitchDown:
                roundView.setTipTopText(message);
                roundView.setTipSecondText("");
                roundView.setProcessCount(currentLivenessCount,
                        faceConfig.getLivenessTypeList().size());
                break;
            case OK:
            case FaceLivenessActionComplete:
                roundView.setTipTopText(message);
                roundView.setTipSecondText("");
                roundView.setProcessCount(currentLivenessCount,
                        faceConfig.getLivenessTypeList().size());
                stopAnimation();
                break;
            case DetectRemindCodeTooClose:
            case DetectRemindCodeTooFar:
            case DetectRemindCodeBeyondPreviewFrame:
            case DetectRemindCodeNoFaceDetected:
                roundView.setTipTopText(message);
                roundView.setTipSecondText("");
                roundView.setProcessCount(currentLivenessCount,
                        faceConfig.getLivenessTypeList().size());
                stopAnimation();
                break;
            case FaceLivenessActionCodeTimeout:
                roundView.setProcessCount(currentLivenessCount,
                        faceConfig.getLivenessTypeList().size());
                if (resultLayout.getVisibility() == View.INVISIBLE) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
                startLivenessAnimation();
                // Adds up every frame's duration to get one play-through and passes it to
                // TimeManager. For example, 4 frames of 250 ms give 1000 ms.
                int animTime = 0;
                for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
                    animTime += animDrawable.getDuration(i);
                }
                TimeManager.getInstance().setActiveAnimTime(animTime);
                break;
            default:
                roundView.setTipTopText("请保持正脸");
                roundView.setTipSecondText(message);
                roundView.setProcessCount(currentLivenessCount,
                        faceConfig.getLivenessTypeList().size());
                break;
        }

    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum livenessTypeEnum) {
        this.currentLiveType = livenessTypeEnum;
    }

    @Override
    public void viewReset() {
        // Shows zero progress out of one, clearing the ring between attempts.
        roundView.setProcessCount(0, 1);
    }

    /**
     * Called by the volume receiver. Unlike initView, this uses only whether the music volume is
     * above zero and ignores the config's sound setting. Any exception, for example when the
     * fragment is no longer attached, is printed and ignored.
     */
    @Override
    public void volumeChanged() {
        try {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundEnabled = volume > 0;
                soundIcon.setImageResource(soundEnabled ? R.mipmap.dialog_sound_enable : R.mipmap.dialog_sound_disable);
                if (livenessStrategy != null) {
                    livenessStrategy.setLivenessStrategySoundEnable(soundEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按分数从高到低排序，取分数最高的图片发送
    private void sendResultImages(final HashMap<String, ImageInfo> base64IntervalMap,
                                  final HashMap<String, ImageInfo> base64BestMap) {
        // Each key is split on underscores and its third part is parsed as a float score. Keys
        // must have at least three parts with a numeric third part, or the comparator throws. The
        // result is descending order, so a score of 0.9 sorts before 0.5.
        if (base64IntervalMap != null && base64IntervalMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> list =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64IntervalMap.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> mapping1,
                                   Map.Entry<String, ImageInfo> mapping2) {
                    final String[] intervalName1 = (mapping1.getKey()).split("_");
                    final String[] intervalName2 = (mapping2.getKey()).split("_");
                    float score1 = Float.valueOf(intervalName1[2]);
                    float score2 = Float.valueOf(intervalName2[2]);
                    return Float.valueOf(score2).compareTo(score1);
                }
            });
        }
        String imageBase64 = null;
        if (base64BestMap != null) {
            if (base64BestMap.size() > 0) {
                List<Map.Entry<String, ImageInfo>> list =
                        new ArrayList<Map.Entry<String, ImageInfo>>(base64BestMap.entrySet());
                Collections.sort(list, new Comparator<Map.Entry<String, ImageInfo>>() {
                    @Override
                    public int compare(Map.Entry<String, ImageInfo> mapping1,
                                       Map.Entry<String, ImageInfo> mapping2) {
                        final String[] bestName1 = (mapping1.getKey()).split("_");
                        final String[] bestName2 = (mapping2.getKey()).split("_");
                        float score1 = Float.valueOf(bestName1[2]);
                        float score2 = Float.valueOf(bestName2[2]);
                        return Float.valueOf(score2).compareTo(score1);
                    }
                });
                // After the descending sort, the first entry holds the highest-scoring best image.
                imageBase64 = list.get(0).getValue().getBase64();
            }
        }
        if (imageBase64 != null) {
            byte[] images = Base64Utils.decode(imageBase64, 0);
            // The event is posted only when decoding produced at least one byte. A null or empty
            // map, or an empty decode, sends nothing.
            if ((images != null) && (images.length > 0)) {
                EventBus.getDefault().post(
                        new Event<byte[]>(5, images));
            }
        }

    }
}

// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;

import java.util.HashMap;

/**
 * The SDK's liveness screen: the front camera's frames go to the liveness strategy until it reports
 * OK (mIsCompletion then turns true) or a time-out. A device without a camera gets a frame every
 * 300 ms from the stand-in camera instead.
 */
public class FaceLivenessActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        ILivenessStrategyCallback, ILivenessViewCallback {

    protected FaceConfig mFaceConfig;
    protected ILivenessStrategy mILivenessStrategy;
    protected FaceDetectRoundView mFaceDetectRoundView;
    protected SurfaceView mSurfaceView;
    protected Camera mCamera;
    protected volatile boolean mIsCompletion = false;
    protected LivenessTypeEnum mCurrentLiveType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * When the device has no camera, or the camera fails to open, this runnable feeds the liveness
     * strategy a three-byte array every 300 ms instead of camera preview data. It stops posting
     * itself once running is false or the check has completed.
     */
    private final Runnable standInFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || mIsCompletion) {
                return;
            }
            onPreviewFrame(new byte[]{(byte) (System.nanoTime() & 0x7f), 17, 33}, null);
            handler.postDelayed(this, 300);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        mSurfaceView = new SurfaceView(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mFaceDetectRoundView = new FaceDetectRoundView(this);
        mFaceDetectRoundView.setViewMode(FaceDetectRoundView.ViewMode.MODE_ACTIVITY);
        root.addView(mFaceDetectRoundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mSurfaceView.getHolder().addCallback(this);
        mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();
        mFaceDetectRoundView.setTipTopText("请将脸移入取景框");
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        startPreview();
    }

    @Override
    protected void onPause() {
        running = false;
        handler.removeCallbacks(standInFrame);
        stopPreview();
        if (mILivenessStrategy != null) {
            mILivenessStrategy.reset();
        }
        super.onPause();
    }

    protected void startPreview() {
        if (Camera.getNumberOfCameras() == 0) {
            handler.postDelayed(standInFrame, 300);
            return;
        }
        if (mCamera == null) {
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            try {
                mCamera = Camera.open(id);
                mCamera.setPreviewDisplay(mSurfaceView.getHolder());
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
            } catch (Exception e) {
                android.util.Log.w("FaceLiveness", "camera failed", e);
                stopPreview();
                handler.postDelayed(standInFrame, 300);
            }
        }
    }

    protected void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
                android.util.Log.w("FaceLiveness", "camera release failed", e);
            }
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsCompletion) {
            return;
        }
        if (mILivenessStrategy == null) {
            mILivenessStrategy = FaceSDKManager.getInstance().getLivenessStrategyModule(this);
            mILivenessStrategy.setLivenessStrategySoundEnable(mFaceConfig.isSound());
            mILivenessStrategy.setLivenessStrategyConfig(mFaceConfig.getLivenessTypeList(), null, null, this);
        }
        mILivenessStrategy.livenessStrategy(data);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        if (mIsCompletion) {
            return;
        }
        mFaceDetectRoundView.setTipTopText(message);
        mFaceDetectRoundView.setProcessCount(currentLivenessCount, mFaceConfig.getLivenessTypeList().size());
        if (status == FaceStatusNewEnum.OK) {
            mIsCompletion = true;
            stopPreview();
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            stopPreview();
            handler.removeCallbacks(standInFrame);
        }
    }

    @Override
    public void setFaceInfo(FaceExtInfo faceInfo) {
    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum type) {
        mCurrentLiveType = type;
    }

    @Override
    public void viewReset() {
        mFaceDetectRoundView.setProcessCount(0, 1);
    }

    @Override
    public void animStop() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

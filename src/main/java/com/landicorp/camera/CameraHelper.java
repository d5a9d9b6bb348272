package com.landicorp.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.landicorp.logging.AppLogger;

/** <pre>
 * 说明：
 * 包含部分android 9相机增强接口。
 * </pre>
 */
public class CameraHelper {
	// camera instance
	Camera camera = null;

	private static final String logTag = "landi_tag_andcomlib_Camera";

	// check if machine is supported
	private boolean checkCameraFeature(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			AppLogger.logVerbose(logTag, "camera is exists");
			return true;
		} else {
			AppLogger.logVerbose(logTag, "camera is not exists");
			return false;
		}
	}

	/**
	 * get camera count.
	 * this function can only be called after API-9. It will raise fatal error
	 * when called in low API version.
	 * 
	 * @return camera count.
	 */
	@TargetApi(9)
	public int getCameraCount() {
		// @TargetApi only silences lint, so callers must check the API level themselves.
		return Camera.getNumberOfCameras();
	}

	/**
	 * open camera by index
	 * 
	 * @param index
	 *            please refer to Camera.CameraInfo for detailed values.
	 */
	@TargetApi(9)
	public void openCamera(int index) {
		camera = Camera.open(index);
	}

	/**
	 * get camera supported feature.
	 * 
	 * @param cameraId
	 *            camera to get info
	 * @param cameraInfo
	 *            info object
	 */
	@TargetApi(9)
	public void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
		// Fills the caller's cameraInfo in place. cameraId must be below getCameraCount().
		Camera.getCameraInfo(cameraId, cameraInfo);
	}

	/**
	 * open default camera
	 */
	public void openDefaultCamera() {
		// Camera.open() with no index picks the first back-facing camera, and it gives null when
		// the device has none.
		camera = Camera.open();
	}

}

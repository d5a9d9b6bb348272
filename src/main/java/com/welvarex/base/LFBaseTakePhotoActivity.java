/*
 * Activity base for taking photos: each lifecycle callback is forwarded to a lazily created
 * com.jph.takephoto.app.a_2 around the platform's own handling. The permission handshake is split
 * across two calls: B0 keeps the invoke parameter when the check answers WAIT, and
 * onRequestPermissionsResult passes it to PermissionManager.b once the user responds. Subclasses
 * get getTempUri and createCropOptions as helpers, and the r1, s1 and y0 result callbacks only
 * log.
 */
package com.welvarex.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;

import app.device.util.DebugLog;

import com.jph.takephoto.app.b_2;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.model.c;
import com.jph.takephoto.model.e_2;
import com.jph.takephoto.permission.PermissionManager;

import java.io.File;

public class LFBaseTakePhotoActivity extends Activity implements com.jph.takephoto.permission.a_2,
		com.jph.takephoto.app.a_2.a_3 {
	private com.jph.takephoto.app.a_2 takePhoto;
	private com.jph.takephoto.model.a_2 invokeParam;

	@Override
	public PermissionManager.TPermissionType B0(com.jph.takephoto.model.a_2 invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.a(c.c(this), invokeParam.b());
		// Only a WAIT answer overwrites invokeParam, so the value handed on in
		// onRequestPermissionsResult is the one from the most recent call that had to wait.
		if (PermissionManager.TPermissionType.WAIT.equals(type)) {
			this.invokeParam = invokeParam;
		}
		return type;
	}

	protected Uri getTempUri() {
		// Every call returns a URI for the same path on external storage, with any file already
		// there deleted first.
		String filePath = Environment.getExternalStorageDirectory() + "/tmp.jpg";
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		return Uri.fromFile(file);
	}

	protected CropOptions createCropOptions(int aspectX, int aspectY, int cropWidth, int cropHeight) {
		CropOptions.b_2 builder = new CropOptions.b_2();
		builder.b(cropWidth);
		builder.c(cropHeight);
		builder.f(true);
		builder.d(aspectX);
		builder.e(aspectY);
		return builder.a();
	}

	protected com.jph.takephoto.app.a_2 getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = (com.jph.takephoto.app.a_2) com.jph.takephoto.permission.b_2.b(this).a(new b_2(this, this));
		}
		// The instance is built once, but these options and b(null, true) are reapplied on every
		// call, which includes each lifecycle event forwarded below.
		TakePhotoOptions.b_2 builder = new TakePhotoOptions.b_2();
		builder.b(true);

		takePhoto.c(builder.a());
		takePhoto.b(null, true);
		return takePhoto;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the lazy instance exists and receives savedInstanceState
		// first.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getTakePhoto() returns the instance that onCreate restored if this activity was recreated
		// before the result arrived.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.b(this, PermissionManager.c(requestCode, permissions, grantResults), invokeParam,
				this);
	}

	@Override
	public void r1(e_2 result, String msg) {
		DebugLog.logDebug("LFBaseTakePhotoActivity", "takeFail");
	}

	@Override
	public void s1(e_2 result) {
		DebugLog.logDebug("LFBaseTakePhotoActivity", "takeSuccess");
	}

	@Override
	public void y0() {
		DebugLog.logDebug("LFBaseTakePhotoActivity", "takeCancel");
	}
}

/*
 * Builds a camera test screen in code: a CameraView shown at 150 by 150 pixels, above PREVIEW and
 * PIC buttons in a vertical LinearLayout. PREVIEW opens the camera, enables the shutter and starts
 * the preview. PIC disables the shutter and takes a picture on a worker thread, waiting for the
 * result. Pictures go to a folder under the path reported by DeviceInfo2, and onDestroy stops the
 * preview before releasing the camera.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landicorp.camera.CameraView;
import com.landicorp.device.DeviceInfo2;
import com.landicorp.logging.AppLogger;

public class CameraActivity extends Activity {
	CameraView cameraView;
	Button previewButton;
	Button captureButton;
	
	
	private void initViews(){
		captureButton = (Button) findViewById(R.id.btn_camera_pic);
		previewButton = (Button) findViewById(R.id.btn_camera_preview);
	}
	
	private void setListeners(){
		previewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The openCamera result is only logged; the shutter is enabled and the preview
				// started either way.
				AppLogger.logVerbose("landi_tag", "openCamera:" +  cameraView.openCamera());
				cameraView.setShutterEnabled(true);
				cameraView.startPreview();
			}
		});
		
		captureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// takePictureAndWait runs off the main thread so that its wait does not block the
				// UI; the shutter is disabled first.
				new Thread(){
					@Override
					public void run() {
						super.run();
						cameraView.setShutterEnabled(false);
						cameraView.takePictureAndWait();
					}
				}.start();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraView = new CameraView(this, false, 300, 300);
		AppLogger.logVerbose("landi_tag", "SDPATH：" + new DeviceInfo2().getSdPath());
		// The folder name is appended directly to getSdPath's result.
		cameraView.setOutputDir(new DeviceInfo2().getSdPath() +  "LandiTest/");
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// These params size the view on screen in pixels, independent of the 300 and 300 passed to
		// the CameraView constructor.
		android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(150, 150);
		cameraView.setLayoutParams(lp);
		layout.setOrientation((LinearLayout.VERTICAL));
		layout.addView(cameraView);
		previewButton = new Button(this);
		previewButton.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		captureButton = new Button(this);
		previewButton.setText("PREVIEW");
		captureButton.setText("PIC");
		captureButton.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Called only after both buttons are created, since setListeners attaches listeners to
		// those fields.
		setListeners();
		layout.addView(previewButton);
		layout.addView(captureButton);
		setContentView(layout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The preview is stopped before the camera is released.
		cameraView.stopPreview();
		cameraView.releaseCamera();
	}
}

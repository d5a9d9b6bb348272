/*
 * A SurfaceView that shows a camera preview, optionally inside a dialog, takes JPEG stills and
 * records MPEG-4 video to external storage. A camera must be opened first with openCamera or
 * openCameraById, since startPreview and the picture methods use the camera field directly. A
 * picture request hands the JPEG data to pictureCallback, which decodes it into lastBitmap. It
 * then either marks the shot done at once or starts a PictureSaver thread that writes a file,
 * restarts the preview and finally sets its saved flag, which takePictureAndWait and
 * isPictureSaved poll.
 */
package com.landicorp.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	private MediaRecorder recorder = null;
	
	private Dialog dialog = null;
	private SurfaceHolder surfaceHolder = null;
	
	/**
	 * Requested preview size; findBestPreviewSize compares supported sizes against the smaller of
	 * the two.
	 */
	private int previewWidth;
	private int previewHeight;
	
	FileUtil dataUtil ; // for file management

	private String outputDir = null;
	private String backupDir = null;
	
	/**
	 * dialogFlag is compared against onChar only, so any other value keeps startPreview and
	 * stopPreview from showing or dismissing the dialog.
	 */
	private static final char onChar = (char) 1;
	private static final char offChar = (char) 0;
	public final char modeOne = (char)1;
	public final char modeTwo = (char)2;
	
	private char dialogFlag;
	
	private static final String logTag = "landi_tag_andcomlib_Camera";
	/**
	 * When false, a captured picture is only decoded into lastBitmap and never written to disk.
	 */
	boolean autoSave = true;
	
	private PictureSaver pictureSaver;
	
	private Bitmap lastBitmap = null;
	
	//@constructor
	//@param: boolean if has a dialog or not
	public CameraView(Context context, Boolean dialog, int width, int height) {
		super(context);
		this.previewWidth = width;
		this.previewHeight = height;
		dataUtil = new FileUtil();
		initHolder(context);
		// dialogFlag keeps its default of char 0 unless a dialog is built here, so only then does
		// startPreview show one.
		if (dialog){
			initDialog(context);
			dialogFlag = onChar;
		}
	}
	
	//find best size to preview: the supported size just below the requested one on the smaller side
	private Camera.Size findBestPreviewSize(int width, int height) {
		boolean widthIsMin = (width < height ? width : height) == width;
		Camera.Size biggestSize = null;
		int gap = 1000;
		List<Camera.Size> lsit = camera.getParameters().getSupportedPreviewSizes();
		for (Camera.Size s : lsit) {
			// widthIsMin is true for a square request too. Example: for a request of 480x640 and
			// supported widths 320, 400 and 480, the gaps are 160, 80 and 0; the zero gap is
			// skipped, so 400 wins. Sizes 1000 or more below the request never win, and null is
			// returned when none qualify.
			int currentGap = widthIsMin ? width - s.width : height - s.height;
			if (currentGap <= 0 || currentGap >= gap) {
				continue;
			}
			// get the close one
			biggestSize = s;
			gap = currentGap;
		}
		return biggestSize;
	}
	
	private void initHolder(Context context) {
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Both paths are set only when external storage is mounted; otherwise they stay null and
		// isStorageReady reports false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			outputDir = getStoragePath();
			backupDir = getStoragePath();
		}		
	}
	
	// init preview dialog
	private void initDialog(Context context){
		dialog = new Dialog(context);
		LinearLayout previewLayout = new LinearLayout(context);
		LinearLayout.LayoutParams wrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
		previewLayout.setLayoutParams(wrapContent);
		// Puts this view inside the dialog, so in dialog mode the preview is visible only while
		// the dialog is shown.
		previewLayout.addView(this);
		dialog.setContentView(previewLayout);
	}
	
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

	// set if the system shows the prompts
	public void setDialogFlag(char fig) {
		this.dialogFlag = fig;
	}
	
	/**
	 * Used as a plain prefix for file paths, so it needs a trailing separator like the one
	 * getStoragePath adds.
	 */
	public void setOutputDir(String dir1){
		this.outputDir = dir1;
	}
	
	/**
	 * get external storage path.
	 * 
	 * @return external storage path
	 */
	private String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator ;
	}

	/**
	 * open default camera
	 * 
	 * @return true if the camera was opened
	 */
	public boolean openCamera() {
		camera = Camera.open(0);
		return camera != null;
	}
	
	public boolean openCameraById(int index) {
		camera = Camera.open(index);
		return camera != null;
	}
	
	/**
	 * get camera count.
	 * this function can only be called after API-9. It will raise fatal error when called in low API version.
	 * 
	 * @return camera count.
	 */
	@TargetApi(9)
	public int getCameraCount(){
		return Camera.getNumberOfCameras();
	}
	
	/**
	 * get all supported preview formats of the camera
	 * 
	 * @return a list of int mapping color format
	 */
	private List<Integer> getPictureFormats(){
		List<Integer> supportedPictureFormats = camera.getParameters().getSupportedPictureFormats();
		return supportedPictureFormats;
		
	}
	/**
	 * start camera preview
	 */
	public void startPreview(){
		if (dialog != null && dialogFlag == onChar)
			dialog.show();
		// Reads the parameters before any null check, so a camera must already be open.
		Camera.Parameters params = camera.getParameters();
		params.setPreviewFrameRate(5);
		params.setPictureFormat(ImageFormat.JPEG);
		params.set("jpeg-quality", 100);
		// If no supported size fits, the camera keeps its current preview size.
		Camera.Size size = findBestPreviewSize(this.previewWidth, this.previewHeight);
		if (size != null)
			params.setPreviewSize(size.width, size.height);			
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		params.setPictureSize(320, 240);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		try {
			camera.setPreviewDisplay(this.surfaceHolder);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (camera != null){
			camera.startPreview();
		}
	}
	
	public void takePictureAndWaitAuto(boolean autoSave) {
		this.autoSave = autoSave;
		takePictureAndWait();
	}
	
	/**
	 * Blocks the caller, polling every 50 ms until the picture callback has created a saver and
	 * its saved flag is true; pictureSaver is cleared first so a saver from an earlier shot cannot
	 * end the wait.
	 */
	public void takePictureAndWait() {
		pictureSaver = null;
		if (camera != null)
			camera.takePicture(shutterCallback, rawCallback, pictureCallback);
		while (true) {
			if (pictureSaver != null && pictureSaver.saved == true) {
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void takePictureAuto(boolean autoSave) {
		this.autoSave = autoSave;
		takePictureAsync();
	}
	
	public boolean isPictureSaved() {
		return pictureSaver != null && pictureSaver.saved;
		
	}

	public void takePictureAsync() {
		pictureSaver = null;
		if (camera != null)
			camera.takePicture(shutterCallback, rawCallback, pictureCallback);
	}

	// intentionally does nothing
	public void setShutterEnabled(boolean isEnabled) {
	}
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {
		}
	};
	
	public boolean isStorageReady() {
		return outputDir != null && backupDir != null;
	}
	
	/**
	 * start video record
	 */
	public boolean startRecording() {
		String currentTimeForVideoRecord = null;
		// Creates the output directory when it is missing, and gives up if that fails.
		boolean exists = dataUtil.exists(outputDir); 		
		if (!exists && !dataUtil.makeDir(outputDir))
			return false; 

		recorder = new MediaRecorder();
		recorder.reset();
		recorder.setPreviewDisplay(surfaceHolder.getSurface());
		// Sources are set before the output format, and the encoders, size and frame rate after
		// it, the order MediaRecorder requires.
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); 	
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); 
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setVideoSize(320, 240);
		recorder.setVideoFrameRate(15);
		// Names repeat within one second, and a repeated name reuses the same path.
		currentTimeForVideoRecord = DateFormat.format("yyyyMMddkkmmss",
				Calendar.getInstance(Locale.CHINA)) + ".mp4";
		recorder.setOutputFile(outputDir + currentTimeForVideoRecord);
		try {
			recorder.prepare();
			recorder.start();
			return true;
		} catch (IOException e) {
			AppLogger.logDebug("Camera.java" + "[startRecord]", e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * stop video record
	 */
	public boolean stopRecording() {
		// With no recorder running this reports success; after a stop the recorder is released, so
		// the next recording builds a new one in startRecording.
		if (recorder != null)
			try {
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (IllegalStateException e) {
				AppLogger.logDebug("Camera.java" + "[stopRecord]", e.getMessage());
				e.printStackTrace();
				return false;
			}
		
		return true;
	}

	/**
	 * release camera
	 */
	public void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * stop camera.
	 */
	public void stopPreview() {
		if (dialog != null && dialogFlag == onChar)
			dialog.dismiss();
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
			int arg3) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			lastBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			pictureSaver = new PictureSaver(lastBitmap);
			if (autoSave) {
				// With autoSave the shot counts as done only after the saver thread finishes;
				// without it, it counts as done at once, and the preview is not restarted here.
				pictureSaver.saved = false;
				pictureSaver.start();
			} else {
				pictureSaver.saved = true;
			}
		}
	};
	
	class PictureSaver extends Thread {
		private Bitmap bitmap;
		private boolean saved = false;
		public PictureSaver(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void run() {
            String currentTimeForPic = null;
            File file = null;
        	BufferedOutputStream bos = null;
            
			if (!dataUtil.exists(outputDir))
				dataUtil.makeDir(outputDir);

			String stamp = DateFormat.format("yyyyMMddkkmmss", Calendar.getInstance(Locale.CHINA)).toString();
			currentTimeForPic = stamp + ".jpg";
			file = new File(outputDir + currentTimeForPic);
			// Avoids overwriting: if stamp.jpg exists it tries stamp_1.jpg, stamp_2.jpg and so on,
			// up to the first free name.
			for (int i = 1; file.exists(); i++)
				file = new File(outputDir + stamp + "_" + i + ".jpg");
			try {
				AppLogger.logVerbose(logTag, "create camera " + file.getAbsolutePath() + " :" + file.createNewFile());
				
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// Saves at JPEG quality 50, separate from the jpeg-quality 100 set on the camera.
				this.bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);// save JPEG file
				
				bos.flush();
				bos.close();
				
			} catch (IOException ex) {
				AppLogger.logDebug("Camera Log", "Save Pic Failed" + ex.getMessage());
			} finally {
				// The camera stops its preview after takePicture, so the preview is restarted here
				// whether or not the save worked.
				camera.startPreview();
				postInvalidate();
			}
			// Set only after the preview restart, so waiting callers resume with the preview
			// running again.
			saved = true;
		}
	}


}

/*
 * Runs an audio-link calibration on a background thread through a device communication manager and
 * records the outcome under a per-model directory. When the callback reports completion, the
 * device is reset. On success the tuned audio parameters are written as XML, as a text record and
 * through CommParamLoader; on failure only a text record is written. If requested, the per-model
 * directory is then uploaded over FTP on another thread. Subclasses receive progress, errors and
 * results through the three abstract hooks, on whichever thread delivers the callbacks.
 */
package com.landicorp.calibration;

import android.content.Context;

import com.landicorp.device.DeviceInfo2;
import com.landicorp.file.FileUtil;
import com.landicorp.fileload.FileLoader;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.system.SystemInfo;
import com.landicorp.test.adapter.DeviceCommManager;

public abstract class AdapterCalibrator {
	private Context context;
	DeviceCommManager client;

	/**
	 * Computed once at class load. The XML and text files both sit inside backupDir, so an upload
	 * of that directory carries both. For model "X1" the XML path is root + "TestApp/X1/X1.xml".
	 */
	public static final String xmlPath = new DeviceInfo2().getRootPath() + "TestApp/"
			+ SystemInfo.getModel() + "/" + SystemInfo.getModel() + ".xml";
	public static final String txtPath = new DeviceInfo2().getRootPath() + "TestApp/"
			+ SystemInfo.getModel() + "/" + SystemInfo.getModel() + ".txt";
	public static final String backupDir = new DeviceInfo2().getRootPath() + "TestApp/"
			+ SystemInfo.getModel();

	/**
	 * These defaults are read only when the upload thread builds its FileLoader, so setServer and
	 * setCredentials take effect if called before a run completes.
	 */
	String host = "203.0.113.10";
	int port = 21;
	String ftpUser = "ftp_user";
	String ftpPassword = "<ftp-password>";
	String paramFile = "com/landicorp/robert/comm/setting/M15CommParams.xml";

	/**
	 * Written by the start methods before their thread launches and read in onComplete to decide
	 * whether to upload.
	 */
	boolean uploadAfter = false;

	public AdapterCalibrator(Context context) {
		super();
		this.context = context;
		client = DeviceCommManager.createCommManager(context, 3, 1);
	}

	/**
	 * Each start call passes a fresh instance to setDeviceOption. It routes the results back into
	 * the outer class's hooks and file writers.
	 */
	class ParamCallback implements CalibrateParamCallback {

		@Override
		public void onProgress(double progress) {
			String str = "正在适配，请稍后..." + progress;
			// Only the fixed message reaches subclasses; the numeric progress value is not passed
			// on.
			onProgress2("正在适配，请稍后...");
		}

		@Override
		public void onInformation(String info) {
			String str = "" + info;
		}

		@Override
		public void onComplete(int cause, CommParameter commParam) {

			// Starts the reset on its own thread and returns at once, so the reset runs alongside
			// the file writes below.
			cancel();
			// Causes 0, -1 and -2 are handled specially; any other code is embedded in the
			// message, e.g. -5 yields text ending "code:-5". In the failure branches onError runs
			// before the text record is written.
			if (cause == 0) {
				saveAdapterXml(commParam);
				saveAdapterLog(commParam);
				onResult("适配成功");
			} else if (cause == -1) {
				String str = "获取适配失败，没有兼容性参数";
				onError(cause, str);
				saveResultLog(str);
			} else if (cause == -2) {
				String str = "获取适配失败，设备没接入";
				onError(cause, str);
				saveResultLog(str);
			} else {
				onError(cause, "其他错误 , code:" + cause);
				saveResultLog("其他错误 , code:" + cause);
			}
			// Sits outside the branches, so both successful and failed runs are uploaded when
			// requested.
			if (uploadAfter) {
				uploadBackup();
			}
		}

	}

	/**
	 * Builds the XML by string concatenation, after deleting and recreating the target file. The
	 * copy under getFilesDir is written first, and xmlPath is written only if that copy reports
	 * success; the createFile result is overwritten before it is checked.
	 */
	private void saveAdapterXml(CommParameter commParam) {
		FileUtil f = new FileUtil();
		String fileName = xmlPath;
		f.deleteFile(fileName);
		boolean b = f.createFile(fileName);
		String result = "";

		result = result + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		result = result + "<params>";
		{
			String className = "com.landicorp.robert.comm.setting.AudioCommParam";
			result = result + "<audio class=\"" + className + "\">";
			{
				String model = SystemInfo.getModel();
				// The manufacturer attribute is added only when the manufacturer is non-null and
				// non-empty; otherwise only the model is written.
				if (SystemInfo.getManufacturer() != null && !SystemInfo.getManufacturer().equals("")) {
					result = result + " <phone manufacturer = \""
							+ SystemInfo.getManufacturer() + "\" model=\"" + model + "\">\r\n";
				} else
					result = result + " <phone model=\"" + model + "\">\r\n";

				// Each block emits one tab-indented element named for the parameter. It carries a
				// type attribute, and its text is the getter's value converted by string
				// concatenation.
				String _type = "int";
				String value = "" + commParam.getAudioCommParam().XCP_getWave();
				String Name = "Wave";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "short";
				String value = "" + commParam.getAudioCommParam().XCP_getSendBaud();
				String Name = "SendBaud";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "float";
				String value = "" + commParam.getAudioCommParam().XCP_getSendVolume();
				String Name = "SendVolume";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "short";
				String value = "" + commParam.getAudioCommParam().XCP_getRecvBaud();
				String Name = "RecvBaud";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "short";
				String value = "" + commParam.getAudioCommParam().XCP_getVoltage();
				String Name = "Voltage";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "int";
				String value = "" + commParam.getAudioCommParam().XCP_getAudioSource();
				String Name = "AudioSource";
				result += " \t<" + Name + " type=\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			{
				String _type = "short";
				String value = "" + commParam.getAudioCommParam().XCP_getFrameLength();
				String Name = "FrameLength";
				result += " \t<" + Name + " type =\"" + _type + "\">" + value
						+ "</" + Name + ">\r\n";
			}
			result = result + " </phone>";
		}
		result = result + "</audio>";
		result = result + "</params>";
		b = f.writeText(context.getFilesDir() + "/adapter.xml", result, true);
		String log = "local addr:" + context.getFilesDir() + "/adapter.xml";
		if (b) {
			log = "写入结果到xml文件：" + f.writeText(fileName, result, true);
		} else {
			log = "create File error." + "fileName:" + fileName;
		}
		// Runs whatever the file writes returned, storing the audio parameters under the "audio"
		// key at paramFile.
		new CommParamLoader<>("audio").SaveToFileSystem(paramFile, commParam.getAudioCommParam());

	}

	/**
	 * Writes one line of name:value fields joined by " ^!^ ", e.g. "model:X1 ^!^
	 * adapterResult:success ^!^ wave:...". It shares txtPath with saveResultLog, so the file holds
	 * only the latest outcome.
	 */
	private void saveAdapterLog(CommParameter commParam) {

		FileUtil f = new FileUtil();
		String fileName = txtPath;
		f.deleteFile(fileName);
		boolean b = f.createFile(fileName);
		String result = "";
		if (SystemInfo.getManufacturer() == null || SystemInfo.getManufacturer().equals("")) {

		} else {
			result = result + "Manufacturers:" + SystemInfo.getManufacturer() + " ^!^ ";
		}
		result = result + "model:" + SystemInfo.getModel() + " ^!^ ";
		result += "adapterResult:success ^!^ ";
		{
			result += "wave:" + commParam.getAudioCommParam().XCP_getWave() + " ^!^ ";
			result += "sendBaud:" + commParam.getAudioCommParam().XCP_getSendBaud()
					+ " ^!^ ";
			result += "sendVolume:" + commParam.getAudioCommParam().XCP_getSendVolume()
					+ " ^!^ ";
			result += "recvBaud:" + commParam.getAudioCommParam().XCP_getRecvBaud()
					+ " ^!^ ";
			result += "voltage:" + commParam.getAudioCommParam().XCP_getVoltage()
					+ " ^!^ ";
			result += "audioSource:" + commParam.getAudioCommParam().XCP_getAudioSource()
					+ " ^!^ ";
			result += "frameLength:" + commParam.getAudioCommParam().XCP_getFrameLength()
					+ " ^!^ ";
			result += "playSampleFrequency:"
					+ commParam.getAudioCommParam().XCP_getPlaySampleFrequency() + " ^!^ ";
			result += "recorderSampleFrequency:"
					+ commParam.getAudioCommParam().XCP_getRecordSampleFrequency()
					+ " ^!^ ";
		}
		if (b) {
			String log = "写入到txt文件：" + f.writeText(fileName, result, true);
		} else {
			String log = "create File error." + "fileName:" + fileName;
		}

	}

	/**
	 * The lock covers only creating and starting the thread. The upload itself runs
	 * unsynchronized, to "/BackUploadAdapter/" plus the model, with a limit argument of 20000.
	 */
	private synchronized void uploadBackup() {

		new Thread() {
			@Override
			public void run() {
				String result = "";
				String logAddr = "";
				FileLoader loader = new FileLoader(host, port, ftpUser,
						ftpPassword);
				String remotePath = "/BackUploadAdapter/" + SystemInfo.getModel();
				String localPath = AdapterCalibrator.backupDir;
				logAddr += loader.uploadDirectory(localPath, remotePath, 20000);
				result += logAddr;
			}
		}.start();
	}

	/**
	 * Uses the same field format as saveAdapterLog, with the failure message as adapterResult and
	 * no parameter fields.
	 */
	private void saveResultLog(String log) {

		FileUtil f = new FileUtil();
		String fileName = txtPath;
		f.deleteFile(fileName);
		boolean b = f.createFile(fileName);
		String result = "";
		if (SystemInfo.getManufacturer() == null || SystemInfo.getManufacturer().equals("")) {

		} else {
			result = result + "Manufacturers:" + SystemInfo.getManufacturer() + " ^!^ ";
		}
		result = result + "model:" + SystemInfo.getModel() + " ^!^ ";
		result += "adapterResult:" + log + " ^!^ ";
		if (b) {
			String log2 = "写入到txt文件：" + f.writeText(fileName, result, true);
		} else {
			String log2 = "create File error." + "fileName:" + fileName;
		}
	}

	public void setParamFile(String paramFile) {
		this.paramFile = paramFile;
	}

	public void setServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setCredentials(String name, String password) {
		this.ftpUser = name;
		this.ftpPassword = password;
	}

	/**
	 * Sets the flag, then calls setDeviceOption on a new thread, so this method returns before
	 * calibration begins. Repeated calls start parallel runs that share one uploadAfter flag.
	 */
	public void startWithUpload(boolean upload) {
		uploadAfter = upload;
		new Thread() {
			public void run() {
				super.run();
				client.setDeviceOption("", new ParamCallback());
			}
		}.start();
	}

	/**
	 * Same as startWithUpload(true).
	 */
	public void start2() {
		uploadAfter = true;
		new Thread() {
			public void run() {
				super.run();
				client.setDeviceOption("", new ParamCallback());
			}
		}.start();
	}

	/**
	 * Returns before the reset finishes. onComplete also calls this, so a completed run always
	 * triggers a reset.
	 */
	public void cancel() {
		new Thread() {
			public void run() {
				super.run();
				client.reset();
			}
		}.start();
	}

	/**
	 * Receives only the fixed in-progress message, with no progress value.
	 */
	public abstract void onProgress2(String msg);

	/**
	 * Receives the raw cause code and the same message that is written to the text record.
	 */
	public abstract void onError(int code, String error);
	public abstract void onResult(String msg);

}

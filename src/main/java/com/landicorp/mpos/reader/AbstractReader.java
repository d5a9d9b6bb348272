/*
 * Runs card reader device I/O on a background looper thread and reports the results on the Android
 * main thread. Public calls such as openDevice, closeDevice, sendData, download and cancelExchange
 * put their arguments into a Message and post it to the comm handler. That handler switches on
 * msg.what to an onFill method, which calls the communication manager. Results come back as
 * listener callbacks or through DeviceCallback, which reposts each library event to the main
 * handler and passes it to the abstract hooks that subclasses implement. initialize must run
 * first, because it creates the thread, both handlers and the callback; openDevice or
 * openDeviceWithMode then chooses the communication manager that the onFill methods use.
 */
package com.landicorp.mpos.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landicorp.calibration.AdapterCalibrator;
import com.landicorp.device.DeviceInfo2;
import com.landicorp.bluetooth.comm.api.CommLog;
import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners.*;
import com.landicorp.mpos.reader.model.MPosContext;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.adapter.CommParameter.CommParamType;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.setting.AudioCommParam;
import com.landicorp.robert.comm.setting.CommParamLoader;
import com.landicorp.system.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReader {
	private static final String TAG = "AbstractReader";
	private static final String M15_PARAMS_PATH = "com/landicorp/robert/comm/setting/M15CommParams.xml";
	/**
	 * Built once at class load from the device root path and the model name; openAudioDevice tries
	 * this file before the bundled resource at M15_PARAMS_PATH.
	 */
	private static final String TEST_APP_CONFIG_PATH = new DeviceInfo2().getRootPath()
			+ "TestApp/" + SystemInfo.getModel() + "/"
			+ SystemInfo.getModel() + ".xml";

	// /////////////////////////////////////////////////////////////////////////////////
	protected OpenDeviceListener openDeviceListener;
	/**
	 * These fields hold callbacks for subclasses. Here only openDeviceListener,
	 * closeDeviceListener, sendListener and cancelTradeListener are assigned, and each is
	 * overwritten by the next call of its kind, so a callback still waiting from an earlier call
	 * is no longer reached.
	 */
	protected CloseDeviceListener closeDeviceListener;
	protected ResetDeviceListener resetDeviceListener;
	protected SendListener sendListener;
	protected GetDeviceCapabilityListener getDeviceCapabilityListener;
	protected GetDateTimeListener getDateTimeListener;
	protected SetDateTimeListener setDateTimeListener;
	protected GetDeviceInfoListener getDeviceInfoListener;
	protected SetTerminalInfoListener setTerminalInfoListener;
	protected TestCommunicationLinkListener testCommunicationLinkListener;
	protected CheckICCardOnListener checkICCardOnListener;
	protected WaitingCardListener waitingCardListener;
	protected WaitingCardUnplugListener waitingCardUnplugListener;
	protected PowerUpICCardListener powerUpICCardListener;
	protected PowerDownICCardListener powerDownICCardListener;
	protected SendAPDUListener sendAPDUListener;
	protected ClearScreenAndBackLightOffListener clearScreenAndBackLightOffListener;
	protected SetBackLightLevelListener setBackLightLevelListener;
	protected BackLightOffListener backLightOffListener;
	protected BackLightOnListener backLightOnListener;
	protected ClearScreenListener clearScreenListener;
	protected DisplayLinesListener displayLinesListener;
	protected BeepListener beepListener;
	protected LightOnListener lightOnListener;
	protected PrintListener printListener;
	protected GetPrintStateListener getPrintStateListener;
	protected LightOffListener lightOffListener;
	protected GetDeviceElectricityListener getDeviceElectricityListener;
	protected WriteReversalListener writeReversalListener;
	protected ReadReversalListener readReversalListener;
	protected ClearReversalListener clearReversalListener;
	protected AddAidListener addAidListener;
	protected SetPubKeyVersionListener setPubKeyVersionListener;
	protected SetAidVersionListener setAidVersionListener;
	protected ClearAidsListener clearAidsListener;
	protected DeleteAidListener deleteAidListener;
	protected RequestRSAPinListener requestRSAPinListener;
	protected LoadX509CrtListener loadX509CrtListener;
	protected AddPubKeyListener addPubKeyListener;
	protected AddPubKeyCipherListener addPubKeyCipherListener;
	protected ClearPubKeysListener clearPubKeysListener;
	protected DeletePubKeyListener deletePubKeyListener;
	protected SetTLVListener setTLVListener;
	protected ConfigDolListener configDolListener;
	protected GetDolDataListener getDolDataListener;
	protected StartEmvTradeListener startEmvTradeListener;
	protected FinalSelectListener finalSelectListener;
	protected EMVProcessListener emvProcessListener;
	protected EMVContinueTradeListener emvContinueTradeListener;
	protected EMVCompleteListener emvCompleteListener;
	protected GetOfflineFlowNumListener getOfflineFlowNumListener;
	protected DeleteOfflineFlowListener deleteOfflineFlowListener;
	protected DeleteAllOfflineFlowListener deleteAllOfflineFlowListener;
	protected CancelTradeListener cancelTradeListener;
	protected CreateKeyPairListtener createKeyPairListener;
	protected GetCipherDataListener getCipherDataListener;
	protected PackAndEncDataListener packAndEncDataListener;
	protected WaitForInputDataListener waitForInputDataListener;
	protected SendCommandListnener sendCommandListener;
	protected LoadQrCodePublicKeyListener loadQrCodePublicKeyListener;
	protected CreateQrCodeImageListener createQrCodeImageListener;
	protected GetSignImageListener getSignImageListener;
	protected GetSignatureDataListener getSignatureDataListener;
	protected GetRandomCodeListener getRandomCodeListener;
	protected EncryptPinDataListener encryptPinDataListener;
	protected ActiveM1CardListener activeM1CardListener;
	protected AuthM1CardListener authM1CardListener;
	protected ReadM1CardDataListener readM1CardDataListener;
	protected WriteM1CardDataListener writeM1CardDataListener;
	protected AddDataToM1CardListener addDataToM1CardListener;
	protected SubDataFromM1CardListener subDataFromM1CardListener;
	protected CopyDataFromM1CardListener copyDataFromM1CardListener;
	protected PowerOffW1CardListener powerOffW1CardListener;
	protected SecureReadM1CardDataListener secureReadM1CardDataListener;
	protected SecureWriteM1CardDataListener secureWriteM1CardDataListener;
	protected EnctyprDataByMposListener encryptDataByMposListener;
	protected EMVStopListener emvStopListener;
	protected LoadPinKeyListener loadPinKeyListener;
	protected LoadMacKeyListener loadMacKeyListener;
	protected LoadTrackKeyListener loadTrackKeyListener;
	protected LoadSessionKeyListener loadSessionKeyListener;
	protected CalcMacListener calcMacListener;
	protected InputPinListener inputPinListener;
	protected YJ_InputPinListener yjInputPinListener;
	protected GetTrackDataCipherListener getTrackDataCipherListener;
	protected GetTrackDataListener getTrackDataListener;
	protected GetTrackDataPlainListener getTrackDataPlainListener;
	protected GetPANCipherListener getPANCipherListener;
	protected GetPANListener getPANListener;
	protected QuerryKeyInfoListener querryKeyInfoListener;
	protected AcquireTerminalAuthenDataListener acquireTerminalAuthenDataListener;
	protected DispatchServerAuthenDataListener dispatchServerAuthenDataListener;
	protected AcquireKeyLoadRequestDataListener acquireKeyLoadRequestDataListener;
	protected UpdateMasterKeyListener updateMasterKeyListener;
	protected EnterFirmwareUpdateModeListener enterFirmwareUpdateModeListener;
	protected GetDeviceKeyBoardListener getDeviceKeyBoardListener;
	protected SetUserDataListener setUserDataListener;
	protected GetUserDataListener getUserDataListener;
	protected GetTaximeterDataListener getTaximeterDataListener;
	protected LoadMasterKeyListener loadMasterKeyListener;
	protected QpbocStartListener qpbocStartListener;
	protected ReadOfflineFlowListener readOfflineFlowListener;
	protected DecryptDataByMposListener decryptDataByMposListener;
	// /////////////////////////////////////////////////////////////////////////////////
	private Context context;
	/**
	 * Looper thread on which every onFill method runs; initialize replaces it and release stops
	 * it.
	 */
	private HandlerThread commThread = null;
	private Handler commHandler = null;
	/**
	 * Bound to the main looper, so every listener callback and abstract hook posted through it
	 * runs on the UI thread.
	 */
	private Handler mainHandler = null;
	/**
	 * Null until an openDevice variant picks a channel. The onFill methods check it and report
	 * openFail, code 16 or sendFail(16) instead of calling it.
	 */
	private CommunicationManagerBase commManager;
	private DeviceCallback deviceCallback;
	/**
	 * Default used by sendRequest; it travels as msg.arg1 to exchangeData, so a plain request
	 * waits 20000 ms, or 20 s.
	 */
	private static int TIMEOUT_MS = 20000;
	/**
	 * initialize resets it to NONE; subclasses read and change it through getTimeout and
	 * setTimeout.
	 */
	protected long timeout = 0;
	protected static final long NONE = 0;
	/**
	 * Controls whether the hex dump of sent and received bytes is built; setDebugEnabled also
	 * passes the value on to CommLog.
	 */
	protected boolean debugEnabled=true;

	/**
	 * Loaded by openAudioDevice from the external config file or the bundled resource, then
	 * wrapped into audioParam for onFillOpenAudio.
	 */
	private AudioCommParam param_Audio;
	private CommParameter audioParam;
	/**
	 * Created in initialize with the "audio" key, so openAudioDevice can only run after
	 * initialize.
	 */
	private CommParamLoader<AudioCommParam> mParamLoader;

	/**
	 * Runs on commThread, so messages are handled one at a time in the order they were posted; an
	 * open posted before a send is therefore done first. Any other what value is ignored, and
	 * every case hands off to an outer onFill method.
	 */
	private class CommHandler extends Handler {
		public static final int MSG_OPEN = 0;
		public static final int MSG_CLOSE = 1;
		public static final int MSG_SEND = 2;
		public static final int MSG_DOWNLOAD = 3;
		public static final int MSG_CANCEL = 4;
		public static final int MSG_OPEN_DUPLEX = 5;
		public static final int MSG_SEND_WITH_LISTENER = 6;
		public static final int MSG_OPEN_AUDIO = 7;

		public CommHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			String log = "msg.what = " + msg.what;
			switch (msg.what) {
			case MSG_OPEN:
				fillMsgOpen(msg);
				break;
			case MSG_OPEN_DUPLEX:
				fillMsgOpenDuplex(msg);
				break;
			case MSG_OPEN_AUDIO:
				fillMsgOpenAudio(msg);
				break;
			case MSG_CANCEL:
				fillMsgCancel(msg);
				break;
			case MSG_CLOSE:
				fillMsgClose(msg);
				break;
			case MSG_SEND_WITH_LISTENER:
				fillMsgSendWithListener(msg);
				break;
			case MSG_SEND:
				fillMsgSend(msg);
				break;
			case MSG_DOWNLOAD:
				fillMsgDownLoad(msg);
				break;
			}
		}

		/**
		 * download places the callback in msg.obj and the path under "filepath" in the data
		 * bundle; both are unpacked here before the outer method runs.
		 */
		private void fillMsgDownLoad(Message msg) {
			DownloadCallback dc = (DownloadCallback) msg.obj;
			String filepath = (String) msg.getData().get("filepath");
			AbstractReader.this.onFillDownload(dc, filepath);
		}

		private void fillMsgSend(Message msg) {
			onFillSend(msg);

		}

		private void fillMsgSendWithListener(Message msg) {
			onFillSendWithListener(msg);
		}

		private void fillMsgClose(Message msg) {
			onFillClose(msg);
		}

		private void fillMsgCancel(Message msg) {
			onFillCancel(msg);
		}

		private void fillMsgOpen(Message msg) {
			onFillOpen(msg);
		}

		private void fillMsgOpenDuplex(Message msg) {
			onFillOpenDuplex(msg);
		}

		private void fillMsgOpenAudio(Message msg) {
			onFillOpenAudio(msg);
		}
	}

	/**
	 * Opens in duplex mode with deviceCallback attached, so data and errors from the device reach
	 * DeviceCallback. A return value of 0 posts openSucc and any other value posts openFail, both
	 * on the main thread.
	 */
	void onFillOpenDuplex(Message msg) {
		if (commManager == null) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
			return;
		}
		if (commManager.openDevice((String) msg.obj, deviceCallback,
				CommunicationMode.MODE_DUPLEX) == 0) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openSucc();
					}
				});
			}
		} else {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
		}
	}

	/**
	 * Opens with the audio parameters that openAudioDevice loaded just before posting
	 * MSG_OPEN_AUDIO, in duplex mode and with deviceCallback. The result is reported in the same
	 * way as the duplex open.
	 */
	void onFillOpenAudio(Message msg) {
		if (commManager == null) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
			return;
		}
		if (commManager.openDevice((String) msg.obj, audioParam, deviceCallback,
				CommunicationMode.MODE_DUPLEX) == 0) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openSucc();
					}
				});
			}
		} else {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
		}
	}

	/**
	 * Opens with only the identifier and attaches no callback. If openDevice got a null info and
	 * no earlier open set a manager, commManager is still null and openFail is posted.
	 */
	void onFillOpen(Message msg) {
		if (commManager == null) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
			return;
		}
		if (commManager.openDevice((String) msg.obj) == 0) {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openSucc();
					}
				});
			}
		} else {
			if (openDeviceListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						openDeviceListener.openFail();
					}
				});
			}
		}
	}

	/**
	 * Reports nothing itself, and a null manager turns it into a no-op.
	 */
	void onFillCancel(Message msg) {
		if (commManager != null) {
			commManager.cancelExchange();
		}
	}

	/**
	 * The close result is not checked. closeSucc is posted whenever a listener is set, even when
	 * no manager exists.
	 */
	void onFillClose(Message msg) {
		if (commManager != null) {
			commManager.closeDevice();
		}
		if (closeDeviceListener != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					closeDeviceListener.closeSucc();
				}
			});
		}
	}

	/**
	 * A reply arrives later through DeviceCallback.onReceive rather than from this method. Errors
	 * go to onDeviceError with code 16 when no manager exists, or with code 18 when exchangeData
	 * returns a nonzero value.
	 */
	void onFillSend(Message msg) {
		byte[] sendByte = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
		if (debugEnabled) {
			String log = "Send Data 2 M35:"
				+ com.landicorp.mpos.util.StringUtil.bytesToHexString(sendByte,
						sendByte.length);
		}
		if (commManager == null) {
			mainHandler.post(new Runnable() {
				public void run() {
					onDeviceError(16,
							MPosResultCode.getDescription(16));
				}
			});
			return;
		}
		if (commManager != null
				&& commManager.exchangeData((List<Byte>) msg.obj, msg.arg1,
						deviceCallback) != 0) {
			mainHandler.post(new Runnable() {
				public void run() {
					onDeviceError(18,
							MPosResultCode.getDescription(18));
				}
			});
		}
	}

	/**
	 * Calls exchangeData without deviceCallback and reports to sendListener: sendSucc for a return
	 * of 0, sendFail(18) for any other return, and sendFail(16) when no manager exists.
	 */
	void onFillSendWithListener(Message msg) {
		byte[] sendByte = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray((List<Byte>) msg.obj);
		if (debugEnabled) {
			String log = "Send Data 2 M35:"
					+ com.landicorp.mpos.util.StringUtil.bytesToHexString(
							sendByte, sendByte.length);
		}

		if (commManager == null) {
			if (sendListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						sendListener.sendFail(16);
					}
				});
			}
			return;
		}
		if (commManager.exchangeData((List<Byte>) msg.obj, msg.arg1) == 0) {
			if (sendListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						sendListener.sendSucc();
					}
				});
			}
		} else {
			if (sendListener != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						sendListener.sendFail(18);
					}
				});
			}
		}
	}

	/**
	 * With no manager the download is not started and the callback is never called.
	 */
	void onFillDownload(DownloadCallback dc, String filepath) {
		if (commManager != null) {
			commManager.downLoad(filepath, dc);
		}
	}

	/**
	 * Receives communication library events and reposts each one to mainHandler, so the abstract
	 * hooks always run on the main thread.
	 */
	private class DeviceCallback implements CommunicationCallBack {

		@Override
		public void onError(final int errorCode, final String message) {
			if (debugEnabled) {
				String log = String.valueOf(errorCode);
			}
			
			int code = errorCode;

			// Error codes 20 and 21 also send a broadcast with the action below and deviceState
			// "close" through the stored context.
			if (code == 20
					|| code == 21) {
				Intent intent = new Intent();
				intent.setAction("com.landicorp.bleBroadcast");
				intent.putExtra("deviceState", "close");
				context.sendBroadcast(intent);
			}

			// Codes 12 and 13 are not passed on to onDeviceError; every other code is, including
			// 20 and 21 after their broadcast.
			if (code != 12
					&& code != 13) {
				mainHandler.post(new Runnable() {
					public void run() {
						AbstractReader.this.onDeviceError(errorCode, message);
					}
				});
			}
		}

		@Override
		public void onProgress(final byte[] arg0) {
			mainHandler.post(new Runnable() {
				public void run() {
					AbstractReader.this.onProgressData(arg0);
				}
			});
		}

		@Override
		public void onReceive(final byte[] arg0) {
			if (debugEnabled) {
				String log = "Recv Data from M35:"
					+ StringUtil.bytesToHexString(arg0, arg0.length);
			}
			mainHandler.post(new Runnable() {
				public void run() {
					AbstractReader.this.onDataReceived(arg0);
				}
			});
		}

		@Override
		public void onSendOK() {
			mainHandler.post(new Runnable() {
				public void run() {
					AbstractReader.this.onSendOk();
				}
			});
		}

		@Override
		public void onTimeout() {
			mainHandler.post(new Runnable() {
				public void run() {
					AbstractReader.this.onTimeout2();
				}
			});
		}
	}

	/**
	 * DeviceCallback calls these hooks on the main thread. onDeviceError is also called from
	 * onFillSend, and sendRequest calls it directly on the caller's thread.
	 */
	protected abstract void onTimeout2();

	protected abstract void onDataReceived(byte[] bytes);

	protected abstract void onSendOk();

	protected abstract CommandBuilder getReaderParams();

	protected abstract void onProgressData(byte[] arg0);

	protected abstract void onDeviceError(int errorCode, String message);

	protected CommunicationManagerBase getCommManager() {
		return commManager;
	}

	protected DeviceCallback getDeviceCallback() {
		return deviceCallback;
	}

	public Context getContext() {
		return context;
	}

	protected HandlerThread getCommThread() {
		return commThread;
	}

	protected Handler getCommHandler() {
		return commHandler;
	}

	protected Handler getMainHandler() {
		return mainHandler;
	}

	protected long getTimeout() {
		return timeout;
	}
	
	/**
	 * Does nothing before openAudioAdapter has created an adapter.
	 */
	public synchronized void stopAudioAdapter() {
		if(audioAdapter != null)
			audioAdapter.cancel();
	}
	
	/**
	 * Static call, so it stops a search started from any reader instance.
	 */
	public synchronized void stopSearch() {
		CommunicationManagerBase.stopSearchDevices();
	}
	
	/**
	 * Runs on the caller's thread and not through commHandler. An open that is blocking the comm
	 * thread can therefore be interrupted without waiting in the queue behind it.
	 */
	public void cancelOpen() {
		if(commManager != null)
			commManager.breakOpenProcess();
	}
	
	private AdapterCalibrator audioAdapter;
	/**
	 * Each call replaces audioAdapter. Its callbacks are reposted to mainHandler, so initialize
	 * must come first; the result message passed to onResult is not given to the listener.
	 */
	public synchronized void openAudioAdapter(final Context context, boolean needDownload, final BasicReaderListeners.AudioAdapterListener listener) {
		audioAdapter = new AdapterCalibrator(context) {
			@Override
			public void onError(final int errcode, final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(errcode, message);
					}
				});
			}
	
			@Override
			public void onProgress2(final String progress) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAudioAdapterProgress(progress);
					}
				});
			}
	
			@Override
			public void onResult(String messge) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onAduioAdapterSucc();
					}
				});
			}
		};
		audioAdapter.startWithUpload(needDownload);
	}
	
	protected void setCommManager(CommunicationManagerBase manager) {
		commManager = manager;
	}

	protected void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setCommHandler(Handler handler) {
		commHandler = handler;
	}

	protected void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	protected void setCommThread(HandlerThread thread) {
		commThread = thread;
	}
	
	protected void setDeviceCallback(DeviceCallback deviceCallback) {
		this.deviceCallback = deviceCallback;
	}

	/**
	 * Uses the 20 s default. Any exception from building or posting the request is reported as
	 * code 22 at once, on the caller's thread.
	 */
	protected void sendRequest(Request req) {
		try {
			sendRequestWithTimeout(req, TIMEOUT_MS);
		} catch (Exception e) {
			e.printStackTrace();
			onDeviceError(22,
					MPosResultCode.getDescription(22));
		}
	}

	protected void sendRequestWithTimeout(Request req, int timeout)
			throws Exception {
		sendBytes(req.toBytes(), timeout);
	}

	/**
	 * Boxes the array into a List<Byte> because exchangeData takes a list; for example, the bytes
	 * {0x02, 0x00} become a two-element list in the same order.
	 */
	protected void sendBytes(byte[] toByteArray, int timeout) {
		List<Byte> sendBuffer = new ArrayList<Byte>();
		for (int i = 0; i < toByteArray.length; i++) {
			sendBuffer.add(toByteArray[i]);
		}
		postExchange(sendBuffer, timeout);
	}

	/** Sends a built request with its own timeout (the reader's long waits: card, PIN, keys). */
	protected void postExchange(Request req, int timeout) {
		sendBytes(req.toBytes(), timeout);
	}

	/**
	 * Queues MSG_SEND for onFillSend, so commHandler must already exist, which requires
	 * initialize.
	 */
	private void postExchange(List<Byte> sendBuffer, int timeout) {
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_SEND;
		msg.obj = sendBuffer;
		msg.arg1 = timeout;
		commHandler.sendMessage(msg);
	}

	/**
	 * Always asks the Bluetooth channel manager and leaves commManager unchanged.
	 */
	public ArrayList<DeviceInfo> getBondedDevices2() {
		CommunicationManagerBase manager = CommunicationManagerBase.getInstance(
				DeviceCommunicationChannel.BLUETOOTH, context);
		return manager.getBondedDevices();
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
		CommLog.setDebugEnabled(debugEnabled);
	}
	
	/**
	 * Reports the outcome to the given listener instead of onDeviceError, and passes 1 as the
	 * timeout argument of the exchange.
	 */
	public void sendData(byte[] toSend,SendListener listener)
	{
		List<Byte> sendBuffer = new ArrayList<Byte>();
		for (int i = 0; i < toSend.length; i++) {
			sendBuffer.add(toSend[i]);
		}
		this.sendListener = listener;
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_SEND_WITH_LISTENER;
		msg.obj = sendBuffer;
		msg.arg1 = 1;
		commHandler.sendMessage(msg);
	}

	/**
	 * Dropped without any callback if initialize has not yet created commHandler.
	 */
	public void download(String givenDevicePrgPath,
			DownloadCallback progressListener) {
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_DOWNLOAD;
		msg.obj = progressListener;
		Bundle bundle = new Bundle();
		bundle.putString("filepath", givenDevicePrgPath);
		msg.setData(bundle);
		if (commHandler != null) {
			commHandler.sendMessage(msg);
		}
	}

	/**
	 * Each call starts a new comm thread and replaces both handlers and deviceCallback; the previous
	 * comm thread ends once its queued messages are done. timeout is reset to NONE and the library
	 * debug level to 0.
	 */
	public synchronized void initialize(Context context) {
		this.context = context;
		if (commThread != null) {
			// quitSafely lets the old thread finish the messages already queued before it exits.
			commThread.quitSafely();
		}
		commThread = new HandlerThread("CommunicationWithDeviceThread");
		commThread.start();
		deviceCallback = new DeviceCallback();
		commHandler = new CommHandler(commThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
		this.timeout = NONE;
		
		CommunicationManagerBase.getLibVersion();
		CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
		MPosContext.setContext(this.context);
		
		mParamLoader = new CommParamLoader<AudioCommParam>("audio");
	}

	/**
	 * 打开设备
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            设备信息
	 * @param openDeviceListener
	 *            打开设备监听器
	 */
	public synchronized void openDevice(Context context, DeviceInfo info,
			OpenDeviceListener openDeviceListener) {
		// Both methods are synchronized on this, and the lock is reentrant, so no other
		// synchronized call can run between the re-initialization and the open.
		AbstractReader.this.initialize(context);
		AbstractReader.this.openDevice(info, openDeviceListener);
	}

	/**
	 * 打开设备
	 * 
	 * @param info
	 *            设备信息
	 * @param openDeviceListener
	 *            打开设备监听器
	 */
	public synchronized void openDevice(DeviceInfo info,
			OpenDeviceListener openDeviceListener) {
		// The manager is chosen here, before the message is queued, so onFillOpen sees the new
		// manager; with a null info the previous manager stays in place.
		this.openDeviceListener = openDeviceListener;
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_OPEN;
		if (info != null) {
			this.commManager = CommunicationManagerBase.getInstance(
					info.getDevChannel(), context);
			msg.obj = info.getIdentifier();
		}
		commHandler.sendMessage(msg);
	}
	
	/**
	 * The AUDIOJACK channel goes to the audio path whatever the mode. Any mode other than
	 * master-slave or duplex leaves what at the obtain() default of 0, which is MSG_OPEN.
	 */
	public synchronized void openDeviceWithMode(CommunicationMode mode, DeviceInfo info,
			OpenDeviceListener openDeviceListener) {
		this.openDeviceListener = openDeviceListener;
		Message msg = Message.obtain();
		commManager =  CommunicationManagerBase.getInstance(info.getDevChannel(), context);
		String log = "openDevice channel = " + info.getDevChannel();
		if (info.getDevChannel() == DeviceCommunicationChannel.AUDIOJACK) {
			openAudioDevice(info, this.openDeviceListener);
			return;
		}
		if(CommunicationMode.MODE_MASTERSLAVE==mode){
			msg.what = CommHandler.MSG_OPEN;
		}else if(CommunicationMode.MODE_DUPLEX==mode){
			msg.what = CommHandler.MSG_OPEN_DUPLEX;
		}
		if (info != null) {
			msg.obj = info.getIdentifier();
		}
		commHandler.sendMessage(msg);
	}
	
	/**
	 * Prefers the config file on mounted external storage and falls back to the bundled resource.
	 * If both loads fail, audioParam keeps its previous value, which is null on the first call.
	 */
	private synchronized void openAudioDevice(DeviceInfo info,
			OpenDeviceListener openDeviceListener) {
		this.openDeviceListener = openDeviceListener;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			param_Audio = mParamLoader.LoadFromFileSystem(TEST_APP_CONFIG_PATH);
			if(param_Audio == null) {
				param_Audio = mParamLoader.LoadFromResource(M15_PARAMS_PATH);
			}
		} else {
			param_Audio = mParamLoader.LoadFromResource(M15_PARAMS_PATH);
		}
		
		if (param_Audio != null) {
			audioParam = new CommParameter(param_Audio, CommParamType.TYPE_AUDIOJACK);
		}
		Message message = Message.obtain();
		message.what = CommHandler.MSG_OPEN_AUDIO;
		commHandler.sendMessage(message);
	}
	
	/**
	 * 释放设备资源
	 */
	public synchronized void release() {
		// quit, unlike quitSafely, drops messages not yet handled. Afterwards the handlers are
		// null, so initialize is needed before any further request.
		commThread.getLooper().quit();
		commHandler = null;
		mainHandler = null;
		context = null;
	}
	
	/**
	 * 关闭设备
	 * 
	 * @param closeDeviceListener
	 *            关闭设备监听器
	 */
	public synchronized void closeDevice(
			CloseDeviceListener closeDeviceListener) {
		// Goes through the comm queue, so the device closes only after the messages queued before
		// it have run.
		this.closeDeviceListener = closeDeviceListener;
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_CLOSE;
		commHandler.sendMessage(msg);
	}

	/**
	 * 销毁设备
	 * 
	 * @param destroyDeviceListener
	 *            销毁设备监听器
	 */
	public synchronized void destroyDevice(
			final DestroyDeviceListener destroyDeviceListener) {
		// destroySucc is called on the main thread before release, so the listener runs while the
		// handlers still exist.
		this.closeDevice(new CloseDeviceListener() {
			@Override
			public void closeSucc() {
				destroyDeviceListener.destroySucc();
				release();
			}
		});
	}

	/**
	 * 搜索设备
	 * 
	 * @param deviceSearchListener
	 *            搜索设备监听器
	 * @param supportUsb
	 *            是否支持USB设备
	 * @param supportBle
	 *            是否支持低功耗设备
	 * @param timeoutInSecond
	 *            扫描超时设置
	 */
	public synchronized void searchDevices(
			DeviceSearchListener deviceSearchListener, boolean supportUsb,
			boolean supportBle, long timeoutInSecond) {
		// Static search that uses the context stored by initialize.
		CommunicationManagerBase.searchDevices(deviceSearchListener,
				supportUsb, supportBle, timeoutInSecond, this.context);
	}

	/**
	 * 取消执行
	 */
	public synchronized void cancelExchange() {
		// Queued behind pending messages, so the cancel reaches the manager only after them;
		// cancelOpen, by contrast, acts at once.
		Message msg = Message.obtain();
		msg.what = CommHandler.MSG_CANCEL;
		if (commHandler != null) {
			commHandler.sendMessage(msg);
		}
	}

	/**
	 * 设置取消trade监听器
	 * 
	 * @param cancelTradeListener
	 *            取消trade监听器
	 */
	public synchronized void setCancelTradeListener(
			CancelTradeListener cancelTradeListener) {
		// Storing this listener also queues a cancel of the current exchange.
		this.cancelTradeListener = cancelTradeListener;
		cancelExchange();
	}

	public boolean isConnected() {
		// False before any open has chosen a manager; otherwise the answer comes from the manager.
		return commManager == null ? false : commManager.isConnected();
	}
}

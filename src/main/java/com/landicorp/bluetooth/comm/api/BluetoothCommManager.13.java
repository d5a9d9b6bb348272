package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

	private static Context appContext;

	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	public static final int CODE_11 = 11;
	public static final int CODE_8 = 8;
	public static final int CODE_2 = 2;
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
    public static final int ERROR_TIMEOUT2 = -11;
	public static final int ERROR_NEG_1 = -1;



	private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
	private static boolean connectReceiverRegistered = false;
	private static Handler ackHandler = null;

	private static boolean closing2 = false;
	private static BluetoothDevice connectedDevice = null;
	private static boolean closeNoWaitAclDisconnectBroadcast = false;

	private SetupConnectionThread connectThread;
	private ExchangeThread connectedThread;

	private Lock openLock = null;
	private Lock dataLock = null;

	private boolean connected2 = false;
	private boolean closing = false;
	private ConditionVariable ackCondition = null;

	private int retryCount3 = 0;

	private long ackTimeout = 1000;
	private HandlerThread connectBroadcastThread = null;
	private boolean aborted = false;
	private boolean breakRequested = false;
	private boolean breakOpen;

	private CtrlThread ctrlThread = null;
	private FrameField frameState;

	//数据帧的缓存接收
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;
	private FrameBuffer frameParser2;

	private UnpackDataThread unpackThread = null;
	private Object bufferLock;
	private Handler commandHandler = null;

	private ConditionVariable closeCondition = null;
	private byte checksum;
	private boolean connected3 = false;
	private boolean userBreak = false;
	private boolean closeRequested = false;

	private Timer ackTimer = null;
	private Timer exchangeTimer = null;

	private int commMode = -1;
	private boolean bondRequested = false;
	private boolean bondFailed = false;
	private boolean resetFlag = false;

	private int bondState;
	private Timer scanTimeoutTimer = null;

	private boolean autoConnect;
	private List<Byte> downloadBuffer2;
	private ConditionVariable downloadCondition;
	private int downloadOffset;
	private boolean downloadFlag;
	private boolean awaitingReply;

	private DownloadEvent downloadState;
	/* 当前帧的长度与帧号 */
	private short calibrateCode;
	private int calibrateStep;


	private enum FrameField {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	private enum OpenState {
		NOTSTART, START, FINISHED
	}

	private enum DownloadEvent {
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR
	}

	// Parses received bytes frame by frame: STX, type, number, length, data, LRC, ETX
	public void unpackFrame(byte[] data, int received) throws BluetoothProtocolException
	{
		// Parser state, the partial payload and the running checksum live in fields, so a frame
		// split across calls resumes where the last call stopped; bytes from a later frame stay
		// queued for the next loop pass.
		synchronized (bufferLock) {
			for (int i = 0; i < received; ++i) {
				receiveBuffer.add(data[i]);
			}
			CommLog.d("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + receiveBuffer.size()
					+ ",curUnpackState=" + frameState);
			while (receiveBuffer.size() != 0) {
				switch (frameState) {
				case STX:
					CommLog.d("BluetoothCommManager", "STX");
					if (receiveBuffer.get(0).byteValue() != 2) {
						String error_msg = "STX is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-1);
						throw error;
					}
					frameParser2.setStx(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMETYPE;
					break;
				case FRAMETYPE:
					CommLog.d("BluetoothCommManager", "FRAMETYPE");
					CommLog.d("BluetoothCommManager", "FRAMETYPE=" + receiveBuffer.get(0));
					if ((receiveBuffer.get(0).byteValue() != 80)
							&& (receiveBuffer.get(0).byteValue() != 83)
							&& (receiveBuffer.get(0).byteValue() != 65)
							&& (receiveBuffer.get(0).byteValue() != 78)
							&& (receiveBuffer.get(0).byteValue() != 77)
							&& (receiveBuffer.get(0).byteValue() != 68)
							&& (receiveBuffer.get(0).byteValue() != 67)) {
						String error_msg = "FrameType is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-3);
						throw error;
					
					}
					// The checksum is an XOR over type, number, length and data bytes, with STX
					// and ETX excluded. For example, type 0x50, number 0x0001, length 0x0001 and
					// data 0x10 give 0x40.
					checksum ^= receiveBuffer.get(0);
					frameParser2.setFrameType(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMENUMBER_HI;
					break;
				case FRAMENUMBER_HI:
					CommLog.d("BluetoothCommManager","FRAMENUMBER_HI,FRAMENUMBER_HI=" + (receiveBuffer.get(0) & 0xFF));
					checksum ^= receiveBuffer.get(0);
					calibrateStep = 0;
				    // Masking with 0xFF00 drops the sign extension of a negative byte. For
				    // example, high byte 0x81 and low byte 0x02 give frame number 33026.
				    calibrateStep = (receiveBuffer.get(0) << 8) & 0xFF00;
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMENUMBER_LO;
					break;
				case FRAMENUMBER_LO:
					CommLog.d("BluetoothCommManager","FRAMENUMBER_LO,FRAMENUMBER_LO=" + (receiveBuffer.get(0) & 0xFF));

                    calibrateStep |= receiveBuffer.get(0) & 0xFF;

					CommLog.d("BluetoothCommManager", "RcvFrameNumber=" + calibrateStep);
					checksum ^= receiveBuffer.get(0);
					receiveBuffer.remove(0);
					frameParser2.setFrameNumber(calibrateStep);
					frameState = FrameField.FRAMELENGTH_HI;
					break;
				case FRAMELENGTH_HI:
					CommLog.d("BluetoothCommManager", "FRAMELENGTH_HI");
					checksum ^= receiveBuffer.get(0);
					calibrateCode = 0;
					// The length is a signed short, so a high byte of 0x80 or more makes it
					// negative and the check below rejects it.
					calibrateCode = (short)(receiveBuffer.get(0) << 8);
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMELENGTH_LO;
					break;
				case FRAMELENGTH_LO:
					CommLog.d("BluetoothCommManager", "FRAMELENGTH_LO");
					calibrateCode |= receiveBuffer.get(0) & 0xFF;
					CommLog.d("BluetoothCommManager", "frameLength=" + calibrateCode);
					if (calibrateCode < 0
							|| calibrateCode > 65534) {
						String error_msg = "FrameLength is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-2);
						throw error;
					}
					// The low length byte enters the checksum only after the range check passes.
					checksum ^= receiveBuffer.get(0);
					receiveBuffer.remove(0);
					frameParser2.setFrameLength(calibrateCode);
					frameState = FrameField.FRAMEDATA;
					break;
				case FRAMEDATA:
					// Takes at most one byte per pass. When the buffer runs dry mid-payload, the
					// loop ends and the next call continues filling. A zero length goes straight
					// to the LRC state.
					if (sendBuffer.size() < frameParser2.getDataLength()) {
						checksum ^= receiveBuffer.get(0);
						sendBuffer.add(receiveBuffer.get(0));
						receiveBuffer.remove(0);
					}
					if (sendBuffer.size() == frameParser2.getDataLength()) {
						CommLog.d("BluetoothCommManager", "FRAMEDATA--read all data="
								+ sendBuffer.size());
						frameParser2.setData(sendBuffer);
						frameState = FrameField.FRAMELRC;
					} else {
						continue;
					}
					break;
				case FRAMELRC:
					CommLog.d("BluetoothCommManager", "FRAMELRC");
					byte temp = receiveBuffer.get(0);
					receiveBuffer.remove(0);
					int calcLRC = checksum & 0xFF;
					int compareLRC = temp & 0xFF;

					CommLog.d("BluetoothCommManager", " calcLRC:" + calcLRC
							+ " compareLRC:" + compareLRC);
					// Of all the frame errors, only an LRC mismatch also sets the aborted flag
					// under openLock.
					if (checksum == temp) {
						frameParser2.setLrc(temp);
					} else {
						String error_msg = "FrameLRC is wrong! calcLRC:" +
								(checksum & 0xFF)
								+ " compareLRC:"+compareLRC;
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						openLock.lock();
						aborted = true;
						openLock.unlock();
						error.setErrorCode(-4);
						throw error;
					}
					frameState = FrameField.FRAMEETX;
					// The checksum is cleared here, before the ETX check, so the next frame starts
					// from zero even when ETX is wrong.
					checksum = (byte)0;
					break;
				case FRAMEETX:
					CommLog.d("BluetoothCommManager", "FRAMEETX");
					if (receiveBuffer.get(0).byteValue() != 3) {
						String error_msg = "ETX is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error
								= new BluetoothProtocolException(error_msg);
						error.setErrorCode(-5);
						throw error;
					}
					frameParser2.setEtx(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					CommLog.d("BluetoothCommManager", "rawDataList size="
							+ receiveBuffer.size());
					// The payload is copied because sendBuffer is cleared and reused for the next
					// frame while the posted frame is still being handled.
					ArrayList<Byte> tempList = new ArrayList<Byte>();
					for (int i = 0; i < sendBuffer.size(); ++i) {
						tempList.add(sendBuffer.get(i));
					}
					BluetoothFrame btFrame = new BluetoothFrame(
							frameParser2.getFrameType(), tempList);
					btFrame.setFrameNumber(frameParser2.getFrameNumber());

					sendBuffer.clear(); // clean the buffer list
					frameState = FrameField.STX;
					frameParser2 = new FrameBuffer();
					// send result to calling thread
					openLock.lock();
					if(ackHandler != null) {
						if(getDownloadStep() == 2)
						{
							setCurrentState(4);
							breakRequested = true;
						}

						CommLog.d("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
						Message tempMsg = ackHandler.obtainMessage();
						// arg1 0 carries a received frame; the ack timeout task posts arg1 5
						// instead.
						tempMsg.arg1 = 0;
						tempMsg.obj = btFrame;
						tempMsg.sendToTarget();
					}

					openLock.unlock();
					break; //end of case FRAMEETX
				default:
					break;
				}

			}
		}
	}

	@Override
	public void breakOpenProcess() {
		CommLog.d("BluetoothCommManager", "breakOpenProcess");
		breakOpen = true;
	}

	/**
	 * Runs under both the object monitor and openLock. It returns at once when connected2 is
	 * false.
	 */
	public synchronized void closeDevice2(boolean params) {
		openLock.lock();

		if(!connected2)
		{
			CommLog.d("BluetoothCommManager", "closeDevice(boolean needShutDown)--not open");
			openLock.unlock();
			return;
		}

		CommLog.e("BluetoothCommManager", "closing device");
		closing2 = true;
		closeRequested = true;

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		userBreak = false;

		closeCondition.open();
		if (params) {
			if(bondRequested)
			{
				bondRequested = false;
			}
			setCurrentState(6);
			closing = true;
			retryCount3 = 0;
			BluetoothFrame btFrame = new BluetoothFrame((byte) 83, null);

			ackTimeout = 1000;
			if(ackTimer!=null )
			{
				ackTimer.cancel();
  				ackTimer = null;
			}
			ackTimer = new Timer();
			// The timer posts an ack-timeout event after ackTimeout ms, so the handler gets an
			// event even if the device never answers the frame below.
			ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
			//get lock and waiting for msg back

			exchangeData2(btFrame); //SendDataToDevice

			// openLock must be released while blocking, because unpackFrame and WaitAckTimeoutTask
			// both take it before posting to ackHandler; holding it here would stop either from
			// delivering.
			openLock.unlock();
			ackCondition.block();
			// Re-arms the condition for the next exchange.
			ackCondition.close();
			openLock.lock();
		}

		// Timers are cancelled before the handlers are quit, and openLock is held, so no timer
		// task can post to a handler that is being torn down.
		if(exchangeTimer != null)
		{
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if(ackTimer != null)
		{
			ackTimer.cancel();
			ackTimer = null;
		}

		if(ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}
			if(commandHandler != null)
			{
				commandHandler.removeMessages(0);
				commandHandler.getLooper().quit();
				commandHandler = null;
				unpackThread = null;
			}

		if (connectThread != null) {
			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
				}
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		long tempTime1 = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager", "close--wait ACL disconnect broadcast");
		// Waits up to 3000 ms for the ACL disconnect broadcast, or only 500 ms when the caller
		// asked not to wait for it.
		if(!closeNoWaitAclDisconnectBroadcast) {
			aclDisconnectCondition.block(3000);
		}
		else {
			aclDisconnectCondition.block(500);
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Re-arms the static condition so the next close waits for a fresh broadcast.
		aclDisconnectCondition.close();
		if(connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
		if (connectReceiverRegistered) {
			String unknownExceptionMsg = "--unknown Exception catched--56--";
			try {
				// If this throws, connectReceiverRegistered stays true.
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				unknownExceptionMsg = "Receiver not registered--13--";
				CommLog.d("BluetoothCommManager", unknownExceptionMsg);
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", unknownExceptionMsg);
			}

		}
		connected3 = false;
		resetConnectState();
		if(downloadFlag == true) {
			CommLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// Wakes any thread blocked on a download, which then sees DOWNLOAD_END.
			downloadCondition.open();
		}
		commMode = -1;

		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if(scanTimeoutTimer != null) {
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--8");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		
		long tempTime2 = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" +
				(tempTime2 - tempTime1));
		// In the normal waiting mode, a close that took under 2000 ms is padded by another 1000
		// ms.
		if((closeNoWaitAclDisconnectBroadcast == false)&&((tempTime2 - tempTime1) < 2000)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The no-wait mode applies to a single close only.
		closeNoWaitAclDisconnectBroadcast = false;
		
		dataLock = null;
		openLock.unlock();
		CommLog.d("BluetoothCommManager", "closing device end");
	}

	/**
	 * Runs on the Timer thread. It checks ackHandler under openLock, so it cannot race with
	 * closeDevice2 nulling the handler.
	 */
	private class WaitAckTimeoutTask extends TimerTask {

		@Override
		public void run() {
			openLock.lock();
			if(ackHandler != null) {
				CommLog.d("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");

				Message tempMsg = ackHandler.obtainMessage();
				tempMsg.arg1 = 5;
				tempMsg.obj = null;
				tempMsg.sendToTarget();
			}
			openLock.unlock();
		}
	}

	/**
	 * Runs on the Timer thread, not on the caller's thread.
	 */
	private class ScanTimeoutTask extends TimerTask {

		@Override
	    public void run() {
			CommLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopDiscovery2();
		}
	}
}

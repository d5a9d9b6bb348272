package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase
{
	/**
	 * Static fields are shared by every instance, so one manager's teardown clears the handler,
	 * device and ACL condition for all instances.
	 */
	private static Handler ackHandler = null;
	private static boolean closing2 = false;
	private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
	private static boolean connectReceiverRegistered = false;
	private static BluetoothDevice connectedDevice = null;
	private long ackTimeout = 1000;
	private boolean closing = false;
	private Lock openLock = null;
	private Lock dataLock = null;

	private HandlerThread connectBroadcastThread = null;
	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private Handler commandHandler = null;
	private ConditionVariable closeCondition = null;
	private boolean userBreak = false;
	private boolean closeRequested = false;
	private Timer ackTimer = null;
	private Timer exchangeTimer = null;
	private int commMode = -1;
	private boolean bondRequested = false;
	private boolean bondFailed = false;
	private boolean resetFlag = false;
	private Timer scanTimeoutTimer = null;
	private boolean downloadFlag;
	private boolean awaitingReply;
	private byte[] downloadBuffer3;
	private List<Byte> downloadBuffer2;
	private DownloadEvent downloadState;
	private int downloadOffset;
	private ConditionVariable downloadCondition;
	private DownloadCallback downloadCallback;
	private boolean autoConnect;
	private int bufferIndex;
	public static final int MAX_RETRY_COUNT = 8;
	public static final int CODE_9 = 9;
	public static final int ACK_TIMEOUT_CODE = 50;
	private int bondState;
	private boolean connected2 = false;
	private long exchangeTimeout = 5000;
	private static Context appContext;
	private ExchangeThread connectedThread;
	private SetupConnectionThread connectThread;
	private boolean connected3 = false;
	public static final int ERROR_BUSY = -3;
	public static final int ERROR_NEG_1 = -1;
	public static final int ERROR_CODE_FAIL = -5;
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_FAILED = -2;
	public static final int STATE_CONNECTED = 2;

	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum OpenState
	{
		NOTSTART, START, FINISHED
	}

	private enum DownloadEvent
	{
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private class ScanTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			CommLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			BluetoothCommManager.this.stopDiscovery2();
		}
	}

	private int getDownloadStep()
	{
		return bufferIndex;
	}

	/**
	 * Sends the five-byte suspend header (four 0xff bytes, then 'S') and waits up to 10 s for the
	 * reply. Returns 0 only when the reply starts with 0x06 'S', and -1 in every other case.
	 */
	private int suspendDownload()
	{
		// not a download packet, is used to suspend a download action
		CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "download suspend");
		byte[] downloadPacketHeader = new byte[20];

		// download packet header
		downloadPacketHeader[0] = (byte) 0xff;
		downloadPacketHeader[1] = (byte) 0xff;
		downloadPacketHeader[2] = (byte) 0xff;
		downloadPacketHeader[3] = (byte) 0xff;
		downloadPacketHeader[4] = (byte) 'S';

		downloadBuffer2.clear();

		for (int k = 0; k < 5; k++)
			downloadBuffer2.add(downloadPacketHeader[k]);

		downloadOffset = 0;

		// The reply area is zeroed so that a stale 0x06 'S' from an earlier exchange cannot pass
		// the check below.
		for (int index = 0; index < downloadBuffer3.length; index++)
			downloadBuffer3[index] = 0;

		awaitingReply = false;
		autoConnect = true;

		if (exchangeData3(downloadBuffer2, 10 * 1000) >= 0)
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownLoadCondition block");

			// Returns after 10 s even if no reply arrived. The outcome is then read from
			// downloadState, and close() re-arms the condition for the next wait.
			downloadCondition.block(10 * 1000);
			downloadCondition.close();

			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownLoadCondition close");
		}
		else
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "downloadSendData failed");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		}

		CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownloadState=" + downloadState);

		switch (downloadState)
		{
		case DOWNLOAD_RECEIVE:
			// A mismatched reply falls through to return -1 without resetting the download fields,
			// unlike the other failure branches.
			if (downloadBuffer3[0] == 0x06 && downloadBuffer3[1] == 'S')
				return 0;
			else
			{
				CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
			}
			break;
		case DOWNLOAD_TIMEOUT:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "DOWNLOAD_TIMEOUT");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		case DOWNLOAD_ERROR:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "DOWNLOAD_ERROR");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		default:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "default--DOWNLOAD_ERROR");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		}

		return -1;
	}

	/**
	 * Enters the connected state (2). resetConnectState does the opposite: it goes back to state 0
	 * and also clears connected2.
	 */
	private void resetForConnect()
	{
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setCurrentState(STATE_CONNECTED);
		closing = false;
	}

	private void resetConnectState()
	{
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setCurrentState(0);
		closing = false;
		connected2 = false;
	}

	/**
	 * Full teardown. Closing flags are raised first, then waiters are released, then timers,
	 * handler loopers and worker threads are stopped, and only after that are the ACL wait,
	 * receiver removal and state reset done.
	 */
	private void closeResourceInner()
	{
		CommLog.d("BluetoothCommManager", "closeResourceInner");

		closing2 = true;
		closeRequested = true;

		try
		{
			// Gives threads that poll closing2 or closeRequested a moment to see them before
			// closeCondition releases their waits.
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		userBreak = false;
		closeCondition.open();

		if (exchangeTimer != null)
		{
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if (ackTimer != null)
		{
			ackTimer.cancel();
			ackTimer = null;
		}

		// Quitting the looper ends the handler thread. The ctrlThread reference is dropped along
		// with it.
		if (ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null)
		{
			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null)
		{
			connectThread.cancelSetup();

			SetupConnectionThread thread_temp = connectThread;

			try
			{
				thread_temp.interrupt();
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}

			connectThread = null;
		}

		if (connectedThread != null)
		{
			connectedThread.cancelExchange2();
			connectedThread = null;
		}

		long tempTime1 = System.currentTimeMillis();

		CommLog.d("BluetoothCommManager", "close--wait ACL disconnect broadcast");

		// Waits up to 3000 ms for the ACL disconnect broadcast. close() afterwards re-arms the
		// condition so the next teardown blocks again.
		aclDisconnectCondition.block(3000);

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		aclDisconnectCondition.close();

		if (connectBroadcastThread != null)
		{
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		}
		else
		{
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

		// The flag is cleared only when unregistering succeeds. Android throws
		// IllegalArgumentException for a receiver that is not registered.
		if (connectReceiverRegistered)
		{
			try
			{
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			}
			catch (IllegalArgumentException e)
			{
				CommLog.d("BluetoothCommManager", "Receiver not registered--13--");
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--58--");
			}
		}

		resetConnectState();
		connected3 = false;

		// Opening downloadCondition wakes a suspendDownload that is still blocked. With
		// downloadState now DOWNLOAD_END, that call takes its default branch and returns -1.
		if (downloadFlag)
		{
			CommLog.e("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null)
		{
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--9");

			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}

		long tempTime2 = System.currentTimeMillis();

		CommLog.d("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));

		// Makes sure a quick close still leaves a settling gap. For example, if the broadcast came
		// after 400 ms, another 1000 ms is slept. If the 3000 ms wait ran out, nothing more is
		// added.
		if (tempTime2 - tempTime1 < 2000)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		dataLock = null;

		CommLog.d("BluetoothCommManager", "closeResourceInner done");
	}

	/**
	 * Holds both the object monitor and openLock. Every exit path, including the early return when
	 * not connected, must release openLock.
	 */
	private synchronized void closeResourceForReconnect()
	{
		openLock.lock();
		if (!connected2)
		{
			CommLog.d("BluetoothCommManager", "closeResourceForReconnect--not open");
			openLock.unlock();
			return;
		}

		CommLog.d("BluetoothCommManager", "closeResourceForReconnect");

		closeRequested = true;

		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		userBreak = false;
		closeCondition.open();

		if (ackTimer != null)
		{
			CommLog.d("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
			ackTimer.cancel();
			ackTimer = null;
		}

		if (ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null)
		{
			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null)
		{
			connectThread.cancelSetup();

			SetupConnectionThread thread_temp = connectThread;

			try
			{
				thread_temp.interrupt();
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}

			connectThread = null;
		}

		if (connectedThread != null)
		{
			connectedThread.cancelExchange2();
			connectedThread = null;
		}

		// Unlike closeResourceInner, this path sleeps a fixed 500 ms instead of waiting for the
		// ACL broadcast. It also leaves exchangeTimer, the scan timer, download state, commMode
		// and bondRequested untouched.
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		if (connectBroadcastThread != null)
		{
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		}
		else
		{
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

		if (connectReceiverRegistered)
		{
			try
			{
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			}
			catch (IllegalArgumentException e)
			{
				CommLog.d("BluetoothCommManager", "Receiver not registered--13--");
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--59--");
			}
		}

		resetConnectState();
		connected3 = false;
		bondState = -1;
		bondFailed = false;
		dataLock = null;
		connectedDevice = null;
		openLock.unlock();

		CommLog.d("BluetoothCommManager", "closeResourceForReconnect end");
	}

	/**
	 * A NullPointerException here, such as when no exchange thread exists, is not reported to the
	 * caller. RESULT_OK is returned on both paths.
	 */
	private int exchangeData2(final BluetoothFrame cData)
	{
		FrameBuffer buffer = null;

		try
		{
			buffer = CommDataCodec.encode(cData);
			connectedThread.write(buffer.toBytes());
		}
		catch (NullPointerException e)
		{
			CommLog.e("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");

			// report the failure asynchronously after a short delay
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					closeCondition.open();

					if (downloadCallback != null)
						downloadCallback.onDownloadError(-100);
				}
			}.start();
			return RESULT_OK;
		}

		return RESULT_OK;
	}
}

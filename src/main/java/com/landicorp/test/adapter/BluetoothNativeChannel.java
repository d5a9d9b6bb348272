/*
 * Adapts the native Bluetooth communication engine to DeviceCommManager as a singleton created on
 * first use, and passes device, pairing and adapter calls to BluetoothNativeUtils. It also serves
 * as the engine's CommunicationCallBack. onSendOK, onReceive, onProgress, onError and onTimeout
 * turn asynchronous results into CommEvent objects on a send or receive queue, which exchange and
 * setTimeout poll and map to return codes. Because the sending flag picks the queue for errors and
 * timeouts, a caller sends with exchangeData and then waits for the reply with setTimeout.
 */
package com.landicorp.test.adapter;

import android.content.Context;

import com.landicorp.bluetooth.comm.api.BluetoothCommManager;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.test.model.ResultInfo;
import com.landicorp.test.util.CommEvent;
import com.landicorp.test.util.ResponseUtils;
import com.landicorp.typeconvert.TypeConverter;

import java.util.ArrayDeque;
import java.util.List;

public class BluetoothNativeChannel extends DeviceCommManager
		implements CommunicationCallBack {
	private static final String TAG = "landi_tag_mpaylib_BluetoothNative";
	/**
	 * Private and static, so one value governs all calls. A value of 1 opens with this object as
	 * callback but exchanges without one; other values do the reverse.
	 */
	private static int mode = 0;
	BluetoothNativeUtils engine;
	Context context;
	/**
	 * Holds the latest bytes from onReceive or onProgress; getLastResponse returns it, and each
	 * exchange resets it to null.
	 */
	private byte[] lastData = null;
	private ResultInfo lastError = null;
	/**
	 * Holds send-phase events: -15 from onSendOK, plus 3 or 2 from onError or onTimeout while
	 * sending is true.
	 */
	private final ArrayDeque<CommEvent> sendQueue = new ArrayDeque<CommEvent>();
	/**
	 * Holds receive-phase events: -16 with data, 4 for progress, and 3 or 2 for errors and
	 * timeouts after the send phase.
	 */
	private final ArrayDeque<CommEvent> receiveQueue = new ArrayDeque<CommEvent>();
	/**
	 * True only inside exchange; it decides which queue error and timeout callbacks use.
	 */
	boolean sending = false;
	static private BluetoothNativeChannel instance6;

	private BluetoothNativeChannel(Context appContext, int arg) {
		context = appContext;
		engine = new BluetoothNativeUtils(appContext);
		mode = arg;
	}

	/*
	 * Maps a queued event to a result code: the expected event means success
	 * (0), no event at all means timeout (5).
	 */
	private int toReturnCode(CommEvent caEvent, int expectResult) {
		if (caEvent == null){			return 5;}

		int ret = caEvent.code;
		if (ret == expectResult)
			ret = 0;
		return ret;
	}

	/**
	 * Builds the instance on the first call only. Later calls ignore the Context and just update
	 * the static mode.
	 */
	public static BluetoothNativeChannel getInstance(Context appContext,
			int mode) {
		if (instance6 == null)
			instance6 = new BluetoothNativeChannel(appContext, mode);
		else
			setMode(mode);
		return instance6;
	}

	public static void setMode(int mode) {
		BluetoothNativeChannel.mode = mode;
	}

	private int openWithPin(String device, String pin) {
		return engine.openDeviceWithSetPin(device, pin, this);
	}

	private int exchangeWithMode(List<Byte> cmd, long timeout, int mode) {
		return mode == 1 ? engine.exchangeData(cmd, timeout)
				: engine.exchangeData(cmd, timeout, this);
	}

	/**
	 * Checks the send queue every 5 ms. With timeout 1000 it returns null once 4000 ms have
	 * elapsed without an event.
	 */
	private CommEvent pollSendResult(long timeout) {
		long start = System.currentTimeMillis();
		while (true) {
			CommEvent caEvent;
			synchronized (sendQueue) {
				caEvent = sendQueue.poll();
			}

			if (caEvent != null)
				return caEvent;

			ThreadUtils2.sleep(5);

			if (System.currentTimeMillis() - start >= timeout + 3000L) {
				return null;
			}
		}
	}

	private int openDeviceWithCallback(String device) {
		return engine.openDevice(device, this);
	}

	/**
	 * Polls the receive queue the same way and returns the oldest event, which may be progress (4)
	 * rather than the final receive.
	 */
	private CommEvent pollReceiveResult(long timeout) {
		long start = System.currentTimeMillis();
		while (true) {
			CommEvent caEvent;
			synchronized (receiveQueue) {
				caEvent = receiveQueue.poll();
			}

			if (caEvent != null)
				return caEvent;
			ThreadUtils2.sleep(5);
			if (System.currentTimeMillis() - start >= timeout + 3000L) {
				return null;
			}
		}
	}

	/**
	 * Waits for the reply after exchange. The expected -16 becomes 0, an error 3, a timeout
	 * callback 2, progress 4, and no event within timeout + 3000 ms becomes 5.
	 */
	@Override
	public int setTimeout(long timeout) {
		int ret = toReturnCode(pollReceiveResult(timeout),
				-16);
		String msg = "receive ret:" + ret;

		return ret;
	}

	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler, long timeout,
			Context appContext) {
		return engine.searchDevices(handler, timeout, appContext);
	}

	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler,
			boolean power, boolean currency, long timeout, Context appContent) {
		return engine.searchDevices(handler, power, currency, timeout,
				appContent);
	}

	/**
	 * In mode 1 the open goes through the singleton with this object registered as callback.
	 */
	@Override
	public int openDevice(String device) {
		if (mode == 1) {
			return instance6.openDeviceWithCallback(device);
		} else
			return engine.openDevice(device);
	}

	@Override
	public int openDeviceWithOptions(String device, Object options) {
		return 0;
	}

	@Override
	public int openDeviceWithAll(String device, Object first, Object second,
			Object third) {
		return 0;
	}

	@Override
	public int openDeviceWithSetPin(String device, String pin) {
		if (mode == 1) {
			return instance6.openWithPin(device, pin);
		} else
			return engine.openDeviceWithSetPin(device, pin, null);
	}

	@Override
	public int exchangeData(List<Byte> cmd, long timeout) {
		return exchange(cmd, timeout, mode);
	}

	/**
	 * Resets both queues and the saved results before sending, so stale callbacks cannot satisfy
	 * this call. A nonzero code from the engine is returned without polling; otherwise the send
	 * event decides, for example onSendOK's -15 becomes 0.
	 */
	public int exchange(List<Byte> cmd, long timeout, int mode) {
		sending = true;
		long beginTime = startTime = System.currentTimeMillis();
		sendQueue.clear();
		receiveQueue.clear();
		lastData = null;
		lastError = null;
		int ret = exchangeWithMode(cmd, timeout, mode);
		if (ret == 0) {
			long time = System.currentTimeMillis();
			ret = toReturnCode(pollSendResult(timeout),	-15);
			String msg = "send ret:" + ret;
			long time_end = System.currentTimeMillis();
			msg += ";send cost time:" + (time_end - beginTime) + " ;block time:"
					+ (time_end - time);
		}
		// From here on, error and timeout callbacks feed the receive queue read by setTimeout.
		sending = false;

		return ret;
	}

	@Override
	public int exchangeData(byte[] bytes, long delay) {
		return this.exchange(ResponseUtils.toByteList(bytes), delay, mode);
	}

	@Override
	public ResultInfo getLibInfo() {
		return lastError;
	}

	long startTime;

	/**
	 * Saves the error for getLibInfo and queues 3 on the queue of the current phase.
	 */
	@Override
	public void onError(int i, String s) {
		String msg = "onError.i = " + i + " ; s = " + s;
		String costMsg = "exchange~onError cost time:"
				+ (System.currentTimeMillis() - startTime);
		if (sending) {
			synchronized (sendQueue) {
				lastError = new ResultInfo(i, s);
				sendQueue.add(new CommEvent(3, null));
			}
		} else {
			synchronized (receiveQueue) {
				lastError = new ResultInfo(i, s);
				receiveQueue.add(new CommEvent(3, null));
			}
		}
	}

	/**
	 * Progress bytes replace lastData, so getLastResponse can return partial data before onReceive
	 * arrives.
	 */
	@Override
	public void onProgress(byte[] bytes) {
		String msg = "onProgress:" + TypeConverter.bytesToHex(bytes);
		synchronized (receiveQueue) {
			lastData = bytes;
			receiveQueue
					.add(new CommEvent(4, bytes));
		}
	}

	/**
	 * Queues -16, the code setTimeout maps to 0, together with the received bytes.
	 */
	@Override
	public void onReceive(byte[] tempBuff) {
		String costMsg = "exchange~onReceive cost time:"
				+ (System.currentTimeMillis() - startTime);
		String msg = "onReceive length:" + tempBuff.length + " ;data:"
				+ TypeConverter.bytesToHex(tempBuff);
		synchronized (receiveQueue) {
			lastData = tempBuff;
			receiveQueue.add(new CommEvent(-16,
					tempBuff));
		}
	}

	@Override
	public void onSendOK() {
		synchronized (sendQueue) {
			sendQueue.add(new CommEvent(-15, null));
		}
	}

	/**
	 * Queues 2 on the queue of the current phase without recording an error.
	 */
	@Override
	public void onTimeout() {
		String msg = "exchange~onTimeout cost time:"
				+ (System.currentTimeMillis() - startTime);
		if (sending) {
			synchronized (sendQueue) {
				sendQueue.add(new CommEvent(2, null));
			}
		} else {
			synchronized (receiveQueue) {
				receiveQueue
						.add(new CommEvent(2, null));
			}
		}
	}

	@Override
	public boolean searchBluetooth(Context appContext, long timeout, String address) {
		return engine.searchBluetooth(appContext, timeout, address);
	}

	@Override
	public boolean connectBluetooth(String mac, boolean once) {
		return engine.connectBluetooth(mac, once);
	}

	@Override
	public boolean setBluetoothEnabled(boolean isOpen, boolean once) {
		return engine.setBluetoothEnabled(isOpen, once);
	}

	@Override
	public int sendData(List<Byte> cmd, long timeout) {
		return 0;
	}

	@Override
	public boolean unpairBluetooth(String address) {
		return engine.unpairBluetooth(address);
	}

	@Override
	public boolean setDeviceOption(String key, Object value) {
		return false;
	}

	@Override
	public boolean disconnectBluetooth(String address, boolean once) {
		return engine.disconnectBluetooth(address, once);
	}

	@Override
	public byte[] getLastResponse() {
		return lastData;
	}

	@Override
	public int cancelExchange() {
		return engine.cancelExchange();
	}

	@Override
	public void closeDevice() {

		engine.closeDevice();
	}

	public void closeResource3() {
		engine.closeResource();
	}
	@Override
	public void closeResource() {

		engine.closeResource();
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isBluetoothEnabled() {
		return engine.isBluetoothEnabled();
	}

	/**
	 * Reads the last status code held by BluetoothCommManager rather than asking the engine.
	 */
	@Override
	public int getRfCommMethodNum() {
		return BluetoothCommManager.getLastStatusCode();
	}

	/**
	 * Reads the last frame code held by BluetoothCommManager.
	 */
	@Override
	public int getDeviceStatus() {
		return BluetoothCommManager.getLastFrameCode();
	}

	@Override
	public int getAudioJackStatus() {
		return engine.getRfCommMethodNum();
	}

}

/*
 * Adapts a Bluetooth EMV communication library to DeviceCommManager through one shared instance
 * and passes device, pairing and adapter work to BluetoothEmvUtils. An exchange hands a command to
 * the utils and then waits for the outcome. The reportSendOk, reportReceive, reportProgress,
 * reportError and reportTimeout methods push CommEvent objects onto a send or receive queue, and
 * polling loops take them off and turn them into return codes. The sending flag picks the queue
 * that error and timeout events land in, so exchangeData must come before setTimeout, which waits
 * for the response.
 */
package com.landicorp.test.adapter;

import android.content.Context;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.test.model.ResultInfo;
import com.landicorp.test.util.CommEvent;
import com.landicorp.test.util.ResponseUtils;
import com.landicorp.typeconvert.TypeConverter;

import java.util.ArrayDeque;
import java.util.List;

public class BluetoothEmvChannel extends DeviceCommManager
		implements CommunicationCallBack {
	private static final String TAG = "landi_tag_mpaylib_BluetoothEmv";
	/**
	 * Static, so every caller shares it, and getInstance and setMode overwrite it. A value of 1
	 * opens with this object as callback but exchanges through the callback-free exchangeData12;
	 * any other value does the reverse.
	 */
	static int mode = 0;
	BluetoothEmvUtils utils;
	Context context;
	/**
	 * Holds the bytes from the latest reportReceive or reportProgress, including partial progress
	 * data; each exchange resets it to null.
	 */
	private byte[] lastData = null;
	private ResultInfo lastError = null;
	/**
	 * Holds send-phase events: -15 from reportSendOk, plus 3 or 2 from reportError or
	 * reportTimeout while sending is true. Every add and poll locks on the queue itself.
	 */
	private final ArrayDeque<CommEvent> sendQueue = new ArrayDeque<CommEvent>();
	/**
	 * Holds receive-phase events: -16 with data from reportReceive, 4 from reportProgress, and 3
	 * or 2 once sending is false.
	 */
	private final ArrayDeque<CommEvent> receiveQueue = new ArrayDeque<CommEvent>();
	/**
	 * True only while exchange runs; it sends error and timeout events to the send queue instead
	 * of the receive queue.
	 */
	boolean sending = false;
	static private BluetoothEmvChannel instance5;

	private BluetoothEmvChannel(Context appContext,int mode) {
		context = appContext;
		utils = new BluetoothEmvUtils(appContext);
		BluetoothEmvChannel.mode = mode;
	}

	/*
	 * Maps a queued event to a result code: the expected event means success
	 * (0), no event at all means timeout (5).
	 */
	private int toReturnCode(CommEvent caEvent, int expectResult) {
		if (caEvent == null)
			return 5;

		int ret = caEvent.code;
		if (ret == expectResult)
			ret = 0;
		return ret;
	}

	/**
	 * Creates the single instance on first use. Later calls keep the first Context and only
	 * replace the static mode.
	 */
	public static BluetoothEmvChannel getInstance(Context appContext,int mode) {
		if (instance5 == null)
			instance5 = new BluetoothEmvChannel(appContext, mode);
		else
			setMode(mode);
		return instance5;
	}

	public static void setMode(int mode) {
		BluetoothEmvChannel.mode = mode;
	}

	private int openWithPin(String device, String pin) {
		return utils.openDeviceWithPin(device, pin, this);
	}

	private int exchangeWithMode(List<Byte> cmd, long timeout, int mode) {
		return mode == 1 ? utils.exchangeData12(cmd, timeout)
				: utils.exchangeDataWithCallback(cmd, timeout, this);
	}

	/**
	 * Polls the send queue every 5 ms and gives up timeout + 3000 ms after starting. For timeout
	 * 2000 it returns null once 5000 ms have passed, and toReturnCode maps that null to 5.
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

	private int openDeviceWithCallback(String address) {
		return utils.openDeviceWithCallback(address, this);
	}

	/**
	 * Polls the receive queue the same way. The first queued event wins, so a progress event (4)
	 * is returned ahead of a later receive event.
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
	 * Waits for the response of the preceding exchange. A receive event (-16) gives 0, an error 3,
	 * a timeout event 2, a progress event 4, and silence for timeout + 3000 ms gives 5.
	 */
	@Override
	public int setTimeout(long timeout) {
		int ret = toReturnCode(this.pollReceiveResult(timeout),
				-16);
		String msg = "receive ret:" + ret;

		return ret;
	}

	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler, long timeout,
			Context appContext) {
		return utils.searchDevices(handler, timeout, appContext);
	}

	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler, boolean power,
			boolean currency, long timeout, Context appContent) {
		return utils.searchDevices(handler, power, currency, timeout,
				appContent);
	}

	@Override
	public int openDevice(String device) {
		if (mode == 1) {
			return instance5.openDeviceWithCallback(device);
		} else
			return utils.openDevice11(device);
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
			return instance5.openWithPin(device, pin);
		} else
			return utils.openDeviceWithPin(device, pin, null);
	}

	@Override
	public int exchangeData(List<Byte> cmd, long timeout) {
		return exchange(cmd, timeout, mode);
	}

	/**
	 * Clears both queues and the saved data and error first, so events left from an earlier
	 * exchange are not taken as this one's result. A nonzero code from the library is returned at
	 * once; otherwise the call blocks for a send event, for example -15 from reportSendOk maps to
	 * 0 and an error maps to 3.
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
			ret = toReturnCode(this.pollSendResult(timeout),
					-15);
			String msg = "send ret:" + ret;
			long time_end = System.currentTimeMillis();
			msg += ";send cost time:" + (time_end - beginTime) + " ;block time:"
					+ (time_end - time);
		}
		// Cleared after the send result so that later error or timeout reports go to the receive
		// queue that setTimeout reads.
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
	 * Records the error and queues code 3 on the queue of the current phase, under that queue's
	 * lock.
	 */
	public void reportError(int i, String s) {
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

	public void reportProgress(byte[] bytes) {
		String msg = "onProgress:" + TypeConverter.bytesToHex(bytes);
		synchronized (receiveQueue) {
			lastData = bytes;
			receiveQueue.add(new CommEvent(4, bytes));
		}
	}

	@Override
	public boolean searchBluetooth(Context appContext, long timeout, String address) {
		return utils.searchBluetooth2(appContext, timeout, address);
	}

	@Override
	public boolean connectBluetooth(String mac, boolean once) {
		return utils.isDeviceReady(mac, once);
	}

	@Override
	public boolean setBluetoothEnabled(boolean isOpen, boolean once) {
		return utils.isAdapterReady(isOpen, once);
	}

	@Override
	public int sendData(List<Byte> cmd, long timeout) {
		return 0;
	}

	public void reportReceive(byte[] tempBuff) {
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
	public boolean unpairBluetooth(String address) {
		return utils.setDeviceSetting(address, true);
	}

	@Override
	public boolean setDeviceOption(String key, Object value) {
		return false;
	}

	@Override
	public boolean disconnectBluetooth(String address, boolean once) {
		return utils.setDeviceSetting(address, once);
	}

	@Override
	public byte[] getLastResponse() {
		return lastData;
	}

	@Override
	public int cancelExchange() {
		return utils.cancelExchange6();
	}

	@Override
	public void closeDevice() {

		utils.closeDevice();
	}

	public void closeResource2() {
		utils.closeResource();
	}
	@Override
	public void closeResource() {

		utils.closeResource();
	}

	@Override
	public void reset() {

	}

	@Override
	public boolean isBluetoothEnabled() {
		return utils.isBluetoothEnable();
	}

	@Override
	public int getRfCommMethodNum() {
		return 0;
	}

	@Override
	public int getDeviceStatus() {
		return 0;
	}

	@Override
	public int getAudioJackStatus() {
		return utils.getRfCommMethodNum2();
	}

	public void reportSendOk() {
		synchronized (sendQueue) {
			sendQueue.add(new CommEvent(-15, null));
		}
	}

	/**
	 * Queues code 2 on the send or receive queue depending on the phase; unlike reportError it
	 * records no error.
	 */
	public void reportTimeout() {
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
}

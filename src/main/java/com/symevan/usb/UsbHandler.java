/*
 * Connects to a single USB reader matched by fixed vendor and product ids, opens its interface 0
 * with one interrupt IN and one interrupt OUT endpoint, and starts a UsbReader thread on the IN
 * endpoint. Outgoing commands are framed by writeCipherCode, padded and sent in 8-byte transfers
 * by sendCommand. Replies come back through onParseData on the reader thread and are stored in
 * response, which getDataWithCipherCode polls. Registered SwipeListeners receive connect,
 * disconnect, start, data and card insert/remove events, and the connected flag gates setup,
 * writing and waiting.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.CommandStrings;
import com.symevan.UsbEventReceiver;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class UsbHandler extends com.symevan.emv.EMVHandler {

	private static String TAG = UsbHandler.class.getSimpleName();
	private List listeners = new ArrayList();
	/**
	 * Number of extra attempts after the first in getDataWithCipherCode, so the default of 2
	 * allows three sends.
	 */
	private int retryCount = 2;
	/**
	 * Milliseconds, used both as the per-chunk bulkTransfer timeout and as the total time
	 * getDataWithCipherCode waits for each reply.
	 */
	private int timeout = 3000;
	/**
	 * Set to 1 once setupConnection completes and back to 0 by close(); connect() runs setup only
	 * while it is 0 or less.
	 */
	private int openState = 0;
	/**
	 * Set by fireConnected and cleared by fireDisconnected; setupConnection, writeCipherCode and
	 * getDataWithCipherCode all refuse to work while it is false.
	 */
	private boolean connected = false;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;
	private UsbDeviceConnection connection;
	private UsbDevice device;
	private Context context;
	private UsbReader reader;
	private UsbManager usbManager;
	private UsbEventReceiver receiver;
	/**
	 * Written by onParseData on the reader thread and polled by getDataWithCipherCode on the
	 * caller's thread.
	 */
	private String response = null;
	private boolean autoConn = false;

	public UsbHandler(Context context) {
		super(context);
		this.context = context;
		initReceiver();
	}

	public static int getOpenState(UsbHandler handler) {
		return handler.openState;
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * For a 22-character hex command, 22 % 16 is 6, so l is 10 and five "00" pairs are appended,
	 * giving 32 characters, or 16 bytes, which go out as two 8-byte transfers.
	 */
	private void sendCommand(String sAPDU) {
		StringBuffer sb = new StringBuffer(sAPDU);

		// pad the hex command to a multiple of 8 bytes
		if (sb.length() % 16 != 0) {
			int l = 16 - sb.length() % 16;
			for (int i = 0; i < l / 2; i++) {
				sb.append("00");
			}
		}
		byte[] data = StringUtils.convertHexToBytes(sb.toString());
		byte[] tmp = new byte[8];

		// Each 8-byte slice is copied into the shared tmp buffer and sent in order, one
		// bulkTransfer per slice.
		int len = data.length / tmp.length;
		int cnt;
		for (int i = 0; i < len; i++) {
			System.arraycopy(data, i * 8, tmp, 0, tmp.length);
			cnt = connection.bulkTransfer(endpointOut, tmp, tmp.length,
					timeout);
			if (cnt < 0) {
				String err = "cmd send error,cnt =" + cnt + ",i=" + i;
			}
		}
	}

	/**
	 * The connected check makes listeners hear about a connection once, until fireDisconnected
	 * clears the flag.
	 */
	private void fireConnected() {
		if (connected) {
			return;
		}
		connected = true;
		SwipeEvent evt;
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			evt = new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED,
					"Device is connected!");
			((SwipeListener) iterator.next()).onConnected(evt);
		}
	}

	/**
	 * After notifying listeners it calls close(), which clears device so the next connect() scans
	 * the device list again.
	 */
	public static void fireDisconnected(UsbHandler handler) {
		handler.connected = false;
		SwipeEvent evt;
		for (Iterator iterator = handler.listeners.iterator(); iterator.hasNext();) {
			evt = new SwipeEvent(handler, SwipeEvent.TYPE_DISCONNECTED,
					"Device is disconnected!");
			((SwipeListener) iterator.next()).onDisconnected(evt);
		}
		handler.close();
	}

	/**
	 * Needs connected to be true already and returns a USBConstants code for the first step that
	 * fails; on success the reader thread is running and USB_STATUS_OK is returned.
	 */
	private int setupConnection() {
		if (!isConnected()) {
			return USBConstants.USB_DEVICE_DISCONN;
		}
		try {
			if (!usbManager.hasPermission(device)) {
				return USBConstants.USB_NO_PERMISSION;
			}
			connection = usbManager.openDevice(device);
			if (connection == null) {
				return USBConstants.USB_DEVICE_OPENERR;
			}
		} catch (Exception e) {
			e.getMessage();
		}

		int if_cnt = device.getInterfaceCount();
		String log = "usbManager.openDevice ,Interface Count=" + if_cnt;

		// Only the first interface is used, whatever getInterfaceCount reports.
		usbInterface = device.getInterface(0);
		if (usbInterface == null) {
			return USBConstants.USB_OPEN_INTERERR;
		}
		connection.claimInterface(usbInterface, true);
			
	    //endpoint
		int epc = usbInterface.getEndpointCount();
		if (if_cnt > 0) {
			// When several interrupt endpoints share a direction, the last one listed is kept;
			// both directions must be found or setup stops with USB_POINT_NULL.
			for (int little_if = 0; little_if < epc; little_if++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(little_if);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
						& endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
					endpointOut = endpoint;
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
						& endpoint.getDirection() == UsbConstants.USB_DIR_IN)
					endpointIn = endpoint;
			}
			if (endpointIn == null || endpointOut == null) {
				return USBConstants.USB_POINT_NULL;
			}
		} else {
			return USBConstants.USB_NO_ENDPOINT;
		}
		// openState is set and listeners get onStarted before the reader thread starts delivering
		// data.
		openState = 1;
		onStarted();
		reader = new UsbReader(this, endpointIn, connection);
		reader.start();
		return USBConstants.USB_STATUS_OK;
	}

	public static boolean isHandlerConnected(UsbHandler handler) {
		return handler.connected;
	}

	public static void notifyConnected(UsbHandler handler) {
		handler.fireConnected();
	}

	@Override
	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	/**
	 * Releases the claimed interface, forgets the device, stops the reader and closes the
	 * connection; each step checks for null, so calling it twice or before connecting does nothing
	 * harmful.
	 */
	public synchronized void close() {

		if (openState > 0 && connection != null) {
			connection.releaseInterface(usbInterface);
			openState = 0;
		}
		if (device != null) {
			device = null;
		}
		if (reader != null) {
			reader.stop();
		}
		if (connection != null) {
			connection.close();
			connection = null;
		}

	}

	@SuppressLint("InlinedApi")
	public synchronized int connect() {
		if (device != null) {
			return USBConstants.USB_HAS_CONNECTED;
		}
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return USBConstants.USB_GET_SERVICE_FAIL;
		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		Iterator<UsbDevice> iterator = deviceList.values().iterator();

		if (deviceList.size() <= 0) {
			return USBConstants.USB_NO_USB_DEVICE;
		} else {
			int vendorId;
			int productId;
			while (iterator.hasNext()) {
				UsbDevice usb = iterator.next();
				// If more than one attached device matches, the last one the iterator returns is
				// kept.
				if (usb.getVendorId() == 2049 && usb.getProductId() == 5) {
					this.device = usb;
				} else {
					vendorId = usb.getVendorId();
					productId = usb.getProductId();
					String usbInfo = String.format("VendorId:%d,ProductId:%d",
							vendorId, productId);
				}
			}
			if (device == null) {
				return USBConstants.USB_NOT_FIND_DEVICE;
			}
		}

		// This must come before setupConnection, which returns USB_DEVICE_DISCONN while connected
		// is still false.
		fireConnected();
		if (openState <= 0) {
			int val = this.setupConnection();
			// Any setup failure is reported as USB_STATUS_ERR, listeners are told the device is
			// disconnected, and close() clears device so a later connect() searches again.
			if (val != USBConstants.USB_STATUS_OK) {
				fireDisconnected(this);
				return USBConstants.USB_STATUS_ERR;
			}
			return val;
		}

		return USBConstants.USB_STATUS_OK;
	}

	@Override
	public String getDataWithCipherCode(String code) {

		int count = 0;
		int retry = retryCount + 1;
		while (retry > 0) {
			if (!isConnected()) {
				return null;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException localInterruptedException) {
			}

			// Cleared before each write so a reply left over from an earlier command is not taken
			// as this one's answer.
			response = null;
			writeCipherCode(code);
			count = 0;

			// With the default timeout of 3000 ms this polls every 100 ms, up to 30 times per
			// attempt.
			while ((this.response == null) && (count < this.timeout)) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException localInterruptedException1) {
				}
				count += 100;
			}
			// retry on no answer or on a reply that asks for a resend
			if ((this.response == null)
					|| (this.response
							.equalsIgnoreCase(CommandStrings.retryResponseFirst)
							|| this.response
									.equalsIgnoreCase(CommandStrings.retryResponseSecond) || this.response
							.equalsIgnoreCase(CommandStrings.retryResponseThird))) {
				retry--;
			} else {
				return this.response;
			}
		}
		// Reached only after every attempt is used up, so the result is null or the last resend
		// reply.
		return response;

	}

	@Override
	public int getRetryCount() {
		return this.retryCount;
	}

	@Override
	public int getTimeout() {
		return this.timeout;
	}

	public void initReceiver() {
		this.receiver = new UsbEventReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		this.context.registerReceiver(this.receiver, filter);
	}

	public boolean isAutoConn() {
		return this.autoConn;
	}

	@Override
	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		close();
		super.onDestroy();
	}

	@Override
	public void onParseData(String data) {

		if (data == null
				|| (!data.startsWith(CommandStrings.icInsertedPrefix)
						&& !data.startsWith(CommandStrings.icRemovedPrefix))) {
			this.response = data;
			SwipeEvent localSwipeEvent1;
			for (Iterator localIterator2 = this.listeners.iterator(); localIterator2
					.hasNext();) {
				localSwipeEvent1 = new SwipeEvent(this,
						SwipeEvent.TYPE_PARSEDATA, data);
				((SwipeListener) localIterator2.next())
						.onParseData(localSwipeEvent1);
			}
		} else {
			SwipeEvent localSwipeEvent2 = data
					.startsWith(CommandStrings.icInsertedPrefix) ? new SwipeEvent(
					this, SwipeEvent.TYPE_IC_INSERTED, data)
					: new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, data);

			// This runs on the reader thread, so the 200 ms pause also delays the next read.
			try {
				Thread.sleep(200L);
			} catch (InterruptedException localInterruptedException) {
			}
			for (Iterator localIterator1 = this.listeners.iterator(); localIterator1
					.hasNext();) {
				((SwipeListener) localIterator1.next())
						.onICDetected(localSwipeEvent2);
			}
		}
	}

	/**
	 * The start event is sent with type TYPE_PARSEDATA, and onStopped does the same.
	 */
	public void onStarted() {
		SwipeEvent localSwipeEvent = null;
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			localSwipeEvent = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA,
					"Device is started!");
			((SwipeListener) localIterator.next()).onStarted(localSwipeEvent);
		}
	}

	public void onStopped() {
		SwipeEvent localSwipeEvent = null;
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			localSwipeEvent = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA,
					"Device is stopped!");
			((SwipeListener) localIterator.next()).onStopped(localSwipeEvent);
		}
	}

	@Override
	public void removeSwipeListener(SwipeListener listener) {
		listeners.remove(listener);
	}

	public void setAutoConn(boolean autoConn) {
		this.autoConn = autoConn;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Exceptions are swallowed, so onDestroy still goes on to close() when the receiver was never
	 * registered or is already gone.
	 */
	@Override
	public void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void writeCipherCode(String code) {
		if (!isConnected() || endpointOut == null || connection == null) {
			return;
		}
		code = code.replaceAll(" ", "");
		
		// XOR checksum over all command bytes
		int check = 0;
		for (int i = 0; i < code.length(); i += 2) {
			if (i == 0) {
				check = Integer.parseInt(code.substring(i, i + 2), 16);
			} else {
				check ^= Integer.parseInt(code.substring(i, i + 2), 16);
			}
		}

		// The XOR of single bytes fits in one byte, so its hex form has one or two digits, and a
		// single digit gets a leading "0".
		if (Integer.toHexString(check).length() != 1) {
			sendCommand("02" + code + Integer.toHexString(check));
		} else {
			sendCommand("02" + code + "0" + Integer.toHexString(check));
		}
	}
}

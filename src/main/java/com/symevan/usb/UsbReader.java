/*
 * Reads the handler's interrupt IN endpoint on its own thread in 8-byte packets, collecting their
 * hex form until a read returns nothing. Each batch is joined into one message, checked by
 * checkResult, cut down to its payload by its length byte and passed to UsbHandler.onParseData.
 * start and stop toggle the running flag that ends the loop.
 */
package com.symevan.usb;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.symevan.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class UsbReader implements Runnable {

	private static String TAG = UsbReader.class.getSimpleName();
	private UsbEndpoint epIn;
	private boolean running = false;
	private StringBuffer tmp = new StringBuffer();
	private UsbHandler handler;
	private UsbDeviceConnection connection;
	/**
	 * Holds the hex text of each 8-byte packet of the current message and is emptied after each
	 * message is handled.
	 */
	private List data = Collections.synchronizedList(new LinkedList());

	public UsbReader(UsbHandler handler, UsbEndpoint epIn,
			UsbDeviceConnection connection) {
		this.epIn = epIn;
		this.connection = connection;
		this.handler = handler;
	}

	private boolean checkConnection() {
		if (handler != null && epIn != null && connection != null) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts a message only if it starts with byte 25, and then rejects it when the third byte is
	 * ff or 32 while the fourth byte is 3f.
	 */
	private boolean checkResult(String data) {
		if (!data.startsWith("25")) {
			return false;
		}

		String[] ret = data.replaceAll("..", "$0 ").split(" ");
		if ((!ret[2].equalsIgnoreCase("ff") && !ret[2]
				.equalsIgnoreCase("32")) || !ret[3].equalsIgnoreCase("3f")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void run() {
		byte[] tmpData = new byte[8];
		int length = tmpData.length;
		int status = 0;

		while ((this.running) && (checkConnection())) {
			try {
				
				while (true) {

					// The 30 ms timeout turns a quiet interval into the end of a message, because
					// a read of zero or fewer bytes leaves this loop.
					status = this.connection.bulkTransfer(this.epIn, tmpData,
							length, 30);

					if (status <= 0) {
						break;
					}
					this.data.add(StringUtils.convertBytesToHex(tmpData));
					Thread.sleep(5L);
				}
				
				if (this.data != null && this.data.size() > 0) {
					this.tmp.setLength(0);
					for (int i = 0; i < this.data.size(); i++) {
						this.tmp.append((String) this.data.get(i));
					}
					
					String ret = this.tmp.toString().trim();
					if (checkResult(ret)) {
						// For "2503AABBCC..." the length byte 03 gives dataLen (3 + 1) * 2 = 8, so
						// characters 4 to 7, "AABB", are passed on.
						int len = Integer.parseInt(ret.substring(2, 4), 16);
						int dataLen = (len + 1) * 2;
						String result = ret.substring(4, dataLen);
						this.handler.onParseData(result);
					} else {
						String response = "reader buffer:" + ret;
					}
					this.data.clear();
				}
				
			} catch (Exception e) {
				String err = "reader error:" + e.toString();
			}
			
			try {
				Thread.sleep(10L);
			} catch (Exception localException2) {
			}
		}
	}

	public void start() {
		if (this.data == null) {
			this.data = Collections.synchronizedList(new LinkedList());
		}
		this.running = true;
		new Thread(this).start();
	}

	/**
	 * Setting running to false ends run's loop after its current pass, and start() creates the
	 * buffer again.
	 */
	public void stop() {
		this.running = false;
		if (this.data != null) {
			this.data.clear();
			this.data = null;
		}
	}
}

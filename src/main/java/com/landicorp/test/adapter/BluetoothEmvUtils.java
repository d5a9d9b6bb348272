/*
 * Wraps the Bluetooth library's communication manager and a second adapter helper behind plain
 * methods that the EMV channel calls. Opening and data exchange go to the shared BluetoothManager,
 * with each open timed through startTime and endTime. Search goes through
 * CommunicationManagerBase, and bonding, adapter power and discovery go through BluetoothManager2.
 * searchBluetooth2 turns the asynchronous search into a blocking call by sharing targetAddress,
 * deviceFound and a ConditionVariable with the inner DiscoveryListener.
 */
package com.landicorp.test.adapter;

import android.content.Context;
import android.os.ConditionVariable;

import com.landicorp.bluetooth.BluetoothManager2;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.landicorp.test.util.ResponseUtils;

import java.util.List;

public class BluetoothEmvUtils {
	private static final String TAG = "landi_tag_mpaylib_BluetoothEmvUtils";

	BluetoothManager bluetoothManager;
	Context context;

	/**
	 * Set by searchBluetooth2 and compared by DiscoveryListener against each discovered
	 * identifier.
	 */
	String targetAddress = "";
	/**
	 * Reset to false before each search; only a matching discovery sets it, and searchBluetooth2
	 * returns it.
	 */
	boolean deviceFound = false;
	/**
	 * The listener opens it on a match or when the search completes. searchBluetooth2 blocks on it
	 * and then closes it, so the next search starts blocked again.
	 */
	ConditionVariable discoveryLock = new ConditionVariable();

	public BluetoothEmvUtils(Context appContext) {
		context = appContext;
		bluetoothManager = BluetoothManager.getInstance(context);
		adapterHelper = new BluetoothManager2(context);
	}

	/**
	 * Searches with both boolean flags set to true.
	 */
	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler, long timeout,
			Context appContext) {

		return CommunicationManagerBase.searchDevices(handler, true, true,
				timeout, appContext);
	}

	public int searchDevices(
			CommunicationManagerBase.DeviceSearchListener handler, boolean power,
			boolean currency, long timeout, Context appContent) {
		return CommunicationManagerBase.searchDevices(handler, power, currency,
				timeout, appContent);
	}

	/**
	 * Written around each open call; endTime minus startTime is the duration of the latest open.
	 */
	long startTime;
	long endTime;

	public int openDevice11(String device) {
		String msg = "openDevice(" + device + ")...";

		startTime = System.currentTimeMillis();

		int ret = bluetoothManager.openDevice(device);

		endTime = System.currentTimeMillis();

		msg = "openDevice(" + device + ") end.ret:" + ret + " ; coast time:"
				+ (endTime - startTime);

		return ret;
	}

	public int openDeviceWithCallback(String device,
			CommunicationCallBack callback) {
		String msg = "openDevice(" + device + ",callback)...";

		startTime = System.currentTimeMillis();

		int ret = bluetoothManager.openDevice(device, callback);

		endTime = System.currentTimeMillis();

		msg = "openDevice(" + device + ",callback) end.ret:" + ret
				+ " ; coast time:" + (endTime - startTime);

		return ret;
	}

	public int openDeviceWithPin(String device, String pin,
			CommunicationCallBack callback) {
		String msg = "openDeviceWithSetpin(" + device + "," + pin
				+ ",callback)...";

		startTime = System.currentTimeMillis();

		int ret = bluetoothManager.openDeviceWithSetpin(device, pin, callback);

		endTime = System.currentTimeMillis();

		msg = "openDeviceWithSetpin(" + device + "," + pin
				+ ",callback) end." + "ret:" + ret + " ; coast time:"
				+ (endTime - startTime);

		return ret;
	}

	public int exchangeData12(List<Byte> cmd, long timeout) {

		String msg = "exchangeData(cmd length:" + cmd.size() + " ," + timeout
				+ ")...";
		int ret = bluetoothManager.exchangeData(cmd, timeout);

		msg = "exchangeData(cmd length:" + cmd.size() + " ," + timeout
				+ ") end." + "ret:" + ret;

		return ret;
	}

	public int exchangeDataWithCallback(List<Byte> cmd, long timeout,
			CommunicationCallBack callback) {

		String msg = "exchangeData(cmd length:" + cmd.size() + " ," + timeout
				+ ",callback)...";
		int ret = bluetoothManager.exchangeData(cmd, timeout, callback);

		msg = "exchangeData(cmd length:" + cmd.size() + " ," + timeout
				+ ",callback) end." + "ret:" + ret;

		return ret;
	}

	public int exchangeBytes(byte[] bytes, long timeout) {
		return exchangeData12(ResponseUtils.toByteList(bytes), timeout);
	}

	public int exchangeBytesWithCallback(byte[] bytes, long timeout,
			CommunicationCallBack callback) {
		return exchangeDataWithCallback(ResponseUtils.toByteList(bytes),
				timeout, callback);
	}

	public String getLibVersion5() {
		String versionString = BluetoothManager.getLibVersion();
		String msg = "getLibVersion() = " + versionString;
		return versionString;
	}

	/**
	 * Returns false at once if the search call does not return 0. Otherwise it blocks until the
	 * listener opens the lock or timeout + 3000 ms pass. With timeout 10000, a search that never
	 * finds the target returns false after at most 13 s, or earlier once the search completes.
	 */
	public boolean searchBluetooth2(Context appContext, long timeout,
			String address) {

		targetAddress = address;
		deviceFound = false;
		int ret = this.searchDevices(new DiscoveryListener(), timeout,
				appContext);
		if (ret == 0) {
			discoveryLock.block(timeout + 3000L);
			discoveryLock.close();
		}

		String msg = "searchBluetooth(" + timeout + " , " + address + " ) = "
				+ deviceFound;

		return deviceFound;
	}

	BluetoothManager2 adapterHelper;

	/**
	 * Stops discovery while bonding and restarts it afterwards whether or not bonding succeeded,
	 * then returns bondDevice's result.
	 */
	public boolean isDeviceReady(String address, boolean once) {
		adapterHelper.cancelDiscovery();
		boolean ret = adapterHelper.bondDevice(address, once);
		adapterHelper.startDiscovery();

		return ret;
	}

	/**
	 * Uses the same discovery pause as isDeviceReady around turning the adapter on or off.
	 */
	public boolean isAdapterReady(boolean on, boolean once) {
		adapterHelper.cancelDiscovery();
		boolean v = adapterHelper.enableBluetooth(on, once);
		adapterHelper.startDiscovery();

		return v;
	}

	public int cancelExchange6() {
		int ret = bluetoothManager.cancelExchange();
		String msg = "cancelExchange() end."

		+ "ret:" + ret;

		return ret;
	}

	public boolean isDeviceBonded(String address) {
		return adapterHelper.isBonded(address);
	}

	/**
	 * Unbonds the address inside the same discovery pause and returns unbondDevice's result.
	 */
	public boolean setDeviceSetting(String address, boolean once) {
		adapterHelper.cancelDiscovery();
		boolean v = adapterHelper.unbondDevice(address, once);
		adapterHelper.startDiscovery();

		return v;
	}

	public void closeResource() {
		bluetoothManager.closeResource();
	}

	public void closeDevice() {
		bluetoothManager.closeDevice();
	}

	public int getRfCommMethodNum2() {
		int ret = BluetoothManager.getRfCommMethodNum();
		String msg = "getRfCommMethodNum() end."

		+ "ret:" + ret;

		return ret;
	}

	public boolean isBluetoothEnable() {
		boolean val = adapterHelper.isBluetoothOn();
		String msg = "isBluetoothEnable:" + val;
		return val;
	}

	/**
	 * Reports only through the outer deviceFound and discoveryLock fields; it keeps no state of
	 * its own.
	 */
	class DiscoveryListener implements CommunicationManagerBase.DeviceSearchListener {

		/**
		 * A completed search wakes the waiter only when no match was seen; after a match the lock
		 * is already open.
		 */
		public void onSearchComplete() {
			if (!deviceFound)
				discoveryLock.open();
		}

		public void onDeviceDiscovered(DeviceInfo bluetoothDevice) {
			String msg = "discoverOneDevice name:" + bluetoothDevice.getName()
					+ " mac:" + bluetoothDevice.getIdentifier();
			// Uses exact, case-sensitive string equality between the identifier and targetAddress.
			if (bluetoothDevice.getIdentifier().equals(targetAddress)) {
				deviceFound = true;
				discoveryLock.open();
			}
		}

	}

}

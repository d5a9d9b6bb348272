/*
 * Turns Bluetooth broadcasts into handler messages and shared connection flags. A found device is
 * sent to the Handler as message 1. ACL connect and disconnect events only count when the device
 * address equals BlueToothConfig.currentBtAddress. A matching connect sets
 * BlueToothUtil.ACL_BT_CONN_STATE. A matching disconnect clears that flag, posts message 4,
 * forgets the address and calls BlueToothApi.disconnectDevice. The adapter turning off resets all
 * of this state the same way, but sends no message.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cylalix.bluetooth.manage.inter.IBlueToothMsg;
import com.cylalix.bluetoothsdk.BlueToothApi;

/**
 * Bluetooth related broadcast listener class
 */

public class BlueToothReceiver extends BroadcastReceiver implements
		IBlueToothMsg {
	private Handler mHandler;

	/**
	 * The Handler gets what=1 with the found BluetoothDevice as obj, and what=4 with no obj when
	 * the tracked device drops.
	 */
	public BlueToothReceiver(Handler mHandler) {
		this.mHandler = mHandler;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 接收到广播后获取当前Action
		String action = intent.getAction();

		Bundle extras = intent.getExtras();
		Object[] obj = extras.keySet().toArray();
		String[] p = new String[obj.length];
		for (int i = 0; i < obj.length; i++) {
			p[i] = String.valueOf(extras.get(obj[i].toString()));
		}
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 搜索到蓝牙设备
			// 获取传递来的设备
			BluetoothDevice btd = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// 发送消息至Handler处理
			Message msg = mHandler.obtainMessage(1, btd);
			msg.sendToTarget();
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {// 蓝牙设备连接时
			BluetoothDevice btd = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Connection broadcasts that carry no device extra are ignored.
			if (btd == null) {
				return;
			}
			final String btAddress = btd.getAddress();
			final String btName = btd.getName();
			System.out
					.println("connect:btName = " + btName + "  btAddress = " + btAddress);
			String currentBtAddress = BlueToothConfig.currentBtAddress;
			// The null check is needed because currentBtAddress is set to null on disconnect and
			// on adapter off. Events from any other address are only logged.
			if (currentBtAddress != null
					&& currentBtAddress.equals(btAddress)) {
				BlueToothUtil.ACL_BT_CONN_STATE = true;
			} else {
				System.out.println("receive connected broadcast from other device");
				System.out.println("currentBtAddress = " + BlueToothConfig.currentBtAddress + " btAddress = " + btAddress);
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			BluetoothDevice btd = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (btd == null) {
				return;
			}
			final String btAddress = btd.getAddress();
			final String btName = btd.getName();
			System.out
					.println("disconnect:btName = " + btName + "  btAddress = " + btAddress);
			String currentBtAddress = BlueToothConfig.currentBtAddress;

			if (currentBtAddress != null
					&& currentBtAddress.equals(btAddress)) {
				BlueToothUtil.ACL_BT_CONN_STATE = false;
				// The message is only queued, so by the time the Handler runs, currentBtAddress
				// has already been set to null below.
				mHandler.obtainMessage(4).sendToTarget();
				BlueToothConfig.currentBtAddress = null;
				BlueToothApi.disconnectDevice();
			} else {
				System.out.println("receive disconnected broadcast from other device");
				System.out.println("currentBtAddress = " + BlueToothConfig.currentBtAddress + " btAddress = " + btAddress);
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 本地设备蓝牙状态发生变化时
			// The current state is read from the default adapter rather than from the intent's
			// extras. Only STATE_OFF acts; every other state falls through the switch with no
			// effect.
			int state_off = BluetoothAdapter.getDefaultAdapter().getState();
			switch (state_off) {
			case BluetoothAdapter.STATE_OFF:
				BlueToothUtil.ACL_BT_CONN_STATE = false;
				BlueToothConfig.BT_CONN_STATE = false;
				BlueToothConfig.currentBtAddress = null;

				BlueToothApi.disconnectDevice();
				break;

			}
		}
	}
}

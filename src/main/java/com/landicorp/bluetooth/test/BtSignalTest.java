package com.landicorp.bluetooth.test;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Bluetooth signal test, opened from the Bluetooth screen: asks the system to make this device
 * discoverable, then searches and lists each device found with its signal strength.
 */
public class BtSignalTest extends Activity {
	/** How long the device stays discoverable, in seconds. */
	private static final int DISCOVERABLE_SECONDS = 120;

	TextView signalView;
	BluetoothAdapter adapter;

	BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
			if (device != null) {
				signalView.append("Name:" + device.getName() + " ; mac: " + device.getAddress() + " ; rssi: " + rssi + " dBm\r\n");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signalView = new TextView(this);
		signalView.setText("设置蓝牙可被搜索到。。。\r\n");
		setContentView(signalView);
		adapter = BluetoothAdapter.getDefaultAdapter();
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		Intent discoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
		startActivity(discoverable);
		adapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
	}
}

/*
 * Caches the latest battery state by registering an inner receiver for the sticky
 * ACTION_BATTERY_CHANGED broadcast. The receiver writes level, voltage, temperature, scale, status
 * and health into the outer fields, and the getters read them back. registerReceiver must be
 * called first, otherwise every getter returns 0. The receiver field doubles as a guard, so
 * repeated register or unregister calls do nothing.
 */
package com.landicorp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.landicorp.logging.AppLogger;

public class LTBattery {
	private static final String TAG = "landi_tag_andcomlib_LTBattery";
	Context context;
	BatteryReceiver receiver = null;

	public LTBattery(Context context) {
		super();
		this.context = context;
	}

	public void registerReceiver() {
		if (receiver == null) {
			receiver = new BatteryReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.setPriority(1000);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// Because the battery broadcast is sticky, registering delivers the last known state
			// right away, so the fields fill without waiting for the next battery change.
			context.registerReceiver(receiver, intentFilter);
		}

	}

	public void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Cleared so that a later registerReceiver creates and registers a fresh receiver.
			receiver = null;
		}

	}

	public int getLevel() {
		return level;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getTemperature() {
		return temperature;
	}

	public int getScale() {
		return scale;
	}

	int level;// 获得当前电量
	int voltage;// 获得电池电压
	int temperature;// 获得电池温度
	int scale;// 获得电池总电量
	int status;// 充电状态
	String statusText;
	int health;

	public int getBatteryPercent() {
		// Covers the time before the first broadcast, when scale is still 0 and the division would
		// throw ArithmeticException.
		if (scale == 0) {
			return 0;
		}
		// Integer division truncates: level 57 of scale 100 gives 57, and level 199 of scale 200
		// gives 19900 / 200 = 99.
		return level * 100 / scale;
	}

	String healthText;

	public class BatteryReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// The action check makes the receiver ignore any other intent delivered to it.
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 获得当前电量
				voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);// 获得电池电压
				// The platform reports temperature in tenths of a degree Celsius, so 285 means
				// 28.5 °C.
				temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);// 获得电池温度
				// Defaults to 100 when the extra is missing, so the percentage can still be
				// computed; level defaults to 0 in the same case.
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// 获得电池总电量
				status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);// 充电状态

				// A status code not listed here leaves statusText as it was after the previous
				// broadcast, or null before the first one.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					statusText = "未知道状态";
					break;
				case BatteryManager.BATTERY_STATUS_CHARGING:
					statusText = "充电状态";
					break;

				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusText = "放电状态";
					break;

				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					statusText = "未充电";
					break;

				case BatteryManager.BATTERY_STATUS_FULL:
					statusText = "充满电";
					break;
				}
				health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,// 电池健康状态
						BatteryManager.BATTERY_HEALTH_UNKNOWN);
				// Health values not listed here, such as cold or unspecified failure, leave
				// healthText unchanged from the previous broadcast.
				switch (health) {
				case BatteryManager.BATTERY_HEALTH_UNKNOWN:
					healthText = "未知错误";
					break;

				case BatteryManager.BATTERY_HEALTH_GOOD:
					healthText = "状态良好";
					break;

				case BatteryManager.BATTERY_HEALTH_OVERHEAT:
					healthText = "电池过热";
					break;

				case BatteryManager.BATTERY_HEALTH_DEAD:
					healthText = "电池没有电";
					break;

				case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
					healthText = "电池电压过高";
					break;

				}

				AppLogger.logVerbose(TAG, "batteryN:" + level);
				AppLogger.logVerbose(TAG, "batteryV:" + voltage);
				AppLogger.logVerbose(TAG, "batteryT:" + temperature);
				AppLogger.logVerbose(TAG, "batteryS:" + scale);
				AppLogger.logVerbose(TAG, "电池电量百分比:" + level * 100 / scale + "%");
				AppLogger.logVerbose(TAG, "电池状态：" + statusText);
				AppLogger.logVerbose(TAG, "电池健康状态：" + healthText);
			}

		}

	}

}

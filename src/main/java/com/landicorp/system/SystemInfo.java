/*
 * Gathers device and system facts as static helpers. Build fields come from android.os.Build;
 * screen metrics come from an Activity's default display. CPU frequencies and memory are read from
 * sysfs and procfs files, and the Bluetooth and Wi-Fi addresses from their system services.
 * printSystemInfo logs most of these together with an estimate of the screen diagonal. When a file
 * cannot be read, the CPU readers return -1 or 0 and total memory reports 0 bytes.
 */
package com.landicorp.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;

import com.landicorp.logging.AppLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
	private static final String TAG = "landi_tag_andcomlib_System";

	public static String getSdkVersion() {
		return android.os.Build.VERSION.SDK;
	}

	public static String getDevice() {
		return android.os.Build.DEVICE;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	public static String getCpuAbi() {
		return android.os.Build.CPU_ABI;
	}

	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	@SuppressWarnings("deprecation")
	private static Display getDefaultDisplay2(Context context) {
		// The cast means every screen helper needs an Activity as its context; an application or
		// service context throws ClassCastException here.
		return ((Activity) context).getWindowManager().getDefaultDisplay();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		return getDefaultDisplay2(context).getWidth();
	}

	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Context context) {
		return getDefaultDisplay2(context).getHeight();
	}

	public static int getWidthPixels(Context context) {
		// Each metric helper builds a fresh DisplayMetrics and queries the display again, so
		// width, height and density are three separate queries.
		DisplayMetrics dm = new DisplayMetrics();
		getDefaultDisplay2(context).getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getHeightPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		getDefaultDisplay2(context).getMetrics(dm);
		return dm.heightPixels;
	}

	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		getDefaultDisplay2(context).getMetrics(dm);
		return dm.density;
	}

	/**
	 * 获取cpu最大频率（单位KHZ）
	 */
	public static int getMaxCpuFreq() {
		BufferedReader maxIn = null;
		// -1 is the failure value; because the catch covers Exception, a missing file, an empty
		// file (readLine returns null) or non-numeric text all end here.
		int curMax = -1;
		try {
			maxIn = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			// KHZ
			curMax = Integer.parseInt(maxIn.readLine().trim());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != maxIn) {
				try {
					maxIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return curMax;

	}

	public static String getBluetoothAddress() {

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth hardware, so null is returned instead
		// of an address.
		if (bluetoothAdapter == null) {
			AppLogger.logVerbose(TAG, "bluetooth is not support");
			return null;
		}

		return bluetoothAdapter.getAddress();

	}

	/**
	 * 获取cpu最小频率（单位KHZ）
	 */
	public static int getMinCpuFreq() {
		BufferedReader minIn = null;
		// Only file and I/O errors are caught here, so an empty file or non-numeric text throws a
		// runtime exception to the caller instead of returning -1.
		int curMin = -1;
		try {
			minIn = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
			// KHZ
			curMin = Integer.parseInt(minIn.readLine().trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != minIn) {
				try {
					minIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return curMin;
	}

	/**
	 * 获取cpu当前频率（单位KHZ）
	 */
	public static int getCurrentCpuFreq() {
		BufferedReader curBur = null;
		// Starts at 0 rather than -1, so an unreadable file reports 0 kHz.
		int curFreq = 0;
		try {
			// Only cpu0 is read, and scaling_cur_freq changes over time, so two calls can return
			// different values.
			curBur = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
			// KHZ
			curFreq = Integer.parseInt(curBur.readLine().trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != curBur) {
				try {
					curBur.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return curFreq;
	}

	/**
	 * 获取cpu核心数,使用jdk自带的Runtime计算
	 */
	public static int getCpuCoreCount() {
		Runtime runtime = Runtime.getRuntime();
		// Counts the processors available to the VM at the moment of the call, which can differ
		// from the physical core count when cores are offline.
		return runtime.availableProcessors();
	}

	/**
	 * 获取当前可用内存大小
	 */
	public static String getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// formatFileSize turns the byte count into a readable string with units chosen by the
		// platform, such as "1.23 GB".
		return Formatter.formatFileSize(context, mi.availMem);
	}

	/**
	 * 获取系统总内存大小
	 */
	public static String getTotalMemory(Context context) {
		String str1 = "/proc/meminfo";
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;
		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Only the first line of /proc/meminfo is read, expected to look like "MemTotal:
			// 2048000 kB"; splitting on whitespace gives "2048000" at index 1, and 2048000 * 1024
			// = 2097152000 bytes.
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			// The 1024L makes the product a long, so large kB values do not overflow int.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails, the count stays 0 and the formatted string shows zero bytes.
		return Formatter.formatFileSize(context, initial_memory);
	}

	public static String getKernelVersion() {
		String kernelVersion = null;
		String path = "/proc/version";
		BufferedReader bufferedReader = null;
		FileReader fileReader = null;

		try {
			fileReader = new FileReader(path);
			bufferedReader = new BufferedReader(fileReader, 8192);
			// Only the first line is kept; /proc/version holds the whole kernel banner on that
			// line.
			kernelVersion = bufferedReader.readLine();
			AppLogger.logVerbose(TAG, "version = " + kernelVersion);
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return kernelVersion;
	}

	public static String getMacAddress2(Context context) {
		WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = mgr.getConnectionInfo();
		return wi.getMacAddress();

	}

	public static void printSystemInfo(Context context) {
		// Needs an Activity context, because the three screen calls go through getDefaultDisplay2.
		int widthPixels = SystemInfo.getWidthPixels(context);
		int heightPixels = SystemInfo.getHeightPixels(context);
		float density = SystemInfo.getDensity(context);
		AppLogger.logVerbose(TAG, "sdkVersion:" + SystemInfo.getSdkVersion());

		AppLogger.logVerbose(TAG, "device:" + SystemInfo.getDevice());
		AppLogger.logVerbose(TAG, "model:" + SystemInfo.getModel());
		AppLogger.logVerbose(TAG, "Density:" + SystemInfo.getDensity(context));
		// Estimates the diagonal in inches as the pixel diagonal over 160 * density, since density
		// 1.0 corresponds to 160 dpi; for example, 1080x1920 at density 3.0 gives sqrt(4852800) ≈
		// 2203 pixels / 480 ≈ 4.59.
		double abc = Math.sqrt(heightPixels * heightPixels + widthPixels * widthPixels) / (160 * density);
		AppLogger.logVerbose(TAG, "pix:" + widthPixels + "*" + heightPixels + ";abc:" + abc);
		AppLogger.logVerbose(TAG, "maxCup:" + SystemInfo.getMaxCpuFreq() + "; min:" + SystemInfo.getMinCpuFreq() + ";current:" + SystemInfo.getCurrentCpuFreq());
		AppLogger.logVerbose(TAG, "CPU NUM :" + SystemInfo.getCpuCoreCount());
		// Total memory comes from /proc/meminfo while available memory comes from ActivityManager,
		// so the two figures come from different sources.
		AppLogger.logVerbose(TAG, "memoryInfo:" + SystemInfo.getTotalMemory(context) + "curMemory:" + SystemInfo.getAvailableMemory(context));
	}

}

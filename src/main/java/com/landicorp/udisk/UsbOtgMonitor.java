/*
 * Reports whether an OTG disk is mounted at one directory, which the constructor picks from the
 * system release version. The first query probes by creating and deleting a test directory, and
 * later queries follow the last media broadcast that OtgReceiver recorded for that directory.
 * getMountPath builds its result from mountPath, which only a successful probe or a broadcast for
 * rootDir sets. Broadcasts count only between registerReceiver and unregisterReceiver, and both
 * calls are guarded, so repeating either does nothing.
 */
package com.landicorp.udisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.logging.AppLogger;
import com.landicorp.system.SystemInfo;

import java.io.File;

public class UsbOtgMonitor {
	private static final String logTag = "landi_tag_AndComLib_UDISKOTG";
	private static final String ejectAction = "android.intent.action.MEDIA_EJECT";
	Context context;
	/**
	 * Null means not registered, and it is reset to null after unregistering.
	 */
	OtgReceiver receiver = null;
	private String mountPath = null;
	private String lastAction = null;
	/**
	 * Cached answer, null until the first query.
	 */
	private String mountAction = null;
	String rootDir;
	public UsbOtgMonitor(Context cont) {
		context = cont;

		// An exact string comparison, so any other release uses the default directory.
		if ("4.2.2".equals(SystemInfo.getReleaseVersion())) {
			rootDir = "/mnt/usbdisk";
		} else {
			rootDir = "/mnt/udiskotg";
		}
	}
	private String resolveMountAction() {
		if (mountAction == null) {
			mountAction = probeMounted() ? Intent.ACTION_MEDIA_MOUNTED
					: Intent.ACTION_MEDIA_UNMOUNTED;
			// The early return means a broadcast received before the first query takes effect only
			// from the second query onward.
			return mountAction;
		}
		// With no broadcast recorded, the cached probe result is kept and the disk is not probed
		// again.
		if (lastAction == null) {
			AppLogger.logVerbose(logTag, "udiskOtgAction = null");
		} else {
			// lastAction and mountPath are set together in onReceive. Broadcasts for other paths
			// are ignored there and do not change the state. Any filtered action other than
			// ACTION_MEDIA_MOUNTED counts as not mounted.
			if (mountPath.equals(rootDir)) {
				mountAction = lastAction;
			}
		}
		return mountAction;
	}

	private boolean probeMounted() {
		boolean mounted = false;
		// A missing directory means not mounted, and no test directory is attempted.
		if (new File(rootDir + File.separator).exists() == false) {
			return false;
		}
		File tmp = new File(rootDir + File.separator
				+ "landicorp_uDiskMount_test");
		// A leftover test directory is removed first so that mkdir can succeed. mkdir works only
		// if the mount exists and is writable.
		if (tmp.exists()) {
			boolean deleted = tmp.delete();
			AppLogger.logVerbose(logTag, "delete otg file : " + deleted);
		}
		if (tmp.mkdir()) {
			mounted = true;
			mountPath = rootDir;
			boolean deleted = tmp.delete();
			AppLogger.logVerbose(logTag, "delete otg file : " + deleted);
		}

		return mounted;
	}

	public void registerReceiver() {
		AppLogger.logVerbose(logTag, "registerUDiskOtgBroadcastReceiver...");
		if (receiver == null) {
			receiver = new OtgReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(ejectAction);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// An IntentFilter with no data scheme matches only intents without data. Media
			// broadcasts carry file: URIs, so this scheme is needed.
			filter.addDataScheme("file");
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver() {
		AppLogger.logVerbose(logTag, "unRegisterUDiskOtgBroadcastReceiver...");
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	public boolean isMounted() {
		// Any other recorded action, such as SHARED, CHECKING or REMOVED, counts as not mounted.
		return resolveMountAction().equals(Intent.ACTION_MEDIA_MOUNTED);
	}

	public String getMountPath() {
		if (isMounted()) {
			// mountPath is non-null here, because a MOUNTED answer comes from a successful probe
			// or a broadcast, and both set it to rootDir.
			return mountPath + File.separator;
		} else {
			return null;
		}

	}
	class OtgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String path = intent.getData().getPath();

			AppLogger.logVerbose(logTag,
					"@@@@@@@@@@@@@@@@@@@@@@@@@@@usb broadcast action:" + action);
			AppLogger.logVerbose(logTag,
					"@@@@@@@@@@@@@@@@@@@@@@@@@@@@usb broadcast path:" + path);

			// A broadcast for another volume is ignored, so it cannot change this disk's state.
			if (rootDir.equals(path)) {
				lastAction = action;
				mountPath = path;
			}

		}
	}
}

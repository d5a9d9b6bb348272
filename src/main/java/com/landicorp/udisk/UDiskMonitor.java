/*
 * Reports whether a removable disk is mounted at one directory, which the constructor picks from
 * the system release version. The first query probes the filesystem by creating and deleting a
 * test directory. After that, the answer follows the last media broadcast for that directory,
 * which UDiskReceiver records in lastAction and mountPath. Broadcasts update the state only
 * between registerReceiver and unregisterReceiver, and both calls are guarded, so repeating either
 * does nothing.
 */
package com.landicorp.udisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.logging.AppLogger;
import com.landicorp.system.SystemInfo;

import java.io.File;

public class UDiskMonitor {
	private static final String logTag = "landi_tag_AndComLib_UDISK";
	private static final String ejectAction = "android.intent.action.MEDIA_EJECT";
	Context context;
	String rootDir = "/mnt/udisk";
	/**
	 * Null means not registered.
	 */
	UDiskReceiver receiver = null;
	/**
	 * Set only to rootDir, either by a successful probe or by a broadcast for rootDir.
	 */
	private String mountPath = null;
	private String lastAction = null;
	/**
	 * Cached answer, null until the first query.
	 */
	private String mountAction = null;

	public UDiskMonitor(Context context) {
		this.context = context;
		// An exact string comparison, so any other release uses the default directory.
		if ("4.2.2".equals(SystemInfo.getReleaseVersion())) {
			rootDir = "/mnt/usbdisk2";
		} else {
			rootDir = "/mnt/udisk";
		}
	}


	private String resolveMountAction() {
		if (mountAction == null) {
			// The first query is decided only by the probe. A broadcast received before it takes
			// effect only from the second query onward.
			mountAction = probeMounted() ? Intent.ACTION_MEDIA_MOUNTED
					: Intent.ACTION_MEDIA_UNMOUNTED;
		} else {
			// With no broadcast recorded, the cached answer is kept and the disk is not probed
			// again.
			if (lastAction == null) {
				AppLogger.logVerbose(logTag, "udiskAction == null");
			} else {
				// mountPath is non-null here, because onReceive sets it together with lastAction.
				if (mountPath.equals(rootDir)) {
					mountAction = lastAction;
				}
			}
		}

		AppLogger.logVerbose(logTag, "getUdiskStatus:" + mountAction);

		return mountAction;
	}

	
	
	private boolean probeMounted() {
		boolean mounted = false;
		AppLogger.logVerbose(logTag, "DEBUG...");
		if (new File(rootDir + File.separator).exists() == false) {
			AppLogger.logVerbose(logTag, "judgeUdiskMountedByFile " + mounted);
			return false;
		}
		// A leftover test directory is removed first so that mkdir can succeed. mkdir works only
		// if the mount exists and is writable.
		File tmp = new File(rootDir + File.separator
				+ "landicorp_uDiskMount_test");
		if (tmp.exists()) {
			boolean deleted = tmp.delete();
			AppLogger.logVerbose(logTag, "delete udisk file : " + deleted);
		}
		if (tmp.mkdir()) {
			mounted = true;
			mountPath = rootDir;
			boolean deleted = tmp.delete();
			AppLogger.logVerbose(logTag, "delete udisk file : " + deleted);
		}

		AppLogger.logVerbose(logTag, "judgeUdiskMountedByFile " + mounted);
		return mounted;

	}

	public void registerReceiver() {
		AppLogger.logVerbose(logTag, "registerUDiskBroadcastReceiver...");
		if (receiver == null) {
			receiver = new UDiskReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_SHARED);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_CHECKING);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(ejectAction);
			// An IntentFilter with no data scheme matches only intents without data. Media
			// broadcasts carry file: URIs, so this scheme is needed.
			filter.addDataScheme("file");
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver() {
		AppLogger.logVerbose(logTag, "unRegisterUDiskBroadcastReceiver...");
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isMounted() {
		// Any other recorded action counts as not mounted, including SHARED and CHECKING.
		return resolveMountAction().equals(Intent.ACTION_MEDIA_MOUNTED);
	}

	public String getMountPath() {
		if (isMounted()) {
			return rootDir + File.separator;
		} else {
			return null;
		}

	}

	class UDiskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String path = intent.getData().getPath();

			AppLogger.logVerbose(logTag, "usb broadcast action:" + action);
			AppLogger.logVerbose(logTag, "usb broadcast path:" + path);

			// Broadcasts for other volumes (the OTG disk) must not hide this disk's last action.
			if (rootDir.equals(path)) {
				lastAction = action;
				mountPath = path;
			}

		}

	}
}

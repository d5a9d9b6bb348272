/*
 * Reads metadata about the calling application's own package through the PackageManager captured
 * at construction: package name, user-visible label and version name. Each getter queries the
 * manager again. A NameNotFoundException is printed and turned into a null result, so callers must
 * check every getter for null.
 */
package com.landicorp.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {
	private static final String TAG = "landi_tag_andcomlib_AppInfo";
	Context context;
	PackageManager packageManager;
	String packageName;

	public AppInfo(Context context) {
		super();
		this.context = context;
		this.packageName = context.getPackageName();
		this.packageManager = context.getPackageManager();
	}

	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			// GET_ACTIVITIES also fills in the activity list, although the callers here read only
			// packageName and versionName from the result.
			pi = this.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	private ApplicationInfo getApplicationInfo() {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = this.packageManager.getApplicationInfo(this.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	/**
	 * 获取包名
	 */
	public String getPackageName() {
		PackageInfo pi = getPackageInfo();
		if (pi != null) {
			// Returns the name as the package manager reports it, not the packageName field stored
			// in the constructor; both come from the same context.
			return pi.packageName;
		}
		return null;
	}

	/**
	 * 获取应用程序名称，这是用户看到的程序名称
	 */
	public String getAppLabel() {
		ApplicationInfo applicationInfo = getApplicationInfo();
		// 返回此应用程序的描述标签，如果它有，或只是返回它的 名称。
		if (applicationInfo != null) {
			String applicationName = (String) this.packageManager.getApplicationLabel(applicationInfo);
			return applicationName;
		}
		return null;

	}

	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称
	 */
	public String getVersionName() {
		PackageInfo pi = null;
		try {
			// Repeats the query of getPackageInfo inline instead of calling it, with the same flag
			// and the same null result on failure.
			pi = this.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			return pi.versionName;
		}
		return null;
	}

}

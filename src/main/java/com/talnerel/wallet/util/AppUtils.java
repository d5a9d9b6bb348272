/*
 * Reads package information: whether an APK file on disk can be parsed, the app's own version
 * name, and an advert check based on the release channel.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meituan.android.walle.WalleChannelReader;
import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;

public class AppUtils {
	/**
	 * getPackageArchiveInfo returns null when the archive can't be parsed as a package. That case
	 * and any exception both give false.
	 */
	public static final boolean isValidApk(String archiveFilePath) {
		try {
			PackageManager pgkManager = BaseApp.getAppContext().getPackageManager();
			LogUtils.info("archiveFilePath", archiveFilePath);
			PackageInfo info = pgkManager.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
			if (info == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        // If the package manager can't find this app's own package, the stack trace is printed and
        // "1.0.0" is returned instead.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }
    /**
     * 读取发布渠道，目前所有情况均返回 false
     */
    public static boolean isChannelAllowed() {
        // WalleChannelReader falls back to "publish" when the APK carries no channel.
        String channel = WalleChannelReader.getChannel(BaseApp.getAppContext(), "publish");
        if(!UserInfoUtils.isHideAdvert()){
            return UserInfoUtils.isHideAdvert();
        }else {
            if ("baidu".equals(channel)) {

                return false;
            } else if ("huawei".equals(channel)) {

                return false;
            } else if ("common".equals(channel)) {


                return false;
            } else if ("publish".equals(channel)) {


                return false;
            }
        }
        return false;
    }
}

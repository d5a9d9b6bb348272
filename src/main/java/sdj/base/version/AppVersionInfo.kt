package sdj.base.version

import android.content.Context
import android.content.pm.PackageManager

/**
 * The installed app's version name, as the crash-log upload and the settings screen send it.
 */
class AppVersionInfo {

    companion object helper {

        /**
         * The versionName from the package manager, or "" when the package cannot be read.
         */
        fun versionName(context: Context?): String {
            if (context == null) return ""
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

        fun getVersion(context: Context?): String = versionName(context)
    }
}

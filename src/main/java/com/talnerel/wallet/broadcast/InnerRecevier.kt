/*
 * Listens for the close-system-dialogs broadcast and shows a short toast that the app has gone to
 * the background. The toast appears only when the home or recent-apps key caused the broadcast
 * while one of this app's activities is on top. onReceive reads the reason extra, asks
 * isTopActivityOwnApp for the foreground check, and only then compares the reason with the two
 * stored values.
 */
package com.talnerel.wallet.broadcast

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.talnerel.base.BaseApp

class InnerRecevier : BroadcastReceiver() {
    private val reasonKey = "reason"
    private val recentAppsValue = "recentapps"
    private val homeKeyValue = "homekey"

    /**
     * True only when the top activity of the first running task belongs to this package. A null
     * context or no running task gives false.
     */
    private fun isTopActivityOwnApp(context: Context?): Boolean {
        var result = false
        context?.let {
            val activityManager =
                it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = activityManager.getRunningTasks(1)
            // Returns false at once when getRunningTasks gives an empty list or the first task has
            // no top activity.
            val componentInfo = taskInfo.firstOrNull()?.topActivity ?: return false
            val packageName = componentInfo.packageName
            if (!TextUtils.isEmpty(packageName) && packageName == it.packageName) {
                result = true
            }
        }
        return result
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The intent is asserted non-null, so a null intent throws before any check, and every
        // other action is ignored.
        val action = intent!!.action
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
            val reason = intent.getStringExtra(reasonKey)
            // A missing reason extra ends handling with no toast.
            reason?.let {
                if (isTopActivityOwnApp(context)) {
                    if (it == homeKeyValue || it == recentAppsValue) {
                        Toast.makeText(
                            BaseApp.getAppContext(),
                            "示例应用已被切换到后台，请谨慎操作",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}

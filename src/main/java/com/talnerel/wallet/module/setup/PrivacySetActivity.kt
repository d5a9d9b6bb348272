/*
 * Privacy settings screen whose three rows send the user to system settings. The permission and
 * location rows both open the app's settings page through AppSettingsOpener. The notification row
 * builds an Intent whose action and extras depend on the running SDK level, then starts it.
 */
package com.talnerel.wallet.module.setup

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActPrivacysetBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.AppSettingsOpener

class PrivacySetActivity : BaseActivity<SetUpViewModel, ActPrivacysetBinding>() {
    override fun layoutId(): Int = R.layout.act_privacyset

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.llPrivacyPermission.clickWithTrigger {
            AppSettingsOpener.openAppSettings(this@PrivacySetActivity)
        }
        mDatabind.llPrivacyLocation.clickWithTrigger {
            AppSettingsOpener.openAppSettings(this@PrivacySetActivity)
        }
        mDatabind.llPrivacyNotification.clickWithTrigger {
            // Open the notification settings page for this app, depending on the system version
            val intent = Intent()
            // Branches are tried from top to bottom and the first true one wins, so their order
            // matters. SDK 23 takes the second branch, SDK 19 the third, and SDK 20 or 15 to 18
            // the last.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", packageName)
                    // Levels 21 to 25 pass the package and the uid as two separate extras, instead
                    // of the single package extra used from 26 on.
                    intent.putExtra("app_uid", applicationInfo.uid)
                }
                Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT -> {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:$packageName")
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 -> {
                    // Only this branch adds NEW_TASK. The others start the settings screen in the
                    // current task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", packageName, null)
                }
            }
            startActivity(intent)

        }

    }
}

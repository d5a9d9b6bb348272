/*
 * Shows a screen that turns the app's accessibility mode on or off. The description, check icon
 * and button label come from UserInfoUtils.isAccessibility() when the view is built. A tap asks
 * for confirmation, and only a confirm flips the stored flag, finishes every activity in
 * ActivityStack and relaunches the app from its launcher entry.
 */
package com.talnerel.wallet.module.setup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.talnerel.base.util.ActivityStack
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityAccessibilitySetBinding
import com.talnerel.wallet.ext.clickWithRead
import com.talnerel.wallet.util.DialogUtil

class AccessibilitySetActivity : BaseActivity<SetUpViewModel, ActivityAccessibilitySetBinding>() {
    override fun layoutId(): Int = R.layout.activity_accessibility_set

    /**
     * The negative button only closes the dialog, so cancelling leaves the flag and the screen
     * unchanged.
     */
    private fun confirmToggleAccessibility(title: String, message: String) {
        DialogUtil.showConfirmDialog(
            this,
            title,
            message,
            "确认",
            "取消",
            object : DialogUtil.ConfirmDialogCallback {
                override fun onNegativeListener(dialog: DialogInterface?, which: DialogAction?) {
                    dialog?.dismiss()
                }

                override fun onPositiveListener(dialog: DialogInterface?, which: DialogAction?) {
                    dialog?.dismiss()
                    // Inverts whatever is stored now, so true becomes false and false becomes
                    // true.
                    UserInfoUtils.setAccessibility(!UserInfoUtils.isAccessibility())
                    // Closes every open screen so that none of them, built for the old mode, stays
                    // open under the relaunched app.
                    ActivityStack.finishAll()
                    // Restart the app so the new mode takes effect
                    val launcherIntent = packageManager
                        .getLaunchIntentForPackage(packageName)
                    // CLEAR_TOP means that if the launcher activity is still in the task, the
                    // activities above it are cleared instead of another copy being stacked.
                    launcherIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(launcherIntent)
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The label argument is read from the flag once, at setup, while the confirmation text
        // below is chosen again on each tap.
        mDatabind.btnAccessibilitySwitch.clickWithRead(if (UserInfoUtils.isAccessibility()) "关闭无障碍模式" else "开启无障碍模式") {
            val message = if (UserInfoUtils.isAccessibility()) {
                "确认关闭无障碍模式"
            } else {
                "确认开启无障碍模式"
            }
            confirmToggleAccessibility("提示", message)
        }
        mDatabind.tvAccessibilityDesc.text =
            if (UserInfoUtils.isAccessibility()) "无障碍模式已开启" else "字体更大，图标更大\n使用更便捷"
        mDatabind.ivAccessibilityOn.visibility =
            if (UserInfoUtils.isAccessibility()) View.VISIBLE else View.GONE
        mDatabind.btnAccessibilitySwitch.text =
            if (UserInfoUtils.isAccessibility()) "关闭无障碍模式" else "开启无障碍模式"
    }
}

/*
 * Settings screen that sends row taps to other screens, logs the user out through the view model,
 * and runs an in-app update flow. checkForUpdate fetches an UpdateInfo, and handleUpdateInfo
 * stores it and shows the update dialog. Its positive button checks storage permission, asking
 * AndPermission for it when missing. downloadUpdate then either installs an APK already on disk or
 * starts AppUpdateService behind a progress dialog, which DownloadProgressEvent posts on EventBus
 * advance or close. updateInfo and canShowUpdateDialog are shared by these steps, and updateInfo
 * must be assigned by handleUpdateInfo before any dialog or download method reads it.
 */
package com.talnerel.wallet.module.setup

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.talnerel.base.BaseApp
import com.talnerel.base.activity.SwitchEnvironmentActivity
import com.talnerel.base.util.ActivityStack
import com.talnerel.base.util.DialogUtils
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.callback.BaseCallbackObserver
import com.talnerel.http.common.event.DataEvent
import com.talnerel.http.common.event.DownloadProgressEvent
import com.talnerel.http.core.api.HttpApiManager
import com.talnerel.http.entity.update.GetUpdateInfoParam
import com.talnerel.http.entity.update.UpdateInfo
import com.talnerel.http.storage.StoragePaths
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.init.InitActivity
import com.talnerel.wallet.activity.login.NewLoginActivity
import com.talnerel.wallet.activity.version.VersionActivity
import com.talnerel.wallet.databinding.ActivitySettingBinding
import com.talnerel.wallet.download.AppUpdateService
import com.talnerel.wallet.ext.clickWithRead
import com.talnerel.wallet.main.HomeAppConfig
import com.talnerel.wallet.util.AppUtils
import com.talnerel.wallet.util.WalletUtils
import com.zenbetec.environmentswitcher.bean.EnvironmentBean
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener


import app.util.parseState as handleResult

import java.io.File

import org.apache.commons.lang3.StringEscapeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implementing PermissionListener lets AndPermission report the storage request outcome back to
 * onSucceed and onFailed, routed through onRequestPermissionsResult.
 */
class SetUpActivity : BaseActivity<SetUpViewModel, ActivitySettingBinding>(), PermissionListener {
    // 是否需要重新弹出更新确认框
    private var canShowUpdateDialog = true
    /**
     * Stays null until showProgressDialog runs; each later download replaces the reference with a
     * new dialog.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Being lateinit, reading it before handleUpdateInfo assigns it throws, so showUpdateDialog,
     * onUpdateNegative and downloadUpdate may only run after a successful update check.
     */
    private lateinit var updateInfo: UpdateInfo
    /**
     * Sent to AppUpdateService as the "download_id" extra.
     */
    private val downloadId = 0x0a
    /**
     * The same code is used for the runtime permission request and for the settings dialog after a
     * permanent denial.
     */
    private val permissionRequestCode = 500


    /**
     * AndPermission calls this when a rationale should be shown; the dialog it opens either
     * resumes or cancels the pending request.
     */
    private val rationaleListener = RationaleListener { requestCode, rationale ->
        showRationaleDialog(this@SetUpActivity, requestCode, rationale)
    }



    override fun layoutId(): Int = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        // In accessibility mode the rows get larger title and value text, and the accessibility
        // row's value shows the enabled or disabled state.
        if (UserInfoUtils.isAccessibility()) {
            mDatabind.privacySet.setTitleTextSize(20f)

            mDatabind.accessibilitySet.setTitleTextSize(20f)
            mDatabind.accessibilitySet.setValueTextSize(16f)


            mDatabind.evAbout.setTitleTextSize(20f)
            mDatabind.evAbout.setValueTextSize(16f)


            mDatabind.evChangeEnvironment.setTitleTextSize(20f)

            mDatabind.evPwdChange.setTitleTextSize(20f)
            mDatabind.evCheckUpdate.setTitleTextSize(20f)
            mDatabind.evLogoutAccount.setTitleTextSize(20f)



            mDatabind.accessibilitySet.setmValue("已开启")
        } else {
            mDatabind.accessibilitySet.setmValue("未开启")
        }
        mDatabind.privacySet.clickWithRead(mDatabind.privacySet.getmTitle()) {
            startActivity(Intent(this@SetUpActivity, PrivacySetActivity::class.java))
        }
        mDatabind.accessibilitySet.clickWithRead(mDatabind.accessibilitySet.getmTitle()) {
            startActivity(Intent(this@SetUpActivity, AccessibilitySetActivity::class.java))
        }
        mDatabind.evAbout.clickWithRead(mDatabind.evAbout.getmTitle()) {
            startActivity(Intent(this@SetUpActivity, VersionActivity::class.java))
        }
        mDatabind.evChangeEnvironment.clickWithRead(mDatabind.evChangeEnvironment.getmTitle()) {
            switchEnvironment()
        }
        mDatabind.evPwdChange.clickWithRead(mDatabind.evPwdChange.getmTitle()) {
            startActivity(Intent(this@SetUpActivity, ChangePasswordActivity::class.java))
        }
        mDatabind.btnLogout.clickWithRead(mDatabind.btnLogout.text.toString()) { showLogoutDialog() }
        mDatabind.evLogoutAccount.clickWithRead(mDatabind.evLogoutAccount.getmTitle()) {
            startActivity(Intent(this@SetUpActivity, LogoutAccountActivity::class.java))
        }
        mDatabind.evCheckUpdate.clickWithRead(mDatabind.evCheckUpdate.getmTitle()) {
            checkForUpdate()
        }
        // These rows and the divider are hidden regardless of the branch above, so their click
        // handlers only run if something shows the rows again.
        mDatabind.evChangeEnvironment.visibility = View.GONE
        mDatabind.accessibilitySet.visibility = View.GONE
        mDatabind.divider.visibility = View.GONE
        // The about row shows the installed version name; if the package lookup fails, the error
        // is only printed and the row keeps its default value.
        val pm = packageManager
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            val vName = pi.versionName
            mDatabind.evAbout.setmValue(getString(R.string.about_version, vName))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Needed for onUpdate to receive download progress; onDestroy undoes it.
        EventBus.getDefault().register(this@SetUpActivity)
    }

    override fun createObserver() {
        super.createObserver()
        // On a successful logout the saved user info and home config are cleared, every stacked
        // activity is finished, and the login screen is opened before this one finishes.
        mViewModel.logoutResult.observe(this) {
            handleResult(it, {
                UserInfoUtils.clearUserInfo(BaseApp.getAppContext())
                HomeAppConfig.clear(BaseApp.getAppContext())
                ActivityStack.finishAll()
                startActivity(Intent(this, NewLoginActivity::class.java))
                finish()
            })
        }
    }
    /**
     * 显示授权失败的dialog
     */
    private fun showAuthFailedDialog() {
        DialogUtils.showMessageDialog(this, getString(R.string.alert_message_warning), "授权失败，无法安装更新", getString(R.string.alert_message_confirm)) { dialog: DialogInterface, action: DialogAction ->
            dialog.dismiss()
        }

    }

    /**
     * 显示下载过程中出错提示用户的dialog
     */
    private fun showDownloadErrorDialog() {
        DialogUtils.showMessageDialog(this, getString(R.string.alert_message_warning), "下载更新发生错误，请尝试从公众号中下载更新", getString(R.string.alert_message_confirm)) { dialog: DialogInterface, action: DialogAction ->
            dialog.dismiss()
        }
    }

    /**
     * 显示更新的对话框
     */
    fun showUpdateDialog() {
        // canShowUpdateDialog is false while the dialog is open and is set back to true by either
        // button, so repeated update checks or a permission failure cannot stack dialogs.
        if (!canShowUpdateDialog) {
            return
        }
        var ignoreButton: String = resources.getString(R.string.next_time)
        // For isUpdate "C" the negative label becomes an empty string instead of the next-time
        // text; together with cancelable(false), back and outside taps cannot close the dialog
        // either.
        if ("C" == updateInfo.isUpdate) {
            ignoreButton = ""
        }
        val updatedDialog = MaterialDialog.Builder(this).title(R.string.update_title)
        // The description is unescaped from JSON escapes first, so a received sequence like \n is
        // shown as a real line break.
        updatedDialog.content(StringEscapeUtils.unescapeJson(updateInfo.description))
                .positiveColor(resources.getColor(R.color.color_ff481a_100))
                .positiveText(R.string.update)
                .negativeText(ignoreButton)
                .positiveColorRes(R.color.white)
                .btnSelector(R.drawable.update_dialog_selector, DialogAction.POSITIVE)
                .theme(Theme.LIGHT)
                .cancelable(false)
                .onPositive { dialog: MaterialDialog, action: DialogAction -> onUpdatePositive(this@SetUpActivity, dialog, action) }
                .onNegative { dialog: MaterialDialog, action: DialogAction -> onUpdateNegative(this@SetUpActivity, dialog, action) }
                .show()
        // Set only after show(), so a call that returned early at the guard leaves the flag
        // unchanged.
        canShowUpdateDialog = false
    }


    private fun onUpdateNegative(activity: SetUpActivity, dialog: MaterialDialog, action: DialogAction) {
        // Records this version as ignored through UserInfoUtils before closing and allowing the
        // dialog to show again.
        UserInfoUtils.setIgnoreVersion(activity, updateInfo.version)
        dialog.dismiss()
        canShowUpdateDialog = true
    }

    private fun onUpdatePositive(activity: SetUpActivity, dialog: MaterialDialog, action: DialogAction) {
        dialog.dismiss()
        canShowUpdateDialog = true
        // Only write access to external storage is checked. If it is granted, the download starts
        // at once; otherwise the result of the request arrives later in onSucceed or onFailed.
        val hasPermission = AndPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasPermission) {
            activity.downloadUpdate()
        } else {
            WalletUtils.requestPermissions(this@SetUpActivity, permissionRequestCode, rationaleListener, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun showRationaleDialog(activity: SetUpActivity, requestCode: Int, rationale: Rationale) {
        val alertDialog = AlertDialog.Builder(activity)
        // The resume button continues the pending AndPermission request and the cancel button
        // abandons it; both close this dialog first.
        alertDialog.setTitle(R.string.alert_message_warning).setMessage(R.string.request_wallet_permission).setPositiveButton(R.string.va_resume) { dialog: DialogInterface, which: Int -> onRationaleResume(rationale, dialog, which) }
        alertDialog.setNegativeButton(R.string.va_cancel) { dialog: DialogInterface, which: Int -> onRationaleCancel(rationale, dialog, which) }
        alertDialog.show()
    }

    private fun onRationaleCancel(rationale: Rationale, dialog: DialogInterface, which: Int) {
        dialog.cancel()
        rationale.cancel()
    }

    private fun onRationaleResume(rationale: Rationale, dialog: DialogInterface, which: Int) {
        dialog.cancel()
        rationale.resume()
    }


    private fun handleUpdateInfo(updateInfo: UpdateInfo?) {
        // A missing response or an empty isUpdate is dropped silently, with no toast.
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.isUpdate)) {
            return
        }
        this.updateInfo = updateInfo
        // "Y" and "C" open the dialog; any other non-empty value, for example "N", only shows the
        // already-up-to-date toast.
        if ("Y" == updateInfo.isUpdate || "C" == updateInfo.isUpdate) {
            showUpdateDialog()
        } else {
            MessageUtils.showToast(null, "当前已是最新版本!")
        }
    }

    private fun downloadUpdate() {
        // The file name is the text after the last separator in the URL, e.g.
        // "dl/files/wallet.apk" gives "wallet.apk". With no separator, lastIndexOf returns -1 and
        // substring(0) keeps the whole URL.
        val index: Int = updateInfo.url.lastIndexOf(File.separator)
        val fileName = updateInfo.url.substring(index + 1)
        LogUtils.debug("fileName", "fileName=$fileName")
        // The name is appended directly to the two storage path strings, with no separator added
        // between them.
        val file = File(StoragePaths.externalRootPath + StoragePaths.downloadPath + fileName)
        // A file left from an earlier download is installed without downloading again if AppUtils
        // accepts it as an APK; otherwise it is deleted and fetched again.
        if (file.exists()) {
            if (!AppUtils.isValidApk(file.path)) {
                file.delete()
            } else {
                installApk(file)
                return
            }
        }
        // The progress dialog must exist before the service starts, because onUpdate ignores every
        // event while no dialog is showing.
        showProgressDialog()
        val intent = Intent(this, AppUpdateService::class.java)
        val bundle = Bundle()
        // The service receives the URL, the download id and the target file name under these extra
        // keys.
        bundle.putString("download_url", updateInfo.url)
        bundle.putInt("download_id", downloadId)
        bundle.putString("download_file", fileName)
        intent.putExtras(bundle)
        startService(intent)
    }


    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.talnerel.wallet.fileprovider", file)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            uri = Uri.fromFile(file)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }


    /**
     * 退出当前登陆用户
     */
    private fun showLogoutDialog() {
        // The positive button only dismisses the dialog and starts the view-model logout; the
        // result is handled by the logoutResult observer in createObserver.
        DialogUtils.showConfirmDialog(this, getString(R.string.alert_message_warning), getString(R.string.str_are_you_sure_exit), getString(R.string.alert_message_confirm), getString(R.string.str_cancel), object : DialogUtils.DialogClickListener {
            override fun onNegativeListener(dialog: DialogInterface, action: DialogAction) {
                dialog.dismiss()
            }

            override fun onPositiveListener(dialog: DialogInterface, action: DialogAction) {
                dialog.dismiss()
                mViewModel.logout()
            }
        })
    }

    /**
     * On denial the update dialog is offered again, which is possible because onUpdatePositive
     * already reset canShowUpdateDialog. If a permission is denied permanently, AndPermission's
     * settings dialog is used with the same request code.
     */
    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
        showUpdateDialog()
        Toast.makeText(this, R.string.request_wallet_permission, Toast.LENGTH_LONG).show()
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            val dialog = AndPermission.defineSettingDialog(this, permissionRequestCode)
            dialog.execute()
            dialog.cancel()
        }
    }

    /**
     * requestCode is not checked because permissionRequestCode is the only code this activity
     * requests with; a grant goes straight to the download.
     */
    override fun onSucceed(requestCode: Int, deniedPermissions: List<String>) {
        downloadUpdate()
    }

    /**
     * 显示进度的dialog
     */
    private fun showProgressDialog() {
        // The horizontal style shows a bar whose maximum defaults to 100. Back and outside taps
        // are disabled, so only onUpdate or onDestroy closes it.
        progressDialog = ProgressDialog(this)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setMessage(resources.getString(R.string.downloading_update_message))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.show()
    }

    /**
     * 释放进度的dialog
     */
    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog?.isShowing!!) {
            progressDialog?.dismiss()
        }
    }



    /**
     * 切换环境，切换地址以后重启app
     */
    private fun switchEnvironment() {
        // The selection callback is registered after launching the picker, and any selected
        // environment leads to a full app restart.
        SwitchEnvironmentActivity.launch(this)

        SwitchEnvironmentActivity.setOnEnvironmentSelected {



            restartApp(this@SetUpActivity, it)
        }

    }


    private fun restartApp(activity: SetUpActivity, bean: EnvironmentBean) {
        val intent = Intent(activity, InitActivity::class.java)
        val restartIntent = PendingIntent.getActivity(activity, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityStack.finishAll()
        val manager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An alarm reopens InitActivity about 100 ms later, after every activity is finished and
        // the process has exited, so the app comes back in a fresh process.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent)
        System.exit(0)
        Process.killProcess(Process.myPid())
    }


    fun checkForUpdate() {

        try {
            // The request carries the stored user id, login key and mer key read from
            // UserInfoUtils.
            val updateInfoParam = GetUpdateInfoParam()
            updateInfoParam.username = UserInfoUtils.getUserId(BaseApp.getAppContext())
            updateInfoParam.loginKey = UserInfoUtils.getLoginKey(BaseApp.getAppContext())
            updateInfoParam.merKey = UserInfoUtils.getMerKey(BaseApp.getAppContext())
            HttpApiManager.getInstance().getUpdateInfo(updateInfoParam, object : BaseCallbackObserver<UpdateInfo>(BaseApp.getAppContext()) {
                override fun onNext(updateInfo: UpdateInfo) {
                    handleUpdateInfo(updateInfo)
                }

                override fun onError(throwable: Throwable) {
                    throwable.printStackTrace()
                    LogUtils.verbose("TAG", "获取新版本信息异常")
                    //不是允许的渠道时，发送无需更新的默认版本信息
                    if (!AppUtils.isChannelAllowed()) {
                        val updateInfo = UpdateInfo()
                        updateInfo.isUpdate = "N"
                        updateInfo.version = AppUtils.getVersionName(BaseApp.getAppContext())
                        updateInfo.baiduAudit = "Y"
                        updateInfo.huaweiAudit = "Y"
                        updateInfo.isAudit = "Y"
                        EventBus.getDefault().post(DataEvent(1, updateInfo))
                    }
                }
            })
        } catch (e: Exception) {
            LogUtils.verbose("TAG", "获取新版本号解析异常哦")
            e.printStackTrace()
        } finally {
        }

    }

    /**
     * Leaves ActivityStack, unregisters from EventBus only if still registered, and closes any
     * open progress dialog so its window does not outlive the activity.
     */
    override fun onDestroy() {
        ActivityStack.removeActivity(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        dismissProgressDialog()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Both volume keys are consumed here by returning true, and back finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // AndPermission matches the request code and calls onSucceed or onFailed on this activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Delivered on the main thread because the handler changes the progress dialog. Events that
     * arrive while no dialog is showing are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(event: DownloadProgressEvent) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            // An error takes priority over the other states. Cancel and completion only close the
            // dialog and do not start an install here. An event that is not in progress by then is
            // treated as an authorization failure, and anything else updates the bar.
            if (event.isError) {
                dismissProgressDialog()
                showDownloadErrorDialog()
            } else if (event.isCancelled || event.isCompleted) {
                dismissProgressDialog()
            } else if (!event.isInProgress) {
                dismissProgressDialog()
                showAuthFailedDialog()
            } else {
                progressDialog!!.progress = event.progress()
            }
        }
    }
}

/*
 * Provides activity extensions that request runtime permissions through AndPermission, start the
 * image-capture camera with an output file, and launch an activity by class. requestPermissions
 * falls back to createRationaleListener, whose dialog lets the user resume or cancel the pending
 * request. openCamera prepares a fresh file under the app's external Pictures folder and passes
 * its Uri to the capture intent before launching it.
 */
package com.talnerel.wallet.ext

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.DialogAction
import com.talnerel.base.util.DialogUtils
import com.talnerel.wallet.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import java.io.File

/**
 * Builds a listener that explains a permission request in a two-button dialog. Its message field
 * lives only as long as this listener object, so a freshly created listener given a code other
 * than 301 or 302 shows the dialog with a null message.
 */
private fun createRationaleListener(activity: AppCompatActivity): RationaleListener {
    return object : RationaleListener {
        // 其他 requestCode 沿用上一次的提示内容
        private var message: String? = null

        override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
            when (requestCode) {
                301 -> message = activity.getString(R.string.txt_storage_permissions_tips)
                302 -> message = activity.getString(R.string.txt_camera_permissions_tips)
            }
            DialogUtils.showDialog(activity,
                activity.getString(R.string.txt_permissions_instructions), message,
                activity.getString(R.string.txt_cancel),
                activity.getString(R.string.txt_sure),
                object : DialogUtils.DialogClickListener {
                    override fun onNegativeListener(
                        dialog: DialogInterface,
                        which: DialogAction
                    ) {
                        // Cancel closes the dialog and tells AndPermission to drop the request,
                        // while confirm dismisses it and resumes the request.
                        dialog.cancel()
                        rationale.cancel()
                    }

                    override fun onPositiveListener(
                        dialog: DialogInterface,
                        which: DialogAction
                    ) {
                        dialog.dismiss()
                        rationale.resume()
                    }
                })
        }
    }
}

fun AppCompatActivity.requestPermissions(
    requestCode: Int,
    rationaleListener: RationaleListener?,
    vararg permission: String
) {
    // A null listener means the default dialog listener is built for this activity.
    val listener = rationaleListener ?: createRationaleListener(this)
    AndPermission.with(this)
        .requestCode(requestCode)
        .permission(*permission)
        .rationale(listener)
        .send()
}

fun AppCompatActivity.openCamera(
    context: Context,
    path: String?,
    startCameraActivityLauncher: ActivityResultLauncher<Intent>
) {
    val currentApiVersion = Build.VERSION.SDK_INT
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // 判断是否挂载了SD卡
    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        val picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val savePath = File(picturesDir, path)
        // Any existing file at that path is deleted first so the camera writes a fresh image.
        if (savePath.exists()) {
            savePath.delete()
        }
        // Below Android N a file Uri is used. From N on, a content Uri comes from the
        // FileProvider, and this authority string must match the provider the app declares.
        val uri = if (currentApiVersion < Build.VERSION_CODES.N) {
            Uri.fromFile(savePath)
        } else {
            FileProvider.getUriForFile(this, "com.talnerel.wallet.fileprovider", savePath)//通过FileProvider创建一个content类型的Uri
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
    }
    // When external storage is not mounted, the intent is launched without EXTRA_OUTPUT, so no
    // output file is set.
    startCameraActivityLauncher.launch(intent)
}

fun AppCompatActivity.startActivity(activityClass: Class<out Activity>?) {
    val intent = Intent()
    // activityClass is asserted non-null, so passing null throws NullPointerException.
    intent.setClass(this, activityClass!!)
    startActivity(intent)
}

/*
 * Turns an uncaught exception into a crash report, shows it on a separate crash screen, then ends
 * the process. install registers the shared instance as the calling thread's handler.
 * uncaughtException then passes to handleUncaughtException. That method renders device details and
 * the stack trace into one string and wraps it in a BaseLogModel with the masked user id, an
 * optional log buffer and a timestamp. It caps the text length, attaches the model as the
 * "key_crash_info" extra, starts the crash activity and kills the process.
 */
package sdj.base.crash

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.talnerel.base.BaseApp
import com.talnerel.base.util.MaskUtils
import com.talnerel.base.util.UserInfoUtils

import app.log.LogManager

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date

import kotlin.system.exitProcess

import sdj.base.model.BaseLogModel

class CrashHandler : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    private val crashActivityName = "sdj.base.crash.SdjCrashActivity"

    public val restartActivityName = "com.talnerel.wallet.activity.init.InitActivity"

    private var logModel: BaseLogModel<Array<String>?>? = null

    /**
     * Cap, in characters, on the error text carried in the Intent extra: 1024 * 128 - 1 = 131071.
     */
    private val maxInfoLength = 1024 * 128 - 1

    companion object {

        val instance: CrashHandler = CrashHandler()
    }

    /**
     * Writes one line each for app version name and code, OS release and API level, manufacturer,
     * model and CPU ABI. Without an application context it writes nothing, so the report starts
     * directly with the stack trace.
     */
    private fun writeDeviceInfo(printWriter: PrintWriter) {
        val context = BaseApp.getAppContext() ?: return
        val pManager = context.packageManager
        val packageInfo = pManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        printWriter.print("App version: ")
        printWriter.print(packageInfo.versionName)
        printWriter.print('_')
        printWriter.println(packageInfo.versionCode)

        printWriter.print("OS version: ")
        printWriter.print(Build.VERSION.RELEASE)
        printWriter.print("_")
        printWriter.println(Build.VERSION.SDK_INT)

        printWriter.print("Vendor: ")
        printWriter.println(Build.MANUFACTURER)

        printWriter.print("Model: ")
        printWriter.println(Build.MODEL)

        printWriter.print("CPU ABI: ")
        printWriter.println(Build.CPU_ABI)
    }

    private fun getStackTraceString(ex: Throwable): String {
        val result = StringWriter()
        val printWriter = PrintWriter(result)
        writeDeviceInfo(printWriter)
        ex.printStackTrace(printWriter)
        printWriter.close()
        return result.toString()
    }

    private fun handleUncaughtException(thread: Thread, ex: Throwable) {
        if (crashActivityName != null) {
            val intent = Intent()
            val context = BaseApp.getAppContext()
            val componentName = if (context == null) null else ComponentName(
                context, crashActivityName
            )
            intent.component = componentName
            // The activity is started from the application context rather than from an activity,
            // which requires FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK removes the app's existing
            // activities from that task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK


            val stactTrace = getStackTraceString(ex)
            logModel = if (LogManager.getInstance().isDebugEnabled()) {
                BaseLogModel(
                    MaskUtils.maskPhoneNo(UserInfoUtils.getUserId()),
                    stactTrace,
                    LogManager.getInstance().logBuffer,
                    Date()
                )
            } else {
                BaseLogModel(
                    MaskUtils.maskPhoneNo(UserInfoUtils.getUserId()),
                    stactTrace,
                    null,
                    Date()
                )
            }

            // Keeps errorInfo at exactly maxInfoLength: the 24-character tip follows the first
            // 131047 characters, for 131071 in total. Only the model's errorInfo is shortened; the
            // local string stays whole.
            if (stactTrace.length > maxInfoLength) {
                val tip = " [stack trace too large]"
                stactTrace.substring(
                    0,
                    maxInfoLength - tip.length
                ).let { temp ->
                    logModel!!.errorInfo = temp + tip
                }
            }

            intent.putExtra("key_crash_info", logModel)

            val appContext = BaseApp.getAppContext()
            appContext?.startActivity(intent)
            // The crash screen is started before the process is killed; exitProcess(0) then ends
            // the JVM as well.
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        } else {
            defaultHandler!!.uncaughtException(thread, ex)
        }
    }

    /**
     * Sets the handler only on the calling thread and records the process-wide default handler;
     * returns this so the call can be chained.
     */
    fun install(): CrashHandler {
        Thread.currentThread().uncaughtExceptionHandler = this
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        return this
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        handleUncaughtException(thread, ex)
    }
}

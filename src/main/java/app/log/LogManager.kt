/*
 * Wraps the Logger library for console output gated by static flags, keeps an in-memory list of
 * messages while debug mode is on, and posts crash-log models to the app server. LogHelper.init
 * registers the Logger adapter and sets both flags; until it runs, log calls print nothing and
 * appendLog stores nothing. Uploads run asynchronously, and a failed one is saved to disk through
 * FileManager.
 */
package app.log

import com.google.gson.Gson
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.talnerel.base.BaseApp
import com.talnerel.base.codec.CodecUtils
import com.talnerel.base.util.UrlUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import sdj.base.model.BaseLogModel
import sdj.base.version.AppVersionInfo
import java.io.IOException
import java.nio.charset.Charset

class LogManager {

    var logBuffer: Array<String> = arrayOf()
        private set
    private var uploadPath: String = "walletApp/file/crashLog"
    private var uploadParams: MutableMap<String, Any> = mutableMapOf()

    /**
     * Copies the buffer into a new array one slot longer and puts msg last, so each call costs
     * time in proportion to the current size. With debug disabled the message is dropped.
     */
    fun appendLog(msg: String){

        if (!isDebugEnabled) return

        // "0" is only a placeholder; the loop and the following line overwrite every slot.
        val cacheLog = Array(logBuffer.size + 1) { "0" }

        for (i in logBuffer.indices){
            cacheLog[i] = logBuffer[i]
        }

        cacheLog[logBuffer.size] = msg
        logBuffer = cacheLog

    }


    fun isDebugEnabled(): Boolean{
        return isDebugEnabled
    }

    fun uploadCrashLog(crashLogModel: BaseLogModel<Array<String>?>){

        // uploadParams is shared across calls, so its "content" entry is replaced by the latest
        // model before the map is serialized, encrypted and signed.
        uploadParams["content"] = Gson().toJson(crashLogModel)
        val json = CodecUtils.encrypt(Gson().toJson(uploadParams))
        val param: MutableMap<String, Any> = mutableMapOf()
        param["encryptData"] = json
        param["validate"] = true
        param["signature"] = CodecUtils.signParam(json)
        param["appVersion"] = AppVersionInfo.getVersion(BaseApp.getAppContext())
        param["interfaceVersion"] = "1.1"

        // Every value goes through toString, so the Boolean true is sent as "true".
        val formBody: RequestBody = FormBody.Builder(Charset.defaultCharset())
            .apply {
                param.forEach { entry ->
                    add(entry.key, entry.value.toString())
                }
            }
            .build()

        val client = OkHttpClient()

        val request = Request.Builder()
            .url("${UrlUtils.getAppServerUrl()}$uploadPath")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Accept", "*/*")
            .post(formBody)
        .build()

        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        client.newCall(request).enqueue(UploadCallback(crashLogModel))

    }


    class UploadCallback(private val crashLogModel: BaseLogModel<Array<String>?>): Callback{

        override fun onFailure(call: Call, e: IOException) {
            // Only transport failures reach here; the model's JSON is then written to the
            // crash-log file, replacing any copy saved earlier.
            logError("日志上传失败， [error]: ${e.message}")
            FileManager.getInstance().writeLogFile(Gson().toJson(crashLogModel))
        }

        override fun onResponse(call: Call, response: Response) {
            // OkHttp calls this for any response the server returns, whatever its status code; the
            // body is not read.
            logInfo("日志上传成功")
        }
    }

    companion object LogHelper{
        private var TAG: String = "SDJ_LOG"
        private var isShow: Boolean = false
        private var isDebugEnabled: Boolean = false
        private var instance: LogManager? = null

        /**
         * show gates all console output, and debugEnabled gates appendLog.
         */
        fun init(show: Boolean, debugEnabled: Boolean) {

            val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(isShow)
                .methodCount(0)
                .methodOffset(7)
                .tag(TAG)
                .build()

            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

            isShow = show
            isDebugEnabled = debugEnabled

        }

        fun logError(msg: String) {
            logErrorWithTag(TAG, msg)
        }

        fun logErrorWithTag(tag: String, msg: String) {
            if (isShow)
                Logger.e("$tag >>> %s", msg)
        }

        fun logExceptionWithTag(tag: String, ex: Exception) {
            if (isShow)
                // Only the exception's message is printed, not its stack trace.
                Logger.e("$tag >>> %s", ex.message)
        }

        fun logException(ex: Exception) {
            logExceptionWithTag(TAG, ex)
        }

        fun logInfo(msg: String) {
            logInfoWithTag(TAG, msg)
        }

        fun logInfoWithTag(tag: String, msg: String) {
            if (isShow)
                Logger.i("$tag >>> %s", msg)
        }

        @Synchronized
        fun getInstance(): LogManager{
            if (instance == null){
                instance = LogManager()
            }
            return instance as LogManager
        }
    }

}

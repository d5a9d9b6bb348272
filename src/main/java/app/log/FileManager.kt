/*
 * Keeps one crash-log text file in a "log" folder under the app's external files directory, with
 * write, read and delete reached through one shared instance. Path and file name are set at
 * construction and used by every call, so a read returns what the last write stored. Each write
 * replaces the whole file, so only the latest text survives.
 */
package app.log

import android.text.TextUtils
import com.talnerel.base.BaseApp
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class FileManager {


    private val logDir: String = BaseApp.getAppContext()?.applicationContext?.getExternalFilesDir(null).toString()
    private var logPath: String
    private var fileName: String

    init {
        logPath = "$logDir/log"
        fileName = "sdjCrashLog.txt"
    }

    /**
     * Non-empty arguments overwrite the instance's path and name fields, so later reads and writes
     * use them too; null or empty leaves them as they are. The result is true whether or not a
     * file existed or was removed.
     */
    private fun deleteLogFile(logPath:String?, fileName:String?):Boolean{

        if (!TextUtils.isEmpty(logPath)) this.logPath = logPath!!
        if (!TextUtils.isEmpty(fileName)) this.fileName = fileName!!

        val logFile = File("${this.logPath}/${this.fileName}")
        if (logFile.exists()) {
            logFile.delete()
            logFile.deleteOnExit()
        }

        return true
    }


    /**
     * Each line is followed by "\r\n", so a file holding "a" and "b" yields "a\r\nb\r\n". A
     * missing file gives "", and an error after opening returns whatever text was gathered.
     */
    fun readLogFile(isDelete:Boolean):String {

        val logFile = File("$logPath/$fileName")
        var reader: BufferedReader? = null
        if (logFile.exists()) {
            var reader1:FileReader? = null
            var text = ""
            try {
                var line: String?
                reader1 = FileReader(logFile)
                reader = BufferedReader(reader1)
                try {
                    do {
                        line = reader.readLine()
                        if (line != null) {
                            text += line + "\r\n"
                        }
                    } while (line != null)
                } catch (e: java.lang.Exception) {
                    // A read error ends the loop but keeps the partial text, which is still logged
                    // and returned, and the file is still deleted if asked.
                    LogManager.logException(e)
                }

                if(isDelete){
                    val isDeleteSuccess = deleteLogFile(logPath, fileName)

                    LogManager.logInfo("读取出来的文件内容是：\n$text\n--------- file deleted: $isDeleteSuccess----------")

                }else{
                    LogManager.logInfo("读取出来的文件内容是：\n$text")
                }

                return text
            }catch (e: java.lang.Exception){
                LogManager.logError("读取文件内容异常， 【error】: ${e.message}")
            }finally {
                reader?.close()
                reader1?.close()
            }
            return text
        }else{
            LogManager.logInfo("文件不存在！")
        }
        return ""
    }


    fun writeLogFile(txt:String){

        var writer: FileWriter? = null
        try{

            // Empty text is only logged, and any existing file stays untouched.
            if (TextUtils.isEmpty(txt)){
                LogManager.logError("Running log txt is null")
                return
            }


            // Deleting first means the append-mode writer below starts on an empty file, so each
            // call replaces the log instead of extending it.
            val logFile = File("$logPath/$fileName")
            if (logFile.exists()) {
                logFile.delete()
                logFile.deleteOnExit()
            }

            val parentFile = logFile.parentFile
            // mkdir creates only the last folder, so the external files directory must already
            // exist.
            if (!parentFile.exists()) parentFile.mkdir()
            logFile.createNewFile()

            writer = FileWriter("$logPath/$fileName", true)

            writer.write(txt)
            writer.flush()

        }catch (e: Exception){
            LogManager.logException(e)
        }finally {
            writer?.close()
        }

    }

    companion object FileLoggerCompanion {

        private var instance: FileManager? = null
    
        /**
         * Synchronized, so concurrent first calls end up sharing one instance.
         */
        @Synchronized
        fun getInstance() : FileManager{
            if (instance == null){
                instance = FileManager()
            }
            return instance as FileManager
        }
    }

}

/*
 * Shows the crash report delivered by CrashHandler and lets the user restart the app, copy the
 * report or send it again. onCreate inflates the layout and wires the views. bindCrashInfo then
 * reads the BaseLogModel from the "key_crash_info" extra, displays its errorInfo and uploads it
 * through LogManager. Without that extra the screen goes straight to restartApp. The model is kept
 * in crashInfo for the copy and report actions.
 */
package sdj.base.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group

import com.talnerel.base.R
import com.talnerel.base.util.MessageUtils

import common.util.listener.OnSingleClickListener
import common.util.click.ClickHelper

import app.log.FileManager
import app.log.LogManager

import sdj.base.model.BaseLogModel

class SdjCrashActivity : AppCompatActivity() {

    private lateinit var infoView: TextView
    private lateinit var restartView: TextView
    private lateinit var showLogView: TextView
    private lateinit var crashGroup: Group
    private var crashInfo: BaseLogModel<Array<String>?>? = null

    private fun bindCrashInfo(upload: Boolean) {
        // The cast matches the type CrashHandler stores under this key; if the extra is absent,
        // the result is null.
        crashInfo = intent.getSerializableExtra("key_crash_info") as BaseLogModel<Array<String>?>?
        if (crashInfo == null) {
            restartApp()
            return
        }

        infoView.text = crashInfo!!.errorInfo
        // Uploaded when the screen is first created; a recreated screen shows the same log
        // without sending it again.
        if (upload) LogManager.getInstance().uploadCrashLog(crashInfo!!)
    }

    private fun initViews() {
        infoView = findViewById<TextView>(R.id.tv_info)!!
        infoView.movementMethod = ScrollingMovementMethod()
        restartView = findViewById<TextView>(R.id.tv_restart)!!
        showLogView = findViewById<TextView>(R.id.tv_show_log)!!
        crashGroup = findViewById<Group>(R.id.group_show_crash)!!
        val reportCrash = findViewById<TextView>(R.id.tv_report_crash)

        // Through ClickHelper's debounced binding, a click on the show-log view makes the crash
        // group visible.
        ClickHelper.bindDebouncedClick(showLogView, 3, 500L, object : OnSingleClickListener {
            override fun onClick() {
                crashGroup.visibility = View.VISIBLE
            }
        })
        restartView.setOnClickListener {
            restartApp()
        }
    }

    /**
     * Builds an explicit Intent for CrashHandler's restartActivityName, starts it with no
     * transition animation and closes this screen.
     */
    private fun restartApp() {
        val intent = Intent()
        val restartClassName: String? = CrashHandler.instance.restartActivityName
        intent.component =
            if (restartClassName == null) null else ComponentName(this, restartClassName)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * The View parameter fits the signature Android requires of a layout onClick handler.
     * Clipboard errors are caught, so the toast appears in every case.
     */
    fun copyPaste(view: View) {
        try {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("crashInfo", crashInfo?.errorInfo)
            clipboard.setPrimaryClip(clip)
        } catch (e: Exception) {
        }

        MessageUtils.showToast(this, "已复制")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash)

        initViews()
        bindCrashInfo(savedInstanceState == null)
    }

    /**
     * Reads the log file with true, then uploads the same crash model again through LogManager,
     * apart from the upload made on creation.
     */
    fun reportCache(view: View) {
        MessageUtils.showToast(this, "日志信息已上报，感谢你的反馈!")
        FileManager.getInstance().readLogFile(true)
        LogManager.getInstance().uploadCrashLog(crashInfo!!)
    }
}

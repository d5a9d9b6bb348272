/*
 * Hosts a customer-service chat page in a WebView and passes the page's file inputs to the system
 * file picker. initView sets up the title-bar dial dialog, enables JavaScript and wide-viewport
 * layout, installs a WebChromeClient, and loads the chat URL with the current user's id appended.
 * When the page asks for a file, onShowFileChooser stores the WebView's callback in
 * uploadMessageAboveL, and openFileChooser launches a chooser through chooserLauncher. The
 * launcher's result goes to onActivityResultAboveL2, which hands the chosen URIs (or null) back to
 * the page and clears the field, so each request gets exactly one answer.
 */
package com.talnerel.wallet.view

import android.annotation.TargetApi
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityOnlineBinding
import com.talnerel.wallet.viewmodel.DebitCardRecordViewModel

class OnLineActivity : BaseActivity<DebitCardRecordViewModel, ActivityOnlineBinding>() {
    private var uploadMessage: ValueCallback<Uri?>? = null
    /**
     * Pending WebView file-chooser callback, set by onShowFileChooser and cleared once answered; a
     * non-null value means the page is still waiting for a picker result.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts; the lambda also runs when the chooser is cancelled.
     */
    private val chooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val intent: Intent? = result.data
            val resultCode: Int = result.resultCode
            // With no callback waiting, there is nothing to deliver the result to, so it is
            // ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return@registerForActivityResult
            var result = if (intent == null|| resultCode != Activity.RESULT_OK) null else intent!!.data

            if (uploadMessageAboveL != null) {
                // Passes the same request code that the helper checks, so that check always passes
                // here; the helper reads the raw intent itself rather than the single URI computed
                // above.
                onActivityResultAboveL2(FILECHOOSER_REQUESTCODE, resultCode, intent)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }

        }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL2(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILECHOOSER_REQUESTCODE
            || uploadMessageAboveL == null
        ) return
        // Stays null on cancel or on a result without data; giving null to the WebView callback
        // tells the page that nothing was picked.
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val dataString: String? = intent!!.getDataString()
                val clipData: ClipData? = intent!!.getClipData()
                if (clipData != null) {
                    // Multi-select results arrive in ClipData; for example, three picked images
                    // give an array of three URIs in item order.
                    results = Array(clipData.itemCount) { i ->
                        val item: ClipData.Item = clipData.getItemAt(i)
                        item.uri
                    }
                }
                // A non-null data string replaces the ClipData list, so a result carrying both
                // yields a single-element array.
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }
        uploadMessageAboveL!!.onReceiveValue(results)
        // Cleared after answering because the WebView callback is invoked once per request; the
        // next chooser request sets it again.
        uploadMessageAboveL = null
    }

    private fun openFileChooser() {
        val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type lets EXTRA_MIME_TYPES narrow the picker to video and images, and
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*", "image/*"))
        chooserLauncher.launch(Intent.createChooser(intent, "Image Chooser"))
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.headBar.setTitle(getString(R.string.service_online))
        // The title bar's right-hand text opens a confirm dialog; confirming opens the dialer with
        // the number filled in but does not place the call.
        mDatabind.headBar.setRightTextListener(View.OnClickListener {
            MaterialDialog.Builder(this)
                .title("拨打客服电话")
                .items(resources.getString(R.string.dkdyss_tel))
                .itemsColor(resources.getColor(R.color.green))
                .positiveText(R.string.str_sure)
                .negativeText(R.string.str_cancel)
                .positiveColor(
                    resources.getColor(R.color.green)
                )
                .negativeColor(
                    resources.getColor(R.color.green)
                )
                .onPositive { dialog1: MaterialDialog?, which: DialogAction? ->
                    val intent: Intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"))
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                .show()
        })
        val set: WebSettings = mDatabind.webView.getSettings()
        // Wide viewport plus overview mode make the page lay out at its declared width and start
        // zoomed out to fit the screen.
        set.setUseWideViewPort(true)
        set.setLoadWithOverviewMode(true)
        set.setJavaScriptEnabled(true)
        mDatabind.webView.setWebChromeClient(object : WebChromeClient() {
            /**
             * 覆盖这个方法，顺便给其中的 valueCallback 赋值；那么再 html 端如果使用 input 标签的 file 选择，这个 input 在点击的时候
             * 就会跳转系统自带的文件选择器
             */
            override fun onShowFileChooser(
                webView: WebView,
                valueCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                uploadMessageAboveL = valueCallback
                openFileChooser()
                // Returning true tells the WebView that the app owns this request, which obliges
                // the chooser result path to call valueCallback.
                return true
            }
        })
        // The current user's id is appended as the partnerid query parameter.
        val url: String =
            "https://www.sobot.com/chat/h5/v2/index.html?sysnum=YOUR_SOBOT_SYSNUM&source=2&partnerid=" + UserInfoUtils.getUserId(
                this
            )
        mDatabind.webView.loadUrl(url)
    }

    override fun layoutId(): Int = R.layout.activity_online

    companion object {
        private val FILECHOOSER_REQUESTCODE: Int = 10000
    }
}

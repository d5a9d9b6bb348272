/*
 * Launches an Intent for a result from inside a fragment and hands the outcome to a callback. init
 * must run before the fragment is attached, because onAttach starts the activity with the stored
 * intent and request code. onActivityResult passes the data intent only for RESULT_OK with
 * non-null data and passes null otherwise, and onDetach drops both the intent and the callback.
 */
package com.talnerel.lib_mvvm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 *  @description getActivityStart Result
 */
internal class GhostFragment : Fragment() {

    private var pendingIntent: Intent? = null
    private var requestCode = -1
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: ((Intent?) -> Unit)) {
        this.requestCode = requestCode
        this.pendingIntent = intent
        this.callback = callback
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(reqCode, resultCode, intent)
        // Results for other request codes are ignored, so the callback fires only for the code
        // given to init.
        if (reqCode == requestCode) {
            val result = if (resultCode == Activity.RESULT_OK && intent != null) {
                intent
            } else null
            callback?.invoke(result)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        pendingIntent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onDetach() {
        super.onDetach()
        pendingIntent = null
        callback = null
    }
}

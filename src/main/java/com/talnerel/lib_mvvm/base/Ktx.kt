/*
 * appContext caches the Application on first read; Ktx.app asks BaseApp on every read.
 */
package com.talnerel.lib_mvvm.base

import android.app.Application
import com.talnerel.base.BaseApp

val appContext: Application by lazy { Ktx.app }

/**
 * 应用的 Application：BaseApp 启动的那一个对象。
 */
object Ktx {
    val app: Application
        get() = BaseApp.getAppContext()
}

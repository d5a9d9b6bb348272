package com.talnerel.lib_mvvm.base

import android.app.Application

/**
 * Resolved on first read, so Ktx.app must already be set then.
 */
val appContext: Application by lazy { Ktx.app }

/*
 * Wraps a result callback so that, after forwarding the intent, it removes its GhostFragment.
 * commitAllowingStateLoss lets the removal go through even after state has been saved.
 */
package com.talnerel.lib_mvvm.util

import android.content.Intent
import androidx.fragment.app.FragmentManager

internal class StartActivityForResultCallback(
    private val callback: (Intent?) -> Unit,
    private val fm: FragmentManager,
    private val fragment: GhostFragment
) : (Intent?) -> Unit {
    override fun invoke(intent: Intent?) {
        callback.invoke(intent)
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }
}

/*
 * Goes back only when the context is an Activity; any other context does nothing.
 */
package app.util

import android.app.Activity
import android.content.Context

fun Context.navigateBack() { if (this is Activity) onBackPressed() }

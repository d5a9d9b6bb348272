package common.util.click

import android.os.SystemClock
import android.view.View
import common.util.listener.OnSingleClickListener

object ClickHelper {

    /**
     * Calls listener once the view has been tapped times in a row, each tap within intervalMs of
     * the one before; a slower tap starts the count again.
     */
    fun bindDebouncedClick(view: View, times: Int, intervalMs: Long, listener: OnSingleClickListener) {
        var count = 0
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            count = if (count > 0 && now - last <= intervalMs) count + 1 else 1
            last = now
            if (count >= times) {
                count = 0
                listener.onClick()
            }
        }
    }
}

package common.util.listener

/**
 * Called once when a click gesture bound through ClickHelper is complete.
 */
interface OnSingleClickListener {
    fun onClick()
}

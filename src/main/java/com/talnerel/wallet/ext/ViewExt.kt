package com.talnerel.wallet.ext

import android.view.View
import com.talnerel.wallet.util.ViewRegistry

/**
 * 默认点击事件
 * @receiver T
 * @param block Function1<T, Unit>
 */
fun <T : View> T.click(block: T.() -> Unit) {
    // With no interval stored the default is -1, so every click passes.
    setOnClickListener { performClick(this, block, it) }
}

/**
 * 点击间隔允许时执行点击事件
 * @param target 设置点击事件的控件
 * @param block Function1<T, Unit>
 */
private fun <T : View> performClick(target: T, block: T.() -> Unit, view: View?) {
    if (target.isClickAllowed()) {
        (view as T).block()
    }
}

// 距上次点击已达到点击间隔时记录本次点击时间并返回 true
private fun <T : View> T.isClickAllowed(): Boolean {
    val currentTimeMillis = System.currentTimeMillis()
    val clickInterval: Long = getClickInterval()

    // With a 500 ms interval and a last click at 1000, a click at 1400 is dropped, while one at
    // 1500 runs and becomes the new last click.
    return if (currentTimeMillis - getLastClickTime() >= clickInterval) {
        setLastClickTime(currentTimeMillis)
        true
    } else {
        false
    }
}

/**
 * 控件点击事件，带“已读”标识功能，适用于未读tag或小红点
 * @param text String
 * @param block Function1<T, Unit>
 */
fun <T : View> T.clickWithRead(text: String, block: (T.() -> Unit)) {
    this.setOnClickListener { performClickWithRead(this, block, it) }
}

/**
 * 点击间隔允许时执行点击事件并设置“已读”
 * @param target 设置点击事件的控件
 * @param block Function1<T, Unit>
 */
private fun <T : View> performClickWithRead(target: T, block: (T.() -> Unit), view: View?) {
    if (target.isClickAllowed()) {
        val v = view as T
        v.block()
        //设置“已读”
        ViewRegistry.getViews().remove(view)
    }
}

/**
 * 控件点击事件，具有防抖动功能
 *
 * @param delay 延时的毫秒数，为负时不延时
 * @param block Function1<T, Unit>
 */
fun <T : View> T.clickWithTrigger(delay: Long = 500, block: (T.() -> Unit)) {
    // The interval is stored before the listener is set, so every click through it is debounced.
    setClickInterval(delay)
    this.setOnClickListener{ performClickWithTrigger(this, block, it) }
}

/**
 * 默认控件点击事件，具有防抖动功能
 *
 * @param target 设置点击事件的控件
 * @param block Function1<T, Unit>
 */
private fun  <T : View> performClickWithTrigger(target: T, block: (T.() -> Unit), view: View?) {
    if (target.isClickAllowed()) {
        val v = view as T
        v.block()
    }
}

// 点击间隔存放在 tag 999999998，上次点击时间存放在 tag 999999999
private fun<T : View> T.getClickInterval() : Long {
    // A missing interval reads as -1 and a missing last-click time as 0, so the first click on a
    // view passes.
    return if (getTag(999999998) != null) getTag(999999998) as Long else -1L
}

private fun<T : View> T.getLastClickTime() : Long {
    return if (getTag(999999999) != null) getTag(999999999) as Long else 0L
}

private fun<T : View> T.setClickInterval(clickInterval: Long) {
    setTag(999999998,clickInterval)
}

private fun<T : View> T.setLastClickTime(lastClickTime: Long) {
    setTag(999999999,lastClickTime)
}

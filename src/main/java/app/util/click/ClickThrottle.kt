/*
 * lastClickTime is one global, so a click on any throttled view blocks all others; with 500 ms,
 * clicks at 1000 and 1300 ms run only the first.
 */
package app.util.click

import android.view.View

/**
 * 存储上一次点击时间
 */
var lastClickTime = 0L

/**
 * 扩展函数：防抖点击事件
 * @param interval 防抖间隔（毫秒）
 */
fun View.setOnSafeClickListener(
    interval: Long = 500,
    action: (View) -> Unit
) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()

        // 检查是否在防抖时间间隔内
        if (lastClickTime == 0L || currentTime - lastClickTime >= interval) {
            lastClickTime = currentTime
            action(it)
        }
    }
}

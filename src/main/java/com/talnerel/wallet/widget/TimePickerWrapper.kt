/*
 * Wraps a date-only picker that is built once at construction, then formats each picked date as
 * yyyy-MM-dd and passes it to onTimeSelect.
 */
package com.talnerel.wallet.widget

import android.content.Context
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import java.text.SimpleDateFormat

class TimePickerWrapper(private val mContext: Context) {
    /**
     * Read only when a date is picked, so it can be set any time before that, and a null value
     * drops the selection.
     */
    var onTimeSelect: ((String) -> Unit)? = null
    lateinit var pvTime: TimePickerView

    init {
        initPickView()
    }


    fun initPickView() {
        val timeBuilder: TimePickerBuilder = TimePickerBuilder(mContext) { date, _ ->
            val timeFormat = SimpleDateFormat("yyyy-MM-dd")
            onTimeSelect?.invoke(timeFormat.format(date))
        }
        // Shows the year, month and day columns and hides hour, minute and second, matching the
        // output format.
        timeBuilder.setType(booleanArrayOf(true, true, true, false, false, false))
        pvTime = timeBuilder.build()
    }

    fun show() {
        pvTime.show()
    }

}

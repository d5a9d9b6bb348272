/*
 * Lets the user pick a start and end date and returns them to the screen that opened it. It shows
 * the startTime and endTime extras it was given, and tapping either row opens one shared
 * TimePickerWrapper whose selection is written into that row's text. The confirm button and the
 * header's right text both return whatever both texts hold at that moment with RESULT_OK, so a
 * date that was not changed comes back as it was passed in.
 */
package com.talnerel.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.DateFilterBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.viewmodel.DebitCardRecordViewModel
import com.talnerel.wallet.widget.TimePickerWrapper

class NewMakeCollectionsFilterActivity : BaseActivity<DebitCardRecordViewModel, DateFilterBinding>() {


    private val startTime by lazy { this.intent.getStringExtra("startTime") }

    private val endTime by lazy { this.intent.getStringExtra("endTime") }

    /**
     * A single picker serves both rows; which text view it writes to depends on which row was
     * tapped last.
     */
    private val datePicker by lazy { TimePickerWrapper(this) }

    /**
     * The result is read from the shown text, not from the incoming extras, so it reflects any
     * date picked since.
     */
    private val startDateText get() = mDatabind.tvStartTime.text.toString()
    val endDateText get() = mDatabind.tvEndTime.text.toString()

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvEndTime.text = endTime
        mDatabind.tvStartTime.text = startTime

        mDatabind.layoutStartTime.clickWithTrigger {
            datePicker.show()
            // The callback is replaced on every tap, so a selection only updates the row that
            // opened the picker this time.
            datePicker.onTimeSelect = { mDatabind.tvStartTime.text = it }
        }

        mDatabind.layoutEndTime.clickWithTrigger {
            datePicker.show()
            datePicker.onTimeSelect = { mDatabind.tvEndTime.text = it }
        }

        mDatabind.btnConfirm.clickWithTrigger {
            val result = Intent()
            val startTime = startDateText
            val endTime = endDateText

            result.putExtra("startTime", startTime)
            result.putExtra("endTime", endTime)

            setResult(Activity.RESULT_OK, result)
            finish()
        }
        // Does the same as the confirm button: both dates are returned with RESULT_OK and the
        // screen closes.
        mDatabind.headBar.rightTv.clickWithTrigger {
            val result = Intent()
            val startTime = startDateText
            val endTime = endDateText

            result.putExtra("startTime", startTime)
            result.putExtra("endTime", endTime)

            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    override fun layoutId()=R.layout.date_filter
}

/*
 * Returns today's date from the device clock and default time zone as a yyyy-MM-dd string.
 */
package com.talnerel.wallet.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {

    fun getCurrentDate(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val dateString = formatter.format(Date())
        return dateString
    }

}

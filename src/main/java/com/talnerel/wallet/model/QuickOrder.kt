/*
 * Holds a QuickRecordBean list; the reference is fixed, contents mutable.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.QuickRecordBean

data class QuickOrder(
        val orders:MutableList<QuickRecordBean>
)

/*
 * Holds a list of swipe-card trade records as one value.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.SwipeCardTradeRecorderBean

data class MPosOrder constructor(
        val orders: List<SwipeCardTradeRecorderBean>
)

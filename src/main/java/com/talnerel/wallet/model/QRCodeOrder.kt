/*
 * Holds a QRTradeBean list; the reference is fixed, contents mutable.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.QRTradeBean

data class QRCodeOrder(
        val orders:MutableList<QRTradeBean>
)

/*
 * Wraps a mutable list of BankInfoBean entries under openingPlaces.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.BankInfoBean

data class OpeningPlaces(
        val openingPlaces: MutableList<BankInfoBean>
)

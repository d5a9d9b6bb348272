/*
 * Pairs a total amount string with a mutable ActivationDevBean list.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.ActivationDevBean

data class OpenDeviesInfo(
        var totalAmt: String,
        var list: MutableList<ActivationDevBean>

)

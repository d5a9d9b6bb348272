/*
 * Plain class wrapping a mutable BindPos list, without data-class equals.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.BindPos

class PosList(
    var posList: MutableList<BindPos>
)

/*
 * Wraps a list of Customer objects as one value.
 */
package com.talnerel.wallet.model

import com.talnerel.wallet.bean.Customer

data class CustomerList(
        val customerList: List<Customer>
)

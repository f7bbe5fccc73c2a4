/*
 * Holds three mutable, nullable strings that default to empty.
 */
package com.garrator.sugermarry.data.model

data class WithdrawAccountEntity(
    var payType: String? = "",
    var payno: String? = "",
    var token: String? = "",
)

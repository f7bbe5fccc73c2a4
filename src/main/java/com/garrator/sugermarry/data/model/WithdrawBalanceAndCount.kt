/*
 * A plain data holder in which every field is nullable and defaults to zero or empty. useMoney,
 * giftMoney and withdrawNum are strings, while diamond is an Int.
 */
package com.garrator.sugermarry.data.model

data class WithdrawBalanceAndCount(
    val diamond: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val useMoney: String? = "",
    val giftMoney: String? = "",
    val userId: Int? = 0,
    val withdrawNum: String? = "",
)

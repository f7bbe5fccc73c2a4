/*
 * Holds page number, page size, offsite and user id as mutable nullable Ints that default to zero,
 * so a bare constructor call gives all zeros.
 */
package com.garrator.sugermarry.data.model

data class GiftListEntity(
    var offsite:Int?=0,
    var pageNo:Int?=0,
    var pageSize:Int?=0,
    var userId:Int?=0
)

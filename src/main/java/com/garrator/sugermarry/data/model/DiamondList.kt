/*
 * Flat nullable value holder that mixes paging fields, return code and info fields, VIP fields and
 * record fields in one class.
 */
package com.garrator.sugermarry.data.model

/**
 * Arguments left out become zero or empty strings, but an explicit null stays null.
 */
data class DiamondList(
    val addTime: String?="",
    val diamondCount: Int?=0,
    val id: Int?=0,

    val offset: Int?=0,
    val pageCount: Int?=0,
    val pageNo: Int?=0,
    val pageSize: Int?=0,
    val price: Int?=0,
    val returncode: Int?=0,
    val returninfo: String?="",
    val returnurl: String?="",
    val type: Int?=0,
    val updateUserId: Int?=0,
    val url: String?="",
    val useTime: Int?=0,
    val vipGrade: String?="",
    val vipStatus: Int?=0,
    val vipType: Int?=0
)

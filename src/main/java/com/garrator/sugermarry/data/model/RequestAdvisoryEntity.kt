package com.garrator.sugermarry.data.model

/**
 * 知心 返回
 * @property addTime String
 * @property id Int
 * @property offset Int
 * @property pageCount Int
 * @property pageNo Int
 * @property pageSize Int
 * @property returncode Int
 * @property returninfo String
 * @property returnurl String
 * @property teacherId Int
 * @property userId Int
 * @constructor
 */
data class RequestAdvisoryEntity(
    val addTime: String,
    val id: Int,
    val offset: Int,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val returncode: Int,
    val returninfo: String,
    val returnurl: String,
    val teacherId: Int,
    val userId: Int
)

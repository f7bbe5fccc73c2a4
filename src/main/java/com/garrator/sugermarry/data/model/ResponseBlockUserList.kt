package com.garrator.sugermarry.data.model

/**
 * 拉黑用户列表返回
 * @property addTime String?
 * @property age Int?
 * @property annualIncome String?
 * @property id Int?
 * @property offset Int?
 * @property pageCount Int?
 * @property pageNo Int?
 * @property pageSize Int?
 * @property photoUrl String?
 * @property returncode Int?
 * @property returninfo String?
 * @property returnurl String?
 * @property userName String?
 * @property workCity String?
 * @constructor
 */
data class ResponseBlockUserList(
    val id: Int? = 0,
    val pageSize: Int? = 0,
    val pageNo: Int? = 0,
    val offset: Int? = 0,
    val addTime: String? = "",
    val age: Int? = 0,
    val annualIncome: String? = "",
    val pageCount: Int? = 0,
    val photoUrl: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val userName: String? = "",
    val workCity: String? = "",
    val vip:Int? =0
)

package com.garrator.sugermarry.data.model

/**
 *@描述 谁看过我数据实体
 */
data class SeenMeList (
	val addTime: String? = "",
	val age: Int? = 0,
	val annualIncome: String? = "",
	val photoUrl: String? = "",
	val userId: Int? = 0,
	val userName: String? = "",
	val vipGrade: String? = "",
	val vipUrl: String? = "",
	val workCity: String? = "",
	val workDetails: String? = "",
	val workProvince: String? = ""
)

package com.garrator.sugermarry.data.model

/**
 * id : 0
 * religion : string
 * nation : string
 * highAge : 0
 * lowAge : 0
 * highAnnualIncome : string
 * lowAnnualIncome : string
 * high : string
 * lowHigh : string
 * offset : 0
 * pageSize : 0
 */
data class HomePageSearchEntity(
    val high: String? = "",
    val highAge: Int? = 0,
    val highAnnualIncome: String? = "",
    val id: Int? = 0,
    val lowAge: Int? = 0,
    val lowAnnualIncome: String? = "",
    val lowHigh: String? = "",
    val nation: String? = "",
    val offset: Int? = 0,
    val pageSize: Int? = 0,
    val religion: String? = ""
)

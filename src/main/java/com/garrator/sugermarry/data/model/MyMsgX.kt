/*
 * Holds one flat record of personal profile fields, together with paging counters (offset, pageNo,
 * pageSize, pageCount) and returncode, returninfo and returnurl, in a single immutable value with
 * no logic of its own.
 */
package com.garrator.sugermarry.data.model

/**
 * Each property is nullable but defaults to "", 0 or an empty list, so arguments left out come out
 * non-null, while an explicit null still gets through and readers must check for it. The elements
 * of photoPersonalList are typed only as Any.
 */
data class MyMsgX(
    val addTime: String? = "",
    val age: Int? = 0,
    val animalSign: String? = "",
    val annualIncome: String? = "",
    val birthday: String? = "",
    val constellation: String? = "",
    val drink: String? = "",
    val educational: String? = "",
    val high: Int? = 0,
    val householdRegister: String? = "",
    val id: Int? = 0,
    val interest: String? = "",
    val introduceOneself: String? = "",
    val invitationCode: String? = "",
    val lifeSituation: String? = "",
    val marriageHistory: String? = "",
    val mobile: String? = "",
    val nation: String? = "",
    val occupation: String? = "",
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val password: String? = "",
    val photoPersonalList: List<Any>? = listOf(),
    val photoUrl: String? = "",
    val purchaseSituation: String? = "",
    val realnameState: Int? =0,
    val religion: String? = "",
    val returncode: Int?= 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val sex: String? = "",
    val smoke: String? = "",
    val userName: String? = "",
    val userState: Int? = 0,
    val userType: Int? = 0,
    val uuid: String? = "",
    val weight: Int? = 0,
    val workCity: String? = "",
    val workDetails: String? = "",
    val workProvince: String? = ""
)

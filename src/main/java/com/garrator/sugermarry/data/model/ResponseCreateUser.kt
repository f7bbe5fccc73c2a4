package com.garrator.sugermarry.data.model

import com.google.gson.annotations.SerializedName

/**
 * 创建用户返回
 * @property token String?
 * @property user UserXXXX?
 * @property vip Int?
 * @constructor
 */
data class ResponseCreateUser(
    val token: String? = "",
    val user: UserXXXX? = UserXXXX(),
    val vip: Int? = 0,
    var state: Int? = 0,
    @SerializedName("IMUser") val imUser: HuanXinIM? = HuanXinIM(),
    val mlOpenUser: ResponseThirdLogin? = ResponseThirdLogin()
) {
    val iMUser: HuanXinIM? get() = imUser
}

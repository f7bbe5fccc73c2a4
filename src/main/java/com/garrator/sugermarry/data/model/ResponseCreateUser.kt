package com.garrator.sugermarry.data.model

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
    val IMUser: HuanXinIM? = HuanXinIM(),
    val mlOpenUser: ResponseThirdLogin? = ResponseThirdLogin()
)

package com.garrator.sugermarry.data.model

//第三方登录
data class ThirdLoginEntity(var code: String? = "", var module: String? = "",
                            var platform: String? = "", var uid: String? = "")

/*
 * Holds a page number, page size and login token, each defaulting to zero or empty.
 */
package com.garrator.sugermarry.data.model

data class CommonListEntity(

  var pageNo: Int? = 0,
  var pageSize: Int? = 0,
  //公共登录Token
  var token: String? = ""
)

/*
 * Route target run with a context and request data, returning any result.
 */
package com.garrator.basic.router

import android.content.Context

/**
 *@describe  路由跳转的动作
 */

abstract class RAction {

    abstract fun startAction(context: Context, requestData: HashMap<String, Any>): Any?

}

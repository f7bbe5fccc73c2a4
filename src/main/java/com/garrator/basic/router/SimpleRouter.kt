/*
 * Routes a request to a registered action. navigation looks up the action from the request's URL,
 * adds the URL's query parameters to the request data, runs the action, and wraps its result or a
 * no-match error in a response. Registrations live in one shared map, so an action must be
 * registered before any navigation to it.
 */
package com.garrator.basic.router

import android.content.Context
import android.net.Uri

/**
 *@describe  简单路由管理
 */

object SimpleRouter {


    var AGREEMENT_URL: String = ""
        private set

    var ACTION_OPEN_VIP: String = "sugermarry://open_vip"
        private set

    var ACTION_BROWSER: String = "http"
        private set

    private val mActions = HashMap<String, RAction>()
    /**
     * 注册路由Action
     */
    fun registerAction(action: String, iaction: RAction) {
        // The first registration for a key wins; later ones for the same key are ignored.
        if (!mActions.containsKey(action))
            mActions[action] = iaction
    }

    fun navigation(ctx: Context, request: RRequest): RResponse {
        val response = RResponse()
        val action: RAction? = matcherScheme(request)
        if (action != null) {
            val result = action.startAction(ctx, request.getData())
            response.simpleSuccess(result)
        } else {
            response.simpleErorr("未匹配到对应的响应事件")
        }

        return response
    }

    private fun matcherScheme(request: RRequest): RAction? {
        var action: RAction? = null
        var realUrl = request.action
        var uri = Uri.parse(realUrl)
        // Any string starting with http, including https, goes to the browser action, which also
        // receives the full link under the key url.
        if (realUrl.startsWith("http")) {
            if (mActions.containsKey(ACTION_BROWSER)) {
                action = mActions[ACTION_BROWSER]
                request.data("url", realUrl)
                request.data(parseParams(uri))
            }
        } else {
            realUrl = parseRealUrl(uri)
            if (mActions.containsKey(realUrl)) {
                action = mActions[realUrl]
                request.data(parseParams(uri))
            }
        }
        return action
    }

    /**
     * 解析请求的地址
     */
    private fun parseRealUrl(uri: Uri): String {
        return (uri.scheme + "://" + uri.authority + uri.path)
    }

    /**
     * 解析请求参数
     */
    private fun parseParams(uri: Uri): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (uri.query != null) {
            var values: List<String>?
            for (key in uri.queryParameterNames) {
                values = uri.getQueryParameters(key)
                if (values != null && values.isNotEmpty()) {
                    if (values.size == 1) {
                        params[key] = values.first()
                    } else {
                        // Repeated keys become an array: a=1&a=2 stores [1, 2], while b=3 stores
                        // the string 3.
                        params[key] = values.toTypedArray()
                    }
                }
            }
        }
        return params
    }
}

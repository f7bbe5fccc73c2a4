package com.garrator.basic.router

/**
 * The answer of SimpleRouter.navigation: whether an action took the request, what it returned, or
 * why none did.
 */
class RResponse {

    var success: Boolean = false
        private set

    var result: Any? = null
        private set

    var msg: String? = null
        private set

    /**
     * Each call sets all three fields, so a reused response never keeps an earlier result or msg.
     */
    fun simpleSuccess(result: Any?) {
        success = true
        this.result = result
        msg = null
    }

    fun simpleErorr(msg: String) {
        success = false
        result = null
        this.msg = msg
    }
}

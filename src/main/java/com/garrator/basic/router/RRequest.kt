/*
 * Builds a route request by chained calls that set the action string and collect parameters in one
 * map; getData hands out that same map instance, not a copy.
 */
package com.garrator.basic.router

class RRequest private constructor() {

    private val data = HashMap<String, Any>()

    var action = ""
        private set

    companion object {
        @JvmStatic
        fun create(): RRequest = RRequest()
    }

    fun data(key: String, value: Any): RRequest {
        data[key] = value
        return this
    }

    fun data(params: HashMap<String, Any>): RRequest {
        this.data.putAll(params)
        return this
    }

    fun action(action: String): RRequest {
        this.action = action
        return this
    }

    fun getData(): HashMap<String, Any> = data
}

/*
 * Holds an optional payload, a message and a status code.
 */
package com.garrator.core.models

data class ApiResponse<out T>(
    val data: T? = null,
    var message: String? = null,
    var code: Int = 0
) {

    fun isSuccessful(): Boolean {
        return code == 200
    }

    val isSuccessful: Boolean
        /**
         * JvmName keeps this getter from clashing with isSuccessful() on the JVM.
         */
        @JvmName("isSuccessfulProp") get() = isSuccessful()

    fun dataNotNull() = data != null

}

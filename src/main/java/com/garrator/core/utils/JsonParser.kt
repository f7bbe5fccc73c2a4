package com.garrator.core.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * JSON with Gson. Reading never throws: empty or malformed JSON gives null, which the callers take
 * as "nothing stored" (for example, no signed-in user).
 */
object JsonParser {

    private val gson = Gson()

    fun serializeToJson(any: Any?): String = gson.toJson(any)

    fun <T> deserializeByJson(json: String?, clazz: Class<T>): T? {
        // Null or blank input gives null without calling Gson.
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: JsonParseException) {
            null
        }
    }
}

/*
 * Wraps one mutable, nullable mobile string that defaults to empty.
 */
package com.garrator.sugermarry.data.model

data class MobileEntity(
    var mobile:String?=""
)

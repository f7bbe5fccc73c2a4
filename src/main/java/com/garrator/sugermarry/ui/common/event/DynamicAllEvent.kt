package com.garrator.sugermarry.ui.common.event

/**
 * The gift chosen in the gift dialog, posted on the activity bus to the page that sends it. type 0
 * is a shop gift paid with diamonds (index is its id, price its price), type 1 a gift from the
 * member's bag (index is the product id). The pages read id, price, name and type.
 */
class DynamicAllEvent(index: Int, price: Int, payName: String?, state: Int) {
    /**
     * For type 0 this is the shop gift's id, for type 1 the bag's product id, so always read it
     * together with type.
     */
    val id: Int = index
    val price: Int = price
    val name: String? = payName
    val type: Int = state
}

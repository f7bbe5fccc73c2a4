/*
 * Tracks a page index that starts and resets at 1, with both mutators returning this for chaining.
 */
package com.garrator.core.models

class PagingBean(
    var mPageIndex: Int = 1,
    var mPageSize: Int = 20

) {
    fun addIndex(): PagingBean {
        mPageIndex++
        return this
    }

    fun rest(): PagingBean {
        mPageIndex = 1
        return this
    }
}

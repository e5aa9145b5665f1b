/*
 * Indexes items, throwing if idx is out of range, and always returns null.
 */
package com.zalrevik.ttst.ui.shua

class ReviewItemContentType(private val items: List<Int>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? {
        items[idx]
        return null
    }
}

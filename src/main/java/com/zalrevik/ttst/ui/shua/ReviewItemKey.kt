/*
 * Gives each position idx the lazy-list key key(idx, items[idx]).
 */
package com.zalrevik.ttst.ui.shua

class ReviewItemKey(private val key: (Int, Int) -> Any, private val items: List<Int>) :
    (Int) -> Any {
    override fun invoke(idx: Int): Any {
        return key(idx, items[idx])
    }
}

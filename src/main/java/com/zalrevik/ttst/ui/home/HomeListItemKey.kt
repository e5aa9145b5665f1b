/*
 * Turns a key function of index and item into an index-only key lambda for a lazy list.
 */
package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.KuItem

class HomeListItemKey(
    private val key: ((Int, KuItem) -> Any),
    private val items: List<KuItem>,
): ((Int) -> Any) {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/*
 * Content-type lookup for a lazy list that returns null for each index after a bounds-checked
 * read.
 */
package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.KuItem

    class HomeListContentType(
    private val items: List<KuItem>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

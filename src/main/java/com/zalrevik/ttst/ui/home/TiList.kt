/*
 * Wraps a list of TiItem values, empty unless one is given.
 */
package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.TiItem

data class TiList(val tiList: List<TiItem> = listOf())

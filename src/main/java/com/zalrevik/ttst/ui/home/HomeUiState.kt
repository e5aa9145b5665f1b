/*
 * Home screen state that holds the item list, empty by default.
 */
package com.zalrevik.ttst.ui.home

import com.zalrevik.ttst.data.KuItem

data class HomeUiState(val kuList: List<KuItem> = listOf())

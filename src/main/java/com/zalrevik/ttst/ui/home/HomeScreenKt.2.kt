package com.zalrevik.ttst.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zalrevik.ttst.data.KuItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small click and state helpers used by the home list and its items.

private suspend fun theItemAction(model: HomeViewModel, item: KuItem){
    // An actionId matching none of these branches does nothing.
    when (item.actionId) {
        "upload" -> model.uploadItem(item)
        "download_chart" -> model.downloadChart(item)
        "delete" -> model.deleteItem(item)
        "backup" -> model.backup()
        "import_local" -> model.importLocal()
    }
}

private fun onItemClick(scope: CoroutineScope, model: HomeViewModel, item: KuItem) {
    // Returns at once; the action runs in a coroutine and ends if the scope is cancelled.
    scope.launch { theItemAction(model, item) }
}

/**
 * Reading value during composition recomposes the caller when the state changes.
 */
private fun currentState(state: State<HomeUiState>): HomeUiState {
    return state.value
}

private fun readIntState(state: State<Int>): Int {
    return state.value
}

private fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun isTrue(state: State<Boolean>): Boolean {
    return state.value
}

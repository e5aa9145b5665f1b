package com.zalrevik.ttst.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.ui.part.DelDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Draws the delete dialog when requested and the lazy list of items.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TheList(
    model: HomeViewModel,
    list: List<KuItem>,
    values: PaddingValues,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // This cast throws ClassCastException if the list is hosted by any context other than
    // MainActivity.
    val activity = context as MainActivity

    if (model.openDelDialog) {
        DelDialog(model, activity)
    }

    LazyColumn(modifier, contentPadding = values) {
        items(
            list.size
        ) { ii ->
            val obj = list[ii]

            // Only kinds other than 1 and 2 set a title; for those, the word becomes the title and
            // the item the description.
            var title: String? = null
            val desc = when(obj.kind) {
                1 -> "(单词)" + obj.word
                2 -> obj.item
                else -> {
                    title = "(句子)" + obj.word
                    obj.item
                }
            }

            // ttosta is 1-based, so the first row shows 1. A long press stores the item's ID
            // before opening the dialog, so the dialog sees the row that was pressed.
            DescV(modifier = Modifier
                    .padding(start = 25.dp, end = 25.dp, top = 10.dp, bottom = 10.dp)
                    .combinedClickable(
                        onLongClick = {
                            model.curDelKuId = obj.ID
                            model.openDelDialog = true
                        },
                        onClick = {
                            model.curDetailIs = null
                            model.openDetail = true
                            model.curDetailObj = obj
                        }),
                font22 = FontStyle.Normal, text = desc, ntdesc = title, ttosta = ii + 1,model.reload
        )

            // Dividers go only between rows, so the last row has none; an empty list draws no rows
            // and no dividers.
            if (ii < (list.size - 1)) {
                HorizontalDivider(Modifier.padding(start = 25.dp, end = 25.dp, top = 10.dp)
                )
            }
        }
    }
}

// Readers for the string states held by HomeBody.
private fun readHomeBodyState52(state: MutableState<String>): String = state.value

private fun readHomeBodyState55(state: MutableState<String>): String = state.value

private fun readHomeBodyState58(state: MutableState<String>): String = state.value

private fun readHomeBodyState61(state: MutableState<String>): String = state.value

private fun readHomeBodyState64(state: MutableState<String>): String = state.value

private fun launchHomeBodyEffect(
    scope: CoroutineScope,
    model: HomeViewModel,
    activity: MainActivity,
    selectKindState: MutableState<String>,
    currentKindState: MutableState<String>,
    homeOkState: MutableState<String>,
    homeFailState: MutableState<String>,
    lastAppVerState: MutableState<String>
) {
    // Returns at once; the work runs until it finishes or the scope is cancelled.
    scope.launch {
        homeBodyCoroutine(
            model,
            activity,
            selectKindState,
            currentKindState,
            homeOkState,
            homeFailState,
            lastAppVerState
        )
    }
}

package com.zalrevik.ttst.ui.home

import androidx.compose.runtime.MutableState
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.data.TiType
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Copies the three UI states into setting, loads the questions for the clicked item, optionally
 * shuffles their choices, stores the result on theVM and navigates. clickItem must be non-null and
 * the input must parse as an integer.
 */
suspend fun loadTiList(viewModel: HomeViewModel, navToShua: () -> Unit, choiceRandomState: MutableState<Boolean>, favEnabledState: MutableState<Boolean>, inputNumState: MutableState<String>) {
    setting.choiceRandom = choiceRandomState.value
    setting.favEnabled = favEnabledState.value
    // toInt throws on empty or non-numeric input before any loading starts.
    setting.tiNum = inputNumState.value.toInt()

    val kuTiList: List<TiItem> = if (setting.favEnabled) {
        // Only the flow's first emission is used; the !! throws if the flow ends without emitting.
        viewModel.tiRepo.getFavForKu(viewModel.clickItem!!.id, setting.tiNum).map { TiList(it) }.firstOrNull()!!.tiList
    } else {
        viewModel.tiRepo.getForKuWith(viewModel.clickItem!!.id, setting.tiNum).map { TiList(it) }.firstOrNull()!!.tiList
    }
    // 选项随机化
    val resultList: List<TiItem>
    if (setting.choiceRandom) {
        val shuffledList = mutableListOf<TiItem>()
        kuTiList.forEach {
            // RW items keep their choices and answer unchanged but are still added.
            if(it.type != TiType.RW) {
                // The item is changed in place, so the shuffle changes the items of kuTiList too.
                val choiceList = viewModel.choiceToList(it)
                var newAnswer = ""
                // index is the new position and choiceIndex the old one; for example, the order
                // [2,0,1] with answer "0" gives newAnswer "1".
                choiceList.indices.shuffled().forEachIndexed { index, choiceIndex ->
                    if (it.answer.contains(choiceIndex.toString())) {
                        newAnswer += index
                    }
                    // Positions past 4 are not written back to any choice field.
                    when (index) {
                        0 -> {
                            it.choiceA = choiceList[choiceIndex]
                        }
                        1 -> {
                            it.choiceB = choiceList[choiceIndex]
                        }
                        2 -> {
                            it.choiceC = choiceList[choiceIndex]
                        }
                        3 -> {
                            it.choiceD = choiceList[choiceIndex]
                        }
                        4 -> {
                            it.choiceE = choiceList[choiceIndex]
                        }
                    }
                }
                it.answer = newAnswer
            }
            shuffledList.add(it)
        }
        resultList = shuffledList
    } else {
        resultList = kuTiList
    }

    // The list is stored before navToShua runs.
    viewModel.theVM.tiList = resultList

    viewModel.sheetKuShowed = false

    navToShua()
}

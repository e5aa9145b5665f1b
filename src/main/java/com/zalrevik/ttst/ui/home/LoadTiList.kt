package com.zalrevik.ttst.ui.home

import androidx.compose.runtime.MutableState
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.data.TiItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

suspend fun loadTiList(viewModel: HomeViewModel, navtoshua: () -> Unit, checked1State: MutableState<Boolean>, checked2State: MutableState<Boolean>, inputNumState: MutableState<String>) {
    setting.choiceRandom = checked1State.value
    setting.favEnabled = checked2State.value
    // toInt throws NumberFormatException if the input is empty or not a number.
    setting.tiNum = inputNumState.value.toInt()

    val ptiList: List<TiItem> = if (setting.favEnabled) {
        val tmpList: Flow<TiList> = viewModel.tiRepo.getFavForKu(viewModel.clickItem!!.id, setting.tiNum).map { TiList(it) }
        // Only the first emission of the flow is used; the call throws if the flow emits nothing.
        tmpList.firstOrNull()!!.tiList
    } else {
        val tmpList: Flow<TiList> = viewModel.tiRepo.getForKuWith(viewModel.clickItem!!.id, setting.tiNum).map { TiList(it) }
        tmpList.firstOrNull()!!.tiList
    }
    // 选项随机化
    val resultlist: List<TiItem>
    if (setting.choiceRandom) {
        val tmptilist = mutableListOf<TiItem>()
        ptiList.forEach {
            if(it.type != 0) {
                // This is the same object as in ptiList, so the shuffle changes those items too.
                val ntiitem = it
                val tmpChlist = viewModel.choiceToList(it)
                var newanswer = ""
                val lindex = (0..tmpChlist.size - 1).toList()
                // Rebuilds the answer by new position. Example: answer "02" with shuffled order
                // [2,0,1] gives "01".
                lindex.shuffled().forEachIndexed { index, rnnum ->
                    if (it.answer.contains(rnnum.toString())) {
                        newanswer += index
                    }
                    // Only the first five positions are assigned to choiceA to choiceE.
                    when (index) {
                        0 -> {
                            ntiitem.choiceA = tmpChlist[rnnum]
                        }
                        1 -> {
                            ntiitem.choiceB = tmpChlist[rnnum]
                        }
                        2 -> {
                            ntiitem.choiceC = tmpChlist[rnnum]
                        }
                        3 -> {
                            ntiitem.choiceD = tmpChlist[rnnum]
                        }
                        4 -> {
                            ntiitem.choiceE = tmpChlist[rnnum]
                        }
                    }
                }
                ntiitem.answer = newanswer
            }
            tmptilist.add(it)
        }
        resultlist = tmptilist
    } else {
        resultlist = ptiList
    }

    // The list is stored before navigating.
    viewModel.theVM.tiList = resultlist

    viewModel.sheetKuShowed = false

    navtoshua()
}

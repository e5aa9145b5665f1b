/*
 * Renders one lazy review-list row. Position i is mapped through items to a question index, which
 * selects both the question in tiList and the stored answer in viewModel. The choice widget is
 * chosen by question type, followed by the answers and wrong-count statistics.
 */
package com.zalrevik.ttst.ui.shua

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.data.TiType

@Composable
fun LazyItemScope.ReviewItem(i: Int, items: List<Int>,tiList:List<TiItem>,viewModel: ShuaViewModel,mainAct:MainActivity) {
    // items maps the list position to a question index. For example, i=0 with items=[4] shows
    // question "5." and reads userAnswer[4].
    val idx=items[i]
    val item = tiList[idx]
    Column(modifier=Modifier,verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start) {
        Text(text = "${idx + 1}. ${item.question}")
        Spacer(modifier = Modifier)
        when (item.type) {
            TiType.RW -> {
                // An RW question with a blank choiceA gets TheRadio with no option list. Otherwise
                // choiceA and choiceB become its two options.
                if (item.choiceA.isBlank()) {
                    TheRadio(viewModel,idx)
                } else {
                    TheRadio(viewModel, idx, listOf(item.choiceA, item.choiceB))
                 }
            }

            TiType.SINGLE -> {
                TheRadio(viewModel, idx, viewModel.choiceToList(item))
            }

            TiType.MULTI -> {//checkbox
                TheCheck(viewModel,idx, viewModel.choiceToList(item))
            }
        }
        Text(mainAct.getString(R.string.right_answer)+": "+viewModel.toAbc(item.answer))
        Text(mainAct.getString(R.string.your_answer)+": "+viewModel.toAbc(viewModel.userAnswer[idx]))
        Row (modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top){
            Text(mainAct.getString(R.string.wrongfornum)+": "+item.numWrong)
            // The percentage is truncated to an integer: numDo=8 and numWrong=2 gives 75. With
            // numDo=0 the float division gives NaN, which toInt turns into 0.
            Text(mainAct.getString(R.string.correctpercent)+": "+((((item.numDo-item.numWrong).toFloat()/item.numDo)*100).toInt()))
        }

        // The bottom padding is checked against wrongList.size, so it appears only when i is the
        // last position of that list.
        if (i==(viewModel.wrongList.size-1))
            Spacer(
                modifier = Modifier
                    .padding(30.dp)
            )
    }
}

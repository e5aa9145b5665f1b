package com.zalrevik.ttst.ui.home

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.setting

/**
 * Takes 1-based row and column numbers typed by the user, checks them, stores them 0-based in
 * setting, then imports from viewModel.uri.
 */
suspend fun homeBodyImport(viewModel: HomeViewModel,
                           mainAct: MainActivity,
                           state1:MutableState<String>,
                           state2:MutableState<String>,
                           state3:MutableState<String>,
                           state4:MutableState<String>,
                           state5:MutableState<String>){

    viewModel.sheetAddShowed = false
    // A blank answer column is the one after the question; blank choices follow the note or answer.
    val answerColumn = if (state3.value == "") state2.value.toInt() else state3.value.toInt() - 1
    if (!viewModel.checkInputNum(
            state1.value.toInt() - 1,
            state2.value.toInt() - 1,
            answerColumn,
            if (state4.value == "") 0 else state4.value.toInt() - 1,
            if (state5.value == "") (if(state4.value == "") answerColumn + 1 else state4.value.toInt()) else state5.value.toInt() - 1
        )
    ) {
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.input_error),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    setting.startRow = state1.value.toInt() - 1
    setting.questionColumn = state2.value.toInt() - 1
    // A blank optional column is stored as 0. Otherwise the value is made 0-based, so "3" becomes
    // 2.
    setting.answerColumn =
        if (state3.value == "") 0 else state3.value.toInt() - 1
    setting.noteColumn = if (state4.value == "") 0 else state4.value.toInt() - 1
    setting.choiceColumn =
        if (state5.value == "") 0 else state5.value.toInt() - 1
    // Needs viewModel.uri to be set, or !! throws.
    val tmpNum = viewModel.importTi(
        mainAct,
        viewModel.uri!!
    )
    // A count of 0 shows the import error message instead of a count.
    if (tmpNum == 0)
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.import_error),
            Toast.LENGTH_SHORT
        ).show()
    else
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.import_num) + tmpNum,
            Toast.LENGTH_SHORT
        ).show()

}

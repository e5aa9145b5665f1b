/*
 * Reads the import form's text fields, checks the one-based row and column numbers with
 * viewModel.checkInputNum, then saves them zero-based on the shared setting and runs
 * viewModel.importTi on viewModel.uri. A failed check shows an input-error Toast and returns
 * before setting changes; otherwise a Toast reports an import error or the imported count.
 */
package com.zalrevik.ttst.ui.home

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.setting

suspend fun homeBodyImport(viewModel: HomeViewModel,
                           mainAct: MainActivity,
                           startRowState: MutableState<String>,
                           questionColumnState: MutableState<String>,
                           answerColumnState: MutableState<String>,
                           noteColumnState: MutableState<String>,
                           choiceColumnState: MutableState<String>){

    // The sheet flag is cleared first, so the sheet stays closed even when the check below fails.
    viewModel.sheetAddShowed = false
    // A blank answer column is the one after the question; blank choices follow the note or answer.
    val answerColumn = if (answerColumnState.value == "") questionColumnState.value.toInt() else answerColumnState.value.toInt() - 1
    // Every filled field must hold an integer, or toInt throws. For example, question 2 with
    // answer and note blank checks answer index 2 and choice index 3.
    if (!viewModel.checkInputNum(
            startRowState.value.toInt() - 1,
            questionColumnState.value.toInt() - 1,
            answerColumn,
            if (noteColumnState.value == "") 0 else noteColumnState.value.toInt() - 1,
            if (choiceColumnState.value == "") (if(noteColumnState.value == "") answerColumn + 1 else noteColumnState.value.toInt()) else choiceColumnState.value.toInt() - 1
        )
    ) {
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.input_error),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    setting.startRow = startRowState.value.toInt() - 1
    setting.questionColumn = questionColumnState.value.toInt() - 1
    // Blank fields are saved as 0 here, not as the defaults derived for the check above.
    setting.answerColumn =
        if (answerColumnState.value == "") 0 else answerColumnState.value.toInt() - 1
    setting.noteColumn = if (noteColumnState.value == "") 0 else noteColumnState.value.toInt() - 1
    setting.choiceColumn =
        if (choiceColumnState.value == "") 0 else choiceColumnState.value.toInt() - 1
    // viewModel.uri must be set before this call, or !! throws.
    val importNum = viewModel.importTi(
        mainAct,
        viewModel.uri!!
    )
    if (importNum == 0)
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.import_error),
            Toast.LENGTH_SHORT
        ).show()
    else
        Toast.makeText(
            mainAct,
            mainAct.getString(R.string.import_num) + importNum,
            Toast.LENGTH_SHORT
        ).show()

}

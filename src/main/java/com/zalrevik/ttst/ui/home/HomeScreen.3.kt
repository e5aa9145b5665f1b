package com.zalrevik.ttst.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.setting
import kotlinx.coroutines.CoroutineScope

/**
 * The body of the settings sheet: the readout of the selected sheet and its five index
 * fields, stacked above the save button.
 */
@Composable
private fun ColumnScope.HomeBodyContent(
    model: HomeViewModel,
    activity: MainActivity,
    scope: CoroutineScope
) {
    // Each field starts out showing what is already saved, as 1-based numbers.
    // A saved 0 for the answer, note or choice column shows as an empty field.
    val saved = setting

    // remember has no key, so each field reads setting only when it first enters composition and
    // later changes to setting do not refresh it. A saved startRow of 2 shows as "3".
    val startRow = remember {
        mutableStateOf((saved.startRow + 1).toString())
    }

    // There is no empty case here, so a saved 0 shows as "1".
    val questionColumn = remember {
        mutableStateOf((saved.questionColumn + 1).toString())
    }

    // Column 0 cannot be told apart from unset here: both show as an empty field.
    val answerColumn = remember {
        mutableStateOf(
            if (saved.answerColumn == 0) "" else (saved.answerColumn + 1).toString()
        )
    }

    val noteColumn = remember {
        mutableStateOf(
            if (saved.noteColumn == 0) "" else (saved.noteColumn + 1).toString()
        )
    }

    val choiceColumn = remember {
        mutableStateOf(
            if (saved.choiceColumn == 0) "" else (saved.choiceColumn + 1).toString()
        )
    }

    // The heading uses getUri()!!, so this body must only be composed after a sheet URI is set; a
    // null throws NullPointerException.
    Column(
        modifier = Modifier.padding(15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The sheet the indices are being entered for.
        Text(
            text = stringResource(R.string.please_config) + ": " + model.fromUriToName(activity, model.getUri()!!),
            style = MaterialTheme.typography.titleLarge
        )

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weights 0.5 and 0.5 add up to 1, so the label and the field share the row width
            // equally.
            Text(
                text = stringResource(R.string.startrow),
                modifier = Modifier.weight(0.5f)
            )

            TextField(
                value = startRowText(startRow),
                onValueChange = { setStartRowText(startRow, it) },
                modifier = Modifier.weight(0.5f)
            )
        }

        // The divider sets the start row apart from the column indices below it.
        HorizontalDivider(modifier = Modifier.padding(10.dp))

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Column rows split 0.7 to 0.3, leaving the label more room than the short number.
            Text(
                text = stringResource(R.string.questioncolumn),
                modifier = Modifier.weight(0.7f)
            )

            TextField(
                value = questionColumnText(questionColumn),
                onValueChange = { setQuestionColumnText(questionColumn, it) },
                modifier = Modifier.weight(0.3f)
            )
        }

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.answercolumn),
                modifier = Modifier.weight(0.7f)
            )

            TextField(
                value = answerColumnText(answerColumn),
                onValueChange = { setAnswerColumnText(answerColumn, it) },
                modifier = Modifier.weight(0.3f)
            )
        }

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.notecolumn),
                modifier = Modifier.weight(0.7f)
            )

            TextField(
                value = noteColumnText(noteColumn),
                onValueChange = { setNoteColumnText(noteColumn, it) },
                modifier = Modifier.weight(0.3f)
            )
        }

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.choicecolumn),
                modifier = Modifier.weight(0.7f)
            )

            TextField(
                value = choiceColumnText(choiceColumn),
                onValueChange = { setChoiceColumnText(choiceColumn, it) },
                modifier = Modifier.weight(0.3f)
            )
        }

        // fillMaxWidth gives Arrangement.Center the full sheet width, so the button sits centred.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
        ) {
            // The lambda is rebuilt only when scope, model or activity change. It holds the five
            // state objects themselves, so submitSettings reads the text current at the click, not
            // the text at first composition.
            Button(
                onClick = remember(scope, model, activity) { { submitSettings(scope, model, activity, startRow, questionColumn, answerColumn, noteColumn, choiceColumn) } },
            ) { Text(text = stringResource(R.string.config_save)) }
        }
    }
}

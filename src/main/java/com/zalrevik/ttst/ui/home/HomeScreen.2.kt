package com.zalrevik.ttst.ui.home

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.ui.part.FavClearDialog
import kotlinx.coroutines.launch

@Composable
private fun HomeBody(
    model: HomeViewModel,
    list: List<KuItem>,
    function: () -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp)
) {
    // Each sheet has its own state object. skipPartiallyExpanded makes each sheet open fully
    // instead of stopping at half height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val sheetState2 = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val coroutineScope = rememberCoroutineScope()

    // Throws ClassCastException if this screen is hosted by anything other than MainActivity.
    val activity = LocalContext.current as MainActivity

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (list.isEmpty()) {
            Text(
                text = stringResource(R.string.no_item),
                modifier = Modifier.padding(values),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
        } else {
            TheList(model, list, values, modifier = Modifier.padding(horizontal = 8.dp))
        }
    }

    if (model.sheetKuShowed) {
        ModalBottomSheet(onDismissRequest = { model.sheetKuShowed = false }, sheetState = sheetState) {
            // The sheet relies on clickItem being set before sheetKuShowed becomes true. A null
            // here crashes the sheet.
            val item = model.clickItem!!

            // Reads 0 until the flow emits. Until then, any positive count is flagged wrong while
            // the favorites switch is on.
            val favNum = model.tiRepo.getFavNumForKu(item.id).collectAsState(initial = 0)
            val pref = activity.getSharedPreferences("record", Context.MODE_PRIVATE)
            // A missing key gives an empty string, which shows the no-record text. Records are
            // joined by ";" and their fields by ",".
            val history = if (pref != null) pref.getString(item.id.toString(), "")!! else ""

            val choiceRandom = setting.choiceRandom
            val favEnabled = setting.favEnabled
            val tiNum = setting.tiNum
            // These remembered values start from setting each time the sheet content enters
            // composition. Toggling them changes only this sheet's state.
            var random by remember { mutableStateOf(choiceRandom) }
            var favOpen by remember { mutableStateOf(favEnabled) }
            var edit by remember { mutableStateOf(tiNum.toString()) }

            // derivedStateOf reads favNum.value and favOpen, so the error flag is recomputed when
            // the favorite count arrives or the switch flips.
            val isWrong by remember {
                derivedStateOf {
                    when {
                        // isDigitsOnly is true for an empty string, so blank input has to be
                        // rejected first.
                        edit.isBlank() -> true
                        // too many digits to fit in an Int
                        TextUtils.isDigitsOnly(edit) && edit.toIntOrNull() == null -> true
                        // A positive count must be at most 200 and no more than the chosen pool.
                        // With total 150, "180" is wrong. With favOpen and 30 favorites, "40" is
                        // wrong. Zero, a sign or any other non-digit falls through to the final
                        // error branch.
                        TextUtils.isDigitsOnly(edit) && edit.toInt() > 0 -> {
                            when {
                                edit.toInt() > 200 -> true
                                favOpen -> edit.toInt() > favNum.value
                                else -> edit.toInt() > model.clickItem!!.total
                            }
                        }

                        else -> true
                    }
                }
            }

            Column(
                modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = item.title)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(R.string.adddate) + ": " + item.addDate)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(R.string.total) + ": " + item.total)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(R.string.favnum) + ": " + favNum.value)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(R.string.donum) + ": " + item.doNum)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(text = stringResource(R.string.complete) + ": " + item.complete)
                }
            }
            HorizontalDivider(modifier = Modifier.padding(10.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.history))
                if (history.isBlank()) {
                    Text(text = stringResource(R.string.no_record))
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(text = stringResource(R.string.datetime), modifier = Modifier.weight(2f))
                        Text(text = stringResource(R.string.taketime), modifier = Modifier.weight(1.5f), textAlign = TextAlign.End)
                        Text(text = stringResource(R.string.num), modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                        Text(text = stringResource(R.string.score), modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                    }
                    // A trailing ";" leaves an empty last piece. The r != "" check skips its
                    // cells, but an empty Row is still emitted.
                    history.split(";").forEach { r ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (r != "") {
                                // Each record needs at least four comma-separated fields, or
                                // parts[3] throws IndexOutOfBoundsException.
                                val parts = r.split(",")
                                Text(text = parts[0], modifier = Modifier.weight(2f))
                                Text(text = parts[1], modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                                Text(text = parts[2], modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                                Text(text = parts[3], modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                            }
                        }
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(10.dp))

            // IntrinsicSize.Min gives the row a finite height, so the VerticalDivider stretches to
            // the taller switch row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(horizontal = 5.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = stringResource(R.string.random_choice))
                    Switch(
                        checked = random, onCheckedChange = {
                            random = it
                        }
                    )
                }
                VerticalDivider(modifier = Modifier.padding(horizontal = 5.dp))
                Row(
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(horizontal = 5.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = stringResource(R.string.wrong_book))
                    Switch(
                        checked = favOpen,
                        onCheckedChange = {
                            favOpen = it
                        }
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The label shows the same bound that isWrong checks for the current switch
                    // state.
                    if (favOpen) Text(text = stringResource(R.string.favnum) + ": " + favNum.value) else Text(text = stringResource(R.string.total) + ": " + item.total)
                }
                OutlinedTextField(value = edit, onValueChange = { edit = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(text = stringResource(R.string.num)) },
                    isError = isWrong,
                    singleLine = true,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 20.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // This scope belongs to the sheet content. It is cancelled when the sheet leaves
                // composition, which also cancels a launched job that is still running.
                val coroutineScope1 = rememberCoroutineScope()

                // The dialog is drawn outside the sheet, from the favClearDialog check below.
                Button(onClick = { model.favClearDialog = true }) {
                    Text(text = stringResource(R.string.clear_fav), maxLines = 1)
                }
                Button(onClick = {
                    coroutineScope1.launch {
                        // The button is enabled only while isWrong is false, so edit parses as an
                        // Int here. The fallback of 1 covers an empty or non-positive value.
                        if (edit == "" || edit.toInt() <= 0) model.operateCount = 1 else model.operateCount = edit.toInt()
                        model.operateOption = TiOp.BY_KU
                        model.operateKu = model.clickItem!!
                        // Random order comes from the switch, not from setting.
                        model.operateSortId = if (random) TiOp.SID_RANDOM else TiOp.SID_ASC
                        // All operate fields are assigned before this call, which receives the
                        // favorites flag and the callback.
                        model.setTiListByKu(favOpen, function)
                    }
                }, enabled = !isWrong) {
                    Text(text = stringResource(R.string.ok), maxLines = 1)
                }
            }
        }
    }

    if (model.sheetAddShowed) {
        ModalBottomSheet(onDismissRequest = { model.sheetAddShowed = false }, sheetState = sheetState2) {
            // Uses the screen-level scope rather than a scope tied to the sheet.
            sheetAddBody(model, activity, coroutineScope, this)
        }
    }

    if (model.favClearDialog) {
        FavClearDialog(model, coroutineScope)
    }
}

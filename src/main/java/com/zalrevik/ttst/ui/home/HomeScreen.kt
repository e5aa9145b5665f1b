/*
 * Builds the home screen as a scaffold with a collapsing top bar and a FAB, around a lazy list of
 * KuItem entries or a placeholder text when the list is empty. The view model is the shared state:
 * its flags sheetKuShowed, sheetAddShowed, favClearDialog, infoDialogShowed and openDelDialog
 * decide which sheets and dialogs are composed, so setting a flag opens one and clearing it
 * removes it. The item sheet shows the clicked item's counts and its history read from the
 * "record" preferences. It also lets the user pick random order, the favourites source and a
 * question count, then hands those three states to loadTiList. The add sheet collects five 1-based
 * index fields and passes their state objects through launchHomeBodyEffect to homeBodyImport.
 * Before raising the sheet flags, clickItem must be set for the item sheet and uri for the add
 * sheet.
 */
package com.zalrevik.ttst.ui.home

import android.content.Context
import android.text.TextUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.ui.TheTopAppBar
import com.zalrevik.ttst.ui.TheVMProvider
import com.zalrevik.ttst.ui.nav.HomeDestination
import com.zalrevik.ttst.ui.part.DelDialog
import com.zalrevik.ttst.ui.part.FavClearDialog
import com.zalrevik.ttst.ui.part.TheFAB
import com.zalrevik.ttst.ui.part.infoDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The enterAlways scroll behavior hides the top bar as the body scrolls up and shows it again on
 * any downward scroll, which works only because the same behavior's connection is attached to the
 * Scaffold through nestedScroll.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    navToShua: () -> Unit,
    model: HomeViewModel = viewModel(factory = TheVMProvider.Factory)
) {
    // collectAsState recomposes this screen each time homeUiState emits, so a new kuList reaches
    // HomeBody without any manual refresh.
    val uiState by model.homeUiState.collectAsState()

    // 顶部栏状态
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    // 大结构：顶部栏、悬浮按钮
    Scaffold(
        modifier = modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = { TheTopAppBar(viewModel = model, title = stringResource(HomeDestination.titleRes),  behavior = scrollBehavior) },
        floatingActionButton = { TheFAB(viewModel = model) },
    ) { innerPadding ->
        // 内容主体
        HomeBody(model = model,
            list = uiState.kuList,
            navToShua = navToShua,
            modifier = modifier.fillMaxSize(),
            contentPadding = innerPadding)
    }

    // The info dialog is drawn after the Scaffold, so it sits above the screen whenever the flag
    // is set.
    if (model.infoDialogShowed){
        infoDialog(model)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeBody(
    model: HomeViewModel,
    list: List<KuItem>,
    navToShua: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp)
) {
    // Each sheet keeps its own state, and skipPartiallyExpanded makes both open straight to full
    // height.
    val kuSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val addSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // This scope lives as long as HomeBody, so work launched in it outlives either sheet being
    // closed.
    val coroutineScope = rememberCoroutineScope()

    // The cast requires the composition's context to be MainActivity itself; any other context
    // throws ClassCastException.
    val activity = LocalContext.current as MainActivity

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (list.isEmpty()) {
            Text(
                text = stringResource(R.string.no_item),
                modifier = Modifier.padding(contentPadding),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
        } else {
            TheList(model, list, contentPadding, modifier = Modifier.padding(horizontal = 8.dp))
        }
    }

    if (model.sheetKuShowed) {
        ModalBottomSheet(onDismissRequest = { model.sheetKuShowed = false }, sheetState = kuSheetState) {
            // The item sheet must only be shown after clickItem is set; a null here throws
            // NullPointerException.
            val item = model.clickItem!!

            // The count starts at 0 until the repository flow emits, so with favourites switched
            // on any positive count is flagged wrong until the real number arrives.
            val favNum = model.tiRepo.getFavNumForKu(item.id).collectAsState(initial = 0)
            val pref = activity.getSharedPreferences("record", Context.MODE_PRIVATE)
            // A missing key returns the default empty string, which leads to the no-record text
            // below.
            val history = if (pref != null) pref.getString(item.id.toString(), "")!! else ""

            // These states take their first values from setting, and because the sheet content
            // leaves composition when sheetKuShowed is false, they are read again from setting
            // each time the sheet reopens.
            val randomState = remember { mutableStateOf(setting.choiceRandom) }
            val favOpenState = remember { mutableStateOf(setting.favEnabled) }
            val editState = remember { mutableStateOf(setting.tiNum.toString()) }
            // The delegates give plain read and write names, while the state objects themselves
            // are still passed to loadTiList so it sees the latest values.
            var random by randomState
            var favOpen by favOpenState
            var edit by editState

            // derivedStateOf recomputes only when edit, favOpen or favNum change. For example,
            // "150" with favourites off and a total of 100 is within 200 but above the total, so
            // it is wrong, and "0", "-3" or "abc" fall to the last branch and are also wrong.
            val isWrong by remember {
                derivedStateOf {
                    when {
                        edit.isBlank() -> true
                        // too many digits to fit in an Int
                        TextUtils.isDigitsOnly(edit) && edit.toIntOrNull() == null -> true
                        TextUtils.isDigitsOnly(edit) && edit.toInt() > 0 -> {
                            when {
                                edit.toInt() > 200 -> true
                                // With favourites on, the limit is the favourite count rather than
                                // the item's total, so "50" against 30 favourites is wrong.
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
                    // Records are separated by ";". A trailing separator yields an empty last
                    // string, so "a,b,c,d;" gives one filled row and one empty row.
                    history.split(";").forEach { r ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {
                            if (r != "") {
                                // Each record needs at least four comma-separated fields, in the
                                // order of the header: date-time, time taken, count and score;
                                // fewer fields throw IndexOutOfBoundsException.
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

            // IntrinsicSize.Min sizes the row to its tallest switch row, which gives the
            // VerticalDivider a finite height to fill.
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
                    // The label shows whichever limit isWrong is currently checking against, so it
                    // flips together with the wrong-book switch.
                    if (favOpen) Text(text = stringResource(R.string.favnum) + ": " + favNum.value) else Text(text = stringResource(R.string.total) + ": " + item.total)
                }
                // The field accepts any text; non-numeric input is not blocked here but marked as
                // an error through isWrong, which also disables the start button.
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
                // This scope belongs to the sheet content, so a loadTiList coroutine still running
                // when the sheet is dismissed is cancelled.
                val sheetScope = rememberCoroutineScope()

                // This only raises the flag; the dialog itself is composed at the end of HomeBody,
                // outside this sheet.
                Button(onClick = { model.favClearDialog = true }) {
                    Text(text = stringResource(R.string.clearfav), maxLines = 1)
                }
                Button(onClick = {
                    sheetScope.launch {
                        // The button is enabled only while isWrong is false, so edit parses as an
                        // Int here.
                        loadTiList(model, navToShua, randomState, favOpenState, editState)
                    }
                }, enabled = !isWrong) {
                    Text(text = stringResource(R.string.start), maxLines = 1)
                }
            }
        }
    }

    if (model.sheetAddShowed) {
        ModalBottomSheet(onDismissRequest = { model.sheetAddShowed = false }, sheetState = addSheetState) {
            // HomeBody's scope is passed instead of a sheet-local one, so an import started here
            // keeps running after the add sheet closes.
            HomeBodyContent(model, activity, coroutineScope)
        }
    }

    if (model.favClearDialog) {
        // The dialog receives HomeBody's scope, so its work is not tied to the item sheet that
        // raised the flag.
        FavClearDialog(model, coroutineScope)
    }
}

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
    // remember has no key, so each field reads setting only when it first enters composition and
    // later changes to setting do not refresh it. A saved startRow of 2 shows as "3".
    val startRow = remember {
        mutableStateOf((setting.startRow + 1).toString())
    }

    // Unlike the three optional columns, the question column has no empty case, so a saved 0 shows
    // as "1".
    val questionColumn = remember {
        mutableStateOf((setting.questionColumn + 1).toString())
    }

    val answerColumn = remember {
        mutableStateOf(
            if (setting.answerColumn == 0) "" else (setting.answerColumn + 1).toString()
        )
    }

    val noteColumn = remember {
        mutableStateOf(
            if (setting.noteColumn == 0) "" else (setting.noteColumn + 1).toString()
        )
    }

    val choiceColumn = remember {
        mutableStateOf(
            if (setting.choiceColumn == 0) "" else (setting.choiceColumn + 1).toString()
        )
    }

    // The heading uses uri!!, so this body must only be composed after a sheet URI is set; a
    // null throws NullPointerException.
    Column(
        modifier = Modifier.padding(15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The sheet the indices are being entered for.
        Text(
            text = stringResource(R.string.please_config) + ": " + model.fromUriToName(activity, model.uri!!),
            style = MaterialTheme.typography.titleLarge
        )

        // The start row uses an even split between label and field, while the column rows below
        // give the field only 0.3 of the width.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.startrow),
                modifier = Modifier.weight(0.5f)
            )

            TextField(
                value = startRow.value,
                onValueChange = { startRow.value = it },
                modifier = Modifier.weight(0.5f)
            )
        }

        // This divider separates the row setting from the four column settings.
        HorizontalDivider(modifier = Modifier.padding(10.dp))

        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.questioncolumn),
                modifier = Modifier.weight(0.7f)
            )

            TextField(
                value = questionColumn.value,
                onValueChange = { questionColumn.value = it },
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
                value = answerColumn.value,
                onValueChange = { answerColumn.value = it },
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
                value = noteColumn.value,
                onValueChange = { noteColumn.value = it },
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
                value = choiceColumn.value,
                onValueChange = { choiceColumn.value = it },
                modifier = Modifier.weight(0.3f)
            )
        }

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 0.dp)
        ) {
            // The lambda is rebuilt only when scope, model or activity change. It holds the five
            // state objects themselves, so launchHomeBodyEffect reads the text current at the click, not
            // the text at first composition.
            Button(
                onClick = remember(scope, model, activity) { { launchHomeBodyEffect(scope, model, activity, startRow, questionColumn, answerColumn, noteColumn, choiceColumn) } },
            ) { Text(text = stringResource(R.string.startImport)) }
        }
    }
}

// Draws the delete dialog when requested and the lazy list of items.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TheList(
    model: HomeViewModel,
    list: List<KuItem>,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // The context is taken here because DelDialog receives it as a parameter, not from
    // composition.
    val context = LocalContext.current

    // The delete dialog is composed ahead of the list whenever openDelDialog is set, independent
    // of which rows are visible.
    if (model.openDelDialog) {
        DelDialog(model, context)
    }

    // The row content is built once per composition of TheList and then invoked with each row's
    // item scope and index.
    val itemContent = HomeListItemContent(list, model)
    LazyColumn(modifier, contentPadding = contentPadding) {
        // Rows are addressed by index into list. The lambda handed to HomeListItemKey maps an item
        // to its id, and lazy-list keys must be unique, so two items with the same id cannot share
        // the list.
        items(
            list.size,
            key = HomeListItemKey({ _, item -> item.id }, list),
            contentType = HomeListContentType(list),
        ) { index ->
            itemContent(this, index)
        }
    }
}

/**
 * Starts the import in the given scope and returns at once, so the button's click handler never
 * waits for homeBodyImport to finish.
 */
private fun launchHomeBodyEffect(
    scope: CoroutineScope,
    model: HomeViewModel,
    activity: MainActivity,
    startRowState: MutableState<String>,
    questionColumnState: MutableState<String>,
    answerColumnState: MutableState<String>,
    noteColumnState: MutableState<String>,
    choiceColumnState: MutableState<String>
) {
    scope.launch {
        // The five state objects are passed rather than their strings, so homeBodyImport reads the
        // field text current when the coroutine runs.
        homeBodyImport(
            model,
            activity,
            startRowState,
            questionColumnState,
            answerColumnState,
            noteColumnState,
            choiceColumnState
        )
    }
}

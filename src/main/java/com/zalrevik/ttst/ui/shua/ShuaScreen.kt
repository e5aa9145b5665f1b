/*
 * Runs a timed quiz screen in three modes picked from ShuaViewModel flags: answering, a score
 * summary, and a review of wrong answers. Head reads reviewState and resultState on each
 * recomposition and shows ReviewBody, ResultBody or Body, with review taking precedence. Body owns
 * the pager and a one-second timer, writes the current page and date back into the model, and
 * hosts the submit, exit and answer-card overlays. TheRadio and TheCheck render the options; while
 * answering they store the user's choices in userAnswer[index] as strings of zero-based option
 * indices, and in review they show the indices held in the question's answer instead.
 */
package com.zalrevik.ttst.ui.shua

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.zalrevik.ttst.MainActivity
import com.zalrevik.ttst.R
import com.zalrevik.ttst.data.TiType
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.ui.TheVMProvider
import com.zalrevik.ttst.ui.part.exitDialog
import com.zalrevik.ttst.ui.part.submitDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShuaScreen(
    model: ShuaViewModel = viewModel(factory = TheVMProvider.Factory),
    navController: NavHostController,
) {
    // enterAlwaysScrollBehavior hides the top bar as content scrolls up and brings it back on any
    // downward scroll; the same object is wired into both the Scaffold and the app bar.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    Head(
        model = model,
        controller = navController,
        behavior = scrollBehavior
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Head(
    modifier: Modifier = Modifier, model: ShuaViewModel,
    controller: NavHostController,
    behavior: TopAppBarScrollBehavior
) {
    // The Scaffold's nestedScroll connection must come from the same behavior given to the app
    // bar, or scrolling in the body would not collapse or expand the bar.
    Scaffold(
        modifier = modifier
            .nestedScroll(behavior.nestedScrollConnection),
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    if (model.reviewState || model.resultState) {
                        Text(stringResource(R.string.check))
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // model.page is one-based because Body writes currentPage + 1 into it,
                            // so the first question reads 1/tiNum.
                            Text("${model.page}/${setting.tiNum}")
                            // ticks counts whole seconds; for example 125 ticks gives 2 minutes
                            // and 5 seconds, shown as 2'05 because %02d pads the seconds to two
                            // digits.
                            val minute = model.ticks / 60
                            val second = model.ticks % 60
                            val time = String.format("%d'%02d", minute, second)
                            Text(time, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                actions = {
                    if (!model.reviewState && !model.resultState) {
                        // The arrow only raises the submit flag, and Body shows submitDialog while
                        // it stays true, so submitting is possible from any page, not just the
                        // last.
                        TextButton(onClick = { model.submitDialogShowed = true }) { Text(">") }
                    }
                },
                scrollBehavior = behavior,
            )
        }
    )
    { inner ->
        if (model.reviewState)
            // Review is tested first, so when reviewState and resultState are both true the
            // wrong-answer list is shown rather than the score page.
            ReviewBody(modifier = Modifier
                .fillMaxSize()
                .padding(inner), viewModel = model)
        else if (model.resultState)
            // ResultBody gets the nav controller so its back button can leave the quiz screen.
            ResultBody(viewModel = model, navController = controller)
        else
            Body(model, controller, Modifier
                .fillMaxSize()
                .padding(inner))
    }


}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun Body(
    model: ShuaViewModel,
    controller: NavHostController,
    modifier: Modifier = Modifier
) {
    val tiList = model.tiList
    val context = LocalContext.current

    // The page count comes from setting.tiNum rather than tiList.size, so tiList must hold at
    // least tiNum questions for the tiList[index] lookups below to stay in range.
    val pagerState = rememberPagerState(pageCount = { setting.tiNum })
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Writing page during composition keeps the top-bar counter in step with swipes; it runs on
    // every recomposition of Body.
    model.page = pagerState.currentPage + 1
    // The date is re-stamped on every recomposition in yyMMdd HH:mm form, so the model holds the
    // time of the latest recomposition rather than the start of the quiz.
    model.date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd HH:mm"))
    // While Body is shown, back presses are intercepted; in answering mode they open the exit
    // dialog instead of leaving the screen.
    BackHandler {
        if (!model.reviewState && !model.resultState) {
            model.exitDialogShowed = true
        }
    }
    // The constant key starts the timer once when Body enters composition, and recompositions do
    // not restart it; it is cancelled when Body leaves, for example when Head switches to the
    // result or review view.
    LaunchedEffect(key1 = 60) {
        // The loop condition is checked before each one-second wait, so the counter also stops by
        // itself once resultState turns true.
        while (!model.resultState) {
            delay(1.seconds)
            model.ticks += 1
        }
    }

    Box(modifier = modifier) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) { index ->
            Column(
                modifier = Modifier.fillMaxSize().padding(15.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Question numbers shown are the zero-based pager index plus one.
                Text("${index + 1}. ${tiList[index].question}")
                when (tiList[index].type) {
                    // For true/false questions, a blank choiceA falls back to TheRadio's default
                    // right and wrong labels; otherwise the two stored choices become options 0
                    // and 1.
                    TiType.RW -> {  // 判断
                        if (tiList[index].choiceA.isBlank())
                            TheRadio(model, index)
                        else {
                            val options = listOf(tiList[index].choiceA, tiList[index].choiceB)
                            TheRadio(model, index, options)
                        }
                    }

                    TiType.SINGLE -> { // 单选
                        // Each label's position in the list from choiceToList is the index that
                        // gets stored as the answer.
                        val options = model.choiceToList(tiList[index])
                        TheRadio(model, index, options)
                    }

                    TiType.MULTI -> { // 多选
                        // Checkboxes are used here so userAnswer[index] can hold several option
                        // indices at once.
                        val checkOptions = model.choiceToList(tiList[index])
                        TheCheck(model, index, checkOptions)
                    }
                }
            }
        }
        // 页码组件
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxSize()
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            // The page moves are suspend calls, so clicks launch them in this scope, which is
            // cancelled if the row leaves composition; the previous button is disabled on page 0.
            val coroutineScope = rememberCoroutineScope()
            // 前一页
            TextButton(
                onClick = {
                    coroutineScope.launch {
                        scrollToPreviousPage(pagerState)
                    }
                }, enabled = pagerState.currentPage != 0
            ) {
                Text("<")
            }
            // Opening the answer card only sets a flag; the sheet further down is composed while
            // sheetShowed is true.
            TextButton(
                onClick = { model.sheetShowed = true },
                modifier = Modifier.padding(horizontal = 20.dp)
            ) {
                Text(stringResource(R.string.answer_card))
            }

            TextButton(
                onClick = {//后一页
                    coroutineScope.launch {
                        // On the last page the same button is labelled submit, and
                        // nextPageOrSubmit receives the model as well as the pager state.
                        nextPageOrSubmit(pagerState, model)
                    }
                }
            ) {
                // The last page has index tiNum - 1, so with tiNum = 20 the button reads submit on
                // question 20.
                if (pagerState.currentPage == setting.tiNum - 1)
                    Text(stringResource(R.string.submit))
                else
                    Text(">")
            }
        }

        // 提交弹窗
        if (model.submitDialogShowed) {
            // Both dialogs are driven only by model flags, so they stay open across recompositions
            // until those flags are cleared.
            submitDialog(model, context)
        }
        // 退出弹窗
        if (model.exitDialogShowed) {
            exitDialog(model, controller)
        }
        // 页面选择器
        if (model.sheetShowed) {
            // Dismissing the sheet by swipe or scrim tap clears sheetShowed so it is not composed
            // open again.
            ModalBottomSheet(
                onDismissRequest = { model.sheetShowed = false },
                modifier = Modifier.padding(vertical = 20.dp),
                sheetState = sheetState
            ) {
                // This scope is remembered inside the sheet so a jump can run while the sheet is
                // shown.
                val coroutineScope = rememberCoroutineScope()
                // Buttons wrap at five per row and the row scrolls vertically when tiNum needs
                // more rows than fit.
                FlowRow(
                    modifier = Modifier
                        .padding(
                            top = 20.dp,
                            start = 20.dp,
                            end = 20.dp
                        )
                        .verticalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    maxItemsInEachRow = 5
                ) {
                    repeat(setting.tiNum) {
                        // The current page is black, an answered question (non-blank userAnswer)
                        // is green and an unanswered one is light gray; black overrides the
                        // answered colour.
                        val btnColor =
                            if (model.userAnswer[it].isBlank()) Color.LightGray else Color.Green
                        Button(
                            onClick = {
                                coroutineScope.launch {
                                    // it is the zero-based question index, matching pager page
                                    // numbers.
                                    scrollToPageAndHideSheet(pagerState, it, model)
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (pagerState.currentPage == it) Color.Black else btnColor
                            )
                        ) { Text("${it + 1}") }
                    }
                }
            }
        }
    }
}

/**
 * 单选+判断
 */

@Composable
fun TheRadio(
    model: ShuaViewModel, index: Int,
    options: List<String> = listOf(
        stringResource(R.string.right),
        stringResource(R.string.wrong)
    )
) {
    // Selection is matched by the option's position as a string, so answers are stored as "0", "1"
    // and so on.
    Column(
        modifier = Modifier
            .selectableGroup()
            .fillMaxWidth(), horizontalAlignment = Alignment.Start
    ) {
        options.forEachIndexed { i, string ->
            if (model.reviewState) {
                // In review the marked option is the correct one from tiList[index].answer, not
                // the user's choice, and the null onClick leaves it read-only.
                val selected = i.toString() == model.tiList[index].answer
                Row(Modifier.fillMaxWidth()) {
                    RadioButton(
                        selected = selected,
                        onClick = null
                    )
                    Text(text = string)
                }
            } else {
                // Picking the second option stores "1" in userAnswer[index], replacing any earlier
                // choice, which gives single-selection behaviour.
                val selected = i.toString() == model.userAnswer[index]
                // The whole row is selectable so taps on the label count too; the RadioButton gets
                // a null onClick so only the row handles the click.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = selected,
                            onClick = { model.userAnswer[index] = i.toString() }
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(Modifier.padding(5.dp)) {
                        RadioButton(
                            selected = selected,
                            onClick = null // null recommended for accessibility with screenreaders
                        )
                        Text(text = string, modifier = Modifier.padding(horizontal = 5.dp))
                    }
                }
            }
        }
    }
}

@Composable
fun TheCheck(model: ShuaViewModel, index: Int, checkOptions: List<String>) {
    // A multiple-choice answer is the chosen option indices joined in sorted order, for example
    // options 0 and 2 give "02".
    Column(horizontalAlignment = Alignment.Start) {
        checkOptions.forEachIndexed { i, string ->
            if (model.reviewState) {
                // Review shows which options the stored correct answer contains, with no change
                // handler.
                val checked: Boolean = model.tiList[index].answer.contains(i.toString())
                Row {
                    Checkbox(
                        checked = checked,
                        onCheckedChange = null,
                    )
                    Text(string)
                }
            } else {
                // checked is true when the option's index text appears anywhere in the stored
                // answer string.
                val checked: Boolean = model.userAnswer[index].contains(i.toString())
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = checked,
                            onValueChange = {
                                if (model.userAnswer[index].contains(i.toString())) {
                                    // Unchecking an index that is present removes it with replace;
                                    // for example "023" without 2 becomes "03".
                                    if (!it)
                                        model.userAnswer[index] =
                                            model.userAnswer[index].replace(i.toString(), "")
                                } else {
                                    // Checking an absent index appends it and then re-sorts the
                                    // characters through a sorted set, which also drops
                                    // duplicates: "2" plus 0 becomes "20", then "02". The other
                                    // two cases leave the string unchanged.
                                    if (it) {
                                        model.userAnswer[index] += i
                                        model.userAnswer[index] =
                                            model.userAnswer[index].toSortedSet().joinToString("")
                                    }
                                }
                            }
                        ), verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(Modifier.padding(5.dp)) {
                        Checkbox(
                            checked = checked,
                            onCheckedChange = null,
                        )
                        Text(
                            string,
                            modifier = Modifier.padding(horizontal = 5.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * 结果页面
 */
@Composable
fun ResultBody(viewModel: ShuaViewModel, navController: NavHostController) {
    // The Box layers the button row over the centred stats column, with the buttons pinned to the
    // bottom.
    Box {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(horizontalArrangement = Arrangement.Start) {
                    // The score is shown to one decimal place; 86.666 appears as 86.7.
                    val result = String.format("%.1f", viewModel.result)
                    Text(result, style = MaterialTheme.typography.displayLarge)
                }
                Row(horizontalArrangement = Arrangement.Start) {
                    // Same minute'second format as the top bar; 61 ticks shows 1'01.
                    val minute = viewModel.ticks / 60
                    val second = viewModel.ticks % 60
                    val time = String.format("%d'%02d", minute, second)
                    Text(time)
                }
                Row(horizontalArrangement = Arrangement.Start) {
                    // The correct count is the total minus the size of wrongList, so every
                    // question not in wrongList counts as correct; 20 questions with 3 wrong shows
                    // 17.
                    Text(stringResource(R.string.correct) + ": "
                            + (viewModel.tiList.size - viewModel.wrongList.size))
                    Spacer(modifier = Modifier.padding(horizontal = 10.dp))
                    Text(stringResource(R.string.wrong) + ": "
                            + viewModel.wrongList.size)
                }
            }
            // This spacer keeps the stats column clear of the bottom button row.
            Spacer(modifier = Modifier.padding(30.dp))
        }
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxSize()
                .padding(30.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Bottom
        ) {
            // navigateUp leaves the quiz screen entirely.
            Button(onClick = { navController.navigateUp() }) {
                Text(stringResource(R.string.back))
            }
            // Review is disabled when nothing was wrong; setting reviewState makes Head show
            // ReviewBody.
            Button(
                onClick = { viewModel.reviewState = true },
                enabled = viewModel.wrongList.isNotEmpty()
            ) { Text(stringResource(R.string.review)) }
        }
    }

}

/**
 * 查错页面
 */

@Composable
fun ReviewBody(modifier: Modifier = Modifier, viewModel: ShuaViewModel) {
    // The cast requires the screen to be hosted in MainActivity; any other context throws
    // ClassCastException.
    val activity = LocalContext.current as MainActivity
    val tiList = viewModel.tiList
    // An empty question list shows the no_more text and returns before the list or the back button
    // is composed.
    if (tiList.isEmpty()) {
        Text(stringResource(R.string.no_more), modifier = modifier)
        return
    }
    Box(modifier = modifier) {
        LazyColumn(
            contentPadding = PaddingValues(15.dp)
        ) {
            // Rows are indexed by position in wrongList, and ReviewItem receives that position
            // together with both lists.
            val wrongList = viewModel.wrongList
            items(
                wrongList.size,
                key = ReviewItemKey({ _, idx -> idx }, wrongList),
                contentType = ReviewItemContentType(wrongList),
            ) { index ->
                ReviewItem(index, wrongList, tiList, viewModel, activity)
            }
        }
        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxSize()
                .padding(20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom
        ) {
            // Clearing reviewState makes Head fall back to ResultBody while resultState is still
            // set.
            Button(onClick = { viewModel.reviewState = false }) {
                Text(activity.getString(R.string.back))
            }
        }
    }
}

/*
 * Backs the home screen that lists question banks and imports a spreadsheet of questions into a
 * new bank. homeUiState wraps each list from kuRepo in a HomeUiState. importTi reads the first
 * sheet of a workbook and maps its columns to question, answer, note and up to five choices using
 * the shared setting. It converts each answer with toNumString, picks a question type from the
 * answer length and the choice count, then stores one KuItem and gives every kept TiItem the
 * returned id. Compose-state flags drive the dialogs and sheets, and checkInputNum tests whether a
 * proposed column layout is non-negative and ordered.
 */
package com.zalrevik.ttst.ui.home

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.data.KuRepo
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.data.TiRepo
import com.zalrevik.ttst.data.TiType
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.ui.TheVMProvider
import java.time.LocalDate
import java.util.regex.Pattern
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.apache.poi.ss.usermodel.WorkbookFactory

class HomeViewModel(
    val kuRepo: KuRepo, val tiRepo: TiRepo, val theVM: TheVMProvider
) : ViewModel() {
    /**
     * The upstream stays collected for TIMEOUT milliseconds after the last collector stops, and
     * the default HomeUiState() is shown until the repository's first emission.
     */
    val homeUiState: StateFlow<HomeUiState> = kuRepo.getAllStream().map { HomeUiState(it) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(TIMEOUT),
            initialValue = HomeUiState()
        )

    var infoDialogShowed by mutableStateOf(false)
    var openDelDialog by mutableStateOf(false)
    var favClearDialog by mutableStateOf(false)

    /**
     * Matches only strings made wholly of the letters A to E in either case.
     */
    val letterPattern = Pattern.compile("[a-eA-E]+")

    var uri: Uri? = null

    var clickItem: KuItem? = null
    /**
     * Starts from clickItem's value at construction, which is null, and later writes here do not
     * change clickItem.
     */
    var clickItemState by mutableStateOf(clickItem)

    var sheetKuShowed by mutableStateOf(false)
    var sheetAddShowed by mutableStateOf(false)

    /**
     * Reads the display-name column and drops the last extension, so "bank.xlsx" gives "bank"; the
     * result is empty when the cursor is null or has no row.
     */
    fun fromUriToName(context: Context, uri: Uri): String {
        val cursor = context.contentResolver.query(uri, arrayOf("_display_name"), null, null, null)
        var nameWithExt = ""
        cursor?.use {
            if (it.moveToFirst()) {
                nameWithExt = it.getString(0)
            }
        }
        return nameWithExt.substringBeforeLast(".")
    }

    suspend fun importTi(context: Context, uri: Uri): Int {
        val data = mutableListOf<TiItem>()
        var totalNum = 0
        val workbook = WorkbookFactory.create(context.contentResolver.openInputStream(uri))
        val sheet = workbook.getSheetAt(0)
        // A zero answer column means the column after the question, and a zero choice column means
        // the column after the note if one is set, else after the answer. With every setting at
        // zero except question 0, ai is 1 and ci is 2.
        val ai = if (setting.answerColumn == 0) setting.questionColumn + 1 else setting.answerColumn
        val ci = if (setting.choiceColumn == 0) {
            if (setting.noteColumn == 0) {
                ai + 1
            } else setting.noteColumn + 1
        } else setting.choiceColumn
        sheet.forEach { row ->
            if (row.rowNum >= setting.startRow) {
                val tiItem = TiItem()
                var choiceNum = 0
                // The first matching branch wins, so when two computed columns coincide, such as a
                // zero note column and a zero question column, only the earlier branch runs.
                row.forEach { cell ->
                    when (cell.columnIndex) {
                        setting.questionColumn -> {
                            if (cell.toString().trim().isNotBlank())
                                tiItem.question = cell.toString().trim()
                        }
                        ai -> {
                            // Spaces are removed before conversion, so "A C" becomes "AC" and then
                            // "02".
                            val answer = toNumString(cell.toString().replace(" ", ""))
                            if (answer.isNotBlank()) {
                                tiItem.answer = answer
                            }
                        }
                        setting.noteColumn -> {
                            if (setting.noteColumn != 0) {
                                tiItem.note = cell.toString().trim()
                            }
                        }
                        ci -> {
                            if (cell.toString().trim().isNotBlank()) {
                                choiceNum++
                                tiItem.choiceA = cell.toString().trim()
                            }
                        }
                        ci + 1 -> {
                            if (cell.toString().trim().isNotBlank()) {
                                choiceNum++
                                tiItem.choiceB = cell.toString().trim()
                            }
                        }
                        ci + 2 -> {
                            if (cell.toString().trim().isNotBlank()) {
                                choiceNum++
                                tiItem.choiceC = cell.toString().trim()
                            }
                        }
                        ci + 3 -> {
                            if (cell.toString().trim().isNotBlank()) {
                                choiceNum++
                                tiItem.choiceD = cell.toString().trim()
                            }
                        }
                        ci + 4 -> {
                            if (cell.toString().trim().isNotBlank()) {
                                choiceNum++
                                tiItem.choiceE = cell.toString().trim()
                            }
                        }
                    }
                }
                // type: 0 = true/false, 1 = single choice, 2 = multiple choice
                if (tiItem.answer.isNotBlank()) {
                    // A one-digit answer is SINGLE with more than two choices and RW otherwise. A
                    // longer answer is kept as MULTI only with more than two choices, and rows
                    // whose converted answer is blank are dropped. For example, answer "BD" with
                    // four choices becomes "13" and MULTI.
                    if (tiItem.answer.length == 1) {
                        tiItem.type = if (choiceNum > 2) TiType.SINGLE else TiType.RW
                        data.add(tiItem)
                        totalNum++
                    } else {
                        if (choiceNum > 2) {
                            tiItem.type = TiType.MULTI
                            data.add(tiItem)
                            totalNum++
                        }
                    }
                }
            }
        }
        workbook.close()
        // When no row qualifies, nothing is written and 0 is returned. Otherwise the bank is
        // inserted first, because its generated id must be set on every question before they are
        // stored.
        return if (totalNum == 0) {
            0
        } else {
            val kuItem = KuItem(
                0, fromUriToName(context, uri), LocalDate.now().toString(), totalNum
            )
            val id = kuRepo.insertItem(kuItem)
            // Sets kuId on the same TiItem objects and returns them unchanged otherwise.
            val items = data.map {
                it.kuId = id.toInt()
                it
            }
            tiRepo.insertItem(items)
            totalNum
        }
    }

    fun longClickOnCard(item: KuItem) {
        clickItemState = item
        openDelDialog = true
    }

    /**
     * The first three choices are always included, even when blank, and E is added only when D is
     * non-blank.
     */
    fun choiceToList(item: TiItem): List<String> {
        val list = mutableListOf(
            item.choiceA, item.choiceB, item.choiceC
        )
        if (item.choiceD.isNotBlank()) {
            list.add(item.choiceD)
            if (item.choiceE.isNotBlank()) list.add(item.choiceE)
        }
        return list
    }

    /** Converts an answer given as letters or as a true/false word into choice index digits. */
    fun toNumString(str: String): String {
        // Digit strings pass through as they are. Letter strings map A to 0 through E to 4, one
        // digit per letter, and the two true/false word pairs give "0" or "1". Anything else gives
        // an empty string, which importTi treats as no answer.
        if (TextUtils.isDigitsOnly(str)) return str
        if (letterPattern.matcher(str).matches()) {
            var numStr = ""
            for (i in str.indices) {
                numStr += when (str[i]) {
                    'a', 'A' -> "0"
                    'b', 'B' -> "1"
                    'c', 'C' -> "2"
                    'd', 'D' -> "3"
                    'e', 'E' -> "4"
                    else -> ""
                }
            }
            return numStr
        }
        return when (str) {
            "正确", "对" -> "0"
            "错误", "错" -> "1"
            else -> ""
        }
    }

    /**
     * Zero for note or choice means the column is unset. A set note column needs answer < note <
     * choice, a set choice column needs answer < choice, and question must always be below answer.
     * For example, (1, 0, 1, 0, 0) passes, but (1, 0, 1, 3, 2) fails because note is not below
     * choice.
     */
    fun checkInputNum(
        startRow: Int, questionColumn: Int, answerColumn: Int, noteColumn: Int, choiceColumn: Int
    ): Boolean {
        if (startRow < 0) return false
        if (questionColumn < 0) {
            return false
        }
        if (answerColumn < 0) {
            return false
        }
        if (noteColumn < 0) {
            return false
        }
        if (choiceColumn < 0) {
            return false
        }
        if (noteColumn > 0) {
            if (answerColumn >= noteColumn) return false
            if (noteColumn >= choiceColumn) return false
        }
        if (choiceColumn > 0) {
            if (answerColumn >= choiceColumn) return false
        }
        return questionColumn < answerColumn
    }

    companion object {
        private const val TIMEOUT = 5_000L
    }
}

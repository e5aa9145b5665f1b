package com.zalrevik.ttst

import com.zalrevik.ttst.ui.TheVMProvider
import com.zalrevik.ttst.ui.home.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that importing a bank rests on. */
class HomeRulesTest : AppTest() {
    private val model by lazy { HomeViewModel(app.container.kuRepo, app.container.tiRepo, TheVMProvider) }

    @Test
    fun checkInputNumRefusesNegativeAndMisorderedColumns() {
        val cases = listOf(
            listOf(1, 2, 3, 0, 0) to true,
            listOf(-1, 2, 3, 0, 0) to false,
            listOf(1, -1, 3, 0, 0) to false,
            listOf(1, 2, -1, 0, 0) to false,
            listOf(1, 2, 3, -1, 0) to false,
            listOf(1, 2, 3, 0, -1) to false,
            listOf(0, 0, 1, 2, 3) to true,
            listOf(0, 0, 2, 2, 3) to false, // answer not before note
            listOf(0, 0, 1, 3, 3) to false, // note not before choices
            listOf(0, 0, 1, 2, 0) to false, // a note needs a choice column
            listOf(0, 0, 3, 0, 3) to false, // answer not before choices
            listOf(0, 2, 2, 0, 0) to false, // answer not after question
            listOf(0, 0, 0, 0, 0) to false,
        )
        for ((c, ok) in cases) assertEquals(c.toString(), ok, model.checkInputNum(c[0], c[1], c[2], c[3], c[4]))
    }

    @Test
    fun toNumStringTurnsAnswersIntoChoiceDigits() {
        val cases = mapOf(
            "A" to "0", "ac" to "02", "BDE" to "134", "13" to "13", "正确" to "0", "对" to "0",
            "错误" to "1", "错" to "1", "maybe" to "", "AF" to "",
        )
        for ((answer, digits) in cases) assertEquals(answer, digits, model.toNumString(answer))
    }

    @Test
    fun importTiFindsDefaultAnswerAndChoiceColumns() {
        // No answer column: the answer follows the question. A note column: choices follow it.
        setting.startRow = 0; setting.questionColumn = 0; setting.answerColumn = 0; setting.noteColumn = 2; setting.choiceColumn = 0
        val uri = serve("notes.xlsx", listOf(listOf("Q", "B", "see page 3", "x", "y", "z")))
        assertEquals(1, runBlocking { model.importTi(rule.activity, uri) })
        // An answer column but no choice column: choices follow the answer.
        setting.questionColumn = 1; setting.answerColumn = 3; setting.noteColumn = 0
        val uri2 = serve("answers.xlsx", listOf(listOf("-", "Q2", "-", "AC", "u", "v", "w")))
        assertEquals(1, runBlocking { model.importTi(rule.activity, uri2) })
        // A blank note cell is not stored in the file: the cells after it keep their columns.
        setting.questionColumn = 0; setting.answerColumn = 1; setting.noteColumn = 2; setting.choiceColumn = 3
        val uri3 = serve("blanks.xlsx", listOf(listOf("Q3", "C", "", "a2", "b2", "c2", "d2")))
        assertEquals(1, runBlocking { model.importTi(rule.activity, uri3) })
        // A blank row above the start row is not stored either: the start row keeps its number.
        setting.startRow = 3; setting.noteColumn = 0; setting.choiceColumn = 2
        val uri4 = serve(
            "rows.xlsx",
            listOf(listOf("title"), listOf(""), listOf("question", "answer", "A", "B", "C"), listOf("Q one", "A", "a1", "b1", "c1"), listOf("Q two", "B", "a2", "b2", "c2")),
        )
        assertEquals(2, runBlocking { model.importTi(rule.activity, uri4) })
        val stored = tiList().map { listOf(it.question, it.answer, it.note, it.choiceA, it.choiceB, it.choiceC, it.choiceD) }
        assertEquals(
            listOf(
                listOf("Q", "1", "see page 3", "x", "y", "z", ""), listOf("Q2", "02", "", "u", "v", "w", ""),
                listOf("Q3", "2", "", "a2", "b2", "c2", "d2"),
                listOf("Q one", "0", "", "a1", "b1", "c1", ""), listOf("Q two", "1", "", "a2", "b2", "c2", ""),
            ),
            stored,
        )
        assertEquals(listOf("notes", "answers", "blanks", "rows"), kuList().map { it.title })
    }
}

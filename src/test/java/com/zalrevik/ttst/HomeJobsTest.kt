/*
 * Drives the home screen end to end through AppTest's helpers, with each test starting from an
 * empty database. The import tests pick BANK, or a cut of it, then read the stored Ku and Ti rows
 * straight from the repositories. The detail-sheet and delete tests first write a history entry
 * into the "record" shared preferences, keyed by the bank id as a string, then check what the
 * screen shows and what remains stored.
 */
package com.zalrevik.ttst

import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.espresso.Espresso
import com.zalrevik.ttst.data.TiType
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeJobsTest : AppTest() {
    @Test
    fun aboutDialogOpensAndCloses() {
        rule.onNodeWithContentDescription(str(R.string.info)).performClick()
        // Matched by substring, since the dialog's text holds more than this phrase.
        rule.onNodeWithText("感谢", substring = true).assertExists()
        rule.onNodeWithText("feedback@mail.example", substring = true).assertExists()
        // Back dismisses the dialog, after which its text must be gone.
        Espresso.pressBack()
        rule.onNodeWithText("感谢", substring = true).assertDoesNotExist()
    }

    @Test
    fun importsBankFromPickedFile() {
        pickFile("bank.xlsx", BANK)
        // Before importing, the prompt names the picked file without its extension.
        rule.onNodeWithText(str(R.string.please_config) + ": bank").assertExists()
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        // BANK has seven question rows, but rows 5 and 6 (a two-answer key on two choices, and
        // "maybe") are dropped, so the toast reports 5.
        assertEquals(str(R.string.import_num) + 5, toast())
        waitForText("bank")
        val ku = kuList().single()
        assertEquals(listOf("bank", LocalDate.now().toString(), "5"), listOf(ku.title, ku.addDate, ku.total.toString()))
        val stored = tiList().associateBy { it.question }
        assertTrue(stored.values.all { it.kuId == ku.id })
        // Answers are stored as choice digits: B is 1, A D is 03 with the space ignored, and a
        // lowercase b on a two-choice row becomes an RW answer of 1.
        assertEquals(listOf(TiType.SINGLE, "1"), stored.getValue("Pick the second").let { listOf(it.type, it.answer) })
        assertEquals(listOf(TiType.RW, "0"), stored.getValue("The sky is blue").let { listOf(it.type, it.answer) })
        assertEquals(listOf(TiType.RW, "1"), stored.getValue("Fire is cold").let { listOf(it.type, it.answer) })
        assertEquals(listOf(TiType.MULTI, "03"), stored.getValue("Pick first and last").let { listOf(it.type, it.answer) })
        assertEquals(listOf(TiType.RW, "1"), stored.getValue("Letter with two choices").let { listOf(it.type, it.answer) })
        // That two-choice RW row still keeps its choice text.
        assertEquals("yes", stored.getValue("Letter with two choices").choiceA)
    }

    @Test
    fun fileWithoutUsableRowsAddsNoBank() {
        // The header plus only the two unusable rows, so nothing can be imported.
        pickFile("empty.xlsx", BANK.take(1) + listOf(BANK[5], BANK[6]))
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        assertEquals(str(R.string.import_error), toast())
        assertTrue(kuList().isEmpty())
        rule.onNodeWithText(str(R.string.no_item)).assertExists()
    }

    @Test
    fun refusedColumnsGiveInputError() {
        pickFile("bank.xlsx", BANK)
        // Turning the prefilled column field that shows 3 into 0 gives a column setup the import
        // refuses before storing anything.
        rule.onNodeWithText("3").performTextReplacement("0")
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        assertEquals(str(R.string.input_error), toast())
        assertTrue(kuList().isEmpty())
    }

    @Test
    fun detailSheetShowsBankAndHistory() {
        importBank("bank.xlsx", BANK)
        val id = kuList().single().id
        app.getSharedPreferences("record", Context.MODE_PRIVATE).edit()
            .putString(id.toString(), "261216 10:00,1'05,5,80;").commit()
        rule.onNodeWithText("0").assertExists()
        openBank()
        for (text in listOf(
            str(R.string.adddate) + ": " + LocalDate.now(), str(R.string.total) + ": 5",
            str(R.string.favnum) + ": 0", str(R.string.donum) + ": 0", str(R.string.complete) + ": 0",
            "261216 10:00", "1'05", "80"
        )) assertTrue(text, has(text))
        rule.onNodeWithText(str(R.string.no_record)).assertDoesNotExist()
    }

    @Test
    fun longPressDeletesBank() {
        importBank("bank.xlsx", BANK)
        val id = kuList().single().id
        val records = app.getSharedPreferences("record", Context.MODE_PRIVATE)
        records.edit().putString(id.toString(), "261216 10:00,1'05,5,80;").commit()
        // A long press asks for confirmation before deleting.
        rule.onNodeWithText("bank").performTouchInput { longClick() }
        rule.onNodeWithText("确定删除").performClick()
        waitForText(str(R.string.no_item))
        assertTrue(kuList().isEmpty())
        assertTrue(tiList().isEmpty())
        // Deleting a bank also removes its history entry.
        assertNull(records.getString(id.toString(), null))
    }

    @Test
    fun clearsWrongAnswerBook() {
        importBank("bank.xlsx", BANK)
        startRound(5)
        // answer = false submits all five unanswered, so every question counts as wrong and is
        // added to the wrong-answer book, giving a count of 5.
        answerAndSubmit(5, answer = false)
        rule.onNodeWithText(str(R.string.back)).performClick()
        waitForText(str(R.string.exam))
        rule.onNodeWithText("bank").performClick()
        waitForText(str(R.string.favnum) + ": 5")
        rule.onNodeWithText(str(R.string.no_record)).assertDoesNotExist()
        rule.onNodeWithText(str(R.string.clearfav)).performClick()
        rule.onNodeWithText("确定").performClick()
        waitForText(str(R.string.favnum) + ": 0")
        // Clearing must reset the fav flag in the database, not just the count on screen.
        assertTrue(tiList().none { it.fav })
    }
}

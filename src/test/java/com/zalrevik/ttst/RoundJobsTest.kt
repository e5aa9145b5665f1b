/*
 * Plays practice rounds on a bank imported from BANK or NOTE_BANK. The detail sheet's count field
 * and two toggles gate the start button; the tests then page through questions, submit, and check
 * the score screen, the review, the stored Ku and Ti rows and the "record" history. Answers are
 * chosen by question text through right and wrong, because the page order need not follow the
 * bank's row order. The last test saves settings through the import and round screens and resets
 * the in-memory setting to defaults before recreating the activity. It then checks that the
 * screens show the saved values again.
 */
package com.zalrevik.ttst

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.test.espresso.Espresso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RoundJobsTest : AppTest() {
    @Test
    fun countRulesThenStartOpensPractice() {
        importBank("bank.xlsx", BANK)
        openBank()
        val field = rule.onNode(hasSetTextAction())
        val start = rule.onNodeWithText(str(R.string.start))
        // Blank, non-numeric, zero and 201 keep start disabled, and so does 6, which exceeds the 5
        // stored questions.
        for (count in listOf("", "x", "0", "201", "6")) {
            field.performTextReplacement(count)
            start.assertIsNotEnabled()
        }
        field.performTextReplacement("5")
        start.assertIsEnabled()
        // At a valid count, turning the second toggle on disables start, and turning it off again
        // restores it.
        rule.onAllNodes(isToggleable())[1].performClick()
        start.assertIsNotEnabled()
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.onAllNodes(isToggleable())[0].performClick()
        start.performClick()
        waitForText("1/5")
        // Setting equals the defaults except tiNum 5 and choiceRandom true, so starting saves the
        // count and marks the first toggle as choice order.
        assertEquals(Setting(tiNum = 5, choiceRandom = true), setting)
        // Any text of minutes, a quote and two seconds digits, such as 1'05, counts as the timer.
        rule.onNode(SemanticsMatcher("timer") { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { Regex("\\d+'\\d\\d").matches(it.text) }
        }).assertExists()
        // The question text is read on every page. Five distinct texts mean no question repeats
        // within a round of 5.
        assertEquals(5, (1..5).map { page -> question(page).also { if (page < 5) nextPage(page, 5) } }.toSet().size)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Test
    fun practiceShowsQuestionKindsAndMovesBetweenPages() {
        importBank("bank.xlsx", BANK)
        startRound(5)
        // The first question must sit 15 dp below the expanded top bar's height.
        rule.onNode(hasText("1. ", substring = true)).assertTopPositionInRootIsEqualTo(TopAppBarDefaults.TopAppBarExpandedHeight + 15.dp)
        for (page in 1..5) {
            // The kind is checked by question text, since the page order is not fixed: RW shows
            // the right and wrong labels, single choice gives 3 selectable rows and multi choice
            // gives 4 toggleable ones.
            when (question(page)) {
                "The sky is blue" -> listOf(str(R.string.right), str(R.string.wrong)).forEach { rule.onNodeWithText(it).assertExists() }
                "Pick the second" -> rule.onAllNodes(isSelectable()).assertCountEquals(3)
                "Pick first and last" -> rule.onAllNodes(isToggleable()).assertCountEquals(4)
            }
            if (page < 5) nextPage(page, 5)
        }
        // On the last page the submit label is shown.
        rule.onNodeWithText(str(R.string.submit)).assertExists()
        rule.onNodeWithText("<").performClick()
        waitForText("4/5")
        // The answer card lists page numbers. Tapping 2 jumps to page 2 and closes the card, so a
        // node reading exactly 2 is gone, while "2/5" does not match.
        rule.onNodeWithText(str(R.string.answer_card)).performClick()
        waitForText("2")
        rule.onNodeWithText("2").performClick()
        waitForText("2/5")
        rule.onNodeWithText("2").assertDoesNotExist()
        // Back during a round asks to exit instead of leaving at once.
        Espresso.pressBack()
        waitForText("Exit")
        rule.onNodeWithText("Exit").performClick()
        waitForText(str(R.string.exam))
        rule.onNodeWithText("bank").assertExists()
    }

    @Test
    fun submitShowsResultAndUpdatesBank() {
        importBank("bank.xlsx", BANK)
        startRound(5)
        // Two wrong out of five leaves 3 right, and 3 of 5 scores 60.0.
        answerAndSubmit(5, setOf("Pick the second", "Fire is cold"))
        for (text in listOf("60.0", str(R.string.correct) + ": 3", str(R.string.wrong) + ": 2")) rule.onNodeWithText(text).assertExists()
        // The bank row is updated after the result shows, so the test waits for doNum.
        waitFor { kuList().single().doNum == 1 }
        assertEquals(60, kuList().single().complete)
        val stored = tiList()
        assertTrue(stored.all { it.numDo == 1 })
        // Each wrongly answered question is marked fav with numWrong 1.
        assertEquals(setOf("Pick the second", "Fire is cold"), stored.filter { it.fav && it.numWrong == 1 }.map { it.question }.toSet())
        rule.onNodeWithText(str(R.string.back)).performClick()
        waitForText(str(R.string.exam))
        rule.onNodeWithText("60").assertExists()
        openBank()
        for (text in listOf(str(R.string.donum) + ": 1", str(R.string.favnum) + ": 2", str(R.string.complete) + ": 60"))
            assertTrue(text, has(text))
        rule.onNodeWithText(str(R.string.no_record)).assertDoesNotExist()
        // The list's completion behind the sheet, and the history row's score.
        rule.onAllNodesWithText("60").assertCountEquals(2)
    }

    @Test
    fun historyKeepsScoreOfEveryRound() {
        importBank("bank.xlsx", BANK)
        repeat(2) {
            startRound(5)
            // Unanswered rounds score 0, and each round adds one history entry.
            answerAndSubmit(5, answer = false)
            rule.onNodeWithText(str(R.string.back)).performClick()
            waitForText(str(R.string.exam))
        }
        val id = kuList().single().id.toString()
        val records = app.getSharedPreferences("record", Context.MODE_PRIVATE).getString(id, "")!!
        // Empty pieces after the last semicolon are dropped. Dropping the first two fields leaves
        // count and score, so each entry gives 5,0.
        assertEquals(listOf("5,0", "5,0"), records.split(";").filter { it.isNotEmpty() }.map { it.split(",").drop(2).joinToString(",") })
    }

    @Test
    fun reviewShowsWrongAnswers() {
        importBank("bank.xlsx", BANK)
        startRound(5)
        // Only one question wrong, so the score read back is 4 of 5, which is 80.0.
        answerAndSubmit(5, setOf("Pick the second"))
        rule.onNodeWithText(str(R.string.review)).performClick()
        waitForText(str(R.string.right_answer), substring = true)
        for (text in listOf(
            str(R.string.right_answer) + ": B", str(R.string.your_answer) + ": A",
            str(R.string.wrongfornum) + ": 1", str(R.string.correctpercent) + ": 0"
        )) rule.onNodeWithText(text).assertExists()
        rule.onNodeWithText("Pick the second", substring = true).assertExists()
        // Only wrongly answered questions are listed for review.
        rule.onNodeWithText("Fire is cold", substring = true).assertDoesNotExist()
        rule.onNodeWithText(str(R.string.back)).performClick()
        waitForText("80.0")
    }

    @Test
    fun settingsSurviveRestart() {
        pickFile("bank.xlsx", NOTE_BANK)
        rule.onAllNodes(hasSetTextAction()).let { fields ->
            listOf("1", "2", "3", "4").forEachIndexed { i, text -> fields[i + 1].performTextReplacement(text) }
        }
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        waitForText("bank")
        // The first toggle is turned on, saving random choice order along with a count of 3.
        startRound(3, random = true)
        Espresso.pressBack()
        waitForText("Exit")
        rule.onNodeWithText("Exit").performClick()
        waitForText(str(R.string.exam))
        // A new process starts with the defaults; MainActivity loads what it saved.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // This runs before the activity's onCreate, so the recreated activity starts from
            // defaults as a new process would. Only what MainActivity loads can bring the saved
            // values back.
            override fun onActivityPreCreated(activity: Activity, state: Bundle?) {
                with(Setting()) {
                    setting.startRow = startRow; setting.questionColumn = questionColumn
                    setting.answerColumn = answerColumn; setting.noteColumn = noteColumn
                    setting.choiceColumn = choiceColumn; setting.tiNum = tiNum
                    setting.choiceRandom = choiceRandom; setting.favEnabled = favEnabled
                }
            }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        rule.activityRule.scenario.recreate()
        pickFile("bank.xlsx", NOTE_BANK)
        // All five import fields show the values saved before the restart.
        assertEquals(listOf("2", "1", "2", "3", "4"), editText())
        // Back leaves the import screen without importing.
        Espresso.pressBack()
        openBank()
        assertEquals(listOf("3"), editText())
        // Random order stays on and the second toggle stays off.
        assertEquals(listOf(ToggleableState.On, ToggleableState.Off),
            rule.onAllNodes(isToggleable()).fetchSemanticsNodes().map { it.config[SemanticsProperties.ToggleableState] })
    }

    /**
     * In NOTE_BANK the note is the third column and the choices follow it. The blank D cell of Q
     * one is not stored by serve.
     */
    companion object {
        /** Header, then rows of: question, answer, note, choices A to D. */
        val NOTE_BANK = listOf(
            listOf("question", "answer", "note", "A", "B", "C", "D"),
            listOf("Q one", "A", "n1", "a", "b", "c", ""),
            listOf("Q two", "B", "n2", "a", "b", "c", "d"),
            listOf("Q three", "CD", "n3", "a", "b", "c", "d"),
        )
    }
}

/*
 * Checks the practice-round logic against a real repository. Helpers store a question bank and
 * build a ShuaViewModel over it. Each test then drives one step of a round: letter conversion,
 * record history, grading, or loading questions. Shared members such as app, setting, rule, kuList
 * and tiList come from AppTest. Round history is read from the "record" preferences, keyed by bank
 * id.
 */
package com.zalrevik.ttst

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.data.Record
import com.zalrevik.ttst.data.ShuaTi
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.ui.TheVMProvider
import com.zalrevik.ttst.ui.home.HomeViewModel
import com.zalrevik.ttst.ui.home.loadTiList
import com.zalrevik.ttst.ui.shua.ShuaViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that a practice round rests on. */
class RoundRulesTest : AppTest() {
    /**
     * Round history lives here, one string per bank id. It is lazy, so the file is opened only
     * when a test first uses it.
     */
    private val records by lazy { app.getSharedPreferences("record", Context.MODE_PRIVATE) }

    /** Stores a bank of [items] and returns it with the items as read back. */
    private fun store(vararg items: TiItem): Pair<KuItem, List<TiItem>> = runBlocking {
        // The insert returns the new bank's id, and every question is tied to that id through kuId
        // before the questions are saved.
        val id = app.container.kuRepo.insertItem(KuItem(title = "bank", total = items.size)).toInt()
        app.container.tiRepo.insertItem(items.map { it.copy(kuId = id) })
        // single() fails unless exactly one bank is stored, so a test can store only one bank.
        kuList().single() to tiList()
    }

    private fun round(ku: KuItem, list: List<TiItem>): ShuaViewModel {
        // Bank, question list and question count are set before the view model is built, because
        // the view model is handed TheVMProvider.
        TheVMProvider.kuItem = ku
        TheVMProvider.tiList = list
        setting.tiNum = list.size
        return ShuaViewModel(app.container.kuRepo, app.container.tiRepo, TheVMProvider)
    }

    @Test
    fun toAbcTurnsDigitsIntoLetters() {
        val vm = round(KuItem(id = 1), emptyList())
        // Each digit is a 0-based choice index, so 013 becomes ABD, while input such as 9x yields
        // an empty string. The digits also serve as the failure message.
        val cases = mapOf("" to "", "0" to "A", "013" to "ABD", "4" to "E", "9x" to "")
        for ((digits, letters) in cases) assertEquals(digits, letters, vm.toAbc(digits))
    }

    @Test
    fun updateRecordPutsNewestFirstAndKeepsTen() {
        val vm = round(KuItem(id = 7), emptyList())
        // The new record is written as date,time,count,score and placed before the old history.
        vm.updateRecord(Record("d", "t", "5", "80"), "a;b;", records)
        assertEquals("d,t,5,80;a;b;", records.getString("7", ""))
        val ten = (0..9).joinToString("") { "r$it;" }
        // Ten entries are already stored, so the oldest, r9, is dropped and the history stays at
        // ten.
        vm.updateRecord(Record("d", "t", "5", "80"), ten, records)
        assertEquals("d,t,5,80;" + (0..8).joinToString("") { "r$it;" }, records.getString("7", ""))
    }

    @Test
    fun forResultMarksWrongAnswersScoresAndRecords() {
        val (ku, list) = store(
            TiItem(question = "q1", answer = "0"), TiItem(question = "q2", answer = "1", numDo = 1),
            TiItem(question = "q3", answer = "02", type = 2),
        )
        val vm = round(ku, list)
        vm.date = "261216 10:00"
        // q1 is answered right, q2 wrong, and q3 is left blank, which counts as wrong. So indexes
        // 1 and 2 are wrong, and the score is 1 of 3, about 33.3.
        vm.userAnswer[0] = "0"
        vm.userAnswer[1] = "0"
        vm.forResult(rule.activity, list)
        assertEquals(listOf(1, 2), vm.wrongList)
        assertEquals(100f / 3, vm.result, 0.01f)
        // The record holds the date, the elapsed time, the 3 questions, and the score cut to 33.
        assertEquals("261216 10:00,0'00,3,33;", records.getString(ku.id.toString(), ""))
        // The bank update is not in place at once, so the test polls until its done count reaches
        // 1.
        waitFor { kuList().single().doNum == 1 }
        assertEquals(66, kuList().single().complete) // q1 and q2 have more done than wrong
        // Each question gains one done. Wrong ones also gain a wrong and become favourites, so q2
        // goes from 1 done to 2, and 2 of 3 questions gives 66.
        assertEquals(listOf(listOf(1, 0, false), listOf(2, 1, true), listOf(1, 1, true)),
            tiList().map { listOf(it.numDo, it.numWrong, it.fav) })
    }

    @Test
    fun loadTiListKeepsAnswersOnTheirChoicesWhenShuffling() {
        val (ku, _) = store(
            TiItem(question = "single", answer = "2", choiceA = "a", choiceB = "b", choiceC = "c", choiceD = "d"),
            TiItem(question = "multi", answer = "03", type = 2, choiceA = "a", choiceB = "b", choiceC = "c", choiceD = "d", choiceE = "e"),
            TiItem(question = "rw", answer = "1", type = 0, choiceA = "yes", choiceB = "no"),
        )
        val model = HomeViewModel(app.container.kuRepo, app.container.tiRepo, TheVMProvider)
        model.clickItem = ku
        val expected = mapOf("single" to listOf("c"), "multi" to listOf("a", "d"), "rw" to listOf("no"))
        // Choice shuffling is random, so the load is repeated to make a misplaced answer likely to
        // show.
        repeat(10) {
            runBlocking { loadTiList(model, {}, mutableStateOf(true), mutableStateOf(false), mutableStateOf("3")) }
            for (ti in TheVMProvider.tiList) {
                val choices = listOf(ti.choiceA, ti.choiceB, ti.choiceC, ti.choiceD, ti.choiceE)
                // Answer digits index the shuffled choices; mapped back to text, they must still
                // name c for single and a and d for multi.
                assertEquals(ti.question, expected[ti.question], ti.answer.map { choices[it.digitToInt()] }.sorted())
            }
        }
        // Loading also stores the chosen question count and the shuffle flag into the setting.
        assertEquals(Setting(tiNum = 3, choiceRandom = true), setting)
        // With the wrong-answer book on, only favourites are taken.
        runBlocking { app.container.tiRepo.updateItem(listOf(ShuaTi(tiList().first { it.question == "multi" }.id, fav = true))) }
        // The first flag is now off and the second on, so only the one favourite is loaded.
        runBlocking { loadTiList(model, {}, mutableStateOf(false), mutableStateOf(true), mutableStateOf("3")) }
        assertEquals(listOf("multi"), TheVMProvider.tiList.map { it.question })
    }
}

package com.zalrevik.ttst

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.zalrevik.ttst.data.TheDatabase
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the real app through MainActivity. The only thing a test hands the app is what the host
 * would: the document that the system picker returns, served by [BankProvider].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MainApplication = ApplicationProvider.getApplicationContext()
    /** Coroutines resume on the test's main thread, as the phone's main dispatcher makes them. */
    @OptIn(ExperimentalTestApi::class)
    val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /** A fresh database for each test, closed once the activity is gone. */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = resetDatabase(true)
        override fun after() = resetDatabase(false)
    }).around(rule)

    fun str(id: Int): String = app.getString(id)

    fun kuList() = runBlocking { app.container.kuRepo.getAllStream().first() }

    fun tiList() = runBlocking { app.container.tiRepo.getAllStream().first() }

    fun has(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Lets the clock and the main looper run, so that coroutines the screens launched get to go
     * on, until [condition].
     */
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        rule.mainClock.advanceTimeByFrame()
        rule.waitForIdle()
        condition()
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor { has(text, substring) }

    /** Serves an .xlsx of [rows] under [name] and returns its content Uri, as a picker would; blank cells are not stored. */
    fun serve(name: String, rows: List<List<String>>): Uri {
        val out = ByteArrayOutputStream()
        XSSFWorkbook().use { book ->
            val sheet = book.createSheet()
            rows.forEachIndexed { r, cells ->
                if (cells.all { it.isEmpty() }) return@forEachIndexed
                val row = sheet.createRow(r)
                cells.forEachIndexed { c, text -> if (text.isNotEmpty()) row.createCell(c).setCellValue(text) }
            }
            book.write(out)
        }
        BankProvider.name = name
        BankProvider.bytes = out.toByteArray()
        Robolectric.setupContentProvider(BankProvider::class.java, AUTHORITY)
        return Uri.parse("content://$AUTHORITY/$name")
    }

    /** Taps the add button and answers the OpenDocument request with an .xlsx of [rows]. */
    fun pickFile(name: String, rows: List<List<String>>) {
        val uri = serve(name, rows)
        rule.onNodeWithContentDescription(str(R.string.add)).performClick()
        rule.waitForIdle()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals(listOf(XLSX, "application/vnd.ms-excel"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    /** Imports [rows] with the sheet's prefilled columns and waits for the bank to be listed. */
    fun importBank(name: String, rows: List<List<String>>) {
        pickFile(name, rows)
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        toast()
        waitForText(name.substringBeforeLast("."))
    }

    /** The labels to tap for a right answer to each question of [BANK], and for a wrong one. */
    val right = mapOf(
        "Pick the second" to listOf("y"), "The sky is blue" to listOf("正确"), "Fire is cold" to listOf("错误"),
        "Pick first and last" to listOf("s", "p"), "Letter with two choices" to listOf("no"),
    )
    val wrong = mapOf(
        "Pick the second" to listOf("x"), "The sky is blue" to listOf("错误"), "Fire is cold" to listOf("正确"),
        "Pick first and last" to listOf("p"), "Letter with two choices" to listOf("yes"),
    )

    fun next() = rule.onAllNodesWithText(">")[0]

    fun nextPage(page: Int, count: Int) {
        next().performClick()
        waitForText("${page + 1}/$count")
    }

    fun submitButton() = rule.onAllNodesWithText(">").onLast()

    fun question(page: Int): String = rule.onAllNodes(hasText("$page. ", substring = true))
        .fetchSemanticsNodes().single().config[SemanticsProperties.Text].single().text.substringAfter(". ")

    fun editText() = rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.EditableText].text }

    /** Taps the imported bank and waits for its detail sheet. */
    fun openBank() {
        rule.onNodeWithText("bank").performClick()
        waitForText(str(R.string.history))
    }

    /** Opens the bank's detail sheet and starts a round of [count] questions. */
    fun startRound(count: Int, random: Boolean = false) {
        openBank()
        if (random) rule.onAllNodes(isToggleable())[0].performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(count.toString())
        rule.onNodeWithText(str(R.string.start)).performClick()
        waitForText("1/$count")
    }

    /** Answers every page, wrongly where the question is in [wrongOnes], then confirms submit. */
    fun answerAndSubmit(count: Int, wrongOnes: Set<String> = emptySet(), answer: Boolean = true) {
        for (page in 1..count) {
            val q = question(page)
            if (answer) (if (q in wrongOnes) wrong else right).getValue(q).forEach { rule.onNodeWithText(it).performClick() }
            if (page < count) nextPage(page, count)
        }
        submitButton().performClick()
        waitForText("交卷")
        rule.onNodeWithText("交卷").performClick()
        waitForText(str(R.string.review))
    }

    /** The toast the app showed last, once it has shown one. */
    fun toast(): String {
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun resetDatabase(deleteFile: Boolean) {
        val field = TheDatabase::class.java.getDeclaredField("Instance").apply { isAccessible = true }
        (field.get(null) as TheDatabase?)?.close()
        field.set(null, null)
        if (deleteFile) app.deleteDatabase("the_db")
    }

    /** The document provider behind the picker's Uri: a file name and the file's bytes. */
    class BankProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(name)) }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("bank", ".xlsx").apply { writeBytes(bytes) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun getType(uri: Uri) = XLSX
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            var name = ""
            var bytes = ByteArray(0)
        }
    }

    companion object {
        const val AUTHORITY = "com.zalrevik.ttst.test.documents"
        const val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

        /** Header, then rows of: number, chapter, question, answer, choices A to E. */
        val BANK = listOf(
            listOf("no", "chapter", "question", "answer", "A", "B", "C", "D", "E"),
            listOf("1", "c1", "Pick the second", "B", "x", "y", "z", "", ""),
            listOf("2", "c1", "The sky is blue", "正确", "", "", "", "", ""),
            listOf("3", "c1", "Fire is cold", "错", "", "", "", "", ""),
            listOf("4", "c1", "Pick first and last", "A D", "p", "q", "r", "s", ""),
            listOf("5", "c1", "Two choices, two answers", "AB", "m", "n", "", "", ""),
            listOf("6", "c1", "Unknown answer", "maybe", "m", "n", "o", "", ""),
            listOf("7", "c1", "Letter with two choices", "b", "yes", "no", "", "", ""),
        )
    }
}

package com.zalrevik.ttst

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

/**
 * Runs the real app through MainActivity. The only thing a test hands the app is what the host
 * would: the document that the system picker returns, served by [BankProvider].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: MainApplication = ApplicationProvider.getApplicationContext()
    /** Coroutines resume on the main thread, as the phone's main dispatcher makes them. */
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

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(5_000) { has(text, substring) }

    /** Taps the add button and answers the OpenDocument request with an .xlsx of [rows]. */
    fun pickFile(name: String, rows: List<List<String>>) {
        val out = ByteArrayOutputStream()
        XSSFWorkbook().use { book ->
            val sheet = book.createSheet()
            rows.forEachIndexed { r, cells ->
                val row = sheet.createRow(r)
                cells.forEachIndexed { c, text -> row.createCell(c).setCellValue(text) }
            }
            book.write(out)
        }
        BankProvider.name = name
        BankProvider.bytes = out.toByteArray()
        Robolectric.setupContentProvider(BankProvider::class.java, AUTHORITY)
        rule.onNodeWithContentDescription(str(R.string.add)).performClick()
        rule.waitForIdle()
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(rule.activity).receiveResult(
            request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://$AUTHORITY/$name"))
        )
        rule.waitForIdle()
    }

    /** Imports [rows] with the sheet's prefilled columns and waits for the bank to be listed. */
    fun importBank(name: String, rows: List<List<String>>) {
        pickFile(name, rows)
        rule.onNodeWithText(str(R.string.startImport)).performClick()
        waitForText(name.substringBeforeLast("."))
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

        override fun getType(uri: Uri) = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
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

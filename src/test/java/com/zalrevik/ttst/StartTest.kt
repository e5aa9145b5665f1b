/*
 * Launches MainActivity under Robolectric, checks that the home screen shows the exam label and
 * the empty-list text, then prints its semantics tree.
 */
package com.zalrevik.ttst

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as the launcher does and prints what its home screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The rule starts MainActivity before each test, so the screen is already composed when the
     * test body runs.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchesToHomeScreen() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        rule.onNodeWithText(app.getString(R.string.exam)).assertExists()
        rule.onNodeWithText(app.getString(R.string.no_item)).assertExists()
        // The unmerged tree lists every node on its own, so each text appears separately in the
        // printout.
        println(rule.onRoot(useUnmergedTree = true).printToString())
    }
}

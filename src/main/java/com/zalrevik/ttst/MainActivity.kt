/*
 * Loads the fields of the shared setting object from this activity's private preferences on
 * creation, shows TheMain inside Demo04Theme, and writes the same eight keys back on destruction.
 * Loading runs before setContent, so the UI is built after the stored values are in place. Key
 * names and defaults must match between the two methods and Setting.
 */
package com.zalrevik.ttst

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.zalrevik.ttst.ui.TheMain
import com.zalrevik.ttst.ui.theme.Demo04Theme

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Each missing key falls back to the Setting constructor default, so a first launch keeps
    // startRow 1, questionColumn 2 and tiNum 10.
    val p = getPreferences(Context.MODE_PRIVATE)
    if (p != null) {
      setting.startRow = p.getInt("startRow", 1)
      setting.questionColumn = p.getInt("questionColumn", 2)
      setting.answerColumn = p.getInt("answerColumn", 0)
      setting.noteColumn = p.getInt("noteColumn", 0)
      setting.choiceColumn = p.getInt("choiceColumn", 0)
      setting.tiNum  = p.getInt("tiNum", 10)
      setting.choiceRandom = p.getBoolean("choiceRandom", false)
      setting.favEnabled = p.getBoolean("favEnabled", false)
    }

    enableEdgeToEdge()

    setContent { Demo04Theme { Surface(modifier = Modifier.fillMaxSize()) { TheMain() } } }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Every field is saved under the key it was read from; renaming a key here alone would make
    // loading return defaults.
    val p = getPreferences(Context.MODE_PRIVATE)
    val e = p.edit()
    e.putInt("startRow", setting.startRow)
    e.putInt("questionColumn", setting.questionColumn)
    e.putInt("answerColumn", setting.answerColumn)
    e.putInt("noteColumn", setting.noteColumn)
    e.putInt("choiceColumn", setting.choiceColumn)
    e.putInt("tiNum", setting.tiNum)
    e.putBoolean("choiceRandom", setting.choiceRandom)
    e.putBoolean("favEnabled", setting.favEnabled)
    // commit writes synchronously and returns a success flag, which is ignored here.
    e.commit()
  }
}

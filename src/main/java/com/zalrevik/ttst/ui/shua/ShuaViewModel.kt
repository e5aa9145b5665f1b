/*
 * Holds the state of one quiz session over the question list taken from theVM, and grades it on
 * submit. forResult compares each userAnswer slot with its question's answer and updates the
 * question counters and fav flags. It then writes those counters and the bank's completion
 * percentage through the repositories in a coroutine. It also prepends a score entry to the bank's
 * record string in the "record" SharedPreferences, and updateRecord keeps that string to at most
 * ten entries.
 */
package com.zalrevik.ttst.ui.shua

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalrevik.ttst.data.KuItem
import com.zalrevik.ttst.data.KuRepo
import com.zalrevik.ttst.data.Record
import com.zalrevik.ttst.data.ShuaTi
import com.zalrevik.ttst.data.TiItem
import com.zalrevik.ttst.data.TiRepo
import com.zalrevik.ttst.setting
import com.zalrevik.ttst.ui.TheVMProvider
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class ShuaViewModel(
  val kuRepo: KuRepo,
  val tiRepo: TiRepo,
  val theVM: TheVMProvider
) : ViewModel() {

  val kuItem: KuItem = theVM.kuItem
  val tiList: List<TiItem> = theVM.tiList
  var date = ""
  var resultState by mutableStateOf(false)
  var reviewState by mutableStateOf(false)
  var sheetShowed by mutableStateOf(false)
  var submitDialogShowed by mutableStateOf(false)
  var exitDialogShowed by mutableStateOf(false)
  var page by mutableStateOf(1)
  var ticks by mutableStateOf(0)
  /**
   * Starts with setting.tiNum empty strings so each answer can be set by index; a slot left
   * unanswered stays "" and is graded against the answer as is.
   */
  val userAnswer: SnapshotStateList<String> = mutableStateListOf(*Array(setting.tiNum) { "" })
  val wrongList = mutableListOf<Int>()
  var result = 0F

  /**
   * 当前问题输出和向tilist写状态改动、更新数据库
   */
  fun forResult(mainAct: Context, tiList: List<TiItem>) {
    val sp = mainAct.getSharedPreferences("record", Context.MODE_PRIVATE)
    var i = 0
    tiList.forEach {
      // userAnswer has setting.tiNum entries, indexed in step with tiList.
      if (userAnswer[i] != it.answer) {
        wrongList.add(i)
        // Marking a wrong question as fav only turns it on, so a later correct answer does not
        // clear it.
        it.numWrong++
        if (!it.fav) {
          it.fav = true
        }
      }
      it.numDo++
      ++i
    }
    // 更新数据库
    viewModelScope.launch {
      tiRepo.updateItem( tiList.map {ShuaTi(it.id, it.fav, it.numDo, it.numWrong) } )
      // This coroutine runs after forResult returns, so the SharedPreferences record below may be
      // saved before the database writes finish.
      val complete = tiRepo.getCompleteNum(kuItem.id).firstOrNull() ?: 0
      // Integer percentage, e.g. 30 complete of 120 total gives 25.
      kuItem.complete = (complete.toFloat() / kuItem.total * 100).toInt()
      kuItem.doNum++
      kuRepo.updateItem(kuItem)
    }
    // 记录结果
    val takeTime = "%d'%02d".format(ticks / 60, ticks % 60)
    // For example, 10 questions with 3 wrong gives 70.0.
    result = (tiList.size - wrongList.size).toFloat() / tiList.size * 100f
    val newRecord = Record(date, takeTime, setting.tiNum.toString(), result.toInt().toString())
    val myRecord = if (sp != null) sp.getString(kuItem.id.toString(), "")!! else ""
    if (myRecord.isBlank()) {
      sp!!.edit(commit = true) {
        // Entries have the form date,time,count,score and each ends with ';'.
        putString(kuItem.id.toString(), "$date,$takeTime,${setting.tiNum},${result.toInt()};")
      }
    } else {
      updateRecord(newRecord, myRecord, sp!!)
    }
  }
  /** 选项文字转成列表 */
  fun choiceToList(item: TiItem): MutableList<String> =
    mutableListOf(item.choiceA, item.choiceB, item.choiceC)
      .apply {
        // Choice E is only checked when D is present.
        if (item.choiceD.isNotBlank()) {
          add(item.choiceD)
          if (item.choiceE.isNotBlank()) add(item.choiceE)
        }
      }

  /** 答案数字转字母 */
  fun toAbc(answer: String): String {
    if (answer.isBlank()) return ""
    var resultAnswer = ""
    for (ch in answer) {
      // Digits map to letters and any other character is dropped, e.g. "02" gives "AC".
      val ans = when(ch) {
        '0' -> "A"
        '1' -> "B"
        '2' -> "C"
        '3' -> "D"
        '4' -> "E"
        else -> ""
      }
      resultAnswer += ans
    }
    return resultAnswer
  }

  fun updateRecord(newRecord: Record, record: String, preferences: SharedPreferences) {
    preferences.edit(commit = true) {
      // Counts entries by their ';' terminators.
      val recordNum = record.count { it == ';' }
      // 记录达到 10 条时丢弃最旧的一条
      if (recordNum > 9) {
        // The newest entry goes first and the oldest is cut off, e.g. "a;b;c;" becomes "a;b;c" and
        // then "a;b;".
        putString(
          kuItem.id.toString(),
          newRecord.date + "," + newRecord.takeTime + "," + newRecord.num + "," + newRecord.wrongNum + ";" +
          record.dropLast(1).replaceAfterLast(";", "")
        )
      } else {
        val newRes = newRecord.date + "," + newRecord.takeTime + "," + newRecord.num + "," + newRecord.wrongNum
        putString(kuItem.id.toString(), "$newRes;${record}")
      }
    }
  }
}

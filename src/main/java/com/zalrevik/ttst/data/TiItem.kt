package com.zalrevik.ttst.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert. Empty-string defaults allow building an item
 * field by field. type defaults to TiType.SINGLE.
 */
@Entity(tableName = "ti")
data class TiItem(
    @PrimaryKey(autoGenerate = true) override var id: Int = 0,
    @ColumnInfo(name = "ku_id") var kuId: Int = 0,
    var question: String = "",
    var answer: String = "",
    var note: String = "",
    var type: Int = TiType.SINGLE,
    @ColumnInfo(name = "choice_a") var choiceA: String = "",
    @ColumnInfo(name = "choice_b") var choiceB: String = "",
    @ColumnInfo(name = "choice_c") var choiceC: String = "",
    @ColumnInfo(name = "choice_d") var choiceD: String = "",
    @ColumnInfo(name = "choice_e") var choiceE: String = "",
    var fav: Boolean = false,
    @ColumnInfo(name = "num_do") var numDo: Int = 0,
    @ColumnInfo(name = "num_wrong") var numWrong: Int = 0
) : Item

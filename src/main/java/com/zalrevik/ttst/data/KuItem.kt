/*
 * Room entity for the KuItem table; leaving id at 0 lets the database assign the next id on
 * insert.
 */
package com.zalrevik.ttst.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class KuItem(
        @PrimaryKey(autoGenerate = true)
        override val id: Int = 0,
        var title: String = "",
        var addDate: String = "",
        var total: Int = 0,
        var doNum: Int = 0,
        var complete: Int = 0
        ) : Item

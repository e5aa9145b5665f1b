/*
 * Declares the Room database holding the KuItem and TiItem tables at schema version 2 and exposes
 * one DAO per table. getDatabase keeps the built database in a volatile companion field, so later
 * calls return it without locking.
 */
package com.zalrevik.ttst.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [KuItem::class, TiItem::class], version = 2, exportSchema = false)
abstract class TheDatabase: RoomDatabase() {
    abstract fun kuDao(): KuDao
    abstract fun tiDao(): TiDao

    companion object {
        @Volatile
        private var Instance: TheDatabase? = null

        fun getDatabase(context: Context): TheDatabase{
            return Instance ?: synchronized(this){
                // No migrations are added, so moving between schema versions makes Room rebuild
                // the tables and discard stored rows.
                Room.databaseBuilder(context, TheDatabase::class.java, "the_db")
                    .fallbackToDestructiveMigration(false)
                    .build()
                    .also { Instance = it }
            }
        }
    }
}

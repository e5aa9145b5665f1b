/*
 * Room DAO for the KuItem table: reads return Flows that emit again when the table changes, while
 * writes are suspend functions. KuRepo forwards most of these calls unchanged.
 */
package com.zalrevik.ttst.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface KuDao {
    @Query("select * from KuItem")
    fun getAll(): Flow<List<KuItem>>

    @Query("select * from KuItem where id = :id")
    fun getItem(id: Int): Flow<KuItem>

    /**
     * Newest rows first, since AUTOINCREMENT ids grow with each insert.
     */
    @Query("select * from KuItem order by id desc")
    fun getLast(): Flow<List<KuItem>>

    /**
     * An item whose id already exists overwrites that row; the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: KuItem): Long

    @Update
    suspend fun update(item: KuItem)

    /**
     * Returns the number of rows removed, 0 when no row has the item's id.
     */
    @Delete
    suspend fun delete(item: KuItem): Int
}

/*
 * Declares the Room queries on the ti table. Reads return a Flow that emits again whenever the
 * table changes, so callers collect them; writes suspend and need a coroutine. Most queries select
 * by the ku_id column.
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
interface TiDao {

    @Query("select * from ti where id=:id")
    fun getItem(id: Int): Flow<TiItem?>

    /**
     * Ordering by id before the limit yields the num favourites with the lowest ids, so num=5
     * returns at most five rows.
     */
    @Query("select * from ti where ku_id=:kuId and fav=:fav order by id limit :num")
    fun getFavForKu(kuId: Int, num: Int, fav: Boolean = true): Flow<List<TiItem>>

    @Query("select count(*) from ti where ku_id=:kuId and fav=:fav")
    fun getFavNumForKu(kuId: Int, fav: Boolean = true): Flow<Int>

    @Query("select count(*) from ti where ku_id=:kuId and num_do=1")
    fun getCompleteNum(kuId: Int): Flow<Int>

    @Query("select * from ti")
    fun getAll(): Flow<List<TiItem>>

    @Query("select * from ti where ku_id=:kuId")
    fun getForKu(kuId: Int): Flow<List<TiItem>>

    @Query("select * from ti where ku_id=:kuId order by id limit :num")
    fun getForKuWith(kuId: Int, num: Int): Flow<List<TiItem>>

    /**
     * With IGNORE, an item whose id already exists is skipped rather than replaced, while an id of
     * 0 gets a new key.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(item: TiItem)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(itemList: List<TiItem>)

    @Update
    suspend fun update(item: TiItem)

    @Update
    suspend fun update(itemList: List<ShuaTi>)


    /**
     * With the default fav=false, one call clears every favourite in the given ku.
     */
    @Query("update ti set fav=:fav where ku_id=:kuId")
    suspend fun updateFav(kuId: Int, fav: Boolean = false)

    @Query("update ti set fav=:fav,num_do=:numDo,num_wrong=:numWrong where id=:id")
    suspend fun updateTi(id: Int, fav: Boolean, numDo: Int, numWrong: Int)

    @Delete
    suspend fun delete(item: TiItem)

    @Query("delete from ti where ku_id=:kuId")
    suspend fun delForKuId(kuId: Int): Int
}

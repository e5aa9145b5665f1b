/*
 * Wraps TiDao so callers depend on one repository. Each method forwards to a single DAO call and
 * returns its Flow or suspend result unchanged, adding no caching or threading of its own.
 */
package com.zalrevik.ttst.data

import kotlinx.coroutines.flow.Flow

class TiRepo(private val tiDao: TiDao) {
    fun getAllStream(): Flow<List<TiItem>> = tiDao.getAll()
    fun getForKu(kuId: Int): Flow<List<TiItem>> = tiDao.getForKu(kuId)
    /**
     * Returns at most num items of the ku, lowest ids first.
     */
    fun getForKuWith(kuId: Int, num: Int): Flow<List<TiItem>> = tiDao.getForKuWith(kuId, num)
    fun getItem(id: Int): Flow<TiItem?> = tiDao.getItem(id)
    fun getFavForKu(kuId: Int, num: Int, fav: Boolean = true): Flow<List<TiItem>> = tiDao.getFavForKu(kuId, num)
    fun getFavNumForKu(kuId: Int, fav: Boolean = true): Flow<Int> = tiDao.getFavNumForKu(kuId)
    fun getCompleteNum(kuId: Int): Flow<Int> = tiDao.getCompleteNum(kuId)
    suspend fun insertItem(item: TiItem) = tiDao.insert(item)
    suspend fun insertItem(itemList: List<TiItem>) = tiDao.insert(itemList)
    suspend fun updateItem(item: TiItem) = tiDao.update(item)
    suspend fun updateItem(itemList: List<ShuaTi>) = tiDao.update(itemList)
    suspend fun updateFav(kuId: Int, fav: Boolean = false) = tiDao.updateFav(kuId, fav)
    suspend fun deleteItem(item: TiItem) = tiDao.delete(item)
    /**
     * Returns the DAO's count of deleted rows, which is 0 when the ku has no items.
     */
    suspend fun delForKuId(kuId: Int) = tiDao.delForKuId(kuId)
}

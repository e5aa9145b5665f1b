/*
 * Thin layer callers use instead of KuDao; each method forwards a single DAO call, and
 * getItemStream widens the emitted type to nullable.
 */
package com.zalrevik.ttst.data

import kotlinx.coroutines.flow.Flow

class KuRepo(private val kuDao: KuDao) {
    fun getAllStream(): Flow<List<KuItem>> = kuDao.getAll()
    fun getItemStream(id: Int): Flow<KuItem?> = kuDao.getItem(id)
    suspend fun insertItem(item: KuItem): Long = kuDao.insert(item)
    suspend fun updateItem(item: KuItem) = kuDao.update(item)
    suspend fun deleteItem(item: KuItem) = kuDao.delete(item)
}

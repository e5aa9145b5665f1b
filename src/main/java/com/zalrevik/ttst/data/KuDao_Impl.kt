/*
 * Three statement adapters are built once in init and reused by every write. The delete adapter
 * binds only the id. The insert and update adapters share bindKuItem, whose six positions must
 * match the column lists in their SQL texts. Both read queries build rows through readKuItem,
 * which finds each column by name, so it does not depend on the order that SELECT * returns them
 * in. Adding or renaming a KuItem column means changing bindKuItem, readKuItem and all three SQL
 * texts together.
 */
package com.zalrevik.ttst.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * This class maps KuItem to the KuItem table. Writes run as suspending calls inside a
 * transaction. Reads return flows that re-query whenever KuItem changes.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class KuDao_Impl(
  __db: RoomDatabase,
) : KuDao {
  private val __db: RoomDatabase

  /**
   * Its query is prepared on the connection handed to each call, so one adapter serves every
   * insert.
   */
  private val __insertAdapterOfKuItem: EntityInsertAdapter<KuItem>

  private val __deleteAdapterOfKuItem: EntityDeleteOrUpdateAdapter<KuItem>

  private val __updateAdapterOfKuItem: EntityDeleteOrUpdateAdapter<KuItem>

  init {
    this.__db = __db
    this.__insertAdapterOfKuItem = object : EntityInsertAdapter<KuItem>() {
      // REPLACE: an item whose id is already stored replaces that row. An id of 0 gets a new
      // generated key.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `KuItem` (`id`,`title`,`addDate`,`total`,`doNum`,`complete`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: KuItem) =
          bindKuItem(statement, entity)
    }
    this.__deleteAdapterOfKuItem = object : EntityDeleteOrUpdateAdapter<KuItem>() {
      protected override fun createQuery(): String = "DELETE FROM `KuItem` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: KuItem) {
        // Only the id is bound, so an item whose other fields differ from the stored row still
        // deletes that row.
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfKuItem = object : EntityDeleteOrUpdateAdapter<KuItem>() {
      // SET also writes id, bound to the same value as the WHERE id, so the row keeps its key. An
      // item whose id matches no row changes nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `KuItem` SET `id` = ?,`title` = ?,`addDate` = ?,`total` = ?,`doNum` = ?,`complete` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: KuItem) {
        bindKuItem(statement, entity)
        // The 7th parameter is the WHERE id.
        statement.bindLong(7, entity.id.toLong())
      }
    }
  }

  /**
   * Returns the id that insertAndReturnId reports, so a caller that passed id 0 learns the key the
   * new row got.
   */
  public override suspend fun insert(item: KuItem): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKuItem.insertAndReturnId(_connection, item)
  }

  /**
   * The changed-row count from handle is dropped here, so updating an item with no stored row
   * passes without any sign.
   */
  public override suspend fun update(item: KuItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKuItem.handle(_connection, item)
  }

  /**
   * Returns the number of rows deleted, 0 when no row has the item's id.
   */
  public override suspend fun delete(item: KuItem): Int = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfKuItem.handle(_connection, item)
  }

  /**
   * The query has no ORDER BY, so rows come back in whatever order SQLite scans them.
   */
  public override fun getAll(): Flow<List<KuItem>> = queryList("SELECT * FROM KuItem")

  /**
   * Newest id first: ids 1, 2 and 3 come back as 3, 2, 1. It still returns the whole table.
   */
  public override fun getLast(): Flow<List<KuItem>> = queryList("SELECT * FROM KuItem ORDER BY id DESC")

  /**
   * The flow re-runs whenever KuItem changes, so deleting the watched row while the flow is
   * collected makes the next run throw into the collector.
   */
  public override fun getItem(id: Int): Flow<KuItem> {
    val _sql: String = "SELECT * FROM KuItem WHERE id = ?"
    return createFlow(__db, false, arrayOf("KuItem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id.toLong())
        if (!_stmt.step()) {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.zalrevik.ttst.`data`.KuItem'.")
        }
        // Only the first matching row is read. Any further rows for the same id would be ignored.
        readKuItem(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Shared by getAll and getLast, which differ only in their SQL. An empty table yields an empty
   * list, not an error as in getItem.
   */
  private fun queryList(_sql: String): Flow<List<KuItem>> =
      createFlow(__db, false, arrayOf("KuItem")) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          val _result: MutableList<KuItem> = mutableListOf()
          while (_stmt.step()) {
            _result.add(readKuItem(_stmt))
          }
          _result
        } finally {
          _stmt.close()
        }
      }

  /**
   * Binds the six columns in the order that the INSERT and UPDATE texts list them, 1-based.
   */
  private fun bindKuItem(statement: SQLiteStatement, entity: KuItem) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.addDate)
    statement.bindLong(4, entity.total.toLong())
    statement.bindLong(5, entity.doNum.toLong())
    statement.bindLong(6, entity.complete.toLong())
  }

  /**
   * Columns are looked up by name on every row, and a missing one throws. Each Long is narrowed
   * with toInt, which keeps only the low 32 bits of a value outside Int range.
   */
  private fun readKuItem(_stmt: SQLiteStatement): KuItem = KuItem(
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")).toInt(),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "title")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "addDate")),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "total")).toInt(),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "doNum")).toInt(),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "complete")).toInt())

  public companion object {
    /**
     * KuItem uses only Int and String columns, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

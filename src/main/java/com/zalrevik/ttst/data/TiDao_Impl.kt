/*
 * Implements TiDao on a Room database for rows of the tiitem table, which map to TiItem. Writes go
 * through performSuspending, either through one of the four adapters built once in init or through
 * a statement prepared inside the method. Reads return Flows from createFlow that watch tiitem and
 * run the query again whenever that table changes. Each read binds its parameters by 1-based
 * index, finds columns by name, steps through the rows, builds a TiItem from each, and closes the
 * statement in a finally block. Booleans are stored as 0 or 1 and read back as true for any
 * non-zero value.
 */
package com.zalrevik.ttst.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * NAME_SHADOWING is needed because the constructor parameter and the property it fills are both
 * called __db.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class TiDao_Impl(
  __db: RoomDatabase,
) : TiDao {
  /**
   * The only state shared by all methods, assigned once in init. Every adapter call,
   * performSuspending block and createFlow query runs against this database.
   */
  private val __db: RoomDatabase

  /**
   * Reused for both insert overloads. Its statement binds the id through nullif(?, 0), so an item
   * whose id is 0 is written with a NULL id rather than a literal 0, and any other id is written
   * as given. OR ABORT makes a constraint violation such as a duplicate id throw instead of being
   * ignored.
   */
  private val __insertAdapterOfTiItem: EntityInsertAdapter<TiItem>

  /**
   * Deletes by id alone. Every other field of the item passed in is ignored.
   */
  private val __deleteAdapterOfTiItem: EntityDeleteOrUpdateAdapter<TiItem>

  /**
   * Rewrites every column of one row, which is found by the item's id.
   */
  private val __updateAdapterOfTiItem: EntityDeleteOrUpdateAdapter<TiItem>

  /**
   * Updates only fav, numDo and numWrong from a ShuaTi, found by its id. Question text, choices
   * and kuId are left untouched, so a caller does not need a full TiItem to record a practice
   * result.
   */
  private val __updateAdapterOfShuaTiAsTiItem: EntityDeleteOrUpdateAdapter<ShuaTi>

  init {
    this.__db = __db
    this.__insertAdapterOfTiItem = object : EntityInsertAdapter<TiItem>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `tiitem` (`id`,`kuId`,`question`,`answer`,`note`,`type`,`choiceA`,`choiceB`,`choiceC`,`choiceD`,`choiceE`,`fav`,`numDo`,`numWrong`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TiItem) {
        // The bind indexes 1 to 14 follow the column list of the INSERT in order. Adding or
        // reordering a column means changing both the query and these indexes together.
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.kuId.toLong())
        statement.bindText(3, entity.question)
        statement.bindText(4, entity.answer)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.type.toLong())
        statement.bindText(7, entity.choiceA)
        statement.bindText(8, entity.choiceB)
        statement.bindText(9, entity.choiceC)
        statement.bindText(10, entity.choiceD)
        statement.bindText(11, entity.choiceE)
        // fav is stored as an integer: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.fav) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.numDo.toLong())
        statement.bindLong(14, entity.numWrong.toLong())
      }
    }
    this.__deleteAdapterOfTiItem = object : EntityDeleteOrUpdateAdapter<TiItem>() {
      // If no row has that id, nothing is deleted and no error is raised.
      protected override fun createQuery(): String = "DELETE FROM `tiitem` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TiItem) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfTiItem = object : EntityDeleteOrUpdateAdapter<TiItem>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `tiitem` SET `id` = ?,`kuId` = ?,`question` = ?,`answer` = ?,`note` = ?,`type` = ?,`choiceA` = ?,`choiceB` = ?,`choiceC` = ?,`choiceD` = ?,`choiceE` = ?,`fav` = ?,`numDo` = ?,`numWrong` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TiItem) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.kuId.toLong())
        statement.bindText(3, entity.question)
        statement.bindText(4, entity.answer)
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.type.toLong())
        statement.bindText(7, entity.choiceA)
        statement.bindText(8, entity.choiceB)
        statement.bindText(9, entity.choiceC)
        statement.bindText(10, entity.choiceD)
        statement.bindText(11, entity.choiceE)
        val _tmp: Int = if (entity.fav) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindLong(13, entity.numDo.toLong())
        statement.bindLong(14, entity.numWrong.toLong())
        // Index 15 is the WHERE placeholder, so the item's id is bound twice: once as a new value
        // and once to find the row.
        statement.bindLong(15, entity.id.toLong())
      }
    }
    this.__updateAdapterOfShuaTiAsTiItem = object : EntityDeleteOrUpdateAdapter<ShuaTi>() {
      protected override fun createQuery(): String = "UPDATE `tiitem` SET `fav` = ?, `numDo` = ?, `numWrong` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShuaTi) {
        // Same 1/0 encoding as the full adapters, so rows written either way read back the same.
        val _tmp: Int = if (entity.fav) 1 else 0
        statement.bindLong(1, _tmp.toLong())
        statement.bindLong(2, entity.numDo.toLong())
        statement.bindLong(3, entity.numWrong.toLong())
        // The id goes last because its placeholder comes after the three SET values in the query
        // text.
        statement.bindLong(4, entity.id.toLong())
      }
    }
  }

  /**
   * The flags ask for a writable call inside a transaction. The insert either completes or throws,
   * for example when OR ABORT fires on a duplicate id.
   */
  public override suspend fun insert(item: TiItem): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTiItem.insert(_connection, item)
  }

  /**
   * The whole list is inserted inside a single transaction, so an exception on one item propagates
   * and the batch does not partly commit. An empty list inserts nothing.
   */
  public override suspend fun insert(itemList: List<TiItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTiItem.insert(_connection, itemList)
  }

  /**
   * Runs the id-only DELETE. The return value is Unit, so callers cannot tell whether a row was
   * actually removed.
   */
  public override suspend fun delete(item: TiItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTiItem.handle(_connection, item)
  }

  /**
   * Runs the full-row update. If no row has the item's id, nothing happens and no error is raised.
   */
  public override suspend fun update(item: TiItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTiItem.handle(_connection, item)
  }

  /**
   * handleMultiple runs the three-column update once for each ShuaTi, all inside one transaction.
   * Entries whose id is missing change nothing.
   */
  public override suspend fun update(itemList: List<ShuaTi>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfShuaTiAsTiItem.handleMultiple(_connection, itemList)
  }

  /**
   * Emits the whole table ordered by ascending id. Because the Flow watches tiitem, every insert,
   * update or delete made through this DAO causes a fresh list to be emitted.
   */
  public override fun getAll(): Flow<List<TiItem>> {
    val _sql: String = "SELECT * from tiitem ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because SELECT * does not fix column positions in the query
        // text. A renamed or missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKuId: Int = getColumnIndexOrThrow(_stmt, "kuId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfChoiceA: Int = getColumnIndexOrThrow(_stmt, "choiceA")
        val _columnIndexOfChoiceB: Int = getColumnIndexOrThrow(_stmt, "choiceB")
        val _columnIndexOfChoiceC: Int = getColumnIndexOrThrow(_stmt, "choiceC")
        val _columnIndexOfChoiceD: Int = getColumnIndexOrThrow(_stmt, "choiceD")
        val _columnIndexOfChoiceE: Int = getColumnIndexOrThrow(_stmt, "choiceE")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "fav")
        val _columnIndexOfNumDo: Int = getColumnIndexOrThrow(_stmt, "numDo")
        val _columnIndexOfNumWrong: Int = getColumnIndexOrThrow(_stmt, "numWrong")
        val _result: MutableList<TiItem> = mutableListOf()
        // step returns false once the rows run out, so an empty table emits an empty list rather
        // than failing.
        while (_stmt.step()) {
          val _item: TiItem
          val _tmpId: Int
          // Integers come back as Long and are narrowed with toInt. A stored value outside the Int
          // range keeps only its low 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpKuId: Int
          _tmpKuId = _stmt.getLong(_columnIndexOfKuId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpChoiceA: String
          _tmpChoiceA = _stmt.getText(_columnIndexOfChoiceA)
          val _tmpChoiceB: String
          _tmpChoiceB = _stmt.getText(_columnIndexOfChoiceB)
          val _tmpChoiceC: String
          _tmpChoiceC = _stmt.getText(_columnIndexOfChoiceC)
          val _tmpChoiceD: String
          _tmpChoiceD = _stmt.getText(_columnIndexOfChoiceD)
          val _tmpChoiceE: String
          _tmpChoiceE = _stmt.getText(_columnIndexOfChoiceE)
          val _tmpFav: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFav).toInt()
          // Any non-zero value counts as true. A stored 2 would also read as a favourite.
          _tmpFav = _tmp != 0
          val _tmpNumDo: Int
          _tmpNumDo = _stmt.getLong(_columnIndexOfNumDo).toInt()
          val _tmpNumWrong: Int
          _tmpNumWrong = _stmt.getLong(_columnIndexOfNumWrong).toInt()
          // The arguments are positional, so their order must match the TiItem constructor
          // exactly.
          _item = TiItem(_tmpId,_tmpKuId,_tmpQuestion,_tmpAnswer,_tmpNote,_tmpType,_tmpChoiceA,_tmpChoiceB,_tmpChoiceC,_tmpChoiceD,_tmpChoiceE,_tmpFav,_tmpNumDo,_tmpNumWrong)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a missing column or a mapping error
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every item with the given kuId. There is no ORDER BY, so the order of the rows is
   * whatever SQLite returns.
   */
  public override fun getForKu(kuId: Int): Flow<List<TiItem>> {
    val _sql: String = "SELECT * from tiitem WHERE kuId = ?"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indexes start at 1, and there is only the one kuId placeholder.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kuId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKuId: Int = getColumnIndexOrThrow(_stmt, "kuId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfChoiceA: Int = getColumnIndexOrThrow(_stmt, "choiceA")
        val _columnIndexOfChoiceB: Int = getColumnIndexOrThrow(_stmt, "choiceB")
        val _columnIndexOfChoiceC: Int = getColumnIndexOrThrow(_stmt, "choiceC")
        val _columnIndexOfChoiceD: Int = getColumnIndexOrThrow(_stmt, "choiceD")
        val _columnIndexOfChoiceE: Int = getColumnIndexOrThrow(_stmt, "choiceE")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "fav")
        val _columnIndexOfNumDo: Int = getColumnIndexOrThrow(_stmt, "numDo")
        val _columnIndexOfNumWrong: Int = getColumnIndexOrThrow(_stmt, "numWrong")
        val _result: MutableList<TiItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TiItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpKuId: Int
          _tmpKuId = _stmt.getLong(_columnIndexOfKuId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpChoiceA: String
          _tmpChoiceA = _stmt.getText(_columnIndexOfChoiceA)
          val _tmpChoiceB: String
          _tmpChoiceB = _stmt.getText(_columnIndexOfChoiceB)
          val _tmpChoiceC: String
          _tmpChoiceC = _stmt.getText(_columnIndexOfChoiceC)
          val _tmpChoiceD: String
          _tmpChoiceD = _stmt.getText(_columnIndexOfChoiceD)
          val _tmpChoiceE: String
          _tmpChoiceE = _stmt.getText(_columnIndexOfChoiceE)
          val _tmpFav: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp != 0
          val _tmpNumDo: Int
          _tmpNumDo = _stmt.getLong(_columnIndexOfNumDo).toInt()
          val _tmpNumWrong: Int
          _tmpNumWrong = _stmt.getLong(_columnIndexOfNumWrong).toInt()
          _item = TiItem(_tmpId,_tmpKuId,_tmpQuestion,_tmpAnswer,_tmpNote,_tmpType,_tmpChoiceA,_tmpChoiceB,_tmpChoiceC,_tmpChoiceD,_tmpChoiceE,_tmpFav,_tmpNumDo,_tmpNumWrong)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getForKuWith(kuId: Int, num: Int): Flow<List<TiItem>> {
    // The rows are shuffled with random() and then cut to num. For example, kuId 3 and num 10 with
    // only 4 matching rows gives all 4 in a random order. A negative LIMIT means no limit in
    // SQLite. Every change to tiitem re-runs the query, so each emission draws a new random
    // sample.
    val _sql: String = "SELECT * from tiitem WHERE kuId = ? ORDER BY random() LIMIT ?"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kuId.toLong())
        _argIndex = 2
        // num fills the LIMIT placeholder, which comes second in the SQL.
        _stmt.bindLong(_argIndex, num.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKuId: Int = getColumnIndexOrThrow(_stmt, "kuId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfChoiceA: Int = getColumnIndexOrThrow(_stmt, "choiceA")
        val _columnIndexOfChoiceB: Int = getColumnIndexOrThrow(_stmt, "choiceB")
        val _columnIndexOfChoiceC: Int = getColumnIndexOrThrow(_stmt, "choiceC")
        val _columnIndexOfChoiceD: Int = getColumnIndexOrThrow(_stmt, "choiceD")
        val _columnIndexOfChoiceE: Int = getColumnIndexOrThrow(_stmt, "choiceE")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "fav")
        val _columnIndexOfNumDo: Int = getColumnIndexOrThrow(_stmt, "numDo")
        val _columnIndexOfNumWrong: Int = getColumnIndexOrThrow(_stmt, "numWrong")
        val _result: MutableList<TiItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TiItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpKuId: Int
          _tmpKuId = _stmt.getLong(_columnIndexOfKuId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpChoiceA: String
          _tmpChoiceA = _stmt.getText(_columnIndexOfChoiceA)
          val _tmpChoiceB: String
          _tmpChoiceB = _stmt.getText(_columnIndexOfChoiceB)
          val _tmpChoiceC: String
          _tmpChoiceC = _stmt.getText(_columnIndexOfChoiceC)
          val _tmpChoiceD: String
          _tmpChoiceD = _stmt.getText(_columnIndexOfChoiceD)
          val _tmpChoiceE: String
          _tmpChoiceE = _stmt.getText(_columnIndexOfChoiceE)
          val _tmpFav: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp != 0
          val _tmpNumDo: Int
          _tmpNumDo = _stmt.getLong(_columnIndexOfNumDo).toInt()
          val _tmpNumWrong: Int
          _tmpNumWrong = _stmt.getLong(_columnIndexOfNumWrong).toInt()
          _item = TiItem(_tmpId,_tmpKuId,_tmpQuestion,_tmpAnswer,_tmpNote,_tmpType,_tmpChoiceA,_tmpChoiceB,_tmpChoiceC,_tmpChoiceD,_tmpChoiceE,_tmpFav,_tmpNumDo,_tmpNumWrong)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Expects exactly one row for the id. If the row is missing, or is deleted while the Flow is
   * being collected, the re-run query reaches the error call and the collector receives an
   * IllegalStateException instead of an emission.
   */
  public override fun getItem(id: Int): Flow<TiItem> {
    val _sql: String = "SELECT * from tiitem WHERE id = ?"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKuId: Int = getColumnIndexOrThrow(_stmt, "kuId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfChoiceA: Int = getColumnIndexOrThrow(_stmt, "choiceA")
        val _columnIndexOfChoiceB: Int = getColumnIndexOrThrow(_stmt, "choiceB")
        val _columnIndexOfChoiceC: Int = getColumnIndexOrThrow(_stmt, "choiceC")
        val _columnIndexOfChoiceD: Int = getColumnIndexOrThrow(_stmt, "choiceD")
        val _columnIndexOfChoiceE: Int = getColumnIndexOrThrow(_stmt, "choiceE")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "fav")
        val _columnIndexOfNumDo: Int = getColumnIndexOrThrow(_stmt, "numDo")
        val _columnIndexOfNumWrong: Int = getColumnIndexOrThrow(_stmt, "numWrong")
        val _result: TiItem
        // Only the first row is read. Any further rows with the same id would be ignored.
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpKuId: Int
          _tmpKuId = _stmt.getLong(_columnIndexOfKuId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpChoiceA: String
          _tmpChoiceA = _stmt.getText(_columnIndexOfChoiceA)
          val _tmpChoiceB: String
          _tmpChoiceB = _stmt.getText(_columnIndexOfChoiceB)
          val _tmpChoiceC: String
          _tmpChoiceC = _stmt.getText(_columnIndexOfChoiceC)
          val _tmpChoiceD: String
          _tmpChoiceD = _stmt.getText(_columnIndexOfChoiceD)
          val _tmpChoiceE: String
          _tmpChoiceE = _stmt.getText(_columnIndexOfChoiceE)
          val _tmpFav: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp != 0
          val _tmpNumDo: Int
          _tmpNumDo = _stmt.getLong(_columnIndexOfNumDo).toInt()
          val _tmpNumWrong: Int
          _tmpNumWrong = _stmt.getLong(_columnIndexOfNumWrong).toInt()
          _result = TiItem(_tmpId,_tmpKuId,_tmpQuestion,_tmpAnswer,_tmpNote,_tmpType,_tmpChoiceA,_tmpChoiceB,_tmpChoiceC,_tmpChoiceD,_tmpChoiceE,_tmpFav,_tmpNumDo,_tmpNumWrong)
        } else {
          // error throws IllegalStateException inside the flow's query block.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.zalrevik.ttst.`data`.TiItem'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A random sample of up to num items in one kuId whose fav flag equals the fav argument.
   */
  public override fun getFavForKu(
    kuId: Int,
    num: Int,
    fav: Boolean,
  ): Flow<List<TiItem>> {
    val _sql: String =
        "SELECT * from tiitem WHERE kuId = ? AND fav = ? ORDER BY random() LIMIT ?"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kuId.toLong())
        _argIndex = 2
        // The filter compares the column with exactly 1 or 0. A stored value such as 2 reads back
        // as true, yet it matches neither true nor false here.
        val _tmp: Int = if (fav) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, num.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKuId: Int = getColumnIndexOrThrow(_stmt, "kuId")
        val _columnIndexOfQuestion: Int = getColumnIndexOrThrow(_stmt, "question")
        val _columnIndexOfAnswer: Int = getColumnIndexOrThrow(_stmt, "answer")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfChoiceA: Int = getColumnIndexOrThrow(_stmt, "choiceA")
        val _columnIndexOfChoiceB: Int = getColumnIndexOrThrow(_stmt, "choiceB")
        val _columnIndexOfChoiceC: Int = getColumnIndexOrThrow(_stmt, "choiceC")
        val _columnIndexOfChoiceD: Int = getColumnIndexOrThrow(_stmt, "choiceD")
        val _columnIndexOfChoiceE: Int = getColumnIndexOrThrow(_stmt, "choiceE")
        val _columnIndexOfFav: Int = getColumnIndexOrThrow(_stmt, "fav")
        val _columnIndexOfNumDo: Int = getColumnIndexOrThrow(_stmt, "numDo")
        val _columnIndexOfNumWrong: Int = getColumnIndexOrThrow(_stmt, "numWrong")
        val _result: MutableList<TiItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TiItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpKuId: Int
          _tmpKuId = _stmt.getLong(_columnIndexOfKuId).toInt()
          val _tmpQuestion: String
          _tmpQuestion = _stmt.getText(_columnIndexOfQuestion)
          val _tmpAnswer: String
          _tmpAnswer = _stmt.getText(_columnIndexOfAnswer)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpChoiceA: String
          _tmpChoiceA = _stmt.getText(_columnIndexOfChoiceA)
          val _tmpChoiceB: String
          _tmpChoiceB = _stmt.getText(_columnIndexOfChoiceB)
          val _tmpChoiceC: String
          _tmpChoiceC = _stmt.getText(_columnIndexOfChoiceC)
          val _tmpChoiceD: String
          _tmpChoiceD = _stmt.getText(_columnIndexOfChoiceD)
          val _tmpChoiceE: String
          _tmpChoiceE = _stmt.getText(_columnIndexOfChoiceE)
          val _tmpFav: Boolean
          // Named _tmp_1 because _tmp already holds the bound fav parameter in the enclosing
          // scope.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFav).toInt()
          _tmpFav = _tmp_1 != 0
          val _tmpNumDo: Int
          _tmpNumDo = _stmt.getLong(_columnIndexOfNumDo).toInt()
          val _tmpNumWrong: Int
          _tmpNumWrong = _stmt.getLong(_columnIndexOfNumWrong).toInt()
          _item = TiItem(_tmpId,_tmpKuId,_tmpQuestion,_tmpAnswer,_tmpNote,_tmpType,_tmpChoiceA,_tmpChoiceB,_tmpChoiceC,_tmpChoiceD,_tmpChoiceE,_tmpFav,_tmpNumDo,_tmpNumWrong)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the items in a kuId whose fav flag equals the argument, using the same exact 1-or-0
   * comparison as getFavForKu.
   */
  public override fun getFavNumForKu(kuId: Int, fav: Boolean): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) from tiitem WHERE kuId = ? AND fav = ?"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kuId.toLong())
        _argIndex = 2
        val _tmp: Int = if (fav) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _result: Int
        // COUNT(*) always yields one row, so the else branch giving 0 is only a fallback.
        if (_stmt.step()) {
          val _tmp_1: Int
          // Index 0 is the single COUNT column. No name lookup is needed because the query has
          // only this one column.
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCompleteNum(kuId: Int): Flow<Int> {
    // An item counts as complete only when numDo is greater than numWrong. For example, 3 and 1
    // counts, while 2 and 2 or 0 and 0 do not.
    val _sql: String = "SELECT COUNT(*) from tiitem WHERE kuId = ? AND numDo > numWrong"
    return createFlow(__db, false, arrayOf("tiitem")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, kuId.toLong())
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every item with the given kuId and returns how many rows went. SQLite column names are
   * case-insensitive, so the lowercase kuid in the SQL still matches kuId.
   */
  public override suspend fun delForKuId(kuId: Int): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE from tiitem WHERE kuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, kuId.toLong())
      // step runs the DELETE. It must come before the count below, which reads the number of
      // changed rows from the same connection.
      _stmt.step()
      // This value becomes the Int result of the method. If no row matches, the result is 0.
      getTotalChangedRows(_connection)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Has the same effect as the ShuaTi adapter, but for one row given as separate values. An id
   * that matches no row changes nothing.
   */
  public override suspend fun updateTi(
    id: Int,
    fav: Boolean,
    numDo: Int,
    numWrong: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE tiitem SET fav = ?, numDo = ?, numWrong = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // fav is encoded as 1/0, like every other write in this class, so the fav filters in
      // getFavForKu and getFavNumForKu still match the row.
      val _tmp: Int = if (fav) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, numDo.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, numWrong.toLong())
      _argIndex = 4
      // The id is bound last because its placeholder follows the three SET values.
      _stmt.bindLong(_argIndex, id.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets the same fav value on every item with the given kuId in a single statement. For example,
   * false clears all favourites in that kuId, and the watching Flows emit again afterwards.
   */
  public override suspend fun updateFav(kuId: Int, fav: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE tiitem SET fav = ?  WHERE kuId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (fav) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, kuId.toLong())
      // A single step runs the UPDATE. Nothing reports the number of rows changed, so a kuId with
      // no items passes silently.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every field maps directly to an integer or text column and the
     * boolean is encoded inline, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

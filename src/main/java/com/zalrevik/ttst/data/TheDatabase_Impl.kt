/*
 * Implements TheDatabase for Room by supplying the open delegate, the invalidation tracker and the
 * DAO objects. When Room opens the file, the delegate creates both tables on a fresh database,
 * compares an existing one against the expected KuItem and TiItem columns, and starts change
 * tracking on open. The invalidation tracker watches both tables so Flow queries from the two DAOs
 * run again after writes. DAO implementations are built lazily, once per database object, and the
 * identity hash written into room_master_table is the same string passed first to the delegate.
 */
package com.zalrevik.ttst.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "DEPRECATED_CALL_OF_DUNDER_EQUALS_WITH_DYNAMIC_ARGUMENT", "DEPRECATION",
    "REDUNDANT_NULLABLE", "REMOVAL_OR_RENAMING_CANDIDATE_TARGET_IN_SUPERTYPE",
    "REMOVED_FRIEND_MODIFIER_IN_SUPERTYPE"])
public class TheDatabase_Impl : TheDatabase() {
    /**
     * Lazy, so a DAO object is created only when kuDao() or tiDao() is first called; Kotlin's
     * default lazy is synchronized, so each database object hands out one instance per DAO.
     */
    private val _kuDao: Lazy<KuDao> = lazy {
        KuDao_Impl(this)
    }

    private val _tiDao: Lazy<TiDao> = lazy {
        TiDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 2 matches the @Database annotation on TheDatabase; the first string is the
        // identity hash that createAllTables also stores.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
                "0a658631f08ab35e856dad345f1f5daa", "86d071934043b4d9eb2b9d05705e47c1") {
            // Runs on a fresh database; IF NOT EXISTS keeps each statement from failing when a
            // table is already present.
            public override fun createAllTables(connection: SQLiteConnection) {
                // Columns mirror KuItem's properties; every column is NOT NULL, matching its
                // non-null Kotlin fields, and AUTOINCREMENT backs autoGenerate = true.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `KuItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `addDate` TEXT NOT NULL, `total` INTEGER NOT NULL, `doNum` INTEGER NOT NULL, `complete` INTEGER NOT NULL)")
                // onValidateSchema expects exactly these fourteen columns, so this statement and
                // that check must stay in step.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `TiItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kuId` INTEGER NOT NULL, `question` TEXT NOT NULL, `answer` TEXT NOT NULL, `note` TEXT NOT NULL, `type` INTEGER NOT NULL, `choiceA` TEXT NOT NULL, `choiceB` TEXT NOT NULL, `choiceC` TEXT NOT NULL, `choiceD` TEXT NOT NULL, `choiceE` TEXT NOT NULL, `fav` INTEGER NOT NULL, `numDo` INTEGER NOT NULL, `numWrong` INTEGER NOT NULL)")
                // Room's bookkeeping table, created alongside the two entity tables.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE with a fixed id keeps a single row, overwritten each time the
                // tables are created.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0a658631f08ab35e856dad345f1f5daa')")
            }

            // Drops only the two entity tables; used when the database is rebuilt from scratch.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `KuItem`")
                connection.execSQL("DROP TABLE IF EXISTS `TiItem`")
            }

            // Nothing extra is seeded after the tables are created.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Starts the invalidation tracker on this connection so table changes reach Flow
            // observers.
            public override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            // Clears full-text-search sync triggers before any migration runs.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Compares each table's actual schema with the expected one, KuItem first; it returns
            // failure at the first mismatch, so a KuItem difference hides any TiItem difference
            // from the message.
            public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val _columnsKuItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Arguments are name, SQL type, not-null flag, primary-key position (1 for id, 0
                // for every other column) and default value, which is null throughout.
                _columnsKuItem.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsKuItem.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
                _columnsKuItem.put("addDate", TableInfo.Column("addDate", "TEXT", true, 0, null, 1))
                _columnsKuItem.put("total", TableInfo.Column("total", "INTEGER", true, 0, null, 1))
                _columnsKuItem.put("doNum", TableInfo.Column("doNum", "INTEGER", true, 0, null, 1))
                _columnsKuItem.put("complete", TableInfo.Column("complete", "INTEGER", true, 0,
                        null, 1))
                // Empty sets: the table must have no foreign keys or indices, and any found in the
                // database count as a mismatch.
                val _foreignKeysKuItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesKuItem: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoKuItem: TableInfo = TableInfo("KuItem", _columnsKuItem,
                        _foreignKeysKuItem, _indicesKuItem)
                // Loads the table's columns, foreign keys and indices as they exist in the open
                // database.
                val _existingKuItem: TableInfo = read(connection, "KuItem")
                // TableInfo equality covers columns, foreign keys and indices; for example, a
                // missing complete column or an extra index makes this false.
                if (!_infoKuItem.equals(_existingKuItem)) {
                    // The message prints the expected and found layouts one after the other so the
                    // differing column can be spotted.
                    return ValidationResult(false,
                            """
                            |KuItem(com.zalrevik.ttst.data.KuItem).
                            | Expected:
                            |${_infoKuItem}
                            | Found:
                            |${_existingKuItem}
                            """.trimMargin())
                }
                // Same check for TiItem, reached only after KuItem matched.
                val _columnsTiItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsTiItem.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
                _columnsTiItem.put("kuId", TableInfo.Column("kuId", "INTEGER", true, 0, null, 1))
                _columnsTiItem.put("question", TableInfo.Column("question", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("answer", TableInfo.Column("answer", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("note", TableInfo.Column("note", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, 1))
                _columnsTiItem.put("choiceA", TableInfo.Column("choiceA", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("choiceB", TableInfo.Column("choiceB", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("choiceC", TableInfo.Column("choiceC", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("choiceD", TableInfo.Column("choiceD", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("choiceE", TableInfo.Column("choiceE", "TEXT", true, 0, null, 1))
                _columnsTiItem.put("fav", TableInfo.Column("fav", "INTEGER", true, 0, null, 1))
                _columnsTiItem.put("numDo", TableInfo.Column("numDo", "INTEGER", true, 0, null, 1))
                _columnsTiItem.put("numWrong", TableInfo.Column("numWrong", "INTEGER", true, 0, null,
                        1))
                val _foreignKeysTiItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesTiItem: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoTiItem: TableInfo = TableInfo("TiItem", _columnsTiItem, _foreignKeysTiItem,
                        _indicesTiItem)
                val _existingTiItem: TableInfo = read(connection, "TiItem")
                if (!_infoTiItem.equals(_existingTiItem)) {
                    return ValidationResult(false,
                            """
                            |TiItem(com.zalrevik.ttst.data.TiItem).
                            | Expected:
                            |${_infoTiItem}
                            | Found:
                            |${_existingTiItem}
                            """.trimMargin())
                }
                // Both tables matched; null means there is no error message.
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Tracks the two entity tables by name; the empty maps mean there are no shadow tables or
     * views to map onto them.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "KuItem", "TiItem")
    }

    /**
     * Deletes every row from both tables while keeping their schemas.
     */
    public override fun clearAllTables() {
        super.performClear(false, "KuItem", "TiItem")
    }

    /**
     * Maps each DAO to the converter classes its implementation reports, so the database can match
     * required converters with those supplied.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(KuDao::class, KuDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(TiDao::class, TiDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are needed, so the set is empty.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns no migrations, so a version change has no migration path here and relies on the
     * destructive fallback set in TheDatabase.getDatabase.
     */
    public override
        fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
        List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Both accessors return the lazily built DAO, creating it on the first call.
     */
    public override fun kuDao(): KuDao = _kuDao.value

    public override fun tiDao(): TiDao = _tiDao.value
}

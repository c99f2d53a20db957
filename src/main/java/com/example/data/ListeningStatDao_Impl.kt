/*
 * Implements ListeningStatDao on a RoomDatabase by running SQL through SQLiteStatement. Inserts go
 * through one reusable insert adapter built in init. The stats list is a Flow that Room re-runs
 * whenever the listening_stats table changes, and the URL lookup runs once as a suspending read.
 * Each query prepares a statement, resolves column indexes by name, maps rows into ListeningStat
 * and closes the statement in a finally block.
 */
package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
public class ListeningStatDao_Impl(
  __db: RoomDatabase,
) : ListeningStatDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfListeningStat: EntityInsertAdapter<ListeningStat>
  init {
    this.__db = __db
    // INSERT OR REPLACE deletes any row with the same trackUrl and writes the new one, which is
    // how Repository's running totals overwrite the previous value.
    this.__insertAdapterOfListeningStat = object : EntityInsertAdapter<ListeningStat>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `listening_stats` (`trackUrl`,`trackTitle`,`durationMs`,`lastPlayed`) VALUES (?,?,?,?)"

      // Placeholder positions 1 to 4 must match the column order in createQuery, or values would
      // land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ListeningStat) {
        statement.bindText(1, entity.trackUrl)
        statement.bindText(2, entity.trackTitle)
        statement.bindLong(3, entity.durationMs)
        statement.bindLong(4, entity.lastPlayed)
      }
    }
  }

  /**
   * Runs as a write (not read-only) inside a transaction.
   */
  public override suspend fun insertStat(stat: ListeningStat): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfListeningStat.insert(_connection, stat)
  }

  public override fun getAllStats(): Flow<List<ListeningStat>> {
    val _sql: String = "SELECT * FROM listening_stats ORDER BY durationMs DESC"
    // Room re-runs this block and emits a fresh list each time listening_stats is written, so
    // collectors see insertStat changes without polling.
    return createFlow(__db, false, arrayOf("listening_stats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Resolving indexes by column name means a missing column throws here instead of silently
        // reading the wrong field.
        val _columnIndexOfTrackUrl: Int = getColumnIndexOrThrow(_stmt, "trackUrl")
        val _columnIndexOfTrackTitle: Int = getColumnIndexOrThrow(_stmt, "trackTitle")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLastPlayed: Int = getColumnIndexOrThrow(_stmt, "lastPlayed")
        val _result: MutableList<ListeningStat> = mutableListOf()
        // step advances one row per call, so an empty table skips the loop and emits an empty
        // list.
        while (_stmt.step()) {
          val _item: ListeningStat
          val _tmpTrackUrl: String
          _tmpTrackUrl = _stmt.getText(_columnIndexOfTrackUrl)
          val _tmpTrackTitle: String
          _tmpTrackTitle = _stmt.getText(_columnIndexOfTrackTitle)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLastPlayed: Long
          _tmpLastPlayed = _stmt.getLong(_columnIndexOfLastPlayed)
          _item = ListeningStat(_tmpTrackUrl,_tmpTrackTitle,_tmpDurationMs,_tmpLastPlayed)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getStatByUrl(trackUrl: String): ListeningStat? {
    val _sql: String = "SELECT * FROM listening_stats WHERE trackUrl = ?"
    // Read-only access without a transaction, since this only selects.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Index 1 fills the single ? in _sql.
        _stmt.bindText(_argIndex, trackUrl)
        val _columnIndexOfTrackUrl: Int = getColumnIndexOrThrow(_stmt, "trackUrl")
        val _columnIndexOfTrackTitle: Int = getColumnIndexOrThrow(_stmt, "trackTitle")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLastPlayed: Int = getColumnIndexOrThrow(_stmt, "lastPlayed")
        val _result: ListeningStat?
        if (_stmt.step()) {
          val _tmpTrackUrl: String
          _tmpTrackUrl = _stmt.getText(_columnIndexOfTrackUrl)
          val _tmpTrackTitle: String
          _tmpTrackTitle = _stmt.getText(_columnIndexOfTrackTitle)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLastPlayed: Long
          _tmpLastPlayed = _stmt.getLong(_columnIndexOfLastPlayed)
          _result = ListeningStat(_tmpTrackUrl,_tmpTrackTitle,_tmpDurationMs,_tmpLastPlayed)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every column is a String or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/*
 * Implements the liked-track DAO against a RoomDatabase by preparing SQLite statements directly.
 * Writes go through performSuspending as write transactions. The read is wrapped by createFlow,
 * which re-runs the query whenever the liked_tracks table is invalidated, so inserts and deletes
 * here push a new list to collectors.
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
public class LikedTrackDao_Impl(
  __db: RoomDatabase,
) : LikedTrackDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLikedTrack: EntityInsertAdapter<LikedTrack>
  init {
    this.__db = __db
    this.__insertAdapterOfLikedTrack = object : EntityInsertAdapter<LikedTrack>() {
      // OR REPLACE makes liking an already liked URL overwrite its row instead of failing on the
      // primary key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `liked_tracks` (`trackUrl`) VALUES (?)"

      protected override fun bind(statement: SQLiteStatement, entity: LikedTrack) {
        statement.bindText(1, entity.trackUrl)
      }
    }
  }

  public override suspend fun insertLikedTrack(likedTrack: LikedTrack): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLikedTrack.insert(_connection, likedTrack)
  }

  public override fun getAllLikedTracks(): Flow<List<LikedTrack>> {
    val _sql: String = "SELECT * FROM liked_tracks"
    return createFlow(__db, false, arrayOf("liked_tracks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The column is looked up by name once before the loop, so a missing column throws instead
        // of reading a wrong index.
        val _columnIndexOfTrackUrl: Int = getColumnIndexOrThrow(_stmt, "trackUrl")
        val _result: MutableList<LikedTrack> = mutableListOf()
        while (_stmt.step()) {
          _result.add(LikedTrack(_stmt.getText(_columnIndexOfTrackUrl)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteLikedTrackByUrl(trackUrl: String) {
    val _sql: String = "DELETE FROM liked_tracks WHERE trackUrl = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, trackUrl)
        // A single step runs the delete; a URL with no row deletes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

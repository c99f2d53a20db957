/*
 * Implements the playlist DAO over the playlists table with three statement adapters built once in
 * init: an insert that replaces on conflict, and an update and a delete that both match by id.
 * Every write runs through performSuspending as a write transaction. getAllPlaylists returns a
 * flow that createFlow re-runs whenever the playlists table changes, so writes made here reach
 * collectors of that flow.
 */
package com.example.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ReplaceJavaStaticMethodWithKotlinAnalog")
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaylist: EntityInsertAdapter<Playlist>

  private val __deleteAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>

  private val __updateAdapterOfPlaylist: EntityDeleteOrUpdateAdapter<Playlist>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylist = object : EntityInsertAdapter<Playlist>() {
      // nullif(?, 0) lets SQLite pick the id of a new playlist, whose id is the default 0.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `playlists` (`id`,`name`,`trackUrlsJson`,`createdAt`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        // Any non-zero id is kept as given, so an existing id such as 4 stays 4 and OR REPLACE
        // overwrites that whole row.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.trackUrlsJson)
        statement.bindLong(4, entity.createdAt)
      }
    }
    this.__deleteAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      // Only the id is bound, so a Playlist with an outdated name or track list still deletes the
      // row with its id.
      protected override fun createQuery(): String = "DELETE FROM `playlists` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfPlaylist = object : EntityDeleteOrUpdateAdapter<Playlist>() {
      // UPDATE OR ABORT sets every column and matches rows on the same id, which is bound twice:
      // for id 7, both the first and the fifth parameter are 7. A playlist whose id has no row
      // changes nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `playlists` SET `id` = ?,`name` = ?,`trackUrlsJson` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Playlist) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.trackUrlsJson)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.id.toLong())
      }
    }
  }

  public override suspend fun insertPlaylist(playlist: Playlist): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylist.insert(_connection, playlist)
  }

  public override suspend fun updatePlaylist(playlist: Playlist): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPlaylist.handle(_connection, playlist)
  }

  public override suspend fun deletePlaylist(playlist: Playlist): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPlaylist.handle(_connection, playlist)
  }

  public override fun getAllPlaylists(): Flow<List<Playlist>> {
    // Newest playlist first, ordered by createdAt descending.
    val _sql: String = "SELECT * FROM playlists ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("playlists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by name, so the column order of SELECT * does not matter.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfTrackUrlsJson: Int = getColumnIndexOrThrow(_stmt, "trackUrlsJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Playlist> = mutableListOf()
        while (_stmt.step()) {
          val _item: Playlist
          val _tmpId: Int
          // SQLite holds the id as a 64-bit integer, and toInt keeps its low 32 bits for the Int
          // field.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpTrackUrlsJson: String
          _tmpTrackUrlsJson = _stmt.getText(_columnIndexOfTrackUrlsJson)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Playlist(_tmpId,_tmpName,_tmpTrackUrlsJson,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every column maps to Int, Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

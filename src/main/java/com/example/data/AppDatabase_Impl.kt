/*
 * Implements the abstract database for Room. It creates and validates the four tables, registers
 * them with the invalidation tracker, and lazily builds one instance of each DAO implementation,
 * which the DAO getters return. When a connection opens, Room uses the delegate from
 * createOpenDelegate: a new file gets createAllTables plus the identity hash row, and an existing
 * file is checked by onValidateSchema against the expected column lists. The names in TABLES drive
 * dropping, invalidation tracking and clearing, so a new entity needs its name there, its CREATE
 * statement and its expected TableInfo kept in step.
 */
package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

// Kept as source in the form Room's annotation processor generates, since no processor runs in
// this build.
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds each DAO on first use and returns that same object afterward; each DAO holds this
   * database.
   */
  private val _likedTrackDao: Lazy<LikedTrackDao> = lazy { LikedTrackDao_Impl(this) }

  private val _playlistDao: Lazy<PlaylistDao> = lazy { PlaylistDao_Impl(this) }

  private val _listeningStatDao: Lazy<ListeningStatDao> = lazy { ListeningStatDao_Impl(this) }

  private val _userPreferenceDao: Lazy<UserPreferenceDao> = lazy { UserPreferenceDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must match the @Database version, and the identity hash is given as both the
    // identity hash and the legacy hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `trackUrlsJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `listening_stats` (`trackUrl` TEXT NOT NULL, `trackTitle` TEXT NOT NULL, `durationMs` INTEGER NOT NULL, `lastPlayed` INTEGER NOT NULL, PRIMARY KEY(`trackUrl`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `liked_tracks` (`trackUrl` TEXT NOT NULL, PRIMARY KEY(`trackUrl`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_preferences` (`prefKey` TEXT NOT NULL, `prefValue` TEXT NOT NULL, PRIMARY KEY(`prefKey`))")
        // Room stores the schema's identity hash here and compares it on later opens to detect a
        // schema that changed without a migration.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        for (_table in TABLES) {
          // Only the tables in TABLES are dropped; room_master_table is left in place.
          connection.execSQL("DROP TABLE IF EXISTS `$_table`")
        }
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This runs on every open so the invalidation tracker can notify the DAO flows when their
        // tables change.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Each table read from the file must match its entity, column by column.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _expected: List<TableInfo> = listOf(
          _table("playlists", "id" to "INTEGER", "name" to "TEXT", "trackUrlsJson" to "TEXT", "createdAt" to "INTEGER"),
          _table("listening_stats", "trackUrl" to "TEXT", "trackTitle" to "TEXT", "durationMs" to "INTEGER", "lastPlayed" to "INTEGER"),
          _table("liked_tracks", "trackUrl" to "TEXT"),
          _table("user_preferences", "prefKey" to "TEXT", "prefValue" to "TEXT"),
        )
        for (_info in _expected) {
          val _existing: TableInfo = TableInfo.read(connection, _info.name)
          // A single mismatching table, such as a column typed TEXT where INTEGER is expected,
          // fails validation with a message showing both forms.
          if (!_info.equals(_existing)) {
            return RoomOpenDelegate.ValidationResult(false, """${_info.name}(com.example.data).
                |Expected:
                |$_info
                |Found:
                |$_existing""".trimMargin())
          }
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  // The first column named is the primary key; every column is NOT NULL.
  private fun _table(name: String, vararg columns: Pair<String, String>): TableInfo {
    // Columns are keyed by name, and forEachIndexed gives the primary-key position: index 0 gets 1
    // and the rest get 0. For liked_tracks, that yields one column at position 1.
    val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
    columns.forEachIndexed { _index, (_column, _type) ->
      _columns.put(_column, TableInfo.Column(_column, _type, true, if (_index == 0) 1 else 0, null, TableInfo.CREATED_FROM_ENTITY))
    }
    return TableInfo(name, _columns, mutableSetOf(), mutableSetOf())
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no FTS shadow tables or views, so both maps stay empty and only TABLES is tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES)
  }

  public override fun clearAllTables() {
    // Deletes the rows of every table in TABLES and keeps the tables themselves.
    super.performClear(false, *TABLES)
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Every DAO reports an empty list, so the database needs no type converters.
    _typeConvertersMap.put(LikedTrackDao::class, LikedTrackDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ListeningStatDao::class, ListeningStatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserPreferenceDao::class, UserPreferenceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * There are no auto migrations: both the spec set and the migration list are empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = mutableListOf()

  public override fun likedTrackDao(): LikedTrackDao = _likedTrackDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value

  public override fun listeningStatDao(): ListeningStatDao = _listeningStatDao.value

  public override fun userPreferenceDao(): UserPreferenceDao = _userPreferenceDao.value

  private companion object {
    const val IDENTITY_HASH: String = "6f0c1b2e9d8a4c5f3e7b1a2d4c6e8f90"

    val TABLES: Array<String> = arrayOf("playlists", "listening_stats", "liked_tracks", "user_preferences")
  }
}

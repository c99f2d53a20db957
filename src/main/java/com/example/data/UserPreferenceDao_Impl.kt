/*
 * Implements the settings DAO over a Room database with prepared SQLite statements. Writes go
 * through an insert adapter that binds key and value, replacing any row with the same key. Reads
 * prepare a SELECT, find the column positions by name, turn each row into a UserPreference and
 * close the statement in a finally block. The all-rows read is a Flow that Room runs again
 * whenever user_preferences changes, so a new insert reaches its collectors with no extra call.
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
public class UserPreferenceDao_Impl(
  __db: RoomDatabase,
) : UserPreferenceDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserPreference: EntityInsertAdapter<UserPreference>
  init {
    this.__db = __db
    this.__insertAdapterOfUserPreference = object : EntityInsertAdapter<UserPreference>() {
      // INSERT OR REPLACE removes the row of the same prefKey first.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_preferences` (`prefKey`,`prefValue`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserPreference) {
        // Parameter indexes start at 1 and follow the column order of the INSERT.
        statement.bindText(1, entity.prefKey)
        statement.bindText(2, entity.prefValue)
      }
    }
  }

  /**
   * The flags mean not read-only and inside a transaction, so the insert runs as a write in its
   * own transaction.
   */
  public override suspend fun insertPreference(preference: UserPreference): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserPreference.insert(_connection, preference)
  }

  public override fun getAllPreferences(): Flow<List<UserPreference>> {
    val _sql: String = "SELECT * FROM user_preferences"
    // The table list names the table whose changes rerun this query; each run yields a new list.
    return createFlow(__db, false, arrayOf("user_preferences")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name and throw if a column is missing, so the column
        // order of SELECT * does not matter.
        val _columnIndexOfPrefKey: Int = getColumnIndexOrThrow(_stmt, "prefKey")
        val _columnIndexOfPrefValue: Int = getColumnIndexOrThrow(_stmt, "prefValue")
        val _result: MutableList<UserPreference> = mutableListOf()
        // An empty table gives an empty list, never null.
        while (_stmt.step()) {
          _result.add(UserPreference(_stmt.getText(_columnIndexOfPrefKey), _stmt.getText(_columnIndexOfPrefValue)))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getPreference(key: String): UserPreference? {
    val _sql: String = "SELECT * FROM user_preferences WHERE prefKey = ?"
    // The flags mean read-only and no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfPrefKey: Int = getColumnIndexOrThrow(_stmt, "prefKey")
        val _columnIndexOfPrefValue: Int = getColumnIndexOrThrow(_stmt, "prefValue")
        // prefKey is the primary key, so at most one row matches; a first step() that returns
        // false means no row, and the result is null.
        if (_stmt.step()) {
          UserPreference(_stmt.getText(_columnIndexOfPrefKey), _stmt.getText(_columnIndexOfPrefValue))
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, since both columns are plain text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

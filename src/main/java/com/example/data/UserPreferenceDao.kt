/*
 * Room reads and writes the key-value settings table: a live stream of every row, one lookup by
 * key, and an upsert that replaces any row under the same key.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UserPreferenceDao {
    @Query("SELECT * FROM user_preferences")
    fun getAllPreferences(): Flow<List<UserPreference>>

    /**
     * Null when no row holds the key.
     */
    @Query("SELECT * FROM user_preferences WHERE prefKey = :key")
    suspend fun getPreference(key: String): UserPreference?

    /**
     * REPLACE overwrites the row of the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPreference(preference: UserPreference)
}

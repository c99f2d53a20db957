/*
 * Room access to listening stats: an insert that replaces on key conflict, a live list ordered by
 * most listened first, and a one-off lookup by track URL.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ListeningStatDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStat(stat: ListeningStat)

    @Query("SELECT * FROM listening_stats ORDER BY durationMs DESC")
    fun getAllStats(): Flow<List<ListeningStat>>

    @Query("SELECT * FROM listening_stats WHERE trackUrl = :trackUrl")
    suspend fun getStatByUrl(trackUrl: String): ListeningStat?
}

/*
 * Room access to liked track URLs: a flow of all rows, an insert that replaces a row with the same
 * URL, and deletion by URL.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LikedTrackDao {
    @Query("SELECT * FROM liked_tracks")
    fun getAllLikedTracks(): Flow<List<LikedTrack>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLikedTrack(likedTrack: LikedTrack)

    @Query("DELETE FROM liked_tracks WHERE trackUrl = :trackUrl")
    suspend fun deleteLikedTrackByUrl(trackUrl: String)
}

/*
 * Room row that marks one track URL as liked, at most once each.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "liked_tracks")
data class LikedTrack(
    @PrimaryKey val trackUrl: String
)

/*
 * Room row holding one track's accumulated listening time and last play time, keyed by track URL.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "listening_stats")
data class ListeningStat(
    @PrimaryKey val trackUrl: String,
    val trackTitle: String,
    val durationMs: Long = 0L,
    val lastPlayed: Long = System.currentTimeMillis()
)

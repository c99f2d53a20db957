package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlists")
data class Playlist(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val trackUrlsJson: String = "[]", // Stored as JSON array of URL strings
    val createdAt: Long = System.currentTimeMillis()
)

/*
 * One stored setting: a text value under its unique key.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_preferences")
data class UserPreference(
    @PrimaryKey val prefKey: String,
    val prefValue: String
)

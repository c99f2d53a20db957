package com.example.data

/**
 * One recording of the library. category is a key of TrackList.categories.
 */
data class Track(
    val title: String,
    val duration: String,
    val category: String,
    val audioUrl: String
) {
    val url: String get() = audioUrl

    /**
     * Falls back to the category key itself when TrackList.categories has no pair for it.
     */
    val categoryPersian: String
        get() = TrackList.categories.firstOrNull { it.first == category }?.second ?: category
}

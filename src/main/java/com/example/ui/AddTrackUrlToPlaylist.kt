package com.example.ui

import com.example.data.Playlist
import org.json.JSONArray

/**
 * Adds the URL only when absent, so repeated calls leave the stored list unchanged and skip the
 * repository write. Unparseable JSON is treated as an empty list.
 */
suspend fun MainViewModel.addTrackUrlToPlaylist(playlist: Playlist, trackUrl: String) {
        val currentUrls = parsePlaylistUrls(playlist)
        // Duplicate check keeps each URL at most once, so removal by first match clears it fully.
        if (!currentUrls.contains(trackUrl)) {
            currentUrls.add(trackUrl)
            val updatedJson = playlistUrlsJson(currentUrls)
            val updatedPlaylist = playlist.copy(trackUrlsJson = updatedJson)
            repository.updatePlaylist(updatedPlaylist)
        }
    }

/**
 * The playlist's URLs in stored order. PlaylistCardContent lists them, and adding or removing a
 * track starts from them.
 */
fun parsePlaylistUrls(playlist: Playlist): MutableList<String> {
        // trackUrlsJson is a flat JSON array of strings
        return try {
            val json = playlist.trackUrlsJson.trim()
            if (json == "[]" || json.isEmpty()) mutableListOf()
            else JSONArray(json).let { urls -> (0 until urls.length()).map { urls.getString(it) } }
                .filter { it.isNotEmpty() }
                .toMutableList()
        } catch (e: Exception) { mutableListOf<String>() }
    }

/**
 * The URLs as the JSON array that parsePlaylistUrls reads, with backslashes and quotes escaped.
 */
fun playlistUrlsJson(urls: List<String>): String =
    urls.joinToString(prefix = "[", postfix = "]") { "\"" + it.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" }

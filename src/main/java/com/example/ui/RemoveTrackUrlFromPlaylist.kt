/*
 * Removes a URL from a playlist's stored JSON list and saves the playlist only if the URL was
 * present.
 */
package com.example.ui

import com.example.data.Playlist

suspend fun MainViewModel.removeTrackUrlFromPlaylist(playlist: Playlist, trackUrl: String) {
        val currentUrls = parsePlaylistUrls(playlist)
        if (currentUrls.contains(trackUrl)) {
            // Only the first match is dropped, so a duplicated URL keeps one copy.
            currentUrls.remove(trackUrl)
            val updatedJson = playlistUrlsJson(currentUrls)
            val updatedPlaylist = playlist.copy(trackUrlsJson = updatedJson)
            repository.updatePlaylist(updatedPlaylist)
        }
    }

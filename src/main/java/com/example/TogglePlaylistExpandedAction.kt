package com.example

import androidx.compose.runtime.MutableState

import com.example.data.Playlist

internal class TogglePlaylistExpandedAction(
    private val playlist: Playlist,
    private val expandedPlaylist: MutableState<Playlist?>,
) : () -> Unit {
    /**
     * Comparison is by id, so a different Playlist instance with the same id still counts as
     * expanded.
     */
    override fun invoke() {
        // Collapse the playlist if it is already expanded, otherwise expand it
        expandedPlaylist.value =
            if (expandedPlaylist.value?.id == playlist.id) null else playlist
    }
}

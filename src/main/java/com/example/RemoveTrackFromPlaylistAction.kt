/*
 * Packages a playlist and a track URL into a callable that asks the view model to remove that
 * track from it.
 */
package com.example

import com.example.data.Playlist
import com.example.ui.MainViewModel

internal class RemoveTrackFromPlaylistAction(
    private val viewModel: MainViewModel,
    private val playlist: Playlist,
    private val url: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeTrackFromPlaylist(playlist, url)
    }
}

/*
 * Wraps deleting one playlist as a no-argument callable that forwards to the view model.
 */
package com.example

import com.example.data.Playlist
import com.example.ui.MainViewModel

internal class DeletePlaylistAction(
    private val viewModel: MainViewModel,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePlaylist(playlist)
    }
}

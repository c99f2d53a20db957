/*
 * Binds one track to a no-argument callable that selects and plays it through the view model.
 */
package com.example

import com.example.data.Track
import com.example.ui.MainViewModel

internal class PlayItemTrackAction(
    private val viewModel: MainViewModel,
    private val itemTrack: Track,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectAndPlayTrack(itemTrack)
    }
}

/*
 * Captures a track so that invoking this object selects and plays it via the view model.
 */
package com.example

import com.example.data.Track
import com.example.ui.MainViewModel

internal class PlayTrackAction(
    private val viewModel: MainViewModel,
    private val track: Track,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectAndPlayTrack(track)
    }
}

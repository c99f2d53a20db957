/*
 * Seeks the player to a fraction of its duration and updates the progress and time-text state.
 */
package com.example.ui

import android.media.MediaPlayer

fun MainViewModel.seekToProgress(mp: MediaPlayer, progress: Float) {
        try {
            val duration = mp.duration
            // For example, a progress of 0.25 on a 200000 ms track gives 50000 ms.
            val target = (progress * duration).toInt()
            mp.seekTo(target)
            _playbackProgress.value = progress
            _currentTimeText.value = formatMillis(target.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

package com.example.ui

import com.example.data.Track
import java.io.File

/**
 * Returns a local file path when the download exceeds 1000 bytes, otherwise the remote URL.
 */
fun MainViewModel.playbackSource(track: Track): String {
        // Prefer a downloaded copy unless it looks truncated
        val localFile = File(context.filesDir, getLocalFilename(track.url))
        return if (localFile.exists() && localFile.length() > 1000) localFile.absolutePath else track.url
    }

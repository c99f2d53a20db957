/*
 * Progress, saved file path, or error message of one download.
 */
package com.example.ui

sealed class DownloadState {
    data class Downloading(val progress: Float) : DownloadState()
    data class Success(val path: String) : DownloadState()
    data class Error(val message: String) : DownloadState()
}

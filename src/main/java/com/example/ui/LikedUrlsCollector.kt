/*
 * Converts each emitted list of liked tracks into the set of their track URLs for the downstream
 * collector.
 */
package com.example.ui

import com.example.data.LikedTrack
import kotlinx.coroutines.flow.FlowCollector

internal class LikedUrlsCollector(private val downstream: FlowCollector<Set<String>>) : FlowCollector<List<LikedTrack>> {

    override suspend fun emit(value: List<LikedTrack>) {
        // Duplicate URLs collapse into one entry, and an empty list emits an empty set.
        downstream.emit(value.map { it.trackUrl }.toSet())
    }
}

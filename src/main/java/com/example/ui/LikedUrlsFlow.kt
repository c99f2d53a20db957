/*
 * Presents a flow of liked-track lists as a flow of URL sets by collecting the upstream through
 * LikedUrlsCollector.
 */
package com.example.ui

import com.example.data.LikedTrack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LikedUrlsFlow(private val upstream: Flow<List<LikedTrack>>) : Flow<Set<String>> {

    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(LikedUrlsCollector(collector))
    }
}

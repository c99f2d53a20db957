/*
 * Gathers the database's DAOs behind one object: table contents are exposed as Flows, and most
 * writes are suspending pass-throughs. Listening time is accumulated per track URL by reading the
 * current row and then replacing it. Preferences are read and written as key and value strings.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

class Repository(private val db: AppDatabase) {
    private val likedTrackDao = db.likedTrackDao()
    private val playlistDao = db.playlistDao()
    private val listeningStatDao = db.listeningStatDao()
    private val userPreferenceDao = db.userPreferenceDao()

    /**
     * Each Flow is taken from its DAO once at construction, and the query runs when it is
     * collected.
     */
    val likedTracks: Flow<List<LikedTrack>> = likedTrackDao.getAllLikedTracks()
    val playlists: Flow<List<Playlist>> = playlistDao.getAllPlaylists()
    val stats: Flow<List<ListeningStat>> = listeningStatDao.getAllStats()
    val preferences: Flow<List<UserPreference>> = userPreferenceDao.getAllPreferences()

    suspend fun insertLikedTrack(likedTrack: LikedTrack) = likedTrackDao.insertLikedTrack(likedTrack)
    suspend fun removeLikedTrack(trackUrl: String) = likedTrackDao.deleteLikedTrackByUrl(trackUrl)

    suspend fun insertPlaylist(playlist: Playlist) = playlistDao.insertPlaylist(playlist)
    suspend fun updatePlaylist(playlist: Playlist) = playlistDao.updatePlaylist(playlist)
    suspend fun deletePlaylist(playlist: Playlist) = playlistDao.deletePlaylist(playlist)

    /**
     * Example: a stored 60000 ms plus a call with 15000 ms saves 75000 ms. The stored trackTitle
     * is kept, and the title passed in is used only when creating a first row.
     */
    suspend fun addListeningTime(trackUrl: String, trackTitle: String, durationMs: Long) {
        val existing = listeningStatDao.getStatByUrl(trackUrl)
        if (existing != null) {
            val updated = existing.copy(
                durationMs = existing.durationMs + durationMs,
                lastPlayed = System.currentTimeMillis()
            )
            // insertStat replaces the row with the same trackUrl, so this overwrites the old total
            // rather than adding a second row.
            listeningStatDao.insertStat(updated)
        } else {
            listeningStatDao.insertStat(
                ListeningStat(
                    trackUrl = trackUrl,
                    trackTitle = trackTitle,
                    durationMs = durationMs,
                    lastPlayed = System.currentTimeMillis()
                )
            )
        }
    }

    suspend fun getPreference(key: String): String? {
        // When no preference is stored for the key, the safe call returns null.
        return userPreferenceDao.getPreference(key)?.prefValue
    }

    suspend fun savePreference(key: String, value: String) {
        userPreferenceDao.insertPreference(UserPreference(key, value))
    }
}

/*
 * Holds the state of an audio player screen as StateFlows: a filtered track catalogue, saved
 * display settings, liked tracks, playlists and listening stats from the repository, per-track
 * download progress, and playback position. Playback has two modes that share simulatedPositionMs
 * and simulatedDurationMs. A simulated clock starts at once, a MediaPlayer prepared in the
 * background takes over when ready, and an error sends control back to the clock. The progress and
 * stat trackers are coroutines that stopPlayback cancels, and selectAndPlayTrack calls it before
 * playCurrentTrack so the old player and trackers never outlive a track switch. Downloaded files
 * are named by getLocalFilename, which checkDownloadedFiles, downloadTrack and
 * deleteDownloadedTrack all depend on to find the same file.
 */
package com.example.ui

import android.app.Application
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.LikedTrack
import com.example.data.ListeningStat
import com.example.data.Playlist
import com.example.data.Repository
import com.example.data.Track
import com.example.data.TrackList
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.security.MessageDigest
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    internal val context = application.applicationContext
    private val database = AppDatabase.getDatabase(context)
    internal val repository = Repository(database)

    val allTracks = TrackList.tracks
    val categories = TrackList.categories

    // UI States
    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    private val _selectedCategory = MutableStateFlow("all")
    val selectedCategory = _selectedCategory.asStateFlow()

    /**
     * The setting flows below are internal rather than private, so other code in the module can
     * write them directly; the toggle and set methods in this class also persist each change
     * through savePref.
     */
    internal val _isDarkMode = MutableStateFlow(false)
    val isDarkMode = _isDarkMode.asStateFlow()

    internal val _fontFamily = MutableStateFlow("vazir")
    val fontFamily = _fontFamily.asStateFlow()

    internal val _fontSizeMultiplier = MutableStateFlow(1f)
    val fontSizeMultiplier = _fontSizeMultiplier.asStateFlow()

    internal val _themeColorPalette = MutableStateFlow("blue")
    val themeColorPalette = _themeColorPalette.asStateFlow()

    internal val _offlineOnly = MutableStateFlow(false)
    val offlineOnly = _offlineOnly.asStateFlow()

    // Database Streams mapped to StateFlows
    val likedTrackUrls: StateFlow<Set<String>> = LikedUrlsFlow(repository.likedTracks)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    val playlists: StateFlow<List<Playlist>> = repository.playlists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val stats: StateFlow<List<ListeningStat>> = repository.stats
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Player State
    private val _currentTrack = MutableStateFlow<Track?>(null)
    val currentTrack = _currentTrack.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying = _isPlaying.asStateFlow()

    /**
     * Fraction of the track played, from 0 to 1, written by the progress tracker, seeks, the
     * completion listener and stopPlayback.
     */
    internal val _playbackProgress = MutableStateFlow(0f)
    val playbackProgress = _playbackProgress.asStateFlow()

    internal val _currentTimeText = MutableStateFlow("00:00")
    val currentTimeText = _currentTimeText.asStateFlow()

    private val _totalDurationText = MutableStateFlow("00:00")
    val totalDurationText = _totalDurationText.asStateFlow()

    private val _playbackSpeed = MutableStateFlow(1f)
    val playbackSpeed = _playbackSpeed.asStateFlow()

    // Sleep timer
    private val _sleepTimerMinutes = MutableStateFlow(0) // 0 means disabled
    val sleepTimerMinutes = _sleepTimerMinutes.asStateFlow()

    private val _sleepTimerRemainingSeconds = MutableStateFlow(0)
    val sleepTimerRemainingSeconds = _sleepTimerRemainingSeconds.asStateFlow()

    // Download states
    private val _downloadingStates = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
    val downloadingStates = _downloadingStates.asStateFlow()

    private val _downloadedUrls = MutableStateFlow<Set<String>>(emptySet())
    val downloadedUrls = _downloadedUrls.asStateFlow()

    // Internal helpers
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The progress loop; startProgressTracker cancels the previous job before replacing it, so
     * only one loop ticks at a time.
     */
    private var progressJob: Job? = null
    /**
     * Coroutine that resolves the source and builds the MediaPlayer; stopPlayback cancels it so a
     * setup still in flight cannot attach a second player.
     */
    private var playerSetupJob: Job? = null
    /**
     * Advanced by the clock while simulating and copied from the real player otherwise, so a fall
     * back to the clock resumes near where the player was.
     */
    private var simulatedPositionMs = 0L
    /**
     * Replaced on every track start; this default of 765,000 ms only applies before any track has
     * played.
     */
    private var simulatedDurationMs = 1000L * 60 * 12 + 45_000L // default mock 12m45s
    /**
     * True while the clock, not the MediaPlayer, drives position; togglePlayPause, seekTo and the
     * progress tracker branch on it, and stopPlayback clears it.
     */
    private var isSimulatedPlayback = false
    private var statTrackingJob: Job? = null
    private var sleepTimerJob: Job? = null

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block runs
     * before filteredTracks below is built; both calls only launch coroutines and return at once.
     */
    init {
        // Load themes and offline configurations from database asynchronously
        loadPreferences()
        checkDownloadedFiles()
    }

    // Linear combined flow updates
    val filteredTracks: Flow<List<Track>> = combine(
        _searchQuery,
        _selectedCategory,
        _offlineOnly,
        _downloadedUrls
    ) { query, cat, offOnly, dls ->
        var filtered = allTracks
        // Filters apply in order: category, then downloaded-only, then query. For example, a
        // category with offline-only on and no downloads yields an empty list. Until combine first
        // emits, collectors see allTracks, and the upstream stops five seconds after the last
        // collector leaves.
        if (cat != "all") {
            filtered = filtered.filter { it.category == cat }
        }
        if (offOnly) {
            filtered = filtered.filter { track -> dls.contains(track.url) }
        }
        // An empty query keeps every track; otherwise a track stays if its title or
        // categoryPersian contains the query, ignoring case.
        if (query.isNotEmpty()) {
            filtered = filtered.filter {
                it.title.contains(query, ignoreCase = true) || 
                it.categoryPersian.contains(query, ignoreCase = true)
            }
        }
        filtered
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), allTracks)

    /**
     * Computed once per view model on first access and never refreshed. With 10 tracks and day of
     * year 45, the index is 45 % 10 = 5. An empty allTracks makes the % throw ArithmeticException.
     */
    val featuredTrack: Track by lazy {
        val dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        allTracks[dayOfYear % allTracks.size]
    }

    /**
     * The collection runs for the life of viewModelScope and ends only when the view model is
     * cleared.
     */
    private fun loadPreferences() {
        viewModelScope.launch {
            repository.preferences.collect(PreferenceCollector(this@MainViewModel))
        }
    }

    /**
     * Runs once from init; the scan result replaces the whole downloaded set in one assignment.
     */
    private fun checkDownloadedFiles() {
        viewModelScope.launch(Dispatchers.IO) {
            val files = mutableSetOf<String>()
            for (track in allTracks) {
                val fileName = getLocalFilename(track.url)
                val file = File(context.filesDir, fileName)
                // Files of 1000 bytes or less are not counted as downloaded, even though the file
                // exists.
                if (file.exists() && file.length() > 1000) {
                    files.add(track.url)
                }
            }
            _downloadedUrls.value = files
        }
    }

    /**
     * The same URL always gives the same name, so changing this scheme would orphan files already
     * on disk. MD5 yields 16 bytes, which become 32 hex characters, for example track_<32
     * hex>.ogg.
     */
    fun getLocalFilename(url: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(url.toByteArray())
            val hexString = StringBuilder()
            for (b in digest) {
                val hex = Integer.toHexString(0xff and b.toInt())
                // Integer.toHexString drops leading zeros, so byte 0x0a gives "a", which is padded
                // to "0a" to keep two characters per byte.
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }
            "track_${hexString}.ogg"
        } catch (e: Exception) {
            "track_${url.hashCode()}.ogg"
        }
    }

    // Toggle Settings Handlers
    fun toggleDarkMode() {
        val newVal = !_isDarkMode.value
        _isDarkMode.value = newVal
        savePref("dark_mode", newVal.toString())
    }

    fun setFontFamily(family: String) {
        _fontFamily.value = family
        savePref("font_family", family)
    }

    fun setFontSize(size: Float) {
        _fontSizeMultiplier.value = size
        savePref("font_size", size.toString())
    }

    fun setThemePalette(palette: String) {
        _themeColorPalette.value = palette
        savePref("theme_palette", palette)
    }

    /**
     * Writes seven listening entries, one per weekday, each dated to the most recent occurrence of
     * that weekday, for a total of 165 minutes.
     */
    fun simulateWeeklyStats() {
        viewModelScope.launch {
            val daysOfPastWeek = listOf(
                Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY
            )
            val durationsMin = listOf(15, 25, 10, 35, 20, 45, 15)
            val titles = listOf(
                "مواد 1 تا 50 قانون مدنی",
                "مواد 51 تا 100 قانون مدنی",
                "مواد 1 تا 50 قانون آ.د.م",
                "مواد 51 تا 100 قانون آ.د.م",
                "مواد 1 تا 50 قانون تجارت",
                "مواد 1 تا 50 قانون آ.د.ک",
                "مواد 1 تا 50 قانون جزا"
            )

            daysOfPastWeek.forEachIndexed { index, dayOfWeek ->
                // Calculate pastdate for lastPlayed
                val cal = Calendar.getInstance()
                // Gives the number of days back to that weekday, 0 for today. If today is Tuesday
                // (3) and the target is Saturday (7), 3 - 7 = -4, and adding 7 gives 3 days back.
                val diffDays = (cal.get(Calendar.DAY_OF_WEEK) - dayOfWeek).let { if (it < 0) it + 7 else it }
                cal.add(Calendar.DAY_OF_YEAR, -diffDays)

                // Log stats in DAO
                val mockUrl = "https://audio.example/simulated_track_${dayOfWeek}.ogg"
                // For example, 15 minutes gives 15 * 60 * 1000 = 900,000 ms.
                val durationMillis = durationsMin[index] * 60 * 1000L
                repository.addListeningTime(mockUrl, titles[index], durationMillis)
                // Update its lastPlayed manually to be in that past week
                val dao = database.listeningStatDao()
                // addListeningTime sets its own lastPlayed, so the row is read back and rewritten
                // with the past date; if no row comes back, that date stays as the repository
                // wrote it.
                val stat = dao.getStatByUrl(mockUrl)
                if (stat != null) {
                    dao.insertStat(stat.copy(lastPlayed = cal.timeInMillis))
                }
            }
        }
    }

    fun toggleOfflineOnly() {
        val newVal = !_offlineOnly.value
        _offlineOnly.value = newVal
        savePref("offline_only", newVal.toString())
    }

    /**
     * Callers set the in-memory flow first, so the UI changes before this database write
     * completes.
     */
    private fun savePref(key: String, value: String) {
        viewModelScope.launch {
            repository.savePreference(key, value)
        }
    }

    // Liked & Playlists Handlers
    fun toggleLike(track: Track) {
        viewModelScope.launch {
            // Decides from the cached likedTrackUrls value, which follows the database only while
            // something collects it and is empty before its first emission.
            val isLiked = likedTrackUrls.value.contains(track.url)
            if (isLiked) {
                repository.removeLikedTrack(track.url)
            } else {
                repository.insertLikedTrack(LikedTrack(track.url))
            }
        }
    }

    fun createPlaylist(name: String) {
        viewModelScope.launch {
            repository.insertPlaylist(Playlist(name = name))
        }
    }

    fun deletePlaylist(playlist: Playlist) {
        viewModelScope.launch {
            repository.deletePlaylist(playlist)
        }
    }

    fun addTrackToPlaylist(playlist: Playlist, trackUrl: String) {
        viewModelScope.launch {
            addTrackUrlToPlaylist(playlist, trackUrl)
        }
    }

    fun removeTrackFromPlaylist(playlist: Playlist, trackUrl: String) {
        viewModelScope.launch {
            removeTrackUrlFromPlaylist(playlist, trackUrl)
        }
    }

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun selectCategory(cat: String) {
        _selectedCategory.value = cat
    }

    // Download Track
    fun downloadTrack(track: Track) {
        // Each call runs on its own IO coroutine; the states map is replaced with a new copy on
        // every update rather than mutated.
        viewModelScope.launch(Dispatchers.IO) {
            // Set state to downloading
            _downloadingStates.value = _downloadingStates.value + (track.url to DownloadState.Downloading(0.01f))
            try {
                val url = URL(track.url)
                val connection = url.openConnection()
                connection.connect()
                // contentLength is -1 when the server does not report a length; then no progress
                // updates happen and the state stays at 0.01 until success or error.
                val fileLength = connection.contentLength

                // download stream
                val inputStream = BufferedInputStream(url.openStream(), 8192)
                val localFile = File(context.filesDir, getLocalFilename(track.url))
                val outputStream = FileOutputStream(localFile)

                try {
                    val data = ByteArray(2048)
                    var total: Long = 0
                    var count: Int
                    while (inputStream.read(data).also { count = it } != -1) {
                        total += count
                        if (fileLength > 0) {
                            // For example, with 1,000,000 bytes expected and 250 reads of 2048
                            // bytes, total is 512,000 and progress is 0.512.
                            val progress = total.toFloat() / fileLength
                            _downloadingStates.value = _downloadingStates.value + (track.url to DownloadState.Downloading(progress))
                        }
                        outputStream.write(data, 0, count)
                    }

                    outputStream.flush()
                } catch (e: Exception) {
                    // A partial file would pass for a download at start and when playing.
                    localFile.delete()
                    throw e
                } finally {
                    outputStream.close()
                    inputStream.close()
                }

                // success
                _downloadedUrls.value = _downloadedUrls.value + track.url
                _downloadingStates.value = _downloadingStates.value + (track.url to DownloadState.Success(localFile.absolutePath))
                // Success stays visible for one second, and the Error state below for two, before
                // the entry is dropped from the map.
                delay(1000)
                _downloadingStates.value = _downloadingStates.value - track.url
            } catch (e: Exception) {
                e.printStackTrace()
                _downloadingStates.value = _downloadingStates.value + (track.url to DownloadState.Error("خطا در دانلود"))
                delay(2000)
                _downloadingStates.value = _downloadingStates.value - track.url
            }
        }
    }

    /**
     * Removes the URL from the downloaded set whether or not a file was found.
     */
    fun deleteDownloadedTrack(track: Track) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val file = File(context.filesDir, getLocalFilename(track.url))
                if (file.exists()) file.delete()
                _downloadedUrls.value = _downloadedUrls.value - track.url
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Playback Controls
    fun selectAndPlayTrack(track: Track) {
        viewModelScope.launch {
            // Choosing the track that is already current toggles it instead of restarting it.
            if (_currentTrack.value?.url == track.url) {
                togglePlayPause()
                return@launch
            }
            stopPlayback()
            _currentTrack.value = track
            playCurrentTrack()
        }
    }

    private fun playCurrentTrack() {
        val track = _currentTrack.value ?: return

        // init simulation track length based on canonical URL metadata fallbacks
        val hash = track.url.hashCode()
        // The duration is a placeholder taken from the URL hash, in the range 480 to 1199 seconds.
        // For example, a hash of -1000 gives 1000 % 720 + 480 = 760 s, which is 12:40.
        val totalSecs = abs(hash) % 720 + 480 // duration from 8 to 20 mins
        simulatedDurationMs = totalSecs * 1000L
        simulatedPositionMs = 0L
        _playbackProgress.value = 0f
        _currentTimeText.value = "۰۰:۰۰"
        _totalDurationText.value = formatMillis(simulatedDurationMs)
        _isPlaying.value = true
        // The clock drives progress from this point until the prepared listener clears the flag.
        isSimulatedPlayback = true

        // start progress and stats tracker immediately so the user has instant feedback
        startProgressTracker()
        startStatTracker(track)

        // We use main looper as MediaPlayer requires an active Looper
        playerSetupJob = viewModelScope.launch(Dispatchers.Main) {
            try {
                // First, we must extract the absolute streamable or cached offline path player source
                val dataSource = withContext(Dispatchers.IO) { playbackSource(track) }

                val player = MediaPlayer()
                // On API 30 and above, the player gets an attribution context tagged "default";
                // older versions use the application context.
                val playerContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) context.createAttributionContext("default") else context
                // Any source starting with "http", which includes https, is parsed as a URI;
                // anything else is treated as a local file path.
                val uri = if (dataSource.startsWith("http")) Uri.parse(dataSource) else Uri.fromFile(File(dataSource))
                player.setDataSource(playerContext, uri)

                player.setOnPreparedListener { preparedPlayer ->
                    try {
                        // A pause while preparing leaves the player paused; the next resume sets
                        // the speed and starts it.
                        if (_isPlaying.value) {
                            preparedPlayer.playbackParams = PlaybackParams().apply {
                                speed = _playbackSpeed.value
                            }
                            preparedPlayer.start()
                        }
                        // Cleared even when the player was not started, so the next
                        // togglePlayPause takes the real-player branch and starts it.
                        isSimulatedPlayback = false

                        // Update real total duration
                        val actualMs = preparedPlayer.duration.toLong()
                        if (actualMs > 0) {
                            simulatedDurationMs = actualMs
                            _totalDurationText.value = formatMillis(actualMs)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // stopPlayback then resets progress, time text and the player, so the track must
                // be selected again to replay.
                player.setOnCompletionListener {
                    _playbackProgress.value = 1.0f
                    _isPlaying.value = false
                    stopPlayback()
                }

                player.setOnErrorListener { _, _, _ ->
                    // Fallback to simulated mode in case of network issue or faulty stream format
                    isSimulatedPlayback = true
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return@setOnErrorListener true
                }

                player.prepareAsync()
                // Assigned only after prepareAsync; until then mediaPlayer is null and
                // isSimulatedPlayback is true, so controls act on the clock.
                mediaPlayer = player
            } catch (e: Exception) {
                e.printStackTrace()
                // Simulated playback keeps running if the player could not be set up
            }
        }
    }

    private fun runSimulatedPlayback(track: Track) {
        viewModelScope.launch(Dispatchers.Main) {
            isSimulatedPlayback = true
            // Derive a pseudo duration (8 to 20 mins) from the URL hash
            val hash = track.url.hashCode()
            val totalSecs = abs(hash) % 720 + 480
            simulatedDurationMs = totalSecs * 1000L
            simulatedPositionMs = 0L

            _isPlaying.value = true
            _totalDurationText.value = formatMillis(simulatedDurationMs)
            
            startProgressTracker()
            startStatTracker(track)
        }
    }

    /**
     * There are three cases: the clock is driving, there is no player at all, or a real player
     * exists and is either playing or paused.
     */
    fun togglePlayPause() {
        if (isSimulatedPlayback) {
            if (_isPlaying.value) {
                _isPlaying.value = false
                stopStatTracker()
            } else {
                _isPlaying.value = true
                startProgressTracker()
                _currentTrack.value?.let { startStatTracker(it) }
            }
            return
        }

        val player = mediaPlayer
        if (player == null) {
            // No media player running, play the featured track
            _currentTrack.value = featuredTrack
            playCurrentTrack()
            return
        }

        // A player that was prepared but never started reports false here, so it takes the resume
        // path.
        if (player.isPlaying) {
            player.pause()
            _isPlaying.value = false
            stopStatTracker()
        } else {
            try {
                // Ensure speed persists on resume calls
                player.playbackParams = PlaybackParams().apply {
                    speed = _playbackSpeed.value
                }
                player.start()
                _isPlaying.value = true
                startProgressTracker()
                _currentTrack.value?.let { startStatTracker(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun seekTo(progress: Float) {
        if (isSimulatedPlayback) {
            // For example, a 760,000 ms duration at progress 0.5 gives 380,000 ms, which shows as
            // 06:20.
            simulatedPositionMs = (simulatedDurationMs * progress).toLong()
            _playbackProgress.value = progress
            _currentTimeText.value = formatMillis(simulatedPositionMs)
            return
        }

        // With no player and no simulation, such as after stopPlayback, only the shown position
        // changes.
        val player = mediaPlayer ?: run {
            simulatedPositionMs = (simulatedDurationMs * progress).toLong()
            _playbackProgress.value = progress
            _currentTimeText.value = formatMillis(simulatedPositionMs)
            return
        }

        viewModelScope.launch(Dispatchers.Main) {
            try {
                val duration = player.duration
                if (duration > 0) {
                    // Uses the player's own duration; for example, 600,000 ms at progress 0.25
                    // gives 150,000 ms.
                    val targetMs = (duration * progress).toInt()
                    simulatedPositionMs = targetMs.toLong()
                    seekToProgress(player, progress)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setPlaybackSpeed(speed: Float) {
        // The speed is always stored but only pushed to a playing player; a paused or preparing
        // player gets it on resume or in the prepared listener, and the clock reads it on every
        // tick.
        _playbackSpeed.value = speed
        val player = mediaPlayer ?: return
        if (player.isPlaying) {
            try {
                player.playbackParams = PlaybackParams().apply {
                    this.speed = speed
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun updateSeekingProgress(progress: Float) {
        // Instantly reflect where user is seeking to before seek commits
        val currentMsTotal = if (!isSimulatedPlayback && mediaPlayer != null) {
            try { mediaPlayer?.duration?.toLong() ?: simulatedDurationMs } catch (e: Exception) { simulatedDurationMs }
        } else simulatedDurationMs
        val seekMs = (currentMsTotal * progress).toLong()
        _playbackProgress.value = progress
        _currentTimeText.value = formatMillis(seekMs)
        // In clock mode the position is not moved here; seekTo commits it.
        if (!isSimulatedPlayback && mediaPlayer != null) {
            simulatedPositionMs = seekMs
        }
    }

    private fun startProgressTracker() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch(Dispatchers.Main) {
            while (isActive && _isPlaying.value) {
                // The clock branch also covers a player that is still preparing or is not playing,
                // so progress keeps moving during setup.
                if (isSimulatedPlayback || mediaPlayer == null || !mediaPlayer!!.isPlaying) {
                    // Update simulated duration
                    val interval = (250 * _playbackSpeed.value).toLong()
                    simulatedPositionMs += interval
                    // At the end, stopPlayback cancels this very job, and the delay below then
                    // throws cancellation, which ends the loop.
                    if (simulatedPositionMs >= simulatedDurationMs) {
                        simulatedPositionMs = simulatedDurationMs
                        _playbackProgress.value = 1f
                        _currentTimeText.value = formatMillis(simulatedDurationMs)
                        _isPlaying.value = false
                        
                        // ended
                        stopPlayback()
                    } else {
                        _playbackProgress.value = simulatedPositionMs.toFloat() / simulatedDurationMs
                        _currentTimeText.value = formatMillis(simulatedPositionMs)
                    }
                } else {
                    // Update based on actual android MediaPlayer real values
                    try {
                        val pos = mediaPlayer!!.currentPosition
                        val dur = mediaPlayer!!.duration
                        // The guard skips updates while the player reports no duration, which
                        // leaves the previous values in place.
                        if (dur > 0) {
                            simulatedPositionMs = pos.toLong()
                            simulatedDurationMs = dur.toLong()
                            _playbackProgress.value = pos.toFloat() / dur
                            _currentTimeText.value = formatMillis(pos.toLong())
                            _totalDurationText.value = formatMillis(dur.toLong())
                        }
                    } catch (e: Exception) {
                        // fallback on errors
                        val interval = (250 * _playbackSpeed.value).toLong()
                        simulatedPositionMs += interval
                        if (simulatedPositionMs >= simulatedDurationMs) {
                            simulatedPositionMs = simulatedDurationMs
                            _playbackProgress.value = 1f
                            _currentTimeText.value = formatMillis(simulatedDurationMs)
                            _isPlaying.value = false
                            stopPlayback()
                        } else {
                            _playbackProgress.value = simulatedPositionMs.toFloat() / simulatedDurationMs
                            _currentTimeText.value = formatMillis(simulatedPositionMs)
                        }
                    }
                }
                delay(250)
            }
        }
    }

    /**
     * Stats go to the track passed in, not to whatever is current later, because the track is
     * captured when the tracker starts.
     */
    private fun startStatTracker(track: Track) {
        stopStatTracker()
        statTrackingJob = viewModelScope.launch(Dispatchers.IO) {
            var accumulatedMs = 0L
            while (isActive) {
                // The job keeps ticking while paused, but paused seconds are not counted; less
                // than five seconds gathered since the last commit is not written when the job is
                // cancelled.
                delay(1000)
                if (_isPlaying.value) {
                    accumulatedMs += 1000
                    if (accumulatedMs >= 5000) { // commit to DB every 5 seconds
                        repository.addListeningTime(track.url, track.title, accumulatedMs)
                        accumulatedMs = 0L
                    }
                }
            }
        }
    }

    private fun stopStatTracker() {
        statTrackingJob?.cancel()
        statTrackingJob = null
    }

    private fun stopPlayback() {
        // Cancels the trackers and any player still being set up before releasing the player, so
        // no loop reads a released MediaPlayer and no second player starts.
        progressJob?.cancel()
        playerSetupJob?.cancel()
        stopStatTracker()
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaPlayer = null
        // Clearing the flag with the player gone sends the next togglePlayPause to its null-player
        // branch.
        isSimulatedPlayback = false
        simulatedPositionMs = 0L
        _isPlaying.value = false
        _playbackProgress.value = 0f
        _currentTimeText.value = "00:00"
    }

    // Sleep Timer
    fun setSleepTimer(minutes: Int) {
        // A new call replaces any running timer, and 0 turns it off.
        _sleepTimerMinutes.value = minutes
        sleepTimerJob?.cancel()
        if (minutes == 0) {
            _sleepTimerRemainingSeconds.value = 0
            return
        }
        // For example, 15 minutes gives 900 seconds, counted down once per second on Main.
        _sleepTimerRemainingSeconds.value = minutes * 60
        sleepTimerJob = viewModelScope.launch(Dispatchers.Main) {
            while (_sleepTimerRemainingSeconds.value > 0) {
                delay(1000)
                _sleepTimerRemainingSeconds.value -= 1
            }
            // Go to sleep - pause any playback
            if (_isPlaying.value) {
                // Pauses whichever mode is driving playback, the clock or the real player.
                togglePlayPause()
            }
            _sleepTimerMinutes.value = 0
            _sleepTimerRemainingSeconds.value = 0
        }
    }

    /**
     * Minutes wrap at 60, so hours are dropped: 3,725,000 ms gives 62 min 5 s, which shows as
     * "02:05", while 765,000 ms shows as "12:45".
     */
    internal fun formatMillis(millis: Long): String {
        val sec = (millis / 1000) % 60
        val min = (millis / (1000 * 60)) % 60
        return String.format("%02d:%02d", min, sec)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling viewModelScope stops the coroutines but would not release the MediaPlayer, so
        // stopPlayback runs here explicitly.
        stopPlayback()
        sleepTimerJob?.cancel()
    }
}

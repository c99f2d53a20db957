/*
 * Builds the app's single Compose screen from MainViewModel state. MainContainer picks a font
 * family, keeps the chosen tab index across recreation, shows one tab body, and adds the player
 * bar whenever the view model has a current track. Each tab turns view-model flows into state with
 * collectAsState and sends user actions back to view-model methods, so lasting state lives in the
 * view model. The composables here keep only short-lived input in remembered state, such as a new
 * playlist name, the expanded playlist and the track whose playlist dialog is open.
 */
package com.example

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ListeningStat
import com.example.data.Playlist
import com.example.data.Track
import com.example.ui.DownloadState
import com.example.ui.MainViewModel
import com.example.ui.parsePlaylistUrls
import java.util.Calendar

/**
 * Order matters: a tab's position here is the index that the when in MainContainer maps to a body
 * (0 for the library, 1 for the dashboard, any other for about), so reordering this list needs
 * that when changed too.
 */
private val tabs = listOf(
    "کتابخانه" to ComposableSingletons.libraryIcon,
    "داشبورد" to ComposableSingletons.dashboardIcon,
    "درباره" to ComposableSingletons.aboutIcon
)
/**
 * Playback speed choices. A chip shows as selected only when the view model's speed equals one of
 * these floats exactly, so a speed such as 1.1f would leave every chip unselected.
 */
private val speeds = listOf(0.75f, 1f, 1.25f, 1.5f, 2f)
/**
 * Sleep timer presets as minutes paired with a label, where 0 is the off choice. The whole pair
 * goes to SetSleepTimerAction, and a chip is selected when sleepTimerMinutes equals its minutes.
 */
private val sleepPresets = listOf(0 to "خاموش", 15 to "۱۵ دقیقه", 30 to "۳۰ دقیقه", 60 to "۶۰ دقیقه")

// Saturday to Friday, as Calendar.DAY_OF_WEEK values.
private val weekDays = listOf(
    Calendar.SATURDAY to "شنبه", Calendar.SUNDAY to "یکشنبه", Calendar.MONDAY to "دوشنبه",
    Calendar.TUESDAY to "سه‌شنبه", Calendar.WEDNESDAY to "چهارشنبه", Calendar.THURSDAY to "پنجشنبه",
    Calendar.FRIDAY to "جمعه"
)

/**
 * The one screen of the app: Library, Dashboard and About tabs, with the player bar below them
 * while a track is selected.
 */
@Composable
fun MainContainer(vm: MainViewModel, fontFamily: String, fontSizeMultiplier: Float, modifier: Modifier = Modifier) {
    // Only the exact key "vazir" loads the bundled font; "system" or any unknown key falls back to
    // the default family.
    val currentFont = if (fontFamily == "vazir") FontFamily(Font(R.font.vazir)) else FontFamily.Default
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation; plain
    // remember would drop back to the first tab.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    val currentTrack by vm.currentTrack.collectAsState()

    // Every Text below inherits this family unless it sets its own; LibraryTab is also given the
    // family for its card content.
    ProvideTextStyle(LocalTextStyle.current.copy(fontFamily = currentFont)) {
        Column(modifier.fillMaxSize()) {
            TabRow(selectedTabIndex = selectedTab) {
                tabs.forEachIndexed { index, (label, icon) ->
                    Tab(selected = selectedTab == index, onClick = { selectedTab = index }, text = { Text(label) }, icon = icon)
                }
            }
            // The weight gives the tab body only the height left over after the tab row and player
            // bar. Without it, a tab's fill-size content would take all remaining height and leave
            // the player bar none.
            Column(Modifier.weight(1f)) {
                when (selectedTab) {
                    0 -> LibraryTab(vm, fontSizeMultiplier, currentFont)
                    1 -> DashboardTab(vm)
                    else -> AboutTab(vm)
                }
            }
            currentTrack?.let { PlayerBar(vm, it) }
        }
    }
}

@Composable
private fun LibraryTab(vm: MainViewModel, fontSizeMultiplier: Float, currentFont: FontFamily) {
    // filteredTracks starts from vm.allTracks, so the full list shows until the filtered flow
    // first emits.
    val tracks by vm.filteredTracks.collectAsState(vm.allTracks)
    val query by vm.searchQuery.collectAsState()
    val selectedCategory by vm.selectedCategory.collectAsState()
    val offlineOnly by vm.offlineOnly.collectAsState()
    val playlists by vm.playlists.collectAsState()
    val likedUrls by vm.likedTrackUrls.collectAsState()
    val downloadedUrls by vm.downloadedUrls.collectAsState()
    val downloadingStates by vm.downloadingStates.collectAsState()
    // Kept as the MutableState holder rather than a delegated var, so the same holder can be
    // handed to the playlist card's click action and content.
    val expandedPlaylist = remember { mutableStateOf<Playlist?>(null) }
    var newPlaylistName by remember { mutableStateOf("") }
    // A non-null track opens the add-to-playlist dialog below, and null closes it.
    var trackForPlaylist by remember { mutableStateOf<Track?>(null) }
    val context = LocalContext.current

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("library"),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Card(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("فایل امروز", fontWeight = FontWeight.Bold)
                        Text(vm.featuredTrack.title, fontSize = (12 * fontSizeMultiplier).sp)
                    }
                    Button(onClick = PlayTrackAction(vm, vm.featuredTrack)) { ComposableSingletons.playTodayIcon() }
                }
            }
        }
        item {
            OutlinedTextField(
                value = query,
                onValueChange = vm::updateSearchQuery,
                modifier = Modifier.fillMaxWidth().testTag("search"),
                placeholder = { Text("جستجو در قوانین") },
                leadingIcon = ComposableSingletons.searchIcon,
                trailingIcon = if (query.isEmpty()) null else {
                    { IconButton(onClick = { vm.updateSearchQuery("") }, content = ComposableSingletons.clearIcon) }
                },
                singleLine = true
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Categories are key and name pairs, and the item key is the pair's first element,
                // so category keys must be unique and non-null for the row to build. A chip is
                // selected when its key equals the selected category.
                items(
                    count = vm.categories.size,
                    key = ItemKeyAt({ (it as Pair<*, *>).first!! }, vm.categories),
                    contentType = ItemContentTypeAt(DefaultContentType, vm.categories)
                ) { index ->
                    val (key, name) = vm.categories[index]
                    FilterChip(selected = selectedCategory == key, onClick = { vm.selectCategory(key) }, label = { Text(name) })
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("فقط فایل‌های دانلود شده", Modifier.weight(1f))
                // The switch ignores the new checked value and calls toggleOfflineOnly, so the
                // view model flips its own flag.
                Switch(checked = offlineOnly, onCheckedChange = { vm.toggleOfflineOnly() }, modifier = Modifier.testTag("offlineOnly"))
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newPlaylistName,
                    onValueChange = { newPlaylistName = it },
                    modifier = Modifier.weight(1f).testTag("playlistName"),
                    placeholder = { Text("نام پلی‌لیست جدید") },
                    singleLine = true
                )
                // Blank input creates nothing, and other names are trimmed before creation; the
                // field is cleared either way. For example, "  Civil  " creates "Civil", while "
                // " only clears the field.
                TextButton(onClick = {
                    if (newPlaylistName.isNotBlank()) vm.createPlaylist(newPlaylistName.trim())
                    newPlaylistName = ""
                }) { Text("ساخت پلی‌لیست") }
            }
        }
        // Playlists and tracks share this LazyColumn, whose keys must all be unique. Playlist keys
        // therefore get a prefix, so id 3 becomes "playlist-3", which keeps them apart from the
        // URL keys of tracks.
        items(
            count = playlists.size,
            key = ItemKeyAt({ "playlist-" + (it as Playlist).id }, playlists),
            contentType = ItemContentTypeAt(DefaultContentType, playlists)
        ) { index ->
            val playlist = playlists[index]
            Card(onClick = TogglePlaylistExpandedAction(playlist, expandedPlaylist), modifier = Modifier.fillMaxWidth()) {
                // PlaylistCardContent returns a function that is called here with the card's
                // column scope as receiver; it is given the count of URLs that parsePlaylistUrls
                // reads from the playlist.
                PlaylistCardContent(playlist, fontSizeMultiplier, currentFont, vm, parsePlaylistUrls(playlist).size, expandedPlaylist)(this)
            }
        }
        // Tracks are keyed by URL, so two tracks in the list with the same URL would clash.
        items(
            count = tracks.size,
            key = ItemKeyAt({ (it as Track).url }, tracks),
            contentType = ItemContentTypeAt(DefaultContentType, tracks)
        ) { index ->
            val track = tracks[index]
            Card(onClick = PlayTrackAction(vm, track), modifier = Modifier.fillMaxWidth()) {
                TrackCardContent(track, fontSizeMultiplier, currentFont)(this)
                Row(Modifier.padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    val liked = track.url in likedUrls
                    IconButton(onClick = { vm.toggleLike(track) }) {
                        Icon(
                            if (liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = if (liked) "Unlike" else "Like",
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }
                    IconButton(onClick = { trackForPlaylist = track }, content = ComposableSingletons.playlistAddIcon)
                    // Shares the track as plain text, with the title as the subject and the title
                    // and URL on two lines as the body, through a chooser titled with the track.
                    IconButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, track.title)
                            .putExtra(Intent.EXTRA_TEXT, "${track.title}\n${track.url}")
                        context.startActivity(Intent.createChooser(send, track.title))
                    }, content = ComposableSingletons.shareIcon)
                    // An entry in downloadingStates for this URL takes precedence: while one
                    // exists, whether downloading, finished or failed, the row shows it instead of
                    // a button. Only when there is no entry does the row fall back to
                    // downloadedUrls, offering delete for a downloaded track and download
                    // otherwise.
                    when (val state = downloadingStates[track.url]) {
                        is DownloadState.Downloading ->
                            CircularProgressIndicator(progress = { state.progress }, modifier = Modifier.size(24.dp))
                        is DownloadState.Success -> Text("دانلود شد", color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
                        is DownloadState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error, fontSize = 11.sp)
                        null -> if (track.url in downloadedUrls) {
                            IconButton(onClick = { vm.deleteDownloadedTrack(track) }, content = ComposableSingletons.deleteIcon)
                        } else {
                            IconButton(onClick = { vm.downloadTrack(track) }) {
                                Icon(Icons.Filled.Download, contentDescription = "Download")
                            }
                        }
                    }
                }
            }
        }
    }

    // Both dismissing the dialog and its close button set trackForPlaylist to null, which removes
    // the dialog on the next composition.
    trackForPlaylist?.let { track ->
        AlertDialog(
            onDismissRequest = { trackForPlaylist = null },
            confirmButton = { TextButton(onClick = { trackForPlaylist = null }) { Text("بستن") } },
            title = { Text(track.title) },
            text = {
                Column {
                    // With no playlists, only this hint shows, since the loop below runs zero
                    // times.
                    if (playlists.isEmpty()) Text("ابتدا یک پلی‌لیست بسازید.")
                    playlists.forEach { playlist ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(playlist.name, Modifier.weight(1f))
                            // Each playlist row offers removal when its parsed URLs already hold
                            // the track and offers adding otherwise; the check runs again each
                            // time the playlists flow emits.
                            if (track.url in parsePlaylistUrls(playlist)) {
                                IconButton(onClick = RemoveTrackFromPlaylistAction(vm, playlist, track.url), content = ComposableSingletons.removeIcon)
                            } else {
                                IconButton(onClick = { vm.addTrackToPlaylist(playlist, track.url) }, content = ComposableSingletons.playlistAddIcon)
                            }
                        }
                    }
                }
            }
        )
    }
}

@Composable
private fun PlayerBar(vm: MainViewModel, track: Track) {
    val isPlaying by vm.isPlaying.collectAsState()
    val progress by vm.playbackProgress.collectAsState()
    val currentTime by vm.currentTimeText.collectAsState()
    val totalTime by vm.totalDurationText.collectAsState()
    val speed by vm.playbackSpeed.collectAsState()
    val sleepMinutes by vm.sleepTimerMinutes.collectAsState()
    val sleepRemaining by vm.sleepTimerRemainingSeconds.collectAsState()

    Surface(tonalElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().padding(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = vm::togglePlayPause) {
                    Icon(
                        if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying) "Pause" else "Resume"
                    )
                }
                Text(track.title, Modifier.weight(1f), fontWeight = FontWeight.Bold, maxLines = 1)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(currentTime, fontSize = 11.sp)
                // The Slider keeps its default 0 to 1 range, so progress is a fraction of the
                // track. Dragging reports each value to updateSeekingProgress, and on release
                // seekTo receives whatever playbackProgress holds at that moment rather than the
                // last dragged value.
                Slider(
                    value = progress,
                    onValueChange = vm::updateSeekingProgress,
                    onValueChangeFinished = { vm.seekTo(vm.playbackProgress.value) },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp).testTag("seek")
                )
                Text(totalTime, fontSize = 11.sp)
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                items(speeds.size) { index ->
                    FilterChip(selected = speed == speeds[index], onClick = { vm.setPlaybackSpeed(speeds[index]) }, label = { Text("${speeds[index]}x") })
                }
                items(sleepPresets.size) { index ->
                    FilterChip(
                        selected = sleepMinutes == sleepPresets[index].first,
                        onClick = SetSleepTimerAction(vm, sleepPresets[index]),
                        label = { Text(sleepPresets[index].second) }
                    )
                }
            }
            // The countdown shows only while seconds remain, formatted as minutes and seconds: 125
            // seconds shows 02:05, and 3600 shows 60:00.
            if (sleepRemaining > 0) {
                Text("تایمر خواب: %02d:%02d".format(sleepRemaining / 60, sleepRemaining % 60), Modifier.testTag("sleepTimer"), fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun DashboardTab(vm: MainViewModel) {
    val stats by vm.stats.collectAsState()
    // This is a rolling window of the last 7 days (604,800,000 ms before now), not the current
    // calendar week, and it is computed again on each composition.
    val weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
    // For each weekday, sums durationMs over the stats last played inside the window on that
    // weekday, in the device's default time zone. A stat's whole duration counts on the weekday of
    // its lastPlayed.
    val week = weekDays.map { (day, name) ->
        name to stats.filter {
            it.lastPlayed >= weekAgo && Calendar.getInstance().apply { timeInMillis = it.lastPlayed }.get(Calendar.DAY_OF_WEEK) == day
        }.sumOf { it.durationMs }
    }
    // Kept at least 1 so the bar fractions never divide by zero when nothing was heard this week.
    // With 60 minutes as the maximum, a day of 30 minutes draws a half-filled bar.
    val weekMax = week.maxOf { it.second }.coerceAtLeast(1L)

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        item {
            // Minutes are whole because integer division drops the remainder: 150,000 ms shows as
            // 2 minutes and 59,999 ms as 0.
            Text("مجموع زمان گوش دادن: ${stats.sumOf { it.durationMs } / 60000} دقیقه", fontWeight = FontWeight.Bold)
            Text("این هفته", Modifier.padding(top = 12.dp), fontWeight = FontWeight.Bold)
        }
        items(week.size) { index ->
            val (name, ms) = week[index]
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(name, Modifier.weight(0.3f), fontSize = 12.sp)
                LinearProgressIndicator(progress = { ms.toFloat() / weekMax }, modifier = Modifier.weight(0.5f))
                Text("${ms / 60000} دقیقه", Modifier.weight(0.2f).padding(start = 8.dp), fontSize = 12.sp)
            }
        }
        item {
            Button(onClick = vm::simulateWeeklyStats, modifier = Modifier.padding(vertical = 8.dp)) { Text("ساخت آمار نمونه هفته") }
            Text("بیشترین گوش داده شده", fontWeight = FontWeight.Bold)
        }
        // Stats show in the order the flow gives them, keyed by track URL; this code does not sort
        // them.
        items(
            count = stats.size,
            key = ItemKeyAt({ (it as ListeningStat).trackUrl }, stats),
            contentType = ItemContentTypeAt(DefaultContentType, stats)
        ) { index ->
            Row(Modifier.padding(vertical = 4.dp)) {
                Text(stats[index].trackTitle, Modifier.weight(1f), fontSize = 12.sp)
                Text("${stats[index].durationMs / 60000} دقیقه", fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun AboutTab(vm: MainViewModel) {
    val isDarkMode by vm.isDarkMode.collectAsState()
    val palette by vm.themeColorPalette.collectAsState()
    val fontFamily by vm.fontFamily.collectAsState()
    val fontSize by vm.fontSizeMultiplier.collectAsState()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("درباره برنامه", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(
            "این برنامه فایل‌های صوتی قوانین ایران را پخش می‌کند: قانون مدنی، آیین دادرسی مدنی، قانون تجارت، " +
                "آیین دادرسی کیفری و قانون مجازات اسلامی. فایل‌ها را می‌توانید برای گوش دادن بدون اینترنت دانلود کنید، " +
                "پلی‌لیست بسازید و زمان گوش دادن خود را در داشبورد ببینید."
        )
        Text("تنظیمات", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("حالت تیره", Modifier.weight(1f))
            Switch(checked = isDarkMode, onCheckedChange = { vm.toggleDarkMode() }, modifier = Modifier.testTag("darkMode"))
        }
        // Each chip row writes one setting. The font keys here are the ones MainContainer checks,
        // where only "vazir" picks the bundled font.
        SettingChips(listOf("blue" to "آبی", "bordeaux" to "زرشکی", "forest" to "جنگلی", "indigo" to "نیلی"), palette, vm::setThemePalette)
        SettingChips(listOf("vazir" to "وزیر", "system" to "فونت سیستم"), fontFamily, vm::setFontFamily)
        // Sizes are compared as exact floats, so a stored multiplier other than 0.85, 1 or 1.2
        // leaves no size chip selected.
        SettingChips(listOf(0.85f to "کوچک", 1f to "متوسط", 1.2f to "بزرگ"), fontSize, vm::setFontSize)
    }
}

/**
 * Shows one chip per choice, selected when its value equals the current one, and tapping a chip
 * calls onSelect with that value. If no choice matches, every chip shows unselected.
 */
@Composable
private fun <T> SettingChips(choices: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        choices.forEach { (value, label) ->
            FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

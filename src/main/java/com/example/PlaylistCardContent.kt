/*
 * Renders one playlist as the body of a card: a header row with the playlist name, a track count
 * and a delete button, and, only when this playlist is the expanded one, its tracks listed below.
 * The expanded choice lives in a MutableState owned by the caller, and this class only reads it,
 * so a change made elsewhere recomposes the card. Rows are built by parsing the playlist's stored
 * URLs and matching each one against the view model's loaded tracks. Every button passes an action
 * object built from the view model and playlist, and all font sizes scale by sizeMultiplier.
 */
package com.example

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Playlist
import com.example.ui.MainViewModel
import com.example.ui.parsePlaylistUrls

/**
 * The header shows trackCount exactly as passed in. It is not computed from the URLs, so it need
 * not match the number of rows drawn below.
 */
class PlaylistCardContent(
    private val playlist: Playlist,
    private val sizeMultiplier: Float,
    private val currentFont: FontFamily,
    private val viewModel: MainViewModel,
    private val trackCount: Int,
    private val expandedPlaylist: MutableState<Playlist?>
) {
    /**
     * Being an operator, invoke lets a caller write content(this) from inside any ColumnScope
     * lambda. It must run during composition because it emits composables.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        cardScope.apply {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Filled.QueueMusic, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) takes all leftover width, which keeps the delete button pinned at
                    // the row's end however long the name is.
                    Column(modifier = Modifier.weight(1f)) {
                        // Sizes scale linearly with the multiplier: 1.5 gives 21sp here and 16.5sp
                        // on the count line below.
                        Text(playlist.name, fontSize = (14 * sizeMultiplier).sp, fontWeight = FontWeight.Bold, fontFamily = currentFont)
                        // The count line uses a fixed label and is dimmed to 60% alpha so it reads
                        // as secondary to the name.
                        Text("$trackCount قانون صوتی درون لیست", color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = (11 * sizeMultiplier).sp, fontFamily = currentFont)
                    }
                    // onClick expects a () -> Unit, so the action object is passed directly as the
                    // click handler.
                    IconButton(onClick = DeletePlaylistAction(viewModel, playlist)) {
                        Icon(Icons.Filled.Delete, contentDescription = null)
                    }
                }
                // Track list is only shown for the expanded playlist
                if (expandedPlaylist.value?.id == playlist.id) {
                    // Parsing reruns on each recomposition while the playlist stays expanded.
                    val trackUrls = parsePlaylistUrls(playlist)
                    // An empty URL list shows a fixed hint at 50% alpha instead of any rows.
                    if (trackUrls.isEmpty()) {
                        Text("این پلی‌لیست خالی است. از تب کتابخانه فایلی اضافه کنید.", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = (11 * sizeMultiplier).sp, fontFamily = currentFont)
                    } else {
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                            trackUrls.forEach { url ->
                                val track = viewModel.allTracks.find { it.url == url }
                                // A URL with no match in allTracks draws nothing, and a URL listed
                                // twice draws two rows. Each lookup scans allTracks from the
                                // start.
                                if (track != null) {
                                    // clickable comes before padding, so the tap area also covers
                                    // the 8dp of vertical padding.
                                    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = PlayItemTrackAction(viewModel, track)).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                        Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                                        Spacer(modifier = Modifier.width(8.dp))
                                        // Long titles are cut to one line with an ellipsis, so
                                        // every row keeps the same height.
                                        Text(track.title, modifier = Modifier.weight(1f), fontSize = (12 * sizeMultiplier).sp, fontWeight = FontWeight.Medium, fontFamily = currentFont, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                        // Removes only the first occurrence of this URL. If the
                                        // playlist holds it twice, one entry stays. The list is
                                        // re-read from the stored playlist, not from trackUrls,
                                        // and saved back as a JSON list. A track left out of the
                                        // rows below is kept, since removal works on the full
                                        // stored list.
                                        IconButton(onClick = RemoveTrackFromPlaylistAction(viewModel, playlist, url), modifier = Modifier.size(24.dp)) {
                                            Icon(Icons.Filled.Close, contentDescription = null)
                                        }
                                    }
                                    // The divider sits inside the null check, so it is drawn only
                                    // after a row that was actually shown.
                                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

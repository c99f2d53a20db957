/*
 * UI tests of the library tab: category chips, search, the offline-only filter, liking, sharing,
 * playlists and downloading. Each test acts through the screen or directly on the view model. It
 * then waits on the model's state flows, because the writes land asynchronously. Downloads use a
 * local HTTP server on a free port, or a port with nothing listening. This way success, a refused
 * connection and a body cut off mid-transfer can each be checked. The checks include that no
 * partial file stays in the files directory.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.Track
import com.example.ui.DownloadState
import com.example.ui.parsePlaylistUrls
import com.example.ui.playbackSource
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LibraryTest : AppTest() {
    /**
     * filteredTracks is cast to StateFlow so its current value can be read at once; the cast
     * throws if it is some other Flow.
     */
    private val shown get() = (vm.filteredTracks as StateFlow<List<Track>>).value

    private fun search(query: String) {
        rule.onNodeWithTag("search").performTextInput(query)
        // Waiting for idle lets the typed query recompose the list before the caller checks it.
        rule.waitForIdle()
    }

    @Test
    fun categoryChipsAndOfflineOnlyFilterTheCards() {
        rule.onNodeWithText("قانون تجارت").performClick()
        // 12 tracks are expected under this chip, and every one must have the category key tjart.
        waitFor { shown.size == 12 }
        assertTrue(shown.all { it.category == "tjart" })
        // Scrolling to the first card makes it render in the lazy list, which fails if the card is
        // not there.
        rule.onNodeWithTag("library").performScrollToNode(hasText(shown[0].title))
        rule.onNodeWithText("همه قوانین").performClick()
        waitFor { shown.size == vm.allTracks.size }

        // A downloaded file is found again when the app starts anew.
        val kept = vm.allTracks[3]
        // A 2 000-byte file under the name the view model derives from the address stands for a
        // finished download.
        File(vm.context.filesDir, vm.getLocalFilename(kept.url)).writeBytes(ByteArray(2000))
        // Clearing the store before recreating forces a new view model, which has to find the file
        // on its own when it starts.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        waitFor { kept.url in vm.downloadedUrls.value }
        rule.onNodeWithTag("offlineOnly").performClick()
        waitFor { shown == listOf(kept) }
    }

    @Test
    fun searchMatchesTitleOrCategoryNameAndClears() {
        // A full title matches a single track.
        search("101 تا 150 قانون مدنی")
        waitFor { shown.size == 1 }
        rule.onNodeWithContentDescription("Clear").performClick()
        waitFor { shown.size == vm.allTracks.size }
        // Only the category's Persian name holds this word, not the titles.
        search("مجازات")
        waitFor { shown.size == 21 }
        rule.onNodeWithContentDescription("Clear").performClick()
        // Each law's parts are numbered in order in their addresses.
        search("آ.د.ک")
        // 14 tracks are expected; the loop then checks that the i-th shown address contains
        // /p(i+1)-, so the first holds /p1- and the last /p14-.
        waitFor { shown.size == 14 }
        shown.forEachIndexed { i, track -> assertTrue(track.url, track.url.contains("/p${i + 1}-")) }
        rule.onNodeWithContentDescription("Clear").performClick()
        search("nothing like this")
        waitFor { shown.isEmpty() }
        // The today's-track heading stays even when no card matches.
        rule.onNodeWithText("فایل امروز").assertExists()
    }

    @Test
    fun likeThenUnlike() {
        val track = vm.allTracks[0]
        // Searching by the exact title leaves one card, so there is a single Like node to find.
        search(track.title)
        rule.onNodeWithContentDescription("Like").performClick()
        waitFor { track.url in vm.likedTrackUrls.value }
        rule.onNodeWithContentDescription("Unlike").performClick()
        waitFor { vm.likedTrackUrls.value.isEmpty() }
    }

    @Test
    fun shareSendsTitleAndAddress() {
        val track = vm.allTracks[0]
        search(track.title)
        rule.onNodeWithContentDescription("Share").performClick()
        // Under Robolectric the started intent is recorded rather than shown, so the chooser can
        // be read back here.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(track.title))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(track.url))
    }

    @Test
    fun playlistsAreCreatedFilledPlayedEmptiedAndDeleted() {
        val track = vm.allTracks[0]
        // The first click opens the name dialog, and the second click, on a button with the same
        // label, confirms the name.
        rule.onNodeWithText("ساخت پلی‌لیست").performClick()
        rule.onNodeWithTag("playlistName").performTextInput("مرور")
        rule.onNodeWithText("ساخت پلی‌لیست").performClick()
        waitFor { vm.playlists.value.isNotEmpty() }
        assertEquals(listOf("مرور"), vm.playlists.value.map { it.name })

        search(track.title)
        rule.onNodeWithContentDescription("Playlist Add").performClick()
        // With the dialog open, two nodes carry Playlist Add; the ancestor filter picks the one
        // inside the dialog.
        rule.onNode(hasContentDescription("Playlist Add") and hasAnyAncestor(isDialog())).performClick()
        waitFor { parsePlaylistUrls(vm.playlists.value[0]) == listOf(track.url) }
        rule.onNodeWithText("بستن").performClick()
        // The playlist's one-track count line opens it, and the track is then picked from under
        // the playlist's name.
        rule.onNodeWithText("1 قانون صوتی درون لیست").performClick()
        rule.onNode(hasText(track.title) and hasAnyAncestor(hasText("مرور"))).performClick()
        waitFor { vm.currentTrack.value == track }

        rule.onAllNodesWithContentDescription("Playlist Add")[0].performClick()
        rule.onNodeWithContentDescription("Remove").performClick()
        waitFor { parsePlaylistUrls(vm.playlists.value[0]).isEmpty() }
        rule.onNodeWithText("بستن").performClick()
        // The clickable child of the node holding the name is used as the delete control;
        // afterwards no playlist is left.
        rule.onNode(hasClickAction() and hasParent(hasText("مرور"))).performClick()
        waitFor { vm.playlists.value.isEmpty() }
    }

    @Test
    fun playlistKeepsATrackOnceAndIgnoresAnAbsentOne() {
        val url = vm.allTracks[0].url
        vm.createPlaylist("یک")
        waitFor { vm.playlists.value.size == 1 }
        vm.addTrackToPlaylist(vm.playlists.value[0], url)
        // The stored form is a JSON array of addresses.
        waitFor { vm.playlists.value[0].trackUrlsJson == "[\"$url\"]" }
        // Adding an address already present and removing one never added give no change to wait
        // for, so the test idles and sleeps 300 ms before checking that the JSON stayed the same.
        vm.addTrackToPlaylist(vm.playlists.value[0], url)
        vm.removeTrackFromPlaylist(vm.playlists.value[0], "https://audio.example/absent.ogg")
        rule.waitForIdle()
        Thread.sleep(300)
        assertEquals("[\"$url\"]", vm.playlists.value[0].trackUrlsJson)

        // An address with a quote and a comma is stored as valid JSON and read back whole.
        val odd = "https://audio.example/law \"1\", part.ogg"
        vm.addTrackToPlaylist(vm.playlists.value[0], odd)
        waitFor { parsePlaylistUrls(vm.playlists.value[0]) == listOf(url, odd) }
        vm.removeTrackFromPlaylist(vm.playlists.value[0], odd)
        waitFor { parsePlaylistUrls(vm.playlists.value[0]) == listOf(url) }
    }

    @Test
    fun downloadFromALocalServerThenDelete() {
        // Byte i holds i cut to a byte, so the content repeats every 256 bytes and any reordering
        // or loss fails contentEquals.
        val body = ByteArray(50_000) { it.toByte() }
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/law.ogg") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val track = Track("دانلود", "", "mdani", "http://127.0.0.1:${server.address.port}/law.ogg")
            vm.downloadTrack(track)
            waitFor { vm.downloadingStates.value[track.url] is DownloadState.Success }
            assertTrue(track.url in vm.downloadedUrls.value)
            val file = File(vm.context.filesDir, vm.getLocalFilename(track.url))
            assertTrue(body.contentEquals(file.readBytes()))
            // While the file exists, playback uses its absolute path; after the delete it falls
            // back to the address.
            assertEquals(file.absolutePath, vm.playbackSource(track))

            vm.deleteDownloadedTrack(track)
            waitFor { track.url !in vm.downloadedUrls.value }
            assertFalse(file.exists())
            assertEquals(track.url, vm.playbackSource(track))

            // Closing the screen while the success shows keeps the finished file.
            vm.downloadTrack(track)
            waitFor { vm.downloadingStates.value[track.url] is DownloadState.Success }
            // Clearing the store ends the view model; 300 ms later the finished file must still be
            // there.
            rule.activity.viewModelStore.clear()
            Thread.sleep(300)
            assertTrue(file.exists())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun downloadThatFailsShowsTheErrorAndKeepsNoFile() {
        // The socket is bound, its port read, and then closed by use, so nothing listens there and
        // the connection is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val track = Track("خطا", "", "mdani", "http://127.0.0.1:$closedPort/none.ogg")
        vm.downloadTrack(track)
        waitFor { vm.downloadingStates.value[track.url] is DownloadState.Error }
        assertFalse(track.url in vm.downloadedUrls.value)

        // The connection drops after 20 kB of a chunked body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cut.ogg") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.write(ByteArray(20_000))
            exchange.responseBody.flush()
            throw java.io.IOException("cut")
        }
        server.start()
        try {
            val cut = Track("قطع", "", "mdani", "http://127.0.0.1:${server.address.port}/cut.ogg")
            vm.downloadTrack(cut)
            waitFor { vm.downloadingStates.value[cut.url] is DownloadState.Error }
            // No partial file may remain, and playback still points at the address.
            assertFalse(File(vm.context.filesDir, vm.getLocalFilename(cut.url)).exists())
            assertEquals(cut.url, vm.playbackSource(cut))
        } finally {
            server.stop(0)
        }
    }
}

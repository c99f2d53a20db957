/*
 * Playback tests on MainActivity's player under Robolectric. idle moves the paused main looper's
 * clock forward by whole seconds so that timed updates fire. The view model's mm:ss time texts are
 * then checked. Streams given media info through ShadowMediaPlayer get that duration and
 * preparation delay. Other tests cover two quick picks, a pause during preparation, the
 * five-second batches of listening statistics, and the sleep timer.
 */
package com.example

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class PlayerTest : AppTest() {
    private fun idle(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        rule.waitForIdle()
    }

    /**
     * Turns mm:ss into seconds: 03:20 gives 3 × 60 + 20 = 200.
     */
    private fun seconds(text: String) = text.split(":").let { it[0].toInt() * 60 + it[1].toInt() }

    /**
     * Sets the slider to a fraction through its SetProgress action, as a drag would.
     */
    private fun seek(progress: Float) =
        rule.onNodeWithTag("seek").performSemanticsAction(SemanticsActions.SetProgress) { it(progress) }

    // Robolectric's MediaPlayer can't play the stream, so the simulated playback runs.
    @Test
    fun todaysTrackPlaysPausesSeeksAndChangesSpeed() {
        rule.onNodeWithContentDescription("Play Today's Track").performClick()
        waitFor { vm.isPlaying.value }
        assertEquals(vm.featuredTrack, vm.currentTrack.value)
        idle(3)
        // Three idle seconds at normal speed give 00:03.
        assertEquals("00:03", vm.currentTimeText.value)

        rule.onNodeWithContentDescription("Pause").performClick()
        assertFalse(vm.isPlaying.value)
        idle(2)
        // While paused the time does not move, even after two more seconds.
        assertEquals("00:03", vm.currentTimeText.value)

        seek(0.5f)
        // Integer division rounds half the total down to whole seconds.
        val half = seconds(vm.totalDurationText.value) / 2
        assertEquals(half, seconds(vm.currentTimeText.value))

        rule.onNodeWithText("1.5x").performClick()
        rule.onNodeWithContentDescription("Resume").performClick()
        assertTrue(vm.isPlaying.value)
        idle(2)
        // At 1.5x, two idle seconds advance three seconds of the recording.
        assertEquals(half + 3, seconds(vm.currentTimeText.value))
    }

    @Test
    fun aPlayableStreamGoesThroughMediaPlayerAndSeeksThere() {
        val track = vm.allTracks[1]
        // MediaInfo(200_000, 0) gives a 200 s duration, shown as 03:20, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rule.activity, Uri.parse(track.url)), ShadowMediaPlayer.MediaInfo(200_000, 0))
        rule.onNodeWithTag("library").performScrollToNode(hasText(track.title))
        rule.onNodeWithText(track.title).performClick()
        idle(1)
        waitFor { vm.totalDurationText.value == "03:20" }
        seek(0.25f)
        // A quarter of 200 s is 50 s, shown as 00:50.
        waitFor { vm.currentTimeText.value == "00:50" }
    }

    @Test
    fun aSecondPickBeforeTheFirstPlayerIsSetUpLeavesOnlyTheSecond() {
        val model = vm // read once: each read of vm runs the main looper, which would set up the first pick
        val (first, second) = model.allTracks.take(2)
        // The first pick is 2 s long and the second 200 s, so 03:20 shows the second was set up;
        // three seconds later it must still be playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rule.activity, Uri.parse(first.url)), ShadowMediaPlayer.MediaInfo(2_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rule.activity, Uri.parse(second.url)), ShadowMediaPlayer.MediaInfo(200_000, 0))
        model.selectAndPlayTrack(first)
        model.selectAndPlayTrack(second)
        idle(1)
        waitFor { model.totalDurationText.value == "03:20" }
        Thread.sleep(500) // lets a first set-up that is still running finish
        idle(3)
        assertTrue(model.isPlaying.value)
    }

    @Test
    fun aPauseWhileTheStreamPreparesHoldsUntilResume() {
        val track = vm.allTracks[1]
        // A 1 000 ms preparation delay makes the pause click land while the stream is still
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rule.activity, Uri.parse(track.url)), ShadowMediaPlayer.MediaInfo(200_000, 1_000))
        vm.selectAndPlayTrack(track)
        rule.onNodeWithContentDescription("Pause").performClick()
        idle(2)
        waitFor { vm.totalDurationText.value == "03:20" }
        assertFalse(vm.isPlaying.value)
        rule.onNodeWithContentDescription("Resume").performClick()
        idle(2)
        assertTrue(vm.isPlaying.value)
        // After resuming, at least a second of the recording has played.
        assertTrue(seconds(vm.currentTimeText.value) >= 1)
    }

    @Test
    fun listeningTimeIsRecordedInFiveSecondBatches() {
        val track = vm.featuredTrack
        rule.onNodeWithContentDescription("Play Today's Track").performClick()
        waitFor { vm.isPlaying.value }
        rule.onNodeWithContentDescription("Dashboard").performClick()
        // 5.5 s of real time covers one 5 s batch, stored as 5 000 ms under the featured track's
        // address.
        Thread.sleep(5_500)
        waitFor { vm.stats.value.isNotEmpty() }
        assertEquals(track.url, vm.stats.value.single().trackUrl)
        assertEquals(5_000L, vm.stats.value.single().durationMs)
    }

    // Seeking back each minute keeps the recording playing until the 15 minutes run out.
    @Test
    fun sleepTimerCountsDownThenPauses() {
        rule.onNodeWithContentDescription("Play Today's Track").performClick()
        waitFor { vm.isPlaying.value }
        rule.onNodeWithText("۱۵ دقیقه").performClick()
        rule.onNodeWithTag("sleepTimer").assertExists()
        // 15 minutes is 900 seconds.
        assertEquals(15 * 60, vm.sleepTimerRemainingSeconds.value)
        // Each pass idles 60 s, so the loop ends with 60 s or less left; the 70 s that follow pass
        // zero.
        while (vm.sleepTimerRemainingSeconds.value > 60) {
            idle(60)
            seek(0f)
        }
        assertTrue(vm.isPlaying.value)
        idle(70)
        assertFalse(vm.isPlaying.value)
        // When the time runs out, the chosen minutes reset to 0 and the timer's tag leaves the
        // screen.
        assertEquals(0, vm.sleepTimerMinutes.value)
        rule.onNodeWithTag("sleepTimer").assertDoesNotExist()
    }
}

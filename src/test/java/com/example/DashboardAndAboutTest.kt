/*
 * UI tests of the Dashboard and About tabs. Each test drives MainActivity's screen and checks the
 * shared view model's state flows. The sample-week button and direct repository calls fill the
 * listening statistics, which the dashboard then lists and totals. The About tab's dark mode,
 * palette, font and size choices are saved as preferences. They must come back after the view
 * model store is cleared and the activity is recreated.
 */
package com.example

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DashboardAndAboutTest : AppTest() {
    @Test
    fun sampleWeekFillsEachDayOfThePastWeek() {
        rule.onNodeWithContentDescription("Dashboard").performClick()
        rule.onNodeWithText("ساخت آمار نمونه هفته").performClick()
        // Each row is written with today's date, then moved back to its day.
        val days = { vm.stats.value.map { Calendar.getInstance().apply { timeInMillis = it.lastPlayed }.get(Calendar.DAY_OF_WEEK) } }
        // Calendar numbers the weekdays 1 to 7, so the sorted list equals 1..7 only when there are
        // seven rows, one for each day.
        waitFor { days().sorted() == (1..7).toList() }
        val weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
        // Every row must fall within the last seven days, counted in milliseconds up to now.
        assertTrue(vm.stats.value.all { it.lastPlayed in weekAgo..System.currentTimeMillis() })
        // Most listened first: Thursday's 45 minutes.
        assertEquals(45 * 60_000L, vm.stats.value[0].durationMs)
        // 165 minutes is the total the sample week is expected to add up to.
        rule.onNodeWithText("مجموع زمان گوش دادن: 165 دقیقه").assertExists()
        // Thursday's row of the week and the first row of the list.
        rule.onAllNodesWithText("45 دقیقه").assertCountEquals(2)
    }

    @Test
    fun listeningTimeAddsOntoAnExistingRowAndKeepsItsFirstTitle() {
        runBlocking {
            // Both calls use one address, so the second adds its 5 000 ms to the first's 30 000
            // ms: one row of 35 000 ms that keeps the first title.
            vm.repository.addListeningTime("https://audio.example/a.ogg", "نخست", 30_000)
            vm.repository.addListeningTime("https://audio.example/a.ogg", "دوم", 5_000)
        }
        rule.onNodeWithContentDescription("Dashboard").performClick()
        waitFor { vm.stats.value.isNotEmpty() }
        assertEquals("نخست", vm.stats.value.single().trackTitle)
        assertEquals(35_000L, vm.stats.value.single().durationMs)
    }

    @Test
    fun aboutTabSaysWhatTheAppIs() {
        rule.onNodeWithContentDescription("About").performClick()
        rule.onNodeWithText("درباره برنامه").assertExists()
    }

    @Test
    fun settingsAreKeptAcrossARestart() {
        rule.onNodeWithContentDescription("About").performClick()
        rule.onNodeWithTag("darkMode").performClick()
        rule.onNodeWithText("جنگلی").performClick()
        rule.onNodeWithText("فونت سیستم").performClick()
        rule.onNodeWithText("بزرگ").performClick()
        // The last choice is awaited in the stored preferences before the restart.
        waitFor { runBlocking { vm.repository.getPreference("font_size") } == "1.2" }

        // Clearing the store drops the view model, so the recreated activity gets a new one that
        // has to read the settings back from storage.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        waitFor { vm.isDarkMode.value }
        assertEquals("forest", vm.themeColorPalette.value)
        assertEquals("system", vm.fontFamily.value)
        assertEquals(1.2f, vm.fontSizeMultiplier.value)
    }
}

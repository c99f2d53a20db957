/*
 * Starts MainActivity with Robolectric's native graphics mode so the views really draw. It checks
 * that the three tab icons and the today's-track heading are shown. It then draws the window's
 * decor view into an ARGB bitmap and writes it as a full-quality PNG under target.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheTabsAndSavesAPicture() {
        rule.onNodeWithContentDescription("Library").assertIsDisplayed()
        rule.onNodeWithContentDescription("Dashboard").assertIsDisplayed()
        rule.onNodeWithContentDescription("About").assertIsDisplayed()
        rule.onNodeWithText("فایل امروز").assertIsDisplayed()

        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

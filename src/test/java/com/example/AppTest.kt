package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.example.data.AppDatabase
import com.example.ui.MainViewModel
import org.junit.After
import org.junit.Rule
import org.robolectric.annotation.Config

/**
 * Starts MainActivity for each test and gives the view model that its screen uses. The database
 * is one per process and the view model factory keeps the first test's application, so the
 * database is forgotten and its file and the downloads are removed after each test; the screen
 * still running keeps its open connection.
 */
@Config(qualifiers = "w411dp-h1400dp")
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val vm: MainViewModel get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * Fails the test if the condition is still false after 10 seconds.
     */
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    @After
    fun forgetDatabaseAndFiles() {
        // The context is taken before anything is cleared.
        val context = vm.context
        // Clears the singleton by reflection, so the next test builds a new database rather than
        // reusing this instance.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        context.deleteDatabase("app_database")
        context.filesDir.deleteRecursively()
    }
}

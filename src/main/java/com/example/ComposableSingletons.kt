/*
 * Holds each icon used by the screens, and the app's root content, as a property set to a
 * composable lambda that is created once with the object. The icon lambdas only draw a Material
 * icon, some with a fixed size or tint. mainContent is the one entry that reads state: it gets the
 * view model, collects its appearance flows, and feeds them into the theme and MainContainer.
 * Icons tinted from MaterialTheme.colorScheme take their colors from whatever theme encloses them
 * when drawn, such as the one mainContent sets up.
 */
package com.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.MainViewModel
import com.example.ui.theme.MyApplicationTheme

// Stateless composable lambdas shared by the main activity's screens.
object ComposableSingletons {

    /**
     * The tint is read from the enclosing theme at each composition, so it follows palette and
     * dark-mode changes.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "Search Icon",
            tint = MaterialTheme.colorScheme.primary
        )
    }

    internal val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Clear",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * No tint is passed, so Icon falls back to the current content color, and 28.dp makes it
     * larger than the default 24.dp icon.
     */
    internal val playTodayIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = "Play Today's Track",
            modifier = Modifier.size(28.dp)
        )
    }

    /**
     * A fixed red at 70% alpha rather than a theme color, so it stays the same red in light and
     * dark themes.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.DeleteOutline,
            contentDescription = "Delete",
            tint = Color.Red.copy(alpha = 0.7f)
        )
    }

    /**
     * Uses the same red as deleteIcon, but fainter at 50% alpha and shrunk to 16.dp.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.RemoveCircleOutline,
            contentDescription = "Remove",
            modifier = Modifier.size(16.dp),
            tint = Color.Red.copy(alpha = 0.5f)
        )
    }

    internal val aboutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = "About"
        )
    }

    internal val dashboardIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Dashboard,
            contentDescription = "Dashboard"
        )
    }

    internal val libraryIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.LibraryMusic,
            contentDescription = "Library"
        )
    }

    /**
     * playlistAddIcon and shareIcon share one muted tint, onSurfaceVariant at half alpha, and
     * differ only in size: 20.dp versus 18.dp.
     */
    internal val playlistAddIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlaylistAdd,
            contentDescription = "Playlist Add",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = "Share",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
    }

    /**
     * viewModel() returns the instance scoped to the current ViewModelStoreOwner, so other
     * composables that call it under the same owner share this state. Each collectAsState
     * subscribes to a flow and recomposes this lambda when its value changes. For example,
     * toggling isDarkMode rebuilds the theme with darkTheme flipped. The font family and size
     * multiplier are not passed to the theme; they go straight to MainContainer.
     */
    internal val mainContent: @Composable () -> Unit = {
        val vm: MainViewModel = viewModel()
        val isDarkMode by vm.isDarkMode.collectAsState()
        val colorPalette by vm.themeColorPalette.collectAsState()
        val fontFamilyName by vm.fontFamily.collectAsState()
        val fontSizeMultiplier by vm.fontSizeMultiplier.collectAsState()

        MyApplicationTheme(
            darkTheme = isDarkMode,
            paletteName = colorPalette
        ) {
            // Forces right-to-left layout for everything below, whatever the device locale, so
            // rows and start paddings begin at the right edge.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // innerPadding is the space the Scaffold reserves, and it is applied to
                // MainContainer so its content is laid out inside that space.
                Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                    MainContainer(
                        vm = vm,
                        fontFamily = fontFamilyName,
                        fontSizeMultiplier = fontSizeMultiplier,
                        modifier = Modifier.padding(innerPadding)
                    )
                }
            }
        }
    }
}

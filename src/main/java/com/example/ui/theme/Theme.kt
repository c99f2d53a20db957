/*
 * Chooses the app's Material 3 colours from a palette name and a dark-mode flag, then wraps the
 * given UI content in a MaterialTheme that uses them. Three palettes (blue, bordeaux, forest) each
 * have a light and a dark ColorScheme, and indigo points at the blue pair. The blue pair is built
 * from named colour values only, while bordeaux and forest mix named primary, secondary, tertiary
 * and background values with inline hex colours for the container, on-colour and surface roles.
 * Each scheme sets surfaceVariant equal to surface, and onSurfaceVariant equal to onSurface. The
 * schemes are built once as top-level vals, so every call only picks one and creates no new
 * scheme.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Blue Light Theme (Default)
private val BlueLightScheme = lightColorScheme(
    primary = BluePrimaryLight,
    onPrimary = OnPrimaryLight,
    primaryContainer = PrimaryContainerLight,
    onPrimaryContainer = OnPrimaryContainerLight,
    secondary = BlueSecondaryLight,
    onSecondary = OnSecondaryLight,
    secondaryContainer = SecondaryContainerLight,
    onSecondaryContainer = OnSecondaryContainerLight,
    tertiary = BlueTertiaryLight,
    onTertiary = OnTertiaryLight,
    background = BlueBackgroundLight,
    onBackground = OnBackgroundLight,
    surface = SurfaceLight,
    onSurface = OnSurfaceLight,
    surfaceVariant = SurfaceLight,
    onSurfaceVariant = OnSurfaceLight
)

// Blue Dark Theme
private val BlueDarkScheme = darkColorScheme(
    primary = BluePrimaryDark,
    onPrimary = OnPrimaryDark,
    primaryContainer = PrimaryContainerDark,
    onPrimaryContainer = OnPrimaryContainerDark,
    secondary = BlueSecondaryDark,
    onSecondary = OnSecondaryDark,
    secondaryContainer = SecondaryContainerDark,
    onSecondaryContainer = OnSecondaryContainerDark,
    tertiary = BlueTertiaryDark,
    onTertiary = OnTertiaryDark,
    background = BlueBackgroundDark,
    onBackground = OnBackgroundDark,
    surface = SurfaceDark,
    onSurface = OnSurfaceDark,
    surfaceVariant = SurfaceDark,
    onSurfaceVariant = OnSurfaceDark
)

// Bordeaux Light Theme
private val BordeauxLightScheme = lightColorScheme(
    primary = BordeauxPrimaryLight,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFEE2E2),
    onPrimaryContainer = Color(0xFF991B1B),
    secondary = BordeauxSecondaryLight,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFEF2F2),
    onSecondaryContainer = Color(0xFF7F1D1D),
    tertiary = BordeauxTertiaryLight,
    onTertiary = Color.White,
    background = BordeauxBackgroundLight,
    onBackground = Color(0xFF450A0A),
    surface = SurfaceLight,
    onSurface = Color(0xFF450A0A),
    surfaceVariant = SurfaceLight,
    onSurfaceVariant = Color(0xFF450A0A)
)

// Bordeaux Dark Theme
private val BordeauxDarkScheme = darkColorScheme(
    primary = BordeauxPrimaryDark,
    onPrimary = Color(0xFF180A0A),
    primaryContainer = Color(0xFF7F1D1D),
    onPrimaryContainer = Color(0xFFFCA5A5),
    secondary = BordeauxSecondaryDark,
    onSecondary = Color(0xFF180A0A),
    secondaryContainer = Color(0xFF450A0A),
    onSecondaryContainer = Color(0xFFEF4444),
    tertiary = BordeauxTertiaryDark,
    onTertiary = Color(0xFFFEE2E2),
    background = BordeauxBackgroundDark,
    onBackground = Color(0xFFFEE2E2),
    surface = Color(0xFF2D1515),
    onSurface = Color(0xFFFEE2E2),
    surfaceVariant = Color(0xFF2D1515),
    onSurfaceVariant = Color(0xFFFEE2E2)
)

// Forest Light Theme
private val ForestLightScheme = lightColorScheme(
    primary = ForestPrimaryLight,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD1FAE5),
    onPrimaryContainer = Color(0xFF065F46),
    secondary = ForestSecondaryLight,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF0FDF4),
    onSecondaryContainer = Color(0xFF047857),
    tertiary = ForestTertiaryLight,
    onTertiary = Color.White,
    background = ForestBackgroundLight,
    onBackground = Color(0xFF022C22),
    surface = SurfaceLight,
    onSurface = Color(0xFF022C22),
    surfaceVariant = SurfaceLight,
    onSurfaceVariant = Color(0xFF022C22)
)

// Forest Dark Theme
private val ForestDarkScheme = darkColorScheme(
    primary = ForestPrimaryDark,
    onPrimary = Color(0xFF061510),
    primaryContainer = Color(0xFF064E3B),
    onPrimaryContainer = Color(0xFF34D399),
    secondary = ForestSecondaryDark,
    onSecondary = Color(0xFF061510),
    secondaryContainer = Color(0xFF022C22),
    onSecondaryContainer = Color(0xFF059669),
    tertiary = ForestTertiaryDark,
    onTertiary = Color(0xFFD1FAE5),
    background = ForestBackgroundDark,
    onBackground = Color(0xFFD1FAE5),
    surface = Color(0xFF061E17),
    onSurface = Color(0xFFD1FAE5),
    surfaceVariant = Color(0xFF061E17),
    onSurfaceVariant = Color(0xFFD1FAE5)
)

// Indigo reuses the Blue schemes
private val IndigoLightScheme = BlueLightScheme
/**
 * These aliases are the same scheme objects as the blue pair, not copies. Any edit to a blue
 * scheme also changes indigo, and asking for "indigo" gives the same colours as an unknown palette
 * name.
 */
private val IndigoDarkScheme = BlueDarkScheme

/**
 * Callers must pass both the dark flag and the palette name explicitly. Neither has a default, and
 * the function never checks the system dark-mode setting itself.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean,
    paletteName: String,
    content: @Composable () -> Unit
) {
    // Lower-casing first makes the match case-insensitive, so "Forest", "GREEN" and "green" all
    // pick the forest schemes. Kotlin's lowercase() uses the invariant locale, so results don't
    // depend on the device language. Each palette branch accepts the listed aliases. For example,
    // paletteName "Crimson" with darkTheme true becomes "crimson" and picks BordeauxDarkScheme.
    // Any name not listed falls to the blue schemes instead of failing.
    val colorScheme = when (paletteName.lowercase()) {
        "indigo" -> if (darkTheme) IndigoDarkScheme else IndigoLightScheme
        "bordeaux", "crimson" -> if (darkTheme) BordeauxDarkScheme else BordeauxLightScheme
        "forest", "green" -> if (darkTheme) ForestDarkScheme else ForestLightScheme
        else -> if (darkTheme) BlueDarkScheme else BlueLightScheme
    }

    // MaterialTheme passes the chosen colour scheme and Typography down to everything inside
    // content, so Material components there read these colours. Shapes are not set here, so they
    // stay at MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

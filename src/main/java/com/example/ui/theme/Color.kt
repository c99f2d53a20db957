package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Color palettes

// ========================================
// BLUE THEME
// ========================================
// Base Light Theme
val PrimaryLight = Color(0xFF4F46E5) // Indigo
/**
 * Each value packs alpha, red, green and blue into 0xAARRGGBB; every color here uses alpha FF,
 * fully opaque.
 */
val SecondaryLight = Color(0xFF475569) // Slate
val TertiaryLight = Color(0xFF0F172A) // Dark slate accent
val BackgroundLight = Color(0xFFF7F9FC) // Soft blue-white background
val SurfaceLight = Color(0xFFFFFFFF) // Pure white
val OnPrimaryLight = Color(0xFFFFFFFF) // White text on primary
val OnSecondaryLight = Color(0xFFFFFFFF) // White text on secondary
val OnTertiaryLight = Color(0xFFFFFFFF) // White text on tertiary
val OnBackgroundLight = Color(0xFF0F172A) // Dark slate text on background
val OnSurfaceLight = Color(0xFF0F172A) // Dark slate text on surfaces
val PrimaryContainerLight = Color(0xFFEEF2F6) // Light container
/**
 * This reuses the primary indigo as text on its light container, so changing PrimaryLight alone
 * leaves this value behind.
 */
val OnPrimaryContainerLight = Color(0xFF4F46E5) // Indigo text on container
val SecondaryContainerLight = Color(0xFFF1F5F9) // Light slate container
val OnSecondaryContainerLight = Color(0xFF334155) // Slate text

// Base Dark Theme
val PrimaryDark = Color(0xFF818CF8) // Light indigo
val SecondaryDark = Color(0xFF94A3B8) // Light slate
val TertiaryDark = Color(0xFFE2E8F0) // Pale slate accent
val BackgroundDark = Color(0xFF0F172A) // Dark slate background
val SurfaceDark = Color(0xFF1E293B) // Slate surface
/**
 * In the dark scheme the "on" colors flip to dark slate because the primary, secondary and
 * tertiary colors become light; keep them dark while those stay light, or text loses contrast.
 */
val OnPrimaryDark = Color(0xFF0F172A) // Dark slate text on primary
val OnSecondaryDark = Color(0xFF0F172A) // Dark slate text on secondary
val OnTertiaryDark = Color(0xFF0F172A) // Dark slate text on tertiary
val OnBackgroundDark = Color(0xFFF8FAFC) // Soft white text on background
val OnSurfaceDark = Color(0xFFF8FAFC) // Soft white text on surfaces
val PrimaryContainerDark = Color(0xFF312E81) // Deep indigo container
val OnPrimaryContainerDark = Color(0xFFE0E7FF) // Light text on container
val SecondaryContainerDark = Color(0xFF334155) // Slate container
val OnSecondaryContainerDark = Color(0xFFE2E8F0) // Pale slate text

/**
 * The Blue set holds no colors of its own: each entry aliases the base palette above, so editing a
 * base value also changes the Blue theme.
 */
val BluePrimaryLight = PrimaryLight
val BlueSecondaryLight = SecondaryLight
val BlueTertiaryLight = TertiaryLight
val BlueBackgroundLight = BackgroundLight
val BluePrimaryDark = PrimaryDark
val BlueSecondaryDark = SecondaryDark
val BlueTertiaryDark = TertiaryDark
val BlueBackgroundDark = BackgroundDark

// ========================================
// BORDEAUX THEME
// ========================================
val BordeauxPrimaryLight = Color(0xFF991B1B) // Deep red
val BordeauxSecondaryLight = Color(0xFF7F1D1D) // Darker red accent
val BordeauxTertiaryLight = Color(0xFF450A0A) // Very dark red accent
val BordeauxBackgroundLight = Color(0xFFFFFDFD) // Warm white background
val BordeauxPrimaryDark = Color(0xFFFCA5A5) // Soft rose
val BordeauxSecondaryDark = Color(0xFFEF4444) // Bright red accent
/**
 * Dark tertiary here is darker than the dark primary and secondary, unlike the base dark palette
 * where tertiary is the palest accent.
 */
val BordeauxTertiaryDark = Color(0xFF7F1D1D) // Dark red accent
val BordeauxBackgroundDark = Color(0xFF180A0A) // Deep dark red background

// ========================================
// FOREST GREEN THEME
// ========================================
val ForestPrimaryLight = Color(0xFF065F46) // Deep forest green
val ForestSecondaryLight = Color(0xFF047857) // Lighter accent green
val ForestTertiaryLight = Color(0xFF022C22) // Dark accent green
val ForestBackgroundLight = Color(0xFFF4FBF7) // Light green-white background
val ForestPrimaryDark = Color(0xFF34D399) // Bright green
val ForestSecondaryDark = Color(0xFF059669) // Darker bright green
val ForestTertiaryDark = Color(0xFF064E3B) // Deep green accent
val ForestBackgroundDark = Color(0xFF061510) // Deep dark green background

// ========================================
// INDIGO THEME
// ========================================
val IndigoPrimaryLight = PrimaryLight
val IndigoSecondaryLight = SecondaryLight
val IndigoTertiaryLight = TertiaryLight
val IndigoBackgroundLight = BackgroundLight
val IndigoPrimaryDark = PrimaryDark
val IndigoSecondaryDark = SecondaryDark
val IndigoTertiaryDark = TertiaryDark
val IndigoBackgroundDark = BackgroundDark

/*
 * Copies stored user preferences into MainViewModel's state fields as each preference list is
 * emitted, matching on the key.
 */
package com.example.ui

import com.example.data.UserPreference
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceCollector(private val viewModel: MainViewModel) : FlowCollector<List<UserPreference>> {

    override suspend fun emit(value: List<UserPreference>) {
        // Entries apply in list order, so a later duplicate key wins, and unknown keys are
        // ignored. Any boolean value other than "true" (in any case) becomes false, and an
        // unparsable font size becomes 1.
        value.forEach { pref ->
            when (pref.prefKey) {
                "dark_mode" -> viewModel._isDarkMode.value = pref.prefValue.toBoolean()
                "offline_only" -> viewModel._offlineOnly.value = pref.prefValue.toBoolean()
                "font_size" -> viewModel._fontSizeMultiplier.value = pref.prefValue.toFloatOrNull() ?: 1f
                "theme_palette" -> viewModel._themeColorPalette.value = pref.prefValue
                "font_family" -> viewModel._fontFamily.value = pref.prefValue
            }
        }
    }
}

/*
 * Applies a sleep timer preset through the view model when invoked.
 */
package com.example

import com.example.ui.MainViewModel

internal class SetSleepTimerAction(
    private val viewModel: MainViewModel,
    private val preset: Pair<Int, String>,
) : () -> Unit {
    override fun invoke() {
        // Only the preset's Int half is passed on.
        viewModel.setSleepTimer(preset.first)
    }
}

/*
 * A refresh icon button that returns the shared test state to READY when clicked; the icon has no
 * content description.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun SpeedTestButton(testState: MutableState<TestState>) {
    IconButton(
        onClick = {
            when (testState.value) {
                // Both branches assign READY, so any state, COMPLETE included, becomes READY on
                // click.
                TestState.COMPLETE -> { testState.value = TestState.READY }
                else -> { testState.value = TestState.READY }
            }
        }
    ) {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null
        )
    }
}

package com.milenix.wifiwn.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the test back to READY, as the refresh button does.
 */
private suspend fun resetSpeedTest(testState: MutableState<TestState>) {
    testState.value = TestState.READY
}

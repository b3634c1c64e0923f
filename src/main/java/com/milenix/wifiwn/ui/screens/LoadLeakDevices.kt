package com.milenix.wifiwn.ui.screens

import android.content.Context

/**
 * Delegates entirely to scanDevices with the given context.
 */
private suspend fun loadLeakDevices(context: Context): List<LeakDevice> {
    return scanDevices(context)
}

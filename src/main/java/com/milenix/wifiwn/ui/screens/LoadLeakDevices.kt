package com.milenix.wifiwn.ui.screens

import android.content.Context

/**
 * Delegates to scanDevices with the given context, each device mapped to a LeakDevice.
 */
private suspend fun loadLeakDevices(context: Context): List<LeakDevice> {
    return scanDevices(context).map { LeakDevice(it.ipAddress, it.name, "在线") }
}

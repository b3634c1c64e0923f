/*
 * Callable wrapper that runs scanDevices with the stored Context and returns its device list.
 */
package com.milenix.wifiwn.ui.screens

import android.content.Context

class StartSecurityCheckDevices(
    private val context: Context
) {
    suspend operator fun invoke(): List<DeviceInfo> {
        return scanDevices(context)
    }
}

/*
 * Returns the local host name, falling back to "localhost" on any exception.
 */
package com.milenix.wifiwn.ui.screens

import java.net.InetAddress

private suspend fun fetchLocalHostName(): String {
    return try {
        val localHost = InetAddress.getLocalHost()
        localHost.hostName
    } catch (e: Exception) {
        "localhost"
    }
}

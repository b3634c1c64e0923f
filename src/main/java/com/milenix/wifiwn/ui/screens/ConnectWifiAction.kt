package com.milenix.wifiwn.ui.screens

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

/**
 * Silently does nothing when location permission is missing or the signal type is unsupported.
 * Callers get no result either way.
 */
fun connectToWifi(
    context: Context,
    wifiManager: WifiManager,
    network: WifiNetwork,
) {
    if (!hasLocationPermission(context)) {
        return
    }

    // 检查SignalType
    if (!SignalType.isSupported(network.signalType)) {
        // 不支持的加密类型
        return
    }

    // Any exception from either connect path is swallowed, and the network stays in the list.
    try {
        when {
            // The API level decides between NetworkSpecifier (Q and above) and the deprecated
            // WifiConfiguration path.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                // Android 10+ 使用 NetworkSpecifier
                connectWithNetworkSpecifier(context, network)
            }
            else -> {
                // Android 9 及以下使用 WifiConfiguration
                @Suppress("DEPRECATION")
                connectWithWifiConfiguration(wifiManager, network)
            }
        }
    } catch (e: Exception) {
        // 连接失败，保持在列表里
    }
}

package com.milenix.wifiwn.ui.screens

/**
 * Network addresses: this device's IP and the gateway's.
 */
data class NetworkInfo(
    val localIp: String = "未知",
    val gatewayIp: String = "未知"
)

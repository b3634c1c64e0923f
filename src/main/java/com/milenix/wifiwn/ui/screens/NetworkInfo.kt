package com.milenix.wifiwn.ui.screens

/**
 * DataClass pentru informatii de retea.
 */
data class NetworkInfo(
    val localIp: String = "未知",
    val gatewayIp: String = "未知"
)

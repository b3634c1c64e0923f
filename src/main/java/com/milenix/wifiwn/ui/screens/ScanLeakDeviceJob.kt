package com.milenix.wifiwn.ui.screens

import java.net.InetAddress

/**
 * Returns a LeakDevice for a host that answers within 500 ms. It returns null for a host that does
 * not answer or on any error.
 */
internal suspend fun scanLeakDeviceJob(subnet: String, i: Int, ip: String, gatewayIp: String) = try {
    val deviceIp = "$subnet.$i"
    val address = InetAddress.getByName(deviceIp)
    if (address.isReachable(500)) {
        val hostName = try {
            address.hostName
        } catch (e: Exception) {
            // When the name lookup fails, the label depends on whether the address is this device,
            // the gateway or another host.
            when (deviceIp) {
                ip -> "本机设备"
                gatewayIp -> "路由器"
                else -> "未知设备"
            }
        }
        LeakDevice(deviceIp, hostName, "在线")
    } else null
} catch (e: Exception) {
    null
}

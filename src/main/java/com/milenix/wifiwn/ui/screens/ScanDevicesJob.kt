/*
 * Probes one address in a subnet and returns a DeviceInfo if it answers a 500 ms reachability
 * check, or null if it gives no reply or anything throws.
 */
package com.milenix.wifiwn.ui.screens

import java.net.InetAddress

class ScanDevicesJob(
    private val subnet: String,
    private val i: Int,
    private val gatewayIp: String
) {
    suspend operator fun invoke(): DeviceInfo? {
        val deviceIp = subnet + "." + i.toString()
        var deviceInfo: DeviceInfo? = null

        try {

            val address = InetAddress.getByName(deviceIp)
            if (address.isReachable(500)) { // 超时500ms
                val hostName = try {
                    address.getHostName()
                } catch (e: Exception) {
                    // Used only if the name lookup throws; the gateway address gets a label of its
                    // own.
                    if (deviceIp == gatewayIp) "路由器" else "未知设备"
                }
                deviceInfo = DeviceInfo(hostName, deviceIp, "未知MAC")
            }
        } catch (e: Exception) {
            // Unresolvable or unreachable addresses yield no device
        }

        return deviceInfo
    }
}

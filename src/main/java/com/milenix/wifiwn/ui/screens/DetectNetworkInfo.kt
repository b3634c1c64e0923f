/*
 * Finds the device's WiFi IPv4 address and a best-guess gateway, returned together as a
 * NetworkInfo. The packed integer address becomes dotted text, and its first three octets form the
 * prefix for the gateway search. That search probes common host numbers, then parses `ip route
 * show default`, then defaults to prefix.1.
 */
package com.milenix.wifiwn.ui.screens

import android.net.wifi.WifiManager
import java.net.InetAddress
import java.util.Locale

internal suspend fun detectNetworkInfo(wifiManager: WifiManager): NetworkInfo {
    return try {
        // WiFi being off, no connection info, or an address of 0 (none assigned) returns a default
        // NetworkInfo without any probing.
        if (!wifiManager.isWifiEnabled || wifiManager.connectionInfo == null || wifiManager.connectionInfo.ipAddress == 0) {
            println("DEBUG: WiFi not connected or disabled")
            NetworkInfo()
        } else {
            val wifiInfo = wifiManager.connectionInfo
            val ipAddress = wifiInfo.ipAddress

            // Convert integer IP to string
            val localIp = String.format(
                Locale.ROOT,
                "%d.%d.%d.%d",
                ipAddress and 0xff,
                ipAddress shr 8 and 0xff,
                ipAddress shr 16 and 0xff,
                ipAddress ushr 24 and 0xff
            )

            println("DEBUG: Local IP detected: $localIp")

            // Get network prefix and detect gateway
            val networkPrefix = localIp.substringBeforeLast(".")
            println("DEBUG: Subnet: $networkPrefix")

            // Try to detect actual gateway IP using multiple methods
            val gatewayIp = try {
                // Test common gateway addresses
                val possibleGateways = listOf(
                    "$networkPrefix.1",
                    "$networkPrefix.254",
                    "$networkPrefix.100",
                    "$networkPrefix.2"
                )

                var workingGateway: String? = null
                // Candidates are probed in list order, each blocking up to 300 ms; the first
                // reachable address wins, and an exception only skips that candidate.
                for (gateway in possibleGateways) {
                    try {
                        val isReachable = InetAddress.getByName(gateway).isReachable(300)
                        println("DEBUG: Testing gateway $gateway: $isReachable")
                        if (isReachable) {
                            workingGateway = gateway
                            break
                        }
                    } catch (e: Exception) {
                        println("DEBUG: Gateway $gateway not reachable")
                    }
                }

                // If no common gateway works, try system route command
                if (workingGateway == null) {
                    try {
                        val process = Runtime.getRuntime().exec("ip route show default")
                        val reader = process.inputStream.bufferedReader()
                        // Only the first output line is read, and empty output leaves the gateway
                        // null.
                        val output = reader.readLine()
                        reader.close()
                        process.waitFor()

                        println("DEBUG: Route command output: $output")

                        // Parse the output: "default via 192.168.x.x dev wlan0"
                        val routeRegex = """default via (\d+\.\d+\.\d+\.\d+)""".toRegex()
                        val match = output?.let { routeRegex.find(it) }
                        // If that line has no 'default via' followed by an IPv4 address, this
                        // stays null and the fallback below applies.
                        workingGateway = match?.groupValues?.get(1)
                    } catch (e: Exception) {
                        println("DEBUG: Route command failed: ${e.message}")
                    }
                }

                // Final fallback
                val finalGateway = workingGateway ?: "$networkPrefix.1"
                println("DEBUG: Final gateway IP: $finalGateway")
                finalGateway

            } catch (e: Exception) {
                println("DEBUG: Gateway detection failed: ${e.message}")
                "$networkPrefix.1"
            }

            // gatewayIp is never null here, because every failure path ends at prefix.1.
            NetworkInfo(localIp, gatewayIp)
        }
    } catch (e: Exception) {
        // Failures outside the gateway search also yield a default NetworkInfo.
        println("DEBUG: Network info detection failed: ${e.message}")
        NetworkInfo()
    }
}

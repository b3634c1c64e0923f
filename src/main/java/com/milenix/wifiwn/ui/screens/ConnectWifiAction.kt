/*
 * Joins a scanned Wi-Fi network, but only when location permission is granted and SignalType
 * classifies it as open; in any other case it returns without doing anything. connectToWifi picks
 * the path by API level. On Android 10 and later it requests a network for the SSID and binds this
 * process to it once it is available. Older versions add and enable an open WifiConfiguration
 * through WifiManager. Exceptions thrown by either path are caught and dropped.
 */
package com.milenix.wifiwn.ui.screens

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import androidx.annotation.RequiresApi

fun connectToWifi(
    context: Context,
    wifiManager: WifiManager,
    network: WifiNetwork,
) {
    // No permission prompt is shown here; the call just returns, so permission has to be requested
    // before this runs.
    if (!hasLocationPermission(context)) {
        return
    }

    // 检查SignalType
    if (!SignalType.isSupported(network.signalType)) {
        // 不支持的加密类型
        return
    }

    try {
        when {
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

/** 精确或大致定位权限任一已授予即可：与安全检测同一条规则，由 checkSecurityLocationPermission 同步给出。 */
fun hasLocationPermission(context: Context): Boolean {
    var granted = false
    // granted stays false unless the callback runs before this line returns.
    checkSecurityLocationPermission(context) { granted = it }
    return granted
}

/**
 * 由 capabilities 得出的安全类型。应用从不询问密码，所以只有开放网络能由两条连接路径加入。
 */
enum class SignalType(val label: String) {
    OPEN("开放"), WEP("WEP"), WPA("WPA"), WPA2("WPA2"), WPA3("WPA3"), EAP("企业");

    companion object {
        fun of(capabilities: String?): SignalType {
            val caps = capabilities.orEmpty()
            // Order matters. EAP wins over everything, and SAE is checked before RSN, so
            // "[RSN-SAE-CCMP]" gives WPA3. WPA2 is checked before WPA because "WPA2" contains
            // "WPA", so "[WPA2-PSK-CCMP]" gives WPA2. Null or "[ESS]" gives OPEN.
            return when {
                caps.contains("EAP") -> EAP
                caps.contains("SAE") -> WPA3
                caps.contains("WPA2") || caps.contains("RSN") -> WPA2
                caps.contains("WPA") -> WPA
                caps.contains("WEP") -> WEP
                else -> OPEN
            }
        }

        fun isSupported(type: SignalType): Boolean = type == OPEN
    }
}

/** Android 10 及以上：为该 SSID 请求一个 Wi-Fi 网络，连上后让本应用走这个网络。 */
@RequiresApi(Build.VERSION_CODES.Q)
fun connectWithNetworkSpecifier(context: Context, network: WifiNetwork) {
    // The specifier carries only the SSID and no passphrase, so it can match only an open network.
    val specifier = WifiNetworkSpecifier.Builder().setSsid(network.ssid).build()
    val request = NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .setNetworkSpecifier(specifier)
        .build()
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    connectivityManager.requestNetwork(request, object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Binding the process sends this app's later network traffic through the requested
            // network instead of the system default.
            connectivityManager.bindProcessToNetwork(network)
        }
    })
}

/** Android 9 及以下：添加一个开放网络的配置并启用它。 */
@Suppress("DEPRECATION")
fun connectWithWifiConfiguration(wifiManager: WifiManager, network: WifiNetwork) {
    val config = WifiConfiguration().apply {
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes, so MyNet becomes
        // "MyNet" with the quotes included.
        SSID = "\"${network.ssid}\""
        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
    }
    // addNetwork returns -1 when the system rejects the configuration. Only a valid id is enabled,
    // and true asks the system to connect to it now.
    val networkId = wifiManager.addNetwork(config)
    if (networkId != -1) {
        wifiManager.enableNetwork(networkId, true)
    }
}

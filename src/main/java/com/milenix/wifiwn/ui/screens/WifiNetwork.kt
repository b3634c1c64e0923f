/*
 * Models one scanned Wi-Fi for the list. The security type and the second-row label are derived
 * from the capabilities string.
 */
package com.milenix.wifiwn.ui.screens

/**
 * 扫描到的一个 Wi-Fi。capabilities 为 ScanResult 的原始安全串，例如 "[WPA2-PSK-CCMP][ESS]"。
 */
data class WifiNetwork(
    val ssid: String,
    val isSecured: Boolean,
    val signalLevel: Int,
    val isConnected: Boolean,
    val capabilities: String?
) {
    val signalStrength: Int get() = signalLevel

    /**
     * Recomputed on every read. A null capabilities string maps to OPEN.
     */
    val signalType: SignalType get() = SignalType.of(capabilities)

    // 列表第二行显示的安全类型
    val maskedCapabilities: String
        get() = if (signalType == SignalType.OPEN) "开放网络" else "${signalType.label} 加密"
}

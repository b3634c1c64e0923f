/*
 * Gathers device values for the ad-switch request. Without privacy consent, the fingerprint and
 * SIM checks return fixed placeholders without touching device APIs. With consent, the fingerprint
 * joins Build fields and the Android ID with "|" and hashes the result to hex. The channel is a
 * constant, the version is the package versionCode, and network availability counts only Wi-Fi or
 * cellular transports.
 */
package com.milenix.wifiwn.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import java.security.MessageDigest

/**
 * 设备信息工具类
 */
object DeviceUtils {
    
    /**
     * 获取设备指纹
     * 由多个设备标识符以"|"拼接，返回其 SHA-256 哈希
     */
    fun getDeviceFingerprint(context: Context): String {
        // 检查用户是否同意隐私政策
        if (!PermissionManager.hasUserAgreedPrivacyPolicy(context)) {
            // ApiUtils compares against this exact string to substitute its anonymous value, so
            // the two must stay in sync.
            return "privacy_not_agreed"
        }
        
        // Field order and the "|" after each value are part of the hashed input, so reordering or
        // adding fields changes every device's fingerprint.
        val deviceInfo = StringBuilder()
        
        // 构建设备信息字符串
        deviceInfo.append(Build.BOARD).append("|")
        deviceInfo.append(Build.BRAND).append("|")
        deviceInfo.append(Build.DEVICE).append("|")
        deviceInfo.append(Build.MANUFACTURER).append("|")
        deviceInfo.append(Build.MODEL).append("|")
        deviceInfo.append(Build.PRODUCT).append("|")
        deviceInfo.append(Build.VERSION.RELEASE).append("|")
        deviceInfo.append(Build.VERSION.SDK_INT).append("|")
        
        // 添加Android ID
        try {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceInfo.append(androidId).append("|")
        } catch (e: Exception) {
            // The Android ID slot keeps its place even when the lookup throws, so the separator
            // layout stays the same.
            deviceInfo.append("unknown|")
        }
        
        // Only its SHA-256 hash leaves this method, so the Android ID is never sent as it is.
        return hashString(deviceInfo.toString())
    }
    
    /**
     * 生成字符串的SHA256哈希值
     */
    private fun hashString(input: String): String {
        return try {
            // SHA-256 yields 32 bytes, which bytesToHex turns into a 64-character lowercase
            // string.
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(input.toByteArray())
            bytesToHex(hashBytes)
        } catch (e: Exception) {
            // 如果哈希失败，使用Base64编码
            Base64.encodeToString(input.toByteArray(), Base64.DEFAULT)
        }
    }
    
    private fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            // %02x pads to two digits and prints negative bytes unsigned, so 0x0A becomes "0a" and
            // -1 becomes "ff".
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }
    
    /**
     * 检查SIM卡是否插入
     */
    fun isSimCardInserted(context: Context): Boolean {
        // 检查用户是否同意隐私政策
        if (!PermissionManager.hasUserAgreedPrivacyPolicy(context)) {
            return false
        }
        
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only SIM_STATE_READY counts, so absent, locked or unknown states give false.
                telephonyManager.simState == TelephonyManager.SIM_STATE_READY
            } else {
                telephonyManager.simState == TelephonyManager.SIM_STATE_READY
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * 获取渠道信息
     */
    fun getChannel(): String {
        return "xiaomi" // 固定为 xiaomi
    }
    
    /**
     * 获取版本号（versionCode）
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // 使用versionCode而不是versionName
            packageInfo.versionCode.toString()
        } catch (e: Exception) {
            "1.0.0" // 默认值
        }
    }
    
    /**
     * 检查网络连接
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        
        // A network whose only transport is something else, such as Ethernet, gives false.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            else -> false
        }
    }
}

/*
 * Asks a remote switch endpoint whether ads should be on and reduces every outcome to a Boolean.
 * It runs on the IO dispatcher and returns false early when privacy consent or a network is
 * missing. Otherwise it gathers values from DeviceUtils, sends them as an encoded GET query and
 * maps the reply body to true or false, with errors, non-200 codes and unexpected bodies all
 * yielding false.
 */
package com.milenix.wifiwn.utils

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * API请求工具类
 */
object ApiUtils {
    
    private const val TAG = "ApiUtils"
    private const val BASE_URL = "https://adswitch.example/api/switch"
    
    /**
     * 请求广告开启状态
     */
    suspend fun requestAdSwitch(context: Context): Boolean = withContext(Dispatchers.IO) {
        try {
            // 检查用户是否同意隐私政策
            if (!PermissionManager.hasUserAgreedPrivacyPolicy(context)) {
                Log.w(TAG, "用户未同意隐私政策，默认关闭广告")
                return@withContext false
            }
            
            // 检查网络连接
            if (!DeviceUtils.isNetworkAvailable(context)) {
                Log.w(TAG, "网络不可用，默认关闭广告")
                return@withContext false
            }
            
            // 获取设备信息
            val deviceFingerprint = DeviceUtils.getDeviceFingerprint(context)
            val isSim = DeviceUtils.isSimCardInserted(context)
            val channel = DeviceUtils.getChannel()
            val version = DeviceUtils.getAppVersion(context)
            
            // 如果隐私政策未同意，使用匿名信息
            val finalFingerprint = if (deviceFingerprint == "privacy_not_agreed") "anonymous" else deviceFingerprint
            val finalIsSim = if (!PermissionManager.hasUserAgreedPrivacyPolicy(context)) false else isSim
            
            // 构建请求URL
            val encodedVersion = URLEncoder.encode(version, "UTF-8")
            val encodedDevice = URLEncoder.encode(finalFingerprint, "UTF-8")
            val encodedChannel = URLEncoder.encode(channel, "UTF-8")
            val urlString = "$BASE_URL?version=$encodedVersion&device=$encodedDevice&isSim=$finalIsSim&channel=$encodedChannel"
            
            // The logged URL contains the hashed device fingerprint.
            Log.d(TAG, "请求URL: $urlString")
            
            // 发送HTTP请求
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            
            try {
                connection.apply {
                    requestMethod = "GET"
                    // Connect and read are each capped at 10,000 ms, so a stalled server ends in a
                    // timeout exception that the outer catch turns into false.
                    connectTimeout = 10000 // 10秒超时
                    readTimeout = 10000
                    setRequestProperty("User-Agent", "WiFi万能免速连/$version")
                }
                
                // Reading responseCode is what connects and sends the request, so the properties
                // above must be set before this line.
                val responseCode = connection.responseCode
                Log.d(TAG, "响应码: $responseCode")
                
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    val response = reader.readText().trim()
                    reader.close()
                    
                    Log.d(TAG, "API响应: $response")
                    
                    // 解析响应（忽略大小写）
                    val result = when (response.lowercase(Locale.ROOT)) {
                        "true" -> true
                        "false" -> false
                        else -> {
                            Log.w(TAG, "未知响应值: $response，默认关闭广告")
                            false
                        }
                    }
                    
                    result
                } else {
                    Log.e(TAG, "HTTP错误: $responseCode")
                    false // 请求失败，默认关闭广告
                }
            } finally {
                // This runs on every exit from the inner block, including exceptions thrown while
                // reading, before the outer catch maps them to false.
                connection.disconnect()
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "API请求失败", e)
            false // 发生异常，默认关闭广告
        }
    }
}

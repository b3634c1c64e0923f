/*
 * Keeps an in-memory ad on/off flag loaded from shared preferences and refreshes it from the
 * network when the stored check time is more than 24 hours old. initialize must run first: it
 * reads the cached flag and timestamp, and if they are stale it launches an IO coroutine whose
 * result is written back to the flag and preferences on the main thread.
 */
package com.milenix.wifiwn.utils

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 广告状态管理工具类
 */
object AdManager {
    
    private const val TAG = "AdManager"
    private const val PREFS_NAME = "ad_preferences"
    private const val KEY_AD_ENABLED = "ad_enabled"
    private const val KEY_LAST_CHECK_TIME = "last_check_time"
    
    // 检查间隔：24小时
    private const val CHECK_INTERVAL = 24 * 60 * 60 * 1000L
    
    private var adEnabled: Boolean = false
    private var isInitialized = false
    
    /**
     * 初始化广告管理器
     */
    fun initialize(context: Context) {
        if (isInitialized) return
        
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        adEnabled = prefs.getBoolean(KEY_AD_ENABLED, false)
        
        // A missing timestamp reads as 0, so on first run currentTime - 0 far exceeds 86,400,000
        // ms and a refresh is launched.
        val lastCheckTime = prefs.getLong(KEY_LAST_CHECK_TIME, 0)
        val currentTime = System.currentTimeMillis()
        
        // 如果距离上次检查超过24小时，异步更新广告状态
        if (currentTime - lastCheckTime > CHECK_INTERVAL) {
            CoroutineScope(Dispatchers.IO).launch {
                updateAdStatus(context)
            }
        }
        
        // This is set before the launched refresh finishes, so until then isAdEnabled returns the
        // cached value read above.
        isInitialized = true
        Log.d(TAG, "广告管理器初始化完成，当前状态: ${if (adEnabled) "开启" else "关闭"}")
    }
    
    /**
     * 检查广告是否开启
     */
    fun isAdEnabled(): Boolean {
        if (!isInitialized) {
            Log.w(TAG, "广告管理器未初始化")
            return false
        }
        return adEnabled
    }
    
    /**
     * 异步更新广告状态
     */
    private suspend fun updateAdStatus(context: Context) {
        // requestAdSwitch turns its own failures into false, so a failed request is still stored
        // as off with a fresh timestamp, and the next refresh waits another 24 hours.
        try {
            val newStatus = ApiUtils.requestAdSwitch(context)
            
            withContext(Dispatchers.Main) {
                adEnabled = newStatus
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                prefs.edit()
                    .putBoolean(KEY_AD_ENABLED, newStatus)
                    .putLong(KEY_LAST_CHECK_TIME, System.currentTimeMillis())
                    .apply()
                
                Log.d(TAG, "广告状态更新: ${if (newStatus) "开启" else "关闭"}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "更新广告状态失败", e)
        }
    }
}

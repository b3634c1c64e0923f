/*
 * Decides which Android runtime permissions the app may ask for, using a privacy-agreement flag
 * and per-permission flags stored in the "wifi_app_prefs" shared preferences. Requests are allowed
 * only after the "user_agreed" flag is true; before that, the request checks return false or an
 * empty list. Grant checks go through the config map. The request flags written by
 * recordPermissionRequest are read back by hasRequestedPermission under the same key.
 */
package com.milenix.wifiwn.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 权限管理工具类
 * 用于统一处理应用权限请求，遵循隐私协议要求
 */
object PermissionManager {
    
    /**
     * 权限类型定义
     */
    enum class PermissionType {
        /**
         * Only LOCATION and PHONE have entries in permissionConfigs, so the other six types count
         * as not granted and have no config or description.
         */
        LOCATION,      // 定位权限
        PHONE,         // 电话权限
        STORAGE,       // 存储权限
        CAMERA,        // 摄像头权限
        MICROPHONE,    // 麦克风权限
        CONTACTS,      // 联系人权限
        SMS,           // 短信权限
        CALENDAR       // 日历权限
    }
    
    /**
     * 权限信息数据类
     */
    data class PermissionConfig(
        val permission: String,
        val title: String,
        val description: String,
        val isRequired: Boolean = false
    )
    
    /**
     * 各权限类型对应的 Android 权限和描述
     */
    private val permissionConfigs = mapOf(
        PermissionType.LOCATION to PermissionConfig(
            permission = android.Manifest.permission.ACCESS_FINE_LOCATION,
            title = "定位权限",
            description = "用于扫描附近的WiFi网络，这是Android系统的要求。没有此权限将无法扫描WiFi网络。",
            isRequired = true
        ),
        PermissionType.PHONE to PermissionConfig(
            permission = android.Manifest.permission.READ_PHONE_STATE,
            title = "电话权限",
            description = "用于获取设备信息，确保应用正常运行。",
            isRequired = false
        )
    )
    
    /**
     * 检查用户是否已同意隐私协议
     */
    fun hasUserAgreedPrivacyPolicy(context: Context): Boolean {
        /**
         * A missing key reads as false, so the user counts as not agreed until the flag is written
         * as true.
         */
        val prefs = context.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE)
        return prefs.getBoolean("user_agreed", false)
    }
    
    /**
     * 检查特定权限是否已授予
     */
    fun isPermissionGranted(context: Context, permissionType: PermissionType): Boolean {
        // A type with no config counts as not granted rather than throwing.
        val config = permissionConfigs[permissionType] ?: return false
        return ContextCompat.checkSelfPermission(context, config.permission) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * 检查多个权限是否全部已授予
     */
    fun arePermissionsGranted(context: Context, permissionTypes: List<PermissionType>): Boolean {
        // An empty list gives true, because all() holds vacuously.
        return permissionTypes.all { isPermissionGranted(context, it) }
    }
    
    /**
     * 获取权限配置信息
     */
    fun getPermissionConfig(permissionType: PermissionType): PermissionConfig? {
        return permissionConfigs[permissionType]
    }
    
    /**
     * 获取所有权限配置
     */
    fun getAllPermissionConfigs(): Map<PermissionType, PermissionConfig> {
        return permissionConfigs
    }
    
    /**
     * 检查是否应该请求权限（根据用户同意状态）
     */
    fun shouldRequestPermission(context: Context, permissionType: PermissionType): Boolean {
        // 首先检查用户是否已同意隐私协议
        if (!hasUserAgreedPrivacyPolicy(context)) {
            // Before agreement, nothing is requested, even if the permission is missing.
            return false
        }
        
        // 检查权限是否已授予
        val isGranted = isPermissionGranted(context, permissionType)
        if (isGranted) {
            return false // 已授予，无需再请求
        }
        
        // A type with no config, such as CAMERA, reaches here after agreement because
        // isPermissionGranted returned false.
        return true
    }
    
    /**
     * 获取需要请求的权限列表（根据用户同意状态）
     */
    fun getRequiredPermissions(context: Context): List<PermissionType> {
        if (!hasUserAgreedPrivacyPolicy(context)) {
            return emptyList()
        }
        
        // Only LOCATION is marked isRequired, so the result is either empty or just LOCATION.
        return permissionConfigs.keys.filter { 
            permissionConfigs[it]?.isRequired == true && !isPermissionGranted(context, it)
        }
    }
    
    /**
     * 获取权限说明文本
     */
    fun getPermissionExplanation(permissionType: PermissionType): String {
        // Types with no config get an empty string.
        return permissionConfigs[permissionType]?.description ?: ""
    }
    
    /**
     * 记录权限已请求过
     */
    fun recordPermissionRequest(context: Context, permissionType: PermissionType) {
        val prefs = context.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE)
        // For LOCATION the key is "permission_requested_location"; apply() writes in the
        // background, without waiting for the disk write to finish.
        prefs.edit().putBoolean("permission_requested_${permissionType.name.lowercase()}", true).apply()
    }
    
    /**
     * 检查权限请求是否已执行过
     */
    fun hasRequestedPermission(context: Context, permissionType: PermissionType): Boolean {
        val prefs = context.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE)
        // Reads the same key that recordPermissionRequest builds; it stays false until that method
        // has run.
        return prefs.getBoolean("permission_requested_${permissionType.name.lowercase()}", false)
    }
}

/*
 * Builds the dispose result that unregisters the given scan receiver from the given context.
 */
package com.milenix.wifiwn.ui.screens

import android.content.BroadcastReceiver
import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

// 退出组合时注销扫描广播接收器
private fun WifiScanDisposable(
    context: Context,
    wifiScanReceiver: BroadcastReceiver,
): DisposableEffectResult =
    object : DisposableEffectResult {
        override fun dispose() {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            context.unregisterReceiver(wifiScanReceiver)
        }
    }

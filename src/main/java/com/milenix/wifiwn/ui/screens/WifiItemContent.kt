/*
 * Builds the item lambda for a lazy list. Each index looks up its WifiNetwork and renders a
 * WifiItem whose click runs connectToWifi. The click lambda is remembered per context, wifiManager
 * and network.
 */
package com.milenix.wifiwn.ui.screens

import android.content.Context
import android.net.wifi.WifiManager

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun WifiItemContent(
    items: List<WifiNetwork>,
    context: Context,
    wifiManager: WifiManager,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val network = items[index]
        val onClick =
            remember(context, wifiManager, network) {
                // 稳定 lambda
                {
                    connectToWifi(context, wifiManager, network)
                }
            }
        WifiItem(network, onClick)
    }

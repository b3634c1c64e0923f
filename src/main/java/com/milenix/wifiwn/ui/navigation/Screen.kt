/*
 * Lists the app's navigation destinations. Each pairs a route string, a string resource id for its
 * label and a filled Material icon. The class is sealed and every subclass is an object, so each
 * destination is one shared instance and a when over Screen can cover all seven.
 */
package com.milenix.wifiwn.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.ui.graphics.vector.ImageVector
import com.milenix.wifiwn.R

sealed class Screen(val route: String, @StringRes val resourceId: Int, val icon: ImageVector) {
    object WifiList : Screen("wifiList", R.string.wifi_list, Icons.Filled.Wifi)
    object DeviceList : Screen("deviceList", R.string.device_list, Icons.Filled.List)
    object LeakDetection : Screen("leakDetection", R.string.leak_detection, Icons.Filled.Devices)
    object More : Screen("more", R.string.more, Icons.Filled.MoreHoriz)
    object SpeedTest : Screen("speedTest", R.string.speed_test, Icons.Filled.Speed)
    object DeviceDetail : Screen("deviceDetail", R.string.device_detail, Icons.Filled.Info)
    object NetworkDiagnosis : Screen("networkDiagnosis", R.string.network_diagnosis, Icons.Filled.NetworkCheck)
}

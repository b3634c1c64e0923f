/*
 * Covers the Wi-Fi list's permission dialogs, a scan that cannot start, and scanned networks.
 * Networks appear with their security labels and are joined only when open. networkRequests counts
 * the callbacks registered with the shadow ConnectivityManager, which is how a join attempt is
 * observed.
 */
package com.milenix.wifiwn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WifiListTest : AppTestBase() {
    /**
     * Every result gets the same -55 level, so only SSID and capabilities differ between entries.
     */
    private fun scanResult(ssid: String, capabilities: String) = ScanResult().apply {
        @Suppress("DEPRECATION")
        SSID = ssid
        this.capabilities = capabilities
        level = -55
    }

    private fun networkRequests() =
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks.size

    @Test
    fun withoutPermissionThePlaceholderOpensTheRequestDialog() {
        launchToMain()
        rule.onNodeWithText("扫描网络，需要您授予位置权限").assertIsDisplayed()
        click("授予权限")
        waitForText("定位权限")
        rule.onNodeWithText("开启权限").assertIsDisplayed()
        rule.onNodeWithText("暂不开启").assertIsDisplayed()
    }

    @Test
    fun onceRequestedTheDialogLeadsToTheSettings() {
        launchToMain()
        click("授予权限")
        waitForText("开启权限")
        click("开启权限")
        // The first 开启权限 closes the dialog. Once permission has been requested, the next 授予权限
        // shows the settings dialog with 去设置 instead.
        rule.onNodeWithText("开启权限").assertDoesNotExist()
        click("授予权限")
        waitForText("去设置")
        rule.onNodeWithText("我知道了").assertIsDisplayed()
        click("去设置")
        waitForText("需要定位权限")
        rule.onNodeWithText("去授权").assertIsDisplayed()
    }

    @Test
    fun aScanThatCannotStartLeavesTheRefreshButtonUsable() {
        grantLocation()
        // The shadow refuses to start the scan, and the refresh button must still be enabled
        // afterwards.
        shadowOf(wifiManager).setStartScanSucceeds(false)
        launchToMain()
        rule.onNodeWithContentDescription("刷新").assertIsEnabled()
    }

    @Test
    fun scannedNetworksAreListedAndOnlyTheOpenOneIsJoined() {
        grantLocation()
        shadowOf(wifiManager).setScanResults(
            listOf(scanResult("OpenCafe", "[ESS]"), scanResult("HomeNet", "[WPA2-PSK-CCMP][ESS]"))
        )
        launchToMain()
        // The broadcast, with EXTRA_RESULTS_UPDATED set, prompts the app to read the scan results
        // preset on the shadow.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true))
        waitForText("OpenCafe")
        rule.onNodeWithText("开放网络").assertIsDisplayed()
        rule.onNodeWithText("HomeNet").assertIsDisplayed()
        rule.onNodeWithText("WPA2 加密").assertIsDisplayed()

        click("HomeNet")
        // Tapping the WPA2 network registers no callback, while tapping the open one registers
        // exactly one.
        assertEquals(0, networkRequests())
        click("OpenCafe")
        assertEquals(1, networkRequests())
    }
}

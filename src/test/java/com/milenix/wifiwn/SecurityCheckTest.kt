/*
 * Exercises the 安全检测 screen around location permission and the settings round trip, then the
 * finished check's address, mask and device list. returnFromSettings replays a result for the
 * activity that 去授权 started, so the screen reacts as it would on a real return. One test holds
 * every IO thread so the in-progress state can be seen before the check finishes.
 */
package com.milenix.wifiwn

import android.app.Activity
import android.content.Context
import android.net.DhcpInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SecurityCheckTest : AppTestBase() {
    /** The user comes back from the settings page that 去授权 opened. */
    private fun returnFromSettings() {
        scenario!!.onActivity {
            // The result is RESULT_CANCELED even when permission was granted, so what the screen
            // shows next depends on it rechecking the permission, not on the result code.
            shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        }
    }

    @Test
    fun withoutConsentThePermissionStateShowsAndStays() {
        grantLocation()
        launchToMain()
        // Consent is withdrawn after the main screen is reached. Even with location granted, the
        // screen must keep showing the permission state.
        app.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE).edit().putBoolean("user_agreed", false).commit()
        click("安全检测")
        waitForText("安全检测需要您授予位置权限")
        click("去授权")
        returnFromSettings()
        rule.onNodeWithText("安全检测需要您授予位置权限").assertIsDisplayed()
    }

    @Test
    fun grantedInTheSettingsTheCheckRunsAsOnEntry() {
        launchToMain()
        click("安全检测")
        waitForText("安全检测需要您授予位置权限")
        click("去授权")
        // Permission is granted while the settings page is open, before the return is replayed.
        grantLocation()
        // every IO thread is held, so the check stays in progress while the screen is read
        val threads = maxOf(64, Runtime.getRuntime().availableProcessors())
        val held = CountDownLatch(threads)
        val gate = CountDownLatch(1)
        repeat(threads) { CoroutineScope(Dispatchers.IO).launch { held.countDown(); gate.await() } }
        held.await()
        try {
            returnFromSettings()
            rule.onNodeWithText("正在检测网络详情...").assertIsDisplayed()
            rule.onNodeWithText("检测完成").assertDoesNotExist()
        } finally {
            // The gate is released in finally, so a failed assertion does not leave IO threads
            // blocked.
            gate.countDown()
        }
        waitForText("检测完成")
    }

    @Test
    fun theCheckShowsTheAddressMaskAndDevicesAndHandsThemToTheList() {
        grantLocation()
        connectWifi("127.0.0.1")
        shadowOf(wifiManager).setDhcpInfo(DhcpInfo().apply {
            ipAddress = 0x0100007F // 127.0.0.1, first octet in the low byte
            netmask = 0x00FFFFFF // 255.255.255.0
        })
        launchToMain()
        click("安全检测")
        waitForText("检测完成", timeoutMs = 60_000)
        rule.onNodeWithText("127.0.0.1").assertIsDisplayed()
        rule.onNodeWithText("255.255.255.0").assertIsDisplayed()
        // the other hosts of 127.0.0.0/24 answer on loopback, and this device is added
        val count = rule.onNodeWithText(" 台", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("").substringBefore(" ").toInt()
        // The count is the text before the first space of a label such as "254 台".
        assertTrue("count $count", count > 200)
        click("查看设备列表")
        waitForText("设备列表")
        rule.onNodeWithText("IP：127.0.0.2").assertIsDisplayed()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("本机设备"))
        rule.onNodeWithText("本机设备").assertIsDisplayed()
        // Several rows can show 未知MAC, so only the first match is checked.
        rule.onAllNodesWithText("MAC：未知MAC")[0].assertIsDisplayed()
        clickBack()
        waitForText("检测完成")
    }
}

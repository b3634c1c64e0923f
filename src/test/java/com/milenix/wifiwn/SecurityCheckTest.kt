package com.milenix.wifiwn

import android.content.Context
import android.net.DhcpInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SecurityCheckTest : AppTestBase() {
    @Test
    fun withoutConsentThePermissionStateShows() {
        grantLocation()
        launchToMain()
        app.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE).edit().putBoolean("user_agreed", false).commit()
        click("安全检测")
        waitForText("安全检测需要您授予位置权限")
        rule.onNodeWithText("去授权").assertIsDisplayed()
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
        assertTrue("count $count", count > 200)
        click("查看设备列表")
        waitForText("设备列表")
        rule.onNodeWithText("IP：127.0.0.2").assertIsDisplayed()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("本机设备"))
        rule.onNodeWithText("本机设备").assertIsDisplayed()
        rule.onAllNodesWithText("MAC：未知MAC")[0].assertIsDisplayed()
        clickBack()
        waitForText("检测完成")
    }
}

package com.milenix.wifiwn

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkDiagnosisTest : AppTestBase() {
    @Test
    fun withPermissionEveryItemCompletesWithThisDevicesValues() {
        grantLocation()
        connectWifi("127.0.0.2", ssid = "LabNet")
        launchToMain()
        click("网络诊断")
        waitForText("网络状态良好")
        rule.onNodeWithText("LabNet").assertIsDisplayed()
        rule.onNodeWithText("127.0.0.2").assertIsDisplayed()
        rule.onNodeWithText("127.0.0.1（可达）").assertIsDisplayed()
        // -50 is the RSSI that connectWifi sets.
        rule.onNodeWithText("-50 dBm").assertIsDisplayed()
        assertEquals(4, rule.onAllNodesWithText("通过").fetchSemanticsNodes().size)
        // A rerun must reach the same good state again before back is pressed.
        click("重新检测")
        waitForText("网络状态良好")
        clickBack()
        waitForText("附近wifi 一键连接")
    }

    @Test
    fun withWifiOffTheItemsFail() {
        grantLocation()
        launchToMain()
        click("网络诊断")
        waitForText("网络存在异常")
        rule.onNodeWithText("未连接").assertIsDisplayed()
        assertEquals(4, rule.onAllNodesWithText("失败").fetchSemanticsNodes().size)
    }

    @Test
    fun withoutPermissionThePermissionStateShows() {
        connectWifi("127.0.0.2")
        launchToMain()
        click("网络诊断")
        waitForText("网络诊断需要您授予位置权限")
        rule.onNodeWithText("开启权限").assertIsDisplayed()
    }
}

package com.milenix.wifiwn

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertTrue
import org.junit.Test

class LeakDetectionTest : AppTestBase() {
    @Test
    fun theScanListsTheAnsweringHostsAndMarksThisDevice() {
        connectWifi("127.0.0.1")
        launchToMain()
        click("蹭网检测")
        waitForText("台设备连接此 Wi-Fi", substring = true, timeoutMs = 60_000)
        // 127.0.0.1 is this device and the gateway; the other hosts of 127.0.0.0/24 answer on loopback
        val found = rule.onNodeWithText("台设备连接此 Wi-Fi", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("").removePrefix("发现 ").substringBefore(" ").toInt()
        // The count is parsed by dropping "发现 " and keeping the text before the next space. For
        // example, "发现 254 台设备连接此 Wi-Fi" gives 254.
        assertTrue("found $found", found > 200)
        rule.onNodeWithText("本机IP：127.0.0.1").assertIsDisplayed()
        rule.onNodeWithText("网关：127.0.0.1").assertIsDisplayed()
        rule.onNodeWithText("设备数量：$found").assertIsDisplayed()
        // The list scrolls by index, so it is scrolled to the 本机设备 row before its 本机 label is
        // checked.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("本机设备"))
        rule.onNodeWithText("本机").assertIsDisplayed()
    }

    @Test
    fun withWifiOffNoDeviceIsFound() {
        launchToMain()
        click("蹭网检测")
        waitForText("未发现设备")
        rule.onNodeWithText("设备数量：0").assertIsDisplayed()
    }
}

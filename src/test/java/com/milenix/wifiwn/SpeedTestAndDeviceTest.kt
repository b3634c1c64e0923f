/*
 * Runs the speed test with and without the stub server. It also checks that the device details
 * page shows Build values and the Wi-Fi address set by connectWifi.
 */
package com.milenix.wifiwn

import android.os.Build
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

class SpeedTestAndDeviceTest : AppTestBase() {
    @Test
    fun theSpeedTestDownloadsFromTheServerAndShowsItsSpeed() {
        startServer()
        launchToMain()
        click("网络测速")
        click("加速")
        waitForText("网络测速中", substring = true)
        waitForText("测速完成", timeoutMs = 60_000)
        val line = rule.onNodeWithText("当前网速：", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString("")
        // A line such as "当前网速：12.5MB/s" yields 12.5, and any positive value passes.
        val speed = line.removePrefix("当前网速：").removeSuffix("MB/s").toFloat()
        assertTrue("speed $speed", speed > 0f)
    }

    @Test
    fun aFailedDownloadReturnsToTheStart() {
        // No server is started, so the download fails and the screen returns to 加速 without showing
        // 测速完成.
        launchToMain()
        click("网络测速")
        click("加速")
        waitForText("网络测速中", substring = true)
        waitForText("加速")
        rule.onNodeWithText("测速完成").assertDoesNotExist()
    }

    @Test
    fun deviceDetailsShowTheModelAndTheWifiAddress() {
        connectWifi("127.0.0.3")
        launchToMain()
        click("设备详情")
        waitForText("型号名称：${Build.MODEL}")
        rule.onNodeWithText("内网地址：127.0.0.3").assertIsDisplayed()
        rule.onNodeWithText("安卓版本：${Build.VERSION.RELEASE}").assertIsDisplayed()
        clickBack()
        waitForText("附近wifi 一键连接")
    }
}

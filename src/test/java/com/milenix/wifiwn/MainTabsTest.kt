/*
 * Checks bottom-bar navigation and the More tab's entries. It covers switching tabs, the About
 * page and its back button, and the user agreement loaded in the WebView, whose back button
 * returns to More.
 */
package com.milenix.wifiwn

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test

class MainTabsTest : AppTestBase() {
    @Test
    fun theBottomBarSwitchesTabs() {
        launchToMain()
        click("网络测速")
        waitForText("加速")
        click("更多")
        waitForText("应用设置")
        // Only selectable nodes match, so the bar item is picked rather than other text reading
        // 更多.
        rule.onNode(hasText("更多", substring = false).and(androidx.compose.ui.test.isSelectable())).assertIsSelected()
        click("WiFi 列表")
        waitForText("附近wifi 一键连接")
    }

    @Test
    fun aboutUsShowsTheVersionAndBackReturnsToTheMainScreen() {
        launchToMain()
        click("更多")
        click("关于我们")
        waitForText("版本号：1.0.0")
        rule.onNodeWithText("WiFi万能免速连").assertIsDisplayed()
        clickBack()
        // the tab lives in MainScreen's composition: only a return from a web page reselects More
        waitForText("附近wifi 一键连接")
    }

    @Test
    fun theUserAgreementOpensInTheWebViewAndBackShowsMore() {
        launchToMain()
        click("更多")
        click("用户协议")
        // loadedUrl stays null until the WebView exists and has been asked to load a page.
        waitFor { loadedUrl() != null }
        assertEquals("http://app-docs.example/terms_service.html", loadedUrl())
        clickBack()
        waitForText("应用设置")
    }
}

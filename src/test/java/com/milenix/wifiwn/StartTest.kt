/*
 * Checks that launching MainActivity, without waiting, first shows the splash with the app name
 * and slogan.
 */
package com.milenix.wifiwn

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class StartTest : AppTestBase() {
    @Test
    fun mainActivityStartsOnTheSplash() {
        launch()
        rule.onNodeWithText("免费 安全 专业").assertIsDisplayed()
        rule.onNodeWithText("WiFi万能免速连").assertIsDisplayed()
    }
}

/*
 * Drives the first-launch consent flow through MainActivity. It covers the first card, the second
 * card shown after declining, agreement links that open a WebView page, and the ad-switch fetch
 * that follows agreement. Tests that call launch directly start without consent. Results are
 * checked through the wifi_app_prefs and ad_preferences stores and the stub server's last query.
 * Native graphics give real text layout, so a tap can be aimed at one character of a paragraph.
 */
package com.milenix.wifiwn

import android.app.Activity
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import com.milenix.wifiwn.utils.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

// Real text layout, so a tap lands on the link it aims at.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConsentTest : AppTestBase() {
    private val firstCard = "欢迎您使用WiFi万能免速连"
    private val secondCard = "使用提示"

    private fun adPrefs() = app.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE)

    /** Taps the link [link] inside the card's clickable paragraph. */
    private fun clickLink(link: String) {
        val node = rule.onNodeWithText(link, substring = true)
        // The paragraph's full text is needed because the link's offset is measured within the
        // whole paragraph, not within the link.
        val text = node.fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.Text].joinToString("")
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list, and its first entry is the paragraph's
        // layout.
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        // indexOf points at the opening 《, so +1 targets the next character, which lies inside the
        // link's span. For 《用户协议》 that is the box of 用.
        val box = layouts[0].getBoundingBox(text.indexOf(link) + 1)
        node.performTouchInput { click(box.center) }
    }

    @Test
    fun firstLaunchShowsTheCardAndAgreeingReachesTheWifiList() {
        launch()
        waitForText(firstCard)
        // A stored time of zero means no ad-switch check has run, so nothing was requested before
        // consent.
        assertEquals("no ad request before consent", 0L, adPrefs().getLong("last_check_time", 0))
        click("同意并继续")
        assertTrue(app.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE).getBoolean("user_agreed", false))
        waitForText("附近wifi 一键连接")
    }

    @Test
    fun declineThenExitFinishesTheActivity() {
        launch()
        waitForText(firstCard)
        click("不同意")
        waitForText(secondCard)
        var activity: Activity? = null
        scenario!!.onActivity { activity = it }
        click("退出")
        // The activity is captured before 退出 so its isFinishing can still be read after the click.
        assertTrue(activity!!.isFinishing)
        assertFalse(app.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE).getBoolean("user_agreed", false))
    }

    @Test
    fun aLaterLaunchShowsNoCard() {
        launchToMain()
        rule.onNodeWithText(firstCard).assertDoesNotExist()
        rule.onNodeWithText(secondCard).assertDoesNotExist()
    }

    @Test
    fun anAgreementLinkLoadsItsPageAndBackShowsTheCardAgain() {
        launch()
        waitForText(firstCard)
        clickLink("《用户协议》")
        waitForText("用户协议")
        assertEquals("http://app-docs.example/terms_service.html", loadedUrl())
        clickBack()
        waitForText(firstCard)
    }

    @Test
    fun backFromAPageOpenedOnTheSecondCardShowsThatCard() {
        launch()
        waitForText(firstCard)
        click("不同意")
        waitForText(secondCard)
        clickLink("《隐私政策》")
        waitForText("隐私政策")
        clickBack()
        waitForText(secondCard)
        rule.waitForIdle()
        // After 3000 ms on the test clock the first card must still be absent, so returning from
        // the page does not fall back to it.
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText(firstCard).assertDoesNotExist()
    }

    @Test
    fun theAdSwitchIsFetchedAfterConsentAndTheAdCardShowsWhileItIsOn() {
        startServer(adSwitch = true)
        launch()
        waitForText(firstCard)
        click("同意并继续")
        // The check stores a nonzero time when it completes, so this polls for up to 10 s. The
        // server was started before launch, so the request reaches it.
        waitFor(10_000) { adPrefs().getLong("last_check_time", 0) > 0 }
        assertTrue(adPrefs().getBoolean("ad_enabled", false))
        assertTrue(AdManager.isAdEnabled())
        // the device goes out as the SHA-256 hash of its fingerprint, not with its Android ID
        assertTrue(server!!.lastSwitchQuery, Regex("device=[0-9a-f]{64}&").containsMatchIn(server!!.lastSwitchQuery!!))
        waitForText("附近wifi 一键连接")
        click("更多")
        waitForText("应用设置")
        rule.onNodeWithText("这里可以显示广告内容").assertIsDisplayed()
    }

    @Test
    fun theAdCardStaysHiddenWhenTheSwitchIsOff() {
        startServer(adSwitch = false)
        launchToMain()
        waitFor(10_000) { adPrefs().getLong("last_check_time", 0) > 0 }
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(adPrefs().getBoolean("ad_enabled", true))
        click("更多")
        waitForText("应用设置")
        rule.onNodeWithText("广告区域").assertDoesNotExist()
    }
}

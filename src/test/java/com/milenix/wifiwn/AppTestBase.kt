package com.milenix.wifiwn

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import javax.net.ssl.HttpsURLConnection
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.milenix.wifiwn.utils.AdManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWifiInfo
import stubs.StubServer

/** Launches MainActivity as Android would, and drives the shared state the screens read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    val wifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    var scenario: ActivityScenario<MainActivity>? = null
    var server: StubServer? = null

    /** AdManager is a process-wide object: each test starts it anew, as a fresh launch would. */
    @Before
    fun resetAdManager() {
        for (name in listOf("isInitialized", "adEnabled")) {
            AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(AdManager, false)
        }
    }

    @After
    fun closeActivity() {
        scenario?.close()
        server?.stop()
    }

    /**
     * The stand-in for the speed-test (http, 127.0.0.1:80) and ad-switch (https, 127.0.0.1:443)
     * servers, where the URLs point; HTTPS in this JVM trusts its certificate.
     */
    fun startServer(adSwitch: Boolean = false) {
        server = StubServer(80, 443, adSwitch)
        HttpsURLConnection.setDefaultSSLSocketFactory(server!!.clientContext().socketFactory)
    }

    fun giveConsent() {
        app.getSharedPreferences("wifi_app_prefs", Context.MODE_PRIVATE).edit().putBoolean("user_agreed", true).commit()
    }

    fun grantLocation() {
        shadowOf(app).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /** Robolectric's Wi-Fi, connected at [ip] on this machine. */
    fun connectWifi(ip: String, ssid: String = "TestNet") {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setRssi(-50)
        @Suppress("DEPRECATION")
        wifiManager.isWifiEnabled = true
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits, with the main looper running, until [condition] holds. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        rule.waitUntil(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()
        }
    }

    fun waitForText(text: String, timeoutMs: Long = 20_000, substring: Boolean = false) {
        waitFor(timeoutMs) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Launches with consent given and waits past the splash to the main screen. */
    fun launchToMain() {
        giveConsent()
        launch()
        waitForText("附近wifi 一键连接")
    }

    fun click(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        rule.onNodeWithText(text, substring = substring).performClick()

    fun clickBack() {
        rule.onNodeWithContentDescription("返回").performClick()
    }

    /** The URL the activity's WebView was last asked to load. */
    fun loadedUrl(): String? {
        var url: String? = null
        scenario!!.onActivity { url = findWebView(it.window.decorView)?.let { view -> shadowOf(view).lastLoadedUrl } }
        return url
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}

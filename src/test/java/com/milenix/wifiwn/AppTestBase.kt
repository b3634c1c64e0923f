package com.milenix.wifiwn

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

/** Launches MainActivity as Android would, and drives the shared state the screens read. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    val app: Application = ApplicationProvider.getApplicationContext()
    val wifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun closeActivity() {
        scenario?.close()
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

    fun waitForText(text: String, timeoutMs: Long = 20_000, substring: Boolean = false) {
        rule.waitUntil(timeoutMs) {
            rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Launches with consent given and waits past the splash to the main screen. */
    fun launchToMain() {
        giveConsent()
        launch()
        waitForText("附近wifi 一键连接")
    }
}

/*
 * Checks how capabilities strings map to SignalType, including null to OPEN and RSN-SAE to WPA3.
 * It also checks that isSupported holds only for OPEN and covers both forms of maskedCapabilities.
 */
package com.milenix.wifiwn

import com.milenix.wifiwn.ui.screens.SignalType
import com.milenix.wifiwn.ui.screens.WifiNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The security types that decide which networks the app joins without a password. */
class SignalTypeTest {
    /**
     * Only capabilities varies, because signalType reads no other field.
     */
    private fun network(capabilities: String?) = WifiNetwork("n", true, 3, false, capabilities)

    @Test
    fun capabilitiesMapToTheirSecurityTypeAndOnlyOpenNetworksAreJoined() {
        val expected = mapOf(
            "[ESS]" to SignalType.OPEN,
            null to SignalType.OPEN,
            "[WEP][ESS]" to SignalType.WEP,
            "[WPA-PSK-TKIP][ESS]" to SignalType.WPA,
            "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]" to SignalType.WPA2,
            "[RSN-SAE-CCMP][ESS]" to SignalType.WPA3,
            "[WPA2-EAP-CCMP][RSN-EAP-CCMP][ESS]" to SignalType.EAP
        )
        expected.forEach { (caps, type) -> assertEquals(caps, type, network(caps).signalType) }
        assertTrue(SignalType.isSupported(SignalType.OPEN))
        // Every other entry is checked, so any type added later must also be unsupported for this
        // to pass.
        SignalType.entries.filter { it != SignalType.OPEN }.forEach { assertFalse(it.name, SignalType.isSupported(it)) }
        assertEquals("开放网络", network("[ESS]").maskedCapabilities)
        assertEquals("WPA3 加密", network("[RSN-SAE-CCMP][ESS]").maskedCapabilities)
    }
}

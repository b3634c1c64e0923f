/*
 * Draws one row of the Wi-Fi list. On the left is the SSID and, when capabilities are present, one
 * ellipsized line of masked capabilities. On the right are a signal-strength icon and a small
 * round connect button. Tapping anywhere on the row and tapping the button both invoke the same
 * onClick. getSignalIcon maps a level from 0 to 4 to a drawable and returns null otherwise, in
 * which case the icon and its spacer are left out.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.milenix.wifiwn.R
import com.milenix.wifiwn.ui.theme.PrimaryBlue
import com.milenix.wifiwn.ui.theme.TextPrimary
import com.milenix.wifiwn.ui.theme.TextSecondary

@Composable
fun WifiItem(
    network: WifiNetwork,
    onClick: () -> Unit,
) {
    // indication = null means a tap on the row shows no ripple. The remembered interaction source
    // keeps the same instance across recompositions.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Color.White)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick,
                ),
    ) {
        // weight(1f) gives the text column all the width left after the right-hand group, which
        // keeps its natural size.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .padding(start = 16.dp, top = 10.dp, bottom = 10.dp),
        ) {
            // The SSID has no line limit, so a long name wraps and makes the row taller.
            Text(
                text = network.ssid,
                style = MaterialTheme.typography.bodyLarge,
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
            // The check uses the raw capabilities but displays maskedCapabilities. A null or empty
            // value drops both the 4dp spacer and the line.
            if (!network.capabilities.isNullOrEmpty()) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = network.maskedCapabilities,
                    style = MaterialTheme.typography.bodyMedium,
                    color = TextSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        Row(
            modifier =
                Modifier
                    .padding(end = 8.dp)
                    .wrapContentWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A level outside 0..4 yields null. The icon and its 8dp spacer are then skipped, so
            // the button sits alone at the end.
            getSignalIcon(network.signalStrength)?.let { resId ->
                Image(
                    painter = painterResource(id = resId),
                    contentDescription = "signal",
                    modifier = Modifier.size(24.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The button uses the same onClick as the row. It is a 28dp circle with zero content
            // padding, so the 12dp icon fits centred inside it.
            Button(
                onClick = onClick,
                shape = CircleShape,
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = PrimaryBlue,
                        contentColor = Color.White,
                    ),
                modifier = Modifier.size(28.dp),
                contentPadding = PaddingValues(0.dp),
            ) {
                Image(
                    painter = painterResource(id = R.drawable.jian),
                    contentDescription = "connect",
                    modifier = Modifier.size(12.dp),
                )
            }
        }
    }
}

/** 信号等级（0 到 4）对应的图标；超出范围时没有图标。 */
fun getSignalIcon(level: Int): Int? = when (level) {
    // For example, level 3 gives wifi_signal_3, while -1 or 5 give null.
    0 -> R.drawable.wifi_signal_0
    1 -> R.drawable.wifi_signal_1
    2 -> R.drawable.wifi_signal_2
    3 -> R.drawable.wifi_signal_3
    4 -> R.drawable.wifi_signal_4
    else -> null
}

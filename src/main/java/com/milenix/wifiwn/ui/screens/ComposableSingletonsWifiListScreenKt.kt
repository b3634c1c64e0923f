package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared button contents used by the WiFi list screen.
object ComposableSingletonsWifiListScreenKt {
  /**
   * The Long literal is packed ARGB, 0xFF000000, which is opaque black. The null
   * contentDescription makes accessibility services skip the icon.
   */
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Wifi, contentDescription = null, tint = Color(4278190080))
  }

  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Text(text = "WiFi 列表")
  }

  /**
   * 4294967295 is 0xFFFFFFFF, opaque white, so this label assumes a dark button background.
   */
  internal val lambda_3: @Composable RowScope.() -> Unit = {
    Text(text = "授予权限", fontWeight = FontWeight.Light, color = Color(4294967295))
  }

  internal val lambda_4: @Composable RowScope.() -> Unit = {
    Text(text = "暂不开启", fontSize = 14.sp, fontWeight = FontWeight.Medium)
  }

  /**
   * Same opaque white as above, unlike the unset colour in lambda_4.
   */
  internal val lambda_5: @Composable RowScope.() -> Unit = {
    Text(text = "立即开启", fontWeight = FontWeight.Medium, fontSize = 14.sp, color =
        Color(4294967295))
  }
}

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
object WifiListButtonContents {
  /**
   * The null contentDescription makes accessibility services skip the icon.
   */
  internal val wifiIcon: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Wifi, contentDescription = null, tint = Color.Black)
  }

  internal val wifiListLabel: @Composable RowScope.() -> Unit = {
    Text(text = "WiFi 列表")
  }

  /**
   * White text, so this label assumes a dark button background.
   */
  internal val grantPermissionLabel: @Composable RowScope.() -> Unit = {
    Text(text = "授予权限", fontWeight = FontWeight.Light, color = Color.White)
  }

  internal val notNowLabel: @Composable RowScope.() -> Unit = {
    Text(text = "暂不开启", fontSize = 14.sp, fontWeight = FontWeight.Medium)
  }

  /**
   * Same white as above, unlike the unset colour in notNowLabel.
   */
  internal val enableNowLabel: @Composable RowScope.() -> Unit = {
    Text(text = "立即开启", fontWeight = FontWeight.Medium, fontSize = 14.sp, color =
        Color.White)
  }
}

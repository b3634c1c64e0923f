/*
 * Declares the app's shared colours as top-level Compose Color constants, each fully opaque, for
 * the theme and screens to import.
 */
package com.milenix.wifiwn.ui.theme

import androidx.compose.ui.graphics.Color

// 品牌与界面颜色
val PrimaryBlue = Color(0xFF1E88E5)
val PrimaryBlueLight = Color(0xFF90CAF9)
val TextPrimary = Color(0xFF212121)
val TextSecondary = Color(0xFF757575)
val SurfaceWhite = Color(0xFFFFFFFF)
val BackgroundWhite = Color(0xFFF5F7FA)
val GradientStart = Color(0xFF1565C0)
val GradientEnd = Color(0xFF42A5F5)
val SuccessGreen = Color(0xFF43A047)
val ErrorRed = Color(0xFFE53935)
val WarningOrange = Color(0xFFFB8C00)
val DividerColor = Color(0xFFE0E0E0)

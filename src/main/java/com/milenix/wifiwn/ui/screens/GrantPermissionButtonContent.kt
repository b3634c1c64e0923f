package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.milenix.wifiwn.ui.theme.PrimaryBlue

/**
 * 权限按钮内容
 */
internal val grantPermissionButtonContent: @Composable RowScope.() -> Unit =
    {
        Icon(Icons.Outlined.LocationOn, contentDescription = null, modifier = Modifier.size(24.dp), tint = PrimaryBlue)
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "开启权限",
            color = PrimaryBlue,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
    }

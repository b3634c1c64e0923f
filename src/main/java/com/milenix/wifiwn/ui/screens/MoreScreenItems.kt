package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.milenix.wifiwn.ui.theme.TextPrimary

/**
 * Fixed items of the More screen list
 */
internal object MoreScreenItems {
    // Section title of the settings list
    internal val settingsTitle: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "应用设置",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = TextPrimary,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }

    // Bottom spacing of the list
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(40.dp))
        }
}

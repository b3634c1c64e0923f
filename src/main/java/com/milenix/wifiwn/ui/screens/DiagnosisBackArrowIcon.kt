package com.milenix.wifiwn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Back navigation icon
 */
internal val backArrowIcon: @Composable () -> Unit =
    {
        Icon(         // 返回箭头
            imageVector = Icons.AutoMirrored.Filled.ArrowBack, 
            contentDescription = "返回",
            tint = Color.White,
        )
    }

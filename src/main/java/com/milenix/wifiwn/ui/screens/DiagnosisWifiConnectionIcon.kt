package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.milenix.wifiwn.R

/**
 * Internet icon
 */
internal val wifiConnectionIcon: @Composable () -> Unit =
    {
        Image(
            painter = painterResource(R.drawable.internt), 
            contentDescription = null, 
            modifier = Modifier.size(32.dp),
        )
    }

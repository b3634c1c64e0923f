/*
 * Turns a connection flag into a composable lambda that draws a 24 dp status icon: a green check
 * when connected, and a red error sign otherwise.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.milenix.wifiwn.ui.theme.ErrorRed
import com.milenix.wifiwn.ui.theme.SuccessGreen

/**
 * Status icon of the diagnosis result.
 */
internal class NetworkDiagnosisStatusIcon(private val isConnected: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        /**
        * Shown according to the connection.
        */
        val icon = if (isConnected) Icons.Filled.CheckCircle else Icons.Filled.Error
        // The color follows the same flag as the icon, so the shape and tint always agree.
        val color = if (isConnected) SuccessGreen else ErrorRed

        // No content description is given, so accessibility services skip the icon.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = color
        )
    }
}

/*
 * Wraps a Compose back-arrow icon button that pops the given NavController's back stack when
 * tapped.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class SecurityCheckBackButton(
    private val navController: NavController
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = remember(navController) { { navController.popBackStack() } }
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}

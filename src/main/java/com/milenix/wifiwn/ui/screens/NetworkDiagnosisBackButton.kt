/*
 * Wraps a NavController in a composable lambda that draws an icon button with the shared
 * back-arrow content.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Navigates back.
 */
internal class NetworkDiagnosisBackButton(
    private val navController: NavController,
) : @Composable () -> Unit {
    /**
     * popBackStack returns false when nothing can be popped, and that result is ignored here.
     */
    @Composable
    override fun invoke() {
        /**
         * Pops the back stack to return.
         */
        IconButton(
            onClick = {
                navController.popBackStack()
            },
            content = backArrowIcon,
        )
    }
}

package com.milenix.wifiwn.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * naviga înapoi.
 */
internal class NetworkDiagnosisBackButton(
    private val navController: NavController,
) : @Composable () -> Unit {
    /**
     * popBackStack returns false and leaves the screen in place when nothing is left on the back
     * stack.
     */
    @Composable
    override fun invoke() {
        /**
         * pop back stack pentru a reveni.
         */
        IconButton(
            onClick = {
                navController.popBackStack()
            },
            content = backArrowIcon,
        )
    }
}

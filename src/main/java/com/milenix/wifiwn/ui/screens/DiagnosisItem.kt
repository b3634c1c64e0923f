/*
 * Pairs a diagnosis title and value with a TestStatus and a composable lambda that draws the icon.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.runtime.Composable

data class DiagnosisItem(
    val title: String,
    val value: String,
    val status: TestStatus,
    val icon: @Composable () -> Unit
)

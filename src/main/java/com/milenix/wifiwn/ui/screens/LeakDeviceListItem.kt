/*
 * Renders the LeakDevice at index with the current localHostName value; reading .value during
 * composition makes changes recompose this row.
 */
package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LazyItemScope.LeakDeviceListItem(
    items: List<LeakDevice>, localHostName: MutableState<String>, index: Int
) {
    val device = items[index]
    LeakDeviceItem(
        device = device, localHostName = localHostName.value
    )
}

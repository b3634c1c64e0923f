package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Shows the diagnosis card for the item at the given index.
 */
internal class ScanningStateItemContent(
    private val items: List<DiagnosisItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Reads from the captured list, so the card reflects the list the item was built from.
        val item = items[index]

        DiagnosisItemCard(item)
    }
}

package com.milenix.wifiwn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Shows the diagnosis card for the item at the given index.
 */
internal class CompletedStateItemContent(
    private val items: List<DiagnosisItem>,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Keeps the same signature as an item lambda in LazyList, with the receiver scope passed as
     * the first argument.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index is only valid while items is the list the LazyList was given; a shorter list
        // throws here.
        val item = items[index]

        DiagnosisItemCard(item)
    }
}

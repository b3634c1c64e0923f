package com.milenix.wifiwn.ui.screens

/**
 * Gives the key of the item at the given index in the list.
 */
internal class ScanningStateItemsKey(
    private val key: (items: DiagnosisItem) -> Any,
    private val items: List<DiagnosisItem>,
) : (Int) -> Any {
    /**
     * Out-of-range indexes throw from items[index]; the key lambda sees only valid items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

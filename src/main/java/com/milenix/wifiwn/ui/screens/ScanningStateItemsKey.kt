package com.milenix.wifiwn.ui.screens

/**
 * Furnizează cheia elementului de la indexul dat din listă.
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

package com.milenix.wifiwn.ui.screens

/**
 * Furnizează cheia elementului de la indexul dat din listă.
 */
internal class CompletedStateItemsKey(
    private val key: (items: DiagnosisItem) -> Any,
    private val items: List<DiagnosisItem>,
) : (Int) -> Any {
    /**
     * The index must be within items; items[index] throws IndexOutOfBoundsException otherwise, so
     * this list must be the one the LazyList counted.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

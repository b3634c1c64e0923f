package com.milenix.wifiwn.ui.screens

/**
 * Gives the key of the item at the given index in the list.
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

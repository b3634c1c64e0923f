package com.milenix.wifiwn.ui.screens

/**
 * Gives the content type of the item at the given index in the list.
 */
internal class ScanningStateItemsContentType(
    private val contentType: (item: DiagnosisItem) -> Any?,
    private val items: List<DiagnosisItem>,
) : (Int) -> Any? {
    /**
     * A null result means this item shares the default content type with all others.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

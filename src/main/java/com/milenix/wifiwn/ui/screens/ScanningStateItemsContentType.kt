package com.milenix.wifiwn.ui.screens

/**
 * Furnizează tipul de conținut al elementului de la indexul dat din listă.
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

package com.milenix.wifiwn.ui.screens

/**
 * Gives the content type of the item at the given index in the list.
 */
internal class CompletedStateItemsContentType(
    private val contentType: (item: DiagnosisItem) -> Any?,
    private val items: List<DiagnosisItem>,
) : (Int) -> Any? {
    /**
     * Indexes the same list as the key lookup; a null result puts the item in the shared default
     * content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

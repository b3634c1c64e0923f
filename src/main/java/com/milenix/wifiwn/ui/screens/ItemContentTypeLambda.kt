/*
 * Maps a list index to contentType applied to that item.
 */
package com.milenix.wifiwn.ui.screens

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}

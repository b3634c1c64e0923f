package com.milenix.wifiwn.ui.screens

/**
 * Default content type for the LazyList items: every item has the same type (null).
 */
internal val scanningStateItemsDefaultContentType: (Any?) -> Any? = { _ ->
    null
}

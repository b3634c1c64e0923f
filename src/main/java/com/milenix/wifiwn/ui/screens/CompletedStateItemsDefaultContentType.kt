package com.milenix.wifiwn.ui.screens

/**
 * Tipul de conținut implicit pentru elementele din LazyList: toate elementele au același tip (null).
 */
internal val completedStateItemsDefaultContentType: (Any?) -> Any? = { _ ->
    null
}

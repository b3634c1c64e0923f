/*
 * A function object that ignores its argument and always returns null.
 */
package com.milenix.wifiwn.ui.screens

private object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}

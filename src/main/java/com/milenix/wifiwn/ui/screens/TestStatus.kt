/*
 * Outcome of a test: still running, succeeded, or failed.
 */
package com.milenix.wifiwn.ui.screens

enum class TestStatus {
    TESTING, SUCCESS, FAILED
}

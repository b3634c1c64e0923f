/*
 * Phases of a test: ready to start, running, and finished.
 */
package com.milenix.wifiwn.ui.screens

enum class TestState {
    READY, TESTING, COMPLETE
}

package com.landeto.readerShellApp.avalon.data.repository

/**
 * Shared no-op callback for any parameter typed () -> Unit.
 */
internal object EmptyUnitAction : (() -> Unit) {
    override fun invoke() { /* No Op Lambda */ }
}

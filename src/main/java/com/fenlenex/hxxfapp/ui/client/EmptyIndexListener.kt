package com.fenlenex.hxxfapp.ui.client

/**
 * Shared no-op for callers that require an index listener.
 */
object EmptyIndexListener: (Int) -> Unit{
    override fun invoke(index: Int) {
        // Selecting an index needs no action here.
    }
}

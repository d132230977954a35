/*
 * Picks the ViewModelProvider.Factory for the export board only when invoked, acting as a function
 * object rather than choosing at construction.
 */
package com.quaranix.postit.feature.export

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ExportBoardViewModelFactory(
    private val fragment: ExportBoardFragment,
    private val viewModelOwnerProvider: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val owner = viewModelOwnerProvider.value
        // An owner that does not expose a default factory falls back to the fragment's own default
        // factory.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}

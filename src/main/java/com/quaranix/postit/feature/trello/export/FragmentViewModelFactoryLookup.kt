/*
 * Supplies the ViewModel factory for TrelloExportFragment: it takes the default factory of the
 * lazily resolved ViewModelStoreOwner when that owner has one, and the fragment's own default
 * factory otherwise.
 */
package com.quaranix.postit.feature.trello.export

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The default [ViewModelProvider.Factory] lookup dependent on [Lazy] [ViewModelStoreOwner]
 * resolution
 */
class FragmentViewModelFactoryLookup(
    private val owningFragment: TrelloExportFragment,
    private val viewModelStoreOwnerProvider: kotlin.Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value here, not in the constructor, delays creating the owner until a factory is
        // requested.
        return viewModelStoreOwnerProvider.value
            .let { it as? HasDefaultViewModelProviderFactory }
            ?.defaultViewModelProviderFactory
            ?: owningFragment.defaultViewModelProviderFactory
    }
}

package app.trello.export

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Even kinds up to 28 supply the owner's store; every other kind supplies its creation extras. */
class OwnerStoreSupplier(
    val ownerLazy: Lazy<ViewModelStoreOwner>,
    val kind: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        // Only even kinds from 0 to 28 return the store; odd kinds and kinds outside that range
        // return creation extras.
        if (kind in 0..28 && kind % 2 == 0) {
            return ownerLazy.value.viewModelStore
        }
        val lazy = ownerLazy.value
        // Owners without a default factory fall back to empty extras instead of failing.
        return (lazy as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }
}

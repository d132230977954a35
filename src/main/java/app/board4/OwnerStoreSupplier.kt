/*
 * Supplies ViewModel plumbing from a lazily created owner. Kind 0 returns the owner's
 * ViewModelStore. Any other kind returns its default creation extras, or CreationExtras.Empty when
 * the owner has no default factory.
 */
package app.board4

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class OwnerStoreSupplier(
    val ownerMaker: Lazy<ViewModelStoreOwner>,
    val kind: Int
): () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            ownerMaker.value.viewModelStore
        }
        else -> {
            val owner = ownerMaker.value
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        }
    }
}
